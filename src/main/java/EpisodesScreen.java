/**
 * Stage carousel: one page per playable stage plus one trailing page, paged horizontally by a
 * Pager.
 */
public final class EpisodesScreen extends Screen {

   /**
    * Created anew by each resume. Its scroll ratio runs 0..65536, and draw and onPointer turn it
    * back into a stage position.
    */
   private Pager pager;
   /**
    * Six when the game is unlocked, otherwise two. draw and onPointer use it to turn the
    * pager's scroll ratio into a stage index.
    */
   public static int stageCount;
   /**
    * Created once per resume, and that one node is added to every stage page while restricted.
    * update shows or hides it according to the billing state.
    */
   private Node banner;
   /**
    * Elapsed time of the last resource check in update. The check runs again only after more than
    * 2000 ms have passed.
    */
   private long lastCheckTime;
   /**
    * Root scene holding the pager and the quit and back buttons. It receives all key and pointer
    * input and is drawn each frame.
    */
   private Scene layers;
   // Sprite transforms for the spinner animation
   private int[] spinnerTransforms = new int[]{0, 5, 3, 6};

   public EpisodesScreen() {
      super(7);
   }

   /**
    * Requests resource groups 3 and 30 and the episode resources before the screen is shown.
    * loadEpisodeResources also asks for episode 1's groups when the current scene id is 3, 2 or 7.
    */
   public final void onEnter(int fromScreen) {
      super.game.requestGroup(3);
      super.game.requestGroup(30);
      TrackRenderer.loadEpisodeResources(super.game);
      // Coming from screen 8 or above, the shared GameplayScreen instance is released and cleared before
      // this menu takes over.
      if(fromScreen >= 8) {
         GameplayScreen.sharedState.reset();
         GameplayScreen.sharedState = null;
      }

      // Zero forces the periodic resource check in update to run on the first update.
      this.lastCheckTime = 0L;
   }

   /**
    * Rebuilds the whole scene graph, replacing layers, pager and banner. It sets stageCount, lays
    * out the pages, adds the quit and back buttons, picks the start page and starts the music.
    * update calls it again once the game becomes unlocked, so every call must start from nothing.
    */
   public final void resume() {
      this.layers = new Scene();
      Scene pages = new Scene();
      stageCount = 6;
      // The game's paused flag acts as the unlocked flag here. When it is set, play is
      // unrestricted; otherwise restricted. update sets paused once the resource check succeeds.
      boolean restricted;
      if(super.game.paused) {
         restricted = false;
      } else {
         new ByteCursor();
         restricted = true;
      }

      if(restricted) {
         stageCount = 2;
      }

      // One extra page after the playable stages
      int pageCount = stageCount + 1;
      this.pager = new Pager(pages, pageCount);
      this.pager.setSize(Game.width, Game.height);
      this.pager.softenDecay();
      this.pager.setEaseFast();
      Scroller.resetDamping();
      this.pager.enableBoundsDamping();
      // Created before the page loop so that each restricted stage page can use it.
      this.banner = Button.create(279, 76);
      this.banner.layout();

      // Stage pages get a EpisodeButton; the page at index stageCount gets a centred animated
      // placeholder instead.
      for(int page = 0; page < pageCount; ++page) {
         if(page < stageCount) {
            EpisodeButton button = new EpisodeButton(page);
            button.layout();
            // Centres the button inside its page. For example, with width 480, a 200-wide button
            // on page 2 sits at 960 + (280 >> 1) = 1100. The subtraction binds before the shift.
            pages.addAligned(button, 0, 32768, page * Game.width + (Game.width - button.bounds[2] >> 1), 0);
            boolean pageRestricted;
            if(super.game.paused) {
               pageRestricted = false;
            } else {
               new ByteCursor();
               pageRestricted = true;
            }

            if(pageRestricted) {
               // Right-aligns the banner to the right edge of its page, 5 px from the top.
               pages.addAligned(this.banner, 0, 65536, page * Game.width + Game.width - this.banner.bounds[2], 5);
            }
         } else {
            // A screen-sized scene holding a centred SpriteButton. That button is built with 81,
            // the action onPointer answers by opening the cross-sell URL.
            Scene placeholder = new Scene();
            placeholder.addAligned(new SpriteButton(491, 81), 32768, 32768);
            placeholder.setSize(Game.width, Game.height);
            pages.addAligned(placeholder, 0, 32768, page * Game.width + (Game.width - placeholder.bounds[2] >> 1), 0);
         }
      }

      // The content spans every page so the pager can scroll from page 0 to page stageCount.
      pages.setSize(pageCount * Game.width, Game.height);
      this.layers.addAligned(this.pager, 32768, 0);
      Button quitButton = Button.create(359, 64);
      Button backButton = Button.create(358, 67);
      this.layers.addAligned(quitButton, 65536, 0);
      this.layers.addAligned(backButton, 0, 65536);
      this.layers.setSize(Game.width, Game.height);
      // Later calls win: the saved stage, then stage + 1 after the last stage is done, then page 1 when a reset is
      // pending.
      this.pager.showPage(LevelProgress.getStage());
      // The flag is cleared once used, so the jump to the next stage happens on this rebuild
      // alone.
      if(LevelProgress.lastStageDone) {
         this.pager.showPage(LevelProgress.getStage() + 1);
         LevelProgress.lastStageDone = false;
      }

      // Cleared after use in the same way, so only this resume jumps to page 1.
      if(super.game.pendingReset) {
         this.pager.showPage(1);
         super.game.pendingReset = false;
      }

      this.pager.update();
      MusicPlayer.playMusic();
   }

   public final void onKey(int event, int key) {
      this.layers.handleKey(event, key);
   }

   public final void onPointer(int event, int x, int y) {
      // Each recognised action code is handled and then returns. Codes of 200 and above are stage
      // buttons, with stage = action - 200.
      int action = this.layers.handlePointer(event, x, y);
      if(action == 64) {
         Platform.requestExit();
         return;
      }

      if(action == 80) {
         Platform.openPlatformUrl((String)null);
         return;
      }

      if(action == 81) {
         Platform.openPlatformUrl(super.game.crossSellUrl);
         return;
      }

      if(action == 67) {
         // The scroll ratio runs 0..65536, so progress is 0..1. With six stages, 0.5 rounds to
         // stage 3; the result is capped at 5.
         float progress = 1.0F * this.pager.getScrollRatio() / 65536.0F;
         float clamped = progress > 1.0F ? 1.0F : (progress < 0.0F ? 0.0F : progress);
         LevelProgress.setStage(MathUtil.min((int)Math.floor(clamped * stageCount + 0.5F), 5));
         LevelProgress.save();
         super.game.popScreen();
         return;
      }

      if(action == 76) {
         Billing.purchaseProduct2(super.game.iapItemId);
         return;
      }

      // Stage 0 is always opened. Any other stage, while restricted, either starts a purchase (if
      // products are loaded) or asks billing to verify restored products, and it is not opened.
      if(action >= 200) {
         int stage = action - 200;
         if(stage > 0) {
            boolean restricted;
            if(super.game.paused) {
               restricted = false;
            } else {
               new ByteCursor();
               restricted = true;
            }

            if(restricted) {
               if(Billing.isProductsLoaded()) {
                  Billing.purchaseProduct2(super.game.iapItemId);
                  return;
               }

               Billing.verifyRestoredProducts();
               return;
            }
         }

         // Pushes screen 4, then stores and saves the chosen stage.
         super.game.pushScreen(4);
         LevelProgress.setStage(stage);
         LevelProgress.save();
      }
   }

   /**
    * Runs each frame. It updates the layers, rebuilds the carousel once the game unlocks, sets the
    * banner's visibility, and repeats the resource check while still locked.
    */
   public final void update() {
      this.layers.update();
      // Only the two-stage layout needs the rebuild. Setting paused to true below keeps it from
      // running twice.
      if(stageCount < 6) {
         boolean restricted;
         if(super.game.paused) {
            restricted = false;
         } else {
            new ByteCursor();
            restricted = true;
         }

         if(!restricted) {
            this.resume();
            this.pager.showPage(1);
            super.game.paused = true;
            int levelIndex = 0;

            // Make sure the first level of every further stage is available
            for(int stage = 0; stage < LevelData.levelCounts.length - 1; ++stage) {
               // levelIndex is the running sum, so after stage s it indexes stage s + 1's first
               // level. With counts of 20 each, that gives 20, 40 and so on. The loop stops one
               // entry early because the last stage has no next stage. Negative star entries are
               // raised to 0.
               levelIndex += LevelData.levelCounts[stage];
               if(LevelProgress.stars[levelIndex] < 0) {
                  LevelProgress.stars[levelIndex] = 0;
               }
            }
         }
      }

      boolean restricted;
      if(super.game.paused) {
         restricted = false;
      } else {
         new ByteCursor();
         restricted = true;
      }

      // The banner is hidden while restricted and the price is unknown or products are not loaded.
      // It is shown in every other case, including when unrestricted.
      if(restricted && (Billing.getProductPrice(super.game.iapItemId) == null || !Billing.isProductsLoaded())) {
         if(this.banner.isVisible()) {
            this.banner.setVisible(false);
         }
      } else if(!this.banner.isVisible()) {
         this.banner.setVisible(true);
      }

      // Re-check the DRM resource every two seconds while still locked
      if(!super.game.paused && Platform.getElapsedTime() - this.lastCheckTime > 2000L) {
         // Success only sets paused. The next update then sees stageCount < 6 with no restriction
         // and rebuilds.
         if(BaseScreen.loadDrmResource("drm/data/resourceid_907700/l11", new ByteCursor())) {
            super.game.paused = true;
         }

         // The timestamp is updated whether or not the load succeeded, so failures are retried
         // every two seconds.
         this.lastCheckTime = Platform.getElapsedTime();
      }

   }

   public final void draw() {
      // position runs from 0 to stageCount and current is the nearest page. With six stages, a
      // ratio of 32768 gives position 3.0 and current 3.
      float progress = 1.0F * this.pager.getScrollRatio() / 65536.0F;
      float position = (progress > 1.0F ? 1.0F : (progress < 0.0F ? 0.0F : progress)) * stageCount;
      int current = (int)Math.floor(position + 0.5F);
      LevelSelectScreen.drawBackdrop(position, true);
      int pageCount = stageCount + 1;
      this.layers.drawAt(0, 0);
      // The dot row is centred on stageCount * 13 px, while each drawn dot moves on by its
      // sprite's real width.
      int dotX = Gfx.getTargetWidth() - stageCount * 13 >> 1;
      int dotY = Gfx.getTargetHeight() - 15;
      if(stageCount > 1) {
         for(int page = 0; page < pageCount; ++page) {
            // Sprite 385 is drawn for every page except the current one, which uses 386.
            int sprite = 385 + (page == current ? 1 : 0);
            Gfx.drawImage(sprite, dotX, dotY);
            dotX += Gfx.getImageWidth(sprite);
         }
      }

      // current == 1 means position lies in [0.5, 1.5). fade rises from 0 at 0.5 to a peak of 0.5
      // at 1.0, then is mirrored back to 0 at 1.5. So the alpha 128 * fade * 2 peaks at 128 when
      // exactly on page 1.
      if(Billing.isPurchased() && current == 1) {
         ScissorStack.getTargetRect(new int[4]);
         float fade = position - 0.5F;
         if(fade > 0.5F) {
            fade = 1.0F - fade;
         }

         Gfx.setArgbColor(((int)(128.0F * fade * 2.0F) << 24) + 64);
         ScissorStack.fillTarget();
         Gfx.setRgbColor(0);
         int boxX = (Gfx.getTargetWidth() - 113) / 2;
         int boxY = (Gfx.getTargetHeight() - 69) / 2;
         Gfx.drawImageRegion(271, 0, 0, Gfx.getImageWidth(271), Gfx.getImageHeight(271), 0, boxX, boxY);
         // The frame cycles 0..11, one step per 100 ms. frame / 3 picks one of the four transforms
         // and frame % 3 picks sprite 272..274. For example, 1450 ms gives frame 2, transform 0
         // and sprite 274.
         int frame = MathUtil.mod((int)Platform.getElapsedTime() / 100, 12);
         int transform = this.spinnerTransforms[frame / 3];
         int spinnerX = (Gfx.getTargetWidth() - 30) / 2;
         // Centres the 30 px spinner, shifted 18 px above the middle of the target.
         int spinnerY = (Gfx.getTargetHeight() - 30) / 2 - 18;
         int sprite = 272 + frame % 3;
         Gfx.drawImageRegion(sprite, 0, 0, Gfx.getImageWidth(sprite), Gfx.getImageHeight(sprite), transform, spinnerX, spinnerY);
      }

   }
}
