/**
 * Read-only cursor over the wire format.
 * Supports random access by index and by key.
 */
public final class WireReader
    extends DataNode {

    // ================ Fields ================

    private byte[] bytes;
    /**
     * Single cursor shared by every read; each public method repositions it first, so one reader
     * instance cannot serve two reads at once.
     */
    private ByteCursor cursor;
    /**
     * Position of this value's type byte, taken after any reference has been followed, so it never
     * points at a reference.
     */
    private int start;
    /**
     * Type byte read at start; its bits choose whether a byte length and a count follow, and how
     * children are laid out.
     */
    private int wireType;
    private boolean isReference;

    // ================ Constructor ================

    public WireReader(byte[] bytes, int start) {
        this.bytes = bytes;
        this.cursor = new ByteCursor(bytes);
        this.start = start;
        this.cursor.position = this.start;
        // The first byte at start is the type tag; the payload begins right after it.
        this.wireType = cursor.data[cursor.position++];
        this.isReference = WireDecoder.isReference(this.wireType);
        // A reference is followed once here, and the type is read again at the target, so every
        // later method works on the resolved value.
        if (isReference) {
            this.start = WireDecoder.resolveReference(this.cursor, start);
            this.cursor.position = this.start;
            this.wireType = cursor.data[cursor.position++];
        }
    }

    @Override
    public String toString() {
        // Rewinds to the type byte so the cursor's text starts at this value rather than where the
        // last read stopped.
        cursor.position = start;
        return cursor.toString();
    }

    private int readCount() {
        // Skips the type byte; the rest of the header follows directly.
        cursor.position = start + 1;
        if (WireDecoder.hasByteLength(wireType)) {
            skipVarint(cursor);
        }
        // The count is stored only when a 0x48 bit is set; otherwise the value counts as one item.
        // In every case the cursor ends on the first payload byte, which the getters rely on.
        return ((wireType & 0x48) != 0) ? readVarint(cursor) : 1;
    }

    /**
     * Skips one varint (reads up to a byte below 0x80).
     */
    private static void skipVarint(ByteSource src) {
        // Stops at the first byte below 0x80, which ends the number; bytes at 0x80 or above carry
        // on.
        while (src.remaining() > 0) {
            if (src.readByte() < 0x80) {
                return;
            }
        }
        src.readByte();
    }

    /**
     * Reads a varint, high bits first, with 7 bits in each byte.
     */
    private static int readVarint(ByteSource src) {
        int value = 0;
        while (src.remaining() > 0) {
            int b = src.readByte();
            if (b < 0x80) {
                return value | b;
            }
            // Keeps the low 7 bits and shifts them up before the next byte, so earlier bytes end
            // up higher. Example: 0x81 then 0x05 gives (1 << 7) | 5 = 133.
            value = (value | (b & 0x7F)) << 7;
        }
        src.readByte();
        return value;
    }

    /**
     * Reads one entry of the offset table, 1 << width bytes wide, big-endian.
     */
    private static int readOffset(ByteCursor cursor, int width) {
        // Width is a power-of-two exponent: 0, 1 and 2 read 1, 2 and 4 bytes; any other width
        // returns 0 and reads nothing.
        switch (width) {
        case 0:
            return cursor.data[cursor.position++] & 0xFF;
        case 1:
            // The char cast keeps the 16-bit entry in 0..65535.
            return (char) ((cursor.data[cursor.position++] & 0xFF) << 8
                    | cursor.data[cursor.position++] & 0xFF);
        case 2:
            return (cursor.data[cursor.position++] & 0xFF) << 24
                    | (cursor.data[cursor.position++] & 0xFF) << 16
                    | (cursor.data[cursor.position++] & 0xFF) << 8
                    | cursor.data[cursor.position++] & 0xFF;
        default:
            return 0;
        }
    }

    /**
     * Reads a key: first its length (if the type carries one), then the string.
     */
    private String readKey(int type) {
        // The key length follows the same rule as readCount: present only when a 0x48 bit is set,
        // else 1.
        int keyLen = ((type & 0x48) != 0) ? readVarint(cursor) : 1;
        return WireDecoder.readString(cursor, type, keyLen);
    }

    @Override
    public int getCount() {
        return readCount();
    }

    @Override
    public int getIntValue() {
        // Called only to leave the cursor at the payload start; the count itself is not needed.
        readCount();
        return WireDecoder.readInt(cursor, wireType);
    }

    @Override
    public float getFloatValue() {
        readCount();
        return WireDecoder.readFloat(cursor, wireType);
    }

    @Override
    public double getDoubleValue() {
        readCount();
        return WireDecoder.readDouble(cursor, wireType);
    }

    @Override
    public String getStringValue() {
        int len = readCount();
        return WireDecoder.readString(cursor, wireType, len);
    }

    @Override
    public DataNode getChild(int index) {
        int countIndex = index;
        // Also moves the cursor onto the payload, where every layout below starts counting.
        int len = readCount();
        if (countIndex >= 0 && countIndex < len) {
            if ((wireType & 0x20) == 0) {
                // With bit 0x20 clear, elements have a fixed size of 1 << (wireType & 3) bytes.
                // Example: wireType & 3 = 2 with index 3 moves 3 << 2 = 12 bytes.
                cursor.position += (countIndex << (wireType & 3));
            }
            else {
                switch (wireType) {
                case 42: // key-value pairs stored one after another
                    // The key and the value are skipped for each earlier pair.
                    while (countIndex-- > 0) {
                        WireDecoder.skipField(cursor);
                        WireDecoder.skipField(cursor);
                    }
                    // Skips the target pair's key so the cursor stops on its value.
                    WireDecoder.skipField(cursor);
                    break;
                case 40: // elements stored one after another
                    while (countIndex-- > 0) {
                        WireDecoder.skipField(cursor);
                    }
                    break;
                case 46: // key-value pairs behind an offset table
                    // The first payload byte holds the exponent of the entry width.
                    int offsetLen1 = cursor.data[cursor.position++] & 0xFF; // offset length
                    int offsetStart1 = cursor.position;
                    int end1 = offsetStart1 + (len << offsetLen1); // end of the offset area
                    if (countIndex > 0) {
                        // Entry k-1 holds where element k starts, relative to the end of the
                        // table; element 0 starts right at that end. Example: width 0 with index 2
                        // reads the byte at entry 1.
                        cursor.position = offsetStart1 + ((countIndex - 1) << offsetLen1); // the offset entry of the element before this one
                        int rel1 = readOffset(cursor, offsetLen1);
                        end1 += rel1;
                    }
                    cursor.position = end1;
                    // Steps over the key so the cursor stops on the value.
                    WireDecoder.skipField(cursor);
                    break;
                case 44: // elements behind an offset table
                    int offsetLen2 = cursor.data[cursor.position++] & 0xFF; // offset length
                    int offsetStart2 = cursor.position;
                    int end2 = offsetStart2 + (len << offsetLen2); // end of the offset area
                    if (countIndex > 0) {
                        cursor.position = offsetStart2 + ((countIndex - 1) << offsetLen2); // the offset entry of the element before this one
                        int rel2 = readOffset(cursor, offsetLen2);
                        end2 += rel2;
                    }
                    cursor.position = end2;
                    break;
                }
            }
        }
        // If index is outside 0..len-1, no layout step runs and the reader sits on the first
        // payload byte. The constructor follows any reference at the child's position.
        return new WireReader(bytes, cursor.position);
    }

    @Override
    public int[] getIntArray() {
        int len = readCount();
        // len values of this node's own type are read one after another, starting at the payload.
        int[] arr = new int[len];
        for (int i = 0; i < len; i++) {
            arr[i] = WireDecoder.readInt(cursor, wireType);
        }
        return arr;
    }

    /**
     * Tells whether the key exists.
     *
     * @param key the key to look for
     * @return true if it exists, otherwise false
     */
    public boolean hasKey(String key) {
        // The search moves the shared cursor as a side effect.
        return findField(key);
    }

    /**
     * Looks up a key; when it is found, the cursor stops on its value.
     *
     * @param key the key to look for
     * @return true if found, otherwise false
     */
    private boolean findField(String key) {
        boolean found = false;
        if (wireType == 42) {
            int len = readCount();
            while (len-- > 0) {
                String fieldKey;
                byte wt = cursor.data[cursor.position++];
                if (WireDecoder.isReference(wt)) {
                    // A referenced key stores the key's position as a varint; the key is read
                    // there and the cursor then returns just past the varint, where the value
                    // begins.
                    int target = readVarint(cursor);
                    int pos = cursor.position;
                    cursor.position = target;
                    byte keyType = cursor.data[cursor.position++];
                    fieldKey = readKey(keyType);
                    cursor.position = pos;
                }
                else {
                    fieldKey = readKey(wt);
                }
                // On a hit the loop breaks with the cursor on the value, which the callers use as
                // the value's position.
                if (key.equals(fieldKey)) {
                    found = true;
                    break;
                }
                else {
                    // On a miss the key has been read already, so only the value is skipped.
                    WireDecoder.skipField(cursor);
                }
            }
        }
        else if (wireType == 46) {
            int len = readCount();
            int offsetLen = cursor.data[cursor.position++] & 0xFF; // offset length
            int offsetStart = cursor.position;
            // The data area starts right after len table entries of 1 << offsetLen bytes each.
            int dataStart = offsetStart + (len << offsetLen); // end of the offset area; the data area follows
            cursor.position = dataStart;
            for (int i = 0; i < len; i++) {
                String fieldKey;
                byte wt = cursor.data[cursor.position++];
                if (WireDecoder.isReference(wt)) {
                    int target = readVarint(cursor);
                    int pos = cursor.position;
                    cursor.position = target;
                    byte keyType = cursor.data[cursor.position++];
                    fieldKey = readKey(keyType);
                    cursor.position = pos;
                }
                else {
                    fieldKey = readKey(wt);
                }
                if (key.equals(fieldKey)) {
                    found = true;
                    break;
                }
                else {
                    // Moves to the next entry: offset i gives its position relative to the data area
                    cursor.position = offsetStart + (i << offsetLen);
                    // Entry i holds where entry i+1 starts, relative to the data area, so it jumps
                    // past the current value without parsing it.
                    cursor.position = dataStart + readOffset(cursor, offsetLen);
                }
            }
        }
        return found;
    }


    @Override
    public int getIntByKey(String key) {
        // Whatever findField returns, the value reader is built at the position where it left the
        // cursor.
        findField(key);
        return new WireReader(bytes, cursor.position).getIntValue();
    }

    @Override
    public int getIntOrDefault(String key, int def) {
        // def is returned only when the key is absent; a found value is read through a new reader,
        // so a reference in the value position is resolved first.
        return findField(key) ? new WireReader(bytes, cursor.position).getIntValue() : def;
    }

    @Override
    public float getFloatByKey(String key) {
        findField(key);
        return new WireReader(bytes, cursor.position).getFloatValue();
    }

    @Override
    public float getFloatOrDefault(String key, float def) {
        return findField(key) ? new WireReader(bytes, cursor.position).getFloatValue() : def;
    }

    @Override
    public double getDoubleByKey(String key) {
        findField(key);
        return new WireReader(bytes, cursor.position).getDoubleValue();
    }

    @Override
    public double getDoubleOrDefault(String key, double def) {
        return findField(key) ? new WireReader(bytes, cursor.position).getDoubleValue() : def;
    }

    @Override
    public String getStringByKey(String key) {
        findField(key);
        return new WireReader(bytes, cursor.position).getStringValue();
    }

    @Override
    public String getStringOrDefault(String key, String def) {
        return findField(key) ? new WireReader(bytes, cursor.position).getStringValue() : def;
    }

    @Override
    public DataNode getSection(String key) {
        findField(key);
        // The section is a new reader with its own cursor, so it can be read separately from this
        // one.
        return new WireReader(bytes, cursor.position);
    }

    @Override
    public DataNode getSectionOrNull(String key) {
        // Returns null instead of def when the key is absent.
        return findField(key) ? new WireReader(bytes, cursor.position) : null;
    }

}
