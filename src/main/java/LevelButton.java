/**
 * Level grid button for one level; shows the level number and a star sprite once the level is unlocked.
 */
public final class LevelButton extends Button {

    private final int levelInEpisode;
    private final int episode;
    private int levelIndex;
    private final int levelSprite;

    public LevelButton(int levelSprite, int episode, int levelInEpisode) {
        // A level index of 270 or more gets action code 0; other levels use the index plus 100.
        super(367, (levelInEpisode < 270) ? levelInEpisode + 100 : 0);
        this.levelSprite = levelSprite;
        this.levelInEpisode = levelInEpisode;
        this.episode = episode;

        int offset = 0;
        for (int i = 0; i < this.episode && i < 6; i++) {
            offset += LevelData.levelCounts[i];
        }
        // levelIndex holds the global level index: earlier worlds' level counts plus this index.
        this.levelIndex += offset + this.levelInEpisode;

        // Sets the click sound the same way as Button.create; a locked level is then made silent by
        // setting clickSound to 0.
        if (this.actionCode == 67) this.clickSound = 1;
        else {
            if (this.actionCode != 68) {
                this.clickSound = 2;
            }
        }

        if (!LevelProgress.isUnlocked(this.levelIndex)) this.clickSound = 0;
    }

    public final void drawAt(int x, int y) {
        if (this.levelIndex < 270) {
            boolean unlocked = LevelProgress.isUnlocked(this.levelIndex);
            // Locked levels are drawn with sprite 367 in place of the level sprite.
            this.spriteId = this.focusedSpriteId = unlocked ? this.levelSprite : 367;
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

                final String text = Integer.toString(this.levelInEpisode + 1);
                Gfx.drawString(3,
                        text,
                        0 + (Control.tmpBounds[0] + ((Control.tmpBounds[2] - Gfx.getStringWidth(3, text)) << 15 >> 16)),
                        0 + (Control.tmpBounds[1] + ((Control.tmpBounds[3] - Gfx.getFontHeight(3)) << 15 >> 16)));

                // draw stars:
                final int stars = LevelProgress.getStars(this.levelIndex);
                if (stars > 0) {
                    Control.tmpBounds[0] = x + this.bounds[0];
                    Control.tmpBounds[1] = y + this.bounds[1];
                    Control.tmpBounds[2] = this.bounds[2];
                    Control.tmpBounds[3] = this.bounds[3];

                    // Stars take the bottom 7/52 of the sprite 361 height, moved down 2 pixels.
                    final int starHeight = (Gfx.getImageHeight(361) * 7) / 52;
                    Control.tmpBounds[1] += Control.tmpBounds[3] - starHeight + 2;
                    Control.tmpBounds[3] = starHeight;

                    // Sprites 368, 369 and 370 stand for one, two and three stars.
                    final int sprite = 368 + (stars - 1);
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
