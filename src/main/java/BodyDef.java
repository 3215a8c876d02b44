/**
 * Settings for a new body; the body copies them, so one definition can make several bodies.
 */
public final class BodyDef {

    /** 0 static, 1 kinematic, 2 dynamic. */
    public int type;
    /**
     * The body copies this point, so changing it afterwards does not move the body.
     */
    public Point position;
    public float angle;
    public float gravityScale;
    /** Multiplies the rotational inertia computed from the fixtures. */
    public float inertiaScale;
    public boolean allowSleep;
    public boolean awake;
    public boolean active;
    /** Fast body that gets continuous collision against moving bodies too (a bullet). */
    public boolean bullet;
    /** Body that does not rotate (fixed rotation) until the flag is cleared at launch. */
    public boolean fixedRotation;

    /**
     * Defaults: static at the origin, angle 0, unit gravity and inertia scales, awake, active and
     * allowed to sleep.
     */
    public BodyDef() {
        this.type = 0;
        this.position = new Point();
        this.angle = 0.0F;
        this.gravityScale = 1.0F;
        this.inertiaScale = 1.0F;
        this.allowSleep = true;
        this.awake = true;
        this.active = true;
    }
}
