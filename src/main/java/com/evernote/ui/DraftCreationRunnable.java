/*
 * Creates and saves a note draft, then posts the follow-up work to the fragment's handler. An
 * exception from createDraft is logged and its text kept as the error message. The results of
 * saveDraft and isDraftSaved decide whether anything more happens. On the handler, the rich-text
 * latch is released first. Then the fragment either saves and finishes, loads the draft, or shows
 * the error and closes.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.util.ToastUtils;

class DraftCreationRunnable implements Runnable {
    final NewNoteFragment fragment;

    DraftCreationRunnable(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void run() {
        String errorMsg = null;
        try {
            this.fragment.createDraft(true);
        } catch (Exception e) {
            NewNoteFragment.LOG.error("Draft creation failure" + e.toString(), e);
            errorMsg = e.toString();
        }
        // shouldExit is true when saveDraft(false) returns false or the draft is not marked saved.
        // In that case the posted task only releases the latch and calls onDraftReady.
        final boolean shouldExit = !this.fragment.saveDraft(false) || !this.fragment.isDraftSaved();
        // Copied into a final local so the posted anonymous Runnable can read it.
        final String errorCopy = errorMsg;
        this.fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                NewNoteFragment.LOG.debug("initNewNoteFromSavedInstance(): done! rich text countDown!", null);
                // Counted down before any branch, so threads waiting on the latch are released on
                // every outcome, including a failed draft.
                DraftCreationRunnable.this.fragment.richTextLatch.countDown();
                DraftCreationRunnable.this.fragment.onDraftReady();
                if (!shouldExit) {
                    // A fragment no longer attached to its activity saves and finishes instead of
                    // updating the editor.
                    if (!DraftCreationRunnable.this.fragment.isAttachedToActivity()) {
                        DraftCreationRunnable.this.fragment.saveAndFinish(true);
                    } else if (TextUtils.isEmpty(errorCopy)) {
                        // Without a draft id there is nothing to load, so the draft is cleared and
                        // the activity closed before message 207 is sent.
                        if (DraftCreationRunnable.this.fragment.draftId == null) {
                            DraftCreationRunnable.this.fragment.clearDraft();
                            DraftCreationRunnable.this.fragment.finishActivity();
                            return;
                        }
                        DraftCreationRunnable.this.fragment.onDraftLoaded();
                        // Runs only when a source URL exists and the title field is missing or
                        // empty. A failure inside is logged, so message 207 is still sent
                        // afterwards.
                        if (!TextUtils.isEmpty(DraftCreationRunnable.this.fragment.sourceUrl) && (DraftCreationRunnable.this.fragment.titleEditText == null || TextUtils.isEmpty(DraftCreationRunnable.this.fragment.titleEditText.getText()))) {
                            // The original call (with the shared url, title and extra) is lost; the draft holds them and is loaded into the editor.
                            try {
                                DraftCreationRunnable.this.fragment.setRichTextFromNote(null);
                            } catch (Exception e) {
                                NewNoteFragment.LOG.error("Loading the shared draft failed", e);
                            }
                        }
                        DraftCreationRunnable.this.fragment.mHandler.sendEmptyMessage(207);
                    } else {
                        // Error text from createDraft is shown as a long toast that is not queued
                        // behind other toasts. The draft is then discarded and the activity
                        // closed.
                        ToastUtils.ToastBuilder toast = new ToastUtils.ToastBuilder(errorCopy, Toast.LENGTH_LONG);
                        toast.disableQueueing();
                        toast.show();
                        DraftCreationRunnable.this.fragment.clearDraft();
                        DraftCreationRunnable.this.fragment.finishActivity();
                    }
                }
            }
        });
    }
}
