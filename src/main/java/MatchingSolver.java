/**
 * Keeps per-type bit sets of wanted, pending and committed indices and
 * moves pending indices into the committed sets in timed batches.
 */
public final class MatchingSolver {
    /**
     * Batch limit per type for each timed pass; type 6 is not batched there.
     */
    private static final int[] maxPerType = new int[]{1, 100, 5, 10, 1, 1, 1};
    /**
     * Type 6 has no entry here; it gets a bit set of size 0.
     */
    private static final int[] partitionSizes = new int[]{293, 6, 494, 34, 6, 4};
    private BitArray[] currentSets;
    private BitArray[] nextSets;
    private BitArray[] forbiddenSets;
    public int matchCount;
    public int remaining;

    public MatchingSolver(int size) {
        int sSize;
        this.currentSets = new BitArray[7];
        this.nextSets = new BitArray[7];
        this.forbiddenSets = new BitArray[7];
        for (int i = 0; i < 7; ++i) {
            if (i == 6) {
                sSize = 0;
            } else {
                sSize = partitionSizes[i];
            }
            this.currentSets[i] = new BitArray(sSize);
            this.nextSets[i] = new BitArray(sSize);
            this.forbiddenSets[i] = new BitArray(sSize);
        }
    }

    public final void clearSets() {
        for (int i = 0; i < 7; ++i) {
            BitArray set = this.currentSets[i];
            // Word count rounds up: a size of 293 needs 10 32-bit words.
            int words = (set.size - 1 >> 5) + 1;
            for (int w = 0; w < words; w++) {
                set.bits[w] = 0;
            }
        }
    }

    public final void addEdges(int edgeID) {
        for (int type = 0; type < 6; type++) {
            if (BitUtil.isValidType(type)) {
                int item = 0;
                // The loop ends when findNextIndex returns 0 or less, so item 0 is never set from here.
                while ((item = BitUtil.findNextIndex(edgeID, type, item)) > 0) {
                    BitArray set = this.currentSets[type];
                    // Sets bit item; item >> 5 picks the word and item & 31 picks the bit.
                    set.bits[item >> 5] |= 1 << (item & 0x1f);
                }
            }
        }
    }

    public final void addItem(int index) {
        if (BitUtil.isValidType(2)) {
            BitArray set = this.currentSets[2];
            set.bits[index >> 5] |= 1 << (index & 0x1f);
        }
    }

    public final boolean hasAugmentingPath() {
        remaining = 0;
        // Starts at 1, so the count is one more than the number of pending bits.
        matchCount = 1;
        // pending = wanted and not yet committed
        for (int i = 0; i < 7; i++) {
            if ((i < 6 && !BitUtil.isValidType(i))) {
                continue;
            }
            BitArray set = this.currentSets[i];
            BitArray nextSet = this.nextSets[i];
            int words = (nextSet.size - 1 >> 5) + 1;
            for (int w = 0; w < words; w++) {
                nextSet.bits[w] = 0;
            }
            // Pending means the bit is wanted and its forbidden (committed) bit is clear.
            for (int j = 0; j < set.size; ++j) {
                if ((set.bits[j >> 5] >> (j & 0x1f) & 1) != 0 &&
                        (forbiddenSets[i].bits[j >> 5] >> (j & 0x1f) & 1) == 0) {
                    nextSet.bits[j >> 5] |= 1 << (j & 0x1f);
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            BitArray next = nextSets[i];
            int words = (next.size - 1 >> 5) + 1;
            int size = 0;
            for (int w = 0; w < words; w++) {
                size += Integer.bitCount(next.bits[w]);
            }
            matchCount += size;
        }
        // look for a committed index that is no longer wanted
        boolean finished = false;
        search:
        for (int type = 0; type < 7; type++) {
            if (type < 6 && !BitUtil.isValidType(type)) {
                continue;
            }
            BitArray current = currentSets[type];
            BitArray forbidden = forbiddenSets[type];
            for (int ei = current.size; ei-- > 0; ) {
                if ((current.bits[ei >> 5] >> (ei & 0x1f) & 1) == 0 &&
                        (forbidden.bits[ei >> 5] >> (ei & 0x1f) & 1) != 0) {
                    finished = true;
                    break search;
                }
            }
        }
        // True when anything is pending or when a committed bit is no longer wanted.
        return finished || matchCount > 1;
    }

    public final boolean augmentMatching() {
        // The path for remaining == 0 only removes commitments that are no longer wanted.
        if (remaining == 0) {
            for (int type = 0; type < 6; ++type) {
                if (!BitUtil.isValidType(type)) {
                    continue;
                }
                BitArray set = this.currentSets[type];
                for (int edge = 0; edge < partitionSizes[type]; ++edge) {
                    if ((set.bits[edge >> 5] >> (edge & 0x1f) & 1) == 0 &&
                            (forbiddenSets[type].bits[edge >> 5] >> (edge & 0x1f) & 1) != 0) {
                        forbiddenSets[type].bits[edge >> 5] &= ~(1 << (edge & 0x1f));
                        BitUtil.unload(type, edge);
                    }
                }
            }
        } else {
            // The time budget is 100 units of the platform clock per call.
            long deadline = Platform.getElapsedTime() + 100;
            int searchFails = 0;
            for (int type = 0; ; type++) {
                if (Platform.getElapsedTime() >= deadline) {
                    break;
                }
                // Types are visited round-robin over the six batched types.
                int typeIx = type % 6;
                if (!BitUtil.isValidType(typeIx))
                    continue;

                BitArray next = nextSets[typeIx];
                int words = (next.size - 1 >> 5) + 1;
                // This local shadows the field; the field is set only after the loop.
                int remaining = 0;
                for (int w = 0; w < words; w++) {
                    remaining += Integer.bitCount(next.bits[w]);
                }
                if (remaining > 0) {
                    searchFails = 0;
                    int max = maxPerType[typeIx];
                    while (
                            (Platform.getElapsedTime() < deadline) &&
                                    max > 0) {
                        int index = -1;
                        for (int w = 0; w < words; w++) {
                            if (next.bits[w] != 0) {
                                index = (w << 5) | Integer.numberOfTrailingZeros(next.bits[w]);
                                break;
                            }
                        }
                        if (index < 0) {
                            break; // no indices left
                        }
                        next.bits[index >> 5] &= ~(1 << (index & 0x1f));
                        // Moving a bit from pending to forbidden is what commits it.
                        forbiddenSets[typeIx].bits[index >> 5] |= 1 << (index & 0x1f);
                        BitUtil.load(typeIx, index);
                        max--;
                    }
                } else {
                    searchFails++;
                }
                // Gives up after seven pending-free types in a row, which is more than one full
                // cycle.
                if (searchFails > 6) {
                    return false;
                }
            }
        }
        // remaining becomes matchCount minus what is still pending.
        int newRemaining = matchCount;
        for (int i = 0; i < 7; i++) {
            BitArray next = nextSets[i];
            int words = (next.size - 1 >> 5) + 1;
            int count = 0;
            for (int w = 0; w < words; w++) {
                count += Integer.bitCount(next.bits[w]);
            }
            newRemaining -= count;
        }
        remaining = newRemaining;

        return true;
    }

    /**
     * Releases the lowest committed type-6 index that is no longer wanted; returns -1 if there is
     * none.
     */
    public final int takeFreeIndex() {
        BitArray current = currentSets[6];
        BitArray forbidden = forbiddenSets[6];
        final int bitNum = current.size;
        for (int bit = 0; bit < bitNum; ++bit) {
            if (
                    (forbidden.bits[bit >> 5] >> (bit & 0x1f) & 1) != 0 &&
                            (current.bits[bit >> 5] >> (bit & 0x1f) & 1) == 0) {
                forbidden.bits[bit >> 5] &= ~(1 << (bit & 0x1f));
                return bit;
            }
        }
        return -1;
    }

    /**
     * Commits the lowest pending type-6 index; returns -1 when nothing is pending.
     */
    public final int takeNextIndex() {
        BitArray next = nextSets[6];
        int words = (next.size - 1 >> 5) + 1;
        int item = -1;
        for (int w = 0; w < words; w++) {
            if (next.bits[w] != 0) {
                item = (w << 5) | Integer.numberOfTrailingZeros(next.bits[w]);
                break;
            }
        }
        if (item < 0) return -1;
        // mark item as taken
        next.bits[item >> 5] &= ~(1 << (item & 0x1f));
        BitArray forbidden = forbiddenSets[6];
        forbidden.bits[item >> 5] |= 1 << (item & 0x1f);
        remaining++;
        return item;
    }
}
