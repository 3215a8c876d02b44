/**
 * Ring buffer of fixed-size int records with a read slot and a write slot.
 */
public final class EventRing {

	/**
	 * 64 ints hold capacity 16 records of recordSize 4 ints each.
	 */
	public int buffer[]=new int[64];
	public int readSlot;
	public int writeSlot;
	public int recordSize=4;
	public int capacity=16;

	@Override
	public final String toString() {
		return super.toString();
	}
}
