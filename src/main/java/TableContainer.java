/**
 * Arranges children in a single column of rows, one row per addRow call, and records each child's
 * cell, span and alignment in a constraint array. Cell sizes are stored as running end positions
 * per axis, so a cell's size is its end minus the previous end. layout lays out every child, grows
 * the cells to fit children in order of increasing span, then places each child so it either fills
 * its cell or is aligned inside it. The container takes its own size from the last end on each
 * axis. Children passed to addChild are ignored.
 */
public final class TableContainer extends ConstrainedContainer {
   // per axis, values[k] holds the end position of cell k
   private IntList[] sizeStacks;
   private boolean[] fixedFlags = new boolean[2];

   public TableContainer() {
      // Index 0 holds the column ends and index 1 the row ends.
      this.sizeStacks = new IntList[]{new IntList(), new IntList()};
   }

   public final void removeAllChildren() {
      super.removeAllChildren();
      // Resetting the sizes drops all ends while the backing arrays keep their capacity.
      this.sizeStacks[0].size = 0;
      this.sizeStacks[1].size = 0;
   }

   /**
    * Left empty on purpose; children must enter through addRow so their constraint arrays
    * stay in step with the children list.
    */
   public final void addChild(Node child) {
   }

   public final void addRow(Node child) {
      // The new row's index equals the current row count.
      int row = this.sizeStacks[1].size;
      // constraints: column, row, column span, row span, alignment per axis (16.16, -1 fills the cell)
      int[] constraints = this.allocConstraints();
      constraints[0] = 0;
      constraints[1] = row;
      constraints[2] = 1;
      constraints[3] = 1;
      constraints[4] = -1;
      constraints[5] = -1;
      // allocConstraints must run before super.addChild, because it picks its slot from the child
      // count before the add.
      super.addChild(child);

      // Makes sure there is exactly one column end, starting at zero.
      while(this.sizeStacks[0].size <= 0) {
         IntList columns = this.sizeStacks[0];
         int slot = columns.insertRange(columns.size, 1);
         columns.values[slot] = 0;
      }

      int rowCount = row + 1;

      // Appends one zero end for the new row.
      while(this.sizeStacks[1].size < rowCount) {
         IntList rows = this.sizeStacks[1];
         int slot = rows.insertRange(rows.size, 1);
         rows.values[slot] = 0;
      }

   }

   public final void layout() {
      super.bounds[2] = 0;
      super.bounds[3] = 0;
      IntList columns = this.sizeStacks[0];

      // Ends are zeroed so that the cells are regrown from scratch on every layout.
      for(int cell = 0; cell < columns.size; ++cell) {
         columns.values[cell] = 0;
      }

      IntList rows = this.sizeStacks[1];

      for(int cell = 0; cell < rows.size; ++cell) {
         rows.values[cell] = 0;
      }

      // With no children, the method returns early and leaves the container at size zero.
      if((super.children == null?0:super.children.size) == 0) {
         return;
      }

      Node child;

      // After layout, each child reports its preferred size in bounds[2] and bounds[3], and the
      // largest hit margin is adopted.
      for(int index = 0; (child = super.getChild(index)) != null; ++index) {
         child.layout();
         if(child.getHitMargin() > this.hitMargin) {
            this.hitMargin = child.getHitMargin();
         }
      }

      for(int axis = 0; axis < 2; ++axis) {
         int span = 0;
         int remaining = super.children == null?0:super.children.size;

         // grow the cells for children with smaller spans first
         while(remaining > 0) {
            ++span;

            for(int index = 0; (child = super.getChild(index)) != null; ++index) {
               int[] constraints = this.getConstraints(index);
               if(constraints[axis + 2] == span) {
                  --remaining;
                  int start = constraints[axis];
                  int needed = child.bounds[axis + 2];
                  int cells = span;
                  int[] ends = this.sizeStacks[axis].values;
                  // Cells grow only when the spanned range, the end of its last cell minus the end
                  // before its first, is shorter than the child.
                  if(ends[start + cells - 1] - (start == 0?0:ends[start - 1]) < needed) {
                     while(cells > 0) {
                        // Splits the need over the cells from last to first, each taking needed
                        // divided by the cells left; for example, 10 over 2 cells gives 5 to the
                        // last cell, then 5 to the first. A short cell shifts every end from it
                        // onward, which keeps the sizes of later cells intact.
                        int share = needed / cells--;
                        int cell = start + cells;
                        int cellSize = this.sizeStacks[axis].values[cell] - (cell == 0?0:this.sizeStacks[axis].values[cell - 1]);
                        if(cellSize < share) {
                           int grow = share - cellSize;
                           int count = this.sizeStacks[axis].size;

                           for(; cell < count; ++cell) {
                              this.sizeStacks[axis].values[cell] += grow;
                           }
                        }

                        needed -= share;
                     }
                  }
               }
            }
         }

         if(this.fixedFlags[axis]) {
            int largest = 0;

            for(int index = 0; super.getChild(index) != null; ++index) {
               int end = this.sizeStacks[axis].values[index];
               largest = MathUtil.max(largest, end - (index == 0?0:this.sizeStacks[axis].values[index - 1]));
            }

            IntList stack = this.sizeStacks[axis];

            for(int cell = 0; cell < stack.size; ++cell) {
               stack.values[cell] = largest;
            }
         }
      }

      for(int index = 0; (child = super.getChild(index)) != null; ++index) {
         int[] constraints = this.getConstraints(index);
         int[] size = new int[2];

         for(int axis = 0; axis < 2; ++axis) {
            int start = constraints[axis];
            int span = constraints[axis + 2];
            int cellSize = this.sizeStacks[axis].values[start + span - 1] - (start == 0?0:this.sizeStacks[axis].values[start - 1]);
            int align;
            int offset;
            // A non-negative alignment is a 16.16 fraction of the free space; for example, align
            // 32768 with a 100 cell and a 60 child gives (40*32768)>>16 = 20, which centres the
            // child.
            if((align = constraints[axis + 4]) >= 0) {
               size[axis] = child.bounds[axis + 2];
               offset = (cellSize - size[axis]) * align >> 16;
            } else {
               size[axis] = cellSize;
               offset = 0;
            }

            // The child's position is the end of the previous cell plus the alignment offset.
            int cellStart = start == 0?0:this.sizeStacks[axis].values[start - 1];
            child.bounds[axis] = cellStart + offset;
         }

         child.setSize(size[0], size[1]);
      }

      // The container's size is the last end on each axis.
      super.bounds[2] = this.sizeStacks[0].values[this.sizeStacks[0].size - 1];
      super.bounds[3] = this.sizeStacks[1].values[this.sizeStacks[1].size - 1];
   }

   public final void drawAt(int x, int y) {
      super.drawAt(x, y);
      if(super.isVisible()) {
         // Runs only when the container is visible, after it and its children have been drawn.
         DrawState.endFrame();
      }
   }
}
