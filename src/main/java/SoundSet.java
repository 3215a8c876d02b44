/**
 * Four rows of sound ids for one block material; the kind of hit picks the row, and a random
 * id in it is played. A row may be null.
 */
public final class SoundSet
{

	/**
	 * Indexed as sounds[row][i]; stays null when the no-argument constructor is used.
	 */
	public int[][] sounds;

	public SoundSet()
	{
	}

	public SoundSet(int[] row0, int[] row1, int[] row2, int[] row3)
	{
		// The rows are stored as given, not copied.
		sounds = new int[4][];

		sounds[0] = row0;
		sounds[1] = row1;
		sounds[2] = row2;
		sounds[3] = row3;
	}
}
