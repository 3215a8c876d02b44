/**
 * Text button that steps to its next text each time it is activated; its action code is 128.
 */
public final class ToggleOption extends TextButton {
    private String[] texts;
    private int selected;

    /**
     * texts needs at least one entry; the first is shown until setSelected.
     */
    public ToggleOption(String[] texts) {
        super(128, texts[0]);
        this.texts = texts;
    }

    public final void setSelected(int selected) {
        // selected must be a valid index into texts.
        this.selected = selected;
        this.text = texts[selected];
    }

    public final int getSelected() {
        return selected;
    }

    public final int handlePointer(int code, int x, int y) {
        int result = super.handlePointer(code, x, y);
        if (result == this.actionCode) {
            // Wraps around after the last text, so with 3 texts index 2 goes to 0.
            selected = (selected + 1) % texts.length;
            this.text = texts[selected];
        }
        return result;
    }
}
