/**
 * Mass of a shape: total mass, centre in body coordinates, inertia about the body origin.
 */
public final class MassData {

    public float mass;
    public final Point center;
    public float inertia;

    public MassData() {
        // center is final, so callers update it in place rather than replacing it.
        this.center = new Point();
    }
}
