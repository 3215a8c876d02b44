/**
 * A contact point in local coordinates, with its features owned by this object.
 */
public final class ContactPoint {
    
    public final Point localPoint;
    public float radius;
    public float angle;
    public final FeatureHolder features;

    public ContactPoint() {
        this.localPoint = new Point();
        this.radius = 0.0f;
        this.angle = 0.0f;
        this.features = new FeatureHolder();
    }
    
}
