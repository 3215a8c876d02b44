/**
 * Builds the about screen's scene the first time it resumes and reuses it after that. The scene
 * holds a coloured panel, a tile strip, a centred text block, and back and quit buttons. The text
 * block is a looping, auto-scrolling pager over parsed resource strings and a version string, with
 * icons between them. onEnter requests the resource groups that resume and draw rely on. Pointer
 * input goes through the scene, and the returned button id exits the app or pops the screen. draw
 * first paints screen 2, dims it with a translucent fill, and then draws the scene on top.
 */
public final class AboutScreen extends Screen {
	private Scene rootLayout;

	public AboutScreen() {
		super(3);
	}

	public final void onEnter(int prev) {
		game.requestGroup(3);
		TrackRenderer.loadEpisodeResources(game);
		game.requestGroup(35);
	}

	public final void resume() {
		// The scene is built only once, so later resumes reuse the same buttons and text layout.
		if (rootLayout == null)
		{
			int PANEL_WIDTH = 200;
			TextMarkupParser markupParser = new TextMarkupParser();
			TextLayout layout = new TextLayout();
			layout.addAlignment(0x8000);
			layout.useFont5ByDefault();
			markupParser.parse(layout, Resources.getString(1));
			layout.addIcon(387);
			markupParser.parse(layout, "2.0.34");
			layout.addIcon(388);
			markupParser.parse(layout, Resources.getString(3));
			layout.addIcon(387);
			markupParser.parse(layout, Resources.getString(4));
			layout.addIcon(388);
			markupParser.parse(layout, Resources.getString(5));
			// Wraps the text to 175 pixels, which is the 200-pixel panel minus 25.
			layout.layoutLines(PANEL_WIDTH - 25, true);
			Pager textView = new Pager(new TextBox(layout));
			textView.loopVertically();
			textView.setSize(layout.getTextWidth(), Game.height);
			textView.enableAutoScroll();
			rootLayout = new Scene();
			Scene panelLayer = new Scene();
			panelLayer.setSize(PANEL_WIDTH, Game.height);
			rootLayout.addAligned(new ViewPanel(new ColorFill(panelLayer)), 0, 0, 0, 0);
			ViewPanel tilesPanel = new ViewPanel(new TileDrawer(Game.height));
			rootLayout.addAt(tilesPanel, 0x8000, 0x8000, PANEL_WIDTH, Game.height / 2);
			// Centres the text inside the 175-pixel wrap width and adds a 10-pixel margin; for
			// example, text 155 wide gives 10 + (20 >> 1) = 20.
			rootLayout.addAt(textView, 0, 0, 10 + ((175 - layout.getTextWidth()) >> 1), 0);
			Button backButton = Button.create(308, 67);
			rootLayout.addAt(backButton, 0x8000, 0x8000, PANEL_WIDTH, 215);
			Button quitButton = Button.create(359, 64);
			// Scene-relative anchor 0x10000 with width anchor 0x10000 pins the quit button to the
			// right edge.
			rootLayout.addAligned(quitButton, 0x10000, 0);
		}
		// Runs on every resume so that children are laid out again against the current Game size.
		rootLayout.setSize(Game.width, Game.height);
	}

	public final void onPointer(int action, int x, int y) {
		// Ids 64 and 67 are the ids given to the quit and back buttons above.
		int id = rootLayout.handlePointer(action, x, y);
		if (id == 64)
			Platform.requestExit();
		else if (id == 67)
			game.popScreen();
	}

	public final void update() {
		rootLayout.update();
	}

	public final void draw() {
		// Screen 2 is drawn underneath as the backdrop before the dimming fill.
		GameBase.game.getScreen(2).draw();
		Gfx.setArgbColor(0x80000040);
		ScissorStack.fillTarget();
		Gfx.setRgbColor(0);
		rootLayout.drawAt(0, 0);
	}
}
