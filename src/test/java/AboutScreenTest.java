import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** About (3), opened from the title: the credits scroll by themselves; back returns to the title; quit ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AboutScreenTest {
    @Test
    public void a_theCreditsScrollAndBackReturnsToTheTitle() {
        GameHarness.start();
        GameHarness.tapGame(80, 220); // About
        GameHarness.waitForScreen(3);
        // The credits column is read twice, half a second apart, with no input in between;
        // differing pixels show the text scrolled by itself.
        int[] before = creditsColumn();
        GameHarness.pause(500);
        assertFalse(Arrays.equals(before, creditsColumn()));
        GameHarness.tapGame(200, 215); // back
        GameHarness.waitForScreen(2);
    }

    @Test
    public void b_quitEndsTheMidlet() {
        GameHarness.start();
        GameHarness.tapGame(80, 220);
        GameHarness.waitForScreen(3);
        GameHarness.tapGame(295, 25); // quit
        // The MIDlet is captured before the wait, which ends once the bridge holds no context for
        // it.
        final MIDlet midlet = (MIDlet) Platform.app;
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        }, 5000);
    }

    @Test
    public void a_theCreditsTextKeepsAWordWiderThanItsColumnAndMovesAnOverflowingGapToTheNextLine() {
        GameHarness.start();
        // The layout is measured under the app's lock, which the tests take for every direct call
        // into the game.
        synchronized (Platform.app) {
            int w = Gfx.getStringWidth(1, "W");
            TextLayout word = new TextLayout();
            word.addSubstring("WW", 0, 2);
            word.layoutLines(w - 1, false); // narrower than one letter: a letter on each line
            assertEquals(2 * Gfx.getFontHeight(1), word.getTextHeight());
            TextLayout gap = new TextLayout();
            gap.addSubstring("W", 0, 1);
            gap.addWidth(w);
            // For example, with w = 8 the line is 12 wide: "W" plus an 8-wide gap needs 16, so the
            // gap wraps and neither line is wider than 8.
            gap.layoutLines(w + w / 2, true); // the gap goes to a second line; each line is w wide
            assertEquals(w, gap.getTextWidth());
        }
    }

    /** The frame's pixels where the credits text runs (left of the 200-pixel panel's edge). */
    private static int[] creditsColumn() {
        Image frame = (Image) Gfx.backend.getImage(GameBase.game.frameImage);
        // This takes 180 columns starting at x = 10 over the full frame height, one int per pixel.
        int[] pixels = new int[180 * Game.height];
        frame.getRGB(pixels, 0, 180, 10, 0, 180, Game.height);
        return pixels;
    }
}
