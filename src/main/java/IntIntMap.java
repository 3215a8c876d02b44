/**
 * Sums int deltas per int key in two parallel IntLists, using a linear scan and keeping keys in
 * first-seen order.
 */
public final class IntIntMap
{
	public IntList keys = new IntList();
	public IntList	values	= new IntList();

	/**
	 * Adds delta to the value of key; a new key starts from 0.
	 */
	public final void increment(int key, int delta)
	{
		for (int i = 0; i < keys.size; ++i)
		{
			if (keys.values[i] == key)
			{
				values.values[i] += delta;
				return;
			}
		}
		keys.push(key);
		values.push(delta);
	}

	@Override
	public final String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append('[');
		final int length = keys.size;
		if (length > 0)
		{
			for (int i = 0; i < length; ++i)
			{
				buffer.append(keys.values[i]);
				buffer.append(':');
				buffer.append(values.values[i]);
				buffer.append(',');
			}

			// Removes the trailing comma; keys 3, 7 with totals 1, 2 print as [3:1,7:2], and an
			// empty map prints [].
			buffer.deleteCharAt(buffer.length() - 1);
		}

		buffer.append(']');

		return buffer.toString();
	}

}
