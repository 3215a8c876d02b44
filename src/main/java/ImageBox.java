/**
 * Control that draws one graphic centered within its bounds.
 */
public final class ImageBox extends Control {

    /**
     * Scratch rectangle reused on every draw, holding the on-screen position and the size of the
     * bounds.
     */
    private int[] drawBounds = new int[4];
    private int spriteId;

    public ImageBox() {}

    public ImageBox(final int sprite) {
        spriteId = sprite;
    }

    @Override
    public final void layout() {
        // Without a positive sprite id, the width and height keep whatever setSize stored.
        if (spriteId > 0) {
            this.bounds[2] = spriteId <= 0 ? 0 : Gfx.getImageWidth(spriteId);
            this.bounds[3] = spriteId <= 0 ? 0 : Gfx.getImageHeight(spriteId);
        }
    }

    @Override
    public final void drawAt(final int px, final int py) {
        if (!isVisible()) return;
        if (spriteId > 0) {
            drawBounds[0] = bounds[0] + px;
            drawBounds[1] = bounds[1] + py;
            drawBounds[2] = bounds[2];
            drawBounds[3] = bounds[3];
            // Alpha is set only for renderers 1 and 2, and only when it is non-negative.
            if (alpha >= 0) {
                if (Gfx.getRenderer() == 1) {
                    Gfx.setAlpha(alpha);
                } else if (Gfx.getRenderer() == 2) {
                        DrawState.setAlpha(
                            alpha);
                }
            }
            // Shifting left by 15 and then arithmetically right by 16 halves the spare space,
            // rounding down: bounds width 100 and image width 40 give an offset of 30, and a
            // difference of -5 gives -3.
            final int x = 0 + (drawBounds[0]
                    + (((drawBounds[2] - Gfx.getImageWidth(spriteId)) << 15) >> 16));
            final int y = 0 + (drawBounds[1]
                    + (((drawBounds[3] - Gfx.getImageHeight(spriteId)) << 15) >> 16));
            // Any renderer other than 1 or 2 draws nothing.
            int mode = Gfx.getRenderer();
            if (mode == 1) {
                Gfx.drawImage(spriteId, x, y);
                return;
            }
            if (mode == 2) {
                DrawState.drawImageAt(spriteId, x, y);
            }
        }
    }
}
