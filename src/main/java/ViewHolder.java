/**
 * Allows for the use of a custom view (game canvas).
 */
public interface ViewHolder
{

  /**
   * Access to the view (game canvas).
   *
   * @see ViewHost
   */
  public static ViewHost view = new GameCanvas();

}
