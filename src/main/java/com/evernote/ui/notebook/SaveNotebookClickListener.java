/*
 * Dialog click handler that takes the stack name at the clicked position and enqueues a
 * save-notebook job on EvernoteService for the fragment's selected notebook, with the account put
 * in the intent. Nothing is sent when no notebook is selected.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.util.AppServices;

import com.evernote.ui.NotebookItem;

class SaveNotebookClickListener implements DialogInterface.OnClickListener {
    final NotebookFragment fragment;
    final String[] stackNames;
    SaveNotebookClickListener(NotebookFragment fragment, String[] stackNames) {
        this.fragment = fragment;
        this.stackNames = stackNames;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        NotebookQuery.NotebookFilterState notebook = fragment.selectedNotebook;
        // which is used as an index into stackNames and is read before the null check, so it must
        // be below stackNames.length.
        String stack = stackNames[which];
        if (notebook != null) {
            Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
            intent.putExtra("is_business", notebook.showShared);
            intent.putExtra("guid", notebook.guid);
            intent.putExtra("name", notebook.name);
            // An empty stack name is sent as null.
            intent.putExtra("stack", TextUtils.isEmpty(stack) ? null : stack);
            intent.putExtra("is_linked", notebook.showBusiness);
            intent.putExtra("workspace", notebook.shareName);
            AppServices.accountManager().putAccountInIntent(intent, fragment.getAccount());
            EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
        }
    }
}
