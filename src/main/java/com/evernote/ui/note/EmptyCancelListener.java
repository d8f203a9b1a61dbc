/*
 * Cancel listener that ignores both its fragment argument and the cancel event.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {

    EmptyCancelListener(SingleNoteFragment fragment) {

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }

}
