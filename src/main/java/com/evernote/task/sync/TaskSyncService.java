package com.evernote.task.sync;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskList;
import com.evernote.task.ui.widget.SyncErrorDialogActivity;
import com.evernote.util.Global2;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.util.format.ServerUrls;
import eventbus.BadgeNotifier;
import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import logging.Logger2;
import net.jalvovia.HttpRequest2;

/**
 * Syncs the task table (tasks, data_type 0, and task lists, data_type 1) with the service's task
 * endpoint: rows marked dirty go up, rows changed on the service since the last sync_time come
 * down and replace the local ones that hold no changes of their own. Every sync ends with a
 * SyncCompleteEvent on the bus.
 */
public class TaskSyncService extends EvernoteJobIntentService {
    private static final Logger2 LOG = Logger2.forClass(TaskSyncService.class);

    static final String EXTRA_FULL_SYNC = "EXTRA_FULL_SYNC";
    static final String EXTRA_USER_STARTED = "EXTRA_USER_STARTED";
    static final String SYNC_PATH = "/third/tasks/app/sync";

    private static final AtomicBoolean syncQueued = new AtomicBoolean(false);
    private static final AtomicBoolean syncing = new AtomicBoolean(false);
    private static final AtomicBoolean fullSyncing = new AtomicBoolean(false);
    private static final Gson gson = new Gson();

    /**
     * Queues a sync for the active account. Returns false when none is queued: nobody is signed
     * in, or a background sync is already waiting (a user-started one is always queued).
     */
    public static boolean startSync(boolean fullSync, boolean userStarted) {
        Account account = Global2.accountManager().getAccount();
        if (!account.isLoggedIn()) {
            return false;
        }
        if (!syncQueued.compareAndSet(false, true) && !userStarted) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FULL_SYNC, fullSync);
        intent.putExtra(EXTRA_USER_STARTED, userStarted);
        EvernoteJobIntentService.enqueue(TaskSyncService.class, intent);
        return true;
    }

    /**
     * The value of the "authorization" header of the task endpoints: the active account's token,
     * empty when nobody is signed in.
     */
    public static String getAuthorization() {
        Account account = Global2.accountManager().getAccount();
        if (!account.isLoggedIn()) {
            return "";
        }
        String token = account.getInfo().getAuthToken();
        return token == null ? "" : token;
    }

    /** Whether a task sync runs now. */
    public static boolean isSyncing() {
        return syncing.get();
    }

    /** Whether a full task sync, which replaces the local lists and tasks, runs now. */
    public static boolean isFullSyncing() {
        return fullSyncing.get();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        syncQueued.set(false);
        Account account = Global2.accountManager().getAccount();
        boolean success = false;
        if (account.isLoggedIn()) {
            syncing.set(true);
            fullSyncing.set(intent.getBooleanExtra(EXTRA_FULL_SYNC, false));
            try {
                success = sync(account, intent.getBooleanExtra(EXTRA_FULL_SYNC, false));
            } catch (Exception e) {
                LOG.error("task sync failed", e);
            } finally {
                fullSyncing.set(false);
                syncing.set(false);
            }
            if (!success && intent.getBooleanExtra(EXTRA_USER_STARTED, false)) {
                startActivity(new Intent(this, SyncErrorDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        BadgeNotifier.getDefault().post(new SyncCompleteEvent(success));
    }

    private boolean sync(Account account, boolean fullSync) throws InterruptedException {
        SQLiteDatabase db;
        try {
            db = account.getDatabaseHelper().getWritableDatabase();
        } catch (java.io.IOException e) {
            return false;
        }
        long lastSyncTime = fullSync ? 0L : maxSyncTime(db);

        JsonObject body = new JsonObject();
        body.addProperty("lastSyncTime", lastSyncTime);
        JsonArray tasks = new JsonArray();
        JsonArray taskLists = new JsonArray();
        List<String[]> sent = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM task WHERE dirty=1", null)) {
            while (cursor.moveToNext()) {
                sent.add(new String[]{cursor.getString(cursor.getColumnIndex("guid")),
                        cursor.getString(cursor.getColumnIndex("updated_time"))});
                if (cursor.getInt(cursor.getColumnIndex("data_type")) == 1) {
                    TaskList list = TaskList.fromCursor(cursor);
                    list.operation = list.active == 1 ? 2 : (list.syncState == -1 ? 0 : 1);
                    taskLists.add(gson.toJsonTree(list));
                } else {
                    Task task = Task.fromCursor(cursor, false);
                    task.operation = task.active == 1 ? 2 : (task.syncState == -1 ? 0 : 1);
                    tasks.add(gson.toJsonTree(task));
                }
            }
        }
        body.add("tasks", tasks);
        body.add("taskLists", taskLists);

        String response = post(ServerUrls.getBaseUrl() + SYNC_PATH, body.toString());
        if (response == null) {
            return false;
        }
        JsonObject result = gson.fromJson(response, JsonObject.class);
        long syncTime = result.has("syncTime") ? result.get("syncTime").getAsLong() : System.currentTimeMillis();
        db.beginTransaction();
        try {
            // What went up is now on the service; a row changed again meanwhile stays dirty for the next sync.
            ContentValues synced = new ContentValues();
            synced.put("dirty", 0);
            synced.put("sync_state", 1);
            for (String[] row : sent) {
                db.update("task", synced, "guid=? AND updated_time=?", row);
                db.delete("task", "guid=? AND updated_time=? AND active=1", row);
            }
            if (result.has("taskLists")) {
                for (TaskList list : gson.fromJson(result.get("taskLists"), TaskList[].class)) {
                    list.syncTime = syncTime;
                    store(db, list.guid, list.operation, withState(list.toContentValues(), 1, syncTime));
                }
            }
            if (result.has("tasks")) {
                for (Task task : gson.fromJson(result.get("tasks"), Task[].class)) {
                    task.syncTime = syncTime;
                    store(db, task.guid, task.operation, withState(task.toContentValues(), 0, syncTime));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    private static ContentValues withState(ContentValues values, int dataType, long syncTime) {
        values.put("data_type", dataType);
        values.put("sync_state", 1);
        values.put("dirty", 0);
        values.put("sync_time", syncTime);
        return values;
    }

    /**
     * Operation 2 is a removal on the service; anything else replaces the local row. A row with local changes that
     * have not gone up yet is kept.
     */
    private static void store(SQLiteDatabase db, String guid, int operation, ContentValues values) {
        if (guid == null) {
            return;
        }
        String[] args = new String[]{guid};
        if (operation == 2) {
            db.delete("task", "guid=? AND dirty=0", args);
        } else if (db.update("task", values, "guid=? AND dirty=0", args) == 0
                && DatabaseUtils.queryNumEntries(db, "task", "guid=?", args) == 0) {
            db.insert("task", null, values);
        }
    }

    private static long maxSyncTime(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT MAX(sync_time) FROM task", null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    /** Posts the body and waits for the answer; null when the request failed. */
    private static String post(String url, String body) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> answer = new AtomicReference<>();
        HttpRequest2 request = HttpClient.getInstance().newRequest();
        request.url(url);
        request.header("authorization", getAuthorization());
        request.setRawBody(body);
        request.setUseRawBody(true);
        request.execute(new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                answer.set(response);
                done.countDown();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                LOG.error("task sync request failed: " + statusCode + " " + response, null);
                done.countDown();
            }
        });
        done.await(60, TimeUnit.SECONDS);
        return answer.get();
    }
}
