/**
 * Input of the distance computation: two shapes and their poses. Fields are not final, so
 * callers may swap them in.
 */
public final class DistanceInput {

    /**
     * All four are allocated up front so a fresh input can be filled in place.
     */
    public DistanceProxy proxyA;
    public DistanceProxy proxyB;
    public Pose transformA;
    public Pose transformB;

    public DistanceInput() {
        this.proxyA = new DistanceProxy();
        this.proxyB = new DistanceProxy();
        this.transformA = new Pose();
        this.transformB = new Pose();
    }
}
