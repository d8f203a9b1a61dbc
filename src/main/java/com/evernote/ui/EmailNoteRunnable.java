/*
 * Emails a note, then hands the outcome to the UI thread. It reads the note GUID from the
 * activity's intent and asks for a session that may email that note. It then sends the note with
 * the recipient list and the trimmed subject and message text. Any failure becomes an error
 * message string. The finally block always posts a UI task that shows a toast unless the intent
 * turns toasts off, and finishes the activity with a success or failure result.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.client.BaseSession;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

import java.util.ArrayList;

class EmailNoteRunnable implements Runnable {
    final EmailActivity activity;
    /**
     * Recipient list, passed unchanged to emailNote.
     */
    final ArrayList list;

    EmailNoteRunnable(EmailActivity emailActivity, ArrayList arrayList) {
        this.activity = emailActivity;
        this.list = arrayList;
    }

    @Override
    public void run() {
        // An empty string means success; any non-empty value marks the send as failed.
        String errorMessage = "";
        try {
            String stringExtra = this.activity.getIntent().getStringExtra("GUID");
            BaseSession sessionForType = NotePermissionHelper.getSessionForType(NotePermissionHelper.getPermissions2(this.activity.getAccount(), stringExtra).emailSession, stringExtra, this.activity.getAccount());
            // A null session means the user may not share this note; that counts as failure
            // because an error message is set.
            if (sessionForType != null) {
                sessionForType.emailNote(this.activity.getIntent().getStringExtra("GUID"), this.list, null, this.activity.subjectView.getText().toString().trim(), this.activity.messageView.getText().toString().trim());
            } else {
                EmailActivity.LOGGER.warn("Current user does not have permissions to share this note.", null);
                errorMessage = "Current user does not have permissions to share this note.";
            }
        } catch (EvernoteApiException | ClaimAlreadyLinkedException | EdamUserException e) {
            EmailActivity.LOGGER.warn("error=" + e.toString(), e);
            errorMessage = e.toString();
        } catch (Exception e) {
            EmailActivity.LOGGER.warn("error=" + e.toString(), e);
            errorMessage = e.toString();
        } finally {
            // Copied into an effectively final local so the anonymous Runnable can capture it.
            final String message = errorMessage;
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All UI work is skipped if the activity is already closing.
                    if (EmailNoteRunnable.this.activity.isFinishing()) {
                        return;
                    }
                    // Toasts show unless the caller set EXTRA_SHOW_RESULT_TOAST to false; the
                    // result is delivered either way.
                    boolean booleanExtra = EmailNoteRunnable.this.activity.getIntent().getBooleanExtra("EXTRA_SHOW_RESULT_TOAST", true);
                    if (!TextUtils.isEmpty(message)) {
                        if (booleanExtra) {
                            ToastUtils.showText(EmailNoteRunnable.this.activity.getResources().getString(R.string.email_failed) + "\n" + message, Toast.LENGTH_SHORT);
                        }
                        // Failure finishes with (true, false); the success branch below uses
                        // (false, true).
                        EmailNoteRunnable.this.activity.finishWithResult(new EmailActivityResult(true, false));
                    } else {
                        if (booleanExtra) {
                            ToastUtils.showResourceAtGravity(R.string.email_success, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                        }
                        EmailNoteRunnable.this.activity.finishWithResult(new EmailActivityResult(false, true));
                    }
                }
            });
        }
    }
}
