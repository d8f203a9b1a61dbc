/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
