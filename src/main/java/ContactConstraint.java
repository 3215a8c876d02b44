/**
 * Solver state of one touching contact; K, the effective mass matrix of two points, and
 * normalMass, its inverse, are used by the two-point block solver.
 */
public final class ContactConstraint {

    public Body bodyA;
    public Body bodyB;
    public ContactManifold manifold;
    public final Point normal;
    public final Point localNormal;
    public final Point localPoint;
    public int pointCount;
    public int type;
    public float friction;
    public float radius;
    /**
     * Room for two points, the most a manifold holds; pointCount says how many are in use.
     */
    public final ContactConstraintPoint[] points;
    /**
     * K and normalMass are allocated once and overwritten in place.
     */
    public final Mat22 K;
    public final Mat22 normalMass;

    public ContactConstraint() {
        this.normal = new Point();
        this.localNormal = new Point();
        this.localPoint = new Point();
        this.points = new ContactConstraintPoint[2];
        this.points[0] = new ContactConstraintPoint();
        this.points[1] = new ContactConstraintPoint();
        this.K = new Mat22();
        this.normalMass = new Mat22();
    }
}
