/*
 * Keeps sync task bookkeeping in the "PREF_SYNC_TASKS" file: a per-class attempt counter, and each
 * task's JSON arguments under its string id. clearPreferences in AppPreferences empties this whole
 * file.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;

import logging.Logger2;
import com.evernote.sync.SyncTask;

import org.json.JSONObject;

public class SyncTaskStore {
    protected static final Logger2 log = new Logger2(SyncTaskStore.class.getSimpleName(), null);

    public static SharedPreferences getSyncTaskPreferences(Context context) {
        return context.getSharedPreferences("PREF_SYNC_TASKS", Context.MODE_PRIVATE);
    }

    /**
     * @return the current count before incrementing it
     */
    public static int incrementAndGetCount(Context context, SyncTask task) {
        SharedPreferences preferences = getSyncTaskPreferences(context);
        // The key uses the class name, so every task of one class shares a single counter.
        String key = task.getClass().getName() + "_count";
        int count = preferences.getInt(key, 0);
        preferences
            .edit()
            .putInt(
                key,
                count + 1
            )
            .apply();

        log.debug("incrementAndGetCount(): Increment SyncTask " + task.getClass().getName() + " count to "
            + (count + 1), null);

        // Returns the value read, not the new one: a stored 2 is rewritten as 3 and 2 is returned,
        // while an absent key gives 0 and stores 1.
        return count;
    }

    public static void removeSyncTask(Context context, SyncTask task) {
        log.debug("removeSyncTask(): Removing " + task.getStringId(), null);
        // Removes only the arguments entry; the class counter is kept.
        getSyncTaskPreferences(context).edit()
            .remove(task.getStringId())
            .apply();
    }

    /**
     * Stores the arguments of this SyncTask in SharedPreferences under its id.
     */
    public static void saveSyncTask(Context context, SyncTask task) {
        JSONObject args = task.convertArgsToJSON();
        log.debug("saveSyncTask(): Saving " + task.getStringId() + " which we tried " + task.getTimesTried(), null);

        // Saving again under the same id overwrites the earlier arguments.
        getSyncTaskPreferences(context).edit()
            .putString(task.getStringId(), args.toString())
            .apply();
    }

}
