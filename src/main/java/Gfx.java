/*
 * Static drawing layer that draws either to the screen Graphics given to initialize or to a
 * mutable image held by the backend, using MIDP Graphics plus Nokia DirectGraphics for colors with
 * alpha. setTarget picks the target and resets renderer mode, color and clip, so any color or clip
 * set before a target switch is lost. Renderer modes 2 and 3 bind the M3G Graphics3D singleton to
 * the current target, and leaving either mode releases it. Text goes through six font slots filled
 * by loadFont, each holding a MIDP Font or a TextRenderer, and every text method dispatches on
 * that type. Images are delegated to backend by id.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;

public final class Gfx {
	/**
	 * The screen Graphics and size given to initialize; target 0 restores them.
	 */
	private static Graphics baseGraphics;
	private static int baseWidth;
	private static int baseHeight;

	/**
	 * The image being drawn into, or null while the target is the screen.
	 */
	private static Image offscreenImage;
	public static Graphics currentGraphics;

	/**
	 * DirectGraphics wrapper of currentGraphics, fetched again by every setTarget; colors are
	 * applied through it so that alpha is honoured.
	 */
	private static DirectGraphics directGraphics;

	private static int targetWidth;
	private static int targetHeight;
	/**
	 * color holds the 24-bit RGB and alpha a value from 0 to 255, kept apart so setAlpha can
	 * change one without the other; getArgb joins them again.
	 */
	private static int color;
	private static int alpha;
	/**
	 * Last clip set by setTarget or setClip as x, y, width, height; the getClip methods return
	 * this copy and do not query Graphics.
	 */
	private static int[] clipRect = new int[4];
	/**
	 * Six slots indexed by font id, each null, a Font or a TextRenderer.
	 */
	private static Object[] fonts = new Object[6];
	private static boolean dirty;
	/**
	 * Current mode: 0 until the first setTarget, 1 for plain 2D, 2 and 3 with Graphics3D bound.
	 */
	private static int renderer;
	public static RenderBackend backend;
	public static Renderer3D renderer3D;

	public static void markDirty() {
		dirty = true;
	}

	/**
	 * Index 0 selects the screen; any other index is a backend image id, and that image must be
	 * mutable or getGraphics throws.
	 */
	public static void setTarget(int targetIndex) {
		if (targetIndex == 0) {
			offscreenImage = null;
			currentGraphics = baseGraphics;
			targetWidth = baseWidth;
			targetHeight = baseHeight;
		} else {
			offscreenImage = (Image)backend.getImage(targetIndex);
			currentGraphics = offscreenImage.getGraphics();
			targetWidth = offscreenImage.getWidth();
			targetHeight = offscreenImage.getHeight();
		}

		directGraphics = DirectUtils.getDirectGraphics(currentGraphics);
		// Dropping to mode 1 releases a Graphics3D binding left on the previous target, so modes 2
		// and 3 must be set again to bind the new one.
		setRenderer(1);
		// Every switch restores opaque white and a clip covering the whole target.
		color = 0xFFFFFF;
		alpha = 0xFF;
		directGraphics.setARGBColor(0xFF000000 | color);
		clipRect[0] = 0;
		clipRect[1] = 0;
		clipRect[2] = targetWidth;
		clipRect[3] = targetHeight;
		currentGraphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
	}

	/**
	 * Asking for the current mode does nothing. Otherwise the old mode's Graphics3D binding is
	 * released before renderer changes, then the new mode binds currentGraphics with the depth
	 * buffer off; mode 2 also resets the camera and DrawState.
	 */
	public static void setRenderer(int renderType) {
		if (renderType != renderer) {
			switch (renderer) {
			default:
				break;
			case 2: // '\002'
				Graphics3D.getInstance().releaseTarget();
				break;
			case 3: // '\003'
				Graphics3D.getInstance().releaseTarget();
				break;
			case 1: // '\001'
				break;
			}
			
			renderer = renderType;
			switch (renderType) {
			default:
				break;
			case 2: // '\002'
				Graphics3D.getInstance().bindTarget(currentGraphics, false, 16);
				// renderer3D is created once and reused; each entry to mode 2 only resets its camera.
				if (renderer3D == null)
					renderer3D = new Renderer3D();
				renderer3D.resetCamera();
				DrawState.resetState();
				break;
			case 3: // '\003'
				Graphics3D.getInstance().bindTarget(currentGraphics, false, 16);
				break;
			case 1: // '\001'
				break;
			}
		}
	}

	public static int getRenderer() {
		return renderer;
	}

	public static void assertRenderer() {
		if (renderer != 2)
			(new StringBuffer()).append("Invalid renderer, use Gfx.setRenderer to set correct: ").append(renderer).append(", ").append(2).toString();
		Platform.onIdle();
	}

	/**
	 * Swapped on purpose: the physical canvas height and width. Game reads "landscape" as
	 * screenWidth() > screenHeight() and then rotates the frame by 90 degrees (Screen.paint), and
	 * Screen maps touches back with screenHeight() - x; both agree only with this swap.
	 */
	public static int screenWidth() {
		return baseHeight;
	}

	public static int screenHeight() {
		return baseWidth;
	}

	public static int getTargetWidth() {
		return targetWidth;
	}

	public static int getTargetHeight() {
		return targetHeight;
	}

	/**
	 * Sets an opaque color just as setRgbColor does, and it stays set after the fill; the fill
	 * spans the whole target but Graphics still limits it to the clip.
	 */
	public static void fillBackground(int rgbColor) {
		color = rgbColor & 0xffffff;
		alpha = 255;
		directGraphics.setARGBColor(0xFF000000 | color);
		currentGraphics.fillRect(0, 0, targetWidth, targetHeight);
	}

	/**
	 * Example: alpha 0x80 and color 0x00FF00 give 0x8000FF00; with alpha 255 the int is negative.
	 */
	public static int getArgb() {
		return alpha << 24 | color;
	}

	public static int getAlpha() {
		return alpha;
	}

	/**
	 * Any top byte of rgbColor is dropped and alpha is forced to 255.
	 */
	public static void setRgbColor(int rgbColor) {
		color = rgbColor & 0xffffff;
		alpha = 255;
		directGraphics.setARGBColor(0xFF000000 | color);
	}

	/**
	 * The unsigned shift keeps alpha in 0 to 255: 0x80FF0000 gives alpha 128 and color 0xFF0000.
	 */
	public static void setArgbColor(int argbColor) {
		color = argbColor & 0xffffff;
		if ((alpha = argbColor >>> 24) < 255)
			directGraphics.setARGBColor(color | alpha << 24);
		else
			directGraphics.setARGBColor(0xFF000000 | color);
	}

	public static void setColorAndAlpha(int alphaValue, int rgbValue) {
		color = rgbValue & 0xffffff;
		if ((alpha = alphaValue & 0xff) < 255)
			directGraphics.setARGBColor(color | alpha << 24);
		else
			directGraphics.setARGBColor(0xFF000000 | color);
	}

	/**
	 * Changes only alpha and reapplies it over the stored color, so setAlpha(128) after
	 * setRgbColor(0xFF0000) draws with 0x80FF0000.
	 */
	public static void setAlpha(int alphaValue) {
		if ((alpha = alphaValue & 0xff) < 255)
			directGraphics.setARGBColor(color | alpha << 24);
		else
			directGraphics.setARGBColor(0xFF000000 | color);
	}

	public static void fillRect(int x, int y, int width, int height) {
		currentGraphics.fillRect(x, y, width, height);
	}

	public static int getImageWidth(int spriteId) {
		return backend.getWidth(spriteId);
	}

	public static int getImageHeight(int spriteId) {
		return backend.getHeight(spriteId);
	}

	public static void drawImage(int spriteId, int x, int y) {
		backend.drawImage(spriteId, x, y);
	}

	/**
	 * The backend's drawRegion takes the destination and transform before the source rectangle,
	 * which is not the order of this method's parameters.
	 */
	public static void drawImageRegion(int spriteId, int srcX, int srcY, int width, int height, int transform, int destX, int destY) {
		backend.drawRegion(spriteId, destX, destY, transform, srcX, srcY, width, height);
	}

	public static void touchBackend() {
		RenderBackend renderBackend = backend;
	}

	/**
	 * Creates a blank mutable image and returns the id that addImage gives it; that id can be
	 * passed to setTarget to draw into the image.
	 */
	public static int createImage(int width, int height) {
		Image image = Image.createImage(width, height);
		return backend.addImage(image);
	}

	/**
	 * The font must be loaded, since fonts[fontId] is cast without a null check; a TextRenderer
	 * font reports its ascent as its height.
	 */
	public static int getFontHeight(int fontId) {
		if (fonts[fontId] instanceof Font)
			return ((Font)fonts[fontId]).getHeight();
		else
			return ((TextRenderer)fonts[fontId]).getAscent();
	}

	/**
	 * text must be non-empty because its last char is read. When that char is '\255', the width of
	 * a '-' is added for the hyphen that drawSubstring draws after such text.
	 */
	public static int getStringWidth(int fontId, String text) {
		int length = text.length();
		if (fonts[fontId] instanceof Font) {
			Font font;
			int textWidth = (font = (Font)fonts[fontId]).substringWidth(text, 0, length);
			if (text.charAt(length - 1) == '\255')
				textWidth += font.charWidth('-');
			return textWidth;
		} else {
			return ((TextRenderer)fonts[fontId]).measureWidth(text, 0, length);
		}
	}

	public static int getSubstringWidth(int fontId, String text, int start, int length) {
		if (fonts[fontId] instanceof Font) {
			Font font;
			int textWidth = (font = (Font)fonts[fontId]).substringWidth(text, start, length);
			if (text.charAt(start + length - 1) == '\255')
				textWidth += font.charWidth('-');
			return textWidth;
		} else {
			return ((TextRenderer)fonts[fontId]).measureWidth(text, start, length);
		}
	}

	public static void drawString(int fontId, String text, int x, int y) {
		drawSubstring(fontId, text, 0, text.length(), x, y);
	}

	public static void drawSubstring(int fontId, String text, int start, int length, int x, int y) {
		// A Font draws with anchor 0, which MIDP treats as top left.
		if (fonts[fontId] instanceof Font) {
			Font font = (Font)fonts[fontId];
			currentGraphics.setFont(font);
			currentGraphics.drawSubstring(text, start, length, x, y, 0);
			// When the range ends in '\255', a '-' is drawn at x plus the width of the range
			// without that last char.
			if (text.charAt(start + length - 1) == '\255')
			{
				length--;
				int hyphenOffset;
				if (fonts[fontId] instanceof Font) {
					Font font1;
					int hyphenWidth = (font1 = (Font)fonts[fontId]).substringWidth(text, start, length);
					if (text.charAt(start + length - 1) == '\255')
						hyphenWidth += font1.charWidth('-');
					hyphenOffset = hyphenWidth;
				} else {
					hyphenOffset = ((TextRenderer)fonts[fontId]).measureWidth(text, start, length);
				}
				currentGraphics.drawChar('-', x + hyphenOffset, y, 0);
			}
		} else {
			((TextRenderer)fonts[fontId]).drawText(text, start, length, x, y);
		}
	}

	public static int getClipX() {
		return clipRect[0];
	}

	public static int getClipY() {
		return clipRect[1];
	}

	public static int getClipWidth() {
		return clipRect[2];
	}

	public static int getClipHeight() {
		return clipRect[3];
	}

	/**
	 * outputArray needs at least four slots; it receives x, y, width and height.
	 */
	public static void getClip(int[] outputArray) {
		System.arraycopy(clipRect, 0, outputArray, 0, 4);
	}

	public static void setClip(int x, int y, int width, int height) {
		clipRect[0] = x;
		clipRect[1] = y;
		clipRect[2] = width;
		clipRect[3] = height;
		currentGraphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
	}

	public static boolean isAccelerated() {
		return false;
	}

	public static void initBackend() {
		// SpriteBank becomes the backend; this must run before any image call or setTarget with a
		// non-zero index.
		backend = new SpriteBank();
	}

	/**
	 * Stores the screen Graphics and size, then selects the screen as target, which also puts the
	 * renderer in mode 1.
	 */
	public static void initialize(Graphics g, int width, int height) {
		baseGraphics = g;
		baseWidth = width;
		baseHeight = height;
		setTarget(0);
	}

	/**
	 * Reads the int table at "/f" + id. Type 1 is a MIDP system font or a SystemFontTextRenderer, type 5 a
	 * bitmap atlas font, and type 9 a character-table font.
	 */
	protected static void loadFont(int id) {
		int[] fontData;
		int type;
		// fontData[0] is the font type, and the fields after it depend on that type.
		if ((type = (fontData = Resources.readIntsFromPath(Resources.getFontPath(id)))[0]) == 1) {
			int fontParams = fontData[1];
			int textColor = fontData[2];
			int shadowColor = fontData[3];
			// Both colors at -1 select a plain MIDP Font; fontParams packs face (mask 0x60), style
			// (mask 7) and size (mask 0x18), which do not overlap.
			if (textColor == -1 && shadowColor == -1)
				fonts[id] = Font.getFont(fontParams & 0x60, fontParams & 7, fontParams & 0x18);
			else
				fonts[id] = new SystemFontTextRenderer(fontParams, textColor, shadowColor);
		} else if (type == 5) {
			int dataOffset = fontData[1];
			int atlasImage = fontData[2];
			// Selects image atlasImage in the backend before backend.getWidth reads it below.
			Resources.load(2, atlasImage);
			byte[] binaryData = Resources.readBytes(dataOffset);
			BitmapTextRenderer bitmapFont = new BitmapTextRenderer();
			bitmapFont.atlasImage = atlasImage;
			ByteCursor cursor = new ByteCursor(binaryData);
			// The header starts with a big-endian two-byte glyph count, followed by one-byte
			// metrics.
			short numGlyphs = (short)(((cursor.data[cursor.position++] & 0xff) << 8) | cursor.data[cursor.position++] & 0xff);
			bitmapFont.cellHeight = cursor.data[cursor.position++] & 0xff;
			// skip one unused header byte
			cursor.position++;
			// The spacing, padding and stride bytes are read signed; cellHeight is read unsigned.
			bitmapFont.letterSpacing = cursor.data[cursor.position++];
			bitmapFont.leftPadding = cursor.data[cursor.position++];
			bitmapFont.rightPadding = cursor.data[cursor.position++];
			bitmapFont.glyphStride = cursor.data[cursor.position++];
			bitmapFont.topPadding = cursor.data[cursor.position++];
			bitmapFont.bottomPadding = cursor.data[cursor.position++];
			// Example: cell height 12, top padding 1 and bottom padding 2 give ascent 9.
			bitmapFont.ascent = bitmapFont.cellHeight - bitmapFont.topPadding - bitmapFont.bottomPadding;
			// Spacing and stride are kept net of padding: a stride byte of 10 with paddings 1 and
			// 2 leaves 7.
			bitmapFont.letterSpacing -= bitmapFont.leftPadding + bitmapFont.rightPadding;
			bitmapFont.glyphStride -= bitmapFont.topPadding + bitmapFont.bottomPadding;
			// skip four unused header bytes
			cursor.position++;
			cursor.position++;
			cursor.position++;
			cursor.position++;
			bitmapFont.charMap = new IntHashMap(numGlyphs);
			int penX = 0;
			int penY = 0;
			int maxRowWidth = 0;
			int atlasWidth = backend.getWidth(atlasImage);
			while (cursor.length - cursor.position > 0) {
				// Each glyph record is three bytes: a big-endian char code, then an unsigned
				// width.
				char charCode = (char)(((cursor.data[cursor.position++] & 0xff) << 8) | cursor.data[cursor.position++] & 0xff);
				int glyphWidth = cursor.data[cursor.position++] & 0xff;
				// glyphInfo is a scratch array of width, x and y, reused for each glyph and copied
				// into the map entry below.
				bitmapFont.glyphInfo[0] = glyphWidth;
				// Glyphs are packed left to right. A new row starts, bitmapFont.cellHeight lower, once
				// a glyph would pass backend.getWidth of the atlas.
				if (penX + glyphWidth > atlasWidth) {
					penX = 0;
					penY += bitmapFont.cellHeight;
				}
				bitmapFont.glyphInfo[1] = penX;
				bitmapFont.glyphInfo[2] = penY;
				IntHashMap charMap = bitmapFont.charMap;
				int[] glyphData = bitmapFont.glyphInfo;
				int tableSize = charMap.entries.length;
				// Keys are stored as char code plus 1 because a 0 key marks a free entry, so char
				// 0 still fits.
				int key = charCode + 1;
				int bucketCapacity = (1 << charMap.shift) - 1;
				// The bucket number is multiplied by 4 so that index lands on the first int of a
				// 4-int entry.
				int index = (((key << 2) + ((key & 3) << charMap.shift - 2) & bucketCapacity) << 2);
				// linear probing over 4-int entries
				do {
					if (charMap.entries[index] == 0)
						break;
					if ((index += 4) >= tableSize)
						index = 0;
				} while (true);
				// Entry layout: key, then glyph width, x and y in the atlas.
				charMap.entries[index] = key;
				Platform.copyInts(glyphData, 0, charMap.entries, index + 1, 3);
				penX += glyphWidth;
			}
			fonts[id] = bitmapFont;
		} else if (type == 9) {
			int dataOffset = fontData[1];
			int firstGlyphId = fontData[2];
			byte[] binaryData = Resources.readBytes(dataOffset);
			CharTableTextRenderer unicodeFont = new CharTableTextRenderer();
			ByteCursor cursor = new ByteCursor(binaryData);
			// skip two unused header bytes
			cursor.position++;
			cursor.position++;
			// lineHeight also becomes the ascent, so getFontHeight returns the line height for
			// this font.
			unicodeFont.lineHeight = (short)(((cursor.data[cursor.position++] & 0xff) << 8) | cursor.data[cursor.position++] & 0xff);
			unicodeFont.ascent = unicodeFont.lineHeight;
			short gridCols = (short)(((cursor.data[cursor.position++] & 0xff) << 8) | cursor.data[cursor.position++] & 0xff);
			short gridRows = (short)(((cursor.data[cursor.position++] & 0xff) << 8) | cursor.data[cursor.position++] & 0xff);
			unicodeFont.charTable = new IntGrid(gridCols, gridRows);
			unicodeFont.indexTable = new IntGrid(gridCols, gridRows);
			int codepointIndex = 0;
			while (cursor.length - cursor.position > 0) {
				char codepoint = (char)(((cursor.data[cursor.position++] & 0xff) << 8) | cursor.data[cursor.position++] & 0xff);
				IntGrid charTable = unicodeFont.charTable;
				// Glyph ids follow file order from firstGlyphId: the third codepoint gets
				// firstGlyphId + 2.
				int glyphId = firstGlyphId + codepointIndex++;
				charTable.cells[(codepoint % charTable.rows + codepoint / charTable.rows * charTable.cols) % charTable.rows] = glyphId;
				IntGrid indexTable = unicodeFont.indexTable;
				indexTable.cells[(codepoint % indexTable.rows + codepoint / indexTable.rows * indexTable.cols) % indexTable.rows] = codepoint;
			}
			fonts[id] = unicodeFont;
		} else {
			(new StringBuffer()).append("Unknown font type: ").append(fontData[0]).toString();
			Platform.onTick();
		}
	}

	protected static void unloadFont(int id) {
		fonts[id] = null;
	}

	protected static boolean hasFont(int id) {
		if (fonts[id] != null)
			return true;
		else
			return false;
	}

	public static void loadImage(int spriteIndex) {
		backend.load(spriteIndex);
	}

	public static void unloadImage(int spriteIndex) {
		backend.unload(spriteIndex);
	}

	public static boolean hasImage(int imageId) {
		return backend.isLoaded(imageId);
	}

	public static boolean isDirty() {
		return dirty;
	}

	public static void clearDirty() {
		dirty = false;
	}

}
