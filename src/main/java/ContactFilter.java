/**
 * Marks a contact filter; while one is set, the category, mask and group rules are applied.
 */
public interface ContactFilter {
}
