/**
 * Contact constraints of the island being solved, plus scratch points for the solver passes.
 */
public final class ContactSolver {

    /**
     * Number of constraints in use; constraints starts as an empty array, so it must be replaced
     * before count can go above zero.
     */
    public int count;
    public ContactConstraint[] constraints;
    /**
     * Helper objects created once here and reused by the solver passes.
     */
    public final WorldManifold worldManifold;
    public final PositionCorrection positionCorrection;
    /**
     * The points below are allocated once in the constructor and serve as working storage for the
     * solver passes; their values carry no meaning from one use to the next.
     */
    public final Point tangent;
    public final Point scratchA;
    public final Point scratchB;
    public final Point relativeVelocity;
    public final Point oldImpulse;
    public final Point relVelocity1;
    public final Point relVelocity2;
    public final Point bias;
    public final Point newImpulse;
    public final Point impulseDelta;
    public final Point impulse1;
    public final Point impulse2;
    public final Point armA;
    public final Point armB;
    public final Point positionImpulse;

    public ContactSolver() {
        this.count = 0;
        this.constraints = new ContactConstraint[0];
        this.worldManifold = new WorldManifold();
        this.positionCorrection = new PositionCorrection();
        this.tangent = new Point();
        this.scratchA = new Point();
        this.scratchB = new Point();
        this.relativeVelocity = new Point();
        this.oldImpulse = new Point();
        this.relVelocity1 = new Point();
        this.relVelocity2 = new Point();
        this.bias = new Point();
        this.newImpulse = new Point();
        this.impulseDelta = new Point();
        this.impulse1 = new Point();
        this.impulse2 = new Point();
        this.armA = new Point();
        this.armB = new Point();
        this.positionImpulse = new Point();
    }
}
