/**
 * Joint factory whose create returns a new FrictionJoint on every call.
 */
public final class FrictionJointFactory extends JointFactory {

    public final Object create() {
        return new FrictionJoint();
    }

}
