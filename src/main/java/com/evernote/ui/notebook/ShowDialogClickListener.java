/*
 * Shows dialog 1285 on the publish activity whenever the attached view is clicked.
 */
package com.evernote.ui.notebook;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {

    final NotebookPublishedActivity activity;

    ShowDialogClickListener(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.betterShowDialog(1285);
    }
}
