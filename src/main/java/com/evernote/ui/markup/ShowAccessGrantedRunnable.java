/*
 * Calls dismissAccessOptions on the activity, then shows the access-granted dialog under a fixed
 * fragment tag. A newly built dialog is put in trial mode, gets the activity as its OK listener
 * and gets the activity's free-trial time as an argument.
 */
package com.evernote.ui.markup;

import android.os.Bundle;

import com.evernote.ui.markup.fragments.PDFAccessGrantedDialogFragment;

class ShowAccessGrantedRunnable implements Runnable {

    final MarkupPDFActivity activity;

    ShowAccessGrantedRunnable(MarkupPDFActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.dismissAccessOptions();
        PDFAccessGrantedDialogFragment accessGrantedDialog = (PDFAccessGrantedDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pdfAccessGrantedDialog");
        // A dialog already registered under the tag is shown again as is; only a newly built one
        // gets trial mode, the listener and the argument.
        if (accessGrantedDialog == null) {
            accessGrantedDialog = new PDFAccessGrantedDialogFragment();
            accessGrantedDialog.enableTrialMode();
            accessGrantedDialog.setListener(activity);
            Bundle bundle = new Bundle();
            bundle.putInt("pdf_free_trial_time", activity.getFreeTrialTime());
            accessGrantedDialog.setArguments(bundle);
        }
        accessGrantedDialog.show(activity.getSupportFragmentManager(), "pdfAccessGrantedDialog");
    }
}
