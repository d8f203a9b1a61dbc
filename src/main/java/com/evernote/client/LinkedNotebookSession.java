/*
 * Session bound to one linked notebook that borrows a parent session for its base URLs, logged-in
 * account and user token. On construction it takes the parent's service and user store URLs,
 * switches the note store and web prefix to the linked notebook's, then authenticates to the
 * shared notebook, which may replace those URLs and install this session's own token. Emailing a
 * note goes through the parent's connection and token, while link info is fetched through this
 * session's connection and token.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import logging.Logger2;
import notestore.NoteEmailParameters;
import app.search.NoteStoreClient;
import app.account.LinkedNotebook;
import app.account.Note;
import app.account2.ItemPayload;

import java.io.IOException;
import java.util.List;

public class LinkedNotebookSession extends BaseSession {

    private LinkedNotebook mLinkedNotebook;
    protected EvernoteSession mEvernoteSession;
    protected Context mContext;

    public LinkedNotebookSession(Context context, LinkedNotebook linkedNotebook, EvernoteSession evernoteSession) throws TException, VersionSupport.UnsupportedVersionException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        super(evernoteSession.getServiceUrl(), evernoteSession.getUserStoreUrl());
        mLinkedNotebook = linkedNotebook;
        mEvernoteSession = evernoteSession;
        if (linkedNotebook != null) {
            mNoteStoreUrl = mLinkedNotebook.getNoteStoreUrl();
            mWebPrefixUrl = mLinkedNotebook.getWebApiUrlPrefix();
            // updateUtilityUrl is called only after the note store and web prefix are replaced,
            // here and again in refreshAuthentication.
            updateUtilityUrl();
        }
        mContext = context;
        // Authentication runs last, after context and URLs are in place; any of its exceptions
        // escapes the constructor, so no half-built session is returned.
        refreshAuthentication();
    }

    @Override
    public void emailNote(String guid, List<String> toAddresses, List<String> ccAddresses, String subject, String note) throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        String lnGuid = mLinkedNotebook.getGuid();
        Note noteObject = null;
        Account account = getLoggedInAccount();
        if (account != null) {
            Cursor cursor = null;
            try {
                // The note is looked up locally by both its guid and the linked notebook guid, so
                // a guid from another notebook finds nothing.
                cursor = account.getProvider().query(ProviderUris.LinkedNoteUris.daldaRoUri, null, "guid=? AND linked_notebook_guid=?", new String[]{guid, lnGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    noteObject = SyncService.fromCursor(account, cursor, true, false);
                } else {
                    // A missing note is only logged; the email is still sent with a null note
                    // object.
                    LOGGER.error("linked note not found: " + guid + ", from linked notebook: " + lnGuid, null);
                }
            } catch (Exception e) {
                LOGGER.error("Unable to load linked note: " + guid + ", from linked notebook: " + lnGuid, e);
                throw new EvernoteApiException();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // With no logged-in account no lookup happens and the note stays null in the parameters.
        NoteEmailParameters params = new NoteEmailParameters();
        params.setNote(noteObject);
        params.setToAddresses(toAddresses);
        params.setCcAddresses(ccAddresses);
        params.setSubject(subject);
        params.setMessage(note);

        SyncConnection connection = null;
        try {
            connection = mEvernoteSession.getSyncConnection();
            connection.getClient().emailNote(mEvernoteSession.getAuthenticationToken(), params);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public SharedNotebookRecord getLinkInfo(LinkedNotebook linkedNotebook) throws EvernoteApiException, TException, EdamUserException, ClaimAlreadyLinkedException {
        SharedNotebookRecord record;
        String notebookGuid = null;
        SyncConnection connection = null;
        try {
            connection = getSyncConnection();
            NoteStoreClient cs = connection.getClient();
            if (getLoggedInAccount() != null) {
                Account account = getLoggedInAccount();
                // A locally known mapping from the linked notebook guid to a notebook guid saves
                // one server round trip.
                notebookGuid = account.getNotebookUtil()
                        .getLinkedGuid(linkedNotebook.getGuid());
            }
            record = new SharedNotebookRecord(linkedNotebook);
            // Without a local mapping, or without a logged-in account, the shared notebook is
            // fetched and its notebook guid used; this method assigns sharedNotebook only on this
            // path.
            if (notebookGuid == null) {
                record.sharedNotebook = cs.getSharedNotebook(getAuthenticationToken());
                notebookGuid = record.sharedNotebook.getNotebookGuid();
            }
            // Runs on both paths, so the notebook itself is fetched from the server with this
            // session's token.
            record.notebook = cs.getNotebook(getAuthenticationToken(), notebookGuid);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return record;
    }

    @Override
    @Nullable
    protected Account getLoggedInAccount() {
        return mEvernoteSession.getLoggedInAccount();
    }

    @Override
    public boolean needReauthentication() {
        return mEvernoteSession.needReauthentication() || super.needReauthentication();
    }

    @Override
    public void refreshAuthentication() throws EvernoteApiException, EdamUserException, TException, ClaimAlreadyLinkedException {
        // Held across the whole call so token, user and URLs change together relative to other
        // code synchronizing on mUserStoreLock.
        synchronized (mUserStoreLock) {
            if (mLinkedNotebook.isSetSharedNotebookGlobalId()) {
                ClientHolder<NoteStoreClient> connection = null;
                try {
                    connection = getSyncConnection();
                    final ItemPayload authData = connection.getClient().authenticateToSharedNotebook(mLinkedNotebook.getSharedNotebookGlobalId(), mEvernoteSession.getAuthenticationToken());
                    // Expiry is given as the server's expiration minus the server's current time,
                    // a duration independent of the device clock; expiration 5000 and current time
                    // 2000 give 3000.
                    setAuthExpired(authData.getExpiration() - authData.getCurrentTime());
                    mUser = authData.getUser();
                    mNoteStoreUrl = authData.getNoteStoreUrl();
                    mWebPrefixUrl = authData.getWebApiUrlPrefix();
                    mAuthToken = authData.getAuthenticationToken();
                    storeUrls(authData.getUrls());
                    // URLs are replaced before updateUtilityUrl, and userInfoUpdated is called
                    // last, once user, token and URLs are all current.
                    updateUtilityUrl();
                    userInfoUpdated();
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            } else if (TextUtils.isEmpty(mLinkedNotebook.getUri())) {
                LOGGER.info("share key is null, throwing an exception", null);
                throw new EvernoteApiException();
            }
        }
    }

    protected static final Logger2 LOGGER = new Logger2(LinkedNotebookSession.class.getSimpleName(), null);

}
