/*
 * Runs a reminder reorder off the main thread. It passes its stored move settings to
 * ReminderAsyncTask.moveReminder, together with the owner's context, account, note guid and linked
 * guid. Any exception from the move is kept and later handed to the owner's callback in
 * onPostExecute. If the task is cancelled, the callback gets onStarted instead.
 */
package com.evernote.asynctask;

import android.os.AsyncTask;

class MoveReminderAsyncTask extends AsyncTask<Void, Void, Void>
{
    final ReminderAsyncTask.MoveDirection direction;
    final boolean doSync;
    Exception exception;
    final ReminderAsyncTask owner;
    final long date;
    final long swapDate;
    final String swapGuid;
    final boolean sendBroadcast;
    
    MoveReminderAsyncTask(final ReminderAsyncTask owner, final ReminderAsyncTask.MoveDirection direction, final boolean doSync, final boolean sendBroadcast, final long swapDate, final String swapGuid, final long date) {
        super();
        this.owner = owner;
        this.direction = direction;
        this.doSync = doSync;
        this.sendBroadcast = sendBroadcast;
        this.swapDate = swapDate;
        this.swapGuid = swapGuid;
        this.date = date;
    }
    
    protected void onCancelled() {
        this.owner.callback.onStarted();
    }
    
    protected Void doInBackground(final Void... array) {
        try {
            ReminderAsyncTask.moveReminder(this.owner.context, this.owner.account, this.owner.guid, this.owner.linkedGuid, this.direction, this.doSync, this.sendBroadcast, this.swapDate, this.swapGuid, this.date);
        }
        catch (Exception exception) {
            // Caught so that onPostExecute can report it to the callback; a null exception there
            // means the move finished without throwing.
            this.exception = exception;
        }
        return null;
    }
    
    protected void onPostExecute(final Void result) {
        this.owner.callback.onCompleted(this.exception, null);
    }
}
