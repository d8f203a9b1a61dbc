/*
 * Reacts to a Boolean about the note's attachments by opening the share dialog for the fragment's
 * note, using this observer's share mode. When the value is true, it first shows a notice whose
 * button opens the share dialog, and it sets the share_note_with_attachment_file preference.
 * Subscription, errors and completion are all ignored.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.obnevio.oldEverTask.R;
import com.obnevio.share.dialog.ShareNoteDialog;

import io.reactivex.disposables.Disposable;
import app.ui.PreferenceHelper;
import io.reactivex.Observer;

class ShareNoteObserver implements Observer<Object> {

    final SingleNoteFragment fragment;

    final int shareMode;

    ShareNoteObserver(final SingleNoteFragment fragment,
                      final int shareMode) {
        this.fragment = fragment;
        this.shareMode = shareMode;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Object containsImage) {
        // The emitted value must be a Boolean; anything else throws ClassCastException.
        if ((Boolean) containsImage) {
            new AlertDialog.Builder(fragment.mActivity)
                    .setMessage(R.string.note_share_attachments_type_file)
                    .setPositiveButton(R.string.got_it, new ShareNoteClickListener(this))
                    .create()
                    .show();
            PreferenceHelper.putBoolean(fragment.mActivity, "share_note_with_attachment_file", true);
        } else {
            ShareNoteDialog.showShareNoteDialog(fragment.mActivity, fragment.getNoteGuid(), fragment.mNoteData.getTitle(), false, true, shareMode);
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
