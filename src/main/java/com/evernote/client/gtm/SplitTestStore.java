/*
 * Caches split-test entries read from a Tag Manager container and persists each one as a JSON
 * string, keyed by experiment name, in the en_split_testing_store shared preferences. update
 * rebuilds the map from a container, and loadFromPrefs restores it from storage. accessEntry fires
 * a one-time Tracker2 event per entry and stores the tracked flag so the event is not sent again.
 * One instance is shared through getInstance.
 */
package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SplitTestStore {
    protected final static logging.Logger2 logger = logging.Logger2.forClass(SplitTestStore.class);
    private static SplitTestStore instance = null;

    private Context context;
    /**
     * Readers see either the old map or the new one, because clear, loadFromPrefs and update swap
     * the reference rather than editing the map. Only an entry's tracked flag is changed in place.
     */
    private volatile HashMap<String, Entry> entries;

    static class Entry {
        String category;
        String action;
        String label;
        boolean tracked;
        String value;
        String key;

        /**
         * Reads the short keys written by toJson. A missing key or a non-boolean s throws
         * JSONException, and loadFromPrefs then skips that entry.
         */
        static Entry fromJson(String json) throws JSONException {
            Entry entry;
            entry = new Entry();
            JSONObject obj = new JSONObject(json);
            entry.key = obj.getString("k");
            entry.value = obj.getString("v");
            entry.category = obj.getString("c");
            entry.action = obj.getString("a");
            entry.label = obj.getString("l");
            entry.tracked = obj.getBoolean("s");
            return entry;
        }

        /**
         * Returns null instead of throwing when a put fails, so callers skip the write for that
         * entry.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("v", value);
                json.put("s", tracked);
                json.put("c", category);
                json.put("a", action);
                json.put("l", label);
                json.put("k", key);
            } catch (Exception e) {
                logger.error("parse failed", e);
                ErrorReporter.report(e);
                json = null;
            }
            return json;
        }
    }

    /**
     * Creates a SplitTestStore.
     */
    private SplitTestStore(Context context) {
        this.context = context;
        entries = new HashMap<String, Entry>();
    }

    /**
     * Creates the instance lazily with the application context; synchronized so that concurrent
     * first calls build only one.
     */
    static synchronized SplitTestStore getInstance() {
        if (null == instance) {
            instance = new SplitTestStore(Evernote.getAppContext());
        }
        return instance;
    }

    void clear() {
        SharedPreferences prefs = context.getSharedPreferences("en_split_testing_store", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
        entries = new HashMap<String, Entry>();
    }

    void dump() {
        logger.debug("--------------- LOCAL CONTAINER DUMP --------------- ", null);
        for (Entry value : entries.values()) {
            logger.debug("\t" + value.toJson(), null);
        }

        logger.debug("\n", null);
    }

    /**
     * Returns null for an unknown key and returns already-tracked entries untouched. Otherwise,
     * with report true it sends the category, action and label event and sets tracked. With report
     * false it leaves tracked as it is and only rewrites the stored JSON.
     */
    public Entry accessEntry(String key, boolean report) throws Exception {
        Entry entry = entries.get(key);
        if (null == entry || entry.tracked) {
            return entry;
        }

        if (report) {
            Tracker2.trackEvent(entry.category, entry.action, entry.label);
            entry.tracked = true;
        }

        SharedPreferences prefs = context.getSharedPreferences("en_split_testing_store", Context.MODE_PRIVATE);
        JSONObject obj = entry.toJson();
        if (null != obj) {
            prefs.edit().putString(entry.key, obj.toString()).apply();
        }
        return entry;
    }

    /**
     * Returns false and keeps the current map when storage is empty. Non-string values and
     * unparsable JSON are skipped, so the map may end up with fewer entries than storage holds.
     */
    boolean loadFromPrefs() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("en_split_testing_store", Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        if (null == all || all.isEmpty()) {
            return false;
        }

        HashMap<String, Entry> newEntries = new HashMap<String, Entry>();
        for (Object val : all.values()) {
            if (val instanceof String) {
                try {
                    Entry ent = Entry.fromJson((String) val);
                    newEntries.put(ent.key, ent);
                } catch (JSONException e) {
                    /* nop */
                }
            }
        }
        entries = newEntries;
        return true;
    }

    void update(com.google.android.gms.tagmanager.Container container) throws Exception {
        HashMap<String, Entry> newEntries = new HashMap<String, Entry>();
        HashMap<String, Entry> oldEntries = entries;
        logger.debug("update() :: ", null);
        // A null container leaves both the map and storage unchanged.
        if (null == container) {
            logger.debug("\tcontainer is null, bailing out", null);
            return;
        }
        logger.debug("\tis container default? " + container.isDefault(), null);
        SharedPreferences.Editor editor = context.getSharedPreferences("en_split_testing_store", Context.MODE_PRIVATE).edit();
        boolean changed = false;
        for (GtmExperiment experiment : GtmExperiment.values()) {
            if (experiment.isFirebaseTest()) {
                continue;
            }
            String key = experiment.toString();
            // A value that does not parse as a JSON array of at least four elements leaves entry
            // null and is handled as a removal below.
            String raw = container.getString(key);
            Entry entry = null;
            try {
                // The container value is an array of [category, action, label, value]
                Entry parsed = new Entry();
                JSONArray array = new JSONArray(raw);
                parsed.value = array.getString(3);
                parsed.category = array.getString(0);
                parsed.action = array.getString(1);
                parsed.label = array.getString(2);
                parsed.tracked = false;
                parsed.key = key;
                entry = parsed;
            } catch (JSONException e) {
                /* nop */
            }
            Entry existing = oldEntries.get(key);
            if (null == entry) {
                // Removals also set changed, so they are written even if no other entry changed.
                editor.remove(key);
                changed = true;
                continue;
            }
            // Keep the existing entry (and its tracked state) when nothing has changed
            if (null != existing
                    && entry.key != null && entry.key.equals(existing.key)
                    && entry.label != null && entry.label.equals(existing.label)
                    && entry.category != null && entry.category.equals(existing.category)
                    && entry.action != null && entry.action.equals(existing.action)
                    && entry.value != null && entry.value.equals(existing.value)) {
                // Reusing the existing object keeps its tracked flag, so an unchanged experiment
                // neither fires its event again nor gets rewritten.
                newEntries.put(key, existing);
                continue;
            }
            // A new or changed entry starts untracked. For example, if the value changes from A to
            // B, the next reporting access sends the event again.
            newEntries.put(key, entry);
            JSONObject obj = entry.toJson();
            if (null != obj) {
                editor.putString(entry.key, obj.toString());
                changed = true;
            }
        }
        // Only experiments parsed in this pass are kept; Firebase tests and earlier keys that this
        // pass does not produce drop out of the map.
        entries = newEntries;
        if (changed) {
            // The write is skipped only when no entry was added, changed or removed.
            editor.apply();
        }
    }

}
