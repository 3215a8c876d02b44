public final class HelpScreen extends Screen {

	private int soundMask, soundIndex, soundId;
	private boolean looping;

	private static final int[] SOUND_IDS = {
		423, 424, 425, 427, 426
	};

	public HelpScreen() {
		super(12);
	}

	public final void onEnter(int from) {
		Game2.setupRenderState(game);
	}

	private Node screen = Button.create(422, 66);

	public final void resume() {
		screen.layout();
		screen.bounds[0] = 225;
		screen.bounds[1] = 164;
	}

	public final void leave() {
		// Frees the loaded image on leaving so update reloads for the current index.
		BitUtil.unload(2, soundId);
		soundId = 0;
	}

	public final void onPointer(int event, int x, int y) {
		if (screen.handlePointer(event, x, y) == 66) {
			// play / replay
			BitUtil.unload(2, soundId);
			soundId = 0;

			Preferences.setFlag(soundIndex);

			// Advances to the next set bit above the current index; -1 when none remain.
			int soundTemp = soundIndex + 1;
			int i = soundTemp;
			while (i < 32) {
				if ((soundMask & (1 << i)) != 0) {
					soundTemp = i;
					break;
				}
				i++;
			}
			if (i == 32) {
				soundTemp = -1;
			}

			soundIndex = soundTemp;
			// With no sounds left the scene closes, and a looping call pops one more scene.
			if (soundIndex < 0) {
				game.pushClear();
				if (looping) {
					game.pushClear();
				}
			}
		}
	}

	public final void update() {
		screen.update();
		if (soundId == 0 && soundIndex >= 0) {
			// Only five ids exist, which is why setMask keeps the low five bits.
			soundId = SOUND_IDS[soundIndex];
			BitUtil.load(2, soundId);
		}
	}

	public final void draw() {
		game.getSceneAt(8).draw();

		Gfx.setArgbColor(-2147483584);
		ScissorStack.resetClip();
		Gfx.setRgbColor(0x000000);

		int w = Gfx.getTargetWidth();
		int h = Gfx.getTargetHeight();
		// Centres a 293x140 image on the canvas.
		int x = w - 293 >> 1;
		int y = h - 140 >> 1;

		if (BitUtil.isLoaded(2, soundId)) {
			Gfx.drawImage(soundId, x, y);
		}

		screen.drawAt(0, 0);
	}

	public final boolean setMask(int mask, boolean looping) {
		// Only bits 0..4 are kept, matching the five entries of SOUND_IDS.
		mask &= 0x1f;

		soundMask = mask;

		int soundTemp = 0;
		int i = soundTemp;
		while (i < 32) {
			if ((soundMask & (1 << i)) != 0) {
				soundTemp = i;
				break;
			}
			i++;
		}
		if (i == 32) {
			soundTemp = -1;
		}

		soundIndex = soundTemp;
		this.looping = looping;

		// Returns false when the mask has no bits set, so there is nothing to show.
		return soundIndex >= 0;
	}

}
