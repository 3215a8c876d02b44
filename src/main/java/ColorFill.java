/**
 * ColorFill fills its bounds with a solid color. Its size is taken from
 * an optional node.
 */
public final class ColorFill implements Drawable
{

	/**
	 * Colour as 0xAARRGGBB; a zero alpha byte is drawn as opaque RGB.
	 */
	private int color;
	private Node sizeSource;

	/**
	 * Leaves color 0 and no node, so the fill reports size 0 and draws opaque black.
	 */
	public ColorFill()
	{
	}

	/**
	 * Computes the base 2 logarithm by a binary search over the bits.
	 * 
	 * @param n The value to perform the log on.
	 * @return The base 2 log, or -1 for 0.
	 */
	public static int log2(int n)
	{
		// Special case for 0
		if (n == 0)
		{
			return -1;
		}

		// Iterate through the value
		int mask = 0xffff0000;
		// count gathers the answer bit by bit: 16 first, then 8, 4, 2 and 1. The mask always
		// covers every bit above the one being tested, because >>= on an int keeps the sign bits
		// set. Example: log2(256) is 8, log2(300) is also 8, and any negative n gives 31.
		int count = 0;

		for (int inc = 16; inc > 0; inc >>= 1)
		{
			if ((n & mask) == 0)
				mask >>= (inc / 2);

			else
			{
				mask <<= (inc / 2);
				count |= inc;
			}
		}

		return count;
	}

	public ColorFill(int color)
	{
		this.color = color;
	}

	public ColorFill(Node sizeSource)
	{
		// Default RGB color, with an alpha of zero, used for node-sized fills.
		color = 0x2f7f6d;
		this.sizeSource = sizeSource;
	}

	@Override
	public final int getWidth()
	{
		// The size comes from the node's bounds[2] and bounds[3] when a node is present.
		return sizeSource != null ? sizeSource.bounds[2] : 0;
	}

	@Override
	public final int getHeight()
	{
		return sizeSource != null ? sizeSource.bounds[3] : 0;
	}

	@Override
	public final void draw(int x, int y, int width, int height)
	{
		// Fill with the color, restoring the previous color afterwards
		int savedColor = Gfx.getArgb();
		// Zero alpha bits mean the value is plain RGB, so it is drawn opaque.
		if ((color & 0xff000000) == 0)
			Gfx.setRgbColor(color);
		else
			Gfx.setArgbColor(color);

		// Fills the size passed in, not getWidth or getHeight.
		Gfx.fillRect(x, y, width, height);

		// The earlier color is restored as ARGB so that its alpha is kept.
		Gfx.setArgbColor(savedColor);
	}

}
