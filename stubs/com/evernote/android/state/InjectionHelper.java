// Stand-in for the app maker's saved-state helper: the Bundle reads and writes of one $$StateSaver class.
package com.evernote.android.state;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;

/**
 * Each key is prefixed with the saver's name, so a class and its superclass, or two objects saved into one Bundle,
 * keep their values apart. A field with a {@link Bundler} goes through it; a null value leaves the key out.
 */
public class InjectionHelper {

    private final String baseKey;
    private final Map<String, Bundler<?>> bundlers;

    public InjectionHelper(String baseKey, Map<String, Bundler<?>> bundlers) {
        this.baseKey = baseKey + '$';
        this.bundlers = bundlers;
    }

    private String key(String field) {
        return baseKey + field;
    }

    public boolean getBoolean(Bundle state, String field) {
        return state.getBoolean(key(field));
    }

    public void putBoolean(Bundle state, String field, boolean value) {
        state.putBoolean(key(field), value);
    }

    public int getInt(Bundle state, String field) {
        return state.getInt(key(field));
    }

    public void putInt(Bundle state, String field, int value) {
        state.putInt(key(field), value);
    }

    public String getString(Bundle state, String field) {
        return state.getString(key(field));
    }

    public void putString(Bundle state, String field, String value) {
        state.putString(key(field), value);
    }

    public <T extends Parcelable> T getParcelable(Bundle state, String field) {
        return state.getParcelable(key(field));
    }

    public void putParcelable(Bundle state, String field, Parcelable value) {
        state.putParcelable(key(field), value);
    }

    public Serializable getSerializable(Bundle state, String field) {
        return state.getSerializable(key(field));
    }

    public void putSerializable(Bundle state, String field, Serializable value) {
        state.putSerializable(key(field), value);
    }

    @Nullable
    public <T> T getWithBundler(Bundle state, String field) {
        @SuppressWarnings("unchecked")
        Bundler<T> bundler = (Bundler<T>) bundlers.get(field);
        return bundler.get(key(field), state);
    }

    public <T> void putWithBundler(Bundle state, String field, @Nullable T value) {
        if (value == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Bundler<T> bundler = (Bundler<T>) bundlers.get(field);
        bundler.put(key(field), value, state);
    }
}
