public final class ListRegistry {
	public static ObjectList pendingList = new ObjectList();

	public static ObjectList readyList = new ObjectList();

	public static ObjectList doneList = new ObjectList();

	public static ObjectList spareList = new ObjectList();

	public static int[] indexMap;

	/**
	 * Appends the settings object to the pending list. reset() swaps in a fresh list, so a caller
	 * holding the old list reference will not see later additions.
	 */
	public static void addPending(DataNode l) {
		ObjectList list;
		(list = pendingList).add(l);
	}

	public static void addReady(DataNode l) {
		ObjectList list;
		(list = readyList).add(l);
	}

	public static void addDone(DataNode l) {
		ObjectList list;
		(list = doneList).add(l);
	}

	/**
	 * Replaces three of the lists with new empty ones. spareList and indexMap are left as they
	 * were.
	 */
	public static void reset() {
		pendingList = new ObjectList();
		readyList = new ObjectList();
		doneList = new ObjectList();
	}

	public static void setIndexMap(int[] l) {
		indexMap = l;
	}
}
