/**
 * A Drawable that draws one string in one font, centred in the box passed to draw; with no text it
 * measures 0 by 0 and draws nothing.
 */
public final class TextLabel implements Drawable {
	private String text;
	private int fontId;

	public TextLabel() {
	}

	public TextLabel(int fontId, String text) {
		this.fontId = fontId;
		this.text = text;
	}

	public final int getWidth() {
		if (text == null)
			return 0;
		return Gfx.getStringWidth(fontId, text);
	}

	public final int getHeight() {
		if (text == null)
			return 0;
		return Gfx.getFontHeight(fontId);
	}

	public final void draw(int x, int y, int w, int h) {
		// << 15 >> 16 halves the spare space, so a 100-wide box with 60-wide text starts 20 pixels
		// in.
		if (text != null)
			Gfx.drawString(fontId, text, x + ((w - (Gfx.getStringWidth(fontId, text))) << 15 >> 16), y + ((h - (Gfx.getFontHeight(fontId))) << 15 >> 16));
	}
}
