/*
 * Lets the user pick people to add to an existing chat thread, then sends the addition off the UI
 * thread through UpdateParticipantsAsyncTask. The Done button commits any typed text and, when
 * there is at least one recipient, shows a confirmation dialog. A wait dialog that can't be
 * cancelled covers the request, and on failure an error dialog shows text chosen from the
 * exception and the network state. buildDialog creates each of the three dialogs by id, reading
 * the recipient count and the error fields when it runs. The addInProgress flag keeps a second
 * request from starting while one is running.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.thrift.TException;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.WaitDialog;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

import app.account.Contact2;

/**
 * Picks people to add to the chat "ExtraThreadId". Done asks for confirmation, then sends the
 * addition and returns the added recipients as "participants_added" with RESULT_OK, which
 * MessageThreadFragment reads for request 1.
 */
public class AddParticipantActivity extends EvernoteActivity {

    /**
     * Ids passed to betterShowDialog and matched in buildDialog's switch; any other id falls
     * through to the superclass.
     */
    static final int DIALOG_CONFIRM = 1;
    static final int DIALOG_PROGRESS = 2;
    static final int DIALOG_ERROR = 3;

    protected long threadId;
    protected int participantsCount;
    protected RecipientField recipientField;
    private boolean addInProgress;
    /**
     * Set in onCompleted just before DIALOG_ERROR is shown, because buildDialog reads them; the
     * title is empty for the generic error.
     */
    private String errorTitle = "";
    private String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_participant_activity);
        // This is -1 when the caller passed no thread id, and the value is handed to the task as
        // it is.
        threadId = getIntent().getLongExtra("ExtraThreadId", -1);
        participantsCount = getIntent().getIntExtra("EXTRA_PARTICIPANTS_COUNT", 0);
        recipientField = (RecipientField) findViewById(R.id.recipient_field);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Committing first turns text that is still being typed into a recipient, so it is
                // counted; when there are no recipients at all, Done does nothing.
                recipientField.commitTypedText();
                if (!recipientField.getRecipients().isEmpty()) {
                    betterShowDialog(DIALOG_CONFIRM);
                }
            }
        });
    }

    @Override
    protected Dialog buildDialog(int id) {
        switch (id) {
            case DIALOG_CONFIRM: {
                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
                builder.setMessage(getString(R.string.add_participants_confirm, recipientField.getRecipients().size()));
                builder.setPositiveButton(R.string.ok, new AddParticipantConfirmListener(this));
                builder.setNegativeButton(R.string.cancel, new AddParticipantDismissListener(this));
                return builder.create();
            }
            case DIALOG_PROGRESS: {
                WaitDialog dialog = new WaitDialog(this);
                dialog.setMessage(getString(R.string.adding_participants));
                // Not cancelable, so the user can't back out while the request runs;
                // betterRemoveAllDialogs in onCompleted takes it down.
                dialog.setCancelable(false);
                return dialog;
            }
            case DIALOG_ERROR: {
                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
                builder.setTitle(errorTitle);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(R.string.ok, new AddParticipantDismissListener(this));
                return builder.create();
            }
            default:
                return super.buildDialog(id);
        }
    }

    /** Sends the addition of the picked recipients; on success returns them to the chat. */
    protected void startAddParticipants() {
        if (addInProgress) {
            return;
        }
        addInProgress = true;
        betterShowDialog(DIALOG_PROGRESS);
        // A snapshot of the recipients taken now, so the list returned to the chat is exactly the
        // one sent, even if the field changes meanwhile.
        final ArrayList<RecipientItem> added = new ArrayList<>(recipientField.getRecipients());
        List<Contact2> contacts = new ArrayList<>(added.size());
        for (ChatParticipant participant : getAccount().getMessageUtil().recipientsToParticipants(added)) {
            contacts.add(participant.contact);
        }
        UpdateParticipantsAsyncTask task = new UpdateParticipantsAsyncTask(getAccount(), threadId, new AsyncTaskListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onCompleted(Exception exception, Object data) {
                // Cleared before the finishing check, so the flag is reset even when the result is
                // dropped.
                addInProgress = false;
                if (isFinishing()) {
                    return;
                }
                betterRemoveAllDialogs();
                if (exception != null || data == null) {
                    // A TException while the device is offline gets the offline title and message.
                    // Anything else, including a null result with no exception, gets the generic
                    // message with no title.
                    if (exception instanceof TException && NetworkUtils.isOffline(AddParticipantActivity.this)) {
                        errorTitle = getString(R.string.offline_title);
                        errorMessage = getString(R.string.offline_message);
                    } else {
                        errorTitle = "";
                        errorMessage = getString(R.string.error_message_generic);
                    }
                    betterShowDialog(DIALOG_ERROR);
                    return;
                }
                Intent result = new Intent();
                result.putParcelableArrayListExtra("participants_added", added);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        task.setParticipantsToAdd(contacts);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting behind them on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getGAName() {
        return "AddParticipantActivity";
    }
}
