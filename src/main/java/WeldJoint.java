/**
 * Welds two bodies together: it holds their anchor points together and keeps their relative angle
 * at referenceAngle. initVelocityConstraints builds a symmetric 3x3 effective-mass matrix from the
 * anchors and applies the impulse kept from the last step. solveVelocityConstraints then solves
 * that matrix against the relative velocity, adds the result to the running impulse and applies it
 * to both bodies in opposite directions. solvePositionConstraints rebuilds the matrix from the
 * current pose and moves sweep centers and angles to cancel the remaining error. Temporaries come
 * from Point.obtain and Vec3.obtain and are released by trimPool counts that match the obtain
 * calls in each method.
 */
public final class WeldJoint extends Joint {

    private final Point localAnchorA;
    private final Point localAnchorB;
    /**
     * Target value of angleB − angleA; the position solver treats any difference from it as
     * angular error.
     */
    private float referenceAngle;
    
    /**
     * Running total of applied impulse, with x and y linear and z angular; it builds up over
     * velocity iterations and seeds the next step when warm starting.
     */
    private final Vec3 impulse;
    /**
     * Symmetric effective-mass matrix K, overwritten by initVelocityConstraints and again by
     * solvePositionConstraints.
     */
    private final Mat33 mass;
    
    protected WeldJoint(WeldJointDef def) {
        super(def);
        this.localAnchorA = new Point(def.localAnchorA);
        this.localAnchorB = new Point(def.localAnchorB);
        this.referenceAngle = def.referenceAngle;
        this.impulse = new Vec3();
        this.impulse.setZero();
        this.mass = new Mat33();
    }
    
    public final void initVelocityConstraints(TimeStep step) {
        // Compute mass matrix.
        Body body1 = this.bodyA;
        Body body2 = this.bodyB;
        final Point r1 = Point.obtain();
        final Point r2 = Point.obtain();
        // Offsets from each body's center of mass to its anchor, rotated into world orientation by
        // the next two lines.
        r1.setChained(this.localAnchorA).subtractChained(body1.sweep.localCenter);
        r2.setChained(this.localAnchorB).subtractChained(body2.sweep.localCenter);
        Mat22.mulToOut(body1.transform.rotation, r1, r1);
        Mat22.mulToOut(body2.transform.rotation, r2, r2);

        float invMass1 = body1.invMass, invMass2 = body2.invMass;
        float invI1 = body1.invInertia, invI2 = body2.invInertia;

        // With invMass 1 on both bodies and both offsets zero, K becomes diag(2, 2, invI1 +
        // invI2).
        this.mass.col1.x = invMass1 + invMass2 + r1.y * r1.y * invI1 + r2.y * r2.y * invI2;
        this.mass.col2.x = -r1.y * r1.x * invI1 - r2.y * r2.x * invI2;
        this.mass.col3.x = -r1.y * invI1 - r2.y * invI2;
        // Mirrored entries keep K symmetric.
        this.mass.col1.y = this.mass.col2.x;
        this.mass.col2.y = invMass1 + invMass2 + r1.x * r1.x * invI1 + r2.x * r2.x * invI2;
        this.mass.col3.y = r1.x * invI1 + r2.x * invI2;
        this.mass.col1.z = this.mass.col3.x;
        this.mass.col2.z = this.mass.col3.y;
        this.mass.col3.z = invI1 + invI2;

        if (step.warmStarting) {
            // Scale impulses to support a variable time step.
            this.impulse.scale(step.dtRatio);

            Point P = Point.obtain();
            Point temp = Point.obtain();
            P.set(this.impulse.x, this.impulse.y);

            temp.setChained(P).scaleChained(invMass1);
            body1.linearVelocity.subtract(temp);
            // The linear impulse adds a torque of r × P, and impulse.z adds a direct angular part.
            body1.angularVelocity -= invI1 * (Point.crossProduct(r1, P) + this.impulse.z);

            temp.setChained(P).scaleChained(invMass2);
            body2.linearVelocity.add(temp);
            body2.angularVelocity += invI2 * (Point.crossProduct(r2, P) + this.impulse.z);
            
            // Releases P and temp, the two points obtained inside this branch.
            Point.trimPool( 2 );
        } else {
            // Without warm starting, the running impulse is reset so the velocity solver starts
            // from zero.
            this.impulse.setZero();
        }
        
        // Releases r1 and r2.
        Point.trimPool( 2 );
    }

    public final void solveVelocityConstraints(TimeStep step) {
        Body b1 = this.bodyA;
        Body b2 = this.bodyB;
    
        final Point v1 = b1.linearVelocity;
        float w1 = b1.angularVelocity;
        final Point v2 = b2.linearVelocity;
        float w2 = b2.angularVelocity;

        final float invMass1 = b1.invMass, invMass2 = b2.invMass;
        final float invI1 = b1.invInertia, invI2 = b2.invInertia;

        final Point r1 = Point.obtain();
        final Point r2 = Point.obtain();
        r1.setChained(this.localAnchorA).subtractChained(b1.sweep.localCenter);
        r2.setChained(this.localAnchorB).subtractChained(b2.sweep.localCenter);
        Mat22.mulToOut(b1.transform.rotation, r1, r1);
        Mat22.mulToOut(b2.transform.rotation, r2, r2);

        Point Cdot1 = Point.obtain();
        final Point temp2 = Point.obtain();
        temp2.setPerpendicularNegated(w1, r1);
        Cdot1.setPerpendicularNegated(w2, r2);
        // Cdot1 is the velocity of anchor B minus that of anchor A, each made of the body's linear
        // velocity plus its spin term.
        Cdot1.addChained(v2).subtractChained(v1).subtractChained(temp2);

        // Relative angular velocity; zero when the weld holds the angle.
        final float Cdot2 = w2 - w1;

        Vec3 Cdot = Vec3.obtain();
        Cdot.set(Cdot1.x, Cdot1.y, Cdot2);

        Vec3 impulse = Vec3.obtain();
        // Solves K·λ = −Cdot, giving this iteration's correction, which is also added to the
        // running total.
        this.mass.solve(Cdot.negate(), impulse);
        this.impulse.add(impulse);
        
        Point P = Point.obtain();
        P.set(impulse.x, impulse.y);

        temp2.setChained(P).scaleChained(invMass1);
        // v1 and v2 are the bodies' own vectors and change in place; w1 and w2 are local copies,
        // so the writes at the end are needed.
        v1.subtract(temp2);
        w1 -= invI1 * (Point.crossProduct(r1, P) + impulse.z);

        temp2.setChained(P).scaleChained(invMass2);
        v2.add(temp2);
        w2 += invI2 * (Point.crossProduct(r2, P) + impulse.z);

        b1.linearVelocity.set(v1);
        b1.angularVelocity = w1;
        b2.linearVelocity.set(v2);
        b2.angularVelocity = w2;
        
        // Five points and two Vec3s were obtained above.
        Point.trimPool( 5 );
        Vec3.trimPool( 2 );
    }

    public final boolean solvePositionConstraints() {
        final Body b1 = this.bodyA;
        final Body b2 = this.bodyB;

        final float invMass1 = b1.invMass, invMass2 = b2.invMass;
        final float invI1 = b1.invInertia, invI2 = b2.invInertia;

        final Point r1 = Point.obtain();
        final Point r2 = Point.obtain();
        r1.setChained(this.localAnchorA).subtractChained(b1.sweep.localCenter);
        r2.setChained(this.localAnchorB).subtractChained(b2.sweep.localCenter);
        Mat22.mulToOut(b1.transform.rotation, r1, r1);
        Mat22.mulToOut(b2.transform.rotation, r2, r2);

        final Point C1 = Point.obtain();
        // Positional error: world anchor B minus world anchor A.
        C1.setChained(b2.sweep.center).addChained(r2).subtractChained(b1.sweep.center).subtractChained(r1);

        final float C2 = b2.sweep.angle - b1.sweep.angle - this.referenceAngle;

        // Errors are measured before the correction, so the return value describes the pose this
        // call started from.
        final float linearError = C1.length();
        final float angularError = C2 > 0.0f ? C2 : -C2;

        final float linearSlop = PhysicsSettings.linearSlop;
        // Two degrees in radians.
        final float angularSlop = 0.03490659f;

        // K is rebuilt because the bodies have moved since initVelocityConstraints.
        float k11 = invMass1 + invMass2 + r1.y * r1.y * invI1 + r2.y * r2.y * invI2;
        float k12 = -r1.y * r1.x * invI1 - r2.y * r2.x * invI2;
        float k13 = -r1.y * invI1 - r2.y * invI2;
        float k22 = invMass1 + invMass2 + r1.x * r1.x * invI1 + r2.x * r2.x * invI2;
        float k23 = r1.x * invI1 + r2.x * invI2;
        float k33 = invI1 + invI2;

        this.mass.col1.x = k11;
        this.mass.col1.y = k12;
        this.mass.col1.z = k13;
        this.mass.col2.x = k12;
        this.mass.col2.y = k22;
        this.mass.col2.z = k23;
        this.mass.col3.x = k13;
        this.mass.col3.y = k23;
        this.mass.col3.z = k33;

        Vec3 C = Vec3.obtain();
        C.set(C1.x, C1.y, C2);

        Vec3 impulse = Vec3.obtain();
        // Example: with K = diag(2, 2, 1) and C = (0.2, 0, 0.1), the impulse is (−0.1, 0, −0.1);
        // body A moves +0.1 in x and B moves −0.1, which closes the gap, and with invI 0.5 each,
        // the angles shift by +0.05 and −0.05.
        this.mass.solve(C.negate(), impulse);
        
        Point P = Point.obtain();
        P.set(impulse.x, impulse.y);

        Point temp = Point.obtain();

        temp.setChained(P).scaleChained(invMass1);
        b1.sweep.center.subtract(temp);
        b1.sweep.angle -= invI1 * (Point.crossProduct(r1, P) + impulse.z);

        temp.setChained(P).scaleChained(invMass2);
        b2.sweep.center.add(temp);
        b2.sweep.angle += invI2 * (Point.crossProduct(r2, P) + impulse.z);

        // Recomputes each transform from its sweep so later code sees the corrected pose.
        b1.synchronizeTransform();
        b2.synchronizeTransform();
        
        // Five points and two Vec3s were obtained above.
        Point.trimPool( 5 );
        Vec3.trimPool( 2 );

        // True only when both the linear and the angular error were within their slop.
        return linearError <= linearSlop && angularError <= angularSlop;
    }
    
}
