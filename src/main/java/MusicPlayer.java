/**
 * Keeps one looping music channel from SoundChannelPool plus a mode number that is also the sound
 * id loaded into it. playMusic starts mode 4, while stopMusic and release close the channel.
 * saveAndStop records the current mode in pendingMode before closing, and applyPending later
 * restarts that mode. stopMusic, playMusic and applyPending do nothing while Preferences.musicOn
 * is false.
 */
public final class MusicPlayer {
    /**
     * -1 means no player is allocated; an allocated player is reused when the mode changes instead
     * of being allocated again.
     */
    private static int channel = -1;
    private static int currentMode = 0;
    private static int pendingMode = 0;

    public static void init() {
    }

    public static void stopMusic() {
        // Music calls do nothing while music is off, so mode and channel are left unchanged.
        if (!Preferences.musicOn) {
            return;
        }
        if (currentMode == 0) {
            return;
        }
        currentMode = 0;
        if (channel != -1) {
            SoundChannelPool.stopPlayer(channel);
            SoundChannelPool.closePlayer(channel);
        }
        channel = -1;
        currentMode = 0;
    }

    public static void playMusic() {
        if (!Preferences.musicOn) {
            return;
        }
        if (currentMode == 4) {
            return;
        }
        currentMode = 4;
        if (channel == -1) {
            channel = SoundChannelPool.allocatePlayer();
        }
        SoundChannelPool.loadSound(channel, currentMode);
        SoundChannelPool.enableLooping(channel);
        SoundChannelPool.startPlayer(channel);
    }

    public static void release() {
        if (channel != -1) {
            SoundChannelPool.stopPlayer(channel);
            SoundChannelPool.closePlayer(channel);
        }
        channel = -1;
        currentMode = 0;
    }

    public static void applyPending() {
        if (!Preferences.musicOn) {
            return;
        }
        if (pendingMode == 0) {
            return;
        }
        int mode = pendingMode;
        if (Preferences.musicOn) {
            if (currentMode == mode) {
                // no-op
            } else {
                currentMode = mode;
                // Modes outside 1..33 close the channel instead of loading a sound, so a pending
                // mode of 34 ends with channel -1 and currentMode 0.
                if (mode <= 0 || mode >= 34) {
                    if (channel != -1) {
                        SoundChannelPool.stopPlayer(channel);
                        SoundChannelPool.closePlayer(channel);
                    }
                    channel = -1;
                    currentMode = 0;
                } else {
                    if (channel == -1) {
                        channel = SoundChannelPool.allocatePlayer();
                    }
                    SoundChannelPool.loadSound(channel, currentMode);
                    SoundChannelPool.enableLooping(channel);
                    SoundChannelPool.startPlayer(channel);
                }
            }
        }
        // The pending mode is cleared only when music is on; with music off the early return keeps
        // it for a later call.
        pendingMode = 0;
    }

    public static void saveAndStop() {
        // Saving the mode before resetting it to 0 lets applyPending restore it; saving while
        // nothing plays stores 0, which applyPending ignores.
        pendingMode = currentMode;
        if (channel != -1) {
            SoundChannelPool.stopPlayer(channel);
            SoundChannelPool.closePlayer(channel);
        }
        channel = -1;
        currentMode = 0;
    }
}
