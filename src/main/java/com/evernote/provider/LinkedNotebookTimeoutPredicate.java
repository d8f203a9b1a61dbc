package com.evernote.provider;

import io.reactivex.functions.Predicate;

class LinkedNotebookTimeoutPredicate implements Predicate {
    final String notebookName;

    LinkedNotebookTimeoutPredicate(Object linkedSearcher, String name) {
        notebookName = name;
    }

    /**
     * Logs a timeout while searching the given linked notebook.
     *
     * @param error Exception or NULL
     * @return always true
     */
    @Override
    public boolean test(final Object error) throws Exception {
        // Names the notebook in the warning so it is clear which linked notebook timed out.
        SearchHelper.LOG.warn("search all linked notebooks, timeout for " + notebookName, null);
        return true;
    }
}
