/**
 * A menu: a single-column list of items, centred in a root scene, drawn in one style.
 */
public final class MenuBuilder {
    public MenuStyle style;
    public TableContainer list = new TableContainer();
    public Scene root = new Scene();

    public MenuBuilder(MenuStyle style) {
        this.style = style;
        root.addChild(list);
    }
}
