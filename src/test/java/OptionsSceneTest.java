import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The debug options screen (10), which nothing in the game pushes: pushed here over a level, as its drawing
 * expects. Back drops the changes; Continue writes them and leaves the screen beneath as well.
 */
public class OptionsSceneTest {
    @Test
    public void backKeepsTheOptionsAndContinueWritesThem() {
        GameHarness.start();
        final Game game = GameBase.game;
        // The level is started directly under the app's lock, as the other tests do for calls into
        // the game.
        synchronized (Platform.app) {
            ((GameplayScreen) game.getScreen(8)).startLevel(0);
        }
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.top() == 8 || GameHarness.top() == 12; // the level, or its help card
            }
        }, 20000);
        GameHarness.pause(500);
        // The depth and top are taken before the options are shown: Back must return to this top,
        // and Continue must leave one screen fewer.
        int depth = Services.application.screenStack.stack.size;
        int below = GameHarness.top();

        synchronized (Platform.app) {
            game.pushScreen(10);
        }
        GameHarness.waitForScreen(10);
        GameHarness.tapGame(159, 90); // "Ctrl: Normal" -> "Ctrl: Extended"
        GameHarness.tapGame(159, 230); // Back
        GameHarness.waitForScreen(below);
        // Back dropped the toggle, so the mode is still 0.
        assertEquals(0, LevelData.inputMode);

        synchronized (Platform.app) {
            game.pushScreen(10);
        }
        GameHarness.waitForScreen(10);
        GameHarness.tapGame(159, 206); // Continue
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.top() != 10 && GameHarness.top() != 0;
            }
        }, 10000);
        assertEquals(1, LevelData.inputMode);
        // Continue removes the options and the screen beneath them, leaving one fewer than before
        // the push.
        assertEquals(depth - 1, Services.application.screenStack.stack.size);
    }
}
