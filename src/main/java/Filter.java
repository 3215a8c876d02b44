/**
 * Predicate that the accept method applies to one LevelBlock entity at a time.
 */
public interface Filter {
    public abstract boolean accept(LevelBlock entity);
}
