/*
 * Tests run in name order and share one running game. a_ starts it, opens level 1 and passes the
 * bird's help card. Each later test begins where the one before stopped, so running one alone
 * breaks the chain.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu (screen 9) over level 1, opened with the play screen's pause button. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    /**
     * Taps the pause button in the landscape view's top-left corner and waits for the pause menu
     * (9) to be on top.
     */
    private static void pause() {
        GameHarness.tapGame(20, 20);
        GameHarness.waitForScreen(9);
    }

    @Test
    public void a_pauseStopsThePlayAndResumeGoesOn() {
        GameHarness.start();
        GameHarness.openLevelOne();
        GameHarness.waitForScreen(12);
        GameHarness.tapGame(249, 190); // past the new bird's card
        GameHarness.waitForScreen(8);
        pause();
        // Paused, the level does not move on: the first bird stays where it waits.
        int timer = GameplayScreen.sharedState.world.slingshot.timer;
        // The slingshot timer staying the same for half a second shows the level does not advance
        // while paused.
        GameHarness.pause(500);
        assertEquals(timer, GameplayScreen.sharedState.world.slingshot.timer);
        GameHarness.tapGame(220, 120); // anywhere right of the menu
        GameHarness.waitForScreen(8);
        // Waits until the slingshot has a bird selected again, so later tests start from live
        // play.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameplayScreen.sharedState.world.slingshot.selectedIndex >= 0;
            }
        }, 10000);
    }

    @Test
    public void b_theMusicButtonTurnsTheMusicOffAndOn() {
        pause();
        boolean on = Preferences.musicOn;
        // Each tap flips the preference at once, so two taps restore it, and the menu stays open
        // for the help test.
        GameHarness.tapGame(24, 215);
        assertEquals(!on, Preferences.musicOn);
        GameHarness.tapGame(24, 215);
        assertEquals(on, Preferences.musicOn);
    }

    @Test
    public void c_helpShowsTheCardsOfTheLevelsBirdsAndReturnsToThePlay() {
        GameHarness.tapGame(74, 215);
        GameHarness.waitForScreen(12);
        GameHarness.tapGame(249, 190); // level 1 has red birds only: one card
        GameHarness.waitForScreen(8);
    }

    @Test
    public void d_restartLoadsTheLevelAgain() {
        // Keeps the level played before the restart, which must be replaced by a new one with a
        // score of zero.
        GameLevel played = GameplayScreen.sharedState.world;
        pause();
        GameHarness.tapGame(49, 85);
        GameHarness.waitForScreen(8);
        GameHarness.pause(500);
        assertNotEquals(played, GameplayScreen.sharedState.world);
        assertEquals(0, GameplayScreen.sharedState.world.score);
    }

    @Test
    public void e_theLevelGridButtonLeavesTheLevel() {
        pause();
        GameHarness.tapGame(49, 150);
        GameHarness.waitForScreen(4);
    }
}
