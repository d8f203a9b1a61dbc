/*
 * Click handler on the notebook-name dialog that opens the tier carousel. The carousel targets the
 * PLUS service level for the dialog's account and highlights the offline feature.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.account.ServiceLevel;

class NewNotebookDialogClickListener implements View.OnClickListener {

    final NotebookNameDialog wrapper;

    NewNotebookDialogClickListener(NotebookNameDialog wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(View v) {
        // With no activity the click does nothing, because starting the intent needs one.
        if (null != wrapper.activity) {
            Activity activity = wrapper.activity;
            Intent intent = TierCarouselActivity.createTaskIntent(wrapper.account, activity, true,
                    ServiceLevel.PLUS, "rglr_notebook_creation_dialog_DRDNOTE-24611_plus");
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");
            activity.startActivity(intent);
        }
    }
}
