public abstract class Cursor
{
  public TimeOfImpactResult state;
  public SparseArray handlers;
  public MatchingSolver support;
  public static long lastTime;
  public int priority;
  public boolean visible;
  public boolean active;
  
  private Cursor(byte tag) {}
  
  /**
   * Must be called after construction; until then support and state are null.
   */
  public void init()
  {
    support = new MatchingSolver(0);
    state = new TimeOfImpactResult();
  }
  
  public Cursor()
  {
    this((byte) 0);
    handlers = new SparseArray();
    active = true;
  }
  
  public abstract void update();
}
