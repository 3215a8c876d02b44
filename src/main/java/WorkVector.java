/**
 * This object holds no state; it only allocates one point when built.
 */
public final class WorkVector {

    public WorkVector() {
        // The point is allocated but not kept.
        new Point();
    }
}
