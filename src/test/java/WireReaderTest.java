import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** WireReader and WireDecoder, which read every level, material and block table. */
public class WireReaderTest {
    private static final DataNode DOC = new WireReader(Wire.bytes(Wire.map(
            "name", "plank",
            "small", -5,
            "large", 300000,
            "scale", 1.5f,
            "items", Arrays.asList("a", 7, Wire.map("x", 2.5f)),
            "size", new int[] {24, 30, -1, 0},
            "camera", Wire.map("s40", Wire.map("px", 600.0f, "screenWidth", 1024)),
            "last", 9)), 0);

    @Test
    public void readsValuesByKeyAndDefaultsForMissingKeys() {
        assertEquals("plank", DOC.getStringByKey("name"));
        assertEquals(-5, DOC.getIntByKey("small"));
        assertEquals(300000, DOC.getIntByKey("large"));
        assertEquals(1.5f, DOC.getFloatByKey("scale"), 0f);
        // An int value read as a float is converted, not replaced by the default.
        assertEquals(300000f, DOC.getFloatOrDefault("large", 4f), 0f);
        // A key after lists, maps and arrays is found, so each of them is skipped whole.
        assertEquals(9, DOC.getIntOrDefault("last", 0));
        assertTrue(DOC.hasKey("camera"));
        assertFalse(DOC.hasKey("missing"));
        assertEquals(15000, DOC.getIntOrDefault("missing", 15000));
        assertEquals(4f, DOC.getFloatOrDefault("missing", 4f), 0f);
        assertEquals("", DOC.getStringOrDefault("missing", ""));
        assertNull(DOC.getSectionOrNull("missing"));
    }

    @Test
    public void readsListsArraysAndNestedSections() {
        DataNode items = DOC.getSection("items");
        assertEquals(3, items.getCount());
        assertEquals("a", items.getChild(0).getStringValue());
        assertEquals(7, items.getChild(1).getIntValue());
        assertEquals(2.5f, items.getChild(2).getFloatByKey("x"), 0f);
        assertArrayEquals(new int[] {24, 30, -1, 0}, DOC.getSection("size").getIntArray());
        DataNode s40 = DOC.getSection("camera").getSection("s40");
        assertEquals(600.0, s40.getDoubleByKey("px"), 0.0);
        assertEquals(1024, s40.getIntByKey("screenWidth"));
    }

    @Test
    public void skipsTextWithCharactersOfTwoAndThreeBytes() {
        // 14 chars but 19 bytes, so the reader must decode the text to skip it by its char count.
        DataNode doc = new WireReader(Wire.bytes(Wire.map("name", "Cr\u00e8me br\u00fbl\u00e9e \u20ac", "last", 9)), 0);
        assertEquals("Cr\u00e8me br\u00fbl\u00e9e \u20ac", doc.getStringByKey("name"));
        assertEquals(9, doc.getIntOrDefault("last", 0));
    }

    @Test
    public void readsLongIntegersAsFloatsAndDoubles() {
        byte[] big = {0x13, 0, 0, 0, 1, 0, 0, 0, 1}; // 64-bit big-endian 2^32 + 1
        assertEquals(4294967297.0, new WireReader(big, 0).getDoubleValue(), 0.0);
        // As a float, 2^32 + 1 rounds to 4294967296.
        assertEquals(4294967297f, new WireReader(big, 0).getFloatValue(), 0f);
    }

    @Test
    public void followsTwoByteOffsetsOf32768AndMore() throws IOException {
        // This makes the second offset 33007 and the end 33012, both above 32767, so the 2-byte
        // offsets must be read unsigned.
        char[] filler = new char[33000];
        Arrays.fill(filler, 'x');
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(Wire.bytes("a"));
        data.write(Wire.bytes(new String(filler)));
        int second = data.size();
        data.write(Wire.bytes("b"));
        data.write(Wire.bytes(5));
        int end = data.size();
        // 0x2E: a map of 2 entries behind a table of 2-byte offsets, each the end of its entry in the data.
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        map.write(new byte[] {0x2E, 2, 1, (byte) (second >> 8), (byte) second, (byte) (end >> 8), (byte) end});
        data.writeTo(map);
        DataNode doc = new WireReader(map.toByteArray(), 0);
        // Entry 1 starts where offset 0 says entry 0 ends, at 33007.
        assertEquals(5, doc.getIntByKey("b"));
        // getChild indexes the map's values.
        assertEquals(5, doc.getChild(1).getIntValue());

        // {"t": 0x6E value, "last": 9}; 0x6E: 1 element, a table of one 2-byte entry (the data's length), the data.
        ByteArrayOutputStream outer = new ByteArrayOutputStream();
        outer.write(new byte[] {0x2A, 2});
        outer.write(Wire.bytes("t"));
        outer.write(new byte[] {0x6E, 1, 1, (byte) (end >> 8), (byte) end});
        data.writeTo(outer);
        outer.write(Wire.bytes("last"));
        outer.write(Wire.bytes(9));
        // "last" is reached only if the 0x6E value is skipped by its table's 33012-byte length.
        assertEquals(9, new WireReader(outer.toByteArray(), 0).getIntByKey("last"));
    }
}
