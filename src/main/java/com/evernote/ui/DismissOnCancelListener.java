/*
 * Cancel listener that dismisses the dialog whenever it is cancelled.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
