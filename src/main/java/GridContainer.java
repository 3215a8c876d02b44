/**
 * Lays out children in a grid with a fixed column count, filled row by row. Each column is as wide
 * as its widest child plus padding, and each row is as tall as its tallest child plus the vertical
 * gap. addChild recomputes the row count and grows the cell-size buffer. layout measures in one
 * pass, may stretch cells up to a minimum total, then sizes and places children in a second pass
 * and sets its own size to the sums. handleKey moves the selection between cells when the selected
 * child does not consume the key.
 */
public final class GridContainer extends SelectableContainer {
   /**
    * Per axis (0 columns, 1 rows), the size of each cell including padding; only the first
    * cellCounts[axis] entries are used.
    */
   private int[][] cellSizes = new int[2][4];
   private int[] cellCounts = new int[2];
   /**
    * When set for an axis, any growth is applied to every cell on that axis, so all cells stay the
    * same size.
    */
   private boolean[] fixedSizes = new boolean[2];
   private int padding;
   /**
    * Integer.MIN_VALUE means there is no separate vertical gap, so padding is used vertically too.
    */
   private int fixedGap = Integer.MIN_VALUE;
   /**
    * Chooses how missing space is spread in layout: 2 distributes it in proportion to the current
    * cell sizes, and any other value spreads it evenly.
    */
   private int stretchMode = 1;
   /**
    * Minimum total size per axis; a value of zero or less disables stretching.
    */
   private int[] minSizes = new int[2];

   public GridContainer(int columns, int padding, int fixedGap) {
      this.cellCounts[0] = columns;
      this.padding = padding;
      this.fixedGap = fixedGap;
   }

   public final void addChild(Node child) {
      super.addChild(child);
      // Rows needed is the ceiling of children over columns; for example, 7 children in 3 columns
      // gives (7-1)/3+1 = 3 rows.
      this.cellCounts[1] = (super.children.size - 1) / this.cellCounts[0] + 1;

      // Doubles the buffer until its length exceeds both counts. The new arrays start at zero and
      // earlier sizes are dropped, which is harmless because layout recomputes them.
      while(MathUtil.max(this.cellCounts[0], this.cellCounts[1]) >= this.cellSizes[0].length) {
         this.cellSizes = new int[2][this.cellSizes[0].length << 1];
      }

   }

   public final void layout() {
      super.bounds[2] = 0;
      super.bounds[3] = 0;

      for(int cell = 0; cell < this.cellCounts[0]; ++cell) {
         this.cellSizes[0][cell] = 0;
      }

      for(int cell = 0; cell < this.cellCounts[1]; ++cell) {
         this.cellSizes[1][cell] = 0;
      }

      int verticalPadding = this.fixedGap != Integer.MIN_VALUE?this.fixedGap:this.padding;

      // first pass measures the cells, second pass places the children
      for(int pass = 0; pass < 2; ++pass) {
         int column = 0;
         int row = 0;
         int cellX = 0;
         int cellY = 0;
         Node child;

         for(int index = 0; (child = super.getChild(index)) != null; ++index) {
            if(pass == 0) {
               // Each child is laid out first, so its bounds[2] and bounds[3] hold the preferred
               // width and height used for measuring.
               child.layout();
               if(child.getHitMargin() > this.hitMargin) {
                  this.hitMargin = child.getHitMargin();
               }

               if(this.cellSizes[0][column] < child.bounds[2] + this.padding) {
                  if(this.fixedSizes[0]) {
                     int width = child.bounds[2] + this.padding;
                     for(int cell = 0; cell < this.cellCounts[0]; ++cell) {
                        this.cellSizes[0][cell] = width;
                     }
                  } else {
                     this.cellSizes[0][column] = child.bounds[2] + this.padding;
                  }
               }

               if(this.cellSizes[1][row] < child.bounds[3] + verticalPadding) {
                  if(this.fixedSizes[1]) {
                     int height = child.bounds[3] + verticalPadding;
                     for(int cell = 0; cell < this.cellCounts[1]; ++cell) {
                        this.cellSizes[1][cell] = height;
                     }
                  } else {
                     this.cellSizes[1][row] = child.bounds[3] + verticalPadding;
                  }
               }
            } else {
               // The child gets the full cell minus padding and is shifted by half the padding, so
               // the gap is split between both sides.
               child.setSize(this.cellSizes[0][column] - this.padding, this.cellSizes[1][row] - verticalPadding);
               child.bounds[0] = cellX + this.padding / 2;
               child.bounds[1] = cellY + verticalPadding / 2;
            }

            cellX += this.cellSizes[0][column];
            // Cells are walked in row-major order: after the last column, x resets and y advances
            // by the finished row's height.
            if(++column >= this.cellCounts[0]) {
               cellX = 0;
               cellY += this.cellSizes[1][row];
               column = 0;
               ++row;
            }
         }

         if(pass == 0) {
            // spread missing space up to the minimum size over the cells
            for(int axis = 0; axis < 2; ++axis) {
               if(this.minSizes[axis] > 0) {
                  int count = this.cellCounts[axis];
                  int total = 0;

                  for(int cell = 0; cell < count; ++cell) {
                     total += this.cellSizes[axis][cell];
                  }

                  int extra;
                  if((extra = this.minSizes[axis] - total) > 0) {
                     // Proportional mode gives each cell extra*size/remaining, and remaining
                     // shrinks as cells are served so rounding ends up in later cells; for
                     // example, extra 30 over sizes 10 and 20 gives 30*10/30=10, then 20*20/20=20.
                     if(this.stretchMode == 2) {
                        int remaining = 0;

                        for(int cell = 0; cell < count; ++cell) {
                           remaining += this.cellSizes[axis][cell];
                        }

                        for(int cell = 0; cell < count && remaining > 0; ++cell) {
                           int share;
                           if((share = extra * this.cellSizes[axis][cell] / remaining) > 0) {
                              remaining -= this.cellSizes[axis][cell];
                              extra -= share;
                              this.cellSizes[axis][cell] += share;
                           }
                        }
                     } else {
                        // Even mode divides what is left of extra by the number of cells left; for
                        // example, extra 10 over 3 cells gives 3, then 7/2=3, then 4.
                        for(int cell = 0; cell < count; ++cell) {
                           int share;
                           if((share = extra / (count - cell)) > 0) {
                              extra -= share;
                              this.cellSizes[axis][cell] += share;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // The container's own size is the sum of the final cell sizes on each axis.
      int width = 0;

      for(int cell = 0; cell < this.cellCounts[0]; ++cell) {
         width += this.cellSizes[0][cell];
      }

      super.bounds[2] = width;
      int height = 0;

      for(int cell = 0; cell < this.cellCounts[1]; ++cell) {
         height += this.cellSizes[1][cell];
      }

      super.bounds[3] = height;
   }

   public final int handleKey(int type, int code) {
      Node selected;
      int result;
      // The selected child sees the key first, and a nonzero result means it consumed the key.
      if((selected = this.getSelectedChild()) != null && (result = selected.handleKey(type, code)) != 0) {
         return result;
      }

      if(type == 48 || type == 50) {
         // Codes 3 and 4 step the column back and forward, and codes 1 and 2 step the row.
         int dx = code == 3?-1:(code == 4?1:0);
         int dy = code == 1?-1:(code == 2?1:0);
         if(dx != 0 || dy != 0) {
            // With nothing selected, any direction selects the first child.
            if(this.selectedIndex < 0) {
               this.setSelectedIndex(0);
            } else {
               // Splits the index into column (index modulo columns) and row, steps each one,
               // clamps them against the last column and last row, recombines them, then clamps
               // against the last child because the final row may be partly filled; for example,
               // index 4 moving down in a 3-column grid of 7 children yields 7 before the final
               // clamp against 6.
               this.setSelectedIndex(MathUtil.clamp(MathUtil.clamp(this.selectedIndex % this.cellCounts[0] + dx, this.cellCounts[0] - 1) + MathUtil.clamp(this.selectedIndex / this.cellCounts[0] + dy, this.cellCounts[1] - 1) * this.cellCounts[0], super.children.size - 1));
            }

            // Returning 1 reports the direction key as handled.
            return 1;
         }
      }

      return 0;
   }
}
