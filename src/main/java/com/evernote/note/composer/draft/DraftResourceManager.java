/*
 * Performs one-shot edits on a stored note's draft outside the editor: appending a resource,
 * replacing one, updating checkboxes and recording a guid mapping. Each instance method builds a
 * fresh NoteDraft around a listener that ignores most callbacks but keeps the reported error
 * message. After the draft is saved, a non-empty message is thrown as IOException. The done flag
 * lets append, replace and checkbox updates run once per instance. Static helpers turn a resource
 * uri or guid into a DraftResource, either by querying the resources table or by decoding the hash
 * from the uri itself.
 */
package com.evernote.note.composer.draft;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NoteSizeUpgradeableException;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;

import logging.Logger2;
import app.account.Note;
import app.draft.DefaultDraftSource;
import app.draft.DraftSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class DraftResourceManager {
    protected static final Logger2 LOG = Logger2.forClass(DraftResourceManager.class);
    private AccountInfo2 accountInfo = null;
    /**
     * Set after the first append, replace or checkbox update; any later call of those three on
     * this instance throws IOException.
     */
    private boolean done = false;
    /**
     * Filled by the listener's reportError; checked after each save and rethrown as IOException.
     */
    protected String errorMessage = null;
    protected NoteDraft draft = null;
    private boolean linked;
    /**
     * Listener for every NoteDraft made here: it drops save, resource and dirty callbacks and
     * returns null or 1 for queries. Only reportError, which stores the message, and
     * getContentText, which returns the current draft's content, do anything.
     */
    private DraftSource listener = new DefaultDraftSource() {

        @Override
        public void save() {
        }

        @Override
        public void addResource(NoteMetaInfo noteMetaInfo) {
        }

        @Override
        public void removeResource(NoteMetaInfo noteMetaInfo) {
        }

        @Override
        public void reportError(String message, String details, boolean fatal) {
            DraftResourceManager.this.errorMessage = message;
        }

        @Override
        public String getContentText() {
            return DraftResourceManager.this.draft.content;
        }

        @Override
        public Uri getUri() {
            return null;
        }

        @Override
        public List<DraftResource> getResources2() {
            return null;
        }

        @Override
        public List<String> getTagNames() {
            return null;
        }

        @Override
        public void setDirty(boolean dirty) {
        }

        @Override
        public int getRank(Note note) {
            return 1;
        }
    };
    private String noteGuid;
    private String notebookGuid;

    /**
     * Only stores the arguments; no draft exists until a method runs, and accountInfo must be
     * non-null because each method calls getAccount on it.
     */
    public DraftResourceManager(String noteGuid2, String notebookGuid2, boolean linked2, AccountInfo2 accountInfo2) throws Exception {
        this.noteGuid = noteGuid2;
        this.notebookGuid = notebookGuid2;
        this.linked = linked2;
        this.accountInfo = accountInfo2;
    }

    /**
     * Resolves origUri into a DraftResource the same way loadResource does, then runs
     * replaceResource2 on a new manager and returns the new resource uri.
     */
    public static String replaceResourceByUri(String currentNoteGuid, String notebookGuid2, Uri origUri, Uri replacementResourceUri, boolean willBeLinked, Activity activity, AccountInfo2 accountInfo2) throws Exception {
        String accountSegment;
        String secondaryAccountSegment;
        Cursor cursor = null;
        LOG.debug("replaceResource()::noteGuid=" + currentNoteGuid + "::srcUri=" + origUri + "::resultUri=" + replacementResourceUri, null);
        // With a user id in the uri the path is read two segments further on. For example, path
        // segments [p0, p1, p2, p3] give accountSegment p2 and secondary p3, while without an id
        // they give p0 and p1.
        int userId = ProviderUris.parseUserId(origUri);
        if (userId == -1) {
            accountSegment = origUri.getPathSegments().get(0);
            secondaryAccountSegment = origUri.getPathSegments().get(1);
        } else {
            accountSegment = origUri.getPathSegments().get(2);
            secondaryAccountSegment = origUri.getPathSegments().get(3);
        }
        byte[] hashBytes;
        String mime;
        long length;
        try {
            // The lookup uri appends the secondary segment to the linked or the plain resources
            // uri, chosen by willBeLinked.
            Uri resourceByLocalId = willBeLinked ? ProviderUris.LinkedResourceUris.linkedResourcesUri.buildUpon().appendPath(secondaryAccountSegment).build() : ProviderUris.ResourceUris.resourcesUri.buildUpon().appendPath(secondaryAccountSegment).build();
            Account account = Global2.accountManager().getAccountById(userId);
            // Only a first segment containing "resources" leads to a table query; other uris take
            // their hash from the path below.
            if (accountSegment.contains("resources")) {
                LOG.debug("processing old style resources uri", null);
                // With user id -1 or an unknown id, account is null, no query runs, and the
                // "resources" branch ends in the IOException below.
                if (account != null) {
                    cursor = account.queries().query(resourceByLocalId, new String[]{"hash", "mime", "length"}, null, null, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    hashBytes = cursor.getBlob(0);
                    mime = cursor.getString(1);
                    length = cursor.getLong(2);
                } else {
                    // No matching row leaves length 0 and hash and mime null.
                    length = 0;
                    hashBytes = null;
                    mime = null;
                }
            } else {
                length = 0;
                hashBytes = null;
                mime = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An old-style uri whose row is missing cannot be resolved, so it fails here.
        if (hashBytes == null && accountSegment.contains("resources")) {
            throw new IOException();
        }
        if (hashBytes == null) {
            // The hash comes from segment 3 as hex, whichever layout the uri used.
            String hashFromUri = origUri.getPathSegments().get(3);
            LOG.debug("pulling hash from uri - got: " + hashFromUri, null);
            hashBytes = NoteStoreClientFactory.hexToBytes(hashFromUri);
        }
        DraftResource resource = new DraftResource(origUri, hashBytes, mime);
        // Length stays 0 unless a table row supplied it.
        resource.length = length;
        // The destination carries only its uri; hash and mime are null.
        DraftResource destResource = new DraftResource(replacementResourceUri, null, null);
        // A new manager is used so its done flag is fresh for this replace.
        String newResourceUri = new DraftResourceManager(currentNoteGuid, notebookGuid2, willBeLinked, accountInfo2).replaceResource2(activity, resource, destResource, accountInfo2);
        LOG.debug("swap resource - got a newResourceUri: " + newResourceUri, null);
        return newResourceUri;
    }

    /**
     * Resolves a resource uri into a DraftResource with hash, mime and length, querying the linked
     * or plain resources table by isLinked, or decoding the hash from path segment 3 for uris
     * without "resources". The path layout and failure cases match replaceResourceByUri.
     */
    public static DraftResource loadResource(Uri resourceUri, boolean isLinked) throws Exception {
        String accountSegment;
        String secondaryAccountSegment;
        int accountId = ProviderUris.parseUserId(resourceUri);
        if (accountId == -1) {
            accountSegment = resourceUri.getPathSegments().get(0);
            secondaryAccountSegment = resourceUri.getPathSegments().get(1);
        } else {
            accountSegment = resourceUri.getPathSegments().get(2);
            secondaryAccountSegment = resourceUri.getPathSegments().get(3);
        }
        // Length is 0 unless the table row supplies it.
        long length = 0;
        Cursor cursor = null;
        byte[] hashBytes;
        String mime;
        try {
            Uri resourceUri2 = isLinked ? ProviderUris.LinkedResourceUris.linkedResourcesUri.buildUpon().appendPath(secondaryAccountSegment).build() : ProviderUris.ResourceUris.resourcesUri.buildUpon().appendPath(secondaryAccountSegment).build();
            Account account = Global2.accountManager().getAccountById(accountId);
            if (accountSegment.contains("resources")) {
                LOG.debug("processing old style resources uri", null);
                if (account == null) {
                    cursor = null;
                } else {
                    cursor = account.queries().query(resourceUri2, new String[]{"hash", "mime", "length"}, null, null, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    hashBytes = cursor.getBlob(0);
                    mime = cursor.getString(1);
                    length = cursor.getLong(2);
                } else {
                    mime = null;
                    hashBytes = null;
                }
            } else {
                cursor = null;
                mime = null;
                hashBytes = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (hashBytes == null && accountSegment.contains("resources")) {
            throw new IOException();
        }
        if (hashBytes == null) {
            String hashFromUri = resourceUri.getPathSegments().get(3);
            LOG.debug("pulling hash from uri - got: " + hashFromUri, null);
            hashBytes = NoteStoreClientFactory.hexToBytes(hashFromUri);
        }
        DraftResource resource = new DraftResource(resourceUri, hashBytes, mime);
        resource.length = length;
        return resource;
    }

    /**
     * Looks up a resource row by guid in the linked or plain resources table and returns null when
     * no row matches. The uri is rebuilt from the account id, linked flag, the row's note guid and
     * the hash in hex; the cursor is closed in finally, even on early return.
     */
    public static DraftResource findResourceByGuid(Account account, String resourceGuid, boolean isLinked) {
        Cursor cursor = null;
        try {
            cursor = isLinked ? account.queries().query(ProviderUris.LinkedResourceUris.linkedResourcesUri, null, "guid=?", new String[]{resourceGuid}, null) : account.queries().query(ProviderUris.ResourceUris.resourcesUri, null, "guid=?", new String[]{resourceGuid}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            DraftResource draftResource = new DraftResource(cursor, isLinked);
            draftResource.setUri(ProviderUris.ResourceUriFactory.buildNoteResourceUri(account.getId(), isLinked, draftResource.noteGuid, draftResource.getHashHex()));
            return draftResource;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends res to the note's draft and saves it. When length is positive, the draft's current
     * resource size plus length must not exceed the account's note size maximum.
     */
    public void appendResource2(Context context, DraftResource res, long length, boolean isPro) throws Exception {
        LOG.debug("appendResource()::resource=" + res, null);
        // A new draft is built on every call, before the done check runs.
        this.draft = new NoteDraft(context, this.noteGuid, this.notebookGuid, this.linked, 1, this.listener, this.accountInfo.getAccount());
        if (this.done) {
            throw new IOException();
        }
        // A length of zero or less skips the size check.
        if (length > 0) {
            long current = this.draft.getTotalResourceSize();
            long max = this.accountInfo.getNoteSizeMax();
            StringBuilder sb = new StringBuilder();
            sb.append("current notesize:");
            sb.append(current);
            sb.append(" required:");
            long total = current + length;
            sb.append(total);
            sb.append(" maxAllowed:");
            sb.append(max);
            sb.append(" isUpgradeable:");
            sb.append(isPro);
            String msg = sb.toString();
            // Example: current 20,000,000 plus length 6,000,000 gives 26,000,000, above a max of
            // 25,000,000. That throws NoteSizeUpgradeableException when isPro is true, otherwise
            // NoteSizeLimitException; a total equal to max passes.
            if (max < total) {
                if (isPro) {
                    throw new NoteSizeUpgradeableException(msg);
                }
                throw new NoteSizeLimitException(msg);
            }
        }
        this.draft.appendResource(context, res);
        this.draft.saveDraftWithOptions(context, true, true);
        // done is set before the error check, so even a call that then throws uses up this
        // instance.
        this.done = true;
        // Errors the draft reported during append or save surface here as IOException with the
        // stored message.
        if (!TextUtils.isEmpty(this.errorMessage)) {
            throw new IOException(this.errorMessage);
        }
    }

    /**
     * Replaces origRes with destRes in the draft, saves it and returns the uri string from the
     * draft. The draft is built with this manager's account, while accountInfo2 is passed to the
     * replace itself.
     */
    public String replaceResource2(Context context, DraftResource origRes, DraftResource destRes, AccountInfo2 accountInfo2) throws Exception {
        LOG.debug("replaceResource()::origRes=" + origRes + "::destRes=" + destRes, null);
        this.draft = new NoteDraft(context, this.noteGuid, this.notebookGuid, this.linked, 1, this.listener, this.accountInfo.getAccount());
        if (this.done) {
            throw new IOException();
        }
        String newResourceUri = this.draft.replaceResource(context, origRes, destRes, accountInfo2);
        this.draft.saveDraftWithOptions(context, true, true);
        this.done = true;
        // The new uri is returned only when no error was reported during replace or save.
        if (TextUtils.isEmpty(this.errorMessage)) {
            return newResourceUri;
        }
        throw new IOException(this.errorMessage);
    }

    /**
     * Pairs checkbox numbers with states by index, so states needs at least as many entries as
     * checkboxNumbers, and a repeated number keeps its last state. For example, [2, 5, 2] with
     * [true, false, false] gives {2=false, 5=false}.
     */
    public void updateCheckBoxes(Context context, Account act, int[] checkboxNumbers, boolean[] states, boolean createConflictNote) throws Exception {
        LOG.debug("updateCheckBox() :: createConflictNote:" + createConflictNote, null);
        HashMap<Integer, Boolean> map = new HashMap<>();
        for (int i = 0; i < checkboxNumbers.length; i++) {
            map.put(checkboxNumbers[i], states[i]);
        }
        this.draft = new NoteDraft(context, this.noteGuid, this.notebookGuid, this.linked, 1, this.listener, this.accountInfo.getAccount());
        if (this.done) {
            throw new IOException();
        }
        this.draft.replaceChecklists(map);
        // With createConflictNote, the draft is copied into a new note and a sync is requested
        // instead of saving over this note.
        if (createConflictNote) {
            NoteDraft.copyDraftToNewNote(context, act, this.noteGuid, this.notebookGuid, this.linked);
            SyncService.requestSync(false);
        } else {
            this.draft.saveDraftWithOptions(context, true, true);
        }
        this.done = true;
        if (!TextUtils.isEmpty(this.errorMessage)) {
            throw new IOException(this.errorMessage);
        }
    }

    public void updateUris(Context context, String prevGuid, String newGuid) throws Exception {
        // Stores prevGuid mapped to newGuid in the draft's meta-info app data and saves it with
        // saveIntermediate. Unlike the other methods, this one neither checks nor sets done and
        // does not check errorMessage.
        this.draft = new NoteDraft(context, this.noteGuid, this.notebookGuid, this.linked, 0, this.listener, this.accountInfo.getAccount());
        this.draft.getMetaInfo().putAppData(prevGuid, newGuid);
        this.draft.saveIntermediate(context, true, true, false, null);
    }
}
