/**
 * A shape attached to a body, with its material and its broad-phase proxy.
 */
public final class Fixture {

    public Body body;
    public Fixture next;
    public Shape shape;
    public float friction;
    public float restitution;
    public float density;
    public final CollisionFilter filter;
    /**
     * Stays null until createProxy runs and becomes null again in destroyProxy; synchronize and
     * destroyProxy do nothing while it is null.
     */
    public BroadphaseProxy proxy;

    /**
     * aabb holds the box handed to the broad phase; aabb1 and aabb2 are working boxes for
     * synchronize.
     */
    private final Bounds aabb;
    private final Bounds aabb1;
    private final Bounds aabb2;
    private final Point displacement;

    public Fixture(Body body, FixtureDef def) {
        this.body = body;
        this.shape = def.shape;
        this.friction = def.friction;
        this.restitution = def.restitution;
        this.density = def.density;
        // A new filter is created here rather than taken from the definition.
        this.filter = new CollisionFilter();
        this.aabb = new Bounds();
        this.aabb1 = new Bounds();
        this.aabb2 = new Bounds();
        this.displacement = new Point();
    }

    public final void createProxy(Broadphase broadphase, Pose pose) {
        shape.computeAABB(aabb, pose);
        proxy = broadphase.createProxy(aabb, this);
    }

    public final void destroyProxy(Broadphase broadphase) {
        // Calling this a second time does nothing, because proxy was cleared the first time.
        if (proxy == null) {
            return;
        }
        broadphase.destroyProxy(proxy);
        proxy = null;
    }

    /**
     * Moves the proxy to cover the part at both poses.
     */
    public final void synchronize(Broadphase broadphase, Pose pose1, Pose pose2) {
        if (proxy == null) {
            return;
        }
        // The union of the boxes at both poses covers the whole movement; the displacement between
        // the two positions is also passed to the broad phase.
        shape.computeAABB(aabb1, pose1);
        shape.computeAABB(aabb2, pose2);
        aabb.setToUnion(aabb1, aabb2);
        displacement.setDifference(pose2.position, pose1.position);
        broadphase.moveProxy(proxy, aabb, displacement);
    }
}
