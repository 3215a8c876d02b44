/**
 * Tracks one selected child by index and routes input through it. Keys and pointer events go to
 * the selected child first, then to the other children searched from the last added to the first,
 * and whichever child accepts becomes the selection. A change of selection moves focus from the
 * old child to the new one, and focus given to the container is passed on to the selected child.
 * When clipping is enabled, drawing skips children that lie wholly outside the current clip
 * rectangle.
 */
public class SelectableContainer extends Control {
   /**
    * -1 means no child is selected.
    */
   protected int selectedIndex = -1;
   private boolean clipEnabled = true;
   /**
    * Static scratch storage shared by all instances; it is filled by Gfx.getClip only when the
    * renderer reports 1, and otherwise the values left from earlier are used.
    */
   private static int[] clipRect = new int[4];

   public void removeAllChildren() {
      super.removeAllChildren();
      this.selectedIndex = -1;
   }

   public final void setFocused(boolean focused) {
      super.setFocused(focused);
      Node selected = this.getSelectedChild();
      if(selected != null) {
         selected.setFocused(focused);
      }
   }

   public final Node getSelectedChild() {
      return this.selectedIndex >= 0?super.getChild(this.selectedIndex):null;
   }

   protected final void setSelectedIndex(int index) {
      Node child;
      // Focus is taken from the old child before the index changes, so only the new selection ends
      // up focused.
      if(this.selectedIndex >= 0 && (child = super.getChild(this.selectedIndex)) != null) {
         child.setFocused(false);
      }

      this.selectedIndex = index;
      if((child = this.getSelectedChild()) != null) {
         child.setFocused(true);
      }

   }

   public int handleKey(int type, int code) {
      // Searches from the last child backwards and returns 0 once getChild yields null, which ends
      // the search when no child consumed the key.
      int index = super.children == null?0:super.children.size;
      Node child;
      int result;
      do {
         --index;
         if((child = super.getChild(index)) == null) {
            return 0;
         }
      } while((result = child.handleKey(type, code)) == 0);

      // The first child, counting from the end, that returns nonzero becomes the selection.
      this.setSelectedIndex(index);
      return result;
   }

   public final int handlePointer(int type, int x, int y) {
      // Converts the point into this container's frame, the frame in which the children's bounds
      // are stored.
      int localX = x - super.bounds[0];
      int localY = y - super.bounds[1];
      Node child;
      int result;
      // The selected child gets the first chance; a result of 2 or more clears the selection but
      // is still returned.
      if((child = this.getSelectedChild()) != null && child.isVisible() && this.selectedIndex != -1 && (result = child.handlePointer(type, localX, localY)) > 0) {
         if(result >= 2) {
            this.setSelectedIndex(-1);
         }

         return result;
      }

      int index = super.children == null?0:super.children.size;

      // Hit-tests in reverse order, so a later child, which is drawn on top, wins over an earlier
      // one.
      while((child = super.getChild(--index)) != null) {
         int relX = localX - child.bounds[0];
         int relY = localY - child.bounds[1];
         if(relX >= 0 && relY >= 0 && relX < child.bounds[2] && relY < child.bounds[3] && child.isVisible() && (result = child.handlePointer(type, localX, localY)) != 0) {
            this.setSelectedIndex(index);
            return result;
         }
      }

      // no direct hit: pick the nearest visible child whose extended area contains the point
      int nearestIndex = -1;
      int nearestDistance = Integer.MAX_VALUE;
      index = super.children == null?0:super.children.size;

      while((child = super.getChild(--index)) != null) {
         if(child.isVisible()) {
            int relX = localX - child.bounds[0];
            int relY = localY - child.bounds[1];
            if(!(relX >= 0 && relY >= 0 && relX < child.bounds[2] && relY < child.bounds[3])) {
               int[] childBounds = child.bounds;
               // The child's getHitMargin value serves as the margin around its rectangle, so widening
               // it makes the child easier to hit.
               int margin = child.getHitMargin();
               // The point must lie in the rectangle grown by the margin on every side; for
               // example, a margin of 5 around a child at x 10 with width 20 accepts x 5 through
               // 34.
               if(localX >= childBounds[0] - margin && localY >= childBounds[1] - margin && localX < childBounds[0] + childBounds[2] + margin && localY < childBounds[1] + childBounds[3] + margin) {
                  int centerX = child.bounds[0] + child.bounds[2] / 2;
                  int centerY = child.bounds[1] + child.bounds[3] / 2;
                  int distance;
                  // The strict comparison keeps the first child found on a tie, which is the later
                  // child because the scan runs backwards.
                  if((distance = MathUtil.sqrt((centerX - localX) * (centerX - localX) + (centerY - localY) * (centerY - localY))) < nearestDistance) {
                     nearestDistance = distance;
                     nearestIndex = index;
                  }
               }
            }
         }
      }

      if(nearestIndex >= 0) {
         if((child = super.getChild(nearestIndex)) == null) {
            return 0;
         }

         if((result = child.handlePointer(type, localX, localY)) != 0) {
            this.setSelectedIndex(nearestIndex);
            return result;
         }
      }

      // When no child accepts the event, the selection is cleared.
      this.setSelectedIndex(-1);
      return 0;
   }

   public final boolean getFocusedBounds(int[] rect) {
      Node selected;
      if(this.selectedIndex >= 0 && (selected = super.getChild(this.selectedIndex)) != null && selected.getFocusedBounds(rect)) {
         // The selected child's rectangle is offset by this container's position, which moves it
         // into the parent's frame.
         rect[0] += super.bounds[0];
         rect[1] += super.bounds[1];
         return true;
      } else {
         return false;
      }
   }

   public void drawAt(int x, int y) {
      if(this.isVisible()) {
         if(Gfx.getRenderer() == 1) {
            Gfx.getClip(clipRect);
         } else if(Gfx.getRenderer() == 2) {
            // Renderer 2 flushes pending drawing here instead of reading the clip.
            DrawState.flush();
         }

         int clipLeft = clipRect[0];
         int clipRight = clipRect[0] + clipRect[2];
         int clipTop = clipRect[1];
         int clipBottom = clipRect[1] + clipRect[3];
         int originX = x + super.bounds[0];
         int originY = y + super.bounds[1];
         Node child;
         int index = 0;

         while((child = super.getChild(index)) != null) {
            if(this.clipEnabled) {
               int childX = originX + child.bounds[0];
               int childY = originY + child.bounds[1];
               // A child is drawn unless it lies entirely left of, right of, above or below the
               // clip; subtracting the child's width and height keeps partly visible children
               // drawn.
               if(childX >= clipLeft - child.bounds[2] && childX < clipRight && childY >= clipTop - child.bounds[3] && childY < clipBottom) {
                  child.drawAt(originX, originY);
               }
            } else {
               child.drawAt(originX, originY);
            }

            ++index;
         }
      }

   }
}
