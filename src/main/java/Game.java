public final class Game {
	private GameBase core;
	private TimeOfImpactResult sweepResult;
	private MatchingSolver sound;
	public static int width;
	public static int height;
	public static boolean landscape = false;
	public boolean ready;
	public String crossSellUrl;
	public String publisherUrl;
	public int[] coords;
	public int mode;
	public PairInfo colors = new PairInfo();
	public boolean paused;
	public boolean pendingReset;
	public boolean debugMemory;
	public String iapItemId;

	public Game(GameBase owner, TimeOfImpactResult r, MatchingSolver s) {
		new TextMarkupParser();
		paused = false;
		ready = false;
		core = owner;
		sweepResult = r;
		sound = s;
		colors.indexA = 2;
		colors.indexB = 2;
		colors.transformA = new SpriteDrawable(9092981);
		colors.transformB = new SpriteDrawable(10937996);
		colors.typeCount = 8;
		// The width and height statics always hold the longer side as width, whatever the device
		// orientation.
		if (Canvas2.screenWidth() > Canvas2.screenHeight())
			landscape = true;
		if (landscape) {
			width = Canvas2.screenWidth();
			height = Canvas2.screenHeight();
		} else {
			width = Canvas2.screenHeight();
			height = Canvas2.screenWidth();
		}
		mode = Canvas2.createImage(width, height);
		Platform.getSystemProperty("buy_full_version");
		Platform.getSystemProperty("more_games_url");
		String s2 = (String)Platform.getSystemProperty("more_games_status");
		if (s2 != null) {
			s2.compareTo("on");
		}
		crossSellUrl = (String)Platform.getSystemProperty("cross_sell_url");
		publisherUrl = (String)Platform.getSystemProperty("rovio_url");
		Platform.getSystemProperty("cheats");
		String s4 = (String)Platform.getSystemProperty("debug_memory_watch");
		debugMemory = s4 != null && s4.compareTo("on") == 0;
		iapItemId = (String)Platform.getSystemProperty("iap_item_id");
	}

	public final void pushOp(int sceneOp) {
		TimeOfImpactResult d = sweepResult;
		int op = sceneOp;
		// Every push adds one entry to both sweepB and sweepOut, so the two lists stay the same
		// length and pair up by index.
		int slot = d.sweepB.insertRange(d.sweepB.size, 1);
		d.sweepB.values[slot] = 0x10000000;
		slot = d.sweepOut.insertRange(d.sweepOut.size, 1);
		d.sweepOut.values[slot] = op;
	}

	public final void pushEnd() {
		int slot = sweepResult.sweepB.insertRange(sweepResult.sweepB.size, 1);
		sweepResult.sweepB.values[slot] = 0x30000000;
		slot = sweepResult.sweepOut.insertRange(sweepResult.sweepOut.size, 1);
		sweepResult.sweepOut.values[slot] = 2;
	}

	public final void pushClear() {
		int slot = sweepResult.sweepB.insertRange(sweepResult.sweepB.size, 1);
		sweepResult.sweepB.values[slot] = 0x20000001;
		slot = sweepResult.sweepOut.insertRange(sweepResult.sweepOut.size, 1);
		sweepResult.sweepOut.values[slot] = 0;
	}

	public final Screen getCurrentScene() {
		int sid = 0;
		// The last entry of sweepA is the current screen id; an empty list or id 0 means no
		// screen.
		if (core.result.sweepA.size > 0)
			sid = core.result.sweepA.values[core.result.sweepA.size - 1];
		return (Screen)(sid == 0 ? null : (DrmResourceLoader)core.screens.get(sid));
	}

	public final Screen getSceneAt(int depth) {
		return (Screen)((DrmResourceLoader)core.screens.get(depth));
	}

	public final int getCurrentIndex() {
		int idx = -1;
		// Uses the first sweepOut entry; returns -1 when that list is empty.
		Screen s = (Screen)(core.result.sweepOut.size > 0 ? (DrmResourceLoader)core.screens.get(core.result.sweepOut.values[0]) : null);
		if (s != null)
			idx = s.id;
		return idx;
	}

	/**
	 * True when sweepA contains the value 6 anywhere.
	 */
	public final boolean hasPendingItem() {
		int itemIndex = -1;
		int count = sweepResult.sweepA.size;
		IntList list = sweepResult.sweepA;
		for (int i = 0; i < count; i++) {
			if (list.values[i] == 6) {
				itemIndex = i;
				break;
			}
		}
		if (itemIndex != -1) {
			return true;
		}
		return false;
	}

	public final void render() {
		sound.clearSets();
	}

	public final void playSound(int soundId) {
		sound.addEdges(soundId);
	}

	public final void stopSound(int soundId) {
		sound.addItem(soundId);
	}
}
