/**
 * Pause overlay drawn on top of gameplay screen 8. The constructor builds a 110 px sidebar of
 * buttons once, plus a DragTracker covering the rest of the screen. draw renders the gameplay
 * frame first, then a tinted fill, the sidebar and the level name. onPointer maps action 66 to a
 * single pop and 70 to a state reload followed by a pop. It maps 71 to a double pop, 72 to help
 * screen 12 and 64 to exit.
 */
public final class PauseScreen extends Screen {

   private Scene layers = new Scene();

   public PauseScreen() {
      super(9);
      Scene sidebar = new Scene();
      sidebar.setSize(110, Game.height);
      this.layers.addAligned(new ViewPanel(new ColorFill(sidebar)), 0, 0, 0, 0);
      ViewPanel background = new ViewPanel(new TileDrawer(Game.height));
      // Both this tile drawer and the button after it are centred on the sidebar's right edge at
      // mid-height.
      this.layers.addAt(background, 32768, 32768, 110, Game.height / 2);
      this.layers.addAt(Button.create(278, 66), 32768, 32768, 110, Game.height / 2);
      this.layers.addAt(Button.create(279, 70), 32768, 32768, 49, 85);
      this.layers.addAt(Button.create(277, 71), 32768, 32768, 49, 150);
      this.layers.addAt(new MusicButton(), 32768, 32768, 24, Game.height - 25);
      this.layers.addAt(Button.create(276, 72), 32768, 32768, 74, Game.height - 25);
      DragTracker tracker = new DragTracker();
      tracker.armAction();
      // Covers the area right of the sidebar and is right-aligned in the layers.
      tracker.setSize(Game.width - 110, Game.height);
      this.layers.addAligned(tracker, 65536, 0);
   }

   public final void onEnter(int fromScreen) {
      GameplayScreen.requestGameplayGroups(super.game);
   }

   public final void resume() {
      this.layers.setSize(Game.width, Game.height);
   }

   public final void onPointer(int event, int x, int y) {
      int action = this.layers.handlePointer(event, x, y);
      if(action == 64) {
         Platform.requestExit();
         return;
      }

      if(action == 66) {
         super.game.popScreen();
         return;
      }

      if(action == 70) {
         ((GameplayScreen)super.game.getScreen(8)).reloadState();
         super.game.popScreen();
         return;
      }

      if(action == 71) {
         // Popping twice removes this screen and the one beneath it.
         super.game.popScreen();
         super.game.popScreen();
         return;
      }

      if(action == 72) {
         super.game.getScreen(8);
         int helpFlags = GameplayScreen.getFlags();
         // The screen is pushed only when showCards reports success.
         if(((HelpScreen)super.game.getScreen(12)).showCards(helpFlags, true)) {
            super.game.pushScreen(12);
         }
      }

   }

   public final void update() {
      this.layers.update();
   }

   public final void draw() {
      // The gameplay screen is drawn first so the fill and sidebar appear over its last frame.
      super.game.getScreen(8).draw();
      Gfx.setArgbColor(-2147483584);
      ScissorStack.fillTarget();
      Gfx.setRgbColor(0);
      this.layers.drawAt(0, 0);
      // The level name is drawn in a 105 × 50 box at the top-left, over the sidebar.
      ScissorStack.drawText(4, ((GameplayScreen)super.game.getScreen(8)).getLevelName(), new int[]{0, 0, 105, 50}, 0, 0, 4096, 4096);
   }
}
