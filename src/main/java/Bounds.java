/**
 * Axis-aligned box; lower and upper are final, but their coordinates can change.
 */
public final class Bounds {
    /**
     * Minimum corner of the box; setToUnion and the broad phase treat lower as the smaller
     * coordinates and upper as the larger.
     */
    public final Point lower;
    public final Point upper;

    public Bounds() {
        this.lower = new Point();
        this.upper = new Point();
    }

    /**
     * Takes the smaller lower and larger upper coordinate on each axis, so the result encloses
     * both boxes; e.g. lower x values 1 and -2 give -2.
     */
    public final void setToUnion(Bounds boundingBox1, Bounds boundingBox2) {
        this.lower.x = boundingBox1.lower.x < boundingBox2.lower.x ? boundingBox1.lower.x : boundingBox2.lower.x;
        this.lower.y = boundingBox1.lower.y < boundingBox2.lower.y ? boundingBox1.lower.y : boundingBox2.lower.y;
        this.upper.x = boundingBox1.upper.x > boundingBox2.upper.x ? boundingBox1.upper.x : boundingBox2.upper.x;
        this.upper.y = boundingBox1.upper.y > boundingBox2.upper.y ? boundingBox1.upper.y : boundingBox2.upper.y;
    }

    public final String toString() {
        return new StringBuffer().append("AABB[").append(this.lower).append(" . ").append(this.upper).append("]").toString();
    }
}
