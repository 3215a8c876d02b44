/* Plain stand-in for the M3G (JSR-184) renderer API, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Transform {
    /**
     * Takes any array; M3G throws on null or fewer than 16 elements.
     */
    public void set(float[] matrix) {
    }

    public void postTranslate(float tx, float ty, float tz) {
    }

    public void postScale(float sx, float sy, float sz) {
    }
}
