/**
 * Spacing, icons and font values for normal and selected menu items.
 */
public final class MenuStyle {

    public int padding;
    public Drawable iconNormal;
    public Drawable iconSelected;
    public int fontNormal;
    public int fontSelected;
}
