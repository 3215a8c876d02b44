/**
 * Time of impact of two moving shapes (conservative advancement with separating axes), on top of
 * the GJK distance between two convex point sets.
 */
public final class TimeOfImpact {

    /**
     * Final states of compute. Only TOUCHING makes compute return its result; every other final
     * state makes it return -1.
     */
    private static final int UNKNOWN = 0;
    private static final int FAILED = 1;
    private static final int OVERLAPPED = 2;
    private static final int TOUCHING = 3;
    private static final int SEPARATED = 4;

    /**
     * All of this class's state is static and is overwritten by each call, so calls to compute
     * must not overlap. distanceInput's transforms are these two poses, so every
     * sweep.getTransform into poseA or poseB also moves the shapes that the next distance call
     * measures.
     */
    private static final DistanceInput distanceInput = new DistanceInput();
    private static final Pose poseA = new Pose();
    private static final Pose poseB = new Pose();

    // Simplex cache carried between the distance calls of one compute
    private static int cacheCount;
    /**
     * Metric of the simplex left by the last distance call; the next call drops the cached simplex
     * if its metric has shrunk below half or grown past double this value.
     */
    private static float cacheMetric;
    private static final int[] cacheIndexA = new int[3];
    private static final int[] cacheIndexB = new int[3];

    // Simplex vertices: support points on A and B, their difference, barycentric weight, indices
    private static int simplexCount;
    /**
     * World positions of each simplex vertex's point on A (wA) and on B (wB); wx and wy hold B
     * minus A, so the simplex lives in the difference set B - A and its distance to the origin is
     * the shapes' distance.
     */
    private static final float[] wAx = new float[3];
    private static final float[] wAy = new float[3];
    private static final float[] wBx = new float[3];
    private static final float[] wBy = new float[3];
    private static final float[] wx = new float[3];
    private static final float[] wy = new float[3];
    private static final float[] weight = new float[3];
    private static final int[] indexA = new int[3];
    private static final int[] indexB = new int[3];
    /**
     * Vertex indices as they were before solve2 or solve3 reduced the simplex, used to spot a
     * support pair that was already tried.
     */
    private static final int[] savedA = new int[3];
    private static final int[] savedB = new int[3];

    /** Witness points and distance of the last distance call. */
    private static final Point pointA = new Point();
    private static final Point pointB = new Point();
    /**
     * Distance between the witness points with no radius removed; it is zero when three vertices
     * remain, because pointB then copies pointA.
     */
    private static float distance;

    // Separation function: 0 points, 1 face of A, 2 face of B
    private static int separationType;
    private static final Point sepLocalPoint = new Point();
    private static final Point sepAxis = new Point();
    /**
     * Vertex indices picked by findMinSeparation; the side whose face gives the axis gets -1, and
     * separation never reads it.
     */
    private static int foundA;
    private static int foundB;

    /**
     * Earliest time in [0, input.tMax] (the sweep fraction at which to stop) at which the
     * shapes come within touching distance; -1 when they do not touch in that time, when they
     * overlap already, or when no time was found.
     */
    public static float compute(TOIInput input) {
        // result and state are set in every exit, but only a TOUCHING result leaves compute.
        int state = UNKNOWN;
        float result = input.tMax;
        DistanceProxy proxyA = input.proxyA;
        DistanceProxy proxyB = input.proxyB;
        Sweep sweepA = input.sweepA;
        Sweep sweepB = input.sweepB;
        float tMax = input.tMax;

        float totalRadius = proxyA.radius + proxyB.radius;
        // The core shapes must close to target, a bit inside the sum of radii but never below one
        // slop. For example, with a total radius of 0.2 and a slop of 0.01, target is 0.17 and
        // tolerance 0.0025, so a distance under 0.1725 counts as touching.
        float target = Math.max(PhysicsSettings.linearSlop, totalRadius - 3.0F * PhysicsSettings.linearSlop);
        float tolerance = 0.25F * PhysicsSettings.linearSlop;

        float t1 = 0.0F;
        int iteration = 0;
        // With an empty cache, the first distance call starts from vertex 0 of each proxy rather
        // than from a simplex left by an earlier compute.
        cacheCount = 0;
        distanceInput.proxyA = proxyA;
        distanceInput.proxyB = proxyB;
        distanceInput.transformA = poseA;
        distanceInput.transformB = poseB;

        while (true) {
            // Place both shapes at t1, the earliest time not yet ruled out; the distance call also
            // refreshes the cache that initializeSeparation reads next.
            sweepA.getTransform(poseA, t1);
            sweepB.getTransform(poseB, t1);
            distance(distanceInput);

            // Already overlapping at t1: the state is OVERLAPPED, so compute returns -1 even
            // though result is 0.
            if (distance <= 0.0F) {
                state = OVERLAPPED;
                result = 0.0F;
                break;
            }
            if (distance < target + tolerance) {
                state = TOUCHING;
                result = t1;
                break;
            }

            // The separating axis is built once per outer pass from the cache at t1, and stays
            // fixed while the inner loop pulls t2 back.
            initializeSeparation(proxyA, sweepA, proxyB, sweepB, t1);
            boolean done = false;
            // t2 starts at tMax; each inner pass moves it back to the root found for the current
            // deepest pair, at most 8 times.
            float t2 = tMax;
            int pushBackIteration = 0;
            while (true) {
                // deepest points at t2
                float s2 = findMinSeparation(proxyA, sweepA, proxyB, sweepB, t2);
                // The indices are copied because later calls overwrite foundA and foundB; evaluate
                // and the root search must follow this one pair.
                int separatingA = foundA;
                int separatingB = foundB;
                // Even the deepest points at t2 stay farther apart than target along this axis, so
                // compute reports no impact up to tMax.
                if (s2 > target + tolerance) {
                    state = SEPARATED;
                    result = tMax;
                    done = true;
                    break;
                }
                // At t2 the pair is within tolerance of target: t1 jumps to t2, and the outer loop
                // checks the true distance there and builds a new axis.
                if (s2 > target - tolerance) {
                    t1 = t2;
                    break;
                }

                // The same pair is measured at t1; being already too close there means this axis
                // cannot bracket a root, and the search gives up.
                float s1 = evaluate(proxyA, sweepA, proxyB, sweepB, separatingA, separatingB, t1);
                if (s1 < target - tolerance) {
                    state = FAILED;
                    result = t1;
                    done = true;
                    break;
                }
                if (s1 <= target + tolerance) {
                    state = TOUCHING;
                    result = t1;
                    done = true;
                    break;
                }

                // root of s(t) = target between t1 and t2: secant and bisection in turn
                int rootIteration = 0;
                float a1 = t1;
                float a2 = t2;
                while (true) {
                    float t;
                    // Odd rounds use the secant step and even rounds bisect, starting with
                    // bisection. Example with target 0, a1 = 0, a2 = 1, s1 = 0.5, s2 = -0.5: round
                    // 0 tries 0.5; if s there is 0.2, a1 becomes 0.5 and s1 0.2, and round 1 tries
                    // 0.5 + 0.2 * 0.5 / 0.7, about 0.643.
                    if ((rootIteration & 1) != 0) {
                        t = a1 + (target - s1) * (a2 - a1) / (s2 - s1);
                    } else {
                        t = 0.5F * (a1 + a2);
                    }
                    float s = evaluate(proxyA, sweepA, proxyB, sweepB, separatingA, separatingB, t);
                    if (Math.abs(s - target) < tolerance) {
                        t2 = t;
                        break;
                    }
                    // The end whose separation is above target is replaced from the left and the
                    // end below it from the right, so the root stays inside the bracket.
                    if (s > target) {
                        a1 = t;
                        s1 = s;
                    } else {
                        a2 = t;
                        s2 = s;
                    }
                    rootIteration++;
                    // After 50 rounds without meeting tolerance, t2 keeps its previous value.
                    if (rootIteration == 50) {
                        break;
                    }
                }
                pushBackIteration++;
                // After 8 pull-backs the inner loop ends without setting done; t1 is unchanged, so
                // the outer loop measures again from the same time.
                if (pushBackIteration == 8) {
                    break;
                }
            }

            iteration++;
            if (done) {
                break;
            }
            // Twenty outer passes without a decision end in FAILED, so compute returns -1.
            if (iteration == 20) {
                state = FAILED;
                result = t1;
                break;
            }
        }
        return state == TOUCHING ? result : -1.0F;
    }

    /**
     * Local point to world: rotate by the pose's rotation columns, then add its position.
     */
    private static float worldX(Pose pose, Point v) {
        return pose.position.x + pose.rotation.col1.x * v.x + pose.rotation.col2.x * v.y;
    }

    private static float worldY(Pose pose, Point v) {
        return pose.position.y + pose.rotation.col1.y * v.x + pose.rotation.col2.y * v.y;
    }

    // ---- separating axis between the sweeps ----

    private static void initializeSeparation(DistanceProxy proxyA, Sweep sweepA, DistanceProxy proxyB, Sweep sweepB,
            float t) {
        // cacheCount is 1 or 2 here, because a three-vertex simplex gives distance 0 and compute
        // stops before calling this. One pair gives a point-to-point axis, two pairs sharing A's
        // vertex give a face of B, and otherwise the first two A vertices give a face of A.
        sweepA.getTransform(poseA, t);
        sweepB.getTransform(poseB, t);
        if (cacheCount == 1) {
            separationType = 0;
            Point a = proxyA.vertices[cacheIndexA[0]];
            Point b = proxyB.vertices[cacheIndexB[0]];
            // For type 0 the axis runs from A's point to B's point in world space, while the face
            // types below keep sepAxis in the face body's local frame.
            sepAxis.set(worldX(poseB, b) - worldX(poseA, a), worldY(poseB, b) - worldY(poseA, a));
            sepAxis.normalize();
        } else if (cacheIndexA[0] == cacheIndexA[1]) {
            // two points on B and one on A
            separationType = 2;
            faceAxis(proxyB.vertices[cacheIndexB[0]], proxyB.vertices[cacheIndexB[1]], poseB,
                    proxyA.vertices[cacheIndexA[0]], poseA);
        } else {
            separationType = 1;
            faceAxis(proxyA.vertices[cacheIndexA[0]], proxyA.vertices[cacheIndexA[1]], poseA,
                    proxyB.vertices[cacheIndexB[0]], poseB);
        }
    }

    /** Axis normal to the face p1-p2 of the pose's shape, turned to point at the other point. */
    private static void faceAxis(Point p1, Point p2, Pose facePose, Point other, Pose otherPose) {
        // (dy, -dx) is perpendicular to the edge p1-p2 in the face body's local frame; the edge
        // midpoint, also local, is the face's reference point.
        sepAxis.set(p2.y - p1.y, -(p2.x - p1.x));
        sepAxis.normalize();
        sepLocalPoint.set((p1.x + p2.x) * 0.5F, (p1.y + p2.y) * 0.5F);
        Mat22 r = facePose.rotation;
        // The local normal is rotated into world space only to test which side the other shape's
        // point lies on.
        float normalX = r.col1.x * sepAxis.x + r.col2.x * sepAxis.y;
        float normalY = r.col1.y * sepAxis.x + r.col2.y * sepAxis.y;
        float s = (worldX(otherPose, other) - worldX(facePose, sepLocalPoint)) * normalX
                + (worldY(otherPose, other) - worldY(facePose, sepLocalPoint)) * normalY;
        // The normal is flipped when the other point lies behind the face, so that positive
        // separation always means apart.
        if (s < 0.0F) {
            sepAxis.negate();
        }
    }

    /** Smallest separation along the axis at time t; the support points go to foundA/foundB. */
    private static float findMinSeparation(DistanceProxy proxyA, Sweep sweepA, DistanceProxy proxyB, Sweep sweepB,
            float t) {
        sweepA.getTransform(poseA, t);
        sweepB.getTransform(poseB, t);
        Mat22 rA = poseA.rotation;
        Mat22 rB = poseB.rotation;
        switch (separationType) {
            case 0: {
                // Multiplying by the rotation columns maps the world axis into each body's local
                // frame. A gives its furthest point along the axis and B its furthest point
                // against it, which are the two points closest together along the axis.
                foundA = proxyA.getSupport(sepAxis.x * rA.col1.x + sepAxis.y * rA.col1.y,
                        sepAxis.x * rA.col2.x + sepAxis.y * rA.col2.y);
                foundB = proxyB.getSupport(-(sepAxis.x * rB.col1.x + sepAxis.y * rB.col1.y),
                        -(sepAxis.x * rB.col2.x + sepAxis.y * rB.col2.y));
                break;
            }
            case 1: {
                // The face normal goes to world space by A's rotation, then into B's frame; only
                // B's support point is needed, since A is measured by its face point.
                float normalX = rA.col1.x * sepAxis.x + rA.col2.x * sepAxis.y;
                float normalY = rA.col1.y * sepAxis.x + rA.col2.y * sepAxis.y;
                foundA = -1;
                foundB = proxyB.getSupport(-(normalX * rB.col1.x + normalY * rB.col1.y),
                        -(normalX * rB.col2.x + normalY * rB.col2.y));
                break;
            }
            default: {
                float normalX = rB.col1.x * sepAxis.x + rB.col2.x * sepAxis.y;
                float normalY = rB.col1.y * sepAxis.x + rB.col2.y * sepAxis.y;
                foundB = -1;
                foundA = proxyA.getSupport(-(normalX * rA.col1.x + normalY * rA.col1.y),
                        -(normalX * rA.col2.x + normalY * rA.col2.y));
                break;
            }
        }
        // Measured with the just-found deepest pair, this is the smallest separation along the
        // axis at time t.
        return separation(proxyA, proxyB, foundA, foundB);
    }

    /**
     * Unlike findMinSeparation this keeps the pair fixed, so the root search follows a single
     * function of t.
     */
    private static float evaluate(DistanceProxy proxyA, Sweep sweepA, DistanceProxy proxyB, Sweep sweepB,
            int a, int b, float t) {
        sweepA.getTransform(poseA, t);
        sweepB.getTransform(poseB, t);
        return separation(proxyA, proxyB, a, b);
    }

    /** Separation along the axis at the poses poseA and poseB. */
    private static float separation(DistanceProxy proxyA, DistanceProxy proxyB, int a, int b) {
        switch (separationType) {
            case 0: {
                Point pa = proxyA.vertices[a];
                Point pb = proxyB.vertices[b];
                // Type 0: the offset from A's point to B's point, projected on the world axis.
                return (worldX(poseB, pb) - worldX(poseA, pa)) * sepAxis.x
                        + (worldY(poseB, pb) - worldY(poseA, pa)) * sepAxis.y;
            }
            case 1: {
                // Type 1: height of B's vertex above A's face, using A's current rotation and the
                // face midpoint.
                Mat22 r = poseA.rotation;
                float normalX = r.col1.x * sepAxis.x + r.col2.x * sepAxis.y;
                float normalY = r.col1.y * sepAxis.x + r.col2.y * sepAxis.y;
                Point pb = proxyB.vertices[b];
                return (worldX(poseB, pb) - worldX(poseA, sepLocalPoint)) * normalX
                        + (worldY(poseB, pb) - worldY(poseA, sepLocalPoint)) * normalY;
            }
            default: {
                // Other types: the mirror case, with A's vertex measured from B's face.
                Mat22 r = poseB.rotation;
                float normalX = r.col1.x * sepAxis.x + r.col2.x * sepAxis.y;
                float normalY = r.col1.y * sepAxis.x + r.col2.y * sepAxis.y;
                Point pa = proxyA.vertices[a];
                return (worldX(poseA, pa) - worldX(poseB, sepLocalPoint)) * normalX
                        + (worldY(poseA, pa) - worldY(poseB, sepLocalPoint)) * normalY;
            }
        }
    }

    // ---- GJK distance (radii not applied) ----

    /**
     * Distance between the point sets of input.proxyA and input.proxyB placed by
     * input.transformA and input.transformB. Starts from and updates the simplex cache.
     */
    private static void distance(DistanceInput input) {
        DistanceProxy proxyA = input.proxyA;
        DistanceProxy proxyB = input.proxyB;
        Pose transformA = input.transformA;
        Pose transformB = input.transformB;

        // read the cache
        simplexCount = cacheCount;
        // The cached pairs are rebuilt at the current poses; their weights are zeroed until a
        // solve step sets them.
        for (int i = 0; i < simplexCount; i++) {
            setVertex(i, proxyA, transformA, cacheIndexA[i], proxyB, transformB, cacheIndexB[i]);
            weight[i] = 0.0F;
        }
        if (simplexCount > 1) {
            float metric = getMetric();
            // The cache is kept only if its segment length or doubled triangle area is within a
            // factor of two of the cached value and above float epsilon. For example, a cached
            // length of 1.0 now measured as 0.4 makes the search start again from one vertex.
            if (metric < 0.5F * cacheMetric || 2.0F * cacheMetric < metric || metric < 1.1920929E-7F) {
                simplexCount = 0;
            }
        }
        if (simplexCount == 0) {
            setVertex(0, proxyA, transformA, 0, proxyB, transformB, 0);
            weight[0] = 1.0F;
            simplexCount = 1;
        }

        int iteration = 0;
        while (iteration < 20) {
            // Indices are saved before solving, because solve2 and solve3 may drop or move
            // vertices with copyVertex.
            int saveCount = simplexCount;
            for (int i = 0; i < saveCount; i++) {
                savedA[i] = indexA[i];
                savedB[i] = indexB[i];
            }
            if (simplexCount == 2) {
                solve2();
            } else if (simplexCount == 3) {
                solve3();
            }
            // Three vertices after solve3 mean the origin is inside the triangle, so the shapes
            // overlap.
            if (simplexCount == 3) {
                break;
            }

            // search direction towards the origin
            float dx;
            float dy;
            if (simplexCount == 1) {
                dx = -wx[0];
                dy = -wy[0];
            } else {
                float e12x = wx[1] - wx[0];
                float e12y = wy[1] - wy[0];
                float sign = e12x * -wy[0] - e12y * -wx[0];
                if (sign > 0.0F) {
                    dx = -e12y;
                    dy = e12x;
                } else {
                    dx = e12y;
                    dy = -e12x;
                }
            }
            // A near-zero direction means the origin lies on the simplex, so no further step can
            // get closer.
            if (dx * dx + dy * dy < 1.1920929E-7F * 1.1920929E-7F) {
                break;
            }

            Mat22 rA = transformA.rotation;
            Mat22 rB = transformB.rotation;
            // Because w = B - A, B's support is taken along d and A's against d, each after
            // mapping d into that body's frame.
            int newA = proxyA.getSupport(-(dx * rA.col1.x + dy * rA.col1.y), -(dx * rA.col2.x + dy * rA.col2.y));
            int newB = proxyB.getSupport(dx * rB.col1.x + dy * rB.col1.y, dx * rB.col2.x + dy * rB.col2.y);
            iteration++;

            // a repeated support point means no more progress
            boolean duplicate = false;
            // A support pair already in the saved simplex means the search has stopped improving.
            for (int i = 0; i < saveCount; i++) {
                if (newA == savedA[i] && newB == savedB[i]) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                break;
            }
            setVertex(simplexCount, proxyA, transformA, newA, proxyB, transformB, newB);
            simplexCount++;
        }

        // witness points
        switch (simplexCount) {
            // Witness points are the weighted sums of the support points; with one vertex its
            // weight is 1.
            case 1:
                pointA.set(wAx[0], wAy[0]);
                pointB.set(wBx[0], wBy[0]);
                break;
            case 2:
                pointA.set(weight[0] * wAx[0] + weight[1] * wAx[1], weight[0] * wAy[0] + weight[1] * wAy[1]);
                pointB.set(weight[0] * wBx[0] + weight[1] * wBx[1], weight[0] * wBy[0] + weight[1] * wBy[1]);
                break;
            default:
                pointA.set(weight[0] * wAx[0] + weight[1] * wAx[1] + weight[2] * wAx[2],
                        weight[0] * wAy[0] + weight[1] * wAy[1] + weight[2] * wAy[2]);
                pointB.set(pointA);
                break;
        }
        distance = pointA.distance(pointB);

        // write the cache
        cacheMetric = getMetric();
        cacheCount = simplexCount;
        for (int i = 0; i < simplexCount; i++) {
            cacheIndexA[i] = indexA[i];
            cacheIndexB[i] = indexB[i];
        }
    }

    /**
     * Stores the vertex pair and its world points at slot i, with w = B - A.
     */
    private static void setVertex(int i, DistanceProxy proxyA, Pose transformA, int a, DistanceProxy proxyB,
            Pose transformB, int b) {
        indexA[i] = a;
        indexB[i] = b;
        wAx[i] = worldX(transformA, proxyA.vertices[a]);
        wAy[i] = worldY(transformA, proxyA.vertices[a]);
        wBx[i] = worldX(transformB, proxyB.vertices[b]);
        wBy[i] = worldY(transformB, proxyB.vertices[b]);
        wx[i] = wBx[i] - wAx[i];
        wy[i] = wBy[i] - wAy[i];
    }

    /**
     * Copies every field including the weight, which the solve steps use to move a kept vertex
     * into a lower slot.
     */
    private static void copyVertex(int to, int from) {
        indexA[to] = indexA[from];
        indexB[to] = indexB[from];
        wAx[to] = wAx[from];
        wAy[to] = wAy[from];
        wBx[to] = wBx[from];
        wBy[to] = wBy[from];
        wx[to] = wx[from];
        wy[to] = wy[from];
        weight[to] = weight[from];
    }

    /**
     * Segment length for two vertices, twice the signed triangle area for three, and 0 otherwise.
     */
    private static float getMetric() {
        switch (simplexCount) {
            case 2: {
                float dx = wx[1] - wx[0];
                float dy = wy[1] - wy[0];
                return (float) Math.sqrt(dx * dx + dy * dy);
            }
            case 3:
                return (wx[1] - wx[0]) * (wy[2] - wy[0]) - (wy[1] - wy[0]) * (wx[2] - wx[0]);
            default:
                return 0.0F;
        }
    }

    /** Closest point of the segment w1-w2 to the origin, by barycentric coordinates. */
    private static void solve2() {
        // d12_2 and d12_1 are the unnormalized barycentric coordinates of the origin's projection
        // onto the segment. Example: w1 = (-1, 1) and w2 = (1, 1) give 2 and 2, so the weights are
        // 0.5 each and the closest point is (0, 1).
        float e12x = wx[1] - wx[0];
        float e12y = wy[1] - wy[0];
        // w1 region
        float d12_2 = -(wx[0] * e12x + wy[0] * e12y);
        // The origin projects behind w1, so only w1 is kept.
        if (d12_2 <= 0.0F) {
            weight[0] = 1.0F;
            simplexCount = 1;
            return;
        }
        // w2 region
        float d12_1 = wx[1] * e12x + wy[1] * e12y;
        // The origin projects beyond w2, so w2 is moved into slot 0 as the only vertex.
        if (d12_1 <= 0.0F) {
            weight[1] = 1.0F;
            simplexCount = 1;
            copyVertex(0, 1);
            return;
        }
        float inv = 1.0F / (d12_1 + d12_2);
        weight[0] = d12_1 * inv;
        weight[1] = d12_2 * inv;
        simplexCount = 2;
    }

    /** Closest point of the triangle w1-w2-w3 to the origin, by Voronoi regions. */
    private static void solve3() {
        // Each edge gets the same coordinate pair as in solve2. The d123 values are the
        // sub-triangle areas opposite each vertex, multiplied by n123 so that the triangle's
        // winding does not change their sign.
        float e12x = wx[1] - wx[0];
        float e12y = wy[1] - wy[0];
        float d12_1 = wx[1] * e12x + wy[1] * e12y;
        float d12_2 = -(wx[0] * e12x + wy[0] * e12y);

        float e13x = wx[2] - wx[0];
        float e13y = wy[2] - wy[0];
        float d13_1 = wx[2] * e13x + wy[2] * e13y;
        float d13_2 = -(wx[0] * e13x + wy[0] * e13y);

        float e23x = wx[2] - wx[1];
        float e23y = wy[2] - wy[1];
        float d23_1 = wx[2] * e23x + wy[2] * e23y;
        float d23_2 = -(wx[1] * e23x + wy[1] * e23y);

        float n123 = e12x * e13y - e12y * e13x;
        float d123_1 = n123 * (wx[1] * wy[2] - wy[1] * wx[2]);
        float d123_2 = n123 * (wx[2] * wy[0] - wy[2] * wx[0]);
        float d123_3 = n123 * (wx[0] * wy[1] - wy[0] * wx[1]);

        // The regions are tested in order: vertex 1, edge 12, edge 13, vertex 2, vertex 3, edge
        // 23, and finally the interior.
        if (d12_2 <= 0.0F && d13_2 <= 0.0F) {
            weight[0] = 1.0F;
            simplexCount = 1;
            return;
        }
        if (d12_1 > 0.0F && d12_2 > 0.0F && d123_3 <= 0.0F) {
            float inv = 1.0F / (d12_1 + d12_2);
            weight[0] = d12_1 * inv;
            weight[1] = d12_2 * inv;
            simplexCount = 2;
            return;
        }
        if (d13_1 > 0.0F && d13_2 > 0.0F && d123_2 <= 0.0F) {
            float inv = 1.0F / (d13_1 + d13_2);
            weight[0] = d13_1 * inv;
            weight[2] = d13_2 * inv;
            simplexCount = 2;
            // The weight of w3 was written to slot 2, and copyVertex carries it with w3 into slot
            // 1.
            copyVertex(1, 2);
            return;
        }
        if (d12_1 <= 0.0F && d23_2 <= 0.0F) {
            weight[1] = 1.0F;
            simplexCount = 1;
            copyVertex(0, 1);
            return;
        }
        if (d13_1 <= 0.0F && d23_1 <= 0.0F) {
            weight[2] = 1.0F;
            simplexCount = 1;
            copyVertex(0, 2);
            return;
        }
        if (d23_1 > 0.0F && d23_2 > 0.0F && d123_1 <= 0.0F) {
            float inv = 1.0F / (d23_1 + d23_2);
            weight[1] = d23_1 * inv;
            weight[2] = d23_2 * inv;
            simplexCount = 2;
            // Slot 0 becomes w3 with its weight, and slot 1 keeps w2.
            copyVertex(0, 2);
            return;
        }
        // The origin is inside the triangle, so the weights are the sub-triangle areas over their
        // sum.
        float inv = 1.0F / (d123_1 + d123_2 + d123_3);
        weight[0] = d123_1 * inv;
        weight[1] = d123_2 * inv;
        weight[2] = d123_3 * inv;
        simplexCount = 3;
    }
}
