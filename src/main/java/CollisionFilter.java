/**
 * Collision category, mask and group of a body part.
 */
public final class CollisionFilter {

    /**
     * Defaults: category 1, a mask of the 16 low bits, and group 0, which means no group rule.
     */
    public int categoryBits = 1;
    public int maskBits = 0xFFFF;
    public int groupIndex;

}
