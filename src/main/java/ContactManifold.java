/**
 * Contact points of two touching parts. Type 0: circles (localPoint is the centre of circle A);
 * 1: face of A (localPoint and localNormal on A); 2: face of B. Points are in the other body's
 * coordinates.
 */
public final class ContactManifold {

    public int pointCount;
    public int type;
    public final Point localPoint;
    public final Point localNormal;
    public final ContactPoint[] points;

    public ContactManifold() {
        this.localPoint = new Point();
        this.localNormal = new Point();
        // At most two points; pointCount says how many are valid.
        this.points = new ContactPoint[2];
        this.points[0] = new ContactPoint();
        this.points[1] = new ContactPoint();
    }

    /**
     * Copies both slots whatever pointCount is, so points past the count carry their old data
     * along.
     */
    public final void set(ContactManifold other) {
        pointCount = other.pointCount;
        type = other.type;
        localPoint.set(other.localPoint);
        localNormal.set(other.localNormal);
        for (int i = 0; i < 2; i++) {
            ContactPoint to = points[i];
            ContactPoint from = other.points[i];
            to.localPoint.set(from.localPoint);
            to.normalImpulse = from.normalImpulse;
            to.tangentImpulse = from.tangentImpulse;
            // Features are copied by value, so the two manifolds never share an id.
            to.id.features.set(from.id.features);
        }
    }
}
