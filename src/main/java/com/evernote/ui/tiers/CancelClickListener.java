/*
 * Passes a click on the picker dialog's cancel button on to the dialog's listener. The listener is
 * read at click time, and while none is set the click only logs a warning.
 */
package com.evernote.ui.tiers;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final SubscriptionPickerDialog picker;

    CancelClickListener(SubscriptionPickerDialog subscriptionPickerDialog) {
        picker = subscriptionPickerDialog;
    }

    @Override
    public void onClick(View view) {
        if (picker.listener == null) {
            SubscriptionPickerDialog.LOG.warn("init/mCancelButtonTextView - mSubscriptionPickerListener is null; aborting!", null);
            return;
        }

        picker.listener.onCancel();
    }
}
