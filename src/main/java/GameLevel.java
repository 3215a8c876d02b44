/**
 * Holds one level's physics world together with its blocks, gravity sensors, joint records,
 * slingshot, particle system and ten smoke slots, and acts as the world's contact listener. The
 * constructor builds an empty world whose gravity pulls toward +y; the caller then fills bodies
 * and sets jointDefinitions before calling loadLevel, which puts blocks in the world, builds
 * joints by block name and places the slingshot at the first bird. updateFrame runs each frame on
 * the bird at selectedIndex, driven by abilityState (1 fires the ability, then 2), and also feeds
 * the flame and ring trails. destroyBody takes a block's body out of the world while its entry
 * stays in bodies, so stored indices stay valid. preSolve decides per step which touching pairs
 * collide and deal damage.
 */
public final class GameLevel
{
    public World world;
    public LevelCamera camera;
    /**
     * 1 means the selected bird's ability fires on the next updateFrame, which then sets 2;
     * deselecting sets it back to 0.
     */
    public int abilityState;
    public int stage;
    public ParticleSystem particles;
    /**
     * Each child is one joint, read by loadLevel through the keys type, end1, end2, coordType, x1,
     * y1, x2 and y2; it must be set before loadLevel runs.
     */
    public DataNode jointDefinitions;
    public boolean paused;
    public float gravityMultiplier = 1;

    /**
     * Holds LevelBlock entries; selectedIndex and the trail indices point into this list, and
     * entries are only appended here, never removed.
     */
    public ObjectList bodies;
    /**
     * Filled by loadLevel with the blocks that report themselves as gravity sensors.
     */
    public ObjectList gravityFields;
    /**
     * Gets one LevelJoint per definition whose type is not 5; for a type other than 1, 2 or 3 the
     * record is added with its joint left unset.
     */
    public ObjectList jointDescriptors = new ObjectList();
    public Slingshot slingshot;
    /**
     * destroyBody fills the first null slot; once all ten are taken, no further smoke is added.
     */
    public EmitterSettings[] smokeEffects;
    public PhysicsResolver contactListener;
    public boolean won = false;
    public int score;
    public boolean bonusDone;
    public float bonusTimer;

    public float cameraX = 0;
    public float cameraY;

    /**
     * Index into bodies of the bird being controlled, or -1 when there is none.
     */
    public int selectedIndex = -1;

    // Indices of bodies trailing a flame or ring effect
    private int flameTrailIndex = -1;
    /**
     * Either one is set back to -1 by updateFrame once its block has collided or its list entry is
     * null.
     */
    private int ringTrailIndex = -1;

    public GameLevel()
    {
        // Gravity of 20 along +y means larger y is lower in this level, which is why the slingshot
        // below sits at a smaller y than the bird.
        world = new World(new Point(0, 20), true);
        // Registering this object makes the world call beginContact, endContact and preSolve below
        // during its steps.
        world.contactManager.listener = this;
        contactListener = new PhysicsResolver();

        world.reset();
        bodies = null;
        gravityFields = null;
        particles = null;
        smokeEffects = null;

        // All lists start empty; the caller has to add the level's blocks to bodies between
        // construction and loadLevel.
        bodies = new ObjectList();
        gravityFields = new ObjectList();
        particles = new ParticleSystem(this);
        smokeEffects = new EmitterSettings[10];
        stage = 0;
        won = false;
        paused = false;
    }

    /**
     * Puts every block but the gravity sensors into the world, builds the joints from jointDefinitions's children
     * and places the slingshot. The joint code looks up bodies by name in the bodies list, so
     * blocks must be in the world before any joint is made.
     */
    public final void loadLevel()
    {
        LevelBlock block = new LevelBlock();

        // Start the list with an empty block
        bodies.add(block);
        // The blank block appended above is last in the list, so this loop visits it as well.
        for (int i = 0; i < bodies.size(); i++)
        {
            block = (LevelBlock)bodies.get(i);

            // Gravity sensors are only queued in gravityFields here; their bodies are not added to
            // the world in this loop.
            if (block.isGravitySensor())
            {
                // The sensor also stays in bodies, so later lookups by name still see it.
                gravityFields.add(block);
            }
            else
            {
                block.addToWorld(world);
            }
        }

        // Create joints
        Body bodyA;
        Body bodyB;

        LevelJoint jointItem;

        for (int i = 0; i < jointDefinitions.getCount(); i++)
        {
            DataNode joint = jointDefinitions.getChild(i);

            // Missing keys fall back to type 0, coordType 0 and zero coordinates.
            int jointType = joint.getIntOrDefault("type", 0);
            String end1 = joint.getStringOrDefault("end1", "");
            String end2 = joint.getStringOrDefault("end2", "");
            int coordType = joint.getIntOrDefault("coordType", 0);
            float x1 = joint.getFloatOrDefault("x1", 0);
            float x2 = joint.getFloatOrDefault("x2", 0);
            float y1 = joint.getFloatOrDefault("y1", 0);
            float y2 = joint.getFloatOrDefault("y2", 0);


            joint.getStringOrDefault("name", "");
            coordType = joint.getIntOrDefault("coordType", 0);
            jointType = joint.getIntOrDefault("type", 0);
            x1 = joint.getFloatOrDefault("x1", 0);
            x2 = joint.getFloatOrDefault("x2", 0);
            y1 = joint.getFloatOrDefault("y1", 0);
            y2 = joint.getFloatOrDefault("y2", 0);
            end1 = joint.getStringOrDefault("end1", "");
            end2 = joint.getStringOrDefault("end2", "");

            // Allocate a new item slot
            jointItem = new LevelJoint();

            // Find the objects at each end of the joint
            bodyA = null;
            // Takes the first block in list order whose typeName equals end1 exactly; with
            // duplicate names the earliest wins, and with no match bodyA stays null.
            for (int j = 0; j < bodies.size(); j++)
            {
                block = (LevelBlock)bodies.get(j);

                if (block.typeName.compareTo(end1) == 0)
                {
                    bodyA = block.body;
                    break;
                }
            }
            bodyB = null;
            for (int j = 0; j < bodies.size(); j++)
            {
                block = (LevelBlock)bodies.get(j);

                if (block.typeName.compareTo(end2) == 0)
                {
                    bodyB = block.body;
                    break;
                }
            }

            // Type 1 builds a distance joint, 2 a weld and 3 a revolute joint; any other type gets
            // a record with no joint.
            jointItem.type = jointType;

            // Distance joint
            if (jointType == 1)
            {
                DistanceJointDef djd = new DistanceJointDef();
                Point p1 = new Point();
                Point p2 = new Point();
                Point diff = new Point();

                // Get other settings
                float freq = joint.getFloatOrDefault("frequency", 4);
                float damp = joint.getFloatOrDefault("dampingRatio", 0.5f);
                boolean collideConnected = (joint.getStringOrDefault("collideConnected", "").compareTo("true") == 0);

                djd.frequency = freq;
                djd.dampingRatio = damp;
                djd.collideConnected = collideConnected;

                // Find the objects at each end of the joint
                bodyA = null;
                for (int j = 0; j < bodies.size(); j++)
                {
                    block = (LevelBlock)bodies.get(j);

                    if (block.typeName.compareTo(end1) == 0)
                    {
                        bodyA = block.body;
                        break;
                    }
                }
                bodyB = null;
                for (int j = 0; j < bodies.size(); j++)
                {
                    block = (LevelBlock)bodies.get(j);

                    if (block.typeName.compareTo(end2) == 0)
                    {
                        bodyB = block.body;
                        break;
                    }
                }

                djd.bodyA = bodyA;
                djd.bodyB = bodyB;
                // Both anchors start at the body origins, which coordType 0 keeps unchanged.
                djd.localAnchorA.set(0, 0);
                djd.localAnchorB.set(0, 0);

                // Compute the length
                if (coordType == 0)
                {
                    // Get the attachment points in world coordinates.
                    Point worldA = djd.bodyA.toWorldPoint(djd.localAnchorA);
                    diff.set(djd.bodyB.toWorldPoint(djd.localAnchorB));

                    // Get a vector pointing from anchor1 to anchor2.
                    diff.subtract(worldA);

                    // With origins at (0,0) and (3,4) the rope length is 5, the origin distance at
                    // load time.
                    djd.length = diff.length();
                }
                else if (coordType == 1)
                {
                    // Get the attachment points in world coordinates.
                    Point worldA = djd.bodyA.toWorldPoint(djd.localAnchorA);
                    Point worldB = djd.bodyB.toWorldPoint(djd.localAnchorB);
                    p1.x = x1;
                    p1.y = y1;
                    p2.x = x2;
                    p2.y = y2;

                    // Get the attachment points in local coordinates.
                    djd.localAnchorA.set(p1.x - worldA.x, p1.y - worldA.y);
                    djd.localAnchorB.set(p2.x - worldB.x, p2.y - worldB.y);

                    // Get the distance
                    diff.set(p2);
                    diff.subtract(p1);

                    // Length is the distance between the two given points, so (12,5) and (12,9)
                    // give 4.
                    djd.length = diff.length();
                }
                else if (coordType == 2)
                {
                    // Get the attachment points in local coordinates.
                    djd.localAnchorA.x = x1;
                    djd.localAnchorA.y = y1;
                    djd.localAnchorB.x = x2;
                    djd.localAnchorB.y = y2;

                    //Compute the distance
                    diff.set(djd.bodyB.toWorldPoint(djd.localAnchorB));
                    diff.subtract(djd.bodyA.toWorldPoint(djd.localAnchorA));

                    djd.length = diff.length();
                }

                // Any other coordType leaves both anchors at the origins and the length at the
                // def's initial value.
                jointItem.joint = world.createJoint(djd);
            }

            // Weld joint
            if (jointType == 2)
            {
                WeldJointDef wjd = new WeldJointDef();
                Point p1;
                Point p2;
                Point diff;
                Point anchorPointW;

                // Find the bodies
                bodyA = null;
                for (int j = 0; j < bodies.size(); j++)
                {
                    block = (LevelBlock)bodies.get(j);

                    if (block.typeName.compareTo(end1) == 0)
                    {
                        bodyA = block.body;
                        break;
                    }
                }
                bodyB = null;
                for (int j = 0; j < bodies.size(); j++)
                {
                    block = (LevelBlock)bodies.get(j);

                    if (block.typeName.compareTo(end2) == 0)
                    {
                        bodyB = block.body;
                        break;
                    }
                }

                // Without both bodies the joint is skipped entirely
                if (bodyA == null || bodyB == null)
                {
                    continue;
                }

                // Get the attachment points in world coordinates
                p1 = bodyA.toWorldPoint(new Point(x1, y1));
                p2 = bodyB.toWorldPoint(new Point(x2, y2));

                // Anchor halfway between the two points
                diff = new Point(p2);
                diff.subtract(p1);
                diff.scale(0.5f);

                // Now create the joint normally
                bodyA = null;
                for (int j = 0; j < bodies.size(); j++)
                {
                    block = (LevelBlock)bodies.get(j);

                    if (block.typeName.compareTo(end1) == 0)
                    {
                        bodyA = block.body;
                        break;
                    }
                }
                bodyB = null;
                for (int j = 0; j < bodies.size(); j++)
                {
                    block = (LevelBlock)bodies.get(j);

                    if (block.typeName.compareTo(end2) == 0)
                    {
                        bodyB = block.body;
                        break;
                    }
                }

                // Adding half of p2 - p1 back onto p1 gives the midpoint: p1 (0,0) and p2 (4,2)
                // give diff (2,1) and anchor (2,1).
                anchorPointW = new Point(diff.x + p1.x, diff.y + p1.y);

                wjd.bodyA = bodyA;
                wjd.bodyB = bodyB;
                // Both local anchors name the same world point, so the weld starts with no gap
                // between the bodies.
                wjd.localAnchorA.set(wjd.bodyA.toLocalPoint(anchorPointW));
                wjd.localAnchorB.set(wjd.bodyB.toLocalPoint(anchorPointW));
                // Using B's angle minus A's makes the current relative rotation the one the weld
                // holds.
                wjd.referenceAngle = bodyB.getAngle() - bodyA.getAngle();

                // Other joint properties
                wjd.collideConnected = (joint.getStringOrDefault("collideConnected", "").compareTo("true") == 0);

                jointItem.joint = world.createJoint(wjd);
            }

            // Revolute joint
            if (jointType == 3)
            {
                RevoluteJointDef rjd = new RevoluteJointDef();
                Body anchorBody;
                Point p1;

                // Find the objects at each end of the joint
                bodyA = null;
                for (int j = 0; j < bodies.size(); j++)
                {
                    block = (LevelBlock)bodies.get(j);

                    if (block.typeName.compareTo(end1) == 0)
                    {
                        bodyA = block.body;
                        break;
                    }
                }
                bodyB = null;
                for (int j = 0; j < bodies.size(); j++)
                {
                    block = (LevelBlock)bodies.get(j);

                    if (block.typeName.compareTo(end2) == 0)
                    {
                        bodyB = block.body;
                        break;
                    }
                }

                // Find the body in which the anchor point is located
                anchorBody = null;
                for (int j = 0; j < bodies.size(); j++)
                {
                    block = (LevelBlock)bodies.get(j);

                    if (block.typeName.compareTo(end1) == 0)
                    {
                        anchorBody = block.body;
                        break;
                    }
                }

                // Get the anchor point's coordinates
                p1 = anchorBody.toWorldPoint(new Point(x1, y1));

                rjd.bodyA = bodyA;
                rjd.bodyB = bodyB;
                rjd.localAnchorA.set(rjd.bodyA.toLocalPoint(p1));
                rjd.localAnchorB.set(rjd.bodyB.toLocalPoint(p1));
                // The angle here is A's minus B's, the reverse order of the weld above.
                rjd.referenceAngle = rjd.bodyA.getAngle() - rjd.bodyB.getAngle();

                // Other settings
                rjd.enableMotor = (joint.getStringOrDefault("motor", "").compareTo("true") == 0);
                float speed = joint.getFloatOrDefault("motorSpeed", 0);
                float torque = joint.getFloatOrDefault("maxTorque", 10000);

                rjd.motorSpeed = speed;
                rjd.maxMotorTorque = torque;
                rjd.enableLimit = (joint.getStringOrDefault("limit", "").compareTo("true") == 0);
                float lower = joint.getFloatOrDefault("lowerLimit", 0);
                float upper = joint.getFloatOrDefault("upperLimit", 3.1415927f);
                // Stored limits are shifted by pi, so the defaults 0 and pi become pi and 2pi.
                rjd.lowerAngle = lower + 3.1415927f;
                rjd.upperAngle = upper + 3.1415927f;

                // backAndForth is recorded only on the LevelJoint; nothing else here reads it.
                jointItem.backAndForth = (joint.getStringOrDefault("backAndForth", "").compareTo("true") == 0);
                rjd.collideConnected = (joint.getStringOrDefault("collideConnected", "").compareTo("true") == 0);

                jointItem.joint = world.createJoint(rjd);
            }

            // Add the joint to the list
            if (jointType != 5)
            {
                jointDescriptors.add(jointItem);
            }
        }

        // Create the slingshot at the first controllable block with start number 1
        for (int i = 0; i < bodies.size(); i++)
        {
            block = (LevelBlock)bodies.get(i);
            block.isControllable();

            if (block.isControllable() && block.startNumber == 1)
            {
                // Create the slingshot
                LevelBlock sling = new LevelBlock("Slingshot", "Slingshot", block.bodyDef.position.x, block.bodyDef.position.y - 8.5f + block.body.fixtureList.shape.radius);
                bodies.add(sling);
                sling.addToWorld(world);
                // Only the first match gets a slingshot; with no match, slingshot stays null.
                slingshot = new Slingshot(this, sling);
                break;
            }
        }
    }

    /**
     * Runs the effects for the selected bird and the trail effects for one frame. abilityState 1
     * fires the bird's one-off action and moves to abilityState 2.
     */
    public final void updateFrame()
    {
        LevelBlock body = null;

        if (selectedIndex >= 0)
        {
            // A null entry at this index is handled like a lost bird further below.
            body = (LevelBlock)bodies.get(selectedIndex);
        }

        if (body != null)
        {
            // The ability applies only while the bird still has a body, is controllable and has
            // not collided; a black bird is exempt from the collision test.
            if (body.body != null && body.isControllable() && (body.hasNotCollided() || body.isBlackBird()))
            {
                if (abilityState == 1)
                {
                    // Make it fly!
                    if (!body.exploding || body.isBlackBird())
                    {
                        // Shortens a black bird's timer to 100 while keeping the elapsed fraction:
                        // 150 of 300 becomes 50 of 100, and a duration of 0 or less resets elapsed
                        // to 0. A duration already in (0,100] skips this branch and goes on to the
                        // tests below.
                        if (body.isBlackBird() && (body.timerDuration <= 0 || body.timerDuration > 100))
                        {
                            if (body.timerDuration > 0)
                            {
                                body.timerElapsed = 100 * (body.timerElapsed / body.timerDuration);
                            }
                            else
                            {
                                body.timerElapsed = 0;
                            }
                            body.timerDuration = 100;
                        }
                        else if (body.isYellowBird())
                        {
                            // Push the body along its velocity to speed it up
                            float force = -46.25f * body.body.getMass();
                            Point p = new Point(body.body.getLinearVelocity());
                            p.normalize();
                            p.scale(-force);
                            body.body.applyLinearImpulse(p, body.body.getWorldCenter());
                        }
                        else if (body.isSmallBlueBird())
                        {
                            body.boostVelocity();

                            // Spawn two more birds, one on each side of the flight path
                            float spawnSpacing = 7;
                            float velX = body.body.getLinearVelocity().x;
                            float velY = body.body.getLinearVelocity().y;
                            // This speed divides the side vector below; a bird with zero
                            // velocity gets no side vector.
                            float speed = (float)Math.sqrt(velX * velX + velY * velY);
                            float x = body.body.getPosition().x;
                            float y = body.body.getPosition().y;
                            float sideY = speed > 0 ? -velX / speed : 0;
                            float sideX = speed > 0 ? velY / speed : 0;

                            // The side vector is the velocity turned a quarter turn: velocity
                            // (3,4) gives speed 5 and side (0.8,-0.6). Each clone starts one unit
                            // to one side and flies with 7 times the side vector added to or taken
                            // from the velocity.
                            LevelBlock block = new LevelBlock(body, world, x - sideX, y - sideY);
                            Body cloneBody = block.body;
                            cloneBody.setLinearVelocity(new Point(velX - spawnSpacing * sideX, velY - spawnSpacing * sideY));
                            block.canSplit = false;
                            cloneBody.flags &= ~0x10;
                            cloneBody.wake();
                            // Copies the block's restitution and friction onto the clone's first
                            // fixture.
                            cloneBody.fixtureList.restitution = block.restitution;
                            cloneBody.fixtureList.friction = block.friction;
                            // Appending keeps every stored index, such as selectedIndex, pointing
                            // at the same entry.
                            bodies.add(block);

                            block = new LevelBlock(body, world, x + sideX, y + sideY);
                            cloneBody = block.body;
                            cloneBody.setLinearVelocity(new Point(velX + spawnSpacing * sideX, velY + spawnSpacing * sideY));
                            block.canSplit = false;
                            cloneBody.flags &= ~0x10;
                            cloneBody.wake();
                            cloneBody.fixtureList.restitution = block.restitution;
                            cloneBody.fixtureList.friction = block.friction;
                            bodies.add(block);
                        }
                        else if (body.isBoomerangBird())
                        {
                            // Reverses and scales the horizontal speed, then clamps it to
                            // [-50,50]: vx 40 gives -60, which becomes -50.
                            body.targetVelocityX = body.body.getLinearVelocity().x * -1.5f;
                            body.targetVelocityX = Math.max(-50, Math.min(50, body.targetVelocityX));
                            body.targetVelocityY = 1;
                        }
                        else if (body.isBasicBird())
                        {
                            // Create an egg
                            Point p = body.body.getPosition();
                            // The egg starts one unit lower (larger y) and is then sent straight
                            // down at speed 100.
                            LevelBlock block = new LevelBlock("egg", "EggGranade", p.x, p.y + 1, 0, null);

                            block.addToWorld(world);
                            block.health = 3f;
                            block.body.setLinearVelocity(new Point(0, 100));
                            block.body.flags |= 8;

                            bodies.add(block);

                            // The current one also explodes
                            body.body.applyLinearImpulse(new Point(700, -1400), new Point(body.body.getPosition().x - 0.5f, body.body.getPosition().y));
                            body.exploding = true;
                            body.spriteOffsetX = 28;
                            body.spriteOffsetY = 33;
                        }
                    }
                    // A bird already marked exploding, such as the basic bird just above, gets
                    // neither sound nor puff.
                    if (!body.exploding)
                    {
                        Point p;

                        if (body.isYellowBird())
                        {
                            SoundManager.playOn(23, true);
                        }
                        else if (body.isBasicBird())
                        {
                            SoundManager.playOn(25, true);
                        }
                        else if (body.isSmallBlueBird())
                        {
                            SoundManager.playOn(21, true);
                        }
                        else if (body.isControllable() && !body.isBlackBird())
                        {
                            SoundManager.playOn(19, true);
                        }

                        if (!body.isRedBird())
                        {
                            p = body.body.getPosition();
                            particles.spawn(19, p.x, p.y, 1.0f, 1.0f);
                        }
                    }

                    // Marking the bird exploding makes the check above block any second use,
                    // except for a black bird.
                    if (body.isControllable())
                    {
                        body.exploding = true;
                    }

                    // Later frames take the else branch below until the bird is deselected.
                    abilityState = 2;
                }
                else
                {
                    // With abilityState 0 or 2, a flying bird leaves trail particles until it
                    // collides; a basic bird stops once its egg has been dropped.
                    boolean boost = false;

                    if (body.isBasicBird() && body.exploding)
                    {
                        boost = false;
                    }
                    else if (body.hasNotCollided())
                    {
                        boost = true;
                    }

                    if (boost)
                    {
                        Point p;

                        p = body.body.getPosition();
                        particles.spawn(16, p.x, p.y, 1.0f, 1.0f);
                    }
                }
            }
            else
            {
                // A bird that has lost its body, is not controllable or has collided (black birds
                // aside) is dropped: camera state 1 and a reset of the particles.
                selectedIndex = -1;
                abilityState = 0;
                camera.setState(1);
                particles.reset();
            }
        }
        else if (selectedIndex >= 0)
        {
            // Reached when the list entry at selectedIndex is null.
            selectedIndex = -1;
            abilityState = 0;
            camera.setState(1);
            particles.reset();
        }

        // Trail effect entries
        if (flameTrailIndex != -1)
        {
            body = (LevelBlock)bodies.get(flameTrailIndex);

            // The trail keeps spawning each frame until its block has collided or its entry is
            // null.
            if (body != null && !body.collided)
            {
                Point p = body.body.getPosition();
                particles.spawn(17, p.x, p.y, 1.0f, 1.0f);
            }
            else
            {
                flameTrailIndex = -1;
            }
        }
        if (ringTrailIndex != -1)
        {
            body = (LevelBlock)bodies.get(ringTrailIndex);

            if (body != null && !body.collided)
            {
                Point p = body.body.getPosition();
                particles.spawn(18, p.x, p.y, 1.0f, 1.0f);
            }
            else
            {
                ringTrailIndex = -1;
            }
        }
    }

    /**
     * Removes the block's body from the physics world and sets it to null, leaving the entry in
     * bodies; before that it adds smoke, score, particles and a hit sound, so the body must still
     * be present when this is called.
     */
    public final void destroyBody(int bodyIndex)
    {
        LevelBlock body = (LevelBlock)bodies.get(bodyIndex);

        // Add smoke
        if (body.isLevelGoal())
        {
            Point p = body.body.getPosition();

            for (int i = 0; i < smokeEffects.length; i++)
            {
                if (smokeEffects[i] == null)
                {
                    smokeEffects[i] = new EmitterSettings(0, p.x, p.y);
                    break;
                }
            }
        }
        else if (body.isPassive())
        {
            Point p = body.body.getPosition();

            for (int i = 0; i < smokeEffects.length; i++)
            {
                if (smokeEffects[i] == null)
                {
                    smokeEffects[i] = new EmitterSettings(2, p.x, p.y);
                    break;
                }
            }
        }
        // Score is added only for blocks that are not birds.
        if (!body.isControllable())
        {
            GameplayScreen.sharedState.addScore(body.scoreOnDestroy);
        }

        // Create sound
        Point p = body.body.getPosition();
        // Size comes from the block's own effect size.
        particles.spawn(body.particleType, p.x, p.y, body.getEffectSize(), 2.5f);

        if (body.isBomb())
        {
            p = body.body.getPosition();
            particles.spawn(27, p.x, p.y - 2, 1.0f, 1.0f);
        }

        if (body.hasDebrisEffect())
        {
            p = body.body.getPosition();
            particles.spawn(11, p.x, p.y - 1, 1.5f, 0.5f);
        }

        body.playHitSound((short)1);

        // Every position is read above before the body is destroyed; afterwards body.body is null,
        // which updateFrame treats as a lost bird when this block is selected.
        world.destroyBody(body.body);
        body.body = null;
    }

    /** Contact listener: a contact starts touching. */
    public final void beginContact(Contact contact)
    {
    }

    /** Contact listener: a contact stops touching. */
    public final void endContact(Contact contact)
    {
    }

    /**
     * Contact listener, each step while two parts touch: pairs that must not collide are turned
     * off for this step, the others deal their impact damage. A contact whose impact was met at a
     * time of impact in the last step (toi counted) keeps its velocities into this step and has
     * dealt that damage already.
     */
    public final void preSolve(Contact contact, ContactManifold oldManifold)
    {
        // Disabling affects only this step, so the test runs again on every step while the parts
        // touch.
        if (!PhysicsResolver.canCollide(contact, false))
        {
            contact.setEnabled(false);
        }
        else if (contact.toi == 0.0F)
        {
            // A contact that passes the filter but has a nonzero toi stays enabled and deals no
            // damage here.
            PhysicsResolver.resolveCollision(contact);
        }
    }
}
