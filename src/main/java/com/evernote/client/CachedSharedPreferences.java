/*
 * Wraps a SharedPreferences so that values written through its editors can be read back at once,
 * before the wrapped file is written. pendingKeys records every key applied through this wrapper
 * and pendingValues holds the current value of each such key, with a removed key simply absent;
 * reads of these keys are answered from memory, and all other keys go to the wrapped preferences.
 * Each CachedEditor stages changes both in its own map and in a delegate editor. apply merges the
 * map into the shared state, then either applies the delegate directly when the account info has
 * no account or commits it on the scheduler through CommitEditorTask.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import io.reactivex.internal.operators.completable.CompletableFromRunnable;

import logging.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps edited values in memory so that reads see them before the underlying
 * SharedPreferences file has been written.
 */
class CachedSharedPreferences implements SharedPreferences {

    protected static final Logger2 LOG = new Logger2(CachedSharedPreferences.class.getSimpleName(), null);

    private final SharedPreferences preferences;

    /**
     * Current in-memory values for keys applied through this wrapper; a key that is in pendingKeys
     * but missing here reads as removed.
     */
    private final Map<String, Object> pendingValues;
    /**
     * Only grows in the code shown, so once a key is applied through this wrapper its reads no
     * longer go to the wrapped file.
     */
    private final Set<String> pendingKeys;
    /**
     * Scheduler used for the background commit when the account info holds an account.
     */
    private final Scheduler executor;
    /**
     * Its getAccount result decides in apply whether the write is applied directly or committed in
     * the background.
     */
    private final AccountInfo2 account;

    public CachedSharedPreferences(AccountInfo2 account, SharedPreferences preferences, Scheduler executor) {
        this.account = account;
        this.preferences = preferences;
        this.pendingValues = new HashMap<String, Object>();
        this.pendingKeys = new HashSet<String>();
        this.executor = executor;
    }

    /** {@inheritDoc} */
    @Override
    synchronized public boolean contains(String key) {
        // For a key handled by the wrapper, presence depends only on memory, and a key whose
        // stored value is null still counts as present.
        if (this.pendingKeys.contains(key)) {
            return this.pendingValues.containsKey(key);
        }

        return this.preferences.contains(key);
    }

    /** {@inheritDoc} */
    @Override
    public Editor edit() {
        return new CachedEditor();
    }

    /** {@inheritDoc} */
    @Override
    synchronized public Map<String, ?> getAll() {
        // Values applied through this wrapper override the file; keys removed through this wrapper
        // are absent.
        Map<String, Object> all = new HashMap<String, Object>(this.preferences.getAll());
        // Example: the file holds a=1 and b=2, and this wrapper applied a=5 and removed b; the
        // result is just a=5.
        all.keySet().removeAll(this.pendingKeys);
        all.putAll(this.pendingValues);
        return all;
    }

    /** {@inheritDoc} */
    @Override
    synchronized public boolean getBoolean(String key, boolean defValue) {
        // Keys never applied through this wrapper come straight from the wrapped preferences.
        if (!this.pendingKeys.contains(key)) {
            return this.preferences.getBoolean(key, defValue);
        }

        if (this.pendingValues.containsKey(key)) {
            Object value = this.pendingValues.get(key);
            // A pending value of another type, or a removed key, gives defValue rather than the
            // file's value or an exception: after putInt("k", 3), getBoolean("k", true) returns
            // true.
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
        }

        return defValue;
    }

    /** {@inheritDoc} */
    @Override
    synchronized public float getFloat(String key, float defValue) {
        // Same lookup as getBoolean, accepting only a Float.
        if (!this.pendingKeys.contains(key)) {
            return this.preferences.getFloat(key, defValue);
        }

        if (this.pendingValues.containsKey(key)) {
            Object value = this.pendingValues.get(key);
            if (value instanceof Float) {
                return (Float) value;
            }
        }

        return defValue;
    }

    /** {@inheritDoc} */
    @Override
    synchronized public int getInt(String key, int defValue) {
        // Same lookup as getBoolean, accepting only an Integer.
        if (!this.pendingKeys.contains(key)) {
            return this.preferences.getInt(key, defValue);
        }

        if (this.pendingValues.containsKey(key)) {
            Object value = this.pendingValues.get(key);
            if (value instanceof Integer) {
                return (Integer) value;
            }
        }

        return defValue;
    }

    /** {@inheritDoc} */
    @Override
    synchronized public long getLong(String key, long defValue) {
        // Same lookup as getBoolean, accepting only a Long.
        if (!this.pendingKeys.contains(key)) {
            return this.preferences.getLong(key, defValue);
        }

        if (this.pendingValues.containsKey(key)) {
            Object value = this.pendingValues.get(key);
            if (value instanceof Long) {
                return (Long) value;
            }
        }

        return defValue;
    }

    /** {@inheritDoc} */
    @Override
    @Nullable synchronized public String getString(String key, String defValue) {
        if (!this.pendingKeys.contains(key)) {
            return this.preferences.getString(key, defValue);
        }

        if (this.pendingValues.containsKey(key)) {
            Object value = this.pendingValues.get(key);
            // putString with null keeps the key in memory with a null value, so this returns null
            // rather than defValue.
            if (value == null) {
                return null;
            } else if (value instanceof String) {
                return (String) value;
            }
        }

        return defValue;
    }

    /** {@inheritDoc} */
    @Override
    @Nullable synchronized public Set<String> getStringSet(String key, Set<String> defValues) {
        if (!this.pendingKeys.contains(key)) {
            return this.preferences.getStringSet(key, defValues);
        }

        if (this.pendingValues.containsKey(key)) {
            Object value = this.pendingValues.get(key);
            if (value == null) {
                return null;
            } else if (value instanceof Set<?>) {
                // The cast is unchecked, so element types are not verified here; the sets stored
                // in memory come from putStringSet as copies of a Set<String>.
                try {
                    Set<String> setValue = (Set<String>) value;
                    // We want to return a new copy, not the actual set in the map
                    return new HashSet<String>(setValue);
                } catch (ClassCastException e) {
                    return defValues;
                }
            }
        }

        return defValues;
    }

    /** {@inheritDoc} */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are attached to the wrapped preferences, so they fire when the delegate write
        // lands, not when apply updates memory.
        this.preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Stages one batch of changes; the same operations go to the wrapped preferences' editor,
     * which is written after the in-memory merge in apply.
     */
    class CachedEditor implements Editor {

        private final SharedPreferences.Editor delegateEditor;
        /**
         * Serializes staging calls against the merge in apply.
         */
        private final Object applyLock = new Object();
        /**
         * A private sentinel distinct from null, so remove and putString with null stay
         * distinguishable.
         */
        private final Object removeMarker = new Object();
        private final Map<String, Object> pendingValues;
        /**
         * Set by clear and consumed by the next apply.
         */
        private boolean clearPending;

        CachedEditor() {
            this.delegateEditor = CachedSharedPreferences.this.preferences.edit();
            this.pendingValues = new HashMap<String, Object>();
        }

        /** {@inheritDoc} */
        @Override
        public void apply() {
            synchronized (this.applyLock) {
                // The lock order is applyLock first, then the wrapper; the getters take only the
                // wrapper's lock.
                synchronized (CachedSharedPreferences.this) {
                    // The in-memory clear runs before this editor's puts are merged, so
                    // clear().putInt("k", 1) still leaves k set to 1.
                    if (this.clearPending) {
                        CachedSharedPreferences.this.pendingValues.clear();
                        this.clearPending = false;
                    }
                    for (Map.Entry<String, Object> entry : this.pendingValues.entrySet()) {
                        CachedSharedPreferences.this.pendingKeys.add(entry.getKey());
                        // An identity check against this editor's own marker; the key still joins
                        // pendingKeys, so reads report it removed before the file is written.
                        if (entry.getValue() == this.removeMarker) {
                            CachedSharedPreferences.this.pendingValues.remove(entry.getKey());
                        } else {
                            CachedSharedPreferences.this.pendingValues.put(entry.getKey(), entry.getValue());
                        }
                    }

                    // Leaves the staging map empty for reuse of this editor.
                    this.pendingValues.clear();
                }
            }
            // With no account, the delegate edit is applied directly on the calling thread.
            if (account.getAccount() == null) {
                this.delegateEditor.apply();
            } else {
                Account account2 = account.getAccount();
                SharedPreferences.Editor editor = this.delegateEditor;
                // With an account, the commit is wrapped in a Completable that runs on executor,
                // so apply returns before the write happens.
                RxJavaPlugins.onAssembly(new CompletableFromRunnable(
                        new CommitEditorTask(this, account2, editor)))
                        .subscribeOn(CachedSharedPreferences.this.executor)
                        .subscribe();
            }
        }

        /** {@inheritDoc} */
        @Override
        public Editor clear() {
            synchronized (this.applyLock) {
                this.clearPending = true;
                // Marks the in-memory values for clearing on the next apply and also clears the
                // file through the delegate.
                this.delegateEditor.clear();
                return this;
            }
        }

        /** {@inheritDoc} */
        @Override
        public boolean commit() {
            // Returns true at once; it neither waits for the write nor reports its result.
            this.apply();
            return true;
        }

        /** {@inheritDoc} */
        @Override
        public Editor putBoolean(String key, boolean value) {
            synchronized (this.applyLock) {
                this.pendingValues.put(key, value);
                this.delegateEditor.putBoolean(key, value);
                return this;
            }
        }

        @Override
        public Editor putFloat(String key, float value) {
            synchronized (this.applyLock) {
                this.pendingValues.put(key, value);
                this.delegateEditor.putFloat(key, value);
                return this;
            }
        }

        @Override
        public Editor putInt(String key, int value) {
            synchronized (this.applyLock) {
                this.pendingValues.put(key, value);
                this.delegateEditor.putInt(key, value);
                return this;
            }
        }

        @Override
        public Editor putLong(String key, long value) {
            synchronized (this.applyLock) {
                this.pendingValues.put(key, value);
                this.delegateEditor.putLong(key, value);
                return this;
            }
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            synchronized (this.applyLock) {
                this.pendingValues.put(key, value);
                this.delegateEditor.putString(key, value);
            }
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            synchronized (this.applyLock) {
                // Copies the set, so later changes by the caller do not reach the cached value.
                this.pendingValues.put(key, values == null ? null : new HashSet<String>(values));
                this.delegateEditor.putStringSet(key, values);
                return this;
            }
        }

        @Override
        public Editor remove(String key) {
            synchronized (this.applyLock) {
                // Stored as the marker rather than deleted, so a put followed by remove in the
                // same editor ends as a removal.
                this.pendingValues.put(key, this.removeMarker);
                this.delegateEditor.remove(key);
                return this;
            }
        }
    }
}
