/*
 * Keeps Firebase App Indexing in step with an account's notes, and records Firebase user actions
 * when notes are added or viewed. getIndexer lazily picks one shared AppIndexer, guarded by the
 * class lock: a do-nothing implementation when the APP_INDEXING feature is off, or
 * AppIndexManagerImpl when it is on. The implementation reads note rows through NoteCursorList or
 * raw SQL and builds each note's public URL with NoteLinks. For updates it then hands a
 * note-document Indexable to FirebaseAppIndex through indexNote. Removals and actions use the same
 * URL, so they match what was indexed. Firebase calls return tasks whose outcome is only logged,
 * and initFirebase can clear a do-nothing indexer so that the next getIndexer call builds the real
 * one.
 */
package com.evernote.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NoteCursorList;
import logging.Logger2;
import query.Converter;
import notes.NoteLinks;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseAppIndexingInvalidArgumentException;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.IndexableBuilder;
import com.google.firebase.appindexing.builders.Indexables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

public class AppIndexManager {
    /**
     * Shared by the nested classes, which reach it as AppIndexManager.LOG.
     */
    protected static final Logger2 LOG = new Logger2(AppIndexManager.class.getSimpleName(), null);
    /**
     * Created on first getIndexer call and read or replaced only under the AppIndexManager.class
     * lock; initFirebase may set it back to null.
     */
    private static AppIndexer indexer = null;

    /**
     * Contract for every indexing operation; in both implementations below, the boolean parameter
     * tells whether the note belongs to a linked notebook, which selects linked or personal tables
     * and URIs.
     */
    public interface AppIndexer {
        void addNote(@NonNull Account account, String str, boolean z);

        void deleteNote(@NonNull Account account, String str, boolean z);

        void deleteNoteByGuid(@NonNull Account account, String str);

        void forceIndex();

        void indexAllNotes(@NonNull Account account);

        void logViewEnd(@NonNull Account account, String str, boolean z);

        void refreshNote(@NonNull Account account, String str);

        void removeAccountIndex(Account account);

        void removeAllPrivate();

        void updateNote(@NonNull Account account, String str, boolean z);
    }

    /**
     * Chosen when app indexing is disabled; every method ignores its arguments, so callers can
     * invoke the indexer without checking the feature themselves.
     */
    static class NoOpAppIndexer implements AppIndexer {
        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void addNote(@NonNull Account account, String guid, boolean isLinked) {
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void refreshNote(@NonNull Account account, String guid) {
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void deleteNote(@NonNull Account account, String guid, boolean isLinked) {
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void removeAllPrivate() {
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void updateNote(@NonNull Account account, String guid, boolean isLinked) {
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void deleteNoteByGuid(@NonNull Account account, String guid) {
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void logViewEnd(@NonNull Account account, String guid, boolean isLinked) {
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void removeAccountIndex(Account acc) {
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void indexAllNotes(@NonNull Account account) {
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void forceIndex() {
        }
    }

    /**
     * Holds no state of its own; each call reads what it needs from the account's note data and
     * talks to Firebase directly.
     */
    static class AppIndexManagerImpl implements AppIndexer {
        AppIndexManagerImpl() {
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void addNote(@NonNull final Account account, final String guid, final boolean isLinked) {
            // Work moves to a background thread because getAction queries the note provider, and
            // it is marked for worker threads. An AddAction is ended first, then a ViewAction for
            // the same note, and any failure is only logged.
            ThreadHelper.runOnBackgroundThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    try {
                        FirebaseUserActions.getInstance().end(AppIndexManagerImpl.this.getAction(account, guid, isLinked, "AddAction"));
                        FirebaseUserActions.getInstance().end(AppIndexManagerImpl.this.getAction(account, guid, isLinked, "ViewAction"));
                        // The debug line is written only when Global2.features().isAvailable() is
                        // true.
                        if (Global2.features().isAvailable()) {
                            AppIndexManager.LOG.debug("addNote(): APPINDEX: " + guid + "," + isLinked, null);
                        }
                    } catch (Exception ex) {
                        AppIndexManager.LOG.error("addNote(): APPINDEX: " + guid + "," + isLinked, ex);
                    }
                }
            });
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void refreshNote(@NonNull Account account, String guid) {
            // Runs on the caller's thread: it asks the note helper whether the guid is a linked
            // note, then delegates to updateNote; an exception in that lookup is logged, and
            // nothing is indexed.
            try {
                updateNote(account, guid, account.noteHelper().isLinkedNote(guid));
            } catch (Exception ex) {
                AppIndexManager.LOG.error("update(): APPINDEX: failed " + guid, ex);
            }
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void deleteNote(@NonNull Account account, final String guid, boolean isLinked) {
            // Opens a cursor on the single row for this guid; row 0 supplies the linked notebook
            // guid, which must match the one indexNote used so that the removed URL equals the
            // indexed URL.
            NoteCursorList cursor = NoteCursorList.createForUriPath(account, ProviderUris.getNotesUri(false, isLinked), guid);
            try {
                try {
                    String linkedNotebookGuid = isLinked ? cursor.getNotebookGuid(0) : null;
                    final String url = NoteLinks.buildPublicNoteUri(account, guid, linkedNotebookGuid).toString();
                    // Removal is asynchronous, so this method returns before Firebase finishes;
                    // success and failure are only logged by the listeners and never reach the
                    // caller.
                    Task<Void> task = FirebaseAppIndex.getInstance().remove(url);
                    task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            AppIndexManager.LOG.info("remove(): APPINDEX: Successfully indexed: " + guid + ", url: " + url, null);
                        }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            AppIndexManager.LOG.error("remove(): APPINDEX: Error when indexing: " + guid + ", url: " + url, exception);
                        }
                    });
                } catch (Exception ex) {
                    AppIndexManager.LOG.error("remove(): APPINDEX: failed " + guid, ex);
                }
            } finally {
                // The cursor is released on every path, including after an exception, and errors
                // from the release itself are ignored.
                if (cursor != null) {
                    try {
                        cursor.releaseResources();
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void removeAllPrivate() {
            // Clears every entry this app has indexed through Firebase, not just one account's;
            // the caller info from ErrorReporter.getCallerInfo(5) goes into the log so the trigger
            // can be traced.
            AppIndexManager.LOG.info("removeAllPrivateIndex(): APPINDEX: Removing all indexed app URLs " + ErrorReporter.getCallerInfo(5), null);
            try {
                FirebaseAppIndex.getInstance().removeAll();
            } catch (Exception ex) {
                AppIndexManager.LOG.error("removeAllPrivateIndex(): APPINDEX: failed ", ex);
            }
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void updateNote(@NonNull Account account, String guid, boolean isLinked) {
            OfflineSearchIndex.getNoteKeywords(account, guid);
            // Reads one note row; columns used below: notebook guid when linked, title via getKey,
            // snippet and resource URIs.
            NoteCursorList cursor = NoteCursorList.createForUriPath(account, ProviderUris.getNotesUri(false, isLinked), guid);
            try {
                String resourceUri = null;
                try {
                    String linkedNotebookGuid = isLinked ? cursor.getNotebookGuid(0) : null;
                    String title = cursor.getKey(0);
                    String snippet = cursor.getSnippet(0);
                    ArrayList<Uri> resourceUris = cursor.getResourceUris(0, null);
                    try {
                        // Only the first resource URI is passed on, and indexNote uses it only to
                        // decide whether to attach a thumbnail. If reading it throws, the note is
                        // still indexed, just without an image.
                        if (resourceUris != null && !resourceUris.isEmpty()) {
                            resourceUri = resourceUris.get(0).toString();
                        }
                    } catch (Exception ex) {
                        AppIndexManager.LOG.error("update(): APPINDEX: failed to get resource hash " + guid, ex);
                    }
                    // Columns 2 and 19 of the row are passed as the creation time in milliseconds
                    // and the cached flag; any nonzero value in column 19 marks the note as
                    // working offline.
                    indexNote(account, guid, linkedNotebookGuid, title, snippet, resourceUri, new Date(cursor.getLong(0, 2)), cursor.getInt(0, 19) != 0);
                } catch (Exception ex) {
                    AppIndexManager.LOG.error("update(): APPINDEX: failed " + guid, ex);
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.releaseResources();
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void deleteNoteByGuid(@NonNull Account account, String guid) {
            try {
                // Mirror of refreshNote for removal: the linked status is looked up first so that
                // deleteNote queries the right table and builds the matching URL.
                deleteNote(account, guid, account.noteHelper().isLinkedNote(guid));
            } catch (Exception ex) {
                AppIndexManager.LOG.error("remove(): APPINDEX: failed " + guid, ex);
            }
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void logViewEnd(@NonNull final Account account, final String guid, final boolean isLinked) {
            // Same background pattern as addNote, but only the ViewAction is ended.
            ThreadHelper.runOnBackgroundThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    try {
                        FirebaseUserActions.getInstance().end(AppIndexManagerImpl.this.getAction(account, guid, isLinked, "ViewAction"));
                        if (Global2.features().isAvailable()) {
                            AppIndexManager.LOG.debug("logEnd(): APPINDEX: " + guid + "," + isLinked, null);
                        }
                    } catch (Exception ex) {
                        AppIndexManager.LOG.error("logEnd(): APPINDEX: " + guid + "," + isLinked, ex);
                    }
                }
            });
        }

        /**
         * Loads every guid from the personal or linked note table into memory, then removes each
         * one through deleteNote, which issues its own asynchronous Firebase remove. An
         * IOException from the query reaches removeAccountIndex.
         */
        private void removeAllEntries(final Account account, boolean isLinked) throws IOException {
            DataQueries.SqlQuery query = (DataQueries.SqlQuery) DataQueries.queryTable(isLinked ? "linked_notes" : "notes").projection("guid");
            Iterator<String> it = query.execute(account).toList(Converter.STRING).iterator();
            while (it.hasNext()) {
                deleteNote(account, it.next(), isLinked);
            }
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void removeAccountIndex(Account account) {
            try {
                // Personal notes go first; an IOException there skips the linked pass, and only
                // the user id is logged, without the exception.
                removeAllEntries(account, false);
                removeAllEntries(account, true);
            } catch (IOException e) {
                AppIndexManager.LOG.error("Failed to remove index for " + account.getUserId(), null);
            }
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void indexAllNotes(@NonNull Account account) {
            // Indexes all active notes in two raw SQL passes, personal then linked, on the
            // caller's thread. The inner join with search_index means only notes that have a
            // search-index row are indexed. The left joins leave snippet and resource guid null
            // when absent, and GROUP BY yields one row per note even when it has several
            // resources.
            AppIndexManager.LOG.info("***** APPINDEXSERVICE: start query.", null);
            Cursor cursor = null;
            try {
                long startTime = System.currentTimeMillis();
                SQLiteDatabase database = account.database().getReadableDatabase();
                cursor = database.rawQuery("SELECT notes.guid,notes.title,notes.created,notes.cached,snippets_table.snippet,resources.guid,search_index.keywords FROM notes INNER JOIN search_index ON notes.guid=search_index.note_guid LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid LEFT JOIN resources ON notes.guid=resources.note_guid WHERE notes.is_active=1  GROUP BY notes.guid",
                        null);
                // getCount makes the query run, so the elapsed time covers the query; the division
                // by 1000 truncates, so 2500 ms is logged as 2 seconds.
                int count = cursor.getCount();
                long elapsed = System.currentTimeMillis() - startTime;
                AppIndexManager.LOG.info("***** APPINDEXSERVICE: personal query done for " + count
                        + " entries after " + elapsed / 1000L + " seconds", null);
                while (cursor.moveToNext()) {
                    // the keywords column is read but not indexed
                    cursor.getString(6);
                    String resourceGuid = cursor.getString(5);
                    String snippet = cursor.getString(4);
                    // A null linked notebook guid makes indexNote build the personal URL and
                    // personal thumbnail URI; column 3 greater than 0 marks the note as cached.
                    indexNote(account, cursor.getString(0), null, cursor.getString(1), snippet, resourceGuid,
                            new Date(cursor.getLong(2)), cursor.getInt(3) > 0);
                }
                // The first cursor must be closed here because the variable is reassigned; the
                // finally block only closes whichever cursor is current.
                cursor.close();
                long linkedStartTime = System.currentTimeMillis();
                cursor = database.rawQuery("SELECT linked_notes.guid,linked_notes.title,linked_notes.created,linked_notes.cached,snippets_table.snippet,linked_resources.guid,search_index.keywords,linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN search_index ON linked_notes.guid=search_index.note_guid LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid LEFT JOIN linked_resources ON linked_notes.guid=linked_resources.note_guid WHERE linked_notes.is_active=1  GROUP BY linked_notes.guid",
                        null);
                AppIndexManager.LOG.info("***** APPINDEXSERVICE: linked query done for " + cursor.getCount()
                        + " entries after "
                        + (System.currentTimeMillis() - linkedStartTime) / 1000L + " seconds",
                        null);
                while (cursor.moveToNext()) {
                    cursor.getString(6);
                    String resourceGuid = cursor.getString(5);
                    String snippet = cursor.getString(4);
                    // Column 7 gives the linked notebook guid, which makes indexNote build the
                    // linked URL and linked thumbnail URI.
                    String linkedNotebookGuid = cursor.getString(7);
                    String title = cursor.getString(1);
                    Date created = new Date(cursor.getLong(2));
                    boolean cached = cursor.getInt(3) > 0;
                    indexNote(account, cursor.getString(0), linkedNotebookGuid, title, snippet, resourceGuid, created, cached);
                }
            } catch (Exception ex) {
                AppIndexManager.LOG.error("***** APPINDEXSERVICE: error ", ex);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Logged whether or not the run failed.
            AppIndexManager.LOG.info("***** APPINDEXSERVICE: done! ", null);
        }

        @Override // com.evernote.util.AppIndexManager.AppIndexer
        public void forceIndex() {
            // Starts offline search indexing for the current account instead of writing to
            // Firebase here.
            AppIndexManager.LOG.info("forceOfflineSearchIndex(): APPINDEX: forcing app index", null);
            OfflineSearchIndex.startSearchIndexing(Global2.accountManager().getAccount());
        }

        @WorkerThread
        Action getAction(@NonNull Account account, String guid, boolean isLinked, String actionType) throws FirebaseAppIndexingInvalidArgumentException {
            NoteCursorList cursor = NoteCursorList.createForUriPath(account, ProviderUris.getNotesUri(false, isLinked), guid);
            try {
                try {
                    String linkedNotebookGuid = isLinked ? cursor.getNotebookGuid(0) : null;
                    String key = cursor.getKey(0);
                    String url = NoteLinks.buildPublicNoteUri(account, guid, linkedNotebookGuid).toString();
                    AppIndexManager.LOG.debug("getAction(): APPINDEX: " + key + "," + url, null);
                    Action.Builder builder = new Action.Builder(actionType);
                    builder.setObject(key, url);
                    return builder.build();
                } catch (Exception ex) {
                    AppIndexManager.LOG.error("getAction(): APPINDEX: error", ex);
                    throw ex;
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.releaseResources();
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Shared by updateNote and indexAllNotes. It builds a note-document Indexable keyed by the
         * public note URL and sends it to FirebaseAppIndex.update.
         */
        public void indexNote(@NonNull Account account, String guid, String linkedNotebookGuid, String title, String snippet, @Nullable String resourceGuid, Date created, boolean cached) {
            String url = NoteLinks.buildPublicNoteUri(account, guid, linkedNotebookGuid).toString();
            AppIndexManager.LOG.debug("xxxxxxxxx APPINDEXUPDATE: update()" + guid + " / " + resourceGuid + " / " + ErrorReporter.getCallerInfo(3, true), null);
            IndexableBuilder<?> indexableBuilder = Indexables.noteDigitalDocumentBuilder();
            indexableBuilder.setUrl(url);
            // A null title throws NullPointerException here; both callers catch it and log it, so
            // that note is skipped.
            Objects.requireNonNull(title, "null reference");
            indexableBuilder.put("name", title);
            // The creation date is stored as epoch milliseconds.
            indexableBuilder.put("dateCreated", created.getTime());
            // The text field is omitted entirely when there is no snippet.
            if (snippet != null) {
                indexableBuilder.put("text", snippet);
            }
            Uri uri = null;
            // resourceGuid only decides whether a thumbnail is attached. The URI itself is built
            // from the note guid, as a linked or personal thumbnail URI depending on
            // linkedNotebookGuid, and then scoped to the account's user id.
            if (resourceGuid != null) {
                uri = ProviderUris.withUserId(linkedNotebookGuid != null ? ProviderUris.LinkedNoteThumbnailUris.buildThumbnailUri(guid) : ProviderUris.ThumbnailUris.buildThumbnailUri(guid), account.getUserId());
            } else if (PreferenceRegistry.TestPrefs.appIndexUseGenericImage.value()) {
                uri = Uri.parse("http://freedesignfile.com/upload/2012/10/Shopping-3.jpg");
            }
            if (uri != null) {
                String imageUrl = uri.toString();
                Objects.requireNonNull(imageUrl, "null reference");
                indexableBuilder.put("image", imageUrl);
                if (AppIndexManager.isLoggingEnabled()) {
                    AppIndexManager.LOG.debug("%%% APPINDEXUPDATE: " + uri, null);
                }
            }
            // The cached flag becomes the works-offline metadata.
            Indexable.Metadata.Builder metadata = new Indexable.Metadata.Builder();
            metadata.setWorksOffline(cached);
            indexableBuilder.setMetadata(metadata);
            // The update is asynchronous; the success and failure listeners receive this indexer,
            // the guid and the URL, and this method returns without waiting.
            Task<Void> task = FirebaseAppIndex.getInstance().update(indexableBuilder.build());
            task.addOnSuccessListener(new AppIndexSuccessListener(this, guid, url));
            task.addOnFailureListener(new AppIndexFailureListener(this, guid, url));
            boolean isLoggingEnabled = AppIndexManager.isLoggingEnabled();
            if (isLoggingEnabled) {
                AppIndexManager.LOG.debug("update(): APPINDEX: " + guid + "," + (linkedNotebookGuid != null), null);
            }
        }
    }

    /**
     * Reads the test preference on each call, so changing it takes effect without a restart.
     */
    static boolean isLoggingEnabled() {
        return PreferenceRegistry.TestPrefs.allowAppindexLog.value();
    }

    /**
     * Lazily creates the shared indexer under the class lock that initFirebase also takes, so a
     * reset and a creation cannot interleave.
     */
    public static synchronized AppIndexer getIndexer() {
        AppIndexer appIndexer;
        synchronized (AppIndexManager.class) {
            if (indexer == null) {
                // The feature is checked only when the indexer is created; if it is disabled at
                // the first call, the do-nothing indexer stays until initFirebase clears it.
                if (Global2.features().isFeatureEnabled(FeatureAvailabilityChecker.FeatureType.APP_INDEXING)) {
                    indexer = new AppIndexManagerImpl();
                } else {
                    indexer = new NoOpAppIndexer();
                }
            }
            appIndexer = indexer;
        }
        return appIndexer;
    }

    /**
     * Returns true only when FirebaseApp initializes. It returns false without trying when data
     * usage is blocked, when initializeApp returns null, or when anything at all is thrown.
     */
    public static boolean initFirebase() {
        synchronized (AppIndexManager.class) {
            try {
                if (!ErrorReporter.shouldBlockDataUsage()) {
                    if (com.google.firebase.FirebaseApp.initializeApp(Evernote.getAppContext()) == null) {
                        LOG.error("FirebaseApp initialization unsuccessful", null);
                        return false;
                    }
                    LOG.info("FirebaseApp initialization successful", null);
                    // Only a do-nothing indexer is cleared, and only if the feature is now
                    // enabled, so the next getIndexer call builds AppIndexManagerImpl; an existing
                    // real indexer is kept.
                    if ((indexer instanceof NoOpAppIndexer) && Global2.features().isFeatureEnabled(FeatureAvailabilityChecker.FeatureType.APP_INDEXING)) {
                        indexer = null;
                    }
                    return true;
                }
                LOG.info("FirebaseApp can't be initialized, network blocked", null);
                return false;
            } catch (Throwable e) {
                LOG.warn("Firebase failed to initialize. ", e);
                return false;
            }
        }
    }
}
