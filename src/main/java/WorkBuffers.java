/**
 * This object holds no state; it only allocates two points when built.
 */
public final class WorkBuffers {
    
    public WorkBuffers() {
        // The points are allocated but not kept.
        new Point();
        new Point();
    }
    
}
