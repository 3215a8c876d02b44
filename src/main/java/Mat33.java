/**
 * 3x3 matrix stored as three columns, used for the joint mass matrices.
 */
public final class Mat33 {

    public final Vec3 col1;
    public final Vec3 col2;
    public final Vec3 col3;

    public Mat33() {
        this.col1 = new Vec3();
        this.col2 = new Vec3();
        this.col3 = new Vec3();
    }

    /**
     * Solves this * out = b by Cramer's rule; a singular matrix gives zeros. out must not be b.
     */
    public final void solve(Vec3 b, Vec3 out) {
        // out first holds col2 x col3; its dot with col1 is the determinant.
        out.setCross(col2, col3);
        float det = Vec3.dot(col1, out);
        if (det != 0.0F) {
            det = 1.0F / det;
        }
        // This uses b while out still holds the cofactor, which is why out must be a different
        // object from b.
        float x = det * Vec3.dot(b, out);
        // Each later solution part reuses out as scratch for the column-replaced cross product.
        out.setCross(b, col3);
        float y = det * Vec3.dot(col1, out);
        out.setCross(col2, b);
        float z = det * Vec3.dot(col1, out);
        out.x = x;
        out.y = y;
        out.z = z;
    }

    /**
     * Solves the upper-left 2x2 block: this * out = b in x and y only. out may be b.
     */
    public final void solve22(Point b, Point out) {
        float a11 = col1.x;
        float a12 = col2.x;
        float a21 = col1.y;
        float a22 = col2.y;
        float det = a11 * a22 - a12 * a21;
        if (det != 0.0F) {
            det = 1.0F / det;
        }
        // x stays local so out may be b; b.x is still read for out.y.
        float x = det * (a22 * b.x - a12 * b.y);
        out.y = det * (a11 * b.y - a21 * b.x);
        out.x = x;
    }
}
