/**
 * Ring of fixed-size int records: event, two data words, and milliseconds since
 * Platform.startTime. position is the write slot, length the read slot, and minSize the ints per
 * record.
 */
public final class EventQueue
{
  private static LineState queue;
  private static int[] eventData;
  private static int[] lastKeyData;
  private static int lastEvent;
  private static int pointerX;
  private static int pointerY;
  private static int eventX;
  private static int eventY;
  
  public EventQueue() {}
  
  static
  {
    
    queue = new LineState();
    eventData = new int[4];
    lastKeyData = new int[] { 50, 0, 0, 0 };
  }
  
  public static synchronized int peekEvent()
  {
    LineState queue1 = queue;
    // Pending count is (position - length + maxSize) % maxSize. Returns 0 when empty, so 0 means
    // no event. Peek leaves the record in place.
    return (queue.position - queue1.length + queue1.maxSize) % queue1.maxSize > 0 ? poll(0, false) : 0;
  }
  
  public static synchronized int pollEvent()
  {
    LineState queue1 = queue;
    return (queue.position - queue1.length + queue1.maxSize) % queue1.maxSize > 0 ? poll(0, true) : 0;
  }
  
  public static synchronized void enqueue(int event)
  {
    long ts = System.currentTimeMillis();
    
    eventData[0] = event;
    // The int cast wraps after 2^31 ms, about 24.8 days.
    eventData[3] = ((int)(ts - Platform.startTime));
    
    LineState queue = EventQueue.queue;
    int[] bf = eventData;
    
    LineState s = queue;
    // One slot always stays empty so a full ring differs from an empty one. When the ring is full,
    // the event is dropped.
    int w = (queue.position + 1) % s.maxSize;
    if (s.length != w) {
      Platform.copyInts(bf, 0, s.buffer, s.position * s.minSize, s.minSize);
      s.position = w;
    }
  }
  
  public static void reset() {}
  
  public static synchronized int pendingCount()
  {
    LineState queue1 = queue;
    return (queue.position - queue1.length + queue1.maxSize) % queue1.maxSize;
  }
  
  public static synchronized void enqueueKeyEvent(int event, int key, int code)
  {
    long ts = System.currentTimeMillis();
    eventData[0] = event;
    eventData[1] = key;
    eventData[2] = code;
    eventData[3] = ((int)(ts - Platform.startTime));
    
    LineState queue = EventQueue.queue;
    int[] bf = eventData;
    
    LineState s = queue;
    int w = (queue.position + 1) % s.maxSize;
    if (s.length != w) {
      Platform.copyInts(bf, 0, s.buffer, s.position * s.minSize, s.minSize);
      s.position = w;
    }
    // Key and code of type 48 key events are kept in lastKeyData.
    if (event == 48)
    {
      lastKeyData[1] = eventData[1];
      lastKeyData[2] = eventData[2];
      ts = System.currentTimeMillis();
    }
  }
  
  public static void enqueuePointerEvent(int event, int x, int y)
  {
    // The pointer id is read from this system property on every call.
    enqueuePointerData(event, CharUtil.parseInt(System.getProperty("com.nokia.pointer.number")), x, y);
  }
  
  private static synchronized void enqueuePointerData(int event, int id, int x, int y)
  {
    long ts = System.currentTimeMillis();
    eventData[0] = event;
    // x goes in the high 16 bits and y in the low 16, so y must be 0..65535 or it spills into x.
    // x=3, y=5 packs to 196613.
    eventData[1] = (x << 16 | y);
    eventData[2] = id;
    eventData[3] = ((int)(ts - Platform.startTime));
    
    LineState queue = EventQueue.queue;
    int[] bf = eventData;
    
    LineState s = queue;
    int w = (queue.position + 1) % s.maxSize;
    if (s.length != w) {
      Platform.copyInts(bf, 0, s.buffer, s.position * s.minSize, s.minSize);
      s.position = w;
    }
  }
  
  /**
   * Returns the oldest queued record of type 0x10 without removing it, or 0 if there is none.
   */
  public static synchronized int findPointerEvent()
  {
    LineState queue1 = queue;
    int size = (queue.position - queue1.length + queue1.maxSize) % queue1.maxSize;
    int i = 0;
    while (i < size)
    {
      LineState queue = EventQueue.queue;
      int[] bf = eventData;
      
      LineState s = queue;
      Platform.copyInts(queue.buffer, (queue.length + i) % s.maxSize * s.minSize, bf, 0, s.minSize);
      if ((eventData[0] & 0xF0) == 16) {
        return poll(i, false);
      }
      i++;
    }
    return 0;
  }
  
  public static int getPointerX()
  {
    return pointerX;
  }
  
  public static int getPointerY()
  {
    return pointerY;
  }
  
  /**
   * Reached only from synchronized methods, so callers hold the class lock. index counts from the
   * oldest record.
   */
  private static int poll(int index, boolean remove)
  {
    if (remove)
    {
      LineState queue = EventQueue.queue;
      int[] bf = eventData;
      
      LineState s = queue;
      int w = (queue.length + index) % s.maxSize;
      Platform.copyInts(s.buffer, w * s.minSize, bf, 0, s.minSize);
      // The record lies before the write slot, so later records shift down and position drops by
      // one. It never goes below zero because position > w.
      if (w < s.position)
      {
        Platform.copyInts(s.buffer, (w + 1) % s.maxSize * s.minSize, s.buffer, w * s.minSize, (s.position - w) * s.minSize);
        s.position = ((s.position - 1) % s.maxSize);
      }
      else
      {
        // The record lies in the wrapped part, so earlier records shift up over it and the read
        // slot advances.
        Platform.copyInts(s.buffer, s.length * s.minSize, s.buffer, (s.length + 1) * s.minSize, (w - s.length) * s.minSize);
        s.length = ((s.length + 1) % s.maxSize);
      }
    }
    else
    {
      LineState queue = EventQueue.queue;
      int[] bf = eventData;
      
      LineState s = queue;
      Platform.copyInts(queue.buffer, (queue.length + index) % s.maxSize * s.minSize, bf, 0, s.minSize);
    }
    lastEvent = eventData[0];
    // Unpacks the record into the getter fields by its type nibble; other types only update
    // lastEvent.
    switch (lastEvent & 0xF0)
    {
    case 64: 
      eventX = eventData[1] >> 16;
      eventY = (eventData[1] & 0xFFFF);
      break;
    // For type 0x30, slot 2 becomes pointerX and slot 1 becomes pointerY.
    case 48: 
      pointerX = eventData[2];
      pointerY = eventData[1];
      break;
    }
    return lastEvent;
  }
  
  public static int getEventX()
  {
    return eventX;
  }
  
  public static int getEventY()
  {
    return eventY;
  }
}
