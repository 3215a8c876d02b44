/**
 * Parses simple text markup into a TextLayout. Tags are enclosed in braces and
 * start with a one-letter name:
 * 
 *   a    Alignment (av and ah variants; "a<start>,<end>" adds a range)
 *   b    Line break
 *   c    Color
 *   f    Font
 *   i    Image
 *   n    Nudge, ends the current run
 *   s    Space (sv and sh variants)
 *   y    Break with alignment
 * 
 * Values of c, f and i are numbers or "#key" lookups in the glyph table.
 * Alignments are percentages or one of l, t, r, b and c.
 */
public final class TextMarkupParser
{

	private int scale;
	private ObjectIntBuffer glyphTable = new ObjectIntBuffer();

	public TextMarkupParser()
	{
		// 16.16 fixed point one, so scale() returns its argument unchanged until this field
		// changes.
		scale = 0x10000;

		glyphTable.clear();
	}

	public final void parse(TextLayout dst, String text)
	{
		// Parse text
		int length = text.length();

		// Each pass covers one range [p, i): either a plain text run or one whole tag including
		// its closing brace.
		for (int p = 0, c, i; p < length; p = i)
		{
			// Find next markup
			i = p;

			if (text.charAt(i) != '{')
			{
				while (i < length)
				{
					// A brace preceded by a backslash is skipped, so the text run extends past it;
					// the backslash itself stays in the rendered text.
					i = text.indexOf('{', i);

					if (i < 0)
					{
						i = length;
						break;
					}

					// Allow escaping the {}
					if (i > 0 && text.charAt(i - 1) == '\\')
					{
						i++;
						continue;
					} else
					{
						break;
					}

				}

			} else
			{
				// An unclosed tag runs to the end of the text rather than throwing.
				i = text.indexOf('}', i + 1);
				i = (i < 0 ? length : i + 1);
			}

			// Render text range
			if (text.charAt(p) == '{')
			{
				// Reading the tag letter assumes at least one character follows the brace; a lone
				// trailing brace throws.
				switch (text.charAt(++p))
				{

					/*
					 * Markup
					 */

				// Break
				case 'b':
					dst.addLineBreak();
					break;

				// Line height
				case 'y':
				{
					// Alignment or percentage
					if ((c = text.charAt(p + 1)) >= '0' && c <= '9')
					{
						// Record as scaled percentage
						c = (parseInteger(text, p + 1) << 16) / 100;
					} else
					{
						// Record relative alignment
						if (c == 'l' || c == 't')
							c = 0x0000;
						else if (c == 'r' || c == 'b')
							c = 0x10000;
						else if (c == 'c')
							c = 0x08000;
						else
							c = 0x00000;
					}
					dst.addBreak(c);
					break;
				}

				// Nudge
				case 'n':
				{
					p++;

					if (text.charAt(p) != '}')
					{
						// Calculate integer
						int x, q;
						for (c = 0, q = p; q < text.length(); q++)
						{
							if ((x = text.charAt(q)) >= '0' && x <= '9')
								c = (c * 10) + (x - '0');
							else
								break;
						}
						// The digits are parsed inline here; with the default scale, "{n12}"
						// yields 12.
						int integer = scale(c);

						// Put integer
						dst.endRun();
						// Ending the run first keeps the nudge from joining the text before it.
						dst.addEnd(integer);

					} else
					{
						dst.endRun();
					}

					break;
				}

				// Space, setSize, moreHeight
				case 's':
				{
					// Parse variant
					boolean moreHeight = false;

					if (text.charAt(p + 1) == 'v')
					{
						p++;
						moreHeight = true;
					} else if (text.charAt(p + 1) == 'h')
					{
						p++;
					}
					p++;

					if (text.charAt(p) != '}')
					{
						// A vertical space parses its value but adds nothing to the layout; only
						// the horizontal form and the plain form add anything.
						int value = scale(parseInteger(text, p));

						// Add object to sequence
						if (!moreHeight)
							dst.addWidth(value);
					} else
					{
						dst.addSpace();
					}

					break;
				}

				/*
				 * Style
				 */

				// Alignment
				case 'a':
				{
					// Parse alignment
					int start, end;

					// Vertical or horizontal variant
					int variant;
					// The variant letter is consumed so that the value parse below starts at the
					// digit or alignment letter.
					if ((variant = text.charAt(p + 1)) == 'v' || variant == 'h')
					{
						p++;
					}

					if ((c = text.charAt(p + 1)) >= '0' && c <= '9')
					{
						// Record as scaled percentage
						start = (parseInteger(text, p + 1) << 16) / 100;
					} else
					{
						// Record relative alignment
						if (c == 'l' || c == 't')
							start = 0x0000;
						else if (c == 'r' || c == 'b')
							start = 0x10000;
						else if (c == 'c')
							start = 0x08000;
						else
							start = 0x00000;
					}

					// Add range
					if ((c = text.indexOf(',', p)) > p && c < i)
					{
						int s = c + 1;

						if ((c = text.charAt(s)) >= '0' && c <= '9')
						{
							// Record as scaled percentage
							end = (parseInteger(text, s) << 16) / 100;
						} else
						{
							// Record relative alignment
							if (c == 'l' || c == 't')
								end = 0x0000;
							else if (c == 'r' || c == 'b')
								end = 0x10000;
							else if (c == 'c')
								end = 0x08000;
							else
								end = 0x00000;
						}

						// A range is added the same way for both the v and h variants.
						dst.addAlignment(start, end);
					} else
					{
						// Add single break or mark
						if (variant == 'v')
							dst.addBreak(start);
						else
							dst.addAlignment(start);
					}

					break;
				}

				// Set color and font
				case 'c':
				case 'f':
				case 'i':
				{
					// Process metadata
					if (text.charAt(p + 1) == '#')
					{
						// Form metadata key
						int s;
						// This scan has no length bound, so a "#key" tag without a closing brace
						// throws.
						for (s = p + 2; text.charAt(s) != '}'; s++)
						{
						}
						String k = text.substring(p + 2, s);

						// Binary search for the key in the sorted glyph table
						Object[] keys = glyphTable.keys.elements;
						int size = glyphTable.keys.size;
						// lo and hi bracket the key, with lo < key <= hi; the loop stops once they
						// are adjacent.
						int lo = -1, hi = size;
						while (hi - lo > 1)
						{
							int mid = (hi + lo) / 2;
							if (((String) keys[mid]).compareTo(k) < 0)
								lo = mid;
							else
								hi = mid;
						}
						// A miss gives the negated insertion point; this depends on the glyph
						// table keys being kept sorted.
						int index = hi == size ? ~size : ((String) keys[hi]).compareTo(k) == 0 ? hi : ~hi;

						// Retrieve metadata value
						int v = index < 0 ? 0 : glyphTable.values.values[index];

						// Act according to tag
						if (text.charAt(p) == 'f')
						{
							dst.setFont(v);
						} else if (text.charAt(p) == 'i')
						{
							dst.addIcon(v);
						}

						// A color tag is parsed but sets nothing, whether given as a key or a
						// number.
						break;
					}

					// Parse value
					c = parseInteger(text, p + 1);

					if (text.charAt(p) == 'f')
					{
						dst.setFont(c);
					} else if (text.charAt(p) == 'i')
					{
						dst.addIcon(c);
					}

					break;
				}

				}

				/*
				 * Text
				 */

			} else
			{
				dst.addSubstring(text, p, i);
			}
		}
	}

	// Parses the decimal digits starting at p
	private int parseInteger(String text, int p)
	{
		// Stops at the first non-digit; no digits gives 0. Large values overflow without a check.
		int c = 0, r = 0;

		// Make integer of track
		for (; p < text.length(); p++)
		{
			if ((c = text.charAt(p)) >= '0' && c <= '9')
				r = (r * 10) + (c - '0');
			else
				break;
		}

		return r;
	}

	// Multiplies by the 16.16 scale and rounds back to an integer
	private int scale(int value)
	{
		value *= scale;
		// Rounds half away from zero: 0x18000 (1.5) gives 2 and -0x18000 gives -2.
		return (value + 0x8000 - (value < 0 ? 1 : 0)) >> 16;
	}
}
