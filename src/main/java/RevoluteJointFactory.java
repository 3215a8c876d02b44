/**
 * Joint factory whose create returns a new RevoluteJoint on every call.
 */
public final class RevoluteJointFactory extends JointFactory {

    public final Object create() {
        return new RevoluteJoint();
    }

}
