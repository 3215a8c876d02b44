/* Plain stand-in for the M3G (JSR-184) renderer API, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Graphics3D {
    private static final Graphics3D instance = new Graphics3D();

    public static Graphics3D getInstance() {
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
    }

    public void releaseTarget() {
    }

    public void clear(Background background) {
    }

    /**
     * Renders with no bound target; M3G throws IllegalStateException.
     */
    public void render(Node node, Transform transform) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void resetLights() {
    }
}
