/**
 * Callback whose check method returns a yes-or-no answer without arguments.
 */
public interface Condition {
    public abstract boolean check();
}
