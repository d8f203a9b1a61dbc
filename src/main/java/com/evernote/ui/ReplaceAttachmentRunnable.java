/*
 * Replaces an attachment once the note has loaded. The wait happens on the thread running this
 * task, while each UI step is posted to the fragment's handler. Dialog 3386 is shown first, and it
 * is hidden after applyReplacedAttachment has run on the handler's thread. An error id other than
 * -1 is shown as a short toast.
 */
package com.evernote.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

/**
 * Runnable used to replace an attachment.
 *
 */
class ReplaceAttachmentRunnable implements Runnable {

    final NewNoteFragment fragment;

    ReplaceAttachmentRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {

            NewNoteFragment.LOG.debug("handleReplaceAttachmentResultWhenReady() 1: Wait for note to load. countDown:" + fragment.noteLoadLatch.getCount() + "/" + fragment.resourceLoadLatch.getCount(), null);

            // The dialog is posted rather than shown directly, so it appears on the handler's
            // thread while this thread waits.
            fragment.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.showDialogWithId(3386);
                }
            });
            fragment.waitForNoteToLoad();

            NewNoteFragment.LOG.debug("handleReplaceAttachmentResultWhenReady() 2: Wait for note to load. countDown:" + fragment.noteLoadLatch.getCount() + "/" + fragment.resourceLoadLatch.getCount(), null);


            fragment.mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // -1 means no error message; any other value is a string resource for the
                    // toast.
                    int errorMessageId = fragment.applyReplacedAttachment();
                    fragment.hideProgressDialog();
                    if (errorMessageId != -1) {
                        ToastUtils.showResourceAtGravity(errorMessageId, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                    }
                }
            });
        } catch (Exception ex) {
            // An exception from the wait or from posting ends with the generic unknown-error
            // toast.
            NewNoteFragment.LOG.error("handleReplaceAttachmentResultWhenReady(): error:", ex);
            // The dialog is hidden and the toast is shown on the UI thread, through the handler.
            fragment.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.hideProgressDialog();
                    ToastUtils.showResourceAtGravity(R.string.unknown_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                }
            });
        }
    }
}
