/**
 * Convex polygon of up to 8 vertices, counterclockwise, with an outward normal per edge.
 */
public final class PolygonShape extends Shape {

    public final Point centroid;
    public final Point[] vertices;
    public final Point[] normals;
    public int vertexCount;

    /**
     * All eight vertex and normal points are created here, so set and setAsBox only overwrite
     * them; type 1 marks a polygon, and the 0.01 radius widens every box that computeAABB builds.
     */
    public PolygonShape() {
        this.type = 1;
        this.radius = 0.01F;
        this.centroid = new Point();
        this.vertices = new Point[8];
        this.normals = new Point[8];
        for (int i = 0; i < 8; i++) {
            this.vertices[i] = new Point();
            this.normals[i] = new Point();
        }
        this.vertexCount = 0;
    }

    /**
     * Copies count points; clockwise input is taken in reverse order.
     */
    public final void set(Point[] points, int count) {
        // count must be from 3 to 8. The loop sums twice the signed area, and a negative sum means
        // the input runs clockwise. Example: (0,0),(1,0),(1,1),(0,1) gives 0+1+1+0 = 2, so the
        // points are kept in order.
        vertexCount = count;
        float area = 0.0F;
        for (int i = 0; i < count; i++) {
            Point a = points[i];
            Point b = points[i + 1 < count ? i + 1 : 0];
            area += a.x * b.y - a.y * b.x;
        }
        for (int i = 0; i < count; i++) {
            vertices[i].set(area < 0.0F ? points[count - 1 - i] : points[i]);
        }
        for (int i = 0; i < count; i++) {
            Point next = vertices[i + 1 < count ? i + 1 : 0];
            // Each edge (dx,dy) is turned a quarter turn clockwise to (dy,-dx), which points
            // outward for a counterclockwise polygon. Example: the edge (0,0)->(1,0) gives (0,-1).
            normals[i].set(next.y - vertices[i].y, -(next.x - vertices[i].x));
            normals[i].normalize();
        }

        // centroid of the triangle fan around the first vertex
        float cx = 0.0F;
        float cy = 0.0F;
        float total = 0.0F;
        Point p1 = vertices[0];
        // The fan triangles are (v0, vi, vi+1) for i from 1 to count-2, so a quad yields two
        // triangles.
        for (int i = 1; i + 1 < count; i++) {
            float e1x = vertices[i].x - p1.x;
            float e1y = vertices[i].y - p1.y;
            float e2x = vertices[i + 1].x - p1.x;
            float e2y = vertices[i + 1].y - p1.y;
            float triangleArea = 0.5F * (e1x * e2y - e1y * e2x);
            total += triangleArea;
            cx += triangleArea * (p1.x + vertices[i].x + vertices[i + 1].x) / 3.0F;
            cy += triangleArea * (p1.y + vertices[i].y + vertices[i + 1].y) / 3.0F;
        }
        // Each triangle's centre is weighted by its signed area, and the sum is divided by the
        // total fan area.
        centroid.set(cx / total, cy / total);
    }

    /**
     * The box is centred on the origin with half-widths hx and hy; its normals are already unit
     * length, so no normalising is needed.
     */
    public final void setAsBox(float hx, float hy) {
        vertexCount = 4;
        vertices[0].set(-hx, -hy);
        vertices[1].set(hx, -hy);
        vertices[2].set(hx, hy);
        vertices[3].set(-hx, hy);
        normals[0].set(0.0F, -1.0F);
        normals[1].set(1.0F, 0.0F);
        normals[2].set(0.0F, 1.0F);
        normals[3].set(-1.0F, 0.0F);
        centroid.setZero();
    }

    public final Point[] getVertices() {
        return vertices;
    }

    public final int getVertexCount() {
        return vertexCount;
    }

    /**
     * Each vertex is moved into the world the same way Pose.mulToOut does it, and the running
     * minimum and maximum give the box.
     */
    public final void computeAABB(Bounds bounds, Pose pose) {
        Mat22 r = pose.rotation;
        float lowerX = Float.MAX_VALUE;
        float lowerY = Float.MAX_VALUE;
        float upperX = -Float.MAX_VALUE;
        float upperY = -Float.MAX_VALUE;
        for (int i = 0; i < vertexCount; i++) {
            Point v = vertices[i];
            float x = pose.position.x + r.col1.x * v.x + r.col2.x * v.y;
            float y = pose.position.y + r.col1.y * v.x + r.col2.y * v.y;
            lowerX = x < lowerX ? x : lowerX;
            lowerY = y < lowerY ? y : lowerY;
            upperX = x > upperX ? x : upperX;
            upperY = y > upperY ? y : upperY;
        }
        // The radius pads every side so that the box covers the skin.
        bounds.lower.set(lowerX - radius, lowerY - radius);
        bounds.upper.set(upperX + radius, upperY + radius);
    }

    public final void computeMass(MassData massData, float density) {
        float area = 0.0F;
        float cx = 0.0F;
        float cy = 0.0F;
        float inertia = 0.0F;
        // triangle fan around the origin, which keeps the sums exact for the inertia formula
        for (int i = 0; i < vertexCount; i++) {
            Point e1 = vertices[i];
            Point e2 = vertices[i + 1 < vertexCount ? i + 1 : 0];
            // d is twice the signed area of the triangle (origin, e1, e2); the fan around the
            // origin spans the whole polygon.
            float d = e1.x * e2.y - e1.y * e2.x;
            float triangleArea = 0.5F * d;
            area += triangleArea;
            cx += triangleArea * (e1.x + e2.x) / 3.0F;
            cy += triangleArea * (e1.y + e2.y) / 3.0F;
            float intx2 = e1.x * e1.x + e2.x * e1.x + e2.x * e2.x;
            float inty2 = e1.y * e1.y + e2.y * e1.y + e2.y * e2.y;
            // This adds each triangle's second moment about the origin, so the inertia is taken
            // about the body origin and not about the centroid.
            inertia += (0.25F / 3.0F * d) * (intx2 + inty2);
        }
        massData.mass = density * area;
        // The centre is the area-weighted triangle centres divided by the total area.
        massData.center.set(cx / area, cy / area);
        massData.inertia = density * inertia;
    }
}
