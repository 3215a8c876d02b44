/**
 * Shape buffers and sweeps for both bodies; radius starts at zero.
 */
public final class ContactSolverState {
    
    public final ContactBuffer bufferA;
    public final ContactBuffer bufferB;

    public float radius;
    
    public final Sweep sweepA;
    public final Sweep sweepB;
    
    public ContactSolverState() {
        this.bufferA = new ContactBuffer();
        this.bufferB = new ContactBuffer();

        this.sweepA = new Sweep();
        this.sweepB = new Sweep();
    }
}
