/**
 * Fields are not final, so callers may swap these buffers.
 */
public final class ContactSolverBuffers {

    public ContactBuffer bufferA;
    public ContactBuffer bufferB;
    public Pose velocityA;
    public Pose velocityB;

    public ContactSolverBuffers() {
        this.bufferA = new ContactBuffer();
        this.bufferB = new ContactBuffer();
        this.velocityA = new Pose();
        this.velocityB = new Pose();
    }
}
