import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Uses M3G to render textured fragments as quads.
 */
public final class Renderer3D
{

  /**
   * The main graphics object.
   */
  public Graphics3D graphics3D;

  /**
   * The background object.
   */
  public Background background;

  /**
   * The model transformation is used to transform the quad mesh.
   */
  private Transform modelTransform;

  /**
   * The texture used on the quad.
   */
  Texture2D texture;

  /**
   * The unit quad mesh.
   */
  private Mesh quad;

  /**
   * Scratch 4x4 matrix for the model transform.
   */
  private float[] matrix;

  /**
   * The vertex buffer of the quad.
   */
  private VertexBuffer quadBuffer;

  /**
   * The triangle strip of the quad.
   */
  private TriangleStripArray quadStrips;

  /**
   * The appearance used for the quad.
   */
  private Appearance quadAppearance;

  /**
   * The compositing mode for the quad.
   */
  private CompositingMode compositing;

  /**
   * To turn on threshold-alphatest as opposed to alpha blending.
   */
  public boolean useAlphaThreshold;

  /**
   * Selects nearest texture filtering when set, linear filtering otherwise.
   */
  public boolean nearestFilter;

  /**
   * The initial image of the texture.
   */
  Image2D blankImage;


  /**
   * The texture page images, by page index.
   */
  Image2D[] pageImages;

  /**
   * Caches transforms used for mapping source images to scaled textures.
   */
  Transform[] transformCache;

  /**
   * Scratch buffer of nine shorts.
   */
  public final short[] scratchShorts;
    
  /**
   * The vertex buffer of the three-vertex sprite mesh.
   */
  public VertexBuffer spriteBuffer;
  
  /**
   * The positions of the sprite mesh.
   */
  public VertexArray spritePositions;
  
  /**
   * The three-vertex sprite mesh.
   */
  public Mesh spriteMesh;
  
  /**
   * The vertex buffer of the four-vertex strip.
   */
  private VertexBuffer fanBuffer;
  
  /**
   * The positions of the four-vertex strip.
   */
  private VertexArray fanPositions;

  /**
   * Builds the meshes and sets up the camera.
   */
  public Renderer3D()
  {
    // These fixed capacities bound the page index (0..44) and the fragment index (0..493) in
    // drawFragment.
    pageImages = new Image2D[45];
    transformCache = new Transform[494];
    background = new Background();

    modelTransform = new Transform();

    quadAppearance = new Appearance();
    // A placeholder, since Texture2D cannot be built without an image. drawFragment replaces it
    // with the page image.
    blankImage = new Image2D( Image2D.RGBA, 8, 8 );
    texture = new Texture2D( blankImage );
    PolygonMode polygonMode;
    polygonMode = new PolygonMode();
    // Culling is off, so quads whose y axis is flipped by the camera transform stay visible.
    polygonMode.setCulling( PolygonMode.CULL_NONE );

    quadAppearance.setPolygonMode( polygonMode );

    compositing = new CompositingMode();
    quadAppearance.setCompositingMode( compositing );

    quadBuffer = new VertexBuffer();
    VertexArray vertexArray;
    vertexArray = new VertexArray( 4, 3, 1 );

    // unit quad corners
    vertexArray.set( 0, 4, new byte[]
      {
        0, 0, 0,
        1, 0, 0,
        0, 1, 0,
        1, 1, 0
      } );
    // Byte corners with scale 1.0, so the quad spans 0..1 in x and y. drawFragment scales it to
    // pixel size.
    quadBuffer.setPositions( vertexArray, 1.0f, null );

    VertexArray texCoords;
    texCoords = new VertexArray( 4, 2, 1 );
    texCoords.set( 0, 4, new byte[]
      {
        0, 0,
        1, 0,
        0, 1,
        1, 1
      } );

    quadBuffer.setTexCoords( 0, texCoords, 1.0f, null );

    int[] quadIndices;
    quadIndices = new int[]
    {
      4
    };

    // A single strip of 4 implicit indices starting at 0, giving two triangles.
    quadStrips = new TriangleStripArray( 0, quadIndices );

    quad = new Mesh( quadBuffer, quadStrips, quadAppearance );

    matrix = new float[ 16 ];
    // Identity diagonal. Slots 10 and 15 are never overwritten, so z and w pass through unchanged.
    matrix[ 0 ] = 1.0f;
    matrix[ 5 ] = 1.0f;
    matrix[ 10 ] = 1.0f;
    matrix[ 15 ] = 1.0f;

    Appearance spriteAppearance = new Appearance();
    spriteAppearance.setPolygonMode( polygonMode );

    spriteBuffer = new VertexBuffer();
    spritePositions = new VertexArray( 3, 3, 2 );
    spriteBuffer.setPositions( spritePositions, 1.0f, null );
    
    scratchShorts = new short[9];

    int[] spriteIndices;
    spriteIndices = new int[]
    {
      0, 1, 2
    };

    TriangleStripArray spriteStrips = new TriangleStripArray( spriteIndices, new int[]
      {
        3
      } );

    spriteMesh = new Mesh( spriteBuffer, spriteStrips, spriteAppearance );

    Appearance fanAppearance = new Appearance();
    fanAppearance.setPolygonMode( polygonMode );

    fanBuffer = new VertexBuffer();
    fanPositions = new VertexArray( 4, 3, 2 );
    fanBuffer.setPositions( fanPositions, 1.0f, null );
    int[] fanIndices;

    fanIndices = new int[]
    {
       0, 1, 2, 3
    };

    TriangleStripArray fanStrips = new TriangleStripArray( fanIndices, new int[]
    {
      4
    } );

    new Mesh( fanBuffer, fanStrips, fanAppearance );

    graphics3D = Graphics3D.getInstance();
    resetCamera();
    graphics3D.clear( null );
  }

  /**
   * Resets the m3g camera and the viewport to the screen size.
   */
  public final void resetCamera()
  {
    graphics3D = Graphics3D.getInstance();
    graphics3D.resetLights();

    Camera camera = new Camera();

    // Parallel camera covering the screen in pixels, z range [-1,1]
    float height = Gfx.getTargetHeight();
    float aspectRatio = Gfx.getTargetWidth() / height;
    // The height is in pixels, so one model unit equals one screen pixel.
    camera.setParallel( height, aspectRatio, -1, 1 );

    Transform transform = new Transform();
    transform.postTranslate( Gfx.getTargetWidth() / 2, Gfx.getTargetHeight() / 2, 0 );
    // Centers the camera on the screen and flips y, so the origin is the top-left corner and y
    // grows downward as in lcdui.
    transform.postScale( 1, -1, 1 );

    graphics3D.setCamera( camera, transform );
    graphics3D.setViewport( 0, 0, Gfx.getTargetWidth(), Gfx.getTargetHeight() );
  }
  
  
  /**
   * Draws a fragment with the given color and transform.
   */
  public final void drawFragment( int color, Fragment fragment, AffineMatrix affineMatrix, boolean cacheTransform )
  {
    boolean hasTransparency = fragment.alpha;
    int fragmentPageIndex = fragment.params[ 0 ];

    int fragmentIndex = fragment.index;

    // The first fragment seen for a page provides that page's image, and later fragments reuse it.
    if ( pageImages[ fragmentPageIndex ] == null )
    {
      pageImages[ fragmentPageIndex ] = fragment.texture;
    }

    Transform transform = null;
    // Only calls with cacheTransform read and fill the cache. Other calls build a fresh
    // transform each time.
    if ( cacheTransform )
    {
      transform = transformCache[ fragmentIndex ];
    }
    if ( transform == null )
    {
      transform = new Transform();

      float sourceWidth = fragment.sourceWidth;
      float sourceHeight = fragment.sourceHeight;


      // shift and scale to the fragment's sub-area of the page texture
      transform.postTranslate( fragment.params[ 3 ] / sourceWidth, fragment.params[ 4 ] / sourceHeight, 1 );
      // Maps the 0..1 texcoords to the fragment's sub-area. For example, params[3] = 32 on a
      // 256-pixel page gives 0.125, and a width of 64 gives 0.25.
      transform.postScale( ( fragment.params[ 1 ] + fragment.params[ 5 ] ) / sourceWidth, ( fragment.params[ 2 ] + fragment.params[ 6 ] ) / sourceHeight, 1 );

      if ( cacheTransform )
      {
        transformCache[ fragmentIndex ] = transform;
      }
    }

    // Set up the texture object and set up the image and transform for it
    texture.setImage( pageImages[ fragmentPageIndex ] );
    texture.setImage( pageImages[ fragmentPageIndex ] );

    texture.setTransform( transform );

    // Clamping keeps samples at the quad's edge from wrapping to the opposite side of the page.
    texture.setWrapping( Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP );
    texture.setFiltering( Texture2D.FILTER_BASE_LEVEL, nearestFilter ? Texture2D.FILTER_NEAREST : Texture2D.FILTER_LINEAR );

    // assign the texture to the mesh's appearance
    quadAppearance.setTexture( 0, texture );

    // assign the applied color.
    quadBuffer.setDefaultColor( color );

    if ( hasTransparency )
    {
      // The threshold mode keeps texels with alpha at or above 0.5 and drops the rest without
      // blending.
      if ( useAlphaThreshold )
      {
        compositing.setBlending( CompositingMode.REPLACE );
        compositing.setAlphaThreshold( 0.5f );
      }
      else
      {
        compositing.setBlending( CompositingMode.ALPHA );
        // Resets the threshold, which the threshold branch may have left at 0.5 on this shared
        // CompositingMode.
        compositing.setAlphaThreshold( 0.0f );
      }
    }
    else
    {
      compositing.setBlending( CompositingMode.REPLACE );
    }


    // M3G matrices are row-major. Row 0 holds m00, m01 and translation m02, and row 1 holds m10, m11 and
    // translation m12.
    matrix[ 0 ] = affineMatrix.m00;
    matrix[ 1 ] = affineMatrix.m01;
    matrix[ 3 ] = affineMatrix.m02;
    matrix[ 4 ] = affineMatrix.m10;
    matrix[ 5 ] = affineMatrix.m11;
    matrix[ 7 ] = affineMatrix.m12;

    modelTransform.set( matrix );

    // Compute the model matrix, applying translation followed by scale.
    modelTransform.postTranslate( fragment.params[ 7 ], fragment.params[ 8 ], 0 );
    // Scales the unit quad to the full size. For example, a height of 20 with heightAdjust -2
    // gives 18 pixels.
    modelTransform.postScale( fragment.params[ 1 ] + fragment.params[ 5 ], fragment.params[ 2 ] + fragment.params[ 6 ], 1 );

    graphics3D.render( quad, modelTransform );
  }
}
