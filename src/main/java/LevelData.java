/**
 * Level counts per episode and the play options. GameApp fills levelCounts at start;
 * OptionsScreen writes the options.
 */
public final class LevelData {
	public static int[] levelCounts;

	public static boolean showTrail = true;
	public static boolean showFeathers = true;
	public static boolean showMaterials = true;
	public static boolean showScores = true;
	public static boolean useFilters = true;
	public static boolean showPlaceholder = true;
	public static boolean showBackground = true;

	/**
	 * Index of the Ctrl option in OptionsScreen: 0 Normal, 1 Extended, 2 Fullscreen.
	 */
	public static int inputMode;
	public static int velocityIterations = 10;
	public static int positionIterations = 10;
}
