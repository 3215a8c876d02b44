/**
 * A menu: a single-column list of items, centred in a root scene, drawn in one style.
 */
public final class Menu {
    public MenuStyle style;
    public TableContainer list = new TableContainer();
    public Scene root = new Scene();

    public Menu(MenuStyle style) {
        this.style = style;
        // Only list is a child of root, so items go into list while drawing and input start at
        // root.
        root.addChild(list);
    }
}
