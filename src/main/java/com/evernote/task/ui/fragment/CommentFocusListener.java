/*
 * Saves the text of the fragment's titleView each time the field this listener watches gains
 * focus, after recording a tracking event; losing focus does nothing.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class CommentFocusListener implements View.OnFocusChangeListener {
    final TaskDetailFragment fragment;

    CommentFocusListener(final TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            Tracker2.trackEvent("taskpage", "comment_sets", "comment_sets", null);
            // Both the view and its text are checked, so a focus change before the view is bound,
            // or with no text, saves nothing.
            if (this.fragment.titleView != null && this.fragment.titleView.getText() != null) {
                this.fragment.saveComment(this.fragment.titleView.getText().toString());
            }
        }
    }
}
