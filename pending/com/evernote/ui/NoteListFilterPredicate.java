package com.evernote.ui;

import io.reactivex.functions.Predicate;

/**
 * Lets a query through only when it differs from the fragment's current search query.
 */
class NoteListFilterPredicate implements Predicate {

    final NoteListFragment.QueryWatcher outer;

    NoteListFilterPredicate(NoteListFragment.QueryWatcher ref){
        outer = ref;
    }

    @Override
    public boolean test(Object s) throws Exception {
        // Assumes a non-null query; null would throw.
        return !s.equals(outer.noteListFragment.getSearchParams().query);
    }
}
