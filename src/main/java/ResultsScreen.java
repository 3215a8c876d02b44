/**
 * Rebuilds the end-of-level panel on every resume, using the gameplay screen (8) and the static
 * levelWon flag. The panel holds the frame, replay (70) and menu (71) buttons, and either a
 * next-level (66) or next-stage (74) button. When the level is won it also shows score, rating and
 * bonus images. onPointer maps those button ids to screen pops and level or stage changes. A
 * level's stage is found by adding up LevelData.levelCounts across six stages.
 */
public final class ResultsScreen extends Screen {

	private Scene panel;

	private static final float[] BUTTON_X_FRACTIONS = { 0.22f, 0.5f, 0.78f };

	public ResultsScreen() {
		super(11);
	}

	/**
	 * This must be set before the screen is shown; resume reads it to choose the won or lost
	 * layout and to unlock the next level.
	 */
	public static boolean levelWon;

	public final void onEnter(int from) {
		GameplayScreen.requestGameplayGroups(game);
	}

	public final void resume() {
		GameplayScreen play = (GameplayScreen) game.getScreen(8);
		boolean unlockedNext = false;
		if (levelWon) {
			unlockedNext = play.unlockNextLevel();
			SoundManager.playAloneOnFirstSlot();
		}
		panel = new Scene();
		FramePainter bg = new FramePainter();
		panel.addAligned(new ViewPanel(bg), 0, 0, 0, 0);

		// Buttons sit on the frame's bottom edge at 22%, 50% and 78% of its 278-pixel width; for
		// example, 278 * 0.22 truncates to 61.
		panel.addAt(Button.create(277, 71), 32768, 32768, (int) (278.0F * BUTTON_X_FRACTIONS[0]), 179);
		panel.addAt(Button.create(279, 70), 32768, 32768, (int) (278.0F * BUTTON_X_FRACTIONS[1]), 179);

		boolean hasStars = false;

		final int level = play.getLevelRank();
		int stage = 0, sum = 0, prev = 0;
		// Finds the stage whose running range holds the level. For example, counts of 21 and 21
		// put level 25 in stage 1, since 21 <= 25 < 42; a level past every range stays in stage 0.
		for (int i = 0; i < 6; i++) {
			sum += LevelData.levelCounts[i];
			if (level >= prev && level < sum) {
				stage = i;
				break;
			}
			prev = sum;
		}

		if (LevelProgress.getStars(level) > 0) {
			// level pass
			hasStars = true;
		}

		boolean lastInStage = true;
		int offset = 0;
		// offset is the number of levels in all the stages before this one.
		for (int i = 0; i < stage && i < 6; i++) {
			offset += LevelData.levelCounts[i];
		}
		// index of the level within its stage
		if (level - offset != LevelData.levelCounts[stage] - 1) {
			lastInStage = false;
		}

		// The stage-advance button replaces the next-level button only on the last level of a
		// stage when the level is won or has stars; otherwise next-level shows only if a next level exists.
		if (!(levelWon || hasStars) || !lastInStage) {
			if (play.hasNextLevel()) {
				panel.addAt(Button.create(283, 66), 32768, 32768, (int) (278.0F * BUTTON_X_FRACTIONS[2]), 179);
			}
		} else {
			panel.addAt(Button.create(284, 74), 32768, 32768, (int) (278.0F * BUTTON_X_FRACTIONS[2]), 179);
		}

		panel.addAt(new ViewPanel(new TextLabel(4, play.getLevelName())), 32768, 32768, 57, 26);

		if (levelWon) {
			String s = Integer.toString(play.getScore());
			panel.addAt(new ViewPanel(new TextLabel(3, s)), 32768, 32768, 76, 93);

			// Rating and progress values pick consecutive image ids starting at 287 and 291.
			panel.addAt(new ImageBox(287 + play.getRating()), 32768, 32768, 76, 118);
			panel.addAt(new ImageBox(307), 32768, 32768, 185, 110);
			if (unlockedNext) {
				panel.addAt(new ImageBox(286), 32768, 32768, 253, 75);
			}

			s = Integer.toString(play.getLevelBonus());
			panel.addAt(new ViewPanel(new TextLabel(3, s)), 65536, 65536, 207, 42);

			panel.addAt(new ImageBox(291 + play.getLevelProgress()), 0, 65536, 217, 42);
		} else {
			panel.addAt(new ImageBox(306), 32768, 32768, 143, 108);
		}

		panel.setSize(278, 179);

		// center the panel on the screen
		panel.bounds[0] = Game.width - panel.bounds[2] << 15 >> 16;
		panel.bounds[1] = Game.height - panel.bounds[3] << 15 >> 16;
	}

	public final void onPointer(int event, int x, int y) {
		int action;
		// Hit test action codes match the ids passed to Button.create in resume.
		if ((action = panel.handlePointer(event, x, y)) == 70) {
			((GameplayScreen) game.getScreen(8)).reloadState();
			game.popScreen();
		} else if (action == 71) {
			game.popScreen();
			game.popScreen();
			final int level = ((GameplayScreen) game.getScreen(8)).getLevelRank();
			int stage = 0, sum = 0, prev = 0;
			for (int i = 0; i < 6; i++) {
				sum += LevelData.levelCounts[i];
				if (level >= prev && level < sum) {
					stage = i;
					break;
				}
				prev = sum;
			}
			LevelProgress.getStars(level);
		} else if (action == 66) {
			game.popScreen();
			game.popScreen();
			((GameplayScreen) game.getScreen(8)).advanceLevel();
			final int level = ((GameplayScreen) game.getScreen(8)).getLevelRank();
			int stage = 0, sum = 0, prev = 0;
			for (int i = 0; i < 6; i++) {
				sum += LevelData.levelCounts[i];
				if (level >= prev && level < sum) {
					stage = i;
					break;
				}
				prev = sum;
			}
			if (stage != LevelProgress.getStage()) {
				LevelProgress.setStage(stage);
			}
		} else if (action == 74) {
			game.popScreen();
			game.popScreen();
			game.popScreen();
			// Stage 5 is the last of six, so finishing it sets lastStageDone instead of
			// advancing the stage.
			int stage = LevelProgress.getStage();
			// The episode is chosen from the stage before it is advanced, and screen 5 is pushed
			// after three screens are popped.
			EpisodeStoryScreen.selectEpisode(LevelProgress.currentStage);
			if (stage == 5) {
				LevelProgress.lastStageDone = true;
			} else LevelProgress.setStage(stage + 1);
			game.pushScreen(5);
		}
	}

	public final void update() {
		panel.update();
	}

	public final void draw() {
		// The gameplay screen is drawn first and then dimmed by the translucent fill under the
		// panel.
		game.getScreen(8).draw();

		Gfx.setArgbColor(-2147483584);
		ScissorStack.fillTarget();
		Gfx.setRgbColor(0x000000);

		panel.drawAt(0, 0);
	}

}
