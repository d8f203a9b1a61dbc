/*
 * Emails a note through the service using the identity of an existing EvernoteSession. The
 * constructors copy that session's URLs, user, utility URL and a token into this session, and
 * derive the web prefix from the note store URL. emailNote reads the note from the logged-in
 * account's local provider and builds NoteEmailParameters. It then sends them over the parent
 * session's sync connection.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import logging.Logger2;
import notestore.NoteEmailParameters;
import app.account.Note;

import java.util.List;

/**
 * An authenticated session of sending email to a note.
 */
public class EmailNoteSession extends BaseSession {

    protected EvernoteSession mEvernoteSession;
    protected static final Logger2 LOGGER = new Logger2(LinkedNotebookSession.class.getSimpleName(), null);
    protected Context mContext;

    /**
     * This constructs a EmailNoteSession from an existing EvernoteSession, basically stealing
     * the credentials from that session.
     *
     * @param session The EvernoteSession whose credentials are used.
     */
    public EmailNoteSession(Context context, String noteStoreUrl, EvernoteSession session)
            throws TException, VersionSupport.UnsupportedVersionException,
            EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        // Uses the parent session's current token.
        this(context, noteStoreUrl, session, session.getAuthenticationToken());
    }

    public EmailNoteSession(Context context, String noteStoreUrl, EvernoteSession session,
                        String authenticationToken) throws TException,
            VersionSupport.UnsupportedVersionException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {

        // do the init up the chain first
        super(session.getServiceUrl(), session.getUserStoreUrl());

        mEvernoteSession = session;

        mNoteStoreUrl = noteStoreUrl;
        mWebPrefixUrl = noteStoreUrl.substring(0, noteStoreUrl.indexOf("notestore"));

        mUser = session.getUser();

        mAuthToken = authenticationToken;
        mUtilityUrl = session.mUtilityUrl;
        updateUtilityUrl();

        mContext = context;
    }

    @Override
    protected @Nullable
    Account getLoggedInAccount() {
        return mEvernoteSession.getLoggedInAccount();
    }

    /**
     * Credentials belong to the parent session, so this session never refreshes them or asks for
     * reauthentication itself.
     */
    @Override
    public void refreshAuthentication() throws EvernoteApiException, EdamUserException,
            TException, ClaimAlreadyLinkedException {
        // no-op
    }

    @Override
    public boolean needReauthentication() {
        return false;
    }


    /**
     * Sends email to a linked note
     *
     * @throws TException       if there was some kind of error, such as a network error
     * @throws EdamUserException if there was an error related to the user
     */
    @Override
    public void emailNote(String guid, List<String> toAddr, List<String> ccAddr, String subject, String message) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        Note note = null;
        Account account = getLoggedInAccount();
        // If no account is logged in, the guid matches no row or reading fails, note stays null
        // and the request below is still sent with it.
        if (account != null) {
            Cursor cursor = null;
            try {
                cursor = account.getProviderReader().query(ProviderUris.NoteUris.notesUri, null, "guid=?", new String[]{guid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    note = SyncService.readNoteFromCursor(account, cursor, true);
                } else {
                    LOGGER.error("linked note not found: " + guid, null);
                }
            } catch (Exception e) {
                LOGGER.error("Unable to load linked note: " + guid, e);
            } finally {
                // The cursor is closed on every path, including read errors.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        NoteEmailParameters emailNoteRequest = new NoteEmailParameters();
        emailNoteRequest.setNote(note);
        emailNoteRequest.setToAddresses(toAddr);
        emailNoteRequest.setCcAddresses(ccAddr);
        emailNoteRequest.setSubject(subject);
        emailNoteRequest.setMessage(message);

        SyncConnection connection = null;
        try {
            connection = mEvernoteSession.getSyncConnection();
            // Authenticates with the parent session's token and connection; the connection is
            // closed afterwards even when the call throws.
            connection.getClient().emailNote(mEvernoteSession.getAuthenticationToken(), emailNoteRequest);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
