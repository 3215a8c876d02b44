/**
 * Turns an object name into its registered id and fills ObjectIdTable on first use; a null or
 * unknown name gives 0. It binary-searches the keys by hashCode, which assumes they are ordered by
 * hash, then checks equals at the slot it lands on.
 */
public final class NameIdLookup {

    public static int lookupId(String name) {
        if (ObjectIdTable.registry.keys.size <= 0) {
            ObjectIdTable.registerObjectIds();
        }

        if (name == null) {
            return 0;
        }

        ObjectIntMap lookup = ObjectIdTable.registry;
        Object[] keys = lookup.keys.elements;
        int keyCount = lookup.keys.size;

        int low = -1;
        int high = keyCount;

        while (high - low > 1) {
            int mid = (high + low) / 2;
            if (keys[mid].hashCode() < name.hashCode()) {
                low = mid;
            } else {
                high = mid;
            }
        }

        int index = (high == keyCount) ? ~keyCount : (keys[high].equals(name) ? high : ~high);
        if (index < 0) {
            return 0;
        }

        return lookup.values.values[index];
    }
}
