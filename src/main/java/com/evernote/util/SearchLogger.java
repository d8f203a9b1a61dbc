/*
 * Records search activity for the note store in two ways. saveSearchContext keeps, in a
 * preference, a map from note GUID to the search context bytes of the result page that returned
 * it; the map is Java-serialized and Base64-encoded, and loadSearchContextMap reverses that.
 * sendSearchLog turns SearchLogParams into a SearchEventLog and sends it through the session's
 * sync connection, with a debug dump of what was sent. Both paths log and swallow their
 * exceptions.
 */
package com.evernote.util;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.evernote.PreferenceRegistry;
import com.evernote.client.BaseSession;
import logging.Logger2;
import app.account.Note;
import app.search.NoteCountOptions;
import app.search.NoteStoreClient;
import app.search.SearchEventLog;
import app.search.SearchRecord;
import app.search.SearchResultPage;
import search.SearchScope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains methods to work with search events logging.
 *
 */
public final class SearchLogger {

    /**
     * Shared logger named after the class's simple name.
     */
    protected static final Logger2 log;

    static {
        String simpleName = SearchLogger.class.getSimpleName();
        log = new Logger2(simpleName, null);
    }

    /**
     * Inputs for one logged search; noteCount and searchContextBytes are only applied when
     * non-null.
     */
    public static class SearchLogParams {
        public boolean businessScope;
        public long searchTime;
        @Nullable public Integer noteCount;
        @Nullable public NoteCountOptions noteFilter;
        @Nullable public byte[] searchContextBytes;
    }

    private SearchLogger() {
    }

    /**
     * Builds the record sent to the server: scope is BUSINESS or PERSONAL from businessScope, and
     * the query is left null.
     */
    private static SearchEventLog buildSearchRecord(@NonNull SearchLogParams params) {
        final SearchEventLog searchEventLog = new SearchEventLog();
        final SearchRecord searchRecord = new SearchRecord();
        searchRecord.setUserQuery(null); // Currently we log query as null
        searchRecord.setNoteFilter(params.noteFilter);
        searchRecord.setSearchScope(params.businessScope ? SearchScope.BUSINESS : SearchScope.PERSONAL);
        searchRecord.setSearchTime(params.searchTime);
        if (params.noteCount != null) {
            searchRecord.setNoteCount(params.noteCount);
        }
        // When context bytes are given they replace the caller's noteFilter with a fresh
        // NoteCountOptions carrying only those bytes, so noteFilter and searchContextBytes are not
        // both sent.
        if (params.searchContextBytes != null) {
            final NoteCountOptions noteCountOptions = new NoteCountOptions();
            noteCountOptions.setSearchContextBytes(params.searchContextBytes);
            searchRecord.setNoteFilter(noteCountOptions);
        }
        searchEventLog.setSearchRecord(searchRecord);
        return searchEventLog;
    }

    /**
     * Never returns null: a missing preference, or any failure to decode or deserialize it, gives
     * a new empty HashMap.
     */
    @NonNull
    @VisibleForTesting
    static Map<String, byte[]> loadSearchContextMap() {
        Map<String, byte[]> result = null;
        String rawData = PreferenceRegistry.searchContextBytesInfo.getValue();
        if (rawData != null) {
            try {
                byte[] encoded = Base64.decode(rawData, Base64.NO_WRAP);
                ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
                ObjectInputStream ois = new ObjectInputStream(bis);
                result = (Map<String, byte[]>) ois.readObject();
            } catch (Exception e) {
                log.error("Error while getting map of search context bytes from preferences::error", e);
            }
        }
        if (result == null) {
            result = new HashMap<>();
        }
        return result;
    }

    /**
     * Debug-only dump of the sent record; the selected note and filter details are appended only
     * when present.
     */
    private static void logSearchRecord(@NonNull SearchEventLog searchEventLog) {
        final SearchRecord record = searchEventLog.getSearchRecord();
        final StringBuilder b = new StringBuilder();
        b.append("*** Sent search log info: ").append("query = ").append(record.getUserQuery())
                .append("; search scope = ").append(record.getSearchScope())
                .append("; noteCount = ").append(record.getNoteCount())
                .append("; record.searchTime = ").append(record.getSearchTime());
        if (record.getSelectedNoteGUID() != null) {
            b.append("; selected note guid = ").append(record.getSelectedNoteGUID())
                    .append("; note rank = ").append(record.getNoteRank());
        }
        final NoteCountOptions filter = record.getNoteFilter();
        if (filter != null) {
            b.append("; Filter: words = ").append(filter.getWords())
                    .append("; order = ").append(filter.getOrder())
                    .append("; timezone = ").append(filter.getTimeZone())
                    .append("; notebook guid =").append(filter.getNotebookGuid());
            if (filter.getSearchContextBytes() != null) {
                b.append("; searchContextBytes = ").append(Arrays.toString(filter.getSearchContextBytes()));
            }
        }
        log.debug(b.toString(), null);
    }

    /**
     * Synchronized because it reads the whole map, changes it and writes it back; concurrent calls
     * could otherwise lose each other's entries.
     */
    public static synchronized void saveSearchContext(@Nullable SearchResultPage searchResultPage) {
        if (searchResultPage == null || searchResultPage.getSearchContextBytes() == null) {
            return;
        }
        final Map<String, byte[]> searchContextMap = loadSearchContextMap();
        final byte[] bytes = searchResultPage.getSearchContextBytes();

        // Every note on the page maps to the same context bytes, replacing any older entry for
        // that GUID; notes with empty GUIDs are skipped and this method never removes entries, so
        // the stored map only grows.
        List<Note> notes = searchResultPage.getNotes();
        if (notes != null && !notes.isEmpty()) {
            for (Note note : notes) {
                if (!StringUtils.isEmpty(note.getGuid())) {
                    searchContextMap.put(note.getGuid(), bytes);
                }
            }
        }

        // Stored as Base64 without line breaks so loadSearchContextMap can decode it with the same
        // NO_WRAP flag.
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(searchContextMap);
            String str = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            PreferenceRegistry.searchContextBytesInfo.setValue(str);
        } catch (Exception e) {
            log.error("Error while saving map of search context bytes to preferences::error", e);
        }
    }

    /**
     * Runs a blocking note-store call, hence the worker-thread annotation; any failure, including
     * while building the record, is logged and not rethrown.
     */
    @WorkerThread
    public static void sendSearchLog(@NonNull BaseSession session, @NonNull SearchLogParams params) {
        try {
            NoteStoreClient noteStore = session.getSyncConnection().getClient();
            SearchEventLog searchEventLog = buildSearchRecord(params);
            noteStore.logSearchEvent(session.getAuthenticationToken(), searchEventLog);
            if (Global2.features().isDebug()) {
                logSearchRecord(searchEventLog);
            }
        } catch (Exception e) {
            log.error("Error while sending search log request::error", e);
        }
    }
}
