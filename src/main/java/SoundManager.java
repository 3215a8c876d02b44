/**
 * Holds a fixed pool of four sound-player slots from SoundChannelPool, where -1 marks an empty
 * slot. allocateSlots fills empty slots, while releaseSlots and silenceSlots close players and
 * mark slots empty. play uses the first idle slot, and forced plays fall back to round-robin
 * through nextSlot. All playback is skipped while Preferences.musicOn is false. soundSets is a
 * static table of nine SoundSet entries built from IndexUtil.range lists.
 */
public final class SoundManager {

   /**
    * Round-robin cursor for forced playback, kept within 0..slotCount-1.
    */
   private static int nextSlot;
   private static int[] slotHandles = new int[]{-1, -1, -1, -1};
   /**
    * Bounds every slot loop. slotHandles has four entries, so a value above 4 would index past the
    * array.
    */
   public static int slotCount = 4;
   public static final SoundSet[] soundSets;

   static {
      SoundSet[] table = new SoundSet[9];
      // Each range(a, b) gives the indices a..b-1, for example range(5, 7) = {5, 6}. A
      // single-value range gives a one-element array.
      table[0] = new SoundSet(IndexUtil.range(5, 7), IndexUtil.range(8, 9), IndexUtil.range(18, 19), IndexUtil.range(7, 8));
      table[1] = new SoundSet(IndexUtil.range(5, 7), IndexUtil.range(8, 9), IndexUtil.range(20, 21), IndexUtil.range(7, 8));
      table[2] = new SoundSet(IndexUtil.range(5, 7), IndexUtil.range(8, 9), IndexUtil.range(22, 23), IndexUtil.range(7, 8));
      table[3] = new SoundSet(IndexUtil.range(5, 7), IndexUtil.range(8, 9), IndexUtil.range(24, 25), IndexUtil.range(7, 8));
      table[4] = new SoundSet(IndexUtil.range(5, 7), IndexUtil.range(8, 9), IndexUtil.range(26, 27), IndexUtil.range(7, 8));
      table[5] = new SoundSet(IndexUtil.range(9, 10), IndexUtil.range(11, 12), null, IndexUtil.range(10, 11));
      table[6] = new SoundSet(IndexUtil.range(12, 13), IndexUtil.range(13, 14), null, null);
      table[7] = new SoundSet(IndexUtil.range(14, 15), IndexUtil.range(15, 16), null, null);
      table[8] = new SoundSet(IndexUtil.range(16, 17), IndexUtil.range(17, 18), null, null);
      soundSets = table;
   }

   public static void allocateSlots() {
      for(int slot = 0; slot < slotCount; ++slot) {
         if(slotHandles[slot] < 0) {
            slotHandles[slot] = SoundChannelPool.allocatePlayer();
         }
      }

   }

   /**
    * Uses slot 0's handle as it stands, so allocateSlots must have filled that slot first.
    */
   public static void preloadFirstSlot() {
      SoundChannelPool.loadSound(slotHandles[0], 5);
   }

   public static void releaseSlots() {
      for(int slot = 0; slot < slotCount; ++slot) {
         if(slotHandles[slot] >= 0) {
            SoundChannelPool.closePlayer(slotHandles[slot]);
         }

         slotHandles[slot] = -1;
      }

   }

   /**
    * Keeps slot 0, releases the others, and plays sound 30 on slot 0.
    */
   public static final void playAloneOnFirstSlot() {
      // Returns when musicOn is false, before any slot is touched.
      if(!Preferences.musicOn) {
         return;
      }

      for(int slot = 1; slot < slotCount; ++slot) {
         if(slotHandles[slot] >= 0) {
            SoundChannelPool.closePlayer(slotHandles[slot]);
         }

         slotHandles[slot] = -1;
      }

      if(slotHandles[0] >= 0) {
         SoundChannelPool.loadSound(slotHandles[0], 30);
         SoundChannelPool.startPlayer(slotHandles[0]);
      }

   }

   public static final void play(int sound) {
      playOn(sound, false);
   }

   /**
    * Sound 0 is ignored. The first slot holding a player that is not playing gets the sound. When
    * no slot is idle and force is set, the check at the last index replaces the sound in slot
    * nextSlot, allocating a player if that slot is empty. Without force, the sound is dropped.
    */
   public static final void playOn(int sound, boolean force) {
      if(sound != 0 && Preferences.musicOn) {
         for(int slot = 0; slot < slotCount; ++slot) {
            if(slotHandles[slot] >= 0 && !SoundChannelPool.isPlaying(slotHandles[slot])) {
               SoundChannelPool.loadSound(slotHandles[slot], sound);
               SoundChannelPool.startPlayer(slotHandles[slot]);
               return;
            }

            // No free slot: reuse slots in round-robin order when forced
            if(slot == slotCount - 1 && force) {
               if(slotHandles[nextSlot] < 0) {
                  slotHandles[nextSlot] = SoundChannelPool.allocatePlayer();
               }

               SoundChannelPool.loadSound(slotHandles[nextSlot], sound);
               SoundChannelPool.startPlayer(slotHandles[nextSlot]);
               // Wraps the cursor, so with four slots it moves from 3 back to 0.
               if(++nextSlot == slotCount) {
                  nextSlot = 0;
               }
            }
         }
      }
   }

   /**
    * Stops each player before closing it, while releaseSlots only closes. Both leave every slot at
    * -1.
    */
   public static void silenceSlots() {
      for(int slot = 0; slot < slotCount; ++slot) {
         if(slotHandles[slot] >= 0) {
            SoundChannelPool.stopPlayer(slotHandles[slot]);
            SoundChannelPool.closePlayer(slotHandles[slot]);
            slotHandles[slot] = -1;
         }
      }

   }
}
