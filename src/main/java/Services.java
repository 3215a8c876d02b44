/**
 * An extension of this interface grants the Platform access to services.
 *
 * @see Platform
 */
public interface Services
{
  /**
   * Shared static instance, created once when the interface is initialized.
   */
  public static AppBase application = new GameApp();
}
