/* Plain stand-in for the M3G (JSR-184) renderer API, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int REPLACE = 68;

    public void setBlending(int mode) {
    }

    /**
     * Any threshold passes; M3G requires 0 to 1.
     */
    public void setAlphaThreshold(float threshold) {
    }
}
