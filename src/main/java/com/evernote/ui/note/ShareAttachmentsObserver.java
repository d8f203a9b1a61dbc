/*
 * Observer that decides how sharing starts. A true value shows a one-button notice about
 * attachment files and records in preferences that the notice was shown; that button then opens
 * the publish preview through DialogClickHandler type 0. A false value opens the preview at once.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import app.ui.PreferenceHelper;

import com.obnevio.oldEverTask.R;

class ShareAttachmentsObserver implements Observer<Object> {
    final CeNoteFragment fragment;

    ShareAttachmentsObserver(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object value) {
        // Unboxing needs a non-null Boolean; a value of another type throws ClassCastException.
        if ((Boolean) value) {
            final AlertDialog dialog = new AlertDialog.Builder(this.fragment.mActivity)
                    .setMessage(R.string.note_share_attachments_type_file)
                    .setPositiveButton(R.string.got_it, new DialogClickHandler(this, 0)).create();
            dialog.show();
            PreferenceHelper.putBoolean(this.fragment.mActivity, "share_note_with_attachment_file", true);
        } else {
            this.fragment.openPublishPreview();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
