/**
 * Global render switches shared across the program.
 */
public final class RenderConfig {
	public static boolean enabled = false;
	public static float[] scaleTable;
}
