/**
 * Mutable 2D float vector with in-place arithmetic, min and max, dot and cross products, and
 * length or distance queries. Each ...Chained method does the same as its void twin but returns
 * this, so calls can be strung together. obtain() hands out pooled instances by advancing the
 * shared ObjectQueue head while it is below count, and appends a new Point when none is left.
 * trimPool(n) moves head back by n so those instances are handed out again, still holding their
 * old values. normalize() divides by the length, so a zero vector gets NaN components.
 * setPerpendicular(v, s) yields (v.y·s, −v.x·s).
 */
public final class Point
{
  public float x;
  public float y;
  private static final ObjectQueue pool;
  
  public Point()
  {
    
    this.x = 0.0F;
    this.y = 0.0F;
  }
  
  public Point(Point p)
  {
    
    this.x = p.x;
    this.y = p.y;
  }
  
  public Point(float x, float y)
  {
    
    this.x = x;
    this.y = y;
  }

  // Reuses a pooled instance when one is available, otherwise creates and registers a new one.
  public static Point obtain()
  {
    ObjectQueue queue = pool;
    Point p = (Point) (queue.count > queue.head ? queue.items[queue.head++] : null);
    if (p == null) {
      p = new Point();
      pool.append(p);
    }
    return p;
  }

  public static void trimPool(int amount) {
    pool.head -= amount;
  }
  
  static
  {
    pool = new ObjectQueue();
    
    new Point();
    new Point(1.0F, 1.0F);
  }
  
  // Always returns null.
  public static Point[] getEmptyArray() {
    return null;
  }
  
  public final Point copy()
  {
    return new Point(x, y);
  }
  
  public final void setZero()
  {
    x = 0.0F;
    y = 0.0F;
  }
  
  public final void set(float x, float y)
  {
    this.x = x;
    this.y = y;
  }
  
  public final Point setChained(float x, float y)
  {
    this.x = x;
    this.y = y;
    return this;
  }
  
  public final void set(Point p)
  {
    x = p.x;
    y = p.y;
  }
  
  public final Point setChained(Point v)
  {
    x = v.x;
    y = v.y;
    return this;
  }
  
  public final void negate()
  {
    x = (-x);
    y = (-y);
  }
  
  public final Point negateChained()
  {
    x = (-x);
    y = (-y);
    return this;
  }
  
  public final void add(Point v)
  {
    x += v.x;
    y += v.y;
  }
  
  public final Point addChained(Point v)
  {
    x += v.x;
    y += v.y;
    return this;
  }
  
  public final void setSum(Point v, Point u)
  {
    x = (v.x + u.x);
    y = (v.y + u.y);
  }
  
  public final void subtract(Point v)
  {
    x -= v.x;
    y -= v.y;
  }
  
  public final Point subtractChained(Point v)
  {
    x -= v.x;
    y -= v.y;
    return this;
  }
  
  public final void setDifference(Point v, Point u)
  {
    x = (v.x - u.x);
    y = (v.y - u.y);
  }
  
  public final void scale(float a)
  {
    x *= a;
    y *= a;
  }
  
  public final void setScaled(Point v, float a)
  {
    x = (v.x * a);
    y = (v.y * a);
  }
  
  public final Point scaleChained(float a)
  {
    x *= a;
    y *= a;
    return this;
  }
  
  public final void abs()
  {
    x = (x > 0.0F ? x : -x);
    y = (y > 0.0F ? y : -y);
  }
  
  public static float dot(Point a, Point b)
  {
    return a.x * b.x + a.y * b.y;
  }
  
  public final void setPerpendicular(Point vec, float scale)
  {
    float vecX = vec.x;
    x = (vec.y * scale);
    y = (-vecX * scale);
  }
  
  public final void setPerpendicularNegated(float scale, Point vec)
  {
    float vecX = vec.x;
    x = (-vec.y * scale);
    y = (vecX * scale);
  }
  
  public final float normalize()
  {
    float length = (float)Math.sqrt(x * x + y * y);
    
    x /= length;
    y /= length;
    return length;
  }
  
  public final float lengthSquared()
  {
    return x * x + y * y;
  }
  
  public static float crossProduct(Point a, Point b)
  {
    return a.x * b.y - a.y * b.x;
  }
  
  public final float length()
  {
    return (float)Math.sqrt(x * x + y * y);
  }
  
  public final float distance(Point v)
  {
    float dx = x - v.x;
    float dy = y - v.y;
    return (float)Math.sqrt(dx * dx + dy * dy);
  }
  
  public final float crossWith(Point u)
  {
    return x * u.y - y * u.x;
  }
  
  public final void setMin(Point a, Point b)
  {
    x = Math.min(a.x, b.x);
    y = Math.min(a.y, b.y);
  }
  
  public final void setMax(Point a, Point b)
  {
    x = Math.max(a.x, b.x);
    y = Math.max(a.y, b.y);
  }
  
  public final String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append('[');
    sb.append(x);
    sb.append(", ");
    sb.append(y);
    sb.append(']');
    return sb.toString();
  }
}
