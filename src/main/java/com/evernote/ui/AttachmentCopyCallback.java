/*
 * A Completable source that, on subscribe, logs a labeled tracker event with the attachment's MIME
 * type, tells the note fragment an attachment was added, and then completes.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.Attachment;

class AttachmentCopyCallback implements io.reactivex.CompletableOnSubscribe {
    final NewNoteFragment fragment;
    final Attachment attachment;

    AttachmentCopyCallback(NewNoteFragment newNoteFragment, Attachment attachment) {
        this.fragment = newNoteFragment;
        this.attachment = attachment;
    }

    @Override
    public void subscribe(io.reactivex.CompletableEmitter completable) {
        // A null attachment skips only the tracker event: the fragment is still notified and the
        // completable still completes.
        if (this.attachment != null) {
            Tracker2.trackLabeledEvent("split_test_action", "DRDNOTE_26006_DocSearchAttachCopy", "file_attached_" + this.attachment.mime);
        }
        this.fragment.onAttachmentAdded();
        completable.onComplete();
    }
}
