import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Winning an episode's last level: the results screen offers the next episode, which shows the episode's story (screen 5) first. */
public class EpisodeStoryTest {
    @Test
    public void theLastLevelsResultsLeadThroughTheStoryToTheNextEpisode() throws Exception {
        GameHarness.start();
        GameHarness.openLevelOne();
        GameHarness.waitForScreen(12);
        GameHarness.tapGame(249, 190);
        GameHarness.waitForScreen(8);
        // Episode 1's last level (45) lies past the trial and ships no data: level 1 is played in its place.
        Field index = GameplayScreen.class.getDeclaredField("levelIndex");
        index.setAccessible(true);
        // This is set only once screen 8 is on top; index 44 is level 45, the episode's last.
        index.setInt(GameBase.game.getScreen(8), 44);

        final GameLevel level = GameplayScreen.sharedState.world;
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The wait ends when a bird sits in the slingshot and the camera rests at its
                // start, so the seat is where the formula below expects.
                return level.slingshot.selectedIndex >= 0 && level.camera.state == 0 && level.camera.position == 0f;
            }
        }, 15000);
        GameHarness.pause(300);
        LevelCamera camera = level.camera;
        Point seat = level.slingshot.seat.body.transform.position;
        // World to game pixels: camera coordinates are divided by 20, and offsets are scaled by
        // 6.4 and the zoom. A seat at the camera's point maps to the view's centre.
        int x = Math.round(Game.width / 2 + (seat.x - camera.cameraX / 20f) * 6.4f * camera.cameraZ);
        int y = Math.round(Game.height / 2 + (seat.y - camera.cameraY / 20f) * 6.4f * camera.cameraZ);
        // The seat is pulled 35 pixels left and released; the test expects this shot to win with
        // three stars.
        GameHarness.dragGame(x, y, x - 35, y);
        GameHarness.waitForScreen(11);
        assertTrue(level.won);
        assertEquals(3, LevelProgress.getStars(44));

        GameHarness.tapGame(237, 209); // next episode
        GameHarness.waitForScreen(5);
        assertEquals("episode 2 is the one shown next", 1, LevelProgress.getStage());
        GameHarness.tapGame(240, 205);
        GameHarness.waitForScreen(7);
        // Bit 0 of the flags stands for episode 1.
        assertEquals("episode 1's story counts as seen", 1, Preferences.storySeenFlags & 1);
    }
}
