/**
 * Scratch of the position pass for one contact point: normal, point and separation.
 */
public final class PositionCorrection {

    public final Point pointA;
    public final Point pointB;
    public final Point normal;
    public final Point point;
    public final Point delta;
    public final Point pointOnA;
    public final Point pointOnB;
    public float separation;

    /**
     * Every vector is final and allocated here, so callers overwrite the values in place.
     */
    public PositionCorrection() {
        this.pointA = new Point();
        this.pointB = new Point();
        this.normal = new Point();
        this.point = new Point();
        this.delta = new Point();
        this.pointOnA = new Point();
        this.pointOnB = new Point();
    }
}
