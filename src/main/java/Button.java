public class Button extends SpriteButton {

    /**
     * Sound id played on press; 0 plays nothing.
     */
    int clickSound;

    public Button(int spriteId, int actionCode) {
        super(spriteId, actionCode);
    }

    public int handlePointer(int state, int x, int y) {
        int sound = -1;

        // A release (state 65) plays no sound.
        if (state == 65) {
            if (this.pressed) {
                sound = 0;
            }
        }

        int result = super.handlePointer(state, x, y);

        // Checked after the superclass has handled the input, so a press (state 64) it accepted
        // plays the click sound.
        if (state == 64) {
            if (this.pressed) {
                sound = this.clickSound;
            }
        }

        if (sound > 0) {
            if (Preferences.musicOn) {
                if (sound > 0) {
                    SoundManager.play(sound);
                }
            }
        }
        return result;
    }

    /**
     * Action 67 gets sound 1, action 68 stays silent, any other action gets sound 2.
     */
    public static Button create(int spriteId, int actionCode) {
        Button button = new Button(spriteId, actionCode);
        if (button.actionCode == 67) {
            button.clickSound = 1;
        } else {
            if (button.actionCode != 68) {
                button.clickSound = 2;
            }
        }
        return button;
    }
}
