/**
 * Base application class that holds the shared Game and a four-int scratch array.
 */
public abstract class GameBase extends AppBase {
	public static Game game;
	protected int[] scratch;

	public GameBase() {
		scratch = new int[4];
	}
}
