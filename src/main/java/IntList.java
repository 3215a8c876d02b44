/**
 * Growable int array where size counts the used entries and values may be longer.
 */
public final class IntList
{
	public int	size;
	public int[] values = new int[4];
	
	/**
	 * A positive count opens count zeroed entries at destIndex, shifting later entries right; a
	 * negative count removes that many entries starting at destIndex. Returns destIndex.
	 */
	public final int insertRange(int destIndex, int count)
	{
		int size = this.size;
		int copyCount = destIndex;
		int[] data = this.values;
		if (count < 0)
		{
			// For removal, copying starts after the removed run and moves left by the count.
			copyCount -= count;
		}
		else
		{
			int capacity = data.length;
			if (capacity < size + count)
			{

				do
				{
					// Capacity doubles until it fits; e.g. 4 entries plus 1 more gives 8.
					capacity <<= 1;
				} while (capacity < size + count);
				int[] newData = new int[capacity];
				Platform.copyInts(data, 0, newData, 0, size);
				data = newData;
			}
		}

		if (copyCount < size)
		{
			Platform.copyInts(data, copyCount, data, copyCount + count, size - copyCount);
		}

		this.values = data;
		this.size += count;
		if (count > 0)
		{
			data = this.values;
			int end = destIndex + count;
			int position = destIndex;
			while (position < end)
			{
				data[position++] = 0;
			}
		}

		return destIndex;
	}

	public final void push(int v)
	{
		// The index is taken first: insertRange may swap in a larger array.
		int index = insertRange(size, 1);
		values[index] = v;
	}

	@Override
	public final boolean equals(final Object obj)
	{
		if (obj instanceof IntList)
		{
			IntList list = (IntList) obj;
			if (size == list.size)
			{
				int index = size;

				do
				{
					// Compares from the last entry down and returns true once every index has
					// matched; capacity beyond size is ignored.
					if (index-- <= 0) return true;
				} while (values[index] == list.values[index]);
			}
		}
		return false;
	}

	@Override
	public final String toString()
	{
		return super.toString();
	}
}
