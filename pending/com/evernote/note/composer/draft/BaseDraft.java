package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import app.draft.DraftLockManager;
import app.draft.DraftSource;
import app.draft.UriPair;
import com.evernote.client.Account;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.FileUtils;
import com.obnevio.oldEverTask.R;
import enml.EnmlConverter;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import logging.Logger2;

public class BaseDraft {

    public interface DraftCallback {

        void onDraftEvent(BaseDraft draft);
    }

    public interface Completion {

        void onComplete();
    }

    protected static final Logger2 LOG64 = new Logger2(BaseDraft.class.getSimpleName(), null);
    public static final int DEFAULT_VALUE = 0;

    protected Account account;
    protected final Context context;
    protected String draftPath;
    protected String contentPath;
    protected String contentPath2;

    @NonNull
    protected NoteMetaInfo draft = new NoteMetaInfo();
    private String pendingEnml;
    protected List<DraftResource> resources = null;
    protected int editedUsn = DEFAULT_VALUE;

    protected boolean dirty = false;
    protected boolean dirty2 = false;
    protected boolean hasError = true;
    protected boolean hasDraft = false;
    protected boolean isSaving = false;
    protected boolean hasPostIt = false;
    protected boolean linked = false;
    protected boolean closing = false;
    protected boolean exited = false;

    protected boolean done;

    protected String contentHash = null;
    protected String contentHash2 = null;

    protected @NonNull List<String> guidList = new ArrayList<>();
    protected int retryCount = 0;

    protected DraftCallback listener;
    protected DraftSource autoSaver = null;

    private CallbackLooperThread saveHandler = null;

    private boolean enabled = false;

    protected int pendingAction = -1;

    protected final static int OPERATION_SAVE = 1;
    protected final static int OPERATION_SAVE_FINISH = 2;
    protected final static int OPERATION_DISCARD = 4;
    protected final static int OPERATION_FORCE = 5;
    protected final static int OPERATION_SILENT = 7;

    protected final Object lock = new Object();

    /**
     * Carries an optional latch and callback with a worker message.
     */
    public static class CompletionMessage {
        CountDownLatch latch;
        Completion callback;
    }

    /**
     * Starts a worker thread that runs save, discard and finish operations in the order they are
     * posted.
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
        // The draft counts as saving from construction onward.
        this.isSaving = true;
        draft.setNotebookGuid(notebookGuid, isNotebookLinked);

        saveHandler = new CallbackLooperThread(new Handler.Callback() {

		    @Override
		    public boolean handleMessage(Message msg) {
			Completion callback = null;
			CountDownLatch latch = null;

			try {
			    final Object obj = msg.obj;
			    if (obj instanceof CompletionMessage) {
				CompletionMessage completion = (CompletionMessage) obj;

				latch = completion.latch;
				callback = completion.callback;
			    }

			    switch (msg.what) {
				case OPERATION_SAVE:
				    // A positive arg1 turns on the third flag of saveIntermediate2.
				    saveIntermediate2(context, false, msg.arg1 > 0, true, callback);
				    break;
				case OPERATION_SILENT:
				    saveDraftContent(BaseDraft.this, context, true);
				    break;
				// Code 6 is the non-silent form of OPERATION_SILENT.
				case 6:
				    saveDraftContent(BaseDraft.this, context, false);
				    break;
				case OPERATION_SAVE_FINISH:
				    saveIntermediate2(context, true, true, true, callback);
				    break;
				case OPERATION_FORCE:
				    saveIntermediate2(context, true, false, true, callback);
				    break;
				case OPERATION_DISCARD:
				    discard2(context);
				    break;
				// OPERATION_SAVE_FINISH + 1 is 3, which runs finishInternal.
				case OPERATION_SAVE_FINISH + 1:
				    finishInternal(context, true, callback);
				    break;
			    }
			} catch (Exception e) {
			    LOG64.debug("mWorkerHandler()::error=" + e.toString(), e);
			} finally {
			    // The latch is released in finally, so a caller waiting on a message is woken even
			    // when the operation throws.
			    if (latch != null) {
				latch.countDown();
			    }
			}

			return true;
		    }
		});
        saveHandler.start();

        try {
            // The constructor blocks until the worker thread's looper is ready, so messages can be
            // posted as soon as the object exists.
            while (!saveHandler.awaitReady()) {
                wait();
            }
        } catch (InterruptedException e) {
            LOG64.error("error" + e.toString(), e);
        }
    }

    private String saveContent(Context context, boolean updateResources, int resourceCount,
                               List<DraftResource> mediaList, boolean skipRemoval) throws Exception {
        UriPair sourceUris = autoSaver.getSourceUris();

        if (sourceUris == null || sourceUris.primaryUri == null) {
            if (getReminder()) {
                String contentText = autoSaver.getContentText();
                if (contentText == null) {
                    // For a reminder, null text falls back to app data and empty text is wrapped
                    // into ENML. The result feeds insertMediaHtml below.
                    contentText = getAppData();
                } else if (contentText.length() == 0) {
                    contentText = RichTextComposer.wrapEnml(contentText);
                }
                pendingEnml = contentText;
            } else {
                hasSourceUrl();
            }
        }

        ArrayList<EnmlConverter.MediaRef> resources = new ArrayList<>(resourceCount);

        if (updateResources) {
            List<DraftResource> prevList = this.resources;

            // Resources absent from the new list are removed before new ones are added, unless
            // skipRemoval is set.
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
                Resource oldResource = findMatchingResource(prevList, resource);
                if (oldResource == null) {
                    addResource2(context, resource, true);
                } else {
                    // A resource already known keeps its stored hash, so the ENML media reference
                    // still points at the existing file.
                    resource.hash = oldResource.hash;
                    // In a linked notebook, both the resource row and its app data are re-tagged
                    // with the notebook guid.
                    if (this.draft.hasNotebookGuid() && this.draft.isLinked()) {
                        ContentValues fields = new ContentValues();
                        fields.put("linked_notebook_guid", this.draft.getNotebookGuid());
                        updateResourceHash(oldResource.hash, fields);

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
            // MediaRefs follow mediaList order. They are only built when updateResources is true;
            // otherwise the list stays empty.
            this.resources = mediaList;
        }

        String filePath = draftPath + "/" + "content.enml";
        String ydocPath = contentPath + "/" + "local_content.ydoc";

        if (sourceUris != null) {
            Uri primaryUri = sourceUris.primaryUri;
            if (primaryUri != null) {
                copyUriToFile(primaryUri, filePath, false);
                Uri secondaryUri = sourceUris.secondaryUri;
                if (secondaryUri != null) {
                    copyUriToFile(secondaryUri, ydocPath, true);
                }
                // When a source URI exists, its files are copied directly. This returns early,
                // skipping the USN merge, ENML generation and the editing lock.
                return filePath;
            }
        }

        // a merge is needed when the stored USN differs from the one the edit started with
        int usnAtEdit = editedUsn;
        // A merge runs only when the stored USN was read and differs from editedUsn. For example,
        // editedUsn 12 and stored 15 merges. If the query throws, no merge happens. If no row is
        // found, the stored USN counts as 0.
        boolean mergeNeeded = false;
        boolean usnRead = false;
        int currentUsn = 0;
        Cursor usnCursor = null;
        try {
            if (getPosition()) {
                usnCursor = account.getQueryProvider().query(ProviderUris.LinkedNoteUris.linkedNoteUri,
                        new String[] {"usn"}, "guid =? ", new String[] {draft.getGuid()}, null);
            } else {
                usnCursor = account.getQueryProvider().query(ProviderUris.NoteUris.noteUri,
                        new String[] {"usn"}, "guid =? ", new String[] {draft.getGuid()}, null);
            }
            if (usnCursor != null && usnCursor.moveToFirst()) {
                currentUsn = usnCursor.getInt(0);
            }
            usnRead = true;
        } catch (Exception e) {
            LOG64.error("isNoteUSNChanged()::", e);
        } finally {
            if (usnCursor != null) {
                usnCursor.close();
            }
        }
        if (usnRead) {
            LOG64.debug("isNoteUSNChanged()::editedUSN=" + usnAtEdit + "::currentUSN=" + currentUsn, null);
            if (usnAtEdit != currentUsn) {
                LOG64.debug("isNoteUSNChanged()::Merge needed", null);
                mergeNeeded = true;
            }
        }

        if (mergeNeeded) {
            LOG64.debug("mergeResources()::start", null);
            // During a merge, media references whose hash no longer matches a stored resource of
            // this note are dropped. This keeps the merged ENML from pointing at missing data.
            if (resources.size() == 0) {
                LOG64.debug("mergeResources()::No res were added", null);
            } else {
                Cursor resourceCursor = null;
                try {
                    resourceCursor = account.getQueryProvider().query(ProviderUris.ResourceUris.resourceUri,
                            new String[] {"hash", "mime"}, "note_guid =?",
                            new String[] {draft.getGuid()}, null);
                    if (resourceCursor != null) {
                        int count = resourceCursor.getCount();
                        Iterator<EnmlConverter.MediaRef> iterator = resources.iterator();
                        while (iterator.hasNext()) {
                            EnmlConverter.MediaRef mediaRef = iterator.next();
                            boolean found = false;
                            for (int position = 0; position < count; position++) {
                                // Each reference rescans the whole cursor, so the cost is
                                // references times stored rows.
                                if (resourceCursor.moveToPosition(position)
                                        && Arrays.equals(resourceCursor.getBlob(0), mediaRef.hash)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                LOG64.debug("Removing::" + mediaRef.mime, null);
                                iterator.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG64.debug("mergeResources()::Error" + e.toString(), e);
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

            // Content is written to a "temp" sibling and only moved over content.enml after merge
            // and repair. This keeps a partly written file from replacing the last good content.
            File tempFile = new File(filePath + "temp");
            tempFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(tempFile);
            Writer writer = new BufferedWriter(new OutputStreamWriter(fos), 1024);

            File oldContentFile;
            // A non-reminder note rewrites its previous content file. A reminder builds ENML from
            // pendingEnml instead.
            if (!getReminder()) {
                oldContentFile = new File(contentPath2);
                converter.writeNoteFromFile(oldContentFile, writer, null, resources);
            } else {
                converter.insertMediaHtml(new StringReader(pendingEnml), writer, null, true, resources);
                oldContentFile = null;
            }

            // Flush, fsync and close must finish before the temp file is merged or validated,
            // because both steps reopen it by path.
            try {
                writer.flush();
                fos.getFD().sync();
                writer.close();
            } catch (final Exception e) {
                LOG64.error("writer error::" + e.toString(), e);
            }

            try {
                if (mergeNeeded) {
                    mergeRemoteContent(context, filePath + "temp");
                }

                String tempContentPath = filePath + "temp";
                try {
                    RepairResult rr = validateAndRepairEnml(tempContentPath);
                    // Repair may produce a different file. The temp file is then deleted and the
                    // repaired path is the one moved into place.
                    if (!TextUtils.equals(rr.path, tempContentPath)) {
                        File pf = new File(tempContentPath);
                        if (pf.exists()) {
                            pf.delete();
                        }
                        tempContentPath = rr.path;
                    }
                    // When repair fails, the current content.enml is kept as ".prev" before it is
                    // overwritten. On success any stale ".prev" is removed.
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
                    LOG64.error(t, null);
                }
                FileUtils.moveFile(tempContentPath, filePath);
                tempFile.delete();
            } catch (final Exception e) {
                LOG64.error("rename error::" + e.toString(), e);
            }

            // The old content file is deleted only when it is not the target path. Otherwise
            // pendingEnml is cleared.
            if (oldContentFile != null && !oldContentFile.getPath().equals(filePath)) {
                oldContentFile.delete();
            } else {
                pendingEnml = null;
            }
        } catch (final IOException e) {
            LOG64.error("Unable to create new ENML for guid::" + GUID, e);
            throw e;
        } finally {
            // The editing lock is released even when writing throws, so the note is never left
            // locked by a failed save.
            DraftLockManager.getInstance().unlockEditing2(GUID);
        }

        return filePath;
    }

    /**
     * The path to move into place after repair, and whether repair failed.
     */
    static final class RepairResult {
        String path;
        boolean failed;
    }

    // merges the remote note content into the local content file
    private void mergeRemoteContent(final Context context, final String localContentPath) {
        // Merges the remote copy of the note with the local content at localContentPath. The
        // result replaces that file in place. Errors are only logged, so the caller continues with
        // unmerged content.
        java.io.InputStream inLocal = null;
        java.io.InputStream inRemote = null;
        java.io.Reader reader2 = null;
        java.io.Reader reader1 = null;
        java.io.FileOutputStream fos = null;
        java.io.Writer writer = null;

        try {
            File localContent = new File(localContentPath);
            final File remoteContent = new File(
                    account.getLocalStore().getNotePath(draft.getGuid(),
                    getPosition(), false) + "/" + "content.enml");
            final File resultFile = new File(localContentPath + ".merge");

            inLocal = new java.io.FileInputStream(localContent);
            inRemote = new java.io.FileInputStream(remoteContent);
            // reader1 reads remote content and reader2 local; mergeNotes takes remote first, then
            // the label, then local.
            reader1 = new java.io.BufferedReader(new java.io.InputStreamReader(inRemote),
                                                 1024);
            reader2 = new java.io.BufferedReader(new java.io.InputStreamReader(inLocal), 1024);

            fos = new java.io.FileOutputStream(resultFile);
            writer = new java.io.BufferedWriter(new java.io.OutputStreamWriter(fos));

            DateFormat df = android.text.format.DateFormat.getLongDateFormat(context);
            String contentIdentifier = context.getString(R.string.merge_content);
            // The label replaces the literal "%d" in the string resource with today's long-form
            // date; no format call is used.
            String formattedText = contentIdentifier.replace("%d", df.format(new Date()));
            (new EnmlConverter()).mergeNotes(reader1, formattedText, reader2, writer);

            reader1.close();
            reader2.close();

            fos.getFD().sync();
            writer.close();

            // The merge goes to a ".merge" file and is renamed over the local file. If the rename
            // fails, the local file stays unmerged.
            final boolean successful = resultFile.renameTo(localContent);
            LOG64.info("Wrote merged content file: " + successful, null);
        } catch (final Exception e2) {
            LOG64.error("merge error::" + e2.toString(), e2);
        } finally {
            // Every stream is closed again here so an exception partway through does not leak file
            // handles. Close errors are ignored.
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
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
