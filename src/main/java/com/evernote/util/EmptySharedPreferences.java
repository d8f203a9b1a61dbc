/*
 * Null-object SharedPreferences: every read returns the caller's default, and contains is false.
 * getAll gives a fresh empty map, and listener registration does nothing. Edits go to an editor
 * that discards them. Use the single INSTANCE wherever a SharedPreferences is required but nothing
 * should be stored or read back.
 */
package com.evernote.util;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class EmptySharedPreferences implements SharedPreferences {

    public static final EmptySharedPreferences INSTANCE = new EmptySharedPreferences();

    /**
     * Private so INSTANCE is the only instance.
     */
    private EmptySharedPreferences() {

    }

    @Override
    public Map<String, ?> getAll() {
        return new HashMap<>();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return defValue;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return defValues;
    }

    @Override
    public int getInt(String key, int defValue) {
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        return defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return defValue;
    }

    @Override
    public boolean contains(String key) {
        return false;
    }

    @Override
    public Editor edit() {
        // A new editor is made per call. It holds no state, so nothing written through it is ever
        // visible.
        return new EmptyEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {

    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {

    }

    /**
     * Each put, remove and clear returns this so chained calls work and change nothing.
     */
    private static class EmptyEditor implements Editor {

        @Override
        public Editor putString(String key, @Nullable String value) {
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return this;
        }

        @Override
        public Editor remove(String key) {
            return this;
        }

        @Override
        public Editor clear() {
            return this;
        }

        /**
         * Returns false, so callers that check commit see the write as not persisted.
         */
        @Override
        public boolean commit() {
            return false;
        }

        @Override
        public void apply() {

        }
    }
}
