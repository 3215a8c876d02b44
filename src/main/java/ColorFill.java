/**
 * ColorFill fills its bounds with a solid color. Its size is taken from
 * an optional node.
 */
public final class ColorFill implements Sized
{

	private int tint;
	private Node image;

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

	public ColorFill(int image)
	{
		this.tint = image;
	}

	public ColorFill(Node drawable)
	{
		// Default RGB tint, with an alpha of zero, used for node-sized sprites.
		tint = 0x2f7f6d;
		this.image = drawable;
	}

	@Override
	public final int getWidth()
	{
		// The size comes from the node's bounds[2] and bounds[3] when a node is present.
		return image != null ? image.bounds[2] : 0;
	}

	@Override
	public final int getHeight()
	{
		return image != null ? image.bounds[3] : 0;
	}

	@Override
	public final void setBounds(int x, int y, int width, int height)
	{
		// Fill with the tint, restoring the previous color afterwards
		int color = Gfx.getArgb();
		// Zero alpha bits mean the value is plain RGB, so it is drawn opaque.
		if ((tint & 0xff000000) == 0)
			Gfx.setRgbColor(tint);
		else
			Gfx.setArgbColor(tint);

		Gfx.fillRect(x, y, width, height);

		// The earlier color is restored as ARGB so that its alpha is kept.
		Gfx.setArgbColor(color);
	}

}
