/*
 * Keeps pending SyncTasks in a static set that loadTasks fills once from SyncTaskStore's shared
 * preferences, rebuilding each task by reflection from its key and JSON. addTask and
 * removeSyncTask change both the set and the store. runTasks runs every task once: success removes
 * it, a failure under the try limit saves it again, and a task that fails at its 24th try is
 * reported and removed.
 */
package com.evernote.sync;

import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.SyncTaskStore;
import com.evernote.util.ErrorReporter;

import logging.Logger2;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SyncTaskManager retrieves and runs SyncTasks. SyncTasks are stored via SyncTaskStore as JSON and are
 * recreated as Java objects when first needed.
 */
public class SyncTaskManager {
    protected static final Logger2 LOGGER = new Logger2(SyncTaskManager.class.getSimpleName(), null);
    private static Set<SyncTask> tasks = null;

    private static void loadTasks() {
        if (tasks != null) {
            return;
        }

        // A set backed by ConcurrentHashMap lets runTasks remove or re-add tasks while it
        // iterates, without a ConcurrentModificationException.
        tasks = Collections.newSetFromMap(new ConcurrentHashMap<SyncTask, Boolean>());
        SharedPreferences pref = SyncTaskStore.getSyncTaskPreferences(Evernote.getAppContext());
        Map<String, ?> all = pref.getAll();
        Iterator<String> it = all.keySet().iterator();

        LOGGER.info("initSyncTasks(): Starting... ", null);
        while (it.hasNext()) {

            String key = it.next();
            Object value = all.get(key);

            //Don't do work if not String value
            if (!(value instanceof String)) {
                continue;
            }
            String argsJsonString = (String) value;
            String className;
            // The key up to its first underscore is taken as the class name, and the full key
            // becomes the task id. For example, com.evernote.sync.PromotionsShownSyncTask_3 loads
            // that class with the id ending in _3.
            int underscore = key.indexOf('_');
            if (underscore == -1) {
                className = key;
            } else {
                className = key.substring(0, underscore);
            }

            //Attempt a deserialize, removing bad values
            SyncTask syncTask = null;
            try {
                // This needs a public (JSONObject, String) constructor. Any failure, including an
                // exception thrown inside that constructor, drops the stored entry, so it is not
                // attempted again on the next load.
                syncTask = (SyncTask) Class.forName(className).getConstructor(new Class[]{JSONObject.class, String.class}).newInstance(new JSONObject(argsJsonString), key);
                tasks.add(syncTask);
                LOGGER.info("initSyncTasks(): Initialized SyncTask " + syncTask.getStringId(), null);
            } catch (ClassNotFoundException e) {
                LOGGER.error("initSyncTasks(): Class likely removed - Failed to find class: " + className, e);
                pref.edit().remove(key).apply();
            } catch (NoSuchMethodException e) {
                LOGGER.error("initSyncTasks(): Failed to find the constructor for class: " + className, e);
                pref.edit().remove(key).apply();
            } catch (JSONException e) {
                LOGGER.error("initSyncTasks(): Failed to parse the JSON for class: " + className, e);
                pref.edit().remove(key).apply();
            } catch (Exception e) {
                LOGGER.error("initSyncTasks(): Other exception for class: " + className, e);
                pref.edit().remove(key).apply();
            }
        }
    }

    /**
     * Any Throwable from the task counts as a failed attempt instead of stopping runTasks.
     */
    private static boolean runSyncTaskInternal(SyncTask syncTask) {
        boolean retValue = false;
        try {
            retValue = syncTask.runTask();
        } catch (Throwable e) {
            LOGGER.error("runSyncTaskInternal(): SyncTask has failed. " + syncTask.getStringId(),e);
        }
        return retValue;
    }

    private static void removeSyncTask(SyncTask syncTask) {
        loadTasks();
        tasks.remove(syncTask);
        SyncTaskStore.removeSyncTask(Evernote.getAppContext(), syncTask);
    }

    public static void addTask(SyncTask syncTask) {
        loadTasks();
        tasks.add(syncTask);
        SyncTaskStore.saveSyncTask(Evernote.getAppContext(), syncTask);
    }

    public static void runTasks() {

        loadTasks();
        //Run all tasks, removing the ones that succeeded or ran out of tries
        for (SyncTask syncTask : tasks) {
            boolean successfullyRan = runSyncTaskInternal(syncTask);
            if (successfullyRan) {
                LOGGER.info("runSyncTasks(): SyncTask "+syncTask.getStringId()+" has succeeded.", null);
                removeSyncTask(syncTask);
            } else {
                //If has been tried 24 times or more, destroy it
                if (syncTask.getTimesTried() >= 24) {
                    String msg = "runSyncTasks(): SyncTask "+syncTask.getStringId()+" has exceeded max tries. Destroying...";
                    LOGGER.info(msg, null);
                    ErrorReporter.reportCrash(new Exception(msg));
                    removeSyncTask(syncTask);
                    continue;
                }

                //If not tried that many times and failed, retry
                LOGGER.info("runSyncTasks(): SyncTask "+syncTask.getStringId()+" has failed. Scheduling retry.", null);
                // The set already holds this task, since equality is by id, so the effect is to
                // save it again through SyncTaskStore.
                addTask(syncTask);
            }
        }
    }
}
