package com.evernote.provider;

import app.search.SearchResultPage;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;

/**
 * A page of a cached remote search that failed or timed out: logged, and the page comes back
 * empty, which ends the task.
 */
class SearchErrorFallback implements Function<Throwable, MaybeSource<SearchResultPage>> {
    private final SearchCacheTask task;

    SearchErrorFallback(SearchCacheTask task) {
        this.task = task;
    }

    @Override
    public MaybeSource<SearchResultPage> apply(Throwable error) {
        SearchHelper.LOG.error("remote search page failed; linkedNotebookGuid=" + task.linkedNotebookGuid, error);
        return Maybe.empty();
    }
}
