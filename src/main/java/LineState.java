/**
 * Plain holder of a line buffer with a read position and size bounds.
 */
public final class LineState {

	public int buffer[]=new int[64];
	public int length;
	public int position;
	public int minSize=4;
	public int maxSize=16;

	@Override
	public final String toString() {
		return super.toString();
	}
}
