public final class IndexUtil {

   /**
    * Returns start..end-1, or null when start equals end.
    */
   public static final int[] range(int start, int end) {
      int length = end - start;
      if(length == 0) {
         return null;
      } else {
         int[] values = new int[length];

         for(int i = 0; i < values.length; ++i) {
            values[i] = start + i;
         }

         return values;
      }
   }

   public static final int sumLengthsBefore(int world) {
      int total = 0;

      for(int i = 0; i < world && i < 6; ++i) {
         total += LevelData.levelCounts[i];
      }

      return total;
   }

   /**
    * Returns the world whose level range holds index, or 0 when no world does.
    */
   public static final int levelForIndex(int index) {
      int result = 0;
      int end = 0;
      int start = 0;

      for(int world = 0; world < 6; ++world) {
         end += LevelData.levelCounts[world];
         if(index >= start && index < end) {
            result = world;
            break;
         }

         start = end;
      }

      return result;
   }
}
