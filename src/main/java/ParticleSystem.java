/**
 * Keeps a pool of 250 Animation particles for one GameLevel and spawns, steps and draws them.
 * spawn turns a numeric type into one or more particles, choosing position, velocity, spin,
 * lifetime, gravity, frames and color, and stores each in a free slot. update advances every
 * particle by 33 and frees those that report they are done, and lastSlot bounds every loop. Types
 * 16–19 are stamped with the current tick, so calling reset and then removeExpired clears the ones
 * spawned before that reset. The mirrored flag decides which of the two draw methods draws a
 * particle.
 */
public final class ParticleSystem {

    private GameLevel level;
    /**
     * Fixed-size pool where null marks a free slot; spawn stops early once no slot is free.
     */
    private Animation[] particles;
    /**
     * Highest index that may hold a live particle; every loop scans 0 through lastSlot inclusive,
     * so it must never sit below a live slot.
     */
    private int lastSlot;
    /**
     * Generation counter copied into the zOrder of types 16–19 so they can be cleared in bulk.
     */
    private int tick;

    // Simple circular cycle
    private int sparkCycle;
    /**
     * Offsets 0–2 that rotate the frames of types 17 and 18, like sparkCycle does for type 16.
     */
    private int flameCycle;
    private int ringCycle;
    /**
     * Last accepted spawn positions of types 16, 17 and 18; reset sets them to -10000 so the next
     * spawn of each type passes the spacing check.
     */
    private float lastX16;
    private float lastY16;
    private float lastX17;
    private float lastY17;
    private float lastX18;
    private float lastY18;

    public ParticleSystem(GameLevel level) {
        this.level = level;
        particles = new Animation[250];
        lastSlot = 0;
        tick = 0;
    }

    public final void reset() {
        // Advancing the tick makes particles stamped before this call match tick - 1 in
        // removeExpired.
        tick++;
        sparkCycle = 0;
        lastX16 = -10000.0F;
        lastY16 = -10000.0F;
        flameCycle = 0;
        lastX17 = -10000.0F;
        lastY17 = -10000.0F;
        ringCycle = 0;
        lastX18 = -10000.0F;
        lastY18 = -10000.0F;
    }

    public final void removeExpired() {
        for (int i = 0; i <= this.lastSlot; ++i) {
            // Only particles stamped with the tick from before the latest reset match; other types
            // are stamped -1.
            if (this.particles[i] != null && this.particles[i].zOrder == this.tick - 1) {
                this.particles[i] = null;
            }
        }

    }

    public final void update() {
        // Starts at 0, so an empty pool leaves lastSlot at 0 and slot 0 is still scanned.
        int last = 0;

        for (int i = 0; i <= this.lastSlot; ++i) {
            if (this.particles[i] != null) {
                // A true result means the particle is finished, so its slot is freed; otherwise
                // its index becomes the new upper bound.
                if (this.particles[i].update(33)) {
                    this.particles[i] = null;
                } else {
                    last = i;
                }
            }
        }

        this.lastSlot = last;
    }

    /**
     * Draws only mirrored particles (flames and rings); drawBackground draws the rest, so each
     * live particle is drawn by exactly one of the two.
     */
    public final void drawForeground() {
        for (int i = 0; i <= this.lastSlot; ++i) {
            if (particles[i] != null && particles[i].mirrored)
                this.particles[i].draw();
        }

    }

    public final void drawBackground() {
        for (int i = 0; i <= this.lastSlot; ++i) {
            if (particles[i] != null && !this.particles[i].mirrored)
                this.particles[i].draw();
        }

    }

    public final void spawn(int type, float px, float py, float radius, float strength) {
        if (type == 0) return;
        // Display settings suppress whole type ranges: 1–6, 7–9 and 16–19.
        if (!LevelData.showFeathers && type > 0 && type <= 6) return;
        if (!LevelData.showMaterials && type >= 7 && type <= 9) return;
        if (!LevelData.showTrail && type >= 16 && type <= 19) return;

        // Skip if too close to the last spawn position of this type
        if (type == 16) {
            float dx = px - lastX16;
            float dy = py - lastY16;
            float distSq = dx * dx + dy * dy;

            // Squared distance under 20 means closer than about 4.47 units. A move of (3,3) gives
            // 18 and is dropped, (4,3) gives 25 and becomes the new reference, so slow movement
            // builds up until it clears the threshold. Type 19 has no such check.
            if (distSq < 20.0f) return;
            lastX16 = px;
            lastY16 = py;
        }
        if (type == 17) {
            float dx = px - lastX17;
            float dy = py - lastY17;
            float distSq = dx * dx + dy * dy;

            if (distSq < 20.0f) return;
            lastX17 = px;
            lastY17 = py;
        }
        if (type == 18) {
            float dx = px - lastX18;
            float dy = py - lastY18;
            float distSq = dx * dx + dy * dy;

            if (distSq < 20.0f) return;
            lastX18 = px;
            lastY18 = py;
        }

        int spawnCount = 0;
        // Half-width of the scatter square; radius 16 gives 4.
        float particleRadius = (float) Math.sqrt(radius);

        boolean isBigScatter = type == 15 || type == 14 || type == 13;
        // Bird trail
        boolean isTrail = (type == 26 || type == 22 || type == 25 || type == 21 || type == 24 || type == 23 || type == 27);

        // Types that should spawn a single particle at the exact position
        boolean isSinglePoint = isBigScatter || isTrail || type == 11 || type == 12 || type == 20
                || type == 16 || type == 17 || type == 18 || type == 19 || type == 0;

        if (isSinglePoint) {
            spawnCount = 1;
        } else {
            // For example, radius 10 and strength 2 give 1 + (int) 8.0 = 9 particles.
            spawnCount = 1 + (int) (radius * strength * 0.4);
        }

        // Carried across iterations so each search resumes at the slot just filled, which is now
        // occupied and is skipped.
        int emptySlot = 0;

        for (int i = 0; i < spawnCount; ++i) {
            // Find empty slot
            int freeSlot = -1;
            for (int slot = emptySlot; slot < particles.length; ++slot) {
                if (particles[slot] == null) {
                    freeSlot = slot;
                    break;
                }
            }
            emptySlot = freeSlot;
            // Pool full: particles already placed in this call stay.
            if (emptySlot < 0) return;

            float spawnX = px;
            float spawnY = py;
            // Position offsets
            if (!isSinglePoint) {
                // Uniform over [px - r, px + r) on each axis.
                spawnX = px - particleRadius + Platform.random.nextFloat() * (particleRadius * 2.0F);
                spawnY = py - particleRadius + Platform.random.nextFloat() * (particleRadius * 2.0F);
            }

            float angle = 0.0F;
            // Rotation
            if (!isSinglePoint) {
                angle = Platform.random.nextFloat() * 3.1415927F * 2.0F;
            }

            // Velocity
            float velX = 0.0F;
            float velY = 0.0F;

            if (type == 1 || type == 5 || type == 3 || type == 6 || type == 4 || type == 2) {
                // Types 1–6 drift in [-1, 1) on both axes, types 7–9 get x in [-2.5, 2.5) and y in
                // [-2, 2), and trail types move at a fixed -2 on y.
                velX = -1.0F + Platform.random.nextFloat() * 2.0F;
                velY = -1.0F + Platform.random.nextFloat() * 2.0F;
            } else if (type == 9 || type == 8 || type == 7) {
                velX = -2.5F + Platform.random.nextFloat() * 5.0F;
                velY = -2.0F + Platform.random.nextFloat() * 4.0F;
            } else if (isTrail) {
                velY = -2.0f;
            }

            float angularVelocity = 0.0F;
            // Angular Vel
            if (type == 1 || type == 5 || type == 3 || type == 6 || type == 4 || type == 2 || type == 9 || type == 8 || type == 7) {
                // Spin in [-π/2, π/2) for types 1–9 except the unlisted ones, which do not spin.
                angularVelocity = -1.5707964F + Platform.random.nextFloat() * 3.1415927F;
            }

            int lifeTime = -1;
            // Lifetime
            if (type == 1 || type == 5 || type == 3 || type == 6 || type == 4 || type == 2) {
                // Strength widens the spread: strength 2 gives a lifetime in [1250, 1750). Types
                // 16–19 and any type not listed keep -1.
                lifeTime = (int) (1250.0F + Platform.random.nextFloat() * 250.0F * strength);
            } else if (type == 9 || type == 8 || type == 7) {
                lifeTime = 1500;
            } else if (isBigScatter) {
                lifeTime = 500;
            } else if (type == 11) {
                lifeTime = 500;
            } else if (type == 12) {
                lifeTime = 400;
            } else if (isTrail) {
                lifeTime = type == 27 ? 1000 : 2000;
            } else if (type == 20) {
                lifeTime = 350;
            } else if (type == 16 || type == 17 || type == 18 || type == 19) {
                lifeTime = -1;
            }

            float gravityK = 0.0F;
            // Gravity
            float gravityPercent;
            if (type == 1 || type == 5 || type == 3 || type == 6 || type == 4 || type == 2) {
                gravityPercent = 1.0F;
            } else if (isTrail) {
                gravityPercent = -5.0F;
            } else if (type == 8) {
                gravityPercent = 8.0F;
            } else if (type == 7) {
                gravityPercent = 6.0F;
            } else if (type == 9) {
                gravityPercent = 5.0F;
            } else {
                gravityPercent = 0.0F;
            }

            // Percent to factor: type 8 with the default pull (0, 20) gets an acceleration of (0,
            // 1.6), and trail types get -5%, giving (0, -1), which pushes them against the pull.
            gravityK = gravityPercent / 100.0F;
            Point gravity = this.gravityAt(spawnX, spawnY);
            float ax = gravity.x * gravityK;
            float ay = gravity.y * gravityK;

            boolean mirrored = type == 16 || type == 17 || type == 18 || type == 19 || type == 1 || type == 5 || type == 3 || type == 6 || type == 4 || type == 2;
            int zOrder = type == 16 || type == 17 || type == 18 || type == 19 ? tick : -1;
            // Read once at spawn, so a later win does not change existing particles.
            boolean trailAfterWin = isTrail && GameplayScreen.sharedState.world.won;

            // Frames
            int[] frames;

            if (type == 1 || type == 5 || type == 3 || type == 6 || type == 4 || type == 2) {
                int frame = 199;
                if (type == 2) frame = 202;
                if (type == 5) frame = 196;
                if (type == 3) frame = 193;
                if (type == 4) frame = 190;
                if (type == 6) frame = 190;
                // Base frame plus 0–2. The two independent 10% checks below then replace it with
                // 173 about 19% of the time.
                frame += (int) (Platform.random.nextFloat() * 3.0f);
                if (Platform.random.nextFloat() > 0.9) frame = 173;
                else if (Platform.random.nextFloat() > 0.9) frame = 173;
                frames = new int[]{frame};
            } else if (isTrail) {
                frames = new int[]{type == 27 ? 206 : 205};
            } else if (isBigScatter) {
                frames = new int[]{171, 172};
            } else if (type == 11) {
                frames = new int[]{171, 172};
            } else if (type == 12) {
                frames = new int[]{173};
            } else if (type == 20) {
                frames = new int[]{177, 178};
            } else if (type == 9 || type == 8 || type == 7) {
                int frame = 173;
                // Type 7 picks 179–181, type 8 picks 182–184 and type 9 picks 185–189.
                if (type == 7) frame = (int) (179 + Platform.random.nextFloat() * 3);
                if (type == 8) frame = (int) (182f + Platform.random.nextFloat() * 3);
                if (type == 9) frame = (int) (185f + Platform.random.nextFloat() * 5);
                frames = new int[]{frame};
            } else if (type == 16) {
                int frame;
                frame = 174 + sparkCycle; // 174, 175, 176
                // Advances only on spawns that passed the spacing check, and each of types 16–18
                // keeps its own counter.
                sparkCycle = (sparkCycle + 1) % 3;
                frames = new int[]{frame};
            } else if (type == 17) {
                int frame;
                frame = 174 + flameCycle; // 174, 175, 176
                flameCycle = (flameCycle + 1) % 3;
                frames = new int[]{frame};
            } else if (type == 18) {
                int frame;
                frame = 174 + ringCycle; // 174, 175, 176
                ringCycle = (ringCycle + 1) % 3;
                frames = new int[]{frame};
            } else {
                frames = new int[]{173};
            }

            // Trail types 21–26 index colors by type - 21, so 21 gets 0xFF0000 and 26 gets
            // 0x555555, with alpha forced opaque. Type 27 and all other types are white.
            this.particles[emptySlot] = new Animation(frames,
                    isTrail && type != 27 ? (0xFF000000 | ParticleSystem.colors[type - 21]) : 0xFFFFFFFF,
                    lifeTime,
                    spawnX, spawnY,
                    angle,
                    velX, velY, angularVelocity, ax, ay,
                    mirrored, zOrder, trailAfterWin
            );

            // Raises the scan bound so loops reach the new particle.
            this.lastSlot = MathUtil.max(this.lastSlot, emptySlot);
        }
    }

    /**
     * RGB colors for trail types 21–26, without alpha.
     */
    private static int[] colors = new int[]{0xFF0000, 0x00BBFF, 0xFFDD00, 0xFFFFFF, 0x11AA44, 0x555555};

    // Trail particle type for a bird block
    public static int birdTrailType(LevelBlock block) {
        // The first matching check wins. 0 means no trail, which spawn ignores. Types 25 and 27
        // are never returned here.
        if (block.isRedBird()) return 21;
        if (block.isYellowBird()) return 23;
        if (block.isBlackBird()) return 26;
        if (block.isSmallBlueBird()) return 22;
        if (block.isBasicBird()) return 24;
        return 0;
    }

    // Sum of the pulls of all bodies in range, or default downward gravity when there are none
    private Point gravityAt(float x, float y) {
        Point gravity = new Point(0.0F, 0.0F);
        // The default pull applies only when there are no bodies at all. If bodies exist but none
        // is in range, the result is (0, 0).
        if (level.bodies.size == 0) {
            gravity.set(0.0F, 20.0F);
        } else {
            for (int i = 0; i < level.bodies.size; i++) {
                LevelBlock body = (LevelBlock) level.bodies.elements[i];
                // Compares squared distance with squared radius, so no square root is needed for
                // the range test.
                if ((x - body.startX) * (x - body.startX) + (y - body.startY) * (y - body.startY) < body.gravityRadius * body.gravityRadius) {
                    Point pull = new Point(body.startX - x, body.startY - y);
                    // Pull is gravityForce over distance, with distances under 1 counted as 1. It
                    // is clamped to gravityMax, then to gravityMin, so gravityMin wins if it is
                    // larger, and finally scaled by massMultiplier. For example, force 100 at
                    // distance 20 gives 5 before clamping.
                    float force = Math.max(Math.min(body.gravityForce / Math.max(1.0F, pull.length()), body.gravityMax), body.gravityMin) * body.massMultiplier;
                    // Keeps only the direction; scale then sets the length to force, and bodies
                    // with zero force add nothing.
                    pull.normalize();
                    if (force != 0.0F) {
                        pull.scale(force);
                        gravity.add(pull);
                    }
                }
            }
        }
        return gravity;
    }
}
