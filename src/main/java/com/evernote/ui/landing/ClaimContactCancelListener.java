/*
 * Finishes the claim-contact activity when a dialog this listener is attached to is cancelled, for
 * example by back or an outside tap.
 */
package com.evernote.ui.landing;

import android.content.DialogInterface;

class ClaimContactCancelListener implements DialogInterface.OnCancelListener {

    final ClaimContactActivity activity;

    ClaimContactCancelListener(ClaimContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
