/**
 * Input of the time-of-impact computation: the shapes of both bodies, their sweeps, and tMax, the
 * sweep fraction at which to stop; tMax starts at zero.
 */
public final class TOIInput {
    
    public final DistanceProxy proxyA;
    public final DistanceProxy proxyB;

    public float tMax;
    
    public final Sweep sweepA;
    public final Sweep sweepB;
    
    /**
     * The proxies and sweeps are final and refilled in place by the caller, and tMax must be set
     * before each compute.
     */
    public TOIInput() {
        this.proxyA = new DistanceProxy();
        this.proxyB = new DistanceProxy();

        this.sweepA = new Sweep();
        this.sweepB = new Sweep();
    }
}
