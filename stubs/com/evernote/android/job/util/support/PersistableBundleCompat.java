// Stand-in for the app maker's job scheduler library: the extras of a job request, a map of plain values.
package com.evernote.android.job.util.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The extras of a job: booleans, numbers, strings and their arrays, by key. Kept with the request until the job
 * runs.
 */
public final class PersistableBundleCompat {

    /**
     * Values are kept only in this in-memory map. The library's class can also write its extras to
     * an XML string and read them back, which this stub cannot.
     */
    private final Map<String, Object> values;

    public PersistableBundleCompat() {
        values = new HashMap<>();
    }

    public PersistableBundleCompat(@NonNull PersistableBundleCompat other) {
        values = new HashMap<>(other.values);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void putIntArray(String key, int[] value) {
        values.put(key, value);
    }

    @Nullable
    public int[] getIntArray(String key) {
        Object value = values.get(key);
        return value instanceof int[] ? (int[]) value : null;
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public void putLongArray(String key, long[] value) {
        values.put(key, value);
    }

    @Nullable
    public long[] getLongArray(String key) {
        Object value = values.get(key);
        return value instanceof long[] ? (long[]) value : null;
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public double getDouble(String key, double defaultValue) {
        Object value = values.get(key);
        return value instanceof Double ? (Double) value : defaultValue;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void putStringArray(String key, String[] value) {
        values.put(key, value);
    }

    @Nullable
    public String[] getStringArray(String key) {
        Object value = values.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    @Nullable
    public Object get(String key) {
        return values.get(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void clear() {
        values.clear();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public int size() {
        return values.size();
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
