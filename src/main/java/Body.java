/**
 * Rigid body. flags: 1 island, 2 awake, 4 autoSleep, 8 bullet, 0x10 fixedRotation, 0x20 active,
 * 0x40 toi. type: 0 static, 1 kinematic, 2 dynamic. The world step works on the public fields
 * directly.
 */
public final class Body {

    public World world;
    public Body prev;
    public Body next;
    public int flags;
    public int type;
    /** Pose of the body origin at the end of the step. */
    public final Pose transform;
    /** Pose at the start of the step, rebuilt by the step to move the broad-phase boxes. */
    public final Pose previousPose;
    public final Sweep sweep;
    public final Point linearVelocity;
    public float angularVelocity;
    public final Point force;
    public float torque;
    public float mass;
    public float invMass;
    public float inertia;
    public float invInertia;
    public float linearDamping;
    public float angularDamping;
    public float gravityScale;
    public float inertiaScale;
    public float sleepTime;
    public Fixture fixtureList;
    public JointEdge joints;
    public ContactEdge contacts;
    public Object userData;

    /**
     * Values are copied from def, so def can be reused. The centre of mass starts at the body
     * origin.
     */
    public Body(BodyDef def, World world) {
        this.flags = 0;
        if (def.bullet) {
            this.flags |= 8;
        }
        if (def.fixedRotation) {
            this.flags |= 0x10;
        }
        if (def.allowSleep) {
            this.flags |= 4;
        }
        if (def.awake) {
            this.flags |= 2;
        }
        if (def.active) {
            this.flags |= 0x20;
        }
        this.world = world;
        this.transform = new Pose();
        this.previousPose = new Pose();
        this.sweep = new Sweep();
        this.linearVelocity = new Point();
        this.force = new Point();

        transform.position.set(def.position);
        transform.rotation.setAngle(def.angle);
        sweep.localCenter.setZero();
        sweep.angle0 = def.angle;
        sweep.angle = def.angle;
        Pose.mulToOut(transform, sweep.localCenter, sweep.center0);
        sweep.center.set(sweep.center0);

        this.gravityScale = def.gravityScale;
        this.inertiaScale = def.inertiaScale;
        this.type = def.type;
        // A dynamic body gets unit mass until its parts give it one
        if (this.type == 2) {
            this.mass = 1.0F;
            this.invMass = 1.0F;
        }
    }

    /**
     * Adds a part made from def; does nothing and returns null while the world is locked in a
     * step.
     */
    public final Fixture createFixture(FixtureDef def) {
        if ((world.flags & 2) == 2) {
            return null;
        }
        Fixture part = new Fixture(this, def);
        // Only an active body gets a broad-phase proxy here.
        if ((flags & 0x20) == 0x20) {
            part.createProxy(world.contactManager.broadphase, transform);
        }
        part.next = fixtureList;
        fixtureList = part;
        // A part with zero density leaves the mass as it was.
        if (part.density > 0.0F) {
            resetMassData();
        }
        // New contacts for the part are found at the start of the next step
        world.flags |= 1;
        return part;
    }

    /**
     * Recomputes mass, centre of mass and rotational inertia from the parts. The inertia is
     * multiplied by inertiaScale; a fixed-rotation body gets none.
     */
    public final void resetMassData() {
        mass = 0.0F;
        invMass = 0.0F;
        inertia = 0.0F;
        invInertia = 0.0F;
        sweep.localCenter.setZero();

        // Static and kinematic bodies keep zero mass and inertia, and their centre is their
        // origin.
        if (type == 0 || type == 1) {
            sweep.center0.set(transform.position);
            sweep.center.set(transform.position);
            return;
        }

        // Each part's centre is weighted by its mass, then divided by the total mass below.
        Point center = new Point();
        MassData massData = new MassData();
        for (Fixture part = fixtureList; part != null; part = part.next) {
            if (part.density == 0.0F) {
                continue;
            }
            part.shape.computeMass(massData, part.density);
            mass += massData.mass;
            center.x += massData.mass * massData.center.x;
            center.y += massData.mass * massData.center.y;
            inertia += massData.inertia;
        }

        if (mass > 0.0F) {
            invMass = 1.0F / mass;
            center.scale(invMass);
        } else {
            // With no dense part, a dynamic body still gets unit mass, so invMass stays finite.
            mass = 1.0F;
            invMass = 1.0F;
        }

        // Example: a unit-radius disc of mass 2 centred at (3,0) has inertia 2*(0.5+9)=19 about
        // the origin. Subtracting 2*9 leaves 1 about its own centre.
        if (inertia > 0.0F && (flags & 0x10) == 0) {
            // Move the inertia to the centre of mass
            inertia -= mass * Point.dot(center, center);
            inertia *= inertiaScale;
            invInertia = 1.0F / inertia;
        } else {
            inertia = 0.0F;
            invInertia = 0.0F;
        }

        // The old centre is kept so the velocity can be corrected once the centre has moved.
        Point oldCenter = new Point(sweep.center);
        sweep.localCenter.set(center);
        Pose.mulToOut(transform, sweep.localCenter, sweep.center0);
        sweep.center.set(sweep.center0);

        // Keep the velocity of the point that was the centre of mass
        float dx = sweep.center.x - oldCenter.x;
        float dy = sweep.center.y - oldCenter.y;
        // Adds w cross d. Example: w=2 and d=(0,1) give a change of (-2,0).
        linearVelocity.x += -angularVelocity * dy;
        linearVelocity.y += angularVelocity * dx;
    }

    /**
     * Sets the pose from the sweep's end.
     */
    public final void synchronizeTransform() {
        transform.rotation.setAngle(sweep.angle);
        Mat22 r = transform.rotation;
        Point c = sweep.localCenter;
        // The origin is the centre minus the rotated local centre, so the pose matches
        // sweep.center.
        transform.position.x = sweep.center.x - (r.col1.x * c.x + r.col2.x * c.y);
        transform.position.y = sweep.center.y - (r.col1.y * c.x + r.col2.y * c.y);
    }

    /**
     * Moves the body back to the fraction t of the step (time of impact).
     */
    public final void advance(float t) {
        sweep.advance(t);
        // Start values from sweep.advance are copied to the end, so the new pose comes from them.
        sweep.center.set(sweep.center0);
        sweep.angle = sweep.angle0;
        synchronizeTransform();
    }

    /**
     * Applies the impulse at the world point: the velocities change at once. Wakes the body. Only
     * dynamic bodies take it.
     */
    public final void applyLinearImpulse(Point impulse, Point point) {
        if (type != 2) {
            return;
        }
        wake();
        linearVelocity.x += invMass * impulse.x;
        linearVelocity.y += invMass * impulse.y;
        // The angular change is invInertia times the cross product of the lever arm from the
        // centre of mass and the impulse.
        angularVelocity += invInertia * ((point.x - sweep.center.x) * impulse.y - (point.y - sweep.center.y) * impulse.x);
    }

    public final void setLinearVelocity(Point velocity) {
        // Static bodies ignore this; kinematic and dynamic ones take it.
        if (type == 0) {
            return;
        }
        // A zero velocity does not wake a sleeping body.
        if (Point.dot(velocity, velocity) > 0.0F) {
            wake();
        }
        linearVelocity.set(velocity);
    }

    public final void wake() {
        // sleepTime resets only when the body was asleep.
        if ((flags & 2) == 0) {
            flags |= 2;
            sleepTime = 0.0F;
        }
    }

    /**
     * Returns the body's own point, not a copy. Changing it moves the origin without touching the
     * sweep.
     */
    public final Point getPosition() {
        return transform.position;
    }

    public final float getAngle() {
        return sweep.angle;
    }

    public final Point getWorldCenter() {
        return sweep.center;
    }

    public final Point getLinearVelocity() {
        return linearVelocity;
    }

    public final float getMass() {
        return mass;
    }

    /**
     * Returns a new point: the body-local point in world coordinates.
     */
    public final Point toWorldPoint(Point localPoint) {
        Point out = new Point();
        Pose.mulToOut(transform, localPoint, out);
        return out;
    }

    /**
     * Returns a new point: the world point in body-local coordinates.
     */
    public final Point toLocalPoint(Point worldPoint) {
        Point out = new Point();
        Pose.mulTransToOut(transform, worldPoint, out);
        return out;
    }
}
