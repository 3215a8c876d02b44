/**
 * An append-only store that hands out consecutive indices. pool[0] is a one-int count and pool[1]
 * the backing array, which add doubles when full (8, then 16, 32 and so on). get returns the item
 * stored at an index that add returned.
 */
public final class IndexedPool {
    public IndexedPool() {
        // slot 0 holds the item count, slot 1 the item storage
        pool = new Object[]{new int[1], new Object[8]};
    }

    public final int add(Object item) {
        if (((int[]) pool[0])[0] == ((Object[]) pool[1]).length) {
            final Object[] newStorage = new Object[((int[]) pool[0])[0] << 1];
            Platform.copyArray((Object[]) pool[1], 0, newStorage, 0, ((int[]) pool[0])[0]);
            pool[1] = newStorage;
        }
        int idx = ((int[]) pool[0])[0];
        ((Object[]) pool[1])[idx] = item;
        ((int[]) pool[0])[0]++;
        return idx;
    }

    public final Object get(int i) {
        return ((Object[]) pool[1])[i];
    }

    public Object[] pool;
}
