/**
 * Broad phase: keeps a fattened box per body part and reports the pairs whose boxes overlap after
 * a box moved. Every moved proxy is tested against all the others.
 */
public final class Broadphase {

    /** Margin added around each box, so small moves do not count. */
    public static final float EXTENSION = 0.1F;
    /** How far ahead of the displacement a moved box reaches. */
    public static final float DISPLACEMENT_MULTIPLIER = 2.0F;

    /**
     * Both arrays start at 16 and double when full. proxyCount and moveCount give the used length.
     */
    public BroadphaseProxy[] proxies = new BroadphaseProxy[16];
    public int proxyCount;
    public BroadphaseProxy[] moveBuffer = new BroadphaseProxy[16];
    public int moveCount;

    /**
     * The stored box is aabb grown by EXTENSION on every side. The new proxy is queued, so its
     * first pairs come from the next updatePairs.
     */
    public final BroadphaseProxy createProxy(Bounds aabb, Fixture userData) {
        BroadphaseProxy proxy = new BroadphaseProxy();
        proxy.bounds.lower.set(aabb.lower.x - EXTENSION, aabb.lower.y - EXTENSION);
        proxy.bounds.upper.set(aabb.upper.x + EXTENSION, aabb.upper.y + EXTENSION);
        proxy.userData = userData;
        if (proxyCount == proxies.length) {
            BroadphaseProxy[] grown = new BroadphaseProxy[proxyCount << 1];
            System.arraycopy(proxies, 0, grown, 0, proxyCount);
            proxies = grown;
        }
        proxies[proxyCount++] = proxy;
        bufferMove(proxy);
        return proxy;
    }

    public final void destroyProxy(BroadphaseProxy proxy) {
        for (int i = 0; i < proxyCount; i++) {
            if (proxies[i] == proxy) {
                // The last proxy fills the hole, so proxy order is not kept.
                proxies[i] = proxies[--proxyCount];
                proxies[proxyCount] = null;
                break;
            }
        }
        if (proxy.moved) {
            for (int i = 0; i < moveCount; i++) {
                if (moveBuffer[i] == proxy) {
                    // The entry is nulled, not removed. moveCount stays the same and updatePairs
                    // skips null entries.
                    moveBuffer[i] = null;
                }
            }
            proxy.moved = false;
        }
    }

    /**
     * Keeps the fat box while it still holds aabb; otherwise rebuilds it, stretched along the
     * displacement, and queues the proxy for pairing.
     */
    public final void moveProxy(BroadphaseProxy proxy, Bounds aabb, Point displacement) {
        Bounds fat = proxy.bounds;
        // Example: a fat box spanning 0 to 1.2 still holds 0.1 to 1.1, so nothing changes and
        // nothing is queued.
        if (fat.lower.x <= aabb.lower.x && fat.lower.y <= aabb.lower.y
                && aabb.upper.x <= fat.upper.x && aabb.upper.y <= fat.upper.y) {
            return;
        }
        float lowerX = aabb.lower.x - EXTENSION;
        float lowerY = aabb.lower.y - EXTENSION;
        float upperX = aabb.upper.x + EXTENSION;
        float upperY = aabb.upper.y + EXTENSION;
        // Example: a displacement x of 0.5 moves upperX 1.0 further out. A negative x stretches
        // lowerX instead.
        float dx = DISPLACEMENT_MULTIPLIER * displacement.x;
        float dy = DISPLACEMENT_MULTIPLIER * displacement.y;
        if (dx < 0.0F) {
            lowerX += dx;
        } else {
            upperX += dx;
        }
        if (dy < 0.0F) {
            lowerY += dy;
        } else {
            upperY += dy;
        }
        fat.lower.set(lowerX, lowerY);
        fat.upper.set(upperX, upperY);
        bufferMove(proxy);
    }

    private void bufferMove(BroadphaseProxy proxy) {
        // A proxy is queued at most once per updatePairs round.
        if (proxy.moved) {
            return;
        }
        if (moveCount == moveBuffer.length) {
            BroadphaseProxy[] grown = new BroadphaseProxy[moveCount << 1];
            System.arraycopy(moveBuffer, 0, grown, 0, moveCount);
            moveBuffer = grown;
        }
        moveBuffer[moveCount++] = proxy;
        proxy.moved = true;
    }

    /**
     * Reports each moved proxy's overlaps to contactManager.addPair, which skips pairs it already has.
     */
    public final void updatePairs(ContactManager contactManager) {
        // When both proxies of a pair moved, the pair is reported once from each side.
        for (int i = 0; i < moveCount; i++) {
            BroadphaseProxy moved = moveBuffer[i];
            if (moved == null) {
                continue;
            }
            Bounds a = moved.bounds;
            for (int j = 0; j < proxyCount; j++) {
                BroadphaseProxy other = proxies[j];
                if (other == moved) {
                    continue;
                }
                Bounds b = other.bounds;
                // Boxes that only touch, with a gap of exactly 0, still count as overlapping.
                if (b.lower.x - a.upper.x > 0.0F || b.lower.y - a.upper.y > 0.0F
                        || a.lower.x - b.upper.x > 0.0F || a.lower.y - b.upper.y > 0.0F) {
                    continue;
                }
                contactManager.addPair(moved.userData, other.userData);
            }
        }
        // Clearing the moved marks lets the next move queue the proxy again.
        for (int i = 0; i < moveCount; i++) {
            if (moveBuffer[i] != null) {
                moveBuffer[i].moved = false;
                moveBuffer[i] = null;
            }
        }
        moveCount = 0;
    }
}
