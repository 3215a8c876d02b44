public final class ViewPanel extends Control {

    private Drawable source;
    private boolean enabled = true;

    public ViewPanel(Drawable source) {
        this.source = source;
    }

    public final void layout() {
        Node node = this;
        node.bounds[2] = this.source.getWidth();
        node.bounds[3] = this.source.getHeight();
    }

    public final void setSize(int i, int i1) {
        super.setSize(i, i1);
    }

    public final boolean isVisible() {
        return this.enabled;
    }

    public final void setVisible(boolean c) {
        this.enabled = c;
    }

    public final void drawAt(int i, int x) {
        Node node = this;
        // A hidden panel draws nothing and leaves the source bounds unchanged.
        if (!this.enabled) return;
        int y = x;
        int[] is = tmpBounds;
        is[0] = node.bounds[0] + i;
        is[1] = node.bounds[1] + y;
        is[2] = node.bounds[2];
        is[3] = node.bounds[3];
        int[] array = tmpBounds;
        Control control = this;
        // A negative alpha leaves the render state untouched. Render mode 1 sets it on the canvas
        // and mode 2 on DrawState.
        if (control.alpha >= 0) {
            if (Gfx.getRenderer() == 1) {
                Gfx.setAlpha(control.alpha);
            } else if (Gfx.getRenderer() == 2) {
                DrawState.setAlpha(control.alpha);
            }
        }
        // The source draws itself and receives the panel's absolute bounds.
        this.source.draw(tmpBounds[0], tmpBounds[1], tmpBounds[2], tmpBounds[3]);
    }
}
