/**
 * Keeps per resource type (see Resources) bit sets of wanted, pending and loaded (committed) ids,
 * and loads pending ids into the loaded sets in timed batches.
 */
public final class ResourceSets {
    /**
     * Per type 0–5, the most indices loadPending commits during one visit to that type.
     */
    private static final int[] batchLimits = new int[]{1, 100, 5, 10, 1, 1, 1};
    /**
     * Bit counts for types 0–5; the constructor gives type 6 size 0.
     */
    private static final int[] setSizes = new int[]{293, 6, 494, 34, 6, 4};
    private BitArray[] wantedSets;
    private BitArray[] pendingSets;
    private BitArray[] loadedSets;
    /**
     * loadTotal is 1 plus the pending count from collectPending, and the extra 1 stands for the
     * unload pass: after that pass, loadProgress becomes 1 + P − P = 1.
     */
    public int loadTotal;
    public int loadProgress;

    public ResourceSets(int size) {
        int sSize;
        this.wantedSets = new BitArray[7];
        this.pendingSets = new BitArray[7];
        this.loadedSets = new BitArray[7];
        for (int i = 0; i < 7; ++i) {
            if (i == 6) {
                sSize = 0;
            } else {
                sSize = setSizes[i];
            }
            this.wantedSets[i] = new BitArray(sSize);
            this.pendingSets[i] = new BitArray(sSize);
            this.loadedSets[i] = new BitArray(sSize);
        }
    }

    /**
     * Word count is ((size−1)>>5)+1. Example: size 293 gives 292>>5 = 9, +1 = 10 words; size 0
     * gives −1>>5 = −1, +1 = 0 words.
     */
    public final void clearWanted() {
        for (int i = 0; i < 7; ++i) {
            BitArray set = this.wantedSets[i];
            int words = (set.size - 1 >> 5) + 1;
            for (int w = 0; w < words; w++) {
                set.bits[w] = 0;
            }
        }
    }

    public final void wantGroup(int group) {
        // This only adds bits and never clears any, so call clearWanted first to replace the
        // wanted sets rather than merge into them.
        for (int type = 0; type < 6; type++) {
            if (Resources.isValidType(type)) {
                int item = 0;
                // The loop ends when findNextIndex returns 0 or less, so item 0 is never set from here.
                while ((item = Resources.findNextIndex(group, type, item)) > 0) {
                    BitArray set = this.wantedSets[type];
                    // Word item>>5, bit item&31; for example, item 37 sets bit 5 of word 1.
                    set.bits[item >> 5] |= 1 << (item & 0x1f);
                }
            }
        }
    }

    public final void wantImage(int index) {
        if (Resources.isValidType(2)) {
            BitArray set = this.wantedSets[2];
            set.bits[index >> 5] |= 1 << (index & 0x1f);
        }
    }

    /**
     * Rebuilds the pending sets and resets progress; the result is true when anything waits to
     * load or unload, so loadPending has work.
     */
    public final boolean collectPending() {
        loadProgress = 0;
        loadTotal = 1;
        // pending = wanted and not yet committed
        for (int i = 0; i < 7; i++) {
            // Type 6 is always processed; types 0–5 only when Resources reports them as valid.
            if ((i < 6 && !Resources.isValidType(i))) {
                continue;
            }
            BitArray set = this.wantedSets[i];
            BitArray pendingSet = this.pendingSets[i];
            int words = (pendingSet.size - 1 >> 5) + 1;
            for (int w = 0; w < words; w++) {
                pendingSet.bits[w] = 0;
            }
            // Pending means the bit is wanted and its loaded (committed) bit is clear.
            for (int j = 0; j < set.size; ++j) {
                if ((set.bits[j >> 5] >> (j & 0x1f) & 1) != 0 &&
                        (loadedSets[i].bits[j >> 5] >> (j & 0x1f) & 1) == 0) {
                    pendingSet.bits[j >> 5] |= 1 << (j & 0x1f);
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            BitArray pending = pendingSets[i];
            int words = (pending.size - 1 >> 5) + 1;
            int size = 0;
            for (int w = 0; w < words; w++) {
                size += Integer.bitCount(pending.bits[w]);
            }
            loadTotal += size;
        }
        // look for a committed index that is no longer wanted
        boolean finished = false;
        search:
        for (int type = 0; type < 7; type++) {
            if (type < 6 && !Resources.isValidType(type)) {
                continue;
            }
            BitArray wanted = wantedSets[type];
            BitArray loaded = loadedSets[type];
            // The scan runs from the highest index down and stops at the first committed index
            // that is no longer wanted.
            for (int index = wanted.size; index-- > 0; ) {
                if ((wanted.bits[index >> 5] >> (index & 0x1f) & 1) == 0 &&
                        (loaded.bits[index >> 5] >> (index & 0x1f) & 1) != 0) {
                    finished = true;
                    break search;
                }
            }
        }
        // Example: with nothing pending and nothing to drop, loadTotal stays 1 and the result is
        // false.
        return finished || loadTotal > 1;
    }

    /**
     * Call repeatedly after collectPending returns true: the first call unloads and each later
     * call loads for a limited time. Only types 0–5 load here; type 6 goes through
     * commitNextPending.
     */
    public final boolean loadPending() {
        // The path for loadProgress == 0 only removes commitments that are no longer wanted.
        if (loadProgress == 0) {
            for (int type = 0; type < 6; ++type) {
                if (!Resources.isValidType(type)) {
                    continue;
                }
                BitArray set = this.wantedSets[type];
                for (int index = 0; index < setSizes[type]; ++index) {
                    if ((set.bits[index >> 5] >> (index & 0x1f) & 1) == 0 &&
                            (loadedSets[type].bits[index >> 5] >> (index & 0x1f) & 1) != 0) {
                        loadedSets[type].bits[index >> 5] &= ~(1 << (index & 0x1f));
                        Resources.unload(type, index);
                    }
                }
            }
        } else {
            // The budget is 100 units of Platform.getElapsedTime past the start of the call.
            long deadline = Platform.getElapsedTime() + 100;
            int searchFails = 0;
            // type keeps rising and type % 6 visits types 0–5 round robin; the loop ends only at
            // the deadline or at the early return.
            for (int type = 0; ; type++) {
                if (Platform.getElapsedTime() >= deadline) {
                    break;
                }
                int typeIx = type % 6;
                if (!Resources.isValidType(typeIx))
                    continue;

                BitArray pending = pendingSets[typeIx];
                int words = (pending.size - 1 >> 5) + 1;
                int pendingCount = 0;
                for (int w = 0; w < words; w++) {
                    pendingCount += Integer.bitCount(pending.bits[w]);
                }
                if (pendingCount > 0) {
                    searchFails = 0;
                    // Example: type 1 may commit up to 100 indices in one visit, type 0 only one,
                    // before the scan moves on.
                    int max = batchLimits[typeIx];
                    while (
                            (Platform.getElapsedTime() < deadline) &&
                                    max > 0) {
                        int index = -1;
                        for (int w = 0; w < words; w++) {
                            if (pending.bits[w] != 0) {
                                // Lowest pending index: word offset plus trailing zeros. Example:
                                // bits[1] = 0b1000 gives 32|3 = 35.
                                index = (w << 5) | Integer.numberOfTrailingZeros(pending.bits[w]);
                                break;
                            }
                        }
                        if (index < 0) {
                            break; // no indices left
                        }
                        pending.bits[index >> 5] &= ~(1 << (index & 0x1f));
                        // Moving a bit from pending to loaded is what commits it.
                        loadedSets[typeIx].bits[index >> 5] |= 1 << (index & 0x1f);
                        // The loaded bit is set before Resources.load runs, so the index counts as
                        // committed even while it is loading.
                        Resources.load(typeIx, index);
                        max--;
                    }
                } else {
                    searchFails++;
                }
                // Seven visits in a row to valid types found nothing pending. This returns false
                // without updating loadProgress.
                if (searchFails > 6) {
                    return false;
                }
            }
        }
        // loadProgress becomes loadTotal minus what is still pending.
        int newProgress = loadTotal;
        for (int i = 0; i < 7; i++) {
            BitArray pending = pendingSets[i];
            int words = (pending.size - 1 >> 5) + 1;
            int count = 0;
            for (int w = 0; w < words; w++) {
                count += Integer.bitCount(pending.bits[w]);
            }
            newProgress -= count;
        }
        loadProgress = newProgress;

        return true;
    }

    /**
     * Works on type 6 only. It clears the lowest loaded-but-unwanted bit and returns its index, or
     * -1 when there is none; call it until it returns -1 to release them all.
     */
    public final int releaseUnwanted() {
        BitArray wanted = wantedSets[6];
        BitArray loaded = loadedSets[6];
        final int bitNum = wanted.size;
        for (int bit = 0; bit < bitNum; ++bit) {
            if (
                    (loaded.bits[bit >> 5] >> (bit & 0x1f) & 1) != 0 &&
                            (wanted.bits[bit >> 5] >> (bit & 0x1f) & 1) == 0) {
                loaded.bits[bit >> 5] &= ~(1 << (bit & 0x1f));
                return bit;
            }
        }
        return -1;
    }

    /**
     * Works on type 6 only. It moves the lowest pending index to loaded, counts one unit of
     * progress, and returns the index, or -1 when nothing is pending.
     */
    public final int commitNextPending() {
        BitArray pending = pendingSets[6];
        int words = (pending.size - 1 >> 5) + 1;
        int item = -1;
        for (int w = 0; w < words; w++) {
            if (pending.bits[w] != 0) {
                item = (w << 5) | Integer.numberOfTrailingZeros(pending.bits[w]);
                break;
            }
        }
        if (item < 0) return -1;
        // mark item as taken
        pending.bits[item >> 5] &= ~(1 << (item & 0x1f));
        BitArray loaded = loadedSets[6];
        loaded.bits[item >> 5] |= 1 << (item & 0x1f);
        loadProgress++;
        return item;
    }
}
