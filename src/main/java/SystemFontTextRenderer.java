import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Renders text using lcdui.
 */
public final class SystemFontTextRenderer
  implements ViewHolder, TextRenderer
{

  /**
   * The main text color, or -1 to keep the current color.
   */
  private int color;

  /**
   * The shadow color.
   */
  private int shadowColor;

  /**
   * The shadow offset(s), as alternating x and y values.
   */
  private int[] shadowOffsets;

  /**
   * The loaded font.
   */
  private Font font;

  /**
   * Constructs with loaded font using the face, style, and size bits of
   * the parameters; bits 8-11 select the shadow pattern.
   *
   * @param fontParams the face, style, size and shadow bits
   * @param color the text color, or -1 to keep the current color
   * @param shadowColor the shadow color, or -1 for no shadow
   */
  public SystemFontTextRenderer( int fontParams, int color, int shadowColor )
  {
    this.color = color;
    // The masks match the lcdui constant bits: face 0/32/64, style bits 1/2/4, size 0/8/16. Bits
    // 8-11 are used only for the shadow pattern below.
    font = Font.getFont( fontParams & 0x60, fontParams & 7, fontParams & 0x18 );

    // With -1, shadowOffsets stays null and drawText draws no shadow.
    if ( shadowColor != -1 )
    {
      // Stored only here, so drawText reads shadowColor only when shadowOffsets was also set.
      this.shadowColor = shadowColor;

      // Values 256..1536 select the six patterns. Any other value in bits 8-11, including 0,
      // leaves shadowOffsets null, so no shadow is drawn even with a shadow color.
      switch ( fontParams & 0xf00 )
      {
        case 256:
          // A single copy one pixel right and down.
          shadowOffsets = new int[]
          {
            1, 1
          };
          break;

        case 512:
          // The four side neighbours at distance 1.
          shadowOffsets = new int[]
          {
            -1, 0,
            1, 0,
            0, -1,
            0, 1
          };
          break;

        case 768:
          // The four diagonal neighbours at distance 1.
          shadowOffsets = new int[]
          {
            -1, -1,
            1, -1,
            -1, 1,
            1, 1
          };
          break;

        case 1024:
          // All eight neighbours at distance 1, listed clockwise from the top left.
          shadowOffsets = new int[]
          {
            -1, -1,
            0, -1,
            1, -1,
            1, 0,
            1, 1,
            0, 1,
            -1, 1,
            -1, 0
          };
          break;

        case 1280:
          // The same ring as 1024, at distance 2.
          shadowOffsets = new int[]
          {
            -2, -2,
            0, -2,
            2, -2,
            2, 0,
            2, 2,
            0, 2,
            -2, 2,
            -2, 0
          };
          break;

        case 1536:
          // Diagonals at distance 1 and sides at distance 2.
          shadowOffsets = new int[]
          {
            -1, -1,
            0, -2,
            1, -1,
            2, 0,
            1, 1,
            0, 2,
            -1, 1,
            -2, 0
          };
          break;
      }
    }
  }

  /**
   * Retrieves the height of the font in pixels.
   *
   * @return the font height
   */
  public final int getAscent()
  {
    // Returns the full font height, not Font.getBaselinePosition.
    return font.getHeight();
  }

  /**
   * Computes the width in pixels of a range of text. A soft hyphen at the
   * end of the range is measured together with a regular hyphen.
   *
   * @param input the text to measure
   * @param from beginning index
   * @param range the number of characters to include in the length
   *
   * @return the number of pixels in the specified range
   */
  public final int measureWidth( String input, int from, int range )
  {
    // range must be at least 1, since the last character is read. A range of 0 throws
    // StringIndexOutOfBoundsException.
    return input.charAt( from + range - 1 ) == '\u00ad'
      ? font.substringWidth( input, from, range ) + font.charWidth( '-' )
      : font.charsWidth( input.toCharArray(), from, range );
  }

  /**
   * Draws a specific range of characters from the specified String at the
   * given location, with its shadow if one is set. A soft hyphen at the
   * end of the range is followed by a regular hyphen.
   *
   * @param input the text to render
   * @param from beginning index
   * @param range the number of characters to include in the effect
   * @param x x coordinate of graphic starting location
   * @param y y coordinate of graphic starting location
   */
  public final void drawText( String input, int from, int range, int x, int y )
  {
    Graphics graphics;
    graphics = Gfx.currentGraphics;
    // One font serves the shadow, the main text and the hyphen widths, so they agree with
    // measureWidth.
    graphics.setFont( font );

    if ( shadowOffsets != null )
    {
      graphics.setColor( shadowColor );

      int i = 0;
      // Each offset pair draws the whole range again, so pattern 1024 draws it 8 times before the
      // main text.
      while ( i < shadowOffsets.length )
      {
        // Offsets are consumed in x,y pairs, so every pattern has an even length.
        int shadowX = x + shadowOffsets[i++];
        int shadowY = y + shadowOffsets[i++];
        // Anchor 0 is treated by lcdui as TOP | LEFT, so shadowX, shadowY is the top-left corner.
        Gfx.currentGraphics.drawSubstring( input, from, range, shadowX, shadowY, ( 0 ) );
        // The hyphen is placed after the width of the text without the soft hyphen, mirroring the
        // main draw below.
        if ( input.charAt( from + range - 1 ) == '\u00ad' )
        {
          int hyphenOffset = font.substringWidth( input, from, range - 1 );
          Gfx.currentGraphics.drawChar( '-', shadowX + hyphenOffset, shadowY, ( 0 ) );
        }
      }
    }

    // With -1, the current color is kept, which after a shadow is the shadow color.
    if ( color != -1 )
    {
      graphics.setColor( color );
    }
    // The text is drawn after the shadow so that it lands on top of it.
    Gfx.currentGraphics.drawSubstring( input, from, range, x, y, ( 0 ) );
    if ( input.charAt( from + range - 1 ) == '\u00ad' )
    {
      int hyphenOffset = font.substringWidth( input, from, range - 1 );
      Gfx.currentGraphics.drawChar( '-', x + hyphenOffset, y, ( 0 ) );
    }
  }
}
