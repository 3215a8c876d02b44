/**
 * A single block in the physics simulation: birds, structures, planets and
 * gravitation sensors.
 * <p>
 * Holds the body and fixture definitions, material properties, the health and
 * defence values, sprite rendering, damage handling and hit sounds.
 */
public final class LevelBlock {

    /**
     * Set only from the "specialty" setting. isBomb also requires that the block is not
     * controllable, so a controllable block marked BOMB does not count as a bomb.
     */
    private int specialty; // 1 = bomb
    /**
     * Stays null until addToWorld or the copying constructor creates it. Its userData then points
     * back at this block.
     */
    public Body body;
    /**
     * Lowered by applyDamage. applyGravity returns true as soon as health is zero or less, and
     * draw compares health with maxHealth as a percentage to pick a damage sprite.
     */
    public float health;
    /**
     * Health as configured, before any damage. draw treats it as 100 percent, and applyDamage uses
     * 15 percent of it to choose between its two hit-sound branches.
     */
    private float maxHealth;
    public int scoreBonus;
    /**
     * isStuck never reports a block as stuck while this is set.
     */
    public boolean onSling;
    /**
     * Set for every configured controllable block. While it is set, applyGravity skips the
     * gravitation pull, applyDamage returns health unchanged and isAtRest reports rest.
     */
    public boolean waiting;
    public boolean exploding;
    /**
     * For bird types 2 and 6, draw swaps in a destroyed sprite once this is set. applyDamage sets
     * it for type 2 and starts a 2000 timer at the same moment.
     */
    public boolean destroyed;
    /**
     * While false, applyGravity eases the velocity toward the target values. Once true, and while
     * not waiting, each applyGravity call adds 33 to timeSinceLaunch.
     */
    public boolean collided = false;
    public boolean counted;
    public boolean canSplit;
    public int bonusTime;

    public String typeName;
    private String blockId;
    private FixtureDef fixtureDef;
    public BodyDef bodyDef;

    /**
     * A sensor built from config gets no body definition, so addToWorld creates no body for it. It
     * acts only through startX, startY and the gravity values that applyGravity reads from the
     * planets list.
     */
    private boolean gravitySensor = false; // gravitation sensor block

    // gravitation sensor properties
    public float gravityRadius;
    /**
     * The pull falls linearly from gravityMax at the sensor centre to gravityMin at gravityRadius.
     * For example, with max 10, min 2 and radius 8, a body 4 away gets 10 - 4/8 * 8 = 6.
     */
    float gravityMin;
    public float gravityMax;
    /**
     * Sensor centre taken from the placement position rather than from a body, so the pull centre
     * never moves.
     */
    public float startX;
    public float startY;
    float gravityForce;
    float massMultiplier;
    private boolean ignoresBirds;

    /**
     * Controllable blocks get doubled gravity, bullet and fixed-rotation bodies, friction 10 with
     * restitution 0, a minimum of 2 damage per hit, and health that applyDamage never lowers below
     * 1.
     */
    private boolean controllable = false; // birds
    /**
     * A level goal scores 5000 by default, uses sound set 5 and is drawn in its own colour when it
     * has no sprite.
     */
    private boolean levelGoal;
    /**
     * Set only by the name-and-id constructor. draw returns without drawing anything for such a
     * block.
     */
    private boolean sleeping;
    /**
     * isPassive returns true when either this or locked is set. The config constructor sets it for
     * each non-sensor block that ends up neither controllable nor a level goal.
     */
    private boolean passive = false;
    private boolean locked = false;

    /**
     * Read from the level's "startNumber" setting with a default of 100, then narrowed to a byte.
     */
    public byte startNumber;

    // material properties
    public String damageFactorsName;
    public String materialName;
    public float friction;
    private float density;
    public float restitution;

    /**
     * applyGravity sets the body's linear velocity to this value once, instead of adding it, and
     * then clears the field.
     */
    private Point pendingImpulse;
    /**
     * applyDamage subtracts the rounded defence from the rounded damage. A negative defence makes
     * the block ignore all damage, and the ground's very large value keeps every hit below it.
     */
    public float defence;
    /**
     * The black bird's destroyed timer uses 2000. draw alternates sprites by the ratio
     * timerElapsed/timerDuration, and isStuck never reports stuck while the duration is above
     * zero.
     */
    public int timerDuration;
    public int timerElapsed;
    /**
     * applyGravity moves the X velocity toward its target by at most 2 per call in either
     * direction.
     */
    public float targetVelocityX; // -99999 means no target
    /**
     * The Y velocity is only ever lowered toward this target, by 2 per call, and only when the
     * target is negative.
     */
    public float targetVelocityY; // -99999 means no target
    /**
     * Configured blocks start at 100 and goals at 5000. "destroyedScoreInc" overrides the value,
     * first from the block settings and then from the level settings.
     */
    public int scoreOnDestroy = 0;
    /**
     * A value of zero or less makes draw fall back to drawing the shape: a filled circle for a
     * huge planet, quads for static bodies and outlines for the rest.
     */
    private int spriteId;
    private float scale = 1.0F;
    /**
     * Holds one or two entries that pair index by index with damageThresholds, which are health
     * percentages.
     */
    private int[] damageSpriteIds;
    private int[] damageThresholds;
    private byte birdTypeId = 0; // 1..6 birds, 7 egg grenade
    /**
     * Non-zero only for blocks whose body definition is static. It is computed once while the
     * shape is built and reused by applyDamage and getEffectSize.
     */
    private float cachedArea = 0.0F;
    /**
     * A value of -1 means not yet computed. Once computed for a polygon or circle it is at least
     * 1, because a ratio below 1 is inverted.
     */
    private float cachedAspect = -1.0F;
    public byte particleType = 0;
    private int stillTime = 0;
    private boolean ground;
    private boolean hugePlanet;
    /**
     * Index into SoundManager.soundSets, with -1 meaning no sounds. Group 0 of a set holds hit
     * sounds and group 1 destruction sounds.
     */
    private int soundSetIndex = -1;
    /**
     * Taken from elements 2 and 3 of the sprite list entry. draw shifts the image back by 0.40 of
     * each offset.
     */
    public int spriteOffsetX;
    public int spriteOffsetY;
    /**
     * Static, so it is shared by all blocks; each draw call overwrites it with the position of the
     * body being drawn.
     */
    private static Point cachedPosition;
    /**
     * Starts at -1 and grows by 33 per applyGravity call once the block has collided and is no
     * longer waiting. The first step therefore makes it 32, which is positive.
     */
    private float timeSinceLaunch = -1.0F;

    /**
     * Creates the ground block.
     */
    public LevelBlock() {
        // The ground is a static body at the origin whose defaults match the other constructors
        // apart from the body type.
        bodyDef = new BodyDef();
        bodyDef.position.set(0.0F, 0.0F);
        bodyDef.angle = 0.0F;
        bodyDef.allowSleep = true;
        bodyDef.awake = true;
        bodyDef.type = 0; // static
        bodyDef.active = true;
        bodyDef.gravityScale = 1.0F;
        bodyDef.bullet = false;

        fixtureDef = new FixtureDef();
        PolygonShape polygon = new PolygonShape();
        Point[] verts = new Point[4];
        // The box spans x from -125 to 375 and y from 0 to 10, which is 500 by 10 units in body
        // space.
        verts[0] = new Point(375.0F, 0.0F);
        verts[1] = new Point(375.0F, 10.0F);
        verts[2] = new Point(-125.0F, 10.0F);
        verts[3] = new Point(-125.0F, 0.0F);
        polygon.set(verts, 4);
        fixtureDef.shape = polygon;

        typeName = "Ground";
        blockId = "Ground";
        ground = true;
        // Any realistic hit rounds to a count below this value, so applyDamage returns before it
        // changes the ground's health.
        defence = 100000000.0F;
        health = 30.0F;
        maxHealth = health;
    }

    /**
     * Creates a static, sleeping block at the given position.
     */
    public LevelBlock(String name, String id, float x, float y) {
        // The body definition is first set to dynamic and later overwritten to static.
        typeName = name;
        blockId = id;
        bodyDef = new BodyDef();
        bodyDef.position.set(x, y);
        bodyDef.angle = 0.0F;
        bodyDef.allowSleep = true;
        bodyDef.awake = true;
        bodyDef.type = 2; // dynamic
        bodyDef.active = true;
        bodyDef.gravityScale = 1.0F;
        bodyDef.bullet = false;

        fixtureDef = new FixtureDef();
        PolygonShape polygon = new PolygonShape();
        Point[] verts = new Point[4];
        // A 2.5 by 12.5 box whose centre sits 15 units above the body origin.
        verts[0] = new Point(1.25F, 8.75F);
        verts[1] = new Point(1.25F, 21.25F);
        verts[2] = new Point(-1.25F, 21.25F);
        verts[3] = new Point(-1.25F, 8.75F);
        polygon.set(verts, 4);
        fixtureDef.shape = polygon;

        // draw skips sleeping blocks entirely.
        sleeping = true;
        bodyDef.type = 0; // static
        // A negative defence makes applyDamage return before any health change.
        defence = -1.0F;
        health = 100.0F;
        maxHealth = health;
    }

    /**
     * Creates a copy of the given block at the given position and adds its body to the world.
     */
    public LevelBlock(LevelBlock template, World world, float x, float y) {
        // The listed fields are copied. Fields not listed, such as the sensor values, damage
        // sprites, timers, startNumber and the ground, hugePlanet and sleeping flags, keep their
        // initial values.
        typeName = template.typeName;
        blockId = template.blockId;
        if (!gravitySensor && !sleeping) {
            boolean wasGround = this.ground;
        }
        this.birdTypeId = template.birdTypeId;
        this.damageFactorsName = template.damageFactorsName;
        this.defence = template.defence;
        this.health = template.health;
        this.spriteId = template.spriteId;
        this.scale = template.scale;
        this.controllable = template.controllable;
        this.passive = template.passive;
        this.locked = template.locked;
        this.levelGoal = template.levelGoal;
        this.density = template.density;
        this.materialName = template.materialName;
        this.friction = template.friction;
        this.restitution = template.restitution;
        this.maxHealth = template.maxHealth;
        if (template.pendingImpulse != null) {
            // The copy gets its own Point, so the two blocks do not share one pending velocity.
            this.pendingImpulse = new Point(template.pendingImpulse);
        }

        this.onSling = template.onSling;
        this.particleType = template.particleType;
        this.scoreOnDestroy = template.scoreOnDestroy;
        this.destroyed = template.destroyed;
        this.specialty = template.specialty;
        this.exploding = template.exploding;
        this.scoreBonus = template.scoreBonus;
        this.targetVelocityX = template.targetVelocityX;
        this.targetVelocityY = template.targetVelocityY;
        this.cachedArea = template.cachedArea;
        this.waiting = template.waiting;
        this.cachedAspect = template.cachedAspect;
        this.soundSetIndex = template.soundSetIndex;
        this.spriteOffsetX = template.spriteOffsetX;
        this.spriteOffsetY = template.spriteOffsetY;

        // The definitions are shared with the template rather than copied. Replacing the position
        // object therefore also changes the position seen through the template's bodyDef.
        this.bodyDef = template.bodyDef;
        this.bodyDef.position = new Point(x, y);
        this.fixtureDef = template.fixtureDef;

        if (this.bodyDef != null) {
            Body body;
            BodyDef bd = this.bodyDef;
            if ((world.flags & 2) == 2) {
                // the world is locked, no body can be created
                body = null;
            } else {
                Body b = new Body(bd, world);

                // Add to world doubly linked list.
                b.prev = null;
                // The new body becomes the head of the world's list, and the old head links back
                // to it.
                b.next = world.bodyList;
                if (world.bodyList != null) {
                    world.bodyList.prev = b;
                }
                world.bodyList = b;
                ++world.bodyCount;

                body = b;
            }

            this.body = body;
            // The fixture is created only after the body exists, because the fixture hangs on the
            // body just created.
            this.body.createFixture(this.fixtureDef);
            // The back-reference lets code holding a Body reach its LevelBlock.
            this.body.userData = this;
        }
    }

    /**
     * Create a full LevelBlock from config settings.
     * Sets up body def, fixture def, sprite, material, and ability flags.
     */
    public LevelBlock(String typeName, String bodyType, float x, float y, float angle, DataNode settings) {
        this.typeName = typeName;
        this.blockId = bodyType;

        DataNode blockSettings = null;
        // Block settings are looked up first in baseBlockLists and then in blockLists; the
        // first section with this id wins, and without one the block gets no body.
        for (int i = 0; i < ListRegistry.baseBlockLists.size && blockSettings == null; i += 1) {
            DataNode tmp = (DataNode) ListRegistry.baseBlockLists.elements[i];
            if (tmp.hasKey(this.blockId)) {
                blockSettings = tmp.getSection(this.blockId);
            }
        }

        for (int i = 0; i < ListRegistry.blockLists.size && blockSettings == null; i += 1) {
            DataNode tmp = (DataNode) ListRegistry.blockLists.elements[i];
            if (tmp.hasKey(this.blockId)) {
                blockSettings = tmp.getSection(this.blockId);
            }
        }
        if (blockSettings == null) {
            this.bodyDef = null;
        } else if (blockSettings.getStringOrDefault("sensorType", "").equals("gravitation")) {
            if (blockSettings != null) {
                // Base values come from the block settings; every number defaults to 1 and
                // ignoreBirds to its current value, which is false.
                gravityForce = blockSettings.getFloatOrDefault("gravitationForce", 1.0F);
                massMultiplier = blockSettings.getFloatOrDefault("massMultiplier", 1.0F);
                // Only the exact string "true" turns the flag on; any other value turns it off.
                ignoresBirds = blockSettings.getStringOrDefault("ignoreBirds", ignoresBirds ? "true" : "false").equals("true");
                gravityRadius = blockSettings.getFloatOrDefault("radius", 1.0F);
                gravityMin = blockSettings.getFloatOrDefault("gravitationMinForce", 1.0F);
                gravityMax = blockSettings.getFloatOrDefault("gravitationMaxForce", 1.0F);
            }
            // Each level setting overrides one value and falls back to the block value. For
            // example, a block radius of 8 with no "radius" in the level settings stays 8.
            gravityForce = settings.getFloatOrDefault("gravitationForce", gravityForce);
            massMultiplier = settings.getFloatOrDefault("massMultiplier", massMultiplier);
            ignoresBirds = settings.getStringOrDefault("ignoreBirds", ignoresBirds ? "true" : "false").equals("true");
            gravityRadius = settings.getFloatOrDefault("radius", gravityRadius);
            gravityMin = settings.getFloatOrDefault("gravitationMinForce", gravityMin);
            gravityMax = settings.getFloatOrDefault("gravitationMaxForce", gravityMax);
            this.startX = x;
            this.startY = y;
            // This branch builds no bodyDef, so the field stays null and addToWorld adds nothing
            // for a sensor.
            this.gravitySensor = true;

        } else {
            // When this block has no sprite, draw renders it as a filled circle sized by its shape
            // radius.
            if (this.blockId.equals("BLOCK_THEME_1_PLANET_HUGE")) {
                this.hugePlanet = true;
            }

            // These defaults hold unless the block turns out to be controllable or a level goal.
            passive = true;
            scoreOnDestroy = 100;

            // Only the exact string "true" makes a block controllable. The level's startNumber is
            // read only for such blocks, and only when level settings were given.
            if (blockSettings.getStringOrDefault("controllable", "").equals("true")) {
                passive = false;
                controllable = true;
                if (settings != null) {
                    startNumber = (byte) settings.getIntOrDefault("startNumber", 100);
                }

                // Bird ids map to types 1 to 6, which the is...Bird getters and the sound set
                // choice below test. Any other controllable id keeps type 0.
                if (this.blockId.equals("RedBird")) {
                    this.birdTypeId = 1;
                }
                if (this.blockId.equals("BlackBird")) {
                    this.birdTypeId = 2;
                }
                if (this.blockId.equals("YellowBird")) {
                    this.birdTypeId = 3;
                }
                if (this.blockId.equals("BoomerangBird")) {
                    this.birdTypeId = 4;
                }
                if (this.blockId.equals("SmallBlueBird")) {
                    this.birdTypeId = 5;
                }
                if (this.blockId.equals("BasicBird2")) {
                    this.birdTypeId = 6;
                }
                waiting = true;
            }

            // The egg grenade is forced to non-controllable and non-waiting even if its settings
            // say controllable; type 7 still gets the minimum damage of 2 in applyDamage.
            if (this.blockId.equals("EggGranade")) {
                controllable = false;
                waiting = false;
                this.birdTypeId = 7;
            }

            if (blockSettings.getStringOrDefault("levelGoal", "").equals("true")) {
                passive = false;
                levelGoal = true;
                scoreOnDestroy = 5000;
                soundSetIndex = 5;
            }

            // The level's value wins over the block's, and the block's wins over the defaults set
            // above.
            scoreOnDestroy = blockSettings.getIntOrDefault("destroyedScoreInc", scoreOnDestroy);
            if (settings != null) {
                scoreOnDestroy = settings.getIntOrDefault("destroyedScoreInc", scoreOnDestroy);
            }


            // Red uses set 0, small blue 1, yellow 2, basic 3 and black 4. Other types keep a set
            // chosen earlier or get one from the material below.
            if (this.birdTypeId == 1) {
                this.soundSetIndex = 0;
            } else if (this.birdTypeId == 5) {
                this.soundSetIndex = 1;
            } else if (this.birdTypeId == 3) {
                this.soundSetIndex = 2;
            } else if (this.birdTypeId == 6) {
                this.soundSetIndex = 3;
            } else if (this.birdTypeId == 2) {
                this.soundSetIndex = 4;
            }

            // A "sprite" key takes precedence. Otherwise the "default" entry of a "sprites"
            // section is used, and without either the name stays null.
            String sprite = null;
            if (blockSettings.hasKey("sprite")) {
                sprite = blockSettings.getStringByKey("sprite");
            }
            if (sprite == null && blockSettings.hasKey("sprites")) {
                sprite = blockSettings.getSection("sprites").getStringOrDefault("default", null);
            }
            this.spriteId = NameIdLookup.lookupId(sprite);

            this.scale = blockSettings.getFloatOrDefault("scale", 1.0F);

            String spriteFreeze = blockSettings.getStringOrDefault("spriteFreeze", "");
            NameIdLookup.lookupId(spriteFreeze);
            // Only the first and the last child are read. The first keeps its "max" threshold
            // (default 100), and the last, when there are two or more, gets a fixed threshold of
            // 50.
            if (blockSettings.hasKey("damageSprites")) {
                DataNode child = blockSettings.getSection("damageSprites");
                int count = child.getCount();
                this.damageSpriteIds = new int[count > 1 ? 2 : 1];
                this.damageThresholds = new int[count > 1 ? 2 : 1];
                DataNode damageSprite = child.getChild(0);
                String spriteName = damageSprite.getStringOrDefault("sprite", "");
                this.damageSpriteIds[0] = NameIdLookup.lookupId(spriteName);
                int defaultThreshold = damageSprite.getIntOrDefault("max", 100);
                this.damageThresholds[0] = defaultThreshold;
                if (count > 1) {
                    damageSprite = child.getChild(count - 1);
                    spriteName = damageSprite.getStringOrDefault("sprite", "");
                    this.damageSpriteIds[1] = NameIdLookup.lookupId(spriteName);
                    this.damageThresholds[1] = 50;
                }
            }

            String isBubble = blockSettings.getStringOrDefault("isBubble", "false");
            isBubble.equals("true");

            bodyDef = new BodyDef();
            bodyDef.position.set(x, y);
            bodyDef.angle = angle;
            bodyDef.allowSleep = true;
            bodyDef.awake = true;
            bodyDef.type = 2; // dynamic
            bodyDef.active = true;
            bodyDef.gravityScale = 1.0F;
            bodyDef.bullet = false;

            // Non-controllable blocks get a reduced inertia scale of 0.15; controllable ones
            // instead get doubled gravity and are marked as bullets with fixed rotation.
            if (!controllable) {
                bodyDef.inertiaScale = 0.15F;
            }
            if (controllable) {
                bodyDef.gravityScale = 2.0F;
                bodyDef.bullet = true;
                bodyDef.fixedRotation = true;
            } else if (sleeping) {
                bodyDef.fixedRotation = true;
            }

            fixtureDef = new FixtureDef();

            // Blocks without a "damageFactors" entry use the name DefaultDamageFactors.
            damageFactorsName = blockSettings.getStringOrDefault("damageFactors", "DefaultDamageFactors");

            if (blockSettings.getStringOrDefault("specialty", "").equals("BOMB")) {
                specialty = 1;
            }

            // The material name is also used below to pick a sound set, so it is compared with
            // string literals there.
            this.materialName = blockSettings.getStringByKey("material");

            DataNode material;
            // Only the first material list is consulted. Without a matching entry, restitution,
            // friction, density, defence and health keep their values so far.
            if (ListRegistry.materialLists != null && ListRegistry.materialLists.size > 0 && (material = (DataNode) ListRegistry.materialLists.elements[0]).hasKey(this.materialName)) {
                material = material.getSection(this.materialName);
                this.restitution = material.getFloatOrDefault("restitution", 0.4F);
                this.friction = material.getFloatOrDefault("friction", 1.0F);
                this.density = material.getFloatOrDefault("density", 1.0F);
                this.defence = material.getFloatOrDefault("defence", 1.0F);
                // The material's "strength" becomes the starting health.
                this.health = material.getFloatOrDefault("strength", 1.0F);
                material.getStringOrDefault("particles", null);
            }
            // Sound sets already chosen for a level goal or a bird are kept; only blocks without
            // one get the material's set.
            if (soundSetIndex < 0) {
                if (this.materialName.equals("wood")) {
                    soundSetIndex = 6;
                } else if (this.materialName.equals("rock")) {
                    soundSetIndex = 8;
                } else if (this.materialName.equals("light")) {
                    soundSetIndex = 7;
                }
            }
            if (blockSettings.hasKey("particles")) {
                blockSettings.getSection("particles");
            }
            // Values in the block settings override the material's values.
            this.restitution = blockSettings.getFloatOrDefault("restitution", this.restitution);
            this.friction = blockSettings.getFloatOrDefault("friction", this.friction);
            this.density = blockSettings.getFloatOrDefault("density", this.density);
            // blocks without density are static
            bodyDef.type = this.density == 0.0F ? 0 : 2;
            this.fixtureDef.restitution = this.restitution;
            this.fixtureDef.friction = this.friction;
            this.fixtureDef.density = this.density;
            // createShape also stores the shape in fixtureDef itself, so fixtureDef must exist
            // before this call. A static body keeps the full sprite size, while dynamic bodies
            // shrink to 92 percent.
            this.fixtureDef.shape = createShape(blockSettings, sprite, this.density == 0.0F);
            // Block-level defence and strength override the material values.
            this.defence = blockSettings.getFloatOrDefault("defence", this.defence);
            this.health = blockSettings.getFloatOrDefault("strength", this.health);
            // Taken after every override, so damage sprites and sound thresholds measure against
            // the final starting health.
            this.maxHealth = this.health;
            this.targetVelocityX = -99999.0F;
            this.targetVelocityY = -99999.0F;
            this.timerElapsed = 0;
            this.timerDuration = 0;
            // Only the fixture definition changes; the friction and restitution fields keep the
            // material or block values.
            if (this.controllable) {
                this.fixtureDef.friction = 10.0F;
                this.fixtureDef.restitution = 0.0F;
            }
        }
    }

    /**
     * Add this block's body to the given world.
     */
    public final void addToWorld(World world) {
        // Each call creates a new body and replaces the body reference, and any earlier body stays
        // in the world's list. A block with a null bodyDef, such as a sensor, gets no body.
        if (this.bodyDef != null) {
            Body body;
            BodyDef bd = this.bodyDef;
            if ((world.flags & 2) == 2) {
                // the world is locked, no body can be created
                body = null;
            } else {
                Body b = new Body(bd, world);

                // Add to world doubly linked list.
                b.prev = null;
                b.next = world.bodyList;
                if (world.bodyList != null) {
                    world.bodyList.prev = b;
                }
                world.bodyList = b;
                ++world.bodyCount;

                body = b;
            }

            this.body = body;
            this.body.createFixture(this.fixtureDef);
            this.body.userData = this;
        }
    }

    /**
     * Create a Shape from config: box, circle, or polygon.
     * Sprite dimensions and offsets are looked up to size the shape.
     *
     * @param config        DataNode with "type", "width", "height", "radius", "vertices"
     * @param spriteName    Sprite ID name for dimension lookup
     * @param staticBody true for static blocks, which keep the full sprite size
     * @return Configured Shape, or null for an unknown type
     */
    private Shape createShape(DataNode config, String spriteName, boolean staticBody) {
        // Shape size starts from the sprite's pixel size multiplied by 0.05, by the scaler and by
        // the config scale. Width and height default to 1 when no sprite entry is found.
        String baseShapeType = config.getStringOrDefault("type", "box");
        float originalWidth = 1.0F;
        float originalHeight = 1.0F;
        float scaler = 0.92F;
        if (staticBody) {
            scaler = 1.0F;
        }
        float scale = config.getFloatOrDefault("scale", 1.0F);
        // The droppable egg takes its size and offsets from eggSpriteSize instead of the sprite
        // lists.
        if (!"DROPPABLE_EGG".equals(spriteName)) {
            for (int i = 0; i < ListRegistry.spriteLists.size; i++) {
                DataNode elem = (DataNode) ListRegistry.spriteLists.elements[i];
                // The first sprite list containing the name wins. Its int array holds width,
                // height, offset X and offset Y in that order.
                if (spriteName != null && spriteName != "" && elem.hasKey(spriteName)) {
                    DataNode group = elem.getSection(spriteName);
                    int[] arr = group.getIntArray();
                    originalWidth = arr[0];
                    originalHeight = arr[1];
                    spriteOffsetX = arr[2];
                    spriteOffsetY = arr[3];
                    break;
                }
            }

        } else {
            originalWidth = ListRegistry.eggSpriteSize[0];
            originalHeight = ListRegistry.eggSpriteSize[1];
            spriteOffsetX = ListRegistry.eggSpriteSize[2];
            spriteOffsetY = ListRegistry.eggSpriteSize[3];
        }
        if (baseShapeType.equals("box")) {
            PolygonShape shape = new PolygonShape();
            // Example: a 40 by 20 sprite on a dynamic body with scale 1 gives 0.05 * 40 * 0.92 =
            // 1.84 by 0.92, and setAsBox then gets half extents 0.92 and 0.46.
            float width = 0.05F * originalWidth * scaler * scale;
            float height = 0.05F * originalHeight * scaler * scale;
            // Explicit "width" and "height" replace the sprite-based size rather than scaling it.
            float boxWidth = config.getFloatOrDefault("width", width);
            float boxHeight = config.getFloatOrDefault("height", height);
            shape.setAsBox(boxWidth * 0.5F, boxHeight * 0.5F);

            // The shape must be stored before computeArea, because computeArea and aspectFactor
            // read the shape type from fixtureDef.
            this.fixtureDef.shape = shape;
            computeArea(null, boxWidth, boxHeight);
            return shape;
        }

        if (baseShapeType.equals("circle")) {
            CircleShape circle = new CircleShape();
            // Radius is half the scaled sprite width. For example, 40 pixels on a dynamic body
            // gives 0.5 * 40 * 0.05 * 0.92 = 0.92.
            circle.radius = 0.5F * originalWidth * 0.05F * scaler * scale;
            circle.radius = config.getFloatOrDefault("radius", circle.radius);
            this.fixtureDef.shape = circle;
            // For a circle the area comes from its radius, and the aspect ratio is 1.
            computeArea(null, 0.0F, 0.0F);
            return circle;
        }

        if (baseShapeType.equals("polygon")) {
            float width = 0.05F * originalWidth * scaler * scale;
            float height = 0.05F * originalHeight * scaler * scale;
            PolygonShape shape = new PolygonShape();
            DataNode vertexList = config.getSection("vertices");
            Point[] vertices = new Point[vertexList.getCount()];
            for (int j = 0; j < vertexList.getCount(); j += 1) {
                DataNode vertex = vertexList.getChild(j);
                float x = vertex.getFloatByKey("x");
                float y = vertex.getFloatByKey("y");
                // Vertex coordinates are fractions of the scaled size, centred on the origin. With
                // a width of 2, an x of 0 maps to -1, 0.25 to -0.5 and 1 to 1.
                vertices[j] = new Point(x * width - width * 0.5F, y * height - height * 0.5F);
            }
            shape.set(vertices, vertexList.getCount());
            this.fixtureDef.shape = shape;
            computeArea(vertices, 0.0F, 0.0F);
            return shape;
        }
        // Any other type yields no shape, and no area or aspect ratio is cached.
        return null;
    }

    public final boolean isLevelGoal() {
        return this.levelGoal;
    }

    public final boolean isControllable() {
        return this.controllable;
    }

    public final boolean isEggGrenade() {
        return this.birdTypeId == 7;
    }

    public final boolean isBasicBird() {
        return this.birdTypeId == 6;
    }

    public final boolean isSmallBlueBird() {
        return this.birdTypeId == 5;
    }

    public final boolean isBlackBird() {
        return this.birdTypeId == 2;
    }

    public final boolean isYellowBird() {
        return this.birdTypeId == 3;
    }

    public final boolean isRedBird() {
        return this.birdTypeId == 1;
    }

    public final boolean isBoomerangBird() {
        return this.birdTypeId == 4;
    }

    public final boolean isPassive() {
        // Both flags are evaluated; either one makes the block passive.
        return this.passive | this.locked;
    }

    public final boolean isBomb() {
        // A bomb must be non-controllable, so a controllable block with the BOMB specialty is not
        // one.
        return !this.controllable && this.specialty == 1;
    }

    public final boolean isSleeping() {
        return this.sleeping;
    }

    public final boolean isGravitySensor() {
        return this.gravitySensor;
    }

    public final boolean hasNotCollided() {
        return !this.collided;
    }

    public final boolean hasStaticBody() {
        // False while no body exists, so a block whose body has not been added yet never counts as
        // static.
        return this.body == null ? false : this.body.type == 0;
    }

    /**
     * Scratch array shared by all blocks; draw fills it with one polygon's corners at a time.
     */
    private static Point[] quadVertices = new Point[4];

    /**
     * Renders this block: its sprite, a filled circle for huge planets, or its shape outlines.
     */
    public final void draw() {
        if (this.body != null) {
            if (sleeping) {
                return;
            }
            // Position and angle are read from the body each frame, so the sprite follows the
            // physics.
            Point position = cachedPosition = this.body.transform.position;
            float angle = this.body.sweep.angle;

            // The block's transform is pushed so every branch below draws in body space; the
            // matching pop comes after all branches.
            DrawState.pushMatrix();
            DrawState.translate(position.x, position.y);
            DrawState.rotate(angle);
            // The last entry whose threshold is above the health percentage wins. With thresholds
            // 100 and 50, health 30 of 100 selects the second sprite, while health 80 selects the
            // first.
            if (this.damageSpriteIds != null) {
                int damage = (int) ((this.health * 100.0F) / this.maxHealth);
                this.spriteId = this.damageSpriteIds[0];
                for (int j = 0; j < this.damageSpriteIds.length; j++) {
                    if (damage < this.damageThresholds[j]) {
                        this.spriteId = this.damageSpriteIds[j];
                    }
                }
            }

            if (this.birdTypeId == 2 && destroyed) {
                // alternate between two sprites while the timer runs
                if ((int) ((timerElapsed / (float) timerDuration) * 10.0F) % 2 == 0) {
                    this.spriteId = GameApp.getDestroyedSprite(1);
                } else {
                    this.spriteId = GameApp.getDestroyedSprite(2);
                }
            }

            if (this.birdTypeId == 6 && destroyed) {
                this.spriteId = GameApp.getDestroyedSprite(3);
            }

            if (this.spriteId > 0) {
                // The image is scaled by 0.125 times the block scale, then shifted by 0.40 of the
                // sprite offsets, inside its own push and pop.
                DrawState.pushMatrix();
                Gfx.touchBackend();
                Gfx.loadImage(spriteId);
                DrawState.scale(0.125F);
                DrawState.scale(scale);
                DrawState.translate(-this.spriteOffsetX * 0.40F, -this.spriteOffsetY * 0.40F);
                DrawState.drawImage(spriteId);
                DrawState.popMatrix();
            } else if (this.hugePlanet) {
                DrawState.setColor(-11186095);
                DrawState.setDrawMode(4);
                float radius = this.body.fixtureList.shape.radius;
                // Draws 32 triangles from the centre, each spanning pi/16, which together cover
                // the full circle.
                for (int k = 0; k < 32; k++) {
                    DrawState.addPoint(0.0F, 0.0F);
                    DrawState.addPoint((float) Math.cos(k * 3.1415927F / 16.0F) * radius, (float) Math.sin(k * 3.1415927F / 16.0F) * radius);
                    DrawState.addPoint((float) Math.cos((k + 1) * 3.1415927F / 16.0F) * radius, (float) Math.sin((k + 1) * 3.1415927F / 16.0F) * radius);
                }
                DrawState.clearDrawMode();
                DrawState.setColor(-1);

            } else if (ground || (this.body == null ? false : this.body.type == 0)) {
                int color = TrackRenderer.getColor();
                DrawState.pushMatrix();
                DrawState.setColor(color);
                for (Fixture node = this.body.fixtureList; node != null; node = node.next) {
                    Shape shape = node.shape;
                    if (shape.type == 1) {
                        PolygonShape polygon = (PolygonShape) shape;
                        Point[] vertices = polygon.getVertices();
                        int vertexCount = polygon.getVertexCount();
                        int i = 0;
                        // sort the corners by quadrant
                        for (; i < vertexCount; i++) {
                            if (vertices[i].x < 0.0F && vertices[i].y <= 0.0F) {
                                quadVertices[0] = vertices[i];
                            } else if (vertices[i].x > 0.0F && vertices[i].y <= 0.0F) {
                                quadVertices[1] = vertices[i];
                            } else if (vertices[i].x < 0.0F && vertices[i].y > 0.0F) {
                                quadVertices[2] = vertices[i];
                            } else if (vertices[i].x > 0.0F && vertices[i].y > 0.0F) {
                                quadVertices[3] = vertices[i];
                            }
                        }
                        DrawState.setDrawMode(2);
                        for (i = 0; i < 4; i++) {
                            DrawState.addPoint(quadVertices[i].x, quadVertices[i].y);
                        }
                        DrawState.clearDrawMode();
                    }
                }
                DrawState.setColor(-1);
                DrawState.popMatrix();
            } else {
                // Other bodies are drawn as outlines in one colour, with a separate colour for
                // level goals.
                DrawState.setColor(-12320700);
                if (this.levelGoal) {
                    DrawState.setColor(-16759808);
                }
                ShapeDrawer.drawShapes(this.body);
                DrawState.setColor(-1);

            }
            DrawState.popMatrix();
            // The pop restores the transform pushed above, and the flush then pushes out the
            // queued drawing for this block.
            DrawState.flush();

        }


    }

    /**
     * Pulls the body towards gravitation sensors in range, applies a pending
     * velocity and eases the velocity towards its targets.
     *
     * @param planets        ObjectList of gravitation LevelBlocks
     * @param timeMultiplier force factor for controllable blocks
     * @return true if this object has no health left
     */
    public final boolean applyGravity(ObjectList planets, float timeMultiplier) {

        if (this.body != null) {
            // A block without health gets no forces at all; the caller is told it has no health
            // left.
            if (this.health <= 0.0F) {
                return true;
            }

            if (this.collided && waiting != true) {
                this.timeSinceLaunch += 33.0F;
            }

            if (!waiting) {
                // Each planet entry is read as a sensor block through its startX, startY and
                // gravity fields. Sensors only act on bodies within their radius.
                for (int i = 0; i < planets.size; i++) {
                    LevelBlock planet = (LevelBlock) planets.elements[i];
                    Point pos = this.body.transform.position;
                    float dx = pos.x - planet.startX;
                    float dy = pos.y - planet.startY;
                    float distSq = dx * dx + dy * dy;
                    // Comparing squared values avoids a square root for bodies out of range.
                    if (distSq < planet.gravityRadius * planet.gravityRadius) {
                        float minForce = planet.gravityMin;
                        float maxForce = planet.gravityMax;
                        float forceMagnitude = 0.0F;
                        Point gravityVector = new Point(planet.startX - pos.x, planet.startY - pos.y);
                        // Inside the radius the force falls from gravityMax at the centre to
                        // gravityMin at the edge. With min 2, max 10 and radius 8, a distance of 8
                        // gives exactly 2.
                        if (planet.gravityRadius > -1.0F) {
                            float radius = planet.gravityRadius;
                            forceMagnitude = gravityVector.length() / radius * (maxForce - minForce);
                            forceMagnitude = maxForce - forceMagnitude;
                        }
                        // Scaling by a tenth of the body mass makes the velocity change per call
                        // the same for light and heavy bodies.
                        float totalForce = forceMagnitude * (this.body.mass * 0.1F);
                        gravityVector.normalize();
                        // Before the launch timer runs, the force is multiplied by timeMultiplier.
                        // After that the factor is timeMultiplier - t/1000*2, applied only while
                        // it is above 1. For example, timeMultiplier 3 with t 500 doubles the
                        // force, while t 1000 leaves it unscaled.
                        if (this.controllable) {
                            if (this.timeSinceLaunch > 0.0F) {
                                float speedFactor;
                                if ((speedFactor = timeMultiplier - this.timeSinceLaunch / 1000.0F * 2.0F) > 1.0F) {
                                    totalForce = totalForce * speedFactor;
                                }
                            } else {
                                totalForce = totalForce * timeMultiplier;
                            }
                            gravityVector.scale(totalForce);
                            this.body.applyLinearImpulse(gravityVector, this.body.sweep.center);
                        } else {
                            gravityVector.scale(totalForce);
                            this.body.applyLinearImpulse(gravityVector, this.body.sweep.center);
                        }
                    }
                }
            }
            // The stored value replaces the velocity outright and is cleared even on a static
            // body, which keeps its velocity.
            if (pendingImpulse != null) {
                Body target = this.body;
                Point impulse = new Point(this.pendingImpulse.x, this.pendingImpulse.y);
                if (target.type != 0) {
                    if (Point.dot(impulse, impulse) > 0.0F) {
                        // wake the body up
                        if ((target.flags & 2) == 0) {
                            target.flags |= 2;
                            target.sleepTime = 0.0F;
                        }
                    }
                    target.linearVelocity.set(impulse);
                }
                this.pendingImpulse = null;
            }
            // Target easing stops for good once the block has collided.
            if (!this.collided) {
                if (this.targetVelocityX != -99999.0F) {
                    float currentVx = this.body.linearVelocity.x;
                    if (this.targetVelocityX < currentVx) {
                        // Example: a target of 5 from a current velocity of 1 gives 3 on one call
                        // and 5 on the next, never overshooting.
                        currentVx = Math.max(this.targetVelocityX, currentVx - 2.0F);
                    } else if (this.targetVelocityX > currentVx) {
                        currentVx = Math.min(this.targetVelocityX, currentVx + 2.0F);
                    }
                    this.body.linearVelocity.x = currentVx;
                }

                if (this.targetVelocityY != -99999.0F) {
                    // The Y rate is zero for a non-negative target, so only downward targets
                    // change the velocity. From 0 toward -4 the velocity goes to -2, then -4.
                    float decelerationRate = 0.0F;
                    if (this.targetVelocityY < 0.0F) {
                        decelerationRate = 2.0F;
                    }
                    float currentVy = this.body.linearVelocity.y;
                    if (this.targetVelocityY < currentVy) {
                        currentVy = Math.max(this.targetVelocityY, currentVy - decelerationRate);
                    }
                    this.body.linearVelocity.y = currentVy;
                }
            }
        }
        return false;
    }

    public final Shape getShape() {
        // Requires a body and returns only its first fixture's shape.
        return this.body.fixtureList.shape;
    }

    /**
     * Apply damage to this block. Returns health remaining.
     *
     * @param damage         base damage
     * @param applyToHealth  if true, score is awarded for the damage
     * @param showSmoke      if true, a score effect is spawned
     * @return updated health
     */
    public final float applyDamage(float damage, boolean applyToHealth, boolean showSmoke) {
        float effectiveDamage = damage;
        if (this.controllable || this.birdTypeId == 7) {
            // Controllable blocks and the egg grenade take at least 2 per hit, even from softer
            // impacts.
            effectiveDamage = Math.max(effectiveDamage, 2.0F);
        }

        // Damage is rounded half up: 3.4 gives 3 and 3.5 gives 4.
        int damageHitCount = (int) ((float) Math.floor(effectiveDamage + 0.5F));
        if (effectiveDamage >= this.defence) {
            // A hit that reaches the defence always counts at least once. For example, defence 0.3
            // with damage 0.4 rounds to 0 but becomes 1.
            damageHitCount = MathUtil.max(1, damageHitCount);
        }
        // These early returns come after rounding, but before any sound, score or health change.
        if (this.defence < 0.0F) {
            return this.health;
        }

        if (this.waiting) {
            return this.health;
        }

        // A hit below the defence leaves health unchanged but can still make a sound when it
        // exceeds half the defence. For example, defence 10 with damage 6.2 gives a count of 6,
        // below 10, and 6.2 is above 5, so a sound plays.
        if (damageHitCount < this.defence) {
            if (effectiveDamage > this.defence / 2.0F && this.soundSetIndex >= 0) {
                SoundSet hitSounds = SoundManager.soundSets[this.soundSetIndex];
                if (hitSounds.sounds[0] != null) {
                    if (hitSounds.sounds[0].length > 0) {
                        int randomSound = Platform.nextRandom(hitSounds.sounds[0].length);
                        SoundManager.play(hitSounds.sounds[0][randomSound]);
                    }
                }
            }
            return this.health;
        }

        // Example: damage 12.6 against defence 4.3 gives 13 - 4 = 9 health lost.
        int effectiveHitCount = damageHitCount - (int) (this.defence + 0.5F);

        this.health = this.health - (float) effectiveHitCount;
        if (this.controllable) {
            // Controllable blocks are never brought below 1 health here. A black bird instead
            // starts its 2000 destroyed timer the first time this happens.
            this.health = Math.max(1.0F, this.health);
            if (this.birdTypeId == 2) {
                if (this.timerDuration <= 0) {
                    if (!this.destroyed) {
                        this.timerDuration = 2000;
                        this.timerElapsed = 0;
                        this.destroyed = true;
                    }
                }
            }
            ParticleSystem particles = GameplayScreen.sharedState.world.particles;
            float posX = this.body.transform.position.x;
            float posY = this.body.transform.position.y;

            // The particle amount is the cached area for static bodies. For dynamic ones it is
            // mass divided by the first fixture's density, which equals that fixture's area when
            // it is the body's only fixture.
            float points = 0.0F;
            if ((this.body == null ? false : this.body.type == 0)) {
                points = this.cachedArea;
            } else {
                points = this.body.mass / this.body.fixtureList.density;
            }
            points = points * this.aspectFactor(null, 0.0F, 0.0F);
            // Particle size grows with damage and is capped at 2. Damage 10 gives 1.0, and damage
            // 40 would give 2.5 but is held at 2.
            float sizeMultiplier = Math.min(2.0F, 0.5F + (effectiveDamage / 20.0F));
            particles.spawn(this.particleType, posX, posY, points, sizeMultiplier);
        } else {
            // Non-controllable blocks stop at zero health and score 10 points for each point of
            // health lost, but only when applyToHealth is set.
            this.health = Math.max(0.0F, this.health);
            if (applyToHealth) {
                int score = effectiveHitCount * 10;
                GameplayScreen.sharedState.addScore(score);
                if (showSmoke && score > 0) {
                    float smokeBlobAdjustment = 1.0F + Math.min(0.5F, score / 1000);
                    // The effect is spawned one unit below the body's position.
                    GameplayScreen.sharedState.world.particles.spawn(11, this.body.transform.position.x, this.body.transform.position.y - 1.0F, smokeBlobAdjustment, smokeBlobAdjustment / 4.0F);
                }
            }
        }
        // A surviving block plays a random sound from group 0 of its set. The 15 percent test
        // chooses between two branches, and both draw from group 0.
        if (this.health > 0.0F) {
            if (effectiveDamage > this.maxHealth * 0.15F) {
                if (this.soundSetIndex >= 0) {
                    SoundSet nonLethalDamage = SoundManager.soundSets[this.soundSetIndex];
                    if (nonLethalDamage.sounds[0] != null) {
                        if (nonLethalDamage.sounds[0].length > 0) {
                            int randomSound = Platform.nextRandom(nonLethalDamage.sounds[0].length);
                            SoundManager.play(nonLethalDamage.sounds[0][randomSound]);
                        }
                    }
                }
            } else if (this.soundSetIndex >= 0) {
                SoundSet minorDamage = SoundManager.soundSets[this.soundSetIndex];
                if (minorDamage.sounds[0] != null) {
                    if (minorDamage.sounds[0].length > 0) {
                        int randomSound = Platform.nextRandom(minorDamage.sounds[0].length);
                        SoundManager.play(minorDamage.sounds[0][randomSound]);
                    }
                }
            }
        } else if (this.soundSetIndex >= 0) {
            // A block brought to zero or less draws from group 1, the destruction sounds.
            SoundSet destructionSounds = SoundManager.soundSets[this.soundSetIndex];
            if (destructionSounds.sounds[1] != null) {
                if (destructionSounds.sounds[1].length > 0) {
                    int randomSound = Platform.nextRandom(destructionSounds.sounds[1].length);
                    SoundManager.play(destructionSounds.sounds[1][randomSound]);
                }
            }
        }
        // Any hit on the egg grenade that gets past the defence check ends it.
        if (this.birdTypeId == 7) {
            this.health = 0.0F;
        }
        return this.health;
    }

    /**
     * Play the hit sound for the specified impact type.
     */
    public final void playHitSound(short hitType) {
        if (this.soundSetIndex >= 0) {
            SoundSet materialSounds = SoundManager.soundSets[this.soundSetIndex];
            // Only types 0 to 3 select a group. Any other value, or a null or empty group, plays
            // nothing.
            int hitTypeIndex = hitType;
            SoundSet soundGroup = materialSounds;
            if (hitTypeIndex < 0) {
            } else if (hitTypeIndex >= 4) {
            } else if (soundGroup.sounds[hitTypeIndex] == null) {
            } else if (soundGroup.sounds[hitTypeIndex].length <= 0) {
            } else {
                int randomIndex = Platform.nextRandom(soundGroup.sounds[hitTypeIndex].length);
                SoundManager.play(soundGroup.sounds[hitTypeIndex][randomIndex]);
            }
        }
    }

    public final float getEffectSize() {
        float area = 0.0F;
        // Uses the same size measure as the particles spawned in applyDamage: area times the
        // aspect factor.
        if ((this.body == null ? false : this.body.type == 0)) {
            area = this.cachedArea;
        } else {
            area = this.body.mass / this.body.fixtureList.density;
        }
        return (area * this.aspectFactor(null, 0.0F, 0.0F));
    }

    /**
     * Computes and caches the approximate area of a static body's shape, and the aspect ratio of
     * any shape, while the shape is built.
     */
    private float computeArea(Point[] vpoints, float boxWidth, float boxHeight) {
        // Once an area is cached, later calls skip both the area and the aspect computation.
        if (this.cachedArea > 0.0F) {
            return this.cachedArea;
        }
        // Only a block whose body will be static gets an area; the body does not exist yet while
        // the shape is being built, so its definition's type is read.
        if (this.bodyDef.type == 0) {
            if (this.fixtureDef.shape.type == 0) {
                this.cachedArea = 3.1415927F * this.fixtureDef.shape.radius * this.fixtureDef.shape.radius;
            } else if (this.fixtureDef.shape.type == 1) {
                if (vpoints != null) {
                    // The box bounds start at zero, so the origin always lies inside the measured
                    // box. Triangles take half of it and shapes with more than four vertices take
                    // 80 percent. For example, a triangle spanning 2 by 1 gives 1.
                    float minX = 0.0F;
                    float maxX = 0.0F;
                    float minY = 0.0F;
                    float maxY = 0.0F;
                    for (int i = 0; i < vpoints.length; i++) {
                        minX = Math.min(minX, vpoints[i].x);
                        maxX = Math.max(maxX, vpoints[i].x);
                        minY = Math.min(minY, vpoints[i].y);
                        maxY = Math.max(maxY, vpoints[i].y);
                    }
                    this.cachedArea = (maxX - minX) * (maxY - minY);
                    if (vpoints.length == 3) {
                        this.cachedArea = this.cachedArea * 0.5F;
                    } else if (vpoints.length > 4) {
                        this.cachedArea = this.cachedArea * 0.8F;
                    }
                } else {
                    // Boxes are passed as width and height without vertices, so the area is simply
                    // their product.
                    this.cachedArea = boxWidth * boxHeight;
                }
            }
            this.aspectFactor(vpoints, boxWidth, boxHeight);
            return this.cachedArea;
        }
        // Dynamic bodies cache no area but still cache their aspect ratio here, while the shape
        // data is at hand.
        this.aspectFactor(vpoints, boxWidth, boxHeight);
        return 0.0F;
    }

    /**
     * Returns a factor between 1.0 and 0.5 that shrinks as the shape's
     * aspect ratio grows; the ratio is cached.
     */
    private float aspectFactor(Point[] vpoints, float boxWidth, float boxHeight) {
        if (this.cachedAspect <= 0.0F) {
            if (this.fixtureDef.shape.type == 0) {
                this.cachedAspect = 1.0F;
            } else if (this.fixtureDef.shape.type == 1) {
                if (vpoints != null) {
                    float minX = 0.0F;
                    float maxX = 0.0F;
                    float minY = 0.0F;
                    float maxY = 0.0F;
                    for (int i = 0; i < vpoints.length; i++) {
                        minX = Math.min(minX, vpoints[i].x);
                        maxX = Math.max(maxX, vpoints[i].x);
                        minY = Math.min(minY, vpoints[i].y);
                        maxY = Math.max(maxY, vpoints[i].y);
                    }
                    this.cachedAspect = (maxX - minX) / (maxY - minY);
                } else {
                    this.cachedAspect = boxWidth / boxHeight;
                }
                if (this.cachedAspect < 1.0F) {
                    this.cachedAspect = 1.0F / this.cachedAspect;
                }
            }
        }
        // Example: an aspect of 1 gives 1.0, a 4 by 1 box gives 1 - 0.5 * 3/10 = 0.85, and any
        // aspect of 11 or more gives 0.5.
        return 1.0F - 0.5F * Math.min(10.0F, (this.cachedAspect - 1.0F)) / 10.0F;
    }

    /**
     * Checks whether the body is asleep or moves slower than the sleep
     * tolerances scaled by the given ratio.
     */
    public final boolean isAtRest(float fratio) {
        // A block without a body counts as at rest.
        if (this.body == null) {
            return true;
        }
        // Static and waiting bodies count as at rest; so do sleeping dynamic bodies (awake flag 2
        // not set).
        if (!(this.body.type == 0) && !this.waiting) {
            if ((this.body.flags & 2) != 2) {
                return true;
            }
            float absVx = this.body.linearVelocity.x;
            float absVy = this.body.linearVelocity.y;
            float absVa = this.body.angularVelocity;
            // Every component must be under its tolerance. fratio scales all three limits, so
            // isStuck's 5 makes them five times looser.
            if ((absVx > 0 ? absVx : -absVx) < PhysicsSettings.linearSleepTolerance * fratio
                    && (absVy > 0 ? absVy : -absVy) < PhysicsSettings.linearSleepTolerance * fratio
                    && (absVa > 0 ? absVa : -absVa) < 0.03490659F * fratio) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Scales the body's linear velocity by the boost ratio and wakes the body.
     */
    public final void boostVelocity() {
        // Requires a body.
        float velX = this.body.linearVelocity.x;
        float velY = this.body.linearVelocity.y;
        float currentSpeed = (float) Math.sqrt(velX * velX + velY * velY);
        // The boost adds 0 divided by the speed, so the ratio is 1 and the velocity stays the
        // same; a body at rest keeps the ratio 1.
        float boostRatio = currentSpeed > 0.0F ? 1.0F + 0.0F / currentSpeed : 1.0F;
        float boostedX = velX * boostRatio;
        float boostedY = velY * boostRatio;
        Body target = this.body;
        Point pushVector = new Point(boostedX, boostedY);
        // Static bodies are left untouched, and dynamic bodies are woken before the velocity is
        // written.
        if (target.type != 0) {
            if (Point.dot(pushVector, pushVector) > 0.0F) {
                if ((target.flags & 2) == 0) {
                    target.flags |= 2;
                    target.sleepTime = 0.0F;
                }
            }
            target.linearVelocity.set(pushVector);
        }
    }

    public final boolean isOutOfBounds() {
        // Static bodies never count as out of bounds. For the rest, the position times 20 is
        // checked against the camera's horizontal bounds, LevelCamera.bottomLimit below and 10
        // above.
        if (!(this.body != null && this.body.type == 0)
                && ((this.body.transform.position.x * 20.0F < GameplayScreen.sharedState.world.camera.boundMin)
                || (this.body.transform.position.x * 20.0F > GameplayScreen.sharedState.world.camera.boundMax)
                || (this.body.transform.position.y * 20.0F < LevelCamera.bottomLimit)
                || (this.body.transform.position.y * 20.0F > 10.0F))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true once a controllable block has been at rest for more than two seconds.
     */
    public final boolean isStuck() {
        // Only a launched bird can be stuck; birds on the sling or still waiting are skipped.
        if (!this.controllable) {
            return false;
        } else if (this.onSling || this.waiting) {
            return false;
        } else if (this.isAtRest(5.0F)) {
            // Rest is measured in steps of 33. More than 2000 needs 61 consecutive at-rest calls
            // (61 * 33 = 2013), and any movement resets the count.
            this.stillTime += 33;
            if (this.timerDuration > 0) {
                // While a timer runs the block never reports stuck, although stillTime keeps
                // growing.
                return false;
            } else if (this.stillTime > 2000) {
                return true;
            }
        } else {
            this.stillTime = 0;
        }
        return false;
    }

    public final boolean hasDebrisEffect() {
        // Every non-controllable block has a debris effect; controllable ones do not.
        return !this.controllable;
    }

    public final boolean isGround() {
        return this.ground;
    }
}
