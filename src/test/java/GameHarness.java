import org.microemu.app.Headless;

/**
 * Test helper: runs GameMidlet once per test JVM in MicroEmulator's headless host (in-memory RMS, the
 * JAD's properties, a 240x320 touch device), and drives it through the canvas as a user would.
 */
final class GameHarness {
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/jad/GameMidlet.jad",
                    "--resizableDevice", "240", "320", "GameMidlet"});
        }
        waitFor(new Condition() {
            public boolean holds() {
                return top() == 2;
            }
        }, 30000);
    }

    /** Id of the screen on top of the stack, 0 for none. */
    static int top() {
        Cursor app = Services.factory;
        if (app.result == null || app.stopped) return 0;
        IntList stack = app.result.sweepA;
        return stack.size == 0 ? 0 : stack.values[stack.size - 1];
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; top screen " + top());
            try {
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
        pause(100);
        canvas.pointerReleased(x, y);
        pause(100);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
