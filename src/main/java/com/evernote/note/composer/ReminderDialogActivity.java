/*
 * Adds instance-state saving to the quick reminder screen, so a recreated activity gets back its
 * title, due date, notebook and co-space choice. onSaveInstanceState writes these values under the
 * SI_ keys, and onCreate reads them back after the parent onCreate has built the views. Its own
 * LOG field hides the parent's, so log lines from this class are tagged with its own name.
 */
package com.evernote.note.composer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class ReminderDialogActivity extends QuickReminderActivity {

    protected static final Logger2 LOG = Logger2.getLogger(ReminderDialogActivity.class);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.debug("ReminderDialogActivity:onCreate()", null);
        // The parent builds the views first; the restore below needs titleEdit and the date view.
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();

        // A null intent returns before the restore, so nothing is read from saved state.
        if (null == intent) {
            LOG.error("ReminderDialogActivity:intent is null", null);
            ToastUtils.showResourceAtGravity(
                    R.string.operation_failed,
                    Toast.LENGTH_LONG,
                    0);
            finish();
            return;
        }

        // restore from instance-state
        if (savedInstanceState != null) {
            // Saved values are applied after the parent's setup, so they replace whatever it set;
            // missing keys give 0, null or false.
            setReminderDate(savedInstanceState.getLong(SI_REMINDER_DATE, 0));
            // The title key is written only for a non-empty title, so a missing key yields null
            // here.
            titleEdit.setText(savedInstanceState.getString(SI_REMINDER_TEXT));
            notebookGuid = savedInstanceState.getString(SI_REMINDER_NB_GUID, null);
            notebookTitle = savedInstanceState.getString(SI_REMINDER_NB_NAME, null);
            isLinkedNotebook = savedInstanceState.getBoolean(SI_REMINDER_NB_IS_LINKED, false);
            isBusinessNotebook = savedInstanceState.getBoolean(SI_PICK_IN_BUSINESS, false);
            coSpaceId = savedInstanceState.getString(SI_CO_SPACE_GUID, null);
            coSpaceNotebookId = savedInstanceState.getString(SI_CO_SPACE_NOTEBOOK_GUID, null);
        }

        LOG.debug("ReminderDialogActivity:init done", null);
    }

    // persist values with instance-state
    private static final String SI_REMINDER_DATE = "SI_REMINDER_DATE";
    private static final String SI_REMINDER_TEXT = "SI_REMINDER_TEXT";
    private static final String SI_REMINDER_NB_GUID = "SI_REMINDER_NB_GUID";
    private static final String SI_REMINDER_NB_NAME = "SI_REMINDER_NB_NAME";
    private static final String SI_REMINDER_NB_IS_LINKED = "SI_REMINDER_NB_IS_LINKED";
    private static final String SI_PICK_IN_BUSINESS = "SI_PICK_IN_BUSINESS";
    private static final String SI_CO_SPACE_GUID = "SI_CO_SPACE_GUID";
    private static final String SI_CO_SPACE_NOTEBOOK_GUID = "SI_CO_SPACE_NOTEBOOK_GUID";


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save values to bundle
        outState.putLong(SI_REMINDER_DATE, reminderDate);

        // Strings are stored only when non-null, and the title only when non-empty, while the date
        // and both flags are always written.
        final String title = titleEdit.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            outState.putString(SI_REMINDER_TEXT, title);
        }
        if (notebookGuid != null) {
            outState.putString(SI_REMINDER_NB_GUID, notebookGuid);
        }
        if (notebookTitle != null) {
            outState.putString(SI_REMINDER_NB_NAME, notebookTitle);
        }
        if (coSpaceId != null) {
            outState.putString(SI_CO_SPACE_GUID, coSpaceId);
        }
        if (coSpaceNotebookId != null) {
            outState.putString(SI_CO_SPACE_NOTEBOOK_GUID, coSpaceNotebookId);
        }
        // Written unconditionally, so the false defaults in onCreate apply only when these keys
        // are missing.
        outState.putBoolean(SI_REMINDER_NB_IS_LINKED, isLinkedNotebook);
        outState.putBoolean(SI_PICK_IN_BUSINESS, isBusinessNotebook);
    }


    @Override
    public String getGAName() {
        // Name reported for this screen, distinct from the parent's.
        return "ReminderDialogActivity";
    }
}
