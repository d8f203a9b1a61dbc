package com.evernote.note.composer.draft;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.utils.ContextExtensionsKt;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import app.account.Note;
import app.account.Resource2;
import app.account.ServiceLevel;
import app.content.ContentClass;
import app.content.ShareHandler;
import app.draft.AccountFeatures;
import app.draft.DraftLockManager;
import app.draft.DraftSource;
import app.draft.UriPair;
import app.errors2.ErrorDetail;
import app.errors2.LookupException;
import app.intent.IntentNoteSourceKt;
import app.model.NotebookRestrictions;
import app.prilator.TaskNavigation;
import app.signature.PageSignature2;
import app.support.ThumbnailLoader;
import app.syvotro.SyvoTroManager;
import app.util.flags.FlagBits;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountInfo3;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNoteSyncHelper;
import com.evernote.client.SyncService;
import com.evernote.database.type.Resource;
import com.evernote.note.Reminder;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.AppIndexManager;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;
import com.evernote.util.MimeUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ObjectsUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.MemoryUtils;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ThumbnailUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidManager;
import com.evernote.util.UriFileUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.supernote.paywall.apiservice.PaywallApiService;
import enml.EnmlConverter;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import logging.Logger2;
import notes.SaveNoteDoneIntentBuilder;
import org.json.JSONException;
import usage.UsageState;
import weltanix.NoteMerger;


public class BaseDraft {

    public interface DraftEventCallback {

        void onDraftEvent(BaseDraft draft);
    }

    /**
     * Set through setListener. onReady runs on the caller's thread from done() and discard() when
     * nothing is held, and from onDraftReady().
     */
    public interface DraftCallback {
        void onReady(final BaseDraft draft);
    }

    /**
     * Run through runCompletion at the end of every saveIntermediate, whether the save succeeded,
     * failed or stopped early. The DraftListener subtype also hears how the following sync went.
     */
    public interface Completion {

        void onComplete();
    }

    /** Told of a draft's life: loaded, changed, saved, retitled and closed. */
    public interface Listener {
        void onLoaded();

        void onChanged(draft.DraftChange change);

        void onSaved();

        void onTitleChanged(String title);

        void onClosed();
    }

    protected static final Logger2 LOG = new Logger2(BaseDraft.class.getSimpleName(), null);
    /**
     * Starting value of editedUsn, so a draft that never learns its USN is compared against 0 in
     * saveContent's merge check.
     */
    public static final int DEFAULT_VALUE = 0;

    protected Account account;
    protected final Context context;
    /**
     * Folder that holds content.enml and the <hash>.dat resource files. getDraftPath2 fills it
     * lazily, and hasAppData sets it back to null so the next call recomputes it for the current
     * guid and mode.
     */
    protected String draftPath;
    /**
     * Folder for the .ydoc files, filled lazily by getYDocPath. saveContent moves a secondary
     * source file into local_content.ydoc here.
     */
    protected String contentPath;
    /**
     * Path of the content.enml file that is read and rewritten when isDraftContentReady is false.
     * ensureContentPath sets it only while it is null, so callers null it first to follow a guid
     * change.
     */
    protected String contentPath2;

    /**
     * Meta info of the note being edited. Its guid keys every lock, provider query and file path
     * in this class, and changes when the note is forked, moved or renamed by the server.
     */
    @NonNull
    protected NoteMetaInfo draft = new NoteMetaInfo();
    /**
     * ENML text taken from the DraftSource in saveContent and fed to the converter. It is cleared
     * after any write that did not delete a separate old content file, and updateThumbnail checks
     * whether it holds non-blank text.
     */
    private String pendingEnml;
    /**
     * Resources as of the last save. saveContent diffs the DraftSource's new list against it and
     * then replaces it; getResources loads it when it is still null, and the other readers expect
     * it set.
     */
    protected List<DraftResource> resources = null;
    /**
     * USN the note had when this edit was based on it. saveContent compares it with the stored USN
     * to decide on a merge; updateNote and mergeServerNote move it forward, and a fork resets it
     * to 0.
     */
    protected int editedUsn = DEFAULT_VALUE;

    /**
     * Picks the save type (1 when set, 2 otherwise) and forces updateServiceLevel to run even for
     * a note that was not moved.
     */
    protected boolean dirty = false;
    /**
     * Set whenever a resource file is added or removed. updateThumbnail returns at once unless it
     * is set.
     */
    protected boolean dirty2 = false;
    /**
     * Together with isCeAccount this decides isDraftContentReady: text from the DraftSource when
     * true, the content file at contentPath2 otherwise.
     */
    protected boolean editable = true;
    /**
     * Set once initialize has run. discard only runs finishInternal when it is set, and
     * deleteTempFiles does nothing until then.
     */
    protected boolean hasDraft = false;
    /**
     * Set by initialize. From then on getDraftPath2 and getYDocPath use the note's own store paths
     * instead of the named draft folder, and updateNote keeps contentPath2 instead of rebuilding
     * it.
     */
    protected boolean isSaving = false;
    protected boolean hasPostIt = false;
    /**
     * Taken from the constructor's isRemote argument and passed on to NoteSaver.save. It is kept
     * apart from the meta info's linked state, which is what isLinked() reports.
     */
    protected boolean linked = false;
    /**
     * False until the first NoteSaver.save in saveIntermediate. While false, a pending move to
     * another notebook turns into a plain insert under the target account; afterwards the move
     * goes through moveNoteFiles.
     */
    protected boolean closing = false;
    /**
     * Set when the draft is finished or discarded. saveIntermediate, mergeServerNote, updateNote,
     * discard and finishInternal check it and return without writing.
     */
    protected boolean exited = false;

    /**
     * done flag of the most recent saveIntermediate call. validateAndRepairEnml passes it to
     * reportError when ENML cannot be made valid.
     */
    protected boolean done;

    /**
     * From the constructor. When non-empty, dirty saves get the BASIC service level and content
     * saves change the note state mask; it is also passed to NoteSaver.save.
     */
    protected String contentHash = null;
    /**
     * Cached simple-rich-text content. getAppData hands it out once and clears it, and isRichText
     * treats any non-null value as content present.
     */
    protected String content = null;

    /**
     * Tag names as of the last save. saveIntermediate passes this list and the new one to
     * updateNoteTags and then keeps the new one; getTagNames returns a copy.
     */
    protected @NonNull List<String> guidList = new ArrayList<>();
    /**
     * Number of hold() calls not yet released, guarded by lock. While it is above zero, done and
     * discard, and a save asked to finish, are stored in pendingAction instead of being posted.
     */
    protected int retryCount = 0;

    protected DraftCallback listener;
    /**
     * Source of the edited state: content text or files, resources, tags and change flags.
     * saveIntermediate throws without it, and reports back to it in its finally block.
     */
    protected DraftSource autoSaver = null;

    /**
     * Looper thread on which every save, discard and finish runs, one message at a time. It is
     * quit when the draft ends, after which posted messages are no longer handled.
     */
    private CallbackLooperThread saveHandler = null;

    /**
     * Copied from the constructor's enableDraft. loadServiceLevel and updateServiceLevel do
     * nothing unless it is set.
     */
    private boolean enabled = false;

    /**
     * -1 for none, 3 for a deferred done and 4 for a deferred discard. release runs it when the
     * hold count drops to zero.
     */
    protected int pendingAction = -1;

    /**
     * Message codes for saveHandler. save also posts 6 (content only) and done posts 3, which the
     * handler reads as OPERATION_SAVE_FINISH + 1; 7 (OPERATION_SILENT) saves the content and then
     * releases the draft.
     */
    protected final static int OPERATION_SAVE = 1;
    protected final static int OPERATION_SAVE_FINISH = 2;
    protected final static int OPERATION_DISCARD = 4;
    protected final static int OPERATION_FORCE = 5;
    protected final static int OPERATION_SILENT = 7;

    /**
     * Guards retryCount and pendingAction, and makes the check-then-post in save, done, discard
     * and release one step.
     */
    protected final Object lock = new Object();

    /**
     * Carried in Message.obj. The handler passes callback to the operation and counts latch down
     * once it ends; either field may be null.
     */
    public static class CompletionMessage {
        CountDownLatch latch;
        Completion callback;
    }

    /**
     * Stores its arguments, sets the note's notebook, starts the looper thread and blocks until
     * that thread reports ready, so saveHandler.handler is usable once construction returns. An
     * interrupt while waiting is logged and construction continues.
     */
    protected BaseDraft(final Context context,
                        final String notebookGuid, final boolean isNotebookLinked,
                        final boolean isRemote, final DraftSource autoSaver, final Account account,
                        final String contentHash, boolean enableDraft) throws Exception {

        this.autoSaver = autoSaver;
        this.account = account;
        this.linked = isRemote;
        this.context = context;
        this.contentHash = contentHash;
        this.enabled = enableDraft;
        draft.setNotebookGuid(notebookGuid, isNotebookLinked);

        // The callback runs on the looper thread, so saves, discards and finishes for this draft
        // never overlap and run in posting order.
        saveHandler = new CallbackLooperThread(new Handler.Callback() {

		    @Override
		    public boolean handleMessage(Message msg) {
			Completion callback = null;
			CountDownLatch latch = null;

			try {
			    final Object obj = msg.obj;
			    // Only messages built with a CompletionMessage carry a latch or callback; discard
			    // and done post empty messages with neither.
			    if (obj instanceof CompletionMessage) {
				CompletionMessage completion = (CompletionMessage) obj;

				latch = completion.latch;
				callback = completion.callback;
			    }

			    // Codes 1, 2 and 5 run saveIntermediate with (done, exited) of (false, arg1 > 0),
			    // (true, true) and (true, false). Codes 6 and 7 save only the content, 7 also
			    // releasing the draft; 4 discards, and 3 finishes with a sync.
			    switch (msg.what) {
				case OPERATION_SAVE:
				    // A positive arg1 turns on the third flag of saveIntermediate.
				    saveIntermediate(context, false, msg.arg1 > 0, true, callback);
				    break;
				case OPERATION_SILENT:
				    saveContentAndRelease(BaseDraft.this, context, true);
				    break;
				case 6:
				    saveContentAndRelease(BaseDraft.this, context, false);
				    break;
				case OPERATION_SAVE_FINISH:
				    saveIntermediate(context, true, true, true, callback);
				    break;
				case OPERATION_FORCE:
				    saveIntermediate(context, true, false, true, callback);
				    break;
				case OPERATION_DISCARD:
				    discard(context);
				    break;
				case OPERATION_SAVE_FINISH + 1:
				    finishInternal(context, true, callback);
				    break;
			    }
			} catch (Exception e) {
			    // Errors are logged and swallowed so one failed operation does not stop the
			    // looper; later messages still run.
			    LOG.debug("mWorkerHandler()::error=" + e.toString(), e);
			} finally {
			    // Counting down in finally means a thread blocked in saveDraftBlocking is woken
			    // even when the operation threw.
			    if (latch != null) {
				latch.countDown();
			    }
			}

			return true;
		    }
		});
        saveHandler.start();

        try {
            // awaitReady is polled until the looper thread has created its handler.
            while (!saveHandler.awaitReady()) {
                wait();
            }
        } catch (InterruptedException e) {
            LOG.error("error" + e.toString(), e);
        }
    }

    /**
     * Writes the draft's content to draftPath/content.enml and returns that path. With
     * updateResources it first diffs mediaList against resources (skipRemoval keeps old ones that
     * are gone from the new list). Source files from the DraftSource are moved in directly;
     * otherwise the content is rebuilt through EnmlConverter, merged with the stored note when its
     * USN changed, validated and repaired, and swapped in from a temp file under the editing lock.
     */
    private String saveContent(Context context, boolean updateResources, int resourceCount,
                               List<DraftResource> mediaList, boolean skipRemoval) throws Exception {
        UriPair sourceUris = autoSaver.getSourceUris();

        // Without a primary source file the content must be rebuilt: from DraftSource text when
        // isDraftContentReady is true, otherwise from the existing file at contentPath2.
        if (sourceUris == null || sourceUris.primaryUri == null) {
            if (isDraftContentReady()) {
                String contentText = autoSaver.getContentText();
                // A null text falls back to the cached content through getAppData; an empty string
                // is passed through RichTextComposer.wrapEnml before use.
                if (contentText == null) {
                    contentText = getAppData();
                } else if (contentText.length() == 0) {
                    contentText = RichTextComposer.wrapEnml(contentText);
                }
                pendingEnml = contentText;
            } else {
                // In file mode the old content file is read later, so its path must be set now.
                ensureContentPath();
            }
        }

        // Media references in the order of mediaList; the converter places these into the content,
        // and a merge may drop some of them.
        ArrayList<EnmlConverter.MediaRef> resources = new ArrayList<>(resourceCount);

        if (updateResources) {
            List<DraftResource> prevList = this.resources;

            // Every old resource with no match in the new list has its provider rows and .dat file
            // deleted through removeResource2.
            if (!skipRemoval) {
                // remove
                for (DraftResource resource : prevList) {
                    if (findMatchingResource(mediaList, resource) == null) {
                        removeResource2(resource, true, false);
                    }
                }
            }

            // add
            for (final DraftResource resource : mediaList) {
                // A new resource with no match is copied in and given a row. A matched one takes
                // the stored entry's hash, so the media reference points at bytes already in the
                // draft.
                Resource oldResource = findMatchingResource(prevList, resource);
                if (oldResource == null) {
                    addResource2(context, resource, true);
                } else {
                    resource.hash = oldResource.hash;
                    // In a linked notebook the matched resource row and its app data rows are
                    // restamped with the current notebook guid, the app data rows found by the old
                    // resource guid.
                    if (this.draft.hasNotebookGuid() && this.draft.isLinked()) {
                        ContentValues fields = new ContentValues();
                        fields.put("linked_notebook_guid", this.draft.getNotebookGuid());
                        updateResourceByHash(oldResource.hash, fields);

                        ContentValues values = new ContentValues();
                        values.put("linked_notebook_guid", this.draft.getNotebookGuid());
                        account.getClockedProvider().update(
                                ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                                values, "guid=?", new String[] {oldResource.guid});
                    }
                }

                resources.add(
                        new EnmlConverter.MediaRef(resource.hash, resource.mime));
            }
            // The new list becomes the baseline for the next save's diff.
            this.resources = mediaList;
        }

        // Rebuilt content goes to filePath; the secondary source file, when given, goes to the
        // ydoc folder.
        String filePath = draftPath + "/" + "content.enml";
        String ydocPath = contentPath + "/" + "local_content.ydoc";

        // When the DraftSource supplies a file it is moved in through createEnml and returned at
        // once, so the rebuild, merge and validation steps below do not run. Only the primary file
        // is validated; the ydoc file is passed with repaird set.
        if (sourceUris != null) {
            Uri primaryUri = sourceUris.primaryUri;
            if (primaryUri != null) {
                createEnml(primaryUri, filePath, false);
                Uri secondaryUri = sourceUris.secondaryUri;
                if (secondaryUri != null) {
                    createEnml(secondaryUri, ydocPath, true);
                }
                return filePath;
            }
        }

        // a merge is needed when the stored USN differs from the one the edit started with
        int usnAtEdit = editedUsn;
        boolean mergeNeeded = false;
        // usnRead stays false when the query throws, so a failed lookup never causes a merge. A
        // missing row leaves currentUsn at 0: a draft with editedUsn 0 then needs no merge, while
        // one with editedUsn 5 does.
        boolean usnRead = false;
        int currentUsn = 0;
        Cursor usnCursor = null;
        try {
            // Linked notes keep their USN in the linked notes table, personal notes in the notes
            // table.
            if (isLinked()) {
                usnCursor = account.queries().query(ProviderUris.LinkedNoteUris.daldaRoUri,
                        new String[] {"usn"}, "guid =? ", new String[] {draft.getGuid()}, null);
            } else {
                usnCursor = account.queries().query(ProviderUris.NoteUris.notesUri,
                        new String[] {"usn"}, "guid =? ", new String[] {draft.getGuid()}, null);
            }
            if (usnCursor != null && usnCursor.moveToFirst()) {
                currentUsn = usnCursor.getInt(0);
            }
            usnRead = true;
        } catch (Exception e) {
            LOG.error("isNoteUSNChanged()::", e);
        } finally {
            if (usnCursor != null) {
                usnCursor.close();
            }
        }
        if (usnRead) {
            LOG.debug("isNoteUSNChanged()::editedUSN=" + usnAtEdit + "::currentUSN=" + currentUsn, null);
            if (usnAtEdit != currentUsn) {
                LOG.debug("isNoteUSNChanged()::Merge needed", null);
                mergeNeeded = true;
            }
        }

        // During a merge, media references whose hash has no resource row for this note are
        // dropped, so the merged content only refers to stored resources. Example: references A
        // and B with only A stored leave just A.
        if (mergeNeeded) {
            LOG.debug("mergeResources()::start", null);
            if (resources.size() == 0) {
                LOG.debug("mergeResources()::No res were added", null);
            } else {
                Cursor resourceCursor = null;
                try {
                    resourceCursor = account.queries().query(ProviderUris.ResourceUris.resourcesUri,
                            new String[] {"hash", "mime"}, "note_guid =?",
                            new String[] {draft.getGuid()}, null);
                    if (resourceCursor != null) {
                        int count = resourceCursor.getCount();
                        Iterator<EnmlConverter.MediaRef> iterator = resources.iterator();
                        while (iterator.hasNext()) {
                            EnmlConverter.MediaRef mediaRef = iterator.next();
                            boolean found = false;
                            // Each reference is compared against every row by byte-wise blob
                            // equality, so the cost grows with references times rows.
                            for (int position = 0; position < count; position++) {
                                if (resourceCursor.moveToPosition(position)
                                        && Arrays.equals(resourceCursor.getBlob(0), mediaRef.hash)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                LOG.debug("Removing::" + mediaRef.type, null);
                                iterator.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed query leaves the reference list as it was.
                    LOG.debug("mergeResources()::Error" + e.toString(), e);
                } finally {
                    if (resourceCursor != null) {
                        resourceCursor.close();
                    }
                }
            }
        }

        String GUID = draft.getGuid();
        try {
            // note lock
            DraftLockManager.getInstance().lockEditing(GUID);

            // output ENML to new file
            EnmlConverter converter = new EnmlConverter();

            // The new content goes to content.enmltemp first, so the existing content.enml stays
            // intact until the new file is complete.
            File tempFile = new File(filePath + "temp");
            tempFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(tempFile);
            Writer writer = new BufferedWriter(new OutputStreamWriter(fos), 1024);

            File oldContentFile;
            try {
                // File mode copies the old content file through the converter with the media list;
                // text mode inserts the media into the pending ENML text.
                if (!isDraftContentReady()) {
                    oldContentFile = new File(contentPath2);
                    converter.writeNoteFromFile(oldContentFile, writer, null, resources);
                } else {
                    converter.insertMediaHtml(new StringReader(pendingEnml), writer, null, true, resources);
                    oldContentFile = null;
                }
            } catch (Exception e) {
                // A conversion error closes the output stream and is rethrown to the caller.
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                throw e;
            }

            try {
                // Flush, then fsync, then close, so the bytes are on disk before the file is moved
                // over content.enml.
                writer.flush();
                fos.getFD().sync();
                writer.close();
            } catch (final Exception e) {
                LOG.error("writer error::" + e.toString(), e);
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                throw e;
            }

            try {
                // The merge rewrites the temp file in place with the stored note's content mixed
                // in.
                if (mergeNeeded) {
                    mergeRemoteContent(context, filePath + "temp");
                }

                String tempContentPath = filePath + "temp";
                try {
                    // Validation may return a repaired copy at another path; the unrepaired temp
                    // file is then deleted and the copy is moved instead. A failed repair keeps
                    // the current content.enml as content.enml.prev, and a clean pass deletes any
                    // old .prev.
                    RepairResult rr = validateAndRepairEnml(tempContentPath);
                    if (!TextUtils.equals(rr.path, tempContentPath)) {
                        File pf = new File(tempContentPath);
                        if (pf.exists()) {
                            pf.delete();
                        }
                        tempContentPath = rr.path;
                    }
                    if (rr.failed) {
                        File fold = new File(filePath);
                        if (fold.exists()) {
                            fold.renameTo(new File(filePath + ".prev"));
                        }
                    } else {
                        File pv = new File(filePath + ".prev");
                        if (pv.exists()) {
                            pv.delete();
                        }
                    }
                } catch (Throwable t) {
                    // Validation errors are only logged, and the temp file is still moved in as it
                    // is.
                    LOG.error(t, null);
                }
                FileUtils.moveFileByPath(tempContentPath, filePath);
                tempFile.delete();
            } catch (final Exception e) {
                LOG.error("rename error::" + e.toString(), e);
                throw e;
            }

            // When a separate old content file was read it is deleted; in every other case
            // pendingEnml is cleared.
            if (oldContentFile != null && !oldContentFile.getPath().equals(filePath)) {
                oldContentFile.delete();
            } else {
                pendingEnml = null;
            }
        } catch (final IOException e) {
            LOG.error("Unable to create new ENML for guid::" + GUID, e);
            throw e;
        } finally {
            // The lock is released on every path, including rethrown errors.
            DraftLockManager.getInstance().unlockEditing(GUID);
        }

        return filePath;
    }

    /**
     * Result of validateAndRepairEnml: path is the file to use, either the input or a repaired
     * temp copy, and failed marks content that could not be made valid.
     */
    static final class RepairResult {
        String path;
        boolean failed;
    }

    // merges the remote note content into the local content file
    private void mergeRemoteContent(final Context context, final String localContentPath) {
        java.io.InputStream inLocal = null;
        java.io.InputStream inRemote = null;
        java.io.Reader reader2 = null;
        java.io.Reader reader1 = null;
        java.io.FileOutputStream fos = null;
        java.io.Writer writer = null;

        try {
            // The stored copy comes from the note's store folder and the local one from the
            // freshly written temp file. The result is written to <local>.merge and renamed over
            // the local file.
            File localContent = new File(localContentPath);
            final File remoteContent = new File(
                    account.getLocalStore().getNotePath2(draft.getGuid(),
                    isLinked(), false) + "/" + "content.enml");
            final File resultFile = new File(localContentPath + ".merge");

            inLocal = new java.io.FileInputStream(localContent);
            inRemote = new java.io.FileInputStream(remoteContent);
            reader1 = new java.io.BufferedReader(new java.io.InputStreamReader(inRemote),
                                                 1024);
            reader2 = new java.io.BufferedReader(new java.io.InputStreamReader(inLocal), 1024);

            fos = new java.io.FileOutputStream(resultFile);
            writer = new java.io.BufferedWriter(new java.io.OutputStreamWriter(fos));

            // The marker text is the merge_content string with %d replaced by today's date in the
            // device's long date format.
            DateFormat df = android.text.format.DateFormat.getLongDateFormat(context);
            String contentIdentifier = context.getString(R.string.merge_content);
            String formattedText = contentIdentifier.replace("%d", df.format(new Date()));
            (new EnmlConverter()).mergeNotes(reader1, formattedText, reader2, writer);

            reader1.close();
            reader2.close();

            fos.getFD().sync();
            writer.close();

            // If the rename fails the local file keeps the unmerged content; only the outcome is
            // logged.
            final boolean successful = resultFile.renameTo(localContent);
            LOG.info("Wrote merged content file: " + successful, null);
        } catch (final Exception e) {
            // Errors are logged and swallowed, so saveContent goes on with the unmerged file.
            LOG.error("merge error::" + e.toString(), e);
        } finally {
            // Streams are closed again here in case an exception skipped the closes above; closing
            // an already closed stream has no effect.
            if (inLocal != null) {
                try {
                    inLocal.close();
                } catch (IOException e) {
                }
            }
            if (inRemote != null) {
                try {
                    inRemote.close();
                } catch (IOException e) {
                }
            }
            if (reader1 != null) {
                try {
                    reader1.close();
                } catch (IOException e) {
                }
            }
            if (reader2 != null) {
                try {
                    reader2.close();
                } catch (IOException e) {
                }
            }
            if (writer != null) {
                try {
                    fos.getFD().sync();
                } catch (IOException e) {
                }
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected boolean hasData;

    /**
     * Completion subtype told how the sync after a save went: syncIfLocked calls onSyncDone or
     * onBgSyncStarted, and notifyError forwards onSyncError.
     */
    public interface DraftListener extends Completion {
        void onSyncDone();

        void onSyncError(@Nullable ErrorDetail errorDetail);

        void onSyncCancelled();

        void onBgSyncStarted(String guid);
    }

    /**
     * Moves the note's stored content.enml into the note's draft folder; saveContentAndRelease
     * calls it when releasing a draft. Errors are logged only.
     */
    private void moveDraft() {
        try {
            String dst = this.account.getLocalStore().getDraftPath(draft.getGuid(), draft.isLinked(), true);
            String src = this.account.getLocalStore().getNotePath2(draft.getGuid(), draft.isLinked(), false) + "/content.enml";
            FileUtils.moveFileByPath(src, dst + "/content.enml");
        } catch (Exception e) {
            LOG.error("moveDraft::exception " + e, e);
        }
    }

    /**
     * Copies a note into another notebook, possibly in another account, and marks the original
     * dirty and inactive. It inserts a new note row with a fresh guid, repoints or deletes
     * shortcuts, and copies attribute data, resource rows and their app data. With
     * onlyMoveMetaData false it also copies content.enml and the .dat files, updates the size and
     * switches the draft to the new guid. Returns the guid read back from the inserted values.
     */
    private static String moveNoteToSpace(final Context context, final NoteMetaInfo draft,
                                         @NonNull final Account originalAccount, @NonNull final Account targetAccount, final boolean onlyMoveMetaData) throws Exception {
        final String oldNoteGuid = draft.getGuid();
        Cursor c = null;
        String newNoteGuid = null;
        try {
            DraftLockManager.getInstance().lockEditing(oldNoteGuid);
            LOG.log("static:moveToDifferentNotebookSpace()", null);
            // A cached note has its resource files at the note's own path.
            boolean canBrowseLinked = originalAccount.getUiHelper().isNoteCached(oldNoteGuid, draft.isLinked());
            final boolean MoveToLinked = draft.isMoveToNotebookGuidLinked();
            // The old notebook guid is read before anything changes, so its note count can be
            // adjusted afterwards.
            final String ownerAccountNotebookGuid = originalAccount.getUiHelper().getNotebookGuidForNote2(oldNoteGuid, draft.isLinked());

            final ContentValues newCv;
            // A linked target gets values whose notebook_guid is looked up from the linked
            // notebook table; a personal target uses the move target guid as the notebook guid.
            if (MoveToLinked) {
                newCv = BaseDraft.buildNoteValues(targetAccount, draft, draft.getMoveToNotebookGuid());
            } else {
                newCv = BaseDraft.buildShareNoteValues(draft, draft.getMoveToNotebookGuid());
            }
            final Uri uriToAddNote = MoveToLinked ? ProviderUris.LinkedNoteUris.daldaRoUri : ProviderUris.NoteUris.notesUri;
            String targetNotebookGuid = null;
            // Note counts of both notebooks are adjusted only when the insert returned a URI.
            if (targetAccount.getClockedProvider().insert(uriToAddNote, newCv) != null) {
                newNoteGuid = (String) newCv.get("guid");
                targetNotebookGuid = newCv.getAsString("notebook_guid");
                originalAccount.getNoteProviderHelper().adjustNoteCount(ownerAccountNotebookGuid, draft.isLinked(), false, 1);
                targetAccount.getNoteProviderHelper().adjustNoteCount(targetNotebookGuid, draft.isMoveToNotebookGuidLinked(), true, 1);
            }
            LOG.log("moveNoteDataToDifferentSpace(): added new note guid=" + newNoteGuid, null);

            // Within one account, shortcuts to the old note are pointed at the new guid; across
            // accounts they are deleted. Either way a change stamps the shortcut time, clears the
            // thumbnail helper and broadcasts a shortcuts update.
            if (originalAccount.equals(targetAccount)) {
                newCv.clear();
                newCv.put("identifier", newNoteGuid);

                if (draft.isMoveToNotebookGuidLinked()) {
                    newCv.put("linked_notebook_guid", targetNotebookGuid);
                } else {
                    newCv.putNull("linked_notebook_guid");
                }

                int rowsUpdated = originalAccount.getClockedProvider().update(ProviderUris.ShortcutUris.shortcutsUri, newCv, "identifier=?", new String[]{draft.getGuid()});
                if (rowsUpdated > 0) {
                    originalAccount.getSession().setShortcutsLastUpdated(System.currentTimeMillis());
                    LOG.log("shortcuts changed due to note moving, notifying ui...", null);
                    originalAccount.getThumbnailHelper().clear();
                    ContextExtensionsKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
                }
            } else {
                int rowsUpdated = originalAccount.getSyncHelper().delete(ProviderUris.ShortcutUris.shortcutsUri, "shortcut_type=? AND identifier=?", new String[] {
                        ItemType.NOTE.getValue(), draft.getGuid()
                } );

                if (rowsUpdated > 0) {
                    originalAccount.getSession().setShortcutsLastUpdated(System.currentTimeMillis());
                    originalAccount.getThumbnailHelper().clear();
                    ContextExtensionsKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
                }
            }

            // Merge state kept for the old guid is cleared before the old note goes inactive.
            NoteMerger.clearMergeState(originalAccount, draft.getGuid(), draft.isLinked());

            // Mark the old note inactive.
            newCv.clear();
            // The old row stays but is marked dirty and inactive, in the table that matches its
            // linked state.
            if (draft.isLinked()) {
                newCv.put("dirty", 1);
                newCv.put("is_active", 0);
                originalAccount.getClockedProvider().update(ProviderUris.LinkedNoteUris.daldaRoUri, newCv, "guid=?", new String[]{draft.getGuid()});
            } else {
                newCv.put("dirty", 1);
                newCv.put("is_active", 0);
                originalAccount.getClockedProvider().update(ProviderUris.NoteUris.notesUri, newCv, "guid=?", new String[]{draft.getGuid()});
            }
            LOG.log("marked note guid as inactive =" + draft.getGuid(), null);

            if (draft.isLinked()) {
                c = originalAccount.getDataProvider().query(ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri, null, "guid=?", new String[] {
                        oldNoteGuid
                }, null);
            } else {
                c = originalAccount.getDataProvider().query(ProviderUris.NoteAttrDataUris.noteAttrDataUri, null, "guid=?", new String[] {
                        oldNoteGuid
                }, null);
            }

            // Each attribute row is copied under the new guid, with the target notebook guid added
            // for linked targets, and all are inserted in one bulk call.
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        ArrayList<ContentValues> newRelations = new ArrayList<>(c.getCount());
                        do {
                            ContentValues relation = new ContentValues();
                            relation.put("guid", newNoteGuid);
                            relation.put("map_type", c.getString(c.getColumnIndex("map_type")));
                            relation.put("value", c.getString(c.getColumnIndex("value")));
                            relation.put("key", c.getString(c.getColumnIndex("key")));

                            if (draft.isMoveToNotebookGuidLinked()) {
                                relation.put("linked_notebook_guid", draft.getMoveToNotebookGuid());
                            }

                            newRelations.add(relation);
                        } while (c.moveToNext());

                        LOG.log("adding note attribute data::count=" + newRelations.size(), null);
                        NetworkUtils.bulkInsert(targetAccount, newRelations, true, draft.isMoveToNotebookGuidLinked() ? ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri : ProviderUris.NoteAttrDataUris.noteAttrDataUri);

                    }
                } finally {
                    c.close();
                    c = null;
                }
            }


            // newNoteDirectory stays null when only meta data moves; every file copy below is
            // skipped in that case.
            File newNoteDirectory = null;
            if (!onlyMoveMetaData) {
                newNoteDirectory = new File(targetAccount.getLocalStore().getNotePath2(newNoteGuid,
                        draft.isMoveToNotebookGuidLinked(), true));

                final String path = originalAccount.getLocalStore().getEnmlPath(oldNoteGuid, draft.isLinked(), false, true);
                final File source = new File(path);
                FileUtils.copyFile(source, new File(newNoteDirectory + "/" + "content.enml"));
            }

            // need to add new resources with new dirty flag equals 1.
            if (draft.isLinked()) {
                c = originalAccount.getDataProvider().query(ProviderUris.LinkedResourceUris.linkedResourcesUri, null, "note_guid=?", new String[] {
                        oldNoteGuid
                }, null);
            } else {
                c = originalAccount.getDataProvider().query(ProviderUris.ResourceUris.resourcesUri, null, "note_guid=?", new String[] {
                        oldNoteGuid
                }, null);
            }

            // Each resource becomes a new dirty row with a fresh guid and usn 0 under the new
            // note, keeping hash, file name, size, location and camera fields and resetting the
            // recognition fields.
            if (c != null) {
                if (c.moveToFirst()) {
                    final ArrayList<ContentValues> append = new ArrayList<>(c.getCount());
                    String hexHash;
                    Cursor appDataCursor;
                    byte[] hash;
                    do {
                        ContentValues resource = new ContentValues();
                        resource.put("note_guid", newNoteGuid);
                        String newGuid = Evernote.generateUuid();
                        resource.put("guid", newGuid);
                        resource.put("usn", 0);
                        resource.put("dirty", 1);
                        resource.put("has_recognition", 0);
                        resource.put("cached", c.getInt(c.getColumnIndex("cached")));
                        resource.put("attachment", c.getString(c.getColumnIndex("attachment")));
                        resource.put("camera_make", c.getString(c.getColumnIndex("camera_make")));
                        resource.put("camera_model", c.getString(c.getColumnIndex("camera_model")));
                        resource.put("filename", c.getString(c.getColumnIndex("filename")));
                        resource.put("height", c.getInt(c.getColumnIndex("height")));
                        resource.put("length", c.getInt(c.getColumnIndex("length")));
                        resource.put("longitude", c.getDouble(c.getColumnIndex("longitude")));
                        resource.put("altitude", c.getDouble(c.getColumnIndex("altitude")));
                        resource.put("latitude", c.getDouble(c.getColumnIndex("latitude")));
                        resource.put("reco_cached", 0);
                        resource.put("resource_file", c.getString(c.getColumnIndex("resource_file")));
                        hash = c.getBlob(c.getColumnIndex("hash"));
                        resource.put("hash", hash);
                        resource.put("source_url", c.getString(c.getColumnIndex("source_url")));
                        resource.put("timestamp", c.getLong(c.getColumnIndex("timestamp")));
                        resource.put("mime", c.getString(c.getColumnIndex("mime")));
                        resource.put("width", c.getInt(c.getColumnIndex("width")));
                        resource.put("ink_signature", c.getString(c.getColumnIndex("ink_signature")));
                        if (draft.isMoveToNotebookGuidLinked()) {
                            resource.put("linked_notebook_guid", draft.getMoveToNotebookGuid());
                        }
                        append.add(resource);
                        hexHash = NoteStoreClientFactory.bytesToHex(hash);
                        if (!onlyMoveMetaData) {
                            final String sourcePath;
                            if (canBrowseLinked) {
                                sourcePath = originalAccount.getLocalStore().getFilePath(oldNoteGuid, hexHash, draft.isLinked(), false);
                            } else {
                                sourcePath = originalAccount.getLocalStore().getResourceDraftOrPath(oldNoteGuid, hexHash, draft.isLinked(), false);
                            }
                            LOG.log("src path exists? " + new File(sourcePath).exists(), null);
                            // The resource file is copied to <hash hex>.dat in the new note
                            // folder.
                            FileUtils.copyFile(new File(sourcePath), new File(newNoteDirectory + "/" + hexHash + ".dat"));
                        }

                        if (draft.isLinked()) {
                            appDataCursor = originalAccount.getDataProvider().query(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri, null, "guid=?", new String[] {
                                    c.getString(c.getColumnIndex("guid"))
                            }, null);
                        } else {
                            appDataCursor = originalAccount.getDataProvider().query(ProviderUris.ResourceAppDataUris.resourceAppDataUri, null, "guid=?", new String[] {
                                    c.getString(c.getColumnIndex("guid"))
                            }, null);
                        }

                        // A null app data cursor moves on to the next resource; continue in a
                        // do-while still runs the moveToNext test.
                        if (appDataCursor == null) {
                            continue;
                        }
                        try {
                            if (appDataCursor.moveToFirst()) {
                                ContentValues appData = new ContentValues();
                                // App data rows are inserted one at a time under the new resource
                                // guid, reusing one ContentValues that is cleared after each
                                // insert.
                                do {
                                    appData.put("guid", newGuid);
                                    appData.put("key", appDataCursor.getString(appDataCursor.getColumnIndex("key")));
                                    appData.put("value", appDataCursor.getString(appDataCursor.getColumnIndex("value")));
                                    if (draft.isMoveToNotebookGuidLinked()) {
                                        appData.put("linked_notebook_guid", draft.getMoveToNotebookGuid());
                                    }
                                    targetAccount.getClockedProvider().insert(draft.isMoveToNotebookGuidLinked() ? ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri : ProviderUris.ResourceAppDataUris.resourceAppDataUri, appData);
                                    appData.clear();
                                } while (appDataCursor.moveToNext());
                            }
                        } finally {
                            appDataCursor.close();
                        }

                    } while (c.moveToNext());

                    LOG.log("adding resources::count=" + append.size(), null);
                    // Resource rows are bulk inserted after the loop, so their app data rows are
                    // written before the resources themselves.
                    NetworkUtils.bulkInsert(targetAccount, append, true, draft.isMoveToNotebookGuidLinked() ? ProviderUris.LinkedResourceUris.linkedResourcesUri : ProviderUris.ResourceUris.resourcesUri);
                }
            }

            // A full move recomputes sizes and switches the draft to the new guid here;
            // moveNoteFiles does the same itself after a meta-only move.
            if (!onlyMoveMetaData) {
                updateResourceSize(draft, targetNotebookGuid, targetAccount, newNoteGuid);
                draft.clearMoveToNotebookGuid();
                draft.setGuid2(newNoteGuid);
            }

            return newNoteGuid;
        } finally {
            // The cursor is closed and the old guid unlocked even when a step throws.
            try {
                if (c != null) {
                    c.close();
                }
            } finally {
                DraftLockManager.getInstance().unlockEditing(oldNoteGuid);
            }
        }
    }

    /**
     * Moves the draft being saved to its target notebook. The meta data goes through
     * moveNoteToSpace with onlyMoveMetaData set, then the .dat and .enml files beside the draft
     * folder and the plain files inside it are copied to the new note folder. The draft then takes
     * the new guid and its lock session, and within one account the guid change is recorded with
     * the edited USN.
     */
    private String moveNoteFiles() throws Exception {
        final String oldGuid = this.draft.getGuid();
        final Account targetAccount = this.draft.getAccount();
        final File oldNoteSrc = new File(this.draftPath);
        final String newNoteGuid = BaseDraft.moveNoteToSpace(this.context, this.draft, this.account, targetAccount, true);
        final File newNoteDst = new File(targetAccount.getLocalStore().getNotePath2(newNoteGuid,
                draft.isMoveToNotebookGuidLinked(), true));
        // From the parent folder only .dat and .enml files are copied; subfolders are skipped in
        // both loops.
        for (File resourceFile : oldNoteSrc.getParentFile().listFiles()) {
            // dont copy directories
            if (!resourceFile.isDirectory()) {
                String fileName = resourceFile.getName();
                if (fileName.endsWith(".dat") || fileName.endsWith(".enml")) {
                    String dst = newNoteDst.getPath() + "/" + resourceFile.getName();
                    FileUtils.copyFileByPath(resourceFile.getPath(), dst);
                }
            }
        }
        // Plain files in the draft folder itself are copied after those from the parent folder.
        for (File file : oldNoteSrc.listFiles()) {
            if (!file.isDirectory()) {
                String dst = newNoteDst.getPath() + "/" + file.getName();
                FileUtils.copyFileByPath(file.getPath(), dst);
            }
        }
        String targetNotebookGuid = targetAccount.getUiHelper().getNotebookGuidForNote2(newNoteGuid, draft.isMoveToNotebookGuidLinked());
        updateResourceSize(draft, targetNotebookGuid, targetAccount, newNoteGuid);
        draft.clearMoveToNotebookGuid();
        draft.setGuid2(newNoteGuid);
        // This lock on the new guid is released by saveIntermediate's finally, which unlocks the
        // returned guid as well as the old one.
        DraftLockManager.getInstance().lockEditing(newNoteGuid);
        DraftLockManager.getInstance().renameSession(oldGuid, newNoteGuid);

        // The guid change is only recorded when the note stays in this draft's account.
        if (this.account != null && this.account.equals(targetAccount)) {
            LinkedNoteSyncHelper.addGuidUpdate(this.account, oldGuid, newNoteGuid, this.editedUsn);
        }
        return newNoteGuid;
    }

    /**
     * Moves a note to another account space while holding the editing lock on it.
     *
     * @param context       the context
     * @param note          the note that is being copied
     * @param fromAccount   account which contains the note to be moved
     * @param targetAccount the destination to copy to
     * @return the guid of the new note
     */
    public static String moveNoteToSpaceLocked(Context context, NoteMetaInfo note, @NonNull Account fromAccount, @NonNull Account targetAccount) throws Exception {
        String oldGuid = note.getGuid();
        try {
            DraftLockManager.getInstance().lockEditing(oldGuid);
            return BaseDraft.moveNoteToSpace(context, note, fromAccount, targetAccount, false);
        } finally {
            DraftLockManager.getInstance().unlockEditing(oldGuid);
        }
    }

    /**
     * Moves directory from sourcePath to targetPath.
     *
     * @param sourcePath source path of the directory to move.
     * @param targetPath target path where the directory has to be moved.
     */
    public static void moveFileDirectory(final String sourcePath, final String targetPath) throws FileNotFoundException {
        // Both guids go through the named draft folder lookup, the target one with true. Nothing
        // happens unless the source is an existing folder.
        final String oldDirPath = Global2.file().getNamedPath(sourcePath, false);
        final String newDirPath = Global2.file().getNamedPath(targetPath, true);
        File source = new File(oldDirPath);
        if (source.exists() && source.isDirectory()) {
            File target = new File(newDirPath);
            FileUtils.copyDirContents(source, target);
            // Delete old folder.
            FileUtils.deleteRecursively(source);
        }
    }

    /**
     * Puts the given ink signature as JSON under the provided `key`.
     */
    private static void putInkSignature(ContentValues values, String key, @Nullable PageSignature2 signature) {
        if (signature == null) {
            return;
        }
        // A serialization failure is logged and reported, and the key is left out so the row is
        // still written.
        try {
            values.put(key, signature.toJson().toString());
        } catch (JSONException e) {
            LOG.log("Failed to serialize ink signature", e);
            ErrorReporter.reportCrash(e);
        }
    }

    /**
     * Forgets the cached draft folder so the next getDraftPath2 recomputes it, as needed after the
     * guid or isSaving changes; also clears hasData.
     */
    protected void hasAppData() {
        draftPath = null;
        hasData = false;
    }

    /**
     * Writes only the content (no resource diff) for message codes 6 and 7 and returns its path,
     * or null when writing failed. With release it then moves the stored content.enml into the
     * draft folder, drops the lock session and quits the looper, so no later message for this
     * draft runs.
     */
    static String saveContentAndRelease(BaseDraft ex, Context context, boolean release) throws Exception {
        try {
            return ex.saveContent(context, false, 0, null, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (release) {
                ex.moveDraft();
                if (ex.draft != null) {
                    final DraftLockManager dlm = DraftLockManager.getInstance();
                    dlm.removeSession(ex.draft.getGuid());
                }

                try {
                    //make sure to exit looper
                    ex.saveHandler.handler.getLooper().quit();
                } catch (Exception e) {
                    LOG.error("saveRteNoteContent::lopper exit crashed " + e, e);
                }
            }
        }
    }

    /**
     * Returns a new ContentValues instance initialized with the given NoteMetaInfo.
     *
     * @param account             the account used to look up the notebook
     * @param draft               note info
     * @param linkedNotebookGuid  the linked notebook guid (will compute internal notebook guid)
     */
    protected static ContentValues buildNoteValues(@NonNull final Account account,
                                                NoteMetaInfo draft, String linkedNotebookGuid) {
        // A linked notebook guid with no row leaves notebook_guid null in the values.
        String guid = null;
        try (Cursor nb = account.getDataProvider().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                new String[]{"notebook_guid"}, "guid=?", new String[]{linkedNotebookGuid}, null)) {
            if (nb != null && nb.moveToFirst()) {
                guid = nb.getString(0);
            }
        }
        ContentValues cv = new ContentValues();
        // Each call draws a new guid, which moveNoteToSpace reads back from these values after the
        // insert.
        cv.put("guid", Evernote.generateUuid());
        cv.put("created", draft.getCreated());
        cv.put("updated", draft.getUpdated());
        cv.put("notebook_guid", guid);
        cv.put("usn", 0);
        cv.put("subject_date", draft.getSubjectDate());
        cv.put("source_app", draft.getSourceApplication());
        cv.put("linked_notebook_guid", linkedNotebookGuid);
        cv.put("content_class", draft.getContentClass().getValue());
        cv.put("deleted", Integer.valueOf(0));
        cv.put("is_active", Boolean.TRUE);
        cv.put("source", draft.getSource());
        cv.put("conflict_guid", draft.getConflictNoteGuid());

        if (draft.hasPosition()) {
            draft.getPosition().writeToValues(cv, true);
            /*
             * Only set the address if the location is also set.
             */
            draft.getAddress().writeToValues(cv, true);
        }
        if (draft.hasReminder()) {
            final Reminder reminder = draft.getReminder();
            cv.put("task_date", reminder.getOrderMillis());
            cv.put("task_due_date", reminder.getReminderMillis());
            cv.put("task_complete_date", reminder.getDoneMillis());
        }
        cv.put("title", draft.getTitle());
        cv.put("titleQuality", Integer.valueOf(draft.getTitleQuality()));
        cv.put("author", draft.getAuthor());
        cv.put("source_url", draft.getSourceUrl());
        cv.put("place_name", draft.getPlaceName());
        cv.put("content_length", draft.getContentLength());
        cv.put("content_hash", draft.getContentHash());
        cv.put("dirty", Boolean.TRUE);
        cv.put("cached", Boolean.TRUE);
        cv.put("was_moved", Boolean.TRUE);
        if (draft.hasHighestServiceLevel()) {
            cv.put("highest_service_level", draft.getHighestServiceLevel());
        }
        return cv;
    }

    /**
     * Returns a new ContentValues instance initialized with the given NoteMetaInfo.
     *
     * @param draft               note info
     * @param sharedNotebookGuid  the notebook guid of the new note
     */
    protected static ContentValues buildShareNoteValues(NoteMetaInfo draft, String sharedNotebookGuid) {
        // Unlike buildNoteValues this sets no linked notebook guid and no was_moved flag, adds
        // note_share_date 0, and writes location values with false instead of true.
        ContentValues cv = new ContentValues();
        cv.put("guid", Evernote.generateUuid());
        cv.put("notebook_guid", sharedNotebookGuid);
        cv.put("created", draft.getCreated());
        cv.put("updated", draft.getUpdated());
        cv.put("note_share_date", 0);
        cv.put("usn", 0);
        cv.put("subject_date", draft.getSubjectDate());
        cv.put("source_app", draft.getSourceApplication());
        cv.put("deleted", Integer.valueOf(0));
        cv.put("is_active", Boolean.TRUE);
        cv.put("content_class", draft.getContentClass().getValue());
        cv.put("source", draft.getSource());
        cv.put("title", draft.getTitle());
        cv.put("titleQuality", Integer.valueOf(draft.getTitleQuality()));
        cv.put("author", draft.getAuthor());
        cv.put("source_url", draft.getSourceUrl());
        cv.put("place_name", draft.getPlaceName());
        cv.put("conflict_guid", draft.getConflictNoteGuid());
        cv.put("content_length", draft.getContentLength());
        cv.put("content_hash", draft.getContentHash());
        cv.put("dirty", Boolean.TRUE);
        cv.put("cached", Boolean.TRUE);
        if (draft.hasPosition()) {
            draft.getPosition().writeToValues(cv, false);
            /*
             * Only set the address if the location is also set.
             */
            draft.getAddress().writeToValues(cv, false);
        }

        if (draft.hasReminder()) {
            Reminder reminder = draft.getReminder();
            cv.put("task_date", reminder.getOrderMillis());
            cv.put("task_due_date", reminder.getReminderMillis());
            cv.put("task_complete_date", reminder.getDoneMillis());
        }

        if (draft.hasHighestServiceLevel()) {
            cv.put("highest_service_level", draft.getHighestServiceLevel());
        }

        return cv;
    }

    /**
     * Only DraftListener completions hear about errors; a plain Completion or null is ignored.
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
     * isLinked(). Query failures are swallowed and count as no match. resources must be
     * non-null here or the loop throws.
     */
    private boolean hasResourceWithHash(byte[] hash) {
        // A matching entry whose query finds no row does not end the loop, so a later entry with
        // the same hash gets its own query.
        for (DraftResource draftResource : resources) {
            if (Arrays.equals(hash, draftResource.hash)) {
                Cursor c = null;
                try {
                    if (isLinked()) {
                        c = account.getDataProvider().query(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                            new String[]{"guid"},
                            "note_guid=? AND lower(hex(hash)) = lower(?)",
                            new String[]{draft.getGuid(), NoteStoreClientFactory.bytesToHex(hash)}, null);
                    } else {
                        c = account.getDataProvider().query(ProviderUris.ResourceUris.resourcesUri,
                            new String[]{"guid"},
                            "note_guid=? AND lower(hex(hash)) = lower(?)",
                            new String[]{draft.getGuid(), NoteStoreClientFactory.bytesToHex(hash)}, null);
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
     * Sends the note after a save. If the cache manager has it locked, the server copy is updated
     * directly, with the business flag and restrictions for linked notebooks, and onSyncDone
     * fires; otherwise onBgSyncStarted fires and a background sync is requested. An error on the
     * locked path is logged and onSyncDone is not called.
     */
    @WorkerThread
    private void syncIfLocked(boolean fullSync, Completion mDonePreviously) throws Exception {
        String guid = this.draft.getGuid();
        SyvoTroManager timerThreadManager = account.getCacheManager();
        if (timerThreadManager.isLocked(guid)) {
            try {
                LOG.debug("lock:Draft, note is currently locked, syncing", null);
                boolean isBusinessNotebook = false;
                NotebookRestrictions restrictions = null;
                String notebookGuid = this.draft.getNotebookGuid();
                if (isLinked()) {
                    isBusinessNotebook = account.getNoteProviderHelper().isBusinessNotebook(notebookGuid);
                    // blockingGet holds the calling thread until the restrictions arrive.
                    restrictions = NotePermissionHelper.getNotebookRestrictions(account, notebookGuid).blockingGet();
                }

                timerThreadManager.updateServerNoteAsync(guid, isLinked(), isBusinessNotebook, fullSync, notebookGuid, restrictions);
                if (mDonePreviously instanceof DraftListener) {
                    ((DraftListener) mDonePreviously).onSyncDone();
                }
            } catch (Throwable e) {
                LOG.error("lock:syncnote", e);
            }
        } else {
            if (mDonePreviously instanceof DraftListener) {
                ((DraftListener) mDonePreviously).onBgSyncStarted(guid);
            }
            // The note is not locked: a normal background sync sends it.
            SyncService.requestSync(false);
        }
    }

    /**
     * Finds the entry in existingList that stands for newResource and returns it, or null. Ink
     * resources match only ink entries with an equal hash; all other resources match by equal URI,
     * which needs every existing entry to have a URI. Example: two ink entries with different URIs
     * but the same hash still match.
     */
    private DraftResource findMatchingResource(List<? extends DraftResource> existingList, DraftResource newResource) {
        Uri newUri = newResource.uri;
        final boolean resourceIsSignature = TextUtils.equals(newResource.mime, "application/vnd.evernote.ink");

        for (DraftResource existingResource : existingList) {
            if (resourceIsSignature) {
                if (TextUtils.equals(existingResource.mime, "application/vnd.evernote.ink")) {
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
     * Only for targets outside linked notebooks: recomputes the note's size from its resources,
     * stores it as both size and size_delta, and adds it to the size of notebook badgeText when
     * that is not null.
     */
    private static void updateResourceSize(NoteMetaInfo info, String badgeText, Account account, String linkedNoteGuid) throws Exception {
        if (!info.isMoveToNotebookGuidLinked()) {
            long totalMediaSize = account.getUiHelper().computeResourcesSize(linkedNoteGuid, 0L,
                    account.getDatabase().getReadableDatabase());
            ContentValues updateNoteValues = new ContentValues();
            updateNoteValues.put("size", totalMediaSize);
            updateNoteValues.put("size_delta", totalMediaSize);
            account.getClockedProvider().update(ProviderUris.NoteUris.notesUri, updateNoteValues, "guid=?", new String[]{linkedNoteGuid});
            if (badgeText != null) {
                account.getNoteProviderHelper().adjustNotebookSize(badgeText, totalMediaSize);
            }
        }
    }

    /**
     * After a move, copies the old note's cached thumbnail and snippet fields onto the draft's new
     * guid. It returns early when the old note has no cached bitmap, and stores the bitmap and
     * broadcasts a thumbnail-done intent only for image or video types.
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
                LOG.verbose("SnippetsTable.MIME_TYPE =" + snippetCursor.getString(0), null);
                LOG.verbose("SnippetsTable.HAS_MULTIPLE_MIME_TYPES =" + snippetCursor.getInt(1), null);
                LOG.verbose("SnippetsTable.RESOURCE_COUNT =" + snippetCursor.getInt(2), null);
                LOG.verbose("SnippetsTable.BITMASK =" + snippetCursor.getInt(3), null);
                ContentValues values = new ContentValues();
                values.put("note_guid", this.draft.getGuid());
                values.put("mime_type", snippetCursor.getString(0));
                values.put("usn", 0);
                values.put("has_multiple_mime_types", snippetCursor.getInt(1));
                values.put("res_count", snippetCursor.getInt(2));
                values.put("res_guid", snippetCursor.getString(4));
                values.putNull("res_guid");
                values.put("bit_mask", snippetCursor.getInt(3));
                // Update first and insert only when no snippet row exists for the new guid.
                if (this.account.getClockedProvider().update(ProviderUris.SnippetUris.snippetsUri, values, "note_guid=?", new String[]{this.draft.getGuid()}) == 0) {
                    this.account.getClockedProvider().insert(ProviderUris.SnippetUris.snippetsUri, values);
                }

                try {
                    String type = snippetCursor.getString(0);
                    // The bitmap is stored only for image or video types, and the broadcast is
                    // sent only when storing succeeded.
                    if (((TextUtils.isEmpty(type) || !type.startsWith("image")) && !type.startsWith("video")) || !ProviderCacheUtils.storeThumbnailBitmap(this.draft.getGuid(), thumbnailBitmap, this.account)) {
                        return;
                    }

                    Intent signatureBroadcastIntent = new Intent("com.obnevio.action.THUMBNAIL_DONE");
                    signatureBroadcastIntent.putExtra("note_guid", this.draft.getGuid());
                    signatureBroadcastIntent.putExtra("usn", 0);
                    signatureBroadcastIntent.putExtra("index", 0);
                    signatureBroadcastIntent.putExtra("count", 1);
                    ContextExtensionsKt.sendOrderedEvernoteBroadcast(context, signatureBroadcastIntent);
                } catch (Exception e) {
                    LOG.error("copyThumbnailFromOriginGuid()::Cannot write thumbnail", e);
                }
            }
        } catch (Exception e) {
            LOG.error("copyThumbnailFromOriginGuid()::  exception", e);
        } finally {
            if (snippetCursor != null) {
                snippetCursor.close();
            }

        }

    }

    /**
     * Inserts a personal resource row for draftGuid from a DraftResource and returns the new
     * resource guid. Missing image bounds are read from the stream header, and a missing file name
     * is looked up by URI kind. Each key of the resource's app data becomes its own row under that
     * guid.
     */
    private String createResource(String draftGuid, DraftResource resource) {
        ContentResolver cr = Evernote.getAppContext().getContentResolver();
        String guid = Evernote.generateUuid();
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("note_guid", draftGuid);
        values.put("hash", resource.hash);
        values.put("length", resource.length);
        values.put("filename", resource.fileName);
        values.put("cached", 1);
        values.put("timestamp", System.currentTimeMillis());
        values.put("dirty", Boolean.TRUE);
        values.put("has_recognition", 0);
        values.put("mime", resource.mime);
        values.put("width", resource.width);
        values.put("height", resource.height);
        values.put("usn", 0);
        values.put("reco_cached", Boolean.FALSE);
        values.put("camera_make", resource.altText);
        values.put("camera_model", resource.linkedNotebookGuid);
        values.put("attachment", resource.active);
        putInkSignature(values, "ink_signature", resource.inkSignature);
        LOG.info("createResource()::resUri=" + resource.uri + " mime=" + resource.mime + "::length=" + resource.length, null);
        // inJustDecodeBounds decodes only the header, so the image is never loaded whole; a
        // 4000×3000 photo just fills outWidth 4000 and outHeight 3000. Zero bounds from the
        // decoder keep the stored values.
        if ((resource.width == 0 || resource.height == 0) && resource.mime != null && resource.mime.toLowerCase().startsWith("image")) {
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
                LOG.error("Unable to determine resource bounds" + e.toString(), e);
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

        // Three URI kinds: the app's own resource data URI, whose row holds the file name; URIs
        // that are neither content, document nor media URIs, named by their last segment for file
        // URIs and by their display name otherwise; and the rest, by display name, whose query
        // errors reach the caller.
        if (resource.fileName == null) {
            UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            mMatcher.addURI("com.obnevio.oldEverTask.yinxiangprovider", "resources/*/data", 1);
            if (mMatcher.match(resource.uri) > 0) {

                try {
                    fileName = resource.uri.toString();
                    // Cutting /data off gives the resource's row URI, e.g.
                    // .../resources/<guid>/data becomes .../resources/<guid>.
                    String newUri = fileName.substring(0, fileName.lastIndexOf("/data"));
                    cursor = this.account.getDataProvider().query(Uri.parse(newUri), new String[]{"filename"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        values.put("filename", cursor.getString(0));
                    }
                } catch (Exception e) {
                    LOG.error("Unable to determine Name", e);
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
                        LOG.error("createResource():: Failed to read file name.", null);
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

        // Always the personal resources table; addResource2 calls createLinkedResource instead for
        // linked notes.
        this.account.getClockedProvider().insert(ProviderUris.ResourceUris.resourcesUri, values);
        Bundle appDataBundle = resource.appData;
        // Each app data key becomes one row under the new resource guid, its value read as a
        // string.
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
     * Skipped when the draft was never initialised, when isDraftContentReady() is true, or when bit 1 of
     * the note state mask is set. If the main draft directory exists, it is removed whole and the
     * single files below are not checked. Errors are logged, not thrown.
     */
    private void deleteTempFiles() {
        LOG.debug("deleteTempFile()::mbIsInited=" + this.hasDraft, null);

        try {
            if (!hasDraft) {
                return;
            }

            if (isDraftContentReady() || FlagBits.isBit1Set(draft.getNoteStateMask())) {
                return;
            }

            String maindraftpath = Global2.file().getNamedPath(draft.getGuid(), false);
            File maindraftPathFile = new File(maindraftpath);
            if (maindraftPathFile.exists()) {
                FileUtils.deleteRecursivelyByPath(maindraftpath);
                return;
            }

            File editableFile = new File(getDraftPath2(), "note-editable.html");
            if (editableFile.exists()) {
                LOG.debug("discard()::deleting " + editableFile.getPath(), null);
                editableFile.delete();
            }

            File ceEditableFile = new File(getDraftPath2(), "note-ce-editable.html");
            if (ceEditableFile.exists()) {
                LOG.debug("discard()::deleting " + ceEditableFile.getPath(), null);
                ceEditableFile.delete();
            }

            File unsavedContentFile = new File(getDraftPath2(), "unsaved_content.enml");
            if (unsavedContentFile.exists()) {
                LOG.debug("discard()::deleting " + unsavedContentFile.getPath(), null);
                unsavedContentFile.delete();
            }
        } catch (Exception e) {
            LOG.error("deleteTempFiles()", e);
        }
    }

    /**
     * True when the note's store folder has a content.enml file, or a draft/content.enml.prev
     * file, the name saveContent and createEnml give the old content when repair fails. A path
     * error counts as false.
     */
    public static boolean hasPreviousVersion(@NonNull Account account, String guid, boolean isLinked) {

        boolean exists = false;
        try {
            String path = account.getLocalStore().getNotePath2(guid, isLinked, false);
            File file1 = new File(path + "/content.enml");
            File file2 = new File(path + "/draft/content.enml.prev");
            // && binds tighter than ||, so either file on its own is enough.
            exists = file1.exists() && !file1.isDirectory() || file2.exists() && !file2.isDirectory();
        } catch (Exception e) {
            LOG.error(e, null);
        }

        return exists;

    }

    /**
     * Maps an I/O error to EBUSY or ENOENT by searching its message; EBUSY wins when both appear,
     * and null means neither or no message. createEnml uses the result to choose its exception
     * text.
     */
    private String classifyIoError(IOException error) {
        if (error.getMessage() != null && error.getMessage().contains("EBUSY")) {
            return "EBUSY";
        } else {
            return error.getMessage() != null && error.getMessage().contains("ENOENT") ? "ENOENT" : null;
        }
    }

    public NoteMetaInfo getMetaInfo() {
        return this.draft;
    }

    public int getHoldCount() {
        synchronized (this.lock) {
            return this.retryCount;
        }
    }

    /**
     * Loads the draft under the editing lock when nothing is cached or reload is set, then returns
     * a new list, so callers cannot change the saved baseline by editing it.
     */
    public List<DraftResource> getResources(boolean reload) throws IOException {
        if (this.resources == null || reload) {
            String guid = this.draft.getGuid();

            try {
                DraftLockManager.getInstance().lockEditing(guid);
                loadDraft();
            } finally {
                DraftLockManager.getInstance().unlockEditing(guid);
            }
        }
        return new ArrayList<>(this.resources);
    }

    public ArrayList<String> getTagNames() {
        return new ArrayList<>(this.guidList);
    }

    public int getUsn() {
        return this.editedUsn;
    }

    /**
     * Returns the folder for .ydoc files, creating it when unset or gone: the note's draft store
     * path once isSaving is set, otherwise the named draft folder. A folder that still is not a
     * directory after mkdirs is reported and checked with verifyPathExists. The lock is released
     * on both the normal and the error path.
     */
    public String getYDocPath() throws IOException {
        String guid = this.draft.getGuid();

        try {
            LOG.debug("getYDocPath::abt to get lock", null);
            DraftLockManager.getInstance().lockEditing(guid);
            if (this.contentPath == null || !new File(this.contentPath).exists()) {
                File draftDir;
                if (this.isSaving) {
                    this.contentPath = this.account.getLocalStore().getDraftPath(guid, this.isLinked(), true);
                } else {
                    this.contentPath = Global2.file().getNamedPath(guid, true);
                }

                draftDir = new File(this.contentPath);
                draftDir.mkdirs();
                if (!draftDir.isDirectory()) {
                    ErrorReporter.reportCrash(new Exception("getYDocPath() Draft directory was not created!"));
                    FileUtils.verifyPathExists(draftDir);
                }
            }
        } catch (Throwable e) {
            DraftLockManager.getInstance().unlockEditing(guid);
            LOG.debug("getYDocPath::release lock::mDraftPath=" + this.contentPath, null);
            throw e;
        }

        DraftLockManager.getInstance().unlockEditing(guid);
        LOG.debug("getYDocPath::release lock::mDraftPath=" + this.contentPath, null);
        return this.contentPath;
    }

    /** While set, saves of changed content give the note the SUPER_NOTE content class. */
    public void setPersist(boolean persist) {
        this.hasPostIt = persist;
    }

    /**
     * Each hold must be paired with one release; while any hold is open, done and discard are
     * deferred.
     */
    public void hold() {
        synchronized (this.lock) {
            ++this.retryCount;
            LOG.debug("hold(): " + this.retryCount, null);
        }
    }

    /**
     * saveIntermediate calls this on every save, but hasDraft lets only the first call switch the
     * draft to the note's own folder and register its lock session.
     */
    protected void initialize() throws Exception {
        String guid = this.draft.getGuid();

        try {
            LOG.debug("initDraft::abt to get lock", null);
            DraftLockManager.getInstance().lockEditing(guid);
            if (this.hasDraft) {
                return;
            }

            // Set up once the note is loaded, through a copy in the draft folder: from here on the
            // draft works in the note's own folder, and the copy is dropped.
            this.isSaving = true;
            // The named draft folder is deleted while the lock is held, before getDraftPath2 picks
            // the new location.
            FileUtils.deleteRecursivelyByPath(Global2.file().getNamedPath(guid, false));
            hasAppData();
            this.getDraftPath2();
            DraftLockManager.getInstance().addSession(this, guid);
            this.hasDraft = true;
        } finally {
            DraftLockManager.getInstance().unlockEditing(guid);
            LOG.debug("initDraft::release lock", null);
        }

    }

    /**
     * Copies the stored highest service level for this guid into the meta info. Nothing happens
     * when disabled, without an account or with an empty guid, and the old value stays when the
     * store has none.
     */
    protected void loadServiceLevel() {
        if (!this.enabled) {
            return;
        }

        if (this.account == null || this.draft == null || TextHighlightUtil.isEmpty(this.draft.getGuid())) {
            return;
        }

        Integer serviceLevel = this.account.getUiHelper().getHighestServiceLevel(this.draft.getGuid(), this.isLinked());
        if (serviceLevel != null) {
            this.draft.setHighestServiceLevel(serviceLevel);
        }

    }

    public boolean isLinked() {
        return this.draft.isLinked();
    }

    /**
     * True in simple-rich-text mode or for an account where isCeAccount holds; decides whether
     * content comes as text from the DraftSource or from the file at contentPath2.
     */
    public boolean isDraftContentReady() {
        return this.editable || TaskNavigation.INSTANCE.isCeAccount();
    }

    /**
     * 1 when dirty, else 2. Share handlers and the save-done broadcast get this value, except that
     * a moved note is reported as type 4.
     */
    protected final int getSaveType() {
        return this.dirty ? 1 : 2;
    }

    /**
     * Resets the cached draft path, reloads content and resources, then calls save on the
     * DraftSource.
     */
    public void reload() throws IOException {
        this.hasAppData();
        this.loadDraft();
        this.autoSaver.save();
    }

    /**
     * Sets the highest service level in the meta info before the note is saved. Nothing happens
     * when disabled, or when the note was not moved, is not dirty and has no level yet.
     */
    private void updateServiceLevel() {
        if (!this.enabled) {
            return;
        }

        if (!this.draft.isNotebookMoved() && !this.dirty && this.draft.getHighestServiceLevel() == null) {
            return;
        }
        // Starts from the session's level; an active free trial, as the paywall service reports
        // it, raises it to PRO. A failed lookup keeps the session level.
        int cachedServiceLevel = this.account.getSession().getServiceLevel().getValue();
        try {
            if (PaywallApiService.getInstance().loadInfo().getFreeTrialStatus() == UsageState.USING.getCode()) {
                cachedServiceLevel = ServiceLevel.PRO.getValue();
            }
        } catch (Exception e) {
            LOG.error("Error getting freetrial status in paywall info.", null);
        }

        // A non-empty contentHash sets BASIC only on dirty saves. A linked note that stayed put,
        // or a move whose target is linked, sets BASIC when moved or dirty. Other notes that are
        // not local-only take the computed level when moved out of a linked notebook, when dirty,
        // or when their stored level is lower. Example: stored 1 and computed 3 give 3 on a clean
        // save.
        if (!TextUtils.isEmpty(this.contentHash)) {
            if (this.dirty) {
                this.draft.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
            }
        } else if (!this.draft.isNotebookMoved() && this.draft.isLinked() || this.draft.isNotebookMoved() && this.draft.isSuperTargetNotebookLinked()) {
            if (this.draft.isNotebookMoved() || this.dirty) {
                this.draft.setHighestServiceLevel(ServiceLevel.BASIC.getValue());
            }
        } else if (!this.draft.isLocalOnly()) {
            if (this.draft.isNotebookMoved() && this.draft.isOriginNotebookLinked()) {
                this.draft.setHighestServiceLevel(cachedServiceLevel);
            } else if (this.dirty || this.draft.getHighestServiceLevel() != null && this.draft.getHighestServiceLevel() < cachedServiceLevel) {
                this.draft.setHighestServiceLevel(cachedServiceLevel);
            }
        }
    }

    /**
     * Reacts to a server version of a note while it is edited. Returns 1 when the note is not this
     * draft's, the draft has ended or an error occurred; 2 when only meta data changed; otherwise
     * the DraftSource's rank for the note, where 4 discards the draft and 2 forks the local edits
     * into a new note that the draft then edits.
     */
    public int mergeServerNote(Context context, Note note) throws IOException {
        LOG.debug("notifyNoteConflict()::mbIsExited=" + this.exited + "::mMetaInfo.guid=" + this.draft.getGuid(), null);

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
                LOG.debug("notifyNoteConflict()::just the meta is changed; dont bother the user", null);
                // Only meta data changed, so the server USN becomes the base for the next merge
                // check and the local content is kept.
                this.editedUsn = note.getUpdateSequenceNum();

                // just back sync title
                draft.setTitle2(note.getTitle());

                autoSaver.removeResource(draft);
                return 2;
            }

            // getRank decides between keeping, discarding and forking the local edits.
            result = autoSaver.getRank(note);
            LOG.debug("notifyNoteConflict()::result=" + AccountFeatures.getResultName(result), null);
            if (result == 4) {
                discard(context);
            } else if (result == 2) {
                // For rank 2 the draft is copied to a new note (under its linked notebook for
                // linked notes), the lock session is renamed, the cached paths are reset and
                // editedUsn goes back to 0 for the new note.
                String parentLocalGuid = null;
                if (isLinked()) {
                    parentLocalGuid = account.getUiHelper().getLinkedNotebookGuidForNote2(draft.getGuid());
                }
                String localGuid = NoteDraft.copyDraftToNewNote(context, this.account, draft.getGuid(), parentLocalGuid, isLinked());
                DraftLockManager.getInstance().renameSession(draft.getGuid(), localGuid);

                draft.setGuid2(localGuid);
                hasAppData();
                contentPath2 = null;
                ensureContentPath();
                editedUsn = 0;

                autoSaver.removeResource(draft);
            }
            return result;
        } catch (Exception exception) {
            LOG.error("notifyNoteConflict()::error=" + exception.toString(), exception);
            return 1;
        } finally {
            // Unless the result is 6, a note locked by the cache manager resets the DraftSource;
            // errors here are logged so the unlock still runs.
            try {
                if (this.account.getCacheManager().isLocked(noteGuid) && result != 6) {
                    this.autoSaver.reset();
                }
            } catch (Throwable throwable) {
                LOG.error(throwable, null);
            }
            DraftLockManager.getInstance().unlockEditing(noteGuid);
        }
    }

    /**
     * Undoes one hold. An unmatched call is reported and pins the count at 0. When the count
     * reaches zero under lock, a stored done (3) or discard (4) runs; both only post a message, so
     * the work happens later on the looper thread.
     */
    public void release() {
        synchronized (this.lock) {
            if (this.retryCount <= 0) {
                ErrorReporter.reportRuntimeException(new IllegalStateException("release called when number of holders was zero or less."));
                this.retryCount = 0;
                return;
            }
            this.retryCount--;
            LOG.debug("release(): " + this.retryCount, null);
            // once the last holder is gone, run the action that was deferred while the draft was held
            if (this.retryCount <= 0) switch (this.pendingAction) {
                case 3:
                    try {
                        LOG.debug("Draft is fully released, executing pending done", null);
                        done();
                    } catch (Exception e) {
                        LOG.error("Failed to execute pending message", e);
                    }
                    break;
                case 4:
                    try {
                        LOG.debug("Draft is fully released, executing pending discard", null);
                        discard();
                    } catch (Exception e) {
                        LOG.error("Failed to execute pending message", e);
                    }
                    break;
            }
        }
    }

    /**
     * Removes one resource from the draft. With readData the provider rows for this note and hash
     * are deleted; the <hash>.dat file is always deleted, the thumbnail for the resource guid is
     * dropped and dirty2 is set. With logTime it first reads the row's location, camera, file name
     * and time fields and returns them, otherwise it returns null.
     */
    public synchronized ContentValues removeResource2(DraftResource resource, boolean readData, boolean logTime) throws Exception {
        LOG.debug("removeResource()::" + resource.uri, null);

        ContentValues mediaInfo = null;
        if (logTime) {
            mediaInfo = new ContentValues();
        }

        long started = System.currentTimeMillis();
        // The resource guid is the second path segment of its URI, as in
        // .../resources/<guid>/data.
        String resGuid = resource.uri.getPathSegments().get(1);
        if (resource.uri == null) {
            throw new IllegalArgumentException("uri not found at given position");
        }

        String resHash = resource.getHashHex();
        if (logTime){
            Cursor cursor = null;
            try {
                if (isLinked()) {
                    cursor = this.account.getDataProvider().query(ProviderUris.LinkedResourceUris.linkedResourcesUri, new String[]{"latitude", "longitude", "altitude", "camera_make", "camera_model", "filename", "timestamp"}, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{draft.getGuid(), resHash}, null);
                } else {
                    cursor = this.account.getDataProvider().query(ProviderUris.ResourceUris.resourcesUri, new String[]{"latitude", "longitude", "altitude", "camera_make", "camera_model", "filename", "timestamp"}, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{draft.getGuid(), resHash}, null);
                }

                // Only non-null columns are copied, each read as a string.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String data = cursor.getString(0);
                        if (data != null) {
                            isLinked();
                            mediaInfo.put("latitude", data);
                        }
                        data = cursor.getString(1);
                        if (data != null) {
                            isLinked();
                            mediaInfo.put("longitude", data);
                        }
                        data = cursor.getString(2);
                        if (data != null) {
                            isLinked();
                            mediaInfo.put("altitude", data);
                        }
                        data = cursor.getString(3);
                        if (data != null) {
                            isLinked();
                            mediaInfo.put("camera_make", data);
                        }
                        data = cursor.getString(4);
                        if (data != null) {
                            isLinked();
                            mediaInfo.put("camera_model", data);
                        }
                        data = cursor.getString(5);
                        if (data != null) {
                            isLinked();
                            mediaInfo.put("filename", data);
                        }
                        data = cursor.getString(6);
                        if (data != null) {
                            isLinked();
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

        // The rows go from the linked or personal table, chosen by isLinked, matched by note guid
        // and hex hash.
        if (readData) {
            if (isLinked()) {
                this.account.getSyncHelper().delete(ProviderUris.LinkedResourceUris.linkedResourcesUri, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{draft.getGuid(), resHash});
            } else {
                this.account.getSyncHelper().delete(ProviderUris.ResourceUris.resourcesUri, "note_guid=? AND lower(hex(hash)) = lower(?)", new String[]{draft.getGuid(), resHash});
            }
        }

        File file = new File(this.draftPath + "/" + resHash + ".dat");
        file.delete();

        this.dirty2 = true;

        LOG.debug("removeResource()::removing took" + (System.currentTimeMillis() - started) + "ms", null);
        ProviderCacheUtils.deleteThumbnail(resGuid, isLinked(), this.account);
        return mediaInfo;
    }

    /**
     * Adds a resource whose bytes are not already in the draft. A null uri is thrown to the
     * caller. Every later failure, including a copy that returns -1 or 0 bytes, is logged and
     * rethrown.
     */
    protected synchronized void addResource2(Context context, DraftResource res, boolean createResource) throws Exception {
        LOG.debug("addResource()::" + res.uri + "::" + res.mime, null);

        long started = System.currentTimeMillis();
        if (res.uri == null) {
            throw new IllegalArgumentException("uri is null");
        }

        // A missing MIME type is derived from the URI.
        if (TextUtils.isEmpty(res.mime)) {
            res.mime = MimeUtil.getMimeTypeForUri(res.uri, context);
        }


        ContentResolver resolver = context.getContentResolver();
        try {
            // Bytes come from res.data or are read from the URI, and a missing hash is computed
            // from them; the hash decides whether the bytes are already in the draft.
            byte[] dat = res.data;
            if (dat == null) {
                dat = UriFileUtils.readUriBytes(draft.getGuid(), context, res.uri);
            }
            if (res.hash == null) {
                res.hash = NoteStoreClientFactory.hash(dat);
            }
            boolean alreadyAdded = hasResourceWithHash(res.hash);
            long sized = 0;
            // New bytes are copied again from the URI into <hash hex>.dat, and the copied size
            // becomes res.length.
            if (!alreadyAdded) {
                res.data = dat;

                String hash = NoteStoreClientFactory.bytesToHex(res.hash);
                File file = new File(this.draftPath + "/" + hash + ".dat");

                sized = FileUtils.copyStreamToFile(resolver.openInputStream(res.uri), file);
                if (sized == -1) {
                    throw new IOException("failed to copy original resource to the draft folder.");
                } else if (sized == 0) {
                    throw new IOException("file is empty");
                }

                res.length = sized;

                // A missing ink signature is read from the file; a failure leaves it null and the
                // add goes on.
                try {
                    if (res.inkSignature == null) {
                        res.inkSignature = PageSignature2.fromUri(this.context, res.uri, res.mime);
                    }
                } catch (Exception handwritingException) {
                    LOG.debug("addResource()", handwritingException);
                }
                // The returned guid replaces res.guid; the table is picked by isLinked.
                if (createResource) {
                    if (isLinked()) {
                        res.guid = createLinkedResource(draft.getGuid(), res, draft.getNotebookGuid());
                    } else {
                        res.guid = createResource(draft.getGuid(), res);
                    }
                }
                this.dirty2 = true;
            }

            // res.data is set in both cases, so a resource already in the draft still carries its
            // bytes.
            res.data = dat;

            LOG.debug("addResource()::saving<" + sized + ">took" + (System.currentTimeMillis() - started) + "ms", null);
        } catch (Exception e) {
            LOG.debug("addResource()::got an exception: " + e, null);
            throw e;
        }
    }

    /**
     * Posts one save to the looper and returns at once. contentOnly posts 7 (save and release)
     * when pending, else 6; pending posts 2 with sync or 5 without; otherwise 1 with arg1 1 for
     * sync. While holds are open, pending is dropped and a done is stored for the last release, so
     * the draft is saved but not finished.
     */
    public void save(boolean pending, boolean sync, final Completion callback, boolean contentOnly) {
        CompletionMessage completionMessage = new CompletionMessage();
        completionMessage.callback = callback;
        synchronized (this.lock) {
            // while the draft is still held, "done" is deferred until the last release
            if (pending && this.retryCount > 0) {
                this.pendingAction = 3;
                pending = false;
            }
            Message msg;
            // Content-only messages carry no CompletionMessage, so callback is not run for them.
            if (contentOnly) {
                LOG.debug("save(): MSG_SAVE_CONTENT_ONLY", null);
                msg = this.saveHandler.handler.obtainMessage(pending ? 7 : 6);
                this.saveHandler.handler.sendMessage(msg);
            } else if (pending) {
                if (sync) {
                    LOG.debug("save(): MSG_SAVE_INTERMEDIATE_N_DONE", null);
                    msg = this.saveHandler.handler.obtainMessage(2);
                } else {
                    LOG.debug("save(): MSG_SAVE_INTERMEDIATE_N_DONE_NON_SYNC", null);
                    msg = this.saveHandler.handler.obtainMessage(5);
                }
                msg.obj = completionMessage;
                this.saveHandler.handler.sendMessage(msg);
            } else {
                LOG.debug("save(): MSG_SAVE_INTERMEDIATE", null);
                msg = this.saveHandler.handler.obtainMessage(1);
                msg.arg1 = sync ? 1 : 0;
                msg.obj = completionMessage;
                this.saveHandler.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Same as save(true, true, null, false): a posted save-and-finish with sync.
     */
    public void save() throws Exception {
        this.save(true, true, null, false);
    }

    /**
     * Runs a save-and-finish on the calling thread with execute as the exited argument, unlike
     * save(), which posts.
     */
    public void save(Context context, boolean execute) throws Exception {
        saveDraftWithOptions(context, true, execute);
    }

    /**
     * Saves and finishes, waiting for the looper. On the looper thread itself it runs inline,
     * because a posted message could not run while this call blocks that thread. Otherwise it
     * posts 2 (ensureSave) or 5 with a latch and waits up to timeoutInMillis, or without limit
     * when that is 0 or less.
     */
    public void saveDraftBlocking(Context context, boolean ensureSave, long timeoutInMillis) throws Exception {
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
        // A timeout returns without an error, even if the save is still running.
        if (timeoutInMillis > 0) {
            latch.await(timeoutInMillis, TimeUnit.MILLISECONDS);
        } else {
            latch.await();
        }
    }

    protected void saveDraftWithOptions(Context context, boolean requireSave, boolean forceSync) throws Exception {
        this.saveIntermediate(context, requireSave, forceSync, true, null);
    }

    /**
     * Saves the whole draft on the looper thread. done finishes the draft afterwards with a sync;
     * the exited argument, not the field, makes a non-finishing save sync at the end;
     * wasAutoSaverContent makes saveContent diff resources. Errors are logged, reported and shown
     * as a toast, and the finally block always reports to the DraftSource, reindexes the note,
     * runs the completion and releases the guid locks.
     */
    protected void saveIntermediate(final Context context, boolean done, boolean exited, boolean wasAutoSaverContent, Completion completion) throws Exception {
        LOG.debug("saveIntermediate()::done=" + done + "::mbIsExited=" + this.exited);
        this.done = done;

        String localGuid = draft.getGuid();
        // guid reported to the listeners; the new guid once the note has been moved
        String finalIntermediateContent = localGuid;
        // guid the note had before it was moved, null if it was not moved
        String movedFromGuid = null;
        // Notebook guid locked in UpdateGuidManager for this save and unlocked in the finally.
        String updateGuid = null;
        String saveMessage = null;
        // status reported to the share handler: 2 = field warning, 4 = already exited, 9 = error
        int successStatus = 0;
        // 9 after an exception; it replaces successStatus in the share handler log.
        int hasError = 0;

        try {
            if (autoSaver == null) {
                throw new IllegalArgumentException("auto save interface needs to be implemented");
            }

            // isEditable returning false is only logged; the save still goes ahead.
            final boolean editable = autoSaver.isEditable();
            if (!editable) {
                LOG.debug("saveIntermediateInternal()::Client said do not proceed");
            }
            DraftLockManager.getInstance().lockEditing(localGuid);

            LOG.debug("Draft.saveIntermediateInternal() entered!");
            // Queued plain saves (code 1) are dropped before this save runs.
            saveHandler.handler.removeMessages(1);
            // After the draft ended nothing is written, but the finally still reports back and
            // runs the completion.
            if (this.exited) {
                saveMessage = "already exited";
                successStatus = 4;
                return;
            }

            // The canEdit result decides whether the content file, hash, length, sizes and state
            // flags are rewritten below.
            boolean contentChanged = autoSaver.canEdit();

            LOG.debug("isContentChanged? " + contentChanged);

            // Sizes before this save, used to compute the size delta below.
            final long startingTotalSize = draft.getSize();
            final long startingDeltaSize = draft.getSizeDelta();

            autoSaver.addResource(draft);
            String cleanedContent;
            // strip control characters

            String _c = draft.getAppDataValue(ContentClass.SNOTE.toString());
            if (_c != null) {
                cleanedContent = draft.getAppDataValue(ContentClass.SNOTE.toString()).replaceAll("\\p{Cc}", "");
                draft.putAppData(ContentClass.SNOTE.toString(), cleanedContent);
            }

            // Validation problems are repaired where possible: an over-long title is cut to its
            // first 255 characters or replaced by the untitled name when empty, and bad app data
            // values lose control characters or are cut to 4092 characters. An INVALID_LENGTH or
            // REGEX_MISMATCH app data entry ends the save with status 2; after the other repairs
            // the save goes on with status 2.
            try {
                draft.validate();
            } catch (MetaInfoException ex) {
                if (ex.getErrors() != null) {
                    for (Map.Entry<NoteMetaInfo.Key, MetaInfoException.ErrorType> errEntry : ex.getErrors().entrySet()) {
                        if (errEntry.getKey() == NoteMetaInfo.Key.SOURCE_URL) {
                            LOG.debug("URL too long. Let's just save the URL in DB but NOT upload it in sync.");
                        }
                        if (errEntry.getKey() == NoteMetaInfo.Key.TITLE) {
                            String title = draft.getTitle();
                            if (errEntry.getValue() == MetaInfoException.ErrorType.INVALID_LENGTH) {
                                if (title == null || title.length() < 1) {
                                    title = this.context.getString(R.string.untitled_note);
                                } else {
                                    title = title.substring(0, 255);
                                }
                            }
                            draft.setTitle2(title);
                        }
                    }
                }
                if (ex.getAppDataErrors() != null) {
                    for (Map.Entry<String, MetaInfoException.ErrorType> appDataErrEntry : ex.getAppDataErrors().entrySet()) {
                        if (appDataErrEntry.getValue() == MetaInfoException.ErrorType.INVALID_LENGTH ||
                                appDataErrEntry.getValue() == MetaInfoException.ErrorType.REGEX_MISMATCH) {
                            saveMessage = "app data key has invalid length or has invalid chars";
                            successStatus = 2;
                            return;
                        } else if (appDataErrEntry.getValue() == MetaInfoException.ErrorType.APP_DATA_REGEX_MISMATCH) {
                            String cAppDataValue = draft.getAppDataValue(appDataErrEntry.getKey()).replaceAll("\\p{Cc}", "");
                            draft.putAppData(appDataErrEntry.getKey(), cAppDataValue);
                        } else if (appDataErrEntry.getValue() == MetaInfoException.ErrorType.INVALID_APP_DATA_LENGTH) {
                            String cAppDataValue = draft.getAppDataValue(appDataErrEntry.getKey()).substring(0, 4092);
                            draft.putAppData(appDataErrEntry.getKey(), cAppDataValue);
                        }
                    }
                }
                successStatus = 2;
            }

            final Account noteAccount = draft.getAccount();

            // The notebook in use, the move target if any, is locked in UpdateGuidManager and
            // replaced by the guid it maps to for the note's account.
            if (!draft.hasMoveToNotebookGuid()) {
                updateGuid = draft.getNotebookGuid();
                UpdateGuidManager.getInstance().lock(updateGuid);
                draft.setNotebookGuid(UpdateGuidManager.getInstance().getUpdateGuid(noteAccount, updateGuid), draft.isLinked());
            } else {
                updateGuid = draft.getMoveToNotebookGuid();
                UpdateGuidManager.getInstance().lock(updateGuid);
                draft.setMoveToNotebookGuid(UpdateGuidManager.getInstance().getUpdateGuid(noteAccount, updateGuid), draft.isMoveToNotebookGuidLinked());
            }

            if (draft.hasMoveToNotebookGuid()) {
                LOG.debug("We're moving the note to a different notebook / acct.");
                if (!closing) {
                    LOG.debug("The note is not yet created. Set the target notebook data and account as the source and do an insert instead.");
                    draft.clearMoveToNotebookGuid();
                    // account is replaced by the note's account here, so every later step of this
                    // and following saves uses the target account.
                    account = noteAccount;
                    hasAppData();
                } else {
                    LOG.debug("The note is already created. Keep the target notebook and account, and do a move operation later after saving everything to the source.");
                }
            }

            final long start = System.currentTimeMillis();

            // initialize acts only on the first save; later saves pass through.
            initialize();

            updateServiceLevel();
            List<String> newTags = autoSaver.getTagNames();
            List<DraftResource> autoSaverResources = autoSaver.getResources2();
            // authDataIncrement only sets the media list's initial capacity in saveContent. A null
            // list from the DraftSource is replaced by the saved list when wasAutoSaverContent is
            // set.
            int authDataIncrement = 0;
            if (autoSaverResources == null) {
                if (wasAutoSaverContent) {
                    autoSaverResources = resources;
                    authDataIncrement = autoSaverResources.size();
                } else {
                    authDataIncrement = resources.size();
                }
            }

            // A null tag list leaves the note's tags as they are.
            if (newTags != null) {
                String nbToUse = null;
                // A notebook guid is passed only for a linked target notebook, or for the current
                // notebook when isLinked() is true. Otherwise it is null.
                if (draft.getMoveToNotebookGuid() != null) {
                    if (draft.isMoveToNotebookGuidLinked()) {
                        nbToUse = draft.getMoveToNotebookGuid();
                    }
                } else if (isLinked()) {
                    nbToUse = draft.getNotebookGuid();
                }
                EvernoteService.updateNoteTags(noteAccount, localGuid, nbToUse, guidList, newTags);
                guidList = newTags;
            }

            long totalSize = -1;
            if (contentChanged) {
                // Rich text notes keep resources that are missing from the new list.
                final boolean isRteNote = richtext.RichTextPolicy.isRichText(draft.getContentClass());
                String contentPath = saveContent(context, wasAutoSaverContent, authDataIncrement, autoSaverResources, isRteNote);

                // Hash and length are computed from the file just written.
                byte[] digest = FileUtils.readFileBytesRx(contentPath).blockingGet();
                long contentSize = FileUtils.countChars(contentPath);

                if (!TextUtils.isEmpty(contentHash)) {
                    if (!noteAccount.getUiHelper().isSyncInProgress(localGuid)) {
                        draft.setNoteStateMask(FlagBits.combineFlags(draft.getNoteStateMask(), 0, 108));
                    }
                }

                // 5242880 is 5 × 1024 × 1024. A note with no flags and content over that size gets
                // 16 passed as the second argument of combineFlags and an upload notification; a
                // flagged note at or under it gets 16 as the third argument, the form the bit 4
                // and bit 32 steps use when the bit is set. Example: 6,000,000 on an unflagged
                // note takes the first branch.
                if (!FlagBits.hasAnyFlagSet(draft.getNoteStateMask())) {
                    if (contentSize > 5242880L) {
                        draft.setNoteStateMask(FlagBits.combineFlags(draft.getNoteStateMask(), 16, 0));
                        NotificationUtil.INSTANCE.notifyNoteUpload(account, this.context, draft.getTitle(), localGuid,
                                isLinked() ? draft.getNotebookGuid() : null);
                    }
                } else if (contentSize <= 5242880L) {
                    draft.setNoteStateMask(FlagBits.combineFlags(draft.getNoteStateMask(), 0, 16));
                }

                // totalSize is the content size plus the resource sizes summed by the UI helper.
                totalSize = this.account.getUiHelper().sumResourceSizes(contentSize, resources);

                // With bit 4 set and the total now under the account's note size maximum, 4 goes
                // in as the third argument.
                if (FlagBits.isBit4Set(draft.getNoteStateMask()) && totalSize < noteAccount.getSession().getNoteSizeMax()) {
                    draft.setNoteStateMask(FlagBits.combineFlags(draft.getNoteStateMask(), 0, 4));
                }

                // Linked notes always use a limit of 1000 resources; personal notes use the
                // account's limit when the session provides one.
                int allocatedResourcesCount = 1000;
                if (!draft.isLinked()) {
                    AccountInfo2 info = this.account.getSession();
                    // The no-op info of a signed-out account has no limits: it keeps the default.
                    if (info instanceof AccountInfo3) {
                        allocatedResourcesCount = ((AccountInfo3) info).getUserNoteResourceCountMax();
                    }
                }

                // Example: with a limit of 1000, 1001 saved resources are too many and exactly
                // 1000 are not.
                boolean hasTooManyResources = resources.size() > allocatedResourcesCount ? true : false;

                // if it's set and we still have too many, just leave it
                if (FlagBits.isBit32Set(draft.getNoteStateMask()) && !hasTooManyResources) {
                    draft.setNoteStateMask(FlagBits.combineFlags(draft.getNoteStateMask(), 0, 32));
                } else if (!FlagBits.isBit32Set(draft.getNoteStateMask()) && hasTooManyResources) {
                    draft.setNoteStateMask(FlagBits.combineFlags(draft.getNoteStateMask(), 32, 0));
                    NotificationUtil.INSTANCE.notifyNoteUpload(account, this.context, draft.getTitle(), localGuid,
                            isLinked() ? draft.getNotebookGuid() : null);
                }

                draft.setContentHash(digest);
                draft.setContentLength(contentSize);

                // Only when isLinked() is false are the note size, size delta and notebook size
                // updated. Example: starting total 1000 with delta 200 gives a base of 800. A new
                // total of 1500 then gives a delta of 700 and adds 500 to the notebook size.
                if (!isLinked()) {
                    draft.setSize(totalSize);
                    draft.setSizeDelta(totalSize - (startingTotalSize - startingDeltaSize));
                    noteAccount.getNoteProviderHelper()
                            .adjustNotebookSize(draft.getNotebookGuid(), totalSize - startingTotalSize);
                }
            }

            // has the note been moved to another notebook since it was created?
            boolean isNotebookChanged = false;
            String movedFromnb = null;

            // Only for a note that already exists (closing) and has no pending move is its stored
            // notebook compared with the meta info's; a null stored guid counts as unchanged.
            if (closing && !draft.hasMoveToNotebookGuid()) {
                if (draft.isLinked()) {
                    movedFromnb = this.account.getUiHelper().getLinkedNotebookGuid(localGuid);
                } else {
                    movedFromnb = this.account.getUiHelper().getNotebookGuidForNote2(localGuid, false);
                }
                if (!draft.getNotebookGuid().equals(movedFromnb) && movedFromnb != null) {
                    isNotebookChanged = true;
                }
            }
            // After a content change, a note whose class is neither PESO_SUPER_NOTE nor PESO_RTE
            // becomes SUPER_NOTE while setPersist is on, and a SUPER_NOTE note becomes EMPTY while
            // it is off.
            if ((contentChanged && !draft.getContentClass().getValue().startsWith(ContentClass.PESO_SUPER_NOTE.getValue()) && !TextUtils.equals(draft.getContentClass().getValue(), ContentClass.PESO_RTE.getValue()))) {
                if (hasPostIt) {
                    draft.setContentClass(ContentClass.SUPER_NOTE);
                } else if (draft.getContentClass() == ContentClass.SUPER_NOTE) {
                    draft.setContentClass(ContentClass.EMPTY);
                }
            }

            // Subclass hook, run right before the meta info is written.
            onBeforeNoteSave();
            final NoteSaver noteSaver = new NoteSaver(account, draft);
            noteSaver.save(contentChanged, closing, linked, contentHash);
            // From here on the note counts as created, so later moves go through moveNoteFiles
            // instead of a direct insert.
            closing = true;

            Reminder reminder = draft.getReminder();
            // An open reminder refreshes its notification, with the notebook guid for linked
            // notes.
            if (reminder.isUndoneWithReminder()) {
                NotificationUtil.INSTANCE.updateReminderNotification(account, localGuid,
                        draft.isLinked() ? draft.getNotebookGuid() : null, reminder.reminderDate);
            }

            // A pending move now copies the saved note to its target; the rest of this save works
            // with the returned guid.
            if (draft.hasMoveToNotebookGuid()) {
                finalIntermediateContent = moveNoteFiles();
                movedFromGuid = localGuid;
            } else if (isNotebookChanged) {
                // update the note counts and sizes of both notebooks
                NotebookUtil prov = this.account.getNoteProviderHelper();

                // Personal notes move their size between notebooks as well as their count, using
                // the size just computed or, when content did not change (totalSize -1), the
                // stored size. Linked notes only adjust counts, keyed by the linked guids of both
                // notebooks.
                if (!draft.isLinked()) {
                    long size = totalSize == -1 ? this.account.getUiHelper().getNoteSize(localGuid) : totalSize;
                    prov.adjustNoteCount(movedFromnb, draft.isLinked(), false, 1);
                    prov.adjustNoteCount(draft.getNotebookGuid(), draft.isLinked(), true, 1);
                    prov.adjustNotebookSize(movedFromnb, -size);
                    prov.adjustNotebookSize(draft.getNotebookGuid(), size);
                } else {
                    String newLinked = this.account.getNoteProviderHelper().getLinkedGuid(draft.getNotebookGuid());
                    String oldLinked = this.account.getNoteProviderHelper().getLinkedGuid(movedFromnb);

                    prov.adjustNoteCount(oldLinked, draft.isLinked(), false, 1);
                    prov.adjustNoteCount(newLinked, draft.isLinked(), true, 1);
                }
            }

            // The snippet row for the reported guid is updated or, when none exists, inserted with
            // usn 0.
            String _snippets = this.account.getUiHelper().generateSnippet2(finalIntermediateContent, draft.isLinked());
            if (_snippets != null) {
                final ContentValues _cv = new ContentValues();
                _cv.put("snippet", _snippets);
                final int c = this.account.getClockedProvider().update(ProviderUris.SnippetUris.snippetsUri, _cv, "note_guid=?", new String[]{finalIntermediateContent});
                if (c == 0) {
                    _cv.put("note_guid", finalIntermediateContent);
                    _cv.put("usn", 0);
                    this.account.getClockedProvider().insert(ProviderUris.SnippetUris.snippetsUri, _cv);
                }
            }

            // A content class with a share handler is told of the save itself; the others get a
            // save-done broadcast with the guid, the reminder change and, after a move, the old
            // guid, type 4 and linked state.
            ShareHandler shareHandler = draft.getContentClass().getShareHandler();
            if (shareHandler != null) {
                shareHandler.onDraftSaved(draft, getSaveType());
            } else {
                SaveNoteDoneIntentBuilder saveNoteDoneIntentBuilder = new SaveNoteDoneIntentBuilder();
                saveNoteDoneIntentBuilder.withNoteGuid(finalIntermediateContent);
                saveNoteDoneIntentBuilder.withReminderChanged(draft.isReminderChanged());
                saveNoteDoneIntentBuilder.withAccount(account);

                if (movedFromGuid != null) {
                    saveNoteDoneIntentBuilder.withOldGuid(movedFromGuid);
                    saveNoteDoneIntentBuilder.withNoteType(4);
                    saveNoteDoneIntentBuilder.withLinked(draft.isLinked());
                } else {
                    saveNoteDoneIntentBuilder.withNoteType(getSaveType());
                }

                ContextExtensionsKt.sendEvernoteBroadcast(this.context, saveNoteDoneIntentBuilder.build());
            }

            if (draft.isReminderChanged()) {
                ReminderUtil.touchReminderService();
            }

            // The moved note gets the old note's thumbnail.
            if (movedFromGuid != null) {
                copyThumbnail(context, movedFromGuid);
            }

            final long end = System.currentTimeMillis();
            LOG.debug("saveIntermediate()::took" + (end - start) + "ms");

            // if we're exiting, finish the draft.
            if (done) {
                finishInternal(this.context, true, completion);
            }
        } catch (Exception ex) {
            // Any error ends the save here: it is logged, reported wrapped in LookupException and
            // shown as a toast, and hasError becomes 9 for the share handler log.
            LOG.error("saveIntermediate()::error=", ex);
            ErrorReporter.reportCrash(new LookupException(ex));
            hasError = 9;
            ToastUtils.showResource(R.string.note_save_failed, Toast.LENGTH_LONG);
        } finally {
            // Runs whether the save succeeded, failed or returned early; a failure in these
            // callbacks is logged so the unlocks below still run.
            try {
                this.autoSaver.onSaveFinished(saveMessage, finalIntermediateContent, done);
                AppIndexManager.getIndexer().updateNote(account, finalIntermediateContent, draft.isLinked());
                runCompletion(completion);
            } catch (Exception ex) {
                LOG.error("saveIntermediate()::exception while executing callback", ex);
            }

            try {
                // Unlocks the reported guid and, after a move, the old guid too, since
                // moveNoteFiles locked the new one.
                DraftLockManager.getInstance().unlockEditing(finalIntermediateContent);
                if (movedFromGuid != null) {
                    DraftLockManager.getInstance().unlockEditing(movedFromGuid);
                }
            } catch (Exception ex) {
                LOG.error("saveIntermediate()::unable to unlock editing of note", ex);
            }

            try {
                UpdateGuidManager.getInstance().unlock(updateGuid);
            } catch (Exception ex2) {
                // pass
            }

            // The share handler logs only when successStatus is non-zero, and then reports 9
            // instead if an error occurred.
            ShareHandler shareHandler = draft.getContentClass().getShareHandler();
            if (shareHandler != null && successStatus != 0) {
                String _status = draft.getAppDataValue(draft.getContentClass().getValue());
                shareHandler.logAction(finalIntermediateContent, draft.getContentClass(), _status, getSaveType(), (hasError != 0 ? hasError : successStatus));
            }

            // A save that does not finish but was asked to exit syncs now without a full sync;
            // with done set, finishInternal already ran the full sync.
            if (!done && exited) {
                syncIfLocked(false, completion);
            }

            LOG.debug("Draft.saveIntermediateInternal() exited!");
        }
    }

    /**
     * Sets the callback for this draft.
     * @param listener A draft listener
     */
    public void setListener (DraftCallback listener) {
        this.listener = listener;
    }

    /**
     * Sets contentPath2 once from getDraftPath2, which may create the folder; callers null it
     * first to follow a guid change.
     */
    protected void ensureContentPath() throws IOException
    {
        if (contentPath2 == null)
        {
            contentPath2 = getDraftPath2() + "/content.enml";
        }
    }

    /**
     * Updates the note's snippet row and thumbnail from the attached resources.
     * Does nothing unless the draft is dirty.
     * @param context A context for scoped operations
     */
    protected void updateThumbnail(Context context) {
        if (!dirty2)
        {
            return;
        }

        // Web clips are skipped.
        if(ContentClass.WEB_CLIP.equals(draft.getContentClass())){
            return;
        }

        // Reset the thumbnail fields of the snippet first.
        ContentValues clearVals = new ContentValues();
        clearVals.putNull("mime_type");
        clearVals.put("usn", 0);
        clearVals.put("bit_mask", 0);
        clearVals.putNull("res_guid");
        account.getClockedProvider().update(ProviderUris.SnippetUris.snippetsUri,
                clearVals,
                "note_guid=?",
                new String[]{draft.getGuid()});

        ContentResolver cr = context.getContentResolver();
        int resourceCount = resources.size();

        if (resourceCount==0) {
            // No resources: clear the thumbnail info of the snippet.
            LOG.debug("no attached resources, clearing thumbnail...", null);
                ContentValues insertVals = new ContentValues();
                insertVals.put("note_guid", draft.getGuid());
                insertVals.putNull("mime_type");
                insertVals.put("usn", 0);
                insertVals.put("has_multiple_mime_types", false);
                insertVals.put("res_count", 0);
                insertVals.putNull("res_guid");
                insertVals.put("bit_mask", 0);

                // Update first and insert only when no snippet row matched the note guid; the
                // later snippet writes here follow the same pattern.
                int affectedRows = account.getClockedProvider().update(ProviderUris.SnippetUris.snippetsUri,
                        insertVals,
                        "note_guid=?",
                        new String[]{draft.getGuid()});
                if (affectedRows == 0) {
                    account.getClockedProvider().insert(ProviderUris.SnippetUris.snippetsUri, insertVals);
                }

            return;
        }

        // With low memory nothing more is done, and the thumbnail fields stay cleared.
        if (!MemoryUtils.enoughMemoryToContinue(context)) {
            return;
        }

        // Determine the Mime type and the resource to draw the thumbnail from.
        Uri resourceUri = null;
        String resourceType = null;
        String resourceGuid = null;
        int resourceBitMask = 0;
        int bestMinSide = 0;
        int maxWidth = 0;
        int maxHeight = 0;

        // Distinct MIME types over all resources, counted before the scan below may stop early.
        HashMap<String, Boolean> distinctMimes = new HashMap<String, Boolean>();
        for (DraftResource resource : resources) {
            distinctMimes.put(resource.mime, true);
        }
        boolean hasMultipleMimeTypes = distinctMimes.size() > 1;

        // The thumbnail side depends on whether the pending text holds non-blank content.
        int size = ThumbnailUtil.getThumbnailSize(context, pendingEnml != null && TextUtils.getTrimmedLength(pendingEnml) > 0);
        String[] columns = ThumbnailUtil.columns;

        for (DraftResource resource : resources)
        {
            String resourceMime = resource.mime;
            if (TextUtils.isEmpty(resourceMime)) {
                continue;
            }
            // For Daltetro PDF notes, the scan stops at the first PDF resource. Only resources
            // listed before it can supply the thumbnail.
            if (!draft.getContentClass().isEmpty () && ContentClass.DALTETRO_PDF.equals (draft.getContentClass ()) && "application/pdf".equals (resourceMime)) {
                break;
            }

            // A video is taken when it has a URI: a note resource URI needs a cached row, other
            // URIs are taken as they are. The loop stops once resourceUri is set here.
            if (resourceMime.toLowerCase().startsWith("video")) {
                if (NetworkUtils.isNoteResourceUri(resource.uri)) {

                    try {
                        Cursor cursor = account.getDataProvider().query(resource.uri,
                                new String[]{"guid"}, "cached = '1'", null, null);
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    resourceUri = resource.uri;
                                    if (resourceUri != null) {
                                        break;
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    } catch(Exception e) {
                        LOG.error("getBitmap()::Bitmap was null", e);
                    }
                } else {
                    resourceUri = resource.uri;
                }
                resourceType = resourceMime;
                if (resourceUri != null) {
                    break;
                }
            } else if (resourceMime.toLowerCase().startsWith("image")) {
                InputStream is = null;
                try {
                    is = cr.openInputStream(resource.uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);

                    LOG.debug("read height & width of the file=" + options.outWidth + "::" + options.outHeight, null);

                    // Example: 800×600 (shorter side 600) beats an earlier 1000×500 (500), and a
                    // 70×900 image is never a candidate.
                    int minSide = Math.min(options.outWidth, options.outHeight);
                    // Only images larger than 75px on both sides are candidates; the one with the largest shorter side wins.
                    if ((options.outWidth > 75) && (options.outHeight > 75) && (minSide > bestMinSide)) {
                        resourceUri = resource.uri;

                        // A postit resource is taken right away.
                        if (resource.appData != null && resource.appData.containsKey("postit")) {
                            resourceGuid = resource.guid;
                            resourceBitMask = 1;
                            maxWidth = options.outWidth;
                            maxHeight = options.outHeight;
                            resourceType = resourceMime;
                            break;
                        }
                        maxWidth = options.outWidth;
                        maxHeight = options.outHeight;
                        bestMinSide = minSide;
                    }
                } catch (OutOfMemoryError oom) {
                    LOG.error(oom.toString(), oom);
                } catch (FileNotFoundException e) {
                    LOG.error("Cannot read resource", e);
                } finally {
                    if (is != null)
                        try { is.close();} catch(IOException i) {}
                }

                resourceType = resourceMime;
            }
        }

        // Got the Uri of the resource for use as the thumbnail.
        LOG.debug("thumbnail ::found resourceUri=" + resourceUri, null);

        Bitmap bitmap = null;

        if (resourceUri != null)
        {
            try
            {
                // An RGB_565 square of the thumbnail size is the drawing surface; if it cannot be
                // allocated, neither the snippet row nor the cache is written.
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            }
            catch (OutOfMemoryError oom)
            {
                LOG.error("couldn't create bitmap because out of memory", oom);
                return;
            }
            Canvas canvas = new Canvas(bitmap);
            int thumbnailWidth = bitmap.getWidth();
            int thumbnailHeight = bitmap.getHeight();

            canvas.drawColor(Color.WHITE);
            // For video the loader's bitmap replaces the white canvas bitmap.
            if (resourceType.startsWith("video")) {
                bitmap = ThumbnailLoader.getInstance().getOptimisedUriThumbBitmap(account, context, resourceUri, 1, thumbnailWidth, thumbnailHeight);
            } else {
                InputStream is = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // inSampleSize is the smaller of width/size and height/size, so both decoded
                    // sides stay at least size. Example: 2000×1500 with size 300 gives min(6, 5) =
                    // 5; the decoder rounds this to a power of two.
                    options.inSampleSize = Math.min(maxWidth / size, maxHeight / size);
                    options.inJustDecodeBounds = false;
                    is = cr.openInputStream(resourceUri);
                    Bitmap _bitmap = BitmapFactory.decodeStream(is, null, options);
                    if (_bitmap != null) {
                        int bitmapWidth = _bitmap.getWidth();
                        int bitmapHeight = _bitmap.getHeight();
                        // Scales to cover the square: the shorter side is fitted first, and the
                        // other side is grown if it still falls short. Example: 400×600 into
                        // 300×300 becomes 300×450.
                        if (bitmapWidth < bitmapHeight) { // Preserve aspect ratio at uniform width.
                            bitmapHeight = (int) ((float) thumbnailWidth / bitmapWidth * bitmapHeight);
                            bitmapWidth = thumbnailWidth;
                            if (bitmapHeight < thumbnailHeight) {
                                bitmapWidth = (int) ((float) thumbnailHeight / bitmapHeight * bitmapWidth);
                                bitmapHeight = thumbnailHeight;
                            }
                        } else { // Preserve aspect ratio at uniform height.
                            bitmapWidth = (int) ((float) thumbnailHeight / bitmapHeight * bitmapWidth);
                            bitmapHeight = thumbnailHeight;
                            if (bitmapWidth < thumbnailWidth) {
                                bitmapHeight = (int) ((float) thumbnailWidth / bitmapWidth * bitmapHeight);
                                bitmapWidth = thumbnailWidth;
                            }
                        }

                        int srcL = 0;
                        int srcT = 0;
                        int srcR = _bitmap.getWidth();
                        int srcB = _bitmap.getHeight();
                        // The scaled image is centred and the canvas cuts the overflow: >> binds
                        // looser than -, so 450 − 300 = 150, halved to 75, gives a top of −75.
                        int destL = -(bitmapWidth - thumbnailWidth >> 1);
                        int destT = -(bitmapHeight - thumbnailHeight >> 1);
                        int destR = destL + bitmapWidth;
                        int destB = destT + bitmapHeight;

                        Rect srcRect = new Rect(srcL, srcT, srcR, srcB);
                        Rect destRect = new Rect(destL, destT, destR, destB);
                        canvas.drawBitmap(_bitmap, srcRect, destRect, null);
                    }
                } catch (OutOfMemoryError oom) {
                    LOG.error(oom.toString(), oom);
                } catch (FileNotFoundException e) {
                    LOG.error("Cannot read resource", e);
                } finally {
                    if (is != null)
                        try { is.close();} catch(IOException i) {}
                }
            }
        }
        else
        {
            // No resource to draw from; pick the best resource type for the snippet.
            ThumbnailUtil.ThumbnailCandidate thumbnailCandidate = null;
            List<Resource2> resourcesToUse = new ArrayList<>();
            // Only MIME types are passed to pickBestResource; the type, guid and flag of its
            // choice go to the snippet row.
            for (DraftResource rx : resources)
            {
                Resource2 r = new Resource2();
                r.setMime(rx.mime);
                resourcesToUse.add(r);
            }
            thumbnailCandidate = ThumbnailUtil.pickBestResource(draft.getContentClass().getValue(), resourcesToUse.iterator());
            if (thumbnailCandidate != null)
            {
                resourceType = thumbnailCandidate.mime;
                resourceGuid = thumbnailCandidate.guid;
                resourceBitMask = thumbnailCandidate.flag;
            }
            else
            {
                resourceType = null;
            }
        }


        // The final snippet row records type, resource count, the multiple-types flag, chosen
        // resource guid and bit mask, whether or not a bitmap was drawn.
        LOG.debug("Inserting Thumbnail into DB - type=" + resourceType, null);
            // Insert the row directly into the database.
            ContentValues insertVals = new ContentValues();
            insertVals.put("note_guid", draft.getGuid());
            insertVals.put("mime_type", resourceType);
            insertVals.put("usn", 0);
            insertVals.put("has_multiple_mime_types", hasMultipleMimeTypes);
            insertVals.put("res_count", resourceCount);
            insertVals.put("res_guid", resourceGuid);
            insertVals.put("bit_mask", resourceBitMask);

            int affectedRows = account.getClockedProvider().update(ProviderUris.SnippetUris.snippetsUri,
                    insertVals,
                    "note_guid=?",
                    new String[]{draft.getGuid()});
            if (affectedRows == 0) {
                account.getClockedProvider().insert(ProviderUris.SnippetUris.snippetsUri, insertVals);
            }

        // Store bitmap in the cache
        try {
            // Only image and video types reach the cache, and the thumbnail-done broadcast is sent
            // only when storing succeeded.
            if (!TextUtils.isEmpty(resourceType) && (resourceType.startsWith("image") || resourceType.startsWith("video"))) {
                if (ProviderCacheUtils.storeThumbnailBitmap(draft.getGuid(), bitmap, account))
                {
                    Intent intent = new Intent("com.obnevio.action.THUMBNAIL_DONE");
                    intent.putExtra("note_guid", draft.getGuid());
                    intent.putExtra("usn", 0);
                    intent.putExtra("index", 0);
                    intent.putExtra("count", 1);
                    ContextExtensionsKt.sendOrderedEvernoteBroadcast(context, intent);
                }
            }
        } catch (Exception e) {
            LOG.error("Cannot write thumbnail", e);
        }
    }

    /**
     * Linked notebook version of createResource: inserts the row into the linked resources table
     * with linkedNotebookGuid and stamps that guid on each app data row as well. Image bounds and
     * file names are filled the same way, with display-name lookups for provider, shared note and
     * linked note URIs; only the last fallback catches query errors.
     */
    public String createLinkedResource(String newNoteGuid, DraftResource resource, String linkedNotebookGuid)
    {
        // Create unique resource guid
        String newResourceGuid = Evernote.generateUuid();

        ContentResolver cr = Evernote.getAppContext().getContentResolver();

        // Build resource values to be inserted
        ContentValues resourceValues = new ContentValues();
        resourceValues.put("guid", newResourceGuid);
        resourceValues.put("note_guid", newNoteGuid);
        resourceValues.put("hash", resource.hash);
        resourceValues.put("length", resource.length);
        resourceValues.put("filename", resource.fileName);
        resourceValues.put("cached", true);
        resourceValues.put("timestamp", System.currentTimeMillis());
        resourceValues.put("dirty", true);
        resourceValues.put("has_recognition", false);
        resourceValues.put("mime", resource.mime);
        resourceValues.put("width", resource.width);
        resourceValues.put("height", resource.height);
        resourceValues.put("usn", 0);
        resourceValues.put("linked_notebook_guid", linkedNotebookGuid);
        resourceValues.put("reco_cached", false);
        resourceValues.put("camera_make", resource.altText);
        resourceValues.put("camera_model", resource.linkedNotebookGuid);
        resourceValues.put("attachment", resource.active);
        putInkSignature(resourceValues, "ink_signature", resource.inkSignature);
        LOG.debug("createLinkedResource()::noteGuid=" + newNoteGuid + " mime=" + resource.mime, null);

        // Image without known bounds: read its width and height.
        if ((resource.width==0 || resource.height==0) &&
            (resource.mime != null && resource.mime.toLowerCase().startsWith("image")))
        {
            InputStream is = null;
            try
            {
                is = cr.openInputStream(resource.uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                if (options.outWidth > 0 && options.outHeight > 0)
                {
                    resourceValues.put("width", options.outWidth);
                    resourceValues.put("height", options.outHeight);
                }
            }
            catch (IOException e)
            {
                LOG.error("Unable to determine resource bounds", e);
            }
            finally
            {
                if (is != null) {
                    try { is.close(); } catch (IOException i) { }
                }
            }
        }

        if (resource.fileName==null)
        {
            UriMatcher uriMatcher;
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI("com.obnevio.oldEverTask.yinxiangprovider", "linkedresources/*/data", 1);
            // Cutting /data off gives the linked resource's row URI, e.g.
            // .../linkedresources/<guid>/data becomes .../linkedresources/<guid>.
            if (uriMatcher.match(resource.uri)>0) {
                // Look up the file name of the linked resource
                Cursor linkedResourceCursor=null;
                try
                {
                    String resourcePath = resource.uri.toString();
                    Uri linkedResourceMetaUri = Uri.parse(resourcePath.substring(0, resourcePath.lastIndexOf("/data")));
                    linkedResourceCursor =
                        account.getDataProvider().query(linkedResourceMetaUri, new String[]{"filename"},
                            null, null, null);
                    if (linkedResourceCursor!=null && linkedResourceCursor.moveToFirst()) {
                        String filename = linkedResourceCursor.getString(0);
                        resourceValues.put("filename",filename);
                    }
                } finally {
                    if (linkedResourceCursor != null) {
                        linkedResourceCursor.close();
                    }
                }
            } else if (NetworkUtils.isContentProviderUri(resource.uri)) {
                Cursor fileCursor = null;
                try {
                    fileCursor = cr.query(resource.uri, new String[] { OpenableColumns.DISPLAY_NAME },null,null,null);
                    if (fileCursor!=null && fileCursor.moveToFirst()) {
                        String displayName = fileCursor.getString(0);
                        resourceValues.put("filename", displayName);
                    }
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }
            } else if (NetworkUtils.isSharedNoteUri(resource.uri))
            {
                Cursor fileCursor = null;
                try {
                    fileCursor = cr.query(resource.uri, new String[] { OpenableColumns.DISPLAY_NAME },null,null,null);
                    if (fileCursor!=null && fileCursor.moveToFirst()) {
                        String displayName = fileCursor.getString(0);
                        resourceValues.put("filename", displayName);
                    }
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }

            }  else if (NetworkUtils.isLinkedNoteUri(resource.uri)) {
                Cursor fileCursor = null;
                try {
                    fileCursor = cr.query(resource.uri, new String[] { OpenableColumns.DISPLAY_NAME },null,null,null);
                    if (fileCursor!=null && fileCursor.moveToFirst()) {
                        String displayName = fileCursor.getString(0);
                        resourceValues.put("filename", displayName);
                    }
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }
            } else if (resource.uri.getScheme().toLowerCase().equals("file")) {
                resourceValues.put("filename", resource.uri.getLastPathSegment());
            } else {
                Cursor fileCursor = null;
                try {
                    fileCursor = cr.query(resource.uri, new String[] { OpenableColumns.DISPLAY_NAME },null,null,null);
                    if (fileCursor!=null && fileCursor.moveToFirst()) {
                        String displayName = fileCursor.getString(0);
                        resourceValues.put("filename", displayName);
                    }
                } catch (Exception e) {
                    LOG.error("createResource():: Failed to read file name.", e);
                } finally {
                    if (fileCursor != null) {
                        fileCursor.close();
                    }
                }
            }
        }

        // The row is inserted before its app data rows.
        account.getClockedProvider().insert(ProviderUris.LinkedResourceUris.linkedResourcesUri, resourceValues);

        // Persist resource App Data in the database
        if (resource.appData != null) {
            Set<String> keys = resource.appData.keySet();
            for (String key : keys) {
                ContentValues appDataValues = new ContentValues();
                appDataValues.put("guid", newResourceGuid);
                appDataValues.put("linked_notebook_guid", linkedNotebookGuid);
                appDataValues.put("key", key);
                appDataValues.put("value", resource.appData.getString(key));
                account.getClockedProvider().insert(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri, appDataValues);
            }
        }

        return newResourceGuid;
    }

	/**
	 * Applies a server-side change to this draft's note. When the old guid matches, the draft
	 * takes the new USN, and a changed guid moves the named draft folder and lock session to the
	 * new guid under both locks. Updates for other notes, and any after the draft ended, do
	 * nothing; errors are logged and not thrown.
	 */
	public void updateNote(int usn, String oldNoteGuid, String newNoteGuid) throws IOException {
		LOG.debug("updateNote()::mbIsExited=" + exited + "::mMetaInfo.guid=" + draft.getGuid() + "::old noteGuid=" + oldNoteGuid + "::newNoteGuid noteGuid=" + newNoteGuid + "::new usn=" + usn + "::current usn=" + editedUsn, null);
		String curGuid = draft.getGuid();
		try {
			DraftLockManager.getInstance().lockEditing(curGuid);
			if (exited) {
				return;
			}
			if (oldNoteGuid.equals(draft.getGuid())) {
				this.editedUsn = usn;
				if (!draft.getGuid().equals(newNoteGuid)) {
					try {
						DraftLockManager.getInstance().lockEditing(newNoteGuid);
						draft.setGuid2(newNoteGuid);
						DraftLockManager.getInstance().renameSession(oldNoteGuid, newNoteGuid);
						Objects.requireNonNull(account);
						BaseDraft.moveFileDirectory(oldNoteGuid, newNoteGuid);
						hasAppData();
						// Before initialize the content file lives in the named draft folder that
						// just moved, so its path is rebuilt; afterwards it is kept.
						if (!isSaving) {
							contentPath2 = null;
							ensureContentPath();
						}
					} finally {
						DraftLockManager.getInstance().unlockEditing(newNoteGuid);
						LOG.debug("updateNote::released lock" + newNoteGuid, null);
					}
				} else {
					hasAppData();
				}
				LOG.debug("updateNote::Guid changed", null);
				return;
			}
			LOG.debug("updateNote::Not for us", null);
			return;
		} catch (Exception e) {
			LOG.error("updateNote::error" + e.toString(), e);
			return;
		} finally {
			DraftLockManager.getInstance().unlockEditing(curGuid);
		}
	}

	/**
	 * Moves the ENML content to the note path, validating and repairing it first unless already repaired.
	 */
	protected void createEnml(Uri enmlUri, String noteFullPath, boolean repaird) throws IOException {
		String noteGuid;
		LOG.debug("createENML()::sourceENML=" + enmlUri + "::newContentPath=" + noteFullPath, null);
		noteGuid = draft.getGuid();
		try {
			DraftLockManager.getInstance().lockEditing(noteGuid);
			boolean rebuild = false;
			try {
				String path = enmlUri.getPath();
				// Already repaired input skips validation. Otherwise a repaired copy replaces the
				// source, whose original is deleted; a failed repair keeps the current target as
				// .prev, and a good one deletes an old .prev.
				if (!repaird) {
					RepairResult repair = validateAndRepairEnml(path);
					if (!TextUtils.equals(path, repair.path)) {
						File f = new File(path);
						if (f.exists()) {
							f.delete();
						}
						enmlUri = Uri.fromFile(new File(repair.path));
					}
					rebuild = repair.failed;
					if (rebuild) {
						File f = new File(noteFullPath);
						if (f.exists()) {
							f.renameTo(new File(noteFullPath + ".prev"));
						}
					} else {
						File f = new File(noteFullPath + ".prev");
						if (f.exists()) {
							f.delete();
						}
					}
				}
			} catch (Throwable t) {
				// Validation errors are logged, and the move below runs anyway.
				LOG.error(t, null);
			} finally {
				boolean isDone = false;
				String err = null;
				try {
					// Tries a move or copy first, then streams the URI through the content
					// resolver; a successful fallback clears any recorded error class.
					isDone = FileUtils.moveFileOrCopy(new File(enmlUri.getPath()), new File(noteFullPath));
				} catch (IOException ex) {
					LOG.error("move file failed with exception", ex);
					err = classifyIoError(ex);
				}
				if (!isDone) {
					try {
						// Success means more than zero bytes were copied.
						isDone = FileUtils.copyStream(this.context.getContentResolver().openInputStream(enmlUri), new File(noteFullPath)) > 0;
						if (isDone) {
							err = null;
						}
					} catch (IOException ex) {
						LOG.error("copy file failed with exception", ex);
						err = classifyIoError(ex);
					}
				}
				// Both attempts failed: the paths are logged, then the exception text names web
				// clip or ENEX sources first, then the error class. classifyIoError yields only
				// EBUSY, ENOENT or null, so every case here throws.
				if (!isDone) {
					String source = "";
					File src = null;
					try {
						source = enmlUri.getPath();
						src = new File(source);
						boolean bSrcExist = src.exists();
						if (!bSrcExist) {
							FileUtils.verifyPathExists(src);
						}
						File tgt = new File(noteFullPath);
						boolean bToExist = tgt.exists();
						if (!bToExist) {
							FileUtils.verifyPathExists(tgt);
						}
						LOG.debug("source = " + source + " tgt = " + noteFullPath + " src exists = " + bSrcExist + " tgtExists = " + bToExist, null);
					} catch (Throwable th) {
						LOG.error(th, null);
					}
					if (source.contains("clip_content")) {
						throw new IOException("createENML move failed for web clip");
					} else if (source.contains("enex")) {
						throw new IOException("createENML move failed for ENEX import");
					} else if (err == null) {
						throw new IOException("createENML move failed");
					} else if (err.equals("EBUSY")) {
						throw new IOException("createENML move failed EBUSY");
					} else if (err.equals("ENOENT")) {
						throw new IOException("createENML move failed ENOENT");
					}
				}
			}
		} finally {
			DraftLockManager.getInstance().unlockEditing(noteGuid);
		}
	}

	/**
	 * Updates this note's resource row whose hash matches the given one.
	 */
	protected synchronized void updateResourceByHash(byte[] hash, ContentValues values) {
		String hashHex = NoteStoreClientFactory.bytesToHex(hash);
		// The same isLinked() value chooses between the linked and regular resource tables. The
		// hash blob is compared as hex with lower() on both sides, so hex letter case does not
		// matter.
		if (isLinked()) {
			account.getClockedProvider().update(ProviderUris.LinkedResourceUris.linkedResourcesUri, values, "note_guid=? AND lower(hex(hash)) = lower(?)",
					new String[]{draft.getGuid(), hashHex});
		} else {
			account.getClockedProvider().update(ProviderUris.ResourceUris.resourcesUri, values, "note_guid=? AND lower(hex(hash)) = lower(?)",
					new String[]{draft.getGuid(), hashHex});
		}
	}

	/**
	 * Checks an ENML file and, when invalid, writes a repaired copy to a temp file. It returns the
	 * original path when the file is valid, missing, a directory or null, and the temp path when
	 * the repair validates. Otherwise failed is set after combineFlags gets 1 and 2 for the note
	 * state and enml_val_err is reported to the DraftSource. No error escapes.
	 */
	protected RepairResult validateAndRepairEnml(String enmlSource) {
		RepairResult result = new RepairResult();
		result.path = enmlSource;
		try {
			if (enmlSource != null) {
				File source = new File(enmlSource);
				if (source.exists() && !source.isDirectory()) {
					boolean bCorrupt = false;
					boolean bRepair = true;
					// Non-public builds follow test preferences: with either corrupt preference
					// on, the file is corrupted first and repair follows its preference; with both
					// off, repair stays on.
					if (!Evernote.isPublicBuild()) {
						bRepair = PreferenceRegistry.TestPrefs.corruptRepairEditNote.isEnabled();
						bCorrupt = PreferenceRegistry.TestPrefs.corruptEditNote.isEnabled();
						if (bCorrupt || bRepair) {
							EnmlValidator.corruptFile(enmlSource);
						} else {
							bRepair = true;
						}
					}
					if (EnmlValidator.isValidFile(source, false)) {
						return result;
					} else {
						LOG.debug("enml is not valid:" + enmlSource, null);
						if (bRepair) {
							File tmpFile = null;
							FileInputStream input = null;
							FileOutputStream output = null;
							try {
								input = new FileInputStream(enmlSource);
								tmpFile = NetworkUtils.getTempFile("temp_" + Evernote.generateUuid() + "_repair.enml", false);
								output = new FileOutputStream(tmpFile);
								BufferedOutputStream out = new BufferedOutputStream(output, 8192);
								BufferedInputStream in = new BufferedInputStream(input, 8192);
								EnmlValidator.RepairOptions options = new EnmlValidator.RepairOptions();
								options.addMissingDeclarations = true;
								options.isEnml2 = false;
								EnmlValidator.repairEnml(in, out, options);
								// Input and output are closed, synced and nulled before
								// validation, so the finally block does not close them again.
								input.close();
								input = null;
								out.flush();
								output.getFD().sync();
								output.close();
								output = null;
								// A valid repair keeps the temp file by nulling tmpFile; otherwise
								// finally deletes it.
								if (EnmlValidator.isValidFile(tmpFile, true)) {
									result.path = tmpFile.getAbsolutePath();
									tmpFile = null;
								} else {
									LOG.error("enml validation failed after repair", null);
									try {
										this.draft.setNoteStateMask(FlagBits.combineFlags(this.draft.getNoteStateMask(), 1, 2));
										autoSaver.reportError("enml_val_err", this.draft.getGuid(), this.done);
										result.failed = true;
									} catch (Throwable t) {
										LOG.error(t, null);
									}
								}
							} catch (Throwable validationError) {
								LOG.error("enml validation failed", validationError);
								try {
									this.draft.setNoteStateMask(FlagBits.combineFlags(this.draft.getNoteStateMask(), 1, 2));
									autoSaver.reportError("enml_val_err", this.draft.getGuid(), this.done);
									result.failed = true;
								} catch (Throwable t) {
									LOG.error(t, null);
								}
							} finally {
								if (input != null) {
									try {
										input.close();
									} catch (Throwable t) {
										LOG.error(t, null);
									}
								}
								if (output != null) {
									try {
										output.close();
									} catch (Throwable t) {
										LOG.error(t, null);
									}
								}
								if (tmpFile != null) {
									try {
										if (tmpFile.exists()) {
											tmpFile.delete();
										}
									} catch (Throwable t) {
										LOG.error(t, null);
									}
								}
							}
						} else {
							LOG.error("enml don't repair pref set", null);
							try {
								this.draft.setNoteStateMask(FlagBits.combineFlags(this.draft.getNoteStateMask(), 1, 2));
								autoSaver.reportError("enml_val_err", this.draft.getGuid(), this.done);
							} catch (Throwable t) {
								LOG.error(t, null);
							}
							result.failed = true;
						}
					}
				}
			}
		} catch (Throwable t) {
			LOG.error("validateAndRepairEnml", t);
		}
		return result;
	}

	/**
	 * Posts request 4 to the handler thread, or defers it while retries are pending.
	 */
	public void discard() throws IOException {
		synchronized (lock) {
			if (retryCount > 0) {
				pendingAction = 4;
			} else {
				// onReady fires on the caller's thread before the message is posted.
				if (listener != null) {
					listener.onReady(this);
				}
				saveHandler.handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * DraftListener that, once a background sync starts, listens for upload, cancel, done and
	 * error broadcasts. An upload for its guid, new or old, calls onNoteUploaded; any of the other
	 * actions calls onSyncFailed; the receiver unregisters itself after either.
	 */
	public static abstract class SaveCallbackBase implements DraftListener {

		protected Context context;
		protected String guid;

		public SaveCallbackBase(Context context, String guid) {
			this.context = context;
			this.guid = guid;
		}

		public abstract void onNoteUploaded(Intent intent);

		public abstract void onSyncFailed();

		@Override
		public void onBgSyncStarted(String guid) {
			// The guid becomes the one the sync started for, so a note that got a new guid still
			// matches.
			this.guid = guid;
			LOG.debug("SaveCallbackExtended::onBgSyncStarted registering BroadcastReceiver", null);
			IntentFilter filter = new IntentFilter("com.obnevio.action.NOTE_UPLOADED");
			filter.addAction("com.obnevio.action.SYNC_CANCELLED");
			filter.addAction("com.obnevio.action.SYNC_DONE");
			filter.addAction("com.obnevio.action.SYNC_ERROR");

			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					LOG.debug("SaveCallbackExtended::onReceive " + DiagnosticsReporter.intentToString(intent), null);
					if ("com.obnevio.action.NOTE_UPLOADED".equals(intent.getAction())) {
						// Uploads of other notes are ignored and the receiver stays registered.
						if (!ObjectsUtil.safeEquals(BaseDraft.SaveCallbackBase.this.guid, intent.getStringExtra("guid")) && !ObjectsUtil.safeEquals(BaseDraft.SaveCallbackBase.this.guid, intent.getStringExtra("old_guid"))) {
							return;
						}
						onNoteUploaded(intent);
						BaseDraft.SaveCallbackBase.this.context.unregisterReceiver(this);
						return;
					}
					// Any action other than an upload ends the wait as a failure.
					onSyncFailed();
					BaseDraft.SaveCallbackBase.this.context.unregisterReceiver(this);
				}
			}, filter);
		}
	}

	/**
	 * Finishes the draft if it was initialized, otherwise deletes its temp files, then stops the handler thread.
	 *
	 * @throws Exception When the draft cannot be released.
	 */
	protected void discard(Context context) throws Exception {
		LOG.debug("discard()::mbIsExited=" + this.exited, null);
		String curGuid = this.draft.getGuid();
		try {
			try {
				DraftLockManager.getInstance().lockEditing(curGuid);
				if (!this.exited) {
					// A draft that was initialized is finished without a sync; otherwise only its
					// temp files and lock session go and it is marked exited.
					if (this.hasDraft) {
						finishInternal(context, false, null);
					} else {
						deleteTempFiles();
						DraftLockManager.getInstance().removeSession(curGuid);
						this.exited = true;
					}
				}
			} catch (Exception e) {
				// Errors are reported and swallowed, so the unlock and looper quit below still
				// run.
				LOG.error("discardInternal()::error=" + e.toString(), e);
				ErrorReporter.reportCrash(e);
			}
		} catch (Throwable exit) {
			// Throwables that are not Exceptions still release the lock, drop the session and quit
			// the looper before being rethrown.
			DraftLockManager.getInstance().unlockEditing(curGuid);
			DraftLockManager.getInstance().removeSession(curGuid);
			try {
				this.saveHandler.handler.getLooper().quit();
			} catch (Exception e) {
				LOG.error("discard::lopper exit crashed" + e.toString(), e);
			}
			throw exit;
		}
		DraftLockManager.getInstance().unlockEditing(curGuid);
		DraftLockManager.getInstance().removeSession(curGuid);
		try {
			this.saveHandler.handler.getLooper().quit();
		} catch (Exception e) {
			LOG.error("discard::lopper exit crashed" + e.toString(), e);
		}
	}

	/**
	 * Posts request 3 to the handler thread, or defers it while retries are pending.
	 */
	public void done() throws Exception {
		synchronized (lock) {
			if (retryCount > 0) {
				pendingAction = 3;
			} else {
				if (listener != null) {
					listener.onReady(this);
				}
				saveHandler.handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Ends the draft once: rebuilds the thumbnail, deletes temp files, clears cached HTML, syncs
	 * fully when syncNeeded is set, and marks it exited. The session is removed, the guid unlocked
	 * and the looper quit on every path, so no message posted later runs.
	 */
	protected void finishInternal(Context context, boolean syncNeeded, Completion completion) throws Exception {
		LOG.debug("doneInternal()::mbIsExited=" + this.exited + "++++++++++++++++++++++++", null);
		String curGuid = this.draft.getGuid();
		this.draft.getNotebookGuid();
		try {
			DraftLockManager.getInstance().lockEditing(curGuid);
			if (!this.exited) {
				updateThumbnail(context);
				deleteTempFiles();
				ProviderCacheUtils.clearHtml(this.account, curGuid, isLinked());
				if (syncNeeded) {
					syncIfLocked(true, completion);
				}
				this.exited = true;
			}
		} finally {
			DraftLockManager.getInstance().removeSession(curGuid);
			DraftLockManager.getInstance().unlockEditing(curGuid);
			try {
				this.saveHandler.handler.getLooper().quit();
			} catch (Exception e) {
				LOG.error("discard::lopper exit crashed" + e.toString(), e);
			}
		}
	}

	@Override
	public String toString() {
		return "Draft{mDone=" + this.done + ", mMetaInfo=" + this.draft + ", mUSN=" + this.editedUsn + ", mbIsNewNote=" + this.dirty + ", mbIsSimpleRichText=" + this.editable + ", mbIsInited=" + this.hasDraft + ", isLinked()=" + isLinked() + ", mbIsExited=" + this.exited + ", mDraftPath='" + this.draftPath + '\'' + '}';
	}

	/**
	 * The base draft has no editable HTML and returns null.
	 */
	public Uri createEditableHtml(Context context) throws IOException {
		return null;
	}

	/**
	 * Returns the simple-rich-text content once, loading it first if it is not cached.
	 *
	 * @throws IllegalArgumentException If invoked when not in simple-rich-text mode.
	 */
	public String getAppData() throws IOException {
		if (!isDraftContentReady()) {
			throw new IllegalArgumentException("This method must be used only for simple rich text");
		} else if (content == null) {
			String curGuid = this.draft.getGuid();
			try {
				DraftLockManager.getInstance().lockEditing(curGuid);
				loadContent();
			} finally {
				DraftLockManager.getInstance().unlockEditing(curGuid);
			}
		}
		String contents = content;
		content = null;
		return contents;
	}

	/**
	 * Does nothing here; getAppData and loadDraft call it under the editing lock.
	 */
	public void loadContent() throws IOException {
	}

	/**
	 * Loads the draft's content and resources. Subclasses that read more than the simple content
	 * override this.
	 */
	protected void loadDraft() throws IOException {
		loadContent();
	}

	/**
	 * Tells the draft's callback that the draft has loaded.
	 */
	protected void onDraftReady() {
		if (listener != null) {
			listener.onReady(this);
		}
	}

	/**
	 * Called right before the meta info is written to the provider. Subclasses that keep more note
	 * state than the meta info write it here.
	 */
	protected void onBeforeNoteSave() {
	}

	/**
	 * Copies the draft files (not the content or resources) kept for one note guid to another.
	 */
	public static void copyDraftState(String fromGuid, String toGuid) throws FileNotFoundException {
		File source = new File(Global2.file().getNamedPath(fromGuid, false));
		if (source.isDirectory()) {
			FileUtils.copyDirContents(source, new File(Global2.file().getNamedPath(toGuid, true)));
		}
	}

	/**
	 * Opens a reader for the note's ENML content.
	 *
	 * @return Reader over the ENML content.
	 */
	/**
	 * Whether the draft holds ENML content for the rich-text composer. A draft without content
	 * opens as an empty note.
	 */
	public boolean isRichText() {
		if (content != null) {
			return true;
		}
		// Otherwise one character is read from the local content file: any character means
		// content, while end of file or an I/O error, a missing file included, means none.
		try (Reader reader = openReader(true)) {
			return reader.read() >= 0;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the draft's local content.enml when local is set, otherwise the stored note stream.
	 */
	public Reader openReader(boolean local) throws IOException {
		return openContentReader(local, false, false);
	}

	/**
	 * Opens a reader for either the note's ENML or YDoc content.
	 *
	 * @return Reader over the content.
	 */
	public Reader openContentReader(boolean local, boolean ydoc, boolean localYDoc) throws IOException {
		InputStream input;
		if (ydoc) {
			File contentFile = new File(getYDocPath(), localYDoc ? "local_content.ydoc" : "remote_content.ydoc");
			input = new FileInputStream(contentFile);
		} else if (local) {
			input = new FileInputStream(new File(getDraftPath2(), "content.enml"));
		} else {
			input = this.account.getLocalStore().openNoteStream(draft
							.getGuid(),
					isLinked());
		}
		// Buffered by 2048 characters and decoded with the default charset.
		return new BufferedReader(new InputStreamReader(input), 2048);
	}

	/**
	 * Returns the folder for content.enml and .dat files, creating it when unset or gone: the
	 * note's store path once isSaving is set, else the named draft folder. getYDocPath runs first,
	 * so the ydoc folder exists too. The lock is released on both the normal and the error path.
	 */
	public String getDraftPath2() throws IOException {
		getYDocPath();
		String curGuid = this.draft.getGuid();
		try {
			LOG.debug("getDraftPath::abt to get lock", null);
			DraftLockManager.getInstance().lockEditing(curGuid);
			if (this.draftPath == null || !new File(this.draftPath).exists()) {
				if (this.isSaving) {
					this.draftPath = this.account.getLocalStore().getNotePath2(curGuid, isLinked(), true);
				} else {
					this.draftPath = Global2.file().getNamedPath(curGuid, true);
				}
				File f = new File(this.draftPath);
				f.mkdirs();
				if (!f.isDirectory()) {
					ErrorReporter.reportCrash(new Exception("getDraftPath() Draft directory was not created!"));
					FileUtils.verifyPathExists(f);
				}
			}
		} catch (Throwable th) {
			DraftLockManager.getInstance().unlockEditing(curGuid);
			LOG.debug("getDraftPath::release lock::mDraftPath=" + this.draftPath, null);
			throw th;
		}
		DraftLockManager.getInstance().unlockEditing(curGuid);
		LOG.debug("getDraftPath::release lock::mDraftPath=" + this.draftPath, null);
		return this.draftPath;
	}
}
