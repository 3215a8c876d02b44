import javax.microedition.lcdui.Canvas;

/**
 * Translates MIDP key codes into the game's key constants.
 */
public final class KeyMapper
{


  /**
   * Maps a MIDP key code to the game's key constant.
   */
  public static final int mapKeyCode( Canvas canvas, int keyCode )
  {
    // These raw key codes are checked before getGameAction so that they are not mapped as game
    // actions.
    if ( keyCode == -6 ) return 10;
    else if ( keyCode == -7 ) return 11;
    else if ( keyCode == -8 ) return 12;
    else if ( keyCode == 0 ) return 13;


    // Canvas game actions UP, DOWN, LEFT, RIGHT, FIRE and GAME_A..GAME_D become 1..9. Anything
    // else becomes 0.
    switch ( canvas.getGameAction( keyCode ) )
    {
      case 1:
        return 1;

      case 6:
        return 2;

      case 2:
        return 3;

      case 5:
        return 4;

      case 8:
        return 5;

      case 9:
        return 6;

      case 10:
        return 7;

      case 11:
        return 8;

      case 12:
        return 9;

      default:
        return 0;
    }
  }
}
