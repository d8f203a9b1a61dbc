/*
 * Adds each shared URI/MIME pair to the note fragment as an attachment. Each URI is first checked
 * against the account's size limit, and the long that check returns is passed on to addAttachment.
 */
package com.evernote.ui;

import com.evernote.util.FileUtils;
import com.evernote.util.IntentShareHelper;

import java.util.ArrayList;

class AttachmentCopyTask implements Runnable {

    final NewNoteFragment fragment;
    final ArrayList attachments;

    AttachmentCopyTask(NewNoteFragment fragment, ArrayList attachments) {
        this.fragment = fragment;
        this.attachments = attachments;
    }

    @Override
    public void run() {
        // The attachments list is a raw ArrayList that is cast here, so every element must be a
        // UriMimePair or the loop throws ClassCastException.
        for (IntentShareHelper.UriMimePair pair : (ArrayList<IntentShareHelper.UriMimePair>) attachments) {
            // The size already in use is the sum of attachmentsSize and noteContentSize, and it is
            // read again on each pass of the loop.
            long l = FileUtils.checkUriSizeLimit(fragment.appContext, fragment.getAccount().getInfo(),
                    pair.uri, fragment.attachmentsSize + fragment.noteContentSize, true);
            fragment.addAttachment(pair.uri, 4, pair.mimeType, l);
        }
    }
}
