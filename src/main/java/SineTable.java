/**
 * A 512-entry sine table over one full turn, built once at start.
 */
public final class SineTable {
	public static boolean built = false;
	/**
	 * Has 512 entries once built is true. Read it only after that.
	 */
	public static float[] values;
}
