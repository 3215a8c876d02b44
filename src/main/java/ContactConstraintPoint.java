/**
 * Solver state of one contact point: impulses, effective masses, restitution bias and the arms
 * from each centre of mass to the point.
 */
public final class ContactConstraintPoint {

    public float normalImpulse;
    public float tangentImpulse;
    public float normalMass;
    public float tangentMass;
    public float velocityBias;
    public final Point localPoint;
    public final Point armA;
    public final Point armB;

    /**
     * Created once, so each step can overwrite them without new objects.
     */
    public ContactConstraintPoint() {
        this.localPoint = new Point();
        this.armA = new Point();
        this.armB = new Point();
    }
}
