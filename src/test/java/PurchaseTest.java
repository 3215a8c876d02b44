import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.mid.payment.IAPClientPaymentManager;

/** Buy banner on the episodes: a purchase the store confirms reaches Billing, yet without the DRM resource nothing unlocks. */
public class PurchaseTest {
    @Test
    public void aConfirmedPurchaseUnlocksNothingWithoutTheDrmResource() {
        GameHarness.start();
        GameHarness.tapGame(160, 140); // Play
        GameHarness.waitForScreen(7);
        EpisodesTest.waitForStoreReady(); // product data came and the restore at start found nothing
        GameHarness.dragGame(250, 120, 40, 120); // to page 2, where the banner is shown
        // The store confirms purchases while setPaid is true. The finally block turns it off even
        // if the tap fails, so no later test starts paid.
        IAPClientPaymentManager.setPaid(true);
        try {
            GameHarness.tapGame(295, 215); // the buy banner
            assertTrue(Billing.isPurchased()); // request pending
            EpisodesTest.waitForStoreReady(); // the store's success was recorded
        } finally {
            IAPClientPaymentManager.setPaid(false);
        }
        // 2500 ms outlasts one 2 s run of the probe.
        GameHarness.pause(2500); // the DRM probe runs every 2 s and finds nothing
        assertFalse(GameBase.game.paused);
        // Still two stages, so nothing was unlocked.
        assertEquals(2, EpisodesScreen.stageCount);
        assertEquals(7, GameHarness.top());
    }
}
