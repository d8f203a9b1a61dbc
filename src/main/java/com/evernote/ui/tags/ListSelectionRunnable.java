/*
 * Deferred task that selects a stored position in the list view reached through the controller's
 * fragment, and does nothing if that list view is already gone.
 */
package com.evernote.ui.tags;

class ListSelectionRunnable implements Runnable {
    final int position;
    final TagsListFragment.ListController owner;

    ListSelectionRunnable(TagsListFragment.ListController owner, int position){
        this.position = position;
        this.owner = owner;

    }
    @Override
    public void run() {
        if (this.owner.fragment.listView != null) {
            this.owner.fragment.listView.setSelection(this.position);
        }
    }
}
