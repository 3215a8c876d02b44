public final class EpisodeStoryScreen extends Screen {
	private int scrollDuration;
	private Scene view;
	private int elapsed;
	private static int storyImage;
	private static boolean storySeen;
	private static int episode;
	private int direction;
	private static int[] episodeColors = {-13561056, -13158304, -12444132, -13410298, -15581088, -13303247};

	public static void selectEpisode(int index) {
		// The story image id is the episode index plus 391, so episode 2 uses image 393.
		storyImage = index + 391;
		// The story counts as seen when its bit is set in the story-seen flags; index must be below
		// 31 for the shift to mean an episode.
		storySeen = (Preferences.storySeenFlags & (1 << index)) > 0;
		episode = index;
	}

	public EpisodeStoryScreen() {
		super(5);
	}

	public final void onEnter(int prev) {
		game.requestImage(storyImage);
		game.requestGroup(24);
		view = new Scene();
	}

	public final void resume() {
		// An image taller than the screen scrolls vertically (direction 1); any other image
		// scrolls horizontally (direction 0).
		if (Gfx.getImageHeight(storyImage) > Game.height)
			direction = 1;
		else
			direction = 0;
		int l = (direction == 0 ? Gfx.getImageWidth(storyImage) - Game.width : Gfx.getImageHeight(storyImage) - Game.height);
		// Scroll duration in milliseconds at 0.04 pixels per millisecond: 200 pixels take 5000 ms.
		scrollDuration = (int)(l / 0.04f);
		elapsed = 0;
		Button btn = Button.create(422, 66);
		// Centred horizontally and at the bottom edge, offset 80 right and 10 up.
		view.addAligned(btn, 0x8000, 0x10000, 80, -10);
		view.setSize(Game.width, Game.height);
	}

	public final void onPointer(int action, int x, int y) {
		if (view.handlePointer(action, x, y) == 66) {
			// The seen flag is written only the first time the story is closed with button 66.
			if (!storySeen)
				Preferences.markStorySeen(episode);
			game.popScreen();
		}
	}

	public final void update() {
		// Advances 20 ms per update; scrolling is driven from this in draw.
		elapsed += 20;
	}

	public final void draw() {
		int h = Gfx.getImageHeight(storyImage) - Game.height;
		int w = Gfx.getImageWidth(storyImage) - Game.width;
		// The episode's theme picks the background colour, so the theme value must be below 6.
		Gfx.fillBackground(episodeColors[TrackRenderer.episodeThemes[episode]]);
		// An image narrower than the screen is centred instead of scrolled.
		int x = (w < 0 ? -w / 2 : 0);
		// A vertical scroll starts with the image's bottom edge on the screen's bottom edge and
		// moves down until its top edge is at 0.
		int y = (direction == 1 ? (-h) : 0);
		// the image starts scrolling 3 seconds after the scene opened
		int delta = elapsed - 3000;
		if (delta > 0)
			if (direction == 0) {
				x -= (int)(delta * 0.04f);
				// Stops when the image's right edge reaches the screen's right edge.
				if (x < -w)
					x = -w;
			}
			else {
				y = -h + (int)(delta * 0.04f);
				if (y > 0)
					y = 0;
			}
		// Reapplies centring after scrolling, so an image no wider than the screen never moves
		// sideways.
		if (w <= 0)
			x = -w / 2;
		Gfx.drawImage(storyImage, x, y);
		view.drawAt(0, 0);
	}
}
