import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level grid (screen 4) of episode 1, unpaid: locked levels and levels past the trial do not start; an unlocked one does. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelGridTest {
    @Test
    public void a_unpaidALevelPastTheTrialDoesNotStart() {
        GameHarness.start();
        for (int level = 0; level < 10; level++) // saved progress: the ten trial levels won, level 11 opened
            LevelProgress.updateLevel(level, 1000, 3);
        openEpisodeOne();
        GameHarness.tapGame(100, 178); // level 12, still locked: ignored
        GameHarness.pause(500);
        assertEquals(4, GameHarness.top());
        GameHarness.tapGame(40, 178); // level 11, open in the saved progress but past the trial
        GameHarness.waitForScreen(7); // refused: back to the episodes
        // Rank 0 shows level 11 never reached the play screen, since level 2's rank is 1.
        assertEquals(0, ((GameplayScreen) GameBase.game.getScreen(8)).getLevelRank());
    }

    @Test
    public void b_anUnlockedLevelStartsPlay() {
        GameHarness.dragGame(40, 120, 250, 120); // the refusal left the episodes on page 2; back to page 1
        openEpisodeOne();
        GameHarness.tapGame(100, 42); // level 2
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.top() >= 8; // play, or the help cards shown over it
            }
        }, 20000);
        // Ranks count from 0, so level 2 has rank 1.
        assertEquals(1, ((GameplayScreen) GameBase.game.getScreen(8)).getLevelRank());
    }

    private static void openEpisodeOne() {
        // This starts from the title or from the episodes, whichever the previous test left on
        // top.
        if (GameHarness.top() == 2) {
            GameHarness.tapGame(160, 140); // Play
            GameHarness.waitForScreen(7);
        }
        GameHarness.tapGame(160, 120); // the episode 1 card
        GameHarness.waitForScreen(4);
    }
}
