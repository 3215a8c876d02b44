/**
 * Allocates 1 << shift slots of four ints each, with shift derived from size.
 */
public final class IntHashMap
{

	public int[] entries;
	public int shift;
	private int capacity;

	public IntHashMap()
	{
	}

	public IntHashMap(int size)
	{
		shift=ColorFill.log2(size-1)+3;
		capacity =1<<shift;
		entries=new int[capacity <<2];
	}
}
