/**
 * Ring of fixed-size int records: event, two data words, and milliseconds since
 * Platform.startTime.
 */
public final class EventQueue
{
  /**
   * Shared ring. Every method that touches it is synchronized except enqueuePointerEvent, which
   * only forwards to the synchronized enqueuePointerData.
   */
  private static EventRing queue;
  private static int[] eventData;
  private static int[] lastKeyData;
  private static int lastEvent;
  private static int gameKey;
  private static int keyCode;
  private static int touchX;
  private static int touchY;
  
  public EventQueue() {}
  
  static
  {
    
    queue = new EventRing();
    eventData = new int[4];
    lastKeyData = new int[] { 50, 0, 0, 0 };
  }
  
  public static synchronized int peekEvent()
  {
    // Pending count is (writeSlot - readSlot + capacity) % capacity. Returns 0 when empty, so 0 means
    // no event. Peek leaves the record in place.
    return (queue.writeSlot - queue.readSlot + queue.capacity) % queue.capacity > 0 ? poll(0, false) : 0;
  }
  
  public static synchronized int pollEvent()
  {
    return (queue.writeSlot - queue.readSlot + queue.capacity) % queue.capacity > 0 ? poll(0, true) : 0;
  }
  
  /**
   * Writes only words 0 and 3, so words 1 and 2 carry over whatever the previous enqueue or read
   * left in eventData.
   */
  public static synchronized void enqueue(int event)
  {
    long ts = System.currentTimeMillis();
    
    eventData[0] = event;
    eventData[3] = ((int)(ts - Platform.startTime));
    
    // One slot always stays empty so that a full ring differs from an empty one. With capacity 8,
    // writeSlot 7 and readSlot 0, w wraps to 0 and the event is dropped without notice.
    int w = (queue.writeSlot + 1) % queue.capacity;
    if (queue.readSlot != w) {
      Platform.copyInts(eventData, 0, queue.buffer, queue.writeSlot * queue.recordSize, queue.recordSize);
      queue.writeSlot = w;
    }
  }
  
  public static void reset() {}
  
  /**
   * Adding capacity before % keeps the count positive after a wrap: writeSlot 1, readSlot 6 and
   * capacity 8 give 3.
   */
  public static synchronized int pendingCount()
  {
    return (queue.writeSlot - queue.readSlot + queue.capacity) % queue.capacity;
  }
  
  public static synchronized void enqueueKeyEvent(int event, int keyCode, int gameKey)
  {
    long ts = System.currentTimeMillis();
    eventData[0] = event;
    eventData[1] = keyCode;
    eventData[2] = gameKey;
    eventData[3] = ((int)(ts - Platform.startTime));
    
    int w = (queue.writeSlot + 1) % queue.capacity;
    if (queue.readSlot != w) {
      Platform.copyInts(eventData, 0, queue.buffer, queue.writeSlot * queue.recordSize, queue.recordSize);
      queue.writeSlot = w;
    }
    if (event == 48)
    {
      lastKeyData[1] = eventData[1];
      lastKeyData[2] = eventData[2];
      ts = System.currentTimeMillis();
    }
  }
  
  public static void enqueuePointerEvent(int event, int x, int y)
  {
    // The pointer id is the com.nokia.pointer.number system property as parsed by
    // CharUtil.parseInt.
    enqueuePointerData(event, CharUtil.parseInt(System.getProperty("com.nokia.pointer.number")), x, y);
  }
  
  private static synchronized void enqueuePointerData(int event, int id, int x, int y)
  {
    long ts = System.currentTimeMillis();
    eventData[0] = event;
    // Packs x into the high 16 bits and y into the low 16: x 3 and y 5 give 0x00030005. poll
    // splits the word back with >> 16 and & 0xFFFF, so y must lie in 0..65535.
    eventData[1] = (x << 16 | y);
    eventData[2] = id;
    eventData[3] = ((int)(ts - Platform.startTime));
    
    int w = (queue.writeSlot + 1) % queue.capacity;
    if (queue.readSlot != w) {
      Platform.copyInts(eventData, 0, queue.buffer, queue.writeSlot * queue.recordSize, queue.recordSize);
      queue.writeSlot = w;
    }
  }
  
  public static synchronized int findAppEvent()
  {
    int size = (queue.writeSlot - queue.readSlot + queue.capacity) % queue.capacity;
    int i = 0;
    while (i < size)
    {
      Platform.copyInts(queue.buffer, (queue.readSlot + i) % queue.capacity * queue.recordSize, eventData, 0, queue.recordSize);
      // Matches on the high nibble of the event word. The first match goes through poll(i, false),
      // so it is read but stays queued.
      if ((eventData[0] & 0xF0) == 16) {
        return poll(i, false);
      }
      i++;
    }
    return 0;
  }
  
  /**
   * Set by poll from the last type 0x30 record read or peeked, not when one is enqueued.
   */
  public static int getGameKey()
  {
    return gameKey;
  }
  
  public static int getKeyCode()
  {
    return keyCode;
  }
  
  /**
   * index counts from readSlot. With remove set, the record is copied out and the gap closed;
   * either way lastEvent and the touch or key fields are refreshed from it.
   */
  private static int poll(int index, boolean remove)
  {
    if (remove)
    {
      int w = (queue.readSlot + index) % queue.capacity;
      Platform.copyInts(queue.buffer, w * queue.recordSize, eventData, 0, queue.recordSize);
      // The record lies before the write slot, so later records shift down and writeSlot drops by
      // one. It never goes below zero because writeSlot > w.
      if (w < queue.writeSlot)
      {
        Platform.copyInts(queue.buffer, (w + 1) % queue.capacity * queue.recordSize, queue.buffer, w * queue.recordSize, (queue.writeSlot - w) * queue.recordSize);
        queue.writeSlot = ((queue.writeSlot - 1) % queue.capacity);
      }
      else
      {
        // When w sits at or past writeSlot, records from readSlot up to w move up one slot
        // instead. With readSlot 6, writeSlot 2, capacity 8 and index 1, w is 7, slot 6 moves to
        // 7, and readSlot becomes 7.
        Platform.copyInts(queue.buffer, queue.readSlot * queue.recordSize, queue.buffer, (queue.readSlot + 1) * queue.recordSize, (w - queue.readSlot) * queue.recordSize);
        queue.readSlot = ((queue.readSlot + 1) % queue.capacity);
      }
    }
    else
    {
      Platform.copyInts(queue.buffer, (queue.readSlot + index) % queue.capacity * queue.recordSize, eventData, 0, queue.recordSize);
    }
    lastEvent = eventData[0];
    switch (lastEvent & 0xF0)
    {
    case 64: 
      touchX = eventData[1] >> 16;
      touchY = (eventData[1] & 0xFFFF);
      break;
    // For type 0x30, slot 2 becomes gameKey and slot 1 becomes keyCode.
    case 48: 
      gameKey = eventData[2];
      keyCode = eventData[1];
      break;
    }
    return lastEvent;
  }
  
  /**
   * Changes only when poll reads a type 0x40 record.
   */
  public static int getTouchX()
  {
    return touchX;
  }
  
  public static int getTouchY()
  {
    return touchY;
  }
}
