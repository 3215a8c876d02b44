/**
 * Two 2-element float arrays, allocated at construction.
 */
public final class ContactImpulse {
    public float[] normalImpulses;
    public float[] tangentImpulses;

    public ContactImpulse() {
        this.normalImpulses = new float[2];
        this.tangentImpulses = new float[2];
    }
}
