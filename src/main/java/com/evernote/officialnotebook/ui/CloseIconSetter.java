/*
 * Runnable that, when run, sets the activity's close button image to the close icon by writing
 * straight to that activity's closeButton field.
 */
package com.evernote.officialnotebook.ui;

import com.obnevio.oldEverTask.R;

class CloseIconSetter implements Runnable {

    final OfficialNotebookWebActivity activity;

    CloseIconSetter(OfficialNotebookWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.closeButton.setImageResource(R.drawable.ic_action_close);
    }
}
