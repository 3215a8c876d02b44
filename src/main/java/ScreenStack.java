/**
 * The screen stack (screen ids, top at the end) and the queued stack operations with their
 * arguments, applied one at a time by the game loop; previousScreen and popArgument start at zero.
 */
public final class ScreenStack {
    
    /**
     * Screen ids only, with the top at the end.
     */
    public IntList stack;
    public IntList pendingOps;
    public int previousScreen;
    public IntList pendingArgs;
    public int popArgument;
    
    public ScreenStack() {
        this.stack = new IntList();
        this.pendingOps = new IntList();
        this.pendingArgs = new IntList();
    }
    
}
