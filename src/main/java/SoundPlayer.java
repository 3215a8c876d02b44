import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a single pre-recorded sound through a media player.
 */
public final class SoundPlayer extends SoundChannel {

	/**
	 * Stop any previously-playing sound and dispose the resources used.
	 */
	public final void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	/**
	 * Closes any previous player first, so a channel never holds two. Prefetching makes the later
	 * start quick.
	 */
	public final void load(int soundIndex) {
		if (player != null) {
			player.close();
			player = null;
		}

		InputStream in = Resources.openStream(3, soundIndex);
		// Without a stream the channel stays silent.
		if (in == null) return;

		try {
			// On failure player ends null and soundId keeps its old value.
			player = Manager.createPlayer(in, SoundChannelPool.getMimeType(soundIndex));
			player.prefetch();
			this.soundId = soundIndex;
			return;
		} catch (IOException ioe) {
			// No sound this session.
		} catch (MediaException me) {
			// No sound this session.
		} catch (IllegalArgumentException iae) {
			// MicroEmulator throws this instead of MediaException on a host with no audio line.
		}

		if (player != null) {
			player.close();
			player = null;
		}
		try { in.close(); } catch (IOException ioe) { }
	}

	/**
	 * A sound that is already playing restarts from its beginning.
	 */
	public final void play() {
		if (player != null && player.getState() == Player.STARTED) {
			try {
				player.stop();

				// Rewind
				player.setMediaTime(0);
			} catch (MediaException me) {
				if (player != null) {
					player.close();
					player = null;
				}
			}
		}

		// Sound id 0 is never played.
		if (player != null && soundId > 0) {
			try {
				// A loop count of -1 repeats until stopped.
				player.setLoopCount(looping ? -1 : 1);

				if (soundId > 0 && player != null && player.getState() != Player.UNREALIZED) {
					VolumeControl c = (VolumeControl) player.getControl("VolumeControl");
					// Maps 16.16 volume to the 0 to 100 level, e.g. 0x8000 becomes 50.
					if (c != null) c.setLevel(volume * 100 / 65536);
				}

				player.start();
			} catch (MediaException me) {
				// Give up on this player.
				player.close();
				player = null;
			}
		}
	}

	/**
	 * Stop this sound and rewind.
	 */
	public final void stop() {
		if (player != null && player.getState() == Player.STARTED) {
			try {
				player.stop();

				// Rewind
				player.setMediaTime(0);
			} catch (MediaException me) {
				if (player != null) {
					player.close();
					player = null;
				}
			}
		}
	}

	/**
	 * Returns true if a player exists and is not in the prefetched state.
	 */
	public final boolean isPlaying() {
		// A stopped player returns to PREFETCHED, so after stop this is false.
		return player != null && player.getState() != Player.PREFETCHED;
	}
}
