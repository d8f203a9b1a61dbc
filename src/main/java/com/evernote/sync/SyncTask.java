package com.evernote.sync;

import com.evernote.Evernote;
import com.evernote.SyncTaskStore;

import logging.Logger2;

import org.json.JSONObject;

/**
 * SyncTasks are tasks that are attempted and, if unsuccessful, tried again at a later time. These tasks are saved
 * and retried until they succeed or run out of tries.
 *
 * Each SyncTask has an ID made of its class name and a counter. The class name part of the ID is used to recreate
 * the task from its stored JSON; a stored task that cannot be recreated is removed.
 *
 * A SyncTask must read its arguments from JSON in the same way it writes them. Otherwise a malformed SyncTask may be
 * saved and attempted repeatedly.
 */
public abstract class SyncTask {

    protected static final Logger2 LOGGER = Logger2.getLogger(SyncTask.class);

    private static final String TIMES_TRIED = "TIMES_TRIED";

    /**
     * Returned by SyncTaskStore when counting is off. The id then ends in "_" with no number, so
     * every task of that class shares one id.
     */
    private static final int COUNTER_DISABLED = -1;

    // ID
    private String mStringId;

    // Times Tried
    private int mTimesTried;

    // Called when a stored task is recreated from JSON.
    public SyncTask(JSONObject args, String stringId) {
        // The stored key is reused as the id, so re-saving overwrites the same entry instead of
        // making a new one.
        mStringId = stringId;
        initArgsFromJSON(args);
        LOGGER.info("Created SyncTask of id " + mStringId + ", tried " + mTimesTried + " times.", null);
    }
    // Called upon new SyncTask creation
    public SyncTask(JSONObject args) {
        // Taking a new counter value gives each new task its own id, for example
        // "com.evernote.sync.PromotionsShownSyncTask_7".
        int counterId = SyncTaskStore.incrementAndGetCount(Evernote.getAppContext(), this);
        initStringId(counterId);
        initArgsFromJSON(args);
        LOGGER.info("Created SyncTask of id " + mStringId + ", tried " + mTimesTried + " times.", null);
    }

    private void initStringId(int counter) {
        if (counter == COUNTER_DISABLED) {
            mStringId = getClass().getName() + "_";
        } else {
            mStringId = getClass().getName() + "_" + counter;
        }

        LOGGER.info("Created SyncTask of id " + mStringId, null);
    }

    protected abstract JSONObject convertArgsToJSONInternal(JSONObject jsonObject);

    /**
     * TIMES_TRIED is written before the subclass adds its own keys. Subclasses must not reuse that
     * key.
     */
    public final JSONObject convertArgsToJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TIMES_TRIED, mTimesTried);
        } catch (Exception e) {
            LOGGER.error("Unable to save times tried to SyncTask "+ mStringId, null);
        }
        return convertArgsToJSONInternal(jsonObject);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SyncTask) {
            SyncTask other = (SyncTask) o;
            // Identity is the id alone, so a set of tasks holds at most one task per stored key.
            return other.getStringId().equals(getStringId());
        }
        return false;
    }

    protected abstract void initArgsFromJSONInternal(JSONObject jsonObject);

    public final void initArgsFromJSON(JSONObject jsonObject) {
        try {
            // A missing or bad count starts at 0. Old or broken JSON therefore gets the full
            // number of tries.
            mTimesTried = jsonObject.getInt(TIMES_TRIED);
        } catch (Exception e) {
            mTimesTried = 0;
            LOGGER.error("Unable to initialize times tried of " + mStringId, null);
        }
        initArgsFromJSONInternal(jsonObject);
    }

    protected abstract boolean runTaskInternal();
    public final boolean runTask() {
        // The count goes up before the run, so it includes the current attempt even if
        // runTaskInternal throws.
        mTimesTried++;
        return runTaskInternal();
    }

    public final String getStringId() {
        return mStringId;
    }

    public final int getTimesTried() {
        return mTimesTried;
    }

    @Override
    public int hashCode() {
        return getStringId().hashCode();
    }
}
