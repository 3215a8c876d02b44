/**
 * Builds a tree of nodes, each with a four-int rectangle and an optional growable child list.
 * Layout, update and drawing recurse through the children in insertion order. Drawing passes
 * accumulated offsets downward, so each child's position is relative to its parent. The key,
 * pointer, visibility and focus hooks here are neutral defaults that subclasses override.
 */
public class Node {

    /**
     * Holds x and y relative to the parent, then width and height.
     */
    public final int[] bounds = new int[4];
    /**
     * Stays null until the first addChild call.
     */
    public ObjectList children;

    /** Adds a child node to this node, growing the backing array when full. */
    public void addChild(Node node) {
        if (children == null) {
            children = new ObjectList();
        }
        ObjectList list = children;
        // A full array doubles in capacity, so 4 slots become 8 and the existing entries are
        // copied over.
        if (list.size == list.elements.length) {
            Object[] grown = new Object[list.size << 1];
            Platform.copyArray(list.elements, 0, grown, 0, list.size);
            list.elements = grown;
        }
        list.elements[list.size++] = node;
    }

    /** Removes all children from this node. */
    public void removeAllChildren() {
        if (children != null) {
            ObjectList list = children;
            // Nulls each slot from the end so the array drops its references, while the capacity
            // stays as it was.
            while (list.size > 0) {
                if (list.size != 0) {
                    list.size--;
                    list.elements[list.size] = null;
                }
            }
        }
    }

    public void layout() {
        Node c;
        // Stops at size, or earlier at any null slot.
        for (int i = 0; (c = children != null && i >= 0 && i < children.size ? (Node) children.elements[i] : null) != null; ++i) {
            c.layout();
        }
    }

    public final Node getChild(int i) {
        return children != null && i >= 0 && i < children.size ? (Node) children.elements[i] : null;
    }

    public void setSize(int w, int h) {
        bounds[2] = w;
        bounds[3] = h;
    }

    public int getHitMargin() {
        return 0;
    }

    public int handleKey(int event, int key) {
        return 0;
    }

    public int handlePointer(int event, int x, int y) {
        return 0;
    }

    public void update() {
        if (!isVisible()) return;
        Node c;
        for (int i = 0; (c = children != null && i >= 0 && i < children.size ? (Node) children.elements[i] : null) != null; ++i) {
            c.update();
        }
    }

    public void drawAt(int px, int py) {
        if (!isVisible()) return;
        Gfx.touchBackend();
        Node c;
        for (int i = 0; (c = children != null && i >= 0 && i < children.size ? (Node) children.elements[i] : null) != null; ++i) {
            // A child at (5,5) inside a parent at (10,0), with the parent drawn at (0,0), lands at
            // (15,5).
            c.drawAt(bounds[0] + px, bounds[1] + py);
        }
    }

    public boolean isFocused() {
        return false;
    }

    public void setFocused(boolean v) {
    }

    /**
     * Writes into out only when this node is focused, so out needs at least four slots.
     */
    public boolean getFocusedBounds(int[] out) {
        if (isFocused()) {
            out[0] = bounds[0];
            out[1] = bounds[1];
            out[2] = bounds[2];
            out[3] = bounds[3];
            return true;
        }
        return false;
    }

    public boolean isVisible() {
        return true;
    }

    public void setVisible(boolean v) {
    }
}
