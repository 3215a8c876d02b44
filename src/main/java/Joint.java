/**
 * Base of the joints: the two bodies, the links into the world and body lists, and the three
 * solver passes the world step calls.
 */
public abstract class Joint {

    public Joint prev;
    public Joint next;
    public final JointEdge edgeA;
    public final JointEdge edgeB;
    public Body bodyA;
    public Body bodyB;
    public boolean islandFlag;
    public boolean collideConnected;

    /**
     * The fields are copied from def, so later edits to def never reach this joint. Each joint
     * owns two new edges.
     */
    protected Joint(JointDef def) {
        this.bodyA = def.bodyA;
        this.bodyB = def.bodyB;
        this.collideConnected = def.collideConnected;
        this.islandFlag = false;
        this.edgeA = new JointEdge();
        this.edgeB = new JointEdge();
    }

    public abstract void initVelocityConstraints(TimeStep step);

    public abstract void solveVelocityConstraints(TimeStep step);

    /**
     * Returns true when the joint error is within tolerance.
     */
    public abstract boolean solvePositionConstraints();
}
