/**
 * Defines a platform-specific structure to hold fragment image data.
 */
public abstract class RenderBackend
{
  /**
   * Selects the source object addressed by subsequent operations.
   *
   * @param sourceObj the source object index
   */
  public abstract void select( int sourceObj );

  /**
   * Releases the specified source object.
   *
   * @param sourceObj the source object index
   */
  public abstract void release( int sourceObj );

  /**
   * Determines whether the specified source object is loaded.
   *
   * @param sourceObj the source object index
   *
   * @return true if the object is loaded, false otherwise
   */
  public abstract boolean isLoaded( int sourceObj );

  /**
   * Returns the source object index corresponding to the given input object.
   *
   * @param input object whose index to return
   *
   * @return the source object index
   */
  public abstract int indexOf( Object input );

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
   * Returns the size of a source object.
   *
   * @param sourceObj the source object index
   *
   * @return the size
   */
  public abstract int getSize( int sourceObj );

  /**
   * Returns the offset of a source object.
   *
   * @param sourceObj the source object index
   *
   * @return the offset
   */
  public abstract int getOffset( int sourceObj );

  /**
   * Updates the position of a sequence.
   *
   * @param x the x coordinate
   * @param y the y coordinate
   * @param seq the sequence
   */
  public abstract void setPosition( int x, int y, int seq );

  /**
   * Sets the transform of a fragment.
   *
   * @param fragIndex the fragment index
   * @param affineMatrix the affine transform to apply
   */
  public abstract void setTransform( int fragIndex, AffineMatrix affineMatrix );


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
   * Extended region update; does nothing by default.
   */
  public void applyRegion( int fragIndex, int xPos, int yPos, int widthAdjust, int heightAdjust, int centerX, int regionY, int container )
  {
  }
}
