package com.evernote.ui;

import io.reactivex.functions.Function;

/**
 * Stores the incoming query on the note list fragment, then runs the account's note search for it.
 */
class NoteListSearchFunction implements Function {

    final NoteListFragment.QueryWatcher outer;

    NoteListSearchFunction(NoteListFragment.QueryWatcher ref){
        outer = ref;
    }

    @Override
    public Object apply(Object quick) throws Exception {
        // Assigned before the search, so searchQuery holds the latest query even when the search
        // throws.
        outer.noteListFragment.searchQuery = (String) quick;
        return outer.noteListFragment.getAccount().noteSearch().search(
                outer.noteListFragment.searchQuery);
    }
}
