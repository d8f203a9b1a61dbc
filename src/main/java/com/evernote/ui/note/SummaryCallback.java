/*
 * Receives the outcome of a summary request. A successful summary text goes to the composer's
 * createSummary, and a failure only shows a short toast. The composer field is cast to
 * RichTextComposerCe.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import app.summary.SummaryListener;

class SummaryCallback implements SummaryListener {

    final CeNoteFragment owner;

    SummaryCallback(final CeNoteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String summary) {
        ((RichTextComposerCe) owner.composer).createSummary(summary);
    }

    @Override
    public void onFailure() {
        ToastUtils.showShortResource(R.string.toast_generate_summary_failed);
    }
}
