public final class ScissorStack
{

	/**
	 * Eight levels deep, plus the slot above them that pushClipRect fills; pushing past that throws,
	 * and popping more than was pushed throws.
	 */
	private static int[][] clipStack = new int[9][4];
	private static int clipDepth;

	public static int[] pushClip()
	{
		// Copy clip onto next position
		int[] clip = clipStack[clipDepth++];
		clip[0] = Gfx.getClipX();
		clip[1] = Gfx.getClipY();
		clip[2] = Gfx.getClipWidth();
		clip[3] = Gfx.getClipHeight();
		return clip;
	}

	public static void popClip()
	{
		// Retrieve rect at previous position
		int[] clip = clipStack[--clipDepth];
		Gfx.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	public static boolean pushClipRect(int x, int y, int width, int height)
	{
		// Copy clip onto next position
		int[] clip = clipStack[clipDepth++], rect = clip;
		clip[0] = Gfx.getClipX();
		clip[1] = Gfx.getClipY();
		clip[2] = Gfx.getClipWidth();
		clip[3] = Gfx.getClipHeight();

		// Copy it to current position
		rect = clipStack[clipDepth];
		Platform.copyInts(clip, 0, rect, 0, 4);

		// Clip to destination coordinates
		for (int a = 0; a < 2; a++)
		{
			// Get the position on the current axis
			int p = (a == 0 ? x : y);
			int s = (a == 0 ? width : height);

			// If clip extends beyond the right edge
			int d = rect[a + 0] + rect[a + 2] - (p + s);
			if (d > 0)
				rect[a + 2] -= d;

			// If the clip extends beyond the left edge
			d = (p - rect[a + 0]);
			if (d > 0)
			{
				rect[a + 0] += d;
				rect[a + 2] -= d;
			}

			// If the width or height is empty
			if (rect[a + 2] <= 0)
			{
				// Restore the clip rect position
				clipDepth--;
				return false;
			}
		}

		// Set clip
		Gfx.setClip(rect[0], rect[1], rect[2], rect[3]);
		return true;
	}

	public static void fillTarget()
	{
		Gfx.fillRect(0, 0, Gfx.getTargetWidth(), Gfx.getTargetHeight());
	}

	public static void drawText(int fontIdx, String str, int[] rect, int x, int y, int ax, int ay)
	{
		int width, height;

		if (rect == null)
		{
			width = Gfx.getTargetWidth();
			height = Gfx.getTargetHeight();
		} else
		{
			x += rect[0];
			y += rect[1];
			width = rect[2];
			height = rect[3];
		}

		// Align within area
		x += ((width - Gfx.getStringWidth(fontIdx, str)) * ax) >> 13;
		y += ((height - Gfx.getFontHeight(fontIdx)) * ay) >> 13;

		Gfx.drawString(fontIdx, str, x, y);
	}

	public static boolean findLineBreak(int[] rect, int font, String text, int maxWidth, boolean force)
	{
		// Find line break location
		if (maxWidth <= 0)
			return false;

		// Skip past any existing spaces
		int p = rect[0], q = text.length();

		if (p >= q)
			return false;

		for (int i = p; i < q; i++)
		{
			// Skip past whitespace
			if (!isWhitespace(text.charAt(i)))
			{
				p = i;
				break;
			}

			if (i == q - 1)
				return false;
		}

		// Calculate new lines
		int lastBreak = 0, k = p;

		// Search for line break
		while (k < q)
		{
			k++;

			if (k != q)
			{
				// If the next character is a line break or soft hyphen
				char c1 = text.charAt(k - 1), c2 = text.charAt(k);

				// A break is always allowed before a newline and after a soft hyphen.
				if (!(c2 == '\n' || c1 == 0xad))
				{
					// If the previous character isn't a space and a break
					// isn't allowed before the next character
					if (!(isWhitespace(c1) || CharUtil.canBreakBefore(c2)))
						continue;
				}
			}

			// Calculate width to determine if forced word wrap needed
			// Find size of substring
			int w = Gfx.getSubstringWidth(font, text, p, k - p);
			boolean overSized = (w > maxWidth);

			if (overSized)
			{
				// If we overshot and have a previous break point, use it
				if (lastBreak > 0)
				{
					k = lastBreak;
					break;
				} else if (!force)
				{
					k = -1;
					break;
				}
			}

			// If the next character is a line break or word wrap force needed
			if (k < q && text.charAt(k) == '\n' || overSized)
			{
				// Clip substrings longer than width, keeping at least the first character
				while (w > maxWidth && k > p + 1)
				{
					k--;
					w = Gfx.getSubstringWidth(font, text, p, k - p);
				}

				break;
			}

			lastBreak = k;
		}

		// If we couldn't find a line break
		if (k < 0)
		{
			// No line break could be found to fit in this column
			return false;
		}

		// Find end of word before line break
		while (true)
		{
			char s = text.charAt(k - 1);

			if (isWhitespace(s))
			{
				k--;
			} else
			{
				break;
			}
		}

		// Record line break
		rect[0] = p;
		rect[1] = k;
		return true;
	}

	public static boolean isWhitespace(char c)
	{
		return c == ' ' || c == '\n' || c == '\u200B';
	}

	public static void getTargetRect(int[] rect)
	{
		rect[0] = 0;
		rect[1] = 0;
		rect[2] = Gfx.getTargetWidth();
		rect[3] = Gfx.getTargetHeight();
	}

}
