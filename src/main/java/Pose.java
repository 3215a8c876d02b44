/**
 * Position and rotation of a body origin.
 */
public final class Pose {

    public final Point position;
    public final Mat22 rotation;

    public Pose() {
        this.position = new Point();
        this.rotation = new Mat22();
    }

    /**
     * out = pose applied to the local point v; out may be v.
     */
    public static void mulToOut(Pose pose, Point v, Point out) {
        Mat22 r = pose.rotation;
        float x = pose.position.x + r.col1.x * v.x + r.col2.x * v.y;
        // x is held locally so out may be v.
        out.y = pose.position.y + r.col1.y * v.x + r.col2.y * v.y;
        out.x = x;
    }

    /**
     * out = the world point v in the pose's local frame; out may be v.
     */
    public static void mulTransToOut(Pose pose, Point v, Point out) {
        float dx = v.x - pose.position.x;
        float dy = v.y - pose.position.y;
        Mat22 r = pose.rotation;
        // This multiplies by the transpose, which is the inverse of a pure rotation.
        out.x = dx * r.col1.x + dy * r.col1.y;
        out.y = dx * r.col2.x + dy * r.col2.y;
    }
}
