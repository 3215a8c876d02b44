public class SpriteButton extends DragTracker {

    public int frameId;
    public int altFrameId;
    private int timer;

    public SpriteButton(int frameId, int actionCode) {
        this.actionCode = actionCode;
        int n = frameId;
        SpriteButton frameAnimator = this;
        frameAnimator.frameId = frameId;
        frameAnimator.altFrameId = n;
    }

    public final void layout() {
        Node node = this;
        node.bounds[2] = Gfx.getImageWidth(this.frameId);
        node.bounds[3] = Gfx.getImageHeight(this.frameId);
    }

    public final void update() {
        this.timer += 20;
    }

    public void drawAt(int arg0, int arg1) {
        SpriteButton frameAnimator = this;
        if (!frameAnimator.visible) {
            return;
        }
        // The current alpha is saved here and restored at the end, so this control's alpha does
        // not leak into later drawing.
        int n = Gfx.getAlpha();
        if (frameAnimator.alpha != -1) {
            Gfx.setAlpha(frameAnimator.alpha);
        }
        boolean b = frameAnimator.focused;
        int arg2 = arg0;
        int[] array = tmpBounds;
        array[0] = frameAnimator.bounds[0] + arg2;
        array[1] = frameAnimator.bounds[1] + arg1;
        array[2] = frameAnimator.bounds[2];
        array[3] = frameAnimator.bounds[3];
        // A focused animator draws altFrameId. The constructor sets it equal to frameId.
        int n2 = b ? frameAnimator.altFrameId : frameAnimator.frameId;
        int[] array2 = tmpBounds;
        // Centres the frame in the bounds: <<15>>16 halves the spare width, and negative spare
        // space shifts the frame left or up.
        int n3 = 0 + (array2[0] + (array2[2] - Gfx.getImageWidth(n2) << 15 >> 16));
        int n4 = 0 + (array2[1] + (array2[3] - Gfx.getImageHeight(n2) << 15 >> 16));
        int n5 = Gfx.getRenderer();
        if (n5 == 1) {
            Gfx.drawImage(n2, n3, n4);
        } else if (n5 == 2) {
            DrawState.drawImageAt(n2, n3, n4);
        }
        Gfx.touchBackend();
        Gfx.setAlpha(n);
    }
}
