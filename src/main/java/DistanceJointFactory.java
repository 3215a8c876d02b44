/**
 * Joint factory whose create returns a new DistanceJoint on every call.
 */
public final class DistanceJointFactory extends JointFactory {

    public final Object create() {
        return new DistanceJoint();
    }

}
