/*
 * Provides the operations on individually shared notes for one account. These cover finding where
 * a shared note lives, reading its cached note-store and public URLs, managing its share
 * recipients, stopping sharing and pulling the note down from its note store. create returns a
 * session-backed client for a logged-in account; otherwise it returns a shared no-op instance
 * whose methods only log a warning and return null, false, an empty list or nothing. The
 * session-backed client reads location and URL rows from the local database and memoizes them in
 * per-instance maps. For network work it obtains a per-note session, opens a sync connection,
 * calls the note store client and closes the connection in a finally block. refreshNoteById chains
 * getNoteLocation into refreshNote, which picks the business session or a single-note session and
 * hands off to syncSharedNote; importPublicNoteUri also ends in syncSharedNote and then records
 * the public URL.
 */
package com.evernote.client;

import app.account.NoteRestrictions;
import app.account.Note;
import app.model.NotebookRestrictions;
import app.account.Contact2;
import app.account.SharedNote;
import app.account.SharePrivilege;
import app.search.NoteMembershipList;
import app.search.NoteStoreClient;
import app.search.ShareResult;
import app.search.ShareUpdateRequest;
import app.search.NoteRecipients;
import app.syvotro.NoteSyncManager;
import app.ui.EnumConverter;
import notes.NoteLinks;
import app.draft.DraftLockManager;
import notes.model.ExtraDataType;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.PreferenceStore;
import logging.Logger2;
import errors.ErrorCode;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import query.Converter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client for single note share operations.
 */
public abstract class SingleNoteShareClient {

    /**
     * Shared by both implementations; the no-op client uses it to warn on every call made on it.
     */
    protected static final Logger2 LOG = new Logger2(SingleNoteShareClient.class.getSimpleName(), null);

    /**
     * Returned by create for an account that is not logged in, so create never hands back null;
     * each override logs a warning and returns null, false or an empty list, or nothing for void
     * methods.
     */
    private static final SingleNoteShareClient NO_OP = new SingleNoteShareClient() {

        @Override
        public String getCachedNoteUrl(String noteGuid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String peekCachedNoteUrl(String noteGuid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public NoteLinks.NoteLinkInfo getNoteLocation(String noteGuid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getNoteStoreUrl(String noteGuid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String noteGuid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getPublicNoteUrlString(String noteGuid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public NoteMembershipList getSharedNoteInfo(String noteGuid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public boolean isPermissionError(Exception e) {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @NonNull
        @Override
        public List<SharedNote> listRecipients(String noteGuid, Set<Contact2> recipients, SharePrivilege privilege) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return Collections.emptyList();
        }

        @NonNull
        @Override
        public List<SharedNote> listRecipientsInThread(String noteGuid, Set<Contact2> recipients, SharePrivilege privilege, long threadId) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return Collections.emptyList();
        }

        @Override
        public void stopSharing(String noteGuid) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
        }

        @Override
        public void refreshNote(NoteLinks.NoteLinkInfo noteInfo, boolean shouldShowNotification) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
        }

        @Override
        public boolean syncSharedNote(String noteGuid, BaseSession session, boolean isPublic, boolean clearNoteEnml, boolean isPermissionError) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public boolean importPublicNoteUri(Uri uri) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public boolean refreshNoteById(String noteGuid, boolean shouldShowNotification) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public ShareResult getNoteFromRequest(ShareUpdateRequest request) throws Exception {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }
    };

    /**
     * A logged-in account gets a new session-backed client, with empty caches, on every call; all
     * logged-out accounts share the single NO_OP instance.
     */
    public static SingleNoteShareClient create(@NonNull Account account) {
        if (account.isLoggedIn()) {
            return new SessionSingleNoteShareClient(account);
        } else {
            return NO_OP;
        }
    }

    /**
     * @param guid The guid of the note to look up.
     * @return The cached url for the note, or null if it is not cached.
     */
    public abstract String getCachedNoteUrl(String guid) throws Exception;

    /**
     * @param guid The guid of the note to look up.
     * @return The cached url for the note, or null if it is not cached.
     */
    public abstract String peekCachedNoteUrl(String guid) throws Exception;

    /**
     * @param guid The guid of the note to look up.
     * @return The location of the note, or null if the note is unknown.
     */
    public abstract NoteLinks.NoteLinkInfo getNoteLocation(String guid) throws Exception;

    public abstract String getNoteStoreUrl(String guid) throws Exception;

    public abstract PublicNoteUrl getPublicNoteUrl(String guid) throws Exception;

    public abstract String getPublicNoteUrlString(String guid) throws Exception;

    public abstract NoteMembershipList getSharedNoteInfo(String guid) throws Exception;

    /**
     * In the session client only two error shapes count as permission errors; the no-op client
     * always answers false.
     */
    public abstract boolean isPermissionError(Exception e);

    public abstract @NonNull List<SharedNote> listRecipients(String guid, Set<Contact2> selectedContacts, SharePrivilege privilege) throws Exception;

    public abstract @NonNull List<SharedNote> listRecipientsInThread(String guid, Set<Contact2> threads, SharePrivilege privilege, long threadId) throws Exception;

    public abstract void stopSharing(String guid) throws Exception;

    public abstract void refreshNote(NoteLinks.NoteLinkInfo noteInfo, boolean showNotification) throws Exception;

    /**
     * In the session implementation the third flag forces maximum-restriction defaults for notes
     * without server restrictions, and the fourth clears cached ENML and files after an update.
     */
    public abstract boolean syncSharedNote(String guid, BaseSession session, boolean clearEnml, boolean clearContent, boolean doingPermissionFix) throws Exception;

    public abstract boolean importPublicNoteUri(Uri uri) throws Exception;

    public abstract boolean refreshNoteById(String guid, boolean showNotification) throws Exception;

    public abstract ShareResult getNoteFromRequest(ShareUpdateRequest request) throws Exception;

    /**
     * The caches are plain per-instance HashMaps with no locking and no expiry. They live for as
     * long as this client does.
     */
    private static final class SessionSingleNoteShareClient extends SingleNoteShareClient {

        /**
         * The account that supplies the database, note helper, content writer, service URL and
         * user id for every operation.
         */
        private final Account session;
        /**
         * This map caches, by note guid, values from getNoteStoreUrl.
         */
        private final Map<String, String> urlCache;
        /**
         * Public share URL strings by note guid, filled by getPublicNoteUrlString and
         * importPublicNoteUri; a null value read from the table is cached too, so later calls
         * return null without querying.
         */
        private final Map<String, String> publicUrlCache;
        /**
         * Filled by getNoteLocation only when a lookup succeeds, so unknown notes are queried
         * again on each call.
         */
        private final Map<String, NoteLinks.NoteLinkInfo> locationCache;

        /**
         * Each client starts with three empty caches, which are never cleared by the code here.
         */
        public SessionSingleNoteShareClient(@NonNull Account session) {
            this.session = session;
            this.urlCache = new HashMap<String, String>();
            this.publicUrlCache = new HashMap<String, String>();
            this.locationCache = new HashMap<String, NoteLinks.NoteLinkInfo>();
        }

        /**
         * Throws NetworkUnreachableException instead of returning a session, so refreshNote and
         * importPublicNoteUri fail before touching any remote state.
         */
        private EvernoteSession getNoteStore() throws Exception {
            if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext()))   {
                throw new NetworkUtils.NetworkUnreachableException("network not reachable");
            } else {
                return EvernoteService.getSession2(Evernote.getAppContext(), session.getInfo());
            }
        }

        /**
         * Callers treat a null result as having no session for the note and return early without
         * any network call.
         */
        private BaseSession getSessionForNote(String noteGuid) throws Exception {
            return NotePermissionHelper.getSessionForNote(noteGuid, session);
        }


        @Override
        public String getCachedNoteUrl(String guid) throws Exception {
            // A cached entry, even a null one stored by getNoteStoreUrl, short-circuits the
            // lookup.
            if (urlCache.containsKey(guid))
                return urlCache.get(guid);

            // Unlike getNoteStoreUrl, a cache miss here never fills the cache and always yields
            // null.
            session.getDatabaseHelper().getReadableDatabase();
            return null;
        }

        @Override
        public String peekCachedNoteUrl(String guid) throws Exception {
            // Reads only the in-memory cache filled by getNoteStoreUrl and never touches the
            // database.
            if (urlCache.containsKey(guid))
                return urlCache.get(guid);
            return null;
        }

        @Override
        public NoteLinks.NoteLinkInfo getNoteLocation(String guid) throws Exception {
            // Only notes whose type is SINGLE have a location; any other type returns null before
            // the cache is consulted, so a cached entry is ignored if the note's type changes.
            if (session.getNoteHelper().getNoteType(guid) != com.evernote.ui.helper.NoteCursorList.NoteListType.SINGLE) {
                return null;
            }
            if (locationCache.containsKey(guid))
                return locationCache.get(guid);

            // One database handle serves both lookups; the cursor variable is reused, and each
            // query's cursor is closed in its own finally.
            SQLiteDatabase db = session.getDatabaseHelper().getWritableDatabase();
            NoteLinks.NoteLinkInfo info = null;
            Cursor c = null;
            // Look up in the message attachments table first.
            try {
                c = db.query("message_attachments", new String[] {
                                "shard_id", "note_store_url", "user_id"
                            }, "guid=?",
                            new String[] {
                                    guid
                            }, null, null, null);

                // Only the first matching row is used, with columns read in projection order:
                // shard_id, note_store_url, user_id.
                if (null != c && c.moveToFirst()) {
                    info = new NoteLinks.NoteLinkInfo(guid,
                            c.getString(0),
                            c.getString(1),
                            c.getInt(2));
                    locationCache.put(guid, info);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // A hit in message_attachments wins; the notes table is consulted only when no
            // attachment row exists.
            if (info != null) {
                return info;
            }
            // Then look up the unjoined notebook shard in the notes table.
            try {
                // The bound argument is the string form of 0, so only rows whose note_restrictions
                // value differs from 0 are considered.
                c = db.query("notes", new String[]{ "unjoined_nb_shard" }, "guid=? AND note_restrictions <> ?",
                        new String[]{ guid, Integer.toString(0) }, null, null, null);
                if (null != c && c.moveToFirst()) {
                    // A null shard leaves info null and caches nothing.
                    if (c.getString(0) != null) {
                        // Appends shard, the shard id and notestore to the account's service URL,
                        // so for a service URL B and shard s12 the result is
                        // B/shard/s12/notestore; the user id is the account's own, whereas the
                        // attachment path takes it from the row.
                        String str = Uri.parse(session.getInfo().getServiceUrl()).buildUpon().appendPath("shard").appendPath(c.getString(0)).appendPath("notestore").build().toString();
                        info = new NoteLinks.NoteLinkInfo(guid, c.getString(0), str, session.getUserId());
                        locationCache.put(guid, info);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return info;
        }

        @Override
        public String getNoteStoreUrl(String guid) throws Exception {
            // This method is the only writer of urlCache; getCachedNoteUrl and peekCachedNoteUrl
            // only read what it stores.
            if (urlCache.containsKey(guid))
                return urlCache.get(guid);

            SQLiteDatabase db = session.getDatabaseHelper().getWritableDatabase();
            Cursor noteStoreUrlCursor = null;
            try {
                noteStoreUrlCursor = db.query("message_attachments", new String[] {
                        "note_store_url"
                }, "guid=?", new String[] {
                        guid
                }, null, null, null);

                // A missing row caches nothing, so the next call queries again; a present row is
                // cached even when its URL column is null.
                if (noteStoreUrlCursor != null && noteStoreUrlCursor.moveToFirst()) {
                    String url = noteStoreUrlCursor.getString(0);
                    urlCache.put(guid, url);
                    return url;
                }
            }
            finally {
                if (noteStoreUrlCursor != null) {
                    noteStoreUrlCursor.close();
                }
            }

            return null;
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String guid) throws Exception {
            // A null or empty stored string yields null instead of parsing an empty URI.
            String urlString = getPublicNoteUrlString(guid);
            return TextUtils.isEmpty(urlString) ? null : PublicNoteUrl.fromUri(Uri.parse(urlString));
        }


        @Override
        public String getPublicNoteUrlString(String guid) throws Exception {
            if (publicUrlCache.containsKey(guid))
                return publicUrlCache.get(guid);

            SQLiteDatabase db = session.getDatabaseHelper().getWritableDatabase();
            Cursor noteStoreUrlCursor = null;
            String noteStoreUrl = null;
            try {
                // Public URLs are key/value rows in note_attribs_map_data under the key
                // PUBLIC_SHARED_NOTE, the same row shape importPublicNoteUri inserts.
                noteStoreUrlCursor = db.query("note_attribs_map_data", new String[] {
                        "value"
                }, "guid=? AND key=?", new String[] { guid, "PUBLIC_SHARED_NOTE" }, null, null, null);

                if (noteStoreUrlCursor != null && noteStoreUrlCursor.moveToFirst()) {
                    noteStoreUrl = noteStoreUrlCursor.getString(0);
                    publicUrlCache.put(guid, noteStoreUrl);
                }
            }
            finally {
                if (noteStoreUrlCursor != null) {
                    noteStoreUrlCursor.close();
                }
            }
            return noteStoreUrl;
        }

        @Override
        public NoteMembershipList getSharedNoteInfo(String guid) throws Exception {
            NoteMembershipList response = null;

            // Uses the account's session for this note; null means no access, and no request is
            // made.
            BaseSession noteSession = getSessionForNote(guid);
            if (noteSession == null)
                return null;

            SyncConnection connection = null;
            try {
                connection = noteSession.getSyncConnection();
                // Returns the note store's membership list for the note exactly as received.
                response = ((NoteStoreClient) connection.getClient()).getNoteShares(noteSession.getAuthenticationToken(), guid);
            } finally {
                // Closed in finally so an exception from getNoteShares still releases the
                // connection.
                if (connection != null)
                    connection.close();
            }

            return response;
        }

        @Override
        public boolean isPermissionError(Exception e) {
            // Only PERMISSION_DENIED on the authenticationToken parameter counts; the same code on
            // any other parameter falls through. The other accepted shape is a
            // ClaimAlreadyLinkedException whose identifier is Note.guid, and every other exception
            // returns false.
            if (e instanceof EvernoteApiException) {
                EvernoteApiException apiException = (EvernoteApiException) e;
                if (apiException.getErrorCode() == ErrorCode.PERMISSION_DENIED && "authenticationToken".equals(apiException.getParameter()))
                    return true;
            }
            return (e instanceof ClaimAlreadyLinkedException && "Note.guid".equals(((ClaimAlreadyLinkedException) e).getIdentifier()));
        }

        @Override
        public @NonNull List<SharedNote> listRecipients(String guid, Set<Contact2> recipientContacts, SharePrivilege privilege) throws Exception {
            // A thread id of -1 makes listRecipientsInThread take the per-contact path.
            return listRecipientsInThread(guid, recipientContacts, privilege, -1);
        }

        @Override
        public @NonNull List<SharedNote> listRecipientsInThread(String guid, Set<Contact2> recipientContacts, SharePrivilege privilege, long threadId) throws Exception {
            NoteRecipients recipients = new NoteRecipients();
            recipients.setNoteGuid(guid);
            recipients.setPrivilege(privilege);
            List<SharedNote> response = null;
            // A threadId of 0 or less selects per-contact sharing; a positive id shares to that
            // thread and skips the local privilege check entirely.
            if (threadId <= 0) {

                SQLiteDatabase db = session.getDatabaseHelper().getWritableDatabase();

                // Only recipients that don't already have at least the requested privilege are sent.
                List<Contact2> serverRecipients = new ArrayList<Contact2>(recipientContacts.size());
                for (Contact2 contact : recipientContacts) {
                    // Built and run once per contact; the WHERE clause on identities columns means
                    // only share rows with a matching identity are found.
                    String sql = SQLiteQueryBuilder.buildQueryString(false,
                            "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id",
                            new String[] {
                                    "privilege"
                            },
                            "shared_notes.note_guid=? AND identities.contact_type=? AND identities.contact_id=?",
                            null, null, null, null);

                    Cursor c = null;
                    boolean have = false;
                    try {
                        c = db.rawQuery(sql, new String[] {
                                guid, String.valueOf(contact.getType().getValue()), contact.getId()
                        });
                        // Only the first row's privilege is compared, and a larger value counts as
                        // at least as much access. For a stored value of 3 and a requested value
                        // of 2 the contact is dropped, while a stored 1 keeps it in the request.
                        if (c != null && c.moveToFirst()) {
                            int privValue = c.getInt(0);
                            have = (privValue >= privilege.getValue());
                        }
                    } catch (Exception e) {
                        LOG.error("error querying share note privilege", e);
                        have = false;
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    if (!have) {
                        serverRecipients.add(contact);
                    }
                }

                // If every contact already holds the privilege, no request goes out and an empty
                // list is returned.
                if (serverRecipients.isEmpty()) {
                    return Collections.emptyList();
                }
                recipients.setRecipientContacts(serverRecipients);
            } else {
                recipients.setRecipientThreadId(threadId);
            }

            // The session comes from the note's permission record (its shareSession), not from
            // getSessionForNote as in stopSharing and getNoteFromRequest; null means the account
            // may not share the note.
            BaseSession noteSession = NotePermissionHelper.getSessionForType(NotePermissionHelper.getPermissions2(session, guid).shareSession, guid, session);
            if (noteSession == null) {
                LOG.error("Current user does not have permissions to share this note.", null);
                return Collections.emptyList();
            }

            SyncConnection connection = null;
            try {
                connection = noteSession.getSyncConnection();
                response = ((NoteStoreClient) connection.getClient()).shareNote(noteSession.getAuthenticationToken(), recipients);

                // The stored share-origin marker is read and then removed, but only after
                // shareNote returns, so a failed share leaves the marker in place for the next
                // attempt.
                String origin = PreferenceStore.getString2(Evernote.getAppContext(), "action.tracker.share.note.workchat");
                PreferenceManager.
                        getDefaultSharedPreferences(Evernote.getAppContext()).
                        edit().
                        remove("action.tracker.share.note.workchat").apply();

                // The bottom-sheet origin selects the more label and the overflow origin the
                // overflow label. Any other value, including a missing marker, keeps the
                // action-bar default.
                String sub = "share_workChat_actionbar";
                if ("bottom-sheet-share-workchat".equals(origin)) {
                    sub = "share_workChat_more";
                } else if ("overflow-share-workchat".equals(origin)) {
                    sub = "share_workChat_overflow";
                }
                Tracker2.trackEvent("note", "note_share", sub, 0);
            } finally {
                if (connection != null)
                    connection.close();
            }
            return response;
        }

        @Override
        public void stopSharing(String guid) throws Exception {
            // Without a session the call returns silently and leaves local share rows untouched.
            BaseSession noteSession = getSessionForNote(guid);
            if (noteSession == null) {
                return;
            }

            SyncConnection connection = null;
            try {
                connection = noteSession.getSyncConnection();
                ((NoteStoreClient) connection.getClient()).stopSharingNote(noteSession.getAuthenticationToken(), guid);
                // Local shared-note rows are removed only after the server call returns, so a
                // failed call leaves the local list as it was.
                session.getNoteHelper().removeSharedNotes(guid);
            } finally {
                if (connection != null)
                    connection.close();
            }
        }

        @Override
        public void refreshNote(NoteLinks.NoteLinkInfo noteInfo, boolean showNotification) throws Exception {
            boolean permError = false;
            boolean wasSynced = false;
            // A location with no note store URL cannot be refreshed and is ignored without error.
            if (TextUtils.isEmpty(noteInfo.url))
                return;

            // Fails early with NetworkUnreachableException when offline.
            EvernoteSession evSession = getNoteStore();
            try {
                // The business session is tried only when no business SSO is pending, and is used
                // only when its note store URL equals the note's URL exactly.
                if (!evSession.needsBusinessSSO()) {
                    BaseSession businessSession = evSession.getBusinessSession(Evernote.getAppContext());
                    if (businessSession != null && noteInfo.url != null && noteInfo.url.equals(businessSession.getNoteStoreUrl())) {
                        BusinessSession bizSession = evSession.getBusinessSession(Evernote.getAppContext());
                        syncSharedNote(noteInfo.noteGuid, bizSession, false, showNotification, false);
                        wasSynced = true;
                    }
                }
            }
            catch (Exception e) {
                // Any failure on the business path, including one thrown by syncSharedNote itself,
                // is logged and turned into the permError flag. It does not propagate, so the
                // single-note path below still runs.
                LOG.warn("Couldn't get note from business session", e);
                permError = isPermissionError(e);
            }

            // Falls back to a single-note session for the note's URL; permError carries whether
            // the business attempt failed with a permission error, and exceptions from this path
            // do propagate.
            if (!wasSynced) {
                BaseSession sharedSession = evSession.getSingleSession(noteInfo.url, noteInfo.noteGuid);
                syncSharedNote(noteInfo.noteGuid, sharedSession, false, showNotification, permError);
            }
        }

        /**
         * A note of a joined notebook lives in the linked notes (LINKED or BUSINESS); an unjoined
         * shared note stays among the account's own notes.
         */
        private boolean isInJoinedNotebook(String noteGuid) throws Exception {
            // The type is read fresh on each call, so the second check in syncSharedNote sees the
            // type after updateNotes has run.
            NoteCursorList.NoteListType type = session.getNoteHelper().getNoteType(noteGuid);
            return type == NoteCursorList.NoteListType.LINKED || type == NoteCursorList.NoteListType.BUSINESS;
        }

        @Override
        public boolean syncSharedNote(String noteGuid, BaseSession noteStore, boolean forcePublicNotebook, boolean clearNoteEnml, boolean doingPermissionFix) throws Exception {
            // Checked before any database read, so an offline call throws at once.
            if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new NetworkUtils.NetworkUnreachableException("network not reachable");
            }
            // A note missing locally gets usn 0, so any server copy with a positive update
            // sequence number counts as newer; missing restrictions default to 0 before
            // conversion.
            int localUsn = DataQueries.queryUri(ProviderUris.NoteUris.buildNoteUri(noteGuid)).column("usn").query(session).first(Converter.INTEGER).orElse(0 /*not found*/);
            NoteRestrictions intendedRestrictions = EnumConverter.toNoteRestrictions(DataQueries.queryUri(ProviderUris.NoteUris.buildNoteUri(noteGuid)).column("note_restrictions").query(session).first(Converter.INTEGER).orElse(0));
            SyncConnection connection = null;
            try {
                connection = noteStore.getSyncConnection();
                // The connection opened here is reused for the notebook lookup and for
                // updateNotes, and is closed in finally.
                Note note = NoteSyncManager.getInstance().fetchNote(noteGuid, noteStore, connection);

                NoteRestrictions desiredRestrictions = null;
                String shardForUnjoined = null;
                // For notes outside joined notebooks, restrictions set on the server copy win.
                // Otherwise a space-shared note keeps its stored value or an empty set, a normal
                // sync copies the notebook's flags, and a forced public import sets every flag to
                // true; notes in joined notebooks keep the stored value.
                if (!isInJoinedNotebook(noteGuid)) {
                    if (note.isSetRestrictions())
                        desiredRestrictions = note.getRestrictions();
                    else {
                        if (session.getNoteHelper().getNoteType(noteGuid) == NoteCursorList.NoteListType.COOPERATION_SPACE_SHARE_NOTE) {
                            // shared to a space: keep the stored restrictions
                            desiredRestrictions = intendedRestrictions;
                            if (desiredRestrictions == null)
                                desiredRestrictions = new NoteRestrictions();
                        } else if (!forcePublicNotebook) {
                            // derive from the notebook's restrictions
                            NotebookRestrictions nbRestrictions = noteStore.getNotebook(connection, note.getNotebookGuid()).getRestrictions();
                            desiredRestrictions = new NoteRestrictions();
                            desiredRestrictions.setNoEmail(nbRestrictions.isNoEmailNotes());
                            desiredRestrictions.setNoShare(nbRestrictions.isNoShareNotes());
                            desiredRestrictions.setNoSharePublicly(nbRestrictions.isNoShareNotes());
                            desiredRestrictions.setNoUpdateContent(nbRestrictions.isNoUpdateNotes());
                            desiredRestrictions.setNoUpdateTitle(nbRestrictions.isNoUpdateNotes());
                            // Only this branch records a shard, the last path segment of the
                            // store's shard base; for a base ending in /shard/s7 it is s7, later
                            // written to unjoined_nb_shard.
                            shardForUnjoined = Uri.parse(noteStore.getShardBase()).getLastPathSegment();
                        } else { // force to be max-restrictive
                            desiredRestrictions = new NoteRestrictions();
                            desiredRestrictions.setNoEmail(true);
                            desiredRestrictions.setNoShare(true);
                            desiredRestrictions.setNoSharePublicly(true);
                            desiredRestrictions.setNoUpdateContent(true);
                            desiredRestrictions.setNoUpdateTitle(true);
                        }
                    }
                } else { // use the stored restrictions
                    desiredRestrictions = intendedRestrictions;
                }

                // Writes only when the server copy is newer or the chosen restrictions differ from
                // the stored ones. For local usn 100 and server usn 100 with equal restrictions
                // nothing is written; for a server usn of 101 the note is rewritten with the
                // chosen restrictions.
                if (note.getUpdateSequenceNum() > localUsn || !desiredRestrictions.equals(intendedRestrictions)) {
                    note.setRestrictions(desiredRestrictions);
                    ArrayList<Note> noteList = new ArrayList<Note>();
                    noteList.add(note);

                    LinkedNoteSyncHelper.updateNotes(session, noteList, noteStore, connection);
                    if (shardForUnjoined != null) {
                        // this is a shared note in the unjoined state
                        ContentValues cv = new ContentValues(1);
                        cv.put("unjoined_nb_shard", shardForUnjoined);
                        session.getContentWriter().update(Uri.withAppendedPath(ProviderUris.NoteUris.notesUri, noteGuid), cv, null, null);
                    }

                    // Rechecked after the update; for notes outside joined notebooks the cached
                    // HTML is cleared whenever the note was written.
                    if (!isInJoinedNotebook(noteGuid)) {
                        ProviderCacheUtils.clearHtml(session, noteGuid, false);

                        if (clearNoteEnml) {
                            LOG.debug("clearing enml:" + noteGuid, null);
                            // The draft lock for this guid is held only while ENML is cleared and
                            // is released in finally, so an exception cannot leave it held.
                            DraftLockManager.getInstance().acquire(noteGuid);
                            try {
                                ProviderCacheUtils.clearNoteEnml(session, noteGuid, false);
                            } finally {
                                DraftLockManager.getInstance().release(noteGuid);
                            }

                            // Cached files are cleared after the lock is released.
                            ProviderCacheUtils.clearCachedFiles(noteGuid, false, session);
                        }
                    }
                } else {
                    LOG.debug("Note is up-to-date", null);
                }
                // Returns true whether or not anything was written; failures surface as
                // exceptions, never as false.
                return true;
            } catch (Exception e) {
                // Logs the error code plus the parameter or message for the two typed exceptions,
                // then rethrows the original exception unchanged so refreshNote can test it with
                // isPermissionError.
                if (e instanceof EvernoteApiException) {
                    LOG.error("EDAMUserException while fetching single note share ErrorCode: " + ((EvernoteApiException) e).getErrorCode() + "  param: " + ((EvernoteApiException) e).getParameter(), e);
                } else if (e instanceof EdamUserException) {
                    LOG.error("EDAMSystemException while fetching single note share ErrorCode: " + ((EdamUserException) e).getErrorCode() + "  message: " + e.getMessage(), e);
                } else {
                    LOG.error("exception while fetching single note share", e);
                }
                throw e;
            } finally {
                if (connection != null)
                    connection.close();
            }
        }


        @Override
        public boolean importPublicNoteUri(Uri uri) throws Exception {
            // An invalid URI returns false without any network or database work.
            if (!PublicNoteUrl.isValidUrl(uri)) {
                return false;
            }

            // Throws when offline, before the URI is parsed into a session.
            EvernoteSession evSession = getNoteStore();

            PublicNoteUrl publicNoteUrl = PublicNoteUrl.fromUri(uri);
            BaseSession sharedSession = evSession.getSingleSessionForPublicNote(publicNoteUrl);
            String guid = publicNoteUrl.getNoteGuid();
            // Syncs with the force flag set, so a note without server-side restrictions gets every
            // restriction flag, and without clearing ENML.
            syncSharedNote(guid, sharedSession, true, false, true);

            // The public URL is recorded only when none is stored yet, so an existing row is never
            // overwritten; the inserted row and the cache entry keep the URI string exactly as
            // given.
            String storedUrl = getPublicNoteUrlString(guid);
            if (TextUtils.isEmpty(storedUrl)) {
                String urlString = uri.toString();
                ContentValues cv = new ContentValues();
                cv.put("guid", guid);
                cv.put("key", "PUBLIC_SHARED_NOTE");
                cv.put("value", urlString);
                // Tags the row with the public-note-URI data type alongside the PUBLIC_SHARED_NOTE
                // key.
                cv.put("map_type", ExtraDataType.PUBLIC_NOTE_URI.getValue());
                session.getContentWriter().insert(ProviderUris.NoteAttrDataUris.noteAttrDataUri, cv);
                publicUrlCache.put(guid, urlString);
            }
            return true;
        }

        @Override
        public boolean refreshNoteById(String guid, boolean showNotification) throws Exception {
            // Returns false only when no location is known, such as for a note whose type is not
            // SINGLE; otherwise any exception from refreshNote propagates.
            NoteLinks.NoteLinkInfo noteInfo = getNoteLocation(guid);
            if (noteInfo != null) {
                refreshNote(noteInfo, showNotification);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public ShareResult getNoteFromRequest(ShareUpdateRequest request) throws Exception {
            ShareResult response = null;

            // The request's own note guid selects the session; null means no access, and nothing
            // is sent.
            BaseSession noteSession = getSessionForNote(request.getNoteGuid());
            if (noteSession == null)
                return null;
            SyncConnection connection = null;
            try {
                connection = noteSession.getSyncConnection();
                // Sends the whole request to manageNoteShares and returns its result unchanged;
                // the connection is closed in finally even if the call throws.
                response = ((NoteStoreClient) connection.getClient()).manageNoteShares(noteSession.getAuthenticationToken(), request);
            } finally {
                if (connection != null)
                    connection.close();
            }
            return response;
        }
    }
}
