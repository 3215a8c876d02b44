/**
 * Settings a weld joint is built from: two local anchor points, plus the reference angle, which
 * defaults to zero.
 */
public final class WeldJointDef extends JointDef {
    
    public final Point localAnchorA;
    public final Point localAnchorB;
    public float referenceAngle;
    
    public WeldJointDef() {
        this.type = 8;
        this.localAnchorA = new Point();
        this.localAnchorB = new Point();
        this.referenceAngle = 0.0f;
    }
    
}
