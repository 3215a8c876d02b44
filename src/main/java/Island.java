/**
 * The bodies, contacts and joints of one island, gathered and solved together in the world step.
 * The arrays grow as the step needs them.
 */
public final class Island {

    /**
     * The arrays stay null here. The world step sizes them and sets the counts and capacities.
     */
    public int bodyCapacity;
    public int contactCapacity;
    public int jointCapacity;
    public int bodyCount;
    public int contactCount;
    public int jointCount;
    public GameLevel listener;
    public Body[] bodies;
    public Joint[] joints;
    public Contact[] contacts;
    public BodyState[] velocities;
    public BodyState[] positions;
    /**
     * These four are final and created once, so every step reuses the same objects.
     */
    public final ContactSolver solver;
    public final Point translation;
    public final Point displacement;
    public final ContactImpulse impulse;

    public Island() {
        this.solver = new ContactSolver();
        this.translation = new Point();
        this.displacement = new Point();
        this.impulse = new ContactImpulse();
    }
}
