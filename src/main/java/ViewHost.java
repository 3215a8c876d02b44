/*
 * Contract for a view that owns an lcdui Canvas: listener hookup, repaint and refresh requests,
 * and size.
 */
import javax.microedition.lcdui.Canvas;

public abstract interface ViewHost
{
  public abstract void setListener(AppLifecycle listener);
  
  public abstract Canvas getCanvas();
  
  public abstract void repaint();
  
  public abstract void refresh();
  
  public abstract int getWidth();
  
  public abstract int getHeight();
}
