/**
 * Paints a fixed 278 by 179 frame at the given corner from numbered images and two solid colour
 * fills, and reports that fixed size from getWidth and getHeight.
 */
public final class FramePainter implements Drawable {

	public final int getWidth() {
		return 278;
	}

	public final int getHeight() {
		return 179;
	}

	public final void draw(int left, int top, int width, int height) {
		// header
		Gfx.drawImage(303, left, top);
		Gfx.drawImage(304, left + 11, top);
		Gfx.drawImage(305, left + 11 + 256, top);
		Gfx.setRgbColor(0xFFBD31);
		Gfx.fillRect(left + 11, top + 14, 256, 30);
		// The edges and the inner panel are laid out from 44 pixels below the header's top.
		top += 16 + 28;

		int y = top;

		// left and right edges
		Gfx.drawImage(295, left + 0, y);
		Gfx.drawImage(297, left + 278 - 19, y);
		y += 27;

		for (int i = 0; i < 3; i++) {
			Gfx.drawImage(298, left + 0, y);
			Gfx.drawImage(299, left + 278 - 19, y);
			y += 27;
		}
		Gfx.drawImage(300, left + 0, y);
		Gfx.drawImage(302, left + 278 - 19, y);

		// top and bottom edges
		int tileX = left + 19;

		int ty = top + 27;
		// The bottom row sits 108 pixels below the new top, just under the 81-pixel inner panel
		// that starts at top + 27.
		int bottom = ty + 81;

		for (int i = 0; i < 8; i++) {
			Gfx.drawImage(296, tileX, top);
			Gfx.drawImage(301, tileX, bottom);
			// Eight 30-pixel tiles run from left + 19 to left + 259, where the right edge column
			// begins.
			tileX += 30;
		}

		// inner panel
		Gfx.setRgbColor(0x64D1B8);
		Gfx.fillRect(left + 19, top + 27, 240, 81);
	}

}
