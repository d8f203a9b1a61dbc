/*
 * Moves one note between the local database and the server. downloadNote and fetchNote read a
 * server note through the shared filter, so it comes back without content or resource data.
 * updateLocalNote writes that server copy into the local tables and can drop the note's cached
 * HTML, ENML and files. updateServerNote marks the local row dirty, checks permissions, picks a
 * session from the permission's session type, pushes, may sync first, then uploads and broadcasts
 * done or error. Changes to a note's row and ENML happen while holding the DraftLockManager lock
 * for its guid.
 */
package app.syvotro;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;

import app.account.LinkedNotebook;
import app.account.Note;
import app.model.NotebookRestrictions;
import android.utils.ContextExtensionsKt;
import app.draft.DraftLockManager;
import logging.Logger2;
import remote.RemoteNotebook;
import app.search.NoteResultSpec;
import app.search.NoteStoreClient;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.BusinessSession;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNoteSyncHelper;
import com.evernote.client.LinkedNotebookSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.util.Global2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteSyncManager {
    protected static final Logger2 LOG = new Logger2(NoteSyncManager.class.getSimpleName(), null);
    /**
     * Created eagerly when the class loads; the instance holds no fields of its own, so all
     * callers share only the static logger and filter.
     */
    private static NoteSyncManager instance = new NoteSyncManager();
    private static final NoteResultSpec noteFilter;
    static {
        // Built once in the static block and never changed afterwards, so every fetch in this
        // class uses the same metadata-only request: shared notes included, content and all
        // resource data, alternate data and recognition excluded.
        noteFilter = new NoteResultSpec();
        noteFilter.setIncludeSharedNotes(true);
        noteFilter.setIncludeContent(false);
        noteFilter.setIncludeResourcesAlternateData(false);
        noteFilter.setIncludeResourcesData(false);
        noteFilter.setIncludeResourcesRecognition(false);
    }
    /**
     * Linked and business notes both use "linked_notes", because updateServerNote sets isLinked
     * for BUSINESS notes too.
     */
    private static String notesTable(boolean isLinked) {
        return isLinked ? "linked_notes" : "notes";
    }

    /** Clears the note row's cached flag, so its content is fetched again when next opened. */
    private static void markNoteUncached(Account account, String guid, boolean isLinked) throws java.io.IOException {
        ContentValues values = new ContentValues();
        values.put("cached", false);
        // Every row with this guid is updated; with no matching row nothing changes and no error
        // is raised.
        account.getDatabase().getWritableDatabase().update(notesTable(isLinked), values, "guid=?", new String[]{guid});
    }

    /** Sets the note row's dirty flag; false when there is no row for the guid. */
    private static boolean markNoteDirty(Account account, String guid, boolean isLinked) throws java.io.IOException {
        ContentValues values = new ContentValues();
        values.put("dirty", true);
        // update returns the number of rows changed, so a guid with no row gives 0 and false,
        // which updateServerNote treats as an invalid note.
        return account.getDatabase().getWritableDatabase().update(notesTable(isLinked), values, "guid=?", new String[]{guid}) > 0;
    }

    /** The note's resources that still wait to be sent. */
    private static int countDirtyResources(Account account, String guid, boolean isLinked) throws java.io.IOException {
        // queryNumEntries returns a long; the cast to int assumes the count fits.
        return (int) DatabaseUtils.queryNumEntries(account.getDatabase().getReadableDatabase(),
                isLinked ? "linked_resources" : "resources", "note_guid=? AND dirty=1", new String[]{guid});
    }

    /** 1 while the note row is dirty (waits to be sent), else 0. */
    private static int countNotesToSync(Account account, String guid, boolean isLinked) throws java.io.IOException {
        return (int) DatabaseUtils.queryNumEntries(account.getDatabase().getReadableDatabase(),
                notesTable(isLinked), "guid=? AND dirty=1", new String[]{guid});
    }

    public static NoteSyncManager getInstance()
    {
        return instance;
    }
    /**
     * Picks the session that matches the note, opens its sync connection and fetches the note. The
     * connection is closed in finally even when the fetch throws; if opening it fails,
     * clientHolder stays null and there is nothing to close.
     */
    public Note downloadNote(@NonNull Account account, final String noteGuid) throws Exception {
        LOG.debug("lock:downloadNote: downloading note from server guid =" + noteGuid, null);
        BaseSession session = NotePermissionHelper.getSessionForNote(noteGuid, account);
        ClientHolder clientHolder = null;
        try {
            Note noteFromLinkedNotebook;
            clientHolder = session.getSyncConnection();
            final NoteStoreClient NoteStoreClient = (NoteStoreClient) clientHolder.getClient();
            noteFromLinkedNotebook = NoteStoreClient.getNote(session.getAuthenticationToken(), noteGuid, noteFilter);
            return noteFromLinkedNotebook;
        } finally {
            if (clientHolder != null) {
                clientHolder.close();
            }
        }
    }
    /**
     * Uses the caller's session and connection and does not close the connection, so the caller
     * keeps ownership of it.
     */
    public  Note fetchNote(String noteGuid, BaseSession session, SyncConnection connection)
            throws Exception
    {
        Note note;
        NoteStoreClient sessionClient = connection.getClient();
        note = sessionClient.getNote(session.getAuthenticationToken(), noteGuid, noteFilter);
        return note;
    }

    public void updateLocalNote(@NonNull Account account, String guid, Note noteFromServer, boolean isLinked, boolean isBusiness,
                                BaseSession session, SyncConnection syncConnection, String
            linkedNotebookGuid, NotebookRestrictions linkedNotebookRestrictions, boolean shouldRemoveLocalEnml, String noteGuid) throws
            Exception{
        LOG.debug("lock:updateLocalnote: guid =" + guid + " linked =" + isLinked + " business =" + isBusiness, null);
        // The sync helpers take lists of notes, so the single server note is wrapped in a
        // one-element list.
        final List<Note> updatedNotes = new ArrayList<Note>();
        updatedNotes.add(noteFromServer);
        // isBusiness is tested before isLinked, so a business note takes the business path
        // whatever isLinked holds.
        if (isBusiness) {
            final BusinessSession businessSession = (BusinessSession)session;
            final Map<String, RemoteNotebook> notebooks = new HashMap<String, RemoteNotebook>();
            // Only the notebook named by linkedNotebookGuid (its notebook guid) is placed in the map
            // passed to the business update, keyed as the update looks notes up.
            final RemoteNotebook notebook = account.notebooks().getRemoteNotebooksByLinked(linkedNotebookGuid).blockingGet();
            notebooks.put(notebook.getNotebookGuid(), notebook);
            LinkedNoteSyncHelper.updateBusinessNotes(account, updatedNotes, notebooks, businessSession);
        } else if (isLinked) {
            LinkedNoteSyncHelper.updateDaldaRo(account, updatedNotes, linkedNotebookGuid, session, linkedNotebookRestrictions, null);
        } else {
            LinkedNoteSyncHelper.updateNotes(account, updatedNotes, session, syncConnection);
        }
        // remove cached html
        if (!account.getNotesHelper().isNoteCached(guid, isLinked)) {
            ProviderCacheUtils.clearHtml(account, guid, isLinked);
            if (shouldRemoveLocalEnml) {
                LOG.debug("clearing enml:" + guid, null);
                try {
                    // Clearing the ENML under the guid's draft lock keeps it from interleaving
                    // with other holders of that lock, such as the dirty marking and upload in
                    // updateServerNote.
                    DraftLockManager.getInstance().acquireLock(guid);
                    ProviderCacheUtils.clearNoteEnml(account, guid, isLinked);
                }
                finally {
                    DraftLockManager.getInstance().releaseLock(guid);
                }
                // Linked notes also lose their cached files; in both cases the row's cached flag
                // is then cleared.
                if (isLinked) {
                    ProviderCacheUtils.clearCachedFiles(guid, true, account);
                    markNoteUncached(account, guid, true);
                } else {
                    markNoteUncached(account, guid, false);
                }
            }
        }
    }
    /**
     * update note from local to server
     */
    public void updateServerNote(@NonNull Account account, String guid, Boolean isLinked,
                                 Boolean isBusiness, boolean onlyMarkDirty) throws Exception {

        LOG.debug("lock:updateServernote: guid =" + guid + " linked =" + isLinked + " business =" + isBusiness, null);
        final Context context = Evernote.getAppContext();
        // When either flag is null, both are derived from the stored list type; a BUSINESS note
        // counts as linked too, while a LINKED note is not a business note.
        if (isLinked == null || isBusiness == null) {
            NoteCursorList.NoteListType noteListType = account.getNotesHelper().getNoteType(guid);
            switch (noteListType) {
                case LINKED:
                    isLinked = true;
                    isBusiness = false;
                    break;
                case BUSINESS:
                    isLinked = true;
                    isBusiness = true;
                    break;
                default:
                    isLinked = false;
                    isBusiness = false;
                    break;
            }
        }
        boolean isValidNote = false;
        try{
            // The dirty flag is set under the guid's draft lock, and the lock is released in
            // finally even if the database update throws.
            DraftLockManager.getInstance().acquireLock(guid);
            isValidNote = markNoteDirty(account, guid, isLinked);
        }finally {
            DraftLockManager.getInstance().releaseLock(guid);
        }

        // A false result means no row exists for the guid in the chosen table, so nothing is
        // pushed and no broadcast is sent.
        if (!isValidNote) {
            LOG.debug("lock:updateServerNote note is not dirty", null);
            return;
        }
        NotePermissions notePermissions = NotePermissionHelper.getPermissions2(account, guid);
        // Missing update permission ends the call quietly after a warning; the row stays marked
        // dirty.
        if (notePermissions.noUpdateContent) {
            LOG.warn("user does not have permissions to update this note.", null);
            return;
        }
        // Push the note
        final int noteSyncType = notePermissions.updateContentSession;
        BaseSession session = NotePermissionHelper.getSessionForType(noteSyncType, guid, account);
        SyncConnection clientHolder = null;
        try {
            // This connection stays open through the sync and upload steps and is closed by the
            // outer finally.
            clientHolder = session.getSyncConnection();
            if (noteSyncType == 0) {
                SyncService.pushPrimaryNote(true, account, session, clientHolder);
            } else if (noteSyncType == 1) {
                if(isBusiness) {
                    SyncService.pushBusinessNote(account, (BusinessSession)session, clientHolder, true);
                }
            }

            // Example: with 0 dirty resources and 0 dirty note rows for the guid, the sync below
            // runs; a single dirty resource skips it.
            int dirtyResourceCount = countDirtyResources(account, guid, isLinked);
            // nothing left to sync for this note: run a sync first
            if (dirtyResourceCount <= 0 && countNotesToSync(account, guid, isLinked) <= 0) {
                if (!isLinked) {
                    SyncService.syncPrimaryNotes(account, true, session, clientHolder);
                } else {
                    // Linked notes sync through a separate primary OAuth session whose connection
                    // is opened and closed here, apart from the note's own connection.
                    final EvernoteSession oauthSession = EvernoteService.getSession2(context, account.getInfo());
                    SyncConnection oauthConnection = null;
                    try {
                        oauthConnection = oauthSession.getSyncConnection();
                        SyncService.syncDaldaRo(account, true, true, oauthSession, oauthConnection);
                    } finally {
                        if (oauthConnection != null) {
                            oauthConnection.close();
                        }
                    }
                }
            }
            LOG.debug("lock:updateServerNote now uploading note", null);
            try {
                // The upload holds the same guid lock as the dirty marking; the lock is released
                // in finally whether the upload succeeds or throws.
                DraftLockManager.getInstance().acquireLock(guid);
                if (noteSyncType == 0) {
                    SyncService.pushDirtyNote(account, true, session, clientHolder, guid);
                } else if (noteSyncType == 1) {
                    // Type 1 casts the session to LinkedNotebookSession, so getSessionForType must
                    // have returned one for this type.
                    final LinkedNotebook linkedNotebook = account.getContentReader().findLinkedNotebookForNote(guid);
                    final LinkedNotebookSession lnSession = (LinkedNotebookSession)session;
                    final EvernoteSession oauthSession = EvernoteService.getSession2(context, account.getInfo());
                    SyncService.pushNoteUpdate(account, linkedNotebook, true, lnSession, null, clientHolder, true,
                            oauthSession, guid, onlyMarkDirty);
                }else if( noteSyncType == 2) {
                    // A linked type-2 note is pushed through a linked notebook session obtained
                    // from the primary OAuth session, with the type-2 session passed alongside it;
                    // a non-linked note goes out as a plain dirty-note push.
                    if (isLinked) {
                        // push through the primary session's linked notebook session
                        final LinkedNotebook linkedNotebook = account.getContentReader().findLinkedNotebookForNote(guid);
                        final EvernoteSession oauthSession = EvernoteService.getSession2(context, account.getInfo());
                        SyncService.pushNoteUpdate(account, linkedNotebook, true, oauthSession
                                .getLinkedNotebookSession(context, linkedNotebook), session, clientHolder, true, oauthSession,
                                guid, onlyMarkDirty);
                    } else {
                        SyncService.pushDirtyNote(account, true, session, clientHolder, guid);
                    }
                }
                // The finish time and success flag are sent twice, once to the account manager for
                // this account and once as an ordered broadcast on the app context.
                Intent finishedIntent = new Intent("com.obnevio.action.SYNC_DONE");
                finishedIntent.putExtra("time_finished", System.currentTimeMillis());
                finishedIntent.putExtra("success", true);
                Global2.accountManager().sendForAccount(finishedIntent, account);
                ContextExtensionsKt.sendOrderedEvernoteBroadcast(context, finishedIntent);
            } catch(Exception exp) {
                // A NoteConflictException is not broadcast as an error; every exception, conflicts
                // included, is rethrown so the caller sees the failure.
                if (!(exp instanceof NoteConflictException)) {
                    Intent errorIntent = new Intent("com.obnevio.action.SYNC_ERROR");
                    // The error broadcast carries the exception class name, its message (which may
                    // be null) and the finish time.
                    errorIntent.putExtra("type", exp.getClass().getName());
                    errorIntent.putExtra("message", exp.getMessage());
                    errorIntent.putExtra("time_finished", System.currentTimeMillis());
                    Global2.accountManager().sendForAccount(errorIntent, account);
                    ContextExtensionsKt.sendOrderedEvernoteBroadcast(context, errorIntent);
                }
                throw exp;
            } finally {
                DraftLockManager.getInstance().releaseLock(guid);
            }
        } finally {
            if (clientHolder != null) {
                clientHolder.close();
            }
        }
        // Reached only when nothing above threw; the early returns for an invalid note or missing
        // permission skip it.
        LOG.debug("lock:updateServerNote uploaded note", null);
    }
    /**
     * An unchecked exception that carries both the server's and the client's copy of a note in
     * public fields, so a handler can read either one; updateServerNote uses its type to skip the
     * error broadcast.
     */
    public static class NoteConflictException extends RuntimeException {
        public Note mServerNote;
        public Note mClientNote;
        public NoteConflictException(Note serverNote, Note clientNote)
        {
            mServerNote = serverNote;
            mClientNote = clientNote;
        }
    }
}
