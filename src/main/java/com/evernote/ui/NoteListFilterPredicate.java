/*
 * Lets a value through only when it differs from the fragment's current searchQuery, which
 * NoteListSearchFunction sets, so a repeated query is dropped.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class NoteListFilterPredicate implements Predicate {

    final NoteListFragment noteListFragment;

    NoteListFilterPredicate(NoteListFragment ref){
        noteListFragment = ref;
    }

    @Override
    public boolean test(Object s) throws Exception {
        return !s.equals(noteListFragment.searchQuery);
    }
}
