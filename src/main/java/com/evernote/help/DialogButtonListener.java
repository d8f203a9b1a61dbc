/*
 * Routes a dialog button click to the dialog's dismissCancelListener with button index 0 when one
 * is set; otherwise it dismisses the dialog itself.
 */
package com.evernote.help;

import android.view.View;

class DialogButtonListener implements View.OnClickListener {
    final SpotlightDialog dialog;

    DialogButtonListener(SpotlightDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.dismissCancelListener != null) {
            dialog.dismissCancelListener.onClick(dialog, 0);
        } else {
            dialog.dismiss();
        }
    }
}
