/*
 * Runs note-store calls for a business account on top of the user's personal EvernoteSession,
 * whose token is used to authenticate to the business and to link or unlink notebooks.
 * refreshAuthentication trades the personal token for business credentials and stores them in the
 * inherited fields. The other methods then reach the business note store through getSyncConnection
 * and getAuthenticationToken. Each remote method closes its connection in a finally block, so a
 * thrown error does not leave it open. Test preferences can force one reauthentication or simulate
 * a delayed single-sign-on failure in getLinkInfo.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.account.LinkedNotebook;
import model.NotebookRecipientSettings;
import model.RecipientStatus;
import account.SharedNotebook;
import app.account.SyncedNotebook;
import app.account.User;
import app.account2.ItemPayload;
import notestore.NoteEmailParameters;
import app.search.NoteStoreClient;
import logging.Logger2;
import com.evernote.PreferenceRegistry;
import com.evernote.thrift.TException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.ErrorCode;
import errors.EvernoteApiException;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Session for a business account, authenticated through the user's personal session.
 */
public class BusinessSession extends LinkedNotebookSession {

    protected static final Logger2 LOGGER = new Logger2(BusinessSession.class.getSimpleName(), null);

    /**
     * Business id given at construction; it is only logged and returned by getBusinessId.
     */
    private int mBusinessId;

    public BusinessSession(Context context, int businessId, EvernoteSession session) throws EvernoteApiException,
            TException, EdamUserException, ClaimAlreadyLinkedException, VersionSupport.UnsupportedVersionException {
        super(context, null, session);
        mBusinessId = businessId;

        LOGGER.info("new BusinessSession::mBusinessId=" + mBusinessId, null);
    }


    /**
     * Creates the notebook in the business note store, then links its first shared notebook into
     * the personal session so the user sees it; returns the created notebook whether or not a link
     * was made.
     */
    public SyncedNotebook createNotebookInBusiness(SyncedNotebook nb) throws TException, ClaimAlreadyLinkedException,
            EvernoteApiException, EdamUserException {
        LOGGER.info("createNotebook()" + nb.getName(), null);

        SyncConnection client = null;
        try {
            client = getSyncConnection();
            // A business notebook is created as non-default.
            nb.setDefaultNotebook(false);
            // The stack is saved and cleared on the notebook before creation, then set on the link
            // instead, so it applies to the user's link and not to the business notebook.
            String stack = nb.getStack();
            nb.setStackIsSet(false);

            //create the notebook
            final SyncedNotebook createdNotebook = createNotebook(client, nb);

            LOGGER.info("createNotebook()::created BS NB", null);

            //link notebook
            final List<SharedNotebook> sharedNotebooks = createdNotebook.getSharedNotebooks();
            // With no shared notebooks returned, nothing is linked and the notebook is still
            // returned.
            if (sharedNotebooks != null && !sharedNotebooks.isEmpty()) {
                SharedNotebook shareNb = sharedNotebooks.get(0);
                LinkedNotebook link = new LinkedNotebook();
                link.setSharedNotebookGlobalId(shareNb.getGlobalId());
                link.setShareName(createdNotebook.getName());
                link.setStack(stack);

                // The business user's username and shard id tell the link where the shared
                // notebook lives.
                final User u = getUser();

                LOGGER.info("createNotebook()::" + u.getUsername() + "::shardId =" + u.getShardId(), null);

                link.setUsername(u.getUsername());
                link.setShardId(u.getShardId());

                // Linking goes through the personal session, not this business session.
                mEvernoteSession.linkSharedNotebook(link);
            }

            return createdNotebook;
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    @Override
    public void emailNote(final String noteGuid, final List<String> toAddresses, final List<String> ccAddresses,
            final String subject, final String message)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        // Parameters are filled in as given; the call uses the business token.
        final NoteEmailParameters params = new NoteEmailParameters();
        params.setGuid(noteGuid);
        params.setToAddresses(toAddresses);
        params.setCcAddresses(ccAddresses);
        params.setSubject(subject);
        params.setMessage(message);

        ClientHolder client = null;
        try {
            client = getSyncConnection();
            ((NoteStoreClient) client.getClient()).emailNote(getAuthenticationToken(), params);
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }


    public int getBusinessId() {
        return mBusinessId;
    }

    /**
     * The note store may return null, so callers must handle a missing default notebook.
     */
    @Nullable
    public SyncedNotebook getDefaultNotebook() throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        ClientHolder client = null;
        try {
            client = getSyncConnection();
            return ((NoteStoreClient) client.getClient()).getDefaultNotebook(getAuthenticationToken());
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }


    /**
     * Resolves a linked notebook to a record holding its notebook and, when it had to be looked
     * up, its shared notebook. Returns null when the shared notebook cannot be found or when a
     * false SHARD_UNAVAILABLE is swallowed.
     */
    @Override
    public SharedNotebookRecord getLinkInfo(LinkedNotebook linkedNotebook)
            throws EvernoteApiException, TException, EdamUserException, ClaimAlreadyLinkedException {
        SyncConnection syncConn = null;

        // Test hook: throws a business login-required error until 12 seconds have passed since the
        // stored timestamp.
        if (PreferenceRegistry.TestPrefs.simulateSsoCacheDelay.get()) {
            LOGGER.info("TEST - simulating SSO cache delay. Checking if an SSO failure should be thrown.. (DRDNOTE-24376)", null);
            // Example: timestamp set 5,000 ms ago gives 5,000 < 12,000, so it throws; after 15,000
            // ms it proceeds.
            long timePast = System.currentTimeMillis() - PreferenceRegistry.TestPrefs.overrideTimestamp.getValue();
            if (timePast < TimeUnit.SECONDS.toMillis(12L)) {
                LOGGER.info("TEST - Not yet passed the simulated cache delay. Throwing SSO failure exception.", null);
                throw new EvernoteApiException(ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED);
            } else {
                LOGGER.info("TEST - SSO cache delay is past. Proceeding.", null);
            }
        }

        try {
            syncConn = getSyncConnection();
            NoteStoreClient noteStore = syncConn.getClient();

            // A known local notebook guid skips the shared-notebook authentication; with no
            // logged-in account the guid is null and the remote path is taken.
            String notebookGuid = getLoggedInAccount() != null
                    ? getLoggedInAccount().getNotebookUtil().getLinkedGuid(linkedNotebook.getGuid()) : null;
            SharedNotebookRecord record = new SharedNotebookRecord(linkedNotebook);

            if (notebookGuid == null) {
                ItemPayload linkedAuth = null;

                try {
                    // Authenticates to the shared notebook with the personal token to get a token
                    // scoped to that share.
                    linkedAuth = noteStore.authenticateToSharedNotebook(linkedNotebook.getSharedNotebookGlobalId(), mEvernoteSession.getAuthenticationToken());
                } catch (EdamUserException e) {
                    // SHARD_UNAVAILABLE gets special handling only when the business note-store
                    // URL contains the link's shard id; any other error is rethrown.
                    if (e.getErrorCode() == ErrorCode.SHARD_UNAVAILABLE && mNoteStoreUrl != null && mNoteStoreUrl.contains(linkedNotebook.getShardId())) {
                        // check whether shard is really down
                        boolean realShardUnavailable = false;
                        try {
                            // Probes the same note store with the business token; only the same
                            // SHARD_UNAVAILABLE error confirms the shard is down, while success or
                            // any other failure means it is up.
                            noteStore.getSyncState(getAuthenticationToken());
                        } catch (Throwable t) {
                            if (t instanceof EdamUserException && ((EdamUserException) t).getErrorCode() == ErrorCode.SHARD_UNAVAILABLE) {
                                realShardUnavailable = true;
                            }
                        }

                        if (realShardUnavailable) {
                            LOGGER.error("Shard is actually down, throwing exception", null);
                            throw e;
                        }

                        LOGGER.error("Shard is not actually down, but got SHARD_UNAVAILABLE. This is a LinkedNotebook corruption issue (DRDNOTE-25831). Consuming exception. LinkedNotebook will stay in REVOKED state.", e);

                        // The error is swallowed and the caller gets no record.
                        return null;
                    } else {
                        throw e;
                    }
                }

                // Uses the share-scoped token from the authentication above.
                SharedNotebook shareNb = noteStore.getSharedNotebookByAuth(linkedAuth.getAuthenticationToken());

                if (shareNb == null) {
                    LOGGER.info("getLinkInfo()::shareNB == null", null);
                    return null;
                }

                record.sharedNotebook = shareNb;
                // The share supplies the notebook guid that the local lookup could not.
                notebookGuid = shareNb.getNotebookGuid();
            }

            // Both paths fetch the notebook with the business token; on the local path
            // record.sharedNotebook is left as the constructor set it.
            record.notebook = noteStore.getNotebook(getAuthenticationToken(), notebookGuid);

            return record;
        } finally {
            if (syncConn != null) {
                syncConn.close();
            }
        }

    }

    public SyncedNotebook getUserNotebook() throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        ClientHolder client = null;
        try {
            client = getSyncConnection();
            return ((NoteStoreClient) client.getClient()).getUserNotebook(getAuthenticationToken());
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Test hook: forces one reauthentication when the test preference is set.
     */
    @Override
    public boolean needReauthentication() {
        // One-shot: the preference is cleared before returning true, so the next check falls
        // through to the parent.
        if (PreferenceRegistry.TestPrefs.expireBusinessAuth.get()) {
            PreferenceRegistry.TestPrefs.expireBusinessAuth.set(Boolean.FALSE);
            return true;
        }
        return super.needReauthentication();
    }

    @Override
    public void refreshAuthentication()
            throws EvernoteApiException, EdamUserException, TException, ClaimAlreadyLinkedException {
        LOGGER.info("refreshAuthentication()::mBusinessId=" + mBusinessId, null);

        try {
            ItemPayload authResult;
            // The user-store call and all credential field updates happen under mUserStoreLock, so
            // another holder of that lock never sees them half-updated.
            synchronized (mUserStoreLock) {
                authResult = mUserStoreClient.authenticateToBusiness(mEvernoteSession.getAuthenticationToken());

                // Lifetime is server expiration minus server current time; expiration 1,000,000
                // and current 400,000 pass 600,000.
                setAuthExpired((authResult.getExpiration() - authResult.getCurrentTime()));
                mAuthToken = authResult.getAuthenticationToken();
                mUser = authResult.getUser();
                mNoteStoreUrl = authResult.getNoteStoreUrl();
                mWebPrefixUrl = authResult.getWebApiUrlPrefix();
                mAuthToken = authResult.getAuthenticationToken();
                String utilityUrl = authResult.getUrls().getUtilityUrl();
                // An empty utility URL falls back to the web prefix plus "utility"; prefix P gives
                // "Putility".
                mUtilityUrl = TextUtils.isEmpty(utilityUrl) ? mWebPrefixUrl + "utility" : utilityUrl;
            }
        } catch (EvernoteApiException e) {
            // Only the log message depends on whether the failure is an SSO error; the exception
            // is rethrown in both cases.
            boolean ssoFailed = SyncService.isSsoError(getLoggedInAccount(), e);
            if (!ssoFailed) {
                LOGGER.error("getBusinessSession", e);
            } else {
                LOGGER.error("BusinessSession::refreshAuthentication() failed, no SSO", null);
            }

            throw e;
        }

    }


    /**
     * Marks the business notebook as not in the user's list on the server, then removes the link
     * through the personal session, returning that result or 0.
     */
    public int unlinkLinkedNotebook(LinkedNotebook linkedNotebook)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        LOGGER.info("Business: unlinkLinkedNotebook()::" + linkedNotebook.getShareName(), null);

        boolean unlink = true;

        final Account acc = getLoggedInAccount();
        // Without an account nothing is changed remotely or locally.
        if (acc == null) {
            LOGGER.warn("null account info", null);
            return 0;
        }

        try {
            String linkedNotebookGuid = acc.getNotebookUtil().getLinkedGuid(linkedNotebook.getGuid());

            // The recipient setting is only sent when a local notebook guid is known; otherwise
            // the local unlink still runs.
            if (!TextUtils.isEmpty(linkedNotebookGuid)) {

                ClientHolder client = null;
                try {
                    client = getSyncConnection();
                    NotebookRecipientSettings nb = new NotebookRecipientSettings();
                    nb.setRecipientStatus(RecipientStatus.NOT_IN_MY_LIST);
                    ((NoteStoreClient) client.getClient()).setNotebookRecipientSettings(mEvernoteSession.getAuthenticationToken(),
                            linkedNotebookGuid, nb);
                } finally {
                    if (client != null) {
                        client.close();
                    }
                }
            }
        } catch (EdamUserException | EvernoteApiException | ClaimAlreadyLinkedException e) {
            // Service errors are logged but unlink stays true, so the local link is still removed.
            LOGGER.error("unlinkLinkedNotebook()error", e);

        } catch (Exception e) {
            LOGGER.error("unlinkLinkedNotebook()error", e);
            // Any other exception, such as a TException, cancels the local unlink and the method
            // returns 0.
            unlink = false;
        }

        if (unlink) {
            return mEvernoteSession.unlinkLinkedNotebook(linkedNotebook.getGuid());
        }

        return 0;
    }

}
