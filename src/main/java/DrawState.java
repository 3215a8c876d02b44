/**
 * Keeps static 2D drawing state: a stack of affine matrices and a parallel stack of packed ARGB
 * colors, plus two flags mirrored into the 3D renderer. Translate, rotate and scale edit the
 * current matrix in place, and pushMatrix copies it into the next slot so a later popMatrix
 * returns to the parent. resetState must run first, since it allocates slot 0 and points
 * currentMatrix at it. Points passed to addPoint after setDrawMode are transformed and buffered
 * into lines or triangles. Images go straight to the backend unless the matrix carries any of the
 * 0x70 flag bits (rotate sets 0x20, scale 0x10), in which case the 3D renderer draws a fragment.
 */
public final class DrawState {

    
    /**
     * Index of the current matrix in matrixStack; the 96 slots are allocated lazily and reused,
     * and pushing past slot 95 throws ArrayIndexOutOfBoundsException.
     */
    private static int matrixDepth;
    private static AffineMatrix[] matrixStack = new AffineMatrix[96];
    /**
     * Always aliases matrixStack[matrixDepth], so every transform mutates that slot directly.
     */
    private static AffineMatrix currentMatrix;

    
    /**
     * Pushed and popped together with matrixDepth, so both depths stay equal.
     */
    private static int colorDepth;
    private static int[] colorStack = new int[96];
    /**
     * Packed ARGB with alpha in the top byte; -1 sets all 32 bits, which is opaque white.
     */
    private static int color;

    
    /**
     * Index 0 drives useAlphaThreshold and index 1 drives nearestFilter; entries are only set to 1
     * here and cleared only by resetState.
     */
    private static int[] stateFlags = new int[2];

    
    /**
     * Modes 1, 2 and 4 are handled in addPoint; pointBuffer holds already transformed x,y floats
     * and pointCount counts the floats written.
     */
    private static int drawMode;
    private static float[] pointBuffer = new float[6];
    private static int pointCount;

    
    /**
     * Shared scratch objects, so the methods using them must not overlap.
     */
    private static Point scratchPoint = new Point();
    private static Fragment scratchImage = new Fragment();

    public static void flush() {
    }

    
    public static void resetState() {
        Gfx.assertRenderer();
        matrixDepth = 0;
        colorDepth = 0;

        if (matrixStack[0] == null) {
            matrixStack[0] = new AffineMatrix();
        }
        currentMatrix = matrixStack[0];
        // Identity with zero translation and flags 0, so images take the direct backend path until
        // rotate or scale runs.
        currentMatrix.m00 = 1.0F; currentMatrix.m01 = 0.0F; currentMatrix.m02 = 0.0F;
        currentMatrix.m10 = 0.0F; currentMatrix.m11 = 1.0F; currentMatrix.m12 = 0.0F;
        currentMatrix.flags = 0;
        color = -1;

        for (int i = stateFlags.length; --i >= 0; ) {
            stateFlags[i] = 0;
        }
        Gfx.renderer3D.useAlphaThreshold = stateFlags[0] == 1;
        Gfx.renderer3D.nearestFilter = stateFlags[1] == 1;
    }

    public static void pushMatrix() {
        Gfx.assertRenderer();
        // Saves the color too, so popMatrix restores both matrix and color.
        colorStack[colorDepth++] = color;

        matrixDepth++;
        if (matrixStack[matrixDepth] == null) {
            matrixStack[matrixDepth] = new AffineMatrix();
        }
        // Copies the parent into the child slot so later transforms change only the child;
        // popMatrix then falls back to the untouched parent.
        AffineMatrix next = matrixStack[matrixDepth];
        next.m00 = currentMatrix.m00;
        next.m01 = currentMatrix.m01;
        next.m02 = currentMatrix.m02;
        next.m10 = currentMatrix.m10;
        next.m11 = currentMatrix.m11;
        next.m12 = currentMatrix.m12;
        next.flags = currentMatrix.flags;
        currentMatrix = matrixStack[matrixDepth];
    }

    public static void popMatrix() {
        Gfx.assertRenderer();
        // Popping at depth 0 indexes -1 and throws. stateFlags are not stacked, so the lines below
        // just re-mirror their current values.
        currentMatrix = matrixStack[--matrixDepth];
        color = colorStack[--colorDepth];

        Gfx.renderer3D.useAlphaThreshold = stateFlags[0] == 1;
        Gfx.renderer3D.nearestFilter = stateFlags[1] == 1;
    }

    public static void endFrame() {
    }

    public static void setStateFlag(int i) {
        // Valid indices are 0 and 1 only.
        stateFlags[i] = 1;
        Gfx.renderer3D.useAlphaThreshold = stateFlags[0] == 1;
        Gfx.renderer3D.nearestFilter = stateFlags[1] == 1;
    }

    public static void setColor(int newColor) {
        color = newColor;
    }

    public static void setRgb(int rgb) {
        // Keeps the alpha byte and swaps the low 24 bits, e.g. color 0x80FF0000 with rgb 0x00FF00
        // gives 0x8000FF00.
        color = color & 0xFF000000 | rgb & 0xFFFFFF;
    }

    public static void setAlpha(int alpha) {
        // Alpha is meant as 0 to 255; higher bits shift out. With color 0xFFFFFFFF, alpha 0x80
        // gives 0x80FFFFFF.
        color = alpha << 24 | color & 0xFFFFFF;
    }

    public static void translate(float tx, float ty) {
        Gfx.assertRenderer();
        AffineMatrix matrix = currentMatrix;
        // Moves the origin by (tx,ty) in local coordinates, i.e. through the linear part; no flag
        // is set, so translation alone keeps the direct draw path.
        matrix.m02 += tx * matrix.m00 + ty * matrix.m01;
        matrix.m12 += tx * matrix.m10 + ty * matrix.m11;
    }

    
    public static void rotate(float angle) {
        Gfx.assertRenderer();
        AffineMatrix matrix = currentMatrix;
        // Angle is in radians; the matrix is right-multiplied by [cos -sin; sin cos], so the
        // rotation happens in local space.
        float cos = (float)Math.cos(angle);
        float sin = (float)Math.sin(angle);

        float a = cos * matrix.m00 + sin * matrix.m01;
        float b = -sin * matrix.m00 + cos * matrix.m01;
        float c = cos * matrix.m10 + sin * matrix.m11;
        float d = -sin * matrix.m10 + cos * matrix.m11;

        matrix.m00 = a;
        matrix.m01 = b;
        matrix.m10 = c;
        matrix.m11 = d;
        matrix.flags |= 0x20;
    }

    public static void scale(float s) {
        Gfx.assertRenderer();
        AffineMatrix matrix = currentMatrix;
        matrix.m00 *= s;
        matrix.m01 *= s;
        matrix.m10 *= s;
        matrix.m11 *= s;
        // Set even when s is 1, which still forces the 3D path for images.
        matrix.flags |= 0x10;
    }

    
    public static float getTransformedX() {
        // Transforming the origin (0,0) leaves only the translation, so the result equals m02.
        scratchPoint.set(0.0F, 0.0F);
        Point point = scratchPoint;
        AffineMatrix m = currentMatrix;
        float x = point.x;
        float y = point.y;
        point.x = x * m.m00 + y * m.m01 + m.m02;
        point.y = x * m.m10 + y * m.m11 + m.m12;
        return scratchPoint.x;
    }

    
    public static float getTransformedY() {
        scratchPoint.set(0.0F, 0.0F);
        Point point = scratchPoint;
        AffineMatrix m = currentMatrix;
        float x = point.x;
        float y = point.y;
        point.x = x * m.m00 + y * m.m01 + m.m02;
        point.y = x * m.m10 + y * m.m11 + m.m12;
        return scratchPoint.y;
    }

    
    public static float inverseTransformX(float x) {
        scratchPoint.set(x, 0.0F);
        Point point = scratchPoint;
        AffineMatrix m = currentMatrix;
        // Holds the reciprocal of the determinant; a singular matrix such as scale(0) makes it
        // infinite and the result NaN or infinite. With only translate(10,0) applied, an input of
        // 15 yields 5.
        float det = 1.0F / (m.m00 * m.m11 - m.m01 * m.m10);
        float dx = point.x - m.m02;
        float dy = point.y - m.m12;
        point.x = det * (m.m11 * dx - m.m01 * dy);
        point.y = det * (m.m00 * dy - m.m10 * dx);
        return scratchPoint.x;
    }

    public static void clearWithColor() {
        Renderer3D renderer = Gfx.renderer3D;
        renderer.background.setColor(color);
        renderer.graphics3D.clear(renderer.background);
    }

    
    public static void setDrawMode(int mode) {
        drawMode = mode;
        pointCount = 0;
        // The line color is taken only here, so setColor calls after this do not affect mode 1
        // lines until the next setDrawMode; triangles read color each time they are drawn.
        Gfx.currentGraphics.setColor(color);
    }

    
    public static void addPoint(float x, float y) {
        scratchPoint.set(x, y);
        Point point = scratchPoint;
        AffineMatrix m = currentMatrix;
        float px = point.x;
        float py = point.y;
        point.x = px * m.m00 + py * m.m01 + m.m02;
        point.y = px * m.m10 + py * m.m11 + m.m12;

        switch (drawMode) {
            case 1: // Line
                // The % 4 ring makes a polyline: points p1,p2 draw p1-p2, then p3 overwrites slots
                // 0-1 and draws p3-p2, p4 overwrites slots 2-3 and draws p3-p4.
                pointBuffer[pointCount++ % 4] = scratchPoint.x;
                pointBuffer[pointCount++ % 4] = scratchPoint.y;
                if (pointCount >= 4) {
                    Gfx.currentGraphics.drawLine((int)pointBuffer[0], (int)pointBuffer[1],
                          (int)pointBuffer[2], (int)pointBuffer[3]);
                }
                return;

            case 2: // Triangle
                // Ring of three vertices: from the third point on, each new point replaces the
                // oldest and a triangle is drawn from the latest three.
                pointBuffer[pointCount++ % 6] = scratchPoint.x;
                pointBuffer[pointCount++ % 6] = scratchPoint.y;
                if (pointCount >= 6) {
                    drawTriangle(pointBuffer);
                }
                return;

            case 4: // Primitive
                // Independent triangles: every three points draw one and the buffer restarts. Any
                // other mode, including 0, transforms points but draws nothing.
                pointBuffer[pointCount++] = scratchPoint.x;
                pointBuffer[pointCount++] = scratchPoint.y;
                if (pointCount >= 6) {
                    drawTriangle(pointBuffer);
                    pointCount = 0;
                }
        }
    }

    private static void drawTriangle(float[] coords) {
        Renderer3D renderer = Gfx.renderer3D;
        renderer.spriteBuffer.setDefaultColor(color);
        // Coordinates are truncated to short and written at stride 3 (x,y in slots 0-1, 3-4, 6-7),
        // leaving the third slot of each vertex unchanged.
        renderer.scratchShorts[0] = (short)coords[0];
        renderer.scratchShorts[1] = (short)coords[1];
        renderer.scratchShorts[3] = (short)coords[2];
        renderer.scratchShorts[4] = (short)coords[3];
        renderer.scratchShorts[6] = (short)coords[4];
        renderer.scratchShorts[7] = (short)coords[5];
        renderer.spritePositions.set(0, 3, renderer.scratchShorts);
        renderer.graphics3D.render(renderer.spriteMesh, null);
    }

    public static void clearDrawMode() {
        drawMode = 0;
    }

    
    public static void drawImageAt(int imageHandle, float tx, float ty) {
        Gfx.assertRenderer();
        AffineMatrix matrix = currentMatrix;
        // Temporary local translation; the block at the end applies (-tx,-ty) through the same
        // linear part, cancelling it up to float rounding.
        matrix.m02 += tx * matrix.m00 + ty * matrix.m01;
        matrix.m12 += tx * matrix.m10 + ty * matrix.m11;

        // rotated or scaled matrices go through the 3D renderer
        boolean needs3D = (currentMatrix.flags & 0x70) != 0;
        if (needs3D) {
           Fragment fragment = Gfx.backend.getFragment(imageHandle);
           if (fragment.source == null) {
              new StringBuffer().append("Image not loaded: ").append(imageHandle).toString();
           }
           Platform.onIdle();
           Gfx.renderer3D.drawFragment(color, fragment, currentMatrix, true);
        } else {
           Gfx.backend.drawTransformed(imageHandle, currentMatrix);
        }

        float undoX = -tx;
        float undoY = -ty;
        Gfx.assertRenderer();
        AffineMatrix undoMatrix = currentMatrix;
        undoMatrix.m02 += undoX * undoMatrix.m00 + undoY * undoMatrix.m01;
        undoMatrix.m12 += undoX * undoMatrix.m10 + undoY * undoMatrix.m11;
    }

    
    public static void drawImage(int imageHandle) {
        // Unlike drawImageAt, no offset is applied and no renderer check is made.
        boolean needs3D = (currentMatrix.flags & 0x70) != 0;
        if (needs3D) {
           Fragment fragment = Gfx.backend.getFragment(imageHandle);
           if (fragment.source == null) {
              new StringBuffer().append("Image not loaded: ").append(imageHandle).toString();
           }
           Platform.onIdle();
           Gfx.renderer3D.drawFragment(color, fragment, currentMatrix, true);
        } else {
           Gfx.backend.drawTransformed(imageHandle, currentMatrix);
        }
    }

    
    public static void drawImageRegion(int imageHandle, float x, float y,
           int u, int v, int width, int height) {
        Gfx.assertRenderer();
        AffineMatrix matrix = currentMatrix;
        matrix.m02 += x * matrix.m00 + y * matrix.m01;
        matrix.m12 += x * matrix.m10 + y * matrix.m11;

        boolean needs3D = (currentMatrix.flags & 0x70) != 0;
        if (needs3D) {
            Fragment fragment = Gfx.backend.getFragment(imageHandle);
            if (fragment.source == null) new StringBuffer().append("Image not loaded: ").append(imageHandle).toString();
            Platform.onIdle();

            // A copy is edited so the region crop below changes scratchImage rather than the
            // fragment returned by the backend; scratch.params must already exist for the copy.
            Fragment scratch = scratchImage;
            scratch.index = fragment.index;
            scratch.source = fragment.source;
            scratch.texture = fragment.texture;
            scratch.sourceWidth = fragment.sourceWidth;
            scratch.sourceHeight = fragment.sourceHeight;
            scratch.alpha = fragment.alpha;
            if (fragment.params != null) {
                Platform.copyArray(fragment.params, 0, scratch.params, 0, fragment.params.length);
            }
            Fragment frag = scratchImage;
            // Offsets u and v by params[7] and params[8]: u=5 with params[7]=2 gives imgX=3 and
            // params[7] becomes 0, while u=0 with params[7]=4 gives imgX=-4 and params[7] becomes
            // 4.
            int imgX = u - frag.params[7];
            int imgY = v - frag.params[8];
            int right = imgX + width;
            int bottom = imgY + height;
            int atlasLeft = MathUtil.clampToRange(imgX, frag.params[1] + frag.params[5]);
            int atlasRight = MathUtil.clampToRange(right, frag.params[1] + frag.params[5]);
            int atlasTop = MathUtil.clampToRange(imgY, frag.params[2] + frag.params[6]);
            int atlasBottom = MathUtil.clampToRange(bottom, frag.params[2] + frag.params[6]);
            int destWidth = atlasRight - atlasLeft;
            int destHeight = atlasBottom - atlasTop;
            frag.params[7] = imgX < 0 ? -imgX : 0;
            frag.params[8] = imgY < 0 ? -imgY : 0;
            // Shifts params[3] and params[4] by the clamped left and top, sets params[1] and
            // params[2] to the requested size, and stores in params[5] and params[6] how far the
            // clamped size differs from it.
            frag.params[3] += atlasLeft;
            frag.params[4] += atlasTop;
            frag.params[1] = width;
            frag.params[2] = height;
            frag.params[5] = destWidth - width;
            frag.params[6] = destHeight - height;

            Gfx.renderer3D.drawFragment(color, scratchImage, currentMatrix, false);
            // Drops the scratch copy's reference to the source after the draw.
            scratchImage.source = null;
        } else {
            // The backend gets the translation truncated to ints plus the low three flag bits.
            Gfx.backend.drawRegion(imageHandle, (int) currentMatrix.m02, (int) currentMatrix.m12, currentMatrix.flags & 7, u, v, width, height);
        }

        // Undoes the (x,y) offset exactly as drawImageAt does.
        float undoX = -x, undoY = -y;
        Gfx.assertRenderer();
        currentMatrix.m02 += undoX * currentMatrix.m00 + undoY * currentMatrix.m01;
        currentMatrix.m12 += undoX * currentMatrix.m10 + undoY * currentMatrix.m11;
    }
}
