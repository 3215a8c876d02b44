/**
 * Filled from "/b2" by Resources.initTables and null until then.
 */
public final class DataTables2 {
	public static int[] offsets;

}
