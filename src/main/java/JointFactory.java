/**
 * Base for joint factories; each subclass's create builds one joint, returned as Object.
 */
public abstract class JointFactory {
    
    public abstract Object create();
}
