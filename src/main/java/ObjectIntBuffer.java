public final class ObjectIntBuffer {
	public ObjectList keys = new ObjectList();
	public IntList values = new IntList();

	public final void clear() {
		// Nulls each key slot from the top down so the cleared list holds no references; values
		// need only their size reset.
		for (final ObjectList list = this.keys; list.size > 0;) {
			final ObjectList current = list;
			if (list.size != 0) {
				@SuppressWarnings("unused") final Object[] elementData =
						current.elements;
				--current.size;
				current.elements[current.size] = null;
			}
		}
		this.values.size = 0;
	}
}
