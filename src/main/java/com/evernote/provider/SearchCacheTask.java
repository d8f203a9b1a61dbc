/*
 * Runs a remote search scoped to a linked notebook, 200 notes at a time, and caches the result in
 * SQLite. The first page writes one search_definitions row, and every page then adds one
 * search_results row per note guid under that row's id. call() resolves the notebook record and
 * copies the incoming search state. It pages until the offset reaches the reported total or a page
 * is empty. It returns the copy, carrying the new id and the highest note USN, or it returns the
 * original state when a page is missing or a batch fails.
 */
package com.evernote.provider;

import app.account.SortOrder;
import app.account.Note;
import app.search.SearchResultPage;
import search.SearchType;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.SharedNotebookRecord;
import com.evernote.util.OfflineSearchUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Every input is final and set once, and call() blocks on each network and lookup step through
 * blockingGet.
 */
class SearchCacheTask implements Callable<Object> {
    final SearchHelper.ConnectedSearchHelper cache;
    final SQLiteDatabase database;
    final String linkedNotebookGuid;
    final SearchHelper.SearchDefinition searchState;
    final String grammar;
    final int usn;

    SearchCacheTask(SearchHelper.ConnectedSearchHelper cache, SQLiteDatabase database, String linkedNotebookGuid, SearchHelper.SearchDefinition searchState, String grammar, int usn) {
        this.cache = cache;
        this.database = database;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.searchState = searchState;
        this.grammar = grammar;
        this.usn = usn;
    }

    @Override
    public Object call() throws Exception {
        // The returned record scopes every network search below to the linked notebook.
        SharedNotebookRecord sharedNotebookRecord = (SharedNotebookRecord) this.cache.account.notebooks().queryLinkedNotebookInfo(this.database, this.linkedNotebookGuid).blockingGet();
        // This is a working copy, so the failure paths can return searchState with its id and USN
        // untouched.
        SearchHelper.SearchDefinition aVar = new SearchHelper.SearchDefinition(this.searchState.searchId, this.searchState.cachedUsn, this.searchState.needsUpdate, this.searchState.notebookUsn);
        int offset = 0;
        int totalNotes;
        do {
            // Sorts by update time and fetches at most 200 notes from the offset, timing out after
            // one second. Errors are handed to SearchErrorFallback, and a null page falls to the
            // else branch.
            SearchResultPage searchResultPage = (SearchResultPage) OfflineSearchUtil.networkSearch(this.cache.account, false, SortOrder.UPDATED.getValue(), offset, 200, this.grammar, sharedNotebookRecord, false).timeout(1000L, TimeUnit.MILLISECONDS).onErrorResumeNext(new SearchErrorFallback(this)).blockingGet();
            if (searchResultPage != null) {
                // Only the first page creates the definition row, so results from all later pages
                // attach to the same searchId.
                if (offset == 0) {
                    StringBuilder stringBuilder;
                    ContentValues contentValues = new ContentValues();
                    List searchedWords = searchResultPage.getSearchedWords();
                    // Words are joined by newlines, so ["cat","dog"] becomes "cat\ndog". With no
                    // words, the words column is not written.
                    if (searchedWords == null || searchedWords.size() <= 0) {
                        stringBuilder = null;
                    } else {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append((String) searchedWords.get(0));
                        for (int i = 1; i < searchedWords.size(); i++) {
                            String word = (String) searchedWords.get(i);
                            stringBuilder.append("\n");
                            stringBuilder.append(word);
                        }
                    }
                    contentValues.put("grammar", this.grammar);
                    contentValues.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
                    // Grammars that hasCreatedOrUpdated accepts store a usn of 0 instead of the
                    // usn passed in.
                    if (OfflineSearchUtil.hasCreatedOrUpdated(this.grammar)) {
                        contentValues.put("usn", Integer.valueOf(0));
                    } else {
                        contentValues.put("usn", Integer.valueOf(this.usn));
                    }
                    contentValues.put("linked_notebook_guid", this.linkedNotebookGuid);
                    if (stringBuilder != null) {
                        contentValues.put("words", stringBuilder.toString());
                    }
                    // Android's insert returns the new row id, or -1 on failure. Each result row
                    // stores this value as search_def_id.
                    aVar.searchId = this.database.insert("search_definitions", null, contentValues);
                    // Reset so cachedUsn ends as the highest note USN seen across all pages.
                    aVar.cachedUsn = 0;
                }
                // Offset grows by notes actually returned; an empty page ends paging.
                offset += searchResultPage.getNotes() == null ? 0 : searchResultPage.getNotes().size();
                // The total is re-read from each page. For a total of 450, the fetches start at
                // offsets 0, 200 and 400, and paging stops at 450.
                totalNotes = searchResultPage.getTotalNotes();
                if (searchResultPage.getNotes() == null || searchResultPage.getNotes().isEmpty()) {
                    break;
                }
                List<Note> notes = searchResultPage.getNotes();
                if (notes != null && notes.size() > 0) {
                    // Each page gets its own transaction, which commits only if
                    // setTransactionSuccessful is reached.
                    this.database.beginTransaction();
                    try {
                        for (Note note : notes) {
                            int updateSequenceNum = note.getUpdateSequenceNum();
                            if (updateSequenceNum > aVar.cachedUsn) {
                                aVar.cachedUsn = updateSequenceNum;
                            }
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("search_def_id", Long.valueOf(aVar.searchId));
                            contentValues2.put("guid", note.getGuid());
                            this.database.insert("search_results", null, contentValues2);
                        }
                        this.database.setTransactionSuccessful();
                    } catch (Exception e) {
                        SearchHelper.LOG.error(e.toString(), e);
                        this.database.endTransaction();
                        return this.searchState;
                    }
                    this.database.endTransaction();
                }
            } else {
                // No page could be fetched: hand back the state we started with
                return this.searchState;
            }
        } while (offset < totalNotes);
        SearchHelper.LOG.info("Retrieved " + totalNotes + " results.", null);
        // This flag is set only after every page has been stored.
        this.cache.needsSync = true;
        return aVar;
    }
}
