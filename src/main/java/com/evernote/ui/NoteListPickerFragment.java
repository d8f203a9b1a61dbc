/*
 * Note list used as a picker: tapping a row returns that note to the calling activity instead of
 * opening it. onNoteItemClick chooses a path by the row's content class. DALTETRO_PDF rows go
 * through NoteListPickerFragment$1, and DALTETRO rows go through a PickerResultRunnable thread.
 * Rows whose column-7 value is zero or less show dialog 2125. All other rows set GUID extras and
 * finish at once. Negative positions and FAB clicks fall back to the parent's handling.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.content.ContentClass;
import app.content.ShareHandler;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class NoteListPickerFragment extends NoteListFragment {
    protected static final Logger2 LOGGER = Logger2.getLogger(NoteListPickerFragment.class);

    @Override
    protected void onNoteItemClick(int position, View v, boolean isFabClick) {
        if (position >= 0 && !isFabClick) {
            // Column 16 holds the content class name; each test is written as
            // constant.equals(contentClass), so a null from forName fails every test and the row
            // reaches the column-7 branch.
            ContentClass contentClass = ContentClass.forName(getAdapter().getString(position, 16));
            final boolean startContentActivity = ContentClass.DALTETRO_PDF.equals(contentClass);
            // DALTETRO_PDF notes need their resources opened first, so this is done off the main
            // thread in an async task that sets the result itself.
            if (startContentActivity) {
                ShareHandler shareHandler = contentClass.getShareHandler();
                if (shareHandler != null) {
                    // The progress indicator stays forced on; the async task or the runnable is
                    // what finishes the activity.
                    setForceProgress(true);
                    String noteGuid = getAdapter().getString(position, 0);
                    String notebookGuid = getAdapter().getNotebookGuid(position);
                    final Account account = getAccount();
                    // Arguments match the casts in doInBackground: params[0] is the note GUID,
                    // params[2] the handler, and the middle one is whether a notebook GUID exists.
                    new NoteListPickerFragment$1(this, mActivity, account)
                            .execute(noteGuid, notebookGuid != null, shareHandler);
                } else {
                    // With no share handler, the click gets the parent list's normal behaviour
                    // instead of a picker result.
                    LOGGER.warn("ContentClassAppHelper is null, contentClass " + contentClass, null);
                    super.onNoteItemClick(position, v, isFabClick);
                }
            } else if (ContentClass.DALTETRO.equals(contentClass)) {
                // handle sketch
                setForceProgress(true);
                new Thread(new PickerResultRunnable(this, position)).start();
            } else if (getAdapter().getInt(position, 7) <= 0) {
                betterShowDialog(2125);
            } else {
                String noteGuid = getAdapter().getString(position, 0);
                String notebookGuid = getAdapter().getNotebookGuid(position);

                Intent intent = new Intent();

                // Extras are added only when non-empty, so the caller may receive neither key.
                if (!TextUtils.isEmpty(noteGuid)) {
                    intent.putExtra("NOTE_GUID", noteGuid);
                }

                if (!TextUtils.isEmpty(notebookGuid)) {
                    intent.putExtra("NOTEBOOK_GUID", notebookGuid);
                }

                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }

        } else {
            super.onNoteItemClick(position, v, isFabClick);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // 2125 is the same id requested by onNoteItemClick when a row cannot be picked.
        if (id == 2125) {
            return new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.error)
                    .setMessage(R.string.pick_note_error_msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        } else {
            return super.buildDialog(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // only reads static state; the values are not used
            int crashCount = Evernote.svgCrashCount;
        }
    }

    @Override
    public int getToolbarMenuRes() {
        return R.menu.picker_notelist_activity;
    }
}
