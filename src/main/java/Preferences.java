/**
 * Keeps settings as statics persisted in record 2: music and vibrate switches, bit flags for seen
 * help cards and stories, and a page byte for each of six worlds. load resets the defaults and
 * then overlays the record only if it has exactly 16 bytes. Setters save only when a value
 * actually changes; toggleMusic always saves.
 */
public final class Preferences {
	public static boolean musicOn;
	public static int helpSeenFlags;
	public static boolean vibrateOn;
	private static byte[] worldPages = new byte[6];
	public static int storySeenFlags;

	public static void load() {
		musicOn = true;
		helpSeenFlags = 0;
		storySeenFlags = 0;
		for (int s = 0; s < 6; s++)
			worldPages[s] = 0;
		ByteCursor b = new ByteCursor();
		// 16 bytes: two booleans, two ints and six page bytes; other sizes keep defaults.
		if (Storage.loadRecord(2, b) && b.length - b.position == 16) {
			musicOn = b.readBoolean();
			helpSeenFlags = b.readInt();
			vibrateOn = b.readBoolean();
			storySeenFlags = b.readInt();
			for (int i = 0; i < 6; i++)
				worldPages[i] = b.data[b.position++];
		}
	}

	public static void save() {
		ByteCursor b = new ByteCursor();
		b.writeBoolean(musicOn);
		b.writeInt(helpSeenFlags);
		b.writeBoolean(vibrateOn);
		b.writeInt(storySeenFlags);
		for (int s = 0; s < 6; s++)
			b.writeByte(worldPages[s]);
		b.length = b.position;
		b.position = 0;
		Storage.saveRecord(2, b);
	}

	public static void toggleMusic() {
		musicOn = !musicOn;
		// Turning music off releases the player and silences the sound slots at once.
		if (!musicOn) {
			MusicPlayer.release();
			SoundManager.silenceSlots();
		}
		save();
	}

	public static void markHelpSeen(int card) {
		// One bit per card, so card 3 adds 8. The bit is not a valid flag for cards 32 and above.
		int flags = helpSeenFlags | (1 << card);
		if (flags != helpSeenFlags) {
			helpSeenFlags = flags;
			save();
		}
	}

	public static void markStorySeen(int episode) {
		int flags = storySeenFlags | (1 << episode);
		if (flags != storySeenFlags) {
			storySeenFlags = flags;
			save();
		}
	}

	public static byte getWorldPage(int world) {
		return worldPages[world];
	}

	public static void setWorldPage(int world, byte page) {
		if (worldPages[world] != page) {
			worldPages[world] = page;
			save();
		}
	}
}
