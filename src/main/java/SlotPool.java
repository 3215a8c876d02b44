/**
 * Holds four placeholder objects made by the constructor.
 */
public final class SlotPool {
    Object[] slots = new Object[4];

    public SlotPool() {
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Object();
        }
    }
}
