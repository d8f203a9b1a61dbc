/*
 * Maintains a local search_index table of per-note keyword rows and turns a user's search string
 * into SQL conditions that select matching note guids from it. Keyword text comes from tag names,
 * titles, note bodies and recognition files; it is lowercased (except resource text), CJK
 * characters are spaced out, and rows are stored with dirty set to 0, while markDirty flips rows
 * to 1 so queries skip them. Query building sends field filters through appendTermCondition and
 * plain terms into MATCH sub-selects, combined with INTERSECT, UNION, AND or OR. Writes and
 * deletes on the table are followed by a refresh or removal in the AppIndexManager indexer, and
 * longer work is queued to EvernoteService by intent.
 */
package com.evernote.offlineSearch;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.UsnStore;
import com.evernote.provider.FileHelper;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.AppIndexManager;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;
import com.evernote.util.OfflineSearchUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import enml.EnmlTextParser;

import app.draft.DraftLockManager;

import mimetypes.MimeTypes;

import logging.Logger2;

import notes.model.SearchDataType;


import app.textsearch.SearchHelper;

import lazy.LazyValue;

public class OfflineSearchIndex {

    private static final Logger2 LOG = Logger2.forClass(OfflineSearchIndex.class);

    /**
     * Computed once on the first get and cached, so later reads reuse the debug value seen at that
     * moment; getNoteKeywords also checks the live flag before logging.
     */
    private static final LazyValue<Boolean> featuresEnabled = new LazyValue<Boolean>() {
        @Override
        protected Boolean compute() {
            return Global2.features().isDebugEnabled();
        }
    };

    /**
     * Relative date units that parseDateFilter tries in this order; the first unit the term
     * contains decides how the term is read.
     */
    private static final List<String> DATE_UNITS = Collections.unmodifiableList(
            Arrays.asList("day", "month", "week", "year"));

    /**
     * Applies the update to the search_index rows chosen by where and whereArgs, and refreshes
     * guid in the app indexer only when at least one row changed, so an update that matches
     * nothing leaves that index alone.
     */
    public static void updateIndex(@NonNull Account account, @NonNull String guid, @NonNull ContentValues cv,
                                   @Nullable String where, @Nullable String[] whereArgs) {
        int rows = account.writer().update(ProviderUris.SearchIndexUris.searchIndexUri, cv, where, whereArgs);
        if (rows > 0) {
            AppIndexManager.getIndexer().refreshNote(account, guid);
        }
    }

    /**
     * Produces a condition on linked_notes.guid: the note must be in a sub-select of active,
     * unrestricted linked notes whose remote notebook has a positive business_id. The query's own
     * filters and terms are built against linked_notes and added after a final AND, so they narrow
     * that set further.
     */
    public static String daldaRoFilter(@NonNull String query) {
        StringBuilder sb = new StringBuilder();
        StringBuilder modifiers = new StringBuilder();
        // The sql output of buildOfflineSQLQuery is captured in modifiers here, and the
        // searched-words buffer is discarded.
        buildOfflineSQLQuery(query, modifiers, new StringBuilder(), true);
        return sb
                .append("linked_notes").append(".").append("guid").append(" IN (select ")
                .append("linked_notes").append(".").append("guid").append(" from ")
                .append("linked_notes").append(" left join ")
                .append("remote_notebooks").append(" on ")
                .append("linked_notes").append(".").append("linked_notebook_guid").append(" = ")
                .append("remote_notebooks").append(".").append("guid").append(" where ")
                .append("remote_notebooks").append(".").append("business_id").append(" > 0")
                .append(" AND ").append("linked_notes").append(".").append("note_restrictions").append(" = 0")
                .append(" AND ").append("linked_notes").append(".").append("is_active").append(" = 1")
                .append(" AND ").append(modifiers.toString()).append(")")
                .toString();
    }

    /**
     * Appends the condition for the notes table; searchedWords receives the positive keywords,
     * separated by newlines.
     */
    public static void appendOfflineSQLQuery(@NonNull String searchInput, @NonNull StringBuilder sql, @NonNull StringBuilder searchedWords) {
        buildOfflineSQLQuery(searchInput, sql, searchedWords, false);
    }

    /**
     * Appends to sql a condition of the form table.guid IN (...) built from field filters and
     * free-text terms. Nothing is appended when the input yields neither, or when any filter is
     * rejected. Filters become set-combined sub-selects in modifiers, and terms become MATCH
     * clauses against search_index.
     */
    private static void buildOfflineSQLQuery(@NonNull String searchInput, @NonNull StringBuilder sql, @NonNull StringBuilder searchedWords, boolean linked) {

        String table;

        if (linked) {
            table = "linked_notes";
        } else {
            table = "notes";
        }

        // Single quotes are doubled before tokenizing because terms are later pasted inside a
        // quoted MATCH literal; appendTermCondition undoes the doubling before escaping its values
        // itself. Lowercasing lines the input up with the lowercased keyword text stored in the
        // index.
        String input = searchInput.replace("'", "''").toLowerCase();
        StringBuilder modifiers = new StringBuilder("");
        StringBuilder conditions = new StringBuilder("");
        StringBuilder anyConditions = new StringBuilder("");

        List<String> tokens = OfflineSearchUtil.tokenize(input);

        List<SearchTerm> terms = new ArrayList<>(tokens.size());

        // after an "any:" token, field filters are joined with UNION instead of INTERSECT
        boolean matchAny = false;
        // Each token takes one of three paths: the any: marker switches mode, a field filter goes
        // to conditions, or to anyConditions once any: was seen, and anything else becomes a
        // SearchTerm. The marker test is a substring check, and an empty token lands in the filter
        // path, where appendTermCondition rejects it and the query is abandoned.
        for (String token : tokens) {
            if (TextUtils.isEmpty(token) || OfflineSearchUtil.hasFieldPrefix(token)) {
                if (token.contains("any:")) {
                    matchAny = true;
                } else if (matchAny) {
                    // A false result returns before anything is written to sql, so the caller gets
                    // no condition at all rather than a partial one.
                    if (!appendTermCondition(token, anyConditions, matchAny)) {
                        return;
                    }
                } else {
                    if (!appendTermCondition(token, conditions, matchAny)) {
                        return;
                    }
                }
            } else {
                // Stop words are dropped only as free-text terms; field filters are not compared
                // against STOP_WORDS.
                if (!OfflineSearchUtil.STOP_WORDS.contains(token)) {
                    terms.add(new SearchTerm(token));
                }
            }
        }

        // SQLite evaluates compound selects left to right, so placing the UNION chain first gives
        // (a UNION b) INTERSECT c: a note must meet at least one any: filter and every plain
        // filter.
        if (anyConditions.length() > 0 && conditions.length() > 0) {
            modifiers
                    .append(anyConditions)
                    .append(" INTERSECT ")
                    .append(conditions);
        } else {
            if (anyConditions.length() > 0) {
                modifiers.append(anyConditions);
            } else {
                modifiers.append(conditions);
            }
        }

        // modifiers holds the query for the advanced search filters
        if (!Evernote.isPublicBuild()) {
            LOG.debug("Modifier query (advanced search filters):" + modifiers.toString(), null);
        }

        // With no free-text terms only the filter sub-select is used; with no filters either, sql
        // is left untouched and the caller gets an empty condition.
        if (terms.size() == 0) {
            LOG.info("buildOfflineSQLQuery()::no keyword to search offline", null);
            if (modifiers.length() > 0) {
                sql.append(table).append(".").append("guid").append(" IN (");
                sql.append(modifiers);
                sql.append(")");
            }
            return;
        }

        sql.append(table).append(".").append("guid").append(" IN (");

        // Unnegated terms are inserted at the front and negated ones appended, so positives come
        // first in reverse input order and negated ones follow in input order. For terms a, -b, c
        // the list becomes c, a, -b; the keyword loop below depends on this to stop at the first
        // negated term.
        List<SearchTerm> sortedTerms = new ArrayList<>(terms.size());
        boolean hasNegation = false;
        for (SearchTerm st : terms) {
            if (!st.isNegated()) {
                sortedTerms.add(0, st);
            } else {
                sortedTerms.add(st);
                hasNegation = true;
            }
        }

        // terms is refilled in sorted order so both branches below see positive terms first.
        terms.clear();
        terms.addAll(sortedTerms);

        // terms is non-empty here, so this stays true only if every term is negated.
        boolean isAllNegation = true;
        for (SearchTerm st : terms) {
            if (!st.isNegated()) {
                isAllNegation = false;
                break;
            }
        }

        // isAny is set when some term is positive and at least one negated term is quoted.
        boolean isAny = false;
        if (!isAllNegation) {
            for (SearchTerm st : terms) {
                if (st.isNegated() && st.isQuoted()) {
                    isAny = true;
                    break;
                }
            }
        }

        // Chooses separate sub-queries (this branch) or one combined MATCH (else branch). Traced:
        // plain terms without any: give true && false, so the combined MATCH is used; all terms
        // negated gives true && true; in any-mode this branch runs only if a negated term exists,
        // otherwise the positive terms are ORed in one MATCH. Outside any-mode a quoted negated
        // term next to a positive one also selects this branch.
        if ((!matchAny || hasNegation) && (matchAny || isAllNegation || isAny)) {

            // Opens a sub-select over rows with dirty = 0 whose keywords MATCH the positive terms,
            // separated by spaces, or by OR in any-mode.
            StringBuilder keywordQuery = new StringBuilder(" SELECT DISTINCT ").append("note_guid").append(" from ").append("search_index").append(" where (")
                    .append("dirty").append(" = 0 AND ").append("keywords").append(" match '");

            int size = terms.size();
            int i = 0;
            boolean keywordsFound = false;
            // Appends positive terms until the first negated one and leaves i pointing there, so
            // the negative loop resumes at that term. The closing quote and parenthesis follow the
            // last positive term, found by the next term being negated or absent. With all terms
            // negated the loop exits at once and keywordsFound stays false.
            for (; i < size; i++) {
                SearchTerm term = terms.get(i);
                if (term.isNegated()) {
                    break;
                }
                keywordQuery.append(term.buildQuery(true));
                searchedWords.append(term.getKeyword());
                if (i + 1 < size && !terms.get(i + 1).isNegated()) {
                    if (matchAny) {
                        keywordQuery.append(" OR ");
                    } else {
                        keywordQuery.append(" ");
                    }
                    searchedWords.append("\n");
                } else {
                    keywordQuery.append("')");
                }
                keywordsFound = true;
            }

            // Ends the positive word list with a newline when it holds more than one character.
            if (searchedWords.length() > 1) {
                searchedWords.append("\n");
            }

            // Negated terms become separate sub-queries, joined by UNION in any-mode and by INTERSECT otherwise
            StringBuilder negativeKeywordQuery = new StringBuilder();
            boolean negativeKeywordsFound = false;
            // buildQuery(false) supplies each negated term's sub-query; i is advanced inside the
            // separator test, so no operator follows the last one.
            while (i < terms.size()) {
                SearchTerm st = terms.get(i);
                negativeKeywordQuery.append(st.buildQuery(false));
                if (++i < size) {
                    if (matchAny) {
                        negativeKeywordQuery.append(" UNION ");
                    } else {
                        negativeKeywordQuery.append(" INTERSECT ");
                    }
                }
                negativeKeywordsFound = true;
            }

            // The IN ( opened above is used by whichever part comes first; each later part opens
            // its own table.guid IN (. For filters F, positive terms P and negated terms N outside
            // any-mode the result is table.guid IN (F) AND table.guid IN (P) AND table.guid IN
            // (N).
            boolean append = false;
            if (modifiers.length() > 0) {
                sql.append(modifiers);
                sql.append(")");
                append = true;
            }

            if (keywordsFound) {
                if (append) {
                    sql.append(" AND ").append(table).append(".").append("guid").append(" IN (");
                }
                sql.append(keywordQuery);
                sql.append(")");
                append = true;
            }

            if (negativeKeywordsFound) {
                if (append) {
                    // In any-mode the negated group is joined with OR; since AND binds tighter, IN
                    // (F) AND IN (P) OR IN (N) lets a note qualify through F and P together or
                    // through N alone.
                    if (matchAny) {
                        sql.append(" OR ");
                    } else {
                        sql.append(" AND ");
                    }
                    sql.append(table).append(".").append("guid").append(" IN (");
                }
                sql.append(negativeKeywordQuery);
                sql.append(")");
            }
        } else {
            // single full-text match over all terms
            sql.append(" SELECT ").append("note_guid")
                    .append(" from ").append("search_index")
                    .append(" where ").append("dirty")
                    .append(" match ").append(DatabaseUtils.sqlEscapeString(String.valueOf(0))).append(" INTERSECT ");
            // Only rows whose dirty column matches 0 are kept, so entries marked stale by
            // markDirty drop out of results.
            sql.append(" select ").append("note_guid")
                    .append(" from ").append("search_index")
                    .append(" where ");

            // Filters are applied inside the second select by limiting note_guid to the filter set
            // before the MATCH test.
            if (modifiers.length() > 0) {
                sql.append("note_guid").append(" IN (")
                        .append(modifiers)
                        .append(") AND ");
            }

            // Every term, negated ones included, goes into one MATCH literal in the form
            // buildQuery(true) gives it; only unnegated keywords reach searchedWords, though a
            // newline separator is added for each term after the first.
            boolean first = true;
            sql.append("keywords").append(" match '");
            for (SearchTerm t : terms) {
                if (first) {
                    first = false;
                } else {
                    if (matchAny) {
                        sql.append(" OR ");
                    } else {
                        sql.append(" ");
                    }
                    searchedWords.append("\n");
                }

                sql.append(t.buildQuery(true));

                if (!t.isNegated()) {
                    searchedWords.append(t.getKeyword());
                }
            }
            // The quote closes the MATCH literal and the parenthesis closes the table.guid IN (
            // opened before the branch.
            sql.append("')");
        }

        // The full SQL and word list are logged only in non-public builds.
        if (!Evernote.isPublicBuild()) {
            LOG.info("buildOfflineSQLQuery()::=" + sql.toString() + "::::searchedWords=" + searchedWords.toString(), null);
        } else {
            LOG.info("buildOfflineSQLQuery()", null);
        }
    }

    /**
     * Removes all search_index rows and the account's app index, then marks the account as not
     * indexed so getOfflineSearchQuery returns null until indexing runs again. If the removal
     * throws, the exception is swallowed and the indexed flag is left unchanged.
     */
    protected static void cleanSearchDb(Account acct) {
        long t1 = System.currentTimeMillis();
        try {
            removeNoteIndex(acct, null);
            acct.info().setSearchIndexed(false);
        } catch (Exception e) {
        }
        LOG.debug("cleanSearchDB()::took" + (System.currentTimeMillis() - t1) + "ms", null);
    }

    /**
     * Queues a clear-search-cache action carrying the account to EvernoteService; the work runs
     * later on the job queue, not on the calling thread.
     */
    public static void requestClearSearchCache(@NonNull Account account) {
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.ACTION_CLEAR_SEARCH_CACHE");
        Global2.accountManager().putAccountInIntent(intent, account);
        int jobId = EvernoteService.JOB_ID;
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
    }

    /**
     * Turns a date filter value into epoch milliseconds as a string, or an empty string when the
     * value cannot be read. Relative forms begin with a unit name, day, week, month or year,
     * optionally followed by a signed count.
     */
    private static String parseDateFilter(String term) {
        for (String dateUnit : DATE_UNITS) {
            // The amount is the text after the unit name, so "month-2" gives -2 and "year+1" gives
            // 1; a non-numeric remainder is not treated as a relative date.
            if (term.contains(dateUnit)) {
                // Starts from now in the default time zone and clears hour of day, minute and
                // second (Calendar fields 11, 12 and 13), so day-1 lands on yesterday at 00:00:00
                // local time.
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                String value = term.substring(dateUnit.length());
                int amount = 0;
                if (value.length() > 0) {
                    try {
                        amount = Integer.parseInt(value.replace("+", ""));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }

                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);

                switch (dateUnit) {
                    case "day":
                        if (amount != 0) {
                            calendar.add(5, amount);
                        }
                        break;
                    // Moves to the lowest day-of-week value within the current week, then adds
                    // amount times 7 days; with no count it stays on that day.
                    case "week":
                        calendar.set(7, calendar.getActualMinimum(7));
                        calendar.add(5, amount * 7);
                        break;
                    // Sets day of month and month to their minimums, the first of January of the
                    // current year, then adds amount years, so year-1 is the start of the previous
                    // year.
                    case "year":
                        calendar.set(5, calendar.getActualMinimum(5));
                        calendar.set(2, calendar.getActualMinimum(2));
                        if (amount != 0) {
                            calendar.add(1, amount);
                        }
                        break;
                    // Goes to the first day of the current month and then adds amount months, so
                    // month-2 is the first day of the month two months back.
                    case "month":
                        calendar.set(5, calendar.getActualMinimum(5));
                        if (amount != 0) {
                            calendar.add(2, amount);
                        }
                        break;
                    default:
                        break;
                }

                return String.valueOf(calendar.getTimeInMillis());
            }
        }

        // The whole query was lowercased earlier, so the value is uppercased here; a T selects the
        // date-and-time pattern yyyyMMdd'T'HHmmss, and a Z also makes the time read as GMT.
        String date = term.toUpperCase();
        boolean isUtc = false;
        String format;
        if (date.contains("T")) {
            format = "yyyyMMdd'T'";
            if (date.substring(date.indexOf("T")).length() > 0) {
                format = "yyyyMMdd'T'HHmmss";
                if (date.contains("Z")) {
                    format = format + "'Z'";
                    isUtc = true;
                }
            }
        } else {
            format = "yyyyMMdd";
        }

        // Without a Z the value is interpreted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        if (isUtc) {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        // An unparseable date yields an empty string, on which the caller abandons the query.
        String result = "";
        try {
            result = String.valueOf(sdf.parse(date).getTime());
        } catch (Exception e) {
            LOG.debug("cant parse dateTime: " + date, null);
        }

        return result;
    }

    /**
     * Held by removeOutdatedSearches so saved search cleanups do not run concurrently.
     */
    public static final Object LOCK = new Object();

    /**
     * Writes a meta row built from tag names plus content and, when dirtyEnml is true, an enml row
     * from the note body, both with dirty 0 so they take part in searches. The two steps are
     * guarded separately: an exception or out-of-memory error in the first still lets the second
     * run, and neither is passed to the caller.
     */
    public static void dirtySearchIndex(@NonNull Account acct, String content, String guid, boolean dirtyEnml, boolean linked) {
        try {
            String keywords = buildKeywords(acct, content, guid, linked).toString();
            ContentValues cv = new ContentValues();
            cv.put("note_guid", guid);
            cv.put("content_id", "meta");
            cv.put("dirty", 0);
            cv.put("keywords", keywords);
            insertSearchIndex(acct, guid, cv);
        } catch (OutOfMemoryError ignored) {
        } catch (Exception e) {
            LOG.error("dirtySearchInd", e);
        }

        if (dirtyEnml) {
            try {
                String keywords = getKeywordsFromEnml(acct, guid, linked).toString();
                ContentValues cv = new ContentValues();
                cv.put("note_guid", guid);
                cv.put("content_id", "enml");
                cv.put("dirty", 0);
                cv.put("keywords", keywords);
                insertSearchIndex(acct, guid, cv);
            } catch (OutOfMemoryError ignored) {
            } catch (Exception e) {
                LOG.error("dirtySearchInd", e);
            }
        }

    }

    /**
     * The app-index entry is removed even when offline search is disabled; search_index rows are
     * removed only when it is enabled, with failures ignored.
     */
    public static void deleteNoteIndex(@NonNull Account account, String noteGuid) {
        long t1 = System.currentTimeMillis();
        AppIndexManager.getIndexer().deleteNoteByGuid(account, noteGuid);
        if (!OfflineSearchUtil.isOfflineSearchEnabled()) {
            return;
        }
        try {
            removeNoteIndex(account, noteGuid);
            LOG.debug("deleteNote()::" + (System.currentTimeMillis() - t1) + "ms", null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes rows whose content_id equals the given note guid and refreshes the affected notes;
     * does nothing while offline search is disabled.
     */
    public static void deleteNoteResourcesIndex(@NonNull Account account, String noteGuid) {
        long t1 = System.currentTimeMillis();
        if (!OfflineSearchUtil.isOfflineSearchEnabled()) {
            return;
        }
        try {
            deleteIndexForContent(account, noteGuid, "content_id=?", new String[]{noteGuid});
            LOG.debug("deleteNoteRes()::" + (System.currentTimeMillis() - t1) + "ms", null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Collects the distinct, non-empty note guids of rows whose content_id equals filterString
     * before deleting, since their guids cannot be read once the rows are gone. The delete itself
     * uses where and whereArgs, and the collected notes are refreshed in the app indexer only when
     * it removed at least one row.
     */
    private static void deleteIndexForContent(@NonNull Account account, String filterString, String where, String[] whereArgs) {
        Cursor cursor = account.queryHelper().query(ProviderUris.SearchIndexUris.searchIndexUri,
                new String[]{"note_guid"},
                "content_id=?",
                new String[]{filterString}, null);

        HashSet<String> set = new HashSet<>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String guid = cursor.getString(0);
                    if (!TextUtils.isEmpty(guid)) {
                        set.add(guid);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        int removedAffected = account.deleter().delete(ProviderUris.SearchIndexUris.searchIndexUri, where, whereArgs);
        if (removedAffected > 0) {
            for (String guid : set) {
                AppIndexManager.getIndexer().refreshNote(account, guid);
            }
        }
    }

    /**
     * A null guid clears every row in the table and the whole account app index; a concrete guid
     * deletes that note's rows and removes it from the app index only if rows existed.
     */
    private static void removeNoteIndex(@NonNull Account account, @Nullable String guid) {
        int removedAffected;
        if (guid != null) {
            removedAffected = account.deleter().delete(ProviderUris.SearchIndexUris.searchIndexUri,
                    "note_guid=?", new String[]{guid});
            if (removedAffected > 0) {
                AppIndexManager.getIndexer().deleteNoteByGuid(account, guid);
            }
        } else {
            account.deleter().delete(ProviderUris.SearchIndexUris.searchIndexUri, null, null);
            AppIndexManager.getIndexer().removeAccountIndex(account);
        }
    }

    /**
     * Queues indexing for the account on EvernoteService the same way as requestClearSearchCache,
     * with EXTRA_FORCED_RUN set to true.
     */
    public static void startSearchIndexing(@NonNull Account account) {
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.START_SEARCH_INDEXING").putExtra("EXTRA_FORCED_RUN", true);
        Global2.accountManager().putAccountInIntent(intent, account);
        int jobId = EvernoteService.JOB_ID;
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
    }

    /**
     * Joins the keywords of all rows for the note, meta and enml alike, with single spaces; empty
     * rows are skipped so no double spaces appear. Returns an empty string when the note has no
     * rows.
     */
    public static String getNoteKeywords(@NonNull Account account, @NonNull String guid) {
        StringBuilder sb = new StringBuilder();
        Cursor cursor = account.queryHelper().query(ProviderUris.SearchIndexUris.searchIndexUri, new String[]{"keywords"},
                "note_guid=?", new String[]{guid}, null);
        boolean first = true;
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String line = cursor.getString(0);
                    if (!line.isEmpty()) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append(" ");
                        }
                        sb.append(line);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Logging needs both the cached flag and the current debug flag.
        if (featuresEnabled.get() && Global2.features().isDebugEnabled()) {
            LOG.debug("^^^ APPINDEX: " + guid + " { " + sb + " }", null);
        }

        return sb.toString();
    }

    /**
     * Builds a comma-separated list of SQL-escaped literals from MimeTypes.officeMimeTypes: two
     * types a and b give 'a' , 'b', and an empty list gives an empty string.
     */
    public static String joinQuotedSearchTypes() {
        StringBuilder searchTypesBuilder = new StringBuilder("");
        boolean first = true;

        for (String type : MimeTypes.officeMimeTypes) {
            if (first) {
                first = false;
            } else {
                searchTypesBuilder.append(" , ");
            }
            searchTypesBuilder.append(DatabaseUtils.sqlEscapeString(type));
        }
        return searchTypesBuilder.toString();
    }

    /**
     * Reads the note body stream while holding the draft lock for noteGuid, extracts its text with
     * EnmlTextParser, spaces CJK characters and lowercases it. The finally block closes the
     * streams and then releases the lock.
     */
    public static StringBuilder getKeywordsFromEnml(@NonNull Account account, String noteGuid, boolean linked) throws OutOfMemoryError, IOException {
        StringBuilder parsedContent = new StringBuilder("");
        Cursor cursor = null;
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        try {
            DraftLockManager.getInstance().lock(noteGuid);
            inputStream = account.getLocalStore().openNoteStream(noteGuid, linked);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 2048);
            parsedContent = new EnmlTextParser().parse(bufferedReader);
            parsedContent = OfflineSearchUtil.spaceCjkCharacters(parsedContent);
            parsedContent = lowerCaseRange(parsedContent, 0, parsedContent.length());

        } catch (OutOfMemoryError e) {
            LOG.error("getKeywordsFromENML()::noteGuid=" + noteGuid + "::error=" + e.toString(), e);
            try {
                // notes under 1 MB rethrow the error; larger notes are indexed without content
                cursor = (linked) ? account.queryHelper().query(ProviderUris.LinkedNoteUris.daldaRoUri,
                        new String[]{"content_length"},
                        "guid =? ",
                        new String[]{noteGuid},
                        null)
                        : account.queryHelper().query(ProviderUris.NoteUris.notesUri,
                        new String[]{"content_length"},
                        "guid =? ",
                        new String[]{noteGuid},
                        null);

                // When the length lookup finds no row, the error is dropped and parsedContent is
                // returned as it stood when the error occurred.
                if (cursor != null && cursor.moveToFirst()) {
                    int contentLength = cursor.getInt(0);
                    if (contentLength < 1048576) {
                        // The new error passes through the inner finally, which closes the cursor,
                        // and the outer one, which closes the streams and unlocks the draft.
                        throw new OutOfMemoryError();
                    }
                    parsedContent = new StringBuilder("");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception ignored) {
            }
            DraftLockManager.getInstance().unlock(noteGuid);
        }

        return parsedContent;
    }

    /**
     * Starts from the note's tag names and appends content after a single space, so a note tagged
     * work with content hello yields work hello. CJK spacing and lowercasing apply to the whole
     * text, tag names included.
     */
    public static StringBuilder buildKeywords(@NonNull Account account, @Nullable String content, String guid, boolean linked) {
        StringBuilder sb = account.notes().getNoteTagNames(guid, linked);
        if (!TextUtils.isEmpty(content)) {
            if (sb != null && sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(content);
        }

        sb = OfflineSearchUtil.spaceCjkCharacters(sb);
        sb = lowerCaseRange(sb, 0, sb.length());

        return sb;
    }

    /**
     * Reads the title through the URI chosen by linked and passes it to buildKeywords; if the
     * lookup fails or finds no row, the title is null and only tag names come back.
     */
    public static StringBuilder getKeywordsFromTitle(@NonNull Account account, String noteGuid, boolean linked) {
        Cursor cursor = null;
        String noteTitle = null;

        try {
            cursor = account.queryHelper().query(linked ? ProviderUris.LinkedNoteUris.daldaRoUri : ProviderUris.NoteUris.notesUri,
                    new String[]{"title"}, "guid =?", new String[]{noteGuid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                noteTitle = cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return buildKeywords(account, noteTitle, noteGuid, linked);
    }

    /**
     * Looks the resource guid up in the resources table first and the linked resources table
     * second, and derives keywords from the first match. has_recognition is read as a
     * SearchDataType, NONE when unknown, and the binary hash is hex-encoded to name the
     * recognition file. Returns an empty builder when neither table has the guid, otherwise
     * whatever getKeywordsFromResource returns, which may be null.
     */
    public static StringBuilder getRecognitionKeywords(@NonNull Account account, String guid) throws Exception {
        Cursor cursor = null;

        StringBuilder emptyKeywords;
        try {
            // try the resources table first, then the linked resources table
            cursor = account.queryHelper().query(ProviderUris.ResourceUris.resourcesUri,
                    new String[]{
                            "has_recognition",
                            "note_guid",
                            "hash",
                            "length"
                    }, "guid =?", new String[]{guid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                SearchDataType type = SearchDataType.Companion.fromValue(cursor.getInt(0));

                if (type == null) type = SearchDataType.NONE;
                String resHash = NoteStoreClientFactory.bytesToHex(cursor.getBlob(2));
                return getKeywordsFromResource(account, cursor.getString(1), false, resHash, type);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The finally above has already closed the first cursor before this query reuses the
        // variable.
        try {
            cursor = account.queryHelper().query(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                    new String[]{
                            "has_recognition",
                            "note_guid",
                            "hash",
                            "length"
                    }, "guid =?", new String[]{guid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                SearchDataType type = SearchDataType.Companion.fromValue(cursor.getInt(0));

                if (type == null) type = SearchDataType.NONE;
                String resHash = NoteStoreClientFactory.bytesToHex(cursor.getBlob(2));
                return getKeywordsFromResource(account, cursor.getString(1), true, resHash, type);
            }

            emptyKeywords = new StringBuilder("");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return emptyKeywords;
    }

    /**
     * Finds the recognition file named from resHash inside the note's directory, downloading it
     * when it is missing or empty, and returns null if it is still unavailable afterwards. The
     * file is parsed according to recoType and the text gets CJK spacing; any other type yields an
     * empty builder.
     */
    public static StringBuilder getKeywordsFromResource(@NonNull Account account, String noteGuid, boolean linked, String resHash, @NonNull SearchDataType recoType) throws Exception {
        LOG.debug("getKeywordsFromResource()::noteGuid=" + noteGuid + "::recoType=" + recoType, null);
        StringBuilder keywords = new StringBuilder("");
        String notePath = account.getLocalStore().getNotePath2(noteGuid, linked, false);
        account.getLocalStore();
        String recoDataFileName = FileHelper.getRecoDataFileName(resHash);
        File recoDataFile = new File(notePath, recoDataFileName);
        BufferedReader reader = null;
        // Personal and linked notes use different download calls; the second check confirms the
        // download left a non-empty file.
        if (!recoDataFile.exists() || recoDataFile.length() <= 0L) {
            if (!linked) {
                account.getLocalStore().downloadRecoData2(Evernote.getAppContext(), noteGuid, resHash, recoDataFile);
            } else {
                account.getLocalStore().downloadLinkedRecoData(noteGuid, resHash, recoDataFile.getPath());
            }

            if (!recoDataFile.exists() || recoDataFile.length() <= 0L) {
                LOG.debug("getKeywordsFromResource()::Reco not found from server", null);
                return null;
            }
        }

        try {
            // IMAGE data goes through SearchHelper.extractText; ALTERNATE_DATA and
            // DOCUMENT_SEARCH_STRING files are read whole, sized by the file length.
            if (recoType == SearchDataType.IMAGE) {
                InputStream inputStream = new FileInputStream(recoDataFile);
                Reader inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader, 2048);
                keywords = SearchHelper.extractText(reader);
            } else if (recoType == SearchDataType.ALTERNATE_DATA || recoType == SearchDataType.DOCUMENT_SEARCH_STRING) {
                int defaultFlags = FileUtils.DEFAULT_FLAGS;
                keywords = FileUtils.readFully(new FileReader(recoDataFile), recoDataFile.toString(), (int) recoDataFile.length());
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }

        }

        keywords = OfflineSearchUtil.spaceCjkCharacters(keywords);

        return keywords;
    }

    /**
     * Returns null while the account's index is not ready; otherwise the notes-table condition,
     * which is empty when the input gave no filters or terms or was rejected.
     */
    public static String getOfflineSearchQuery(String searchInput, AccountInfo2 ai) {
        if (!Evernote.isPublicBuild()) {
            LOG.debug("getOfflineSearchQuery()::searchInput=" + searchInput, null);
        } else {
            LOG.info("getOfflineSearchQuery()", null);
        }

        if (ai != null && ai.isSearchIndexed()) {
            StringBuilder sql = new StringBuilder("");
            StringBuilder searchedWords = new StringBuilder("");
            buildOfflineSQLQuery(searchInput, sql, searchedWords, false);
            return sql.toString();
        } else {
            LOG.info("offlineSearch()::Search Index not ready+++++++++++++++++++++++++++++++++++++++++++++++++++", null);
            return null;
        }
    }

    /**
     * Appends one field filter to modifiers as a SELECT of note guids, preceded by setOperation
     * when modifiers already holds filters. Returns true when the filter was added or skipped
     * because its value is empty or only quotes, and false to abandon the query: empty token,
     * unknown field, notebook: in any-mode, or an unreadable date.
     */
    private static boolean appendTermCondition(String token, StringBuilder modifiers, boolean matchAny) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }

        // The field keeps its colon and any leading minus: -tag:work gives field -tag: and value
        // work. A token without a colon gives an empty field and the whole token as value. Doubled
        // quotes from the caller become single again because values are escaped once more with
        // sqlEscapeString.
        String field = token.substring(0, token.indexOf(":") + 1).toLowerCase();
        String fieldVal = token.substring(field.length(), token.length()).toLowerCase().replace("''", "'");

        // strip leading/trailing quotes around search value
        if (fieldVal.startsWith("\"") && fieldVal.endsWith("\"")) {
            // value consists of quotes only -> Ignore
            if (fieldVal.length() <= 2) {
                return true;
            } else {
                fieldVal = fieldVal.substring(1, fieldVal.length() - 1);
            }
        }

        // field val empty -> Ignore
        if (TextUtils.isEmpty(fieldVal)) {
            return true;
        }

        String setOperation;
        if (matchAny) {
            if (field.equals("notebook:")) {
                return false;
            }
            // filters following "any:" are combined with UNION
            setOperation = " UNION ";
        } else {
            setOperation = " INTERSECT ";
        }

        // Notebook filters compare the lowercased notebook name with the value exactly, through a
        // join of notes and notebooks.
        if ("notebook:".equals(field)) {
            if (modifiers.length() != 0) {
                modifiers.append(setOperation);
            }
            modifiers.append("select ").append("notes").append(".").append("guid").append(" from ").append("notes").append(", ").append("notebooks")
                    .append(" where ").append("notes").append(".").append("notebook_guid").append(" = ").append("notebooks").append(".").append("guid")
                    .append(" AND ").append("lower(").append("notebooks").append(".").append("name").append(")")
                    .append(" = ").append(DatabaseUtils.sqlEscapeString(fieldVal));
            return true;
        }

        // A trailing * turns the tag test into a LIKE prefix, so tag:pro* becomes like 'pro%'. The
        // -tag: form uses != or not like on each note_tag row's tag name, and every tag query ends
        // with the condition joining tags_table to note_tag.
        if ("tag:".equals(field) || "-tag:".equals(field)) {
            if (modifiers.length() != 0) {
                modifiers.append(setOperation);
            }
            boolean wildcard = fieldVal.endsWith("*");
            if (wildcard) {
                String tagFilterVal = fieldVal.substring(0, fieldVal.length() - 1) + "%";
                modifiers.append(field.equals("-tag:") ?
                        "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) not like " :
                        "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) like "
                ).append(DatabaseUtils.sqlEscapeString(tagFilterVal));
            } else {
                modifiers.append(field.equals("-tag:") ?
                        "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) != " :
                        "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) = "
                ).append(DatabaseUtils.sqlEscapeString(fieldVal));
            }

            modifiers.append(" AND tags_table.guid = note_tag.tag_guid");
        } else if (OfflineSearchUtil.hasFieldPrefix(field)) {
            if (modifiers.length() != 0) {
                modifiers.append(setOperation);
            }

            String column = "";
            if (field.contains("intitle:")) {
                column = "lower(notes.title)";
            } else if (field.contains("author:")) {
                column = "lower(notes.author)";
            } else if (field.contains("placename:")) {
                column = "lower(notes.place_name)";
            } else if (field.contains("latitude:")) {
                column = "notes.latitude";
            } else if (field.contains("longitude:")) {
                column = "notes.longitude";
            } else if (field.contains("altitude:")) {
                column = "notes.altitude";
            } else if (field.contains("updated:")) {
                column = "notes.updated";
            } else if (field.contains("created:")) {
                column = "notes.created";
            } else if (field.contains("resource:")) {
                column = "resources.mime";
            } else if (field.contains("source:")) {
                column = "notes.source";
            } else if (field.contains("subjectdate:")) {
                column = "notes.subject_date";
            } else if (field.contains("sourceapplication:")) {
                column = "notes.source_app";
            } else if (field.contains("contentclass:")) {
                column = "notes.content_class";
            } else if (field.contains("applicationdata:")) {
                column = "note_attribs_map_data.key";
            } else if (field.contains("reminderorder:")) {
                column = "notes.task_date";
            } else if (field.contains("remindertime:")) {
                column = "notes.task_due_date";
            } else if (field.contains("reminderdonetime:")) {
                column = "notes.task_complete_date";
            } else if (field.contains("todo:")) {
                // not supported offline
            } else if (field.contains("encryption:")) {
                // not supported offline
            }

            // unknown field
            if (column.isEmpty()) {
                return false;
            }

            // resource: and applicationdata: select note guids from their own tables; every other
            // field filters the notes table.
            String query;
            if (field.contains("resource:")) {
                query = "SELECT resources.note_guid FROM resources WHERE ";
            } else if (field.contains("applicationdata:")) {
                query = "SELECT note_attribs_map_data.guid FROM note_attribs_map_data WHERE ";
            } else {
                query = "SELECT notes.guid FROM notes WHERE ";
            }

            StringBuilder filter = new StringBuilder(query).append(column);
            boolean wildcard = fieldVal.endsWith("*");
            String filterOperation = " like ";

            // The trailing * is removed here; only the text-match group below adds it back as %.
            if (wildcard) {
                fieldVal = fieldVal.substring(0, fieldVal.length() - 1);
            }

            // Title filters are substring tests: intitle:plan gives like '%plan%' and
            // -intitle:plan not like '%plan%', while an empty value tests whether the title is not
            // null or, negated, null.
            if (field.contains("intitle:")) {
                if (field.startsWith("-")) {
                    if (fieldVal.length() < 1) {
                        filterOperation = " is null";
                    } else {
                        filterOperation = " not like ";
                    }
                } else if (fieldVal.length() < 1) {
                    filterOperation = " is not null";
                } else {
                    filterOperation = " like ";
                }

                if (fieldVal.length() > 0) {
                    filterOperation += DatabaseUtils.sqlEscapeString("%" + fieldVal + "%");
                }
            } else if (field.contains("created:") || field.contains("updated:")
                    || field.contains("latitude:") || field.contains("longitude:") || field.contains("altitude:")) {

                // Numeric and date fields compare with >= or, when negated, <, and an empty value
                // defaults to 1. created: and updated: values pass through parseDateFilter and are
                // appended unquoted as milliseconds, so created:day-1 compares against yesterday
                // at 00:00:00; a value it cannot read abandons the query.
                filterOperation = field.startsWith("-") ? " < " : " >= ";
                if (fieldVal.length() < 1) {
                    fieldVal = "1";
                }
                if (field.contains("created:") || field.contains("updated:")) {
                    fieldVal = parseDateFilter(fieldVal);
                    if (fieldVal.isEmpty()) {
                        return false;
                    }
                    filterOperation += fieldVal;
                } else {
                    filterOperation += DatabaseUtils.sqlEscapeString(fieldVal);
                }
            } else if (field.contains("author:") || field.contains("placename:") || field.contains("resource:") || field.contains("source:")
                    || field.contains("contentclass:") || field.contains("applicationdata:") || field.contains("sourceapplication:") || field.contains("reminderorder:")
                    || field.contains("resource:") || field.contains("applicationdata:")) {

                // Text fields compare with like, exact unless * was given, in which case % is
                // appended for a prefix match. Negation also accepts rows where the column is
                // null: -author:x gives lower(notes.author) is null or lower(notes.author) not
                // like 'x'.
                if (field.startsWith("-")) {
                    if (fieldVal.length() > 0) {
                        filterOperation = " is null" + " or " + column + " not like ";
                    } else {
                        filterOperation = " is null";
                    }
                } else if (fieldVal.length() < 1) {
                    filterOperation = " is not null";
                }
                if (fieldVal.length() > 0) {
                    if (wildcard) {
                        fieldVal += "%";
                    }
                    filterOperation += DatabaseUtils.sqlEscapeString(fieldVal);
                }
            } else if (field.contains("subjectdate:") || field.contains("remindertime:") || field.contains("reminderdonetime:")) {
                // Subject and reminder dates compare against parseDateFilter output; an empty
                // value becomes a null check, and a non-empty value that cannot be parsed abandons
                // the query.
                if (field.startsWith("-")) {
                    filterOperation = fieldVal.length() < 1 ? " is null" : " < ";
                } else {
                    filterOperation = fieldVal.length() < 1 ? " is not null" : " >= ";
                }
                String date = parseDateFilter(fieldVal);
                if (fieldVal.length() > 0 && date.isEmpty()) {
                    return false;
                }
                filterOperation += date;
            } else {
                // Any other field compares with = or != against the escaped value.
                filterOperation = field.startsWith("-") ? " != " : " = ";
                filterOperation += DatabaseUtils.sqlEscapeString(fieldVal);
            }
            modifiers.append(filter.append(filterOperation).toString());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Inserts the row and then refreshes the note in the app indexer without checking the insert's
     * result.
     */
    public static void insertSearchIndex(@NonNull Account account, @NonNull String guid, @NonNull ContentValues cv) {
        account.writer().insert(ProviderUris.SearchIndexUris.searchIndexUri, cv);
        AppIndexManager.getIndexer().refreshNote(account, guid);
    }

    /**
     * Sets dirty to 1 on rows with the given content_id, narrowed to one note when guid is
     * non-empty and to an exact keywords value when keywords is non-empty. Values are escaped into
     * the where string, so no whereArgs are passed: content_id enml with guid g gives content_id =
     * 'enml' AND note_guid = 'g'.
     */
    public static void markDirty(@NonNull Account account, @Nullable String guid, String contendId, @Nullable String keywords) {
        long t1 = System.currentTimeMillis();
        if (!OfflineSearchUtil.isOfflineSearchEnabled()) {
            return;
        }
        try {
            ContentValues cv = new ContentValues(1);
            cv.put("dirty", 1);
            String where = "content_id = " + DatabaseUtils.sqlEscapeString(contendId);
            if (!TextUtils.isEmpty(guid)) {
                where += " AND note_guid = " + DatabaseUtils.sqlEscapeString(guid);
            }

            if (!TextUtils.isEmpty(keywords)) {
                where += " AND keywords = " + DatabaseUtils.sqlEscapeString(keywords);
            }
            updateIndex(account, guid, cv, where, null);
            LOG.debug("markDirty()::" + (System.currentTimeMillis() - t1) + "ms", null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes saved search definitions and their results while holding LOCK. callFrom sets the
     * scope: 4 clears everything, 1 removes unlinked definitions whose usn is below the account's
     * current USN, 2 those under the business placeholder guid, 3 those for linkedNotebookGuid;
     * any other value deletes nothing.
     */
    public static void removeOutdatedSearches(@NonNull Account account, int callFrom, String linkedNotebookGuid) {
        synchronized (LOCK) {
            int removedAffected = 0;
            boolean clearAll = callFrom == 4;
            if (clearAll) {
                try {
                    removedAffected = account.deleter().delete(ProviderUris.SearchResultUris.searchResultUri, null, null);
                    account.deleter().delete(ProviderUris.SearchDefinitionUris.searchDefinitionUri, null, null);
                } catch (Exception e) {
                    LOG.error("removeOutdatedSearches()::", e);
                }
            } else {
                Cursor cursor;
                int usn;
                if (callFrom == 1) {
                    try {
                        // If the current USN cannot be read, nothing is deleted.
                        usn = UsnStore.getUsn(account);
                    } catch (Exception e) {
                        return;
                    }
                    cursor = account.queryHelper().query(ProviderUris.SearchDefinitionUris.searchDefinitionUri,
                            new String[]{"_id"},
                            "usn<? AND linked_notebook_guid IS NULL ",
                            new String[]{String.valueOf(usn)}, null);
                } else {
                    if (callFrom == 2) {
                        cursor = account.queryHelper().query(ProviderUris.SearchDefinitionUris.searchDefinitionUri,
                                new String[]{"_id"},
                                "linked_notebook_guid=?",
                                new String[]{"LINKED_NOTEBOOK_GUID_BUSINESS"}, null);
                    } else if (callFrom == 3) {
                        cursor = account.queryHelper().query(ProviderUris.SearchDefinitionUris.searchDefinitionUri,
                                new String[]{"_id"},
                                "linked_notebook_guid=?",
                                new String[]{linkedNotebookGuid}, null);
                    } else {
                        cursor = null;
                    }
                    usn = 0;
                }

                // Results are removed per definition id before the definitions themselves, using
                // the same selection, so results of the chosen definitions go first.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                long searchDefId = cursor.getLong(0);
                                account.deleter().delete(ProviderUris.SearchResultUris.searchResultUri,
                                        "search_def_id=?", new String[]{String.valueOf(searchDefId)});
                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }

                if (callFrom == 1) {
                    removedAffected = account.deleter().delete(ProviderUris.SearchDefinitionUris.searchDefinitionUri,
                            "usn<? AND linked_notebook_guid IS NULL ",
                            new String[]{String.valueOf(usn)});
                } else if (callFrom == 2) {
                    removedAffected = account.deleter().delete(ProviderUris.SearchDefinitionUris.searchDefinitionUri,
                            "linked_notebook_guid=?", new String[]{"LINKED_NOTEBOOK_GUID_BUSINESS"});
                } else if (callFrom == 3) {
                    removedAffected = account.deleter().delete(ProviderUris.SearchDefinitionUris.searchDefinitionUri,
                            "linked_notebook_guid=?", new String[]{linkedNotebookGuid});
                }
            }

            // In clear-all mode the count is of deleted results; otherwise it is of deleted
            // definitions.
            LOG.debug("removeOutdatedSearches()::deletedCount=" + removedAffected, null);
        }
    }

    /**
     * Lowercases characters from begin, inclusive, to end, exclusive, in place and returns the
     * same builder; callers pass the full length.
     */
    @SuppressLint({"Assert"})
    private static StringBuilder lowerCaseRange(StringBuilder stringBuilder, int begin, int end) {
        // value is not used here
        featuresEnabled.get();

        for (int i = begin; i < end; ++i) {
            stringBuilder.setCharAt(i, Character.toLowerCase(stringBuilder.charAt(i)));
        }

        return stringBuilder;
    }

    /**
     * Moves a note's index rows from oldGuid to newGuid: oldGuid is dropped from the app indexer
     * first, then note_guid is rewritten and newGuid refreshed if any row changed. Does nothing
     * while offline search is disabled, and errors are ignored.
     */
    public static void clearIndexForNote(@NonNull Account account, String oldGuid, String newGuid) {
        if (!OfflineSearchUtil.isOfflineSearchEnabled()) {
            return;
        }

        try {
            ContentValues values = new ContentValues(1);
            values.put("note_guid", newGuid);
            AppIndexManager.getIndexer().deleteNoteByGuid(account, oldGuid);
            updateIndex(account, newGuid, values, "note_guid=?", new String[]{oldGuid});
        } catch (Exception ignored) {
        }
    }
}
