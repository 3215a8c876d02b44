/**
 * Pins two bodies at one point; they may turn about it, within limits and driven by a motor.
 */
public final class RevoluteJointDef extends JointDef {

    public final Point localAnchorA;
    public final Point localAnchorB;
    public float referenceAngle;
    public float lowerAngle;
    public float upperAngle;
    public float motorSpeed;
    public float maxMotorTorque;
    public boolean enableLimit;
    public boolean enableMotor;

    public RevoluteJointDef() {
        // Type 1 marks a revolute joint. Angles and motor values start at 0 and both flags false.
        this.type = 1;
        this.localAnchorA = new Point();
        this.localAnchorB = new Point();
    }
}
