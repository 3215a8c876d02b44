/**
 * Growable byte buffer with one position shared by reads and writes. Writes grow the array by
 * doubling when needed and raise length, the end of valid data, which can be smaller than the
 * array. Ints are read and written big-endian.
 */
public final class ByteCursor implements ByteSource {

    public byte[] data;
    public int length;
    public int position;

    /**
     * Starts with one byte rather than zero, so the doubling in the write methods can grow it.
     */
    public ByteCursor() {
        data = new byte[1];
        length = 0;
    }

    /**
     * Uses the given array itself, and all of it counts as readable data.
     */
    public ByteCursor(byte[] bytes) {
        data = bytes;
        length = data.length;
    }

    public final int remaining() {
        return length - position;
    }

    public final int readUnsignedByte() {
        return data[position++] & 0xff;
    }

    /**
     * Gives the same 0 to 255 value as readUnsignedByte.
     */
    public final int readByte() {
        return readUnsignedByte();
    }

    public final boolean readBoolean() {
        return data[position++] != 0;
    }

    /**
     * Big-endian, as writeInt writes it.
     */
    public final int readInt() {
        // For example, the bytes 00 00 01 02 read as 258.
        return (data[position++] & 0xff) << 24 | (data[position++] & 0xff) << 16 | (data[position++] & 0xff) << 8 | (data[position++] & 0xff);
    }

    public final void writeBoolean(boolean value) {
        int intValue = value ? 1 : 0;

        int needed = position + 1;
        if (length < needed) length = needed;

        int cap = data.length;
        // Doubles capacity until the write fits: a 1-byte array that needs 4 bytes grows 1, 2, 4,
        // and the old bytes are copied over.
        if (cap < needed) {
            do {
                cap <<= 1;
            } while (cap < needed);

            byte[] newArr = new byte[cap];
            Platform.copyBytes(data, 0, newArr, 0, data.length);
            data = newArr;
        }

        data[position++] = (byte) intValue;
    }

    public final void writeInt(int intValue) {
        int needed = position + 4;
        if (length < needed) length = needed;

        int cap = data.length;
        if (cap < needed) {
            do {
                cap <<= 1;
            } while (cap < needed);

            byte[] newArr = new byte[cap];
            Platform.copyBytes(data, 0, newArr, 0, data.length);
            data = newArr;
        }

        data[position++] = (byte) ((intValue >> 24) & 0xFF);
        data[position++] = (byte) ((intValue >> 16) & 0xFF);
        data[position++] = (byte) ((intValue >> 8) & 0xFF);
        data[position++] = (byte) (intValue & 0xFF);
    }

    public final void writeByte(byte value) {
        int needed = position + 1;
        if (length < needed) length = needed;

        int cap = data.length;
        if (cap < needed) {
            do {
                cap <<= 1;
            } while (cap < needed);

            byte[] newArr = new byte[cap];
            Platform.copyBytes(data, 0, newArr, 0, data.length);
            data = newArr;
        }

        data[position++] = value;
    }

    public final String toString() {
        return super.toString();
    }
}
