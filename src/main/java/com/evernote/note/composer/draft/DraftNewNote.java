/*
 * Builds a draft for a note that is not stored yet and loads its ENML body and resource list. The
 * constructors chain to one that checks the notebook guid, then picks or generates the note guid.
 * That constructor marks the draft dirty and editable, sets its source fields and an empty
 * resource list, and calls initialize(). loadContent() holds the per-guid lock from
 * DraftLockManager for the whole load. It opens a fresh ENML reader for each of up to three passes
 * (editability check, media-hash extraction, text read), because each pass consumes its reader.
 */
package com.evernote.note.composer.draft;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.note.composer.richtext.EnmlEditabilityChecker;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.DraftResourceLookup;

import app.content.ContentClassConstants;
import query.Converter;
import enml.EnmlConverter;
import logging.Logger2;
import app.draft.DraftLockManager;
import app.draft.DraftSource;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DraftNewNote extends BaseDraft {
    protected static final Logger2 LOG = Logger2.forClass(DraftNewNote.class);

    /**
     * Passes a null sourceApp; the next constructor in the chain then adds isSuperNote false.
     */
    public DraftNewNote(Context context, String guid, String notebookGuid, boolean notebookIsLinked, boolean fetchContent, DraftSource listener, Account account) throws Exception {
        this(context, guid, notebookGuid, notebookIsLinked, fetchContent, listener, account, null);
    }

    /**
     * Tries openReader(true) first and falls back to false. Returns null when both fail, and
     * callers skip reading in that case.
     */
    private Reader getEnmlReader() {
        Reader reader = null;
        try {
            reader = openReader(true);
        } catch (Exception e) {
            LOG.debug("DraftNewNote::getEnmlReader() got an exception: " + e, null);
            try {
                reader = openReader(false);
            } catch (Exception e2) {
                LOG.debug("DraftNewNote::getEnmlReader() inner got an exception: " + e, null);
            }
        }
        return reader;
    }

    @Override
    public void loadContent() throws IOException {
        // The guid is read once so that the lock, the resource lookup in the converter and the
        // release in finally all use the same key.
        String tmpGuid = this.draft.getGuid();
        Reader reader = null;
        try {
            // The lock is taken before any reader opens and is released in finally, including when
            // a check below throws.
            DraftLockManager.getInstance().acquire(tmpGuid);
            EnmlConverter parser = new EnmlConverter();
            reader = getEnmlReader();
            // With no reader, editable keeps whatever value it already had.
            if (reader != null) {
                this.editable = EnmlEditabilityChecker.isEditable(reader, null);
            }
            // Loading stops here with IllegalArgumentException when the draft content is not
            // ready; finally still closes the reader and releases the lock.
            if (!isDraftContentReady()) {
                throw new IllegalArgumentException("this draft can only handle simple rich text");
            }
            // The first reader was consumed by the editability check, so it is closed and a new
            // one is opened for the hash pass.
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (Exception e) {
                }
            }
            reader = getEnmlReader();
            // If no reader opens, resources stays null, so the resource lookup and the text read
            // are both skipped and this.resources and this.content keep their earlier values.
            List<String> resources = null;
            if (reader != null) {
                resources = parser.extractMediaHashes(reader);
            }
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (Exception e2) {
                }
            }
            if (resources != null) {
                // Each cursor row becomes a DraftResource whose uri is built from the account's
                // user id, the linked flag, this note's guid and the hex form of the row's hash
                // blob.
                this.resources = DraftResourceLookup.loadDraftResources(this.account, tmpGuid, isLinked(), resources, new Converter<DraftResource>() {

                    @Override
                    @Nullable
                    public DraftResource convert(@NonNull Cursor converter) {
                        byte[] hash = converter.getBlob(converter.getColumnIndex("hash"));
                        String hashHex = NoteStoreClientFactory.bytesToHex(hash);
                        String mime = converter.getString(converter.getColumnIndex("mime"));
                        return new DraftResource(ProviderUris.ResourceUriFactory.buildNoteResourceUri(DraftNewNote.this.account.getUserId(), DraftNewNote.this.isLinked(), tmpGuid, hashHex), hash, mime);
                    }
                });
                // Checked again because the resource lookup runs between the first check and this
                // text read.
                if (isDraftContentReady()) {
                    reader = getEnmlReader();
                    if (reader != null) {
                        // Reads in 2048-char chunks until read returns -1; zero-length reads
                        // append nothing and loop again. For example, 5000 chars arrive as 2048,
                        // 2048 and 904.
                        char[] data = new char[2048];
                        StringBuilder content = new StringBuilder();
                        while (true) {
                            int num = reader.read(data);
                            if (num < 0) {
                                break;
                            } else if (num > 0) {
                                content.append(data, 0, num);
                            }
                        }
                        this.content = content.toString();
                    }
                }
            }
        } finally {
            // Closes the third reader, or any reader left open when an exception cut the load
            // short.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e3) {
                }
            }
            DraftLockManager.getInstance().release(tmpGuid);
        }
    }

    /**
     * Passes isSuperNote false to the full constructor.
     */
    public DraftNewNote(Context context, String guid, String notebookGuid, boolean notebookIsLinked, boolean fetchContent, DraftSource listener, Account account, String sourceApp) throws Exception {
        this(context, guid, notebookGuid, notebookIsLinked, fetchContent, listener, account, sourceApp, false);
    }

    public DraftNewNote(Context context, String guid, String notebookGuid, boolean notebookIsLinked, boolean fetchContent, DraftSource listener, Account account, String sourceApp, boolean isSuperNote) throws Exception {
        // The base constructor runs before any check here, so its work is already done when the
        // notebook guid is rejected.
        super(context, notebookGuid, notebookIsLinked, fetchContent, listener, account, sourceApp, isSuperNote);
        String noteGuid;
        // A null or empty notebook guid is rejected with IllegalArgumentException.
        if (TextUtils.isEmpty(notebookGuid)) {
            throw new IllegalArgumentException("notebook not set");
        }
        // Only null is replaced by a new uuid; an empty string is kept and ends in the
        // NullPointerException at the bottom.
        if (guid == null) {
            noteGuid = Evernote.generateUuid();
        } else {
            noteGuid = guid;
        }
        if (!TextUtils.isEmpty(noteGuid)) {
            LOG.debug("DraftNewN::started::" + noteGuid, null);
            // A new note starts dirty and editable, since nothing about it is saved yet.
            this.dirty = true;
            this.editable = true;
            this.draft.setGuid2(noteGuid);
            this.draft.setSourceApplication("sampleapp.task.android").setUserId(account);
            this.resources = new ArrayList<>();
            // The super-note flag selects the content class value as the draft source; other notes
            // get "mobile.android".
            if (isSuperNote) {
                this.draft.setSource(ContentClassConstants.SUPER_NOTE_VALUE);
            } else {
                this.draft.setSource("mobile.android");
            }
            // initialize() runs only after the guid, resources and source are set on the draft.
            initialize();
            return;
        }
        // Reached only when noteGuid is empty.
        throw new NullPointerException("cannot generate new guid");
    }
}
