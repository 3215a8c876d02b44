/**
 * Measures and draws strings in which each character is its own image id, found through two
 * IntGrids of the same shape. A cell index is computed from the character; indexTable must hold
 * that same character there, and charTable's cell at that index gives the image id. A character
 * that fails the check gets id 0 and is skipped with no advance. Widths come from
 * Gfx.getImageWidth plus letterSpacing, and drawText draws at y with no padding offset.
 */
public final class CharTableTextRenderer
    implements TextRenderer
{

	public IntGrid charTable;
	public IntGrid indexTable;
	public int ascent;
	public int padding;
	public int letterSpacing;
	public int lineHeight;

	@Override
	public int getAscent()
	{
		return ascent;
	}

	@Override
	public int measureWidth(final String text, final int start, final int length)
	{
		if (length <= 0) return 0;

		int totalWidth = 0;

		for (int pos = start, end = pos + length; pos < end; ++pos)
		{
			char c = text.charAt(pos);
			// A soft hyphen (173) only at the end of the run is shown as '-' (45); a no-break
			// space becomes a space.
			if (c == 173 && pos == end - 1) c = 45;
			else if (c == 160) c = 32;

			int glyphId;
			{
				final char codePoint = c;
				int quotient = codePoint / indexTable.rows;
				int code = codePoint;
				IntGrid indexGrid = indexTable;
				// The cell index is (c % rows + c / rows * cols) % rows; e.g. rows 16, cols 16, c
				// 65: (1 + 64) % 16 = 1, so cell 1 must hold 65 to count as a hit.
				if (indexTable.cells[(code % indexGrid.rows + quotient * indexGrid.cols)
						% indexGrid.rows] == codePoint)
				{
					glyphId = charTable.cells[(codePoint % indexTable.rows + codePoint
							/ indexTable.rows * indexTable.cols)
							% indexTable.rows];
				}
				else
				{
					glyphId = 0;
				}
			}

			// Ids of zero or less mean no glyph and add no width.
			if (glyphId > 0) totalWidth += Gfx.getImageWidth(glyphId) + letterSpacing;
		}

		return totalWidth;
	}

	@Override
	public void drawText(final String text, final int start, final int length, final int startX, final int y)
	{
		int drawX = startX;

		for (int pos = start, end = pos + length; pos < end; ++pos)
		{
			char c = text.charAt(pos);
			if (c == 173 && pos == end - 1) c = 45;
			else if (c == 160) c = 32;

			int glyphId;
			{
				final char codePoint = c;
				int quotient = codePoint / indexTable.rows;
				int code = codePoint;
				IntGrid indexGrid = indexTable;
				if (indexTable.cells[(code % indexGrid.rows + quotient * indexGrid.cols)
						% indexGrid.rows] == codePoint)
				{
					glyphId = charTable.cells[(codePoint % indexTable.rows + codePoint
							/ indexTable.rows * indexTable.cols)
							% indexTable.rows];
				}
				else
				{
					glyphId = 0;
				}
			}

			// Skipped characters also leave drawX unchanged.
			if (glyphId <= 0) continue;

			int advance = Gfx.getImageWidth(glyphId);
			if (Gfx.getRenderer() == 2)
			{
				DrawState.drawImageAt(glyphId, drawX, y);
			}
			else
			{
				Gfx.drawImage(glyphId, drawX, y);
			}
			drawX += advance + letterSpacing;
		}
	}
}
