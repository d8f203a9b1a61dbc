/*
 * Row loader for a search results fragment of DrawerTabletNoteViewActivity: when a loaded result
 * list is empty, it tells the activity the fragment is finished by passing an
 * ACTION_FRAGMENT_FINISHED intent to handleFragmentAction. A null list is ignored, and -1 is
 * returned in every case.
 */
package com.evernote.ui.tablet;

import android.content.Intent;

import com.evernote.ui.NoteListFragment;
import com.evernote.ui.helper.NoteCursorList;

class SearchResultsListener implements NoteListFragment.RowLoader {
    final DrawerTabletNoteViewActivity activity;
    final DrawerTabletNoteViewActivity.SearchResultsListLeftFragment fragment;

    SearchResultsListener(DrawerTabletNoteViewActivity activity, DrawerTabletNoteViewActivity.SearchResultsListLeftFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int noteListUpdated(NoteCursorList noteList, int position, String guidToSelect) {
        if ((noteList != null) && (noteList.getCount() == 0)) {
            activity.handleFragmentAction(fragment, new Intent("ACTION_FRAGMENT_FINISHED"));
        }
        return -1;
    }
}
