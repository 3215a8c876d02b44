import org.microemu.app.Headless;

/**
 * Test helper: runs GameMidlet once per test JVM in MicroEmulator's headless host (in-memory RMS, the
 * JAD's properties, a 240x320 touch device), and drives it through the canvas as a user would.
 */
final class GameHarness {
    /**
     * There is one emulator per JVM, so each test starts from whatever state the earlier tests
     * left.
     */
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/jad/GameMidlet.jad",
                    "--resizableDevice", "240", "320", "GameMidlet"});
        }
        // This runs on every call: a test that calls start while another screen is on top times
        // out after 30 s.
        waitFor(new Condition() {
            public boolean holds() {
                return top() == 2;
            }
        }, 30000);
    }

    /** Id of the screen on top of the stack, 0 for none. */
    static int top() {
        AppBase app = Services.application;
        // A missing stack or a load in progress counts as no screen, so waits never match a screen
        // mid-load.
        if (app.screenStack == null || app.loading) return 0;
        IntList stack = app.screenStack.stack;
        return stack.size == 0 ? 0 : stack.values[stack.size - 1];
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            // The message names the top screen, to show where the flow stalled.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; top screen " + top());
            try {
                // The condition is polled every 20 ms, on the test thread.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForScreen(final int id) {
        waitFor(new Condition() {
            public boolean holds() {
                return top() == id;
            }
        }, 20000);
    }

    /** Taps the device screen at (x, y) in device pixels. */
    static void tap(int x, int y) {
        GameCanvas canvas = (GameCanvas) ViewHolder.view;
        canvas.pointerPressed(x, y);
        // The pauses after the press and after the release give the game loop time to see each
        // event.
        pause(100);
        canvas.pointerReleased(x, y);
        pause(100);
    }

    /** From the title: Play, episode 1, level 1 of the grid; the screen then shows the help card of the level's new bird. */
    static void openLevelOne() {
        tapGame(160, 140); // Play
        waitForScreen(7);
        tapGame(160, 120); // episode 1
        waitForScreen(4);
        tapGame(39, 42); // level 1
    }

    /** Taps the game's landscape view (320x240) at (x, y): the frame is turned onto the portrait device as Screen maps it. */
    static void tapGame(int x, int y) {
        // Landscape (x, y) becomes portrait (240 - y, x); for example, game (80, 220) taps device
        // (20, 80).
        tap(240 - y, x);
    }

    /**
     * Drags across the game's landscape view from (x1, y1) to (x2, y2) in ten steps over half a second (the play view takes
     * a shorter touch for a tap), then lets a paged view settle.
     */
    static void dragGame(int x1, int y1, int x2, int y2) {
        GameCanvas canvas = (GameCanvas) ViewHolder.view;
        canvas.pointerPressed(240 - y1, x1);
        for (int i = 1; i <= 10; i++) {
            pause(50);
            // Steps use integer division: for x from 250 to 40, i = 5 gives 250 + (-210) * 5 / 10
            // = 145.
            canvas.pointerDragged(240 - (y1 + (y2 - y1) * i / 10), x1 + (x2 - x1) * i / 10);
        }
        canvas.pointerReleased(240 - y2, x2);
        // The 1.5 s pause lets a paged view settle before the next tap.
        pause(1500);
    }

    /** Value of a static int field, private ones too: state a user hears but the program keeps to itself. */
    static int staticInt(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a controller holding the given level as GameplayScreen.resume loads one (materials, LevelLoader, GameLevel.loadLevel,
     * camera, bird mask), for a test to step with GameController.update on its own thread while the game shows its title.
     */
    static GameController playLevel(byte[] level) {
        GameController game = new GameController();
        GameplayScreen.sharedState = game;
        game.startGame(GameBase.game);
        GameApp.loadMaterials();
        game.world = new GameLevel();
        // Level data is read into the new world before loadLevel and the camera setup use it.
        LevelLoader.loadFromBytes(level, game.world);
        game.world.loadLevel();
        game.world.camera.setup(game.world);
        game.prepareLevel();
        ListRegistry.reset();
        return game;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
