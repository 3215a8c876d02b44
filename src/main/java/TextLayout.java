// TextLayout: stores a sequence of text, image and style change ops, and
// provides the ability to lay them out in lines that can be centered.
public final class TextLayout
{
	private final IndexedPool ops = new IndexedPool();
	private final IndexedPool lines = new IndexedPool();
	private final IndexedPool strings = new IndexedPool();
	private final IntList lineStack = new IntList();

	// # of characters in the layout to be drawn
	private int lineLength;
	private int textWidth;
	private int textHeight;
	private int defaultFont;
	private int fontScale;
	/**
	 * This holds the nextBreak cursor and is shared by emitLine and drawLines. Each of them clears
	 * it and seeds it before use.
	 */
	private int[] breakCursor = new int[17];
	// Width of the saved rendering of the layout
	private int width;
	private boolean centered;

	public TextLayout()
	{
		((int[])ops.pool[0])[0] = 0; // clear the ops
		((int[])lines.pool[0])[0] = 0; // and the lines
		lineStack.size = 0;
		lineLength = 0;
		// Until a setFont op, text is measured and drawn with this font.
		defaultFont = 1; // font used before any setFont op
		fontScale = 65536; // default font scale of 1.0
		width = 0;
	}

	public final int getTextWidth()
	{
		return textWidth;
	}

	public final int getTextHeight()
	{
		return textHeight;
	}

	// Set the font used before any setFont op.  Set this value before
	// the layout is computed so that it's included in it.
	public final void useFont5ByDefault()
	{
		defaultFont = 5;
	}

	// Add a string to the list of strings (reusing an empty slot if
	// there is one), and then add the text op to the list of ops.
	private void addString(String text)
	{
		// pool[1] holds the string slots, and pool[0][0] holds the slot count.
		Object[] slots = (Object[])strings.pool[1];
		int count = ((int[])strings.pool[0])[0];
		int freeSlot = -1;
		// The first null slot is reused before the pool is grown.
		for (int i = 0; i < count; i++)
		{
			if (slots[i] == null)
			{
				freeSlot = i;
				break;
			}
		}
		int index;
		if (freeSlot >= 0)
		{
			((Object[])strings.pool[1])[freeSlot] = text;
			index = freeSlot;
		}
		else
		{
			index = strings.add(text);
		}
		// Reset the width, which is stored when the ops are laid out
		// into lines, so that the ops are laid out again.
		ops.add(new int[] {9, index});
		width = 0;
	}

	// Add a substring of the given text to the layout.
	public final void addSubstring(String text, int startIndex,
		int endIndex)
	{
		addString(text.substring(startIndex, endIndex));
	}

	// Add the space string to the layout.  
	public final void addSpace()
	{
		// Adds a one-character string holding U+0020.
		addString(new StringBuffer().append("").append(('\u0020')).toString());
	}

	// Add an icon op.
	public final void addIcon(int sprite)
	{
		ops.add(new int[] {1, sprite});
		width = 0;
	}

	// Set the font.
	public final void setFont(int font)
	{
		ops.add(new int[] {4, font});
		width = 0;
	}

	public final void addAlignment(int alignment)
	{
		// One alignment sets both the line's anchor in the width and the anchor in its own width.
		ops.add(new int[] {5, alignment, alignment});
		width = 0;
	}

	public final void addAlignment(int rangeStart, int rangeEnd)
	{
		ops.add(new int[] {5, rangeStart, rangeEnd});
		width = 0;
	}

	public final void addBreak(int breakValue)
	{
		ops.add(new int[] {6, breakValue});
		width = 0;
	}

	// End the current line.
	public final void endRun()
	{
		ops.add(new int[] {7, 0});
		width = 0;
	}

	// End the current line, giving it at least the given height.
	public final void addEnd(int spacing)
	{
		ops.add(new int[] {7, spacing});
		width = 0;
	}

	// End the current line and flag it.
	public final void addLineBreak()
	{
		ops.add(new int[] {10, 0});
		width = 0;
	}

	public final void addWidth(int w)
	{
		ops.add(new int[] {8, w});
		width = 0;
	}

	// Lay out the ops into lines of the given width.  Note that
	// this function may leave the ends of the lines overflowing the
	// given width.
	public final void layoutLines(int width, boolean center)
	{
		// If the width and the centering are the same, we can reuse the previous
		// calculation.
		if (this.width == width && this.centered == center) return;
		this.width = width;
		this.centered = center;

		// Clear the line buffer
		int numOps = ((int[])ops.pool[0])[0];
		((int[])lines.pool[0])[0] = 0;
		textWidth = 0;
		textHeight = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		int opPos = 0;
		int state[] = new int[10];
		state[6] = 0;
		state[7] = 0;
		state[8] = fontScale;
		state[4] = defaultFont;
		state[5] = 0;
		boolean wide = false;
		int marks = 0;
		// Consume the ops
		while (opPos < numOps)
		{
			// These keep the range in effect before this op, so a range op ends the current line
			// with the old range values.
			int prevRowStart = state[6];
			int prevRowEnd = state[7];
			// The remaining text of a split op resumes at the offset that the previous pass stored
			// in state[1].
			int breakPos = state[1];
			// Is this line empty?  An item that doesn't fit on a
			// non-empty line is moved to the next one.
			boolean hasRoom = (lineWidth == 0);
			int max = width - lineWidth; // max width of this line
			Platform.clearFourInts(state);
			int[] op = (int[])ops.get(opPos);
			int opCode = op[0];
			int opArg = op[1];
			state[0] = opCode;
			state[1] = 0; // offset of text to follow
			state[9] = 0;
			String text = null;
			// 0 = continue the line, 1 = end the line, 2 = start a new
			// range, 3 = the item moves to the next line
			int nextLine = -1;
			switch (opCode)
			{
			case 0:
				text = Resources.getString(opArg);
				break;
			case 9:
				text = (String)strings.get(opArg);
				break;
			case 1: // icon
				if (opArg > 0)
				{
					state[2] = Gfx.getImageWidth(opArg);
					state[3] = Gfx.getImageHeight(opArg);
				}
				break;
			case 4: // font change
				state[4] = opArg;
				break;
			case 2: // image
				state[2] = op[2];
				state[3] = op[3];
				break;
			case 8:
				state[2] = opArg;
				break;
			case 7:
				state[3] = opArg;
				nextLine = 1;
				break;
			case 10:
				state[9] |= 1;
				nextLine = 1;
				break;
			case 5:
				state[6] = opArg;
				state[7] = op[2];
				nextLine = 2;
				break;
			case 6:
				state[8] = opArg;
				break;
			}
			if (nextLine < 0)
			{
				if (text != null)
				{
					state[3] = Gfx.getFontHeight(state[4]);
					int length = text.length();
					state[2] = Gfx.getSubstringWidth(state[4], text,
						breakPos, length - breakPos);
					if (state[2] > max)
					{
						// The rest of the text won't fit, so look
						// for a break
						range[0] = breakPos;
						range[1] = length;
						boolean gotBreak = ScissorStack.findLineBreak(
							range, state[4], text, max, hasRoom);
						// Without a break on a non-empty line, the whole item moves to the next
						// line with zero width here.
						if (!hasRoom && !gotBreak)
						{
							state[2] = 0;
							nextLine = 3;
						}
						else
						{
							breakPos = range[0];
							int newLen = range[1];
							if (newLen <= length)
							{
								// Need sub-range measurement
								state[2] = Gfx.getSubstringWidth(
									state[4], text, breakPos,
									newLen - breakPos);
								// Skip the whitespace at the break, since
								// it shouldn't start the next line.
								while ((newLen < length) &&
									ScissorStack.isWhitespace(text.charAt(newLen)))
								{
									newLen++;
								}
								state[1] = newLen;
								nextLine = 1;
							}
							else
							{
								nextLine = (state[2] > max) ? 1 : 0;
							}
						}
					}
					else
					{
						nextLine = (state[2] > max) ? 1 : 0;
					}
				}
				else
				{
					nextLine = (state[2] > max && !hasRoom) ? 3 : 0;
				}
			}

			// An item pushed to the next line adds nothing to the width or height of the line
			// being ended.
			if (nextLine != 3)
			{
				lineWidth += state[2];
				lineHeight = MathUtil.max(lineHeight, state[3]);
			}

			marks |= state[9];

			// A range op only ends the current line if that line has content.
			if (nextLine == 1 || nextLine == 3
				|| (nextLine == 2 && lineWidth > 0))
			{
				emitLine(width, prevRowStart, prevRowEnd, lineWidth, lineHeight,
					opPos, state[1], wide, marks);

				lineHeight = 0;
				lineWidth = 0;
				marks = 0;
				wide = (nextLine == 2);
			}
			// The op is only advanced once it is fully consumed. A nonzero state[1] means the text
			// continues at that offset on the next line, and a moved item (3) is retried on the
			// new line.
			if (nextLine != 3 && state[1] == 0) opPos++;
		}
		if (lineWidth > 0)
		{
			emitLine(width, state[6], state[7], lineWidth, lineHeight,
				numOps, 0, wide, marks);
		}
		if (((int[])lines.pool[0])[0] > 0)
		{        
			textWidth = width;
			if (center)
			{
				int leftMargin = 0;
				int rightMargin = 0;
				// Center the lines: find the smallest left and right
				// margins, then shift every line left by the former
				for (int pass = 0; pass < 2; pass++)
				{
					// The first pass finds the smallest left and right margins over all lines. The
					// second pass subtracts the left one from every line. A zero-width line counts
					// as width/2 on each side, so it never narrows the margins.
					for (int pos = 0; pos < ((int[])lines.pool[0])[0];
						pos++)
					{
						int[] line = (int[])lines.get(pos);
						if (pass == 0)
						{
							int lineLeft = width >> 1;
							int lineRight = lineLeft;
							if (line[2] > 0)
							{
								lineLeft = line[0];
								lineRight =
									width - line[0]
									- line[2];
							}
							if (pos == 0) // Initialization
							{
								leftMargin = lineLeft;
								rightMargin = lineRight;
							}
							else
							{
								leftMargin = MathUtil.min(leftMargin,
									lineLeft);
								rightMargin = MathUtil.min(rightMargin,
									lineRight);
							}
						}
						else
						{
							line[0] -= leftMargin;
						}
					}
				}
				// textWidth is the width actually used once both margins are removed.
				textWidth = width - leftMargin - rightMargin;
			}

			int[] lastLine = (int[]) lines.get(
				((int[])lines.pool[0])[0] - 1);
			// textHeight is the bottom of the last line.
			textHeight = lastLine[1] + lastLine[3];
		}
	}

	// Emit a line's worth of data, add it to the list of lines and
	// recount the characters of the layout.
	private int[] emitLine(int width, int rowStart, int rowEnd, int lineWidth,
		int ascent, int breakingAt, int startingAt, boolean wide,
		int marks)
	{
		// rowStart and rowEnd are 16.16 fractions, so the line sits at rowStart of the width minus
		// rowEnd of its own width. With both at 32768 (0.5), width 200 and lineWidth 100, this is
		// 3276800, which rounds to x = 50, so the line is centred.
		int scaled = rowStart * width - rowEnd * lineWidth;
		// Rounds the 16.16 fixed-point value to the nearest integer, with halves going away from
		// zero. The whole sum is shifted because + and - bind tighter than >>. For example, 98304
		// (1.5) gives 2, and -98304 gives -65537 >> 16 = -2.
		int lineX = scaled + 32768 - (scaled < 0 ? 1 : 0) >> 16;
		int crossWidth = 0;

		boolean gotIntersection = true;
		if (((int[])lines.pool[0])[0] > 0)
		{
			int[] last = (int[])lines.get(((int[])lines.pool[0])[0] - 1);
			// By default the new line starts at the bottom of the previous line (its y plus its
			// height).
			crossWidth = last[1] + last[3];
			if (wide)
			{
				// A new range that doesn't overlap the previous line
				// horizontally shares its row.
				int[] crossing = lineSpan;
				crossing[0] = rowStart * width - rowEnd * lineWidth >> 16;
				crossing[1] = crossing[0] + lineWidth;

				int[] otherDDA = pieceSpan;
				int otherHeight = last[2];
				otherDDA[0] = last[6] * width
					- last[7] * otherHeight >> 16;
				otherDDA[1] = otherDDA[0] + otherHeight;
				gotIntersection = (crossing[0] < otherDDA[1])
					&& (crossing[1] > otherDDA[0]);
				if (!gotIntersection)
				{
					// If there is no horizontal overlap, the line shares the previous line's y,
					// and the row's height grows to the taller of the two.
					crossWidth = last[1];
					ascent = last[3] = MathUtil.max(ascent, last[3]);
				}
			}
		}
		if (gotIntersection)
		{
			// A new row starts: remember its first line and the
			// character count before it.
			lineStack.push(((int[])lines.pool[0])[0]);
			lineStack.push(lineLength);
		}
		int[] o = new int[] {lineX, crossWidth, lineWidth, ascent,
			breakingAt, startingAt, rowStart, rowEnd, marks};
		lines.add(o);

		// Count the characters of all the lines
		int charMax = 0;
		int[] cursor = breakCursor;
		// Every emit recounts the characters of all lines so far, so lineLength always covers the
		// whole layout, not just this line.
		for (int len = cursor.length; --len >= 0;
		)
		{
			cursor[len] = 0;
		}
		// These give the cursor the start state that layoutLines uses: no line loaded, the default
		// font and the default scale.
		cursor[5] = -1;
		cursor[6] = defaultFont;
		cursor[7] = fontScale;
		while (nextBreak(cursor))
		{
			int opType = cursor[4];
			int opIndex = cursor[15];
			int[] opLine = (int[])ops.get(opIndex);
			String opText = null;
			int count = 0;
			switch (opType)
			{
			case 0:
				opText = Resources.getString(
					opLine[1]);
				break;
			case 1:
			case 2:
				// icons and images count as one character
				count = 1;
				break;
			case 9:
				opText = (String)strings.get(
					opLine[1]);
				break;
			default:
				break;
			}
			if (opText != null)
			{
				// This is a text run, so add its length (take
				// off the old beginning position if present)
				int start = cursor[16];
				int endPos;
				if (opIndex == cursor[9]) endPos = cursor[11];
				else endPos = opText.length();
				count = endPos - start;
			}
			charMax += count;
		}
		this.lineLength = charMax;

		return o;
	}

	// Get the next break in the current line, which will out where
	// the next text and spacing should be drawn.  Returns true
	// if the fields have been filled in, false otherwise.
	private boolean nextBreak(int[] pos)
	{
		while (true)
		{
			int numLines = ((int[])this.lines.pool[0])[0];
			// Index -1 means the first call finds nothing to emit and loads line 0.
			int lineIndex = pos[5];
			if (lineIndex >= numLines)
			{
				return false;
			}
			int opIndex = pos[8];
			int endOp = pos[9];
			int offset = pos[10];
			int endOffset = pos[11];
			// An item is emitted while ops remain before the line's break op, or while text of the
			// break op remains before its break offset.
			if (opIndex < endOp || (endOffset > 0 && offset < endOffset))
			{
				pos[15] = opIndex;
				pos[16] = offset;
				int fontWidth = 0;
				int fontHeight = 0;
				int[] posArray = (int[])ops.get(opIndex);
				int opCode = posArray[0];
				int opArg = posArray[1];
				pos[4] = opCode;

				String opText = null;
				switch (opCode)
				{
				case 0:
					opText = Resources.getString(opArg);
					break;
				case 9:
					opText = (String)strings.get(opArg);
					break;
				case 1: // icon
					if (opArg > 0)
					{
						fontWidth = Gfx.getImageWidth(opArg);
						fontHeight = Gfx.getImageHeight(opArg);
					}
					break;
				case 4: // font change
					pos[6] = opArg;
					break;
				case 2: // image
					fontWidth = posArray[2];
					fontHeight = posArray[3];
					break;
				case 8:
					fontWidth = opArg;
					break;
				case 7:
					fontHeight = opArg;
					break;
				case 6:
					pos[7] = opArg;
					break;
				default:
					break;
				}
				if (opText != null)
				{
					pos[4] = opCode;
					int textLen = opText.length();
					int end = (opIndex == endOp)
						? endOffset : textLen;
					fontWidth = Gfx.getSubstringWidth(
						pos[6], opText, offset, end - offset);
					fontHeight = Gfx.getFontHeight(pos[6]);
				}

				// Align with the line's height, scaled and rounded
				int delta = pos[7] * (pos[12] - fontHeight);
				// This uses the same rounding as emitLine, on the scaled gap between the line's
				// height and the item's height. With a scale of 65536 (1.0), a line of 12 and an
				// item of 8, the item moves down by 4, so it aligns to the bottom.
				int more = delta + 32768 - (delta < 0 ? 1 : 0) >> 16;
				pos[0] = pos[13];
				pos[1] = pos[14] + more;
				pos[2] = fontWidth;
				pos[3] = fontHeight;

				// Advance past this item
				pos[13] += fontWidth;
				int nextOffset;
				if (opIndex < endOp)
				{
					opIndex++;
					nextOffset = 0;
				}
				else
				{
					// Staying on the break op with offset = endOffset makes the condition fail
					// next time. The next line then resumes in the same op at that offset, since
					// pos[8] and pos[10] are carried over.
					nextOffset = endOffset;
				}
				pos[8] = opIndex;
				pos[10] = nextOffset;

				// If we get this far, we found something, so it's time to
				// return.
				return true;
			}
			if (lineIndex + 1 >= numLines)
			{
				break;
			}
			// Move on to the next line
			lineIndex++;
			pos[5] = lineIndex;
			int[] line = (int[])lines.get(lineIndex);
			pos[13] = line[0];
			pos[14] = line[1];
			pos[12] = line[3];
			pos[9] = line[4];
			pos[11] = line[5];
		}
		return false;
	}

	private static final int[] lineSpan = new int[2];
	private static final int[] pieceSpan = new int[2];
	private static int[] range = new int[2];

	// Draw the laid-out ops at the given (x,y) pixel, up to the number
	// of characters counted by the last layout.
	public final void drawLines(int x, int y)
	{
		int yPos = y;
		int xPos = x;

		int charactersLeft = lineLength;

		int currentColor = Gfx.getAlpha();
		// The renderer keeps its own state to avoid allocations.
		int[] cursor = breakCursor;
		for (int len = cursor.length; --len >= 0;
		)
		{
			cursor[len] = 0;
		}
		cursor[5] = -1;
		cursor[6] = defaultFont;
		cursor[7] = fontScale;
		int clipTop = Gfx.getClipY();
		int clipBottom = clipTop + Gfx.getClipHeight();
		while (nextBreak(cursor))
		{
			// Drawing stops once the character count from the last layout is used up. Icons and
			// images count as one character, as they do in emitLine.
			if (0 >= charactersLeft) break;
			boolean onScreen = true;
			// We have a break, so do the drawing
			int opOffset = cursor[15];
			int type = cursor[4];

			int lineX = xPos + cursor[0];
			int lineY = yPos + cursor[1];
			int lineHeight = cursor[3];

			Gfx.touchBackend();
			int drawMode = Gfx.getRenderer();
			if (drawMode == 1)
			{
				// Skip anything that's offscreen
				onScreen =
					((lineY + lineHeight) >= clipTop) &&
					(lineY < clipBottom);
			}

			int[] thisOp = (int[])ops.get(opOffset);
			int opArg = thisOp[1];
			String bit = null;
			switch (type)
			{
			case 0:
				bit = Resources.getString(opArg);
				break;
			case 9:
				bit = (String)strings.get(opArg);
				break;

			case 3: // color
				Gfx.setColorAndAlpha(currentColor, opArg);
				break;

			case 1: // icon
				if (onScreen)
				{
					if (opArg > 0)
					{
						Gfx.drawImage(opArg, lineX, lineY);
					}
				}
				charactersLeft--;
				break;

			case 2: // image
				charactersLeft--;
				break;
			}

			if (onScreen && bit != null)
			{
				int fontSize = bit.length();
				int opStart = cursor[16];
				int opEnd = cursor[9];
				int opLimit = cursor[11];
				if (opOffset == opEnd) opEnd = opLimit;
				else opEnd = fontSize;
				int len = opEnd - opStart;
				// If there are more characters here than remain,
				// prune this list of characters
				if (charactersLeft < len)
				{
					len = charactersLeft;
				}

				Gfx.drawSubstring(cursor[6], bit, opStart,
					len, lineX, lineY);
				charactersLeft -= len;
			}
		}
	}

	public final String toString()
	{
		return super.toString();
	}
}
