/**
 * Measures and draws substrings given by offset and length; SystemFontTextRenderer implements it
 * with lcdui fonts.
 */
public interface TextRenderer {
	int getAscent();

	int measureWidth(String text, int offset, int length);

	void drawText(String text, int offset, int length, int x, int y);
}
