/**
 * Runs the title menu: a Scene of buttons and an image box drawn over a background strip that
 * scrolls on a timer. Pointer input goes through the Scene, and the command it returns exits the
 * app, pushes screen 7 or 3, or opens the publisher URL. onEnter requests resource groups and
 * creates the shared SlotPool once.
 */
public final class TitleScreen extends Screen {
    private Scene widgets = new Scene();
    private int timer = 0;
    /**
     * Created on the first onEnter and shared by every TitleScreen; draw reads it, so onEnter must
     * run before draw.
     */
    public static SlotPool slots;

    public TitleScreen() {
        super(2);

        Button buttonExit = Button.create(359, 64);
        Button buttonPlay = Button.create(372, 65);
        MusicButton buttonBack = new MusicButton();
        Button buttonAbout = Button.create(360, 69);
        ImageBox boxRotated = new ImageBox(371);

        this.widgets.addAligned(boxRotated, 65536 / 2, 0, 0, 20);
        this.widgets.addAligned(buttonExit, 65536, 0);
        this.widgets.addAligned(buttonPlay, 65536 / 2, 65536 / 2, 0, 20);
        this.widgets.addAligned(buttonBack, 0, 0, 10, Game.height - 40);
        this.widgets.addAligned(buttonAbout, 0, 0, 60, Game.height - 40);

        Button buttonWebsite = Button.create(285, 77);
        this.widgets.addAt(buttonWebsite, 0, 0, Game.width - 50, Game.height - 40);
    }

    @Override
    public final void onEnter(int arg) {
        Game g = super.game;
        g.requestGroup(3);
        TrackRenderer.loadEpisodeResources(g);
        g.requestGroup(35);
        if (slots == null) {
            slots = new SlotPool();
        }
    }

    @Override
    public final void resume() {
        this.widgets.setSize(Game.width, Game.height);
        MusicPlayer.playMusic();
    }

    @Override
    public final void onKey(int x, int y) {
        this.widgets.handleKey(x, y);
    }

    @Override
    public final void onPointer(int x, int y, int mode) {
        int cmd = this.widgets.handlePointer(x, y, mode);
        if (cmd == 64) {
            Platform.requestExit();
            return;
        }
        if (cmd == 65) {
            super.game.pushScreen(7);
            return;
        }
        if (cmd == 69) {
            super.game.pushScreen(3);
            return;
        }
        if (cmd == 77) {
            Game g = super.game;
            Platform.openPlatformUrl(g.publisherUrl);
        }
    }

    @Override
    public final void update() {
        this.widgets.update();
        // Adds 33 per update; the scroll uses this timer modulo 15000.
        this.timer += 33;
    }

    @Override
    public final void draw() {
        // Renderer 2 draws the background and is switched back to 1 before the widgets.
        Gfx.setRenderer(2);
        DrawState.resetState();

        int color = TrackRenderer.tileTable[3][TrackRenderer.episodeThemes[1]];
        DrawState.setRgb(color);
        DrawState.clearWithColor();
        DrawState.setColor(-1);
        DrawState.setStateFlag(0);
        DrawState.setStateFlag(1);
        DrawState.pushMatrix();
        DrawState.pushMatrix();

        // One 400-wide strip scrolls past every 15000 timer units; timer 7500 gives an offset of
        // 200 and a start at -200. If the timer has wrapped negative, adding 400 keeps the start
        // in the range -400 to 0.
        float scrollOffset = this.timer % 15000 * 400 / 15000;
        float pos = 0.0f - (scrollOffset % 400.0f < 0.0f ? (scrollOffset % 400.0f + 400.0f) : scrollOffset % 400.0f);
        float endPos = DrawState.inverseTransformX(Game.width);

        // Each pass draws image 492, moves 256, draws 493 and moves 144, so the translation keeps
        // pace with pos += 400 until pos reaches the right edge.
        for (DrawState.translate(pos, 0.0f); pos < endPos; pos += 400.0f) {
            DrawState.drawImage(492);
            DrawState.translate(256.0f, 0.0f);
            DrawState.drawImage(493);
            DrawState.translate(144.0f, 0.0f);
        }

        DrawState.translate(-pos, 0.0f);
        DrawState.popMatrix();
        DrawState.popMatrix();

        SlotPool pool = slots;
        for (int i = 0; i < pool.slots.length; i++) {
        }

        Gfx.setRenderer(1);
        this.widgets.drawAt(0, 0);
    }
}
