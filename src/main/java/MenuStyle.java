public final class MenuStyle {

    /**
     * Plain data holder with no checks; callers fill every field.
     */
    public int padding;
    public Sized iconNormal;
    public Sized iconSelected;
    public int fontNormal;
    public int fontSelected;
}
