public final class ContactBuffer {

    public int count;
    public final Point[] points;
    public float radius;
    
    public ContactBuffer() {
        // Fixed room for 8 points; polygons with more vertices would overflow in setFromShape.
        this.points = new Point[8];

        for (int i = 0; i < this.points.length; i++)
            this.points[i] = new Point();

        this.count = 0;
        this.radius = 0.0f;
    }
    
    public final void setFromShape(Shape shape) {

        // Any other shape type leaves count, radius and points unchanged.
        switch(shape.type) {
            case 0: {
                // circle
                CircleShape circle = (CircleShape)shape;
                this.points[0].set( circle.center );
                this.count = 1;
                this.radius = circle.radius;
                break;
            }

            case 1: {
                // polygon
                PolygonShape poly = (PolygonShape)shape;
                // The old points past the new count stay as they were; only indices below count
                // hold valid data.
                this.count = poly.vertexCount;
                this.radius = poly.radius;
                
                for (int i = 0; i < this.count; i++)
                    this.points[i].set( poly.vertices[i] );
                break;
            }
        }

    }

    /** Index of the point farthest along (dx, dy). */
    public final int getSupport(float dx, float dy) {
        int best = 0;
        float bestValue = this.points[0].x * dx + this.points[0].y * dy;
        for (int i = 1; i < this.count; i++) {
            float value = this.points[i].x * dx + this.points[i].y * dy;
            if (value > bestValue) {
                best = i;
                bestValue = value;
            }
        }
        return best;
    }

}
