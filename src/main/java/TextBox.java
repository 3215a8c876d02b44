/**
 * Control that sizes itself to a {@link TextLayout} and draws it.
 */
public final class TextBox extends Control {

    private TextLayout renderer;

    public TextBox() {}

    public TextBox(final TextLayout r) {
        this.renderer = r;
    }

    @Override
    public final void layout() {
        if (renderer != null) {
            bounds[2] = renderer.getOffsetX();
            renderer.layoutLines(bounds[2], false);
            bounds[3] = renderer.getOffsetY();
        }
    }

    @Override
    public final void setSize(final int w, final int h) {
        super.setSize(w, h);
        if (renderer != null) {
            renderer.layoutLines(w, false);
        }
    }

    @Override
    public final void drawAt(final int px, final int py) {
        if (!isVisible()) return;
        final int gx = px + bounds[0];
        final int gy = py + bounds[1];
        if (renderer != null) {
            renderer.drawLines(gx, gy);
        }
    }
}
