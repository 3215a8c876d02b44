/**
 * Read-only view of one node of a data tree. Values are looked up by key or child index; the OrDefault
 * forms take a fallback value.
 */
public abstract class DataNode {
    public abstract int getCount();
    public abstract int getIntValue();
    public abstract float getFloatValue();
    public abstract double getDoubleValue();
    public abstract String getStringValue();
    public abstract DataNode getChild(int index);
    public abstract int[] getIntArray();
    /**
     * Test with hasKey, or use the OrDefault and OrNull forms, when a key may be missing; what the
     * plain ByKey forms do then is up to the subclass.
     */
    public abstract boolean hasKey(String key);
    public abstract int getIntByKey(String key);
    public abstract int getIntOrDefault(String key, int defaultValue);
    public abstract float getFloatByKey(String key);
    public abstract float getFloatOrDefault(String key, float defaultValue);
    public abstract double getDoubleByKey(String key);
    public abstract double getDoubleOrDefault(String key, double defaultValue);
    public abstract String getStringByKey(String key);
    public abstract String getStringOrDefault(String key, String defaultValue);
    public abstract DataNode getSection(String key);
    public abstract DataNode getSectionOrNull(String key);
}
