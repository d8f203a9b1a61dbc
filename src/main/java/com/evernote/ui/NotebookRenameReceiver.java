/*
 * Keeps a note list's title current when its notebook is renamed. If the fragment is resumed and
 * the broadcast's notebook_guid matches, it stores notebook_new_name and retitles the screen.
 * Broadcasts that arrive while the fragment is not resumed are dropped.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class NotebookRenameReceiver extends BroadcastReceiver {

    final NoteListFragment fragment;

    NotebookRenameReceiver(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.isResumed()) {
            // TextUtils.equals treats two nulls as equal, so a fragment without a notebook GUID
            // also matches a broadcast that lacks one.
            if (TextUtils.equals(intent.getStringExtra("notebook_guid"), fragment.notebookGuid)) {
                fragment.setNotebookName(intent.getStringExtra("notebook_new_name"));
                NoteListFragment fragment = NotebookRenameReceiver.this.fragment;
                fragment.updateScreenTitle(fragment.getNotebookName());
            }
        }
    }
}
