/**
 * Defines a platform-specific structure to hold fragment image data.
 */
public abstract class RenderBackend
{
  /**
   * Loads a sprite, and its atlas page if needed, so it can be drawn.
   *
   * @param sourceObj the source object index
   */
  public abstract void load( int sourceObj );

  /**
   * Unloads the specified source object.
   *
   * @param sourceObj the source object index
   */
  public abstract void unload( int sourceObj );

  /**
   * Determines whether the specified source object is loaded.
   *
   * @param sourceObj the source object index
   *
   * @return true if the object is loaded, false otherwise
   */
  public abstract boolean isLoaded( int sourceObj );

  /**
   * Adds an image and returns the source object index that addresses it.
   *
   * @param input the image to add
   *
   * @return the source object index
   */
  public abstract int addImage( Object input );

  /**
   * Returns the fragment for a source object.
   *
   * @param sourceObj the source object index
   *
   * @return the fragment
   */
  public abstract Fragment getFragment( int sourceObj );

  /**
   * Returns the image of a source object.
   *
   * @param sourceObj the source object index
   *
   * @return the image
   */
  public abstract Object getImage( int sourceObj );

  /**
   * Returns the width of a source object.
   *
   * @param sourceObj the source object index
   *
   * @return the width
   */
  public abstract int getWidth( int sourceObj );

  /**
   * Returns the height of a source object.
   *
   * @param sourceObj the source object index
   *
   * @return the height
   */
  public abstract int getHeight( int sourceObj );

  /**
   * Draws a source object at a position.
   *
   * @param sourceObj the source object index
   * @param x the x coordinate
   * @param y the y coordinate
   */
  public abstract void drawImage( int sourceObj, int x, int y );

  /**
   * Draws a fragment through an affine transform.
   *
   * @param fragIndex the fragment index
   * @param affineMatrix the affine transform to apply
   */
  public abstract void drawTransformed( int fragIndex, AffineMatrix affineMatrix );


  /**
   * Updates position and size adjustment of a fragment's region.
   *
   * @param fragIndex the fragment index
   * @param xPos the start X position in pixels
   * @param yPos the start Y position in pixels
   * @param widthAdjust the width adjustment in pixels
   * @param heightAdjust the height adjustment in pixels
   */
  public abstract void setRegion( int fragIndex, int xPos, int yPos, int widthAdjust, int heightAdjust );


  /**
   * Draws a source rectangle of a fragment at a destination with a transform; does nothing by
   * default.
   */
  public void drawRegion( int fragIndex, int destX, int destY, int transform, int srcX, int srcY, int srcWidth, int srcHeight )
  {
  }
}
