/**
 * Map node for one level; shows the level number and a star sprite once the level is unlocked.
 */
public final class LevelButton extends Button {

    private final int index2;
    private final int worldIndex;
    private int progress;
    private final int bonusStars;

    public LevelButton(int bonusStars, int world_index, int index2) {
        // A level index of 270 or more gets action code 0; other levels use the index plus 100.
        super(367, (index2 < 270) ? index2 + 100 : 0);
        this.bonusStars = bonusStars;
        this.index2 = index2;
        this.worldIndex = world_index;

        int offset = 0;
        for (int i = 0; i < this.worldIndex && i < 6; i++) {
            offset += LevelData.levelCounts[i];
        }
        // progress holds the global level index: earlier worlds' level counts plus this index.
        this.progress += offset + this.index2;

        // Sets the click sound the same way as Button.create; a locked level is then made silent by
        // setting clickSound to 0.
        if (this.actionCode == 67) this.clickSound = 1;
        else {
            if (this.actionCode != 68) {
                this.clickSound = 2;
            }
        }

        if (!LevelProgress.isUnlocked(this.progress)) this.clickSound = 0;
    }

    public final void drawAt(int x, int y) {
        if (this.progress < 270) {
            boolean unlocked = LevelProgress.isUnlocked(this.progress);
            // Locked levels are drawn with sprite 367 in place of the level sprite.
            this.spriteId = this.focusedSpriteId = unlocked ? this.bonusStars : 367;
            super.drawAt(x, y);
            if (unlocked) {
                // draw numbers:
                Control.tmpBounds[0] = x + this.bounds[0];
                Control.tmpBounds[1] = y + this.bounds[1];
                Control.tmpBounds[2] = this.bounds[2];
                Control.tmpBounds[3] = this.bounds[3];
                // The number is centred in the top 33/52 of the sprite 361 height; << 15 >> 16
                // halves the gap.
                Control.tmpBounds[3] = (Gfx.getImageHeight(361) * 33) / 52;

                final String text = Integer.toString(this.index2 + 1);
                Gfx.drawString(3,
                        text,
                        0 + (Control.tmpBounds[0] + ((Control.tmpBounds[2] - Gfx.getStringWidth(3, text)) << 15 >> 16)),
                        0 + (Control.tmpBounds[1] + ((Control.tmpBounds[3] - Gfx.getFontHeight(3)) << 15 >> 16)));

                // draw stars:
                final int stars_ = LevelProgress.getStars(this.progress);
                if (stars_ > 0) {
                    Control.tmpBounds[0] = x + this.bounds[0];
                    Control.tmpBounds[1] = y + this.bounds[1];
                    Control.tmpBounds[2] = this.bounds[2];
                    Control.tmpBounds[3] = this.bounds[3];

                    // Stars take the bottom 7/52 of the sprite 361 height, moved down 2 pixels.
                    final int starHeight = (Gfx.getImageHeight(361) * 7) / 52;
                    Control.tmpBounds[1] += Control.tmpBounds[3] - starHeight + 2;
                    Control.tmpBounds[3] = starHeight;

                    // Sprites 368, 369 and 370 stand for one, two and three stars.
                    final int sprite = 368 + (stars_ - 1);
                    final int spriteX = 0 + (Control.tmpBounds[0] + ((Control.tmpBounds[2] - Gfx.getImageWidth(sprite)) << 15 >> 16));
                    final int spriteY = 0 + (Control.tmpBounds[1] + ((Control.tmpBounds[3] - Gfx.getImageHeight(sprite)) << 15 >> 16));
                    // How the star is drawn depends on the renderer (1 lcdui, 2 M3G); any other value
                    // draws no star.
                    final int action = Gfx.getRenderer();
                    if (action == 1) {
                        Gfx.drawImage(sprite, spriteX, spriteY);
                    } else if (action == 2) {
                        DrawState.drawImageAt(sprite, spriteX, spriteY);
                    }
                }
            }
        } else Gfx.touchBackend();
    }
}
