/**
 * Two 2-element float arrays, allocated at construction.
 */
public final class FloatPair {
    public float[] first;
    public float[] second;

    public FloatPair() {
        this.first = new float[2];
        this.second = new float[2];
    }
}
