/**
 * A menu: a single-column list of items, centred in a root scene, drawn in one style.
 */
public final class MenuBuilder {
    public PairInfo style;
    public TableContainer list = new TableContainer();
    public Scene root = new Scene();

    public MenuBuilder(PairInfo style) {
        this.style = style;
        root.addChild(list);
    }
}
