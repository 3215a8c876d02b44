/**
 * Entry of the broad phase: a fattened box around a body part.
 */
public final class BroadphaseProxy {

    public final Bounds bounds;
    /**
     * The part handed to addPair when this box overlaps another.
     */
    public Fixture userData;
    /** Set while the proxy waits in the move buffer. */
    public boolean moved;

    public BroadphaseProxy() {
        this.bounds = new Bounds();
    }
}
