/**
 * The physics world: bodies, joints and contacts. The step itself is written out in
 * GameController.update. flags: 1 new part added, 2 locked in a step, 4 clear forces after a step.
 */
public final class World {

    /**
     * Head of the doubly linked body list kept through prev and next.
     */
    public Body bodyList;
    public int bodyCount;
    /**
     * Head of the doubly linked joint list; joint edges also link each joint into both of its
     * bodies' lists.
     */
    public Joint joints;
    public int jointCount;
    public int flags;
    public int maxIslandSize;
    public final ContactManager contactManager;
    public final TimeStep step;
    public float lastInverseStep;
    public boolean warmStarting;
    public boolean allowSleep;
    public boolean continuousPhysics;
    public final Island island;
    public Body[] stack;
    public final Point gravity;

    /**
     * Scratch objects reused by every solveTimeOfImpact call; the array length caps how many
     * contacts one impact can gather.
     */
    private final TOIInput toiInput;
    private final Sweep backup;
    private final Contact[] toiContacts;

    public World(Point gravity, boolean allowSleep) {
        this.gravity = new Point(gravity);
        this.allowSleep = allowSleep;
        this.warmStarting = true;
        this.continuousPhysics = true;
        // Only the clear-forces bit is set at first.
        this.flags = 4;
        this.lastInverseStep = 0.0F;
        this.contactManager = new ContactManager();
        this.step = new TimeStep();
        this.island = new Island();
        this.stack = new Body[0];
        this.toiInput = new TOIInput();
        this.backup = new Sweep();
        this.toiContacts = new Contact[PhysicsSettings.maxTOIContacts];
    }

    /**
     * Removes every body, and with them every joint and contact.
     */
    public final void reset() {
        Body next;
        for (Body body = bodyList; body != null; body = next) {
            // next is read before destroyBody unlinks the body, so the loop moves on to the
            // following body; a locked world leaves every body in place.
            next = body.next;
            destroyBody(body);
        }
    }

    /**
     * Makes the joint that def.type names (3 distance, 8 weld, 1 revolute) and links it to the
     * world and both bodies. Returns null while the world is locked in a step.
     */
    public final Joint createJoint(JointDef def) {
        if ((flags & 2) == 2) {
            return null;
        }
        Joint joint;
        // def must be the matching def subclass or the cast throws; unknown types return null
        // before anything is linked.
        switch (def.type) {
            case 3:
                joint = new DistanceJoint((DistanceJointDef) def);
                break;
            case 8:
                joint = new WeldJoint((WeldJointDef) def);
                break;
            case 1:
                joint = new RevoluteJoint((RevoluteJointDef) def);
                break;
            default:
                return null;
        }

        // New joints go at the head of the world list.
        joint.prev = null;
        joint.next = joints;
        if (joints != null) {
            joints.prev = joint;
        }
        joints = joint;
        jointCount++;

        // Each joint owns two edges, one in each body's joint list, each naming the other body;
        // both are pushed at the head of their lists.
        joint.edgeA.joint = joint;
        joint.edgeA.other = joint.bodyB;
        joint.edgeA.prev = null;
        joint.edgeA.next = joint.bodyA.joints;
        if (joint.bodyA.joints != null) {
            joint.bodyA.joints.prev = joint.edgeA;
        }
        joint.bodyA.joints = joint.edgeA;

        joint.edgeB.joint = joint;
        joint.edgeB.other = joint.bodyA;
        joint.edgeB.prev = null;
        joint.edgeB.next = joint.bodyB.joints;
        if (joint.bodyB.joints != null) {
            joint.bodyB.joints.prev = joint.edgeB;
        }
        joint.bodyB.joints = joint.edgeB;

        // Contacts between the joined bodies are checked again at the next step
        if (!def.collideConnected) {
            flagContacts(def.bodyA, def.bodyB);
        }
        return joint;
    }

    /**
     * Sets contact bit 8 on every contact in bodyB's list whose other body is bodyA.
     */
    private void flagContacts(Body bodyA, Body bodyB) {
        for (ContactEdge edge = bodyB.contacts; edge != null; edge = edge.next) {
            if (edge.other == bodyA) {
                edge.contact.flags |= 8;
            }
        }
    }

    public final void destroyJoint(Joint joint) {
        if ((flags & 2) == 2) {
            return;
        }
        boolean collideConnected = joint.collideConnected;

        // Unlinks the joint from the world list, moving the head when the joint was first.
        if (joint.prev != null) {
            joint.prev.next = joint.next;
        }
        if (joint.next != null) {
            joint.next.prev = joint.prev;
        }
        if (joint == joints) {
            joints = joint.next;
        }

        Body bodyA = joint.bodyA;
        Body bodyB = joint.bodyB;
        bodyA.wake();
        bodyB.wake();

        // edgeA is unlinked from A's list and its links are cleared, and the same is done for
        // edgeB below.
        if (joint.edgeA.prev != null) {
            joint.edgeA.prev.next = joint.edgeA.next;
        }
        if (joint.edgeA.next != null) {
            joint.edgeA.next.prev = joint.edgeA.prev;
        }
        if (joint.edgeA == bodyA.joints) {
            bodyA.joints = joint.edgeA.next;
        }
        joint.edgeA.prev = null;
        joint.edgeA.next = null;

        if (joint.edgeB.prev != null) {
            joint.edgeB.prev.next = joint.edgeB.next;
        }
        if (joint.edgeB.next != null) {
            joint.edgeB.next.prev = joint.edgeB.prev;
        }
        if (joint.edgeB == bodyB.joints) {
            bodyB.joints = joint.edgeB.next;
        }
        joint.edgeB.prev = null;
        joint.edgeB.next = null;

        jointCount--;

        if (!collideConnected) {
            flagContacts(bodyA, bodyB);
        }
    }

    /**
     * Removes the body with its joints, contacts and broad-phase proxies. Does nothing while the
     * world is locked in a step.
     */
    public final void destroyBody(Body body) {
        if ((flags & 2) == 2) {
            return;
        }
        // link.next is read before destroyJoint, because destroyJoint clears this edge's next.
        JointEdge link = body.joints;
        while (link != null) {
            JointEdge current = link;
            link = link.next;
            destroyJoint(current.joint);
        }
        body.joints = null;

        ContactEdge edge = body.contacts;
        // edge.next is read before the contact is destroyed, so the walk does not rely on the edge
        // afterwards.
        while (edge != null) {
            ContactEdge current = edge;
            edge = edge.next;
            contactManager.destroy(current.contact);
        }
        body.contacts = null;

        // Each fixture's proxy is removed from the broad phase before the fixture list is dropped.
        for (Fixture part = body.fixtureList; part != null; part = part.next) {
            part.destroyProxy(contactManager.broadphase);
        }
        body.fixtureList = null;

        // Unlinks the body from the world list, moving the head when needed.
        if (body.prev != null) {
            body.prev.next = body.next;
        }
        if (body.next != null) {
            body.next.prev = body.prev;
        }
        if (body == bodyList) {
            bodyList = body.next;
        }
        bodyCount--;
    }

    /**
     * Continuous collision for one body: moves it back to its first time of impact in this step
     * against static bodies (and, for bullets, against bodies already handled), then pushes it
     * out of the contacts it has there.
     */
    public final void solveTimeOfImpact(Body body) {
        Contact toiContact = null;
        float toi = 1.0F;
        Body toiOther = null;
        boolean found;
        int count;
        int iteration = 0;
        // Body flag bit 8 marks a bullet.
        boolean bullet = (body.flags & 8) == 8;

        // Repeat until all contacts agree on the earliest impact
        do {
            // Each pass searches every candidate contact with tMax set to the earliest impact so
            // far. The passes repeat while one found an earlier impact and more than one contact
            // was tested, for at most 50 passes.
            count = 0;
            found = false;
            for (ContactEdge edge = body.contacts; edge != null; edge = edge.next) {
                // The contact already holding the earliest impact is not searched again.
                if (edge.contact == toiContact) {
                    continue;
                }
                Body other = edge.other;
                if (bullet) {
                    // Bullets only hit bodies whose impacts are resolved, and a moving body once
                    if ((other.flags & 0x40) == 0) {
                        continue;
                    }
                    if (other.type != 0 && (edge.contact.flags & 0x10) != 0) {
                        continue;
                    }
                } else if (other.type == 2) {
                    continue;
                }
                Contact contact = edge.contact;
                // contact.toi grows by 1 each time this contact becomes the impact contact, so a
                // contact with a toi above 10 is left out.
                if (!contact.isEnabled() || contact.toi > 10.0F) {
                    continue;
                }
                Fixture fixtureA = contact.fixtureA;
                Fixture fixtureB = contact.fixtureB;
                TOIInput input = toiInput;
                input.proxyA.set(fixtureA.shape);
                input.proxyB.set(fixtureB.shape);
                input.sweepA.set(fixtureA.body.sweep);
                input.sweepB.set(fixtureB.body.sweep);
                // Limiting tMax to the current best means a contact can only win with an earlier
                // hit. For example, once one contact gives 0.4, the next is searched only in [0,
                // 0.4].
                input.tMax = toi;
                float t = TimeOfImpact.compute(input);
                // compute returns -1 when there is no impact, and the check on t drops that value.
                if (t >= 0.0F && t < toi) {
                    toiContact = contact;
                    toi = t;
                    toiOther = other;
                    found = true;
                }
                count++;
            }
            iteration++;
        } while (found && count > 1 && iteration < 50);

        // With no impact the body takes its full motion for the step.
        if (toiContact == null) {
            body.advance(1.0F);
            return;
        }

        // The sweep is saved so the body can be put back if the listener disables the contact.
        backup.set(body.sweep);
        body.advance(toi);
        toiContact.update(contactManager.listener);
        if (!toiContact.isEnabled()) {
            // The listener turned the contact off: go back and try again without it
            body.sweep.set(backup);
            // After the restore, the new search skips the disabled contact through the isEnabled
            // check.
            solveTimeOfImpact(body);
        }
        toiContact.toi += 1.0F;

        // Gather the touching contacts with non-moving bodies
        count = 0;
        // Gathers enabled, touching contacts with other bodies that are not type 2. Every contact
        // except toiContact is refreshed at the new pose, since toiContact was updated just above.
        for (ContactEdge edge = body.contacts; edge != null && count < toiContacts.length; edge = edge.next) {
            if (edge.other.type == 2) {
                continue;
            }
            Contact contact = edge.contact;
            if (!contact.isEnabled()) {
                continue;
            }
            if (contact != toiContact) {
                contact.update(contactManager.listener);
            }
            if (!contact.isEnabled() || !contact.isTouching()) {
                continue;
            }
            toiContacts[count++] = contact;
        }

        // Push the body out of the overlaps; only the body itself moves
        for (int i = 0; i < 20; i++) {
            // Up to 20 position passes at 0.75 Baumgarte, stopping once the deepest overlap is
            // small enough.
            if (solveToiPositions(body, count, 0.75F)) {
                break;
            }
        }

        // Marking the contact makes later bullet searches skip it, through the 0x10 check above.
        if (toiOther.type != 0) {
            toiContact.flags |= 0x10;
        }
    }

    /**
     * One position pass over the gathered contacts, moving only toiBody. Returns true when the
     * overlap is small enough.
     */
    private boolean solveToiPositions(Body toiBody, int count, float baumgarte) {
        PositionCorrection correction = island.solver.positionCorrection;
        Point armA = island.solver.armA;
        Point armB = island.solver.armB;
        Point impulse = island.solver.positionImpulse;
        float minSeparation = 0.0F;
        for (int i = 0; i < count; i++) {
            Contact contact = toiContacts[i];
            ContactManifold manifold = contact.manifold;
            Body bodyA = contact.fixtureA.body;
            Body bodyB = contact.fixtureB.body;
            float radius = contact.fixtureA.shape.radius + contact.fixtureB.shape.radius;
            float massA = bodyA.mass;
            float massB = bodyB.mass;
            // The other body's mass factor is zeroed, which zeroes its inverse mass and inertia
            // here, so only toiBody moves.
            if (bodyA == toiBody) {
                massB = 0.0F;
            } else {
                massA = 0.0F;
            }
            float invMassA = massA * bodyA.invMass;
            float invInertiaA = massA * bodyA.invInertia;
            float invMassB = massB * bodyB.invMass;
            float invInertiaB = massB * bodyB.invInertia;

            for (int j = 0; j < manifold.pointCount; j++) {
                switch (manifold.type) {
                    // Type 0 builds its normal from point to point and always uses points[0]. When
                    // the points almost coincide, with a squared gap under float epsilon squared,
                    // it falls back to the x axis.
                    case 0:
                        Pose.mulToOut(bodyA.transform, manifold.localPoint, correction.pointA);
                        Pose.mulToOut(bodyB.transform, manifold.points[0].localPoint, correction.pointB);
                        correction.delta.setDifference(correction.pointB, correction.pointA);
                        if (Point.dot(correction.delta, correction.delta) > 1.4210855e-14F) {
                            correction.normal.set(correction.delta);
                            correction.normal.normalize();
                        } else {
                            correction.normal.set(1.0F, 0.0F);
                        }
                        correction.point.setSum(correction.pointA, correction.pointB);
                        correction.point.scale(0.5F);
                        correction.separation = Point.dot(correction.delta, correction.normal) - radius;
                        break;
                    case 1:
                        // Type 1 uses A's face normal and B's points, and the point of action is
                        // on B.
                        Mat22.mulToOut(bodyA.transform.rotation, manifold.localNormal, correction.normal);
                        Pose.mulToOut(bodyA.transform, manifold.localPoint, correction.pointOnA);
                        Pose.mulToOut(bodyB.transform, manifold.points[j].localPoint, correction.pointOnB);
                        correction.delta.setDifference(correction.pointOnB, correction.pointOnA);
                        correction.separation = Point.dot(correction.delta, correction.normal) - radius;
                        correction.point.set(correction.pointOnB);
                        break;
                    default:
                        // This case uses B's face and A's points, then negates the normal so it
                        // still points from A to B.
                        Mat22.mulToOut(bodyB.transform.rotation, manifold.localNormal, correction.normal);
                        Pose.mulToOut(bodyB.transform, manifold.localPoint, correction.pointOnA);
                        Pose.mulToOut(bodyA.transform, manifold.points[j].localPoint, correction.pointOnB);
                        correction.delta.setDifference(correction.pointOnB, correction.pointOnA);
                        correction.separation = Point.dot(correction.delta, correction.normal) - radius;
                        correction.point.set(correction.pointOnB);
                        correction.normal.negate();
                        break;
                }
                Point normal = correction.normal;
                float separation = correction.separation;
                armA.setDifference(correction.point, bodyA.sweep.center);
                armB.setDifference(correction.point, bodyB.sweep.center);
                minSeparation = Math.min(minSeparation, separation);

                // c is negative only when overlap exceeds one slop, and is clamped to at most
                // maxLinearCorrection. Example: a separation of -3 slop gives 0.75 * -2 slop =
                // -1.5 slop.
                float c = baumgarte * (separation + PhysicsSettings.linearSlop);
                c = c > 0.0F ? 0.0F : c < -PhysicsSettings.maxLinearCorrection ? -PhysicsSettings.maxLinearCorrection : c;
                float normalArmA = armA.crossWith(normal);
                float normalArmB = armB.crossWith(normal);
                float k = invMassA + invMassB + invInertiaA * normalArmA * normalArmA
                        + invInertiaB * normalArmB * normalArmB;
                // k is the effective mass along the normal, so lambda = -c / k is never negative;
                // when both bodies have no inverse mass, k is 0 and nothing moves.
                float lambda = k > 0.0F ? -c / k : 0.0F;
                impulse.setScaled(normal, lambda);

                // A moves against the impulse and B along it. Each transform is synchronized at
                // once so the next manifold point sees the corrected pose.
                bodyA.sweep.center.x -= invMassA * impulse.x;
                bodyA.sweep.center.y -= invMassA * impulse.y;
                bodyA.sweep.angle -= invInertiaA * armA.crossWith(impulse);
                bodyA.synchronizeTransform();
                bodyB.sweep.center.x += invMassB * impulse.x;
                bodyB.sweep.center.y += invMassB * impulse.y;
                bodyB.sweep.angle += invInertiaB * armB.crossWith(impulse);
                bodyB.synchronizeTransform();
            }
        }
        // minSeparation starts at 0, so an empty contact set or no overlap counts as solved.
        return minSeparation >= -1.5F * PhysicsSettings.linearSlop;
    }
}
