/*
 * Runs a background thread that brings an offline keyword search index up to date for each
 * signed-in account, in fixed phases. First it re-extracts keywords for index rows flagged dirty.
 * Next it hands each active note and linked note that has no index row to
 * OfflineSearchIndex.dirtySearchIndex, cached ones before uncached ones. Last it inserts keyword
 * rows for cached resources and linked resources whose recognition type is supported. Before each
 * row and between phases, shouldStop ends the run on network loss or interrupt, and blocks while
 * paused; pause and resumeIndexing change the shared paused flag under one lock. Each account's
 * indexing flag is set when its run starts and cleared through releaseAccounts on each return
 * path.
 */
package com.evernote.offlineSearch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Process;

import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountInfo3;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.evernote.util.MemoryUtils;

import java.util.Iterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import logging.Logger2;
import notes.model.SearchDataType;
import errors.EdamUserException;

/**
 * A Thread subclass, so each instance can be started once; run does all the work on that thread,
 * while pause, resumeIndexing and isPaused are meant to be called from other threads.
 */
public class KeywordIndexThread extends Thread {
    protected static final Logger2 logger = Logger2.forClass(KeywordIndexThread.class);

    /**
     * Values are looked up by name through getColumnIndex(dirtyProjection[i]), so index 0 must
     * stay the note guid column and index 1 the content id column.
     */
    private static final String[] dirtyProjection = new String[] {
            "note_guid",
            "content_id"
    };

    /**
     * Only title and guid are read from rows of this projection, both by column name, so column
     * order here is not relied on.
     */
    private static final String[] noteProjection = new String[] {
            "guid",
            "title",
            "cached"
    };

    private static final String[] linkedNoteProjection = new String[] {
            "guid",
            "title",
            "cached"
    };

    /**
     * Rows of this projection are read by position: 0 becomes the new row's content_id, 1 is the
     * note guid, 2 is the hash blob turned into hex, and 4 is the recognition code. Reordering
     * these columns changes what the resource phases read.
     */
    private static final String[] resourceProjection = new String[] {
            "guid",
            "note_guid",
            "hash",
            "filename",
            "has_recognition",
            "length",
            "mime"
    };

    /**
     * Used for the network-reachability and free-memory checks.
     */
    private Context context = null;

    /**
     * Guarded by lock; read and written only while it is held.
     */
    private boolean paused = false;

    /**
     * Guards paused and owns resumeCondition; pause and resumeIndexing also hold it while they
     * update the account flags.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Awaited in shouldStop while paused and signalled by resumeIndexing.
     */
    private Condition resumeCondition = lock.newCondition();

    /**
     * Set to true after any index write or dirtySearchIndex call in any phase; nothing here sets
     * it back to false.
     */
    boolean indexChanged = false;

    public KeywordIndexThread(Context context) {
        this.context = context;
    }

    /**
     * Returns true when indexing should end now. If paused, it blocks until resumed and then
     * returns false, so callers keep going.
     */
    private boolean shouldStop() {
        if (NetworkUtils.isNetworkUnreachable(context)) {
            logger.warn("checkInterruption() -- network unreachable, stopping keyword thread", null);
            return true;
        }
        // Thread.interrupted clears the interrupt flag, so a given interrupt is reported by only
        // one call.
        if (Thread.interrupted()) {
            logger.warn("checkInterruption() -- thread interrupted, stopping keyword thread", null);
            return true;
        }

        lock.lock();
        try {
            // A while loop rather than an if, because await can return without a signal and paused
            // must be checked again.
            while (paused) {
                resumeCondition.await();
                // Restores the indexing flags that pause cleared before the thread goes back to
                // work.
                for (Account account: Global2.accountManager().getAccounts()) {
                    setSearchIndexing(account, true);
                }
            }
        } catch (InterruptedException ignore) {
            logger.trace("Interrupted while paused", null);
            // Catching InterruptedException clears the flag, so it is set again here. This call
            // then returns false, and the next call sees the flag and returns true.
            this.interrupt();
        } finally {
            lock.unlock();
        }

        return false;
    }

    /**
     * Clears the indexing flag on every account, not only the one being indexed; null entries are
     * skipped.
     */
    private void releaseAccounts() {
        for (Iterator<Account> it = Global2.accountManager().getAccounts().iterator(); it.hasNext(); ) {
            Account account = it.next();
            if (account != null) {
                setSearchIndexing(account, false);
            }
        }
    }

    /**
     * Runs the indexing phases for one account in order. Each phase logs its query and update
     * times, measured from startTime, which is reset after each step; indexingStartTime holds the
     * start of the whole account run for the total. Any early return skips the final
     * setSearchIndexed.
     */
    private void indexAccount(Account account) {
        long startTime = System.currentTimeMillis();
        long indexingStartTime = startTime;

        long operationTime;

        // Marks the account as indexing before any query runs; each return path below clears it
        // again through releaseAccounts.
        setSearchIndexing(account, true);

        Cursor cursor = null;

        try {
            // Uses SQLite MATCH against the escaped literal '1' on the dirty column to select rows
            // still flagged dirty.
            String dirtyWhere = "dirty MATCH " + DatabaseUtils.sqlEscapeString(String.valueOf(1));
            // Sorted by note_guid, so all rows of one note are handled together.
            cursor =
                    account.provider().query(ProviderUris.SearchIndexUris.searchIndexUri, dirtyProjection, dirtyWhere, null,
                            "note_guid");

            if (cursor != null) {
                logger.info("dirtySearchIndexCursor::count=" + cursor.getCount());
            }

            operationTime = System.currentTimeMillis() - startTime;
            logger.debug("dirtySearchIndexCursor query done in=" + operationTime + "ms");

            startTime = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        logger.info("Interrupted at dirtySearchIndexCursor");
                        releaseAccounts();
                        return;
                    }

                    try {
                        String noteGuid = cursor.getString(cursor.getColumnIndex(dirtyProjection[0]));
                        String contentId = cursor.getString(cursor.getColumnIndex(dirtyProjection[1]));

                        String keywords = null;
                        // Picks the keyword source from content_id: 'enml' rows use the note's
                        // ENML, 'meta' rows use its title, and any other value is passed as the id
                        // to getRecognitionKeywords. The linked flag is looked up for each note.
                        if ("enml".equals(contentId)) {
                            keywords = OfflineSearchIndex.getKeywordsFromEnml(account, noteGuid, account.noteHelper().isLinkedNote(noteGuid)).toString();
                        } else if ("meta".equals(contentId)) {
                            keywords = OfflineSearchIndex.getKeywordsFromTitle(account, noteGuid, account.noteHelper().isLinkedNote(noteGuid)).toString();
                        } else {
                            // Free memory is checked only on the recognition path. When it is low,
                            // the rest of this account's run is abandoned and the remaining rows
                            // stay dirty.
                            if (MemoryUtils.enoughMemoryToContinue(context)) {
                                keywords = OfflineSearchIndex.getRecognitionKeywords(account, contentId).toString();
                            } else {
                                releaseAccounts();
                                return;
                            }
                        }

                        // Stores the new keywords and clears dirty, so this row no longer matches
                        // the dirty query.
                        ContentValues searchIndexCV = new ContentValues();
                        searchIndexCV.put("dirty", 0);
                        searchIndexCV.put("keywords", keywords);

                        // Matching on both note_guid and content_id updates only this row, not the
                        // note's other rows.
                        String where = "note_guid = " + DatabaseUtils.sqlEscapeString(noteGuid) + " AND " +
                                "content_id = " + DatabaseUtils.sqlEscapeString(contentId);

                        OfflineSearchIndex.updateIndex(account, noteGuid, searchIndexCV, where, null);
                        indexChanged = true;
                    } catch (OutOfMemoryError e) {
                        // skip this entry and go on with the next one
                    } catch (Exception e) {
                        // A failure on one row is logged and the loop moves on to the next row.
                        logger.error("dirtySearchIndexCursor" + e.toString(), e);
                    }
                } while (cursor.moveToNext());

                operationTime = System.currentTimeMillis() - startTime;
                logger.debug("dirtySearchIndexCursor update done in=" + operationTime + "ms");

                startTime = System.currentTimeMillis();
            }

        } catch (Exception e) {
            // Catches query and cursor failures for the whole phase; the cursor is closed in
            // finally, and the method still goes on to the next phase.
            logger.error("dirtySearchIndexCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Same stop check between phases, so a pause or stop never has to wait for a new query to
        // run.
        if (shouldStop()) {
            logger.info("Interrupted after dirtySearchIndexCursor");
            releaseAccounts();
            return;
        }

        try {
            // Active, cached notes that have no search_index row at all. The third
            // dirtySearchIndex argument is true in the cached phases and false in the uncached
            // ones; the fourth is true only in the linked-note phases.
            cursor = account.provider().query(
                    ProviderUris.NoteUris.notesUri,
                    noteProjection,
                    "is_active = 1 AND cached = 1 AND guid NOT IN (SELECT note_guid FROM search_index)",
                    null,
                    null);

            if (cursor != null) {
                logger.info("notesCursor::count=" + cursor.getCount());
            }

            operationTime = System.currentTimeMillis() - startTime;
            logger.debug("notesCursor query done in=" + operationTime + "ms");

            startTime = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        logger.info("notesCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    OfflineSearchIndex.dirtySearchIndex(
                            account,
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("guid")),
                            true,
                            false);

                    indexChanged = true;
                } while (cursor.moveToNext());

                operationTime = System.currentTimeMillis() - startTime;
                logger.debug("notesCursor update done in=" + operationTime + "ms");

                startTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            logger.error("notesCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (shouldStop()) {
            logger.info("Interrupted before uncached notes");
            releaseAccounts();
            return;
        }

        try {
            // The same query without cached = 1, so it also matches cached notes that still have
            // no search_index row after the previous phase.
            cursor = account.provider().query(
                    ProviderUris.NoteUris.notesUri,
                    noteProjection,
                    "is_active = 1 AND guid NOT IN (SELECT note_guid FROM search_index)",
                    null,
                    null);

            if (cursor != null) {
                logger.info("uncachedNotesCursor::count=" + cursor.getCount());
            }

            operationTime = System.currentTimeMillis() - startTime;
            logger.debug("uncachedNotesCursor query done in=" + operationTime + "ms");

            startTime = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        logger.info("uncachedNotesCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    OfflineSearchIndex.dirtySearchIndex(
                            account,
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("guid")),
                            false,
                            false);

                    indexChanged = true;
                } while (cursor.moveToNext());

                operationTime = System.currentTimeMillis() - startTime;
                logger.debug("uncachedNotesCursor update done in=" + operationTime + "ms");

                startTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            logger.error("uncachedNotesCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (shouldStop()) {
            logger.info("Interrupted before cached linked notes");
            releaseAccounts();
            return;
        }

        try {
            // The cached phase again, run against the linked-note URI, with true as the fourth
            // argument.
            cursor = account.provider().query(
                    ProviderUris.LinkedNoteUris.daldaRoUri,
                    linkedNoteProjection,
                    "is_active = 1 AND cached = 1 AND guid NOT IN (SELECT note_guid FROM search_index)",
                    null,
                    null);

            if (cursor != null) {
                logger.info("daldaRoCursor::count=" + cursor.getCount());
            }

            operationTime = System.currentTimeMillis() - startTime;
            logger.debug("daldaRoCursor query done in=" + operationTime + "ms");

            startTime = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        logger.info("daldaRoCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    OfflineSearchIndex.dirtySearchIndex(
                            account,
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("guid")),
                            true,
                            true);

                    indexChanged = true;
                } while (cursor.moveToNext());

                operationTime = System.currentTimeMillis() - startTime;
                logger.debug("daldaRoCursor update done in=" + operationTime + "ms");

                startTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            logger.error("daldaRoCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (shouldStop()) {
            logger.info("Interrupted before uncached linked notes");
            releaseAccounts();
            return;
        }

        try {
            // The uncached linked-note phase: no cached filter, and both flags passed as false and
            // true.
            cursor = account.provider().query(
                    ProviderUris.LinkedNoteUris.daldaRoUri,
                    linkedNoteProjection,
                    "is_active = 1 AND guid NOT IN (SELECT note_guid FROM search_index)",
                    null,
                    null);

            if (cursor != null) {
                logger.info("uncachedDaldaRoCursor::count=" + cursor.getCount());
            }

            operationTime = System.currentTimeMillis() - startTime;
            logger.debug("uncachedDaldaRoCursor query done in=" + operationTime + "ms");

            startTime = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        logger.info("uncachedDaldaRoCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    OfflineSearchIndex.dirtySearchIndex(
                            account,
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("guid")),
                            false,
                            true);

                    indexChanged = true;
                } while (cursor.moveToNext());

                operationTime = System.currentTimeMillis() - startTime;
                logger.debug("uncachedDaldaRoCursor update done in=" + operationTime + "ms");

                startTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            logger.error("uncachedDaldaRoCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (shouldStop()) {
            logger.info("Interrupted before reading resources");
            releaseAccounts();
            return;
        }

        try {
            // Builds the SQL IN list from SearchDataType values joined with " , ", giving IN
            // (IMAGE , ALTERNATE_DATA ) by default. DOCUMENT_SEARCH_STRING is added only when the
            // PDF search feature is enabled for this account.
            String supportedTypes = SearchDataType.IMAGE.getValue()
                    + " , " + SearchDataType.ALTERNATE_DATA.getValue();

            if (Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.DOCUMENT_PDF_SEARCH, account)) {
                supportedTypes += " , " + SearchDataType.DOCUMENT_SEARCH_STRING.getValue();
            }

            // Selects cached, non-dirty resources of a supported recognition type whose guid is
            // not yet a content_id in search_index. The 'enml' and 'meta' rows are left out of the
            // subquery, so only resource rows count.
            String resWhere =
                    "cached = 1 AND " +
                            "has_recognition IN (" + supportedTypes + " ) AND " +
                            "dirty = 0 AND " +
                            "guid NOT IN" +
                            "(SELECT content_id FROM search_index" +
                            " WHERE content_id <> 'enml" +
                            "' AND content_id <> 'meta')";
            logger.debug("Keyword Search indexing::res::where=" + resWhere);
            cursor = account.provider().query(
                    ProviderUris.ResourceUris.resourcesUri,
                    resourceProjection,
                    resWhere,
                    null,
                    null);

            if (cursor != null) {
                logger.info("cachedResCursor::count=" + cursor.getCount());
            }

            operationTime = System.currentTimeMillis() - startTime;
            logger.debug("cachedResCursor query done in=" + operationTime + "ms");

            startTime = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                // Set when keyword extraction throws EdamUserException; the loop condition then
                // ends the phase after the current row.
                boolean oomReported = false;
                do {
                    if (shouldStop()) {
                        logger.info("cachedResCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    try {

                        // Checked before every resource; when memory is low, the rest of this
                        // account's run is abandoned.
                        if (!MemoryUtils.enoughMemoryToContinue(context)) {
                            releaseAccounts();
                            return;
                        }

                        String resourceHash = NoteStoreClientFactory.bytesToHex(cursor.getBlob(2));
                        String noteGuid = cursor.getString(1);

                        // An unknown recognition code falls back to SearchDataType.NONE instead of
                        // passing null on.
                        SearchDataType type = SearchDataType.Companion.fromValue(cursor.getInt(4));
                        if (type == null) {
                            type = SearchDataType.NONE;
                        }

                        // false marks the resource as not linked; the linked-resource phase passes
                        // true. When this returns null no row is inserted, so the resource still
                        // matches resWhere on the next run.
                        StringBuilder keywords = OfflineSearchIndex.getKeywordsFromResource(account, noteGuid, false, resourceHash, type);
                        if (keywords != null) {
                            ContentValues searchIndexCV = new ContentValues();
                            searchIndexCV.put("note_guid", noteGuid);
                            // The resource guid becomes content_id, which is what the NOT IN
                            // subquery checks, so this resource is skipped on later runs.
                            searchIndexCV.put("content_id", cursor.getString(0));
                            searchIndexCV.put("dirty", 0);
                            searchIndexCV.put("keywords", keywords.toString());

                            OfflineSearchIndex.insertSearchIndex(account, noteGuid, searchIndexCV);
                            indexChanged = true;
                        }
                    } catch (EdamUserException e) {
                        // stop going through the remaining resources
                        oomReported = true;
                    } catch (OutOfMemoryError | Exception e) {
                        // Other failures, out-of-memory included, are logged and the loop goes on
                        // to the next resource.
                        logger.error("cachedResCursor" + e.toString(), e);
                    }
                } while (cursor.moveToNext() && !oomReported);

                operationTime = System.currentTimeMillis() - startTime;
                logger.debug("cachedResCursor=" + indexChanged + "::cachedResCursor update done in=" + operationTime + "ms");

                startTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            logger.error("cachedResCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (shouldStop()) {
            logger.info("Interrupted before reading linked resources");
            releaseAccounts();
            return;
        }

        // Same selection and handling as the previous phase, but against the linked-resource URI
        // and with the linked flag true.
        try {
            String supportedTypes = SearchDataType.IMAGE.getValue()
                    + " , " + SearchDataType.ALTERNATE_DATA.getValue();

            if (Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.DOCUMENT_PDF_SEARCH, account)) {
                supportedTypes += " , " + SearchDataType.DOCUMENT_SEARCH_STRING.getValue();
            }

            String resWhere =
                    "cached = 1 AND " +
                            "has_recognition IN (" + supportedTypes + " ) AND " +
                            "dirty = 0 AND " +
                            "guid NOT IN" +
                            "(SELECT content_id FROM search_index" +
                            " WHERE content_id <> 'enml" +
                            "' AND content_id <> 'meta')";
            logger.debug("Keyword Search indexing::res::where=" + resWhere);
            cursor = account.provider().query(
                    ProviderUris.LinkedResourceUris.linkedResourcesUri,
                    resourceProjection,
                    resWhere,
                    null,
                    null);

            if (cursor != null) {
                logger.info("cachedLinkedResCursor::count=" + cursor.getCount());
            }

            operationTime = System.currentTimeMillis() - startTime;
            logger.debug("cachedLinkedResCursor query done in=" + operationTime + "ms");

            startTime = System.currentTimeMillis();

            if (cursor != null && cursor.moveToFirst()) {
                boolean oomReported = false;
                do {
                    if (shouldStop()) {
                        logger.info("cachedLinkedResCursor is interrupted");
                        releaseAccounts();
                        return;
                    }

                    try {

                        if (!MemoryUtils.enoughMemoryToContinue(context)) {
                            releaseAccounts();
                            return;
                        }

                        String resourceHash = NoteStoreClientFactory.bytesToHex(cursor.getBlob(2));
                        String noteGuid = cursor.getString(1);

                        SearchDataType type = SearchDataType.Companion.fromValue(cursor.getInt(4));
                        if (type == null) {
                            type = SearchDataType.NONE;
                        }

                        StringBuilder keywords = OfflineSearchIndex.getKeywordsFromResource(account, noteGuid, true, resourceHash, type);
                        if (keywords != null) {
                            ContentValues searchIndexCV = new ContentValues();
                            searchIndexCV.put("note_guid", noteGuid);
                            searchIndexCV.put("content_id", cursor.getString(0));
                            searchIndexCV.put("dirty", 0);
                            searchIndexCV.put("keywords", keywords.toString());

                            OfflineSearchIndex.insertSearchIndex(account, noteGuid, searchIndexCV);
                            indexChanged = true;
                        }
                    } catch (EdamUserException e) {
                        // stop going through the remaining resources
                        oomReported = true;
                    } catch (OutOfMemoryError | Exception e) {
                        logger.error("cachedLinkedResCursor" + e.toString(), e);
                    }
                } while (cursor.moveToNext() && !oomReported);

                operationTime = System.currentTimeMillis() - startTime;
                logger.debug("SearchIndexChanged=" + indexChanged + "::cachedResCursor update done in=" + operationTime + "ms");

            }
        } catch (Exception e) {
            logger.error("cachedLinkedResCursor" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Total time, measured from indexingStartTime, for all phases of this account.
        operationTime = System.currentTimeMillis() - indexingStartTime;
        logger.debug("Total time=" + operationTime + "ms");
        logger.info("run()End++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        // Normal end: clears the indexing flag on all accounts.
        releaseAccounts();

        // Reached only when no early return happened. Failures caught inside a phase still count
        // as a completed run.
        if(!account.accountInfo().isSearchIndexed()) {
            account.accountInfo().setSearchIndexed(true);
        }

    }

    /**
     * Reads under the lock so a caller on another thread sees the latest value.
     */
    public boolean isPaused() {
        lock.lock();
        try {
            return paused;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes effect only at the indexing thread's next shouldStop call, so the row in progress
     * finishes first. The indexing flags are cleared at once.
     */
    public void pause() {
        lock.lock();
        try {
            paused = true;
            for (Account account: Global2.accountManager().getAccounts()) {
                setSearchIndexing(account, false);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * signalAll wakes the thread waiting in shouldStop, which then sets the indexing flags again
     * as well.
     */
    public void resumeIndexing() {
        lock.lock();
        try {
            paused = false;
            resumeCondition.signalAll();
            for (Account account: Global2.accountManager().getAccounts()) {
                setSearchIndexing(account, true);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        // Lowers this thread's priority so indexing competes less with the rest of the process.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        logger.trace("run()+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);

        // Checks free memory, stop conditions and login before touching any account; each failed
        // check clears the flags and ends the run.
        if (!MemoryUtils.enoughMemoryToContinue(context)) {
            releaseAccounts();
            return;
        }

        if (shouldStop()) {
            logger.trace("Interrupted at run()", null);
            releaseAccounts();
            return;
        }

        if (!Global2.accountManager().isLoggedIn()) {
            logger.warn("Keyword Search indexing stopping::Not logged in", null);
            releaseAccounts();
            return;
        }

        // Accounts are indexed one after another. A stop inside indexAccount returns from that
        // account only, and the loop still calls indexAccount for the ones that remain.
        for (Iterator<Account> it = Global2.accountManager().getAccounts().iterator(); it.hasNext(); ) {
            indexAccount(it.next());
        }
    }

    /** Marks the account as being indexed (or not); only a real account info keeps the state. */
    private static void setSearchIndexing(Account account, boolean indexing) {
        AccountInfo2 info = account.accountInfo();
        if (info instanceof AccountInfo3) {
            ((AccountInfo3) info).setSearchIndexing(indexing);
        }
    }
}
