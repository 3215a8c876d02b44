/**
 * Holds the two input sweep lists and one output list; state and iterations start at zero.
 */
public final class TimeOfImpactResult {
    
    public IntList sweepA;
    public IntList sweepB;
    public int state;
    public IntList sweepOut;
    public int iterations;
    
    public TimeOfImpactResult() {
        this.sweepA = new IntList();
        this.sweepB = new IntList();
        this.sweepOut = new IntList();
    }
    
}
