/**
 * One contact point: its local position, its id, and its normal and tangent impulses, which start
 * at zero.
 */
public final class ContactPoint {
    
    public final Point localPoint;
    public float normalImpulse;
    public float tangentImpulse;
    public final ContactID id;

    public ContactPoint() {
        this.localPoint = new Point();
        this.normalImpulse = 0.0f;
        this.tangentImpulse = 0.0f;
        this.id = new ContactID();
    }
    
}
