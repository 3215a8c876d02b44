/**
 * Position plus the contact features, allocated once and reused.
 */
public final class PosFrame {

    public final Point position;
    public final FeatureHolder features;
    
    public PosFrame() {
        this.position = new Point();
        this.features = new FeatureHolder();
    }

}
