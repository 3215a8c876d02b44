import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Episode carousel (screen 7), unpaid: episode 1 opens, episode 2 is a locked page that goes to the store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EpisodesTest {
    @Test
    public void a_episodeOneOpensTheLevelGridAndBackLeadsToTheTitle() {
        GameHarness.start();
        GameHarness.tapGame(160, 140); // Play
        GameHarness.waitForScreen(7);
        GameHarness.tapGame(160, 120); // the episode 1 card
        GameHarness.waitForScreen(4);
        assertEquals(0, LevelProgress.getStage());
        GameHarness.tapGame(25, 215); // back
        GameHarness.waitForScreen(7);
        GameHarness.tapGame(25, 215); // back
        GameHarness.waitForScreen(2);
    }

    @Test
    public void b_unpaidTheLockedEpisodeGoesToThePurchaseRequestAndStaysLocked() {
        GameHarness.tapGame(160, 140);
        GameHarness.waitForScreen(7);
        // Product data must be loaded first, so the wait below can see the refused purchase turn
        // it back to not loaded.
        waitForStoreReady();
        GameHarness.dragGame(250, 120, 40, 120); // to page 2, episode 2
                GameHarness.tapGame(160, 120);
        // The stand-in refuses the purchase: Billing is marked failed, the tile did not open a grid.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !Billing.isProductsLoaded() && !Billing.isPurchased();
            }
        }, 5000);
        GameHarness.pause(2500); // the DRM probe runs every 2 s and finds nothing
        // The refusal leaves the carousel on top, still two episodes, and the game unpaused.
        assertEquals(7, GameHarness.top());
        assertEquals(2, EpisodesScreen.stageCount);
        assertFalse(GameBase.game.paused);
        // With the store failed, the tile asks for product data again, which restores nothing and leaves the store ready.
        GameHarness.tapGame(160, 120);
        waitForStoreReady();
        assertEquals(7, GameHarness.top());
        assertFalse(GameBase.game.paused);
    }

    @Test
    public void c_theCrossSellPageOpensTheJadUrl() {
        // The opened URL shows only as an emulator message, so the text of every message is
        // collected.
        final List<String> messages = new ArrayList<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                // The list is written and read under its own lock, because the listener is called
                // outside the test thread.
                synchronized (messages) {
                    messages.add(text);
                }
            }
        });
        // This goes on from page 2, where the previous test left the carousel, since the tests run
        // in name order.
        GameHarness.dragGame(250, 120, 40, 120); // to page 3, the last
        GameHarness.tapGame(160, 120);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                synchronized (messages) {
                    return messages.size() > 0;
                }
            }
        }, 5000);
        // The message text doubles as the failure message, so a mismatch shows what was opened.
        assertTrue(messages.get(0), messages.get(0).endsWith("http://localhost/"));
    }

    /**
     * This waits up to 5 s for Billing to report its products loaded.
     */
    static void waitForStoreReady() {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return Billing.isProductsLoaded();
            }
        }, 5000);
    }
}
