/**
 * Links a body to a joint and to the other body of that joint.
 */
public final class JointLink {

    public Body other;
    public Joint joint;
    public JointLink prev;
    public JointLink next;

}
