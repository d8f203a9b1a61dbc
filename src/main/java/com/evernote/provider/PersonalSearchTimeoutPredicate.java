package com.evernote.provider;

import io.reactivex.functions.Predicate;

/**
 * Always returns true after logging a timeout for personal online search.
 */
class PersonalSearchTimeoutPredicate implements Predicate {

    PersonalSearchTimeoutPredicate(Object onlineSearch) {
    }

    /**
     * Logs that personal online search results did not arrive before the timeout.
     *
     * @param ignored the error, not used
     * @return always true
     */
    @Override
    public boolean test(final Object ignored) throws Exception {
        SearchHelper.LOG.info("Cannot get personal online search results before timeout", null);
        return true;
    }

}
