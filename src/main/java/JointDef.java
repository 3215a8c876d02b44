/**
 * Settings shared by every joint. type: 1 revolute, 3 distance, 8 weld.
 */
public class JointDef {

    public int type;
    /**
     * The Joint constructor copies bodyA, bodyB and collideConnected, and it does not read type.
     */
    public Body bodyA;
    public Body bodyB;
    /** Whether the two joined bodies still collide with each other. */
    public boolean collideConnected;

}
