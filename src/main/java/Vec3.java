/**
 * Mutable 3D float vector in which set, negate, add and scale return this for chaining. setCross
 * stores a × b in the receiver: (1,0,0) × (0,1,0) gives (0,0,1). dot is a static product. obtain()
 * takes the next pooled instance by advancing the shared ObjectQueue head, and appends a fresh
 * Vec3 once head reaches count. trimPool(n) steps head back by n, so those instances are reused
 * with their old values. copy() goes through the private copy constructor.
 */
public final class Vec3
{
  static
  {
    new Vec3(0.0F, 0.0F, 0.0F);
    new Vec3(1.0F, 1.0F, 1.0F);
  }
  
  public float x;
  public float y;
  public float z;
  
  public Vec3() {}
  
  public Vec3(float x, float y, float z)
  {
    
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  private static final ObjectQueue pool = new ObjectQueue();

  // Reuses a pooled instance when one is available, otherwise creates and registers a new one.
  public static Vec3 obtain()
  {
    ObjectQueue queue = pool;
    Vec3 v = (Vec3) (queue.count > queue.head ? queue.items[queue.head++] : null);
    if (v == null) {
      v = new Vec3();
      pool.append(v);
    }
    return v;
  }

  public static void trimPool(int amount) {
    pool.head -= amount;
  }
  
  private Vec3(Vec3 v)
  {
    x = v.x;
    y = v.y;
    z = v.z;
  }
  
  public final Vec3 copy()
  {
    return new Vec3(this);
  }
  
  public final void setZero()
  {
    x = 0.0F;
    y = 0.0F;
    z = 0.0F;
  }
  
  public final Vec3 set(float x, float y, float z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
    return this;
  }
  
  public final Vec3 negate()
  {
    x = (-x);
    y = (-y);
    z = (-z);
    return this;
  }
  
  public final Vec3 add(Vec3 v)
  {
    x += v.x;
    y += v.y;
    z += v.z;
    return this;
  }
  
  public final Vec3 scale(float a)
  {
    x *= a;
    y *= a;
    z *= a;
    return this;
  }
  
  public final String toString()
  {
    return "[" + x + ", " + y + ", " + z + "]";
  }
  
  public final void setCross(Vec3 a, Vec3 b)
  {
    x = (a.y * b.z - a.z * b.y);
    y = (a.z * b.x - a.x * b.z);
    z = (a.x * b.y - a.y * b.x);
  }
  
  public static float dot(Vec3 a, Vec3 b)
  {
    return a.x * b.x + a.y * b.y + a.z * b.z;
  }
}
