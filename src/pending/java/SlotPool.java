public final class SlotPool {
    Slot[] slots = new Slot[4];

    public SlotPool() {
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Slot();
        }
    }
}
