/**
 * Shows two centred splash sprites, 389 and then 390, for one interval each, with the background
 * filled during the first. The interval is counted as 20 units per update. After the second
 * interval it replaces itself with the title screen and saves preferences with vibration turned
 * on. Pointer input is ignored.
 */
public final class IntroScreen extends Screen {

   private int elapsed;
   private int phase;
   private int[] area = new int[4];

   public IntroScreen() {
      super(1);
   }

   public final void onEnter(int fromScreen) {
      super.game.requestGroup(4);
      super.game.requestGroup(3);
      TrackRenderer.loadEpisodeResources(super.game);
      super.game.requestGroup(35);
   }

   public final void onPointer(int event, int x, int y) {}

   public final void update() {
      // elapsed passes 3000 on the 151st update, since 150 × 20 is exactly 3000 and the test is
      // strict.
      this.elapsed += 20;
      if(this.elapsed > 3000) {
         // phase becomes 2 after the second interval. draw then renders nothing while the title
         // screen takes over.
         if(++this.phase > 1) {
            super.game.replaceWithTitle();
            Preferences.vibrateOn = true;
            Preferences.save();
         }

         this.elapsed = 0;
      }

   }

   public final void draw() {
      if(this.phase == 0) {
         Gfx.fillBackground(-1);
      }

      if(this.phase < 2) {
         this.area[2] = Game.width;
         this.area[3] = Game.height;
         int sprite = 389 + this.phase;
         // Centre the sprite inside the area
         int x = area[0] + (area[2] - Gfx.getImageWidth(sprite) << 15 >> 16);
         int y = area[1] + (area[3] - Gfx.getImageHeight(sprite) << 15 >> 16);
         // Renderer 1 draws through Gfx and renderer 2 through DrawState. Any other mode draws
         // nothing.
         int mode = Gfx.getRenderer();
         if(mode == 1) {
            Gfx.drawImage(sprite, x, y);
            return;
         }

         if(mode == 2) {
            DrawState.drawImageAt(sprite, x, y);
         }
      }

   }
}
