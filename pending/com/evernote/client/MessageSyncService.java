package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import app.edam.ClaimAlreadyLinkedException;
import app.edam.EdamUserException;
import app.edam.ErrorCode;
import app.edam.EvernoteApiException;
import app.logging.Logger2;
import app.message.MessageStoreClient;
import app.search.PickerRunnable;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import com.evernote.util.Global2;
import com.evernote.util.TimeUtils;
import com.obnevio.profile.db.ProfileDatabaseTasks;
import java.util.concurrent.TimeUnit;

public class MessageSyncService extends EvernoteJobIntentService {

    protected static long maxMessageId;
    public static final int NO_FLAGS = 0;
    protected static final Logger2 LOG = new Logger2("MessageSyncService", null);
    private static final long[] BACKOFF_SECONDS;
    public static final long ONE_MINUTE_MILLIS;
    private static final long[] SHORT_DELAYS;
    private static final long[] LONG_DELAYS;
    private static final Object SYNC_LOCK;
    private static final Object UPDATE_LOCK;
    private static final Handler HANDLER;
    long serverMaxEventId;
    private boolean syncRequested;

    static {
        // Values are in seconds: 15, 30, 60, 600 and 1200.
        long[] delays = new long[5];
        delays[0] = 15L;
        delays[1] = 30L;
        TimeUnit unit = TimeUnit.MINUTES;
        delays[2] = unit.toSeconds(1L);
        delays[3] = unit.toSeconds(10L);
        delays[4] = unit.toSeconds(20L);
        BACKOFF_SECONDS = delays;
        int minuteMillis = TimeUtils.MILLIS_PER_MINUTE;
        ONE_MINUTE_MILLIS = 60000;
        SHORT_DELAYS = new long[]{15L, 15L, 15L, 15L, 30L, 30L, 60L, 60L, 60L};
        // The first eight entries match SHORT_DELAYS. After that, the steps grow to 120 and then
        // 600.
        LONG_DELAYS = new long[]{15L, 15L, 15L, 15L, 30L, 30L, 60L, 60L, 120L, 120L, 120L, 120L, 600L, 600L, 600L, 600L, 600L,
                600L, 600L, 600L};
        SYNC_LOCK = new Object();
        UPDATE_LOCK = new Object();
        HANDLER = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Object obj = message.obj;
                if (!(obj instanceof Account)) {
                    return;
                }
                int what = message.what;
                if (what != 1) {
                    if (what == 2 && (Long) obj > MessageSyncService.maxMessageId) {
                        MessageSyncService.setAutoSyncEnabled((Account) message.obj, true);
                        MessageSyncService.scheduleSync((Account) message.obj);
                    }
                } else {
                    // Drops any queued duplicates, so a burst of these messages starts the action
                    // once.
                    removeMessages(what);
                    MessageSyncService.startServiceAction((Account) message.obj,
                            "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION", null);
                }
            }
        };
    }

    private boolean sendDeleteStatus(@NonNull final Account account, final EvernoteSession session, final MessageStoreClient client) {
        // The deleted-message pair of columns. These are the same loop's server and local sides.
        return updateThreadMessageIds(account, "sendUpdateDeleteStatus", "max_deleted_message_id", "local_max_deleted_message_id", new IdRangeFunction() {
            @Override
            public long apply(long threadId, long msgId) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
                return client.updateDeleteStatus(session.getAuthenticationToken(), threadId, msgId);
            }
        });
    }

    private boolean sendReadStatus(@NonNull final Account account, final EvernoteSession session, final MessageStoreClient client) {
        // The read-message pair of columns. These are the same loop's server and local sides.
        return updateThreadMessageIds(account, "sendUpdateReadStatus", "last_read_message_id", "local_last_read_message_id", new IdRangeFunction() {
            @Override
            public long apply(long threadId, long msgId) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
                return client.updateReadStatus(session.getAuthenticationToken(), threadId, msgId);
            }
        });
    }

    // Loop through all threads that have a non-null local deleted or read id, send the update to the server
    // and clear out the local value and update the server value.
    private boolean updateThreadMessageIds(@NonNull final Account account, final String action, final String serverCol, final String localCol, final IdRangeFunction func) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            String[] projection = new String[] { "message_thread_id", serverCol, localCol };
            // Only threads with a pending local change are read. Rows with a null local column are
            // never touched.
            String selection = localCol + " is not null";
            cursor = account.reader().query(ProviderUris.MessageThreadUris.messageThreadsUri, projection, selection, null, null);
            // With no cursor, nothing is sent and the result is false.
            if (cursor == null) {
                LOG.info("Cannot get message thread cursor", null);
                return ret;
            }

            while (cursor.moveToNext()) {
                boolean success = true; // Did the upload for this thread succeed?
                long thread = cursor.getLong(0);
                long serverMsg = cursor.getLong(1);
                long localMsg = cursor.getLong(2);
                //if the localMsg is <= the serverMsg, there's nothing to do
                if (localMsg > serverMsg) {
                    try {
                        // The returned id, not localMsg, becomes the new server value written
                        // below.
                        serverMsg = func.apply(thread, localMsg);
                        // The return value is true only if at least one call returned normally.
                        // Handled errors don't count.
                        ret = true;
                    }
                    // remote has been deleted, skip
                    catch (ClaimAlreadyLinkedException e) {
                        LOG.warn(action + " EDAMNotFoundException for thread " + thread + " and message " + localMsg, e);
                        success = true;
                    } catch (TException e) {
                        LOG.warn(action + " TException message: " + e.getMessage(), e.getCause());
                        success = false;
                    } catch (EvernoteApiException e) {
                        LOG.warn(action + " EDAMUserException message: " + e.getParameter() + ":" + e.getErrorCode(), e);
                        if (ErrorCode.PERMISSION_DENIED == e.getErrorCode() &&
                                "authenticationToken".equals(e.getParameter())) {
                            serverMsg = localMsg;
                        }
                        success = true;
                    } catch (EdamUserException e) {
                        LOG.warn(action + " EDAMSystemException message: " + e.getMessage() + ":" + e.getErrorCode(), e);
                        success = false;
                    }
                } else {
                    success = false;
                }
                //only clear the local row if the upload was successful
                if (success) {
                    ContentValues cvExternal = new ContentValues();
                    cvExternal.put(serverCol, serverMsg);
                    cvExternal.putNull(localCol);
                    int ct = account.writer().update(ProviderUris.MessageThreadUris.messageThreadsUri, cvExternal, "message_thread_id=?", new String[]{Long.toString(thread)});
                    // A count other than one is only logged. It does not change the result or stop
                    // the loop.
                    if (ct != 1) {
                        LOG.warn(action + " update of " + thread + " didn't update just one row: " + ct, null);
                    }
                }
            }
        } finally {
            // Close errors are ignored, so the result already computed is still returned.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Called once per thread whose local id is ahead. The returned id is stored in the server
     * column.
     */
    protected interface IdRangeFunction {
        long apply(long threadId, long messageId) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException;
    }

    @SuppressLint("CommitPrefEdits")
    public static void setAutoSyncEnabled(Account account, boolean enabled) {
        account.settings().autoMessageSync.set(enabled);
    }

    public static void startSync(Account account) {
        startServiceAction(account, "com.evernote.client.MessageStoreSyncService.SYNC_ACTION", null);
    }

    public static void startServiceAction(Account account, String action, PickerRunnable runnable) {
        LOG.info("Starting MessageSyncService action: " + action, null);

        Intent intent = new Intent();
        intent.setAction(action);
        Global2.accountManager().putAccountExtra(intent, account);

        // The event id extra is only added when a runnable is given.
        if (runnable != null) {
            intent.putExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", runnable.getUserMaxMessageEventId());
        }
        ProfileDatabaseTasks.instance.syncMissingUserInfo();
    }

}
