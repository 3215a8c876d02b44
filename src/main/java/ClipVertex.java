/**
 * Position plus the contact features, allocated once and reused.
 */
public final class ClipVertex {

    public final Point position;
    public final FeatureHolder features;
    
    public ClipVertex() {
        this.position = new Point();
        this.features = new FeatureHolder();
    }

}
