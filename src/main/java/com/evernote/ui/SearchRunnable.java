/*
 * Runs a search query. It parses the raw query, shows the parser's display text in the activity,
 * then applies each parsed chip in order with the same filter and local-only flag.
 */
package com.evernote.ui;

import com.evernote.ui.search.SearchChip;
import com.evernote.ui.search.SearchQueryParser;

import java.util.Iterator;

/**
 * Parses the query and applies its chips to the activity.
 */
class SearchRunnable implements Runnable {

	final SearchActivity activity;
	final String filter;
	final String query;
	final boolean localOnly;

	SearchRunnable(SearchActivity activity, String query, String filter, boolean localOnly) {
		this.activity = activity;
		this.query = query;
		this.filter = filter;
		this.localOnly = localOnly;
	}

	@Override
	public void run() {
		SearchQueryParser queryData = SearchQueryParser.parseQuery(activity.getApplicationContext(), query);
		Iterator<SearchChip> chipIterator = queryData.getTokenIterator();

		// The display text is set before any chip is applied.
		activity.setSearchText(queryData.getDisplayText(activity));
		while (chipIterator.hasNext()) {
			SearchChip chip = chipIterator.next();
			activity.applySearchChip(chip, filter, localOnly);
		}
	}
}
