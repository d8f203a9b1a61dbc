/*
 * Loads a stored note into a per-note draft folder and edits its ENML content there. The
 * constructor locks the note guid and resolves it to its current guid, then loadDraft reads
 * metadata, tags, editability, the resource list with each resource's appData, and copies the
 * stored content into the draft folder when needed. Each edit method locks the guid, streams
 * content.enml through EnmlConverter into unsaved_content.enml, and hands off to commitContent,
 * which validates, repairs and copies the result over content.enml. createEditableHtml renders the
 * draft to an HTML file for a web view, and the static copyDraftToNewNote clones a conflicting
 * note with its files and rows into a new note and marks the original deleted.
 */
package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import notes.model.ExtraDataType;
import com.evernote.Evernote;
import com.evernote.android.edam.note.repair.NoteRepairer;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.note.composer.NoteSizeUpgradeableException;
import com.evernote.note.composer.richtext.EnmlEditabilityChecker;
import com.evernote.provider.NoteOperations;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.DraftResourceLookup;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.UriFileUtils;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.util.MimeUtil;
import com.evernote.util.UpdateGuidManager;
import com.evernote.util.SystemServices;
import com.obnevio.oldEverTask.R;
import query.Converter;
import android.database.DatabaseUtils;
import app.draft.DraftSource;
import app.draft.DraftLockManager;
import app.draft.NoteMetaLoader;
import errors.NotebookNotFoundException;
import errors.NoteUnavailableException;
import logging.Logger2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import enml.Area;
import enml.ResizingRenderer;
import enml.EditorCallbacks;
import enml.EditorOptions;
import enml.EnmlConverter;
import enml.EnmlRenderer;
import xml.Editability;
import enml.HtmlWriter;
import com.evernote.note.composer.draft.NoteMetaInfo;

/**
 * Builds on BaseDraft state (draft, account, content, resources, guidList, editable, exited) and
 * on DraftLockManager locks keyed by note guid. Each editing method takes the guid lock first,
 * returns early when exited is set, and releases the lock in a finally block, keeping it across
 * the whole read-rewrite-commit cycle.
 */
public class NoteDraft extends BaseDraft
{
    protected static final Logger2 LOG = new Logger2(NoteDraft.class.getSimpleName(), null);
    /**
     * Single-column projection for personal note tags; loadDraft reads the tag name as column 0.
     */
    private static final String[] tagNameProjection = {"name"};
    /**
     * Projection for linked and business note tags, read the same way as column 0.
     */
    private static final String[] linkedTagNameProjection = {"name"};
    /**
     * Every resource row found for the hashes in the note's ENML, kept even when content is not
     * ready. Unlike resources it keeps the lookup order, and it is what the mode 1 size sum,
     * checkUploadSize, the HTML resource lookup and the hash update in replaceResource use.
     */
    private List<DraftResource> loadedResources;
    /**
     * Tag reported by the editability check when the draft content is not ready; null once the
     * source is cleared.
     */
    private String sourceName;
    /**
     * Reason code paired with sourceName; -1 for web clip sources, null when cleared.
     */
    private Integer sourceCode;
    /**
     * True when the note's linked notebook matches the account's business id; it switches the tag
     * query in loadDraft.
     */
    private boolean isBusiness;
    /**
     * Lowest acceptable note USN; values of zero or below turn the check in loadDraft off.
     */
    private int minUsn;
    /**
     * Draft mode fixed at construction; mode 1 skips the editability check and changes the
     * readiness and size rules.
     */
    private final int draftMode;
    /**
     * Square page area computed once from the display by getPageSize.
     */
    private Area pageSize;
    /**
     * Passed unchanged to NoteMetaLoader when note metadata is loaded.
     */
    private boolean linkedFlag;
    /**
     * Set when the draft content is ready or in mode 1, cleared when content is not ready or when
     * createEditableHtml resets the draft.
     */
    private boolean sourceCleared;
    /**
     * Reset to null when loadDraft discards a stale draft folder.
     */
    private String cachedHtml;


    /**
     * Mode 0 draft with no USN floor, since -1 disables the minimum USN check.
     */
    public NoteDraft(Context context, String noteGuid, String notebookGuid, boolean isLinked, DraftSource listener, Account account) throws Exception
    {
        this(context, noteGuid, notebookGuid, isLinked, 0, listener, account, -1);
    }

    /**
     * Same as above with an explicit mode; the USN floor stays -1.
     */
    public NoteDraft(Context context, String noteGuid, String notebookGuid, boolean isLinked, int mode, DraftSource listener, Account account) throws Exception
    {
        this(context, noteGuid, notebookGuid, isLinked, mode, listener, account, -1);
    }

    /**
     * Passes linkedFlag false, no guid and guidValid false on to the full constructor.
     */
    private NoteDraft(Context context, String noteGuid, String notebookGuid, boolean isLinked, int mode, DraftSource listener,
                      Account account, int minUsn) throws Exception
    {
        this(context, noteGuid, notebookGuid, isLinked, mode, listener, account, minUsn, false, null, false);
    }

    /**
     * Lock order matters: the caller's guid is locked first, then, if the service resolves it to a
     * different non-empty guid, the new one too, and both stay held while metadata, tags,
     * resources and content load. The finally block releases the new guid before the old one even
     * when loading throws.
     */
    public NoteDraft(Context context, String noteGuid, String notebookGuid, boolean isLinked, int mode, DraftSource listener,
                     Account account, int minUsn, boolean linkedFlag, String guid, boolean guidValid) throws Exception
    {
        // The base class gets the notebook guid, linked state and the optional guid with its
        // validity flag.
        super(context, notebookGuid, isLinked, false, listener, account, guid, guidValid);

        loadedResources = null;
        sourceName = null;
        sourceCode = null;

        this.minUsn = -1;
        // Example: minUsn 120 and a loaded USN of 118 make loadDraft throw
        // NoteUnavailableException; minUsn -1 skips the check.
        this.minUsn = minUsn;

        String oldGuid = noteGuid;
        String newGuid = noteGuid;
        boolean guidChanged = false;
        try
        {
            LOG.debug("DraftNewE()::abt to lock++" + oldGuid, null);
            DraftLockManager.getInstance().lock(oldGuid);
            LOG.debug("DraftNewE()::locked++", null);

            // Looks up the note's current guid for this account; an empty result or the same guid
            // keeps the caller's guid.
            newGuid = EvernoteService.resolveNoteGuid(account, oldGuid, 0);
            if (!TextUtils.isEmpty(newGuid) && !newGuid.equals(oldGuid))
            {
                LOG.info("changing the note guid to =" + newGuid, null);
                LOG.debug("DraftNewE()::abt to lock++" + newGuid, null);
                // The second lock is taken while the first is still held, so both the old and the
                // new guid are locked during loading.
                DraftLockManager.getInstance().lock(newGuid);
                LOG.debug("DraftNewE()::locked++", null);
                guidChanged = true;
            }
            else
            {
                // Resets newGuid after an empty lookup so that draft never receives an empty
                // guid.
                newGuid = oldGuid;
            }
            // The draft carries the resolved guid before loadDraft, so metadata, tags, resources
            // and draft paths all use it.
            draft.setGuid2(newGuid);
            draft.setUserId(account);

            // Set before loadDraft, which reads both draftMode and linkedFlag.
            draftMode = mode;
            this.linkedFlag = linkedFlag;
            loadDraft();
            // Reapplies the caller's notebook guid and linked state after metadata loading, so
            // they override what the loader stored.
            draft.setNotebookGuid(notebookGuid, isLinked);
            loadServiceLevel();
        }
        finally
        {
            // The new guid was only locked when it differed from the old one, so it is only
            // released then.
            if (guidChanged)
            {
                DraftLockManager.getInstance().release(newGuid);
                LOG.debug("DraftNewE()::unlocked++" + newGuid, null);
            }
            DraftLockManager.getInstance().release(oldGuid);
            LOG.debug("DraftNewE()::unlocked++" + oldGuid, null);
        }
        // Runs outside the lock block. If loading throws, the listener is never notified and
        // the draft is not marked as one of a stored note.
        onDraftReady();
        initialize();
        // the note is stored already: its saves update its row
        closing = true;
    }

    /**
     * Streams the draft's ENML through HtmlWriter into out while holding the note guid lock. An
     * XML parse error is logged and swallowed, so out may hold partial HTML and the caller still
     * finishes the file; the reader is closed and the lock dropped in every case.
     */
    private void writeHtmlNote2(Writer out, EnmlRenderer renderer, EditorOptions options)
            throws IOException {
        final String guid = this.draft.getGuid();
        Reader in = null;
        try {
            DraftLockManager.getInstance().lock(guid);
            in = openReader(true);
            new HtmlWriter(renderer, options).writeHtml(out, in);
        } catch (XmlPullParserException e) {
            LOG.error("writeHtmlNote()::error", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            DraftLockManager.getInstance().unlock(guid);
        }
    }

    /**
     * Lets a caller override the source tag that loadDraft otherwise sets from the editability
     * check.
     */
    public void setSourceName(String name)
    {
        sourceName = name;
    }

    /**
     * Overrides the reason code paired with the source tag.
     */
    public void setSourceCode(Integer code)
    {
        sourceCode = code;
    }

    /**
     * Fills the draft in a fixed order: metadata and USN check, business status, tags,
     * editability, resource hashes, resource rows with appData, ENML-ordered resources, then the
     * local content file and the in-memory content. Later steps rely on the draft guid, notebook
     * guid and readiness set by earlier ones.
     */
    @Override
    public void loadDraft() throws IOException
    {
        String notebookGuid = draft.getNotebookGuid();
        try {
            // Metadata is loaded under the notebook's update-guid lock, and editedUsn is taken
            // from the freshly loaded note.
            UpdateGuidManager.getInstance().lock(notebookGuid);
            NoteMetaLoader.loadNoteMeta(account, draft.getGuid(), isLinked(), linkedFlag, draft, true);
            draft.clearFlags();
            editedUsn = draft.getUsn();
            // Only a positive minUsn enforces the floor; the check throws before any tags,
            // resources or content are read.
            if (minUsn > 0 && editedUsn < minUsn) {
                throw new NoteUnavailableException(Evernote.getAppContext().getString(R.string.note_latest_unavailable));
            }
        } finally {
            // Unlock errors are ignored so they cannot replace an exception thrown from the try
            // block.
            try {
                UpdateGuidManager.getInstance().unlock(notebookGuid);
            } catch (Exception ex) {
                // ignore
            }
        }

        LOG.info("mUSN=" + editedUsn + " mGuid=" + draft.getGuid(), null);

        Cursor cur = null;

        try {
            // A linked note counts as business when its linked notebook row has business_id equal
            // to the account's business id; any matching row sets isBusiness, no row leaves it
            // false.
            if (isLinked()) {
                cur = account.queries().query(ProviderUris.LinkedNotebookUris.buildLinkedNotebookUri(
                        draft.getNotebookGuid()),
                        new String[]{"business_id"},
                        "business_id=?",
                        new String[]{String.valueOf(account.info().getBusinessId())}, null);
                if (cur != null && cur.moveToFirst()) {
                    isBusiness = true;
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        try {
            // Business tags are filtered by the account's business id in the linked_notebook_guid
            // column plus id_type 1; other linked notes filter by their notebook guid; personal
            // notes need no filter.
            if (isBusiness) {
                cur = account.queries().query(Uri.withAppendedPath(ProviderUris.LinkedNoteUris.daldaRoUri, draft.getGuid() + "/tags"),
                        linkedTagNameProjection,
                        "linked_notebook_guid=? AND id_type=?",
                        new String[]{String.valueOf(account.info().getBusinessId()), String.valueOf(1)},
                        null);
            } else if (isLinked()) {
                cur = account.queries().query(Uri.withAppendedPath(ProviderUris.LinkedNoteUris.daldaRoUri, draft.getGuid() + "/tags"),
                        linkedTagNameProjection,
                        "linked_notebook_guid=?",
                        new String[]{draft.getNotebookGuid()},
                        null);
            } else {
                cur = account.queries().query(Uri.withAppendedPath(ProviderUris.NoteUris.notesUri, draft.getGuid() + "/tags"),
                        tagNameProjection, null, null, null);
            }

            // Tag names are appended to guidList without clearing it first, so calling this method
            // again would duplicate the names.
            if (cur != null && cur.moveToFirst()) {
                for (; !cur.isAfterLast(); cur.moveToNext()) {
                    guidList.add(cur.getString(0));
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        Reader r = null;
        try {
            EnmlConverter cr = new EnmlConverter();
            // mode 1 is the editable html draft mode
            if (draftMode == 1) {
                // Mode 1 never opens the content here: the draft is marked non-editable with its
                // source cleared, so no source tag or code is recorded.
                editable = false;
                sourceCleared = true;
            } else {
                r = openReader(false);
                Editability.EditabilityResult info = new Editability.EditabilityResult();
                // Web clip sources are marked non-editable without parsing, with reason -1 and a
                // fixed tag.
                if ("web.clip".equals(draft.getSource())) {
                    editable = false;
                    info.reason = -1;
                    info.tag = "web.clip source";
                } else {
                    // The checker reads the ENML through r and fills info with a reason and tag.
                    editable = EnmlEditabilityChecker.isEditable(r, info);
                }

                // When content is not ready the editability result is kept for getSourceName and
                // getSourceCode; otherwise both are nulled.
                if (!isDraftContentReady()) {
                    sourceName = info.tag;
                    sourceCode = info.reason;
                    sourceCleared = false;
                } else {
                    sourceCleared = true;
                    sourceName = null;
                    sourceCode = null;
                }
                // The reader is closed here because the next step opens a fresh one from the start
                // of the content.
                try {
                    r.close();
                    r = null;
                } catch (Exception ignore) {
                    // no need to continue processing
                }
            }

            r = openReader(false);
            // Collects the media hashes referenced by the ENML, in the order used below to build
            // resources.
            List<String> resIds = cr.extractMediaHashes(r);
            try {
                r.close();
                r = null;
            } catch (Exception ignore) {
                // no need to continue processing
            }

            // Pre-load the list of resources
            loadedResources = DraftResourceLookup.loadDraftResources(account, draft.getGuid(), isLinked(),
                    resIds, new Converter<DraftResource>() {
                        @Override
                        @Nullable
                        public DraftResource convert(@NonNull Cursor cursor) {
                            // Each cursor row becomes a DraftResource that records whether the
                            // note is linked.
                            return new DraftResource(cursor, isLinked());
                        }
                    });

            // Keyed by hex hash and filled only when content is ready, so resources stays empty
            // otherwise.
            Map<String, DraftResource> resourceMap = new HashMap<String, DraftResource>();
            for (DraftResource resource : loadedResources) {
                String hash = resource.getHashHex();
                if (isDraftContentReady()) {
                    // Gives each resource a content URI built from the user id, linked state, note
                    // guid and hash.
                    resource.setUri(ProviderUris.ResourceUriFactory.buildNoteResourceUri(account.getUserId(), isLinked(), draft.getGuid(), hash));
                    resourceMap.put(hash, resource);
                }

                try {
                    // Reads each resource's appData key/value rows; linked resources are also
                    // filtered by the notebook guid.
                    cur = isLinked() ? account.queries().query(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                            new String[]{"key", "value"}, "guid=? AND linked_notebook_guid=?",
                            new String[]{resource.guid,
                                draft.getNotebookGuid()}, null) : account.queries().query(ProviderUris.ResourceAppDataUris.resourceAppDataUri,
                            new String[]{"key", "value"}, "guid=?",
                            new String[]{resource.guid},
                            null);

                    if (cur != null && cur.moveToFirst()) {
                        Bundle b = new Bundle();
                        for (; !cur.isAfterLast(); cur.moveToNext()) {
                            b.putString(cur.getString(0), cur.getString(1));
                        }
                        // Replaces appData only when rows exist, so a resource with none keeps
                        // whatever appData it already had.
                        resource.appData = b;
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                        cur = null;
                    }
                }
            }

            resources = new ArrayList<DraftResource>();
            // resources follows the order in which hashes appear in the ENML. A hash with no
            // loaded resource is skipped, and a repeated hash adds the same resource twice.
            if (isDraftContentReady() && !resourceMap.isEmpty() && !resIds.isEmpty()) {
                Iterator<String> it = resIds.iterator();
                while (it.hasNext()) {
                    DraftResource resource = resourceMap.get(it.next());
                    if (resource != null) {
                        resources.add(resource);
                    }
                }
            }

            String folder = getDraftPath2();                 // Check to see if we've already loaded the content
            File contentFile = new File(folder, "content.enml");
            // An existing content file is discarded only when the note is not dirty and its guid
            // is not reported locked; a fresh copy is then taken below. A dirty or locked note
            // keeps the old file, and any error during the check is logged and also keeps it.
            if (contentFile.exists()) {
                try {
                    boolean isDirty = account.notes().isNoteDirty(draft.getGuid(), isLinked());
                    boolean acquired = DraftLockManager.getInstance().isLocked(draft.getGuid());
                    if (!isDirty && !acquired) {
                        FileUtils.deleteRecursivelyByPath(folder);                    // Clean the folder
                        cachedHtml = null;
                        // Rebuilt from getDraftPath2 after the folder is removed, so the existence
                        // check below sees no file and copies again.
                        contentFile = new File(getDraftPath2(), "content.enml");
                    }
                } catch (Throwable e) {
                    LOG.error(e, null);
                }
            }

            if (!contentFile.exists()) {
                // Copies the stored note stream into the draft folder when no content file is
                // present.
                FileUtils.copyStreamToFile(account.getLocalStore().openNoteStream(draft.getGuid(), isLinked()),
                        new File(getDraftPath2() + "/content.enml"));
            }
            // Reads the whole content file in 2048-character chunks; a read of 0 characters
            // appends nothing and -1 ends the loop.
            if (isDraftContentReady()) {
                r = openReader(false);
                char[] buf = new char[2048];
                StringBuilder noteText = new StringBuilder("");
                for (; ; ) {
                    int amt = r.read(buf);
                    if (amt < 0) {
                        break;
                    } else if (amt > 0) {
                        noteText.append(buf, 0, amt);
                    }
                }
                content = noteText.toString();
            } else {
                // When content is not ready nothing is held in memory: content is null and
                // resources is emptied.
                content = null;
                resources.clear();
                hasAppData();
            }
        } finally {
            try {
                if (r != null) {
                    r.close();
                }
            } catch (Exception ignore) {
                // no need to continue processing
            }
        }
    }

    /**
     * In mode 1 readiness follows the editable flag, which loadDraft sets false in that mode;
     * other modes use the base class rule.
     */
    @Override
    public boolean isDraftContentReady() {
        // mode 1 is the editable html draft mode
        if (draftMode == 1) {
            return editable;
        }
        return super.isDraftContentReady();
    }

    /**
     * Inserts a media reference for resource at the end of the note's ENML and registers the
     * resource. The hash is computed from the URI's bytes and the MIME type detected only when
     * missing. Both streams are closed before addResource2 and commitContent so the unsaved file
     * is complete when it is copied. Returns without change when the draft has exited.
     */
    public void appendResource(Context context, DraftResource resource) throws Exception {
        String guid = draft.getGuid();
        LOG.debug("appendResource::CRT::abt to get lock", null);
        Writer unsaved = null;
        Reader r = null;
        try {
            DraftLockManager.getInstance().lock(guid);
            LOG.debug("appendResource::CRT::got lock", null);
            if (exited) return;

            // Reads the current content while writing the rewritten ENML to unsaved_content.enml
            // through two buffer layers.
            r = new BufferedReader(openReader(true), 1024);
            unsaved = new BufferedWriter(createUnsavedWriter(), 1024);
            EnmlConverter cic = new EnmlConverter();
            if (resource.hash == null) {
                resource.hash = NoteStoreClientFactory.hash(UriFileUtils.readUriBytes(guid, context, resource.uri));
            }
            if (TextUtils.isEmpty(resource.mime)) {
                resource.mime = MimeUtil.getMimeType(resource.uri, context);
            }
            EnmlConverter.MediaRef res = new EnmlConverter.MediaRef(resource.hash, resource.mime);
            cic.appendMediaToNote(r, unsaved, res);
            unsaved.flush();
            unsaved.close();
            unsaved = null;
            r.close();
            r = null;                         // We don't want to do this twice
            addResource2(context, resource, true);
            commitContent();
        } finally {
            // Closes anything left open when an earlier step threw; the lock is always released
            // last.
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    // no need to continue processing
                }
            }
            if (unsaved != null) {
                try {
                    unsaved.close();
                } catch (IOException e) {
                    // no need to continue processing
                }
            }
            DraftLockManager.getInstance().unlock(guid);
            LOG.debug("appendResource::CRT::released lock", null);
        }
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public Integer getSourceCode()
    {
        return sourceCode;
    }

    /** returns the total resource and note bytes in the current draft. returns -1 if the note guid is empty **/
    public long getTotalResourceSize() throws Exception
    {
        LOG.debug("getTotalResourceSizeInDraft", null);

        // The lock is taken before the empty-guid check, and finally releases it on both return
        // paths.
        String guid = draft.getGuid();
        try
        {
            LOG.debug("saveComplexRichText::CRT::abt to get lock", null);
            DraftLockManager.getInstance().lock(guid);
            LOG.debug("saveComplexRichText::CRT::got lock", null);

            if (TextUtils.isEmpty(guid))
            {
                return -1;
            }

            // Starts from the note size in draft metadata and adds each resource length; e.g. 5000
            // plus resources of 2000 and 3000 gives 10000.
            long size = draft.getSize();
            // mode 1 is the editable html draft mode
            if (draftMode == 1)
            {
                // Mode 1 sums loadedResources; in that mode loadDraft leaves resources empty.
                for(Resource resource : loadedResources)
                {
                    size += resource.length;
                }
            }
            else
            {
                for(DraftResource resource : resources)
                {
                    size += resource.length;
                }
            }

            return size;
        }
        finally
        {
            DraftLockManager.getInstance().unlock(guid);
        }
    }

    /**
     * Renders the draft into note-editable.html in the draft folder and returns its file URI. When
     * content is ready it first drops in-memory content and resources and marks the draft
     * non-editable. The file is overwritten on each call and holds the style resource, the
     * rendered note, then closing body and html tags.
     */
    @Override
    public synchronized Uri createEditableHtml(Context context) throws IOException {
        if (isDraftContentReady()) {
            // reset the content and resource to reloading them
            editable = false;
            sourceCleared = false;
            content = null;
            resources.clear();
            hasAppData();
        }

        // Images are sized to the page area and looked up among loadedResources, which stay filled
        // even after resources was cleared.
        ResizingRenderer writer = new ResizingRenderer(true, getPageSize(),
                new com.evernote.android.edam.ResourceLookup(context, loadedResources,
                        isLinked(), account));

        // The same localized placeholder string is passed as both editor option strings.
        String inputText = context.getString(R.string.insert_text_html_editor);
        EditorOptions options = new EditorOptions(inputText, inputText);
        options.callbacks = new EditorCallbacks();

        FileWriter out = null;
        File file = new File(getDraftPath2(), "note-editable.html");
        try {
            // FileWriter truncates any earlier HTML file at this path.
            out = new FileWriter(file);
            // Style file for web view.
            out.write(FileUtils.readRawResource(context, R.raw.note_style_editable).toString());
            writeHtmlNote2(out, writer, options);
            out.write("</body></html>");
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Computes once the smaller screen side in density-independent pixels minus 10, used as both
     * width and height. Example: 1080x1920 pixels at density 3.0 gives 360 - 10 = 350, so
     * Area(350, 350).
     */
    private Area getPageSize() {
        if (pageSize == null) {
            WindowManager windowManager = SystemServices.getWindowManager(context);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int minSize = (int) (Math.min(size.x, size.y) / metrics.density) - 10;
            pageSize = new Area(minSize, minSize);
        }

        return pageSize;
    }

    /**
     * Applies checked states from the map to the note's to-do items through EnmlConverter and
     * commits the rewritten ENML under the guid lock. Any failure is logged and rethrown after
     * both streams are closed. Returns without change when the draft has exited.
     */
    public void replaceChecklists(Map<Integer, Boolean> checklists) throws Exception
    {
        String guid = draft.getGuid();
        try
        {
            LOG.debug("replaceChecklists::CRT::abt to get lock", null);
            DraftLockManager.getInstance().lock(guid);
            LOG.debug("replaceChecklists::CRT::got lock", null);
            if (exited) return;

            BufferedReader r = null;
            BufferedWriter unsaved = null;
            try
            {
                r = new BufferedReader(openReader(true), 1024);
                unsaved = new BufferedWriter(createUnsavedWriter(), 1024);
                EnmlConverter cic = new EnmlConverter();
                cic.applyToDoStates(checklists, unsaved, r);
                unsaved.flush();
                // Both streams are closed before commitContent so the unsaved file is flushed and
                // released when it is copied.
                r.close();
                r = null;                         // We don't want to do this twice
                unsaved.close();
                unsaved = null;
                commitContent();
            }
            catch(Throwable e)
            {
                LOG.error(e.toString() + " ", e);
                throw e;
            }
            finally
            {
                try
                {
                    if (r != null) r.close();
                }
                catch (IOException ignored)
                { }
                try
                {
                    if (unsaved != null) unsaved.close();
                }
                catch (IOException ignored)
                { }
            }
        }
        finally
        {
            DraftLockManager.getInstance().unlock(guid);
            LOG.debug("replaceChecklists::CRT::released lock", null);
        }
    }

    /**
     * Throws IOException when the old resource's hash is not among loadedResources or the new size
     * cannot be measured. When the new file is larger, it adds the growth to the current total and
     * compares with the account maximum, throwing NoteSizeUpgradeableException when the account
     * can upgrade and NoteSizeLimitException otherwise. A same-size or smaller file passes without
     * checking the total.
     */
    private void checkUploadSize(DraftResource oldResource, DraftResource newResource, AccountInfo2 info) throws Exception
    {
        long oldfileSize = -1;
        for(DraftResource resource : loadedResources){
            if(Arrays.equals(resource.hash, oldResource.hash)){
                oldfileSize = resource.length;
                break;
            }
        }
        if(oldfileSize < 0){
            //Unable to find resource to be replaced!!
            throw new IOException();
        }

        long newFileSize;
        try{
            String newFileStr = newResource.uri.toString();
            if(newFileStr.indexOf("file:/") != -1){
                newFileStr = newFileStr.substring(7);
            }
            File newFile = new File(newFileStr);
            newFileSize = newFile.isFile() ? newFile.length() : UriFileUtils.readUriBytes(draft.getGuid(), context, newResource.uri).length;
        } catch(Exception e){
            throw new IOException();
        }
        if(newFileSize < 0){
            //unable to measure new resource byte size
            throw new IOException();
        }


        // Example: old 1,000,000 bytes and new 1,500,000 bytes give a delta of 500,000; with a
        // current total of 24,800,000 and a maximum of 25,000,000, the required 25,300,000 exceeds
        // it and an exception is thrown.
        long sizeDelta = newFileSize - oldfileSize;
        if(sizeDelta <= 0){
            //no need to check note size limit
            return;
        }

        long currentNoteSize = getTotalResourceSize();
        boolean isPremium = info.canUpgrade();
        long maxNoteSize = info.getNoteSizeMax();
        String metric = "current notesize:" + currentNoteSize
            + " required:" + (currentNoteSize + sizeDelta)
            + " maxAllowed:" + maxNoteSize
            + " upgradeable:" + isPremium;

        // A total exactly equal to the maximum still passes; only a strictly larger total throws.
        if(maxNoteSize < currentNoteSize+sizeDelta){
            if(isPremium){
                throw new NoteSizeUpgradeableException(metric);
            } else{
                throw new NoteSizeLimitException(metric);
            }
        }
    }

    /**
     * @param oldRes existing resource in draft to be replaced
     * @param toReplace instantiated resource with intended file uri as result of replacement
     * @return resulting destination uri of the resource once replaced in draft note,
     *         Null if the draft note has been exited
     * @throws Exception
     */
    public String replaceResource(Context context, DraftResource oldRes, DraftResource toReplace, AccountInfo2 info) throws Exception
    {
        String guid = draft.getGuid();

        LOG.debug("replaceResource::CRT::abt to get lock", null);
        Reader r = null;
        Writer unsaved = null;
        try
        {
            // The size check runs under the lock and before any hash or file work, so an oversize
            // replacement leaves the note untouched.
            DraftLockManager.getInstance().lock(guid);
            LOG.debug("replaceResource::CRT::got lock", null);
            if (exited) return null;

            LOG.debug("checking valid upload size...", null);
            //Check size limit
            checkUploadSize(oldRes, toReplace, info);
            LOG.debug("okay, valid size, continuing to try to swap resources", null);

            // Missing hashes are computed from the URIs' bytes so the two resources can be
            // compared.
            if (oldRes.hash == null)
            {
                oldRes.hash = NoteStoreClientFactory.hash(UriFileUtils.readUriBytes(guid, context, oldRes.uri));
            }
            if (toReplace.hash == null)
            {
                toReplace.hash = NoteStoreClientFactory.hash(UriFileUtils.readUriBytes(guid, context, toReplace.uri));
            }
            // Identical hashes skip the rewrite entirely, but the resource URI is still returned.
            if (!Arrays.equals(oldRes.hash, toReplace.hash))
            {
                r = new BufferedReader(openReader(true), 1024);
                unsaved = new BufferedWriter(createUnsavedWriter(), 1024);
                EnmlConverter cic = new EnmlConverter();
                String oldHash = NoteStoreClientFactory.bytesToHex(oldRes.hash);
                if (TextUtils.isEmpty(toReplace.mime))
                {
                    toReplace.mime = MimeUtil.getMimeType(toReplace.uri, context);
                }
                EnmlConverter.MediaRef res = new EnmlConverter.MediaRef(toReplace.hash, toReplace.mime);
                // Media references carrying the old hex hash are pointed at the new hash and MIME
                // type.
                cic.replaceMediaByHash(r, unsaved, oldHash, res);
                unsaved.flush();
                unsaved.close();
                unsaved = null;
                r.close();
                r = null;
                // The removed resource's row values are kept and, when any exist, applied to the
                // new resource by its hash.
                ContentValues resourceValues = removeResource2(oldRes, true, true);
                addResource2(context, toReplace, true);
                if (resourceValues.size() > 0)
                {
                    updateResourceByHash(toReplace.hash, resourceValues);
                }
                // Entries in loadedResources with the old hash take the new hash, so later size
                // checks and HTML lookups find them.
                Iterator<DraftResource> it = loadedResources.iterator();
                while (it.hasNext())
                {
                    DraftResource up = it.next();
                    if (Arrays.equals(up.hash, oldRes.hash))
                    {
                        up.hash = toReplace.hash;
                    }
                }
                if (content != null)
                {
                    String newHash = NoteStoreClientFactory.bytesToHex(toReplace.hash);
                    // Only quoted occurrences of the old hash are replaced in the in-memory ENML;
                    // hex digits carry no regex meaning, so replaceAll matches them literally.
                    content = content.replaceAll("\"" + oldHash + "\"", "\"" + newHash + "\"");
                }
                commitContent();
            }
            // Builds a string URI of the form base/guid/resources/hexhash under the linked or
            // personal note base.
            return (isLinked() ? ProviderUris.LinkedNoteUris.daldaRoUri : ProviderUris.NoteUris.notesUri) + "/" + guid + "/resources/" + toReplace.getHashHex();
        }
        finally
        {
            if (r != null)
            {
                try
                {
                    r.close();
                }
                catch (IOException ignored)
                {
                    // no need to continue processing
                }
            }
            if (unsaved != null)
            {
                try
                {
                    unsaved.close();
                }
                catch (IOException ignored)
                {
                    // no need to continue processing
                }
            }
            DraftLockManager.getInstance().unlock(guid);
            LOG.debug("replaceResource::CRT::released lock", null);
        }
    }

    /**
     * Passes type and the text lines to EnmlConverter.replaceWithLines, commits the result, and
     * returns the URI of freshly rendered editable HTML, or null when the draft has exited.
     * Failures are logged and rethrown after both streams are closed.
     */
    public Uri saveComplexRichText2(Context context, String[] text, int type) throws Exception
    {
        LOG.debug("saveComplexRichText()::index=" + type + "::mbIsExited=" + exited, null);

        String guid = draft.getGuid();
        try
        {
            LOG.debug("saveComplexRichText::CRT::abt to get lock", null);
            DraftLockManager.getInstance().lock(guid);
            LOG.debug("saveComplexRichText::CRT::got lock", null);
            if (exited) return null;

            BufferedReader r = null;
            BufferedWriter unsaved = null;
            try
            {
                r = new BufferedReader(openReader(true), 1024);
                unsaved = new BufferedWriter(createUnsavedWriter(), 1024);

                EnmlConverter cic = new EnmlConverter();
                cic.replaceWithLines(type, text, unsaved, r);
                unsaved.flush();
                r.close();
                r = null;                           // So we don't end up doing this twice
                unsaved.close();
                unsaved = null;
                commitContent();
                // Reset resources holders and update the editable contents
                hasAppData();

                // Renders the HTML after the commit while the guid lock is still held.
                return createEditableHtml(context);
            }
            catch (Throwable e)
            {
                LOG.error(e.toString() + " ", e);
                throw e;
            }
            finally
            {
                try
                {
                    if (r != null)
                    {
                        r.close();
                    }
                }
                catch (IOException ignored)
                {
                }

                try
                {
                    if (unsaved != null)
                    {
                        unsaved.close();
                    }
                }
                catch (IOException ignored)
                {
                }
            }
        }
        finally
        {
            DraftLockManager.getInstance().unlock(guid);
            LOG.debug("saveComplexRichText::CRT::released lock", null);
        }
    }

    /**
     * Promotes unsaved_content.enml to content.enml. The unsaved file is first validated and
     * repaired; a repair that writes elsewhere deletes the unsaved file and uses that path
     * instead. On failure the current content.enml is kept as content.enml.prev and the note state
     * mask is updated, otherwise an old .prev file is removed. Errors in this step are logged and
     * the copy still runs.
     */
    private void commitContent() throws IOException
    {
        String finalPath = getDraftPath2() + "/content.enml";
        String unsavedPath = getDraftPath2() + "/unsaved_content.enml";

        try {
            RepairResult fr = validateAndRepairEnml(unsavedPath);
            if (!TextUtils.equals(fr.path, unsavedPath)) {
                File unsaved = new File(unsavedPath);
                if (unsaved.exists()) {
                    unsaved.delete();
                }
                unsavedPath = fr.path;
            }
            if (fr.failed) {
                File finalFile = new File(finalPath);
                if (finalFile.exists()) {
                    finalFile.renameTo(new File(finalPath + ".prev"));
                }
                account.notes().updateNoteStateMask(draft.getGuid(), isLinked(), 1, 0);
            } else {
                File prev = new File(finalPath + ".prev");
                if (prev.exists()) {
                    prev.delete();
                }
            }
        } catch (Throwable e) {
            LOG.error(e, null);
        }

        // Commit!
        new File(finalPath).delete();
        // The old content file is deleted first, then the chosen unsaved or repaired file is
        // copied over it and removed.
        FileUtils.copyFileByPath(unsavedPath, finalPath);
        new File(unsavedPath).delete();
        // When isSnoteOrQmemo is false and the note's total size is under the account maximum, the
        // state mask is updated with arguments 0 and 4; linked notes pass their notebook guid to
        // the size lookup, and errors here are only logged.
        if (!draft.getContentClass().isSnoteOrQmemo()
                && account.notes().getTotalNoteSize2(draft.getGuid(),
                isLinked()
                        ? draft.getNotebookGuid()
                        : null) < account.info().getNoteSizeMax()) {
            try {
                account.notes().updateNoteStateMask(draft.getGuid(), isLinked(), 0, 4);
            } catch (Throwable e) {
                LOG.error(e, null);
            }
        }
    }

    /**
     * Opens unsaved_content.enml in the draft folder for writing, truncating any earlier copy,
     * with the platform default charset.
     */
    private Writer createUnsavedWriter() throws IOException
    {
        String filePath = getDraftPath2() + "/unsaved_content.enml";
        File f = new File(filePath);
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)), 8192);
    }

    /**
     * Copies a draft as a conflict note into a new note in their account.
     *
     * @param context      application context needed for construction of friendly titles
     * @param account     account to copy against
     * @param guid         guid of note that has a draft open
     * @param notebookGuid linked notebook guid of the note, used when the note is linked
     * @param isLinked     whether the note is in a linked notebook
     * @return the new note guid that was made
     * @throws java.io.IOException if the note or the copied content could not be found
     */
    public static String copyDraftToNewNote(Context context, Account mAccount, String guid, String notebookGuid, boolean isLinked) throws IOException {
        LOG.verbose("CopyDraftToNewNote()::+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        LOG.verbose("CopyDraftToNewNote()::noteGuid=" + guid + "::notebookGuid=" + notebookGuid + "::isLinked=" + isLinked);

        // The conflict event is labelled by business, shared or plain note; any tracker failure is
        // only logged.
        try {
            if (isLinked) {
                com.evernote.client.tracker.Tracker2.trackEvent("note","merge_conflict",mAccount.notes().isBusinessLinkedNote(guid)?
                        "note_business_notelocking" :
                        "note_notelocking");
            } else {
                com.evernote.client.tracker.Tracker2.trackEvent("note","merge_conflict",mAccount.notes().isNoteShared(guid, false) ?
                        "note_notelocking" :
                        "note");
            }
        } catch (Throwable t) {
            LOG.error("error sending tracker event", t);
        }

        // Both the source guid and a fresh UUID are locked for the whole copy and unlocked in the
        // outer finally.
        final String newGuid = Evernote.generateUuid();
        try {
            // lock both guids
            DraftLockManager.getInstance().lockBoth(guid, newGuid);

            // Create new note
            ContentValues vals = new ContentValues();
            Cursor cur = null;
            String baseTitle;
            String notestoreTitle = null;

            try {
                // The source row is read into vals, which becomes the base of the new note row.
                cur = isLinked ? mAccount.queries().query(Uri.withAppendedPath(ProviderUris.LinkedNoteUris.daldaRoUri, guid),
                        null,
                        "linked_notebook_guid=?",
                        new String[]{notebookGuid},
                        null) : mAccount.queries().query(Uri.withAppendedPath(ProviderUris.NoteUris.notesUri, guid),
                        null, null, null, null);

                if (cur != null && cur.moveToFirst()) {
                    DatabaseUtils.cursorRowToContentValues(cur, vals);
                    cur.close();
                    cur = null;
                } else {
                    throw new IOException("CopyDraftToNewNote()::note not found");
                }
                // oldDraft is the source note's stored path and newDraft its draft path; the draft
                // path is deleted once the copy is done.
                String oldDraft = mAccount.getLocalStore().getNotePath2(guid, isLinked, false);
                String newDraft = mAccount.getLocalStore().getDraftPath(guid, isLinked, false);
                // An empty title falls back to the untitled string before the conflict prefix and
                // a space are added.
                baseTitle = vals.getAsString("title");
                if (TextUtils.isEmpty(baseTitle)) {
                    baseTitle = context.getString(R.string.untitled_note);
                }
                notestoreTitle = context.getString(R.string.note_conflict_title) + " " + baseTitle;
                Integer restrictionsInt = vals.getAsInteger("note_restrictions");
                // Any nonzero note_restrictions value counts as a copy restriction; null counts as
                // none.
                boolean hasCopyRestriction = restrictionsInt != null && restrictionsInt != 0;
                boolean canWriteToLinkedNb = true;
                try {
                    // A linked notebook reported as not writable keeps the copy out of it.
                    if (isLinked && mAccount.notebooks().isWritableNotebook(notebookGuid) == false) {
                        canWriteToLinkedNb = false;
                    }
                } catch (NotebookNotFoundException e) {
                    // A linked notebook that is gone cannot take the copy either.
                    canWriteToLinkedNb = false;
                }

                // wasLinked keeps the source's linked state for reading its rows, while isLinked
                // may switch to false and then decides where the copy is written.
                boolean wasLinked = isLinked;
                //Need to take care of the note.restriction field
                if (!canWriteToLinkedNb || hasCopyRestriction) {

                    // A restricted or unwritable source sends the copy to the account's default
                    // personal notebook, dropping the linked notebook guid and resetting the
                    // restrictions.
                    if (isLinked) {
                        vals.remove("linked_notebook_guid");
                        isLinked = false;
                    }
                    String defaultNb = mAccount.info().getDefaultNotebookGuid();

                    //check if the default nb has share records
                    boolean hasNoShares;
                    try {
                        try (Cursor shares = mAccount.getDatabase().getReadableDatabase().query("shared_nb",
                                new String[]{"notebook_guid"}, "notebook_guid=?", new String[]{defaultNb}, null, null, null)) {
                            // No share row for the default notebook, a null cursor or a failed
                            // query all count as unshared.
                            hasNoShares = shares == null || !shares.moveToFirst();
                        }
                    } catch (Exception e) {
                        LOG.error("Failed to query default notebook share status", e);
                        hasNoShares = true;
                    }

                    //default nb is shared, check if we can add the creating new note in it
                    String validNotebook;
                    if (hasNoShares) {
                        validNotebook = defaultNb;
                    } else {
                        // The default notebook has shares and no other notebook is looked up, so
                        // the fallback below keeps the default.
                        validNotebook = null;
                    }
                    // Either way defaultNb is used; the shared case only logs a warning and
                    // reports a non-fatal crash.
                    if (validNotebook != null) {
                        defaultNb = validNotebook;
                    } else {
                        LOG.warn("failed to find a good notebook to add conflict note... adding to default notebook");
                        ErrorReporter.reportCrash(new IllegalStateException("failed to find a good notebook to add conflict note... adding to default notebook"));
                    }

                    vals.put("notebook_guid", defaultNb);
                    vals.put("note_restrictions", 0);

                }

                // The new draft directory is taken for the new guid under the target's linked
                // state.
                final String newDraftDirectory = mAccount.getLocalStore().getDraftPath(newGuid, isLinked, true);
                // Copy media
                final File drafts = new File(newDraft);
                File newDir = new File(newDraftDirectory);
                // From the source note folder only .dat files and content.enml are copied.
                FileUtils.copyDirectoryFiltered(new File(oldDraft), new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return !TextUtils.isEmpty(filename) && (filename.endsWith(".dat") || filename.equalsIgnoreCase("content.enml"));
                    }
                }, false, newDir);

                // Copy the other draft files except n1.json
                if (drafts.exists() && drafts.isDirectory()) {
                    // Then every draft file except n1.json is copied into the same new directory,
                    // after the note folder's files.
                    FileUtils.copyDirectoryFiltered(drafts, new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return !TextUtils.isEmpty(filename) && !filename.equalsIgnoreCase("n1.json");
                        }
                    }, false, newDir);
                }
                // Draft state kept by BaseDraft for the old guid is copied to the new guid.
                BaseDraft.copyDraftState(guid, newGuid);

                long contentLength = FileUtils.getFileSize(newDraftDirectory + "/content.enml");
                byte[] hash = FileUtils.computeMd5(new File(newDraftDirectory + "/content.enml"), new byte[8192], null, false);
                // An empty or unhashable content.enml aborts with IOException before any row is
                // inserted.
                if (contentLength == 0 || hash == null) {
                    throw new IOException();
                }

                // The new row gets the conflict title, the new guid, dirty set, USN 0, fresh
                // created and updated times, a reset share date when present, and the copied
                // content's length and MD5 hash; conflict_guid points back to the source in both
                // branches.
                vals.put("title", notestoreTitle);
                vals.put("guid", newGuid);
                vals.put("dirty", true);
                if (isLinked) {
                    vals.put("conflict_guid", guid);
                } else {
                    vals.put("conflict_guid", guid);
                }
                vals.put("usn", 0);
                vals.put("created", System.currentTimeMillis());
                vals.put("updated", System.currentTimeMillis());
                if (vals.containsKey("note_share_date")) {
                    vals.put("note_share_date", 0);
                }
                vals.put("content_length", contentLength);
                vals.put("content_hash", hash);


                Uri uri;
                String notebookUri = null;

                // A successful insert bumps the target notebook's note count by one; a null URI
                // skips it and leaves notebookUri null, which also skips the notebook size update
                // later.
                if (isLinked) {
                    uri = mAccount.writer().insert(ProviderUris.LinkedNoteUris.daldaRoUri, vals);
                    if (uri != null) {
                        notebookUri = vals.getAsString("notebook_guid");
                        mAccount.notebooks().adjustNoteCount(notebookUri, isLinked, true, 1);
                    }
                } else {
                    uri = mAccount.writer().insert(ProviderUris.NoteUris.notesUri, vals);
                    if (uri != null) {
                        notebookUri = vals.getAsString("notebook_guid");
                        mAccount.notebooks().adjustNoteCount(notebookUri, isLinked, true, 1);
                    }
                }

                try {
                    // Copy appData
                    if (wasLinked) {
                        // Source rows are queried by wasLinked, while the inserts below go to the
                        // table chosen by isLinked.
                        cur = mAccount.queries().query(ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri,
                                null, "guid=? and linked_notebook_guid=? AND map_type=?",
                                new String[]{guid, notebookGuid, ExtraDataType.APP_DATA.getValue()},
                                null);
                    } else {
                        cur = mAccount.queries().query(ProviderUris.NoteAttrDataUris.noteAttrDataUri, null,
                                "guid=? AND map_type=?",
                                new String[]{guid, ExtraDataType.APP_DATA.getValue()}, null);
                    }
                    if (cur != null && cur.moveToFirst()) {
                        do {
                            vals.clear();
                            DatabaseUtils.cursorRowToContentValues(cur, vals);
                            vals.put("guid", newGuid);
                            // Rows moving to a personal note lose their linked_notebook_guid
                            // column.
                            if (!isLinked) vals.remove("linked_notebook_guid");
                            if (isLinked) {
                                mAccount.writer().insert(ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri, vals);
                            } else {
                                mAccount.writer().insert(ProviderUris.NoteAttrDataUris.noteAttrDataUri, vals);
                            }
                        } while (cur.moveToNext());
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                        cur = null;
                    }
                }

                // Classification data is copied the same way as appData, differing only in
                // map_type.
                try {
                    //Copy classification data
                    if (wasLinked) {
                        cur = mAccount.queries().query(ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri,
                                null, "guid=? and linked_notebook_guid=? AND map_type=?",
                                new String[]{guid, notebookGuid, ExtraDataType.CLASSIFICATION_DATA.getValue()}, null);
                    } else {
                        cur = mAccount.queries().query(ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                                null,
                                "guid=? AND map_type=?",
                                new String[]{guid, ExtraDataType.CLASSIFICATION_DATA.getValue()},
                                null);
                    }

                    if (cur != null && cur.moveToFirst()) {
                        do {
                            vals.clear();
                            DatabaseUtils.cursorRowToContentValues(cur, vals);
                            vals.put("guid", newGuid);
                            if (!isLinked) vals.remove("linked_notebook_guid");
                            if (isLinked) {
                                mAccount.writer().insert(ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri, vals);
                            } else {
                                mAccount.writer().insert(ProviderUris.NoteAttrDataUris.noteAttrDataUri, vals);
                            }
                        } while (cur.moveToNext());
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                        cur = null;
                    }
                }

                // Counts copied resource rows for the snippet record.
                int resourceCount = 0;
                try {
                    // Copy resources and resources' appData
                    if (wasLinked) {
                        cur = mAccount.queries().query(ProviderUris.LinkedResourceUris.linkedResourcesUri,
                                null, "note_guid=? and linked_notebook_guid=?",
                                new String[]{guid, notebookGuid}, null);
                    } else {
                        cur = mAccount.queries().query(ProviderUris.ResourceUris.resourcesUri,
                                null, "note_guid=?", new String[]{guid}, null);
                    }

                    if (cur != null && cur.moveToFirst()) {
                        do {
                            vals.clear();
                            DatabaseUtils.cursorRowToContentValues(cur, vals);
                            // True when the source row has a positive dirty value, e.g. 1; both
                            // branches use the same test.
                            boolean resourceDirty = isLinked ? vals.containsKey("dirty") && vals.getAsInteger("dirty") > 0 :
                                    vals.containsKey("dirty") && vals.getAsInteger("dirty") > 0;

                            // Each copied resource gets a new UUID, the new note guid, dirty set,
                            // USN 0 and reco_cached cleared.
                            vals.put("note_guid", newGuid);
                            vals.put("dirty", true);
                            vals.put("reco_cached", false);
                            vals.put("usn", 0);
                            String newResourceGuid = Evernote.generateUuid();
                            String oldResourceGuid = vals.getAsString("guid");
                            vals.put("guid", newResourceGuid);
                            if (!isLinked) vals.remove("linked_notebook_guid");
                            if (isLinked) {
                                mAccount.writer().insert(ProviderUris.LinkedResourceUris.linkedResourcesUri, vals);
                            } else {
                                mAccount.writer().insert(ProviderUris.ResourceUris.resourcesUri, vals);
                            }

                            resourceCount++;

                            // Delete original resource record based on if the original resource was consider dirty
                            if (resourceDirty) //this makes sure we don't delete content on resource yet to be uploaded
                            {
                                // Only the dirty source row is deleted, matched by its old guid
                                // and dirty > 0.
                                if (wasLinked) {
                                    mAccount.deleter().delete(ProviderUris.LinkedResourceUris.linkedResourcesUri, "guid=? AND dirty > 0", new String[]{oldResourceGuid});
                                } else {
                                    mAccount.deleter().delete(ProviderUris.ResourceUris.resourcesUri, "guid=? AND dirty > 0", new String[]{oldResourceGuid});
                                }
                            }

                            // The old resource's appData rows are copied under the new resource
                            // guid and removed from the source only when the resource was dirty.
                            Cursor cur1 = null;
                            try {
                                if (wasLinked) {
                                    cur1 = mAccount.queries().query(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                                            null, "guid=? and linked_notebook_guid=?", new String[]{oldResourceGuid, notebookGuid}, null);
                                } else {
                                    cur1 = mAccount.queries().query(ProviderUris.ResourceAppDataUris.resourceAppDataUri, null,
                                            "guid=?", new String[]{oldResourceGuid}, null);
                                }

                                if (cur1 != null && cur1.moveToFirst()) {
                                    do {
                                        vals.clear();
                                        DatabaseUtils.cursorRowToContentValues(cur1, vals);
                                        vals.put("guid", newResourceGuid);
                                        if (!isLinked) vals.remove("linked_notebook_guid");
                                        if (isLinked) {
                                            mAccount.writer().insert(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri, vals);
                                        } else {
                                            mAccount.writer().insert(ProviderUris.ResourceAppDataUris.resourceAppDataUri, vals);
                                        }
                                    } while (cur1.moveToNext());
                                    // Delete original resource appData
                                    if (resourceDirty) //this makes sure we don't delete content on resource yet to be uploaded
                                    {
                                        if (wasLinked) {
                                            mAccount.deleter().delete(ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri, "guid=?", new String[]{oldResourceGuid});
                                        } else {
                                            mAccount.deleter().delete(ProviderUris.ResourceAppDataUris.resourceAppDataUri, "guid=?", new String[]{oldResourceGuid});
                                        }
                                    }
                                }
                            } finally {
                                if (cur1 != null) {
                                    cur1.close();
                                    cur1 = null;
                                }
                            }
                        } while (cur.moveToNext());
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                        cur = null;
                    }
                }

                try {
                    // Copy note tags
                    if (wasLinked) {
                        // Tag links are copied with note_guid switched to the new note; personal
                        // targets drop linked_notebook_guid.
                        cur = mAccount.queries().query(ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri,
                                null, "note_guid=? and linked_notebook_guid=?", new String[]{guid, notebookGuid}, null);
                    } else {
                        cur = mAccount.queries().query(ProviderUris.NoteTagUris.noteTagsUri,
                                null, "note_guid=?",
                                new String[]{guid},
                                null);
                    }

                    if (cur != null && cur.moveToFirst()) {
                        do {
                            vals.clear();
                            DatabaseUtils.cursorRowToContentValues(cur, vals);
                            if (isLinked) {
                                vals.put("note_guid", newGuid);
                                mAccount.writer().insert(ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri, vals);
                            } else {
                                vals.put("note_guid", newGuid);
                                vals.remove("linked_notebook_guid");
                                mAccount.writer().insert(ProviderUris.NoteTagUris.noteTagsUri, vals);
                            }
                        } while (cur.moveToNext());
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                        cur = null;
                    }
                }

                // Copy snippet record
                vals.clear();
                // The new snippet row has no MIME type or resource guid, USN 0, bit mask 0 and the
                // copied resource count; has_multiple_mime_types is true whenever at least one
                // resource was copied.
                vals.put("note_guid", newGuid);
                vals.putNull("mime_type");
                vals.put("usn", 0);
                vals.put("has_multiple_mime_types", resourceCount > 0);
                vals.put("res_count", resourceCount);
                vals.putNull("res_guid");
                vals.put("bit_mask", 0);
                mAccount.writer().insert(ProviderUris.SnippetUris.snippetsUri, vals);
                // Repair runs on the new note after all of its rows exist.
                NoteRepairer.repair(mAccount, newGuid, isLinked);
                try {
                    // Null out snippet in original note record
                    vals.clear();
                    vals.put("usn", 0);
                    vals.putNull("snippet");
                    mAccount.writer().update(ProviderUris.SnippetUris.snippetsUri, vals, "note_guid=?", new String[]{guid});
                    try {
                        // Mark the original note as deleted
                        try {
                            // The original is marked deleted under its own guid lock; the lock is
                            // released on both paths, and a failure is rethrown to the enclosing
                            // catch, which only logs it.
                            DraftLockManager.getInstance().lock(guid);
                            NoteOperations.markNoteDeleted(mAccount, guid, wasLinked);
                        } catch (Throwable e) {
                            DraftLockManager.getInstance().unlock(guid);
                            throw e;
                        }
                        DraftLockManager.getInstance().unlock(guid);
                        mAccount.getLocalStore().openNoteStream(guid, wasLinked).close();
                    } catch (Throwable e) {
                        LOG.warn(e);
                    }
                    // The original is repaired even if marking or opening its stream failed;
                    // errors here are only logged and the copy still succeeds.
                    NoteRepairer.repair(mAccount, guid, wasLinked);
                } catch (Throwable t2) {
                    LOG.warn(t2);
                }
                // Set the size for the new note
                try {
                    // Size is only set for a personal target: size and size_delta both get the
                    // computed note size, and the notebook size grows by it when the insert had
                    // succeeded.
                    if (!isLinked) {
                        long size = mAccount.notes().getNoteSize(newGuid);
                        vals.clear();
                        vals.put("size", size);
                        vals.put("size_delta", size);
                        mAccount.writer().update(ProviderUris.NoteUris.notesUri, vals, "guid=?", new String[]{newGuid});
                        if (notebookUri != null) {
                            mAccount.notebooks().adjustNotebookSize(notebookUri, size);
                        }
                    }

                } catch (Exception rtet) {
                    LOG.warn(rtet);
                }

                // Delete the draft folder
                FileUtils.deleteRecursivelyByPath(newDraft);
                // Releases the source note and returns the new guid; an exception thrown earlier
                // on the main path skips both and propagates to the caller.
                NoteOperations.releaseNote(mAccount, guid, wasLinked);
                return newGuid;

            } finally {
                if (cur != null) {
                    cur.close();
                    cur = null;
                }
            }
        } finally {
            // Both guid locks taken by lockBoth are released here on every path, source first,
            // then the new guid.
            DraftLockManager.getInstance().unlock(guid);
            DraftLockManager.getInstance().unlock(newGuid);
        }
    }
}
