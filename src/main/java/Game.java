/**
 * Holds the screen size, the platform-configured settings, and the menu style. It also turns
 * navigation calls into queued operations: push, replace-with-title and pop each append one opcode
 * to the ScreenStack's pendingOps and one argument to its pendingArgs. Those queued operations are
 * applied outside this class, so a call takes effect later, not at once. The current screen is
 * read from the last entry of the application's stack, and pending state from the first
 * pendingArgs entry. Resource requests are passed on unchanged to ResourceSets.
 */
public final class Game {
	private GameBase app;
	private ScreenStack screenStack;
	private ResourceSets resources;
	public static int width;
	public static int height;
	public static boolean landscape = false;
	public boolean ready;
	public String crossSellUrl;
	public String publisherUrl;
	public int[] gameplayGroups;
	public int frameImage;
	public MenuStyle menuStyle = new MenuStyle();
	public boolean paused;
	public boolean pendingReset;
	public boolean debugMemory;
	public String iapItemId;

	public Game(GameBase owner, ScreenStack r, ResourceSets s) {
		new TextMarkupParser();
		paused = false;
		ready = false;
		app = owner;
		screenStack = r;
		resources = s;
		menuStyle.fontNormal = 2;
		menuStyle.fontSelected = 2;
		menuStyle.iconNormal = new ColorFill(9092981);
		menuStyle.iconSelected = new ColorFill(10937996);
		menuStyle.padding = 8;
		// landscape is static and only ever set to true here, never reset.
		if (Gfx.screenWidth() > Gfx.screenHeight())
			landscape = true;
		// Either way, width ends up as the longer screen side and height as the shorter, so
		// layouts always see a wide screen.
		if (landscape) {
			width = Gfx.screenWidth();
			height = Gfx.screenHeight();
		} else {
			width = Gfx.screenHeight();
			height = Gfx.screenWidth();
		}
		// The off-screen frame image that Screen.paint draws into before copying it to the
		// display.
		frameImage = Gfx.createImage(width, height);
		Platform.getSystemProperty("buy_full_version");
		Platform.getSystemProperty("more_games_url");
		String moreGamesStatus = (String)Platform.getSystemProperty("more_games_status");
		if (moreGamesStatus != null) {
			moreGamesStatus.compareTo("on");
		}
		crossSellUrl = (String)Platform.getSystemProperty("cross_sell_url");
		publisherUrl = (String)Platform.getSystemProperty("rovio_url");
		Platform.getSystemProperty("cheats");
		String memoryWatch = (String)Platform.getSystemProperty("debug_memory_watch");
		// Memory debugging is on only when the property is exactly "on"; a missing property leaves
		// it off.
		debugMemory = memoryWatch != null && memoryWatch.compareTo("on") == 0;
		iapItemId = (String)Platform.getSystemProperty("iap_item_id");
	}

	public final void pushScreen(int screenId) {
		// Every push adds one entry to both pendingOps and pendingArgs, so the two lists stay the same
		// length and pair up by index.
		int slot = screenStack.pendingOps.insertRange(screenStack.pendingOps.size, 1);
		screenStack.pendingOps.values[slot] = 0x10000000;
		slot = screenStack.pendingArgs.insertRange(screenStack.pendingArgs.size, 1);
		screenStack.pendingArgs.values[slot] = screenId;
	}

	public final void replaceWithTitle() {
		int slot = screenStack.pendingOps.insertRange(screenStack.pendingOps.size, 1);
		// Queued with opcode 0x30000000 and screen id 2 as its argument.
		screenStack.pendingOps.values[slot] = 0x30000000;
		slot = screenStack.pendingArgs.insertRange(screenStack.pendingArgs.size, 1);
		screenStack.pendingArgs.values[slot] = 2;
	}

	public final void popScreen() {
		int slot = screenStack.pendingOps.insertRange(screenStack.pendingOps.size, 1);
		// Pop queues opcode 0x20000001 with an unused argument of 0, which keeps the two lists
		// paired.
		screenStack.pendingOps.values[slot] = 0x20000001;
		slot = screenStack.pendingArgs.insertRange(screenStack.pendingArgs.size, 1);
		screenStack.pendingArgs.values[slot] = 0;
	}

	public final Screen getCurrentScene() {
		int sid = 0;
		// The last entry of stack is the current screen id; an empty list or id 0 means no
		// screen.
		if (app.screenStack.stack.size > 0)
			sid = app.screenStack.stack.values[app.screenStack.stack.size - 1];
		return (Screen)(sid == 0 ? null : app.screens.get(sid));
	}

	public final Screen getScreen(int id) {
		return (Screen)app.screens.get(id);
	}

	public final int getNextScreenId() {
		int idx = -1;
		// Uses the first pendingArgs entry; returns -1 when that list is empty.
		Screen s = (Screen)(app.screenStack.pendingArgs.size > 0 ? app.screens.get(app.screenStack.pendingArgs.values[0]) : null);
		if (s != null)
			idx = s.id;
		return idx;
	}

	/**
	 * True when stack contains the value 6 anywhere.
	 */
	public final boolean stackHoldsScreen6() {
		int position = -1;
		int count = screenStack.stack.size;
		IntList list = screenStack.stack;
		for (int i = 0; i < count; i++) {
			if (list.values[i] == 6) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			return true;
		}
		return false;
	}

	public final void clearResourceRequests() {
		resources.clearWanted();
	}

	public final void requestGroup(int groupId) {
		resources.wantGroup(groupId);
	}

	public final void requestImage(int imageId) {
		resources.wantImage(imageId);
	}
}
