/**
 * Keeps two anchor points at a fixed distance. With a frequency above 0 it acts as a damped
 * spring and gets no position correction.
 */
public final class DistanceJoint extends Joint {

    /**
     * Anchors are in each body's own coordinates; length is the target distance between them.
     */
    private final Point localAnchorA;
    private final Point localAnchorB;
    private float length;
    /**
     * Frequency in hertz, turned into omega = 2π·frequency in initVelocityConstraints.
     */
    private float frequency;
    private float dampingRatio;

    /**
     * Unit axis from anchor A to anchor B, recomputed in initVelocityConstraints and
     * solvePositionConstraints.
     */
    private final Point u;
    private final Point rA;
    private final Point rB;
    /**
     * Impulse summed along u over the iterations and kept between steps for warm starting.
     */
    private float impulse;
    /**
     * Effective mass along u, softened by gamma when the joint is a spring.
     */
    private float mass;
    private float gamma;
    private float bias;

    public DistanceJoint() {
        // A default definition gives length 1 and frequency 0, a rigid rod.
        this(new DistanceJointDef());
    }

    public DistanceJoint(DistanceJointDef def) {
        super(def);
        this.localAnchorA = new Point(def.localAnchorA);
        this.localAnchorB = new Point(def.localAnchorB);
        this.length = def.length;
        this.frequency = def.frequency;
        this.dampingRatio = def.dampingRatio;
        this.u = new Point();
        this.rA = new Point();
        this.rB = new Point();
    }

    /**
     * Sets the world-oriented arms from each centre of mass to its anchor.
     */
    private void computeArms() {
        // Subtracting the local centre gives the arm in body coordinates; rotating it by the
        // body's current rotation turns it into world orientation, so the transform must be up to
        // date.
        rA.setDifference(localAnchorA, bodyA.sweep.localCenter);
        rB.setDifference(localAnchorB, bodyB.sweep.localCenter);
        Mat22.mulToOut(bodyA.transform.rotation, rA, rA);
        Mat22.mulToOut(bodyB.transform.rotation, rB, rB);
    }

    public final void initVelocityConstraints(TimeStep step) {
        Body b1 = bodyA;
        Body b2 = bodyB;
        computeArms();
        // u = (centreB + rB) − (centreA + rA), the world vector between the anchors.
        u.x = b2.sweep.center.x + rB.x - b1.sweep.center.x - rA.x;
        u.y = b2.sweep.center.y + rB.y - b1.sweep.center.y - rA.y;

        float currentLength = u.length();
        // When the anchors are closer than linearSlop the axis has no direction, so u is zero and
        // no impulse acts along it.
        if (currentLength > PhysicsSettings.linearSlop) {
            u.scale(1.0F / currentLength);
        } else {
            u.setZero();
        }

        float crA = rA.crossWith(u);
        float crB = rB.crossWith(u);
        // Inverse effective mass along u: mA + iA·(rA×u)² + mB + iB·(rB×u)². Example: two unit
        // masses with no turning terms give 2, so mass = 0.5; two bodies with zero inverse mass
        // give mass 0.
        float invMass = b1.invMass + b1.invInertia * crA * crA + b2.invMass + b2.invInertia * crB * crB;
        mass = invMass != 0.0F ? 1.0F / invMass : 0.0F;

        if (frequency > 0.0F) {
            // Example with frequency 1, damping 0, mass 0.5, dt 1/60: omega ≈ 6.283, k ≈ 19.74, d
            // = 0, gamma = 1/(dt²·k) ≈ 182.4, and bias = c·dt·k·gamma = c/dt = 60·c.
            float c = currentLength - length;
            float omega = 6.2831855F * frequency;
            float d = 2.0F * mass * dampingRatio * omega;
            float k = mass * omega * omega;
            gamma = step.dt * (d + step.dt * k);
            gamma = gamma != 0.0F ? 1.0F / gamma : 0.0F;
            bias = c * step.dt * k * gamma;
            // Adding gamma to the inverse mass softens the constraint, so the spring gives way
            // instead of snapping to length.
            mass = invMass + gamma;
            mass = mass != 0.0F ? 1.0F / mass : 0.0F;
        } else {
            gamma = 0.0F;
            bias = 0.0F;
        }

        // The stored impulse is scaled by dtRatio to fit the new step and applied at once; without
        // warm starting it restarts from zero.
        if (step.warmStarting) {
            impulse *= step.dtRatio;
            applyImpulse(impulse * u.x, impulse * u.y);
        } else {
            impulse = 0.0F;
        }
    }

    /**
     * Applies the impulse (px, py) at the anchors: taken from body A, given to body B.
     */
    private void applyImpulse(float px, float py) {
        // The angular part is the 2D cross product r × p; body A gets the opposite of what body B
        // gets.
        Body b1 = bodyA;
        Body b2 = bodyB;
        b1.linearVelocity.x -= b1.invMass * px;
        b1.linearVelocity.y -= b1.invMass * py;
        b1.angularVelocity -= b1.invInertia * (rA.x * py - rA.y * px);
        b2.linearVelocity.x += b2.invMass * px;
        b2.linearVelocity.y += b2.invMass * py;
        b2.angularVelocity += b2.invInertia * (rB.x * py - rB.y * px);
    }

    public final void solveVelocityConstraints(TimeStep step) {
        Body b1 = bodyA;
        Body b2 = bodyB;
        computeArms();

        // Relative velocity of the anchors along the joint axis
        float v1x = b1.linearVelocity.x - b1.angularVelocity * rA.y;
        float v1y = b1.linearVelocity.y + b1.angularVelocity * rA.x;
        float v2x = b2.linearVelocity.x - b2.angularVelocity * rB.y;
        float v2y = b2.linearVelocity.y + b2.angularVelocity * rB.x;
        // cdot is the relative velocity of anchor B against anchor A along u; the lines above add
        // ω × r to each linear velocity.
        float cdot = u.x * (v2x - v1x) + u.y * (v2y - v1y);

        // No clamp: the rod both pushes and pulls. With gamma and bias 0 this drives cdot to zero;
        // with a spring, bias pulls toward length and gamma·impulse adds damping.
        float lambda = -mass * (cdot + bias + gamma * impulse);
        impulse += lambda;

        applyImpulse(lambda * u.x, lambda * u.y);
    }

    public final boolean solvePositionConstraints() {
        if (frequency > 0.0F) {
            // A spring has no position correction
            return true;
        }
        Body b1 = bodyA;
        Body b2 = bodyB;
        computeArms();

        // The anchors are recomputed from the positions that earlier corrections have moved.
        float dx = b2.sweep.center.x + rB.x - b1.sweep.center.x - rA.x;
        float dy = b2.sweep.center.y + rB.y - b1.sweep.center.y - rA.y;
        u.set(dx, dy);
        float currentLength = u.normalize();
        float c = currentLength - length;
        // The error is clamped to ±maxLinearCorrection, so one pass cannot move the bodies by more
        // than that amount.
        c = c < -PhysicsSettings.maxLinearCorrection ? -PhysicsSettings.maxLinearCorrection
                : c > PhysicsSettings.maxLinearCorrection ? PhysicsSettings.maxLinearCorrection : c;

        // mass is the value from initVelocityConstraints; with frequency 0 it is the plain
        // 1/invMass, because no gamma was added.
        float lambda = -mass * c;
        float px = lambda * u.x;
        float py = lambda * u.y;

        // Positions and angles change directly here, with the same sign convention as
        // applyImpulse.
        b1.sweep.center.x -= b1.invMass * px;
        b1.sweep.center.y -= b1.invMass * py;
        b1.sweep.angle -= b1.invInertia * (rA.x * py - rA.y * px);
        b2.sweep.center.x += b2.invMass * px;
        b2.sweep.center.y += b2.invMass * py;
        b2.sweep.angle += b2.invInertia * (rB.x * py - rB.y * px);

        // Transforms are refreshed so the next computeArms and the next joint see the moved
        // bodies.
        b1.synchronizeTransform();
        b2.synchronizeTransform();

        // Reports success when the clamped error is within linearSlop.
        return (c > 0.0F ? c : -c) < PhysicsSettings.linearSlop;
    }
}
