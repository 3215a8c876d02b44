/**
 * Filled from "/b2", one int per resource group row, by Resources.initTables and null until then.
 */
public final class GroupFlags {
	/**
	 * Indexing this before Resources.initTables runs throws NullPointerException, because the
	 * field starts null.
	 */
	public static int[] flags;

}
