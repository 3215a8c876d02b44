/*
 * Drives the title screen through taps on the canvas. The music button stops and restarts the
 * title music, and after each tap the setting is read back from storage. The publisher link
 * reaches the emulator as a platform request. The tests run in name order, and the title stays on
 * top of the stack in both.
 */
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

/** Title screen (2): the music button and the publisher link, tapped through the canvas and the event queue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleScreenTest {
    @Test
    public void a_theMusicButtonTurnsMusicOffAndOnAndSavesTheSetting() {
        GameHarness.start();
        SoundTest.waitForMusicMode(4);
        // The second tap below turns music back on, so this test leaves the saved setting as it
        // found it.
        GameHarness.tapGame(30, 220);
        SoundTest.waitForMusicMode(0);
        assertFalse(Preferences.musicOn);
        Preferences.load(); // what the next start reads
        assertFalse(Preferences.musicOn);
        GameHarness.tapGame(30, 220);
        SoundTest.waitForMusicMode(4);
        assertTrue(Preferences.musicOn);
        Preferences.load();
        assertTrue(Preferences.musicOn);
        assertEquals(2, GameHarness.top());
    }

    @Test
    public void b_thePublisherLinkIsHandedToThePlatform() {
        GameHarness.start();
        final List<String> messages = new ArrayList<String>();
        // The emulator's message hook collects each message text. The list is locked because the
        // emulator fills it while the wait below polls it.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                synchronized (messages) {
                    messages.add(text);
                }
            }
        });
        GameHarness.tapGame(290, 220);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                synchronized (messages) {
                    return messages.size() > 0;
                }
            }
        }, 5000);
        assertEquals("MIDlet requests that the device handle the following URL: http://localhost/", messages.get(0));
        assertEquals(2, GameHarness.top());
    }
}
