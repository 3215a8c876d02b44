/**
 * Fields are not final, so callers may swap these buffers.
 */
public final class ContactSolverBuffers {

    public ContactBuffer bufferA;
    public ContactBuffer bufferB;
    public Velocity velocityA;
    public Velocity velocityB;

    public ContactSolverBuffers() {
        this.bufferA = new ContactBuffer();
        this.bufferB = new ContactBuffer();
        this.velocityA = new Velocity();
        this.velocityB = new Velocity();
    }
}
