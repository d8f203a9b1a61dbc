/*
 * Builds SQLite cursors for an account's note searches and search suggestions, drawing on local
 * tables, an offline search index, server search results and linked or business notebooks. Server
 * results are cached as one search_definitions row, keyed by grammar, type and
 * linked_notebook_guid with a usn, plus one search_results row per matching GUID; later searches
 * reuse that row while its usn is current. Suggestion queries are UNIONs of typed SELECTs whose
 * bind arguments are collected in a SearchQuery in the same order as their placeholders. Reactive
 * chains run on the database's scheduler and are blocked on, so callers get plain cursors, a null
 * or an empty Maybe.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.SyncService;
import com.evernote.client.UsnStore;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.PreferenceRegistry.TestPrefs;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NoteSortQueries;
import com.evernote.ui.helper.TagCursorAdapter;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.OfflineSearchUtil;
import com.evernote.util.StringUtils;

import app.account.Note;
import app.search.SearchResultPage;
import edam.TypeAheadResponse;
import edam.TypeAheadSuggestion;

import android.utils.ContextExtensionsKt;

import io.reactivex.internal.operators.flowable.FlowableToListSingle;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.internal.operators.maybe.MaybeToObservable;
import io.reactivex.internal.operators.maybe.MaybeToSingle;
import io.reactivex.internal.operators.single.SingleFlatMapMaybe;
import io.reactivex.internal.operators.single.SingleJust;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

import notebook.SyncMode;

import query.Converter;

import schedulers.DatabaseScheduler;
import schedulers.RxTimeouts;

import search.SearchType;

import io.reactivex.Single;

import app.account.SortOrder;

/**
 * Every abstract method returns a Cursor, or for linked notebooks a Maybe of one; callers get an
 * instance through forAccount and work only against this type.
 */
public abstract class SearchHelper {
	protected static final Logger2 LOG = Logger2.forClass(SearchHelper.class);

	/**
	 * A logged-in account gets a new ConnectedSearchHelper on each call, so in-flight markers such
	 * as activeSearchQuery and suggestionQuery are shared only by callers that keep the same
	 * instance. Any other account gets the shared NO_OP instance.
	 */
	public static SearchHelper forAccount(@NonNull Account account) {
		return account.isLoggedIn() ? new ConnectedSearchHelper(account.getInfo()) : NO_OP;
	}

	/**
	 * In the connected implementation most suggestion queries return type, name, query and
	 * is_business columns, and type orders the rows: 0 type-ahead, 1 recent search, 2 tag, 3
	 * notebook, 4 saved search, 5 shared notebook, 6 note.
	 */
	protected abstract Cursor queryBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase database);

	protected abstract Cursor queryBusinessTag(String tagName, String searchString, SQLiteDatabase database);

	protected abstract Cursor queryNotebook(String searchString, String notebookGuid, SQLiteDatabase database);

	protected abstract Cursor queryTag(String tagName, String searchString, SQLiteDatabase database);

	protected abstract Cursor querySavedSearches(@NonNull SQLiteDatabase database);

	protected abstract Cursor queryRecentSearches(@NonNull SQLiteDatabase database, boolean isBusiness);

	protected abstract Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase database, @Nullable String selection,
	                                                  @Nullable String[] selectionArgs);

	protected abstract Cursor querySuggestions(String searchString, String notebookGuid, String searchGrammarString,
	                                           boolean includeLinked, SQLiteDatabase database);

	protected abstract Cursor queryAllSuggestions(String searchString, String notebookGuid, String searchGrammarString,
	                                              SQLiteDatabase database);

	protected abstract Cursor queryBusinessSuggestions(String searchString, String notebookGuid,
	                                                   String searchGrammarString, SQLiteDatabase database);

	protected abstract Cursor queryShortcutSuggestions(String searchString, SQLiteDatabase database);

	protected abstract Cursor queryLinkedSuggestions(String searchString, String notebookGuid, SQLiteDatabase database);

	/**
	 * The three search methods take their trailing String parameters in different orders: search2
	 * ends with limit, database, groupBy, sortCriteria; searchAll2 with groupBy, limit, database,
	 * offset; searchBusiness with groupBy, limit, offset, database. Most are Strings, so the
	 * compiler will not catch a swapped argument.
	 */
	protected abstract Cursor search2(Context context, String search, String[] projection, String selection,
	                                  String[] selectionArgs, String sortOrder, String limit,
	                                  SQLiteDatabase database, String groupBy, String sortCriteria);

	protected abstract Cursor searchAll2(Context context, String search, String[] projection, String selection,
	                                     String[] selectionArgs, String sortOrder, String groupBy, String limit,
	                                     SQLiteDatabase database, String offset);

	protected abstract Cursor searchBusiness(Context context, String search, String[] projection, String selection,
	                                         String[] selectionArgs, String sortOrder, String groupBy, String limit,
	                                         String offset, SQLiteDatabase database);

	/**
	 * This is the only asynchronous search. It completes empty instead of returning null, which
	 * lets searchInLinked2 run several notebooks at once and simply drop those without results.
	 */
	protected abstract io.reactivex.Maybe<Cursor> searchLinkedNotebook(Context context, String search, String[] projection,
	                                                       String selection, String[] selectionArgs,
	                                                       String sortOrder, String groupBy, String limit,
	                                                       String linkedNotebookGuid, SQLiteDatabase database);

	/**
	 * Serves local suggestion SQL directly, starts background type-ahead fetches on raw threads,
	 * and answers full-text searches from cached server results, the offline index or a fresh
	 * paged server search.
	 */
	static final class ConnectedSearchHelper extends SearchHelper {
		final Account account;
		/**
		 * Its getBusinessId value is inlined into the business filters or bound as an argument in
		 * the business queries below.
		 */
		private final AccountInfo2 session;
		private final Context appContext;
		/**
		 * The tokenised text of the server search running on this instance. getOnlineSearchResult2
		 * returns null at once for an equal request while it is set, and clears it in its finally
		 * block.
		 */
		private String activeSearchQuery;
		/** Set once a linked notebook's search results have all been cached (SearchCacheTask). */
		volatile boolean needsSync;

		ConnectedSearchHelper(AccountInfo2 info) {
			this.account = info.getAccount();
			this.session = info;
			this.appContext = Evernote.getAppContext();
		}

		/**
		 * Appends the personal suggestion UNION to sq and one arg per placeholder in the order the
		 * placeholders appear in the joined SQL, so moving a SELECT means moving its arg too. With
		 * type-ahead enabled there are 8 args (escaped text, one prefix arg, six contains args);
		 * without it there are 7. For text that needs no escaping, such as re, the prefix arg is
		 * re% and the contains arg is %re%.
		 */
		private SearchQuery buildLocalSuggestionQuery(String search, SearchQuery sq, boolean ordered) {
			String escaped = HandwritingUtils.escapeLike(search);
			String searchBar;
			if (Global2.features().isAllowedFor(Evernote.getAppContext(),
					FeatureAvailabilityChecker.FeatureType.TYPE_AHEAD_SEARCH, account)) {
				searchBar = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results"
						+ " LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id"
						+ " WHERE type = " + SearchType.TYPE_AHEAD.getValue() + " AND grammar = ? AND is_business = 0";
				// The grammar is compared with =, so only type-ahead rows stored under exactly
				// this text are returned.
				sq.args.add(escaped);
			} else {
				searchBar = null;
			}
			String searchArg = escaped + "%";
			String tagArg = "%" + escaped + "%";
			// These three args fill the search_history placeholder (prefix match), then the
			// tags_table and notebooks placeholders (contains match).
			sq.args.add(searchArg);
			sq.args.add(tagArg);
			sq.args.add(tagArg);

			// getBusinessFilter is a chain of ORs, so it sits in parentheses; without them the
			// preceding ANDs would bind only to its first term and the other terms would match any
			// row.
			String sharedNotebooks = "SELECT 5 AS type, share_name AS name, guid AS query, 0 AS is_business "
					+ "FROM remote_notebooks WHERE share_name LIKE ? AND sync_mode IN (1,2) AND ("
					+ getBusinessFilter() + ")";
			// These three args belong to sharedNotebooks, saved_searches and notes, in that order.
			// They follow the placeholder order of the list joined below, not the order in which
			// the strings are declared.
			sq.args.add(tagArg);
			sq.args.add(tagArg);
			sq.args.add(tagArg);

			String daldaRo = "SELECT 6 AS type, title AS name, linked_notes.guid AS query, 0 AS is_business "
					+ "FROM linked_notes, remote_notebooks WHERE linked_notes.title LIKE ?  AND linked_notes.is_active = 1 "
					+ " AND linked_notes.linked_notebook_guid = remote_notebooks.guid AND ("
					+ getBusinessFilter() + ")";
			// This last arg fills daldaRo's title placeholder, which comes last in the union.
			sq.args.add(tagArg);

			// UNION drops rows that are identical in all four columns. Because type is part of
			// each row, a tag and a notebook with the same name both stay.
			String personal = StringUtils.joinWithSeparator(Arrays.asList(new String[]{
					searchBar == null ? "" : searchBar,
					"SELECT 1 AS type, query AS name, query AS query, 0 AS is_business FROM "
							+ "(SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ",
					"SELECT 2 AS type, name AS name, guid AS query, 0 AS is_business FROM tags_table WHERE name LIKE ? ",
					"SELECT 3 AS type, name AS name, guid AS query, 0 AS is_business FROM notebooks WHERE name LIKE ? "
							+ " AND deleted = 0 ",
					sharedNotebooks,
					"SELECT 4 AS type, name AS name, query AS query, 0 AS is_business FROM saved_searches WHERE name LIKE ? ",
					"SELECT 6 AS type, title AS name, guid AS query, 0 AS is_business FROM notes WHERE title LIKE ? "
							+ "AND is_active = 1 ",
					daldaRo}), " UNION ");

			// SQLite allows ORDER BY only after the last SELECT of a compound query, so callers
			// that chain several builders pass false and add one ORDER BY at the very end.
			if (ordered) {
				personal = personal + " ORDER BY type ASC ";
			}

			// The text is appended rather than assigned, so queryAllSuggestions can chain this
			// after buildLinkedSuggestionQuery in one SearchQuery.
			sq.query = sq.query + personal + " ";
			return sq;
		}

		/**
		 * Runs the search on the server, caches the matching note GUIDs and returns
		 * a selection over the cached results, or null on failure.
		 */
		final String getOnlineSearchResult2(Context context, String tokenisedSearchStr, String search,
		                                    boolean broadcastResult, SQLiteDatabase db) {
			// Non-public builds log the query text; public builds log only the method name.
			if (!Evernote.isPublicBuild()) {
				LOG.debug("getOnlineSearchResult()::tokenisedSearchStr=" + tokenisedSearchStr, null);
			} else {
				LOG.debug("getOnlineSearchResult()::", null);
			}

			// A request equal to the one already in flight returns null, which callers treat like
			// a failed search.
			if (tokenisedSearchStr.equals(activeSearchQuery)) {
				LOG.debug("getOnlineSearchResult()::already in progress", null);
				return null;
			}

			try {
				// The finally block clears the marker on every exit, including the early null
				// returns and any exception.
				activeSearchQuery = tokenisedSearchStr;
				// This account USN is stored with the definition. searchPersonal2 later treats the
				// cache as current while the account USN does not exceed it.
				int usn = UsnStore.getUsn(account);
				int maxUsnOfMatchingNotes = -1;
				long searchId = -1L;
				int retrieved = 0;
				int totalNotes;

				// Each pass asks for up to 200 notes starting at offset retrieved. The loop stops
				// once retrieved reaches totalNotes or a page comes back empty. For 450 matches
				// the offsets are 0, 200 and 400, retrieved becomes 200, 400 and 450, and the loop
				// ends.
				do {
					SearchResultPage localCache = (SearchResultPage) OfflineSearchUtil.networkSearch(account, false,
							SortOrder.UPDATED.getValue(), retrieved, 200, tokenisedSearchStr, null, false).blockingGet();

					// A null page returns null even on a later pass; rows from earlier pages are
					// already stored under searchId.
					if (localCache == null) {
						LOG.info("getOnlineSearchResult()::No matches returned", null);
						return null;
					}

					ContentValues contentValues = new ContentValues();

					// Only the first page creates the search_definitions row; later pages attach
					// their results to the same searchId.
					if (retrieved == 0) {
						// The searched words are joined with newlines into the words column, so
						// cat and dog are stored as "cat\ndog".
						List<String> words = localCache.getSearchedWords();
						StringBuilder sb;
						if (words != null && words.size() > 0) {
							sb = new StringBuilder();
							sb.append(words.get(0));
							for (int i = 1; i < words.size(); i++) {
								String word = words.get(i);
								sb.append("\n");
								sb.append(word);
							}

							if (!Evernote.isPublicBuild()) {
								LOG.info("networkSearch()::This was searched=" + sb.toString(), null);
							} else {
								LOG.info("networkSearch()::This was searched:", null);
							}
						} else {
							sb = null;
						}

						LOG.info("TotalNotes=" + localCache.getTotalNotes(), null);
						contentValues.put("grammar", tokenisedSearchStr);
						contentValues.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
						if (sb != null) {
							contentValues.put("words", sb.toString());
						}

						// When hasCreatedOrUpdated is true the definition gets usn 0. Cache
						// lookups require usn > 0, so that row is never reused and the same search
						// goes to the server again next time.
						if (!OfflineSearchUtil.hasCreatedOrUpdated(tokenisedSearchStr)) {
							contentValues.put("usn", Integer.valueOf(usn));
						} else {
							contentValues.put("usn", Integer.valueOf(0));
						}

						// SQLiteDatabase.insert returns -1 on failure. In that case the result
						// rows and the returned selection both use search_def_id -1.
						searchId = db.insert("search_definitions", null, contentValues);
						// Reset from -1 so the per-note maximum below starts at zero.
						maxUsnOfMatchingNotes = 0;
					}

					// retrieved counts the notes actually returned, not the requested 200, so a
					// short page still moves the offset by the right amount.
					retrieved += localCache.getNotes() == null ? 0 : localCache.getNotes().size();
					totalNotes = localCache.getTotalNotes();
					// An empty page ends paging, or the same page would be requested forever.
					if (localCache.getNotes() == null || localCache.getNotes().isEmpty()) {
						break;
					}

					List<Note> notes = localCache.getNotes();
					if (notes != null && notes.size() > 0) {
						// Each page is written in its own transaction. If an insert throws, the
						// catch only logs, and endTransaction without setTransactionSuccessful
						// rolls back that page while paging continues.
						db.beginTransaction();
						try {
							for (Note n : notes) {
								int noteUsn = n.getUpdateSequenceNum();
								if (noteUsn > maxUsnOfMatchingNotes) {
									maxUsnOfMatchingNotes = noteUsn;
								}

								contentValues.clear();
								contentValues.put("search_def_id", Long.valueOf(searchId));
								contentValues.put("guid", n.getGuid());
								db.insert("search_results", null, contentValues);
							}
							db.setTransactionSuccessful();
						} catch (Exception ex) {
							LOG.error(ex.toString(), ex);
						}
						db.endTransaction();
					}
				} while (retrieved < totalNotes);

				LOG.info("Retrieved " + totalNotes + " results.::searchId=" + searchId, null);

				// A note USN above the account USN means the server returned notes newer than the
				// local copy; here that is only logged.
				if (maxUsnOfMatchingNotes > usn) {
					LOG.info("Search has notes that are not up to date.  Starting sync", null);
					int crashCount = Evernote.svgCrashCount;
				}

				// The broadcast carries both the tokenised query and the raw text.
				// getSearchResult2 calls with false, so synchronous searches do not broadcast.
				if (broadcastResult) {
					ContextExtensionsKt.sendEvernoteBroadcast(context,
							new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED")
									.putExtra("SEARCH_QUERY", tokenisedSearchStr)
									.putExtra("SEARCH_QUERY_STRING", search));
				}

				// The returned selection embeds searchId as a quoted literal. Callers AND it onto
				// their own conditions over notes, for example notes.guid IN (...
				// search_def_id='42').
				return "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchId + "')";
			} catch (Exception e) {
				LOG.error("Error searching online", e);
				return null;
			} finally {
				activeSearchQuery = null;
			}
		}

		/**
		 * Appends the search selection to {@code sb}, using the local index when possible and the server otherwise.
		 *
		 * @return true if only the local index was used
		 */
		private boolean getSearchResult2(Context context, String tokenisedSearchStr, String search,
		                                 StringBuilder sb, SQLiteDatabase db) {
			// sb must be empty on entry, because below its emptiness decides whether to fall back
			// to the server.
			boolean offlineSearchEnabled = OfflineSearchUtil.isOfflineSearchEnabled();
			boolean fromAssetNoteServerSearch = false;

			// With offline search turned off, the server is always asked and the result is always
			// false.
			if (!offlineSearchEnabled) {
				LOG.debug("getSearchResult(): synchronous online search based on user preference", null);
				String onlineResult = getOnlineSearchResult2(context, tokenisedSearchStr, search, false, db);
				if (onlineResult != null) {
					sb.append(onlineResult);
				}
				return false;
			}

			// The offline index supplies a selection fragment or null, which the empty check below
			// treats like an empty one.
			String offlineSearchResult = OfflineSearchIndex.getOfflineSearchQuery(tokenisedSearchStr, session);
			if (offlineSearchResult != null) {
				sb.append(offlineSearchResult);
			}

			// When the index gives nothing, a synchronous server search runs and the method
			// returns false. true means only the local index was used, and searchPersonal2 then
			// also asks the server in the background.
			if (TextUtils.isEmpty(sb.toString())) {
				LOG.debug("getSearchResult(): synchronous online search", null);
				String onlineResult = getOnlineSearchResult2(context, tokenisedSearchStr, search, false, db);
				if (onlineResult != null) {
					sb.append(onlineResult);
				}
			} else {
				LOG.debug("getSearchResult(): synchronous local search only", null);
				fromAssetNoteServerSearch = true;
			}

			return fromAssetNoteServerSearch;
		}

		private io.reactivex.Maybe<Cursor> searchInLinked2(final Context context, final String search,
		                                       final String[] projection, final String selection,
		                                       final String[] selectionArgs, final String sortOrder,
		                                       final String groupBy, final String limit,
		                                       final SQLiteDatabase database) {
			// Searches every eligible remote notebook at once under one shared 2000 ms budget and
			// merges the non-empty cursors.
			LOG.debug("srch | searchInLinked() called", null);
			// Reset before each run; the filter below reads it to decide whether to broadcast.
			linkedResultsFound = false;
			final long startTime = System.currentTimeMillis();

			// Only remote notebooks that pass the business filter and use sync mode ALL or META
			// are searched.
			DataQueries.SqlQuery notebookQuery = DataQueries.queryTable("remote_notebooks").columns("guid");
			String notebookSelection = "(" + getBusinessFilter() + ") AND sync_mode IN ("
					+ SyncMode.ALL.getValue() + ", " + SyncMode.META.getValue() + ")";

			return notebookQuery.where(notebookSelection).observe(database, Converter.STRING)
					.subscribeOn(DatabaseScheduler.forDatabase(database))
					.flatMap(new io.reactivex.functions.Function() {
						@Override
						public Object apply(Object o1) throws Exception {
							String linkedNotebookGuid = (String) o1;
							// The budget is measured from startTime, so notebooks emitted later
							// get less time. A notebook emitted 1500 ms in gets 500 ms, and one
							// emitted after 2000 ms is skipped as an empty Observable.
							long timeRemaining = 2000L - (System.currentTimeMillis() - startTime);
							io.reactivex.Observable result;
							if (timeRemaining <= 0L) {
								result = io.reactivex.Observable.empty();
							} else {
								// For each notebook, empty cursors are filtered out, the Maybe is
								// bounded by the remaining time, and errors that
								// LinkedNotebookTimeoutPredicate accepts complete empty instead of
								// failing the whole stream.
								io.reactivex.Maybe linkedSearch = ConnectedSearchHelper.this.searchLinkedNotebook(context, search,
										projection, selection, selectionArgs, sortOrder, groupBy, limit,
										linkedNotebookGuid, database)
										.filter(new NonEmptyCursorPredicate(this))
										.compose(RxTimeouts.maybeTimeout(timeRemaining, TimeUnit.MILLISECONDS,
												new CursorCloser(this)))
										.onErrorComplete(new LinkedNotebookTimeoutPredicate(this, linkedNotebookGuid));
								result = linkedSearch.toObservable();
							}
							return result;
						}
					}, false, 4)
					.toList()
					.toMaybe()
					.filter(new io.reactivex.functions.Predicate() {
						@Override
						public boolean test(Object o1) throws Exception {
							List cursors = (List) o1;
							// The broadcast depends only on linkedResultsFound, not on whether the
							// list is empty.
							if (ConnectedSearchHelper.this.linkedResultsFound) {
								ContextExtensionsKt.sendEvernoteBroadcast(context,
										new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED")
												.putExtra("SEARCH_QUERY", search)
												.putExtra("SEARCH_QUERY_STRING", search));
							}

							// An empty list completes the Maybe empty, so search2 gets no linked
							// cursor instead of an empty MergeCursor.
							if (cursors.isEmpty()) {
								LOG.debug("srch | Found no results for all linked results", null);
								return false;
							}
							return true;
						}
					})
					.map(new io.reactivex.functions.Function() {
						@Override
						public Object apply(Object o1) throws Exception {
							List cursors = (List) o1;
							int size = cursors.size();
							Cursor[] cursorArray = new Cursor[size];
							LOG.debug("srch | Found and merged " + size + " total all linked results", null);
							// MergeCursor returns the rows cursor by cursor in list order, which
							// follows the order in which the notebook searches finished.
							return new MergeCursor((Cursor[]) cursors.toArray(cursorArray));
						}
					});
		}

		/**
		 * volatile because it is reset on the calling thread and read in the filter on a scheduler
		 * thread.
		 */
		volatile boolean linkedResultsFound = false;

		/**
		 * Returns at most 200 personal notes, or null when nothing matches or the USN cannot be
		 * read.
		 */
		private Cursor searchPersonal2(Context context, String search, String[] projection,
		                               String selection, String[] selectionArgs, String sortOrder,
		                               String groupBy, SQLiteDatabase db) {
			String[] queryProjection = projection;
			LOG.debug("srch | searchPersonal() called", null);
			// The lookup, any server search and the final query all run under
			// OfflineSearchIndex.LOCK, the same lock searchBusiness holds, so personal and
			// business searches run one at a time.
			synchronized (OfflineSearchIndex.LOCK) {
				int usn = -1;
				// The tokenised form is the grammar key used for the cache lookup and for any new
				// definition.
				String tokenisedSearchStr = OfflineSearchUtil.joinWords(search);
				DiagnosticsReporter.logWithSuffix(LOG, "srch | search()::Searching...",
						"for: " + search + "::selection=" + selection + "::tokenizedSearchStr" + tokenisedSearchStr);

				Cursor searchCursor = null;
				long searchId;
				try {
					LOG.debug("srch | searchPersonal() db cursor start", null);
					// The cache lookup matches personal rows (linked_notebook_guid IS NULL) of
					// SEARCH type with usn > 0, so rows stored with usn 0 are never found.
					searchCursor = db.query("search_definitions", new String[]{"_id", "usn"},
							"grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >?",
							new String[]{tokenisedSearchStr, String.valueOf(SearchType.SEARCH.getValue()),
									String.valueOf(0)},
							null, null, null);

					LOG.debug("srch | searchPersonal() db cursor done", null);

					// If several rows match, the first one returned is used.
					if (searchCursor != null && searchCursor.moveToFirst()) {
						searchId = searchCursor.getLong(searchCursor.getColumnIndex("_id"));
						usn = searchCursor.getInt(searchCursor.getColumnIndex("usn"));
					} else {
						searchId = -1L;
					}
				} finally {
					if (searchCursor != null) {
						searchCursor.close();
					}
				}

				int localUsn;
				// If the account USN cannot be read, the method gives up with null before any
				// search runs.
				try {
					localUsn = UsnStore.getUsn(account);
				} catch (Exception e) {
					return null;
				}

				StringBuilder sb = new StringBuilder();

				boolean testSkipCachedSearchResults;
				// The test preference is read only in non-public, non-beta builds, and only when
				// the cache would otherwise be used.
				if (searchId != -1L && localUsn <= usn && !Global2.features().isPublicRelease()
						&& !Global2.features().isBetaRelease()) {
					testSkipCachedSearchResults = TestPrefs.SKIP_CACHED_SEARCH_RESULTS.value();
					LOG.debug("searchPersonal(): cached search results skipped because of "
							+ "SKIP_CACHED_SEARCH_RESULTS preference", null);
				} else {
					testSkipCachedSearchResults = false;
				}

				boolean shouldDoLocalSearchOnly;
				// The cache is current while localUsn <= usn. With 120 cached, an account USN of
				// 118 reuses the row, while 125 triggers a new search.
				if (!testSkipCachedSearchResults && searchId != -1L && localUsn <= usn) {
					LOG.info("Using cached search results.", null);
					sb.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
					sb.append(searchId);
					sb.append("' )");
					// A cache hit sets false, so no background server pass follows.
					shouldDoLocalSearchOnly = false;
				} else {
					shouldDoLocalSearchOnly = getSearchResult2(context, tokenisedSearchStr, search, sb, db);
				}

				// Returning null makes the Callable in search2 complete empty instead of emitting.
				if (TextUtils.isEmpty(sb.toString())) {
					LOG.info("No results found.", null);
					return null;
				}

				// The caller's selection comes first, so its placeholders still match
				// selectionArgs. Restricted and inactive notes are always excluded.
				String fullSelection = (selection != null ? selection + " AND " : "")
						+ "notes.note_restrictions =0 AND notes.is_active =1 AND " + sb;

				String tablename;
				// rewriteProjection may switch the query to another table; notes is the default.
				// The name_string_group flag is set when the sort order contains that column.
				if (projection != null) {
					// A notebook order (the lists' notebook and reminder sorts) reads the notes' notebooks.
					ProviderQueryHelper.QueryParts query = ProviderQueryHelper.rewriteProjection(null, projection, false,
							sortOrder != null && sortOrder.contains("name_string_group"));
					queryProjection = query.projection;
					tablename = query.tableName;
					if (tablename == null) {
						tablename = "notes";
					}
				} else {
					tablename = "notes";
				}

				long nowST = System.currentTimeMillis();
				if (!Evernote.isPublicBuild()) {
					LOG.debug("search() table:" + tablename + " projection:" + Arrays.toString(queryProjection)
							+ " selection:" + fullSelection + " selectionArgs:" + Arrays.toString(selectionArgs), null);
				}

				// The limit is fixed at 200; search2 does not pass its own limit to this method.
				Cursor cursor = db.query(tablename, queryProjection, fullSelection, selectionArgs, groupBy, null,
						sortOrder, String.valueOf(200));

				LOG.debug("Actual SearchQuery took " + (System.currentTimeMillis() - nowST)
						+ "ms::isOfflineSearch=" + shouldDoLocalSearchOnly, null);

				if (cursor != null) {
					LOG.info("Found " + cursor.getCount() + " local results.", null);
				}

				// After a local-only search the server is also asked, through SearchCallable on
				// the database scheduler with a 1000 ms timeout, while this thread blocks with
				// LOCK held. Errors that PersonalSearchTimeoutPredicate accepts complete empty and
				// keep the local cursor.
				if (shouldDoLocalSearchOnly) {
					try {
						SearchCallable searchCallable = new SearchCallable(this, context, tokenisedSearchStr, search, db);
						String linkedWhere = (String) io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeFromCallable<>(searchCallable))
								.subscribeOn(DatabaseScheduler.forDatabase(db))
								.timeout(1000L, TimeUnit.MILLISECONDS)
								.onErrorComplete(new PersonalSearchTimeoutPredicate(this))
								.blockingGet();

						// A non-empty server selection replaces the local result. The old cursor
						// is closed so it does not leak.
						if (!TextUtils.isEmpty(linkedWhere)) {
							// This query keeps the caller's selection and its selectionArgs, with
							// the server selection in place of the local one.
							Cursor serverCursor = db.query(tablename, queryProjection,
									(selection != null ? selection + " AND " : "")
											+ "notes.note_restrictions =0 AND notes.is_active =1 AND " + linkedWhere,
									selectionArgs, groupBy, null, sortOrder, String.valueOf(200));
							if (cursor != null) {
								cursor.close();
							}
							cursor = serverCursor;
						}
					} catch (Throwable t) {
						if (cursor != null) {
							cursor.close();
						}
						cursor = null;
					}
				}
				return cursor;
			}
		}

		/**
		 * Synchronized on this, the same monitor as the synchronized (helper) blocks in
		 * fetchOnlineSuggestions, so the query text and business flag always change together.
		 */
		private synchronized void setSuggestionState(String query, boolean isBusiness) {
			this.suggestionQuery = query;
			this.suggestionIsBusiness = isBusiness;
		}

		/**
		 * Static with an explicit helper so the query methods' Runnables can call it on their own
		 * threads. It blocks on the network and writes type-ahead rows that the local suggestion
		 * SQL later reads.
		 */
		static void fetchOnlineSuggestions(ConnectedSearchHelper helper, Context context, String searchString,
		                                   boolean broadcast, SQLiteDatabase database, boolean isBusiness,
		                                   String categoryId, String origText, SearchType searchType) {
			// Text of a single character is skipped. Null passes the length test.
			if ((searchString == null || searchString.length() > 1)
					&& Global2.features().isAllowedFor(Evernote.getAppContext(),
					FeatureAvailabilityChecker.FeatureType.TYPE_AHEAD_SEARCH, helper.account)) {

				int usn;
				Cursor searchCursor = null;

				try {
					// Business requests are checked against the business USN, personal requests
					// against the account USN.
					usn = isBusiness ? UsnStore.getBusinessUsn(helper.account) : UsnStore.getUsn(helper.account);

					String businessFlag;
					if (isBusiness) {
						businessFlag = "1";
					} else {
						businessFlag = "0";
					}

					String where;
					String[] args;
					// Context-notebook rows are keyed by words = categoryId (the notebook GUID
					// from queryNotebook) plus grammar; other types by grammar alone. Each args
					// array follows its where clause's placeholder order.
					if (searchType == SearchType.CONTEXT_NOTEBOOK_SEARCH) {
						args = new String[]{categoryId, String.valueOf(searchType.getValue()), searchString, String.valueOf(0),
								businessFlag};
						where = "words=? AND type =? AND grammar = ? AND linked_notebook_guid IS NULL AND usn >? "
								+ "AND is_business =?";
					} else {
						args = new String[]{searchString, String.valueOf(searchType.getValue()), String.valueOf(0), businessFlag};
						where = "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?";
					}

					searchCursor = database.query("search_definitions", new String[]{"_id", "usn"}, where, args,
							null, null, null);

					if (searchCursor != null && searchCursor.moveToFirst()) {
						long searchId = searchCursor.getLong(searchCursor.getColumnIndex("_id"));
						int cachedUsn = searchCursor.getInt(searchCursor.getColumnIndex("usn"));
						// Only an exact USN match counts as current, unlike the <= test in
						// searchPersonal2, so any change in the USN leads to a new fetch.
						if (searchId != -1L && cachedUsn == usn) {
							LOG.debug("getOnlineSearchSuggestions()::use cached result", null);
							return;
						}
					}
				} catch (Exception e) {
					LOG.error("error fetching online search results", e);
					return;
				} finally {
					if (searchCursor != null) {
						searchCursor.close();
					}
				}

				// Skips the fetch when the same text and business flag are already being fetched.
				// The check and the marking happen in one synchronized block.
				synchronized (helper) {
					// The check and the marking run under one lock, so a second thread with the
					// same text and flag returns here.
					if (searchString != null && searchString.equals(helper.suggestionQuery)
							&& isBusiness == helper.suggestionIsBusiness) {
						LOG.debug("getOnlineSearchSuggestions()::already in progress for isBusiness=" + isBusiness,
								null);
						return;
					}
					helper.setSuggestionState(searchString, isBusiness);
				}

				try {

					// The network call runs outside the lock, so requests for other text can mark
					// themselves and proceed meanwhile.
					TypeAheadResponse response = OfflineSearchUtil.fetchTypeAheadSuggestions(helper.account,
							searchString, categoryId, origText, isBusiness);
					if (response != null && response.getTypeAheadSuggestions() != null
							&& response.getTypeAheadSuggestions().size() != 0) {
						// words holds categoryId for context-notebook searches, which matches
						// queryNotebook's words = notebookGuid, and the search text otherwise,
						// which matches queryTag's args.
						String searchStringCategory = searchType != SearchType.CONTEXT_NOTEBOOK_SEARCH
								? searchString : categoryId;

						ContentValues contentValues = new ContentValues();
						contentValues.put("grammar", searchString);
						contentValues.put("type", Integer.valueOf(searchType.getValue()));
						contentValues.put("usn", Integer.valueOf(usn));
						contentValues.put("words", searchStringCategory);
						contentValues.put("is_business", isBusiness ? "1" : "0");
						// Each suggestion text goes into the guid column of search_results, and
						// the suggestion queries read it back with SELECT guid AS name, guid AS
						// query.
						long searchId = database.insert("search_definitions", null, contentValues);

						List<TypeAheadSuggestion> typeAheadSuggestions = response.getTypeAheadSuggestions();
						if (typeAheadSuggestions != null && typeAheadSuggestions.size() > 0) {
							// All suggestions go in one transaction; a throwing insert is logged
							// and the whole batch rolls back.
							database.beginTransaction();
							try {
								for (TypeAheadSuggestion suggestion : typeAheadSuggestions) {
									contentValues.clear();
									contentValues.put("search_def_id", Long.valueOf(searchId));
									contentValues.put("guid", suggestion.getSuggestionText());
									database.insert("search_results", null, contentValues);
								}
								database.setTransactionSuccessful();
							} catch (Exception ex) {
								LOG.error(ex.toString(), ex);
							}
							database.endTransaction();
							// The SearchType extra is 3 for business and 2 otherwise.
							if (broadcast) {
								Intent localIntent = new Intent("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED");
								localIntent.putExtra("SEARCH_QUERY", searchString);
								localIntent.putExtra("SearchType", isBusiness ? 3 : 2);
								ContextExtensionsKt.sendEvernoteBroadcast(context, localIntent);
							}
						} else {
							LOG.debug("No results found", null);
						}
					} else {
						LOG.info("getOnlineSearchResult()::No matches returned", null);
					}
				} finally {
					// The marker is cleared only if it still belongs to this request, so a
					// different request that marked itself meanwhile keeps its marker.
					synchronized (helper) {
						if (TextUtils.equals(helper.suggestionQuery, searchString)
								&& helper.suggestionIsBusiness == isBusiness) {
							helper.setSuggestionState(null, false);
						}
					}
				}
			}
		}

		/**
		 * Guarded by this instance's monitor; null means no suggestion fetch is in flight.
		 */
		private String suggestionQuery;
		private boolean suggestionIsBusiness = false;

		/**
		 * Linked or business counterpart of buildLocalSuggestionQuery. Every branch sets
		 * is_business to the literal 1 or 0, and args are added in placeholder order. With
		 * type-ahead on, a business call adds 7 args (escaped, prefix, businessId, contains,
		 * contains, businessId, contains) and a personal call adds 5.
		 */
		private SearchQuery buildLinkedSuggestionQuery(String search, SearchQuery sq, boolean ordered,
		                                               boolean isBusiness) {
			String escaped = HandwritingUtils.escapeLike(search);
			String searchBar;
			if (Global2.features().isAllowedFor(Evernote.getAppContext(),
					FeatureAvailabilityChecker.FeatureType.TYPE_AHEAD_SEARCH, account)) {
				// Type-ahead rows are filtered on the same business flag they were stored with.
				searchBar = "SELECT 0 AS type, guid AS name, guid AS query, " + (isBusiness ? 1 : 0)
						+ " AS is_business  FROM search_results LEFT JOIN search_definitions"
						+ " ON search_definitions._id = search_results.search_def_id WHERE type = "
						+ SearchType.TYPE_AHEAD.getValue() + " AND grammar = ? AND is_business = " + (isBusiness ? 1 : 0);
				sq.args.add(escaped);
			} else {
				searchBar = null;
			}
			String containsArg = "%" + escaped + "%";
			String prefixArg = escaped + "%";

			String recentSearch = "SELECT 1 AS type, query AS name, query AS query, " + (isBusiness ? 1 : 0)
					+ " AS is_business FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated"
					+ " DESC LIMIT 3) ";
			// Recent searches use a prefix match, the other branches a contains match.
			sq.args.add(prefixArg);

			String notebookJoin;
			String tagWhere;
			if (isBusiness) {
				// The personal branch puts business_id IS NULL in the join condition, and the
				// business branch restricts business_id in the WHERE. In both, WHERE requires
				// remote_notebooks.sync_mode IN (2,1), so rows whose LEFT JOIN found no notebook
				// drop out.
				notebookJoin = " ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid";
				tagWhere = " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id= ? "
						+ "AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
			} else {
				notebookJoin = " ON (remote_notebooks.guid=linked_note_tag.linked_notebook_guid "
						+ "AND remote_notebooks.business_id IS NULL)";
				tagWhere = " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
			}

			String tags = "SELECT 2 AS type, name AS name, remote_notebooks.guid AS query, " + (isBusiness ? 1 : 0)
					+ " AS is_business  FROM linked_note_tag LEFT JOIN remote_notebooks" + notebookJoin
					+ " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t"
					+ " ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
					+ tagWhere + " GROUP BY linked_note_tag.tag_guid";
			// The business id arg precedes containsArg because business_id = ? comes before name
			// LIKE ? in tagWhere.
			if (isBusiness) {
				sq.args.add(String.valueOf(session.getBusinessId()));
			}
			sq.args.add(containsArg);

			// Here business_id is inlined, not bound, so only one arg follows for this branch.
			// Workspace backing notebooks are left out of business results.
			String notebookWhere = isBusiness
					? " LIKE ? AND sync_mode IN  (1,2) AND business_id='" + session.getBusinessId()
							+ "' AND notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)"
					: " LIKE ? AND sync_mode IN (1,2) AND remote_notebooks.business_id IS NULL";
			String sharedNotebooks = "SELECT 5 AS type, share_name AS name, guid AS query, " + (isBusiness ? 1 : 0)
					+ " AS is_business FROM remote_notebooks WHERE share_name" + notebookWhere;
			sq.args.add(containsArg);

			// notesWhere closes the parenthesis opened in daldaRo's ON clause, so the business
			// test is part of the join condition.
			String notesWhere = isBusiness
					? " AND remote_notebooks.business_id = ?) WHERE title LIKE ? AND is_active = 1"
					: " AND remote_notebooks.business_id IS NULL) WHERE title LIKE ? AND is_active = 1";
			String daldaRo = "SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, "
					+ (isBusiness ? 1 : 0) + " AS is_business FROM linked_notes JOIN remote_notebooks"
					+ " ON (linked_notes.notebook_guid = remote_notebooks.notebook_guid" + notesWhere;
			// Bound before containsArg, matching business_id = ? before title LIKE ?.
			if (isBusiness) {
				sq.args.add(String.valueOf(session.getBusinessId()));
			}
			sq.args.add(containsArg);

			// The UNION order matches the order in which args were added above. searchBar joins
			// only when type-ahead is allowed.
			String union = (searchBar == null ? "" : searchBar + " UNION ") + recentSearch + " UNION " + tags
					+ " UNION " + sharedNotebooks + " UNION " + daldaRo;
			if (ordered) {
				union = union + " ORDER BY type ASC ";
			}
			sq.query = sq.query + union + " ";
			return sq;
		}

		@NonNull
		private String getBusinessFilter() {
			int businessId = session.getBusinessId();
			return "remote_notebooks.business_id IS NULL  OR remote_notebooks.business_id = 0 "
					+ " OR remote_notebooks.business_id != " + String.valueOf(businessId);
		}

		/**
		 * Returns a copy with arg added last, for example {"a"} and g give {"a", g}; a null array
		 * gives {g}.
		 */
		private static String[] appendArg(@Nullable String[] args, String arg) {
			if (args == null) {
				return new String[]{arg};
			}
			String[] result = Arrays.copyOf(args, args.length + 1);
			result[args.length] = arg;
			return result;
		}

		@Override
		protected Cursor queryBusinessNotebook(String notebookGuid, String queryString, SQLiteDatabase db) {
			if (!Evernote.isPublicBuild()) {
				LOG.debug("queryContextSearchBusinessNotebook()::searchString=" + queryString
						+ " notebookGuid=" + notebookGuid, null);
			} else {
				LOG.debug("queryContextSearchBusinessNotebook()::", null);
			}

			ArrayList<String> args = new ArrayList<>();
			String tagSearch = queryString + "%";
			String notesearch = "%" + tagSearch;

			// Each half of the UNION binds businessId, notebookGuid and its LIKE pattern in that
			// order.
			args.add(String.valueOf(session.getBusinessId()));
			args.add(notebookGuid);
			args.add(tagSearch);
			args.add(String.valueOf(session.getBusinessId()));
			args.add(notebookGuid);
			args.add(notesearch);

			String[] myArray = new String[args.size()];
			args.toArray(myArray);
			return db.rawQuery("SELECT 2 AS type, linked_tags_table.name AS name, linked_tags_table.guid AS query, "
							+ "1 AS is_business  FROM linked_note_tag JOIN linked_notes ON (linked_note_tag.note_guid="
							+ "linked_notes.guid) JOIN remote_notebooks ON (remote_notebooks.guid="
							+ "linked_notes.linked_notebook_guid) JOIN linked_tags_table ON (linked_tags_table.guid="
							+ "linked_note_tag.tag_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND "
							+ "remote_notebooks.business_id = ? AND remote_notebooks.notebook_guid = ? AND "
							+ "linked_tags_table.name LIKE ? GROUP BY linked_tags_table.name UNION SELECT 6 AS type, "
							+ "linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business FROM "
							+ "remote_notebooks JOIN linked_notes ON (linked_notes.linked_notebook_guid="
							+ "remote_notebooks.guid) WHERE remote_notebooks.sync_mode IN(2,1) AND "
							+ "remote_notebooks.business_id = ? AND remote_notebooks.notebook_guid = ? AND "
							+ "linked_notes.title LIKE ? AND linked_notes.is_active =1  ORDER BY type ASC",
					myArray);
		}

		@Override
		protected Cursor queryBusinessTag(String tagName, String searchGrammarString, SQLiteDatabase db) {
			if (!Evernote.isPublicBuild()) {
				LOG.debug("queryContextSearchBusinessTag()::searchString=" + searchGrammarString
						+ " tag=" + tagName, null);
			} else {
				LOG.debug("queryContextSearchBusinessTag()::", null);
			}

			ArrayList<String> args = new ArrayList<>();
			String tagSearch = "%" + (searchGrammarString + "%");

			args.add(String.valueOf(session.getBusinessId()));
			args.add(tagName);
			args.add(tagSearch);
			args.add(String.valueOf(session.getBusinessId()));
			args.add(tagName);
			args.add(tagSearch);

			String[] myArray = new String[args.size()];
			args.toArray(myArray);
			return db.rawQuery("SELECT 3 AS type, remote_notebooks.share_name AS name, remote_notebooks.guid AS query, "
							+ "1 AS is_business FROM remote_notebooks JOIN linked_notes ON (remote_notebooks.guid="
							+ "linked_notes.notebook_guid) JOIN linked_note_tag ON (linked_notes.guid="
							+ "linked_note_tag.note_guid) JOIN linked_tags_table ON (linked_tags_table.guid="
							+ "linked_note_tag.tag_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND "
							+ "remote_notebooks.business_id = ? AND linked_tags_table.name = ? AND "
							+ "remote_notebooks.share_name LIKE ? GROUP BY name UNION SELECT 6 AS type, "
							+ "linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business FROM "
							+ "linked_tags_table JOIN linked_note_tag ON (linked_note_tag.tag_guid="
							+ "linked_tags_table.guid) JOIN linked_notes ON (linked_notes.guid="
							+ "linked_note_tag.note_guid) JOIN remote_notebooks ON (remote_notebooks.guid="
							+ "linked_notes.linked_notebook_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND "
							+ "remote_notebooks.business_id = ? AND linked_tags_table.name = ? AND "
							+ "linked_notes.is_active =1 AND linked_notes.title LIKE ? GROUP BY name ORDER BY type ASC",
					myArray);
		}

		/**
		 * Given a query and notebook get context suggestions
		 *
		 * @param queryString The original search query
		 * @param notebookGuid The notebook GUID to search in
		 */
		@Override
		protected Cursor queryNotebook(final String queryString, final String notebookGuid, final SQLiteDatabase db) {
			// The LIKE pattern is built from the escaped query text; the type-ahead lookup below
			// binds the raw text.
			ArrayList<String> args = new ArrayList<>();
			String tagSearch = "%" + HandwritingUtils.escapeLike(queryString) + "%";

			String associatedNotesSearchSection;
			if (Global2.features().isAllowedFor(Evernote.getAppContext(),
					FeatureAvailabilityChecker.FeatureType.TYPE_AHEAD_SEARCH, account)) {
				// The background fetch runs beside the local query below, so the first cursor may
				// lack fresh type-ahead rows. The fetch broadcasts once it stores them.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ConnectedSearchHelper helper = ConnectedSearchHelper.this;
						fetchOnlineSuggestions(helper, helper.appContext, queryString, true, db, false, notebookGuid,
								null, SearchType.CONTEXT_NOTEBOOK_SEARCH);
					}
				}).start();

				associatedNotesSearchSection = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business "
						+ " FROM search_results LEFT JOIN search_definitions ON search_definitions._id = "
						+ "search_results.search_def_id WHERE type = " + SearchType.CONTEXT_NOTEBOOK_SEARCH.getValue()
						+ " AND grammar = ? AND words = ? AND is_business = 0";
				// grammar and words are bound to the raw query text and notebookGuid, the same
				// values fetchOnlineSuggestions stores for CONTEXT_NOTEBOOK_SEARCH.
				args.add(queryString);
				args.add(notebookGuid);
			} else {
				associatedNotesSearchSection = null;
			}

			// The rest bind notebookGuid and the contains pattern once for the tag SELECT, then
			// again for the note SELECT.
			args.add(notebookGuid);
			args.add(tagSearch);
			args.add(notebookGuid);
			args.add(tagSearch);

			String conditions = (associatedNotesSearchSection == null ? "" : associatedNotesSearchSection + " UNION ")
					+ "SELECT 2 AS type, tags_table.name AS name, tags_table.guid AS query, 0 AS is_business  FROM "
					+ "note_tag JOIN notes ON (note_tag.note_guid=notes.guid) JOIN notebooks ON (notebooks.guid="
					+ "notes.notebook_guid) JOIN tags_table ON (tags_table.guid=note_tag.tag_guid) WHERE "
					+ "notebooks.guid = ? AND tags_table.name LIKE ? GROUP BY tags_table.name"
					+ " UNION "
					+ "SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business FROM notebooks "
					+ "JOIN notes ON (notes.notebook_guid=notebooks.guid) WHERE notebooks.guid = ? AND notes.title "
					+ "LIKE ? AND is_active =1 "
					+ " ORDER BY type ASC";

			String[] myArray = new String[args.size()];
			args.toArray(myArray);
			return db.rawQuery(conditions, myArray);
		}

		@Override
		protected Cursor queryTag(String tagName, final String queryString, final SQLiteDatabase db) {
			// Returns notebooks (type 3) that hold notes with the exact tag name and active notes
			// (type 6) with that tag, plus cached type-ahead rows when the feature is allowed.
			boolean publicBuild = Evernote.isPublicBuild();
			String associatedNotesSearchSection = null;
			if (!publicBuild) {
				LOG.debug("queryContextSearchTag()::searchString=" + queryString + " tag=" + tagName, null);
			} else {
				LOG.debug("queryContextSearchTag()::", null);
			}

			ArrayList<String> args = new ArrayList<>();
			String notebookSearch = "%" + (queryString + "%");
			// Tag context sent with the background fetch, for example tag:"Work". The cached rows
			// store the query text in words, so the lookup matches words to the query text.
			final String tagId = "tag:\"" + tagName + "\"";
			if (Global2.features().isAllowedFor(Evernote.getAppContext(),
					FeatureAvailabilityChecker.FeatureType.TYPE_AHEAD_SEARCH, account)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						fetchOnlineSuggestions(ConnectedSearchHelper.this, Evernote.getAppContext(), queryString, true,
								db, false, null, tagId, SearchType.CONTEXT_TAG_SEARCH);
					}
				}).start();
				associatedNotesSearchSection = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM "
						+ "search_results LEFT JOIN search_definitions ON search_definitions._id = "
						+ "search_results.search_def_id WHERE type = " + SearchType.CONTEXT_TAG_SEARCH.getValue()
						+ " AND grammar = ? AND words = ? AND is_business = 0";
				args.add(queryString);
				args.add(queryString);
			}

			// Each remaining SELECT binds the exact tag name, then the contains pattern for
			// notebook names or note titles.
			args.add(tagName);
			args.add(notebookSearch);
			args.add(tagName);
			args.add(notebookSearch);

			String conditions = (associatedNotesSearchSection == null ? "" : associatedNotesSearchSection + " UNION ")
					+ "SELECT 3 AS type, notebooks.name AS name, notebooks.guid AS query, 0 AS is_business FROM "
					+ "notebooks JOIN notes ON (notebooks.guid=notes.notebook_guid) JOIN note_tag ON (notes.guid="
					+ "note_tag.note_guid) JOIN tags_table ON (tags_table.guid=note_tag.tag_guid) WHERE "
					+ "tags_table.name = ? AND notebooks.name LIKE ? GROUP BY name"
					+ " UNION "
					+ "SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business FROM tags_table "
					+ "JOIN note_tag ON (note_tag.tag_guid=tags_table.guid) JOIN notes ON (notes.guid="
					+ "note_tag.note_guid) WHERE tags_table.name = ? AND notes.is_active=1 AND notes.title LIKE ? "
					+ "GROUP BY name"
					+ " ORDER BY type ASC";

			String[] myArray = new String[args.size()];
			args.toArray(myArray);
			return db.rawQuery(conditions, myArray);
		}

		@Override
		protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
			return db.rawQuery(" SELECT 4 AS type, name AS name, query AS query, guid AS guid FROM saved_searches "
					+ "WHERE is_personal_linked_notebooks=1  OR (is_include_account=1 AND is_business=0 AND "
					+ "is_personal_linked_notebooks=0)", null);
		}

		@Override
		protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean forBusiness) {
			// Merges the personal history rows with that business flag and the linked history of
			// notebooks on the same side (business_id > 0, or 0 or NULL). GROUP BY query collapses
			// repeated text, and the three most recently updated remain.
			String query = "SELECT type, name, query FROM (SELECT 1 AS type, query AS name, query AS query, updated "
					+ "FROM search_history WHERE is_business = " + (forBusiness ? 1 : 0)
					+ " UNION SELECT " + 1 + " AS type, "
					+ "query AS name, query AS query, "
					+ "updated FROM linked_search_history WHERE "
					+ "linked_notebook_guid IN (SELECT guid FROM "
					+ "remote_notebooks"
					+ " WHERE "
					+ (forBusiness ? "business_id > 0))" : "business_id = 0 OR business_id IS NULL))")
					+ " GROUP BY query ORDER BY "
					+ "updated DESC limit 3";
			return db.rawQuery(query, null);
		}

		@Override
		protected Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String selection,
		                                         @Nullable String[] selectionArgs) {
			StringBuilder select = new StringBuilder();
			select.append(" SELECT ");
			select.append(4);
			select.append(" AS type, ");
			select.append("name AS name, ");
			select.append("query AS query, guid AS guid");
			select.append(" FROM saved_searches");
			if (selection != null) {
				select.append(" WHERE ");
				select.append(selection);
			}
			return db.rawQuery(select.toString(), selectionArgs);
		}

		@Override
		protected Cursor querySuggestions(final String search, final String notebookGuid, String searchGrammarString,
		                                  boolean includeLinked, final SQLiteDatabase db) {
			// Searches with no text return before any background fetch starts.
			DiagnosticsReporter.logWithSuffix(LOG, "srch | querySearchSuggestions()", "searchString=" + search
					+ " notebookGuid=" + notebookGuid + " searchGrammarString=" + searchGrammarString);

			// query for no value: show search history and saved searches
			if (TextUtils.isEmpty(search)) {
				// The limit sits inside a subquery, so it caps only the history rows (five
				// newest); every saved search is added.
				return db.rawQuery("SELECT * FROM (SELECT 1 AS type, query AS name, query AS query FROM search_history "
						+ "ORDER BY updated DESC limit 5) UNION SELECT 4 AS type, name AS name, query AS query FROM "
						+ "saved_searches", null);
			}
			if (!TextUtils.isEmpty(searchGrammarString)) {
				// Each yx$xy in the grammar string is replaced with a slash before it is used in
				// queries or sent with the fetch.
				searchGrammarString = searchGrammarString.replace("yx$xy", "/");
			}
			if (Global2.features().isAllowedFor(Evernote.getAppContext(),
					FeatureAvailabilityChecker.FeatureType.TYPE_AHEAD_SEARCH, account)) {
				final String searchGrammarStringFinal = searchGrammarString;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The thread tests for null while the branch below tests for emptiness, so
						// an empty notebookGuid or grammar string requests CONTEXT_SEARCH yet
						// still builds the local query.
						SearchType searchTypeInThread = notebookGuid == null && searchGrammarStringFinal == null
								? SearchType.TYPE_AHEAD : SearchType.CONTEXT_SEARCH;
						ConnectedSearchHelper helper = ConnectedSearchHelper.this;
						fetchOnlineSuggestions(helper, helper.appContext, search, true, db, false, notebookGuid,
								searchGrammarStringFinal, searchTypeInThread);
					}
				}).start();
			}
			SearchQuery sq = new SearchQuery();
			// Without grammar or notebook the local UNION is used, ordered by type. Otherwise
			// OfflineSearchUtil builds the context query, and includeLinked decides whether linked
			// notebooks are covered.
			if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
				buildLocalSuggestionQuery(search, sq, true);
			} else {
				sq = OfflineSearchUtil.getOfflineSearchQuery(account, search, notebookGuid, searchGrammarString, false,
						includeLinked, true);
			}
			return db.rawQuery(sq.query, sq.argsArray());
		}

		@Override
		protected Cursor queryAllSuggestions(String search, String notebookGuid, String searchGrammarString,
		                                     SQLiteDatabase db) {
			// Unlike querySuggestions, this starts no type-ahead fetch and reads only rows already
			// stored.
			SearchQuery sq = new SearchQuery();

			if (!TextUtils.isEmpty(searchGrammarString)) {
				searchGrammarString = searchGrammarString.replace("yx$xy", "/");
			}

			// Three builders append to one SearchQuery: business linked, personal linked, then
			// local. Each is unordered and args accumulate in the same order, so a single ORDER BY
			// at the end sorts the whole union.
			if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
				buildLinkedSuggestionQuery(search, sq, false, true);
				sq.query = sq.query + " UNION ";
				buildLinkedSuggestionQuery(search, sq, false, false);
				sq.query = sq.query + " UNION ";
				buildLocalSuggestionQuery(search, sq, false);
				sq.query = sq.query + " ORDER BY type ASC";
			} else {
				// With context, the personal, business and linked offline queries are unioned.
				// Each one's args are appended right after its SQL, so positions stay aligned.
				sq = OfflineSearchUtil.getOfflineSearchQuery(account, search, notebookGuid, searchGrammarString, false,
						false, false);
				if (Global2.features().isQueryLoggingEnabled()) {
					LOG.debug("Personal Query:" + sq.query, null);
				}

				sq.query = sq.query + " UNION ";
				SearchQuery sqBusiness = OfflineSearchUtil.getOfflineSearchQuery(account, search, notebookGuid,
						searchGrammarString, true, false, false);
				sq.query = sq.query + sqBusiness.query;
				sq.args.addAll(sqBusiness.args);

				if (Global2.features().isQueryLoggingEnabled()) {
					LOG.debug("Business Query:" + sq.query, null);
				}

				sq.query = sq.query + " UNION ";
				SearchQuery sqLinked = OfflineSearchUtil.getOfflineSearchQuery(account, search, notebookGuid,
						searchGrammarString, false, true, false);
				sq.query = sq.query + sqLinked.query + " ORDER BY type ASC";
				sq.args.addAll(sqLinked.args);

				if (Global2.features().isQueryLoggingEnabled()) {
					LOG.debug("Linked Query:" + sq.query, null);
				}
			}

			return db.rawQuery(sq.query, sq.argsArray());
		}

		@Override
		protected Cursor queryBusinessSuggestions(final String search, final String notebookGuid,
		                                          String searchGrammarString, final SQLiteDatabase db) {
			DiagnosticsReporter.logWithSuffix(LOG, "querySearchSuggestionsBusiness()", "searchString=" + search);
			if (!TextUtils.isEmpty(searchGrammarString)) {
				searchGrammarString = searchGrammarString.replace("yx$xy", "/");
			}
			if (Global2.features().isAllowedFor(Evernote.getAppContext(),
					FeatureAvailabilityChecker.FeatureType.TYPE_AHEAD_SEARCH, account)) {
				final String searchGrammarStringFinal = searchGrammarString;
				new Thread(new Runnable() {
					@Override
					public void run() {
						ConnectedSearchHelper helper = ConnectedSearchHelper.this;
						fetchOnlineSuggestions(helper, helper.appContext, search, true, db, true, notebookGuid,
								searchGrammarStringFinal, SearchType.TYPE_AHEAD);
					}
				}).start();
			}
			SearchQuery sq = new SearchQuery();
			if (TextUtils.isEmpty(searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
				buildLinkedSuggestionQuery(search, sq, true, true);
			} else {
				sq = OfflineSearchUtil.getOfflineSearchQuery(account, search, notebookGuid, searchGrammarString, true,
						false, true);
			}
			return db.rawQuery(sq.query, sq.argsArray());
		}

		@Override
		protected Cursor queryShortcutSuggestions(String search, SQLiteDatabase db) {
			// The words plus a trailing * are turned into a condition by appendOfflineSQLQuery and
			// inlined into the notes branch; the second builder passed to it is not read.
			String fastQuerySearchString = OfflineSearchUtil.joinWords(search + "*");
			String likesearch = "%" + HandwritingUtils.escapeLike(search) + "%";
			StringBuilder inq = new StringBuilder("");
			OfflineSearchIndex.appendOfflineSQLQuery(fastQuerySearchString, inq, new StringBuilder(""));
			// Rows use the suggestion columns of the Android search framework: notes sort first
			// (what_order 1), then tags, then notebooks, each by text. The five args alternate
			// icon URI and contains pattern in placeholder order.
			return db.rawQuery("SELECT '3' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, "
							+ "'notebook:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 "
							+ "FROM notebooks WHERE name LIKE ? UNION SELECT '2' AS what_order, '_-1' as "
							+ "suggest_shortcut_id,name AS suggest_text_1, 'tag:\"' || name || '\"' AS "
							+ "suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM tags_table WHERE name LIKE ? "
							+ "UNION SELECT '1' AS what_order, '_-1' as suggest_shortcut_id,title AS suggest_text_1, "
							+ "guid AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notes WHERE "
							+ "is_active = 1 AND " + inq.toString()
							+ " ORDER BY what_order, suggest_text_1 COLLATE LOCALIZED ASC",
					new String[]{"android.resource://com.evernote/2131231150", likesearch,
							"android.resource://com.evernote/2131231151", likesearch,
							"android.resource://com.evernote/2131231149"});
		}

		@Override
		protected Cursor queryLinkedSuggestions(String search, String notebookGuid, SQLiteDatabase db) {
			// Same as querySuggestions with includeLinked true and no grammar string.
			LOG.debug("srch | querySearchSuggestionsLinked() called", null);
			return querySuggestions(search, notebookGuid, null, true, db);
		}

		@Override
		protected Cursor search2(@NonNull final Context context, @NonNull final String search,
		                         @Nullable final String[] projection, @Nullable final String selection,
		                         @Nullable final String[] selectionArgs, @Nullable final String sortOrder,
		                         @Nullable final String limit, @NonNull final SQLiteDatabase database,
		                         @Nullable final String groupBy, @Nullable String sortCriteria) {
			// Runs personal and linked searches together and returns null, one cursor or a
			// MergeCursor of both.
			String linkedSortOrder = sortOrder;
			LOG.debug("srch | search() called", null);

			// The personal search is deferred into a Callable. It runs on the database scheduler
			// when the merge subscribes; a null result or any error completes empty.
			Callable<Cursor> personalCallback = new Callable<Cursor>() {
				@Override
				public Cursor call() throws Exception {
					return searchPersonal2(context, search, projection, selection, selectionArgs, sortOrder, groupBy,
							database);
				}
			};

			io.reactivex.Maybe personalSearch = io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeFromCallable<>(personalCallback))
					.subscribeOn(DatabaseScheduler.forDatabase(database))
					.onErrorComplete();

			String[] sortOrderProjection;
			// Grouped lists take their linked sort order and projection from the SortCriteria
			// named by sortCriteria. An unknown or null name leaves the projection null, and then
			// the linked search is skipped.
			if (groupBy != null) {
				NoteSortQueries.SortQuery sortQuery = null;
				if (sortCriteria != null) {
					for (NoteCursorList.SortCriteria criteria : NoteCursorList.SortCriteria.values()) {
						if (criteria.toString().equals(sortCriteria)) {
							sortQuery = NoteSortQueries.buildSortQuery(true, criteria);
							break;
						}
					}
				}
				if (sortQuery != null) {
					linkedSortOrder = sortQuery.sortOrder;
					sortOrderProjection = sortQuery.columns;
				} else {
					LOG.warn(" Projection info for group by is null", null);
					sortOrderProjection = null;
				}
			} else {
				// Ungrouped lists use the tag projection and translate the personal sort string
				// into its linked form by finding the criteria whose personal order equals
				// sortOrder. If none matches, sortOrder is used unchanged.
				sortOrderProjection = new TagCursorAdapter.TagProjection().getColumns();
				// If sortOrder equals the linked size order, the linked search falls back to the
				// updated-date order.
				if (!NoteSortQueries.getSortOrder(NoteCursorList.SortCriteria.BY_NOTE_SIZE, true).equals(sortOrder)) {
					for (NoteCursorList.SortCriteria criteria : NoteCursorList.SortCriteria.values()) {
						String selectionString = NoteSortQueries.getSortOrder(criteria, false);
						if (selectionString != null && selectionString.equals(sortOrder)) {
							linkedSortOrder = NoteSortQueries.getSortOrder(criteria, true);
							break;
						}
					}
				} else {
					LOG.warn("LinkedCursorThread/run - sorting by size on linked query; defaulting to sorting by "
							+ "recently updated", null);
					linkedSortOrder = NoteSortQueries.getSortOrder(NoteCursorList.SortCriteria.BY_DATE_UPDATED_91, true);
				}
			}

			io.reactivex.Maybe linkedResults;
			// A search containing notebook: runs only the personal search.
			if (!search.contains("notebook:") && sortOrderProjection != null) {
				linkedResults = searchInLinked2(context, search, sortOrderProjection, selection, selectionArgs,
						linkedSortOrder, groupBy, limit, database);
			} else {
				linkedResults = io.reactivex.Maybe.empty();
			}
			linkedResults.onErrorComplete();

			// merge subscribes to both at once and lists the cursors as they complete. blockingGet
			// holds the caller until both finish.
			io.reactivex.Flowable flow = io.reactivex.Maybe.merge(personalSearch, linkedResults);
			List cursors = (List) io.reactivex.plugins.RxJavaPlugins.onAssembly(new FlowableToListSingle<>(flow)).blockingGet();
			int size = cursors.size();
			// No cursors give null, one is returned as is, two are combined.
			if (size != 0) {
				if (size != 1) {
					MergeCursor combinedCursor = new MergeCursor((Cursor[]) cursors.toArray(new Cursor[cursors.size()]));
					LOG.debug("srch | Found and merged " + combinedCursor.getCount()
							+ " total personal + linked search results", null);
					return combinedCursor;
				}
				Cursor cursor = (Cursor) cursors.get(0);
				LOG.debug("srch | Found and merged " + cursor.getCount()
						+ " total personal + linked search timed out or cursor was null", null);
				return cursor;
			}
			LOG.debug("srch | No cursors returned", null);
			return null;
		}

		/* Concatenates the search results of the current user's own notes, business notes and
		linked notebooks that have been added to the account.
		 */
		@Override
		protected Cursor searchAll2(Context context, String search, String[] projection,
		                            String selection, String[] selectionArgs,
		                            String sortOrder, String groupBy, String limit,
		                            SQLiteDatabase database, String offset) {
			// Runs the personal, business and linked searches one after another and joins them in
			// that order.
			LOG.debug("srch | searchAll() called", null);
			Cursor[] linkCursorArray = new Cursor[3];

			// The personal search keeps the caller's projection and ignores limit and offset.
			// Business and linked use the tag projection.
			Cursor personal = searchPersonal2(context, search, projection, selection, selectionArgs, sortOrder, groupBy,
					database);
			String[] searchProjection = new TagCursorAdapter.TagProjection().getColumns();
			Cursor business = searchBusiness(context, search, searchProjection, selection, selectionArgs,
					sortOrder, groupBy, limit, offset, database);
			// blockingGet returns null when the linked Maybe completes empty.
			Cursor linked = (Cursor) searchInLinked2(context, search, searchProjection, selection, selectionArgs,
					sortOrder, groupBy, limit, database).onErrorComplete().blockingGet();

			linkCursorArray[0] = personal;
			linkCursorArray[1] = business;
			linkCursorArray[2] = linked;
			// MergeCursor skips null entries, so a branch that found nothing adds no rows instead
			// of failing.
			MergeCursor combinedCursor = new MergeCursor(linkCursorArray);

			LOG.debug("srch | Found and merged " + combinedCursor.getCount() + " total all search results", null);
			return combinedCursor;
		}

		/* Search results from business notebooks only. */
		@Override
		protected Cursor searchBusiness(Context context, String search, String[] projection,
		                                String selection, String[] selectionArgs,
		                                String sortOrder, String groupBy, String limit,
		                                String offset, SQLiteDatabase database) {
			String[] queryProjection = projection;
			// Holds the same lock as searchPersonal2, from the cache lookup through the final
			// query.
			synchronized (OfflineSearchIndex.LOCK) {
				DiagnosticsReporter.logWithSuffix(LOG, "srch | searchInBusiness()", "for: " + search);

				// Business results are cached under a fixed linked_notebook_guid value. Any row
				// with usn > 0 counts as a hit; no USN comparison follows.
				Cursor c = database.query("search_definitions", new String[]{"_id", "usn"},
						"grammar=? AND type=? AND linked_notebook_guid =? AND usn >?",
						new String[]{search, String.valueOf(SearchType.SEARCH.getValue()),
								"LINKED_NOTEBOOK_GUID_BUSINESS", String.valueOf(0)},
						null, null, null);

				int usn;
				Long searchId;
				if (c != null) {
					try {
						if (c.moveToFirst()) {
							searchId = c.getLong(c.getColumnIndex("_id"));
							usn = c.getInt(c.getColumnIndex("usn"));
						} else {
							searchId = null;
							usn = 0;
						}
					} finally {
						c.close();
					}
				} else {
					searchId = null;
					usn = 0;
				}

				boolean testSkipCachedSearchResults;
				if (searchId != null && !Global2.features().isPublicRelease()
						&& !Global2.features().isBetaRelease()) {
					testSkipCachedSearchResults = TestPrefs.SKIP_CACHED_SEARCH_RESULTS.value();
					LOG.debug("searchInBusiness(): cached search results skipped because of "
							+ "SKIP_CACHED_SEARCH_RESULTS preference", null);
				} else {
					testSkipCachedSearchResults = false;
				}

				if (!testSkipCachedSearchResults && searchId != null) {
					LOG.info("Using cached search results.", null);
				} else {
					// With no cached results and no network, active linked_notes are filtered by
					// OfflineSearchIndex.daldaRoFilter and nothing is cached.
					if (NetworkUtils.isNetworkUnavailable(context)) {
						String lq = OfflineSearchIndex.daldaRoFilter(search);
						SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
						qb.appendWhere("linked_notes.is_active=1");
						qb.setTables("linked_notes");
						Cursor cursor = database.rawQuery(qb.buildQuery(
								projection != null ? ProviderQueryHelper.rewriteProjection(qb, projection, true).projection
										: queryProjection,
								selection != null ? selection + " AND " + lq : lq, groupBy, null, sortOrder, limit),
								selectionArgs);
						if (cursor != null) {
							LOG.info("Found " + cursor.getCount() + " local results.", null);
						}
						return cursor;
					}

					int retrieved = 0;
					int totalNotes;
					do {
						// Pages through results in the same way as getOnlineSearchResult2, 200 at
						// a time from offset retrieved.
						SearchResultPage localCache = (SearchResultPage) OfflineSearchUtil.networkSearch(account, false,
								SortOrder.UPDATED.getValue(), retrieved, 200, search, null, true).blockingGet();
						// A null page returns null even after earlier pages are stored; no cursor
						// is built.
						if (localCache == null) {
							return null;
						}

						ContentValues contentValues = new ContentValues();

						if (retrieved == 0) {
							List<String> words = localCache.getSearchedWords();
							StringBuilder sb;
							if (words != null && words.size() > 0) {
								sb = new StringBuilder();
								sb.append(words.get(0));
								for (int i = 1; i < words.size(); i++) {
									String word = words.get(i);
									sb.append("\n");
									sb.append(word);
								}
							} else {
								sb = null;
							}

							contentValues.put("grammar", search);
							contentValues.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
							// Stores usn 1, or 0 when hasCreatedOrUpdated is true. A 0 row is
							// missed by the lookup above, so the same search is fetched again next
							// time.
							if (!OfflineSearchUtil.hasCreatedOrUpdated(search)) {
								contentValues.put("usn", Integer.valueOf(1));
							} else {
								contentValues.put("usn", Integer.valueOf(0));
							}
							contentValues.put("linked_notebook_guid", "LINKED_NOTEBOOK_GUID_BUSINESS");
							if (sb != null) {
								contentValues.put("words", sb.toString());
							}
							searchId = database.insert("search_definitions", null, contentValues);
							usn = 0;
						}

						retrieved += localCache.getNotes() == null ? 0 : localCache.getNotes().size();
						totalNotes = localCache.getTotalNotes();
						// An empty page ends paging, or the same page would be requested forever.
						if (localCache.getNotes() == null || localCache.getNotes().isEmpty()) {
							break;
						}

						List<Note> notes = localCache.getNotes();
						if (notes != null && notes.size() > 0) {
							database.beginTransaction();
							try {
								for (Note n : notes) {
									int noteUsn = n.getUpdateSequenceNum();
									if (noteUsn > usn) {
										usn = noteUsn;
									}

									contentValues.clear();
									contentValues.put("search_def_id", searchId);
									contentValues.put("guid", n.getGuid());
									database.insert("search_results", null, contentValues);
								}
								database.setTransactionSuccessful();
							} catch (Exception ex) {
								LOG.error(ex.toString(), ex);
							}
							database.endTransaction();
						}
					} while (retrieved < totalNotes);

					LOG.info("srch searchInBusiness()::Retrieved " + totalNotes + " results.", null);
				}

				// searchId is the cached id on a hit, or the id just inserted.
				String searchSelection = "SELECT guid FROM search_results WHERE search_def_id='" + searchId + "'";
				String fullSelection = selection == null
						? "linked_notes.guid IN (" + searchSelection + ") AND linked_notes.is_active=1 "
						: selection + " AND linked_notes.guid IN (" + searchSelection + ") AND linked_notes.is_active=1 ";

				String tablename = "linked_notes";
				if (projection != null) {
					ProviderQueryHelper.QueryParts query = ProviderQueryHelper.rewriteProjection(null, projection, true);
					queryProjection = query.projection;
					if (query.tableName != null) {
						tablename = query.tableName;
					}
				}

				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables(tablename);
				String sql = qb.buildQuery(queryProjection, fullSelection, groupBy, null, sortOrder, limit);
				// OFFSET is appended after the SQL from buildQuery, quoted by sqlEscapeString, so
				// 20 becomes '20'.
				return database.rawQuery(offset != null ? sql + " OFFSET " + DatabaseUtils.sqlEscapeString(offset) : sql,
						selectionArgs);
			}
		}

		@Override
		protected io.reactivex.Maybe<Cursor> searchLinkedNotebook(Context context, final String searchQuery,
		                                              final String[] projection, final String selection,
		                                              final String[] selectionArgs, final String sortOrder,
		                                              final String groupBy, final String limit,
		                                              final String linkedNotebookGuid,
		                                              final SQLiteDatabase database) {
			// Searches one linked notebook, refreshing its cached server results first when the
			// notebook USN is ahead of the cache.
			DiagnosticsReporter.logWithSuffix(LOG, "srch | searchInLinkedNotebook()::linked Searching",
					" for: " + searchQuery);

			// Combine the cached search definition with the notebook's current USN to decide whether to refresh.
			Single searchDefinition = Single.zip(
					DataQueries.queryTable("search_definitions")
							.columns("_id", "usn")
							.where("grammar=? AND type =? AND linked_notebook_guid =? AND usn >?")
							.whereArgs(searchQuery, String.valueOf(SearchType.SEARCH.getValue()), linkedNotebookGuid,
									String.valueOf(0))
							.observe(database, SearchDefinition.CONVERTER)
							.subscribeOn(DatabaseScheduler.forDatabase(database))
							.first(new SearchDefinition(-1L, -1, false, -1)),
					DataQueries.queryTable("remote_notebooks")
							.columns("usn")
							.whereEquals("guid", linkedNotebookGuid)
							.observe(database, Converter.INTEGER)
							.subscribeOn(DatabaseScheduler.forDatabase(database))
							.firstOrError()
							.doOnError(new io.reactivex.functions.Consumer() {
								@Override
								public void accept(Object o2) throws Exception {
									Throwable throwable = (Throwable) o2;
									LOG.error("Unable to search linkedNotebook (" + linkedNotebookGuid
											+ "): Not found in db", null);
								}
							}),
					new io.reactivex.functions.BiFunction() {
						@Override
						public Object apply(Object o1, Object o2) throws Exception {
							SearchDefinition syncFields = (SearchDefinition) o1;
							// The notebook USN is written into the object so later stages can see
							// both USNs.
							int notebookUsn = syncFields.notebookUsn = (Integer) o2;
							long searchId = syncFields.searchId;
							boolean testSkipCachedSearchResults;
							if (searchId != -1L && notebookUsn <= syncFields.cachedUsn
									&& !Global2.features().isPublicRelease() && !Global2.features().isBetaRelease()) {
								testSkipCachedSearchResults = TestPrefs.SKIP_CACHED_SEARCH_RESULTS.value();
								if (testSkipCachedSearchResults) {
									LOG.debug("searchInLinkedNotebook(): cached search results skipped because of "
											+ "SKIP_CACHED_SEARCH_RESULTS preference", null);
								}
							} else {
								testSkipCachedSearchResults = false;
							}
							// Cached 50 with notebook 52 needs a refresh; notebook 50 reuses the
							// cache. A missing definition or the test preference also forces a
							// refresh.
							syncFields.needsUpdate = testSkipCachedSearchResults || syncFields.searchId == -1L
									|| syncFields.notebookUsn > syncFields.cachedUsn;
							return syncFields;
						}
					})
					.flatMap(new io.reactivex.functions.Function() {
						@Override
						public Object apply(Object o2) throws Exception {
							SearchDefinition syncFields = (SearchDefinition) o2;
							Single result;
							if (syncFields.needsUpdate) {
								// SearchCacheTask runs on the database scheduler and errors
								// complete empty. MaybeToSingle then falls back to syncFields, so
								// the chain goes on with the ids it already has.
								SearchCacheTask insertOrUpdateSearch = new SearchCacheTask(
										ConnectedSearchHelper.this, database, linkedNotebookGuid, syncFields,
										searchQuery, syncFields.notebookUsn);
								io.reactivex.Maybe update = io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeFromCallable<>(insertOrUpdateSearch))
										.subscribeOn(DatabaseScheduler.forDatabase(database))
										.onErrorComplete();
								result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new MaybeToSingle<>(update, syncFields));
							} else {
								LOG.info("Using cached search results.", null);
								result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleJust<>(syncFields));
							}
							return result;
						}
					})
					.map(new io.reactivex.functions.Function() {
						@Override
						public Object apply(Object o1) throws Exception {
							SearchDefinition localFields = (SearchDefinition) o1;
							// Logs when the cached USN is ahead of the notebook's.
							if (localFields.cachedUsn > localFields.notebookUsn) {
								LOG.info("Search has notes that are not up to date.  Starting sync", null);
								int crashCount = Evernote.svgCrashCount;
							}
							return localFields;
						}
					})
					.subscribeOn(DatabaseScheduler.forDatabase(database));

			io.reactivex.functions.Function toCursor = new io.reactivex.functions.Function() {
				@Override
				public Object apply(Object o2) throws Exception {
					SearchDefinition local = (SearchDefinition) o2;
					io.reactivex.Maybe<Cursor> result;
					// searchId -1 means no definition exists, so the Maybe completes empty.
					if (local.searchId == -1L) {
						result = io.reactivex.Maybe.empty();
					} else {
						String resultSelection = "SELECT guid FROM search_results WHERE search_def_id='"
								+ local.searchId + "'";
						String prefix = selection == null ? "" : selection + " AND ";
						String tableName = "linked_notes";
						// The caller's selection comes first and the linked notebook placeholder
						// last, which is why appendArg adds linkedNotebookGuid at the end of
						// selectionArgs.
						String searchSelection = prefix + "linked_notes.guid IN (" + resultSelection
								+ ") AND linked_notes.is_active= 1 AND linked_notes.notebook_guid="
								+ "remote_notebooks.notebook_guid AND linked_notes.linked_notebook_guid=?";

						String[] queryProjection = projection;
						if (queryProjection != null) {
							ProviderQueryHelper.QueryParts query = ProviderQueryHelper.rewriteProjection(null,
									queryProjection, true);
							queryProjection = query.projection;
							if (query.tableName != null) {
								tableName = query.tableName;
							}
						}

						DataQueries.SqlQuery notesQuery = DataQueries.queryTable(tableName)
								.columns(queryProjection)
								.where(searchSelection)
								.whereArgs(appendArg(selectionArgs, linkedNotebookGuid))
								.orderBy(sortOrder);
						notesQuery.groupBy(groupBy);
						if (limit != null) {
							// A non-numeric limit throws NumberFormatException inside this
							// function; that error reaches onErrorComplete and the Maybe completes
							// empty.
							notesQuery.limit(Integer.parseInt(limit));
						}
						// A null cursor completes empty.
						result = io.reactivex.Maybe.fromCallable(new java.util.concurrent.Callable<Cursor>() {
							@Override
							public Cursor call() {
								return notesQuery.runQuery(database);
							}
						}).subscribeOn(DatabaseScheduler.forDatabase(database));
					}
					return result;
				}
			};
			return io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFlatMapMaybe<>(searchDefinition, toCursor)).onErrorComplete();
		}
	}

	/**
	 * Every method only logs a warning and returns null, except searchLinkedNotebook, which
	 * returns an empty Maybe so Rx chains can still subscribe.
	 */
	private static final SearchHelper NO_OP = new SearchHelper() {

		@Override
		protected Cursor queryBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor queryBusinessTag(String tagName, String searchString, SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor queryNotebook(String searchString, String notebookGuid, SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor queryTag(String tagName, String searchString, SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean forBusiness) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String selection,
		                                         @Nullable String[] selectionArgs) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor querySuggestions(String search, String notebookGuid, String searchGrammarString,
		                                  boolean includeLinked, SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor queryAllSuggestions(String search, String notebookGuid, String searchGrammarString,
		                                     SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor queryBusinessSuggestions(String search, String notebookGuid,
		                                          String searchGrammarString, SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor queryShortcutSuggestions(String search, SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor queryLinkedSuggestions(String search, String notebookGuid, SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor search2(Context context, String search, String[] projection, String selection,
		                         String[] selectionArgs, String sortOrder, String limit,
		                         SQLiteDatabase database, String groupBy, String sortCriteria) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor searchAll2(Context context, String search, String[] projection, String selection,
		                            String[] selectionArgs, String sortOrder, String groupBy, String limit,
		                            SQLiteDatabase database, String offset) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected Cursor searchBusiness(Context context, String search, String[] projection,
		                                String selection, String[] selectionArgs,
		                                String sortOrder, String groupBy, String limit,
		                                String offset, SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return null;
		}

		@Override
		protected io.reactivex.Maybe<Cursor> searchLinkedNotebook(Context context, String search, String[] projection,
		                                              String selection, String[] selectionArgs, String sortOrder,
		                                              String groupBy, String limit, String linkedNotebookGuid,
		                                              SQLiteDatabase database) {
			LOG.warn("Called on no-op search helper", null);
			return io.reactivex.Maybe.empty();
		}
	};

	/**
	 * A mutable holder passed along the linked-notebook chain. The zip function fills notebookUsn
	 * and needsUpdate, and searchId -1 means no cached definition.
	 */
	static final class SearchDefinition {
		/**
		 * Reads _id and usn; needsUpdate and notebookUsn start as false and 0 until the zip
		 * function fills them.
		 */
		static final Converter<SearchDefinition> CONVERTER = new Converter<SearchDefinition>() {
			@Nullable
			@Override
			public SearchDefinition convert(@NonNull Cursor cursor) {
				return new SearchDefinition(
						cursor.getLong(cursor.getColumnIndex("_id")),
						cursor.getInt(cursor.getColumnIndex("usn")),
						false,
						0
				);
			}
		};

		long searchId;
		int cachedUsn;
		/**
		 * Set when the cached results must be rebuilt before the notebook is queried.
		 */
		boolean needsUpdate;
		/**
		 * The remote notebook's current USN, copied in by the zip function.
		 */
		int notebookUsn;

		SearchDefinition(long searchId, int cachedUsn, boolean needsUpdate, int notebookUsn) {
			this.searchId = searchId;
			this.cachedUsn = cachedUsn;
			this.needsUpdate = needsUpdate;
			this.notebookUsn = notebookUsn;
		}
	}

	/**
	 * The SQL text and its positional args. Builders append to both together, so the nth arg
	 * always fills the nth placeholder.
	 */
	public static final class SearchQuery {
		public String query = "";
		public ArrayList<String> args = new ArrayList<>();

		/**
		 * Copies args into a String[] for rawQuery; with no args it returns an empty array.
		 */
		public String[] argsArray() {
			String[] myArray = new String[this.args.size()];
			this.args.toArray(myArray);
			return myArray;
		}
	}
}
