public class SpriteButton extends DragTracker {

    public int spriteId;
    public int focusedSpriteId;
    private int timer;

    public SpriteButton(int spriteId, int actionCode) {
        this.actionCode = actionCode;
        this.spriteId = spriteId;
        this.focusedSpriteId = spriteId;
    }

    public final void layout() {
        // Sized from spriteId only, so a focused sprite of another size is centred within these
        // bounds.
        this.bounds[2] = Gfx.getImageWidth(this.spriteId);
        this.bounds[3] = Gfx.getImageHeight(this.spriteId);
    }

    public final void update() {
        this.timer += 20;
    }

    public void drawAt(int x, int y) {
        if (!this.visible) {
            return;
        }
        // The current alpha is saved here and restored at the end, so this control's alpha does
        // not leak into later drawing.
        int savedAlpha = Gfx.getAlpha();
        // -1 keeps the inherited alpha.
        if (this.alpha != -1) {
            Gfx.setAlpha(this.alpha);
        }
        // Adds the x, y origin to the stored offsets; width and height are copied unchanged.
        tmpBounds[0] = this.bounds[0] + x;
        tmpBounds[1] = this.bounds[1] + y;
        tmpBounds[2] = this.bounds[2];
        tmpBounds[3] = this.bounds[3];
        // A focused button draws focusedSpriteId. The constructor sets it equal to spriteId.
        int sprite = this.focused ? this.focusedSpriteId : this.spriteId;
        // Centres the sprite in the bounds: <<15>>16 halves the spare width, and negative spare
        // space shifts the sprite left or up.
        int drawX = tmpBounds[0] + (tmpBounds[2] - Gfx.getImageWidth(sprite) << 15 >> 16);
        // With a height of 40 and a 30-pixel sprite, drawY is the top plus 5.
        int drawY = tmpBounds[1] + (tmpBounds[3] - Gfx.getImageHeight(sprite) << 15 >> 16);
        int renderer = Gfx.getRenderer();
        // Any other renderer draws nothing, but the alpha is still restored below.
        if (renderer == 1) {
            Gfx.drawImage(sprite, drawX, drawY);
        } else if (renderer == 2) {
            DrawState.drawImageAt(sprite, drawX, drawY);
        }
        Gfx.touchBackend();
        Gfx.setAlpha(savedAlpha);
    }
}
