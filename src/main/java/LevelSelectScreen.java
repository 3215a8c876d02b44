/**
 * Grid of the current world's levels, 15 per page, paged by a Pager.
 */
public final class LevelSelectScreen extends Screen {

   /**
    * Rebuilt by resume. Its scroll ratio is mapped to a page index over pageCount - 1 steps.
    */
   private Pager pager;
   /**
    * Pages needed for the current stage at 15 levels each, rounded up. For example, 32 levels give
    * (32 + 14) / 15 = 3 pages.
    */
   private int pageCount;
   private int levelCount;
   private Scene layers;

   public LevelSelectScreen() {
      super(4);
   }

   /**
    * Same entry work as the episode carousel: groups and episode resources are requested, and the
    * shared gameplay state is released when arriving from screen 8 or above.
    */
   public final void onEnter(int fromScreen) {
      super.game.requestGroup(3);
      TrackRenderer.loadEpisodeResources(super.game);
      if(fromScreen >= 8) {
         GameplayScreen.sharedState.reset();
         GameplayScreen.sharedState = null;
      }

   }

   /**
    * Rebuilds the grid. Each page is a vertical GridContainer of up to three rows, and each row is
    * a GridContainer of up to five LevelButtons. Level numbers continue across pages and stop at
    * levelCount, so the last page can hold partial rows. With 32 levels, page 2 holds levels 30
    * and 31.
    */
   public final void resume() {
      this.layers = new Scene();
      Scene pages = new Scene();
      // 15 levels per page: 3 rows of 5
      this.pageCount = (LevelData.levelCounts[LevelProgress.getStage()] + 15 - 1) / 15;
      this.levelCount = LevelData.levelCounts[LevelProgress.getStage()];

      for(int page = 0; page < this.pageCount; ++page) {
         GridContainer column = new GridContainer(1, 0, 16);
         LevelProgress.getStage();
         // Every button on the page uses sprite 361 plus the stage index.
         int sprite = LevelProgress.getStage() + 361;
         int level = page * 15;

         for(int row = 0; row < 3 && level < this.levelCount; ++row) {
            GridContainer rowLayout = new GridContainer(5, 16, 0);

            for(int col = 0; col < 5 && level < this.levelCount; ++col) {
               // The button gets the level index within the stage. onPointer reads action codes of
               // 100 and above as that index plus 100.
               rowLayout.addChild(new LevelButton(sprite, LevelProgress.getStage(), level++));
            }

            rowLayout.layout();
            column.addChild(rowLayout);
         }

         column.layout();
         // Centres each column in its own page, 8 px from the top.
         pages.addAligned(column, 0, 0, page * Game.width + (Game.width - column.bounds[2] >> 1), 8);
      }

      pages.setSize(this.pageCount * Game.width, Game.height);
      Pager pager = new Pager(pages, this.pageCount);
      pager.setSize(Game.width, Game.height);
      pager.softenDecay();
      pager.setEaseFast();
      Scroller.resetDamping();
      pager.enableBoundsDamping();
      this.layers.addAligned(pager, 32768, 0);
      Button quitButton = Button.create(359, 64);
      Button backButton = Button.create(358, 67);
      this.layers.addAligned(quitButton, 65536, 0);
      this.layers.addAligned(backButton, 0, 65536);
      this.pager = pager;
      this.layers.setSize(Game.width, Game.height);
      // Opens the page that onPointer last stored for this stage through Preferences.setWorldPage.
      pager.showPage(Preferences.getWorldPage(LevelProgress.getStage()));
      pager.update();
      MusicPlayer.playMusic();
   }

   public final void onKey(int event, int key) {
      this.layers.handleKey(event, key);
   }

   public final void onPointer(int event, int x, int y) {
      int action = this.layers.handlePointer(event, x, y);
      // The page is computed before dispatch so that quitting, going back and starting a level
      // each save it.
      float progress = 1.0F * this.pager.getScrollRatio() / 65536.0F;
      // Maps the scroll ratio to a page over pageCount - 1 steps, e.g. 3 pages at 0.5 give page 1. A
      // single page always gives 0.
      int page = (int)Math.floor((progress > 1.0F ? 1.0F : (progress < 0.0F ? 0.0F : progress)) * (this.pageCount - 1) + 0.5F);
      if(action == 64) {
         Preferences.setWorldPage(LevelProgress.getStage(), (byte)page);
         Platform.requestExit();
         return;
      }

      if(action == 67) {
         Preferences.setWorldPage(LevelProgress.getStage(), (byte)page);
         super.game.popScreen();
         return;
      }

      if(action >= 100) {
         Preferences.setWorldPage(LevelProgress.getStage(), (byte)page);
         // firstLevel is the same sum as IndexUtil.levelsBefore. For example, with counts 20 and
         // 25 in world 2, firstLevel is 45 and action 103 maps to global level 48.
         int world = LevelProgress.currentStage;
         int firstLevel = 0;

         for(int index = 0; index < world && index < 6; ++index) {
            firstLevel += LevelData.levelCounts[index];
         }

         int level = firstLevel + (action - 100);
         // Taps on locked levels do nothing. Otherwise the music is released and gameplay screen 8
         // starts the level.
         if(LevelProgress.isUnlocked(level)) {
            MusicPlayer.release();
            ((GameplayScreen)super.game.getScreen(8)).startLevel(level);
         }
      }

   }

   public final void update() {
      this.layers.update();
   }

   /**
    * Draws the background: it clears with the theme's colour, then draws the track or, in overview
    * mode, a repeating sprite pair, then the waves except in overview mode. It then returns to
    * renderer 1 to draw the stage's bottom-left and bottom-right corner tiles. Overview mode
    * forces episode 1 for the colour.
    */
   public static void drawBackdrop(float position, boolean overview) {
      Gfx.setRenderer(2);
      int track = TrackRenderer.getCurrentEpisode();
      if(overview) {
         track = 1;
      }

      // Row 3 of tileTable holds the clear colour for each theme.
      DrawState.setRgb(TrackRenderer.tileTable[3][TrackRenderer.episodeThemes[track]]);
      DrawState.clearWithColor();
      DrawState.setColor(-1);
      DrawState.setStateFlag(0);
      DrawState.setStateFlag(1);
      DrawState.pushMatrix();
      if(overview) {
         DrawState.pushMatrix();
         float right = DrawState.inverseTransformX(Game.width);
         float x = 0.0F;
         DrawState.translate(0.0F, 0.0F);

         // Each pass covers 400 units, 256 after sprite 492 and 144 after sprite 493, until x
         // passes the transformed right screen edge.
         for(; x < right; x += 400.0F) {
            DrawState.drawImage(492);
            DrawState.translate(256.0F, 0.0F);
            DrawState.drawImage(493);
            DrawState.translate(144.0F, 0.0F);
         }

         DrawState.translate(-x, 0.0F);
         DrawState.popMatrix();
      } else {
         // Puts the origin at 90% of the screen height. drawTrack places its tiles above that line
         // by offsetting by minus the tile height.
         DrawState.translate(0.017066667F, Game.height * 0.9F);
         TrackRenderer.drawTrack(track);
      }

      DrawState.popMatrix();
      DrawState.pushMatrix();
      DrawState.translate(0.014628571F, Game.height * 0.9F);
      if(!overview) {
         TrackRenderer.drawWaves(track);
      }

      DrawState.popMatrix();
      Gfx.setRenderer(1);
      // The nearest stage to position picks the corner tiles, and nothing is drawn past stage 5.
      // tileIds holds pairs, with order << 1 as the left tile and the next entry as the right. For
      // example, theme 2 uses 377 and 378.
      int stage = (int)Math.floor(position + 0.5F);
      int[] area = new int[]{0, 0, Game.width, Game.height};
      if(stage <= 5) {
         int order = TrackRenderer.episodeThemes[stage];
         int leftSprite = TrackRenderer.tileIds[order << 1];
         Gfx.getImageWidth(leftSprite);
         int leftX = area[0];
         // The left tile sits at the bottom-left corner, its top at the area height minus the
         // image height.
         int leftY = area[1] + (short)(area[3] - Gfx.getImageHeight(leftSprite));
         int mode = Gfx.getRenderer();
         if(mode == 1) {
            Gfx.drawImage(leftSprite, leftX, leftY);
         } else if(mode == 2) {
            DrawState.drawImageAt(leftSprite, leftX, leftY);
         }

         int rightSprite = TrackRenderer.tileIds[(order << 1) + 1];
         // The right tile is aligned to the bottom-right corner.
         int rightX = area[0] + (short)(area[2] - Gfx.getImageWidth(rightSprite));
         int rightY = area[1] + (short)(area[3] - Gfx.getImageHeight(rightSprite));
         int rightMode = Gfx.getRenderer();
         if(rightMode == 1) {
            Gfx.drawImage(rightSprite, rightX, rightY);
            return;
         }

         if(rightMode == 2) {
            DrawState.drawImageAt(rightSprite, rightX, rightY);
         }
      }

   }

   /**
    * Draws the current stage's backdrop in track mode, then the layers, then the page dots. The
    * dots use the same ratio-to-page mapping as onPointer.
    */
   public final void draw() {
      drawBackdrop(LevelProgress.getStage(), false);
      this.layers.drawAt(0, 0);
      float progress = 1.0F * this.pager.getScrollRatio() / 65536.0F;
      int current = (int)Math.floor((progress > 1.0F ? 1.0F : (progress < 0.0F ? 0.0F : progress)) * (this.pageCount - 1) + 0.5F);
      // The dot row is centred on pageCount * 13 px, and the row is skipped when there is a single
      // page.
      int dotX = Gfx.getTargetWidth() - this.pageCount * 13 >> 1;
      int dotY = Gfx.getTargetHeight() - 15;
      if(this.pageCount > 1) {
         for(int page = 0; page < this.pageCount; ++page) {
            int sprite = 385 + (page == current ? 1 : 0);
            Gfx.drawImage(sprite, dotX, dotY);
            dotX += Gfx.getImageWidth(sprite);
         }
      }

   }
}
