/*
 * Forwards a click on a list row's task checkbox to the adapter's list fragment, together with the
 * note position stored in the view's tag. Untagged views are ignored, and any exception is logged,
 * such as the fragment not being a NoteListFragment.
 */
package com.evernote.ui.helper;

import android.view.View;

import com.evernote.ui.NoteListFragment;
import com.obnevio.oldEverTask.R;

class NoteClickListener implements View.OnClickListener {
    final SnippetListAdapter adapter;

    NoteClickListener(SnippetListAdapter snippetListAdapter) {
        this.adapter = snippetListAdapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        try {
            Integer num = (Integer) view.getTag(R.integer.note_position);
            if (num == null) {
                return;
            }
            ((NoteListFragment) this.adapter.getListFragment()).onTaskCheckboxClicked(view, num);
        } catch (Exception e) {
            SnippetListAdapter.log.error("fillNoteContent/onClick - exception thrown: ", e);
        }
    }
}
