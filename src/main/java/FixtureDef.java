/**
 * Settings for a new body part: its shape and material.
 */
public final class FixtureDef {

    public Shape shape;
    public float friction;
    public float restitution;
    /** Mass per area; 0 adds no mass. */
    public float density;

    public FixtureDef() {
        // Default material: friction 0.2, no bounce and no mass.
        this.friction = 0.2F;
        this.restitution = 0.0F;
        this.density = 0.0F;
    }
}
