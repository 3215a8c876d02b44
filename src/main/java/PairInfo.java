public final class PairInfo {

    /**
     * Plain data holder with no checks; callers fill every field.
     */
    public int typeCount;
    public Sized transformA;
    public Sized transformB;
    public int indexA;
    public int indexB;
}
