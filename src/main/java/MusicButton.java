/**
 * Button with action code 68 that turns music on and off; 68 gives clickSound 0, so Button plays
 * no click for it.
 */
public final class MusicButton extends Button {
    public MusicButton() {
        super(280, 68);
        if (this.actionCode == 67) this.clickSound = 1;
        else {
            if (this.actionCode != 68) {
                this.clickSound = 2;
            }
        }
    }

    /**
     * While music is off, sprite 281 is drawn over the button at its top-left corner.
     */
    public final void drawAt(int x, int y) {
        super.drawAt(x, y);
        if (!Preferences.musicOn) {
            Control.tmpBounds[0] = x + this.bounds[0];
            Control.tmpBounds[1] = y + this.bounds[1];
            Control.tmpBounds[2] = this.bounds[2];
            Control.tmpBounds[3] = this.bounds[3];
            Gfx.drawImage(281, Control.tmpBounds[0], Control.tmpBounds[1]);
        }
    }

    /**
     * Music is toggled only when the superclass reports this button's action code. Turning it on
     * allocates sound slots, plays sound 3, and starts music only if the current scene has id 2.
     * Turning it off releases the player and silences the slots.
     */
    public final int handlePointer(int state, int x, int y) {
        final int action = super.handlePointer(state, x, y);
        if (action == this.actionCode) {
            Preferences.toggleMusic();
            if (Preferences.musicOn) {
                SoundManager.allocateSlots();
                SoundManager.play(3);
                if (GameBase.game.getCurrentScene().id == 2) MusicPlayer.playMusic();
            } else {
                MusicPlayer.release();
                SoundManager.silenceSlots();
            }
        }
        return action;
    }
}
