public class DragTracker extends Control {

    private static int dragThreshold = 400;
    public int actionCode;
    private int[] startPos = new int[2];
    public boolean dragging;
    private int fireKey = 5;

    public final void armAction() {
        this.actionCode = 66;
    }

    public final void addChild(Node node) {
    }

    public final int handleKey(int event, int key) {
        if (!this.visible) {
            return 0;
        }
        if (this.actionCode != 0 && event == 48 && key == this.fireKey) {
            return this.actionCode;
        }
        return 0;
    }

    public int handlePointer(int code, int x, int y) {
        if (!this.visible) {
            return 0;
        }
        if (this.actionCode == 0) {
            return 0;
        }
        int margin = this.hitMargin;
        int[] node = this.bounds;
        // The hit margin widens the hit area by that many pixels on every side.
        boolean b = x >= node[0] - margin && y >= node[1] - margin && x < node[0] + node[2] + margin && y < node[1] + node[3] + margin;
        if (code == 64 && b) {
            this.dragging = true;
            this.startPos[0] = x;
            this.startPos[1] = y;
        } else if (code == 65 && this.dragging) {
            this.dragging = false;
            return this.actionCode;
        }
        // Moving more than the threshold (squared distance, 400 is 20 px) cancels the drag so that
        // no action fires on release.
        if (code == 67 && MathUtil.distanceSquared(this.startPos[0] - x, this.startPos[1] - y) > DragTracker.dragThreshold) {
            this.dragging = false;
        }
        return this.dragging ? 1 : 0;
    }
}
