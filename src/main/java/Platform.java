import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Platform-level services: timing, random numbers, array copies,
 * system properties and memory helpers.
 *
 * @see AppLifecycle
 */
public final class Platform
  implements Services, ViewHolder
{

  /**
   * The app in control of application/UI flow.
   *
   * @see AppLifecycle
   */
  public static AppLifecycle app;

  /**
   * The parent provides access to app properties and platform requests.
   */
  private static MIDlet midlet;

  /**
   * Provides a source for random numbers.
   */
  public static Random random = new Random();

  /**
   * The total available free memory at program start.
   */
  private static long freeMemInitial;

  /**
   * If true, the app has been asked to exit; the game loop ends and painting stops.
   */
  public static boolean exitRequested;

  /**
   * The timestamp taken at initialization.
   */
  protected static long startTime;

  /**
   * Initializes the top-level platform.
   *
   * @param parent the parent MIDlet
   * @param memInitial the free memory at program start
   */
  public static void initialize(MIDlet parent, long memInitial)
  {
    // Initialize must run before getSystemProperty or openPlatformUrl, which both dereference
    // midlet without a null check.
    midlet = parent;
    freeMemInitial = memInitial;

    // The base for getElapsedTime. Before initialize it is 0, so the elapsed time equals the raw
    // wall-clock time.
    startTime = System.currentTimeMillis();
  }

  /**
   * Gets the time elapsed since initialization.
   *
   * @return the time elapsed since startup, in milliseconds
   */
  public static long getElapsedTime()
  {
    // Uses the wall clock, so a change to the device clock shifts or even negates this value.
    return System.currentTimeMillis() - startTime;
  }

  /**
   * Asks the app to exit: the game loop ends and the screens are left.
   */
  public static void requestExit()
  {
    exitRequested = true;
  }

  /**
   * Empty platform hook.
   */
  public static void onTick()
  {
  }

  /**
   * Empty platform hook.
   */
  public static void onIdle()
  {
  }


  /**
   * Copies a region of an array to another array.
   *
   * @param src the source array
   * @param srcPos the starting position in the source array
   * @param dest the destination array
   * @param destPos the starting position in the destination array
   * @param length the number of elements to be copied
   */
  public static void copyArray( Object src, int srcPos, Object dest, int destPos, int length )
  {
    System.arraycopy( src, srcPos, dest, destPos, length );
  }
  
  
  /**
   * Copies a region of an int array to another array.
   *
   * @param src the source array
   * @param srcPos the starting position in the source array
   * @param dest the destination array
   * @param destPos the starting position in the destination array
   * @param length the number of elements to be copied
   */
  public static void copyInts( int[] src, int srcPos, int[] dest, int destPos, int length )
  {
    System.arraycopy( src, srcPos, dest, destPos, length );
  }
  
  /**
   * Copies a region of a byte array to another array.
   *
   * @param src the source array
   * @param srcPos the starting position in the source array
   * @param dest the destination array
   * @param destPos the starting position in the destination array
   * @param length the number of elements to be copied
   */
  public static void copyBytes( byte[] src, int srcPos, byte[] dest, int destPos, int length )
  {
    System.arraycopy( src, srcPos, dest, destPos, length );
  }
  
  /**
   * Zeroes the first 4 elements of an int array.
   *
   * @param array the int array to clear
   */
  public static void clearFourInts( int[] array )
  {
    // Needs at least four elements, else ArrayIndexOutOfBoundsException. Elements past index 3 are
    // left untouched.
    for ( int i = 0; i < 4; i++ )
    {
      array[i] = 0;
    }
  }
  
  /**
   * Generates a random number from 0 to bound - 1.
   *
   * @param bound the upper bound exclusive
   */
  public static int nextRandom( int bound )
  {
    // The unsigned shift clears the sign bit, so the dividend is 0..2^31-1 and the result is never
    // negative. For example, nextInt() = -8 gives 2147483644, and % 10 gives 4. A bound of 0
    // throws ArithmeticException, and a negative bound still yields 0..|bound|-1.
    return ( random.nextInt() >>> 1 ) % bound;
  }
  
  
  /**
   * Empty platform hook.
   */
  public static void onDestroy()
  {
  }

  /**
   * Returns the status of this environment; always 0.
   */
  public static int getStatus()
  {
    // The result does not depend on app; 0 is returned in every state.
    return 0;
  }

  /**
   * Gets values of supported system/application properties.
   *
   * @param key the property to inspect
   *
   * @return the property's value, or null if it is not defined
   */
  public static Object getSystemProperty( String key )
  {
    // A null key throws NullPointerException here. Only the listed sys.* names and the IMEI key
    // are read from system properties; any other key goes to the MIDlet's application properties.
    if ( key.equals( "sys.platform" ) )
    {
      return System.getProperty( "microedition.platform" );
    }
    if ( key.equals( "sys.user_name" ) )
    {
      return System.getProperty( "user.name" );
    }
    if ( key.equals( "sys.free_mem_initial" ) )
    {
      // Boxed because the return type is Object. The value is the one passed to initialize, or 0
      // before it.
      return new Long( freeMemInitial );
    }
    if ( key.equals( "com.nokia.mid.imei" ) )
    {
      return System.getProperty( "com.nokia.mid.imei" );
    }
    else
    {
      // Returns null for an undefined key, as documented above.
      return midlet.getAppProperty( key );
    }
  }


  /**
   * Opens a URL in the default service handler.
   *
   * @param url the URL to open
   */
  public static void openPlatformUrl( String url )
  {
    try
    {
      // An unreachable URL is silently ignored, so the caller gets no indication of failure.
      midlet.platformRequest( url );
    }
    catch ( ConnectionNotFoundException ex )
    {
    }
  }


  /**
   * Check free memory.
   *
   * @return the amount of memory available to the app in bytes
   */
  public static long getFreeMemory()
  {
    Runtime runtime;
    runtime = Runtime.getRuntime();
    // Collecting first makes the free figure include memory that was only unreachable, at the cost
    // of a pause on every call.
    runtime.gc();
    return runtime.freeMemory();
  }

  /**
   * Releases cached resources and runs the garbage collector.
   */
  public static void collectGarbage()
  {
    // Caches are released before collecting so that their memory can be reclaimed in the same
    // pass.
    Gfx.touchBackend();
    System.gc();
  }
}
