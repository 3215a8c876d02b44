/**
 * Circle of the given radius around center (body coordinates).
 */
public final class CircleShape extends Shape {

    public final Point center;

    /**
     * Type 0 marks a circle; Contact.update dispatches on this value.
     */
    public CircleShape() {
        this.type = 0;
        this.radius = 0.0F;
        this.center = new Point();
    }

    /**
     * Rotates center by the pose and adds the position to get the world centre, then reaches
     * radius each way; e.g. centre (2,3), radius 1 gives (1,2)-(3,4).
     */
    public final void computeAABB(Bounds bounds, Pose pose) {
        Mat22 r = pose.rotation;
        float px = pose.position.x + r.col1.x * center.x + r.col2.x * center.y;
        float py = pose.position.y + r.col1.y * center.x + r.col2.y * center.y;
        bounds.lower.x = px - radius;
        bounds.lower.y = py - radius;
        bounds.upper.x = px + radius;
        bounds.upper.y = py + radius;
    }

    /**
     * Mass is density times the area pi*r*r; e.g. density 2, radius 1 gives about 6.28.
     */
    public final void computeMass(MassData massData, float density) {
        massData.mass = density * 3.1415927F * radius * radius;
        massData.center.x = center.x;
        massData.center.y = center.y;
        // inertia about the local origin
        massData.inertia = massData.mass * (0.5F * radius * radius + center.x * center.x + center.y * center.y);
    }
}
