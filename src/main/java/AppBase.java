/**
 * Holds app state for subclasses: screen stack, screens, resources, tick count and flags. The
 * constructor creates screens and sets redraw. start() runs init(), which creates resources and
 * screenStack, then the initResources() hook. paintLoading() forwards to the drawLoadingScreen()
 * hook.
 */
public abstract class AppBase
{
  public ScreenStack screenStack;
  public SparseArray screens;
  public ResourceSets resources;
  public static long lastTime;
  public int pendingTicks;
  public boolean loading;
  public boolean redraw;
  
  private AppBase(byte tag) {}
  
  /**
   * Must be called after construction; until then resources and screenStack are null.
   */
  public void init()
  {
    resources = new ResourceSets(0);
    screenStack = new ScreenStack();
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
  
  protected void drawLoadingScreen()
  {
  }
  
  public void paintLoading()
  {
    drawLoadingScreen();
  }
}
