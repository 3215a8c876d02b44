/**
 * Pins two bodies together at one anchor; they turn about it freely, between lowerAngle and
 * upperAngle when the limit is on, and driven towards motorSpeed when the motor is on. The joint
 * angle is bodyB's angle minus bodyA's minus referenceAngle.
 */
public final class RevoluteJoint extends Joint {

    /**
     * Anchors are held in each body's own frame; computeArms turns them into world arms.
     */
    private final Point localAnchorA;
    private final Point localAnchorB;
    public float referenceAngle;
    public float lowerAngle;
    public float upperAngle;
    public float motorSpeed;
    private float maxMotorTorque;
    public boolean limitEnabled;
    public boolean motorEnabled;

    /**
     * x and y accumulate the point impulse and z the limit impulse; they are kept across steps for
     * warm starting.
     */
    private final Vec3 impulse;
    private float motorImpulse;
    /**
     * A 3×3 effective-mass matrix for the anchor x, y and the angle; it is solved rather than
     * inverted.
     */
    private final Mat33 mass;
    /**
     * 1/(iA+iB), or 0 when both bodies cannot rotate, which then zeroes every motor and limit
     * impulse.
     */
    private float motorMass;
    /** 0 inactive, 1 at lower, 2 at upper, 3 equal limits. */
    private int limitState;

    /**
     * rA and rB are recomputed through computeArms before each use, because the bodies move
     * between passes.
     */
    private final Point rA;
    private final Point rB;
    private final Point pointImpulse;
    private final Vec3 cdot;
    private final Vec3 change;

    public RevoluteJoint() {
        this(new RevoluteJointDef());
    }

    public RevoluteJoint(RevoluteJointDef def) {
        super(def);
        this.localAnchorA = new Point(def.localAnchorA);
        this.localAnchorB = new Point(def.localAnchorB);
        this.referenceAngle = def.referenceAngle;
        this.lowerAngle = def.lowerAngle;
        this.upperAngle = def.upperAngle;
        this.motorSpeed = def.motorSpeed;
        this.maxMotorTorque = def.maxMotorTorque;
        this.limitEnabled = def.enableLimit;
        this.motorEnabled = def.enableMotor;
        this.impulse = new Vec3();
        this.mass = new Mat33();
        this.limitState = 0;
        this.rA = new Point();
        this.rB = new Point();
        this.pointImpulse = new Point();
        this.cdot = new Vec3();
        this.change = new Vec3();
    }

    /**
     * Sets the world-oriented arms from each centre of mass to its anchor.
     */
    private void computeArms() {
        // Offsets are taken in body space and then rotated; rotating first would use the wrong
        // frame.
        rA.setDifference(localAnchorA, bodyA.sweep.localCenter);
        rB.setDifference(localAnchorB, bodyB.sweep.localCenter);
        Mat22.mulToOut(bodyA.transform.rotation, rA, rA);
        Mat22.mulToOut(bodyB.transform.rotation, rB, rB);
    }

    /**
     * Applies the point impulse P and the angular impulse to both bodies' velocities.
     */
    private void applyVelocityImpulse(Point p, float angular) {
        Body b1 = bodyA;
        Body b2 = bodyB;
        // Body A takes −P and body B takes +P, so momentum is kept; the spin change adds the arm's
        // moment of P to the angular impulse.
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

        float m1 = b1.invMass;
        float m2 = b2.invMass;
        float i1 = b1.invInertia;
        float i2 = b2.invInertia;

        // K is symmetric, so the lower entries are copied from the upper ones rather than computed
        // again.
        mass.col1.x = m1 + m2 + rA.y * rA.y * i1 + rB.y * rB.y * i2;
        mass.col2.x = -rA.y * rA.x * i1 - rB.y * rB.x * i2;
        mass.col3.x = -rA.y * i1 - rB.y * i2;
        mass.col1.y = mass.col2.x;
        mass.col2.y = m1 + m2 + rA.x * rA.x * i1 + rB.x * rB.x * i2;
        mass.col3.y = rA.x * i1 + rB.x * i2;
        mass.col1.z = mass.col3.x;
        mass.col2.z = mass.col3.y;
        mass.col3.z = i1 + i2;

        motorMass = i1 + i2;
        if (motorMass > 0.0F) {
            motorMass = 1.0F / motorMass;
        }

        if (!motorEnabled) {
            motorImpulse = 0.0F;
        }

        if (limitEnabled) {
            float jointAngle = b2.sweep.angle - b1.sweep.angle - referenceAngle;
            float range = upperAngle - lowerAngle;
            // |range| < 2·angularSlop (about 0.0698) counts as equal limits. Example: lower −0.02
            // and upper 0.02 give a range of 0.04, so state 3.
            if ((range > 0.0F ? range : -range) < 2.0F * PhysicsSettings.angularSlop) {
                limitState = 3;
            } else if (jointAngle <= lowerAngle) {
                // The limit impulse is cleared only on entering a new state, so a limit that stays
                // active keeps its accumulated impulse.
                if (limitState != 1) {
                    impulse.z = 0.0F;
                }
                limitState = 1;
            } else if (jointAngle >= upperAngle) {
                if (limitState != 2) {
                    impulse.z = 0.0F;
                }
                limitState = 2;
            } else {
                limitState = 0;
                impulse.z = 0.0F;
            }
        } else {
            limitState = 0;
        }

        // Last step's impulses are scaled by step.dtRatio and applied again at once, which gives
        // the solver a head start.
        if (step.warmStarting) {
            impulse.scale(step.dtRatio);
            motorImpulse *= step.dtRatio;
            pointImpulse.set(impulse.x, impulse.y);
            applyVelocityImpulse(pointImpulse, motorImpulse + impulse.z);
        } else {
            impulse.setZero();
            motorImpulse = 0.0F;
        }
    }

    public final void solveVelocityConstraints(TimeStep step) {
        Body b1 = bodyA;
        Body b2 = bodyB;

        // Motor
        if (motorEnabled && limitState != 3) {
            float c = b2.angularVelocity - b1.angularVelocity - motorSpeed;
            float lambda = motorMass * -c;
            float oldImpulse = motorImpulse;
            float maxImpulse = step.dt * maxMotorTorque;
            float sum = motorImpulse + lambda;
            motorImpulse = sum < -maxImpulse ? -maxImpulse : sum > maxImpulse ? maxImpulse : sum;
            lambda = motorImpulse - oldImpulse;
            b1.angularVelocity -= b1.invInertia * lambda;
            b2.angularVelocity += b2.invInertia * lambda;
        }

        computeArms();
        // Relative velocity of the anchors
        float cdotX = b2.linearVelocity.x - b2.angularVelocity * rB.y - b1.linearVelocity.x + b1.angularVelocity * rA.y;
        float cdotY = b2.linearVelocity.y + b2.angularVelocity * rB.x - b1.linearVelocity.y - b1.angularVelocity * rA.x;

        if (limitEnabled && limitState != 0) {
            // Point and limit solved together
            cdot.set(-cdotX, -cdotY, -(b2.angularVelocity - b1.angularVelocity));
            mass.solve(cdot, change);

            if (limitState == 3) {
                impulse.add(change);
            } else if (limitState == 1 || limitState == 2) {
                // At the lower limit the accumulated impulse may only stay ≥ 0, and at the upper
                // limit only ≤ 0. Example: stored 0.5 with change −0.8 gives −0.3, so change.z
                // becomes −0.5 and the limit goes slack.
                float newImpulse = impulse.z + change.z;
                if (limitState == 1 ? newImpulse < 0.0F : newImpulse > 0.0F) {
                    // The limit would pull: solve the point alone and release the limit
                    pointImpulse.set(-cdotX, -cdotY);
                    mass.solve22(pointImpulse, pointImpulse);
                    change.x = pointImpulse.x;
                    change.y = pointImpulse.y;
                    change.z = -impulse.z;
                    impulse.x += pointImpulse.x;
                    impulse.y += pointImpulse.y;
                    impulse.z = 0.0F;
                } else {
                    impulse.add(change);
                }
            }
            // Only the change is applied, because the accumulated part was already applied in
            // earlier iterations or by warm starting.
            pointImpulse.set(change.x, change.y);
            applyVelocityImpulse(pointImpulse, change.z);
        } else {
            // Point only
            pointImpulse.set(-cdotX, -cdotY);
            mass.solve22(pointImpulse, pointImpulse);
            impulse.x += pointImpulse.x;
            impulse.y += pointImpulse.y;
            applyVelocityImpulse(pointImpulse, 0.0F);
        }
    }

    /**
     * One position pass runs on both sweeps; it returns true when the point and angle errors were
     * within slop before this pass.
     */
    public final boolean solvePositionConstraints() {
        Body b1 = bodyA;
        Body b2 = bodyB;
        float angularError = 0.0F;

        // Limit
        if (limitEnabled && limitState != 0) {
            float angle = b2.sweep.angle - b1.sweep.angle - referenceAngle;
            float limitImpulse = 0.0F;
            float max = PhysicsSettings.maxAngularCorrection;
            if (limitState == 3) {
                // At equal limits the angle is driven to lowerAngle, with the step clamped to
                // ±maxAngularCorrection (8°).
                float c = angle - lowerAngle;
                c = c < -max ? -max : c > max ? max : c;
                limitImpulse = -motorMass * c;
                angularError = c > 0.0F ? c : -c;
            } else if (limitState == 1) {
                float c = angle - lowerAngle;
                angularError = -c;
                // Adding slop leaves a small overshoot alone, and clamping to [−max, 0] lets it
                // only push back. Example: an error of −0.1 gives c = −0.0651 and a positive
                // impulse.
                c += PhysicsSettings.angularSlop;
                c = c < -max ? -max : c > 0.0F ? 0.0F : c;
                limitImpulse = -motorMass * c;
            } else if (limitState == 2) {
                float c = angle - upperAngle;
                angularError = c;
                c -= PhysicsSettings.angularSlop;
                c = c < 0.0F ? 0.0F : c > max ? max : c;
                limitImpulse = -motorMass * c;
            }
            b1.sweep.angle -= b1.invInertia * limitImpulse;
            b2.sweep.angle += b2.invInertia * limitImpulse;
            // Transforms must follow the new angles before computeArms reads the rotations below.
            b1.synchronizeTransform();
            b2.synchronizeTransform();
        }

        // Point
        computeArms();
        // The world gap from A's anchor to B's anchor; zero when the pin holds.
        float cx = b2.sweep.center.x + rB.x - b1.sweep.center.x - rA.x;
        float cy = b2.sweep.center.y + rB.y - b1.sweep.center.y - rA.y;
        float positionError = (float) Math.sqrt(cx * cx + cy * cy);

        float invMass1 = b1.invMass;
        float invMass2 = b2.invMass;
        float invI1 = b1.invInertia;
        float invI2 = b2.invInertia;

        // A large gap is first closed without rotation
        float allowedStretch = 10.0F * PhysicsSettings.linearSlop;
        // Beyond 0.05 units, half of a mass-weighted shift is applied first; the arms stay valid
        // because no angle changes.
        if (cx * cx + cy * cy > allowedStretch * allowedStretch) {
            float m = invMass1 + invMass2;
            if (m > 0.0F) {
                m = 1.0F / m;
            }
            float ix = -m * cx;
            float iy = -m * cy;
            b1.sweep.center.x -= 0.5F * invMass1 * ix;
            b1.sweep.center.y -= 0.5F * invMass1 * iy;
            b2.sweep.center.x += 0.5F * invMass2 * ix;
            b2.sweep.center.y += 0.5F * invMass2 * iy;
            cx = b2.sweep.center.x + rB.x - b1.sweep.center.x - rA.x;
            cy = b2.sweep.center.y + rB.y - b1.sweep.center.y - rA.y;
        }

        // This is the upper 2×2 block of K with the current arms, inverted by Cramer's rule; a
        // zero determinant leaves det 0, so no correction is made.
        float k11 = invMass1 + invMass2 + invI1 * rA.y * rA.y + invI2 * rB.y * rB.y;
        float k12 = -invI1 * rA.x * rA.y - invI2 * rB.x * rB.y;
        float k22 = invMass1 + invMass2 + invI1 * rA.x * rA.x + invI2 * rB.x * rB.x;
        float det = k11 * k22 - k12 * k12;
        if (det != 0.0F) {
            det = 1.0F / det;
        }
        float ix = det * (k22 * -cx - k12 * -cy);
        float iy = det * (k11 * -cy - k12 * -cx);

        // Linear shifts are split by inverse mass, and each angle turns by its arm's moment of the
        // impulse.
        b1.sweep.center.x -= invMass1 * ix;
        b1.sweep.center.y -= invMass1 * iy;
        b1.sweep.angle -= invI1 * (rA.x * iy - rA.y * ix);
        b2.sweep.center.x += invMass2 * ix;
        b2.sweep.center.y += invMass2 * iy;
        b2.sweep.angle += invI2 * (rB.x * iy - rB.y * ix);

        b1.synchronizeTransform();
        b2.synchronizeTransform();

        // Both errors were measured before the corrections, so true means the joint was already
        // within tolerance.
        return positionError <= PhysicsSettings.linearSlop && angularError <= PhysicsSettings.angularSlop;
    }
}
