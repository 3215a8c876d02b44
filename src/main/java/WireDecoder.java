/**
 * Decodes tagged values (varints, zigzag varints, big-endian fixed-width
 * numbers and UTF-8 text) from a {@link ByteCursor}.
 */
public final class WireDecoder {

    /** Decodes an integer value for the given field tag. */
    public static int readInt(final ByteCursor buf, final int fieldTag) {
        // Only the low six bits pick the encoding; the 0x40 count and 0x80 length flags are
        // ignored here. Unlisted codes return 0 and consume nothing.
        switch (fieldTag & 0x3f) {

        // signed 8-bit
        case 0x00: {
            // Sign-extends the byte, so 0xFF reads as -1.
            return buf.data[buf.position++];
        }
        case 0x10: {
            return buf.data[buf.position++];
        }

        // unsigned varint
        case 0x30: {
            int result = 0;
            // The most significant 7-bit group comes first, and a byte below 0x80 ends the value:
            // 0x81 0x05 gives (1 << 7) | 5 = 133. Groups past 32 bits shift out silently.
            while (buf.remaining() > 0) {
                final int b = buf.readByte();
                if (b < 0x80) {
                    return result | b;
                }
                result = (result | (b & 0x7f)) << 7;
            }
            buf.readByte();
            return result;
        }

        // signed 16-bit and 32-bit, big-endian
        case 0x11: {
            // The short cast sign-extends: 0xFF 0xFE gives -2.
            return (short) ((buf.data[buf.position++] & 0xff) << 8
                    | buf.data[buf.position++] & 0xff);
        }
        case 0x12: {
            return (buf.data[buf.position++] & 0xff) << 24
                    | (buf.data[buf.position++] & 0xff) << 16
                    | (buf.data[buf.position++] & 0xff) << 8
                    | buf.data[buf.position++] & 0xff;
        }

        // 64-bit big-endian, truncated to int
        case 0x13: {
            // Consumes all 8 bytes but keeps only the low 32 bits: 0x00000001_00000002 gives 2.
            long l = 0;
            for (int j = 8; --j >= 0; ) {
                l = (l << 8) | (buf.data[buf.position++] & 0xff);
            }
            return (int) l;
        }

        // zigzag varint
        case 0x34: {
            int raw = 0;
            while (true) {
                if (buf.remaining() <= 0) {
                    buf.readByte();
                    break;
                }
                final int b = buf.readByte();
                if (b < 0x80) {
                    raw = raw | b;
                    break;
                }
                raw = (raw | (b & 0x7f)) << 7;
            }
            // Zigzag: an even raw maps to raw / 2, an odd one to its negation minus one, so 0, 1,
            // 2, 3 decode as 0, -1, 1, -2.
            if ((raw & 1) == 0) {
                return raw >> 1;
            } else {
                return ~(raw >> 1);
            }
        }
        }
        return 0;
    }

    /** Decodes a float value from the given field tag. */
    public static float readFloat(final ByteCursor buf, final int fieldTag) {
        // Same low-six-bit dispatch as readInt; unlisted codes give 0.0f without consuming bytes.
        switch (fieldTag & 0x3f) {

        // unsigned varint
        case 0x30: {
            int result = 0;
            while (buf.remaining() > 0) {
                final int b = buf.readByte();
                if (b < 0x80) {
                    // Converted to float, so varints above 2^24 may lose low bits.
                    return result | b;
                }
                result = (result | (b & 0x7f)) << 7;
            }
            buf.readByte();
            return result;
        }

        // IEEE float and double, big-endian
        case 0x02: {
            return Float.intBitsToFloat(
                    (buf.data[buf.position++] & 0xff) << 24
                    | (buf.data[buf.position++] & 0xff) << 16
                    | (buf.data[buf.position++] & 0xff) << 8
                    | (buf.data[buf.position++] & 0xff));
        }
        case 0x03: {
            long l = 0;
            for (int j = 8; --j >= 0; ) {
                l = (l << 8) | (buf.data[buf.position++] & 0xff);
            }
            // The double is narrowed to float, rounding its mantissa.
            return (float) Double.longBitsToDouble(l);
        }

        // integer types
        case 0x10: {
            return buf.data[buf.position++];
        }
        case 0x11: {
            return (short) ((buf.data[buf.position++] & 0xff) << 8
                    | buf.data[buf.position++] & 0xff);
        }
        case 0x12: {
            return (buf.data[buf.position++] & 0xff) << 24
                    | (buf.data[buf.position++] & 0xff) << 16
                    | (buf.data[buf.position++] & 0xff) << 8
                    | buf.data[buf.position++] & 0xff;
        }
        case 0x13: {
            long l = 0;
            for (int j = 8; --j >= 0; ) {
                l = (l << 8) | (buf.data[buf.position++] & 0xff);
            }
            // Unlike readInt, the full 64-bit value is converted, not truncated to 32 bits.
            return l;
        }
        case 0x34: {
            // zigzag varint
            int zz = 0;
            for (; ; ) {
                int b;
                if (buf.remaining() > 0) {
                    b = buf.readByte();
                    if (b < 0x80) {
                        zz = zz | b;
                        break;
                    }
                } else {
                    buf.readByte();
                    break;
                }
                zz = (zz | (b & 0x7f)) << 7;
            }
            return (zz & 1) == 0 ? (zz >> 1) : ~(zz >> 1);
        }
        case 0x20: {
            // zigzag varint exponent, then varint mantissa with reversed bit order
            int result = 0;
            int b;
            for (; ; ) {
                if (buf.remaining() > 0) {
                    b = buf.readByte();
                    if (b < 0x80) {
                        result = result | b;
                        break;
                    }
                } else {
                    buf.readByte();
                    break;
                }
                result = (result | (b & 0x7f)) << 7;
            }
            // sign holds the first varint, decoded below as a zigzag exponent. The second varint
            // is the packed mantissa plus one, with 0 reserved for the special values.
            final int sign = result;
            result = 0;
            for (; ; ) {
                if (buf.remaining() > 0) {
                    b = buf.readByte();
                    if (b < 0x80) {
                        result = result | b;
                        break;
                    }
                } else {
                    buf.readByte();
                    break;
                }
                result = (result | (b & 0x7f)) << 7;
            }
            final int magnitude = result;
            if (magnitude == 0) {
                // zero mantissa: 0=zero, 1=-inf, 2=+inf, 3=NaN
                if (sign == 0) {
                    return 0f;
                } else if (sign == 1) {
                    return Float.NEGATIVE_INFINITY;
                } else if (sign == 2) {
                    return Float.POSITIVE_INFINITY;
                } else if (sign == 3) {
                    return Float.NaN;
                }
                return 0f;
            }
            // Reversing m0's 32 bits puts its bit 0 into the float sign and its bits 1 to 23,
            // reversed, into the fraction, so fractions with only their top bits set give small
            // varints. The pair (0, 1) gives 1.0f, (0, 2) gives -1.0f, (2, 1) gives 2.0f and (0,
            // 3) gives 1.5f.
            final int m0 = magnitude - 1;
            // Swaps adjacent bits, then pairs, nibbles and bytes; the last step swaps the halves,
            // completing a full 32-bit reversal.
            final int m1 = m0 << 1 & 0xaaaaaaaa | m0 >> 1 & 0x55555555;
            final int m2 = m1 << 2 & 0xcccccccc | m1 >> 2 & 0x33333333;
            final int m3 = m2 << 4 & 0xf0f0f0f0 | m2 >> 4 & 0xf0f0f0f;
            final int m4 = m3 << 8 & ~0xff00ff | m3 >> 8 & 0xff00ff;
            final int reversed = m4 << 16 | m4 >>> 16;
            // The bias 127 is added after undoing the zigzag, and the fraction takes the 23 bits
            // below reversed's top bit.
            final int bits = reversed & 0x80000000
                    | (((sign & 1) == 0 ? (sign >> 1) : ~(sign >> 1)) + 127) << 23
                    | reversed >>> 8 & 0x7fffff;
            return Float.intBitsToFloat(bits);
        }
        }
        return 0.0f;
    }

    /** Decodes a double value from the given field tag. */
    public static double readDouble(final ByteCursor buf, final int fieldTag) {
        switch (fieldTag & 0x3f) {

        // unsigned varint
        case 0x30: {
            int result = 0;
            while (buf.remaining() > 0) {
                final int b = buf.readByte();
                if (b < 0x80) {
                    return result | b;
                }
                result = (result | (b & 0x7f)) << 7;
            }
            buf.readByte();
            return result;
        }

        // IEEE float and double, big-endian
        case 0x02: {
            // The float is widened to double exactly.
            return Float.intBitsToFloat(
                    (buf.data[buf.position++] & 0xff) << 24
                    | (buf.data[buf.position++] & 0xff) << 16
                    | (buf.data[buf.position++] & 0xff) << 8
                    | (buf.data[buf.position++] & 0xff));
        }
        case 0x03: {
            long l = 0;
            for (int j = 8; --j >= 0; ) {
                l = (l << 8) | (buf.data[buf.position++] & 0xff);
            }
            return Double.longBitsToDouble(l);
        }

        // integer types
        case 0x10: {
            return (buf.data[buf.position++]);
        }
        case 0x11: {
            return ((short) ((buf.data[buf.position++] & 0xff) << 8
                    | buf.data[buf.position++] & 0xff));
        }
        case 0x12: {
            return ((buf.data[buf.position++] & 0xff) << 24
                    | (buf.data[buf.position++] & 0xff) << 16
                    | (buf.data[buf.position++] & 0xff) << 8
                    | buf.data[buf.position++] & 0xff);
        }
        case 0x13: {
            long l = 0;
            for (int j = 8; --j >= 0; ) {
                l = (l << 8) | (buf.data[buf.position++] & 0xff);
            }
            // A long converts to double exactly only up to 2^53 in magnitude.
            return l;
        }
        case 0x34: {
            // zigzag varint
            int zz = 0;
            for (; ; ) {
                int b;
                if (buf.remaining() > 0) {
                    b = buf.readByte();
                    if (b < 0x80) {
                        zz = zz | b;
                        break;
                    }
                } else {
                    buf.readByte();
                    break;
                }
                zz = (zz | (b & 0x7f)) << 7;
            }
            return (zz & 1) == 0 ? (zz >> 1) : ~(zz >> 1);
        }
        case 0x20: {
            // zigzag varint exponent, then varint mantissa with reversed bit order
            int result = 0;
            int b;
            for (; ; ) {
                if (buf.remaining() > 0) {
                    b = buf.readByte();
                    if (b < 0x80) {
                        result = result | b;
                        break;
                    }
                } else {
                    buf.readByte();
                    break;
                }
                result = (result | (b & 0x7f)) << 7;
            }
            final int sign = result;
            // The mantissa varint accumulates in a long so it can carry the 64 bits the reversal
            // needs.
            long tmp = 0;
            for (; ; ) {
                if (buf.remaining() > 0) {
                    b = buf.readByte();
                    if (b < 0x80) {
                        tmp = tmp | b;
                        break;
                    }
                } else {
                    buf.readByte();
                    break;
                }
                tmp = (tmp | (b & 0x7f)) << 7;
            }
            final long magnitude = tmp;
            if (magnitude == 0) {
                // zero mantissa: 0=zero, 1=-inf, 2=+inf, 3=NaN
                if (sign == 0) {
                    return 0.0;
                } else if (sign == 1) {
                    return Double.NEGATIVE_INFINITY;
                } else if (sign == 2) {
                    return Double.POSITIVE_INFINITY;
                } else if (sign == 3) {
                    return Double.NaN;
                }
                return 0.0;
            }
            // Same layout as readFloat over 64 bits: m0's bit 0 becomes the sign and bits 1 to 52,
            // reversed, the fraction, so (0, 1) gives 1.0.
            final long m0 = magnitude - 1L;
            final long m1 = m0 << 1 & 0xaaaaaaaaaaaaaaaaL | m0 >> 1 & 0x5555555555555555L;
            final long m2 = m1 << 2 & 0xccccccccccccccccL | m1 >> 2 & 0x3333333333333333L;
            final long m3 = m2 << 4 & 0xf0f0f0f0f0f0f0f0L | m2 >> 4 & 0xf0f0f0f0f0f0f0fL;
            final long m4 = m3 << 8 & ~0xff00ff00ff00ffL | m3 >> 8 & 0xff00ff00ff00ffL;
            final long m5 = m4 << 16 & ~0xffff0000ffffL | m4 >> 16 & 0xffff0000ffffL;
            final long reversed = m5 << 32 | m5 >>> 32;
            // The cast to long must come before the shift, because an int shifted by 52 shifts by
            // only 20. The bias is 1023, and the fraction takes the 52 bits below reversed's top
            // bit.
            final long bits = reversed & 0x8000000000000000L
                    | (long) (((sign & 1) == 0 ? (sign >> 1) : ~(sign >> 1)) + 1023) << 52
                    | reversed >>> 11 & 0xfffffffffffffL;
            return Double.longBitsToDouble(bits);
        }
        }
        return 0.0;
    }

    /** Decodes a string value from the given field tag and length. */
    public static String readString(final ByteCursor buf, final int fieldTag, final int len) {
        // Matches the whole tag, not its low six bits; unlisted tags return null without consuming
        // bytes.
        switch (fieldTag) {

        // single char
        case 0x01: {
            // Reads one big-endian 16-bit UTF-16 unit; len is not used.
            final char c = (char) ((buf.data[buf.position++] & 0xff) << 8
                    | buf.data[buf.position++] & 0xff);
            return new StringBuffer().append(c).toString();
        }

        // utf8
        case 0x71: {
            // len counts characters, not bytes, and each character takes 1 to 3 bytes: 0xC3 0xA9
            // gives (3 << 6) | 0x29 = U+00E9. Any other lead byte with the high bit set becomes
            // U+0000 and consumes only itself.
            final char[] chars = new char[len];
            for (int i = 0; i < len; ++i) {
                char c;
                int o = buf.data[buf.position++] & 0xff;
                if ((o & 0x80) != 0) {
                    if ((o & 0xe0) == 0xc0) {
                        o = (o & 0x1f) << 6
                                | buf.data[buf.position++] & 0xff & 0x3f;
                        c = (char) o;
                    } else if ((o & 0xf0) == 0xe0) {
                        o = (o & 0xf) << (6 * 2)
                                | (buf.data[buf.position++] & 0xff & 0x3f) << 6
                                | (buf.data[buf.position++] & 0xff & 0x3f) << 0;
                        c = (char) o;
                    } else {
                        c = (char) 0;
                    }
                } else {
                    c = (char) o;
                }
                chars[i] = c;
            }
            return new String(chars);
        }

        // bool coercion
        case 0x00: {
            // Any nonzero byte reads as true.
            final int i = buf.data[buf.position++] & 0xff;
            if (i == 0) {
                return "false";
            } else {
                return "true";
            }
        }

        // float/double field coercion
        case 0x02:
        case 0x03:
        case 0x20: {
            // Formatted through readDouble, so a 0x02 float shows its widened double digits: 0.1f
            // prints as 0.10000000149011612.
            final double d = readDouble(buf, fieldTag);
            return Double.toString(d);
        }

        // integer types
        case 0x10:
        case 0x11:
        case 0x12:
        case 0x13:
        case 0x34:
        case 0x30: {
            // readInt truncates 0x13 to its low 32 bits before formatting.
            final int i = readInt(buf, fieldTag);
            return Long.toString(i);
        }

        }
        return null;
    }

    /** Skips one encoded value, including its tag byte. */
    public static void skipField(final ByteCursor buf) {
        // Unlike the read methods, this consumes the tag byte itself. The 0x80 length flag is
        // tested first and skips the whole payload whatever the other bits say.
        final int fieldTag = buf.data[buf.position++] & 0xff;

        // explicit byte length follows as a varint
        if ((fieldTag & 0x80) != 0) {
            int result = 0;
            for (; ; ) {
                if (buf.remaining() > 0) {
                    final int b = buf.readByte();
                    if (b < 0x80) {
                        result = result | b;
                        break;
                    }
                    result = (result | (b & 0x7f)) << 7;
                } else {
                    buf.readByte();
                    break;
                }
            }
            buf.position += result;
            return;
        }

        int count = 1;
        // 0x40 means an element count follows; without it the value holds one element.
        if ((fieldTag & 0x40) != 0) {
            // element count follows as a varint
            int result = 0;
            for (; ; ) {
                if (buf.remaining() > 0) {
                    final int b = buf.readByte();
                    if (b < 0x80) {
                        result = result | b;
                        break;
                    }
                    result = (result | (b & 0x7f)) << 7;
                } else {
                    buf.readByte();
                    break;
                }
            }
            count = result;
        }

        // 0x20 marks variable-width elements, which are dispatched on the low six bits.
        if ((fieldTag & 0x20) != 0) {
            switch (fieldTag & 0x3f) {
            case 0x20:// two varints per element
                final int total = count;
                // Each inner loop skips one varint by reading until a byte below 0x80, so 2 *
                // count varints are passed in all.
                for (int i = total; i-- > 0; ) {
                    while (buf.readByte() >= 0x80) ;
                }
                for (int i = total; i-- > 0; ) {
                    while (buf.readByte() >= 0x80) ;
                }
                break;
            case 0x30:// varints
                int nn = count;
                while (nn-- > 0) {
                    while (buf.readByte() >= 0x80) ;
                }
                break;
            case 0x31:// UTF-8 chars, as readString reads them: a lead byte, then 1 or 2 more for a 2- or 3-byte form
                nn = count;
                while (nn-- > 0) {
                    final int o = buf.readByte();
                    buf.position += (o & 0xe0) == 0xc0 ? 1 : (o & 0xf0) == 0xe0 ? 2 : 0;
                }
                break;
            case 0x34:
            case 0x38:
            case 0x3c:// varints
                nn = count;
                while (nn-- > 0) {
                    while (buf.readByte() >= 0x80) ;
                }
                break;
            case 0x28:// per element: a varint count, then that many nested values
                nn = count;
                while (nn-- > 0) {
                    // Each nested value carries its own tag, so recursion handles any kind.
                    int groupSize = readInt(buf, 0x30);
                    while (groupSize-- > 0) {
                        skipField(buf);
                    }
                }
                break;
            case 0x2a:// per element: a varint count, then that many pairs of nested values
                nn = count;
                while (nn-- > 0) {
                    int groupSize = readInt(buf, 0x30);
                    while (groupSize-- > 0) {
                        skipField(buf);
                        skipField(buf);
                    }
                }
                break;
            case 0x2e:// table of offsets, (1 << shift) bytes each; the last one is the length of the data after it
                // shift is read as a signed byte. Only 0, 1 and 2 give 1-, 2- and 4-byte entries;
                // any other shift treats the trailing length as 0.
                final int shift = buf.data[buf.position++];
                final int start = buf.position;
                // Jumps to the last entry at (count - 1) << shift, since minus binds tighter than
                // shift. With shift 1 and count 3 the entry sits at start + 4 and the table ends
                // at start + 6, so a last entry of 20 leaves position at start + 26.
                buf.position = start + (count - 1 << shift);
                final int end = start + (count << shift);
                int g;
                switch (shift) {
                case 0:
                    g = buf.data[buf.position++] & 0xff;
                    break;
                case 1:
                    // The char cast keeps a 2-byte entry unsigned, 0 to 65535.
                    g = (char) ((buf.data[buf.position++] & 0xff) << 8
                            | buf.data[buf.position++] & 0xff);
                    break;
                case 2:
                    g = (buf.data[buf.position++] & 0xff) << 24
                            | (buf.data[buf.position++] & 0xff) << 16
                            | (buf.data[buf.position++] & 0xff) << 8
                            | buf.data[buf.position++] & 0xff;
                    break;
                default:
                    g = 0;
                    break;
                }
                buf.position = end + g;
                break;
            default:
                break;
            }
        } else {
            // Each element is 1 << (tag & 3) bytes wide: tag 0x52 with count 3 skips 3 * 4 = 12
            // bytes, and a lone tag 0x13 skips 8.
            count = count << (fieldTag & 3);
            buf.position += count;
        }
    }

    /**
     * Follows a reference at offset once. If the tag there has both 0x10 and 0x08 set, an extra
     * varint is skipped when 0x80 is also set, and the next varint is returned as the new offset;
     * otherwise offset comes back unchanged. Position is left just past what was read, and the
     * returned offset is not itself resolved.
     */
    public static int resolveReference(final ByteCursor buf, int offset) {
        buf.position = offset;
        // b is sign-extended, but testing bits 0x80 and 0x18 still sees the tag byte's own bits.
        int b = buf.data[buf.position++];
        if ((b & 0x18) == 0x18) {
            if ((b & 0x80) != 0) {
                // Discards the length varint without accumulating it.
                for (; ; ) {
                    if (buf.remaining() > 0) {
                        b = buf.readByte();
                        if (b < 0x80) {
                            break;
                        }

                    } else {
                        buf.readByte();
                        break;
                    }
                }
            }
            int result = 0;
            for (; ; ) {
                if (buf.remaining() > 0) {
                    b = buf.readByte();
                    if (b < 0x80) {
                        result = result | b;
                        break;
                    }
                } else {
                    buf.readByte();
                    break;
                }
                result = (result | (b & 0x7f)) << 7;
            }
            offset = result;
        }
        return offset;
    }

    /**
     * The same test resolveReference applies to the tag byte.
     */
    public static boolean isReference(final int fieldTag) {
        return (fieldTag & 0x18) == 0x18;
    }

    public static boolean hasByteLength(final int fieldTag) {
        return (fieldTag & 0x80) != 0;
    }

    static {
        new ByteCursor();
    }
}
