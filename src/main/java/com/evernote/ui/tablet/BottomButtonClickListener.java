/*
 * Handles clicks on the bottom more-notes button, the one the activity uses in portrait: a hidden
 * button is shown again through scheduleAutoHide, then clicks alternately open and close the note
 * list.
 */
package com.evernote.ui.tablet;

import android.view.View;

class BottomButtonClickListener implements View.OnClickListener
{
    final NoteViewActivity activity;

    BottomButtonClickListener(NoteViewActivity activity){this.activity = activity;}

    @Override
    public void onClick(View v)
    {
        if (activity.moreNotesBottomButton.getVisibility() == View.GONE) {
            activity.scheduleAutoHide();
        } else if (activity.noteListRight.getVisibility() != View.VISIBLE) {
            activity.showNoteList();
        } else {
            activity.hideGallery();
        }
    }
}
