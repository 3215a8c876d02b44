import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

/**
 * Represents image data delivered by the platforms.
 */
public final class ImageData
{

  /**
   * The source image.
   */
  public Object source;

  /**
   * The m3g image for this data.
   */
  public Image2D texture;

  /**
   * The image width.
   */
  private int width;

  /**
   * The image height.
   */
  private int height;

  /**
   * True if the image has any pixel that is not fully opaque.
   */
  private boolean hasTransparency;

  /**
   * Creates empty image data.
   */
  public ImageData()
  {
  }

  /**
   * Creates image data for the given image.
   *
   * @param image the image to represent
   */
  public ImageData( Image image )
  {
    // Dimensions are captured once, so later changes to a mutable source image are not reflected.
    source = image;
    width = image.getWidth();
    height = image.getHeight();
    hasTransparency = checkTransparency( image );
  }

  /**
   * Returns the width.
   *
   * @return the pixel width
   */
  public final int getWidth()
  {
    return width;
  }

  /**
   * Returns the  height.
   *
   * @return the pixel height
   */
  public final int getHeight()
  {
    return height;
  }

  /**
   * Indicates whether the image has transparent pixels.
   *
   * @return true if any pixel is not fully opaque
   */
  public final boolean isTransparent()
  {
    return hasTransparency;
  }

  /**
   * Returns the source.
   *
   * @return the source object
   */
  public final Object getSource()
  {
    return source;
  }

  /**
   * A row buffer shared by the transparency checks.
   */
  private static int[] rowBuffer = null;

  /**
   * Scans a specified Image looking for any transparency.
   *
   * @return true if any pixel is not fully opaque
   */
  private static boolean checkTransparency( Image image )
  {
    int imageWidth = image.getWidth();
    // The buffer only grows, so it is reused across images and keeps the size of the widest image
    // seen.
    if ( rowBuffer == null
      || rowBuffer.length < imageWidth )
    {
      rowBuffer = new int[imageWidth];
    }
    int[] buffer = rowBuffer;
    int i = image.getHeight();

    // Runs once per image row, so height 0 returns false without reading pixels.
    while ( i-- > 0 )
    {

      image.getRGB( rowBuffer, 0, imageWidth, 0, i, imageWidth, 1 );
      int x = imageWidth;
      boolean flag = false;
      while ( --x >= 0 )
      {
        // -16777216 is 0xff000000, so any alpha below 255 counts as transparency.
        if ( ( rowBuffer[x] & 0xff000000 )
        != -16777216 )
        {
          flag = true;
          break;
        }
      }

      // Stops at the first non-opaque pixel.
      if ( flag )
      {
        return true;
      }
    }
    return false;
  }
}
