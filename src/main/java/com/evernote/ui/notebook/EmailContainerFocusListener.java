/*
 * Sets the email container's activated state to match the focus of the view this listener watches,
 * both when the view gains focus and when it loses it.
 */
package com.evernote.ui.notebook;

import android.view.View;

import com.obnevio.oldEverTask.R;

class EmailContainerFocusListener implements View.OnFocusChangeListener {

    final NotebookShareActivity activity;
    EmailContainerFocusListener(NotebookShareActivity activity) { this.activity = activity; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.findViewById(R.id.email_container).setActivated(hasFocus);
    }
}
