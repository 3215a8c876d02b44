/**
 * Shows a Drawable as a control. layout takes the size from the source, and drawAt applies the
 * control's alpha to the active renderer and passes the source its absolute rectangle. A private
 * enabled flag serves as visibility, and drawing is skipped while it is false.
 */
public final class ViewPanel extends Control {

    private Drawable source;
    private boolean enabled = true;

    public ViewPanel(Drawable source) {
        this.source = source;
    }

    public final void layout() {
        this.bounds[2] = this.source.getWidth();
        this.bounds[3] = this.source.getHeight();
    }

    public final void setSize(int width, int height) {
        super.setSize(width, height);
    }

    /**
     * Visibility reads and writes the enabled flag, the same flag drawAt checks.
     */
    public final boolean isVisible() {
        return this.enabled;
    }

    public final void setVisible(boolean visible) {
        this.enabled = visible;
    }

    public final void drawAt(int x, int y) {
        if (!this.enabled) return;
        tmpBounds[0] = this.bounds[0] + x;
        tmpBounds[1] = this.bounds[1] + y;
        tmpBounds[2] = this.bounds[2];
        tmpBounds[3] = this.bounds[3];
        // A negative alpha leaves the render state untouched. Render mode 1 sets it on the canvas
        // and mode 2 on DrawState.
        if (this.alpha >= 0) {
            if (Gfx.getRenderer() == 1) {
                Gfx.setAlpha(this.alpha);
            } else if (Gfx.getRenderer() == 2) {
                DrawState.setAlpha(this.alpha);
            }
        }
        this.source.draw(tmpBounds[0], tmpBounds[1], tmpBounds[2], tmpBounds[3]);
    }
}
