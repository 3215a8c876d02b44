import javax.microedition.m3g.Image2D;

/**
 * A Fragment instance represents a specific fragment.
 * This class is used when retrieving fragments from a RenderBackend.
 */
public final class Fragment
{

  /**
   * The source object.
   */
  public Object source;

  /**
   * The m3g image of the fragment's page.
   */
  public Image2D texture;

  /**
   * The source image width in pixels.
   */
  public int sourceWidth;

  /**
   * The source image height in pixels.
   */
  public int sourceHeight;

  /**
   * True if the fragment uses transparency.
   */
  public boolean alpha;

  /**
   * The array of ints representing the fragment containing these params:
   * <p>
   * <code>
   * params[0] = page<br />
   * params[1] = width<br />
   * params[2] = height<br />
   * params[3] = xpos<br />
   * params[4] = ypos<br />
   * params[5] = widthAdjust<br />
   * params[6] = heightAdjust<br />
   * params[7] = xoffset<br />
   * params[8] = yoffset<br />
   *</code>
   */
  public int[] params;

  public int index;


  /**
   * Constructs a new Fragment, prepares a 9 int array.
   */
  public Fragment()
  {
    // Holds the nine slots listed above. Callers fill them, and all of them start at 0.
    params = new int[9];
  }

  public final String toString()
  {
    StringBuffer s = new StringBuffer();
    s.append( "Fragment frag: [" );
    s.append( index );
    s.append( ", xy: " );
    s.append( params[3] );
    s.append( ',' );
    s.append( params[4] );
    s.append( ", fsize: " );
    // The full size is the base size plus its adjustment. For example, a width of 30 with
    // widthAdjust 2 prints 32.
    s.append( params[1] + params[5] );
    s.append( ',' );
    s.append( params[2] + params[6] );
    s.append( ", offset: " );
    s.append( params[7] );
    s.append( ',' );
    s.append( params[8] );

    s.append( ", size offset: " );
    s.append( params[5] );
    s.append( ',' );
    s.append( params[6] );

    s.append( ", size: " );
    s.append( params[1] );
    s.append( ',' );
    s.append( params[2] );

    s.append( ']' );

    return s.toString();
  }
}
