public final class Settings2 {
	public static boolean musicOn;
	public static int unlockedFlags;
	public static boolean vibrateOn;
	private static byte[] slotValues = new byte[6];
	public static int achievementFlags;

	public static void load() {
		musicOn = true;
		unlockedFlags = 0;
		achievementFlags = 0;
		for (int s = 0; s < 6; s++)
			slotValues[s] = 0;
		ByteCursor b = new ByteCursor();
		// 16 bytes: two booleans, two ints and six slot bytes; other sizes keep defaults.
		if (Storage.loadRecord(2, b) && b.length - b.position == 16) {
			musicOn = b.getBoolean();
			unlockedFlags = b.getInt();
			vibrateOn = b.getBoolean();
			achievementFlags = b.getInt();
			for (int i = 0; i < 6; i++)
				slotValues[i] = b.data[b.position++];
		}
	}

	public static void save() {
		ByteCursor b = new ByteCursor();
		b.writeBoolean(musicOn);
		b.writeInt(unlockedFlags);
		b.writeBoolean(vibrateOn);
		b.writeInt(achievementFlags);
		for (int s = 0; s < 6; s++)
			b.writeByte(slotValues[s]);
		b.length = b.position;
		b.position = 0;
		Storage.saveRecord(2, b);
	}

	/**
	 * Turning music off releases the player and silences slots before saving.
	 */
	public static void toggleMusic() {
		musicOn = !musicOn;
		if (!musicOn) {
			MusicPlayer.release();
			SoundManager.silenceSlots();
		}
		save();
	}

	/**
	 * Saves only when the flag was not already set, avoiding redundant writes.
	 */
	public static void setFlag(int id) {
		int flags = unlockedFlags | (1 << id);
		if (flags != unlockedFlags) {
			unlockedFlags = flags;
			save();
		}
	}

	public static void setAchievement(int lvl) {
		int flags = achievementFlags | (1 << lvl);
		if (flags != achievementFlags) {
			achievementFlags = flags;
			save();
		}
	}

	public static byte getSlot(int slot) {
		return slotValues[slot];
	}

	public static void setSlot(int slot, byte val) {
		if (slotValues[slot] != val) {
			slotValues[slot] = val;
			save();
		}
	}
}
