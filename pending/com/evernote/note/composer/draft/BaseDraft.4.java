package com.evernote.note.composer.draft;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import app.account.Note;
import app.draft.AccountFeatures;
import app.draft.DraftLockManager;
import app.draft.DraftSource;
import app.signature.PageSignature2;
import logging.Logger2;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.LinkedNoteSyncHelper;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileCopyUtil;
import com.evernote.util.MimeUtil;
import com.evernote.util.UriFileUtils;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Draft holder that saves a note's content and resources under draftPath and on a save-handler
 * thread. Deferred "done" or "discard" requests wait until retryCount drops to zero.
 */
public class BaseDraft {
    protected static final Logger2 LOG64;
    protected final Context context;
    protected String contentPath2;
    protected final Object lock;
    protected boolean linked;
    protected boolean exited;
    private CallbackLooperThread saveHandler;

    protected String draftPath;
    protected boolean hasDraft;
    protected int editedUsn;
    protected Account account;
    protected DraftSource autoSaver;
    protected int retryCount;
    protected int pendingAction;
    protected boolean dirty2;
    protected String contentPath;
    protected String contentHash;
    @NonNull
    protected NoteMetaInfo draft;
    @NonNull
    protected List<String> guidList = new ArrayList<>();

    /**
     * Carried in Message.obj to the save thread. Either field may be null: the blocking save sets
     * only latch, save2 sets only callback.
     */
    public static class CompletionMessage {
        CountDownLatch latch;
        Completion callback;

    }

    public interface Completion {
        public void onComplete();
    }

    /**
     * Runs with the note's editing lock held, and the finally block always releases it. The
     * finally block reads result, which is still 1 on the early returns, so those returns never
     * skip the autoSaver reset check.
     */
    public int handleNoteConflict(Context context, Note note) throws IOException {
        LOG64.debug("notifyNoteConflict()::mbIsExited=" + this.exited + "::mMetaInfo.guid=" + this.draft.getGuid(), null);

        String noteGuid = note.getGuid();

        int result = 1;
        try {
            DraftLockManager.getInstance().lockEditing(noteGuid);

            if (this.exited || !this.draft.getGuid().equalsIgnoreCase(noteGuid)) {
                return 1;
            }

            // check if we are just changing meta
            if (LinkedNoteSyncHelper.matchesContentHash(note, this.draft.getContentHash(), this.draft.getContentLength()) &&
                    note.getNotebookGuid().equals(this.draft.getNotebookGuid())) {
                LOG64.debug("notifyNoteConflict()::just the meta is changed; dont bother the user", null);
                this.editedUsn = note.getUpdateSequenceNum();

                // just back sync title
                draft.setTitle2(note.getTitle());

                autoSaver.removeResource(draft);
                return 2;
            }

            result = autoSaver.getRank(note);
            LOG64.debug("notifyNoteConflict()::result=" + AccountFeatures.getResultName(result), null);
            if (result == 4) {
                discard2(context);
            } else if (result == 2) {
                // The draft is moved to a new local note. The lock session is renamed while draft
                // still holds the old guid. After that the guid is swapped, and editedUsn is reset
                // to 0 because the new note has no server version.
                String parentLocalGuid = null;
                if (getPosition()) {
                    parentLocalGuid = account.getUiHelper().getLocalNoteGuid(draft.getGuid());
                }
                String localGuid = NoteDraft.copyDraftToNewNote(context, this.account, draft.getGuid(), parentLocalGuid, getPosition());
                DraftLockManager.getInstance().renameSession(draft.getGuid(), localGuid);

                draft.setGuid2(localGuid);
                resetForNewGuid();
                contentPath2 = null;
                writeMetaInfo();
                editedUsn = 0;

                autoSaver.removeResource(draft);
            }
            return result;
        } catch (Exception exception) {
            LOG64.error("notifyNoteConflict()::error=" + exception.toString(), exception);
            return 1;
        } finally {
            try {
                // A throw here is only logged so that the unlock below still runs.
                if (this.account.getCacheManager().hasPendingDraft(noteGuid) && result != 6) {
                    this.autoSaver.reset();
                }
            } catch (Throwable throwable) {
                LOG64.error(throwable, null);
            }
            DraftLockManager.getInstance().unlockEditing2(noteGuid);
        }
    }

    /**
     * Releases one holder. An extra release is reported and the count is clamped to 0 instead of
     * going negative. When the count reaches 0, a deferred done (3) or discard (4) runs inside the
     * lock, and its failures are only logged.
     */
    public void hasAuthor() {
        synchronized (this.lock) {
            if (this.retryCount <= 0) {
                ErrorReporter.reportRuntimeException(new IllegalStateException("release called when number of holders was zero or less."));
                this.retryCount = 0;
                return;
            }
            this.retryCount--;
            LOG64.debug("release(): " + this.retryCount, null);
            // once the last holder is gone, run the action that was deferred while the draft was held
            if (this.retryCount <= 0) switch (this.pendingAction) {
                case 3:
                    try {
                        LOG64.debug("Draft is fully released, executing pending done", null);
                        done();
                    } catch (Exception e) {
                        LOG64.error("Failed to execute pending message", e);
                    }
                    break;
                case 4:
                    try {
                        LOG64.debug("Draft is fully released, executing pending discard", null);
                        discard();
                    } catch (Exception e) {
                        LOG64.error("Failed to execute pending message", e);
                    }
                    break;
            }
        }
    }

    public synchronized ContentValues removeResource2(DraftResource resource, boolean readData, boolean logTime) throws Exception {
        LOG64.debug("removeResource()::" + resource.uri, null);

        ContentValues mediaInfo = null;
        if (logTime) {
            mediaInfo = new ContentValues();
        }

        long started = System.currentTimeMillis();
        // Path segment 1 of the resource uri is used as the resource guid for the thumbnail
        // cleanup at the end.
        String resGuid = resource.uri.getPathSegments().get(1);
        if (resource.uri == null) {
            throw new IllegalArgumentException("uri not found at given position");
        }

        // Rows are matched on lower(hex(hash)) against the lowercased hash, so either hex case
        // matches.
        String resHash = resource.getHash();
        // mediaInfo is non-null only when logTime is set. Cursor columns are read by index in
        // projection order: 0 latitude through 6 timestamp.
        if (logTime){
            Cursor cursor = null;
            try {
                if (getPosition()) {
                    cursor = this.account.getDataProvider().query(ProviderUris.LinkedResourceUris.CONTENT_URI, new String[]{"latitude", "longitude", "altitude", "camera_make", "camera_model", "filename", "timestamp"}, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{draft.getGuid(), resHash}, null);
                } else {
                    cursor = this.account.getDataProvider().query(ProviderUris.ResourceUris.CONTENT_URI, new String[]{"latitude", "longitude", "altitude", "camera_make", "camera_model", "filename", "timestamp"}, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{draft.getGuid(), resHash}, null);
                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String data = cursor.getString(0);
                        if (data != null) {
                            getPosition();
                            mediaInfo.put("latitude", data);
                        }
                        data = cursor.getString(1);
                        if (data != null) {
                            getPosition();
                            mediaInfo.put("longitude", data);
                        }
                        data = cursor.getString(2);
                        if (data != null) {
                            getPosition();
                            mediaInfo.put("altitude", data);
                        }
                        data = cursor.getString(3);
                        if (data != null) {
                            getPosition();
                            mediaInfo.put("camera_make", data);
                        }
                        data = cursor.getString(4);
                        if (data != null) {
                            getPosition();
                            mediaInfo.put("camera_model", data);
                        }
                        data = cursor.getString(5);
                        if (data != null) {
                            getPosition();
                            mediaInfo.put("filename", data);
                        }
                        data = cursor.getString(6);
                        if (data != null) {
                            getPosition();
                            mediaInfo.put("timestamp", data);
                        }
                    }
                }
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }
        }

        // readData decides whether the provider row is deleted. The local .dat copy is always
        // deleted.
        if (readData) {
            if (getPosition()) {
                this.account.getSyncHelper().delete(ProviderUris.LinkedResourceUris.CONTENT_URI, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{draft.getGuid(), resHash});
            } else {
                this.account.getSyncHelper().delete(ProviderUris.ResourceUris.CONTENT_URI, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{draft.getGuid(), resHash});
            }
        }

        // Must use the same "<hash>.dat" naming as addResource2, or the file is left behind.
        File file = new File(this.draftPath + "/" + resHash + ".dat");
        file.delete();

        this.dirty2 = true;

        LOG64.debug("removeResource()::removing took" + (System.currentTimeMillis() - started) + "ms", null);
        ProviderCacheUtils.deleteThumbnail(resGuid, getPosition(), this.account);
        return mediaInfo;
    }


    /**
     * Adds a resource whose bytes are not already in the draft. A null uri is thrown to the
     * caller. Every later failure, including a copy that returns -1 or 0 bytes, is only logged and
     * never rethrown.
     */
    protected synchronized void addResource2(Context context, DraftResource res, boolean createResource) throws Exception {
        LOG64.debug("addResource()::" + res.uri + "::" + res.mimeType, null);

        long started = System.currentTimeMillis();
        if (res.uri == null) {
            throw new IllegalArgumentException("uri is null");
        }

        if (TextUtils.isEmpty(res.mimeType)) {
            res.mimeType = MimeUtil.getMimeTypeForUri(res.uri, context);
        }


        ContentResolver resolver = context.getContentResolver();
        try {
            byte[] dat = res.data;
            if (dat == null) {
                dat = UriFileUtils.readUriBytes(draft.getGuid(), context, res.uri);
            }
            // For duplicate bytes the file copy, the resource row and the dirty flag are all
            // skipped. res.data is still filled in below.
            boolean alreadyAdded = hasResourceWithHash(dat);
            long sized = 0;
            if (!alreadyAdded) {
                res.data = dat;

                String hash = NoteStoreClientFactory.toHashName(dat);
                File file = new File(this.draftPath + "/" + hash + ".dat");

                sized = FileCopyUtil.copyStreamToFile(resolver.openInputStream(res.uri), file);
                if (sized == -1) {
                    throw new IOException("failed to copy original resource to the draft folder.");
                } else if (sized == 0) {
                    throw new IOException("file is empty");
                }

                res.size = sized;

                // A signature failure must not block adding the resource, so it is only logged.
                try {
                    if (res.signature == null) {
                        res.signature = PageSignature2.fromUri(this.context, res.uri, res.mimeType);
                    }
                } catch (Exception handwritingException) {
                    LOG64.debug("addResource()", handwritingException);
                }
                if (createResource) {
                    if (getPosition()) {
                        res.resourceGuid = createLinkedResource2(draft.getGuid(), res, draft.getNotebookGuid());
                    } else {
                        res.resourceGuid = createResource2(draft.getGuid(), res);
                    }
                }
                this.dirty2 = true;
            }

            res.data = dat;

            LOG64.debug("addResource()::saving<" + sized + ">took" + (System.currentTimeMillis() - started) + "ms", null);
        } catch (Exception e) {
            LOG64.debug("addResource()::got an exception: " + e, null);
        }
    }

    /**
     * With holders still present, a pending "done" becomes pendingAction 3 and is sent as an
     * intermediate save. The last release then runs done().
     */
    public void save2(boolean pending, boolean sync, final Completion callback, boolean contentOnly) {
        CompletionMessage completionMessage = new CompletionMessage();
        completionMessage.callback = callback;
        synchronized (this.lock) {
            // while the draft is still held, "done" is deferred until the last release
            if (pending && this.retryCount > 0) {
                this.pendingAction = 3;
                pending = false;
            }
            Message msg;
            // Content-only messages carry no CompletionMessage, so callback is never invoked on
            // this path.
            if (contentOnly) {
                LOG64.debug("save(): MSG_SAVE_CONTENT_ONLY", null);
                msg = this.saveHandler.handler.obtainMessage(pending ? 7 : 6);
                this.saveHandler.handler.sendMessage(msg);
            } else if (pending) {
                if (sync) {
                    LOG64.debug("save(): MSG_SAVE_INTERMEDIATE_N_DONE", null);
                    msg = this.saveHandler.handler.obtainMessage(2);
                } else {
                    LOG64.debug("save(): MSG_SAVE_INTERMEDIATE_N_DONE_NON_SYNC", null);
                    msg = this.saveHandler.handler.obtainMessage(5);
                }
                msg.obj = completionMessage;
                this.saveHandler.handler.sendMessage(msg);
            } else {
                LOG64.debug("save(): MSG_SAVE_INTERMEDIATE", null);
                msg = this.saveHandler.handler.obtainMessage(1);
                // arg1 is 1 for a synchronous save and 0 otherwise.
                msg.arg1 = sync ? 1 : 0;
                msg.obj = completionMessage;
                this.saveHandler.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Full save with pending and sync set and no callback. It goes through the deferral in save2.
     */
    public void hasNoteStateMask() throws Exception {
        this.save2(true, true, null, false);
    }

    public void saveDraft(Context context, boolean execute) throws Exception {
        saveDraftWithOptions(context, true, execute);
    }

    public void saveDraftBlocking(Context context, boolean ensureSave, long timeoutInMillis) throws Exception {
        // On the save thread itself, the save runs directly. Posting and then awaiting would
        // deadlock because that thread would never handle the message.
        if (Thread.currentThread().getId() == this.saveHandler.getId()) {
            saveDraftWithOptions(context, true, ensureSave);
            return;
        }

        Message msg = this.saveHandler.handler.obtainMessage(ensureSave ? 2 : 5);
        CountDownLatch latch = new CountDownLatch(1);
        CompletionMessage completionMessage = new CompletionMessage();
        completionMessage.latch = latch;
        msg.obj = completionMessage;
        this.saveHandler.handler.sendMessage(msg);
        // A timeout of 0 or less waits without limit. On timeout this returns without knowing
        // whether the save finished, because await's result is ignored.
        if (timeoutInMillis > 0) {
            latch.await(timeoutInMillis, TimeUnit.MILLISECONDS);
        } else {
            latch.await();
        }
    }

    protected void saveDraftWithOptions(Context context, boolean requireSave, boolean forceSync) throws Exception {
        this.saveIntermediate2(context, requireSave, forceSync, true, null);
    }
}
