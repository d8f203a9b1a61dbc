/*
 * Unless the fragment has exited, puts a sample bulleted list into the composer: the first item is
 * the sublist dialog title and the second is empty. It then shows a dialog 200 ms later through
 * the fragment's handler.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.obnevio.oldEverTask.R;

class SublistHelpRunnable implements Runnable {
    final NewNoteFragment fragment;

    SublistHelpRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!this.fragment.mbIsExited) {
            try {
                String html = RichTextComposer.wrapEnml("<ul><li>" + this.fragment.appContext.getString(R.string.fd_sublists_dlg_title) + "</li>\n<li></li></ul>");
                NewNoteFragment.LOG.debug("showHelpDialog(): setRichText", null);
                this.fragment.composer.setRichText(html, null, null, null);
            } catch (Exception exception) {
                NewNoteFragment.LOG.error("Unable to set simple bullet", exception);
            }

            this.fragment.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SublistHelpRunnable.this.fragment.betterShowDialog(3401);
                }
            }, 200);
        }
    }
}
