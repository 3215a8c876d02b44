public final class Rows4
{

	public int[][] coords;

	public Rows4()
	{
	}

	public Rows4(int[] row0, int[] row1, int[] row2, int[] row3)
	{
		// The rows are stored as given, not copied.
		coords = new int[4][];

		coords[0] = row0;
		coords[1] = row1;
		coords[2] = row2;
		coords[3] = row3;
	}
}
