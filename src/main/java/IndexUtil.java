/**
 * Integer helpers over LevelData.levelCounts for the first six worlds. range builds a consecutive
 * index array, and levelsBefore sums the counts of earlier worlds to give a world's first global
 * level index.
 */
public final class IndexUtil {

   /**
    * Returns start..end-1, for example range(5, 7) = {5, 6}. It returns null when start == end.
    * end < start gives a negative array size, which Java rejects with NegativeArraySizeException.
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

   /**
    * Sums the counts of the worlds before world, capped at six. For example, world 2 gives
    * counts[0] + counts[1], and world 0 or a negative world gives 0.
    */
   public static final int levelsBefore(int world) {
      int total = 0;

      for(int i = 0; i < world && i < 6; ++i) {
         total += LevelData.levelCounts[i];
      }

      return total;
   }

   /**
    * Returns the world whose level range holds level, or 0 when no world does.
    */
   public static final int worldOfLevel(int level) {
      int result = 0;
      int end = 0;
      int start = 0;

      for(int world = 0; world < 6; ++world) {
         end += LevelData.levelCounts[world];
         // Each world's range is half-open, [start, end).
         if(level >= start && level < end) {
            result = world;
            break;
         }

         start = end;
      }

      return result;
   }
}
