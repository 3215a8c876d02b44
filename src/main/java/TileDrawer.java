/**
 * TileDrawer tiles an image over its bounds, clipped to them.
 */
public final class TileDrawer implements Drawable
{

	private int width;
	private int height;
	private int tileImage;

	public TileDrawer()
	{
	}

	/**
	 * Creates a new TileDrawer of the specified height.
	 * 
	 * @param height The height of the drawer.
	 */
	public TileDrawer(int height)
	{
		// Initialize fields
		width = -1;
		this.height = -1;
		// This image index is passed to Gfx as the tile image.
		tileImage = 282;

		// The width is fixed at 11 whatever the height.
		this.width = 11;
		this.height = height;
	}

	@Override
	public final int getWidth()
	{
		return width > 0 ? width : 0;
	}

	@Override
	public final int getHeight()
	{
		return height > 0 ? height : 0;
	}

	@Override
	public final void draw(int x, int y, int width, int height)
	{
		// Save current clip
		ScissorStack.pushClip();

		// Clip to the bounds
		Gfx.setClip(x, y, width, height);

		// Tile size
		int tr = Gfx.getImageWidth(tileImage);
		int tb = Gfx.getImageHeight(tileImage);

		// Draw the tiles in contiguous rows and columns
		for (int ty = 0; ty < height; ty += tb)
		{
			for (int tx = 0; tx < width; tx += tr)
			{
				Gfx.drawImage(tileImage, x + tx, y + ty);
			}
		}

		// Restore clip
		ScissorStack.popClip();
	}

	public static void clearArray(int[] array)
	{
		// Iterate array
		for (int i = array.length; --i >= 0;)
		{
			// Default to zero
			array[i] = 0;
		}
	}

}
