/*
 * Click listener that passes each click on to the dialog's cancelListener, read at click time, and
 * does nothing while that listener is null.
 */
package com.evernote.officialnotebook.ui;

import android.view.View;

class DialogClickRelay implements View.OnClickListener {

    final SavingDialog dialog;

    DialogClickRelay(SavingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.cancelListener != null) {
            dialog.cancelListener.onClick(view);
        }
    }
}
