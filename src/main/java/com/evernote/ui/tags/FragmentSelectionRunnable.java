/*
 * Deferred task that moves the fragment's list view selection to a stored position; the list view
 * must already exist when it runs.
 */
package com.evernote.ui.tags;

class FragmentSelectionRunnable implements Runnable {
    final TagsListFragment fragment;
    final int position;

    FragmentSelectionRunnable(TagsListFragment fragment, int position){

        this.position = position;
        this.fragment = fragment;

    }
    @Override
    public void run() {
        this.fragment.listView.setSelection(this.position);
    }
}
