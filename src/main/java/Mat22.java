/**
 * 2x2 matrix stored as two columns; as a rotation, col1 is the x axis and col2 the y axis.
 */
public final class Mat22 {

    public final Point col1;
    public final Point col2;

    public Mat22() {
        this.col1 = new Point();
        this.col2 = new Point();
    }

    /**
     * Makes this the rotation by angle radians; 0 gives the identity.
     */
    public final void setAngle(float angle) {
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        col1.x = c;
        // col1 = (c, s) and col2 = (-s, c) stay orthonormal; angle 0 gives c = 1, s = 0.
        col2.x = -s;
        col1.y = s;
        col2.y = c;
    }

    /**
     * Inverts in place; a singular matrix becomes all zeros.
     */
    public final void invert() {
        // All four entries are read before any store, since the stores below overwrite them.
        float a = col1.x;
        float b = col2.x;
        float c = col1.y;
        float d = col2.y;
        float det = a * d - b * c;
        if (det != 0.0F) {
            det = 1.0F / det;
        }
        col1.x = det * d;
        col2.x = -det * b;
        col1.y = -det * c;
        col2.y = det * a;
    }

    /**
     * out = m * v; out may be v.
     */
    public static void mulToOut(Mat22 m, Point v, Point out) {
        // x is held in a local so out may be v: v.x is still needed for out.y.
        float x = m.col1.x * v.x + m.col2.x * v.y;
        out.y = m.col1.y * v.x + m.col2.y * v.y;
        out.x = x;
    }
}
