/*
 * Writes settings and level progress through Preferences and LevelProgress, reloads them as the
 * next start would and checks each value comes back. The second test then overwrites both stored
 * records with data of another layout and checks that loading falls back to defaults. The tests
 * run in name order because the second one replaces the records the first one wrote.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Progress (record 1) and settings (record 2) in the RMS store, written and read back through Storage as at the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedDataTest {
    @Test
    public void a_settingsAndProgressSurviveSaveAndLoad() {
        GameHarness.start();
        synchronized (Platform.app) { // the game thread stays out meanwhile
            Preferences.toggleMusic(); // off, saved
            Preferences.markHelpSeen(3);
            Preferences.setWorldPage(2, (byte) 7);
            // Level index 4 gets 12345 points and 2 stars; the checks below show that this unlocks
            // index 5 only, not 6.
            assertTrue(LevelProgress.updateLevel(4, 12345, 2)); // saved; level 5 unlocked
            LevelProgress.setStage(1);
            LevelProgress.save();

            LevelProgress.load(); // also loads the settings
        }
        assertFalse(Preferences.musicOn);
        assertEquals(1 << 3, Preferences.helpSeenFlags);
        assertEquals(7, Preferences.getWorldPage(2));
        assertEquals(12345, LevelProgress.getScore(4));
        assertEquals(2, LevelProgress.getStars(4));
        assertTrue(LevelProgress.isUnlocked(5));
        assertFalse(LevelProgress.isUnlocked(6));
        assertEquals(1, LevelProgress.getStage());
    }

    @Test
    public void b_recordsOfAnotherSizeOrVersionAreIgnored() {
        GameHarness.start();
        synchronized (Platform.app) {
            ByteCursor settings = new ByteCursor();
            // A single boolean makes a one-byte settings record. If it were read, music would be
            // off, so musicOn staying true below shows the record was skipped.
            settings.writeBoolean(false);
            // Setting the length to the write position and rewinding leaves the cursor holding
            // just the written bytes.
            settings.length = settings.position;
            settings.position = 0;
            Storage.saveRecord(2, settings);
            ByteCursor progress = new ByteCursor();
            // Layout: a leading int 4, then 270 entries of a byte and an int, then a final int,
            // which is 4 + 270 × 5 + 4 = 1358 bytes.
            progress.writeInt(4); // an older format of the same size
            for (int i = 0; i < 270; i++) {
                progress.writeByte((byte) 3);
                progress.writeInt(100);
            }
            progress.writeInt(1);
            progress.length = progress.position;
            progress.position = 0;
            Storage.saveRecord(1, progress);

            LevelProgress.load();
        }
        assertTrue(Preferences.musicOn);
        // Both records are skipped, so the defaults show: no score, only level 0 unlocked and
        // stage 0.
        assertEquals(0, LevelProgress.getScore(4));
        assertFalse(LevelProgress.isUnlocked(4));
        assertTrue(LevelProgress.isUnlocked(0));
        assertEquals(0, LevelProgress.getStage());
    }
}
