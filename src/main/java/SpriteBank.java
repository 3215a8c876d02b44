/*
 * Manages sprite images for drawing. load copies a sprite's nine-int record into a Fragment, makes
 * sure its atlas page is decoded, and counts how many loaded sprites use each page. unload
 * releases that count and drops the page, along with its 3D renderer state, when the count reaches
 * zero. The draw methods resolve a handle to a page, cut the sprite's region using the record, and
 * draw it with the current Graphics. Handles of 494 and up map to atlas slot handle minus 449.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

/**
 * Holds 494 sprite slots, each cut from one of 45 atlas pages. A page is loaded on its first
 * selected sprite and dropped when its last sprite is released. Handles of 494 and up address
 * images added through addImage.
 */
public final class SpriteBank extends RenderBackend implements ViewHolder {
    /**
     * Whole record table, read once; load copies sprite n's nine ints from offset n * 9.
     */
    private int[] spriteData;
    private ImageData[] atlases;
    /**
     * Count of loaded sprites using each page; unload drops the page when its count falls to zero.
     */
    private int[] atlasRefCounts;
    /**
     * One bit per sprite, set while it is loaded; sprite n lives in word n >> 5 at bit n & 31, so
     * sprite 70 is word 2, bit 6.
     */
    private BitArray loadedBits;
    /**
     * Fragment of each loaded sprite, null otherwise; the draw methods for handles under 494
     * expect the sprite to be loaded.
     */
    private Fragment[] sprites;

    public SpriteBank() {
        new AffineMatrix();
        // Slots 0 to 44 are reference-counted pages; slots 45 and up hold images added by addImage,
        // which have no count.
        this.atlases = new ImageData[46];
        this.atlasRefCounts = new int[45];
        this.loadedBits = new BitArray(494);

        // Nine ints per sprite: [0] atlas page, [1] and [2] the values getWidth and getHeight
        // report, [3] and [4] region origin in the page, [5] and [6] added to [1] and [2] for the
        // region size, [7] and [8] the draw offset.
        this.spriteData = Resources.readIntArray(2);
        Platform.onIdle();
        this.sprites = new Fragment[494];
    }

    /**
     * Returns null for a sprite that is not loaded.
     */
    public final Fragment getFragment(int index) {
        return this.sprites[index];
    }

    /**
     * Loads a sprite once. Repeat calls return early while its bit is set, so each load adds at
     * most one page reference until unload.
     */
    public final void load(int spriteIndex) {
        // Check this sprite's bit in loadedBits
        boolean alreadyLoaded = ((this.loadedBits.bits[spriteIndex >> 5] >> (spriteIndex & 31)) & 1) != 0;
        if (alreadyLoaded) {
            return;
        }

        this.loadedBits.bits[spriteIndex >> 5] |= 1 << (spriteIndex & 31);

        Fragment frag = new Fragment();
        this.sprites[spriteIndex] = frag;
        frag.index = spriteIndex;
        // Copies this sprite's record; sprite 3's record starts at int 27 of the table.
        Platform.copyInts(spriteData, spriteIndex * 9, frag.params, 0, 9);

        int atlasIndex = frag.params[0];
        // The count rises before the page check, so a page that is already present should now
        // count at least 2.
        this.atlasRefCounts[atlasIndex]++;

        ImageData atlas = this.atlases[atlasIndex];
        if (atlas != null) {
            int refCount = this.atlasRefCounts[atlasIndex];
            if (refCount <= 1) {
                new StringBuffer().append("Atlas load ref count mismatch: ").append(refCount).toString();
            }
            Platform.onIdle();
        } else {
            // The first loaded sprite on this page decodes the page from its resource stream, and
            // the stream is closed whether or not decoding succeeds.
            java.io.InputStream stream = Resources.openStream(6, atlasIndex);
            try {
                Image img = Image.createImage(stream);
                atlas = new ImageData(img);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            } finally {
                try { stream.close(); } catch (java.io.IOException e) { }
            }

            // The texture flag comes from this sprite's group, so the first sprite loaded on a
            // page decides it for the whole page.
            int chunkIndex = Resources.findSpriteGroup(spriteIndex);
            // The low bit of the group's flags decides whether the page also gets an M3G texture.
            // 100 is Image2D.RGBA and 99 is Image2D.RGB.
            boolean loadTexture = ((GroupFlags.flags[chunkIndex] & 1) != 0);
            if (loadTexture) {
                boolean isTransparent = atlas.isTransparent();
                int format = isTransparent ? 100 : 99;
                // Create Image2D texture
                Image2D texture = new Image2D(format, atlas.source);
                atlas.texture = texture;
            }

            this.atlases[atlasIndex] = atlas;
        }

        if (atlas == null) {
            new StringBuffer().append("No atlas ").append(atlasIndex).toString();
        }
        Platform.onIdle();

        Object src = atlas.getSource();
        int srcW = atlas.getWidth();
        int srcH = atlas.getHeight();
        boolean transparent = atlas.isTransparent();

        // The Fragment gets the whole page's image, size, transparency and texture, not just its
        // region.
        frag.source = src;
        frag.sourceWidth = srcW;
        frag.sourceHeight = srcH;
        frag.alpha = transparent;
        frag.texture = atlas.texture;
    }

    /**
     * Undoes load. Does nothing for a sprite that is not loaded.
     */
    public final void unload(int spriteIndex) {
        // Check this sprite's bit in loadedBits
        boolean loaded = ((this.loadedBits.bits[spriteIndex >> 5] >> (spriteIndex & 31)) & 1) != 0;
        if (!loaded) {
            return;
        }

        // The renderer's cached transform for this sprite is cleared on every unload, even when
        // its page stays.
        if (Gfx.renderer3D != null) {
            Gfx.renderer3D.transformCache[spriteIndex] = null;
        }

        this.loadedBits.bits[spriteIndex >> 5] &= ~(1 << (spriteIndex & 31));

        Fragment frag = this.sprites[spriteIndex];
        int atlasIndex = frag.params[0];
        this.sprites[spriteIndex] = null;

        this.atlasRefCounts[atlasIndex]--;
        // Other loaded sprites still use the page, so it stays decoded.
        if (this.atlasRefCounts[atlasIndex] > 0) {
            return;
        }

        int refCount = this.atlasRefCounts[atlasIndex];
        if (refCount != 0) {
            new StringBuffer().append("Atlas load ref count mismatch: ").append(refCount).toString();
        }
        Platform.onIdle();

        // The next load of any sprite on this page reloads it from the stream.
        this.atlases[atlasIndex] = null;

        // Also drops the renderer's copy of this page and points its texture at the blank image.
        if (Gfx.renderer3D != null) {
            Renderer3D r3d = Gfx.renderer3D;
            r3d.pageImages[atlasIndex] = null;
            r3d.texture.setImage(r3d.blankImage);
        }
    }

    public final boolean isLoaded(int spriteIndex) {
        return ((this.loadedBits.bits[spriteIndex >> 5] >> (spriteIndex & 31)) & 1) != 0;
    }

    /**
     * Returns the whole page image, not the sprite's region; handle 494 reads slot 45.
     */
    public final Object getImage(int spriteIndex) {
        ImageData atlas;
        if (spriteIndex >= 494) {
            int atlasIndex = spriteIndex - 449;
            atlas = this.atlases[atlasIndex];
        } else {
            int atlasIdx = this.sprites[spriteIndex].params[0];
            atlas = this.atlases[atlasIdx];
        }
        return atlas.getSource();
    }

    /**
     * Takes the first free slot from 45 up and returns the slot plus 449. On a fresh bank the
     * first call fills slot 45 and returns 494; the next call finds the 46-entry array full, grows
     * it by one and returns 495.
     */
    public final int addImage(Object obj) {
        ImageData data = new ImageData((Image) obj);

        int i = 45;
        while (i < this.atlases.length && this.atlases[i] != null) {
            i++;
        }
        if (i == this.atlases.length) {
            ImageData[] grown = new ImageData[i + 1];
            System.arraycopy(this.atlases, 0, grown, 0, i);
            this.atlases = grown;
        }
        this.atlases[i] = data;
        return i + 449;
    }

    public final int getWidth(int spriteIndex) {
        if (spriteIndex >= 494) {
            int atlasIndex = spriteIndex - 449;
            return this.atlases[atlasIndex].getWidth();
        }
        // For sprites this is record value [1], which can differ from the drawn region width of
        // [1] plus [5].
        return this.sprites[spriteIndex].params[1];
    }

    public final int getHeight(int spriteIndex) {
        if (spriteIndex >= 494) {
            int atlasIndex = spriteIndex - 449;
            return this.atlases[atlasIndex].getHeight();
        }
        return this.sprites[spriteIndex].params[2];
    }

    public final void drawImage(int spriteIndex, int x, int y) {
        boolean recombined = spriteIndex >= 494;

        ImageData atlas;
        if (spriteIndex >= 494) {
            int atlasIndex = spriteIndex - 449;
            atlas = this.atlases[atlasIndex];
        } else {
            int atlasIdx = this.sprites[spriteIndex].params[0];
            atlas = this.atlases[atlasIdx];
        }
        Image img = (Image) atlas.source;

        if (recombined) {
            Gfx.currentGraphics.drawImage(img, x, y, 0);
            return;
        }

        Fragment frag = this.sprites[spriteIndex];
        int atlasOffX = frag.params[7];
        int atlasOffY = frag.params[8];
        int drawX = x + atlasOffX;
        int drawY = y + atlasOffY;
        int srcX = frag.params[3];
        int srcY = frag.params[4];
        // A record with [1] = 20 and [5] = 2 draws a 22-pixel-wide region from page x [3], placed
        // at x plus the offset [7].
        int srcW = frag.params[1] + frag.params[5];
        int srcH = frag.params[2] + frag.params[6];

        Gfx.currentGraphics.drawRegion(img, srcX, srcY, srcW, srcH, 0, drawX, drawY, 0);
    }

    /**
     * Draws at the matrix's position, using its diagonal as scale and its low three flag bits as
     * the drawRegion transform. The matrix's translation is changed and then restored, apart from
     * float rounding.
     */
    public final void drawTransformed(int spriteIndex, AffineMatrix transform) {
        // Get the atlas image
        ImageData atlas;
        if (spriteIndex >= 494) {
            int atlasIndex = spriteIndex - 449;
            atlas = this.atlases[atlasIndex];
        } else {
            int atlasIdx = this.sprites[spriteIndex].params[0];
            atlas = this.atlases[atlasIdx];
        }
        Image img = (Image) atlas.source;

        int srcX, srcY, srcW, srcH, offX, offY;

        Fragment frag = spriteIndex < 494 ? this.sprites[spriteIndex] : null;
        // Handles of 494 and above are added images and are drawn whole, without an offset.
        if (frag != null) {
            srcX = frag.params[3];
            srcY = frag.params[4];
            srcW = frag.params[1] + frag.params[5];
            srcH = frag.params[2] + frag.params[6];
            offX = frag.params[7];
            offY = frag.params[8];
        } else {
            srcX = 0;
            srcY = 0;
            srcW = img.getWidth();
            srcH = img.getHeight();
            offX = 0;
            offY = 0;
        }

        float scaleX = transform.m00;
        float scaleY = transform.m11;
        if (scaleX != 1.0F || scaleY != 1.0F) {
            // When scaled, the offset moves by half the size change: scale 2 on a 10-pixel region
            // adds 5 to offX.
            float halfSizeX = (scaleX - 1.0F) * srcW / 2.0F;
            float halfSizeY = (scaleY - 1.0F) * srcH / 2.0F;
            offX += (int) halfSizeX;
            offY += (int) halfSizeY;
        }

        // Transform offset by the matrix
        float rotOffX = offX * transform.m00 + offY * transform.m01;
        float rotOffY = offX * transform.m10 + offY * transform.m11;
        transform.m02 += rotOffX;
        transform.m12 += rotOffY;
        int drawX = (int) transform.m02;
        int drawY = (int) transform.m12;

        // Compute negative offset
        float negRotOffX = (-offX) * transform.m00 + (-offY) * transform.m01;
        float negRotOffY = (-offX) * transform.m10 + (-offY) * transform.m11;
        transform.m02 += negRotOffX;
        transform.m12 += negRotOffY;

        // In the MIDP transform codes, values 2 and 1 are the horizontal and vertical mirrors and
        // 4 swaps the axes.
        int flags = transform.flags & 7;
        int dx, dy;
        // Bit 2 shifts x by the region width, bit 1 shifts y by the region height
        if ((flags & 2) != 0) {
            dx = srcW;
        } else {
            dx = 0;
        }
        if ((flags & 1) != 0) {
            dy = srcH;
        } else {
            dy = 0;
        }

        // Swap dx and dy
        if ((flags & 4) != 0) {
            int tmp = dx;
            dx = dy;
            dy = tmp;
        }

        Gfx.currentGraphics.drawRegion(img, srcX, srcY, srcW, srcH, flags, drawX - dx, drawY - dy, 0);
    }

    /**
     * Takes a source rectangle in the sprite's own coordinates, where the stored region sits at
     * offset ([7], [8]) with size [1]+[5] by [2]+[6]. It clips the rectangle to that region and
     * draws the overlap from the page. Added images use the rectangle directly in page
     * coordinates.
     */
    public final void drawRegion(int spriteIndex, int destX, int destY, int transform, int srcX, int srcY, int srcW, int srcH) {
        boolean recombined = spriteIndex >= 494;

        ImageData atlas;
        if (spriteIndex >= 494) {
            int atlasIndex = spriteIndex - 449;
            atlas = this.atlases[atlasIndex];
        } else {
            int atlasIdx = this.sprites[spriteIndex].params[0];
            atlas = this.atlases[atlasIdx];
        }
        Image img = (Image) atlas.source;

        if (recombined) {
            Gfx.currentGraphics.drawRegion(img, srcX, srcY, srcW, srcH, transform, destX, destY, 0);
            return;
        }

        Fragment frag = this.sprites[spriteIndex];
        int fragX = frag.params[7];
        int fragY = frag.params[8];
        int fragW = frag.params[1] + frag.params[5];
        int fragH = frag.params[2] + frag.params[6];

        // Width is cut at the region's right edge first: with [7] = 2 and a region width of 10, a
        // request at x 5 for 10 pixels keeps 7.
        int drawW = MathUtil.min(srcW, fragW + fragX - srcX);
        int drawH = MathUtil.min(srcH, fragH + fragY - srcY);

        int clipX = fragX - srcX;
        int offX;
        // A request that starts left of the region loses the gap and moves the destination by it:
        // a request at x 0 for 8 pixels with [7] = 2 keeps 6 and draws 2 pixels further right.
        if (clipX > 0) {
            offX = 0;
            drawW -= clipX;
            destX += clipX;
        } else {
            // Otherwise the request starts inside the region, offX pixels in: 3 for a request at x
            // 5 with [7] = 2.
            offX = -clipX;
        }

        int clipY = fragY - srcY;
        int offY;
        if (clipY > 0) {
            offY = 0;
            drawH -= clipY;
            destY += clipY;
        } else {
            offY = -clipY;
        }

        // Nothing is drawn when the request misses the region entirely.
        if (drawW > 0 && drawH > 0) {
            int drawX = offX + frag.params[3];
            int drawY = offY + frag.params[4];
            Gfx.currentGraphics.drawRegion(img, drawX, drawY, drawW, drawH, transform, destX, destY, 0);
        }
    }

    public final void setRegion(int spriteIndex, int srcX, int srcY, int srcW, int srcH) {
        ImageData atlas;
        if (spriteIndex >= 494) {
            int atlasIndex = spriteIndex - 449;
            atlas = this.atlases[atlasIndex];
        } else {
            int atlasIdx = this.sprites[spriteIndex].params[0];
            atlas = this.atlases[atlasIdx];
        }
        Object img = atlas.source;

        boolean recombined = spriteIndex >= 494;
        if (recombined) {
            return;
        }

        Fragment frag = this.sprites[spriteIndex];
        int fragX = frag.params[7];
        int fragY = frag.params[8];
        int fragW = frag.params[1] + frag.params[5];
        int fragH = frag.params[2] + frag.params[6];

        int remW = srcW;
        remW -= (srcX + remW - fragW > 0) ? fragX : 0;
        remW -= fragX - srcX > 0 ? fragX - srcX : 0;
        int remH = srcH;
        remH -= (srcY + remH - fragH > 0) ? fragY : 0;
        remH -= fragY - srcY > 0 ? fragY - srcY : 0;

        if (remW <= 0 || remH <= 0) {
            return;
        }
    }

}
