/**
 * Normal and tangent impulses of the up to two points of a solved contact; the arrays are
 * allocated at construction.
 */
public final class ContactImpulse {
    public float[] normalImpulses;
    public float[] tangentImpulses;

    public ContactImpulse() {
        // Two entries each, one per possible manifold point.
        this.normalImpulses = new float[2];
        this.tangentImpulses = new float[2];
    }
}
