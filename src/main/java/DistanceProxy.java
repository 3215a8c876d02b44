/**
 * A shape as the distance and time-of-impact code see it: its vertices (a circle has one) and its
 * radius.
 */
public final class DistanceProxy {

    public int count;
    public final Point[] vertices;
    public float radius;
    
    public DistanceProxy() {
        // Fixed room for 8 vertices; polygons with more vertices would overflow in set.
        this.vertices = new Point[8];

        for (int i = 0; i < this.vertices.length; i++)
            this.vertices[i] = new Point();

        this.count = 0;
        this.radius = 0.0f;
    }
    
    public final void set(Shape shape) {

        // Any other shape type leaves count, radius and vertices unchanged.
        switch(shape.type) {
            case 0: {
                // circle
                CircleShape circle = (CircleShape)shape;
                // A circle is one vertex at its centre plus its radius.
                this.vertices[0].set( circle.center );
                this.count = 1;
                this.radius = circle.radius;
                break;
            }

            case 1: {
                // polygon
                PolygonShape poly = (PolygonShape)shape;
                // The old vertices past the new count stay as they were; only indices below count
                // hold valid data.
                this.count = poly.vertexCount;
                this.radius = poly.radius;
                
                for (int i = 0; i < this.count; i++)
                    this.vertices[i].set( poly.vertices[i] );
                break;
            }
        }

    }

    /** Index of the point farthest along (dx, dy). */
    public final int getSupport(float dx, float dy) {
        int best = 0;
        // Vertex 0 is the first candidate, so a count of 0 or 1 returns 0; ties keep the lower
        // index because only a larger value wins.
        float bestValue = this.vertices[0].x * dx + this.vertices[0].y * dy;
        for (int i = 1; i < this.count; i++) {
            float value = this.vertices[i].x * dx + this.vertices[i].y * dy;
            if (value > bestValue) {
                best = i;
                bestValue = value;
            }
        }
        return best;
    }

}
