import org.junit.Test;

/** Music stops while the app is hidden (event 19) and comes back when it is shown again (event 18). */
public class SoundTest {
    @Test
    public void musicStopsWhileHiddenAndResumesWhenShown() {
        GameHarness.start();
        waitForMusicMode(4); // the title's looped music
        GameMidlet midlet = (GameMidlet) Platform.app;
        // Hidden just as Play is tapped: the tap's screen change is still pending when event 19 is queued.
        synchronized (midlet) {
            GameHarness.tapGame(160, 140);
            midlet.pauseApp();
        }
        // Hidden, the music must stop (mode 0, the same as switching it off).
        waitForMusicMode(0);
        midlet.startApp();
        waitForMusicMode(4);
        // The tap queued before hiding still reaches screen 7.
        GameHarness.waitForScreen(7);
    }

    static void waitForMusicMode(final int mode) {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The field is looked up by the name given here, so renaming currentMode breaks
                // these waits.
                return GameHarness.staticInt(MusicPlayer.class, "currentMode") == mode;
            }
        }, 5000);
    }
}
