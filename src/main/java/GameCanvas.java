import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Provides the platform a view of this application.
 *
 * This class is a wrapper for a MIDP Canvas that forwards input events
 * and painting.
 *
 * @see ViewHost
 */
public final class GameCanvas
  extends Canvas
  implements ViewHost
{

  /**
   * The application that this handler runs.
   *
   * @see AppLifecycle
   */
  private static AppLifecycle lifecycle;

  /**
   * Creates the canvas.
   */
  public GameCanvas()
  {
  }

  /**
   * Sets the lifecycle app and switches to full screen mode.
   *
   * @param appLifecycle to set
   */
  public final void setListener( AppLifecycle appLifecycle )
  {
    // The lifecycle is static, so it is shared by every GameCanvas instance.
    lifecycle = appLifecycle;
    // Must be called before the canvas is shown: hideNotify, showNotify and paint dereference
    // lifecycle without a null check.
    setFullScreenMode( true );
  }

  /**
   * Returns this canvas.
   *
   * @return the canvas
   */
  public final Canvas getCanvas()
  {
    return this;
  }

  /**
   * Requests a screen refresh and waits for it.
   */
  public final void refresh()
  {
    repaint();
    // Blocks until paint has run, so the frame is on screen when refresh returns.
    serviceRepaints();
  }

  /**
   * Pauses the app when the canvas is hidden.
   */
  public final void hideNotify()
  {
    // Called by the system each time the canvas is hidden; it can repeat without an intervening
    // show.
    lifecycle.pauseApp();
  }

  /**
   * Starts/resumes the app when the canvas is shown.
   */
  public final void showNotify()
  {
    lifecycle.startApp();
  }

  /**
   * Forwards key-pressed events.
   *
   * @param keyCode determines which (MIDP key code)
   */
  public final void keyPressed( int keyCode )
  {
    // Event type 48 is for press and 49 for release. Both the raw code and the mapped key go to
    // the queue.
    EventQueue.enqueueKeyEvent( 48, keyCode, KeyMapper.mapKeyCode( this, keyCode ) );
  }

  /**
   * Forwards key-released events.
   *
   * @param keyCode determines which (MIDP key code)
   */
  public final void keyReleased( int keyCode )
  {
    EventQueue.enqueueKeyEvent( 49, keyCode, KeyMapper.mapKeyCode( this, keyCode ) );
  }


  /**
   * Forwards touch screen pointer pressed events.
   *
   * @param x the x-coordinate of a point
   * @param y the y-coordinate of the point
   */
  public final void pointerPressed( int x, int y )
  {
    // Pointer event types are 64 for press, 65 for release and 67 for drag.
    EventQueue.enqueuePointerEvent( 64, x, y );
  }

  /**
   * Forwards touch screen pointer released events.
   *
   * @param x the x-coordinate of a point
   * @param y the y-coordinate of the point
   */
  public final void pointerReleased( int x, int y )
  {
    EventQueue.enqueuePointerEvent( 65, x, y );
  }

  /**
   * Forwards touch screen pointer drag events.
   *
   * @param x the x-coordinate of a point
   * @param y the y-coordinate of the point
   */
  public final void pointerDragged( int x, int y )
  {
    EventQueue.enqueuePointerEvent( 67, x, y );
  }


  /**
   * Delegates painting to the app.
   *
   * @param graphics the graphics to paint with
   */
  public final void paint( Graphics graphics )
  {
    // Painting is entirely delegated; the canvas itself draws nothing.
    lifecycle.paint( graphics );
  }
}
