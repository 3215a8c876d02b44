/**
 * Axis-aligned box; min and max are final, but their coordinates can change.
 */
public final class BoundingBox {
    public final Point min;
    public final Point max;

    public BoundingBox() {
        this.min = new Point();
        this.max = new Point();
    }

    /**
     * Each coordinate is compared on its own; this may be one of the two inputs.
     */
    public final void setToUnion(BoundingBox boundingBox1, BoundingBox boundingBox2) {
        this.min.x = boundingBox1.min.x < boundingBox2.min.x ? boundingBox1.min.x : boundingBox2.min.x;
        this.min.y = boundingBox1.min.y < boundingBox2.min.y ? boundingBox1.min.y : boundingBox2.min.y;
        this.max.x = boundingBox1.max.x > boundingBox2.max.x ? boundingBox1.max.x : boundingBox2.max.x;
        this.max.y = boundingBox1.max.y > boundingBox2.max.y ? boundingBox1.max.y : boundingBox2.max.y;
    }

    public final String toString() {
        return new StringBuffer().append("AABB[").append(this.min).append(" . ").append(this.max).append("]").toString();
    }
}
