/**
 * Control that draws one graphic centered within its bounds.
 */
public final class ImageBox extends Control {

    private int[] rotatedBounds = new int[4];
    private int angle;

    public ImageBox() {}

    public ImageBox(final int a) {
        angle = a;
    }

    @Override
    public final void layout() {
        if (angle > 0) {
            this.bounds[2] = angle <= 0 ? 0 : Gfx.getImageWidth(angle);
            this.bounds[3] = angle <= 0 ? 0 : Gfx.getImageHeight(angle);
        }
    }

    @Override
    public final void drawAt(final int px, final int py) {
        if (!isVisible()) return;
        if (angle > 0) {
            rotatedBounds[0] = bounds[0] + px;
            rotatedBounds[1] = bounds[1] + py;
            rotatedBounds[2] = bounds[2];
            rotatedBounds[3] = bounds[3];
            if (alpha >= 0) {
                if (Gfx.getRenderer() == 1) {
                    Gfx.setAlpha(alpha);
                } else if (Gfx.getRenderer() == 2) {
                        DrawState.setAlpha(
                            alpha);
                }
            }
            final int x = 0 + (rotatedBounds[0]
                    + (((rotatedBounds[2] - Gfx.getImageWidth(angle)) << 15) >> 16));
            final int y = 0 + (rotatedBounds[1]
                    + (((rotatedBounds[3] - Gfx.getImageHeight(angle)) << 15) >> 16));
            int mode = Gfx.getRenderer();
            if (mode == 1) {
                Gfx.drawImage(angle, x, y);
                return;
            }
            if (mode == 2) {
                DrawState.drawImageAt(angle, x, y);
            }
        }
    }
}
