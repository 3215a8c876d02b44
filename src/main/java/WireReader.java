/**
 * 线格式只读游标实现。
 * 支持按下标和按键名随机访问。
 */
public final class WireReader
    extends DataNode {

    // ================ 字段 ================

    private byte[] bytes;
    private ByteCursor cursor;
    private int start;
    private int wireType;
    private boolean isReference;

    // ================ 构造 ================

    public WireReader(byte[] bytes, int start) {
        this.bytes = bytes;
        this.cursor = new ByteCursor(bytes);
        this.start = start;
        this.cursor.position = this.start;
        this.wireType = cursor.data[cursor.position++];
        this.isReference = WireDecoder.isReference(this.wireType);
        if (isReference) {
            this.start = WireDecoder.resolveReference(this.cursor, start);
            this.cursor.position = this.start;
            this.wireType = cursor.data[cursor.position++];
        }
    }

    @Override
    public String toString() {
        cursor.position = start;
        return cursor.toString();
    }

    private int readLength() {
        cursor.position = start + 1;
        if (WireDecoder.hasByteLength(wireType)) {
            skipVarint(cursor);
        }
        return ((wireType & 0x48) != 0) ? readVarint(cursor) : 1;
    }

    /**
     * 跳过一个变长整数（读到小于 0x80 的字节为止）。
     */
    private static void skipVarint(ByteSource src) {
        while (src.remaining() > 0) {
            if (src.readByte() < 0x80) {
                return;
            }
        }
        src.readByte();
    }

    /**
     * 读取一个高位在前的变长整数，每字节 7 位有效。
     */
    private static int readVarint(ByteSource src) {
        int value = 0;
        while (src.remaining() > 0) {
            int b = src.readByte();
            if (b < 0x80) {
                return value | b;
            }
            value = (value | (b & 0x7F)) << 7;
        }
        src.readByte();
        return value;
    }

    /**
     * 读取偏移表中的一项，宽度为 1 << width 字节，大端序。
     */
    private static int readOffset(ByteCursor cursor, int width) {
        switch (width) {
        case 0:
            return cursor.data[cursor.position++] & 0xFF;
        case 1:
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
     * 读取键名：先读长度（若类型带长度），再读字符串。
     */
    private String readKey(int type) {
        int keyLen = ((type & 0x48) != 0) ? readVarint(cursor) : 1;
        return WireDecoder.readString(cursor, type, keyLen);
    }

    @Override
    public int getCount() {
        return readLength();
    }

    @Override
    public int getIntValue() {
        readLength();
        return WireDecoder.readInt(cursor, wireType);
    }

    @Override
    public float getFloatValue() {
        readLength();
        return WireDecoder.readFloat(cursor, wireType);
    }

    @Override
    public double getDoubleValue() {
        readLength();
        return WireDecoder.readDouble(cursor, wireType);
    }

    @Override
    public String getStringValue() {
        int len = readLength();
        return WireDecoder.readString(cursor, wireType, len);
    }

    @Override
    public DataNode getChild(int index) {
        int countIndex = index;
        int len = readLength();
        if (countIndex >= 0 && countIndex < len) {
            if ((wireType & 0x20) == 0) {
                cursor.position += (countIndex << (wireType & 3));
            }
            else {
                switch (wireType) {
                case 42: // 依次存放的键值对
                    while (countIndex-- > 0) {
                        WireDecoder.skipField(cursor);
                        WireDecoder.skipField(cursor);
                    }
                    WireDecoder.skipField(cursor);
                    break;
                case 40: // 依次存放的元素
                    while (countIndex-- > 0) {
                        WireDecoder.skipField(cursor);
                    }
                    break;
                case 46: // 带偏移表的键值对
                    int offsetLen1 = cursor.data[cursor.position++] & 0xFF; // offset length
                    int offsetStart1 = cursor.position;
                    int end1 = offsetStart1 + (len << offsetLen1); // Offset区域的结束位置
                    if (countIndex > 0) {
                        cursor.position = offsetStart1 + ((countIndex - 1) << offsetLen1); // Offset 起始位置
                        int rel1 = readOffset(cursor, offsetLen1);
                        end1 += rel1;
                    }
                    cursor.position = end1;
                    WireDecoder.skipField(cursor);
                    break;
                case 44: // 带偏移表的元素
                    int offsetLen2 = cursor.data[cursor.position++] & 0xFF; // offset length
                    int offsetStart2 = cursor.position;
                    int end2 = offsetStart2 + (len << offsetLen2); // Offset区域的结束位置
                    if (countIndex > 0) {
                        cursor.position = offsetStart2 + ((countIndex - 1) << offsetLen2); // Offset 起始位置
                        int rel2 = readOffset(cursor, offsetLen2);
                        end2 += rel2;
                    }
                    cursor.position = end2;
                    break;
                }
            }
        }
        return new WireReader(bytes, cursor.position);
    }

    @Override
    public int[] getIntArray() {
        int len = readLength();
        int[] arr = new int[len];
        for (int i = 0; i < len; i++) {
            arr[i] = WireDecoder.readInt(cursor, wireType);
        }
        return arr;
    }

    /**
     * 判断是否存在指定键名。
     *
     * @param key 目标键名
     * @return 存在则返回true，否则返回false
     */
    public boolean hasKey(String key) {
        return findField(key);
    }

    /**
     * 根据键名查找属性值，找到时游标停在对应的值上。
     *
     * @param key 目标键名
     * @return 找到true，否则返回false
     */
    private boolean findField(String key) {
        boolean found = false;
        if (wireType == 42) {
            int len = readLength();
            while (len-- > 0) {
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
                    WireDecoder.skipField(cursor);
                }
            }
        }
        else if (wireType == 46) {
            int len = readLength();
            int offsetLen = cursor.data[cursor.position++] & 0xFF; // offset length
            int offsetStart = cursor.position;
            int dataStart = offsetStart + (len << offsetLen); // Offset区域的结束位置, 之后是Data区域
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
                    // 跳到下一项：第 i 个偏移给出下一项相对Data区域的位置
                    cursor.position = offsetStart + (i << offsetLen);
                    cursor.position = dataStart + readOffset(cursor, offsetLen);
                }
            }
        }
        return found;
    }


    @Override
    public int getIntByKey(String key) {
        findField(key);
        return new WireReader(bytes, cursor.position).getIntValue();
    }

    @Override
    public int getIntOrDefault(String key, int def) {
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
        return new WireReader(bytes, cursor.position);
    }

    @Override
    public DataNode getSectionOrNull(String key) {
        return findField(key) ? new WireReader(bytes, cursor.position) : null;
    }

}
