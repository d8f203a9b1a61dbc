/*
 * Closes the dialog on whichever button it is attached to; the fragment passed to the constructor
 * is not kept.
 */
package com.evernote.task.ui.fragment;

import android.content.DialogInterface;

class TaskDetailDismissListener implements DialogInterface.OnClickListener {
    TaskDetailDismissListener(final TaskDetailFragment fragment) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
