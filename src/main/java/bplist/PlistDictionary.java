/*
 * Plist dictionary element that maps string keys to plain values or nested elements. Typed getters
 * cast or unbox the stored value, and the writer encodes every entry.
 */
package bplist;

import java.util.HashMap;

public class PlistDictionary extends JsonElement {
    HashMap<String, Object> values = new HashMap<String, Object>();
    public PlistDictionary() {

    }


    public boolean getBoolean(String key) {
        // Unboxing fails with a NullPointerException when the key is missing.
        boolean b = (Boolean)values.get(key);
        return b;
    }

    public int getInt(String key) {
        // Accepts any Number, so a Long read from a plist and an Integer from setInt both work; a
        // missing key throws.
        int res = ((Number)values.get(key)).intValue();
        return res;
    }

    public long getLong(String key) {
        long res = ((Number)values.get(key)).longValue();
        return res;
    }

    public String getString(String key) {
        return (String)values.get(key);
    }

    public JsonElement getDictionary(String key, JsonElement defValue) {

        Object v = values.get(key);
        // Returns null both when the key is missing and when it maps to null.
        if (v == null)
            return null;
        return (JsonElement)v;
    }

    public byte[] getData(String key, byte[] defValue) {

        Object v = values.get(key);
        if (v == null)
            return null;
        return (byte[])v;
    }

    /**
     * A missing key returns defValue.
     */
    public String getStringOrDefault(String key, String defValue) {

        Object v = values.get(key);
        if (v == null)
            return defValue;
        return (String)v;
    }
    public void setDictionary(String key, JsonElement value) {
        values.put(key, value);
    }
    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }
    public void setData(String key, byte[] value) {
        values.put(key, value);
    }
    public void setInt(String key, int value) {
        values.put(key, value);
    }
    public void setLong(String key, long value) {
        values.put(key, value);
    }
    public void setString(String key, String value) {
        values.put(key, value);
    }

}

// PlistDictionary
