/*
 * Base for sound channels that hold a Player; volume is 16.16 fixed point, and SoundPlayer turns
 * 0x10000 into the full level of 100.
 */
import javax.microedition.media.Player;

public abstract class SoundChannel {

	public abstract void load(int soundIndex);
	public abstract void play();
	public abstract void stop();
	public abstract void close();
	public abstract boolean isPlaying();

	public boolean looping;
	public Player player;
	public int volume = 0x10000;
	public int soundId;

	/**
	 * Makes later {@link SoundChannel#play} calls loop the sound indefinitely.
	 **/
	public final void enableLooping() {
		looping = true;
	}
}
