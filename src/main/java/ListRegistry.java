/**
 * The block, material and sprite size sections a level's blocks are built from.
 */
public final class ListRegistry {
	public static ObjectList blockLists = new ObjectList();

	public static ObjectList materialLists = new ObjectList();

	public static ObjectList spriteLists = new ObjectList();

	public static ObjectList baseBlockLists = new ObjectList();

	public static int[] eggSpriteSize;

	/**
	 * Appends a blocks section to blockLists. reset() swaps in a fresh list, so a caller
	 * holding the old list reference will not see later additions.
	 */
	public static void addBlocks(DataNode blocks) {
		blockLists.add(blocks);
	}

	public static void addMaterials(DataNode materials) {
		materialLists.add(materials);
	}

	public static void addSprites(DataNode sprites) {
		spriteLists.add(sprites);
	}

	/**
	 * Replaces three of the lists with new empty ones. baseBlockLists and eggSpriteSize are left as they
	 * were.
	 */
	public static void reset() {
		blockLists = new ObjectList();
		materialLists = new ObjectList();
		spriteLists = new ObjectList();
	}

	public static void setEggSpriteSize(int[] size) {
		eggSpriteSize = size;
	}
}
