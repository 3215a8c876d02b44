/**
 * Character and number helpers for text layout and pointer events.
 */
public final class CharUtil {

	public static int parseInt(String s) {
		// No number property on this device gives 0.
		if (s == null) {
			return 0;
		}
		// A non-numeric string throws NumberFormatException.
		return Integer.parseInt(s);
	}

	/**
	 * Always returns false, whatever the character.
	 */
	public static boolean canBreakBefore(char c) {
		return false;
	}
}
