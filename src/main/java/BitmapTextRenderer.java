/**
 * Measures and draws strings with glyphs cut from one atlas image, finding each character in an
 * open-addressed IntHashMap whose slots are four ints: key, width, source x and source y.
 * measureWidth and drawText use the same lookup, keyed by the character plus one. A hit copies the
 * three glyph ints into the shared glyphInfo array, which the caller then reads. Width is the sum
 * of glyph widths plus letterSpacing per glyph found. drawText moves a pen right from x minus
 * leftPadding and y minus topPadding, drawing each glyph cell cellHeight pixels tall.
 */
public final class BitmapTextRenderer
    implements TextRenderer
{

	public IntHashMap charMap;
	public int glyphStride;
	public int atlasImage;
	public int[] glyphInfo= new int[3];
	public int leftPadding;
	public int topPadding;
	public int ascent;
	public int bottomPadding;
	public int letterSpacing;
	public int rightPadding;
	public int cellHeight;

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
		final int[] info = glyphInfo;

		for (int srcPos = start, end = srcPos + length; srcPos < end; ++srcPos)
		{
			char c = text.charAt(srcPos);
			if (c == 173 && srcPos == end - 1) c = 173;
			else if (c == 160) c = 32;

			boolean found;
			{
				final int[] out = info;
				// keys are stored as char + 1 so that 0 marks an empty slot
				int key = c + 1;
				final IntHashMap map = charMap;
				int tableSize = map.entries.length;
				// The key picks a slot, and shifting left by 2 turns the slot into an int offset;
				// e.g. shift 5, key 66: (264 + (2 << 3)) & 31 = 280 & 31 = 24, so the offset is
				// 96.
				int bucketIndex = ((key << 2) + ((key & 3) << map.shift - 2) & (1 << map.shift) - 1) << 2;

				for (;;)
				{
					if (map.entries[bucketIndex] == key)
					{

						// The three ints after the key are width, source x and source y, in that
						// order.
						if (out != null) Platform.copyInts(map.entries, bucketIndex + 1, out, 0, 3);
						found= true;
						break;
					}

					// A zero key is an empty slot, so the probe chain ends there and the character
					// has no glyph.
					if (map.entries[bucketIndex] == 0)
					{
						found = false;
						break;
					}

					// Linear probing steps one four-int slot forward and wraps to the start at the
					// end of the table.
					bucketIndex += 4;

					if (bucketIndex >= tableSize) bucketIndex= 0;
				}
			}


			if (found)
			{
				// Characters with no glyph add neither width nor spacing.
				totalWidth += info[0] + letterSpacing;
			}
		}
		return totalWidth;
	}

	@Override
	public void drawText(final String text, final int start, final int length, final int x, final int y)
	{
		final int[] info = glyphInfo;
		// Shifting the pen back by the paddings lines the glyph up with x and y rather than the
		// cell's padded corner.
		int py = y - topPadding;
		int px = x - leftPadding;

		for (int fromIndex = start, toIndex = fromIndex + length; fromIndex < toIndex; ++fromIndex)
		{
			char c = text.charAt(fromIndex);
			if (c == 173 && fromIndex == toIndex - 1) c = 173;
			else if (c == 160) c = 32;

			boolean found;
			{
				final int[] out = info;
				// keys are stored as char + 1 so that 0 marks an empty slot
				int key = c + 1;
				final IntHashMap map = charMap;
				int tableSize = map.entries.length;
				int bucketIndex = ((key << 2) + ((key & 3) << map.shift - 2) & (1 << map.shift) - 1) << 2;

				for (;;)
				{
					if (map.entries[bucketIndex] == key)
					{

						if (out != null) Platform.copyInts(map.entries, bucketIndex + 1, out, 0, 3);
						found= true;
						break;
					}

					if (map.entries[bucketIndex] == 0)
					{
						found = false;
						break;
					}

					bucketIndex += 4;

					if (bucketIndex >= tableSize) bucketIndex= 0;
				}
			}


			if (found)
			{
				int w = info[0];
				int srcX = info[1];
				int srcY = info[2];
				// The two draw calls take the same values with source and destination in different
				// argument orders.
				if (Gfx.getRenderer() == 2)
				{
					DrawState.drawImageRegion(atlasImage, px, py, srcX, srcY, w, cellHeight);
				}
				else
				{
					Gfx.drawImageRegion(atlasImage, srcX, srcY, w, cellHeight, 0, px, py);
				}
				// The pen advances only for glyphs that were found, matching measureWidth.
				px += w + letterSpacing;
			}
		}
	}
}
