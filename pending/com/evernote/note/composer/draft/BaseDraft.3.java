package com.evernote.note.composer.draft;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.account.NotebookRestrictions;
import app.account.ServiceLevel;
import android.utils.ContextExtensionsKt;
import app.draft.DraftLockManager;
import app.draft.DraftSource;
import app.errors2.ErrorDetail;
import app.log.Logger2;
import app.syvotro.SyvoTroManager;
import app.provider.uri.UriCodeMatcher;
import app.prilator.TaskNavigation;
import app.util.flags.FlagBits;
import usage.UsageState;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.supernote.paywall.apiservice.PaywallApiService;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BaseDraft {

    protected static final Logger2 LOG64;

    protected boolean hasPostIt;

    protected boolean dirty;

    protected boolean dirty2;

    @NonNull
    protected NoteMetaInfo draft;

    protected boolean closing;

    protected boolean isSaving;

    protected boolean hasError;

    protected Account account;

    private boolean enabled;

    protected boolean hasDraft;

    @NonNull
    protected List<String> guidList = new ArrayList<>();

    protected final Context context;

    protected DraftSource autoSaver;

    protected boolean exited;

    protected int retryCount;

    protected String contentPath;

    protected String contentHash;

    protected String contentHash2;

    protected final Object lock;

    protected int editedUsn;

    protected List<DraftResource> resources = null;

    protected boolean done;

    public static final int DEFAULT_VALUE;

    public interface DraftCallback {
        void onReady(BaseDraft draft);
    }

    public interface DraftListener extends Completion {
        void onSyncDone();
        void onBgSyncStarted(String guid);
        void onSyncError(@Nullable ErrorDetail errorDetail);
        void onSyncCancelled();
    }
    public interface Completion {
        void onComplete();
    }

    /**
     * Only a DraftListener hears about errors. A plain Completion, or null, gets nothing.
     */
    public static void notifyError(Completion completion, @Nullable ErrorDetail errorDetail) {
        if (completion instanceof DraftListener) {
            ((DraftListener) completion).onSyncError(errorDetail);
        }
    }

    public static void runCompletion(Completion completion) {
        if(completion!= null){
            completion.onComplete();
        }
    }

    /**
     * Returns true only when an in-memory resource carries this hash and a stored row for this
     * note with the same hash also exists. The linked or personal resources table is picked by
     * getPosition(). Query failures are swallowed and count as no match. resources must be
     * non-null here or the loop throws.
     */
    private boolean hasResourceWithHash(byte[] hash) {
        for (DraftResource draftResource : resources) {
            if (Arrays.equals(hash, draftResource.hash)) {
                Cursor c = null;
                try {
                    if (getPosition()) {
                        c = account.getDataProvider().query(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                            new String[]{"guid"},
                            "note_guid=? AND hash=?",
                            new String[]{draft.getGuid(), new String(hash)}, null);
                    } else {
                        c = account.getDataProvider().query(ProviderUris.ResourceUris.resourcesUri,
                            new String[]{"guid"},
                            "note_guid=? AND hash=?",
                            new String[]{draft.getGuid(), new String(hash)}, null);
                    }

                    if (c != null && c.moveToFirst()) {
                        return true;
                    }
                } catch (Exception e) {
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return false;
    }

    /**
     * When the note is locked, the server update is requested with the note's linked state. The
     * business flag and restrictions are only looked up for linked notes.
     */
    @WorkerThread
    private void syncIfLocked(boolean fullSync, Completion mDonePreviously) throws Exception {
        String guid = this.draft.getGuid();
        SyvoTroManager timerThreadManager = account.getCacheManager();
        if (timerThreadManager.isLocked(guid)) {
            try {
                LOG64.debug("lock:Draft, note is currently locked, syncing", null);
                boolean isBusinessNotebook = false;
                NotebookRestrictions restrictions = null;
                String notebookGuid = this.draft.getNotebookGuid();
                if (getPosition()) {
                    isBusinessNotebook = account.getNoteProviderHelper().isBusinessNotebook(notebookGuid);
                    restrictions = NotePermissionHelper.getNotebookRestrictions(account, notebookGuid).d();
                }

                timerThreadManager.updateServerNoteAsync(guid, getPosition(), isBusinessNotebook, fullSync, notebookGuid, restrictions);
                // onSyncDone is reported only when the update call did not throw. Any throwable is
                // logged and not propagated.
                if (mDonePreviously instanceof DraftListener) {
                    ((DraftListener) mDonePreviously).onSyncDone();
                }
            } catch (Throwable e) {
                LOG64.error("lock:syncnote", e);
            }
        } else {
            if (mDonePreviously instanceof DraftListener) {
                ((DraftListener) mDonePreviously).onBgSyncStarted(guid);
            }
            int type = Evernote.svgCrashCount;
            new SyncService.SyncOptions(false, SyncService.SyncMode.BY_APP_IMP);
            String[] syncTypes = SyncService.SYNC_TYPES;
        }
    }

    /**
     * Ink resources match only other ink resources, and only by hash, because their uri is not
     * compared. All other types match by uri, which must be non-null on every existing entry.
     * Returns the first match, or null.
     */
    private DraftResource findMatchingResource(List<? extends DraftResource> existingList, DraftResource newResource) {
        Uri newUri = newResource.uri;
        final boolean resourceIsSignature = TextUtils.equals(newResource.mimeType, "application/vnd.evernote.ink");

        for (DraftResource existingResource : existingList) {
            if (resourceIsSignature) {
                if (TextUtils.equals(existingResource.mimeType, "application/vnd.evernote.ink")) {
                    if (Arrays.equals(existingResource.hash, newResource.hash)) {
                        return existingResource;
                    }
                }
            } else {
                if (existingResource.uri.equals(newUri)) {
                    return existingResource;
                }
            }
        }

        return null;
    }

    /**
     * Skipped when the move-target notebook is linked. The same total media size is written to
     * both size and size_delta.
     */
    private static void updateResourceSize(NoteMetaInfo info, String badgeText, Account account, String linkedNoteGuid) throws Exception {
        if (!info.isMoveToNotebookGuidLinked()) {
            long totalMediaSize = account.getUiHelper().getResourcesSize(linkedNoteGuid);
            ContentValues updateNoteValues = new ContentValues();
            updateNoteValues.put("size", totalMediaSize);
            updateNoteValues.put("size_delta", totalMediaSize);
            account.getClockedProvider().update(ProviderUris.NoteUris.notesUri, updateNoteValues, "guid=?", new String[]{linkedNoteGuid});
            if (badgeText != null) {
                account.getNoteProviderHelper().updateSize(badgeText, totalMediaSize);
            }
        }
    }

    /**
     * Does nothing when the origin note has no cached thumbnail. Otherwise it copies the origin's
     * first snippet row onto the draft guid with usn 0.
     */
    private void copyThumbnail(Context context, String originNoteGuid) {
        Bitmap thumbnailBitmap = ProviderCacheUtils.getThumbnailBitmap(originNoteGuid, this.account);
        if (thumbnailBitmap == null) {
            return;
        }

        Cursor snippetCursor = null;

        try {
            snippetCursor = this.account.getDataProvider().query(ProviderUris.SnippetUris.snippetsUri, new String[]{"mime_type", "has_multiple_mime_types", "res_count", "bit_mask", "res_guid"}, "note_guid=?", new String[]{originNoteGuid}, null);
            if (snippetCursor != null && snippetCursor.moveToFirst()) {
                LOG64.verbose("SnippetsTable.MIME_TYPE =" + snippetCursor.getString(0), null);
                LOG64.verbose("SnippetsTable.HAS_MULTIPLE_MIME_TYPES =" + snippetCursor.getInt(1), null);
                LOG64.verbose("SnippetsTable.RESOURCE_COUNT =" + snippetCursor.getInt(2), null);
                LOG64.verbose("SnippetsTable.BITMASK =" + snippetCursor.getInt(3), null);
                ContentValues values = new ContentValues();
                values.put("note_guid", this.draft.getGuid());
                values.put("mime_type", snippetCursor.getString(0));
                values.put("usn", 0);
                values.put("has_multiple_mime_types", snippetCursor.getInt(1));
                values.put("res_count", snippetCursor.getInt(2));
                values.put("res_guid", snippetCursor.getString(4));
                values.putNull("res_guid");
                values.put("bit_mask", snippetCursor.getInt(3));
                // Update first, and insert only when no row matched. Repeating the copy therefore
                // keeps a single snippet row for the draft.
                if (this.account.getClockedProvider().update(ProviderUris.SnippetUris.snippetsUri, values, "note_guid=?", new String[]{this.draft.getGuid()}) == 0) {
                    this.account.getClockedProvider().insert(ProviderUris.SnippetUris.snippetsUri, values);
                }

                try {
                    String type = snippetCursor.getString(0);
                    if (((TextUtils.isEmpty(type) || !type.startsWith("image")) && !type.startsWith("video")) || !ProviderCacheUtils.storeThumbnailBitmap(this.draft.getGuid(), thumbnailBitmap, this.account)) {
                        return;
                    }

                    // Sent only after the thumbnail was stored for an image or video snippet.
                    Intent signatureBroadcastIntent = new Intent("com.obnevio.action.THUMBNAIL_DONE");
                    signatureBroadcastIntent.putExtra("note_guid", this.draft.getGuid());
                    signatureBroadcastIntent.putExtra("usn", 0);
                    signatureBroadcastIntent.putExtra("index", 0);
                    signatureBroadcastIntent.putExtra("count", 1);
                    ContextExtensionsKt.sendOrderedEvernoteBroadcast(context, signatureBroadcastIntent);
                } catch (Exception e) {
                    LOG64.error("copyThumbnailFromOriginGuid()::Cannot write thumbnail", e);
                }
            }
        } catch (Exception e) {
            LOG64.error("copyThumbnailFromOriginGuid()::  exception", e);
        } finally {
            if (snippetCursor != null) {
                snippetCursor.close();
            }

        }

    }

    /**
     * Inserts a new resource row for the draft and returns its fresh guid. The row starts dirty,
     * cached and at usn 0.
     */
    private String createResource2(String draftGuid, DraftResource resource) {
        ContentResolver cr = Evernote.getAppContext().getContentResolver();
        String guid = Evernote.generateUuid();
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("note_guid", draftGuid);
        values.put("hash", resource.hash);
        values.put("length", resource.length);
        values.put("filename", resource.filename);
        values.put("cached", 1);
        values.put("timestamp", System.currentTimeMillis());
        values.put("dirty", Boolean.TRUE);
        values.put("has_recognition", 0);
        values.put("mime", resource.mimeType);
        values.put("width", resource.width);
        values.put("height", resource.height);
        values.put("usn", 0);
        values.put("reco_cached", Boolean.FALSE);
        values.put("camera_make", resource.cameraMake);
        values.put("camera_model", resource.cameraModel);
        values.put("attachment", resource.attachment);
        putInkSignature(values, "ink_signature", resource.inkSignature);
        LOG64.info("createResource()::resUri=" + resource.uri + " mime=" + resource.mimeType + "::length=" + resource.length, null);
        // Bounds are read only when a dimension is 0 and the mime type is an image.
        // inJustDecodeBounds reads the size without allocating pixels, and the result is kept only
        // when both sides are positive.
        if ((resource.width == 0 || resource.height == 0) && resource.mimeType != null && resource.mimeType.toLowerCase().startsWith("image")) {
            InputStream input = null;

            try {
                input = cr.openInputStream(resource.uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(input, null, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    values.put("width", options.outWidth);
                    values.put("height", options.outHeight);
                }
            } catch (Exception e) {
                LOG64.error("Unable to determine resource bounds" + e.toString(), e);
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

            }
        }

        String fileName;

        Cursor cursor = null;

        // Filename fallback order: a provider "resources/$/data" uri queries its parent row; a
        // file uri takes the last path segment; other non-content uris and content/document/media
        // uris query _display_name. In the last branch an exception from the query is not caught
        // here.
        if (resource.filename == null) {
            UriCodeMatcher mMatcher = new UriCodeMatcher(-1);
            mMatcher.addUri("com.obnevio.oldEverTask.yinxiangprovider", "resources/$/data", 1);
            if (mMatcher.match(resource.uri) > 0) {

                try {
                    fileName = resource.uri.toString();
                    // Drops the trailing "/data" segment, e.g. ".../resources/X/data" becomes
                    // ".../resources/X", to query the row that holds the filename.
                    String newUri = fileName.substring(0, fileName.lastIndexOf("/data"));
                    cursor = this.account.getDataProvider().query(Uri.parse(newUri), new String[]{"filename"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        values.put("filename", cursor.getString(0));
                    }
                } catch (Exception e) {
                    LOG64.error("Unable to determine Name", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }
            } else if (!NetworkUtils.isContentUri(resource.uri) && !NetworkUtils.isDocumentUri(resource.uri) && !NetworkUtils.isMediaUri(resource.uri)) {
                String scheme = resource.uri.getScheme().toLowerCase();
                if (scheme.equals("file")) {
                    values.put("filename", resource.uri.getLastPathSegment());
                } else {
                    cursor = null;

                    try {
                        cursor = cr.query(resource.uri, new String[]{"_display_name"}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            values.put("filename", cursor.getString(0));
                        }
                    } catch (Exception e) {
                        LOG64.error("createResource():: Failed to read file name.", null);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }

                    }
                }
            } else {
                cursor = null;

                try {
                    cursor = cr.query(resource.uri, new String[]{"_display_name"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        values.put("filename", cursor.getString(0));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }
            }
        }

        // The resource row goes in before its app data rows, which refer to it by the same guid.
        // Each bundle key becomes one key/value row.
        this.account.getClockedProvider().insert(ProviderUris.ResourceUris.resourcesUri, values);
        Bundle appDataBundle = resource.appData;
        if (appDataBundle != null) {
            Iterator iterator = appDataBundle.keySet().iterator();

            while (iterator.hasNext()) {
                fileName = (String) iterator.next();
                ContentValues appDataVal = new ContentValues();
                appDataVal.put("guid", guid);
                appDataVal.put("key", fileName);
                appDataVal.put("value", appDataBundle.getString(fileName));
                this.account.getClockedProvider().insert(ProviderUris.ResourceAppDataUris.resourceAppDataUri, appDataVal);
            }
        }

        return guid;
    }

    /**
     * Skipped when the draft was never initialised, when getReminder() is true, or when bit 1 of
     * the note state mask is set. If the main draft directory exists, it is removed whole and the
     * single files below are not checked. Errors are logged, not thrown.
     */
    private void deleteTempFiles2() {
        LOG64.debug("deleteTempFile()::mbIsInited=" + this.hasDraft, null);

        try {
            if (!hasDraft) {
                return;
            }

            if (getReminder() || FlagBits.isBit1Set(draft.getNoteStateMask())) {
                return;
            }

            String maindraftpath = Global2.file().getNoteDraftPath(draft.getGuid(), false);
            File maindraftPathFile = new File(maindraftpath);
            if (maindraftPathFile.exists()) {
                FileUtils.deleteRecursivelyByPath(maindraftpath);
                return;
            }

            File editableFile = new File(getDraftPath2(), "note-editable.html");
            if (editableFile.exists()) {
                LOG64.debug("discard()::deleting " + editableFile.getPath(), null);
                editableFile.delete();
            }

            File ceEditableFile = new File(getDraftPath2(), "note-ce-editable.html");
            if (ceEditableFile.exists()) {
                LOG64.debug("discard()::deleting " + ceEditableFile.getPath(), null);
                ceEditableFile.delete();
            }

            File unsavedContentFile = new File(getDraftPath2(), "unsaved_content.enml");
            if (unsavedContentFile.exists()) {
                LOG64.debug("discard()::deleting " + unsavedContentFile.getPath(), null);
                unsavedContentFile.delete();
            }
        } catch (Exception e) {
            LOG64.error("deleteTempFiles()", e);
        }
    }

    /**
     * True when content.enml or draft/content.enml.prev exists as a regular file. Any error yields
     * false.
     */
    public static boolean hasContentFile(@NonNull Account account, String guid, boolean isLinked) {

        boolean exists = false;
        try {
            String path = account.getLocalStore().getNotePath(guid, isLinked, false);
            File file1 = new File(path + "/content.enml");
            File file2 = new File(path + "/draft/content.enml.prev");
            exists = file1.exists() && !file1.isDirectory() || file2.exists() && !file2.isDirectory();
        } catch (Exception e) {
            LOG64.error(e, null);
        }

        return exists;

    }

    /**
     * EBUSY is checked before ENOENT. Returns null when the message is null or names neither.
     */
    private String classifyIoError(IOException error) {
        if (error.getMessage() != null && error.getMessage().contains("EBUSY")) {
            return "EBUSY";
        } else {
            return error.getMessage() != null && error.getMessage().contains("ENOENT") ? "ENOENT" : null;
        }
    }

    public NoteMetaInfo getContentHash() {
        return this.draft;
    }

    /**
     * retryCount is read and incremented only while holding lock.
     */
    public int getCreated() {
        synchronized (this.lock) {
            return this.retryCount;
        }
    }

    /**
     * Loads under the editing lock when nothing is cached or reload is requested. It returns a
     * copy, so callers cannot change the cached list.
     */
    public List<DraftResource> getResources(boolean reload) throws IOException {
        if (this.resources == null || reload) {
            String guid = this.draft.getGuid();

            try {
                DraftLockManager.getInstance().lockEditing(guid);
                loadDraft();
            } finally {
                DraftLockManager.getInstance().unlockEditing2(guid);
            }
        }
        return new ArrayList<>(this.resources);
    }

    public ArrayList<String> getHighestServiceLevel() {
        return new ArrayList<>(this.guidList);
    }

    public int isLinked() {
        return this.editedUsn;
    }

    /**
     * Resolves the draft directory under the editing lock and creates it when needed. The path is
     * recomputed only when unset or deleted on disk. While saving it comes from the local store;
     * otherwise it comes from the global draft path.
     */
    public String getMoveToNotebookGuid() throws IOException {
        String guid = this.draft.getGuid();

        try {
            LOG64.debug("getYDocPath::abt to get lock", null);
            DraftLockManager.getInstance().lockEditing(guid);
            if (this.contentPath == null || !new File(this.contentPath).exists()) {
                File draftDir;
                if (this.isSaving) {
                    this.contentPath = this.account.getLocalStore().getDraftPath(guid, this.getPosition(), true);
                } else {
                    this.contentPath = Global2.file().getNoteDraftPath(guid, true);
                }

                draftDir = new File(this.contentPath);
                draftDir.mkdirs();
                if (!draftDir.isDirectory()) {
                    ErrorReporter.reportCrash(new Exception("getYDocPath() Draft directory was not created!"));
                    FileUtils.verifyPathExists(draftDir);
                }
            }
        } catch (Throwable e) {
            // The lock is released on both the error and the normal path. The throwable is
            // rethrown after release.
            DraftLockManager.getInstance().unlockEditing2(guid);
            LOG64.debug("getYDocPath::release lock::mDraftPath=" + this.contentPath, null);
            throw e;
        }

        DraftLockManager.getInstance().unlockEditing2(guid);
        LOG64.debug("getYDocPath::release lock::mDraftPath=" + this.contentPath, null);
        return this.contentPath;
    }

    public void setReadOnly(boolean readOnly) {
        this.hasPostIt = readOnly;
    }

    /**
     * Increments the hold count under lock.
     */
    public void getNoteStateMask() {
        synchronized (this.lock) {
            ++this.retryCount;
            LOG64.debug("hold(): " + this.retryCount, null);
        }
    }

    /**
     * Initialises at most once. hasDraft is checked and set under the editing lock, so concurrent
     * callers register only one session.
     */
    protected void getNotebookGuid() throws Exception {
        String guid = this.draft.getGuid();

        try {
            LOG64.debug("initDraft::abt to get lock", null);
            DraftLockManager.getInstance().lockEditing(guid);
            if (this.hasDraft) {
                return;
            }

            this.getDraftPath2();
            DraftLockManager.getInstance().addSession(this, guid);
            this.hasDraft = true;
        } finally {
            DraftLockManager.getInstance().unlockEditing2(guid);
            LOG64.debug("initDraft::release lock", null);
        }

    }

    /**
     * Copies the service level from the UI helper only when enabled, with an account and a
     * non-empty guid. A null level leaves the draft unchanged.
     */
    protected void getPlaceName() {
        if (!this.enabled) {
            return;
        }

        if (this.account == null || this.draft == null || TextHighlightUtil.isEmpty(this.draft.getGuid())) {
            return;
        }

        Integer serviceLevel = this.account.getUiHelper().getServiceLevel(this.draft.getGuid(), this.getPosition());
        if (serviceLevel != null) {
            this.draft.setHighestServiceLevel(serviceLevel);
        }

    }

    public boolean getPosition() {
        return this.draft.isLinked();
    }

    public boolean getReminder() {
        return this.hasError || TaskNavigation.isCeAccount();
    }

    /**
     * Returns 1 when dirty, otherwise 2.
     */
    protected final int getTitle() {
        return this.dirty ? 1 : 2;
    }

    /**
     * Order matters: app data is handled before the draft is loaded, and saving happens last.
     */
    public void getTitleQuality() throws IOException {
        this.hasAppData();
        this.loadDraft();
        this.autoSaver.save();
    }

    /**
     * Raises or sets the draft's highest service level before saving. It returns early when the
     * notebook was not moved, the draft is not dirty and no level is stored yet. Local-only notes
     * are never changed.
     */
    private void updateServiceLevel() {
        if (!this.enabled) {
            return;
        }

        if (!this.draft.isNotebookMoved() && !this.dirty && this.draft.getHighestServiceLevel() == null) {
            return;
        }
        // An in-use free trial counts as PRO. If the paywall lookup fails, the account's own level
        // is kept.
        int cachedServiceLevel = this.account.getSession().getAccountServiceLevel().getValue();
        try {
            if (PaywallApiService.getInstance().loadInfo().getFreeTrialStatus() == UsageState.USING.getCode()) {
                cachedServiceLevel = ServiceLevel.PRO.getValue();
            }
        } catch (Exception e) {
            LOG64.error("Error getting freetrial status in paywall info.", null);
        }

        // A non-empty contentHash, or a linked note (including one moved into a linked
        // super-target notebook), is pinned to BASIC. The first case only applies when dirty; the
        // second applies when dirty or moved.
        if (!TextUtils.isEmpty(this.contentHash)) {
            if (this.dirty) {
                this.draft.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
            }
        } else if (!this.draft.isNotebookMoved() && this.draft.isLinked() || this.draft.isNotebookMoved() && this.draft.isSuperTargetNotebookLinked()) {
            if (this.draft.isNotebookMoved() || this.dirty) {
                this.draft.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
            }
        } else if (!this.draft.isLocalOnly()) {
            // For personal notes moved out of a linked notebook, the account level always applies.
            // Otherwise it applies only when dirty, or when the stored level is below it, so a
            // stored level is only ever raised here.
            if (this.draft.isNotebookMoved() && this.draft.isOriginNotebookLinked()) {
                this.draft.setHighestServiceLevel(cachedServiceLevel);
            } else if (this.dirty || this.draft.getHighestServiceLevel() != null && this.draft.getHighestServiceLevel() < cachedServiceLevel) {
                this.draft.setHighestServiceLevel(cachedServiceLevel);
            }
        }
    }

}
