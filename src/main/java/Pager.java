/**
 * Scroller that can snap to pages one screen width wide and can keep a minimum velocity. A release
 * with pages set marks a snap as pending; update performs it once horizontal speed drops below 4.
 * Position and velocity are treated as 16.16 fixed point. enableAutoScroll sets a vertical minimum
 * of 32768, which is one half in that format.
 */
public final class Pager extends Scroller {
    private boolean snapPending;
    private int pageCount;
    private int[] minSpeeds = new int[2];

    private Pager() {
    }

    public Pager(Node node) {
        super(node);
    }

    public Pager(Node node, int pageCount) {
        super(node);
        this.pageCount = pageCount;
    }

    public final void setAnchor(int x, int y, boolean update) {
        super.setAnchor(x, y, update);
        // Every anchor change sets mode 3.
        this.mode = 3;
    }

    public final int handlePointer(int state, int x, int y) {
        int inputWasProcessed = super.handlePointer(state, x, y);
        if (((this.pageCount > 0)) && (state == 65)) {
            this.snapPending = true;
        }
        return inputWasProcessed;
    }

    public final void showPage(int index) {
        // The anchor is the centre of page index; with a width of 240, page 2 gives (5 * 240) / 2
        // = 600.
        int centre = ((index << 1) + 1) * Game.width / 2;
        setAnchor(centre, 0, true);
        // Copying positionOffset into position jumps to the page straight away.
        this.position[0] = this.positionOffset[0];
        this.position[1] = this.positionOffset[1];
    }

    public final void update() {
        super.update();
        if (((this.pageCount > 0)) && (this.snapPending)) {
            float vx = (1.0f * velocity[0]) / (1 << 16);
            if (vx <= 0.0f) {
                vx = -vx;
            }
            if (vx < 4.0f) {
                // snap to the nearest page once the fling has slowed down
                this.snapPending = false;
                // Position is converted to page widths, and adding 0.5 before the floor rounds to
                // the nearest page. With a width of 240 and position 300, 1.25 + 0.5 floors to
                // page 1 and the anchor becomes 360.
                float x = (1.0f) / (Game.width) * position[0] / (1 << 16);
                x += 0.5f;
                int wx = MathUtil.clampToRange((int) Math.floor(x), this.pageCount - 1);
                setAnchor(((wx << 1) + 1) * Game.width / 2, 0, true);
            }
        }
        // A non-zero minimum speed keeps the scroller moving with at least that speed on each axis.
        if (((this.minSpeeds[0] == 0) && (this.minSpeeds[1] == 0)) ? false : true) {
            if (this.mode == 0) {
                this.mode = 2;
            }
            for (int i = 0; i < 2; i++) {
                // A speed whose magnitude is below the minimum is replaced by the positive
                // minimum, even if it was negative.
                if (MathUtil.abs(velocity[i]) < minSpeeds[i]) {
                    velocity[i] = minSpeeds[i];
                }
            }
        }
    }

    public final void drawAt(int x, int y) {
        super.drawAt(x, y);
        Gfx.touchBackend();
    }

    public final void enableAutoScroll() {
        this.minSpeeds[1] = 32768;
    }
}
