/**
 * Turns key and pointer input into one action code, and only while the control is visible and
 * actionCode is non-zero. A pointer press inside the bounds, widened by hitMargin, starts a press.
 * A later release returns the action code, and a move too far from the press point cancels it.
 */
public class DragTracker extends Control {

    private static int dragThreshold = 400;
    public int actionCode;
    private int[] pressPos = new int[2];
    public boolean pressed;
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
        // Only event 48 fires, and only with the fireKey key.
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
            this.pressed = true;
            this.pressPos[0] = x;
            this.pressPos[1] = y;
        } else if (code == 65 && this.pressed) {
            this.pressed = false;
            return this.actionCode;
        }
        // The offset from the recorded press point is checked with MathUtil.distanceSquared
        // against 400, and a move past that drops the press.
        if (code == 67 && MathUtil.distanceSquared(this.pressPos[0] - x, this.pressPos[1] - y) > DragTracker.dragThreshold) {
            this.pressed = false;
        }
        // While a press is held the result is 1, so the caller can see that the control still owns
        // the pointer.
        return this.pressed ? 1 : 0;
    }
}
