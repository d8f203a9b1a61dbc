/*
 * Sends one add/remove participants update for a message thread off the main thread. Then it
 * starts a message sync for the account. Any exception and the server's result are collected, and
 * both are handed to the callback on the main thread. The add and remove lists must be set before
 * execute, because doInBackground reads them only once it runs.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;

import app.account.Contact2;
import app.message.AddParticipantsResult;
import app.message.MessageStoreClient;
import app.message.ThreadParticipantsUpdate;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.client.Account;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;

import java.util.List;

public class UpdateParticipantsAsyncTask
    extends AsyncTask<Void, Void, Void> {

  private Account account;
  private long threadId;
  /**
   * Taken from the application context when the task is constructed, not from the caller.
   */
  private Context context = Evernote.getAppContext();
  /**
   * Null when never set, and passed to the update object as-is. The same holds for the remove
   * list.
   */
  private List<Contact2> participantsToAdd = null;
  private List<Long> participantsToRemove = null;
  /**
   * Stays null when updateParticipants throws. It can be non-null alongside an exception when the
   * failure happens later, in startSync.
   */
  private AddParticipantsResult result = null;
  private Exception exception = null;
  private AsyncTaskListener callback = null;  // The class that implements the callback

  public UpdateParticipantsAsyncTask(Account account, long threadId,
      AsyncTaskListener callback) {
    this.account = account;
    this.threadId = threadId;
    this.callback = callback;
  }

  public void setParticipantsToAdd(List<Contact2> list) {
    participantsToAdd = list;
  }

  public void setParticipantsToRemove(List<Long> list) {
    participantsToRemove = list;
  }

  @Override
  protected Void doInBackground(Void... params) {
    ClientHolder<MessageStoreClient> connection = null;
    // The update is built outside the try, so building it does not touch the network.
    ThreadParticipantsUpdate update = new ThreadParticipantsUpdate();
    update.setThreadId(threadId);
    update.setParticipantsToAdd(participantsToAdd);
    update.setParticipantsToRemove(participantsToRemove);
    try {
      // Any failure while getting the session or connection, sending the update or starting the
      // sync is captured in exception rather than thrown.
      EvernoteSession session = EvernoteService.getSession2(context, account.getSession());
      connection = session.getMessageStoreSyncConnection();
      MessageStoreClient messageStore = connection.getClient();
      result = messageStore.updateParticipants(session.getAuthenticationToken(), update);
      // The sync starts only after the update call returns, so a failed update skips it.
      MessageSyncService.startSync(account);
    } catch (Exception ex) {
      exception = ex;
    } finally {
      // The connection is closed whenever one was obtained, and errors during close are swallowed
      // so they cannot replace the real outcome.
      if (connection != null) {
        try {
          connection.close();
        } catch (Exception ex) {
        }
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void voidResult) {
    // Without a callback the outcome is dropped silently.
    if (callback == null) {
      return;
    }
    callback.onCompleted(exception, result);
  }

}
