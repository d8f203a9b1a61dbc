package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import summary.SummaryResultCallback;

/**
 * Inserts a generated summary into the composer, or toasts on failure.
 */
class SummaryCallback implements SummaryResultCallback {

    final CeNoteFragment.SyncCallback owner;

    SummaryCallback(final CeNoteFragment.SyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSummaryGenerated(String summary) {
        ((RichTextComposerCe) owner.fragment.mRichTextComposer).createSummary(summary);
    }

    @Override
    public void onSummaryFailed() {
        ToastUtils.showShortResource(R.string.toast_generate_summary_failed);
    }
}
