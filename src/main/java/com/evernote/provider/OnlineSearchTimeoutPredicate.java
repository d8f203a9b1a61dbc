package com.evernote.provider;

import io.reactivex.functions.Predicate;

class OnlineSearchTimeoutPredicate implements Predicate {


    OnlineSearchTimeoutPredicate(SearchCacheTask maybe) {
    }

    /**
     * Logs that the online network search timed out.
     *
     * @param error the Throwable that indicates timeout.
     * @return always true
     */
    @Override
    public boolean test(final Object error) throws Exception {
        // Always returns true after logging the timeout as an error.
        SearchHelper.LOG.error("Online network search timed out", ((Throwable) error));
        return true;
    }

}
