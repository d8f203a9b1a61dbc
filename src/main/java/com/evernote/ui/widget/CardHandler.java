package com.evernote.ui.widget;

import android.content.DialogInterface;

/**
 * The dark-mode restart dialog's cancel button: closes the dialog and leaves the stored theme as
 * it is, so the pending switch values apply only through DarkModeConfirmListener.
 */
class CardHandler implements DialogInterface.OnClickListener {

    final DarkModePreferenceFragment fragment;

    CardHandler(DarkModePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
