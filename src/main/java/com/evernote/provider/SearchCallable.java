/*
 * Callable that holds a search helper, context, query, guid and database captured at construction,
 * so the online search can run later, for example on another thread.
 */
package com.evernote.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

class SearchCallable implements Callable<Object> {


    final SearchHelper.ConnectedSearchHelper searcher;
    final Context context;
    final String query;
    final String guid;
    final SQLiteDatabase database;

    SearchCallable(SearchHelper.ConnectedSearchHelper aAvoidAnonymousType, final Context context, final String query, final String guid, final SQLiteDatabase database) {
        searcher = aAvoidAnonymousType;
        this.context = context;
        this.query = query;
        this.guid = guid;
        this.database = database;
    }

    /**
     * Passes true as the fourth argument and returns whatever getOnlineSearchResult2 produces.
     */
    @Override
    public Object call() throws Exception {
        return searcher.getOnlineSearchResult2(context, query, guid, true, database);
    }
}
