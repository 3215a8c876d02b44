/**
 * Two 2-element float arrays, allocated at construction.
 */
public final class FloatPair {
    public float[] normalImpulses;
    public float[] tangentImpulses;

    public FloatPair() {
        this.normalImpulses = new float[2];
        this.tangentImpulses = new float[2];
    }
}
