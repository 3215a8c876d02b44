/**
 * Stores each appended object at index head, advancing head and count together. When count reaches
 * the array length, the array is replaced by one doubled until it holds count + 1 entries,
 * starting from a length of two.
 */
public final class ObjectQueue {
	public final void append( Object obj )
	{
		if ( count >= items.length )
		{
			Object[] items = this.items;
			
			int pendingPush = count;
			int currentCount = count;
			
			int newLength;
			if ( ( newLength = items.length ) < pendingPush + 1 )
			{
				while ( ( newLength <<= 1 ) < pendingPush + 1 ) ;
					
				Object[] newItems = new Object[ newLength ];
				
				Platform.copyArray( items, 0, newItems, 0, pendingPush );
				
				items = newItems;
			}
			if ( currentCount < pendingPush )
				Platform.copyArray( items, currentCount, items, currentCount + 1,  pendingPush - currentCount );
			
			this.items = items;
		}
		
		count++;
		items[ head++ ] = obj;
	}
	
	public int head;
	public int count;
	public Object[] items = new Object[ 2 ];
}
