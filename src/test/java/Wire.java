import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: writes a document in the wire form that src/main/resources/make_resources.py writes
 * (0x71 string: char count, then UTF-8; 0x10/0x12 int, 0x02 float, 0x52 int32 array, 0x28 list, 0x2A map),
 * for WireReader.
 */
final class Wire {
    /** A map from alternating keys and values. */
    static Map<String, Object> map(Object... keysAndValues) {
        // Insertion order is kept, so entries are written in argument order and a key put last
        // stays last.
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static byte[] bytes(Object doc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, doc);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Object v) {
        if (v instanceof String) {
            byte[] s = ((String) v).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            out.write(0x71);
            // Counts UTF-16 chars, not bytes: "é" writes a count of 1, then 2 bytes.
            varint(out, ((String) v).length());
            out.write(s, 0, s.length);
        } else if (v instanceof Integer) {
            int n = (Integer) v;
            // -128..127 takes one byte (the low 8 bits of n); anything else is a 4-byte big-endian
            // int.
            if (n >= -128 && n < 128) {
                out.write(0x10);
                out.write(n);
            } else {
                out.write(0x12);
                int32(out, n);
            }
        } else if (v instanceof Float || v instanceof Double) {
            // Doubles are narrowed to float first.
            out.write(0x02);
            int32(out, Float.floatToIntBits(((Number) v).floatValue()));
        } else if (v instanceof int[]) {
            int[] a = (int[]) v;
            out.write(0x52);
            varint(out, a.length);
            for (int x : a) int32(out, x);
        } else if (v instanceof List) {
            out.write(0x28);
            varint(out, ((List<?>) v).size());
            for (Object x : (List<?>) v) write(out, x);
        } else {
            // Anything else must be a Map; null or another type throws.
            Map<?, ?> m = (Map<?, ?>) v;
            out.write(0x2A);
            varint(out, m.size());
            for (Map.Entry<?, ?> e : m.entrySet()) {
                write(out, e.getKey());
                write(out, e.getValue());
            }
        }
    }

    /**
     * Big-endian 7-bit groups with the high bit set on all but the last: 300 gives 0x82 0x2C, and
     * a negative n always takes 5 bytes.
     */
    private static void varint(ByteArrayOutputStream out, int n) {
        int shift = 28;
        while (shift > 0 && (n >>> shift) == 0) shift -= 7;
        for (; shift > 0; shift -= 7) out.write(0x80 | (n >>> shift) & 0x7F);
        out.write(n & 0x7F);
    }

    private static void int32(ByteArrayOutputStream out, int n) {
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
    }
}
