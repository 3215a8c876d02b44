/**
 * Friction between two bodies at one anchor: limits their relative motion by at most maxForce
 * and their relative turning by at most maxTorque. It corrects no positions.
 */
public final class FrictionJoint extends Joint {

    private final Point localAnchorA;
    private final Point localAnchorB;
    private float maxForce;
    private float maxTorque;

    /**
     * Impulses summed over the iterations and kept between steps for warm starting.
     */
    private final Point linearImpulse;
    private float angularImpulse;
    /**
     * linearMass holds the inverted 2x2 effective mass for the anchor point; angularMass is 1/(iA
     * + iB).
     */
    private final Mat22 linearMass;
    private float angularMass;

    private final Point rA;
    private final Point rB;
    /**
     * Working points for solveVelocityConstraints.
     */
    private final Point change;
    private final Point oldImpulse;

    public FrictionJoint() {
        super(new JointDef());
        this.localAnchorA = new Point();
        this.localAnchorB = new Point();
        this.linearImpulse = new Point();
        this.linearMass = new Mat22();
        this.rA = new Point();
        this.rB = new Point();
        this.change = new Point();
        this.oldImpulse = new Point();
    }

    /**
     * Sets the world-oriented arms from each centre of mass to its anchor.
     */
    private void computeArms() {
        rA.setDifference(localAnchorA, bodyA.sweep.localCenter);
        rB.setDifference(localAnchorB, bodyB.sweep.localCenter);
        Mat22.mulToOut(bodyA.transform.rotation, rA, rA);
        Mat22.mulToOut(bodyB.transform.rotation, rB, rB);
    }

    /**
     * p moves both bodies' linear velocities in opposite directions; each body's rotation gets r ×
     * p plus the extra angular impulse.
     */
    private void applyVelocityImpulse(Point p, float angular) {
        Body b1 = bodyA;
        Body b2 = bodyB;
        b1.linearVelocity.x -= b1.invMass * p.x;
        b1.linearVelocity.y -= b1.invMass * p.y;
        b1.angularVelocity -= b1.invInertia * (rA.crossWith(p) + angular);
        b2.linearVelocity.x += b2.invMass * p.x;
        b2.linearVelocity.y += b2.invMass * p.y;
        b2.angularVelocity += b2.invInertia * (rB.crossWith(p) + angular);
    }

    public final void initVelocityConstraints(TimeStep step) {
        Body b1 = bodyA;
        Body b2 = bodyB;
        computeArms();
        float mA = b1.invMass;
        float mB = b2.invMass;
        float iA = b1.invInertia;
        float iB = b2.invInertia;

        // K = [[mA+mB+iA·rAy²+iB·rBy², −iA·rAx·rAy−iB·rBx·rBy], [same, mA+mB+iA·rAx²+iB·rBx²]] is
        // symmetric; a singular K inverts to zeros, so no linear impulse is applied then.
        linearMass.col1.x = mA + mB + iA * rA.y * rA.y + iB * rB.y * rB.y;
        linearMass.col2.x = -iA * rA.x * rA.y - iB * rB.x * rB.y;
        linearMass.col1.y = linearMass.col2.x;
        linearMass.col2.y = mA + mB + iA * rA.x * rA.x + iB * rB.x * rB.x;
        linearMass.invert();

        // If both inverse inertias are 0, angularMass stays 0 and the angular impulse is always 0.
        angularMass = iA + iB;
        if (angularMass > 0.0F) {
            angularMass = 1.0F / angularMass;
        }

        // Saved impulses are scaled by dtRatio and applied again; otherwise both restart from
        // zero.
        if (step.warmStarting) {
            linearImpulse.scale(step.dtRatio);
            angularImpulse *= step.dtRatio;
            applyVelocityImpulse(linearImpulse, angularImpulse);
        } else {
            linearImpulse.setZero();
            angularImpulse = 0.0F;
        }
    }

    public final void solveVelocityConstraints(TimeStep step) {
        Body b1 = bodyA;
        Body b2 = bodyB;

        // Angular friction
        float cdot = b2.angularVelocity - b1.angularVelocity;
        // The accumulated angular impulse is clamped to ±dt·maxTorque and only the change is
        // applied. Example: maxTorque 10, dt 1/60 gives a cap of about 0.1667; a stored 0.1 plus
        // lambda 0.2 clamps to 0.1667, so 0.0667 is applied.
        float lambda = -angularMass * cdot;
        float old = angularImpulse;
        float maxAngular = step.dt * maxTorque;
        float sum = angularImpulse + lambda;
        angularImpulse = sum < -maxAngular ? -maxAngular : sum > maxAngular ? maxAngular : sum;
        lambda = angularImpulse - old;
        b1.angularVelocity -= b1.invInertia * lambda;
        b2.angularVelocity += b2.invInertia * lambda;

        // Linear friction
        computeArms();
        // change starts as minus the relative velocity of the anchors; multiplying by linearMass
        // turns it into the impulse that would stop them.
        change.x = -(b2.linearVelocity.x - b2.angularVelocity * rB.y - b1.linearVelocity.x + b1.angularVelocity * rA.y);
        change.y = -(b2.linearVelocity.y + b2.angularVelocity * rB.x - b1.linearVelocity.y - b1.angularVelocity * rA.x);
        Mat22.mulToOut(linearMass, change, change);
        oldImpulse.set(linearImpulse);
        linearImpulse.add(change);
        float maxLinear = step.dt * maxForce;
        // The accumulated linear impulse is held inside a circle of radius dt·maxForce, keeping
        // its direction.
        if (linearImpulse.lengthSquared() > maxLinear * maxLinear) {
            linearImpulse.normalize();
            linearImpulse.scale(maxLinear);
        }
        // Only the difference from the previous total is applied, so the bodies feel the clamped
        // total.
        change.setDifference(linearImpulse, oldImpulse);
        applyVelocityImpulse(change, 0.0F);
    }

    public final boolean solvePositionConstraints() {
        // There is no position error to correct, so this always reports success.
        return true;
    }
}
