package com.evernote.provider;

import io.reactivex.functions.Predicate;

class LinkedSearchErrorPredicate implements Predicate {

    LinkedSearchErrorPredicate(Object linkedNotebookSearch) {
    }

    /**
     * Logs an error thrown while searching in a linked notebook.
     *
     * @param throwable exception thrown from original
     * @return always true
     */
    @Override
    public boolean test(final Object throwable) throws Exception {
        // Logs the error and returns true, so every error passes the predicate.
        SearchHelper.LOG.error("searchInLinkedNotebook - exception thrown: ", ((Throwable)throwable));
        return true;
    }
}
