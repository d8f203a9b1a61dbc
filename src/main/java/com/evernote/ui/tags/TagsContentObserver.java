/*
 * Reacts to content changes. When the fragment's activeState is 0 it only sets contentChanged, and
 * for any other state it refreshes the list at once.
 */
package com.evernote.ui.tags;

import android.database.ContentObserver;
import android.os.Handler;

class TagsContentObserver extends ContentObserver {

    final TagsListFragment fragment;

    TagsContentObserver(TagsListFragment fragment, Handler handler){
        super(handler);
        this.fragment = fragment;
    }
    @Override
    public void onChange(boolean selfChange) {

        // either only mark the content as changed, or refresh right away
        if (this.fragment.activeState == 0) {
            this.fragment.contentChanged = true;
        }else{
            this.fragment.refreshList();
        }

    }


}
