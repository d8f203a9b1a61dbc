/*
 * Stores each incoming value as the fragment's searchQuery, then runs the account's note search on
 * it and returns that search's result.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

class NoteListSearchFunction implements Function {

    final NoteListFragment noteListFragment;

    NoteListSearchFunction(NoteListFragment ref){
        noteListFragment = ref;
    }

    @Override
    public Object apply(Object quick) throws Exception {
        // Set before searching, because NoteListFilterPredicate compares later values against it.
        noteListFragment.searchQuery = (String) quick;
        return noteListFragment.getAccount().noteSearch().search(
                noteListFragment.searchQuery);
    }
}
