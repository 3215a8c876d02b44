/**
 * Primary game state
 */
public final class GameController {

    /**
     * Current level; null between games.
     */
    public GameLevel world;

    /**
     * Receives screen changes when a level ends.
     */
    private Game game;

    public static boolean enabled = true;

    private static long lastFrameTime;

    /**
     * Tears down the running level, if there is one, and leaves world null so that a new game can
     * start. Bodies are destroyed one at a time from the physics body list. The level then gets
     * fresh empty lists, a new particle system built around it and ten empty smoke slots, and its
     * score and win flags are cleared. shotCountdown is refilled to 15000 even when no level
     * existed, so the next level starts with a full countdown.
     */
    public final void reset() {
        if (world != null) {
            SoundManager.silenceSlots();
            GameLevel level = world;
            World physics = level.world;
            Body next;
            for (Body body = physics.bodyList; body != null; body = next) {
                // The successor is saved before destroyBody runs, so the walk goes on from a body
                // that is still in the list and never follows the link of one that was just
                // removed.
                next = body.next;
                physics.destroyBody(body);
            }
            // The collections are replaced rather than emptied one by one. The particle system is
            // rebuilt with a reference to this same level object.
            level.bodies = null;
            level.gravityFields = null;
            level.particles = null;
            level.smokeEffects = null;
            level.bodies = new ObjectList();
            level.gravityFields = new ObjectList();
            level.particles = new ParticleSystem(level);
            // Ten empty explosion slots. Update puts each new blast in the first null slot and
            // nulls a slot once its blast goes off, so at most ten blasts can be pending at once.
            level.smokeEffects = new EmitterSettings[10];
            level.score = 0;
            level.won = false;
            level.bonusDone = false;
            // Once world is null, neither update nor render may run until startGame creates a
            // level again, because both read world's fields without a null check.
            world = null;
        }
        // Update subtracts 20 per call while no bird is ready or no goal is left, so a full
        // countdown lasts 15000 / 20 = 750 calls before the level can time out.
        shotCountdown = 15000;
    }

    /**
     * Starts a new game. Any running level is torn down first, the Game is kept so that update can
     * push the end screen, sound slots are allocated again after reset silenced them, and an empty
     * GameLevel becomes world. The level has no bodies at this point. prepareLevel scans the
     * bodies, so it belongs after they are added and before the first update.
     */
    public final void startGame(Game game) {
        reset();
        this.game = game;
        SoundManager.allocateSlots();
        world = new GameLevel();
    }

    /**
     * Readies the controller for a level that already holds its bodies. It clears the end, idle
     * and game-over state, zeroes both drag-zoom anchors so no zoom is pending, arms the start
     * sound for the next update, and records in birdKindMask which kinds of controllable actor
     * appear.
     */
    public final void prepareLevel() {
        endTimer = 0;
        idleTimer = 0;
        gameOver = false;
        dragY = 0;
        zoomAnchorY = 0;
        // The next update plays sound 29 once and clears this flag. Drag zooming in update stays
        // off while the flag is set, so a drag made before the first frame cannot zoom.
        startSoundPending = true;
        GameLevel level = world;
        int mask = 0;
        for (int index = 0; index < level.bodies.size; index++) {
            LevelBlock actor = (LevelBlock) level.bodies.elements[index];
            if (actor.isControllable()) {
                // One bit per kind of bird present in the level
                int bit = -1;
                if (actor.isRedBird()) {
                    bit = 0;
                }
                if (actor.isSmallBlueBird()) {
                    bit = 1;
                }
                if (actor.isYellowBird()) {
                    bit = 2;
                }
                // The kind checks run in order and each match overwrites bit. An actor that
                // matches several kinds therefore records only the last match, with black (bit 4)
                // taking priority over the rest.
                if (actor.isBasicBird()) {
                    bit = 3;
                }
                if (actor.isBlackBird()) {
                    bit = 4;
                }
                if (bit >= 0) {
                    // Example: a level holding one red bird and two black birds ends with mask 1 |
                    // 16 = 17. A second actor of the same kind sets the same bit again and changes
                    // nothing. Actors that are not controllable, or that match no kind, leave the
                    // mask alone.
                    mask |= 1 << bit;
                }
            }
        }
        birdKindMask = mask;
    }

    /** Advances the level by one frame. */
    public final void update() {
        // goalsRemain is sampled here, before the physics step and before any actor is destroyed
        // this frame. A goal destroyed during this call still counts as remaining until the next
        // call, so the level cannot end on the same frame that its last goal goes.
        GameLevel level = world;
        boolean goalsRemain = false;
        for (int index = 0; index < level.bodies.size; index++) {
            LevelBlock actor = (LevelBlock) level.bodies.elements[index];
            if (actor != null && actor.body != null && actor.isLevelGoal()) {
                goalsRemain = true;
                break;
            }
        }

        // Each call counts as 33 units of game time. The end-of-level checks near the bottom run
        // only once this passes 1000, which happens on every 31st call (31 × 33 = 1023), and then
        // they reset it to zero.
        idleTimer += 33;

        GameLevel current = world;
        // Everything in this block, from physics to explosions and the win bonus, is skipped when
        // the level has no physics world. The settling, countdown, zoom and end checks after the
        // block still run.
        if (current.world != null) {
            World physics = current.world;
            int velocityIterations = LevelData.velocityIterations;
            int positionIterations = LevelData.positionIterations;
            // World bit 1 asks for a search for new contact pairs before the step. The search runs
            // once and the bit is cleared, so it is not repeated on the next frame unless
            // something sets the bit again.
            if ((physics.flags & 1) == 1) {
                physics.contactManager.findNewContacts();
                physics.flags &= ~1;
            }
            // World bit 2 stays set for the whole step. It is cleared only after continuous
            // collision and force clearing have finished.
            physics.flags |= 2;
            // The step length is fixed at 0.033 whatever the real frame time, so the simulation
            // speed depends on how often update is called. invDt is its reciprocal: 1 / 0.033 ≈
            // 30.303.
            physics.step.dt = 0.033F;
            physics.step.velocityIterations = velocityIterations;
            physics.step.positionIterations = positionIterations;
            physics.step.invDt = 30.30303F;
            // dtRatio rescales the previous step's impulses for warm starting. Once
            // lastInverseStep holds 30.30303 from an earlier step, the ratio is 30.30303 × 0.033 ≈
            // 1, so stored impulses carry over almost unchanged.
            physics.step.dtRatio = physics.lastInverseStep * 0.033F;
            physics.step.warmStarting = physics.warmStarting;

            // Update contacts whose bodies are awake and still overlap
            ContactManager registry = physics.contactManager;
            Contact contact = registry.contactList;
            // Whenever a contact is destroyed, the walk first moves to the next contact, so it
            // always continues from a contact that is still in the list.
            while (contact != null) {
                Fixture partA = contact.getFixtureA();
                Fixture partB = contact.getFixtureB();
                Body bodyA = partA.body;
                Body bodyB = partB.body;
                // Body bit 2 marks a body as awake. The island pass sets it to wake a body and
                // clears it to put one to sleep. A pair whose bodies are both asleep is skipped as
                // it stands: it is neither updated nor destroyed, and it keeps any pending filter
                // request.
                if ((bodyA.flags & 2) != 2 && (bodyB.flags & 2) != 2) {
                    contact = contact.getNext();
                    continue;
                }
                // Contact bit 8 asks for the pair to be filtered again. The pair survives only
                // when at least one of its bodies has type 2 and no joint between the two bodies
                // has collideConnected set to false. Otherwise the contact is destroyed here.
                if ((contact.flags & 8) == 8) {
                    boolean shouldCollide;
                    if (bodyB.type == 2 || bodyA.type == 2) {
                        shouldCollide = true;
                        for (JointEdge link = bodyB.joints; link != null; link = link.next) {
                            if (link.other == bodyA && !link.joint.collideConnected) {
                                shouldCollide = false;
                                break;
                            }
                        }
                    } else {
                        shouldCollide = false;
                    }
                    if (!shouldCollide) {
                        Contact doomed = contact;
                        contact = contact.getNext();
                        registry.destroy(doomed);
                        continue;
                    }
                    if (registry.filter != null) {
                        ContactFilter filterHook = registry.filter;
                        CollisionFilter filterA = partA.filter;
                        CollisionFilter filterB = partB.filter;
                        // Two fixtures that share a nonzero groupIndex collide only if that group
                        // is positive. In every other case each fixture's maskBits must overlap
                        // the other's categoryBits. Example: with group 0, A's mask 0b0110 against
                        // B's category 0b0010 and B's mask 0b0001 against A's category 0b0001 both
                        // give nonzero results, so the pair passes.
                        boolean passes = filterA.groupIndex == filterB.groupIndex && filterA.groupIndex != 0
                                ? filterA.groupIndex > 0
                                : (filterA.maskBits & filterB.categoryBits) != 0
                                        && (filterA.categoryBits & filterB.maskBits) != 0;
                        if (!passes) {
                            Contact doomed = contact;
                            contact = contact.getNext();
                            registry.destroy(doomed);
                            continue;
                        }
                    }
                    // Clearing bit 8 means later steps skip the pair and filter tests for this
                    // contact until something sets the bit again.
                    contact.flags &= ~8;
                }
                BroadphaseProxy proxyA = partA.proxy;
                BroadphaseProxy proxyB = partB.proxy;
                Broadphase broadphase = registry.broadphase;
                Bounds boundsA = proxyA.bounds;
                Bounds boundsB = proxyB.bounds;
                // The two proxy boxes overlap unless one lies wholly beyond the other on x or y.
                // Only a strictly positive gap separates them, so boxes that just touch still
                // count as overlapping. Example: A's upper x is 2 and B's lower x is 2.5, a gap of
                // 0.5, so the contact is destroyed.
                boolean overlap = !(boundsB.lower.x - boundsA.upper.x > 0.0F)
                        && !(boundsB.lower.y - boundsA.upper.y > 0.0F)
                        && !(boundsA.lower.x - boundsB.upper.x > 0.0F)
                        && !(boundsA.lower.y - boundsB.upper.y > 0.0F);
                if (!overlap) {
                    Contact doomed = contact;
                    contact = contact.getNext();
                    registry.destroy(doomed);
                    continue;
                }
                // A surviving contact is updated with the contact manager's listener passed in,
                // and then the walk moves on.
                contact.update(registry.listener);
                contact = contact.getNext();
            }

            // Discrete step: islands of connected bodies are built, and each one is solved and
            // integrated on its own. dt was fixed at 0.033 above, so this branch runs on every
            // frame that has a physics world.
            if (physics.step.dt > 0.0F) {
                TimeStep step = physics.step;
                Island island = physics.island;
                int bodyCount = physics.bodyCount;
                int contactCount = physics.contactManager.contactCount;
                int jointCount = physics.jointCount;
                GameLevel listener = physics.contactManager.listener;
                // The island capacities are set to the world totals, so a single island that holds
                // every body, contact and joint still fits in its arrays.
                island.bodyCapacity = bodyCount;
                island.contactCapacity = contactCount;
                island.jointCapacity = jointCount;
                island.bodyCount = 0;
                island.contactCount = 0;
                island.jointCount = 0;
                island.listener = listener;
                if (island.bodies == null || island.bodyCapacity >= island.bodies.length) {
                    island.bodies = new Body[island.bodyCapacity];
                }
                if (island.joints == null || island.jointCapacity > island.joints.length) {
                    island.joints = new Joint[island.jointCapacity];
                }
                if (island.contacts == null || island.contactCapacity > island.contacts.length) {
                    island.contacts = new Contact[island.contactCapacity];
                }
                // The per-body state arrays only ever grow. Each new array is filled with fresh
                // BodyState objects, so every index up to the capacity refers to a usable object.
                if (island.velocities == null || island.bodyCapacity > island.velocities.length) {
                    island.velocities = new BodyState[island.bodyCapacity];
                    for (int index = 0; index < island.velocities.length; index++) {
                        island.velocities[index] = new BodyState();
                    }
                }
                if (island.positions == null || island.bodyCapacity > island.positions.length) {
                    island.positions = new BodyState[island.bodyCapacity];
                    for (int index = 0; index < island.positions.length; index++) {
                        island.positions[index] = new BodyState();
                    }
                }
                // Bit 1 on bodies and contacts, and islandFlag on joints, mark membership in an
                // island during this step. All of them are cleared first so that each item can
                // join at most one island.
                for (Body body = physics.bodyList; body != null; body = body.next) {
                    body.flags &= ~1;
                }
                for (Contact pair = physics.contactManager.contactList; pair != null; pair = pair.next) {
                    pair.flags &= ~1;
                }
                for (Joint joint = physics.joints; joint != null; joint = joint.next) {
                    joint.islandFlag = false;
                }
                // Each body is flagged before it is pushed, so it is pushed at most once. A stack
                // as long as the body count therefore cannot overflow during a walk.
                int stackSize = physics.bodyCount;
                if (physics.stack.length < stackSize) {
                    physics.stack = new Body[stackSize];
                }
                // A body already flagged was swept into an earlier island in this step, so it is
                // not used as a seed again.
                for (Body seed = physics.bodyList; seed != null; seed = seed.next) {
                    if ((seed.flags & 1) != 1) {
                        // Build an island from each awake, active, non-static body
                        if ((seed.flags & 2) == 2 && (seed.flags & 0x20) == 32 && seed.type != 0) {
                            Island clearing = physics.island;
                            clearing.bodyCount = 0;
                            clearing.contactCount = 0;
                            clearing.jointCount = 0;
                            int stackCount = 0;
                            Body[] stack = physics.stack;
                            // Depth-first walk. The seed is flagged and pushed. Each popped body
                            // is added to the island, and any unflagged neighbour reached through
                            // a touching contact or a joint is flagged and pushed in turn.
                            stackCount++;
                            stack[0] = seed;
                            seed.flags |= 1;
                            while (stackCount > 0) {
                                Body body = physics.stack[--stackCount];
                                Island target = physics.island;
                                int previousCount = target.bodyCount;
                                target.bodies[target.bodyCount++] = body;
                                // A sleeping body reached from an awake one is woken and its sleep
                                // timer reset, so an island is always solved as a whole rather
                                // than in part.
                                if ((body.flags & 2) == 0) {
                                    body.flags |= 2;
                                    body.sleepTime = 0.0F;
                                }
                                // Static bodies (type 0) join the island but do not spread it,
                                // because their neighbours are never pushed. One ground body under
                                // several separate piles therefore does not merge them into a
                                // single island.
                                if (body.type != 0) {
                                    for (ContactEdge edge = body.contacts; edge != null; edge = edge.next) {
                                        Contact touching = edge.contact;
                                        // A contact is added to the island only once, and only
                                        // when it is enabled and touching. A contact that exists
                                        // but is not touching does not link its two bodies.
                                        if ((touching.flags & 1) != 1 && touching.isEnabled() && touching.isTouching()) {
                                            Fixture partA = touching.fixtureA;
                                            Fixture partB = touching.fixtureB;
                                            Island contactTarget = physics.island;
                                            contactTarget.contacts[contactTarget.contactCount++] = touching;
                                            touching.flags |= 1;
                                            Body other = edge.other;
                                            if ((other.flags & 1) != 1) {
                                                physics.stack[stackCount++] = other;
                                                other.flags |= 1;
                                            }
                                        }
                                    }
                                    for (JointEdge link = body.joints; link != null; link = link.next) {
                                        // A joint links the island only to another body that has
                                        // the active bit 0x20, which seeds must also have.
                                        // islandFlag stops the same joint from being added a
                                        // second time when the walk reaches its other end.
                                        if (!link.joint.islandFlag && (link.other.flags & 0x20) == 32) {
                                            Body other = link.other;
                                            Island jointTarget = physics.island;
                                            Joint joint = link.joint;
                                            jointTarget.joints[jointTarget.jointCount++] = joint;
                                            link.joint.islandFlag = true;
                                            if ((other.flags & 1) != 1) {
                                                physics.stack[stackCount++] = other;
                                                other.flags |= 1;
                                            }
                                        }
                                    }
                                }
                            }
                            // maxIslandSize keeps the largest island body count seen so far.
                            if (physics.maxIslandSize < physics.island.bodyCount) {
                                physics.maxIslandSize = physics.island.bodyCount;
                            }
                            Island solving = physics.island;
                            Point gravity = physics.gravity;
                            boolean allowSleep = physics.allowSleep;

                            // Integrate velocities with gravity, forces and damping
                            for (int index = 0; index < solving.bodyCount; index++) {
                                Body body = solving.bodies[index];
                                // Only type 2 bodies take in gravity, force and torque here. Other
                                // non-static bodies keep their current velocity unchanged.
                                if (body.type == 2) {
                                    body.linearVelocity.x += (body.force.x * body.invMass + gravity.x) * step.dt;
                                    body.linearVelocity.y += (body.force.y * body.invMass + gravity.y) * step.dt;
                                    body.angularVelocity += step.dt * body.invInertia * body.torque;
                                    // Damping multiplies velocity by 1 − dt × damping, clamped to
                                    // the range [0, 1]. Example: a damping of 3 gives 1 − 0.033 ×
                                    // 3 = 0.901 per step. A damping above about 30.3 would give a
                                    // negative factor, which is clamped to 0 and stops the body.
                                    float linearDamping = 1.0F - step.dt * body.linearDamping;
                                    float linearFactor = 0.0F > (linearDamping < 1.0F ? linearDamping : 1.0F) ? 0.0F
                                            : linearDamping < 1.0F ? linearDamping : 1.0F;
                                    body.linearVelocity.x *= linearFactor;
                                    body.linearVelocity.y *= linearFactor;
                                    float angularDamping = 1.0F - step.dt * body.angularDamping;
                                    float angularFactor = angularDamping < 1.0F ? angularDamping : 1.0F;
                                    body.angularVelocity *= 0.0F > angularFactor ? 0.0F : angularFactor;
                                }
                            }

                            // Move contacts between two non-static bodies to the front
                            int solidEnd = -1;
                            // An in-place partition: solidEnd marks the end of the front group,
                            // and each qualifying contact is swapped into the slot just after it.
                            // Example: [S, D1, D2], where S touches a static body, becomes [D1, S,
                            // D2] and then [D1, D2, S]. The order within the back group can
                            // change.
                            for (int index = 0; index < solving.contactCount; index++) {
                                Fixture partA = solving.contacts[index].getFixtureA();
                                Fixture partB = solving.contacts[index].getFixtureB();
                                Body bodyA = partA.body;
                                Body bodyB = partB.body;
                                if (bodyA.type != 0 && bodyB.type != 0) {
                                    solidEnd++;
                                    Contact swapped = solving.contacts[solidEnd];
                                    solving.contacts[solidEnd] = solving.contacts[index];
                                    solving.contacts[index] = swapped;
                                }
                            }

                            ContactSolver resolver = solving.solver;
                            Contact[] islandContacts = solving.contacts;
                            int islandContactCount = solving.contactCount;
                            float dtRatio = step.dtRatio;
                            resolver.count = islandContactCount;
                            // The constraint pool grows to twice the contact count once it is
                            // full. Existing objects are kept and the new slots get fresh ones.
                            // Example: 4 slots and 4 contacts give 8 slots, while 4 slots and 3
                            // contacts keep the pool as it is.
                            if (resolver.constraints.length <= islandContactCount) {
                                ContactConstraint[] grown = new ContactConstraint[resolver.count << 1];
                                for (int index = 0; index < grown.length; index++) {
                                    if (index < resolver.constraints.length) {
                                        grown[index] = resolver.constraints[index];
                                    } else {
                                        grown[index] = new ContactConstraint();
                                    }
                                }
                                resolver.constraints = grown;
                            }
                            // Each island contact becomes a solver constraint. It gets world-space
                            // points and a normal from the manifold, mixed friction and
                            // restitution, effective masses along the normal and the tangent, and
                            // a restitution target speed.
                            for (int index = 0; index < resolver.count; index++) {
                                Contact pair = islandContacts[index];
                                Fixture partA = pair.fixtureA;
                                Fixture partB = pair.fixtureB;
                                Shape shapeA = partA.shape;
                                Shape shapeB = partB.shape;
                                float radiusA = shapeA.radius;
                                float radiusB = shapeB.radius;
                                Body bodyA = partA.body;
                                Body bodyB = partB.body;
                                ContactManifold manifold = pair.getManifold();
                                float friction = PhysicsSettings.mixFriction(partA.friction, partB.friction);
                                float restitution = PhysicsSettings.mixRestitution(partA.restitution, partB.restitution);
                                Point velocityA = bodyA.linearVelocity;
                                Point velocityB = bodyB.linearVelocity;
                                float angularA = bodyA.angularVelocity;
                                float angularB = bodyB.angularVelocity;
                                WorldManifold worldManifold = resolver.worldManifold;
                                Pose poseA = bodyA.transform;
                                Pose poseB = bodyB.transform;
                                if (manifold.pointCount != 0) {
                                    // manifold.type picks how the contact geometry is stored. Type
                                    // 0 keeps one point per body, type 1 holds a face normal and
                                    // point in A's frame with B's points, and type 2 is the same
                                    // arrangement with the roles of A and B swapped.
                                    switch (manifold.type) {
                                        case 0:
                                            {
                                                Point pointA = worldManifold.pointA;
                                                Point pointB = worldManifold.pointB;
                                                // The default normal (1, 0) is kept when the two
                                                // points lie within a tiny squared distance of each
                                                // other, since a near-zero vector cannot be
                                                // normalized reliably.
                                                worldManifold.normal.x = 1.0F;
                                                worldManifold.normal.y = 0.0F;
                                                pointA.x = poseA.position.x + poseA.rotation.col1.x * manifold.localPoint.x
                                                        + poseA.rotation.col2.x * manifold.localPoint.y;
                                                pointA.y = poseA.position.y + poseA.rotation.col1.y * manifold.localPoint.x
                                                        + poseA.rotation.col2.y * manifold.localPoint.y;
                                                pointB.x = poseB.position.x + poseB.rotation.col1.x * manifold.points[0].localPoint.x
                                                        + poseB.rotation.col2.x * manifold.points[0].localPoint.y;
                                                pointB.y = poseB.position.y + poseB.rotation.col1.y * manifold.points[0].localPoint.x
                                                        + poseB.rotation.col2.y * manifold.points[0].localPoint.y;
                                                float dx = pointA.x - pointB.x;
                                                float dy = pointA.y - pointB.y;
                                                if (dx * dx + dy * dy > 1.4210855e-14F) {
                                                    worldManifold.normal.x = pointB.x - pointA.x;
                                                    worldManifold.normal.y = pointB.y - pointA.y;
                                                    worldManifold.normal.normalize();
                                                }
                                                // Each point is moved out along the normal by its
                                                // body's radius to reach that body's surface, and
                                                // the contact point is the midpoint of the two
                                                // surfaces. Example: A at (0, 0) with radius 1, B at
                                                // (3, 0) with radius 1.5 and normal (1, 0) give
                                                // surfaces at x 1 and x 1.5, so the contact point is
                                                // at x 1.25.
                                                float surfaceAX = worldManifold.normal.x * radiusA + pointA.x;
                                                float surfaceAY = worldManifold.normal.y * radiusA + pointA.y;
                                                float surfaceBX = -worldManifold.normal.x * radiusB + pointB.x;
                                                float surfaceBY = -worldManifold.normal.y * radiusB + pointB.y;
                                                worldManifold.points[0].x = (surfaceAX + surfaceBX) * 0.5F;
                                                worldManifold.points[0].y = (surfaceAY + surfaceBY) * 0.5F;
                                                break;
                                            }
                                        case 1:
                                            {
                                                // The normal and a reference point on the face come
                                                // from A's transform. Each stored manifold point
                                                // belongs to B and is mapped into the world with B's
                                                // transform.
                                                Point planePoint = worldManifold.pointA;
                                                worldManifold.normal.x = poseA.rotation.col1.x * manifold.localNormal.x
                                                        + poseA.rotation.col2.x * manifold.localNormal.y;
                                                worldManifold.normal.y = poseA.rotation.col1.y * manifold.localNormal.x
                                                        + poseA.rotation.col2.y * manifold.localNormal.y;
                                                planePoint.x = poseA.position.x + poseA.rotation.col1.x * manifold.localPoint.x
                                                        + poseA.rotation.col2.x * manifold.localPoint.y;
                                                planePoint.y = poseA.position.y + poseA.rotation.col1.y * manifold.localPoint.x
                                                        + poseA.rotation.col2.y * manifold.localPoint.y;
                                                Point clipPoint = worldManifold.pointB;
                                                for (int pointIndex = 0; pointIndex < manifold.pointCount; pointIndex++) {
                                                    clipPoint.x = poseB.position.x
                                                            + poseB.rotation.col1.x * manifold.points[pointIndex].localPoint.x
                                                            + poseB.rotation.col2.x * manifold.points[pointIndex].localPoint.y;
                                                    clipPoint.y = poseB.position.y
                                                            + poseB.rotation.col1.y * manifold.points[pointIndex].localPoint.x
                                                            + poseB.rotation.col2.y * manifold.points[pointIndex].localPoint.y;
                                                    // separation here is radiusA minus the signed
                                                    // distance of B's point from A's face. Adding normal
                                                    // × separation to the point places it on A's rounded
                                                    // surface, and moving the point back by radiusB
                                                    // places it on B's surface. The midpoint of the two
                                                    // is then stored.
                                                    float separation = radiusA
                                                            - ((clipPoint.x - planePoint.x) * worldManifold.normal.x
                                                                    + (clipPoint.y - planePoint.y) * worldManifold.normal.y);
                                                    float surfaceAX = worldManifold.normal.x * separation + clipPoint.x;
                                                    float surfaceAY = worldManifold.normal.y * separation + clipPoint.y;
                                                    float surfaceBX = -worldManifold.normal.x * radiusB + clipPoint.x;
                                                    float surfaceBY = -worldManifold.normal.y * radiusB + clipPoint.y;
                                                    worldManifold.points[pointIndex].x = (surfaceAX + surfaceBX) * 0.5F;
                                                    worldManifold.points[pointIndex].y = (surfaceAY + surfaceBY) * 0.5F;
                                                }
                                                break;
                                            }
                                        case 2:
                                            {
                                                // Mirror of case 1 with B's face as the reference.
                                                // The normal and plane point use B's transform, and
                                                // the manifold points use A's transform.
                                                Point planePoint = worldManifold.pointA;
                                                Mat22 rotationB = poseB.rotation;
                                                worldManifold.normal.x = rotationB.col1.x * manifold.localNormal.x
                                                        + rotationB.col2.x * manifold.localNormal.y;
                                                worldManifold.normal.y = rotationB.col1.y * manifold.localNormal.x
                                                        + rotationB.col2.y * manifold.localNormal.y;
                                                Point localPoint = manifold.localPoint;
                                                planePoint.x = poseB.position.x + poseB.rotation.col1.x * localPoint.x
                                                        + poseB.rotation.col2.x * localPoint.y;
                                                planePoint.y = poseB.position.y + poseB.rotation.col1.y * localPoint.x
                                                        + poseB.rotation.col2.y * localPoint.y;
                                                Point clipPoint = worldManifold.pointB;
                                                for (int pointIndex = 0; pointIndex < manifold.pointCount; pointIndex++) {
                                                    clipPoint.x = poseA.position.x
                                                            + poseA.rotation.col1.x * manifold.points[pointIndex].localPoint.x
                                                            + poseA.rotation.col2.x * manifold.points[pointIndex].localPoint.y;
                                                    clipPoint.y = poseA.position.y
                                                            + poseA.rotation.col1.y * manifold.points[pointIndex].localPoint.x
                                                            + poseA.rotation.col2.y * manifold.points[pointIndex].localPoint.y;
                                                    float separation = radiusB
                                                            - ((clipPoint.x - planePoint.x) * worldManifold.normal.x
                                                                    + (clipPoint.y - planePoint.y) * worldManifold.normal.y);
                                                    float surfaceBX = worldManifold.normal.x * separation + clipPoint.x;
                                                    float surfaceBY = worldManifold.normal.y * separation + clipPoint.y;
                                                    float surfaceAX = -worldManifold.normal.x * radiusA + clipPoint.x;
                                                    float surfaceAY = -worldManifold.normal.y * radiusA + clipPoint.y;
                                                    worldManifold.points[pointIndex].x = (surfaceAX + surfaceBX) * 0.5F;
                                                    worldManifold.points[pointIndex].y = (surfaceAY + surfaceBY) * 0.5F;
                                                }
                                                // A normal taken from B's face points from B toward
                                                // A. It is flipped so that, as in the other cases,
                                                // the normal points from A to B.
                                                worldManifold.normal.x = -worldManifold.normal.x;
                                                worldManifold.normal.y = -worldManifold.normal.y;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                                // Values are copied into a pooled constraint that is reused across
                                // islands and frames. The manifold reference is kept so that the
                                // solved impulses can be written back to it after solving.
                                ContactConstraint constraint = resolver.constraints[index];
                                constraint.bodyA = bodyA;
                                constraint.bodyB = bodyB;
                                constraint.manifold = manifold;
                                constraint.normal.x = resolver.worldManifold.normal.x;
                                constraint.normal.y = resolver.worldManifold.normal.y;
                                constraint.pointCount = manifold.pointCount;
                                constraint.friction = friction;
                                constraint.localNormal.x = manifold.localNormal.x;
                                constraint.localNormal.y = manifold.localNormal.y;
                                constraint.localPoint.x = manifold.localPoint.x;
                                constraint.localPoint.y = manifold.localPoint.y;
                                // The position pass measures the distance between points and
                                // subtracts this combined radius to get the separation.
                                constraint.radius = radiusA + radiusB;
                                constraint.type = manifold.type;
                                for (int pointIndex = 0; pointIndex < constraint.pointCount; pointIndex++) {
                                    ContactPoint manifoldPoint = manifold.points[pointIndex];
                                    ContactConstraintPoint point = constraint.points[pointIndex];
                                    // Warm start: the impulses saved in the manifold on the
                                    // previous step, scaled by dtRatio.
                                    point.normalImpulse = dtRatio * manifoldPoint.normalImpulse;
                                    point.tangentImpulse = dtRatio * manifoldPoint.tangentImpulse;
                                    point.localPoint.x = manifoldPoint.localPoint.x;
                                    point.localPoint.y = manifoldPoint.localPoint.y;
                                    // Lever arms run from each body's centre of mass
                                    // (sweep.center) to the world contact point.
                                    point.armA.x = resolver.worldManifold.points[pointIndex].x - bodyA.sweep.center.x;
                                    point.armA.y = resolver.worldManifold.points[pointIndex].y - bodyA.sweep.center.y;
                                    point.armB.x = resolver.worldManifold.points[pointIndex].x - bodyB.sweep.center.x;
                                    point.armB.y = resolver.worldManifold.points[pointIndex].y - bodyB.sweep.center.y;
                                    // The effective mass along the normal is 1 / (invMassA +
                                    // invMassB + invInertiaA × rnA² + invInertiaB × rnB²), where
                                    // rn is the 2D cross product of arm and normal. Example: two
                                    // bodies with inverse mass 1 and zero inverse inertia give 1 /
                                    // 2 = 0.5.
                                    float normalArmA = point.armA.x * constraint.normal.y - point.armA.y * constraint.normal.x;
                                    float normalArmB = point.armB.x * constraint.normal.y - point.armB.y * constraint.normal.x;
                                    point.normalMass = 1.0F / (bodyA.invMass + bodyB.invMass
                                            + bodyA.invInertia * (normalArmA * normalArmA)
                                            + bodyB.invInertia * (normalArmB * normalArmB));
                                    // The tangent is the normal turned a quarter turn clockwise,
                                    // (n.y, −n.x). For the normal (0, 1) it is (1, 0).
                                    resolver.tangent.x = 1.0F * constraint.normal.y;
                                    resolver.tangent.y = -1.0F * constraint.normal.x;
                                    float tangentArmA = point.armA.x * resolver.tangent.y - point.armA.y * resolver.tangent.x;
                                    float tangentArmB = point.armB.x * resolver.tangent.y - point.armB.y * resolver.tangent.x;
                                    point.tangentMass = 1.0F / (bodyA.invMass + bodyB.invMass
                                            + bodyA.invInertia * (tangentArmA * tangentArmA)
                                            + bodyB.invInertia * (tangentArmB * tangentArmB));
                                    point.velocityBias = 0.0F;
                                    // scratchB becomes the velocity of B's contact point relative
                                    // to A's: vB + ωB × rB − vA − ωA × rA. Each ω × r is written
                                    // as (−ω r.y, ω r.x).
                                    resolver.scratchA.x = -angularA * point.armA.y;
                                    resolver.scratchA.y = angularA * point.armA.x;
                                    resolver.scratchB.x = -angularB * point.armB.y + velocityB.x - velocityA.x
                                            - resolver.scratchA.x;
                                    resolver.scratchB.y = angularB * point.armB.x + velocityB.y - velocityA.y
                                            - resolver.scratchA.y;
                                    Point normal = constraint.normal;
                                    float relativeSpeed = normal.x * resolver.scratchB.x + normal.y * resolver.scratchB.y;
                                    // Restitution applies only when the bodies approach faster
                                    // than 1 unit per second, so slow resting contacts do not
                                    // bounce. Example: a normal speed of −4 with restitution 0.5
                                    // gives a target separating speed of 2.
                                    if (relativeSpeed < -1.0F) {
                                        point.velocityBias = -restitution * relativeSpeed;
                                    }
                                }
                                // Two-point contacts get a 2×2 effective-mass matrix K, so that
                                // both normal impulses can be solved together instead of one after
                                // the other.
                                if (constraint.pointCount == 2) {
                                    ContactConstraintPoint first = constraint.points[0];
                                    ContactConstraintPoint second = constraint.points[1];
                                    float invMassA = bodyA.invMass;
                                    float invInertiaA = bodyA.invInertia;
                                    float invMassB = bodyB.invMass;
                                    float invInertiaB = bodyB.invInertia;
                                    float firstArmA = Point.crossProduct(first.armA, constraint.normal);
                                    float firstArmB = Point.crossProduct(first.armB, constraint.normal);
                                    float secondArmA = Point.crossProduct(second.armA, constraint.normal);
                                    float secondArmB = Point.crossProduct(second.armB, constraint.normal);
                                    float k11 = invMassA + invMassB + invInertiaA * firstArmA * firstArmA
                                            + invInertiaB * firstArmB * firstArmB;
                                    float k22 = invMassA + invMassB + invInertiaA * secondArmA * secondArmA
                                            + invInertiaB * secondArmB * secondArmB;
                                    float k12 = invMassA + invMassB + invInertiaA * firstArmA * secondArmA
                                            + invInertiaB * firstArmB * secondArmB;
                                    // Use the block solver only while the matrix is well conditioned
                                    if (k11 * k11 < 100.0F * (k11 * k22 - k12 * k12)) {
                                        constraint.K.col1.x = k11;
                                        constraint.K.col1.y = k12;
                                        constraint.K.col2.x = k12;
                                        constraint.K.col2.y = k22;
                                        constraint.normalMass.col1.x = constraint.K.col1.x;
                                        constraint.normalMass.col1.y = constraint.K.col1.y;
                                        constraint.normalMass.col2.x = constraint.K.col2.x;
                                        constraint.normalMass.col2.y = constraint.K.col2.y;
                                        // normalMass holds the inverse of K, which the block
                                        // solver multiplies by.
                                        constraint.normalMass.invert();
                                    } else {
                                        // A badly conditioned pair is cut down to its first point.
                                        // Example: k11 = 2, k22 = 2 and k12 = 1.99 give a
                                        // determinant of 0.0399; 100 × 0.0399 = 3.99 is below k11²
                                        // = 4, so only the first point is solved, and only its
                                        // impulse is stored back this step.
                                        constraint.pointCount = 1;
                                    }
                                }
                            }

                            // Warm start with the impulses of the previous step
                            ContactSolver warm = solving.solver;
                            for (int index = 0; index < warm.count; index++) {
                                ContactConstraint constraint = warm.constraints[index];
                                Body bodyA = constraint.bodyA;
                                Body bodyB = constraint.bodyB;
                                float invMassA = bodyA.invMass;
                                float invInertiaA = bodyA.invInertia;
                                float invMassB = bodyB.invMass;
                                float invInertiaB = bodyB.invInertia;
                                Point normal = constraint.normal;
                                warm.tangent.setPerpendicular(normal, 1.0F);
                                for (int pointIndex = 0; pointIndex < constraint.pointCount; pointIndex++) {
                                    ContactConstraintPoint point = constraint.points[pointIndex];
                                    // The stored normal and tangent impulses of each point are
                                    // applied once before iterating. They are subtracted from A
                                    // and added to B, linearly through inverse mass and angularly
                                    // through inverse inertia times arm × impulse.
                                    float impulseX = point.normalImpulse * normal.x + point.tangentImpulse * warm.tangent.x;
                                    float impulseY = point.normalImpulse * normal.y + point.tangentImpulse * warm.tangent.y;
                                    bodyA.angularVelocity -= invInertiaA * (point.armA.x * impulseY - point.armA.y * impulseX);
                                    bodyA.linearVelocity.x -= impulseX * invMassA;
                                    bodyA.linearVelocity.y -= impulseY * invMassA;
                                    bodyB.angularVelocity += invInertiaB * (point.armB.x * impulseY - point.armB.y * impulseX);
                                    bodyB.linearVelocity.x += impulseX * invMassB;
                                    bodyB.linearVelocity.y += impulseY * invMassB;
                                }
                            }
                            // Joints set up their velocity constraints after contact warm starting
                            // and before the first velocity iteration.
                            for (int index = 0; index < solving.jointCount; index++) {
                                solving.joints[index].initVelocityConstraints(step);
                            }

                            // In each velocity iteration every joint is solved first and then
                            // every contact, so contacts see the joint corrections made in the
                            // same iteration.
                            for (int iteration = 0; iteration < step.velocityIterations; iteration++) {
                                for (int index = 0; index < solving.jointCount; index++) {
                                    solving.joints[index].solveVelocityConstraints(step);
                                }
                                ContactSolver velocitySolver = solving.solver;
                                for (int index = 0; index < velocitySolver.count; index++) {
                                    ContactConstraint constraint = velocitySolver.constraints[index];
                                    Body bodyA = constraint.bodyA;
                                    Body bodyB = constraint.bodyB;
                                    float angularA = bodyA.angularVelocity;
                                    float angularB = bodyB.angularVelocity;
                                    Point velocityA = bodyA.linearVelocity;
                                    Point velocityB = bodyB.linearVelocity;
                                    float invMassA = bodyA.invMass;
                                    float invInertiaA = bodyA.invInertia;
                                    float invMassB = bodyB.invMass;
                                    float invInertiaB = bodyB.invInertia;
                                    velocitySolver.tangent.x = 1.0F * constraint.normal.y;
                                    velocitySolver.tangent.y = -1.0F * constraint.normal.x;
                                    float friction = constraint.friction;

                                    // Friction
                                    for (int pointIndex = 0; pointIndex < constraint.pointCount; pointIndex++) {
                                        // Friction is solved before the normal impulse, so its
                                        // limit uses the normal impulse accumulated up to this
                                        // point, from earlier iterations or from warm starting.
                                        ContactConstraintPoint point = constraint.points[pointIndex];
                                        Point armA = point.armA;
                                        velocitySolver.relativeVelocity.x = -angularB * point.armB.y + velocityB.x - velocityA.x
                                                + angularA * armA.y;
                                        velocitySolver.relativeVelocity.y = angularB * point.armB.x + velocityB.y - velocityA.y
                                                - angularA * armA.x;
                                        float tangentSpeed = velocitySolver.relativeVelocity.x * velocitySolver.tangent.x
                                                + velocitySolver.relativeVelocity.y * velocitySolver.tangent.y;
                                        // The accumulated tangent impulse is clamped to ±friction
                                        // × normalImpulse, and only the change is applied to the
                                        // bodies. Example: friction 0.5, normal impulse 4, old
                                        // tangent impulse 1.5 and lambda 1.5 give a candidate of
                                        // 3. It clamps to 2, so the bodies receive 0.5.
                                        float lambda = point.tangentMass * -tangentSpeed;
                                        float maxFriction = friction * point.normalImpulse;
                                        float candidate = point.tangentImpulse + lambda;
                                        float newImpulse = candidate > maxFriction ? maxFriction
                                                : candidate < -maxFriction ? -maxFriction : candidate;
                                        float change = newImpulse - point.tangentImpulse;
                                        float impulseX = velocitySolver.tangent.x * change;
                                        float impulseY = velocitySolver.tangent.y * change;
                                        velocityA.x -= impulseX * invMassA;
                                        velocityA.y -= impulseY * invMassA;
                                        angularA -= invInertiaA * (point.armA.x * impulseY - point.armA.y * impulseX);
                                        velocityB.x += impulseX * invMassB;
                                        velocityB.y += impulseY * invMassB;
                                        angularB += invInertiaB * (point.armB.x * impulseY - point.armB.y * impulseX);
                                        point.tangentImpulse = newImpulse;
                                    }

                                    // Normal impulses
                                    if (constraint.pointCount == 1) {
                                        ContactConstraintPoint point = constraint.points[0];
                                        Point armA = point.armA;
                                        velocitySolver.relativeVelocity.x = -angularB * point.armB.y + velocityB.x - velocityA.x
                                                + angularA * armA.y;
                                        velocitySolver.relativeVelocity.y = angularB * point.armB.x + velocityB.y - velocityA.y
                                                - angularA * armA.x;
                                        Point normal = constraint.normal;
                                        float normalSpeed = velocitySolver.relativeVelocity.x * normal.x
                                                + velocitySolver.relativeVelocity.y * normal.y;
                                        // lambda is the impulse that would bring the relative
                                        // normal speed to velocityBias, zero unless restitution
                                        // applies.
                                        float lambda = -point.normalMass * (normalSpeed - point.velocityBias);
                                        float sum = point.normalImpulse + lambda;
                                        // The accumulated normal impulse may only push the bodies
                                        // apart, so it is clamped at zero. Example: old 3 and
                                        // lambda −5 sum to −2, which becomes 0, and the applied
                                        // change is −3, removing the earlier push.
                                        float newImpulse = sum > 0.0F ? sum : 0.0F;
                                        float change = newImpulse - point.normalImpulse;
                                        float impulseX = constraint.normal.x * change;
                                        float impulseY = constraint.normal.y * change;
                                        velocityA.x -= impulseX * invMassA;
                                        velocityA.y -= impulseY * invMassA;
                                        angularA -= invInertiaA * (point.armA.x * impulseY - point.armA.y * impulseX);
                                        velocityB.x += impulseX * invMassB;
                                        velocityB.y += impulseY * invMassB;
                                        angularB += invInertiaB * (point.armB.x * impulseY - point.armB.y * impulseX);
                                        point.normalImpulse = newImpulse;
                                    } else {
                                        // Two points are solved together by trying the cases of a
                                        // small complementarity problem in order: both points
                                        // pushing, only the first, only the second, then neither.
                                        // The first case whose impulses are non-negative and whose
                                        // leftover normal speeds are non-negative is applied. If
                                        // no case fits, the impulses and velocities stay as they
                                        // are.
                                        ContactConstraintPoint first = constraint.points[0];
                                        ContactConstraintPoint second = constraint.points[1];
                                        velocitySolver.oldImpulse.x = first.normalImpulse;
                                        velocitySolver.oldImpulse.y = second.normalImpulse;
                                        velocitySolver.relVelocity1.x = -angularB * first.armB.y + velocityB.x - velocityA.x
                                                + angularA * first.armA.y;
                                        velocitySolver.relVelocity1.y = angularB * first.armB.x + velocityB.y - velocityA.y
                                                - angularA * first.armA.x;
                                        velocitySolver.relVelocity2.x = -angularB * second.armB.y + velocityB.x - velocityA.x
                                                + angularA * second.armA.y;
                                        velocitySolver.relVelocity2.y = angularB * second.armB.x + velocityB.y - velocityA.y
                                                - angularA * second.armA.x;
                                        float normalSpeed1 = velocitySolver.relVelocity1.x * constraint.normal.x
                                                + velocitySolver.relVelocity1.y * constraint.normal.y;
                                        float normalSpeed2 = velocitySolver.relVelocity2.x * constraint.normal.x
                                                + velocitySolver.relVelocity2.y * constraint.normal.y;
                                        // b = vn − velocityBias − K·a, where a holds the old
                                        // impulses. Solving for the total impulse then gives x =
                                        // −K⁻¹·b, which is what the next lines compute.
                                        velocitySolver.bias.x = normalSpeed1 - first.velocityBias;
                                        velocitySolver.bias.y = normalSpeed2 - second.velocityBias;
                                        velocitySolver.scratchA.x = constraint.K.col1.x * velocitySolver.oldImpulse.x
                                                + constraint.K.col2.x * velocitySolver.oldImpulse.y;
                                        velocitySolver.scratchA.y = constraint.K.col1.y * velocitySolver.oldImpulse.x
                                                + constraint.K.col2.y * velocitySolver.oldImpulse.y;
                                        velocitySolver.bias.x -= velocitySolver.scratchA.x;
                                        velocitySolver.bias.y -= velocitySolver.scratchA.y;
                                        Mat22.mulToOut(constraint.normalMass, velocitySolver.bias, velocitySolver.newImpulse);
                                        velocitySolver.newImpulse.scaleChained(-1.0F);
                                        // Both points pushing: accepted when both total impulses
                                        // are non-negative. Only the change x − a is applied to
                                        // the two bodies.
                                        if (velocitySolver.newImpulse.x >= 0.0F && velocitySolver.newImpulse.y >= 0.0F) {
                                            velocitySolver.impulseDelta.setDifference(velocitySolver.newImpulse, velocitySolver.oldImpulse);
                                            velocitySolver.impulse1.setScaled(constraint.normal, velocitySolver.impulseDelta.x);
                                            velocitySolver.impulse2.setScaled(constraint.normal, velocitySolver.impulseDelta.y);
                                            velocitySolver.scratchB.setSum(velocitySolver.impulse1, velocitySolver.impulse2);
                                            velocitySolver.scratchA.setScaled(velocitySolver.scratchB, invMassA);
                                            velocityA.subtract(velocitySolver.scratchA);
                                            velocitySolver.scratchA.setScaled(velocitySolver.scratchB, invMassB);
                                            velocityB.add(velocitySolver.scratchA);
                                            angularA -= invInertiaA * (Point.crossProduct(first.armA, velocitySolver.impulse1)
                                                    + Point.crossProduct(second.armA, velocitySolver.impulse2));
                                            angularB += invInertiaB * (Point.crossProduct(first.armB, velocitySolver.impulse1)
                                                    + Point.crossProduct(second.armB, velocitySolver.impulse2));
                                            first.normalImpulse = velocitySolver.newImpulse.x;
                                            second.normalImpulse = velocitySolver.newImpulse.y;
                                        } else {
                                            // First point only: x2 = 0 and x1 = −b1 / K11, since
                                            // first.normalMass is 1 / k11 from the setup. Accepted
                                            // when x1 ≥ 0 and the second point's resulting speed
                                            // K21·x1 + b2 is non-negative, meaning that point is
                                            // not approaching.
                                            velocitySolver.newImpulse.x = -first.normalMass * velocitySolver.bias.x;
                                            velocitySolver.newImpulse.y = 0.0F;
                                            float secondSpeed = constraint.K.col1.y * velocitySolver.newImpulse.x
                                                    + velocitySolver.bias.y;
                                            if (velocitySolver.newImpulse.x >= 0.0F && secondSpeed >= 0.0F) {
                                                velocitySolver.impulseDelta.setDifference(velocitySolver.newImpulse, velocitySolver.oldImpulse);
                                                velocitySolver.impulse1.setScaled(constraint.normal, velocitySolver.impulseDelta.x);
                                                velocitySolver.impulse2.setScaled(constraint.normal, velocitySolver.impulseDelta.y);
                                                velocitySolver.scratchB.setSum(velocitySolver.impulse1, velocitySolver.impulse2);
                                                velocitySolver.scratchA.setScaled(velocitySolver.scratchB, invMassA);
                                                velocityA.subtract(velocitySolver.scratchA);
                                                velocitySolver.scratchA.setScaled(velocitySolver.scratchB, invMassB);
                                                velocityB.add(velocitySolver.scratchA);
                                                angularA -= invInertiaA * (Point.crossProduct(first.armA, velocitySolver.impulse1)
                                                        + Point.crossProduct(second.armA, velocitySolver.impulse2));
                                                angularB += invInertiaB * (Point.crossProduct(first.armB, velocitySolver.impulse1)
                                                        + Point.crossProduct(second.armB, velocitySolver.impulse2));
                                                first.normalImpulse = velocitySolver.newImpulse.x;
                                                second.normalImpulse = velocitySolver.newImpulse.y;
                                            } else {
                                                // Second point only: x1 = 0 and x2 = −b2 / K22.
                                                // Accepted when x2 ≥ 0 and the first point's speed
                                                // K12·x2 + b1 is non-negative.
                                                velocitySolver.newImpulse.x = 0.0F;
                                                velocitySolver.newImpulse.y = -second.normalMass * velocitySolver.bias.y;
                                                float firstSpeed = constraint.K.col2.x * velocitySolver.newImpulse.y
                                                        + velocitySolver.bias.x;
                                                if (velocitySolver.newImpulse.y >= 0.0F && firstSpeed >= 0.0F) {
                                                    velocitySolver.impulseDelta.setDifference(velocitySolver.newImpulse, velocitySolver.oldImpulse);
                                                    velocitySolver.impulse1.setScaled(constraint.normal, velocitySolver.impulseDelta.x);
                                                    velocitySolver.impulse2.setScaled(constraint.normal, velocitySolver.impulseDelta.y);
                                                    velocitySolver.scratchB.setSum(velocitySolver.impulse1, velocitySolver.impulse2);
                                                    velocitySolver.scratchA.setScaled(velocitySolver.scratchB, invMassA);
                                                    velocityA.subtract(velocitySolver.scratchA);
                                                    velocitySolver.scratchA.setScaled(velocitySolver.scratchB, invMassB);
                                                    velocityB.add(velocitySolver.scratchA);
                                                    angularA -= invInertiaA * (Point.crossProduct(first.armA, velocitySolver.impulse1)
                                                            + Point.crossProduct(second.armA, velocitySolver.impulse2));
                                                    angularB += invInertiaB * (Point.crossProduct(first.armB, velocitySolver.impulse1)
                                                            + Point.crossProduct(second.armB, velocitySolver.impulse2));
                                                    first.normalImpulse = velocitySolver.newImpulse.x;
                                                    second.normalImpulse = velocitySolver.newImpulse.y;
                                                } else {
                                                    // Neither point pushing: both impulses become zero.
                                                    // Accepted only when both speeds b1 and b2 are
                                                    // already non-negative.
                                                    velocitySolver.newImpulse.x = 0.0F;
                                                    velocitySolver.newImpulse.y = 0.0F;
                                                    float speed1 = velocitySolver.bias.x;
                                                    float speed2 = velocitySolver.bias.y;
                                                    if (speed1 >= 0.0F && speed2 >= 0.0F) {
                                                        velocitySolver.impulseDelta.setDifference(velocitySolver.newImpulse, velocitySolver.oldImpulse);
                                                        velocitySolver.impulse1.setScaled(constraint.normal, velocitySolver.impulseDelta.x);
                                                        velocitySolver.impulse2.setScaled(constraint.normal, velocitySolver.impulseDelta.y);
                                                        velocitySolver.scratchB.setSum(velocitySolver.impulse1, velocitySolver.impulse2);
                                                        velocitySolver.scratchA.setScaled(velocitySolver.scratchB, invMassA);
                                                        velocityA.subtract(velocitySolver.scratchA);
                                                        velocitySolver.scratchA.setScaled(velocitySolver.scratchB, invMassB);
                                                        velocityB.add(velocitySolver.scratchA);
                                                        angularA -= invInertiaA * (Point.crossProduct(first.armA, velocitySolver.impulse1)
                                                                + Point.crossProduct(second.armA, velocitySolver.impulse2));
                                                        angularB += invInertiaB * (Point.crossProduct(first.armB, velocitySolver.impulse1)
                                                                + Point.crossProduct(second.armB, velocitySolver.impulse2));
                                                        first.normalImpulse = velocitySolver.newImpulse.x;
                                                        second.normalImpulse = velocitySolver.newImpulse.y;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The angular speeds were changed in local variables, so they
                                    // are written back before the next constraint reads the same
                                    // bodies.
                                    bodyA.linearVelocity.set(velocityA);
                                    bodyA.angularVelocity = angularA;
                                    bodyB.linearVelocity.set(velocityB);
                                    bodyB.angularVelocity = angularB;
                                }
                            }

                            // Store impulses for warm starting
                            ContactSolver storing = solving.solver;
                            for (int index = 0; index < storing.count; index++) {
                                ContactConstraint constraint = storing.constraints[index];
                                ContactManifold manifold = constraint.manifold;
                                for (int pointIndex = 0; pointIndex < constraint.pointCount; pointIndex++) {
                                    // Only pointCount entries are written back. A constraint cut
                                    // down to one point leaves the second manifold impulse as it
                                    // was.
                                    manifold.points[pointIndex].normalImpulse = constraint.points[pointIndex].normalImpulse;
                                    manifold.points[pointIndex].tangentImpulse = constraint.points[pointIndex].tangentImpulse;
                                }
                            }

                            // Integrate positions, limiting translation and rotation per step
                            for (int index = 0; index < solving.bodyCount; index++) {
                                Body body = solving.bodies[index];
                                if (body.type != 0) {
                                    solving.translation.setScaled(body.linearVelocity, step.dt);
                                    // When one step would move a body farther than maxTranslation,
                                    // its velocity is scaled so that the move is exactly that
                                    // long.
                                    if (Point.dot(solving.translation, solving.translation) > PhysicsSettings.maxTranslationSquared) {
                                        float ratio = PhysicsSettings.maxTranslation / solving.translation.length();
                                        body.linearVelocity.scale(ratio);
                                    }
                                    float rotation = step.dt * body.angularVelocity;
                                    // The rotation per step is capped at a quarter turn: 2.4674013
                                    // is (π/2)² and 1.5707964 is π/2. Example: ω = 60 gives 60 ×
                                    // 0.033 = 1.98 rad, so ω is scaled by 1.5708 / 1.98 ≈ 0.793,
                                    // to about 47.6.
                                    if (rotation * rotation > 2.4674013F) {
                                        body.angularVelocity *= 1.5707964F / (rotation > 0.0F ? rotation : -rotation);
                                    }
                                    // The start-of-step centre and angle are kept in center0 and
                                    // angle0 before the sweep advances. After all islands are
                                    // solved, the previous pose used for the broadphase sync is
                                    // rebuilt from them.
                                    body.sweep.center0.set(body.sweep.center);
                                    body.sweep.angle0 = body.sweep.angle;
                                    solving.displacement.setScaled(body.linearVelocity, step.dt);
                                    body.sweep.center.add(solving.displacement);
                                    body.sweep.angle += step.dt * body.angularVelocity;
                                    body.synchronizeTransform();
                                }
                            }

                            // Position iterations move overlapping bodies apart directly. They
                            // stop early once every contact is within tolerance and every joint
                            // reports success.
                            for (int iteration = 0; iteration < step.positionIterations; iteration++) {
                                ContactSolver positionSolver = solving.solver;
                                float minSeparation = 0.0F;
                                for (int index = 0; index < positionSolver.count; index++) {
                                    ContactConstraint constraint = positionSolver.constraints[index];
                                    Body bodyA = constraint.bodyA;
                                    Body bodyB = constraint.bodyB;
                                    // Each product is 1 for a body whose mass and inverse mass are
                                    // reciprocal, and 0 whenever either factor is zero. A body
                                    // with zero mass or zero inverse mass is therefore not moved
                                    // by the correction.
                                    float invMassA = bodyA.mass * bodyA.invMass;
                                    float invInertiaA = bodyA.mass * bodyA.invInertia;
                                    float invMassB = bodyB.mass * bodyB.invMass;
                                    float invInertiaB = bodyB.mass * bodyB.invInertia;
                                    for (int pointIndex = 0; pointIndex < constraint.pointCount; pointIndex++) {
                                        PositionCorrection manifoldCorrection = positionSolver.positionCorrection;
                                        // Separation is recomputed from the current transforms for
                                        // every point, not taken from the velocity phase, because
                                        // the bodies have moved since then and earlier points may
                                        // have moved them further.
                                        switch (constraint.type) {
                                            // Both points are rebuilt from their stored local
                                            // points. separation is the distance between them
                                            // along the normal minus the combined radius, and the
                                            // correction acts at their midpoint.
                                            case 0:
                                                {
                                                    Pose poseA = constraint.bodyA.transform;
                                                    Point localPoint = constraint.localPoint;
                                                    float worldAY = poseA.position.y + poseA.rotation.col1.y * localPoint.x
                                                            + poseA.rotation.col2.y * localPoint.y;
                                                    manifoldCorrection.pointA.x = poseA.position.x
                                                            + poseA.rotation.col1.x * localPoint.x
                                                            + poseA.rotation.col2.x * localPoint.y;
                                                    manifoldCorrection.pointA.y = worldAY;
                                                    Pose poseB = constraint.bodyB.transform;
                                                    Point pointLocal = constraint.points[0].localPoint;
                                                    float worldBY = poseB.position.y + poseB.rotation.col1.y * pointLocal.x
                                                            + poseB.rotation.col2.y * pointLocal.y;
                                                    manifoldCorrection.pointB.x = poseB.position.x
                                                            + poseB.rotation.col1.x * pointLocal.x
                                                            + poseB.rotation.col2.x * pointLocal.y;
                                                    manifoldCorrection.pointB.y = worldBY;
                                                    float dx = manifoldCorrection.pointA.x - manifoldCorrection.pointB.x;
                                                    float dy = manifoldCorrection.pointA.y - manifoldCorrection.pointB.y;
                                                    if (dx * dx + dy * dy > 1.4210855e-14F) {
                                                        manifoldCorrection.normal.setDifference(manifoldCorrection.pointB,
                                                                manifoldCorrection.pointA);
                                                        manifoldCorrection.normal.normalize();
                                                    } else {
                                                        manifoldCorrection.normal.set(1.0F, 0.0F);
                                                    }
                                                    manifoldCorrection.point.setSum(manifoldCorrection.pointA,
                                                            manifoldCorrection.pointB);
                                                    manifoldCorrection.point.scale(0.5F);
                                                    manifoldCorrection.delta.setDifference(manifoldCorrection.pointB,
                                                            manifoldCorrection.pointA);
                                                    manifoldCorrection.separation = Point.dot(manifoldCorrection.delta,
                                                            manifoldCorrection.normal) - constraint.radius;
                                                    break;
                                                }
                                            // A's face gives the normal and the plane point. B's
                                            // point gives separation = (pB − plane)·n − radius,
                                            // and the correction acts at B's point.
                                            case 1:
                                                {
                                                    Mat22.mulToOut(constraint.bodyA.transform.rotation, constraint.localNormal,
                                                            manifoldCorrection.normal);
                                                    Pose poseA = constraint.bodyA.transform;
                                                    Point localPoint = constraint.localPoint;
                                                    float worldAY = poseA.position.y + poseA.rotation.col1.y * localPoint.x
                                                            + poseA.rotation.col2.y * localPoint.y;
                                                    manifoldCorrection.pointOnA.x = poseA.position.x
                                                            + poseA.rotation.col1.x * localPoint.x
                                                            + poseA.rotation.col2.x * localPoint.y;
                                                    manifoldCorrection.pointOnA.y = worldAY;
                                                    Pose poseB = constraint.bodyB.transform;
                                                    Point pointLocal = constraint.points[pointIndex].localPoint;
                                                    float worldBY = poseB.position.y + poseB.rotation.col1.y * pointLocal.x
                                                            + poseB.rotation.col2.y * pointLocal.y;
                                                    manifoldCorrection.pointOnB.x = poseB.position.x
                                                            + poseB.rotation.col1.x * pointLocal.x
                                                            + poseB.rotation.col2.x * pointLocal.y;
                                                    manifoldCorrection.pointOnB.y = worldBY;
                                                    manifoldCorrection.delta.setDifference(manifoldCorrection.pointOnB,
                                                            manifoldCorrection.pointOnA);
                                                    manifoldCorrection.separation = Point.dot(manifoldCorrection.delta,
                                                            manifoldCorrection.normal) - constraint.radius;
                                                    manifoldCorrection.point.set(manifoldCorrection.pointOnB);
                                                    break;
                                                }
                                            // Same as case 1 with B's face as the reference. The
                                            // normal is negated at the end so that it points from
                                            // A to B like the other cases.
                                            case 2:
                                                {
                                                    Mat22.mulToOut(constraint.bodyB.transform.rotation, constraint.localNormal,
                                                            manifoldCorrection.normal);
                                                    Pose poseB = constraint.bodyB.transform;
                                                    Point localPoint = constraint.localPoint;
                                                    float worldBY = poseB.position.y + poseB.rotation.col1.y * localPoint.x
                                                            + poseB.rotation.col2.y * localPoint.y;
                                                    manifoldCorrection.pointOnA.x = poseB.position.x
                                                            + poseB.rotation.col1.x * localPoint.x
                                                            + poseB.rotation.col2.x * localPoint.y;
                                                    manifoldCorrection.pointOnA.y = worldBY;
                                                    Pose poseA = constraint.bodyA.transform;
                                                    Point pointLocal = constraint.points[pointIndex].localPoint;
                                                    float worldAY = poseA.position.y + poseA.rotation.col1.y * pointLocal.x
                                                            + poseA.rotation.col2.y * pointLocal.y;
                                                    manifoldCorrection.pointOnB.x = poseA.position.x
                                                            + poseA.rotation.col1.x * pointLocal.x
                                                            + poseA.rotation.col2.x * pointLocal.y;
                                                    manifoldCorrection.pointOnB.y = worldAY;
                                                    manifoldCorrection.delta.setDifference(manifoldCorrection.pointOnB,
                                                            manifoldCorrection.pointOnA);
                                                    manifoldCorrection.separation = Point.dot(manifoldCorrection.delta,
                                                            manifoldCorrection.normal) - constraint.radius;
                                                    manifoldCorrection.point.set(manifoldCorrection.pointOnB);
                                                    manifoldCorrection.normal.negate();
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        Point normal = manifoldCorrection.normal;
                                        Point point = manifoldCorrection.point;
                                        float separation = manifoldCorrection.separation;
                                        positionSolver.armA.setDifference(point, bodyA.sweep.center);
                                        positionSolver.armB.setDifference(point, bodyB.sweep.center);
                                        minSeparation = Math.min(minSeparation, separation);
                                        // The correction is 0.2 of the overlap beyond linearSlop,
                                        // capped at 0.2 per point. Example: separation + slop =
                                        // −0.5 gives −0.1, and −2 gives −0.4, clamped to −0.2. A
                                        // positive sum, meaning no overlap beyond the slop, gives
                                        // 0.
                                        float steering = 0.2F * (separation + PhysicsSettings.linearSlop);
                                        float clampedSteering = steering > 0.0F ? 0.0F : steering < -0.2F ? -0.2F : steering;
                                        float normalArmA = positionSolver.armA.crossWith(normal);
                                        float normalArmB = positionSolver.armB.crossWith(normal);
                                        float totalMass = invMassA + invMassB + invInertiaA * normalArmA * normalArmA
                                                + invInertiaB * normalArmB * normalArmB;
                                        // When both weights are zero, totalMass is zero and the
                                        // impulse is set to zero instead of being divided by it.
                                        float impulse = totalMass > 0.0F ? -clampedSteering / totalMass : 0.0F;
                                        positionSolver.positionImpulse.setScaled(normal, impulse);
                                        positionSolver.scratchB.setScaled(positionSolver.positionImpulse, invMassA);
                                        // A moves against the normal and B along it. Each
                                        // transform is refreshed at once, so later points in the
                                        // same iteration see the new positions.
                                        bodyA.sweep.center.subtract(positionSolver.scratchB);
                                        bodyA.sweep.angle -= invInertiaA * positionSolver.armA.crossWith(positionSolver.positionImpulse);
                                        bodyA.synchronizeTransform();
                                        positionSolver.scratchB.setScaled(positionSolver.positionImpulse, invMassB);
                                        bodyB.sweep.center.add(positionSolver.scratchB);
                                        bodyB.sweep.angle += invInertiaB * positionSolver.armB.crossWith(positionSolver.positionImpulse);
                                        bodyB.synchronizeTransform();
                                    }
                                }
                                // Contacts count as solved once the deepest overlap is no worse
                                // than 1.5 × linearSlop. Every joint's position solver still runs
                                // in each iteration, even after an earlier joint has reported
                                // failure.
                                boolean contactsSolved = minSeparation >= -1.5F * PhysicsSettings.linearSlop;
                                boolean jointsSolved = true;
                                for (int index = 0; index < solving.jointCount; index++) {
                                    boolean solved = solving.joints[index].solvePositionConstraints();
                                    jointsSolved = jointsSolved && solved;
                                }
                                if (contactsSolved && jointsSolved) {
                                    break;
                                }
                            }

                            ContactConstraint[] solvedConstraints = solving.solver.constraints;
                            Island reporting = solving;
                            if (solving.listener != null) {
                                for (int index = 0; index < reporting.contactCount; index++) {
                                    Contact[] reportedContacts = reporting.contacts;
                                    ContactConstraint constraint = solvedConstraints[index];
                                    for (int pointIndex = 0; pointIndex < constraint.pointCount; pointIndex++) {
                                        reporting.impulse.normalImpulses[pointIndex] = constraint.points[pointIndex].normalImpulse;
                                        reporting.impulse.tangentImpulses[pointIndex] = constraint.points[pointIndex].tangentImpulse;
                                    }
                                    GameLevel reportListener = reporting.listener;
                                    ContactImpulse impulse = reporting.impulse;
                                }
                            }

                            // Put the island to sleep once every body has rested long enough
                            if (allowSleep) {
                                // minSleepTime becomes the smallest sleep timer among the island's
                                // non-static bodies. Any such body that lacks bit 4, or that still
                                // moves faster than either threshold, resets its timer and forces
                                // the minimum to 0. The island sleeps only once that minimum
                                // reaches timeToSleep.
                                float minSleepTime = Float.MAX_VALUE;
                                float sleepTolerance = PhysicsSettings.linearSleepTolerance
                                        * PhysicsSettings.linearSleepTolerance;
                                for (int index = 0; index < solving.bodyCount; index++) {
                                    Body body = solving.bodies[index];
                                    if (body.type != 0) {
                                        if ((body.flags & 4) == 0) {
                                            body.sleepTime = 0.0F;
                                            minSleepTime = 0.0F;
                                        }
                                        // Linear speed squared is compared with
                                        // linearSleepTolerance squared, and angular speed squared
                                        // with a fixed threshold. A body must be under both
                                        // thresholds for its timer to grow by dt.
                                        if ((body.flags & 4) != 0
                                                && !(body.angularVelocity * body.angularVelocity > 0.0012184699F)
                                                && !(Point.dot(body.linearVelocity, body.linearVelocity) > sleepTolerance)) {
                                            body.sleepTime += step.dt;
                                            minSleepTime = Math.min(minSleepTime, body.sleepTime);
                                        } else {
                                            body.sleepTime = 0.0F;
                                            minSleepTime = 0.0F;
                                        }
                                    }
                                }
                                if (minSleepTime >= PhysicsSettings.timeToSleep) {
                                    // Every island body, static ones included, loses the awake bit
                                    // and has its velocity, force and torque zeroed. A sleeping
                                    // body is woken again when an island walk reaches it through a
                                    // contact or joint, or when a hinge reverses below.
                                    for (int index = 0; index < solving.bodyCount; index++) {
                                        Body body = solving.bodies[index];
                                        body.flags &= ~2;
                                        body.sleepTime = 0.0F;
                                        body.linearVelocity.setZero();
                                        body.angularVelocity = 0.0F;
                                        body.force.setZero();
                                        body.torque = 0.0F;
                                    }
                                }
                            }

                            // Static bodies may take part in other islands
                            int remaining = physics.island.bodyCount;
                            while (remaining-- > 0) {
                                Body body = physics.island.bodies[remaining];
                                if (body.type == 0) {
                                    body.flags &= ~1;
                                }
                            }
                        }
                    }
                }
                // Every non-static body that joined an island this step has its start-of-step pose
                // rebuilt from angle0 and center0 as position = center0 − R·localCenter. Its
                // fixtures are then synchronized with the broadphase across the old and new poses,
                // and findNewContacts picks up pairs that began to overlap.
                for (Body body = physics.bodyList; body != null; body = body.next) {
                    if ((body.flags & 1) != 0) {
                        if (body.type != 0) {
                            Pose previous = body.previousPose;
                            previous.rotation.setAngle(body.sweep.angle0);
                            Mat22.mulToOut(previous.rotation, body.sweep.localCenter, previous.position);
                            previous.position.scaleChained(-1.0F).addChained(body.sweep.center0);
                            Broadphase broadphase = body.world.contactManager.broadphase;
                            for (Fixture part = body.fixtureList; part != null; part = part.next) {
                                part.synchronize(broadphase, previous, body.transform);
                            }
                        }
                    }
                }
                physics.contactManager.findNewContacts();
            }

            // Continuous collision: every contact is marked with bit 4 and a zero time of impact,
            // and then bodies are passed to solveTimeOfImpact one at a time.
            if (physics.continuousPhysics && physics.step.dt > 0.0F) {
                for (Contact pair = physics.contactManager.contactList; pair != null; pair = pair.next) {
                    pair.flags |= 4;
                    pair.toi = 0.0F;
                }
                // Bit 0x40 marks bodies to skip. It is set on every body except those that joined
                // an island this step and whose type is neither 0 nor 1. Those bodies have the bit
                // cleared and become candidates for the passes below.
                for (Body body = physics.bodyList; body != null; body = body.next) {
                    if ((body.flags & 1) != 0) {
                        if (body.type != 1 && body.type != 0) {
                            body.flags &= ~0x40;
                            continue;
                        }
                    }
                    body.flags |= 0x40;
                }
                // Non-bullets first, then bullets
                for (Body body = physics.bodyList; body != null; body = body.next) {
                    // Each candidate is flagged once its pass has run, so the second loop does not
                    // run it again.
                    if ((body.flags & 0x40) != 64) {
                        if ((body.flags & 8) != 8) {
                            physics.solveTimeOfImpact(body);
                            body.flags |= 0x40;
                        }
                    }
                }
                for (Body body = physics.bodyList; body != null; body = body.next) {
                    if ((body.flags & 0x40) != 64) {
                        if ((body.flags & 8) == 8) {
                            physics.solveTimeOfImpact(body);
                            body.flags |= 0x40;
                        }
                    }
                }
            }
            // Kept for the next step's dtRatio.
            if (physics.step.dt > 0.0F) {
                physics.lastInverseStep = physics.step.invDt;
            }
            // When world bit 4 is set, all accumulated forces and torques are cleared after the
            // step, so a force applied before a step acts for that step only.
            if ((physics.flags & 4) == 4) {
                for (Body body = physics.bodyList; body != null; body = body.next) {
                    body.force.setZero();
                    body.torque = 0.0F;
                }
            }
            physics.flags &= ~2;

            // Reverse hinge motors that reached a limit
            GameLevel hingeOwner = current;
            for (int index = 0; index < hingeOwner.jointDescriptors.size; index++) {
                LevelJoint holder = (LevelJoint) hingeOwner.jointDescriptors.elements[index];
                // Only hinge descriptors (type 3) with backAndForth set take part in this
                // reversal.
                if (holder.type == 3 && holder.backAndForth) {
                    if (holder.type == 3) {
                        RevoluteJoint hinge = (RevoluteJoint) holder.joint;
                        Body hingeBodyA = hinge.bodyA;
                        // The hinge angle is B's angle minus A's angle minus the reference angle.
                        float angle = hinge.bodyB.sweep.angle - hingeBodyA.sweep.angle - hinge.referenceAngle;
                        float lower = hinge.lowerAngle;
                        float upper = hinge.upperAngle;
                        float speed = hinge.motorSpeed;
                        // A motor turning into an enabled limit is reversed. Example: limits −0.5
                        // to 0.5, speed 2 and angle 0.52 reach the upper limit, so the speed
                        // becomes −2. Both bodies are woken, since the island pass solves only
                        // islands seeded from awake bodies.
                        if (hinge.limitEnabled && hinge.motorEnabled
                                && (speed > 0.0F && angle >= upper || speed < 0.0F && angle <= lower)) {
                            float reversed = -speed;
                            Body wakeA = hinge.bodyA;
                            if ((wakeA.flags & 2) == 0) {
                                wakeA.flags |= 2;
                                wakeA.sleepTime = 0.0F;
                            }
                            Body wakeB = hinge.bodyB;
                            if ((wakeB.flags & 2) == 0) {
                                wakeB.flags |= 2;
                                wakeB.sleepTime = 0.0F;
                            }
                            hinge.motorSpeed = reversed;
                        }
                    }
                }
            }

            // The slingshot and camera update after the physics step, so this frame's new body
            // positions are in place when they run.
            current.slingshot.update();
            current.camera.update();
            // applyGravity receives the level's gravity fields and multiplier. When it returns
            // true, the actor is destroyed.
            for (int index = 0; index < current.bodies.size; index++) {
                if (((LevelBlock) current.bodies.elements[index]).applyGravity(current.gravityFields, current.gravityMultiplier)) {
                    Object[] items = current.bodies.elements;
                    current.destroyBody(index);
                }
            }
            current.updateFrame();

            // The live goal and controllable counts set the odds of the random timers below. The
            // more such actors there are, the less often each one triggers.
            int goalCount = 0;
            for (int index = 0; index < current.bodies.size; index++) {
                LevelBlock actor = (LevelBlock) current.bodies.elements[index];
                if (actor != null && actor.body != null && actor.isLevelGoal()) {
                    goalCount++;
                }
            }
            float activeGoals = goalCount;

            int birdCount = 0;
            for (int index = 0; index < current.bodies.size; index++) {
                LevelBlock actor = (LevelBlock) current.bodies.elements[index];
                if (actor != null && actor.body != null && actor.isControllable()) {
                    birdCount++;
                }
            }
            float activeBirds = birdCount;

            // Per-actor pass. Actors still in play run fuse timers, random timers and hops, while
            // actors that are out of bounds or stuck may be removed.
            for (int index = 0; index < current.bodies.size; index++) {
                LevelBlock actor = (LevelBlock) current.bodies.elements[index];
                if (actor != null && actor.body != null) {
                    if (!actor.isOutOfBounds() && !actor.isStuck()) {
                        // A positive timerDuration arms a fuse that adds 33 per frame. When it
                        // runs out, a black bird leaves a blast at its body position in the first
                        // free smoke slot (none if all ten are taken), and the actor is destroyed
                        // either way.
                        if (actor.timerDuration > 0) {
                            actor.timerElapsed += 33;
                            if (actor.timerElapsed >= actor.timerDuration) {
                                if (actor.isBlackBird()) {
                                    Body body = actor.body;
                                    Point bodyPosition = body.transform.position;
                                    float blastX = bodyPosition.x;
                                    float blastY = bodyPosition.y;
                                    GameLevel owner = current;
                                    for (int slot = 0; slot < owner.smokeEffects.length; slot++) {
                                        if (owner.smokeEffects[slot] == null) {
                                            owner.smokeEffects[slot] = new EmitterSettings(1, blastX, blastY);
                                            break;
                                        }
                                    }
                                }
                                current.destroyBody(index);
                            }
                        }
                        if (actor != null && actor.body != null) {
                            if (actor.isControllable() && !actor.exploding && index == current.selectedIndex) {
                                actor.isBasicBird();
                            }
                            // bonusTime counts down by 33 per frame. Once it is spent, an actor
                            // that is not selected and has no scoreBonus running may start a new
                            // 300 period at random. For nextFloat values spread over [0, 1), the
                            // chance per frame is 33 / (1000 × (n + 1)), with n the live bird
                            // count, or the goal count for a goal. With two birds that is 33 /
                            // 3000, about 1.1%.
                            if (actor.bonusTime > 0) {
                                actor.bonusTime -= 33;
                            } else if (actor.scoreBonus <= 0 && index != current.selectedIndex) {
                                if (actor.isControllable()
                                        && Platform.random.nextFloat() * 1000.0F * (activeBirds + 1.0F) < 33.0F) {
                                    actor.bonusTime = 300;
                                } else if (actor.isLevelGoal()
                                        && Platform.random.nextFloat() * 1000.0F * (activeGoals + 1.0F) < 33.0F) {
                                    actor.bonusTime = 300;
                                }
                            }
                            // scoreBonus runs down by 33 the same way. When neither timer is
                            // running and the level is not won, a bird off the sling or a goal may
                            // start a 750 period, with chance 33 / (1500 × (n + 1)). Sound 3 plays
                            // for a bird only while camera.position ≤ 0 and the slingshot is not
                            // being dragged, and for a goal only at camera.position ≥ 10000.
                            if (actor.scoreBonus > 0 && index != current.selectedIndex) {
                                actor.scoreBonus -= 33;
                            } else if (actor.bonusTime <= 0 && !current.won) {
                                if (actor.isControllable() && !actor.onSling
                                        && Platform.random.nextFloat() * 1500.0F * (activeBirds + 1.0F) < 33.0F) {
                                    actor.scoreBonus = 750;
                                    if (current.camera.position <= 0.0F && !current.slingshot.dragging) {
                                        actor.playHitSound((short) 3);
                                    }
                                } else if (actor.isLevelGoal()
                                        && Platform.random.nextFloat() * 1500.0F * (activeGoals + 1.0F) < 33.0F) {
                                    actor.scoreBonus = 750;
                                    if (current.camera.position >= 10000.0F) {
                                        actor.playHitSound((short) 3);
                                    }
                                }
                            }
                            // Waiting birds hop now and then
                            if (actor.isControllable() && actor.waiting && !actor.onSling) {
                                Body body = actor.body;
                                // Only a body without the awake bit hops, with a chance of 33 /
                                // 3000 ≈ 1.1% per frame. The impulse is jump × mass along y, with
                                // jump in (−15, −10], so for a body whose inverse mass is 1 / mass
                                // its y velocity changes by jump whatever it weighs.
                                if ((body.flags & 2) != 2 && Platform.random.nextFloat() * 3000.0F < 33.0F) {
                                    float jump = -(10.0F + Platform.random.nextFloat() * 5.0F);
                                    float sideways = 0.0F;
                                    float lift = jump * actor.body.mass;
                                    actor.body.applyLinearImpulse(new Point(0.0F, lift), actor.body.transform.position);
                                }
                            }
                        }
                    } else if (!actor.isControllable() || !actor.waiting && !actor.onSling) {
                        current.destroyBody(index);
                    }
                }
            }
            current.updateFrame();

            GameLevel blastOwner = current;
            // Each pending blast loses 33 per frame. When it reaches zero it acts on nearby actors
            // once, spawns 20 particles, plays sound 32 and frees its slot.
            for (int slot = 0; slot < blastOwner.smokeEffects.length; slot++) {
                if (blastOwner.smokeEffects[slot] != null) {
                    EmitterSettings explosion = blastOwner.smokeEffects[slot];
                    ObjectList targets = blastOwner.bodies;
                    int hits = 0;
                    explosion.elapsed -= 33.0F;
                    boolean detonated;
                    if (explosion.elapsed <= 0.0F) {
                        for (int index = 0; index < targets.size; index++) {
                            LevelBlock actor = (LevelBlock) targets.elements[index];
                            // The whole condition reduces to !isControllable(), so only
                            // non-controllable actors are pushed or damaged.
                            if (actor != null && actor.body != null && (!actor.isControllable() || !actor.waiting)
                                    && !actor.isControllable()) {
                                Body body = actor.body;
                                Point bodyPosition = body.transform.position;
                                float dx = bodyPosition.x - explosion.x;
                                float dy = bodyPosition.y - explosion.y;
                                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                                // spread serves as the push radius and speed as the damage radius,
                                // as they are used here.
                                float pushRadius = explosion.spread;
                                float damageRadius = explosion.speed;
                                if (distance <= pushRadius) {
                                    // Push strength falls off as range / distance, along the
                                    // direction from the blast to the body. Example: range 100 at
                                    // distance 4 gives an impulse of length 25, applied at the
                                    // body's centre of mass.
                                    float strength = explosion.range / distance;
                                    Point push = new Point(dx, dy);
                                    push.length();
                                    push.normalize();
                                    push.scale(strength);
                                    actor.body.applyLinearImpulse(push, actor.body.sweep.center);
                                }
                                if (distance <= damageRadius) {
                                    // Damage is lifetime divided by the distance truncated to an
                                    // int and raised to at least 1. Example: distance 3.7 gives
                                    // lifetime / 3, and any distance under 2 gives the full
                                    // lifetime.
                                    actor.applyDamage(explosion.lifetime / Math.max(1.0F, (int) distance), false, false);
                                }
                            }
                        }
                        detonated = true;
                    } else {
                        detonated = false;
                    }
                    if (detonated) {
                        blastOwner.particles.spawn(20, blastOwner.smokeEffects[slot].x, blastOwner.smokeEffects[slot].y, 1.0F, 1.0F);
                        int kind = blastOwner.smokeEffects[slot].type;
                        SoundManager.playOn(32, true);
                        blastOwner.smokeEffects[slot] = null;
                    }
                }
            }
            current.particles.update();

            // Count one unused bird per bonus tick
            if (current.won) {
                // bonusTimer starts at 3000 when the level is won, so the first bird is counted
                // after 91 frames (91 × 33 = 3003). Each later bird waits 1000, about 31 frames.
                // When no waiting, uncounted bird is left, bonusDone lets the next end check show
                // the results.
                current.bonusTimer -= 33.0F;
                if (current.bonusTimer <= 0.0F) {
                    boolean countedOne = false;
                    for (int index = 0; index < current.bodies.size; index++) {
                        LevelBlock actor = (LevelBlock) current.bodies.elements[index];
                        if (actor == null || actor.body == null || !actor.isControllable() || !actor.waiting || actor.counted) {
                            continue;
                        }
                        // counted stops the same bird from scoring twice. Each bird adds 10000
                        // through the controller held in GameplayScreen.sharedState and refills
                        // its scoreCountdown, the same two steps addScore performs.
                        actor.counted = true;
                        actor.scoreBonus = 750;
                        GameController controller = GameplayScreen.sharedState;
                        controller.scoreCountdown = 15000;
                        controller.world.score += 10000;
                        Body body = actor.body;
                        Point bodyPosition = body.transform.position;
                        // Trail particles of the bird's type appear at the body's position shifted
                        // by −2 in y.
                        current.particles.spawn(ParticleSystem.birdTrailType(actor), bodyPosition.x, bodyPosition.y - 2.0F, 1.0F, 1.0F);
                        countedOne = true;
                        break;
                    }
                    if (countedOne) {
                        current.bonusTimer = 1000.0F;
                    } else {
                        current.bonusDone = true;
                    }
                }
            }
        }

        // The level counts as settled when every live actor is at rest within tolerance 5 and no
        // controllable is in flight, meaning each one is waiting or stuck.
        GameLevel settledLevel = world;
        boolean allSettled = true;
        for (int index = 0; index < settledLevel.bodies.size; index++) {
            LevelBlock actor = (LevelBlock) settledLevel.bodies.elements[index];
            if (actor != null && actor.body != null) {
                if (!actor.isAtRest(5.0F)) {
                    allSettled = false;
                    break;
                }
                if (actor.isControllable() && !actor.waiting && !actor.isStuck()) {
                    allSettled = false;
                    break;
                }
            }
        }

        // Plays once per level, on the first update after prepareLevel. Drag zooming is held off
        // until this has run.
        if (startSoundPending) {
            SoundManager.play(29);
            startSoundPending = false;
        }

        GameLevel checkedLevel = world;
        boolean birdWaiting = false;
        for (int index = 0; index < checkedLevel.bodies.size; index++) {
            LevelBlock actor = (LevelBlock) checkedLevel.bodies.elements[index];
            if (actor != null && actor.body != null && actor.isControllable() && (actor.waiting || actor.onSling)) {
                birdWaiting = true;
                break;
            }
        }
        // shotCountdown runs only while no bird is ready, or once every goal is gone. While birds
        // wait and goals remain, the player has unlimited time.
        if (birdWaiting) {
            boolean goalLeft = false;
            for (int index = 0; index < world.bodies.size; index++) {
                LevelBlock actor = (LevelBlock) world.bodies.elements[index];
                if (actor != null && actor.body != null && actor.isLevelGoal()) {
                    goalLeft = true;
                    break;
                }
            }
            if (!goalLeft) {
                shotCountdown -= 20;
            }
        } else {
            shotCountdown -= 20;
        }
        // addScore refills scoreCountdown to 15000, so the level cannot time out until 750 frames
        // have passed with no scoring.
        if (scoreCountdown > 0) {
            scoreCountdown -= 20;
        }
        // A timeout counts as settled, so a level whose bodies never fully come to rest still
        // ends.
        boolean timedOut = shotCountdown <= 0 && scoreCountdown <= 0;
        boolean levelSettled = allSettled || timedOut;

        boolean birdStillWaiting = false;
        for (int index = 0; index < world.bodies.size; index++) {
            LevelBlock actor = (LevelBlock) world.bodies.elements[index];
            if (actor != null && actor.body != null && actor.isControllable() && (actor.waiting || actor.onSling)) {
                birdStillWaiting = true;
                break;
            }
        }
        if (birdStillWaiting) {
            GameLevel scanned = world;
            LevelBlock actor;
            for (int index = 0; index < scanned.bodies.size
                    && ((actor = (LevelBlock) scanned.bodies.elements[index]) == null || actor.body == null || !actor.isLevelGoal()); index++) {
            }
        }

        // The first settled frame with no goals (as sampled at the top of update) ends play. Drag
        // zooming stops, the camera zoom and slingshot are reset, and gameOver blocks further
        // input.
        if (!goalsRemain && levelSettled && !gameOver) {
            dragY = zoomAnchorY;
            zooming = false;
            world.camera.resetZoom();
            gameOver = true;
            world.slingshot.reset();
        }
        // Camera state 2 is requested while play is over and the camera is away from position 0.
        // It is requested again only if the camera leaves that state.
        if (gameOver && levelSettled && world.camera.position != 0.0F && world.camera.state != 2) {
            world.camera.setState(2);
        }

        // Vertical drag zoom: dragY follows the pointer and zoomAnchorY is the point last zoomed
        // from. A drag must first move more than 12 pixels to start, and after that each move over
        // 3 pixels zooms by a third of it. Example: anchor 100 and pointer 80 only start zooming;
        // pointer 74 then zooms by 6 / 3 = 2 and moves the anchor to 74.
        int dragDistance = zoomAnchorY - dragY;
        if (!gameOver && !startSoundPending && MathUtil.abs(dragDistance) > (zooming ? 3 : 12)) {
            if (zooming && world != null && !world.slingshot.dragging) {
                world.camera.zoom(dragDistance / 3);
            }
            zooming = true;
            zoomAnchorY = dragY;
        }
        // endTimer is 0 while no ending is pending. Once set to 1 it grows by 33 per frame.
        if (endTimer > 0) {
            endTimer += 33;
        }
        // The end checks run about every 31 frames. The level is lost when goals remain and no
        // controllable is left, once endTimer passes 2000, which the checks first see at 1 + 33 ×
        // 62 = 2047. It is also lost at once when goals remain and no remaining bird is waiting or
        // on the sling. It is won with no goals left: at 3070, past 3000, won starts the bird
        // bonus, and the results follow once bonusDone is set.
        if (idleTimer > 1000) {
            if (levelSettled) {
                if (goalsRemain) {
                    boolean birdLeft = false;
                    for (int index = 0; index < world.bodies.size; index++) {
                        LevelBlock actor = (LevelBlock) world.bodies.elements[index];
                        if (actor != null && actor.body != null && actor.isControllable()) {
                            birdLeft = true;
                            break;
                        }
                    }
                    if (!birdLeft) {
                        if (endTimer < 2000) {
                            if (endTimer == 0) {
                                endTimer = 1;
                            }
                        } else {
                            ResultsScreen.levelWon = false;
                            SoundManager.play(28);
                            game.pushScreen(11);
                        }
                    } else {
                        boolean birdLeftToShoot = false;
                        for (int index = 0; index < world.bodies.size; index++) {
                            LevelBlock actor = (LevelBlock) world.bodies.elements[index];
                            if (actor != null && actor.body != null && actor.isControllable() && (actor.waiting || actor.onSling)) {
                                birdLeftToShoot = true;
                                break;
                            }
                        }
                        if (!birdLeftToShoot) {
                            ResultsScreen.levelWon = false;
                            SoundManager.play(28);
                            game.pushScreen(11);
                        }
                    }
                } else if (!world.won) {
                    if (endTimer < 3000) {
                        if (endTimer == 0) {
                            endTimer = 1;
                        }
                    } else {
                        world.won = true;
                        world.bonusTimer = 3000.0F;
                    }
                } else if (world.bonusDone) {
                    ResultsScreen.levelWon = true;
                    game.pushScreen(11);
                }
            }
            // Resetting here paces all end checks, so endTimer is only compared at these
            // intervals.
            idleTimer = 0;
        }
    }

    /** Display the simulation. */
    public final void render() {
        // averageFrameTime is an exponential average that gives the newest gap a weight of 0.2.
        // Example: an average of 30 and a gap of 40 give 0.8 × 30 + 0.2 × 40 = 32.
        long now = Platform.getElapsedTime();
        if (lastFrameTime == 0L) {
            lastFrameTime = now;
        } else {
            averageFrameTime = averageFrameTime * 0.8F + (now - lastFrameTime) * 0.2F;
            lastFrameTime = now;
        }

        DrawState.setStateFlag(0);
        DrawState.setStateFlag(1);

        GameLevel level = world;
        // This outer push encloses all level drawing and is popped after the foreground particles.
        // Each inner push and pop pair keeps one layer's transform changes out of the layers after
        // it.
        DrawState.pushMatrix();
        DrawState.pushMatrix();
        level.slingshot.drawBack();
        DrawState.popMatrix();
        level.particles.drawBackground();

        // Outline every marker as a blue circle
        for (int index = 0; index < level.gravityFields.size; index++) {
            LevelBlock marker = (LevelBlock) level.gravityFields.elements[index];
            float radius = marker.gravityRadius;
            DrawState.pushMatrix();
            DrawState.translate(marker.startX, marker.startY);
            DrawState.setColor(-16776961);
            DrawState.setDrawMode(1);
            // 25 segments of π/12 (15°) each cover 375°, so the outline closes with a short
            // overlap. Each segment adds its start and end points, scaled by the marker's
            // gravityRadius around its start position.
            for (int segment = 0; segment < 25; segment++) {
                float startX = (float) Math.cos(segment * 3.1415927F / 12.0F) * radius;
                float startY = (float) Math.sin(segment * 3.1415927F / 12.0F) * radius;
                float endX = (float) Math.cos((segment + 1) * 3.1415927F / 12.0F) * radius;
                float endY = (float) Math.sin((segment + 1) * 3.1415927F / 12.0F) * radius;
                DrawState.addPoint(startX, startY);
                DrawState.addPoint(endX, endY);
            }
            DrawState.clearDrawMode();
            DrawState.setColor(-1);
            DrawState.popMatrix();
        }
        for (int index = 0; index < level.bodies.size; index++) {
            ((LevelBlock) level.bodies.elements[index]).draw();
            // The y position of a ground actor's body becomes level.cameraY. With several ground
            // actors, the last one drawn wins.
            if (((LevelBlock) level.bodies.elements[index]).isGround()) {
                level.cameraY = ((LevelBlock) level.bodies.elements[index]).body.transform.position.y;
            }
        }
        DrawState.pushMatrix();
        level.slingshot.drawFront();
        DrawState.popMatrix();

        DrawState.pushMatrix();
        DrawState.scale(0.3125F);
        TrackRenderer.drawWavesDefault();
        DrawState.popMatrix();

        level.particles.drawForeground();
        DrawState.popMatrix();
        LevelCamera.idle();
    }

    /**
     * Handles a pointer or key event while the level is running.
     *
     * @param vx
     * x screen coordinate of the event
     * @param vy
     * y screen coordinate of the event
     */
    public final void handleEvent(int event, int vx, int vy) {
        // All input is ignored once play is over.
        if (gameOver) {
            return;
        }
        // v holds the event position as floats. Every path past this point reaches the trimPool
        // call at the end.
        Point v = Point.obtain();
        v.set(vx, vy);
        switch (event) {
            // Move: the slingshot follows the pointer in world coordinates, or in raw screen
            // coordinates when LevelData.inputMode is 2. The camera gets the drag x, and unless
            // the sling is held, dragY tracks the pointer for the drag zoom in update.
            case 67: {
                int x = (int) v.x;
                int y = (int) v.y;
                GameLevel level = world;
                if (LevelData.inputMode != 2) {
                    level.slingshot.updateDrag(level.camera.toWorldX(x), level.camera.toWorldY(y));
                }
                if (LevelData.inputMode == 2) {
                    level.slingshot.updateDrag(x, y);
                }
                level.camera.setDragPos((float) x);
                if ((world != null)
                        && !world.slingshot.dragging) {
                    dragY = vy;
                }
                break;
            }
            // Press: a press the slingshot does not accept starts a camera pan from this x. Drag
            // zooming is switched off, so the 12-pixel threshold applies again to the next drag.
            case 64: {
                int downX = (int) v.x;
                int downY = (int) v.y;
                GameLevel level = world;
                if (LevelData.inputMode != 2) {
                    level.slingshot.onPress(level.camera.toWorldX(downX), level.camera.toWorldY(downY));
                }
                if (!level.slingshot.onPress(level.camera.toWorldX(downX), level.camera.toWorldY(downY))) {
                    level.camera.beginDrag(downX);
                }
                zooming = false;
                break;
            }
            // Release: after endTouch, if the sling is not held, both dragY and the zoom anchor
            // are set to the release y, so the next drag starts with no pending zoom.
            case 65:
                endTouch(v.x, v.y);
                if ((world != null)
                        && !world.slingshot.dragging) {
                    dragY = vy;
                    zoomAnchorY = vy;
                    zooming = false;
                }
                break;
            // Events 69 and 68 zoom the camera by +1 and −1 steps, but only while the sling is not
            // held.
            case 69:

                if (!world.slingshot.dragging) {
                    world.camera.zoom(1);
                }
                break;
            case 68:

                if (!world.slingshot.dragging) {
                    world.camera.zoom(-1);
                }
                break;
            default:
                break;
        }
        Point.trimPool(1);
    }

    /**
     * A release goes first to a selected bird: the first release sets abilityState to 1, and a
     * later one clears the selection and asks the camera for state 2. With nothing selected, a
     * release the slingshot accepts deactivates the camera, and any other release ends the camera
     * pan at this x.
     */
    private void endTouch(float x, float y) {

        if (world.selectedIndex >= 0) {
            if (world.abilityState == 0) {
                world.abilityState = 1;
            } else {

                world.selectedIndex = -1;
                world.camera.setState(2);
            }
        } else if (world.slingshot.onRelease(world.camera.toWorldX(x),
                world.camera.toWorldY(y))) {
            world.camera.active = false;
        } else {
            world.camera.endDrag(x);
        }
    }

    /**
     * Adds points to the level score and refills scoreCountdown to 15000, holding off the timeout
     * in update for another 750 frames. A level must exist, since world is read without a check.
     */
    public final void addScore(int points) {

        scoreCountdown = 15000;
        world.score += points;
    }

    /** Smoothed time between frames */
    private static float averageFrameTime;

    /**
     * Set by prepareLevel and cleared by the first update after it.
     */
    private boolean startSoundPending;

    /**
     * Zero while no level end is pending. Update sets it to 1 and then adds 33 per frame.
     */
    private int endTimer = 0;

    /**
     * Game time since the last end check, 33 per update. The checks run once this passes 1000.
     */
    private int idleTimer;

    /**
     * Set once play ends. From then on handleEvent ignores input and the end-of-play block does
     * not run again.
     */
    private boolean gameOver;

    public int mouseX, threeStarScore;
    public int twoStarScore;
    /**
     * Bit 0 red, 1 small blue, 2 yellow, 3 basic and 4 black, as set by prepareLevel.
     */
    public int birdKindMask;

    /**
     * Counts down by 20 per update. Both this and shotCountdown must reach zero for the level to
     * time out.
     */
    private int scoreCountdown;
    /**
     * Refilled to 15000 by reset. Update lowers it by 20 while no bird is ready or no goal is
     * left.
     */
    int shotCountdown;
    /**
     * Pointer y from the latest move or release, compared with zoomAnchorY to measure a zoom drag.
     */
    private int dragY = 0;
    private int zoomAnchorY = 0;
    /**
     * True once a drag has passed the 12-pixel start threshold. Later moves then need only 3
     * pixels to zoom.
     */
    private boolean zooming = false;
}
