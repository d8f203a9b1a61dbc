/*
 * Applies a validation result to a tag-name dialog. Non-null text shows the message and disables
 * the button, while null hides the message and enables the button.
 */
package com.evernote.ui;

import android.view.View;

class NoteListHintUpdater implements Runnable {

    final NoteListDialogHelper.TagNameValidator holder;
    final String text;

    NoteListHintUpdater(NoteListDialogHelper.TagNameValidator holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void run() {
        // The reference may yield null, and the views of a detached fragment are left alone, so
        // both cases return early.
        BetterFragment fragment = (EvernoteFragment) holder.fragmentRef.get();
        if (fragment == null || !fragment.isAttachedToActivity()) {
            return;
        }
        holder.resultView.setText(text);
        holder.resultView.setVisibility(null != text ? View.VISIBLE : View.INVISIBLE);
        NoteListDialogHelper.TagNameValidator viewHolder = holder;
        viewHolder.button.setEnabled(null == text);
    }
}
