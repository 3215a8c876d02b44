public final class EpisodeStoryScreen extends Screen {
	private int scrollDistance;
	private Scene view;
	private int elapsed;
	private static int screenId;
	private static boolean unlocked;
	private static int selectedLevel;
	private int direction;
	private static int[] levelColors = {-13561056, -13158304, -12444132, -13410298, -15581088, -13303247};

	public static void selectLevel(int val) {
		screenId = val + 391;
		// A level is unlocked when its bit is set in the story-seen flags; val must be below 31
		// for the shift to mean a level.
		unlocked = (Preferences.storySeenFlags & (1 << val)) > 0;
		selectedLevel = val;
	}

	public EpisodeStoryScreen() {
		super(5);
	}

	public final void onEnter(int prev) {
		game.stopSound(screenId);
		game.playSound(24);
		view = new Scene();
	}

	public final void resume() {
		if (Gfx.getImageHeight(screenId) > Game.height)
			direction = 1;
		else
			direction = 0;
		int l = (direction == 0 ? Gfx.getImageWidth(screenId) - Game.width : Gfx.getImageHeight(screenId) - Game.height);
		// Scroll distance in milliseconds at 0.04 pixels per millisecond: 200 pixels take 5000 ms.
		scrollDistance = (int)(l / 0.04f);
		elapsed = 0;
		Button btn = Button.create(422, 66);
		// Centred horizontally and at the bottom edge, offset 80 right and 10 up.
		view.addAligned(btn, 0x8000, 0x10000, 80, -10);
		view.setSize(Game.width, Game.height);
	}

	public final void onPointer(int action, int x, int y) {
		if (view.handlePointer(action, x, y) == 66) {
			if (!unlocked)
				Preferences.markStorySeen(selectedLevel);
			game.pushClear();
		}
	}

	public final void update() {
		// Advances 20 ms per update; scrolling is driven from this in draw.
		elapsed += 20;
		int ll = elapsed;
		int rl = scrollDistance;
	}

	public final void draw() {
		int h = Gfx.getImageHeight(screenId) - Game.height;
		int w = Gfx.getImageWidth(screenId) - Game.width;
		Gfx.fillBackground(levelColors[TrackRenderer.selectionOrder[selectedLevel]]);
		// An image narrower than the screen is centred instead of scrolled.
		int x = (w < 0 ? -w / 2 : 0);
		int y = (direction == 1 ? (-h) : 0);
		// the image starts scrolling 3 seconds after the scene opened
		int delta = elapsed - 3000;
		if (delta > 0)
			if (direction == 0) {
				x -= (int)(delta * 0.04f);
				if (x < -w)
					x = -w;
			}
			else {
				y = -h + (int)(delta * 0.04f);
				if (y > 0)
					y = 0;
			}
		if (w <= 0)
			x = -w / 2;
		Gfx.drawImage(screenId, x, y);
		view.drawAt(0, 0);
	}
}
