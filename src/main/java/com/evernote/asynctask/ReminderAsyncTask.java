/*
 * Changes a note's reminder columns (task_date, task_due_date, task_complete_date) in the
 * account's content provider, marks the row dirty, and then may start a sync and send a
 * note-changed broadcast. Each write first calls NoteMerger.writeNoteJson. It then updates either
 * the linked-note table or the personal notes table, depending on whether linkedGuid is set. The
 * static helpers run synchronously on the calling thread. The instance methods run the same kind
 * of work in an anonymous AsyncTask and pass the caught exception, or null, to the
 * AsyncTaskListener in onPostExecute. snoozeReminder instead goes through TaskRepository with
 * RxJava on the io scheduler.
 */
package com.evernote.asynctask;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.helper.TaskRepository;
import com.evernote.task.model.Task;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ToastUtils;

import java.util.Calendar;
import java.util.Date;

import android.utils.ContextExtensionsKt;
import android.widget.Toast;
import logging.Logger2;
import weltanix.NoteMerger;
import notes.SaveNoteDoneIntentBuilder;
import app.sharing.model.NotificationLevel;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class ReminderAsyncTask
{
    protected static final Logger2 LOG;
    public static final int NONE = 0;
    protected Account account;
    protected AsyncTaskListener callback;
    protected Context context;
    protected String guid;
    /**
     * A non-null value sends every write to the linked-note table instead of the personal notes
     * table. In setReminder, the value itself is used as the guid of the linked notebook whose
     * subscription is raised.
     */
    protected String linkedGuid;
    /**
     * Set only by setReminder for a linked note: the number of linked notebook rows whose
     * subscription_settings changed from NONE. Its onPostExecute shows a toast only when this is
     * above zero.
     */
    protected int updatedCount;
    
    static {
        LOG = Logger2.forClass(ReminderAsyncTask.class);
    }
    
    /**
     * A missing callback, context, account or guid fails with IllegalArgumentException. A null
     * linkedGuid is allowed and marks a personal note.
     */
    public ReminderAsyncTask(final Context context, final Account account, final String guid, final String linkedGuid, final AsyncTaskListener callback) {
        if (callback == null || context == null || account == null || guid == null) {
            throw new IllegalArgumentException();
        }
        this.context = context;
        this.account = account;
        this.guid = guid;
        this.linkedGuid = linkedGuid;
        this.callback = callback;
        this.updatedCount = 0;
    }
    
    /**
     * UP and DOWN swap two notes: this note gets date and the note named by swapNoteGuid gets
     * swapDate. TOP and BOTTOM write only date to this note and ignore swapDate and swapNoteGuid.
     * Any other value, including null, writes nothing but still reaches sendUpdate at the end.
     */
    public static void moveReminder(final Context context, @NonNull final Account account, final String guid, final String linkedGuid, final MoveDirection moveDirection, final boolean doSync, final boolean sendUpdateBroadcast, final long swapDate, final String swapNoteGuid, final long date) {
        if (moveDirection != MoveDirection.UP && moveDirection != MoveDirection.DOWN) {
            if (moveDirection == MoveDirection.BOTTOM || moveDirection == MoveDirection.TOP) {
                final ContentValues contentValues = new ContentValues();
                // The third argument is true exactly when linkedGuid is set, which matches the
                // table chosen just below. Every write path in this class makes this call before
                // its provider update.
                NoteMerger.writeNoteJson(account, guid, linkedGuid != null);
                if (linkedGuid != null) {
                    contentValues.put("task_date", Long.valueOf(date));
                    contentValues.put("dirty", String.valueOf(1));
                    // Only the row whose guid column equals this note's guid is updated;
                    // linkedGuid selects the table but is not part of the selection.
                    account.provider().update(ProviderUris.LinkedNoteUris.daldaRoUri, contentValues, "guid=?", new String[] { guid });
                }
                else {
                    contentValues.put("task_date", Long.valueOf(date));
                    contentValues.put("dirty", String.valueOf(1));
                    account.provider().update(ProviderUris.NoteUris.notesUri, contentValues, "guid=?", new String[] { guid });
                }
            }
        }
        else {
            // A swap needs a partner row, so a null or empty partner guid fails here before either
            // note is written; this means no half-finished swap is left behind.
            if (TextUtils.isEmpty(swapNoteGuid)) {
                throw new IllegalArgumentException("swapNoteGuid is null or empty");
            }
            final ContentValues contentValues = new ContentValues();
            // First pass updates this note, second pass the note it swaps places with.
            for (int i = 0; i < 2; ++i) {
                String noteGuid;
                Long noteDate;
                if (i == 0) {
                    noteGuid = guid;
                    noteDate = date;
                }
                else {
                    noteGuid = swapNoteGuid;
                    noteDate = swapDate;
                }
                // Called once per pass, so writeNoteJson runs for both the moved note and its swap
                // partner.
                NoteMerger.writeNoteJson(account, noteGuid, linkedGuid != null);
                if (linkedGuid != null) {
                    contentValues.put("task_date", noteDate);
                    contentValues.put("dirty", String.valueOf(1));
                    account.provider().update(ProviderUris.LinkedNoteUris.daldaRoUri, contentValues, "guid=?", new String[] { noteGuid });
                }
                else {
                    contentValues.put("task_date", noteDate);
                    contentValues.put("dirty", String.valueOf(1));
                    account.provider().update(ProviderUris.NoteUris.notesUri, contentValues, "guid=?", new String[] { noteGuid });
                }
                // Empties the values before the partner's pass. Each pass puts the same two keys,
                // so the second note gets only its own task_date and dirty flag.
                contentValues.clear();
            }
        }
        // Only guid is named in the broadcast, so in an UP or DOWN move the partner note is not
        // reported on its own. A requested sync is started for the whole account.
        sendUpdate(context, account, doSync, sendUpdateBroadcast, guid);
    }
    
    /**
     * Marks the reminder done by writing the current wall-clock time in milliseconds into
     * task_complete_date and flagging the row dirty. It then syncs or broadcasts as asked and
     * cancels any reminder notification shown for the note. Runs synchronously; completeReminder
     * calls it from a background thread.
     */
    public static void completeReminderLocally(final Context context, final Account account, final String guid, final String linkedGuid, final boolean doSync, final boolean sendUpdateBroadcast) {
        final ContentValues contentValues = new ContentValues();
        final Date date = new Date();
        NoteMerger.writeNoteJson(account, guid, linkedGuid != null);
        if (linkedGuid != null) {
            contentValues.put("task_complete_date", Long.valueOf(date.getTime()));
            contentValues.put("dirty", String.valueOf(1));
        }
        else {
            contentValues.put("task_complete_date", Long.valueOf(date.getTime()));
            contentValues.put("dirty", String.valueOf(1));
        }
        if (linkedGuid != null) {
            account.provider().update(ProviderUris.LinkedNoteUris.daldaRoUri, contentValues, "guid=?", new String[] { guid });
        }
        else {
            account.provider().update(ProviderUris.NoteUris.notesUri, contentValues, "guid=?", new String[] { guid });
        }
        sendUpdate(context, account, doSync, sendUpdateBroadcast, guid);
        // The cancel runs only after the update and sendUpdate return. If either throws, the
        // notification is left in place and the exception goes to the caller.
        NotificationUtil.INSTANCE.cancelReminderShow(account, guid, linkedGuid, null);
    }
    
    /**
     * Fire-and-forget: loads the task by guid, moves its reminderTime to one hour after now, and
     * saves it through TaskRepository on the RxJava io scheduler. The caller gets no result back,
     * and errors are only logged.
     */
    public static void snoozeReminder(final Account account, final String guid) {
        final TaskRepository taskRepository = new TaskRepository(account);
        // The extra flatMap arguments turn off error delaying and allow unlimited concurrent inner
        // streams, so the first error ends the chain.
        taskRepository.getTaskByGuid(guid).flatMap(new Function() {
            @Override
            public Object apply(final Object o) throws Exception {
                final Task task = (Task)o;
                Observable result;
                if (task != null) {
                    // Pushes the reminder to one hour from now.
                    task.reminderTime = System.currentTimeMillis() + 3600000L;
                    // The new time is based on the moment the task is emitted, not on when
                    // snoozeReminder was called.
                    result = taskRepository.updateTaskAndNotes(task);
                }
                else {
                    // With no task, false is emitted and nothing is saved; the empty success
                    // consumer below ignores it, just as it ignores the update's result.
                    result = Observable.just(false);
                }
                return result;
            }
        }, false, Integer.MAX_VALUE).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer() {
            @Override
            public void accept(final Object o) throws Exception {
            }
        }, new Consumer() {
            @Override
            public void accept(final Object o) throws Exception {
                // Errors end here, logged at debug level only; nothing is rethrown or reported to
                // a caller.
                LOG.debug("snoozeReminder()::error=" + o, null);
            }
        });
    }
    
    /**
     * doSync sends the reminder change to the service with a sync of the account. The broadcast
     * reports the note as changed with noteType 2 so that listeners refresh the reminder.
     */
    protected static void sendUpdate(final Context context, final Account account, final boolean doSync, final boolean sendUpdateBroadcast, final String guid) {
        // The two steps are independent, so passing false for both makes sendUpdate a no-op.
        if (doSync) {
            SyncService.startSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false), "reminder changed");
        }
        if (sendUpdateBroadcast) {
            final SaveNoteDoneIntentBuilder saveNoteDoneIntentBuilder = new SaveNoteDoneIntentBuilder();
            saveNoteDoneIntentBuilder.withAccount(account);
            saveNoteDoneIntentBuilder.withNoteGuid(guid);
            saveNoteDoneIntentBuilder.withNoteType(2);
            saveNoteDoneIntentBuilder.withReminderChanged(true);
            ContextExtensionsKt.sendEvernoteBroadcast(context, saveNoteDoneIntentBuilder.build());
        }
    }
    
    /**
     * Sets or replaces the due date and reopens the reminder by nulling task_complete_date, then
     * syncs or broadcasts as asked. All of this runs on an AsyncTask, and the listener's
     * onCompleted gets any exception. For a linked note it also raises the linked notebook's
     * subscription from NONE to NOTIFICATION.
     */
    @SuppressLint("StaticFieldLeak")
    public void setReminder(final long reminderTime, final boolean doSync, final boolean sendUpdateBroadcast, final boolean withoutDueDate) {
        // This catch covers only building and starting the AsyncTask. Failures inside
        // doInBackground are stored and delivered through onPostExecute instead. The same split
        // applies to the other instance methods.
        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminderTime);
            // Rounds down to the whole minute, e.g. a reminderTime at 10:15:42.917 gives a dueDate
            // of 10:15:00.000 on the same day.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final long dueDate = calendar.getTimeInMillis();
            // Captured on the calling thread when setReminder is called, not when the background
            // work runs.
            final Date now = new Date();
            new AsyncTask<Void, Void, Void>() {
                Exception exception;
                
                @Override
                protected void onCancelled() {
                    // After cancellation AsyncTask skips onPostExecute, so the listener gets
                    // onStarted here and no onCompleted.
                    ReminderAsyncTask.this.callback.onStarted();
                }
                
                @Override
                protected Void doInBackground(final Void... array) {
                    try {
                        final ContentValues contentValues = new ContentValues();
                        if (ReminderAsyncTask.this.linkedGuid != null) {
                            if (withoutDueDate) {
                                // Putting a null Integer stores SQL NULL for the column, the same
                                // as putNull.
                                contentValues.put("task_due_date", (Integer) null);
                                // Without a due date, task_date takes the time of the call
                                // instead.
                                contentValues.put("task_date", Long.valueOf(now.getTime()));
                            }
                            else {
                                // With a due date, task_date is not in the values and keeps its
                                // stored value.
                                contentValues.put("task_due_date", Long.valueOf(dueDate));
                            }
                            // Clearing the completion date reopens a reminder that was already
                            // marked done.
                            contentValues.put("task_complete_date", (Integer) null);
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        else {
                            if (withoutDueDate) {
                                contentValues.put("task_due_date", (Integer) null);
                                contentValues.put("task_date", Long.valueOf(now.getTime()));
                            }
                            else {
                                contentValues.put("task_due_date", Long.valueOf(dueDate));
                            }
                            contentValues.put("task_complete_date", (Integer) null);
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        NoteMerger.writeNoteJson(ReminderAsyncTask.this.account, ReminderAsyncTask.this.guid, ReminderAsyncTask.this.linkedGuid != null);
                        if (ReminderAsyncTask.this.linkedGuid != null) {
                            final Account account = ReminderAsyncTask.this.account;
                            if (account != null) {
                                account.provider().update(ProviderUris.LinkedNoteUris.daldaRoUri, contentValues, "guid=?", new String[] { ReminderAsyncTask.this.guid });
                            }
                            // The note's values are cleared so that the same ContentValues can
                            // carry only the notebook's subscription columns.
                            contentValues.clear();
                            contentValues.put("subscription_settings", Integer.valueOf(NotificationLevel.NOTIFICATION.getValue()));
                            contentValues.put("are_subscription_settings_dirty", Integer.valueOf(1));
                            // The selection matches only while the notebook's
                            // subscription_settings is still NONE. A notebook already at another
                            // level is left alone, and the update then returns 0. The NONE value
                            // is joined into the SQL text, while the linked guid is a bound
                            // argument.
                            ReminderAsyncTask.this.updatedCount = ReminderAsyncTask.this.account.provider().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, contentValues, "guid=? AND subscription_settings=" + NotificationLevel.NONE.getValue(), new String[] { ReminderAsyncTask.this.linkedGuid });
                        }
                        else {
                            // A personal note touches no notebook row and leaves updatedCount as
                            // it was.
                            ReminderAsyncTask.this.account.provider().update(ProviderUris.NoteUris.notesUri, contentValues, "guid=?", new String[] { ReminderAsyncTask.this.guid });
                        }
                        // Runs on the background thread, after the note and notebook rows are
                        // written.
                        ReminderAsyncTask.sendUpdate(ReminderAsyncTask.this.context, ReminderAsyncTask.this.account, doSync, sendUpdateBroadcast, ReminderAsyncTask.this.guid);
                    }
                    catch (Exception e) {
                        this.exception = e;
                    }
                    return null;
                }
                
                @Override
                protected void onPostExecute(final Void result) {
                    // updatedCount is written in doInBackground and read here on the main thread
                    // after it has returned.
                    if (ReminderAsyncTask.this.updatedCount > 0) {
                        try {
                            ToastUtils.showResourceAtGravity(com.obnevio.oldEverTask.R.string.reminder_settings_updated, Toast.LENGTH_SHORT, 0);
                        }
                        catch (Exception e) {
                            // A failed toast does not affect the result.
                        }
                    }
                    // Called whether or not the toast was shown; a null exception means every
                    // write went through.
                    ReminderAsyncTask.this.callback.onCompleted(this.exception, null);
                }
            }.execute();
        }
        catch (Exception e) {
            this.callback.onCompleted(e, null);
        }
    }
    
    /**
     * Runs completeReminderLocally on an AsyncTask and passes its exception, or null, to the
     * callback in onPostExecute.
     */
    public void completeReminder(final boolean doSync, final boolean sendUpdateBroadcast) {
        LOG.debug("completeReminder()::doSync=" + doSync + "::sendUpdateBroadcast=" + sendUpdateBroadcast, null);
        try {
            new AsyncTask<Void, Void, Void>() {
                Exception exception;
                
                @Override
                protected void onCancelled() {
                    ReminderAsyncTask.this.callback.onStarted();
                }
                
                @Override
                protected Void doInBackground(final Void... array) {
                    try {
                        ReminderAsyncTask.completeReminderLocally(ReminderAsyncTask.this.context, ReminderAsyncTask.this.account, ReminderAsyncTask.this.guid, ReminderAsyncTask.this.linkedGuid, doSync, sendUpdateBroadcast);
                    }
                    catch (Exception e) {
                        this.exception = e;
                    }
                    return null;
                }
                
                @Override
                protected void onPostExecute(final Void result) {
                    ReminderAsyncTask.this.callback.onCompleted(this.exception, null);
                }
            }.execute();
        }
        catch (Exception e) {
            this.callback.onCompleted(e, null);
        }
    }
    
    /**
     * Removes the reminder by nulling task_due_date and task_complete_date. When keepTaskDate is
     * false, task_date is nulled as well. Afterwards it syncs or broadcasts as asked and cancels
     * any shown reminder notification.
     */
    public void removeReminder(final boolean doSync, final boolean sendUpdateBroadcast, final boolean keepTaskDate) {
        try {
            new AsyncTask<Void, Void, Void>() {
                Exception exception;
                
                @Override
                protected void onCancelled() {
                    ReminderAsyncTask.this.callback.onStarted();
                }
                
                @Override
                protected Void doInBackground(final Void... array) {
                    try {
                        final ContentValues contentValues = new ContentValues();
                        if (ReminderAsyncTask.this.linkedGuid != null) {
                            if (keepTaskDate) {
                                // putNull here and put with a null Integer in the other branch
                                // both store SQL NULL. The branches differ only in whether
                                // task_date is included.
                                contentValues.putNull("task_due_date");
                                contentValues.putNull("task_complete_date");
                            }
                            else {
                                contentValues.put("task_due_date", (Integer) null);
                                contentValues.put("task_date", (Integer) null);
                                contentValues.put("task_complete_date", (Integer) null);
                            }
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        else {
                            if (keepTaskDate) {
                                contentValues.putNull("task_due_date");
                                contentValues.putNull("task_complete_date");
                            }
                            else {
                                contentValues.put("task_due_date", (Integer) null);
                                contentValues.put("task_date", (Integer) null);
                                contentValues.put("task_complete_date", (Integer) null);
                            }
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        NoteMerger.writeNoteJson(ReminderAsyncTask.this.account, ReminderAsyncTask.this.guid, ReminderAsyncTask.this.linkedGuid != null);
                        if (ReminderAsyncTask.this.linkedGuid != null) {
                            ReminderAsyncTask.this.account.provider().update(ProviderUris.LinkedNoteUris.daldaRoUri, contentValues, "guid=?", new String[] { ReminderAsyncTask.this.guid });
                        }
                        else {
                            ReminderAsyncTask.this.account.provider().update(ProviderUris.NoteUris.notesUri, contentValues, "guid=?", new String[] { ReminderAsyncTask.this.guid });
                        }
                        ReminderAsyncTask.sendUpdate(ReminderAsyncTask.this.context, ReminderAsyncTask.this.account, doSync, sendUpdateBroadcast, ReminderAsyncTask.this.guid);
                        // Reached only if the update and sendUpdate did not throw; otherwise the
                        // exception goes to onCompleted and the notification stays.
                        NotificationUtil.INSTANCE.cancelReminderShow(ReminderAsyncTask.this.account, ReminderAsyncTask.this.guid, ReminderAsyncTask.this.linkedGuid, null);
                    }
                    catch (Exception e) {
                        this.exception = e;
                    }
                    return null;
                }
                
                @Override
                protected void onPostExecute(final Void result) {
                    ReminderAsyncTask.this.callback.onCompleted(this.exception, null);
                }
            }.execute();
        }
        catch (Exception e) {
            this.callback.onCompleted(e, null);
        }
    }
    
    /**
     * Reopens a completed reminder by nulling only task_complete_date, so task_date and
     * task_due_date keep their values. Like completion and removal, it also cancels any reminder
     * notification shown for the note.
     */
    public void undoReminderDone(final boolean doSync, final boolean sendUpdateBroadcast) {
        LOG.debug("undoReminderDone()::doSync=" + doSync + "::sendUpdateBroadcast=" + sendUpdateBroadcast, null);
        try {
            new AsyncTask<Void, Void, Void>() {
                Exception exception;
                
                @Override
                protected void onCancelled() {
                    ReminderAsyncTask.this.callback.onStarted();
                }
                
                @Override
                protected Void doInBackground(final Void... array) {
                    try {
                        final ContentValues contentValues = new ContentValues();
                        if (ReminderAsyncTask.this.linkedGuid != null) {
                            contentValues.put("task_complete_date", (Integer) null);
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        else {
                            contentValues.put("task_complete_date", (Integer) null);
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        NoteMerger.writeNoteJson(ReminderAsyncTask.this.account, ReminderAsyncTask.this.guid, ReminderAsyncTask.this.linkedGuid != null);
                        if (ReminderAsyncTask.this.linkedGuid != null) {
                            ReminderAsyncTask.this.account.provider().update(ProviderUris.LinkedNoteUris.daldaRoUri, contentValues, "guid=?", new String[] { ReminderAsyncTask.this.guid });
                        }
                        else {
                            ReminderAsyncTask.this.account.provider().update(ProviderUris.NoteUris.notesUri, contentValues, "guid=?", new String[] { ReminderAsyncTask.this.guid });
                        }
                        ReminderAsyncTask.sendUpdate(ReminderAsyncTask.this.context, ReminderAsyncTask.this.account, doSync, sendUpdateBroadcast, ReminderAsyncTask.this.guid);
                        NotificationUtil.INSTANCE.cancelReminderShow(ReminderAsyncTask.this.account, ReminderAsyncTask.this.guid, ReminderAsyncTask.this.linkedGuid, null);
                    }
                    catch (Exception e) {
                        this.exception = e;
                    }
                    return null;
                }
                
                @Override
                protected void onPostExecute(final Void result) {
                    ReminderAsyncTask.this.callback.onCompleted(this.exception, null);
                }
            }.execute();
        }
        catch (Exception e) {
            this.callback.onCompleted(e, null);
        }
    }
    
    /**
     * Only UP and DOWN need a swap partner in moveReminder. TOP and BOTTOM rewrite only this
     * note's task_date.
     */
    public enum MoveDirection
    {
        TOP, 
        UP, 
        DOWN, 
        BOTTOM;
    }
}
