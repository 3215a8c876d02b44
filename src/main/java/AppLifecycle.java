import javax.microedition.lcdui.Graphics;

/**
 * The application driven by the game canvas.
 */
public interface AppLifecycle
{

  /**
   * Starts/resumes the app.
   */
  void startApp();

  /**
   * Pauses the app.
   */
  void pauseApp();

  /**
   * Paints/renders this app.
   *
   * @param graphics lcdui-style graphics object
   */
  void paint( Graphics graphics );

}
