/*
 * Dialog button listener whose type picks the action. Type 0 treats the target as a
 * ShareAttachmentsObserver, closes the dialog and opens the publish preview. Any other type treats
 * the target as a CeNoteFragment, logs the turn-now event, clears the pending flag and starts the
 * RTE conversion before closing. A target of the wrong class fails with a ClassCastException.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import logging.Logger2;

import java.util.Objects;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public DialogClickHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                ShareAttachmentsObserver observer = (ShareAttachmentsObserver) this.target;
                Objects.requireNonNull(observer);
                dialog.dismiss();
                observer.fragment.openPublishPreview();
                break;

            default:
                CeNoteFragment fragment = (CeNoteFragment) this.target;
                Logger2 logger = CeNoteFragment.LOG;
                fragment.trackRteEvent("click_turn_now");
                // Clears the share-once flag that "turn later" sets before converting, so the note
                // can be shared again after the conversion.
                fragment.conversionPending = false;
                fragment.startRteConversion(true, false);
                dialog.dismiss();
        }
    }
}
