public abstract class AppBase
{
  public ScreenStack result;
  public SparseArray screens;
  public ResourceSets sprites;
  public static long lastTime;
  public int pendingTicks;
  public boolean stopped;
  public boolean redraw;
  
  private AppBase(byte tag) {}
  
  /**
   * Must be called after construction; until then sprites and result are null.
   */
  public void init()
  {
    sprites = new ResourceSets(0);
    result = new ScreenStack();
  }
  
  public AppBase()
  {
    this((byte) 0);
    screens = new SparseArray();
    redraw = true;
  }
  
  public void update()
  {
  }
  
  public void start()
  {
    init();
    initResources();
  }
  
  public void initResources()
  {
  }
  
  protected void drawPopup()
  {
  }
  
  public void paintStopped()
  {
    drawPopup();
  }
}
