/*
 * Starting the game must leave the title screen (2) on top.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void introScreensLeadToTheTitleScreen() {
        GameHarness.start();
        assertEquals(2, GameHarness.top());
    }
}
