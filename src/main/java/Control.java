/**
 * Base class for all UI controls and composite regions.
 * Adds visibility and focus management to {@link Node}.
 */
public abstract class Control extends Node {

    public static final int[] tmpBounds = new int[4];

    /** Visibility flag. */
    public boolean visible = true;

    /** Focus state. */
    public boolean focused;

    /** Value reported by {@link #getHitMargin()}. */
    public int hitMargin;

    /** Alpha applied before drawing; negative means none. */
    public int alpha = -1;

    public void setVisible(boolean v) { visible = v; }
    public boolean isVisible() { return visible; }
    /**
     * Overrides Node's always-false isFocused, so Node.getFocusedBounds copies this control's
     * bounds once focused is true.
     */
    public final boolean isFocused() { return focused; }

    public void setFocused(boolean v) { focused = v; }

    public int getHitMargin() { return hitMargin; }
}
