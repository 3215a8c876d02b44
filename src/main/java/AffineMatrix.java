/**
 * 2D affine transform: x' = m00*x + m01*y + m02, y' = m10*x + m11*y + m12. Starts as the identity.
 * Bits 0x70 of flags mark the matrix as scaled or rotated; bits 0-2 hold a MIDP Sprite transform.
 */
public final class AffineMatrix
{
  /**
   * Row-major fields; a new matrix maps every point to itself.
   */
  public float m00 = 1.0F;
  public float m01;
  public float m02;
  public float m10;
  public float m11 = 1.0F;
  public float m12;
  public int flags;
}
