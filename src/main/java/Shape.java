/**
 * Plain holder; 0 is a circle and 1 is a polygon, as in DistanceProxy.
 */
public abstract class Shape {

    /**
     * Slingshot reads it through CircleShape as the ball radius.
     */
    public float radius;
    public int type;

    /** Box around the shape placed by the pose. */
    public abstract void computeAABB(Bounds bounds, Pose pose);

    /** Mass, centre and rotational inertia about the body origin for the given density. */
    public abstract void computeMass(MassData massData, float density);

}
