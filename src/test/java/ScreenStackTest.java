import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The screen stack as GameMidlet applies Game's ops on the next frame: push, replace, pop; an empty stack ends the MIDlet. */
public class ScreenStackTest {
    @Test
    public void pushReplaceAndPopChangeTheStackAndAnEmptyStackQuits() {
        GameHarness.start();
        final MIDlet midlet = (MIDlet) Platform.app;
        Game game = GameBase.game;
        // Each operation is made under the MIDlet's lock and takes effect on a later frame, so
        // waitForStack polls for it.
        synchronized (midlet) {
            game.pushScreen(3);
        }
        // The stack starts with screen 2, the title, so a push gives "2 3" and replacing the top
        // gives "2 2".
        waitForStack("2 3");
        synchronized (midlet) {
            game.replaceWithTitle(); // replaces the top with the title
        }
        waitForStack("2 2");
        synchronized (midlet) {
            game.popScreen();
        }
        waitForStack("2");
        // The MIDlet keeps its context while one screen is left.
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        synchronized (midlet) {
            game.popScreen();
        }
        // The host has been told the MIDlet is destroyed (notifyDestroyed); here it only shows its launcher.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        }, 5000);
        assertEquals("", stack());
    }

    static String stack() {
        IntList ids = Services.application.screenStack.stack;
        String s = "";
        // Ids run from bottom to top, separated by spaces. An empty stack gives "".
        for (int i = 0; i < ids.size; i++) s += (i > 0 ? " " : "") + ids.values[i];
        return s;
    }

    static void waitForStack(final String ids) {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Also waits for loading to end, so that a screen is not checked while it is still
                // being set up.
                return ids.equals(stack()) && !Services.application.loading;
            }
        }, 10000);
    }
}
