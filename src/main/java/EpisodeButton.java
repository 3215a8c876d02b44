/**
 * Draws one episode tile on the episode menu and turns a tap into action code 200 plus the episode
 * index. The constructor adds up the stored progress of that episode's levels once, then sizes the
 * tile from the frame sprites of the episode's theme. drawAt builds the tile in layers: a filled
 * panel, a tiled frame, then either the level-number, title and progress strips or a price view.
 * Both the constructor and drawAt take the LAYOUT row and the PANEL_COLORS entry from
 * TrackRenderer.episodeThemes.
 */
public final class EpisodeButton extends DragTracker {

    /**
     * One row per episodeThemes entry; columns are the top-left corner, top edge, top-right
     * corner, left edge, right edge, bottom-left corner, bottom edge, bottom-right corner and
     * title sprite, as used by drawAt.
     */
    private static final int[][] LAYOUT = new int[][]{
        {433, 434, 435, 431, 432, 428, 429, 430, 436},
        {442, 443, 444, 440, 441, 437, 438, 439, 445},
        {452, 453, 454, 450, 451, 447, 448, 449, 455},
        {461, 462, 463, 459, 460, 456, 457, 458, 464},
        {470, 471, 472, 468, 469, 465, 466, 467, 473},
        {479, 480, 481, 477, 478, 474, 475, 476, 482}
    };
    /**
     * Fill colour behind the frame, indexed by the same episodeThemes value as the LAYOUT row.
     */
    private static final int[] PANEL_COLORS = new int[]{
        0xFB7C00,
        0x93140D,
        0xDB4B1F,
        0xFFDC36,
        0xFFEEB5,
        0xC35BFF
    };

    private final int level;
    private int stars;
    private int clearedCount;
    private int coins;

    /**
     * Global indices of this episode's levels start after the level counts of all earlier
     * episodes, and at most the first 6 counts are added; with counts 20 and 15 for episodes 0 and
     * 1, episode 2 starts at index 35.
     */
    public EpisodeButton(int level) {
        this.level = level;
        int offset = 0;
        for (int i = 0; i < level && i < 6; i++) {
            offset += LevelData.levelCounts[i];
        }
        for (int i = offset; i < offset + LevelData.levelCounts[this.level]; i++) {
            // Only unlocked levels add to the counter, the star total and the coin total; a locked
            // level adds nothing.
            if (LevelProgress.isUnlocked(i)) {
                this.clearedCount++;
                this.stars += LevelProgress.getStars(i);
                this.coins += LevelProgress.getScore(i);
            }
        }
        this.actionCode = 200 + this.level;
        int theme = TrackRenderer.episodeThemes[level];
        // Width is both top corners plus 14 top-edge tiles, and height is the top-left and
        // bottom-left corners plus 10 left-edge tiles, matching the tile counts drawAt uses.
        setSize(
                Gfx.getImageWidth(LAYOUT[theme][0]) + Gfx.getImageWidth(LAYOUT[theme][2]) + Gfx.getImageWidth(LAYOUT[theme][1]) * 14,
                Gfx.getImageHeight(LAYOUT[theme][0]) + Gfx.getImageHeight(LAYOUT[theme][5]) + Gfx.getImageHeight(LAYOUT[theme][3]) * 10);
    }

    /**
     * Empty, so the size set by setSize in the constructor is kept.
     */
    public final void layout() {
    }

    public final void drawAt(int x, int y) {
        // x and y come from the parent, and bounds[0] and bounds[1] add this tile's own position.
        x += this.bounds[0];
        y += this.bounds[1];
        // Episodes at or above EpisodesScreen.stageCount draw nothing.
        if (this.level < EpisodesScreen.stageCount) {
            // A freshly created object is never null, so this is true exactly when the game is not
            // paused and the episode is not the first one.
            boolean isPurchaseWorld = (!GameBase.game.paused && (new ByteCursor() != null) && (this.level > 0));
            if (!isPurchaseWorld) {
                final int theme = TrackRenderer.episodeThemes[this.level];
                // The content area is the tile minus the corner sprites, and its origin sits just
                // past the top-left corner.
                int contentWidth = this.bounds[2] - Gfx.getImageWidth(LAYOUT[theme][0]) - Gfx.getImageWidth(LAYOUT[theme][2]);
                int contentHeight = this.bounds[3] - Gfx.getImageHeight(LAYOUT[theme][0]) - Gfx.getImageHeight(LAYOUT[theme][5]);
                int contentPosX = x + Gfx.getImageWidth(LAYOUT[theme][0]);
                int contentPosY = y + Gfx.getImageHeight(LAYOUT[theme][0]);
                // 14 pixels are left on each side, and the progress strips below are laid out in
                // this narrower width.
                int innerWidth = this.bounds[2] - 28;
                // The panel is filled first so the frame tiles drawn afterwards cover its edges.
                Gfx.setRgbColor(PANEL_COLORS[theme]);
                Gfx.fillRect(contentPosX, contentPosY, contentWidth, contentHeight);
                Gfx.setRgbColor(0xFFFFFF);
                int edgeX = x + Gfx.getImageWidth(LAYOUT[theme][0]);
                for (int i = 0; i < 14; i++) {
                    Gfx.drawImage(LAYOUT[theme][1], edgeX, y);
                    // Bottom tiles sit at the content area's lower edge, which is the tile's
                    // bottom minus the bottom-left corner height.
                    Gfx.drawImage(LAYOUT[theme][6], edgeX, contentPosY + contentHeight);
                    edgeX += Gfx.getImageWidth(LAYOUT[theme][1]);
                }
                int edgeY = contentPosY;
                for (int i = 0; i < 10; i++) {
                    Gfx.drawImage(LAYOUT[theme][3], x, edgeY);
                    Gfx.drawImage(LAYOUT[theme][4], contentPosX + contentWidth, edgeY);
                    edgeY += Gfx.getImageHeight(LAYOUT[theme][3]);
                }
                // Corners are drawn last so they cover the ends of the edge tiles; both right-hand
                // corners are placed using the top-right corner's width.
                Gfx.drawImage(LAYOUT[theme][0], x, y);
                Gfx.drawImage(LAYOUT[theme][2], x + this.bounds[2] - Gfx.getImageWidth(LAYOUT[theme][2]), y);
                Gfx.drawImage(LAYOUT[theme][5], x, y + this.bounds[3] - Gfx.getImageHeight(LAYOUT[theme][5]));
                Gfx.drawImage(LAYOUT[theme][7], x + this.bounds[2] - Gfx.getImageWidth(LAYOUT[theme][2]), y + this.bounds[3] - Gfx.getImageHeight(LAYOUT[theme][7]));
                int tx = 0;

                // The number is one-based, so index 2 shows "3.".
                String levelText = Integer.toString(this.level + 1) + ".";
                if (!GameBase.game.paused && (new ByteCursor() != null) && (this.level > 0)) {
                    levelText = Integer.toString(this.level + 1) + ".-" + Integer.toString(this.level + 2) + ".";
                    tx = 40;
                }
                Gfx.drawString(4, levelText, x + 14 + 14, y + 14 + 6);
                if (!GameBase.game.paused && (new ByteCursor() != null) && (this.level > 0)) {
                    Gfx.drawImage(LAYOUT[theme][8] + 1, x + tx + (int) (this.bounds[2] / 2.0f) - Gfx.getImageWidth(LAYOUT[theme][8]) / 2, y + (int) (this.bounds[2] / 4.0f) - Gfx.getImageHeight(LAYOUT[theme][8]) / 2);
                } else {
                    // The title sprite is centred horizontally, and its centre sits a quarter of
                    // the tile's width below the top.
                    Gfx.drawImage(LAYOUT[theme][8], x + (int) (this.bounds[2] / 2.0f) - Gfx.getImageWidth(LAYOUT[theme][8]) / 2, y + (int) (this.bounds[2] / 4.0f) - Gfx.getImageHeight(LAYOUT[theme][8]) / 2);
                    String levelWorldName = GameApp.getEpisodeName(theme);
                    int levelWorldNameW = Gfx.getStringWidth(5, levelWorldName);
                    // The episode name is centred but never starts left of x + 52.
                    Gfx.drawString(5, levelWorldName, MathUtil.max(x + 14 + 14 + 24, x + (this.bounds[2] - levelWorldNameW) / 2), y + 14 + 6 - 2);
                }

                // Each level allows 3 stars, so an episode of 20 levels shows "stars/60".
                int starsTotal = LevelData.levelCounts[this.level] * 3;
                String starsText = "" + this.stars + "/" + starsTotal;
                if (!GameBase.game.paused && (new ByteCursor() != null) && (this.level > 0)) {
                    starsText = "0/" + (LevelData.levelCounts[this.level] + LevelData.levelCounts[this.level + 1]) * 3;
                }

                // The measured width includes star sprite 486, so the icon and the text are
                // centred together as one block.
                int starsTextW = Gfx.getStringWidth(3, starsText) + Gfx.getImageWidth(486);
                // The star strip is centred at a quarter of the inner width, and the counter strip
                // at three quarters; each is half the inner width wide.
                int xx = x + 14 + (innerWidth >> 2);
                // The strip's centre is the tile's middle, moved down by half the font height plus
                // 3.
                int yy = y + (this.bounds[3] >> 1) + (Gfx.getFontHeight(3) / 2) + 3;
                int width = innerWidth >> 1;

                drawStrip(xx, yy, width);

                Gfx.drawImage(486, xx - (starsTextW >> 1), yy - 8);
                // The text starts 17 pixels (13 + 4) right of the icon's left edge.
                Gfx.drawString(3, starsText, xx - (starsTextW >> 1) + (13 + 4), yy - (Gfx.getFontHeight(3) / 2));

                int cTotal = LevelData.levelCounts[this.level];
                String clearedText = "" + this.clearedCount + "/" + cTotal;
                if (!GameBase.game.paused && (new ByteCursor() != null) && (this.level > 0)) {
                    clearedText = "0/" + (LevelData.levelCounts[this.level] + LevelData.levelCounts[this.level + 1]);
                }
                int clearedTextW = Gfx.getStringWidth(3, clearedText);
                // Centre of the right-hand strip, three quarters across the inner width.
                xx = x + 14 + (innerWidth >> 2) * 3;

                drawStrip(xx, yy, width);

                Gfx.drawString(3, clearedText, xx - (clearedTextW >> 1), yy - (Gfx.getFontHeight(3) / 2));

                String coinsText = "" + this.coins;
                int coinsTextW = Gfx.getStringWidth(3, coinsText);
                if (!GameBase.game.paused && (new ByteCursor() != null) && (this.level > 0)) {
                    coinsText = Billing.getProductPrice(GameBase.game.iapItemId);
                    if (coinsText == null) {
                        coinsText = "";
                    }
                    coinsTextW = Gfx.getStringWidth(5, coinsText);
                }
                // The coin strip is centred on the inner width and spans all of it.
                xx = x + 14 + (innerWidth >> 1);
                // The strip is centred at 0.7 of the tile's height, for example 140 for a
                // 200-pixel tile, then moved down by half the font-3 height plus 3.
                yy = y + (int) ((this.bounds[3] >> 2) * 2.8f) + (Gfx.getFontHeight(3) / 2) + 3;

                if (!GameBase.game.paused && (new ByteCursor() != null) && (this.level > 0)) {
                    yy = y + (int) ((this.bounds[3] >> 2) * 2.8f) + (Gfx.getFontHeight(5) / 2) + 3;
                }

                drawStrip(xx, yy, innerWidth);

                if (!GameBase.game.paused && (new ByteCursor() != null) && (this.level > 0)) {
                    Gfx.drawString(5, coinsText, xx - (coinsTextW >> 1), yy - (Gfx.getFontHeight(5) / 2));
                } else {
                    Gfx.drawString(3, coinsText, xx - (coinsTextW >> 1), yy - (Gfx.getFontHeight(3) / 2));
                }

                // coinsText is never null here after the substitution above, so only
                // Billing.isProductsLoaded decides whether sprite 487 is shown.
                if (!GameBase.game.paused && (new ByteCursor() != null) && (this.level > 0) && (coinsText == null || !(Billing.isProductsLoaded()))) {
                    int yyy = (y + this.bounds[3]) >> 1;
                    Gfx.drawImage(487, xx - (Gfx.getImageWidth(487) >> 1), yyy - (Gfx.getImageHeight(487) >> 1));
                }

            } else {
                // The price view is built around the tile's centre.
                int xx = x + (this.bounds[2] >> 1);
                int yy = y + (this.bounds[3] >> 1);
                // Sprite 489 is centred 20 pixels above the tile's centre.
                Gfx.drawImage(489, xx - (Gfx.getImageWidth(489) >> 1), yy - (Gfx.getImageHeight(489) >> 1) - 20);

                // The price can be null, for example before the product list is available.
                String coinsText = Billing.getProductPrice(GameBase.game.iapItemId);
                // In this branch the first three checks always hold, so sprite 487 shows whenever
                // there is no price or the products are not loaded yet.
                if (!GameBase.game.paused && (new ByteCursor() != null) && (this.level > 0) && (coinsText == null || !(Billing.isProductsLoaded()))) {
                    Gfx.drawImage(487, xx - (Gfx.getImageWidth(487) >> 1), yy - 10);
                } else {
                    Gfx.drawImage(488, xx - (Gfx.getImageWidth(488) >> 1), yy - 10);

                    // Sprite 490 sits below sprite 488, centred vertically within one font-5 line.
                    Gfx.drawImage(490, xx - (Gfx.getImageWidth(490) >> 1), yy - 10 + 3 + Gfx.getImageHeight(488) + (Gfx.getFontHeight(5) - Gfx.getImageHeight(490)) / 2);

                    // The price string is centred under sprite 488.
                    Gfx.drawString(5, coinsText, xx - (Gfx.getStringWidth(5, coinsText) >> 1), yy - 10 + Gfx.getImageHeight(488));
                }
            }
        }
    }

    // Draws a horizontal strip centered at (centerX, centerY): left cap, tiled middle, right cap.
    private static void drawStrip(int centerX, int centerY, int width) {
        // Strip height is always 34.
        int height = MathUtil.max(34, MathUtil.max(34, 34));
        int x = centerX - (width >> 1);
        int y = centerY - (height >> 1);
        // Each end cap is 12 pixels wide, and the middle fills the rest; a width of 100 leaves 76.
        int middleWidth = width - 12 - 12;
        // Middle tiles are drawn in 12-pixel steps inside this clip, so the last one is cut off at
        // the right cap. With a middle of 76, 7 tiles start at 0 to 72 and the last shows only 4
        // pixels.
        Gfx.setClip(x + 12, y, middleWidth, height);
        for (int xx = 0; xx < middleWidth; xx += 12) {
            Gfx.drawImage(483, x + 12 + xx, y);
        }
        // The clip is reset to the full screen before the caps are drawn, so the caps are not cut
        // off.
        Gfx.setClip(0, 0, Game.width, Game.height);
        Gfx.drawImage(484, x, y);
        Gfx.drawImage(485, x + 12 + middleWidth, y);
    }
}
