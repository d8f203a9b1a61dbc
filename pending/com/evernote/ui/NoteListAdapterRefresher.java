package com.evernote.ui;

import android.widget.BaseAdapter;

/**
 * Refreshes the note list adapter when it exists.
 */
class NoteListAdapterRefresher implements Runnable {

    final NoteListFragment.AdapterHolder adapterHolder;

    NoteListAdapterRefresher(NoteListFragment.AdapterHolder adapterHolder) {
        this.adapterHolder = adapterHolder;
    }

    @Override
    public void run() {
        BaseAdapter baseAdapter = adapterHolder.noteListFragment.noteListAdapter;
        // The adapter may still be null before the list is set up.
        if (null != baseAdapter) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
