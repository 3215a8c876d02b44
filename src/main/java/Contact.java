/**
 * Contact between two fixtures whose boxes overlap. Flags: 1 island, 2 touching, 4 enabled,
 * 8 filter. A polygon fixture is always fixtureA when the other is a circle.
 */
public final class Contact {

    public int flags;
    public Contact prev;
    public Contact next;
    public Fixture fixtureA;
    public Fixture fixtureB;
    public float toi;
    public final ContactManifold manifold;
    public final ContactEdge edgeA;
    public final ContactEdge edgeB;

    /**
     * Previous manifold, kept for matching persisting points and passed to preSolve.
     */
    private final ContactManifold oldManifold;

    /**
     * Starts enabled with no touching flag, so the first update that finds points calls
     * beginContact.
     */
    public Contact(Fixture fixtureA, Fixture fixtureB) {
        this.flags = 4;
        this.fixtureA = fixtureA;
        this.fixtureB = fixtureB;
        this.manifold = new ContactManifold();
        this.oldManifold = new ContactManifold();
        this.edgeA = new ContactEdge();
        this.edgeB = new ContactEdge();
        this.toi = 0.0F;
    }

    public final Fixture getFixtureA() {
        return fixtureA;
    }

    public final Fixture getFixtureB() {
        return fixtureB;
    }

    public final Contact getNext() {
        return next;
    }

    public final ContactManifold getManifold() {
        return manifold;
    }

    public final boolean isEnabled() {
        return (flags & 4) == 4;
    }

    public final boolean isTouching() {
        return (flags & 2) == 2;
    }

    /** Only for the current step: update enables the contact again. */
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            flags |= 4;
        } else {
            flags &= ~4;
        }
    }

    /**
     * Recomputes the manifold, keeps the impulses of points that persist, and tells the listener
     * when touching begins or ends and before each solve while touching.
     */
    public final void update(GameLevel listener) {
        // Copied before the collide calls overwrite manifold in place.
        oldManifold.set(manifold);
        flags |= 4;
        boolean wasTouching = (flags & 2) == 2;
        Body bodyA = fixtureA.body;
        Body bodyB = fixtureB.body;

        // Dispatch keys on fixtureB's shape: a circle B pairs with a circle or polygon A, and any
        // other type casts both fixtures to polygons.
        switch (fixtureB.shape.type) {
            case 0:
                if (fixtureA.shape.type == 0) {
                    Collision.collideCircles(manifold, (CircleShape) fixtureA.shape, bodyA.transform,
                            (CircleShape) fixtureB.shape, bodyB.transform);
                } else {
                    Collision.collidePolygonAndCircle(manifold, (PolygonShape) fixtureA.shape, bodyA.transform,
                            (CircleShape) fixtureB.shape, bodyB.transform);
                }
                break;
            default:
                Collision.collidePolygons(manifold, (PolygonShape) fixtureA.shape, bodyA.transform,
                        (PolygonShape) fixtureB.shape, bodyB.transform);
                break;
        }
        boolean touching = manifold.pointCount > 0;

        // Match old contact ids to new ones and copy the stored impulses to warm start the solver
        for (int i = 0; i < manifold.pointCount; i++) {
            ContactPoint point = manifold.points[i];
            point.normalImpulse = 0.0F;
            point.tangentImpulse = 0.0F;
            // Points match on equal contact features and unmatched points keep zero impulse; e.g.
            // a point on the same reference and incident edges as last step keeps its impulses.
            for (int j = 0; j < oldManifold.pointCount; j++) {
                ContactPoint oldPoint = oldManifold.points[j];
                if (oldPoint.id.features.isEqual(point.id.features)) {
                    point.normalImpulse = oldPoint.normalImpulse;
                    point.tangentImpulse = oldPoint.tangentImpulse;
                    break;
                }
            }
        }

        // Both bodies wake, with sleep timers reset, whenever touching starts or stops.
        if (touching != wasTouching) {
            if ((bodyA.flags & 2) == 0) {
                bodyA.flags |= 2;
                bodyA.sleepTime = 0.0F;
            }
            if ((bodyB.flags & 2) == 0) {
                bodyB.flags |= 2;
                bodyB.sleepTime = 0.0F;
            }
        }
        if (touching) {
            flags |= 2;
        } else {
            flags &= ~2;
        }

        // The flags are already updated, so touching is tracked even without a listener.
        if (listener == null) {
            return;
        }
        if (!wasTouching && touching) {
            listener.beginContact(this);
        }
        if (wasTouching && !touching) {
            listener.endContact(this);
        }
        if (touching) {
            // preSolve also gets the previous manifold so old and new points can be compared.
            listener.preSolve(this, oldManifold);
        }
    }
}
