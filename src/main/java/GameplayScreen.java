/**
 * Runs one level and its screen-level flow around a shared GameController kept in the static
 * sharedState. onEnter creates that controller once, requests resource groups and builds a
 * one-button overlay. startLevel records the level and sets needsLoad before pushing screen 8, and
 * resume then builds the GameLevel step by step and sets the star thresholds. The first update
 * after that either pops the screen or offers help cards, and every later update drives the
 * controller. draw renders the background track and the world through the camera, then the overlay
 * and score. The rating and progress methods compare world.score against the two thresholds.
 */
public final class GameplayScreen extends Screen {

   public GameplayScreen() {
      // The 8 passed up here is the same number that startLevel and reloadState push to show a
      // level.
      super(8);
   }

   public final void onEnter(int previousId) {
      MusicPlayer.stopMusic();
      // The controller is created only once and is kept in the static field, so later entries
      // reuse it together with the world it holds.
      if(sharedState == null) {
         (sharedState = new GameController()).startGame(super.game);
         this.controller = sharedState;
      }

      Game game;
      // The game's own group list is used when it is present; otherwise four fixed groups are
      // requested. requestGameplayGroups repeats this for callers that have no screen instance.
      if((game = super.game).gameplayGroups != null) {
         for(int index = 0; index < game.gameplayGroups.length; ++index) {
            game.requestGroup(game.gameplayGroups[index]);
         }
      } else {
         game.requestGroup(36);
         game.requestGroup(34);
         game.requestGroup(24);
         game.requestGroup(35);
      }

      if(requestsEpisodeGroups) {
         TrackRenderer.loadEpisodeResources(game);
      }

      // The overlay is rebuilt on each entry with a single button. onPointer treats the value 73
      // (the button's second argument) as a request to push screen 9.
      this.overlay = new Scene();
      Button button = Button.create(275, 73);
      this.overlay.addAligned(button, 0, 0);
   }

   public static void requestGameplayGroups(Game game) {
      if(game.gameplayGroups != null) {
         for(int index = 0; index < game.gameplayGroups.length; ++index) {
            game.requestGroup(game.gameplayGroups[index]);
         }
      } else {
         game.requestGroup(36);
         game.requestGroup(34);
         game.requestGroup(24);
         game.requestGroup(35);
      }

      if(requestsEpisodeGroups) {
         TrackRenderer.loadEpisodeResources(game);
      }
   }

   public final void resume() {
      // The overlay is resized on every resume, so it follows the current Game.width and
      // Game.height.
      this.overlay.setSize(Game.width, Game.height);
      this.controller = sharedState;
      MusicPlayer.playMusic();
      // A load happens only when startLevel or reloadState has set needsLoad. Clearing savedData
      // means a later reloadState takes its no-bytes path.
      if(this.needsLoad) {
         this.needsLoad = false;
         this.savedData = null;
         Platform.onTick();
         GameApp.loadMaterials();
         Platform.onTick();
         this.controller.world = new GameLevel();
         Platform.onTick();
         // Indexes 10 and up read a file named by the one-based level number, so index 12 reads
         // ".../l13". Lower indexes read resource levelIndex + 23, so index 0 reads resource 23.
         if(this.levelIndex >= 10) {
            LevelLoader.loadFromFile("drm/data/resourceid_907700/l" + (this.levelIndex + 1), this.controller.world);
         } else {
            GameLevel level = this.controller.world;
            int resource;
            if((resource = this.levelIndex + 23) < 293) {
               LevelLoader.loadFromBytes(Resources.readBytes(resource), level);
            }
         }

         Platform.onTick();
         // The three-star score is looked up by world and by position within that world. For
         // example, with levelsBefore(group) = 15 and levelIndex 17, entry 2 is read. The two-star
         // score is always 6000 below it.
         int group = IndexUtil.worldOfLevel(this.levelIndex);
         this.controller.threeStarScore = GameApp.getThreeStarScore(group, this.levelIndex - IndexUtil.levelsBefore(group));
         this.controller.twoStarScore = this.controller.threeStarScore - 6000;
         Platform.onTick();
         this.controller.world.loadLevel();
         Platform.onTick();
         this.controller.world.camera.setup(this.controller.world);
         Platform.onTick();
         this.controller.prepareLevel();
         Platform.onTick();
         ListRegistry.reset();
         // Clearing started makes the next update run the one-time start branch, and
         // helpCheckPending lets that branch check the help cards once.
         this.helpCheckPending = true;
         this.started = false;
         this.loaded = true;
         if(this.controller != null && this.controller.world != null && this.controller.world.camera != null) {
            this.controller.world.camera.restoreZoom();
         } else {
            SoundManager.allocateSlots();
         }
      } else {
         this.loaded = true;
      }
   }

   public final void paint() {
      super.paint();
   }

   public final void leave() {
      int index;
      // Moving to screen 12 leaves the music and sound slots alone. Any other target stops the
      // music and silences the slots unless the target is 11, and re-allocates them when music is
      // enabled.
      if((index = super.game.getNextScreenId()) != 12) {
         MusicPlayer.stopMusic();
         if(index != 11) {
            SoundManager.silenceSlots();
         }

         if(Preferences.musicOn) {
            SoundManager.allocateSlots();
            SoundManager.preloadFirstSlot();
         }
      }

   }

   public final void handleEvent(int event) {
      super.handleEvent(event);
   }

   public final void setLevel(int x, int y) {
   }

   public final void onPointer(int type, int x, int y) {
      int pressed;
      // The overlay sees the pointer first. A non-zero result means a button took it, so the
      // controller gets nothing; the controller also gets nothing until the level is loaded.
      if((pressed = this.overlay.handlePointer(type, x, y)) != 0) {
         if(pressed == 73) {
            super.game.pushScreen(9);
         }

      } else {
         if(this.loaded) {
            this.controller.handleEvent(type, x, y);
         }

      }
   }

   public final void update() {
      // The first update after entering only decides what happens next. If nothing was loaded,
      // resource requests are cleared and the screen is popped; otherwise the help check runs
      // once. Later updates step the controller.
      if(!this.started) {
         this.started = true;
         if(!this.loaded) {
            super.game.clearResourceRequests();
            super.game.popScreen();
         } else {
            if(this.helpCheckPending) {
               this.helpCheckPending = false;
               // Only flags not yet unlocked are passed on. Scene 12 is pushed only when showCards
               // reports a change.
               if(((HelpScreen)super.game.getScreen(12)).showCards(sharedState.birdKindMask & ~Preferences.helpSeenFlags, false)) {
                  super.game.pushScreen(12);
               }
            }

         }
      } else {
         this.controller.update();
      }
   }

   public final void draw() {
      Gfx.setRenderer(2);
      // The whole screen is cleared to black, then the centered frame is filled with the current
      // episode's theme color from tileTable row 3.
      DrawState.setColor(-16777216);
      DrawState.clearWithColor();
      DrawState.setColor(-1);
      DrawState.pushMatrix();
      DrawState.translate(Game.width / 2, Game.height / 2);
      DrawState.pushMatrix();
      DrawState.setRgb(TrackRenderer.tileTable[3][TrackRenderer.episodeThemes[TrackRenderer.getCurrentEpisode()]]);
      DrawState.clearWithColor();
      DrawState.setColor(-1);
      // With cameraZ 1 the scale is 320 / 1024 = 0.3125, the same factor the world transform
      // applies below. The background moves by only 0.3 of cameraX / 20, so it scrolls slower than
      // the world.
      float scale = this.controller.world.camera.cameraZ * 320.0F / 1024.0F;
      DrawState.translate(-this.controller.world.camera.cameraX / 20.0F * 0.3F, this.controller.world.camera.offsetY(this.controller.world.cameraY + 0.125F) * scale);
      if(LevelData.showBackground) {
         TrackRenderer.drawTrackDefault();
      }

      DrawState.popMatrix();
      // World transform: scale by 0.3125 times the camera zoom, move by minus the camera position,
      // then scale by 20 before the controller renders.
      DrawState.scale(0.3125F);
      DrawState.scale(this.controller.world.camera.cameraZ);
      DrawState.translate(-this.controller.world.camera.cameraX, -this.controller.world.camera.cameraY);
      DrawState.scale(20.0F);
      this.controller.render();
      DrawState.popMatrix();
      Gfx.setRenderer(1);
      // The overlay and score are drawn only while this screen is the current scene, so a screen
      // pushed on top sees just the world.
      int current = super.game.getCurrentScene() == this?1:0;
      if(this.loaded) {
         if(current != 0) {
            this.overlay.drawAt(0, 0);
            ScissorStack.drawText(3, Integer.toString(this.controller.world.score), null, -3, 3, 8192, 0);
         }
      }

   }

   public final boolean unlockNextLevel() {
      // Stars are 3 at or above threeStarScore, 2 at or above twoStarScore, otherwise 1. With a
      // threeStarScore of 50000, the two-star mark is 44000, so a score of 45000 gets 2. The next
      // level, if below 270, is also updated with zero score and zero stars.
      boolean updated = LevelProgress.updateLevel(this.levelIndex, this.controller.world.score, this.controller.world.score >= sharedState.threeStarScore?3:(this.controller.world.score >= sharedState.twoStarScore?2:1));
      if(this.levelIndex + 1 < 270) {
         LevelProgress.updateLevel(this.levelIndex + 1, 0, 0);
      }

      return updated;
   }

   public final String getLevelName() {
      return LevelProgress.getLevelName(this.levelIndex);
   }

   public final int getScore() {
      return this.controller.world.score;
   }

   public final int getRating() {
      if(this.controller.world.score >= sharedState.threeStarScore) {
         return 3;
      }

      if(this.controller.world.score >= sharedState.twoStarScore) {
         return 2;
      }

      return 1;
   }

   public final int getLevelBonus() {
      return LevelProgress.getScore(this.levelIndex);
   }

   public final int getLevelProgress() {
      return LevelProgress.getStars(this.levelIndex);
   }

   public static int getFlags() {
      return sharedState.birdKindMask | Preferences.helpSeenFlags;
   }

   public final int getLevelRank() {
      return MathUtil.clamp(this.levelIndex, 269);
   }

   public final boolean hasNextLevel() {
      int next;
      // A next level exists when its index is below 270 and getStars reports 0 or more for it.
      return (next = this.levelIndex + 1) < 270 && LevelProgress.getStars(next) >= 0;
   }

   public final void advanceLevel() {
      int next;
      if((next = this.levelIndex + 1) < 270) {
         this.startLevel(next);
      }

   }

   public final void startLevel(int level) {
      // For levels 10 and up, the level starts only while the game is paused. Otherwise the game
      // is flagged pendingReset and this screen is popped.
      if(level >= 10) {
         boolean locked;
         if(super.game.paused) {
            locked = false;
         } else {
            new ByteCursor();
            locked = true;
         }

         if(locked) {
            super.game.pendingReset = true;
            super.game.popScreen();
            return;
         }
      }

      // Only the index and needsLoad are set here; resume does the actual loading after the push.
      this.levelIndex = level;
      this.needsLoad = true;
      super.game.pushScreen(8);
      // find the group the level belongs to
      int group = 0;
      int end = 0;
      int start = 0;

      // Walks the cumulative level counts to find the world. With counts 30 and 30, level 45 falls
      // in [30, 60), which is group 1. A level past every range stays in group 0.
      for(int index = 0; index < 6; ++index) {
         end += LevelData.levelCounts[index];
         if(level >= start && level < end) {
            group = index;
            break;
         }

         start = end;
      }

      int offset = 0;

      for(int index = 0; index < group && index < 6; ++index) {
         offset += LevelData.levelCounts[index];
      }

      // The page is the level's position within its world divided by 15. For example, level 45
      // with an offset of 30 is on page 1.
      Preferences.setWorldPage(group, (byte)((level - offset) / 15));
      TrackRenderer.setCurrentEpisode(TrackRenderer.episodeThemes[group]);
   }

   public final void onBack() {
      super.game.pushScreen(9);
   }

   public final void reloadState() {
      // With no saved bytes, this only marks a reload, which resume performs later. Saved bytes
      // rebuild the world now, and levelIndex becomes -1 because it is no numbered level.
      if(this.savedData == null) {
         this.controller.world.camera.saveZoom();
         this.needsLoad = true;
      } else {
         byte[] data = this.savedData;
         GameApp.loadMaterials();
         if(sharedState == null) {
            (sharedState = new GameController()).startGame(super.game);
            this.controller = sharedState;
         }

         if(this.controller == null) {
            this.controller = sharedState;
         }

         this.controller.world = new GameLevel();
         LevelLoader.loadFromBytes(data, this.controller.world);
         this.controller.world.loadLevel();
         this.controller.world.camera.setup(this.controller.world);
         this.controller.prepareLevel();
         ListRegistry.reset();
         this.levelIndex = -1;
         this.needsLoad = false;
         // The reloaded level is pushed only when the current scene's id is 6.
         if(super.game.getCurrentScene().id == 6) {
            super.game.pushScreen(8);
         }

      }
   }

   public final int getTickPeriod() {
      // A 33 ms period is the same step Slingshot subtracts from its timers on each update.
      return 33;
   }

   private GameController controller;
   private int levelIndex;
   private boolean needsLoad;
   private boolean loaded;
   private boolean started;
   private boolean helpCheckPending;
   /**
    * Static and shared by every instance; Slingshot also resets its shotCountdown.
    */
   public static GameController sharedState = null;
   private Scene overlay;
   /**
    * Read only by reloadState and cleared by resume.
    */
   private byte[] savedData = null;
   /**
    * Read by onEnter and requestGameplayGroups; when true, both also load the episode resources.
    */
   private static boolean requestsEpisodeGroups = true;
}
