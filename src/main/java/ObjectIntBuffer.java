/**
 * Pairs an ObjectList of keys with an IntList of values; clear nulls each key slot and resets both
 * counts to zero.
 */
public final class ObjectIntBuffer {
	public ObjectList keys = new ObjectList();
	public IntList values = new IntList();

	public final void clear() {
		for (final ObjectList list = this.keys; list.size > 0;) {
			if (list.size != 0) {
				--list.size;
				list.elements[list.size] = null;
			}
		}
		this.values.size = 0;
	}
}
