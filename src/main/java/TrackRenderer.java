/**
 * Stores lookup tables for each theme and draws an episode's ground track and water through
 * DrawState. An episode index maps through episodeThemes to a theme column of tileTable. Both draw
 * methods find the visible span with inverseTransformX(0) and inverseTransformX(Game.width). They
 * tile images from the grid boundary at or left of that span, then undo their translations.
 * currentEpisode is the default for index -1 and for loadEpisodeResources.
 */
public final class TrackRenderer {

   /**
    * Colour for each theme, read by getColor through the current episode's theme.
    */
   public static int[] colors = new int[]{-11981792, -11981792, -11981792, -11981792, -11981792, -11981792};
   public static int[] episodeThemes = new int[]{0, 1, 2, 3, 4, 5};
   /**
    * Two sprites per theme, left then right. LevelSelectScreen.drawBackdrop draws them as bottom
    * corner tiles.
    */
   public static int[] tileIds = new int[]{373, 374, 375, 376, 377, 378, 379, 380, 381, 382, 383, 384};
   /**
    * Rows, as used here: 0 is the track tile, 1 the wave base tile, 2 the water fill colour, 3 the
    * backdrop clear colour, and 4 the first of two consecutive wave sprites. The column is the
    * theme.
    */
   public static int[][] tileTable = new int[][]{{398, 401, 403}, {406, 415, 421}, {660537, 4139549, 1645839}, {9555938, 8965872, 4281135}, {404, 413, 419}, {26737, 21817, 8867840}};
   private static int currentEpisode;

   public static final void setCurrentEpisode(int index) {
      for(int i = 0; i < episodeThemes.length; ++i) {
      }

      currentEpisode = index;
   }

   public static final int getCurrentEpisode() {
      return currentEpisode;
   }

   public static int getColor() {
      return colors[episodeThemes[currentEpisode]];
   }

   public static final void drawTrackDefault() {
      drawTrack(-1);
   }

   public static final void drawTrack(int index) {
      if(index == -1) {
         index = currentEpisode;
      }

      // The track tile for the episode's theme. Index -1 has already been replaced by the current
      // episode.
      int tile = tileTable[0][episodeThemes[index]];
      float left = DrawState.inverseTransformX(0.0F);
      float right = DrawState.inverseTransformX(Game.width);
      float width = Gfx.getImageWidth(tile);
      // Java's % keeps the sign of the dividend, so a negative remainder is moved up by one width.
      // For example, left -70 with width 64 gives remainder -6, then 58, and x = -128, the grid
      // line at or left of the edge.
      float remainder = left % width;
      float x = left - (remainder < 0.0F ? remainder + width : remainder);
      // A negative y places the tiles above the current origin.
      float y = -Gfx.getImageHeight(tile);
      DrawState.translate(x, y);

      while(x < right) {
         DrawState.drawImage(tile);
         x += width;
         DrawState.translate(width, 0.0F);
      }

      // The loop has translated by the final x in total, so this restores the matrix.
      DrawState.translate(-x, -y);
      // A decoration is drawn only when the theme has one. It is tiled every two track widths, 10
      // units below the track top.
      if(GameApp.getTrackDecoration(episodeThemes[index]) > 0) {
         DrawState.pushMatrix();
         float decoLeft = DrawState.inverseTransformX(0.0F);
         float decoRight = DrawState.inverseTransformX(Game.width);
         float decoWidth = Gfx.getImageWidth(tile) * 2.0F;
         float decoRemainder = decoLeft % decoWidth;
         float decoX = decoLeft - (decoRemainder < 0.0F ? decoRemainder + decoWidth : decoRemainder);
         float decoY = -Gfx.getImageHeight(tile) + 10.0F;
         DrawState.translate(decoX, decoY);

         while(decoX < decoRight) {
            DrawState.drawImage(GameApp.getTrackDecoration(episodeThemes[index]));
            decoX += decoWidth;
            DrawState.translate(decoWidth, 0.0F);
         }

         DrawState.translate(-decoX, -decoY);
         DrawState.popMatrix();
      }

   }

   public static final void drawWavesDefault() {
      drawWaves(-1);
   }

   public static final void drawWaves(int index) {
      if(index == -1) {
         index = currentEpisode;
      }

      int tile = tileTable[1][episodeThemes[index]];
      // The scale is applied before measuring so the span is in scaled units. It is not undone
      // here; drawBackdrop wraps this call in push and pop.
      DrawState.scale(0.3125F);
      float left = DrawState.inverseTransformX(0.0F);
      float right = DrawState.inverseTransformX(Game.width);
      float width = Gfx.getImageWidth(tile);
      float remainder = left % width;
      float x = left - (remainder < 0.0F ? remainder + width : remainder);
      float y = -Gfx.getImageHeight(tile) * 0.0F;
      DrawState.translate(x, y);

      while(x < right) {
         DrawState.drawImage(tile);
         x += width;
         DrawState.translate(width, 0.0F);
      }

      DrawState.translate(-x, -y);
      int waveTile = tileTable[4][episodeThemes[index]];
      float waveLeft = DrawState.inverseTransformX(0.0F);
      float waveRight = DrawState.inverseTransformX(Game.width);
      float pairWidth = 0.0F;

      // The snapping period is twice waveTile's width. The drawing loop below moves on by the
      // widths of waveTile and waveTile + 1.
      for(int part = 0; part < 2; ++part) {
         pairWidth += Gfx.getImageWidth(waveTile);
      }

      float waveRemainder = waveLeft % pairWidth;
      float waveX = waveLeft - (waveRemainder < 0.0F ? waveRemainder + pairWidth : waveRemainder);
      DrawState.translate(waveX, 0.0F);

      while(waveX < waveRight) {
         for(int part = 0; part < 2; ++part) {
            int sprite = waveTile + part;
            // Each wave sprite is drawn with its bottom edge on the current line.
            DrawState.drawImageAt(sprite, 0.0F, -Gfx.getImageHeight(sprite));
            int spriteWidth = Gfx.getImageWidth(sprite);
            waveX += spriteWidth;
            DrawState.translate(spriteWidth, 0.0F);
         }
      }

      DrawState.translate(-waveX, 0.0F);
      // Moves below the base tiles, so the fill starts where they end.
      DrawState.translate(0.0F, Gfx.getImageHeight(tile));
      // Fill everything below the waves with the water colour
      DrawState.setAlpha(255);
      DrawState.setRgb(tileTable[2][episodeThemes[index]]);
      DrawState.setDrawMode(2);
      // Four points spanning ±10000 across and 10000 down cover everything below at any scroll
      // position.
      DrawState.addPoint(-10000.0F, 0.0F);
      DrawState.addPoint(10000.0F, 0.0F);
      DrawState.addPoint(-10000.0F, 10000.0F);
      DrawState.addPoint(10000.0F, 10000.0F);
      DrawState.endFrame();
      // Sets the colour back to -1, the value drawBackdrop also sets before drawing.
      DrawState.setColor(-1);
   }

   public static final void loadEpisodeResources(Game game) {
      // For scene ids 3, 2 and 7, episode 1's theme groups are requested too. Episode 1 is also
      // the one drawBackdrop forces in overview mode.
      if(game.getCurrentScene().id == 3 || game.getCurrentScene().id == 2 || game.getCurrentScene().id == 7) {
         GameApp.requestEpisodeGroups(game, episodeThemes[1]);
      }

      GameApp.requestEpisodeGroups(game, episodeThemes[currentEpisode]);
   }
}
