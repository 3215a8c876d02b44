/**
 * Keeps a pool of eight-int constraint arrays that runs parallel to the children list, so the
 * array at pool index k belongs to child k. allocConstraints hands out the zeroed array for the
 * child about to be added. getConstraints returns the array of an existing index as it stands.
 * Both methods create and insert a new array when the pool is still too short, and
 * removeAllChildren empties the pool. Subclasses therefore call allocConstraints before adding
 * each child.
 */
public abstract class ConstrainedContainer extends SelectableContainer {
   private ObjectList pool = new ObjectList();

   public void removeAllChildren() {
      super.removeAllChildren();
      ObjectList list = this.pool;

      // Pops every entry and nulls each slot, so the discarded arrays are no longer referenced
      // while the backing array keeps its capacity.
      while(list.size > 0) {
         if(list.size != 0) {
            --list.size;
            list.elements[list.size] = null;
         }
      }

   }

   protected final int[] allocConstraints() {
      // The slot to fill is the index the next child will take, which is the current child count.
      int index = super.children == null?0:super.children.size;
      int[] constraints;
      if(this.pool.size <= index) {
         constraints = new int[8];
         ObjectList list = this.pool;
         // Doubles the capacity when the pool is full; for example, size 8 with length 8 grows to
         // 16 before the insert.
         if(list.size == list.elements.length) {
            Object[] grown = new Object[list.size << 1];
            Platform.copyArray(list.elements, 0, grown, 0, list.size);
            list.elements = grown;
         }

         // Shifts entries from index upward by one to open the slot; when index equals size the
         // move length is zero.
         Platform.copyArray(list.elements, index, list.elements, index + 1, list.size - index);
         ++list.size;
         list.elements[index] = constraints;
      } else {
         constraints = (int[])this.pool.elements[index];
      }

      // A reused array still holds the previous child's values, so every element is cleared before
      // it is returned.
      int position = constraints.length;

      while(--position >= 0) {
         constraints[position] = 0;
      }

      return constraints;
   }

   /**
    * Unlike allocConstraints, this leaves the contents as they are; a newly created array is all
    * zeros.
    */
   protected final int[] getConstraints(int index) {
      int[] constraints;
      if(this.pool.size <= index) {
         constraints = new int[8];
         ObjectList list = this.pool;
         if(list.size == list.elements.length) {
            Object[] grown = new Object[list.size << 1];
            Platform.copyArray(list.elements, 0, grown, 0, list.size);
            list.elements = grown;
         }

         Platform.copyArray(list.elements, index, list.elements, index + 1, list.size - index);
         ++list.size;
         list.elements[index] = constraints;
      } else {
         constraints = (int[])this.pool.elements[index];
      }

      return constraints;
   }
}
