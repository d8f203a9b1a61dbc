/*
 * Builds an ACTION_SEND intent and hands it to ShareUtils to show a share chooser. When
 * EXTRA_SHARE_TYPE is 1, the note's share info (name, link and snippet) is loaded from its GUIDs.
 * Otherwise the subject, text and MIME type of the incoming intent are passed on. Both paths show
 * a progress dialog, do the work on a new thread and show the chooser on the UI thread only if the
 * activity has not been destroyed. Cancelling the dialog finishes the activity, and onDestroy
 * releases the ShareUtils instance.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

public class ShareDialogActivity extends LockableActivity implements DialogInterface.OnCancelListener, ShareUtils.ShareFinishListener {

    /**
     * Filled by the worker thread in the note-share path.
     */
    protected ShareUtils.NoteShareInfo shareInfo = null;
    protected String noteGuid = null;
    protected String linkedNotebookGuid = null;

    protected ShareUtils shareUtils = null;
    /**
     * Set in onDestroy. The posted chooser runnables read it so they skip a destroyed activity.
     */
    protected boolean destroyed = false;

    @Override
    public void onCancel(final DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to share, so the activity closes at once.
        if (extras == null) {
            finish();
        } else {
            // getInt returns 0 when the extra is missing, so that case takes the plain-text
            // branch.
            if (extras.getInt("EXTRA_SHARE_TYPE") == 1) {

                noteGuid = extras.getString("GUID");
                linkedNotebookGuid = extras.getString("LINKED_NB");
                shareUtils = new ShareUtils(this, getAccount());
                shareUtils.showProgressDialog(this);
                new Thread() {

                    @Override
                    public void run() {
                        shareInfo = ShareUtils.createNoteShareInfo(getAccount(), noteGuid, linkedNotebookGuid);
                        // If no share info could be built for the note, a failure toast is shown
                        // and the activity finishes before any intent is built.
                        if (shareInfo == null) {
                            ToastUtils.showResourceAtGravity(R.string.share_failure, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                            finish();
                            return;
                        }

                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.name);

                        // The text is the link alone or, if there is a snippet, the link, two line
                        // separators and then the snippet. On a system whose separator is a
                        // newline, that gives link, a blank line, then the snippet.
                        String lineSep = System.getProperty("line.separator");
                        final StringBuilder textContent = new StringBuilder();
                        textContent.append(shareInfo.link);
                        if (!TextUtils.isEmpty(shareInfo.snippet)) {
                            textContent.append(lineSep);
                            textContent.append(lineSep);
                            textContent.append(shareInfo.snippet);
                        }

                        intent.putExtra(Intent.EXTRA_TEXT, textContent.toString());

                        // Both GUIDs are added as extras on the share intent.
                        intent.putExtra("linked_notebook_guid", linkedNotebookGuid);
                        intent.putExtra("note_guid", noteGuid);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The chooser runs only if onDestroy has not set destroyed in the
                                // meantime.
                                if (!destroyed) {
                                    shareUtils.showShareChooser(intent, true, ShareDialogActivity.this,
                                            ShareDialogActivity.this, null, null);
                                }
                            }
                        });
                    }
                }.start();
            } else {
                // On this path noteGuid and linkedNotebookGuid were never read from the extras, so
                // the GUID extras added below are null.
                shareUtils = new ShareUtils(this, getAccount());
                shareUtils.showProgressDialog(this);
                final String subject = extras.getString(Intent.EXTRA_SUBJECT);
                final String text = extras.getString(Intent.EXTRA_TEXT);
                final String mimeType = getIntent().getType();

                new Thread() {
                    @Override
                    public void run() {
                        // With both subject and text empty there is nothing to share, so a failure
                        // toast is shown and the activity finishes.
                        if (TextUtils.isEmpty(subject) && TextUtils.isEmpty(text)) {
                            ToastUtils.showResourceAtGravity(R.string.share_failure, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                            finish();
                            return;
                        }
                        final Intent i = new Intent(Intent.ACTION_SEND);
                        // The type is copied as is from the incoming intent.
                        i.setType(mimeType);
                        // The subject and text extras are added only when they are present.
                        if (subject != null) {
                            i.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }

                        if (text != null) {
                            i.putExtra(Intent.EXTRA_TEXT, text);
                        }

                        i.putExtra("linked_notebook_guid", linkedNotebookGuid);
                        i.putExtra("note_guid", noteGuid);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed) {
                                    shareUtils.showShareChooser(i, true, ShareDialogActivity.this,
                                            ShareDialogActivity.this, null, null);
                                }
                            }
                        });
                    }
                }.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // shareUtils is still null if onCreate finished early because there were no extras.
        if (shareUtils != null) {
            shareUtils.onDestroy2();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends a tracking event named after this class each time the activity starts.
        Tracker2.trackEvent("internal_android_show", getClass().getSimpleName(), "", 0L);
    }
}
