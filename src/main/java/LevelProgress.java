/**
 * Tracks stars and best scores for 270 levels in static arrays, where -1 stars means the level is
 * locked. load resets everything, unlocks the first level of each stage, loads Preferences, and
 * then overlays record 1 if it is valid. save writes the same layout back. updateLevel only raises
 * values, unlocks the next level, and saves when anything changed.
 */
public final class LevelProgress {
	public static byte[] stars = new byte[270];
	private static int[] scores = new int[270];
	public static boolean lastStageDone = false;
	public static int currentStage;

	public static void load() {
		for (int i = stars.length; --i >= 0;)
			stars[i] = -1;
		for (int i = scores.length; --i >= 0;)
			scores[i] = 0x0;
		Preferences.helpSeenFlags = 0;
		stars[0] = 0;
		int index = 0;
		// Stops one short of the last count so that index is always the first level of the next
		// stage; for example, counts of 45 unlock levels 45, 90 and so on.
		for (int i = 0; i < LevelData.levelCounts.length - 1; i++) {
			index += LevelData.levelCounts[i];
			if (stars[index] < 0)
				stars[index] = 0;
		}
		currentStage = 0;
		Preferences.load();
		ByteCursor b = new ByteCursor();
		// record 1: format version 5, then stars and score per level, then the current stage
		if (Storage.loadRecord(1, b) && b.length - b.position == 0x54e) {
			ByteCursor cur = b;
			// Reads a big-endian int by hand; a version other than 5 leaves the defaults in place.
			if (((b.data[cur.position++] & 0xff) << 24 | (cur.data[cur.position++] & 0xff) << 16 | (cur.data[cur.position++] & 0xff) << 8 | (cur.data[cur.position++] & 0xff)) == 5) {
				for (int i = 0; i < 270; i++) {
					stars[i] = b.data[b.position++];
					scores[i] = (b.data[(cur = b).position++] & 0xff) << 24 | (cur.data[cur.position++] & 0xff) << 16 | (cur.data[cur.position++] & 0xff) << 8 | (cur.data[cur.position++] & 0xff);
				}
				cur = b;
				int savedStage = (b.data[cur.position++] & 0xff) << 24 | (cur.data[cur.position++] & 0xff) << 16 | (cur.data[cur.position++] & 0xff) << 8 | (cur.data[cur.position++] & 0xff);
				currentStage = savedStage;
				TrackRenderer.setCurrentEpisode(savedStage);
			}
		}
	}

	public static void save() {
		ByteCursor b = new ByteCursor();
		b.writeInt(5);
		for (int i = 0; i < 270; i++) {
			b.writeByte(stars[i]);
			b.writeInt(scores[i]);
		}
		b.writeInt(currentStage);
		b.length = b.position;
		b.position = 0;
		Storage.saveRecord(1, b);
	}

	public static boolean isUnlocked(int level) {
		if (level < 0 || level >= 270 || stars[level] < 0)
			return false;
		return true;
	}

	public static int getStars(int level) {
		if (level < 0 || level >= 270)
			return 0;
		return stars[level];
	}

	public static int getScore(int level) {
		if (level < 0 || level >= 270)
			return 0;
		return scores[level];
	}

	public static boolean updateLevel(int level, int score, int starCount) {
		boolean updated = false;
		if (level >= 0 && level < 270) {
			if (score > scores[level]) {
				scores[level] = score;
				updated = true;
			}
			// A higher star count also unlocks the following level, unless that level is already
			// unlocked or this is the last level.
			if (starCount > stars[level]) {
				stars[level] = (byte)starCount;
				if (level + 1 < 270 && stars[level + 1] < 0)
					stars[level + 1] = 0;
				updated = true;
			}
			if (updated)
				save();
		}
		return updated;
	}

	public static String getLevelName(int level) {
		int offset = 0;
		int stage = 0;
		int start = 0;
		// Finds the stage containing level across the six stages; a level past them all falls back
		// to stage 0.
		for (int l = 0; l < 6; l++) {
			offset += LevelData.levelCounts[l];
			// For example, if the first stage has 45 levels, level 50 is found in stage 1 with
			// index 5, giving the name "2-6". A level beyond all six stages stays in stage 0 and
			// is named "1-(level+1)".
			if (level >= start && level < offset) {
				stage = l;
				break;
			}
			start = offset;
		}
		int stageStart = 0;
		for (int s = 0; s < stage && s < 6; s++) {
			stageStart += LevelData.levelCounts[s];
		}
		int indexInStage = level - stageStart;
		return "" + (stage + 1) + "-" + (indexInStage + 1);
	}

	public static int getStage() {
		return currentStage;
	}

	public static void setStage(int s) {
		currentStage = s;
		TrackRenderer.setCurrentEpisode(s);
	}
}
