/**
 * Links a body to a joint and to the other body of that joint.
 */
public final class JointEdge {

    /**
     * A joint creates its two edges once, as edgeA and edgeB, in its constructor.
     */
    public Body other;
    public Joint joint;
    public JointEdge prev;
    public JointEdge next;

}
