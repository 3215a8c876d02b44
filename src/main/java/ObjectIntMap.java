/**
 * Maps objects to ints in parallel lists kept in ascending order of key hashCode. put
 * binary-searches for the first key whose hash is not below the new key's. It then overwrites or
 * inserts at that index.
 */
public final class ObjectIntMap
{
	public ObjectList keys = new ObjectList();
	public IntList	values	= new IntList();

	public final void put(Object key, int value)
	{
		int size = this.keys.size;
		Object[] keyArray = this.keys.elements;
		int high = size;
		
		Object objKey = key;
		
		// keys are kept ordered by hash code
		int low = -1;
		// On exit, high is the first index whose hash is not less than the key's hash, or size if
		// there is none.
		while(high - low > 1)
		{
			int i = (high + low) / 2;
			if(keyArray[i].hashCode() < objKey.hashCode())
				low = i;
			else
				high = i;
		}
		// A miss is encoded as ~index (e.g. index 2 becomes -3), so a negative value means insert.
		if(high == size)
		{
			high = ~size;
		}
		else if(!keyArray[high].equals(objKey))
		{
			high = ~high;
		}
		if(high >= 0)
		{
			this.keys.elements[high] = key;
			this.values.values[high] = value;
		}
		else
		{
			ObjectList list = this.keys;
			int index = ~high;
			// grow the element array when it is full
			if (list.size == list.elements.length)
			{
				Object[] grown = new Object[list.size << 1];
				Platform.copyArray(list.elements, 0, grown, 0, list.size);
				list.elements = grown;
			}
			Platform.copyArray(list.elements, index, list.elements, index + 1, list.size - index);
			list.size++;
			list.elements[index] = key;
			// Opens a zeroed value slot at the same index so both lists stay aligned, then fills
			// it.
			this.values.insertRange(~high, 1);
			this.values.values[~high] = value;
		}
	}
}
