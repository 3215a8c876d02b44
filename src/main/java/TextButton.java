/**
 * Button showing a text and an optional icon, sized by layout and drawn by drawAt. Focus switches
 * both the icon and the font to their selected variants. layout measures with the normal font and
 * icon, so setFonts, setIcons and setPadding must come before it.
 */
public class TextButton extends DragTracker {
    String text;
    private Drawable iconNormal;
    private Drawable iconSelected;
    private int fontNormal;
    private int fontSelected;
    private int paddingX;
    private int paddingY;

    public TextButton(int actionCode, String text) {
        super();
        this.actionCode = actionCode;
        this.text = text;
    }

    public final void setIcons(Drawable iconNormal, Drawable iconSelected) {
        this.iconNormal = iconNormal;
        this.iconSelected = iconSelected;
    }

    public final void setFonts(int fontNormal, int fontSelected) {
        this.fontNormal = fontNormal;
        this.fontSelected = fontSelected;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public final TextButton setPadding(int paddingX, int paddingY) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        return this;
    }

    public final void layout() {
        // A null text counts as width 0, so the width is just twice the padding. For example,
        // 60-pixel text with paddingX 5 gives 70.
        this.bounds[2] = MathUtil.max(0, (text == null ? 0 : Gfx.getStringWidth(this.fontNormal, text)) + (this.paddingX << 1));
        this.bounds[3] = MathUtil.max(0, Gfx.getFontHeight(this.fontNormal) + (this.paddingY << 1));

        if (this.iconNormal != null) {
            // The normal icon can only make the button larger, never smaller.
            this.bounds[2] = MathUtil.max(this.bounds[2], this.iconNormal.getWidth());
            this.bounds[3] = MathUtil.max(this.bounds[3], this.iconNormal.getHeight());
        }
    }

    public final void update() {
        super.update();
    }

    public void drawAt(int x, int y) {
        if (!isVisible()) {
            return;
        }

        Control.tmpBounds[0] = x + this.bounds[0];
        Control.tmpBounds[1] = y + this.bounds[1];
        Control.tmpBounds[2] = this.bounds[2];
        Control.tmpBounds[3] = this.bounds[3];

        // When focused, only iconSelected is used, so a null selected icon draws no icon even if a
        // normal one is set.
        Drawable icon = this.focused ? this.iconSelected : this.iconNormal;
        if (icon != null) {
            // The icon is drawn over the full bounds of the button.
            icon.draw(Control.tmpBounds[0], Control.tmpBounds[1], Control.tmpBounds[2], Control.tmpBounds[3]);
        }
        if (this.text != null) {
            final int font = this.focused ? this.fontSelected : this.fontNormal;
            final String text = this.text;
            // Shifting left by 15 and then right by 16 halves the leftover space, which centres
            // the text; a 100-wide button with 60-wide text starts it 20 pixels in.
            Gfx.drawString(font, text,
                    x + (this.bounds[0] + ((this.bounds[2] - Gfx.getStringWidth(font, text)) << 15 >> 16)),
                    y + (this.bounds[1] + ((this.bounds[3] - Gfx.getFontHeight(font)) << 15 >> 16)));
        }
        Gfx.touchBackend();
    }
}
