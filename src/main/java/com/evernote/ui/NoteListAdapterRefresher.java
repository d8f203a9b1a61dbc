/*
 * Tells the note list's adapter that its data changed so the list rebinds its rows, and does
 * nothing when the fragment has no adapter.
 */
package com.evernote.ui;

import android.widget.BaseAdapter;

class NoteListAdapterRefresher implements Runnable {

    final NoteListFragment fragment;

    NoteListAdapterRefresher(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        BaseAdapter baseAdapter = fragment.getListAdapter();
        if (null != baseAdapter) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
