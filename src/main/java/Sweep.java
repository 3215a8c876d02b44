/**
 * Motion of a body over one step: centre of mass and angle at the start (center0, angle0) and at
 * the end (center, angle). localCenter is the centre of mass in body coordinates.
 */
public final class Sweep {

    public final Point localCenter;
    public final Point center0;
    public final Point center;
    public float angle0;
    public float angle;

    public Sweep() {
        this.localCenter = new Point();
        this.center0 = new Point();
        this.center = new Point();
    }

    public final void set(Sweep other) {
        localCenter.set(other.localCenter);
        center0.set(other.center0);
        center.set(other.center);
        angle0 = other.angle0;
        angle = other.angle;
    }

    /**
     * The body origin's pose at the fraction alpha of the step (0 start, 1 end).
     */
    public final void getTransform(Pose pose, float alpha) {
        pose.position.x = (1.0F - alpha) * center0.x + alpha * center.x;
        pose.position.y = (1.0F - alpha) * center0.y + alpha * center.y;
        // The angle is interpolated linearly, without wrapping.
        pose.rotation.setAngle((1.0F - alpha) * angle0 + alpha * angle);
        Mat22 r = pose.rotation;
        // Subtracts the rotated localCenter, turning the centre-of-mass point into the body
        // origin.
        pose.position.x -= r.col1.x * localCenter.x + r.col2.x * localCenter.y;
        pose.position.y -= r.col1.y * localCenter.x + r.col2.y * localCenter.y;
    }

    /**
     * Moves the start of the sweep to the fraction t of the step.
     */
    public final void advance(float t) {
        // Only the start moves. With t 0.5, center0 goes halfway to center, and center and angle
        // stay.
        center0.x = (1.0F - t) * center0.x + t * center.x;
        center0.y = (1.0F - t) * center0.y + t * center.y;
        angle0 = (1.0F - t) * angle0 + t * angle;
    }
}
