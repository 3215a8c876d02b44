/*
 * Maps numeric ids to resources in the jar at '/' plus a type letter plus the id, and caches
 * strings. initTables must run first: it reads the group table, whose 6-int rows hold start ids
 * per group, with field 1 for strings and field 2 for sprites, plus the group flags. Strings are
 * loaded a whole group at a time from '/t' plus the group number, as UTF entries in id order.
 * Resource type 1 is strings, types 2 and 4 are images and fonts handed to Gfx, and type 3 only
 * notifies SoundChannelPool.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Resources {
	/**
	 * Index 0 gives 'b' for binary data, 1 't' for string groups, 4 'f' for fonts and 5 'x' for
	 * int arrays.
	 */
	private static final char[] resourcePrefixes = "btisfxa".toCharArray();
	private static String[] stringCache;
	private static int[] groupTable;

	public static boolean isValidType(int resourceType) {
		if (resourceType == 2 || resourceType == 3 || resourceType == 1 || resourceType == 4)
			return true;
		else
			return false;
	}

	/**
	 * Type 3 and unknown types always count as loaded.
	 */
	public static boolean isLoaded(int resourceType, int resourceId) {
		switch (resourceType) {
		case 1:
			if (stringCache[resourceId] != null)
				return true;
			return false;
		case 2:
			return Gfx.hasImage(resourceId);
		case 4:
			return Gfx.hasFont(resourceId);
		case 3:
			return true;
		default:
			return true;
		}
	}

	public static void load(int resourceType, int resourceId) {
		switch (resourceType) {
		default:
			break;
		case 2: // '\002'
			Gfx.loadImage(resourceId);
			break;
		case 3: // '\003'
			SoundChannelPool.onResourcesLoaded();
			break;
		case 4: // '\004'
			Gfx.loadFont(resourceId);
			break;
		case 1: // '\001'
			if (stringCache[resourceId] == null) {
				int group;
				// groupTable holds rows of 6 ints. Field 1 of a row is its first string id, and
				// the next row's field 1 ends that range. With starts 0, 4 and 9, id 5 falls in
				// group 1, so ids 4 to 8 are all read from "/t1" in one pass.
				for (group = 0; resourceId >= groupTable[group * 6 + 1 + 6]; group++) { }
				// An IOException ends the read; strings not yet read stay null, so isLoaded stays
				// false and a later load reads the group again.
				try {
					String resourcePath = (new StringBuffer()).append('/').append(resourcePrefixes[1]).append(group).toString();
					DataInputStream resourceStream = new DataInputStream(Resources.class.getResourceAsStream(resourcePath));
					int indexOffset = group * 6 + 1;
					int indexStart = groupTable[indexOffset];
					int indexEnd = groupTable[indexOffset + 6];
					do {
						if (indexStart >= indexEnd)
							break;
						stringCache[indexStart++] = resourceStream.readUTF();
					} while (true);
					resourceStream.close();
				} catch (IOException e) { }
			}
			break;
		}
	}

	public static void unload(int resourceType, int resourceId) {
		switch (resourceType) {
		default:
			break;
		case 2: // '\002'
			Gfx.unloadImage(resourceId);
			break;
		case 3: // '\003'
			SoundChannelPool.onResourcesUnloaded();
			break;
		case 4: // '\004'
			Gfx.unloadFont(resourceId);
			break;
		case 1: // '\001'
			stringCache[resourceId] = null;
			break;
		}
	}

	/**
	 * Steps through the ids of resourceType in a group, from that row's field up to the same field
	 * of the next row. 0 both starts and ends the walk, and id 0 is skipped: for the range 0 to 3,
	 * successive calls give 1, 2, then 0.
	 */
	public static int findNextIndex(int group, int resourceType, int currentIndex) {
		int rowOffset = group * 6;
		int rangeStart = groupTable[rowOffset + resourceType];
		int rangeEnd = groupTable[rowOffset + resourceType + 6];
		if (currentIndex == 0) {
			currentIndex = rangeStart;
			if (rangeStart == 0)
				currentIndex++;
		} else {
			currentIndex++;
		}
		if (currentIndex >= rangeEnd)
			return 0;
		else
			return currentIndex;
	}

	public static String getString(int textId) {
		String cached;
		// A miss loads all strings of its group; the result is null if this string could not be read.
		if ((cached = stringCache[textId]) == null) {
			int group;
			for (group = 0; textId >= groupTable[group * 6 + 1 + 6]; group++) { }
			try {
				String resourcePath = (new StringBuffer()).append('/').append(resourcePrefixes[1]).append(group).toString();
				DataInputStream resourceStream = new DataInputStream(Resources.class.getResourceAsStream(resourcePath));
				int indexOffset = group * 6 + 1;
				int indexStart = groupTable[indexOffset];
				int indexEnd = groupTable[indexOffset + 6];
				do {
					if (indexStart >= indexEnd)
						break;
					stringCache[indexStart++] = resourceStream.readUTF();
				} while (true);
				resourceStream.close();
			} catch (IOException e) { }
			return stringCache[textId];
		} else {
			return cached;
		}
	}

	public static byte[] readBytes(int dataId) {
		String resourcePath = (new StringBuffer()).append('/').append(resourcePrefixes[0]).append(dataId).toString();
		DataInputStream resourceStream = new DataInputStream(Resources.class.getResourceAsStream(resourcePath));
		try {
			// The stream holds a 4-byte length and then that many bytes; an IOException gives
			// null.
			byte[] rawData = new byte[resourceStream.readInt()];
			resourceStream.readFully(rawData);
			resourceStream.close();
			return rawData;
		} catch (IOException e) {
			return null;
		}
	}

	public static int[] readIntArray(int arrayId) {
		String resourcePath = (new StringBuffer()).append('/').append(resourcePrefixes[5]).append(arrayId).toString();
		return readIntsFromPath(resourcePath);
	}

	public static int[] readIntsFromPath(String resourcePath) {
		InputStream rawStream;
		if ((rawStream = Resources.class.getResourceAsStream(resourcePath)) == null)
			return null;
		DataInputStream resourceStream = new DataInputStream(rawStream);
		try {
			int intCount;
			// The header int is a byte count, so 24 gives 6 ints. A missing resource or an
			// IOException returns null.
			int[] intData = new int[intCount = resourceStream.readInt() >> 2];
			for (int idx = 0; idx < intCount; idx++)
				intData[idx] = resourceStream.readInt();
			resourceStream.close();
			return intData;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Must run before any string lookup; the string cache holds the ids below the last row's field 1.
	 */
	public static void initTables() {
		String groupTablePath = (new StringBuffer()).append('/').append(resourcePrefixes[0]).append(1).toString();
		groupTable = Resources.readIntsFromPath(groupTablePath);
		// Sized by field 1 of the last row, which ends the last string group.
		stringCache = new String[groupTable[groupTable.length - 6 + 1]];
		String groupFlagsPath = (new StringBuffer()).append('/').append(resourcePrefixes[0]).append(2).toString();
		GroupFlags.flags = Resources.readIntsFromPath(groupFlagsPath);
	}

	public static InputStream openStream(int prefixIndex, int resourceId) {
		String resourcePath = (new StringBuffer()).append('/').append(resourcePrefixes[prefixIndex]).append(resourceId).toString();
		return Resources.class.getResourceAsStream(resourcePath);
	}

	public static String getFontPath(int fontId) {
		return (new StringBuffer()).append('/').append(resourcePrefixes[4]).append(fontId).toString();
	}

	/**
	 * Finds the group of a sprite id, with the same scan as for strings but over field 2.
	 */
	public static int findSpriteGroup(int index) {
		int group;
		for (group = 0; index >= groupTable[group * 6 + 2 + 6]; group++) { }
		return group;
	}

}
