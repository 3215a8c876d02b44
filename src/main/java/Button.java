public class Button extends SpriteButton {

    /**
     * Sound id played on release; 0 plays nothing.
     */
    int kind;

    public Button(int drawable_id, int action_code) {
        super(drawable_id, action_code);
    }

    public int handlePointer(int state, int x, int y) {
        int selected = -1;

        // A drag starting with state 65 clears the selection, so a press never plays a sound.
        if (state == 65) {
            if (this.dragging) {
                selected = 0;
            }
        }

        int result = super.handlePointer(state, x, y);

        // Checked after the superclass has handled the input, so release sound uses the drag flag
        // it left set.
        if (state == 64) {
            if (this.dragging) {
                selected = this.kind;
            }
        }

        if (selected > 0) {
            if (Preferences.musicOn) {
                int id = selected;
                if (id > 0) {
                    SoundManager.play(id);
                }
            }
        }
        return result;
    }

    /**
     * Action 67 gets sound 1, action 68 stays silent, any other action gets sound 2.
     */
    public static Button create(int drawableId, int actionCode) {
        Button button = new Button(drawableId, actionCode);
        if (button.actionCode == 67) {
            button.kind = 1;
        } else {
            if (button.actionCode != 68) {
                button.kind = 2;
            }
        }
        return button;
    }
}
