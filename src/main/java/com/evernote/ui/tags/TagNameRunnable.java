/*
 * Deferred task that asks the controller's fragment to select the tag with the stored name when it
 * runs.
 */
package com.evernote.ui.tags;

class TagNameRunnable implements Runnable {
    final String tagName;
    final TagsListFragment.ListController owner;

    TagNameRunnable(TagsListFragment.ListController owner, String tagName){
        this.owner = owner;
        this.tagName = tagName;

    }
    @Override
    public void run() {
        this.owner.fragment.selectTag(this.tagName);
    }
}
