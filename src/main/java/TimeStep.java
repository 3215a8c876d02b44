/**
 * Length and settings of one world step.
 */
public final class TimeStep {

    /**
     * World holds one final instance, so these fields are overwritten for every step.
     */
    public float dt;
    public float invDt;
    public float dtRatio;
    public int velocityIterations;
    public int positionIterations;
    public boolean warmStarting;

}
