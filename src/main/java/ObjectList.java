public final class ObjectList
{
	public int		size;
	public Object[]	elements	= new Object[4];

	public final void clear()
	{
		// Nulls each slot from the top so cleared elements can be collected.
		while (size > 0)
		{
			final ObjectList list = this;
			if (list.size != 0)
			{
				@SuppressWarnings("unused") final Object[] elementData = list.elements;
				--list.size;
				list.elements[list.size] = null;
			}
		}
	}

	@Override
	public final String toString()
	{
		return super.toString();
	}

}
