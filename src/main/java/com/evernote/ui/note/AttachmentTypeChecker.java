/*
 * Emits, once per subscription, whether any of the fragment's collected attachments has a type
 * from 0 to 12 inclusive. It calls onNext a single time and never calls onComplete or onError
 * itself.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.AttachmentAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

class AttachmentTypeChecker implements ObservableOnSubscribe<Boolean> {

    final CeNoteFragment fragment;

    AttachmentTypeChecker(final CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {
        final ArrayList<Attachment> indexes = new ArrayList<Attachment>();
        final ArrayList<AttachmentAdapter.ResourceItem> fileNames = new ArrayList<AttachmentAdapter.ResourceItem>();
        // collectAttachments fills both lists, but only the attachment list is read here.
        fragment.collectAttachments(indexes, fileNames);
        boolean containsImage = false;
        for (final Attachment attachment : indexes) {
            if (attachment != null) {
                final int type = attachment.type;
                // Null entries are skipped. A type of 5 sets the flag, while -1 or 13 leave it
                // false.
                if (type >= 0) {
                    if (type <= 12) {
                        containsImage = true;
                    }
                }
            }
        }
        e.onNext(containsImage);
    }
}
