public final class ObjectList
{
	public int		size;
	public Object[]	elements	= new Object[4];

	public final void clear()
	{
		// Nulls each slot from the top so cleared elements can be collected.
		while (size > 0)
		{
			if (size != 0)
			{
				--size;
				elements[size] = null;
			}
		}
	}

	public final void add(Object element)
	{
		if (size == elements.length)
		{
			// Capacity doubles when full, for example 4 becomes 8.
			Object[] newElements = new Object[size << 1];
			System.arraycopy(elements, 0, newElements, 0, size);
			elements = newElements;
		}
		elements[size++] = element;
	}

	public final int size()
	{
		return size;
	}

	public final Object get(int index)
	{
		return elements[index];
	}

	/**
	 * Compares with equals; returns -1 when the element is not in the list.
	 */
	public final int indexOf(Object element)
	{
		for (int i = 0; i < size; i++)
		{
			if (element.equals(elements[i]))
				return i;
		}
		return -1;
	}

	@Override
	public final String toString()
	{
		return super.toString();
	}

}
