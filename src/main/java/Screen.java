/**
 * Base for game screens. enter clears resource requests and requests group 2 before calling
 * onEnter with the previous screen's id, or -1. handleEvent sorts events by their 0xf0 group into
 * pause and resume handling, key input, and pointer input. Pointer coordinates are rotated into
 * game space, and edge touches are filtered. tick samples free memory about once a second when
 * debugging, then calls update. paint draws into Game.frameImage and copies it to the display,
 * using transform 5 in landscape.
 */
public abstract class Screen extends BaseScreen {
	public final Game game;
	private long freeMemory;
	private long nextMemoryCheck;
	private static boolean edgeHeld;

	public Screen(int id) {
		super(id);
		game = GameBase.game;
	}

	public final void enter(BaseScreen src) {
		game.clearResourceRequests();
		game.requestGroup(2);
		onEnter(src != null ? src.id : -1);
	}

	public abstract void onEnter(int src);

	public void handleEvent(int action) {
		int group = action & 0xf0;
		switch (group) {
			case 0x10:
				// Action 19 saves and stops the music before notifying the screen; action 18
				// restores music and sound slots.
				if (action == 19) {
					MusicPlayer.saveAndStop();
					onAppPaused();
					return;
				}
				if (action == 18) {
					MusicPlayer.applyPending();
					SoundManager.allocateSlots();
				}
				break;
			case 0x30:
				onKey(action, EventQueue.getGameKey());
				return;
			case 0x40: {
				// In landscape the axes swap: x comes from touch y, and y is the screen height
				// minus touch x.
				int mx = (Game.landscape ? EventQueue.getTouchY() : EventQueue.getTouchX());
				int my = (Game.landscape ? (Gfx.screenHeight() - EventQueue.getTouchX()) : EventQueue.getTouchY());
				// a pointer within 5 pixels of a screen edge is turned into action 65 once, then ignored until action 66
				boolean inEdge = (mx >= 0 && mx <= 5) || (my >= 0 && my <= 5) || (mx >= Game.width - 5 && mx <= Game.width) || (my >= Game.height - 5 && my <= Game.height);
				// edgeHeld is static, so an edge hold carries over across screens.
				if (inEdge && !edgeHeld)
					action = 65;
				// Moving out of the edge while held is turned into action 64, which releases the
				// hold below.
				if (edgeHeld && !inEdge && action != 66)
					action = 64;
				if (action == 64)
					edgeHeld = false;
				if (!edgeHeld) {
					onPointer(action, mx, my);
					if (inEdge) {
						edgeHeld = true;
						return;
					}
				}
				break;
			}
			case 0x50:
				if (action == 81)
					return;
				break;
			default:
				break;
		}
	}

	public void onAppPaused() {
	}

	public void onKey(int action, int key) {
	}

	public void onPointer(int action, int x, int y) {
	}

	public final void tick() {
		// nextMemoryCheck starts at 0, so the first tick takes a sample.
		if (game.debugMemory && nextMemoryCheck < Platform.getElapsedTime()) {
			nextMemoryCheck = Platform.getElapsedTime() + 1000L;
			freeMemory = Platform.getFreeMemory();
		}
		update();
	}

	public void paint() {
		Gfx.setTarget(game.frameImage);
		draw();
		if (game.debugMemory) {
			Resources.load(4, 4);
			Resources.load(4, 5);
			Gfx.drawString(2, "Free mem: " + freeMemory, 0, 0);
		}
		Gfx.setTarget(0);
		Gfx.drawImageRegion(game.frameImage, 0, 0, Game.width, Game.height, Game.landscape ? 5 : 0, 0, 0);
	}

	public abstract void update();

	public abstract void draw();
}
