package com.evernote.util;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Holds typed values under the constants of an enum key. setField checks the key's type and marks
 * the field as changed; putField stores without marking. clearFlags forgets the changes, so a
 * saver writes only what was set since the object was loaded.
 */
public abstract class MapBasedObject<K extends Enum<K> & MapBasedObject.TypedField> {

    /** A key that names the type of the value stored under it. */
    public interface TypedField {
        Class<?> type();
    }

    private final Map<K, Object> values;
    private final EnumSet<K> changed;

    protected MapBasedObject(Class<K> keyType) {
        values = new EnumMap<>(keyType);
        changed = EnumSet.noneOf(keyType);
    }

    protected abstract MapBasedObject<K> self();

    public MapBasedObject<K> setField(K key, Object value) {
        if (value != null && !key.type().isInstance(value)) {
            throw new IllegalArgumentException(key + " takes " + key.type().getSimpleName() + ", not "
                    + value.getClass().getSimpleName());
        }
        putField(key, value);
        changed.add(key);
        return self();
    }

    protected void putField(K key, Object value) {
        values.put(key, value);
    }

    public Object getObject(K key) {
        return values.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getObjectOrDefault(K key, T defaultValue) {
        return values.containsKey(key) ? (T) values.get(key) : defaultValue;
    }

    public boolean isFieldSet(K key) {
        return values.get(key) != null;
    }

    public boolean isFieldChanged(K key) {
        return changed.contains(key);
    }

    public boolean hasChanges() {
        return !changed.isEmpty();
    }

    public void clearFlags() {
        changed.clear();
    }

    protected int getInt(K key) {
        Object value = values.get(key);
        return value == null ? 0 : ((Number) value).intValue();
    }

    protected long getLong(K key) {
        return getLongOrDefault(key, 0L);
    }

    protected long getLongOrDefault(K key, long defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : ((Number) value).longValue();
    }

    protected boolean getBoolean(K key) {
        return getBooleanOrDefault(key, false);
    }

    protected boolean getBooleanOrDefault(K key, boolean defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (Boolean) value;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
