/*
 * Opens the task home activity from a note list dialog, passing a FRAGMENT_ID extra, then
 * dismisses the dialog.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evernote.task.ui.activity.TaskHomeActivity;

class TaskHomeClickListener implements View.OnClickListener {
    final NoteListFragment fragment;
    final AlertDialog dialog;

    TaskHomeClickListener(NoteListFragment noteListFragment, AlertDialog alertDialog) {
        this.fragment = noteListFragment;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        // Without a context the fragment cannot build the intent, so the click is ignored and the
        // dialog stays open.
        if (this.fragment.getContext() == null) {
            return;
        }
        Intent intent = new Intent();
        // An existing task home activity is reused and the ones above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FRAGMENT_ID", 6375);
        intent.setClass(this.fragment.getContext(), TaskHomeActivity.class);
        this.fragment.startActivity(intent);
        this.dialog.dismiss();
    }
}
