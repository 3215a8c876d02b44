/**
 * Maps int keys to objects in two parallel lists kept in ascending key order. put and get run the
 * same binary search for the first key not less than the search key. A miss is encoded as ~index.
 * put then overwrites a matching entry or inserts at that index in both lists; get returns the
 * stored object or null.
 */
public final class SparseArray
{
	private IntList keys = new IntList();
	private ObjectList values = new ObjectList();

	public final void put(int key, Object value)
	{
		int low = -1;
		int size = this.keys.size;
		int[] keyArray = this.keys.values;
		int high = size;
		// E.g. keys [2, 5, 9], key 6: low -1, high 3; i 1 gives low 1; i 2 gives high 2; 9 is not
		// 6, so high becomes ~2 and the insert goes at index 2.
		while(high - low > 1)
		{
			int i = (high + low) / 2;
			if(keyArray[i] < key)
				low = i;
			else
				high = i;
		}
		if(high == size)
		{
			high = ~size;
		}
		else if(keyArray[high] != key)
		{
			high = ~high;
		}
		if(high >= 0)
		{
			this.keys.values[high] = key;
			this.values.elements[high] = value;
		}
		else
		{
			// Keys and values are inserted at the same index so each position still pairs a key
			// with its value.
			this.keys.insertRange(~high, 1);
			this.keys.values[~high] = key;
			ObjectList list = this.values;
			int index = ~high;
			// grow the element array when it is full
			if (list.size == list.elements.length)
			{
				Object[] grown = new Object[list.size << 1];
				Platform.copyArray(list.elements, 0, grown, 0, list.size);
				list.elements = grown;
			}
			// Shifts later values right by one to open the slot.
			Platform.copyArray(list.elements, index, list.elements, index + 1, list.size - index);
			list.size++;
			list.elements[index] = value;
		}
	}

	public final Object get(int key)
	{
		int low = -1;
		int[] keyArray = this.keys.values;
		int size = this.keys.size;
		int high = size;
		while(high - low > 1)
		{
			int i = (high + low) / 2;
			if(keyArray[i] < key)
				low = i;
			else
				high = i;
		}
		if(high == size)
		{
			high = ~size;
		}
		else if(keyArray[high] != key)
		{
			high = ~high;
		}
		// A miss returns null, which looks the same as a stored null value.
		if(high < 0)
			return null;
		else
			return this.values.elements[high];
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
				// A null value would throw NullPointerException here.
				buffer.append(values.elements[i].toString());
				buffer.append(',');
			}

			buffer.deleteCharAt(buffer.length() - 1);
		}

		buffer.append(']');

		return buffer.toString();
	}
}
