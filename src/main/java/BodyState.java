/**
 * Holds a body's position, velocity and angular velocity; both points are allocated once, in the
 * constructor.
 */
public final class BodyState {

    public float angularVelocity;
    public final Point position;
    public final Point velocity;
    
    public BodyState() {
        this.position = new Point();
        this.velocity = new Point();
    }
}
