/**
 * Keeps two anchor points at a fixed distance, rigidly or as a spring (frequency above 0).
 */
public final class DistanceJointDef extends JointDef {

    public final Point localAnchorA;
    public final Point localAnchorB;
    public float length;
    public float frequency;
    public float dampingRatio;

    public DistanceJointDef() {
        // Type 3 marks a distance joint definition.
        this.type = 3;
        this.localAnchorA = new Point();
        this.localAnchorB = new Point();
        // The defaults give a rigid joint 1 unit long.
        this.length = 1.0F;
        this.frequency = 0.0F;
        this.dampingRatio = 0.0F;
    }
}
