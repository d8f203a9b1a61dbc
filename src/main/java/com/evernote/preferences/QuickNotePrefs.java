/*
 * Stores a quick note's draft fields and saved-note guids in the "QuickNotePreferences"
 * SharedPreferences file, with every key suffixed by this instance's persistance key so that
 * instances with different keys do not collide. PrefKey names each field and its Java type, and
 * PrefsValues carries values between callers and storage. load, persist and persistNoteGuid
 * translate between the two. Strings are Base64-encoded on write and decoded on read, while longs
 * are stored natively. Each read or write fetches the preferences file again through
 * getPreferences, and writes go through apply.
 */
package com.evernote.preferences;

import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.util.Base64Util;
import com.evernote.util.MapBasedObject;

import logging.Logger2;
import notes.NoteDetails;

import java.nio.charset.Charset;
import java.util.Date;

public class QuickNotePrefs {

    public static final int NO_FLAGS = 0;
    protected static final Logger2 LOG = new Logger2(QuickNotePrefs.class.getSimpleName(), null);
    /**
     * Info logging of guids and keys happens only when this is true, that is, outside public
     * builds.
     */
    private static final boolean loggingEnabled = !Evernote.isPublicBuild();
    private String keySuffix;

    /**
     * Returns null for a null or empty key, so callers must check the result; for "abc" the
     * instance's keys all end in "-abc".
     */
    public static QuickNotePrefs create(String persistanceKey) {
        return !TextUtils.isEmpty(persistanceKey) ? new QuickNotePrefs(persistanceKey) : null;
    }

    /**
     * Strongly-typed key type
     */
    public static enum PrefKey implements MapBasedObject.TypedField {
        NOTEGUID("note", String.class),
        NOTEBOOKGUID("notebook", String.class),
        LINKEDNOTEBOOKGUID("linkedNotebook", String.class),
        TITLE("title", String.class),
        CONTENT("content", String.class),

        REMINDER_DUE_DATE("reminder", Long.class),
        REMINDER_TASK_ORDER("reminder_task_order", Long.class),

        TIMESAVED("timeSaved", Long.class);

        /**
         * The stored name that toString returns, and that every preference key begins with.
         */
        private final String mPrefKey;
        private final Class<?> mTypeClass;

        private PrefKey(String prefKey, Class<?> typeClass) {
            mPrefKey = prefKey;
            mTypeClass = typeClass;
        }

        @Override
        public String toString() {
            return mPrefKey;
        }

        public boolean isLong() {
            return mTypeClass.equals(Long.class);
        }

        public boolean isString() {
            return mTypeClass.equals(String.class);
        }

        @Override
        public Class<?> type() {
            return mTypeClass;
        }

        /**
         * Requires a non-null instance of the declared type, so a Long never passes for a String
         * key.
         */
        public boolean validateValue(Object o) {
            return o != null && mTypeClass.isInstance(o);
        }


        /**
         * Null counts as empty for every key, an empty string for string keys, and 0 for long
         * keys; valuesEqual relies on this.
         */
        public boolean isEmptyValue(Object o) {
            return o == null ||
                    (isString() && TextUtils.isEmpty((String) o)) ||
                    (isLong() && (Long) o == 0);
        }

    }

    /**
     * Typed map of PrefKey values whose MapBasedObject base tracks which fields were set, which
     * getSetFields reads.
     */
    public static class PrefsValues extends MapBasedObject<PrefKey> {

        public PrefsValues() {
            super(PrefKey.class);
        }

        /**
         * Reads row 0 of the note cursor list, and the cached note only for CONTENT. Keys other
         * than these four are skipped, and a missing reminder or order date becomes 0.
         */
        public void fillFromNote(PrefKey[] fields, NoteCursorList note, NoteDetails cachedNote) throws Exception {
            for (PrefKey field : fields) {
                switch (field) {
                    case CONTENT:
                        // Strips a fixed note-document header and the closing tags, then turns the
                        // rest into plain text. If the content starts differently, the replace
                        // finds nothing and the whole string goes to fromHtml.
                        String html = cachedNote.getContent()
                                .replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>", "")
                                .replace("</div></en-note>", "");
                        setField(field, Html.fromHtml(html).toString());
                        break;
                    case TITLE:
                        setField(field, note.getKey(0));
                        break;
                    case REMINDER_DUE_DATE:
                        Date date = note.getReminder(0).reminderDate;
                        long dateInMillis = date != null ? date.getTime() : 0;
                        setField(field, dateInMillis);
                        break;
                    case REMINDER_TASK_ORDER:
                        Date taskOrderDate = note.getReminder(0).orderDate;
                        long orderInMillis = taskOrderDate != null ? taskOrderDate.getTime() : 0;
                        setField(field, orderInMillis);
                        break;
                }
            }
        }

        /** The keys that were given a value (null included), in declaration order. */
        public java.util.List<PrefKey> getSetFields() {
            java.util.List<PrefKey> fields = new java.util.ArrayList<>();
            for (PrefKey key : PrefKey.values()) {
                if (isFieldChanged(key)) {
                    fields.add(key);
                }
            }
            return fields;
        }

        public Object getValue(PrefKey key, Object defaultValue) {
            // A missing key yields the given default
            return getObjectOrDefault(key, defaultValue);
        }

        /**
         * Casts to Long, so a key holding a String throws ClassCastException.
         */
        public long getLongValue(PrefKey key, long defaultValue) {
            return (Long) getObjectOrDefault(key, defaultValue);
        }

        public String getStringValue(PrefKey key, String defaultValue) {
            return getObjectOrDefault(key, defaultValue);
        }

        /**
         * Sets the value for a key
         *
         * @param key   key for data
         * @param value data to set
         */
        public PrefsValues setValue(PrefKey key, Object value) {
            return (PrefsValues) setField(key, value);
        }

        @Override
        protected MapBasedObject<PrefKey> self() {
            return this;
        }

        /**
         * Compares equality of this with `that` PrefsValues. Takes into account
         * that null equals empty string and 0. Useful to compare if equality of
         * set prefs changed
         *
         * @param keys subset of fields to compare in `this`
         * @param that other instance to compare with
         * @return if field values are equal
         */
        public boolean valuesEqual(PrefKey[] keys, PrefsValues that) {
            for (PrefKey key : keys) {
                Object thisValue = getObjectOrDefault(key, null);
                Object thatValue = that.getObjectOrDefault(key, null);
                if (thisValue != thatValue && !(key.isEmptyValue(thisValue) && key.isEmptyValue(thatValue)) &&
                        !(thisValue != null && thatValue != null && thisValue.equals(thatValue)))
                    return false;
            }
            return true;
        }
    }

    /**
     * Creates prefs whose keys are suffixed with the given persistance key.
     *
     * @param persistanceKey this key defines the internal storage for the cache
     */
    private QuickNotePrefs(String persistanceKey) {
        // Fixed here and appended to every preference key this instance reads, writes or removes.
        keySuffix = "-" + persistanceKey;
    }

    /**
     * keyFor and suffixedKey build the same string, the key's stored name plus the suffix; TITLE
     * with "abc" gives "title-abc".
     */
    private String keyFor(PrefKey prefKey) {
        return prefKey.toString() + keySuffix;
    }

    private String suffixedKey(String persistanceKey) {
        return new StringBuilder().append(persistanceKey).append(keySuffix).toString();
    }

    /**
     * Returns null when the key is absent, empty or not valid Base64, because the decode exception
     * is swallowed. Bytes are turned into text with the platform default charset.
     */
    private String readDecoded(SharedPreferences prefs, PrefKey key) {
        String persistanceKey = keyFor(key);
        String encodedValue = prefs.getString(persistanceKey, null);
        String data = null;
        if (!TextUtils.isEmpty(encodedValue)) {
            try {
                data = new String(Base64.decode(encodedValue.getBytes(), Base64.DEFAULT), Charset.defaultCharset());
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * True only when a non-empty string decodes, so an undecodable value counts as absent.
     */
    private boolean hasValue(SharedPreferences prefs, PrefKey key) {
        String encodedValue = readDecoded(prefs, key);
        return !TextUtils.isEmpty(encodedValue);
    }

    /**
     * A null value removes the key, a String is Base64-encoded, and a Long is stored as a native
     * long. Any other type is logged and not written.
     */
    private SharedPreferences.Editor putValue(SharedPreferences.Editor editor, PrefKey key, Object value) {
        String persistanceKey = suffixedKey(key.toString());
        if (value == null) {
            editor.remove(persistanceKey);
        } else if (value instanceof String) {
            String encodedValue = Base64Util.encode((String) value);
            editor.putString(persistanceKey, encodedValue);
        } else if (value instanceof Long) {
            editor.putLong(persistanceKey, ((Long) value).longValue());
        } else {
            LOG.error("putValue: Unknown type for value:  " + value, null);
        }
        return editor;
    }

    @Nullable
    public String getNoteGuid() {
        return readDecoded(getPreferences(), PrefKey.NOTEGUID);
    }

    @Nullable
    public boolean hasLinkedNotebook() {
        return hasValue(getPreferences(), PrefKey.LINKEDNOTEBOOKGUID);
    }

    /**
     * Looked up on every call rather than cached, using the application context.
     */
    SharedPreferences getPreferences() {
        return AppPreferences.getNamedPreferences(Evernote.getAppContext(), "QuickNotePreferences");
    }

    /**
     * Returns null only when the preferences file cannot be obtained, and a null keys array means
     * all keys. Only keys present in storage get a value, so getSetFields on the result lists what
     * was found. String keys that decode to nothing are left unset.
     */
    @Nullable
    public PrefsValues load(PrefKey[] keys) {
        PrefsValues data = new PrefsValues();
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return null;

        keys = keys != null ? keys : PrefKey.values();
        for (PrefKey key : keys) {
            String persistanceKey = keyFor(key);
            if (prefs.contains(persistanceKey)) {
                if (key.isString()) {
                    String value = readDecoded(prefs, key);
                    if (value != null) data.setValue(key, value);
                } else if (key.isLong()) {
                    // The boxed result of getLong is never null, so every stored long key is
                    // copied.
                    Long value = prefs.getLong(persistanceKey, 0);
                    if (value != null) data.setValue(key, value);
                }
            }
        }
        return data;
    }

    /**
     * True when the file is unavailable or no key with this suffix exists; a single present key of
     * any type makes it false.
     */
    public boolean isEmpty() {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            for (PrefKey key : PrefKey.values()) {
                if (prefs.contains(suffixedKey(key.toString()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes only the fields set on data, in declaration order, and a field explicitly set to null
     * removes its stored key. All changes go through one editor and are applied together.
     */
    public void persist(PrefsValues data) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (PrefKey field : data.getSetFields()) {
            putValue(editor, field, data.getValue(field, null));
        }
        editor.apply();
    }

    /**
     * Only one of the two notebook keys is written, chosen by isLinkedNotebook, and the other
     * keeps whatever it held. A null guid removes the note key and stores TIMESAVED as 0;
     * otherwise TIMESAVED is the current time in milliseconds.
     */
    public void persistNoteGuid(String guid, String notebookGuid, boolean isLinkedNotebook) {
        if (loggingEnabled) {
            LOG.info("persistNoteGUID - noteGuid = " + guid + "; persistanceKey = " + keySuffix, null);
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        putValue(editor, PrefKey.NOTEGUID, guid);
        putValue(editor, isLinkedNotebook ? PrefKey.LINKEDNOTEBOOKGUID : PrefKey.NOTEBOOKGUID, notebookGuid);
        putValue(editor, PrefKey.TIMESAVED, (guid == null ? 0L : System.currentTimeMillis()));

        editor.apply();
    }

    /**
     * Clear storage
     */
    public void resetAllData() {
        // Removes every PrefKey under this suffix only, so entries for other persistance keys
        // stay.
        if (loggingEnabled) {
            LOG.info("resetAllData - persistanceKey = " + keySuffix, null);
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        PrefKey[] keys = PrefKey.values();
        for (PrefKey key : keys) {
            editor.remove(suffixedKey(key.toString()));
        }
        editor.apply();
    }

    /**
     * Requires a note guid plus either notebook guid. A timeout of 0 skips the age check;
     * otherwise, for a note saved at T with a timeout of 5000, the result is false once the
     * current time passes T + 5000. A failed read of TIMESAVED leaves 0, which counts as a save at
     * the epoch.
     */
    public boolean isRecentlySaved(long timeout) {
        SharedPreferences prefs = getPreferences();
        if (!hasValue(prefs, PrefKey.NOTEGUID) || !(hasValue(prefs, PrefKey.LINKEDNOTEBOOKGUID) || hasValue(prefs, PrefKey.NOTEBOOKGUID))) {
            return false;
        }

        if (timeout != 0) {
            long savedTime = 0L;
            SharedPreferences savedPrefs = getPreferences();
            try {
                savedTime = savedPrefs.getLong(keyFor(PrefKey.TIMESAVED), 0L);
            } catch (Exception e) {
            }
            if (savedTime + timeout < System.currentTimeMillis()) {
                return false;
            }
        }

        return true;
    }

}
