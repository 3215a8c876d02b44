/**
 * Holds up to eight sound channels in slots addressed by index. allocatePlayer puts a new
 * SoundPlayer in the first free slot and returns its index, or -1 when all are taken; any other
 * call on an empty slot only runs Platform.onIdle, and isPlaying then reports false. closePlayer
 * closes the channel and frees its slot. getMimeType reads the media table '/x1' once and maps the
 * low four bits of an entry to a MIME type, with null for other codes.
 */
public final class SoundChannelPool {
	private static SoundChannel[] channels;
	private static int[] mediaTypes;

	public static int allocatePlayer() {
		for (int slot = 0; slot < channels.length; slot++)
			if (channels[slot] == null) {
				channels[slot] = new SoundPlayer();
				return slot;
			}

		return -1;
	}

	public static void closePlayer(int index) {
		SoundChannel channel;
		if ((channel = channels[index]) == null) {
			Platform.onIdle();
		} else {
			channel.close();
			channels[index] = null;
		}
	}

	public static void loadSound(int index, int soundId) {
		SoundChannel channel;
		if ((channel = channels[index]) == null)
			Platform.onIdle();
		else
			channel.load(soundId);
	}

	public static String getMimeType(int mediaId) {
		if (mediaTypes == null)
			mediaTypes = Resources.readIntArray(1);
		// Example: an entry of 0x12 has low bits 2 and gives audio/x-wav.
		switch (mediaTypes[mediaId] & 0xf) {
		case 1: // '\001'
			return "audio/midi";

		case 2: // '\002'
			return "audio/x-wav";

		case 3: // '\003'
			return "audio/mpeg";

		case 4: // '\004'
			return "audio/mp4";

		case 5: // '\005'
			return "audio/ogg";

		default:
			return null;
		}
	}

	public static void startPlayer(int index) {
		SoundChannel channel;
		if ((channel = channels[index]) == null)
			Platform.onIdle();
		else
			channel.play();
	}

	public static void stopPlayer(int index) {
		SoundChannel channel;
		if ((channel = channels[index]) == null)
			Platform.onIdle();
		else
			channel.stop();
	}

	public static boolean isPlaying(int index) {
		SoundChannel channel;
		if ((channel = channels[index]) == null) {
			Platform.onIdle();
			return false;
		} else {
			return channel.isPlaying();
		}
	}

	public static void enableLooping(int index) {
		SoundChannel channel;
		if ((channel = channels[index]) == null)
			Platform.onIdle();
		else
			channel.enableLooping();
	}

	protected static void onResourcesLoaded() {
	}

	protected static void onResourcesUnloaded() {
	}

	static {
		channels = new SoundChannel[8];
	}
}
