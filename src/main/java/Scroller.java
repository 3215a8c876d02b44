/**
 * Scrolls one child node inside its own bounds, keeping the scroll position and velocity for each
 * axis in 16.16 fixed point and writing the rounded, negated position into the child's origin.
 * Pointer events reach the child first; an event it does not consume starts a drag, and a consumed
 * release on a focused item starts an eased recentre. update runs once per frame and moves the
 * position by mode (1 drag, 2 coast, 3 ease toward positionOffset), then wraps or clamps it. An
 * axis can loop, in which case hit points wrap and the child is drawn tiled. layout, handleKey,
 * setAnchor, getScrollRatio and setFocused use target without a null check.
 */
public class Scroller extends Node {

    /**
     * Velocity multiplier per coasting frame in 16.16, shared by every Scroller: 62259/65536 keeps
     * about 95% of the speed, and resetDamping lowers it to 57016, about 87%.
     */
    private static int damping = 62259;
    /**
     * Scratch rectangle, shared by all instances, filled by the child's getFocusedBounds and read
     * straight after.
     */
    private static int[] cachedRect = new int[4];
    private Node target;
    /**
     * Alignment for each axis in 16.16 when the content is smaller than the viewport; 32768 places
     * it halfway into the spare space, i.e. centred.
     */
    private int[] weights = new int[2];
    /**
     * Goal position for mode 3 easing, in the same 16.16 units as position.
     */
    public int[] positionOffset = new int[2];
    /**
     * Scroll offset in 16.16 pixels; the child's origin is this value negated and rounded, so a
     * larger position shows content further right or down.
     */
    public int[] position = new int[2];
    public int[] velocity = new int[2];
    private boolean[] looping = new boolean[2];
    /**
     * Fraction of an overscroll removed per coasting frame in 16.16; 16384 pulls back a quarter,
     * and 65536 clamps at once.
     */
    private int decayRate = 16384;
    /**
     * Per easing frame, easeRate is the fraction of the remaining distance covered and easeLimit
     * an extra step in 16.16 pixels.
     */
    private int easeRate = 2048;
    private int easeLimit = 16384;
    private boolean allowRecenter = true;
    /**
     * Set to 0 by layout, 1 while dragging, 2 while coasting or key scrolling, 3 while easing to
     * positionOffset.
     */
    public int mode;
    /**
     * Pointer at the previous drag frame in 16.16, so each update applies only the movement since
     * then.
     */
    private int[] pressStart = new int[2];
    private int[] pointer = new int[2];
    private int[] delta = new int[2];
    private int dirY;
    private int dirX;
    /**
     * Added to velocity each frame while a direction is held; 65536 is one pixel per frame.
     */
    private int step = 65536;
    private boolean useClip = true;
    private boolean boundsDamping = false;

    public Scroller() {
        this.weights[0] = 32768;
        this.weights[1] = 32768;
    }

    public Scroller(Node target) {
        this.weights[0] = 32768;
        this.weights[1] = 32768;
        this.target = target;
        // Earlier children are dropped so the target is the only child, and super.addChild is
        // needed because this class's addChild does nothing.
        super.removeAllChildren();
        if (target != null) {
            super.addChild(target);
        }
    }

    /**
     * Stops motion and aligns the content by weight. For example, a 200 px viewport over a 120 px
     * child leaves 80 px spare; half of it gives position -40<<16, and clampPosition then sets the
     * child's x to 40. Content larger than the viewport starts at 0.
     */
    public final void layout() {
        super.layout();
        this.velocity[1] = 0;
        this.velocity[0] = 0;
        for (int i = 0; i < 2; i++) {
            if (this.bounds[i + 2] >= this.target.bounds[i + 2]) {
                this.positionOffset[i] = -((this.bounds[i + 2] - this.target.bounds[i + 2]) * this.weights[i] >> 16) << 16;
            } else {
                this.positionOffset[i] = 0;
            }
        }
        this.position[0] = this.positionOffset[0];
        this.position[1] = this.positionOffset[1];
        this.clampPosition(true);
        this.mode = 0;
    }

    public final void setTarget(Node target) {
        this.target = target;
        super.removeAllChildren();
        if (target != null) {
            super.addChild(target);
        }
    }

    public final void loopVertically() {
        this.looping[1] = true;
    }

    public final void softenDecay() {
        this.decayRate = 8192;
    }

    public final void setEaseFast() {
        this.easeRate = 8192;
        this.easeLimit = 65536;
    }

    public static void resetDamping() {
        damping = 57016;
    }

    public final void enableBoundsDamping() {
        this.boundsDamping = true;
    }

    public final void addChild(Node node) {
    }

    /**
     * Lays the child out at its own size, then places its origin by weight when it fits, or at 0
     * otherwise. position is not changed here, so the next clampPosition rewrites the origin from
     * position.
     */
    public final void setSize(int width, int height) {
        this.bounds[2] = width;
        this.bounds[3] = height;
        if (this.target != null) {
            this.target.layout();
            for (int axis = 0; axis < 2; axis++) {
                if (this.bounds[axis + 2] >= this.target.bounds[axis + 2]) {
                    this.target.bounds[axis] = (this.bounds[axis + 2] - this.target.bounds[axis + 2]) * this.weights[axis] >> 16;
                } else {
                    this.target.bounds[axis] = 0;
                }
            }
        }
        this.velocity[1] = 0;
        this.velocity[0] = 0;
    }

    public final int handleKey(int code, int key) {
        // The child sees each key first and its result is returned unchanged. Code 48 then sets a
        // direction for keys 1 to 4, and code 49 clears it. Either code switches to mode 2, where
        // update adds the direction times step to velocity.
        int result = this.target.handleKey(code, key);
        if (code == 48) {
            if (key == 1) {
                this.dirY = -1;
            }
            if (key == 2) {
                this.dirY = 1;
            }
            if (key == 3) {
                this.dirX = -1;
            }
            if (key == 4) {
                this.dirX = 1;
            }
            this.mode = 2;
        }
        if (code == 49) {
            if (key == 1) {
                this.dirY = 0;
            }
            if (key == 2) {
                this.dirY = 0;
            }
            if (key == 3) {
                this.dirX = 0;
            }
            if (key == 4) {
                this.dirX = 0;
            }
            this.mode = 2;
        }
        return result;
    }

    public void setAnchor(int x, int y, boolean adjust) {
        // Sets the ease goal to the distance of (x, y) from the viewport centre in 16.16; the mode
        // is left unchanged.
        this.positionOffset[0] = x - (this.bounds[0] + this.bounds[2] / 2) << 16;
        this.positionOffset[1] = y - (this.bounds[1] + this.bounds[3] / 2) << 16;
        if (adjust) {
            for (int i = 0; i < 2; i++) {
                if (this.looping[i]) {
                    // Example with a 100 px period: a position of 10 and a goal of 95 give mod(95
                    // - 10 + 50, 100) - 50 = -15, so the goal becomes -5. That is the same point
                    // one period back, and nearer.
                    int w = this.target.bounds[i + 2] << 16;
                    // wrap the offset into one period centred on the current position
                    int offset = MathUtil.mod(this.positionOffset[i] - this.position[i] + w / 2, w) - w / 2;
                    this.positionOffset[i] = this.position[i] + offset;
                } else {
                    int w = this.target.bounds[i + 2] - this.bounds[i + 2] << 16;
                    this.positionOffset[i] = MathUtil.clamp(this.positionOffset[i], w);
                }
            }
        }
    }

    public final int getScrollRatio() {
        // Dividing the 16.16 position by the scroll range in whole pixels yields the scrolled
        // fraction in 16.16. For example, a range of 100 and a position of 50<<16 give 32768, one
        // half. A zero range returns 0 instead of dividing by zero.
        if (this.target.bounds[2] - this.bounds[2] == 0) return 0;
        return this.position[0] / (this.target.bounds[2] - this.bounds[2]);
    }

    public int handlePointer(int code, int x, int y) {
        Node node = this.target;
        if (node == null) {
            return 0;
        }
        int localX = x - this.bounds[0];
        int localY = y - this.bounds[1];
        boolean inside = localX >= 0 && localY >= 0 && localX < this.bounds[2] && localY < this.bounds[3];
        // The coordinates are made local to the scroller, and pointer keeps the same point in
        // 16.16 for the drag step in update.
        int hitX = x - this.bounds[0];
        int hitY = y - this.bounds[1];
        this.pointer[0] = hitX;
        this.pointer[1] = hitY;
        this.pointer[0] = this.pointer[0] << 16;
        this.pointer[1] = this.pointer[1] << 16;
        boolean isRelease = code == 65;
        boolean isPress = code == 64;
        boolean isMove = code == 67;
        // Leaving the viewport ends any interaction except a drag, which keeps tracking outside.
        if (!inside && this.mode != 1) {
            this.mode = 2;
            return 2;
        }
        // During a drag the child gets no events. A move only refreshes pointer, a release
        // switches to coasting with the velocity built up while dragging, and a press returns 0.
        if (this.mode == 1) {
            if (isMove) {
                return 1;
            }
            if (isRelease) {
                this.mode = 2;
                return 2;
            }
        } else {
            // On a looping axis the hit point is wrapped into the child's span, so a click on any
            // tiled copy reaches the child.
            if (this.looping[0]) {
                hitX = MathUtil.mod(hitX - this.target.bounds[0], this.target.bounds[2]) + this.target.bounds[0];
            }
            if (this.looping[1]) {
                hitY = MathUtil.mod(hitY - this.target.bounds[1], this.target.bounds[3]) + this.target.bounds[1];
            }
            // The focused rectangle is captured before the child handles the event.
            boolean hasFocus = this.target.getFocusedBounds(Scroller.cachedRect);
            int result;
            if ((result = this.target.handlePointer(code, hitX, hitY)) != 0) {
                if (hasFocus && isRelease && this.allowRecenter) {
                    int[] cachedRect = Scroller.cachedRect;
                    this.mode = 3;
                    // The goal puts the centre of the focused item on the viewport centre:
                    // position minus (viewport centre − focus centre) in 16.16, then wrapped or
                    // clamped as in setAnchor. The x centre is first reduced modulo the child's
                    // width.
                    int centreX = MathUtil.mod(cachedRect[0] + cachedRect[2] / 2, this.target.bounds[2]);
                    int centreY = cachedRect[1] + cachedRect[3] / 2;
                    this.positionOffset[0] = this.position[0] - (this.bounds[0] + this.bounds[2] / 2 - centreX << 16);
                    this.positionOffset[1] = this.position[1] - (this.bounds[1] + this.bounds[3] / 2 - centreY << 16);
                    for (int axis = 0; axis < 2; axis++) {
                        if (this.looping[axis]) {
                            int w = this.target.bounds[axis + 2] << 16;
                            int offset = MathUtil.mod(this.positionOffset[axis] - this.position[axis] + w / 2, w) - w / 2;
                            this.positionOffset[axis] = this.position[axis] + offset;
                        } else {
                            int w = this.target.bounds[axis + 2] - this.bounds[axis + 2] << 16;
                            this.positionOffset[axis] = MathUtil.clamp(this.positionOffset[axis], w);
                        }
                    }
                }
                return result;
            }
            // An event the child did not consume starts a drag, and velocity is zeroed so the
            // content stops under the pointer.
            if (isPress || isMove) {
                this.pressStart[0] = this.pointer[0];
                this.pressStart[1] = this.pointer[1];
                this.velocity[1] = 0;
                this.velocity[0] = 0;
                this.mode = 1;
                return 1;
            }
        }
        return 0;
    }

    public void update() {
        if (this.target == null) {
            return;
        }
        this.target.update();
        // Held directions add to velocity in every mode, but velocity moves the position only in
        // mode 2.
        this.velocity[1] = this.velocity[1] + this.dirY * this.step;
        this.velocity[0] = this.velocity[0] + this.dirX * this.step;
        if (this.mode == 1) {
            // A pointer moving right gives a negative delta and a smaller position, so the content
            // follows the pointer.
            this.delta[0] = this.pressStart[0] - this.pointer[0];
            this.delta[1] = this.pressStart[1] - this.pointer[1];
            this.pressStart[0] = this.pointer[0];
            this.pressStart[1] = this.pointer[1];
            // With bounds damping, movement past either end of the scroll range is halved, so an
            // overscroll grows at half the pointer speed.
            if (this.boundsDamping) {
                for (int i = 0; i < 2; i++) {
                    int maxPosition = this.target.bounds[i + 2] - this.bounds[i + 2] << 16;
                    if (this.position[i] < 0 || this.position[i] > maxPosition) {
                        this.delta[i] = this.delta[i] / 2;
                    }
                }
            }
            this.position[0] += this.delta[0];
            this.position[1] += this.delta[1];
            // Velocity becomes 0.75 of itself plus a quarter of this frame's delta (<<14 then >>16
            // divides by 4). A steady 8 px per frame settles at 8 px, which coasting then uses.
            this.velocity[0] = (int) (this.velocity[0] * 49152L >> 16);
            this.velocity[1] = (int) (this.velocity[1] * 49152L >> 16);
            this.velocity[0] += (int) ((long) this.delta[0] << 14 >> 16);
            this.velocity[1] += (int) ((long) this.delta[1] << 14 >> 16);
        } else if (this.mode == 2) {
            // Coasting shrinks velocity by damping before adding it, so a speed of 10 px becomes
            // about 9.5 px.
            this.velocity[0] = (int) ((long) this.velocity[0] * Scroller.damping >> 16);
            this.velocity[1] = (int) ((long) this.velocity[1] * Scroller.damping >> 16);
            this.position[0] += this.velocity[0];
            this.position[1] += this.velocity[1];
        } else if (this.mode == 3) {
            // Here current is the goal positionOffset and proposed is the live position, which is
            // changed in place.
            int[] current = this.positionOffset;
            int[] proposed = this.position;
            int easeRate = this.easeRate;
            int easeLimit = this.easeLimit;
            int length = proposed.length;
            int maxDistance = 0;
            for (int i = 0; i < length; i++) {
                int distance;
                if ((distance = MathUtil.abs(current[i] - proposed[i])) > maxDistance) {
                    maxDistance = distance;
                }
            }
            // fixed-point easeLimit / maxDistance
            int limitStep;
            // Computes the step as a fraction of the remaining distance, easeLimit/maxDistance in
            // 16.16. A zero distance saturates the fraction so that the position snaps. Long
            // arithmetic is used once easeLimit<<16 would overflow int, and caps the fraction at 1.0.
            if (maxDistance == 0) {
                limitStep = easeLimit < 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
            } else if (easeLimit >= 0) {
                if (easeLimit < 32768) {
                    limitStep = (easeLimit << 16) / maxDistance;
                } else {
                    limitStep = (int) Math.min(((long) easeLimit << 16) / maxDistance, 65536L);
                }
            } else if (easeLimit > -32768) {
                limitStep = (easeLimit << 16) / maxDistance;
            } else {
                limitStep = (int) (((long) easeLimit << 16) / maxDistance);
            }
            int stepFraction;
            // Example with the defaults 2048 and 16384: with 10 px left, limitStep is 1638 and
            // stepFraction is 3686, so the position moves about 0.56 px, which is 1/32 of the
            // distance plus a quarter pixel. Below about 0.26 px the fraction reaches 65536 and
            // the position snaps onto the goal. The largest axis distance sets the fraction, so
            // both axes arrive together.
            if ((stepFraction = easeRate + limitStep) >= 65536) {
                for (int i = 0; i < length; i++) {
                    proposed[i] = current[i];
                }
            } else {
                for (int i = 0; i < length; i++) {
                    proposed[i] += (int) ((long) stepFraction * (current[i] - proposed[i]) >> 16);
                }
            }
        }
        // Range clamping is skipped only in mode 4; the looping wrap and the write of the child's
        // origin happen either way.
        this.clampPosition(this.mode != 4);
    }

    private void clampPosition(boolean clampRange) {
        for (int i = 0; i < 2; i++) {
            if (this.looping[i]) {
                // The position is wrapped into one period, and the goal is shifted by the same
                // amount so an ease in progress keeps its relative target.
                int shift = MathUtil.mod(this.position[i], this.target.bounds[i + 2] << 16) - this.position[i];
                this.position[i] += shift;
                this.positionOffset[i] += shift;
            } else if (clampRange) {
                // Content that fits is pinned to its weighted alignment on every call, so it
                // cannot be dragged.
                if (this.bounds[i + 2] >= this.target.bounds[i + 2]) {
                    this.position[i] = -((this.bounds[i + 2] - this.target.bounds[i + 2]) * this.weights[i] >> 16) << 16;
                } else if (this.mode == 2) {
                    if (this.decayRate == 65536) {
                        if (!this.looping[i]) {
                            int maxPosition = this.target.bounds[i + 2] - this.bounds[i + 2] << 16;
                            this.position[i] = MathUtil.clamp(this.position[i], maxPosition);
                        }
                    } else {
                        int maxPosition = this.target.bounds[i + 2] - this.bounds[i + 2] << 16;
                        if (this.position[i] < 0) {
                            this.position[i] -= (int) ((long) this.position[i] * this.decayRate >> 16);
                        } else if (this.position[i] > maxPosition) {
                            this.position[i] -= (int) ((long) (this.position[i] - maxPosition) * this.decayRate >> 16);
                        }
                    }
                }
            }
            // The child's origin is the negated position rounded to the nearest pixel, with halves
            // rounded away from zero: a position of -1.5 px rounds to -2, giving an origin of 2.
            this.target.bounds[i] = -(this.position[i] + 32768 - ((this.position[i] < 0) ? 1 : 0) >> 16);
        }
    }

    public void drawAt(int x, int y) {
        if (this.target == null) {
            return;
        }
        int width = this.target.bounds[2];
        int height = this.target.bounds[3];
        // A zero-sized child is skipped; with a zero width the tiling loop would never advance.
        if (width == 0 || height == 0) {
            return;
        }
        int left = x + this.bounds[0];
        int top = y + this.bounds[1];
        // Drawing happens only when clipping is off or the clip push succeeds, and the pop runs
        // only in the clipped case to balance that push.
        if (!this.useClip || ScissorStack.pushClipRect(left, top, this.bounds[2], this.bounds[3])) {
            int drawY = top;
            int endX;
            // On a looping axis, copies are drawn one child-width apart from the viewport's near
            // edge until its far edge is covered, each offset by the child's origin. Without
            // looping, an end of left + 1 gives a single pass.
            if (this.looping[0]) {
                endX = left - this.target.bounds[0] + this.bounds[2];
            } else {
                endX = left + 1;
            }
            int endY;
            if (this.looping[1]) {
                endY = drawY - this.target.bounds[1] + this.bounds[3];
            } else {
                endY = drawY + 1;
            }
            while (true) {
                if (drawY >= endY) {
                    break;
                }
                for (int drawX = left; drawX < endX; drawX += width) {
                    this.target.drawAt(drawX, drawY);
                }
                drawY += height;
            }
            if (this.useClip) {
                ScissorStack.popClip();
            }
        }
    }

    public final void setFocused(boolean focused) {
        this.target.setFocused(focused);
    }
}
