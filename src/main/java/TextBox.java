/**
 * Control that sizes itself to a {@link TextLayout} and draws it.
 */
public final class TextBox extends Control {

    private TextLayout layout;

    public TextBox() {}

    public TextBox(final TextLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void layout() {
        if (layout != null) {
            // The width comes from the text itself, and the height is read only after the lines
            // are laid out at that width.
            bounds[2] = layout.getTextWidth();
            layout.layoutLines(bounds[2], false);
            bounds[3] = layout.getTextHeight();
        }
    }

    @Override
    public final void setSize(final int w, final int h) {
        super.setSize(w, h);
        if (layout != null) {
            // Rewraps the text to the new width, while the height stays as passed in rather than
            // being taken from the text.
            layout.layoutLines(w, false);
        }
    }

    @Override
    public final void drawAt(final int px, final int py) {
        if (!isVisible()) return;
        final int gx = px + bounds[0];
        final int gy = py + bounds[1];
        if (layout != null) {
            layout.drawLines(gx, gy);
        }
    }
}
