/**
 * A contact manifold in world coordinates: normal from A to B and up to two points; pointA and
 * pointB are scratch points.
 */
public final class WorldManifold {

    public final Point normal;
    public final Point pointA;
    public final Point pointB;
    public final Point[] points;

    public WorldManifold() {
        this.normal = new Point();
        this.pointA = new Point();
        this.pointB = new Point();
        // Both slots are filled here, so callers can write into points[0] and points[1] without
        // allocating.
        this.points = new Point[2];
        this.points[0] = new Point();
        this.points[1] = new Point();
    }
}
