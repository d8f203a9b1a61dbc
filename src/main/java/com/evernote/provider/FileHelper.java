/*
 * FileHelper keeps an account's note content, resources and recognition data as files under a
 * per-user notes directory, and fetches them from the service when a read finds them missing or
 * not flagged cached. forAccount returns a network-backed helper for a valid account and a shared
 * helper for any other account; that helper only logs, then throws, returns null or false, or does
 * nothing. Most reads enter through getResourceFilePath, which matches a provider URI, works out
 * the file path (usually preferring a note's draft copy), and in read mode downloads what is
 * needed before returning that path. Downloads write to the path or to a temp file moved into
 * place, often under the note's DraftLockManager lock, and cached flags in the account database
 * record what is on disk. Sync code drives syncNote, syncLinkedNote and syncNoteContent, which
 * write content, snippets and cached flags and post progress events.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.account.LinkedNotebook;
import app.account.Note;
import app.model.NotebookRestrictions;
import app.account.RteContentRequest;
import app.account.RteContentResponse;
import app.content.ContentClass;
import app.search.NoteStoreClient;

import com.evernote.Evernote;
import com.evernote.android.edam.ImageTagWriter;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.android.edam.ResourceIconResolver;
import com.evernote.android.edam.ResourceLookup;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.BaseSession;
import com.evernote.client.ClientHolder;
import com.evernote.client.EmailNoteSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNoteSyncHelper;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.database.type.Resource;
import com.evernote.note.Reminder;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.DraftResourceLookup;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.AppServices;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.FileUtils;
import com.evernote.util.MemoryUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.OfflineSearchUtil;
import com.evernote.util.SystemServices;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.oldEverTask.R;

import errors.ErrorCode;
import errors.EvernoteApiException;
import download.DownloadListener2;
import enml.EnmlRenderer;
import enml.EditorOptions;
import enml.HtmlWriter;
import enml.Area;
import android.utils.ContextExtensionsKt;
import app.draft.DraftLockManager;
import app.provider.uri.ProviderUriCodes;
import ink.render.InkRenderer;
import logging.Logger2;
import notes.NoteLinks;
import notes.model.SearchDataType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Class to deal with saving / reading note ENML and resources to disk.
 */
public abstract class FileHelper {

    /**
     * Shared by both implementations; several sync and download paths log through the provider's
     * own logger instead.
     */
    protected static final Logger2 log = Logger2.create(FileHelper.class);

    /**
     * Returned by forAccount for every account that is not valid, so all such accounts share one
     * instance. Each override logs a warning first. Path and stream methods throw
     * FileNotFoundException or IOException, getters return null or false, and cache and sync
     * methods return without effect, so callers reach the same failure branches as for a missing
     * file.
     */
    private static final FileHelper NO_OP_HELPER = new FileHelper() {

        @Override
        public String getFilePath(String noteGuid, String resHash, boolean isLinked, boolean mkdir)
                throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            // FileNotFoundException is the same type the network helper throws for an unknown or
            // rejected path, so callers handle both the same way.
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public InputStream openNoteStream(String noteGuid, boolean isLinked) throws IOException {
            log.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public InputStream openContentStream(String noteGuid, boolean isLinked, boolean isLocal) throws IOException {
            log.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public void markResourceCached(String noteGuid, String resourceGuid, String objPath, String mimeType) {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadNote(Context context, String noteGuid, String resolverUsn, boolean isLinked) throws Exception {
            log.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public String getEnmlContent(String noteGuid, boolean isLinked) {
            log.warn("Called on no-op file helper", null);
            // Null here matches the network helper's result when no snippet could be generated.
            return null;
        }

        @Override
        public void syncNoteContent(Cursor cursor, BaseSession session, String notebookFilter, String tag, int trimUnused)
                throws Exception {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public boolean downloadLinkedNote(String guid) {
            log.warn("Called on no-op file helper", null);
            // False is the same result the network helper gives when a linked download fails.
            return false;
        }

        @Override
        public void syncLinkedNote(String guid, boolean isActive, LinkedNotebook notebook) throws Exception {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadLinkedRecoData(String noteGuid, String resHash, String destination) throws Exception {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public Map<String, String> fetchLinkedSnippets(LinkedNotebook notebook, List<String> noteGuidList)
                throws Exception {
            log.warn("Called on no-op file helper", null);
            // Snippet fetches throw rather than return an empty map, so a caller cannot mistake
            // this for a note list with no snippets.
            throw new IOException("No-op called");
        }

        @Override
        public boolean downloadNoteContent(String noteGuid, boolean downloadResources) {
            log.warn("Called on no-op file helper", null);
            // False matches the network helper's failed-download result, which buildEnmlPath and
            // getResourceFilePath turn into FileNotFoundException.
            return false;
        }

        @Override
        public void syncNote(String noteGuid, boolean isActive, BaseSession session) throws Exception {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadRecoData2(Context context, String noteGuid, String resHash, File destination)
                throws Exception {
            log.warn("Called on no-op file helper", null);
        }

        @Override
        public Map<String, String> fetchSnippets(List<String> noteGuidList) throws Exception {
            log.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public
        @NonNull
        String getEnmlPath(String guid, boolean isLinked, boolean mkdir, boolean deleteUnusedDraft)
                throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getDraftPath(String guid, boolean isLinked, boolean mkdir) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public
        @NonNull
        String getNotePath2(String noteGuid, boolean isLinked, boolean mkdir) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getYDocPath(String guid, boolean isLinked, boolean mkdir) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourceFilePath(Uri uri, String mode) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Nullable
        @Override
        public String findResourcePath(String noteGuid, String resHash, boolean isLinked, boolean mkdir) throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourceFileName(String resHash) {
            log.warn("Called on no-op file helper", null);
            return null;
        }

        @Override
        public String getResourceDraftOrPath(String noteGuid, String resHash, boolean isLinked, boolean mkdir)
                throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String findResourceFile(String resourceGuid, boolean isLinked, boolean mkdir)
                throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String findResourceFileByGuid(Context context, String resourceGuid, boolean isLinked, boolean mkdir)
                throws FileNotFoundException {
            log.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }
    };

    /**
     * Column order matters: findResourceFile and findResourceFileByGuid read the note guid at
     * index 2 and the hash blob at index 3.
     */
    private static final String[] resourceProjection = new String[]{
            "guid",
            "mime",
            "note_guid",
            "hash"};

    /**
     * Same columns as resourceProjection, used with the linked resources URI; both arrays must
     * keep note_guid at index 2 and hash at index 3.
     */
    private static final String[] resourceProjectionAlt = new String[]{
            "guid",
            "mime",
            "note_guid",
            "hash"};

    /**
     * syncNoteContent reads this projection by position: 0 guid, 1 usn, 2 cached, 3
     * content_length, 4 title, and 5 to 7 the three task dates that build the Reminder. Any cursor
     * passed to syncNoteContent must be queried with this order.
     */
    public static final String[] NOTE_PROJECTION = {
            "guid",
            "usn",
            "cached",
            "content_length",
            "title",
            "task_date",
            "task_due_date",
            "task_complete_date"
    };

    /**
     * Matches every cached HTML rendering in a note directory, such as note-v5-8-0-2914.html and
     * note-v5-8-0-2914scaled.html, so generateHtmlNote can delete all older variants before
     * writing a new one.
     */
    private static final String ENML_FILE_PATTERN = "^note-v.+html$";

    /**
     * Handed to ImageTagWriter only for scaled HTML renderings, that is URI codes 1006, 1007,
     * 13010 and 13011.
     */
    private static final Area INK_SCALE_SIZE = new Area(240, 240);

    /**
     * A resource that still has to be downloaded.
     */
    private static class PendingResource {

        /** Resource guid */
        final String guid;
        /** Path to the file */
        final String path;
        /** Mime type */
        final String mime;

        /**
         * Holds what downloadDraftResources collects for one hash: the resource guid, the chosen
         * file path (draft or main note directory) and the mime type that markResourceCached later
         * needs.
         */
        PendingResource(String guid, String path, String mime) {
            this.guid = guid;
            this.path = path;
            this.mime = mime;
        }
    }

    /**
     * Stores APIs that operate against the network.
     */
    private static final class NetworkFileHelper extends FileHelper {

        /**
         * The account whose database, provider, writer, notes helper and storage every query and
         * download goes through.
         */
        private final Account account;
        /**
         * Read once from the account at construction; supplies the user id for directory paths and
         * the input for every session lookup.
         */
        private final AccountInfo2 accountSession;

        /**
         * forAccount builds a new instance on each call for a valid account; instances share
         * nothing except singletons such as DraftLockManager and UpdateGuidManager.
         */
        NetworkFileHelper(Account account) {
            this.account = account;
            this.accountSession = account.getInfo();
        }

        /**
         * Renders the ink file resource appropriately for the current display.
         */
        private File renderInkFile(String noteGuid, File inkFile, String inkPath) throws FileNotFoundException {
            // The PNG is named after the resource file plus "ink.png" in the same directory, so
            // ab12.dat becomes ab12.datink.png. The note's draft lock is held across the cache
            // check and the render so the PNG is not written twice at once.
            File renderedFile;
            try {
                DraftLockManager.getInstance().lock(noteGuid);
                renderedFile = new File(inkFile.getParent(), inkFile.getName() + "ink.png");

                // A readable regular file from an earlier render is returned as is; the PNG is not
                // re-rendered when the display size changes.
                if (renderedFile.canRead() && renderedFile.isFile()) {
                    return renderedFile;
                }

                // The PNG file is created before rendering, so a failed render must delete it (see
                // the catch), or the next call would return the broken file as a cache hit.
                FileInputStream in = new FileInputStream(inkPath);
                FileOutputStream out = new FileOutputStream(renderedFile);
                try {
                    Display display = SystemServices.getWindowManager(Evernote.getAppContext()).getDefaultDisplay();
                    // The target is 95% of the longer display side, never below 480 pixels: a
                    // 1080x1920 display gives 1920 * 0.95 = 1824, and a 320x480 display gives 456,
                    // raised to 480.
                    int maxSize = Math.max(display.getWidth(), display.getHeight());
                    maxSize = (int) (maxSize * 0.95);

                    InkRenderer renderer;
                    renderer = new InkRenderer(in, Math.max(maxSize, 480));
                    renderer.writePng(out);
                    log.info("Wrote ink file: " + renderedFile, null);
                } catch (Throwable e) {
                    log.info("Failed to render ink file:" + inkFile, e);
                    renderedFile.delete();
                    throw new FileNotFoundException("Failed to render ink file: " + inkFile);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                    try {
                        // Syncing before close pushes the PNG bytes to storage; failures in the
                        // close and sync calls are ignored so the render error, if any, is the one
                        // that propagates.
                        out.getFD().sync();
                    } catch (IOException e) {
                    }
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            } finally {
                try {
                    // Unlock runs whether or not rendering succeeded; an IOException from it is
                    // ignored.
                    DraftLockManager.getInstance().unlock(noteGuid);
                } catch (IOException e) {
                }
            }
            return renderedFile;
        }

        /**
         * Download history image data.
         */
        private void downloadHistoryResource(String noteGuid, String resHash, String path) throws Exception {
            // Fetches a resource by note guid and hash straight into path. An existing file counts
            // as done whatever its size, and nothing here sets a cached flag.
            Context ctx = Evernote.getAppContext();
            File file = new File(path);
            if (file.exists()) {
                log.debug("##### downloadHistoryResourceIfNeededV2 exists --- " + file.getPath(), null);
                return;
            }

            log.debug("##### downloadHistoryResourceIfNeededV2 not exists --- " + file.getPath(), null);

            SyncConnection noteStore = null;
            FileOutputStream out = null;
            try {
                // The output file exists before any network call; the catch deletes it on failure
                // so a later call does not take an empty file as downloaded.
                out = new FileOutputStream(file);
                EvernoteSession defaultSession = EvernoteService.getSession2(ctx, accountSession);
                BaseSession session = defaultSession;
                // When a single-note-share session exists for this note, it replaces the account's
                // default session for the connection and the fetch.
                BaseSession noteSession = defaultSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                if (noteSession != null) {
                    session = noteSession;
                }
                noteStore = session.getSyncConnection();
                log.debug("##### downloadHistoryResourceIfNeededV2  ---noteGuid: " + noteGuid + ",,,resHash: " + resHash, null);
                byte[] resData = session.getResourceByHash(noteStore, noteGuid, resHash);
                out.write(resData);
            } catch (Exception e) {
                EvernoteProvider.LOGGER.error("downloadRecoData()::error=", e);
                file.delete();
                throw e;
            } finally {
                if (noteStore != null) {
                    // The connection is closed on success and failure alike; errors from syncing
                    // or closing the file are ignored.
                    noteStore.close();
                }
                if (out != null) {
                    try {
                        out.getFD().sync();
                    } catch (Exception e) {
                    }
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        private void downloadLinkedNoteResources(String noteGuid, String query) throws Exception {
            // Appends the note filter to an optional extra clause: "mime LIKE 'image/%'" becomes
            // "mime LIKE 'image/%' AND note_guid=?", and an empty or null query gives just
            // "note_guid=?". The note guid is the only bound argument, so the extra clause must
            // carry no placeholders.
            query = (!TextUtils.isEmpty(query) ? query + " AND " : "") + "note_guid" + "=?";
            Cursor cur = account.getProvider().query(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                    new String[]{"cached", "guid", "mime", "note_guid", "linked_notebook_guid"},
                    query, new String[]{noteGuid}, null);
            if (cur == null) {
                return;
            }
            try {
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        String resGuid = cur.getString(1);
                        boolean cached = cur.getInt(0) > 0;
                        // findResourceFile with mkdir false prefers an existing draft copy; a null
                        // path (no matching row) skips the resource.
                        String path = findResourceFile(resGuid, true, false);
                        if (path != null) {
                            // A resource is fetched when its file is missing or its cached flag is
                            // 0, so a file on disk that is not flagged is downloaded again and
                            // replaced.
                            if (!new File(path).exists() || !cached) {
                                downloadLinkedResource(cur.getString(3), resGuid, cur.getString(2), path);
                            }
                        }
                        cur.moveToNext();
                    }
                }
            } finally {
                cur.close();
            }
        }

        private void downloadLinkedResource(String noteGuid, String resourceGuid, String mime, String path)
                throws Exception {
            // Throws IOException before any transfer when the note has no linked notebook; the
            // rest downloads into a temp file, marks the row cached and moves the file to path.
            final Context ctx = Evernote.getAppContext();
            EvernoteSession session = EvernoteService.getSession2(ctx, accountSession);
            LinkedNotebook notebook = account.getProvider().findLinkedNotebookForNote(noteGuid);
            if (notebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }

            // Runs the memory check before buffers and files are opened.
            initialize();

            // Writing to a temp file keeps a partial download from ever appearing at the final
            // path that readers open.
            File tempFile = NetworkUtils.createTempFile();
            FileOutputStream out = null;
            BufferedOutputStream bos = null;
            PowerManager.WakeLock wl = null;
            boolean failed = false;

            try {
                BaseSession linkedNotebookSession = session.getLinkedNotebookSession(ctx, notebook);
                out = new FileOutputStream(tempFile);
                bos = new BufferedOutputStream(out);
                PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running during the transfer; the finally block
                // releases it on both success and failure.
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Evernote:SyncService");
                wl.acquire();
                linkedNotebookSession.readResourceData(resourceGuid, bos);
                ContentValues values = new ContentValues();
                // The ink signature is computed from the temp file path, which is why the stream
                // is flushed, synced and closed before addInkSignature runs. The cached flag is
                // written while the bytes still sit in the temp file.
                values.put("cached", true);
                bos.flush();
                out.getFD().sync();
                out.close();
                // Nulling out tells the finally block the stream is already closed, so on success
                // it only releases the wake lock.
                out = null;
                ProviderCacheUtils.addInkSignature(values, noteGuid, tempFile.getAbsolutePath(), mime, true);
                account.getWriter()
                        .update(ProviderUris.LinkedResourceUris.linkedResourcesUri, values,
                                "guid=?", new String[]{resourceGuid});
            } catch (Exception e) {
                // Every failure is logged as an unshared notebook, flagged and rethrown so the
                // finally block deletes the temp file.
                log.info("Linked notebook, " + notebook.getGuid() + " is no longer shared.", e);
                failed = true;
                throw e;
            } finally {
                if (out != null) {
                    try {
                        if (bos != null) {
                            bos.flush();
                        }
                        out.getFD().sync();
                        out.close();
                        if (failed) {
                            FileUtils.deleteSilently(tempFile);
                        }
                    } finally {
                        if (wl != null) {
                            wl.release();
                        }
                    }
                } else {
                    if (wl != null) {
                        wl.release();
                    }
                }
            }

            try {
                DraftLockManager.getInstance().lock(noteGuid);
                // The move runs under the note's draft lock so a lock holder does not see the file
                // replaced midway. A failed move is not rethrown; the target path is removed, and
                // because callers download whenever the file is missing, a later request fetches
                // it again.
                FileUtils.moveFile(tempFile, new File(path));
            } catch (Exception e) {
                FileUtils.deleteSilently(new File(path));
            } finally {
                DraftLockManager.getInstance().unlock(noteGuid);
            }
            log.info("Wrote resource file: " + path, null);
        }

        private void downloadResourceIfNeeded(String resourceGuid, String path) throws Exception {
            Cursor cur = null;

            try {
                // Looks up a linked resource by guid; columns are read by index as 0 note_guid, 1
                // cached, 2 dirty and 3 mime.
                cur = account.getProvider()
                        .query(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                                new String[]{"note_guid", "cached", "dirty", "mime"},
                                "guid=?", new String[]{resourceGuid}, null);
                if (cur != null && cur.moveToFirst()) {
                    boolean dirty = cur.getInt(2) > 0;
                    // A dirty resource is never downloaded, even when its file is missing; the
                    // caller gets the path as it stands.
                    if (dirty) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }

                    boolean cached = cur.getInt(1) > 0;

                    if (!new File(path).exists() || !cached) {
                        log.debug("Syncing resource: " + resourceGuid + "...", null);
                        // Creates the linked note directory first so the later move into path has
                        // a parent directory.
                        getNotePath2(cur.getString(0), true, true);
                        downloadLinkedResource(cur.getString(0), resourceGuid, cur.getString(3), path);
                    }
                } else {
                    // An unknown guid only logs; the caller still receives its path and opens
                    // whatever is on disk.
                    log.error("Couldn't find resource with guid=" + resourceGuid + " in DB", null);
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        private void downloadLinkedResourceByHash(String noteGuid, String resHash, String path)
                throws Exception {
            Cursor cur = null;

            try {
                // The hash matches as lower(hex(hash)), so resHash must be lowercase hex: a blob
                // 0A 1B matches only "0a1b". Columns by index are 0 cached, 1 guid, 2 dirty and 3
                // mime.
                cur = account.getProvider()
                        .query(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                                new String[]{"cached", "guid", "dirty", "mime"},
                                "note_guid=? AND lower(hex(hash)) =?",
                                new String[]{noteGuid, resHash}, null);
                if (cur != null && cur.moveToFirst()) {
                    boolean dirty = cur.getInt(2) > 0;
                    if (dirty) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }

                    boolean cached = cur.getInt(0) > 0;

                    if (!new File(path).exists() || !cached) {
                        log.debug("Syncing linked resource, noteguid: " + noteGuid + ", hash: " + resHash + "...", null);
                        getNotePath2(noteGuid, true, true);
                        // The linked download needs the resource guid from the row, not the hash
                        // from the URI.
                        downloadLinkedResource(noteGuid, cur.getString(1), cur.getString(3), path);
                    }
                } else {
                    log.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + resHash + " in DB", null);
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        private void downloadNoteResources(String noteGuid, String query, boolean runTasks)
                throws Exception {
            // Builds the clause the same way as the linked version. runTasks is passed on as the
            // blocking flag of downloadResourceFile, so true waits for each file and false only
            // queues downloads.
            query = (!TextUtils.isEmpty(query) ? query + " AND " : "") + "note_guid=?";
            Cursor cur = account.getProvider()
                    .query(ProviderUris.ResourceUris.resourcesUri,
                            new String[]{"cached", "guid", "mime"}, query,
                            new String[]{noteGuid}, null);
            if (cur == null) {
                return;
            }
            try {
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        String resGuid = cur.getString(1);
                        boolean cached = cur.getInt(0) > 0;
                        // Personal-notebook lookup with mkdir false; a draft copy wins when its
                        // file exists, and a null path skips the row.
                        String path = findResourceFile(resGuid, false, false);

                        if (path != null) {
                            // Same rule as for linked resources: a missing file or a cleared
                            // cached flag triggers a download.
                            if (!new File(path).exists() || !cached) {
                                downloadResourceFile(resGuid, path, cur.getString(2), runTasks, noteGuid);
                            }
                        }
                        cur.moveToNext();
                    }
                }
            } finally {
                cur.close();
            }
        }

        private void downloadDraftResources(String noteGuid, ArrayList<String> resHashList)
                throws Exception {
            // Downloads, in the order given, the note's resources whose hashes appear in
            // resHashList and that are neither cached nor dirty and whose file is missing.
            HashMap<String, PendingResource> pendingMap = new HashMap<>();

            int count = resHashList.size();
            StringBuilder sb = new StringBuilder().append('(');
            // One placeholder per hash: three hashes give "(?,?,?)", and an empty list gives "()".
            if (count > 0) {
                sb.append('?');
            }
            for (int i = 1; i < count; ++i) {
                sb.append(",?");
            }
            sb.append(')');
            String inClause = sb.toString();

            // the note guid is bound as the first argument, followed by the hashes
            String[] selectionArgs = new String[count + 1];
            // Argument 0 fills note_guid=?, and each hash follows in list order to fill the IN
            // placeholders.
            selectionArgs[0] = noteGuid;
            for (int i = 0; i < count; ++i) {
                selectionArgs[i + 1] = resHashList.get(i);
            }

            Cursor cur = account.getProvider()
                    .query(ProviderUris.ResourceUris.resourcesUri,
                            new String[]{"cached", "hash", "guid", "dirty", "mime"},
                            "note_guid=? AND lower(hex(hash) ) IN " + inClause,
                            selectionArgs, null);
            if (cur == null) {
                return;
            }

            try {
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        // The map is keyed by the hex string from bytesToHex, while the lookups
                        // below use the strings in resHashList, so a hash downloads only when both
                        // spell it the same way.
                        String hash = NoteStoreClientFactory.bytesToHex(cur.getBlob(1));
                        boolean cached = cur.getInt(0) > 0;
                        String guid = cur.getString(2);
                        boolean dirty = cur.getInt(3) != 0;

                        // Dirty rows keep their local data and cached rows are already flagged on
                        // disk, so only rows that are neither are considered.
                        if (!dirty && !cached) {
                            String path = getNotePath2(noteGuid, false, false);
                            String fileName = getResourceFileName(hash);
                            File draftFile = new File(path + "/draft/" + fileName);
                            // A draft file that already exists fixes the path to the draft
                            // directory; otherwise the path sits next to content.enml. The entry
                            // is added only when the chosen file is missing.
                            if (draftFile.exists()) {
                                path += "/draft/" + fileName;
                            } else {
                                path += "/" + fileName;
                            }
                            if (!new File(path).exists()) {
                                pendingMap.put(hash, new PendingResource(guid, path, cur.getString(4)));
                            }
                        }
                        cur.moveToNext();
                    }
                }

                // Iterating resHashList rather than the map keeps the renderer's order and skips
                // hashes without a pending entry.
                for (String hash : resHashList) {
                    PendingResource pr = pendingMap.get(hash);
                    if (pr == null) {
                        continue;
                    }
                    // Non-blocking, so each download is only queued and the row is marked cached
                    // by the listener when it finishes.
                    downloadResourceFile(pr.guid, pr.path, pr.mime, false, noteGuid);
                }
            } finally {
                cur.close();
                // Clearing in finally empties the caller's list even when the query or a download
                // throws.
                resHashList.clear();
            }
        }

        /**
         * Downloads a resource file. When {@code blocking} is set the download completes before the
         * resource is marked as cached, otherwise it is marked once the download finishes.
         */
        private void downloadResourceFile(
                final String resourceGuid,
                final String path,
                final String resMime,
                boolean blocking,
                final String noteGuid) throws Exception {
            // Runs the memory check before the session and URL are set up.
            initialize();

            EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), accountSession);
            BaseSession noteSession = session;
            HashMap<String, Object> extras = new HashMap<>();

            // Picks the session that builds the download URL: a single-note share location from
            // getNoteLocation first, then a public note URL, otherwise the account session. The
            // matching URL goes into extras together with note_guid for the storage layer.
            SingleNoteShareClient helper = account.getTaskHelper();
            NoteLinks.NoteLinkInfo linkInfo = helper.getNoteLocation(noteGuid);
            if (linkInfo != null) {
                // Single-note share
                extras.put("SINGLE_NOTE_STORE_URL", linkInfo.url);
                noteSession = session.getSingleSession(linkInfo.url, linkInfo.noteGuid);
            } else {
                PublicNoteUrl shareUrl = helper.getPublicNoteUrl(noteGuid);
                if (shareUrl != null) {
                    noteSession = session.getSingleSessionForPublicNote(shareUrl);
                    extras.put("PUBLIC_NOTE_URL", shareUrl.getUri().toString());
                }
            }

            extras.put("note_guid", noteGuid);

            // The URL comes from the chosen session, so a shared note's resource is fetched
            // through that share's store rather than the account's.
            final String url = noteSession.getNoteResourceURL(resourceGuid);
            final long begin = System.nanoTime();
            // In blocking mode downloadNow returns once the file is written, then the row is
            // marked cached and indexing restarts on this thread. Otherwise the call returns at
            // once and the listener does that work later.
            if (blocking) {
                account.getStorage().downloadNow(Uri.parse(url), path, extras);
                long end = System.nanoTime();
                markResourceCached(noteGuid, resourceGuid, path, resMime);
                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
            } else {
                account.getStorage().download(Uri.parse(url), path, new DownloadListener2() {
                    @Override
                    public void onDownloadEvent(Uri uri, int status, Object obj, long readBytes, Object[] cookie) {
                        long end = System.nanoTime();
                        // Only status 20 marks the resource cached; other statuses leave the flag
                        // cleared, so the next read of the path downloads again.
                        if (status == 20) {
                            try {
                                markResourceCached(noteGuid, resourceGuid, path, resMime);
                                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
                            } catch (Exception e) {
                                EvernoteProvider.LOGGER.error("async download exception:", e);
                            }
                        }
                    }
                }, null, extras);
            }
        }

        private void downloadResourceByGuid(String resourceGuid, String path) throws Exception {
            Cursor cur = null;

            try {
                // Columns by index: 0 cached, 1 guid, 2 note_guid, 3 has_recognition, 4
                // reco_cached, 5 dirty, 6 mime; only cached, guid, note_guid, dirty and mime are
                // read.
                cur = account.getProvider().query(
                        ProviderUris.ResourceUris.resourcesUri,
                        new String[]{"cached", "guid", "note_guid", "has_recognition",
                                "reco_cached", "dirty", "mime"},
                        "guid=?", new String[]{resourceGuid}, null);
                if (cur != null && cur.moveToFirst()) {
                    boolean dirty = cur.getInt(5) > 0;
                    if (dirty) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }

                    boolean cached = cur.getInt(cur.getColumnIndex("cached")) > 0;

                    if (!new File(path).exists() || !cached) {
                        log.debug("Syncing resource: " + resourceGuid + "...", null);
                        // Creates the note directory before the download so storage can write into
                        // it.
                        getNotePath2(cur.getString(2), false, true);

                        // With offline search on, indexing is paused before the blocking download
                        // and resumed after it by intents, carrying the account, enqueued to the
                        // job service. The resume intent is sent only when downloadResourceFile
                        // returns normally.
                        boolean restartIndex = OfflineSearchUtil.isOfflineSearchEnabled();
                        if (restartIndex) {
                            Intent intent = new Intent("com.obnevio.action.PAUSE_SEARCH_INDEXING");
                            AppServices.accountManager().putAccountInIntent(intent, account);
                            EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                        }

                        // Blocking, so the file is on disk and flagged cached before
                        // getResourceFilePath returns the path.
                        downloadResourceFile(cur.getString(1), path, cur.getString(6), true, cur.getString(2));

                        if (restartIndex) {
                            Intent intent = new Intent("com.obnevio.action.RESUME_SEARCH_INDEXING");
                            AppServices.accountManager().putAccountInIntent(intent, account);
                            EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                        }
                    }
                } else {
                    log.error("Couldn't find resource with guid=" + resourceGuid + " in DB", null);
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        private void downloadResourceByHash(String noteGuid, String resHash, String path)
                throws Exception {
            Cursor cur = null;

            try {
                // Personal-notebook lookup by note and lowercase hex hash; columns by index are 0
                // cached, 1 guid, 2 dirty and 3 mime.
                cur = account.getProvider()
                        .query(ProviderUris.ResourceUris.resourcesUri, new String[]{"cached", "guid",
                                        "dirty", "mime"}, "note_guid=? AND lower(hex(hash)) =?",
                                new String[]{noteGuid, resHash}, null);
                if (cur != null && cur.moveToFirst()) {
                    boolean dirty = cur.getInt(2) > 0;
                    if (dirty) {
                        log.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }

                    boolean cached = cur.getInt(0) > 0;

                    if (!new File(path).exists() || !cached) {
                        log.debug("Syncing resource, noteguid: " + noteGuid + ", hash: " + resHash + "...", null);
                        getNotePath2(noteGuid, false, true);
                        // Blocking, so the resource is written and flagged before the caller opens
                        // the path.
                        downloadResourceFile(cur.getString(1), path, cur.getString(3), true, noteGuid);
                    }
                } else {
                    log.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + resHash + " in DB", null);
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        private @NonNull
        String fetchEnml(String mode, String noteGuid, boolean isLinked) throws IOException {
            // Returns the ENML path of a note that is not YDoc-backed, downloading its content
            // first in read mode when needed.
            return buildEnmlPath(mode, noteGuid, isLinked, false, false);
        }

        private @NonNull
        String buildEnmlPath(String mode, String noteGuid, boolean isLinked, boolean isYDoc, boolean isLocal) throws IOException {
            log.debug("Fetching the ENML path for " + noteGuid + ", mode = " + mode
                    + " isLinked = " + isLinked + " isYDoc = " + isYDoc, null);

            // A mode containing "w" creates the note directory; a plain "r" does not.
            String path = getEnmlPathInternal(noteGuid, isLinked, mode.contains("w"), false, isYDoc, isLocal);

            boolean isFileExist = new File(path).exists();
            boolean isCached = isEnmlCached(noteGuid, isLinked);
            log.debug("fileExists ? " + isFileExist + ", isEnmlCached? " + isCached, null);
            // Downloads only when mode is exactly "r" and the file is missing or the note is not
            // flagged cached. A local YDoc read never downloads, since downloadContent only writes
            // remote_content.ydoc. Modes such as "rw" return the path without any download.
            if (mode.equals("r") && (!isFileExist || !isCached) && (!isYDoc || !isLocal)) {
                getNotePath2(noteGuid, true, true);
                // Linked notes go through downloadLinkedNote and others through
                // downloadNoteContent without resources; a false result becomes
                // FileNotFoundException. Both paths end in syncNoteContent, which fetches the YDoc
                // for notes of the matching content class.
                if (isLinked ? !downloadLinkedNote(noteGuid) : !downloadNoteContent(noteGuid, false)) {
                    throw new FileNotFoundException("Failed to download ENML for note, guid: " + noteGuid
                            + ", linked: " + isLinked);
                }
            }
            return path;
        }

        private String generateHtmlNote(String noteGuid, boolean isLinked, List<String> noteContentSnippetList,
                                        boolean scale, boolean isBusinessCard, ArrayList<String> outHashList) throws IOException {
            Context ctx = Evernote.getAppContext();
            try {
                // The note's draft lock is held for the whole generation, covering the cache
                // check, the deletion of old renderings and the write.
                DraftLockManager.getInstance().lock(noteGuid);

                if (noteContentSnippetList == null) {
                    noteContentSnippetList = new ArrayList<String>();
                }
                // The name encodes the snippet list and scaling: a null or empty list gives
                // "[]".hashCode() = 2914, so the file is note-v5-8-0-2914.html, or
                // note-v5-8-0-2914scaled.html when scaled. Equal lists reuse one file; different
                // lists give different names.
                String file = "note-v5-8-0-" + Integer.toString(noteContentSnippetList.toString().hashCode())
                        + (scale ? "scaled" : "") + ".html";
                String notePath = getNotePath2(noteGuid, isLinked, false);
                File htmlFile = new File(notePath, file);
                // An existing file with this name is returned without re-rendering; its age
                // relative to the ENML file is not checked.
                if (!htmlFile.exists()) {
                    File sourceDir = new File(notePath);
                    if (sourceDir.exists()) {
                        // Before rendering, every file matching ENML_FILE_PATTERN is deleted,
                        // including renderings for other snippet lists or the other scale, so only
                        // the file written here remains.
                        final Pattern filePattern = Pattern.compile(ENML_FILE_PATTERN);
                        FilenameFilter htmlFileFilter = new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filePattern.matcher(filename).find();
                            }
                        };
                        File[] files = sourceDir.listFiles(htmlFileFilter);
                        if (files != null) {
                            for (File f : files) {
                                if (f != null) {
                                    log.debug("deleting old version file=" + f.getName(), null);
                                    f.delete();
                                }
                            }
                        }
                    }
                    // deleteUnusedDraft is true, so a draft directory is removed here when the
                    // note is neither dirty nor locked, and the synced content.enml is rendered
                    // instead.
                    File enmlFile = new File(getEnmlPath(noteGuid, isLinked, false, true));
                    if (!enmlFile.isFile() || !enmlFile.canRead()) {
                        throw new FileNotFoundException("ENML file at: " + enmlFile + " does not exist.");
                    }

                    // Every resource row of the note is loaded from linked_resources or resources
                    // so the renderer can resolve each media reference in the ENML.
                    SQLiteOpenHelper accountDb = account.getDatabase();
                    ArrayList<Resource> resources = new ArrayList<>();
                    Cursor cursor;
                    if (isLinked) {
                        cursor = accountDb.getWritableDatabase()
                                .query("linked_resources", (String[]) null, "note_guid= ?",
                                        new String[]{noteGuid}, (String) null, (String) null, (String) null);
                    } else {
                        cursor = accountDb.getWritableDatabase().query("resources",
                                (String[]) null, "note_guid=?", new String[]{noteGuid},
                                (String) null, (String) null, (String) null);
                    }

                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    resources.add(new Resource(cursor, isLinked));
                                    cursor.moveToNext();
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }

                    Writer writer = null;
                    try {
                        EnmlRenderer enmlSource;
                        // Scaled output uses ImageTagWriter bounded by INK_SCALE_SIZE; otherwise
                        // the plain renderer runs. Both resolve resources through ResourceLookup
                        // and icons through ResourceIconResolver.
                        if (scale) {
                            enmlSource = new ImageTagWriter(new ResourceLookup(ctx, resources, isLinked, account), new ResourceIconResolver(ctx), INK_SCALE_SIZE);
                        } else {
                            enmlSource = new EnmlRenderer(new ResourceLookup(ctx, resources, isLinked, account), new ResourceIconResolver(ctx));
                        }

                        // The buffer is 1.3 times the ENML size, capped at 64 KiB, and 0 falls
                        // back to the cap: 10,000 bytes give 13,000, 100,000 bytes give 130,000
                        // and are capped at 65,536, and an empty file uses 65,536.
                        final int BUFFER_SIZE = (int) (enmlFile.length() * 1.3F);
                        writer = new BufferedWriter(new FileWriter(htmlFile), (BUFFER_SIZE <
                                64 * 1024 && BUFFER_SIZE != 0) ? BUFFER_SIZE : 64 * 1024);
                        // Business card renderings get a separate stylesheet; the chosen raw
                        // resource is written before the body.
                        if (!isBusinessCard) {
                            writer.append(ErrorReporter.readRawResource(ctx, R.raw.note_style));
                        } else {
                            writer.append(ErrorReporter.readRawResource(ctx, R.raw.note_style_content_class));
                        }
                        // The ENML body goes out as HTML through the renderer (media, to-dos, encrypted text).
                        // The search-term highlighting of noteContentSnippetList is lost code.
                        Reader enmlReader = new BufferedReader(new FileReader(enmlFile));
                        try {
                            new HtmlWriter(enmlSource, new EditorOptions("", "")).writeHtml(writer, enmlReader);
                        } finally {
                            enmlReader.close();
                        }
                        // The renderer reports the resources it referenced; getResourceFilePath
                        // passes this list to downloadDraftResources to fetch those still missing.
                        if (outHashList != null) {
                            outHashList.addAll(enmlSource.getResources());
                        }
                        // The closing tags are written after the body, then the writer is flushed
                        // and closed before the path is returned.
                        writer.append("</body></html>");
                        writer.flush();
                        writer.close();
                    } catch (Exception e) {
                        // Any failure deletes the partial HTML so the existence check at the top
                        // never returns a truncated file later; the cause is only logged and a
                        // bare IOException is thrown.
                        log.error("getHTMLNote()::error in generating HTML file", e);
                        htmlFile.delete();
                        throw new IOException();
                    } finally {
                        // writer already closed, see above
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                return htmlFile.getAbsolutePath();
            } finally {
                DraftLockManager.getInstance().unlock(noteGuid);
            }
        }

        private boolean isEnmlCached(String noteGuid, boolean isLinked) throws IOException {
            Cursor cursor = null;
            try {
                SQLiteOpenHelper accountDb = account.getDatabase();
                // Reads the cached column of notes or linked_notes for the guid. A missing row
                // counts as not cached, so buildEnmlPath tries a download for an unknown note.
                cursor = isLinked
                        ? DataQueries.queryTable("linked_notes").columns("cached").where("guid=?").args(noteGuid)
                                .runQuery(accountDb.getWritableDatabase())
                        : DataQueries.queryTable("notes").columns("cached").where("guid=?").args(noteGuid)
                                .runQuery(accountDb.getWritableDatabase());
                if (cursor == null || !cursor.moveToFirst()) {
                    return false;
                }
                return cursor.getInt(0) > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        private void downloadContent(final String noteGuid, BaseSession session, boolean isLinked, boolean markedCached, boolean isYDoc) throws Exception {
            FileOutputStream out = null;
            File tmpFile = null;
            try {
                // The target is content.enml in the note directory or remote_content.ydoc in its
                // ydoc directory; either call creates the directories.
                String contentPath = isYDoc ? getYDocPath(noteGuid, isLinked, true) + "/remote_content.ydoc"
                        : getNotePath2(noteGuid, isLinked, true) + "/content.enml";
                File contentFile = new File(contentPath);

                // A note flagged cached whose file exists skips the download; a flagged note whose
                // file is gone is downloaded again.
                if (markedCached) {
                    if (contentFile.exists()) {
                        EvernoteProvider.LOGGER.debug("Content file is cached: " + noteGuid, null);
                        return;
                    }
                    EvernoteProvider.LOGGER.debug("Content marked as cached, but file missing: " + noteGuid, null);
                }

                initialize();
                // The temp name combines the account's item path, a prefix for the content kind
                // and the current time in milliseconds, so two downloads only share a name when
                // they start in the same millisecond.
                tmpFile = new File(AppServices.file().getItemName(accountSession.getUserId())
                        + (isYDoc ? "tmp_ydoc_" : "/tmp_enml_") + System.currentTimeMillis());

                out = new FileOutputStream(tmpFile);
                BufferedOutputStream bos = new BufferedOutputStream(out);
                if (isYDoc) {
                    RteContentRequest request = new RteContentRequest();
                    request.setGuid(noteGuid);
                    request.setIncludeRteContent(true);
                    // YDoc content comes from getNoteWithResultSpec with RTE content requested and
                    // is written Base64 encoded; ENML is streamed straight into the buffer by
                    // readNoteContent.
                    RteContentResponse response = session.getSyncConnection().getClient()
                            .getNoteWithResultSpec(session.getAuthenticationToken(), request);
                    if (response != null && response.getRteContent() != null) {
                        // RTE content is stored Base64 encoded. A missing response leaves the
                        // existing content file in place.
                        bos.write(Base64.encode(response.getRteContent(), Base64.DEFAULT));
                    } else {
                        EvernoteProvider.LOGGER.info("Get rte content error.", null);
                        throw new IOException("Get rte content error.");
                    }
                } else {
                    session.readNoteContent(noteGuid, bos);
                }

                // Flush, sync and close come before the rename so the renamed file holds the
                // complete data on disk.
                bos.flush();
                out.getFD().sync();
                out.close();
                out = null;
                // The old file is deleted first so renameTo does not meet an existing target;
                // between the two steps no content file exists.
                boolean deleted = contentFile.delete();
                EvernoteProvider.LOGGER.info("Deleted old content:" + deleted, null);
                // A failed rename throws, and the catch below deletes the temp file.
                if (!tmpFile.renameTo(contentFile)) {
                    throw new IOException("Failed to rename temp to final file");
                }
                EvernoteProvider.LOGGER.debug("Download content: wrote content file: " + contentFile.getPath(), null);
            } catch (Exception e) {
                // On failure the stream is closed, the temp file removed and the exception
                // rethrown; the previous content file survives unless the failure came after its
                // deletion.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                if (tmpFile != null) {
                    FileUtils.deleteSilently(tmpFile);
                }
                throw e;
            }
        }

        private void saveSnippet(String noteGuid, String snippet) {
            // A null snippet writes nothing; an empty string is stored as is.
            if (snippet == null) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("snippet", snippet);

            ContentWriter writer = account.getWriter();
            Uri uri = ProviderUris.SnippetUris.snippetsUri;
            // Update first; when no snippet row exists for the note, a new one is inserted with
            // usn 0.
            int count = writer.update(uri, values, "note_guid=?",
                    new String[]{noteGuid});
            if (count == 0) {
                values.put("note_guid", noteGuid);
                values.put("usn", 0);
                account.getWriter().insert(uri, values);
            }
        }

        private void saveSnippets(Map<String, String> snippets, boolean isLinked) {
            if (snippets == null) {
                return;
            }

            for (Map.Entry<String, String> entry : snippets.entrySet()) {
                String snippet = entry.getValue();
                // Null values become empty strings so every note the service returned gets a row
                // and any older snippet is overwritten.
                if (snippet == null) {
                    snippet = "";
                }
                saveSnippet(entry.getKey(), snippet);
                log.debug("Downloaded snippets for " + (isLinked ? "linked " : "")
                        + "guid=" + entry.getKey(), null);
            }
        }

        @Override
        public String getFilePath(String noteGuid, String resHash, boolean isLinked, boolean mkdir)
                throws FileNotFoundException {
            // Builds the main-directory path without checking for a draft copy, e.g. the note
            // directory plus "/0a1b.dat" for hash "0a1b".
            return getNotePath2(noteGuid, isLinked, mkdir) + "/" + getResourceFileName(resHash);
        }

        @Override
        public InputStream openNoteStream(String noteGuid, boolean isLinked) throws IOException {
            // Read mode, so a missing or uncached ENML is downloaded first; the path may point to
            // the draft content.enml while a draft is in use.
            final String path = buildEnmlPath("r", noteGuid, isLinked, false, false);
            return new FileInputStream(path);
        }

        @Override
        public InputStream openContentStream(String noteGuid, boolean isLinked, boolean isLocal) throws IOException {
            // YDoc counterpart of openNoteStream; isLocal selects local_content.ydoc, which is
            // never downloaded.
            final String path = buildEnmlPath("r", noteGuid, isLinked, true, isLocal);
            return new FileInputStream(path);
        }

        @Override
        public void markResourceCached(String noteGuid, String resourceGuid, String objPath, String mimeType) {
            // If the database cannot be opened, the failure is logged and nothing is marked, so
            // the resource stays uncached.
            SQLiteDatabase db;
            try {
                db = account.getDatabase().getWritableDatabase();
            } catch (IOException e) {
                log.error("failed to get database", e);
                return;
            }

            ContentValues values = new ContentValues();
            values.put("cached", true);
            // The signature is added with isLinked false, consistent with updating the personal
            // resources table.
            ProviderCacheUtils.addInkSignature(values, noteGuid, objPath, mimeType, false);

            int count = db.update("resources", values, "guid=?",
                    new String[]{resourceGuid});
            final Context ctx = Evernote.getAppContext();

            // Observers of the resources URI are notified only when a row changed and this account
            // is the current account.
            if (count > 0 && account.equals(AppServices.accountManager().getAccount())) {
                ctx.getContentResolver().notifyChange(ProviderUris.ResourceUris.resourcesUri, null);
            }

            // Notification 6 is cancelled even when no row matched the guid.
            NotificationUtil.INSTANCE.cancelNotification(ctx, 6);
        }

        @WorkerThread
        @Override
        public void downloadNote(Context context, String noteGuid, String resolverUsn, boolean isLinked) throws Exception {
            SyncConnection noteStore = null;

            if (isLinked) {
                DataQueries.UriQuery query = (DataQueries.UriQuery) DataQueries
                        .queryUri(ProviderUris.LinkedNotebookUris.linkedNotebooksUri)
                        .columns(SyncService.LINKED_NOTEBOOK_PROJECTION);
                // With resolverUsn null, the notebook is found through a subquery on linked_notes;
                // otherwise resolverUsn is compared directly with the linked notebook guid column.
                if (resolverUsn == null) {
                    query.where("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")
                            .args(noteGuid);
                } else {
                    // if we know what notebook the note is in, query the notebook
                    query.whereEquals("guid", resolverUsn);
                }
                // Only the first matching notebook is used; no match throws an Exception carrying
                // the localized unknown-notebook text.
                LinkedNotebook linkedNotebook = (LinkedNotebook) kotlin.collections.CollectionsKt.firstOrNull(query.forAccount(account)
                        .map(SyncService.LINKED_NOTEBOOK_CONVERTER));
                if (linkedNotebook == null) {
                    throw new Exception(context.getString(R.string.unknown_notebook));
                }
                try {
                    BaseSession linkedNoteSession =
                            EvernoteService.getSession2(context, accountSession).getLinkedNotebookSession(context, linkedNotebook);
                    noteStore = linkedNoteSession.getSyncConnection();
                    Note note = linkedNoteSession.getNote(noteStore, noteGuid, false, false, false, false);
                    // blockingGet waits for the restrictions on the calling thread, which is why
                    // this method must run off the main thread.
                    NotebookRestrictions restrictions = (NotebookRestrictions) NotePermissionHelper
                            .getNotebookRestrictions(account, linkedNotebook.getGuid()).blockingGet();

                    ArrayList<Note> arrayList = new ArrayList<>();
                    arrayList.add(note);
                    // The single fetched note goes to addDaldaRo as a one-element list together
                    // with resolverUsn, the linked session and the restrictions.
                    LinkedNoteSyncHelper.addDaldaRo(account, arrayList, resolverUsn,
                            linkedNoteSession, restrictions,
                            true);
                    log.debug("Downloaded linked note: " + noteGuid, null);
                } catch (Exception e) {
                    log.error("downloadLinkedNote::Failed to download linked note, guid: "
                            + noteGuid, e);
                    throw e;
                } finally {
                    if (noteStore != null) {
                        noteStore.close();
                    }
                }
                // The linked branch ends here; the indexing pause below applies only to personal
                // notes.
                return;
            }

            try {
                // With offline search on, indexing is paused around the fetch and add; the resume
                // intent is sent only after addNote succeeds.
                boolean isIndexingEnabled = OfflineSearchUtil.isOfflineSearchEnabled();
                if (isIndexingEnabled) {
                    Intent intent = new Intent("com.obnevio.action.PAUSE_SEARCH_INDEXING");
                    AppServices.accountManager().putAccountInIntent(intent, account);
                    EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                }
                // Personal notes use the account's own session and connection, which the finally
                // block closes.
                EvernoteSession session = EvernoteService.getSession2(context, account.getInfo());
                noteStore = session.getSyncConnection();

                Note note = session.getNote(noteStore, noteGuid, false, false, false, false);
                LinkedNoteSyncHelper.addNote(account, note, session, noteStore);

                log.debug("Downloaded note: " + noteGuid, null);
                if (isIndexingEnabled) {
                    Intent intent = new Intent("com.obnevio.action.RESUME_SEARCH_INDEXING");
                    AppServices.accountManager().putAccountInIntent(intent, account);
                    EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                }
            } catch (Exception e) {
                log.error("Failed to download note, guid: " + noteGuid, e);
                throw e;
            } finally {
                if (noteStore != null) {
                    noteStore.close();
                }
            }
        }

        @Override
        public String getEnmlContent(String noteGuid, boolean isLinked) {
            // Returns the text generateSnippet2 produces, not the ENML file, and stores it as the
            // note's snippet when it is not null.
            final String enml = account.getNotesHelper().generateSnippet2(noteGuid, isLinked);
            if (enml != null) {
                saveSnippet(noteGuid, enml);
            }
            return enml;
        }

        /**
         * Returns the draft ENML path while the draft is in use, otherwise the path of the synced ENML.
         */
        public @NonNull
        String getEnmlPathInternal(String guid, boolean isLinked, boolean mkdir, boolean deleteUnusedDraft, boolean isYDoc, boolean isLocal)
                throws FileNotFoundException {
            // The note directory is created here when mkdir is set; the YDoc path below skips all
            // draft handling.
            String parentPath = getNotePath2(guid, isLinked, mkdir);
            if (isYDoc) {
                return parentPath + "/ydoc/" + (isLocal ? "local_content.ydoc" : "remote_content.ydoc");
            }
            // Draft handling only applies when draft/content.enml exists; otherwise the synced
            // file is returned.
            if (new File(parentPath + "/draft/content.enml").exists()) {
                try {
                    DraftLockManager.getInstance().lock(guid);
                    // The draft path is chosen when the note is dirty or the lock manager reports
                    // the guid locked.
                    boolean hasDraft = account.getNotesHelper().isNoteDirty(guid, isLinked);
                    boolean isLocked = DraftLockManager.getInstance().isLocked(guid);
                    if (hasDraft || isLocked) {
                        return parentPath + "/draft/content.enml";
                    }

                    // Otherwise the draft is unused, and deleteUnusedDraft removes the whole draft
                    // directory, including any draft resource files in it.
                    if (deleteUnusedDraft) {
                        FileUtils.deleteRecursivelyByPath(parentPath + "/draft");
                    }
                } catch (Throwable e) {
                    // Errors during the draft check are logged and fall through to the synced
                    // content.enml.
                    log.error(e, null);
                } finally {
                    try {
                        DraftLockManager.getInstance().unlock(guid);
                    } catch (Throwable e) {
                        log.error(e, null);
                    }
                }
            }
            return parentPath + "/content.enml";
        }

        @Override
        public void syncNoteContent(
                Cursor cur,
                BaseSession session,
                String notebookFilter,
                String tag,
                int trimUnused) throws Exception {
            // The cursor must sit on a row in NOTE_PROJECTION order; column 0 holds the note guid.
            String contentGuid = cur.getString(0);

            // A non-empty notebookFilter marks a linked note; the filter is the linked notebook
            // guid and is used for the notebook lock and the event.
            boolean isLinked = !TextUtils.isEmpty(notebookFilter);
            try {
                String title = cur.getString(4);
                int usn = cur.getInt(1);
                int contentLength = cur.getInt(3);
                EvernoteProvider.LOGGER.debug("Syncing " + (isLinked ? "linked " : "") + "note content: "
                        + contentGuid + " of length: " + contentLength, null);

                // Only a cached value of exactly 1 counts as cached; downloadContent then skips
                // the fetch when the file exists.
                boolean isCached = cur.getInt(2) == 1;
                boolean isCacheRte;
                try {
                    // Notes whose content class matches the RTE value fetch YDoc content; if the
                    // check throws, the note is treated as plain ENML.
                    String noteType = account.getNotesHelper().getContentClass(contentGuid, isLinked);
                    isCacheRte = TextUtils.equals(noteType, ContentClass.PESO_RTE.getValue());
                } catch (Exception e) {
                    EvernoteProvider.LOGGER.debug("FileHelper::downloadContent() judge is rte note got an exception: " + e, null);
                    isCacheRte = false;
                }
                // RTE notes get their YDoc first; when no content.enml exists, ENML is fetched as
                // well, so both files exist after the sync.
                downloadContent(contentGuid, session, isLinked, isCached, isCacheRte);
                if (isCacheRte) {
                    boolean hasEnmlFile;
                    try {
                        String path = getEnmlPathInternal(contentGuid, isLinked, true, false, false, false);
                        hasEnmlFile = new File(path).exists();
                    } catch (Exception e) {
                        EvernoteProvider.LOGGER.debug("FileHelper::downloadContent() judge enml file exist got an exception: " + e, null);
                        // When the existence check itself throws, the file is assumed present and
                        // the ENML download is skipped.
                        hasEnmlFile = true;
                    }
                    if (!hasEnmlFile) {
                        downloadContent(contentGuid, session, isLinked, isCached, false);
                    }
                }

                // lock the note guid so that if the user opens it, the opening thread will wait
                // for the note content to be written before continuing
                DraftLockManager.getInstance().lock(contentGuid);
                // Built from the task_date, task_due_date and task_complete_date columns at
                // indexes 5 to 7.
                Reminder reminder = new Reminder(cur.getLong(5), cur.getLong(6), cur.getLong(7));

                String notebookGuid = null;
                try {
                    // A notebook-level UpdateGuidManager lock covers the cached flag, the snippet
                    // and the event: linked notes lock on the filter, personal notes on the
                    // notebook guid looked up here.
                    if (notebookFilter != null) {
                        UpdateGuidManager.getInstance().lock(notebookFilter);
                    } else {
                        notebookGuid = account.getNotesHelper().getNotebookGuidForNote2(contentGuid, false);
                        UpdateGuidManager.getInstance().lock(notebookGuid);
                    }

                    ContentValues values = new ContentValues();
                    values.put("cached", true);
                    // Linked notes are flagged through daldaRoUri, personal notes through the
                    // notes URI.
                    account.getWriter().update(isLinked
                                    ? ProviderUris.LinkedNoteUris.daldaRoUri
                                    : ProviderUris.NoteUris.notesUri,
                            values, "guid=?", new String[]{contentGuid});

                    // The snippet is regenerated from the freshly written content and stored,
                    // replacing any older one.
                    saveSnippet(contentGuid, account.getNotesHelper().generateSnippet2(contentGuid, isLinked));

                    // Progress comes from the cursor: the third row of a ten-row cursor reports 3
                    // of 10. notebookGuid is only set for personal notes; linked notes pass their
                    // filter as a separate argument.
                    SyncEvent event = new SyncEvent.ContentDoneEvent(account, contentGuid, usn, cur.getPosition() + 1,
                            cur.getCount(), title, notebookGuid, tag,
                            isLinked ? notebookFilter : null, trimUnused);
                    SyncService.postEvent(event, true);
                } finally {
                    if (notebookFilter != null) {
                        UpdateGuidManager.getInstance().unlock(notebookFilter);
                    } else {
                        UpdateGuidManager.getInstance().unlock(notebookGuid);
                    }
                }
                // The reminder notification is refreshed only for notes that are not done and have
                // a reminder date.
                if (reminder.isUndoneWithReminder()) {
                    NotificationUtil.INSTANCE.updateReminderNotification(account, contentGuid, null, reminder.reminderDate);
                }
                // Search indexing restarts after each note so the new content can be indexed.
                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
            } catch (Exception e) {
                // Errors are logged by kind and rethrown; the draft lock is released in finally
                // either way.
                if (isLinked) {
                    if (SyncService.isLinkedNotebookUnshared(e)) {
                        EvernoteProvider.LOGGER.warn("Linked notebook, " + notebookFilter + " is no longer shared", e);
                    } else {
                        EvernoteProvider.LOGGER.warn("Error reading linked note content", e);
                    }
                } else {
                    EvernoteProvider.LOGGER.warn("Error reading note content", e);
                }
                throw e;
            } finally {
                DraftLockManager.getInstance().unlock(contentGuid);
            }
        }

        @Override
        public boolean downloadLinkedNote(String guid) {
            // Returns false instead of throwing, so buildEnmlPath and getResourceFilePath can turn
            // a failure into FileNotFoundException.
            Context ctx = Evernote.getAppContext();

            SyncConnection noteStore = null;
            LinkedNotebook linkedNotebook = null;
            try {
                EvernoteSession session = EvernoteService.getSession2(ctx, accountSession);
                // A note without a linked notebook mapping returns false without any broadcast.
                linkedNotebook = account.getProvider().findLinkedNotebookForNote(guid);
                if (linkedNotebook == null) {
                    EvernoteProvider.LOGGER.debug("Null linked notebook for note: " + guid, null);
                    return false;
                }

                BaseSession linkedNotebookSession = session.getLinkedNotebookSession(ctx, linkedNotebook);
                noteStore = linkedNotebookSession.getSyncConnection();

                Note note = linkedNotebookSession.getNote(noteStore, guid, false, false, false, false);
                NotebookRestrictions restrictions = (NotebookRestrictions) NotePermissionHelper
                        .getNotebookRestrictions(account, linkedNotebook.getGuid()).blockingGet();

                // Metadata is saved only when the server USN is newer than the local one; the
                // content sync below runs either way, so missing content is still fetched.
                if (note.getUpdateSequenceNum() > account.getNotesHelper().getCurrentUsn2(guid, true)) {
                    LinkedNoteSyncHelper.saveLinkedNote(ctx, account, guid, note, false, false,
                            linkedNotebook.getGuid(), linkedNotebookSession, restrictions, 0, false);
                }

                EvernoteProvider.LOGGER.debug("Updated linked note: " + guid, null);
                // syncLinkedNote passes the note through syncNoteContent, which downloads content
                // unless it is flagged cached and present.
                syncLinkedNote(guid, note.isActive(), linkedNotebook);
                return true;
            } catch (Exception e) {
                EvernoteProvider.LOGGER.error("downloadLinkedNote::Failed to download linked note, guid: "
                        + guid, e);
                EvernoteProvider.LOGGER.info("Linked notebook, " + (linkedNotebook != null ? linkedNotebook.getGuid() : null)
                        + " is no longer shared.", e);
                // The SYNC_ERROR broadcast is ordered and is skipped when the error means the
                // notebook is no longer shared.
                if (!SyncService.isLinkedNotebookUnshared(e)) {
                    Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                    intent.putExtra("type", e.getClass().getName());
                    intent.putExtra("message", e.getMessage());
                    ContextExtensionsKt.sendOrderedEvernoteBroadcast(ctx, intent);
                }
                return false;
            } finally {
                if (noteStore != null) {
                    noteStore.close();
                }
            }
        }

        @Override
        public void syncLinkedNote(String guid, boolean isActive, LinkedNotebook linkedNotebook)
                throws Exception {
            // The notes URI is chosen from the inverted active flag with linked set to true; no
            // matching row means nothing is synced.
            Cursor cur = account.getProvider().query(
                    ProviderUris.getNotesUri(!isActive, true),
                    NOTE_PROJECTION, "guid=?", new String[]{guid}, null);
            if (cur == null) {
                return;
            }

            try {
                if (cur.moveToFirst()) {
                    BaseSession session = EvernoteService.getSession2(Evernote.getAppContext(), accountSession)
                            .getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebook);
                    // Passing the notebook guid as filter makes syncNoteContent treat the note as
                    // linked; the null tag and -1 trimUnused go into the progress event.
                    syncNoteContent(cur, session, linkedNotebook.getGuid(), null, -1);
                }
            } finally {
                cur.close();
            }
        }

        @Override
        public void downloadLinkedRecoData(String noteGuid, String resHash, String destination)
                throws Exception {
            log.debug("downloadLinkedRecoData()::noteGuid=" + noteGuid + "::file=" + destination, null);
            Context ctx = Evernote.getAppContext();
            initialize();

            String resourceGuid;
            Cursor cur = null;
            try {
                // Resolves the linked resource guid from note guid and lowercase hex hash; a query
                // error is treated like no match and the method returns quietly.
                cur = account.getProvider().query(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                        new String[]{"guid"},
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resHash}, null);
                if (cur != null && cur.moveToFirst()) {
                    resourceGuid = cur.getString(0);
                } else {
                    resourceGuid = null;
                }
            } catch (Exception e) {
                resourceGuid = null;
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }

            // No guid, so exit without doing anything
            if (resourceGuid == null) {
                return;
            }

            EvernoteSession session = EvernoteService.getSession2(ctx, accountSession);
            LinkedNotebook notebook = account.getProvider().findLinkedNotebookForNote(noteGuid);
            if (notebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }
            SyncConnection noteStore = null;
            FileOutputStream out = null;
            try {
                // Creates the linked note directory so the destination's parent exists.
                getNotePath2(noteGuid, true, true);

                // Writes straight to destination without a temp file; the catch deletes it on
                // failure. No reco_cached flag is set on this path.
                out = new FileOutputStream(destination);
                BaseSession linkedNotebookSession = session.getLinkedNotebookSession(ctx, notebook);
                noteStore = linkedNotebookSession.getSyncConnection();
                // The recognition data arrives as one byte array and is written in a single call.
                out.write(linkedNotebookSession.getResourceRecognition(noteStore, resourceGuid));
                log.info("downloadedLinkedRecoData()::" + destination, null);
            } catch (Exception e) {
                log.error("Linked notebook, " + notebook.getGuid() + " is no longer shared.", e);
                FileUtils.deleteSilently(new File(destination));
                throw e;
            } finally {
                if (noteStore != null) {
                    noteStore.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }

        @Override
        public Map<String, String> fetchLinkedSnippets(LinkedNotebook notebook, List<String> noteGuidList)
                throws Exception {
            final Context ctx = Evernote.getAppContext();
            BaseSession linkedNotebookSession = EvernoteService.getSession2(ctx, accountSession)
                    .getLinkedNotebookSession(ctx, notebook);
            // The connection is closed before the snippets are saved, so a save failure cannot
            // leave it open.
            ClientHolder noteStore = linkedNotebookSession.getSyncConnection();
            Map<String, String> snippets;
            try {
                snippets = ((NoteStoreClient) noteStore.getClient())
                        .getNoteSnippets(linkedNotebookSession.getAuthenticationToken(), noteGuidList,
                                100 * 2);
            } finally {
                noteStore.close();
            }
            // The linked flag only changes the log text; the snippets go to the same snippets
            // table as personal ones.
            saveSnippets(snippets, true);
            return snippets;
        }

        /**
         * Downloads the note and syncs its content.
         *
         * @param noteGuid          The guid of the note to download
         * @param downloadResources Whether the note's resources are downloaded as well
         * @return true if the note was downloaded
         */
        @Override
        public boolean downloadNoteContent(String noteGuid, boolean downloadResources) {
            Context ctx = Evernote.getAppContext();
            BaseSession session = null;
            SyncConnection noteStore = null;
            try {
                // With offline search on, indexing is paused before the fetch and resumed only
                // when everything below succeeds.
                boolean isIndexingEnabled = OfflineSearchUtil.isOfflineSearchEnabled();
                if (isIndexingEnabled) {
                    Intent intent = new Intent("com.obnevio.action.PAUSE_SEARCH_INDEXING");
                    AppServices.accountManager().putAccountInIntent(intent, account);
                    EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                }

                // The session may be a single-note share or an email note session rather than the
                // account session.
                session = NotePermissionHelper.getSessionForNote(noteGuid, account);
                noteStore = session.getSyncConnection();
                // could be single-note share note if from stack
                Note note = session.getNote(noteStore, noteGuid, false, false, false, false);

                // Local metadata is updated only when the server USN is newer; the content sync
                // below runs in either case.
                if (note.getUpdateSequenceNum() > account.getNotesHelper().getNoteUsn(noteGuid)) {
                    LinkedNoteSyncHelper.updateNote(ctx, account, noteGuid, note, false, false,
                            true, session, noteStore, 0, false);

                    EvernoteProvider.LOGGER.debug("Updated note: " + noteGuid, null);
                }

                // syncNote runs after the metadata update so the content is written against the
                // refreshed row.
                syncNote(noteGuid, note.isActive(), session);
                if (downloadResources) {
                    // Resources are queued, not downloaded inline (runTasks false), so this can
                    // return before they land.
                    downloadNoteResources(noteGuid, "", false);
                }

                if (isIndexingEnabled) {
                    Intent intent = new Intent("com.obnevio.action.RESUME_SEARCH_INDEXING");
                    AppServices.accountManager().putAccountInIntent(intent, account);
                    EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
                }
                return true;
            } catch (Exception e) {
                EvernoteProvider.LOGGER.error("Failed to download note, guid: " + noteGuid, e);
                // Failures for email note sessions return false without error handling or
                // broadcast.
                if (session != null && session instanceof EmailNoteSession) {
                    return false;
                }

                Cursor noteCursor = null;
                try {
                    // Only when the note exists in the personal notes table does a failure go
                    // through handleSyncError and the ordered SYNC_ERROR broadcast; errors during
                    // that check are logged and swallowed.
                    noteCursor =
                            account.getProvider().query(ProviderUris.NoteUris.notesUri, (String[]) null,
                                    "guid =? ", new String[]{noteGuid}, (String) null);
                    if (noteCursor != null && noteCursor.moveToFirst()) {
                        SyncService.handleSyncError(ctx, account, e);

                        Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                        intent.putExtra("type", e.getClass().getName());
                        intent.putExtra("message", e.getMessage());
                        ContextExtensionsKt.sendOrderedEvernoteBroadcast(ctx, intent);
                    }
                } catch (Exception ex) {
                    EvernoteProvider.LOGGER.error("couldn't double check note type on auth error", ex);
                } finally {
                    if (noteCursor != null) {
                        noteCursor.close();
                    }
                }
                return false;
            } finally {
                if (noteStore != null) {
                    noteStore.close();
                }
            }
        }

        @Override
        public void syncNote(String noteGuid, boolean active, BaseSession session) throws Exception {
            try {
                // The draft lock is held around the query and the content sync so a reader opening
                // the note waits for the write.
                DraftLockManager.getInstance().lock(noteGuid);
                // The guid is appended to the URI and also bound in the selection; the inverted
                // active flag selects the URI used for inactive notes.
                Cursor cur = account.getProvider().query(
                        Uri.withAppendedPath(ProviderUris.getNotesUri(!active, false),
                                noteGuid), NOTE_PROJECTION,
                        "guid=?",
                        new String[]{noteGuid}, null);
                if (cur == null) {
                    return;
                }
                try {
                    if (cur.moveToFirst()) {
                        // A null filter makes syncNoteContent treat the note as personal.
                        syncNoteContent(cur, session, null, null, -1);
                    }
                } finally {
                    cur.close();
                }
            } finally {
                DraftLockManager.getInstance().unlock(noteGuid);
            }
        }

        /**
         * Downloads reco data for this resource.
         *
         * @param noteGuid     The note GUID
         * @param resourceHash The resource hash
         */
        @Override
        public void downloadRecoData2(Context ctx, String noteGuid, String resourceHash, File destination)
                throws Exception {
            EvernoteProvider.LOGGER.debug("downloadRecoData()::noteGuid=" + noteGuid + "::destination=" + destination, null);

            initialize();

            // Looks up the resource guid and its has_recognition value; errors in the query are
            // swallowed and leave the guid null, so the method returns without writing.
            String resourceGuid = null;
            SearchDataType searchDataType = SearchDataType.NONE;
            Cursor cur = null;
            try {
                cur = account.getProvider().query(ProviderUris.ResourceUris.resourcesUri,
                        new String[]{"guid", "mime", "has_recognition", "length"},
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resourceHash}, null);
                if (cur != null && cur.moveToFirst()) {
                    resourceGuid = cur.getString(0);
                    // has_recognition is stored as an integer and mapped to a SearchDataType,
                    // which decides what is fetched below.
                    searchDataType = SearchDataType.Companion.fromValue(cur.getInt(2));
                }
            } catch (Exception e) {
                // no-op
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }

            // No guid, so exit without doing anything
            if (resourceGuid == null) {
                return;
            }

            // Do nothing if there is nothing to sync
            if (searchDataType == SearchDataType.NONE ||
                    ((searchDataType == SearchDataType.ALTERNATE_DATA || searchDataType == SearchDataType.DOCUMENT_SEARCH_STRING) &&
                            !OfflineSearchUtil.isOfflineSearchEnabled())) {
                // Reached for NONE, and for alternate data or document search strings while
                // offline search is off; IMAGE proceeds whenever the guid was found.
                EvernoteProvider.LOGGER.debug("downloadRecoData()::skipping this res", null);
                return;
            }

            // Document search strings also need the PDF search feature for this account; without
            // it they are skipped.
            if (!AppServices.features().isEnabled(FeatureAvailabilityChecker.FeatureType.DOCUMENT_PDF_SEARCH, account)) {
                if (searchDataType == SearchDataType.DOCUMENT_SEARCH_STRING) {
                    EvernoteProvider.LOGGER.debug("downloadRecoData()::free user, skipping document search", null);
                    return;
                }
            }

            // Data goes to a temp file first and is moved to destination only after the stream is
            // closed.
            File tempFile = NetworkUtils.createTempFile();
            FileOutputStream out = null;
            BufferedOutputStream bos = null;
            SyncConnection noteStore = null;
            boolean failed = false;
            try {
                // Creates the note directory so the later move has a parent.
                getNotePath2(noteGuid, false, true);

                out = new FileOutputStream(tempFile);
                EvernoteSession defaultSession = EvernoteService.getSession2(ctx, accountSession);
                BaseSession session = defaultSession;

                // A single-note-share session replaces the default one when it exists for this
                // note.
                BaseSession noteSession = defaultSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                if (noteSession != null) {
                    // Single note auth exists
                    session = noteSession;
                }

                noteStore = session.getSyncConnection();

                // IMAGE writes the recognition bytes, ALTERNATE_DATA streams through a buffer, and
                // DOCUMENT_SEARCH_STRING writes the search text.
                switch (searchDataType) {
                    case IMAGE:
                        out.write(session.getResourceRecognition(noteStore, resourceGuid));
                        break;
                    case ALTERNATE_DATA:
                        bos = new BufferedOutputStream(out);
                        session.readResourceAltData(resourceGuid, bos);
                        break;
                    case DOCUMENT_SEARCH_STRING:
                        out.write(session.getResourceSearchText(noteStore, resourceGuid));
                        break;
                    default:
                        // Any other type returns here after the finally block closes the stream;
                        // no flag is set and nothing is moved.
                        return;
                }
                // mark reco as cached
                ContentValues values = new ContentValues();
                // reco_cached is set before the file reaches destination.
                values.put("reco_cached", true);
                account.getWriter().update(ProviderUris.ResourceUris.resourcesUri, values, "guid =?",
                        new String[]{resourceGuid});
                EvernoteProvider.LOGGER.info("downloadedRecoData()::" + destination, null);
            } catch (Exception e) {
                failed = true;
                EvernoteProvider.LOGGER.error("downloadRecoData()::error=", e);
                throw e;
            } finally {
                if (noteStore != null) {
                    noteStore.close();
                }
                if (out != null) {
                    if (bos != null) {
                        bos.flush();
                    }
                    out.getFD().sync();
                    out.close();
                }
                if (failed) {
                    FileUtils.deleteSilently(tempFile);
                }
            }

            try {
                // The move runs under the draft lock; a failed move deletes destination and is not
                // rethrown.
                DraftLockManager.getInstance().lock(noteGuid);
                FileUtils.moveFile(tempFile, destination);
            } catch (Exception e) {
                FileUtils.deleteSilently(destination);
            } finally {
                DraftLockManager.getInstance().unlock(noteGuid);
            }
        }

        @Override
        public Map<String, String> fetchSnippets(List<String> noteGuidList) throws Exception {
            // Same as fetchLinkedSnippets but through the account session, saving the snippets as
            // personal.
            EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), accountSession);
            ClientHolder noteStore = session.getSyncConnection();
            Map<String, String> snippets;
            try {
                snippets = ((NoteStoreClient) noteStore.getClient())
                        .getNoteSnippets(session.getAuthenticationToken(), noteGuidList, 100 * 2);
            } finally {
                noteStore.close();
            }
            saveSnippets(snippets, false);
            return snippets;
        }

        @NonNull
        @Override
        public String getEnmlPath(String guid, boolean isLinked, boolean mkdir, boolean deleteUnusedDraft)
                throws FileNotFoundException {
            // Always the ENML path; YDoc paths come through getYDocPath or openContentStream.
            return getEnmlPathInternal(guid, isLinked, mkdir, deleteUnusedDraft, false, false);
        }

        @Override
        public String getDraftPath(String guid, boolean isLinked, boolean mkdir)
                throws FileNotFoundException {
            // Draft path is returned regardless of whether the file is actually there or not.
            String path = getNotePath2(guid, isLinked, mkdir) + "/draft";
            // mkdir creates both the note directory (through getNotePath2) and the draft
            // directory.
            if (mkdir) {
                File dir = new File(path);
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
            }
            return path;
        }

        @NonNull
        @Override
        public String getNotePath2(String guid, boolean isLinked, boolean mkdir)
                throws FileNotFoundException {
            // The root is the user's thumb path, with linked notes kept under "/linked/notes" and
            // personal ones under "/notes".
            String notePath =
                    AppServices.file().getThumbPath(accountSession.getUserId(), false)
                            + (isLinked ? "/linked" : "") + "/notes";
            if (mkdir) {
                File notes = new File(notePath);
                if (!notes.isDirectory()) {
                    log.info("Making notes directory " + notes, null);
                    notes.mkdirs();
                }
            }

            String notesRoot = notePath;
            // Shards by the first three guid characters: "abcd-1234" gives
            // ".../notes/abc/abcd-1234". A guid shorter than three characters makes substring
            // throw StringIndexOutOfBoundsException.
            notePath += "/" + guid.substring(0, 3) + "/" + guid;
            // Rejects a guid whose segments lead outside the notes root, such as one containing
            // "..", with FileNotFoundException.
            requireInside(notesRoot, notePath);
            if (mkdir) {
                // Failures to create the directory are only logged; the path is returned
                // regardless.
                try {
                    File noteDir = new File(notePath);
                    if (!noteDir.isDirectory()) {
                        noteDir.mkdirs();
                    }
                } catch (Exception e) {
                    log.info("getNotePath(): " + e.toString(), null);
                }
            }
            return notePath;
        }

        /**
         * Returns {@code path} if it resolves to a location below {@code baseDir}.
         */
        private static String requireInside(String baseDir, String path) throws FileNotFoundException {
            String base;
            String target;
            try {
                // Canonical forms resolve ".." segments and symbolic links before the prefix
                // check.
                base = new File(baseDir).getCanonicalPath();
                target = new File(path).getCanonicalPath();
            } catch (IOException e) {
                throw new FileNotFoundException("Invalid path: " + path);
            }
            // Adding the separator requires the target to lie strictly below base: base itself
            // fails, and a sibling such as notes2 does not pass for a base of notes.
            if (!target.startsWith(base + File.separator)) {
                throw new FileNotFoundException("Invalid path: " + path);
            }
            // Returns the path as given, not its canonical form.
            return path;
        }

        @Override
        public String getYDocPath(String guid, boolean isLinked, boolean mkdir) throws FileNotFoundException {
            // mkdir creates the note directory and its ydoc subdirectory.
            String path = getNotePath2(guid, isLinked, mkdir) + "/ydoc";
            if (mkdir) {
                File dir = new File(path);
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
            }
            return path;
        }

        @Override
        public String getResourceFilePath(Uri uri, String mode) throws FileNotFoundException {
            // The URI code from the shared matcher picks the case below.
            final int code = ProviderUriCodes.matcher.match(uri);
            final Context ctx = Evernote.getAppContext();
            // Any mode containing "w" creates directories; downloads happen only when mode is
            // exactly "r", except for code 28000.
            boolean writable = mode.contains("w");
            String path = null;
            try {
                switch (code) {
                    case 1011: {
                        List<String> pathSegments = uri.getPathSegments();
                        // a note's files follow it to the guid the service gave it
                        String noteGuid = EvernoteService.getUpdatedGuid(account, pathSegments.get(1), 0);
                        // Segment 1 holds the note guid and segment 3 the resource hash.
                        String resHash = pathSegments.get(3);
                        String notePath = getNotePath2(noteGuid, false, writable);
                        String fileName = getResourceFileName(resHash);
                        // The hash comes from the URI, so the resulting file name is checked to
                        // stay inside the note directory.
                        requireInside(notePath, notePath + "/" + fileName);
                        // An existing draft copy is returned at once, without any download.
                        if (new File(notePath + "/draft/" + fileName).exists()) {
                            path = notePath + "/draft/" + fileName;
                            break;
                        }
                        path = notePath + "/" + fileName;
                        // Write modes get the main path to write into, with no download.
                        if (!mode.equals("r")) {
                            break;
                        }

                        try {
                            downloadResourceByHash(noteGuid, resHash, path);
                        } catch (Exception e) {
                            log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + resHash, e);
                            // INVALID_AUTH also shows the auth error notification; every failure
                            // broadcasts SYNC_ERROR and ends in FileNotFoundException.
                            if (e instanceof EvernoteApiException
                                    && ((EvernoteApiException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                NotificationUtil.INSTANCE.showAuthErrorNotification(ctx, account);
                            }
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            ContextExtensionsKt.sendEvernoteBroadcast(ctx, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1022: {
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = pathSegments.get(1);
                        ArrayList<String> snippetList = null;
                        // Optional segment 4 holds snippets separated by newlines, each
                        // URL-decoded: "foo%20bar\nbaz" gives ["foo bar", "baz"]. The list only
                        // changes the file name generateHtmlNote uses.
                        if (pathSegments.size() > 4) {
                            String noteContentSnippetList = pathSegments.get(4);
                            snippetList = new ArrayList<String>();
                            String[] parts = noteContentSnippetList.split("\n");
                            for (String snippet : parts) {
                                snippetList.add(URLDecoder.decode(snippet));
                            }
                        }

                        // deleteUnusedDraft is true, so an unused draft directory is removed
                        // before the check.
                        String enmlPath = getEnmlPath(noteGuid, false, writable, true);
                        File enmlFile = new File(enmlPath);
                        // Same download rule as buildEnmlPath for a personal ENML note: exact "r"
                        // mode and a missing or uncached file.
                        if (mode.equals("r") && (!enmlFile.exists() || !isEnmlCached(noteGuid, false))) {
                            getNotePath2(noteGuid, false, true);
                            if (!downloadNoteContent(noteGuid, false)) {
                                throw new FileNotFoundException("Failed to download ENML for note, guid: " + noteGuid);
                            }
                        }

                        try {
                            // 1006 and 1007 render scaled, 1022 renders with the business card
                            // style.
                            boolean useScaledNote = code == 1007 || code == 1006;
                            boolean isBusinessCard = code == 1022;
                            // Image resources are downloaded blocking before rendering so the HTML
                            // can point at files on disk.
                            downloadNoteResources(noteGuid, "mime LIKE 'image/%'", true);
                            ArrayList<String> outHashList = new ArrayList<>();
                            path = generateHtmlNote(noteGuid, false, snippetList, useScaledNote, isBusinessCard, outHashList);
                            // Afterwards the renderer's referenced hashes are queued for any
                            // resource still not on disk.
                            downloadDraftResources(noteGuid, outHashList);
                        } catch (Exception e) {
                            // Errors here are logged and leave path null, which ends as
                            // FileNotFoundException below.
                            log.error(1004, e);
                        }
                        break;
                    }
                    case 13017: {
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = pathSegments.get(1);
                        String resHash = pathSegments.get(3);
                        // Linked counterpart of 1011; the note guid is used as given.
                        String notePath = getNotePath2(noteGuid, true, writable);
                        String fileName = getResourceFileName(resHash);
                        requireInside(notePath, notePath + "/" + fileName);
                        path = new File(notePath + "/draft/" + fileName).exists()
                                ? notePath + "/draft/" + fileName
                                : notePath + "/" + fileName;
                        if (!mode.equals("r")) {
                            break;
                        }

                        try {
                            // Linked resources are looked up in linked_resources by note guid and
                            // hash.
                            downloadLinkedResourceByHash(noteGuid, resHash, path);
                        } catch (Exception e) {
                            log.error("Failed to download linked resource, noteguid: " + noteGuid + ", hash: " + resHash, e);
                            if (e instanceof EvernoteApiException
                                    && ((EvernoteApiException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                NotificationUtil.INSTANCE.showAuthErrorNotification(ctx, account);
                            }
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            ContextExtensionsKt.sendEvernoteBroadcast(ctx, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    case 13008:
                    case 13009:
                    case 13010:
                    case 13011:
                    case 13025: {
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = pathSegments.get(1);
                        ArrayList<String> snippetList = null;
                        if (pathSegments.size() > 4) {
                            String snippets = pathSegments.get(4);
                            snippetList = new ArrayList<String>();
                            String[] parts = snippets.split("\n");
                            for (String snippet : parts) {
                                snippetList.add(URLDecoder.decode(snippet));
                            }
                        }

                        String enmlPath = getEnmlPath(noteGuid, true, writable, true);
                        File enmlFile = new File(enmlPath);
                        if (mode.equals("r") && (!enmlFile.exists() || !isEnmlCached(noteGuid, true))) {
                            getNotePath2(noteGuid, true, true);
                            if (!downloadLinkedNote(noteGuid)) {
                                throw new FileNotFoundException("Failed to download ENML for linked note, guid: " + noteGuid);
                            }
                        }

                        try {
                            // 13010 and 13011 render scaled, 13025 with the business card style;
                            // no hash list is collected, so no draft resource pass follows.
                            boolean useScaledNote = code == 13011 || code == 13010;
                            boolean isBusinessCard = code == 13025;
                            downloadLinkedNoteResources(noteGuid, "mime LIKE 'image/%'");
                            path = generateHtmlNote(noteGuid, true, snippetList, useScaledNote, isBusinessCard, null);
                        } catch (Exception e) {
                            log.error("LINKED_NOTES_ID_CONTENT_HTML", e);
                            path = null;
                        }
                        break;
                    }
                    case 28000: {
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = pathSegments.get(1);
                        String resHash = pathSegments.get(3);
                        // Segment 5 names the note whose directory holds the file, while segment 1
                        // is the note the data is fetched from.
                        String pathNoteGuid = pathSegments.get(5);
                        log.verbose("###### NOTES_ID_RESOURCES_ID_HASH ---noteGuid = " + noteGuid
                                + ",,,resGuid = ,,,resHash = " + resHash + ",,,createIfNeeded = " + writable);
                        // The directory is always created, even in read mode.
                        String notePath = getNotePath2(pathNoteGuid, false, true);
                        String fileName = getResourceFileName(resHash);
                        requireInside(notePath, notePath + "/" + fileName);
                        if (new File(notePath + "/draft/" + fileName).exists()) {
                            path = notePath + "/draft/" + fileName;
                            break;
                        }
                        path = notePath + "/" + fileName;

                        try {
                            // Downloads in any mode, unlike the other resource cases; an existing
                            // file is kept as is.
                            downloadHistoryResource(noteGuid, resHash, path);
                        } catch (Exception e) {
                            log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + resHash, e);
                            if (e instanceof EvernoteApiException
                                    && ((EvernoteApiException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                NotificationUtil.INSTANCE.showAuthErrorNotification(ctx, account);
                            }
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            ContextExtensionsKt.sendEvernoteBroadcast(ctx, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    case 5001:
                    case 5002: {
                        String resGuid = uri.getPathSegments().get(1);
                        // findResourceFile gives the draft or main path for the resource guid, or
                        // null when the guid is unknown.
                        path = findResourceFile(resGuid, false, mode.contains("w"));
                        log.verbose("####! RESOURCES_ID_DATA === " + path);
                        if (path == null) {
                            throw new FileNotFoundException("File is null");
                        }
                        if (!mode.equals("r")) {
                            break;
                        }

                        try {
                            // Blocking download, skipped for dirty resources and for files already
                            // present and flagged.
                            downloadResourceByGuid(resGuid, path);
                        } catch (Exception e) {
                            log.error("Failed to download resource, guid: " + resGuid, e);
                            if (e instanceof EvernoteApiException
                                    && ((EvernoteApiException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                NotificationUtil.INSTANCE.showAuthErrorNotification(ctx, account);
                            }
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            ContextExtensionsKt.sendEvernoteBroadcast(ctx, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    case 5004: {
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = pathSegments.get(1);
                        String resHash = pathSegments.get(3);
                        String notePath = getNotePath2(noteGuid, false, writable);
                        // The file name is the hash plus ".recodata", checked to stay inside the
                        // note directory.
                        path = requireInside(notePath, notePath + "/"
                                + getRecoDataFileName(resHash));
                        if (!mode.equals("r")) {
                            break;
                        }

                        File recoFile = new File(path);
                        try {
                            // An existing file is never refetched; downloadRecoData2 may return
                            // without writing when the resource has nothing to sync.
                            if (!recoFile.exists()) {
                                downloadRecoData2(ctx, noteGuid, resHash, recoFile);
                            }
                        } catch (Exception e) {
                            log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + resHash, e);
                            // INVALID_AUTH does not fail the call: the notification is shown and
                            // the path is returned even if the file does not exist.
                            if (!(e instanceof EvernoteApiException)
                                    || ((EvernoteApiException) e).getErrorCode() != ErrorCode.INVALID_AUTH) {
                                throw new FileNotFoundException("File:" + path);
                            }
                            NotificationUtil.INSTANCE.showAuthErrorNotification(ctx, account);
                        }

                        // 10 * 1048576 is 10,485,760 bytes; a larger file is only logged.
                        if (recoFile.length() >= 10 * 1048576L) {
                            log.message("Length of file=" + recoFile.length());
                            try {
                                throw new IOException("File too big:" + path);
                            } catch (IOException e) {
                                // only reported, the path is still returned
                            }
                        }
                        break;
                    }
                    case 5005: {
                        String resGuid = uri.getPathSegments().get(1);
                        // The note guid comes from DraftResourceLookup and is used for the lock in
                        // renderInkFile.
                        String noteGuid = DraftResourceLookup.getNoteGuidForResource(account, resGuid, false);
                        path = findResourceFile(resGuid, false, writable);
                        if (mode.equals("r")) {
                            try {
                                downloadResourceByGuid(resGuid, path);
                            } catch (Exception e) {
                                log.error("Failed to download resource guid: " + resGuid, e);
                                if (e instanceof EvernoteApiException
                                        && ((EvernoteApiException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                    NotificationUtil.INSTANCE.showAuthErrorNotification(ctx, account);
                                }
                                Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                ContextExtensionsKt.sendOrderedEvernoteBroadcast(ctx, intent);
                                throw new FileNotFoundException("File:" + path);
                            }
                        }
                        if (path != null) {
                            // The caller receives the rendered PNG's path, not the resource
                            // file's.
                            path = renderInkFile(noteGuid, new File(path), path).getAbsolutePath();
                        }
                        break;
                    }
                    case 1003:
                    case 13007:
                        // 13007 reads a linked note's ENML, 1003 a personal one.
                        path = fetchEnml(mode, uri.getPathSegments().get(1), code == 13007);
                        break;
                    case 14001:
                    case 14002: {
                        String resGuid = uri.getPathSegments().get(1);
                        // Linked resource data by guid, with the draft copy preferred when it
                        // exists.
                        path = findResourceFile(resGuid, true, mode.contains("w"));
                        if (path == null) {
                            throw new FileNotFoundException("File is null");
                        }
                        if (!mode.equals("r")) {
                            break;
                        }

                        try {
                            // Failures broadcast SYNC_ERROR but never show the auth notification.
                            downloadResourceIfNeeded(resGuid, path);
                        } catch (Exception e) {
                            log.error("Failed to download linked resource, guid: " + resGuid, e);
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            ContextExtensionsKt.sendEvernoteBroadcast(ctx, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    case 14003: {
                        String resGuid = uri.getPathSegments().get(1);
                        // Linked counterpart of 5005: downloads in read mode, then renders and
                        // returns the PNG path.
                        String noteGuid = DraftResourceLookup.getNoteGuidForResource(account, resGuid, true);
                        path = findResourceFile(resGuid, true, writable);
                        if (mode.equals("r")) {
                            try {
                                downloadResourceIfNeeded(resGuid, path);
                            } catch (Exception e) {
                                log.error("Failed to download resource guid: " + resGuid, e);
                                if (e instanceof EvernoteApiException
                                        && ((EvernoteApiException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                    NotificationUtil.INSTANCE.showAuthErrorNotification(ctx, account);
                                }
                                Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                ContextExtensionsKt.sendOrderedEvernoteBroadcast(ctx, intent);
                                throw new FileNotFoundException("File:" + path);
                            }
                        }
                        if (path != null) {
                            path = renderInkFile(noteGuid, new File(path), path).getAbsolutePath();
                        }
                        break;
                    }
                    case 14004: {
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = pathSegments.get(1);
                        String resHash = pathSegments.get(3);
                        String notePath = getNotePath2(noteGuid, true, writable);
                        // Linked reco data path, checked to stay inside the linked note directory.
                        path = requireInside(notePath, notePath + "/"
                                + getRecoDataFileName(resHash));
                        if (!mode.equals("r")) {
                            break;
                        }

                        File recoFile = new File(path);
                        try {
                            if (!recoFile.exists()) {
                                // Fetched only when missing; the linked download writes straight
                                // to the path.
                                downloadLinkedRecoData(noteGuid, resHash, path);
                            }
                        } catch (Exception e) {
                            log.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + resHash, e);
                            if (!(e instanceof EvernoteApiException)
                                    || ((EvernoteApiException) e).getErrorCode() != ErrorCode.INVALID_AUTH) {
                                throw new FileNotFoundException("File:" + path);
                            }
                            NotificationUtil.INSTANCE.showAuthErrorNotification(ctx, account);
                        }

                        if (recoFile.length() >= 10 * 1048576L) {
                            log.message("Length of file=" + recoFile.length());
                            try {
                                throw new IOException("File too big:" + path);
                            } catch (IOException e) {
                                // only reported, the path is still returned
                            }
                        }
                        break;
                    }
                    default:
                        // IllegalArgumentException is not an IOException, so it escapes the catch
                        // below and reaches the caller unchanged.
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            } catch (IOException e) {
                // Any IOException from the cases, including the FileNotFoundException they throw
                // themselves, is logged and replaced, so callers only see "File is null".
                log.error("Error getting file path", e);
                path = null;
            }
            // A null path also covers the HTML cases, whose rendering errors were logged and left
            // path null.
            if (path == null) {
                throw new FileNotFoundException("File is null");
            }
            return path;
        }

        /**
         * Returns the reco data path for the given note and resource hash, or null if the resource
         * has no recognition data.
         */
        @Nullable
        @Override
        public String findResourcePath(String noteGuid, String resourceHash, boolean isLinked, boolean mkdir) throws FileNotFoundException {
            Cursor cursor = null;
            boolean hasRecognition = false;
            try {
                // has_recognition is read from the linked or personal resources table, matched by
                // note guid and lowercase hex hash.
                Uri uri = isLinked ? ProviderUris.LinkedResourceUris.linkedResourcesUri : ProviderUris.ResourceUris.resourcesUri;
                cursor = account.getProvider()
                        .query(uri, new String[]{"has_recognition"},
                                "note_guid=? AND lower(hex(hash)) =?",
                                new String[]{noteGuid, resourceHash}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    hasRecognition = cursor.getInt(0) != 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Returns null for a null guid or a resource without recognition data; mkdir creates
            // the note directory for the returned path.
            if (noteGuid == null || !hasRecognition) {
                return null;
            }

            return getNotePath2(noteGuid, isLinked, mkdir) + "/" + getRecoDataFileName(resourceHash);
        }

        @Override
        public String getResourceFileName(String resHash) {
            // "0a1b" becomes "0a1b.dat"; draft and main copies share this name and differ only by
            // directory.
            return resHash + ".dat";
        }

        @Override
        public String getResourceDraftOrPath(String noteGuid, String resHash, boolean isLinked, boolean mkdir) throws FileNotFoundException {
            String notePath = getNotePath2(noteGuid, isLinked, mkdir);
            String fileName = getResourceFileName(resHash);

            // Chooses by whether the draft directory exists, not the file: once any draft
            // directory exists, every resource path points into it, even for files only in the
            // main directory.
            File draftDir = new File(notePath + "/draft");
            if (draftDir.exists() && draftDir.isDirectory()) {
                return notePath + "/draft/" + fileName;
            } else {
                return notePath + "/" + fileName;
            }
        }

        @Override
        public String findResourceFile(String resourceGuid, boolean isLinked, boolean mkdir)
                throws FileNotFoundException {
            String resHash;
            String noteGuid;
            Cursor cur = null;
            if (isLinked) {
                try {
                    // The resource guid is appended to the URI, so no selection is needed.
                    Uri uri = Uri.parse(ProviderUris.LinkedResourceUris.linkedResourcesUri + "/" + resourceGuid);
                    cur = account.getProvider().query(uri, resourceProjectionAlt, null, null, null);
                    if (cur != null && cur.moveToFirst()) {
                        noteGuid = cur.getString(2);
                        // The hash blob becomes a hex string used for the file name.
                        resHash = NoteStoreClientFactory.bytesToHex(cur.getBlob(3));
                    } else {
                        resHash = null;
                        noteGuid = null;
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            } else {
                try {
                    Uri uri = Uri.parse(ProviderUris.ResourceUris.resourcesUri + "/" + resourceGuid);
                    cur = account.getProvider().query(uri, resourceProjection, null, null, null);
                    if (cur != null && cur.moveToFirst()) {
                        noteGuid = cur.getString(2);
                        resHash = NoteStoreClientFactory.bytesToHex(cur.getBlob(3));
                    } else {
                        resHash = null;
                        noteGuid = null;
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }

            // An unknown resource returns null without creating any directory.
            if (noteGuid == null) {
                return null;
            }

            String notePath = getNotePath2(noteGuid, isLinked, mkdir);
            String fileName = getResourceFileName(resHash);
            // The draft copy wins only when that file exists; otherwise the main path is returned
            // whether or not the file is there.
            if (new File(notePath + "/draft/" + fileName).exists()) {
                return notePath + "/draft/" + fileName;
            }
            return notePath + "/" + fileName;
        }

        @Override
        public String findResourceFileByGuid(Context context, String resourceGuid, boolean isLinked, boolean mkdir) throws FileNotFoundException {
            String resHash;
            String noteGuid;
            Cursor cur = null;
            if (isLinked) {
                try {
                    Uri uri = Uri.parse(ProviderUris.LinkedResourceUris.linkedResourcesUri + "/" + resourceGuid);
                    cur = account.getProvider().query(uri, resourceProjectionAlt, null, null, null);
                    if (cur != null && cur.moveToFirst()) {
                        noteGuid = cur.getString(2);
                        resHash = NoteStoreClientFactory.bytesToHex(cur.getBlob(3));
                    } else {
                        resHash = null;
                        noteGuid = null;
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            } else {
                try {
                    Uri uri = Uri.parse(ProviderUris.ResourceUris.resourcesUri + "/" + resourceGuid);
                    cur = account.getProvider().query(uri, resourceProjection, null, null, null);
                    if (cur != null && cur.moveToFirst()) {
                        noteGuid = cur.getString(2);
                        resHash = NoteStoreClientFactory.bytesToHex(cur.getBlob(3));
                    } else {
                        resHash = null;
                        noteGuid = null;
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }

            if (noteGuid == null) {
                return null;
            }

            // Unlike findResourceFile, the draft choice follows the draft directory's existence
            // through getResourceDraftOrPath.
            return getResourceDraftOrPath(noteGuid, resHash, isLinked, mkdir);
        }
    }

    static void initialize() {
        // Called at the start of each download path, before buffers or files are opened; the
        // return value of the memory check is not used here.
        MemoryUtils.enoughMemoryToContinue(Evernote.getAppContext());
    }

    public static FileHelper forAccount(@NonNull Account account) {
        // A new network helper per call for a valid account; every other account gets the shared
        // NO_OP_HELPER.
        return account.isValid() ? new NetworkFileHelper(account) : NO_OP_HELPER;
    }

    public static String getRecoDataFileName(String resourceHash) {
        // "0a1b" becomes "0a1b.recodata"; static so it can be called without an instance.
        return resourceHash + ".recodata";
    }

    /**
     * Main-directory path of a resource file; no draft check and no download.
     */
    public abstract String getFilePath(String noteGuid, String resHash,
                                       boolean isLinked, boolean mkdir) throws FileNotFoundException;

    public abstract InputStream openNoteStream(String noteGuid, boolean isLinked) throws IOException;

    public abstract InputStream openContentStream(String noteGuid, boolean isLinked, boolean isLocal) throws IOException;

    /**
     * Sets the cached flag and ink signature of a personal resource after its file has been
     * written.
     */
    public abstract void markResourceCached(String noteGuid, String resourceGuid, String objPath, String mimeType);

    public abstract void downloadNote(Context context, String noteGuid, String resolverUsn, boolean isLinked) throws Exception;

    public abstract String getEnmlContent(String noteGuid, boolean isLinked);

    /**
     * The cursor must follow NOTE_PROJECTION and sit on the note's row; a non-empty notebookFilter
     * marks the note as linked.
     */
    public abstract void syncNoteContent(Cursor cur, BaseSession session, String notebookFilter,
                                         String tag, int trimUnused) throws Exception;

    public abstract boolean downloadLinkedNote(String guid);

    public abstract void syncLinkedNote(String guid, boolean isActive,
                                        LinkedNotebook notebook) throws Exception;

    public abstract void downloadLinkedRecoData(String noteGuid, String resHash, String destination) throws Exception;

    public abstract Map<String, String> fetchLinkedSnippets(LinkedNotebook notebook, List<String> noteGuidList) throws Exception;

    /**
     * Returns false on failure rather than throwing.
     */
    public abstract boolean downloadNoteContent(String noteGuid, boolean downloadResources);

    public abstract void syncNote(String noteGuid, boolean isActive, BaseSession session) throws Exception;

    public abstract void downloadRecoData2(Context context, String noteGuid, String resHash, File destination) throws Exception;

    public abstract Map<String, String> fetchSnippets(List<String> noteGuidList) throws Exception;

    /**
     * Returns the draft ENML path while the draft is in use, otherwise the synced one.
     */
    public abstract
    @NonNull
    String getEnmlPath(String guid, boolean isLinked, boolean mkdir, boolean deleteUnusedDraft)
            throws FileNotFoundException;

    public abstract String getDraftPath(String guid, boolean isLinked, boolean mkdir)
            throws FileNotFoundException;

    public abstract
    @NonNull
    String getNotePath2(String noteGuid, boolean isLinked, boolean mkdir) throws FileNotFoundException;

    public abstract String getYDocPath(String guid, boolean isLinked, boolean mkdir) throws FileNotFoundException;

    /**
     * Resolves a provider URI to a file path, downloading in read mode; throws
     * FileNotFoundException when no path can be given.
     */
    public abstract String getResourceFilePath(Uri uri, String mode) throws FileNotFoundException;

    @Nullable
    public abstract String findResourcePath(String noteGuid, String resHash,
                                            boolean isLinked, boolean mkdir) throws FileNotFoundException;

    public abstract String getResourceFileName(String resHash);

    public abstract String getResourceDraftOrPath(String noteGuid, String resHash,
                                                  boolean isLinked, boolean mkdir) throws FileNotFoundException;

    public abstract String findResourceFile(String resourceGuid, boolean isLinked, boolean mkdir) throws FileNotFoundException;

    public abstract String findResourceFileByGuid(Context context, String resourceGuid, boolean isLinked, boolean mkdir) throws FileNotFoundException;

    /** The file of the resource with the given guid (its draft copy first), opened to read (the account's resource store). */
    public InputStream openResource(String resourceGuid, boolean isLinked) throws FileNotFoundException {
        // mkdir is false and nothing is downloaded, so this only opens a file already on disk.
        String path = findResourceFile(resourceGuid, isLinked, false);
        if (path == null) {
            throw new FileNotFoundException("no resource " + resourceGuid);
        }
        return new FileInputStream(path);
    }
}
