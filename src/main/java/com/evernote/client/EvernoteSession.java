/*
 * Creates and maintains a logged-in user session. It can log in with one of several kinds of
 * credential, or rebuild a session from a stored Account. It keeps the auth token, expiry, server
 * URLs and User, writes the User to a disk cache, and copies its fields into the account info. It
 * also hands out dependent sessions: a business session, linked-notebook sessions keyed by guid,
 * and single-note sessions keyed by note store URL or public note URI, each cache guarded by its
 * own lock object. A login that needs a second factor stops after the constructor, with no User
 * set, until completeTwoFactor supplies the code.
 */
package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;


import android.utils.ContextExtensionsKt;
import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.PromoUtil;
import com.evernote.util.SessionTracker;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import app.http.UserAgentInterceptor;
import logging.Logger2;
import app.message.MessageStoreClient;
import notes.NoteLinks;
import app.search.NoteStoreClient;
import app.sharing.model.SharePrivilege;
import types.Accounting;
import app.account.AuthToken;
import types.BusinessUserInfo;
import app.account.LinkedNotebook;
import account.SharedNotebook;
import app.account.SyncedNotebook;
import app.account.User;
import userstore.AuthenticationParameters;
import app.account2.ItemPayload;
import app.account2.PublicUserInfo;
import app.account2.ServerUrls;
import app.account2.UserStoreClient;
import app.promo.TsdSettings;
import app.promo.UserEngagementStats;
import app.promo.UtilityClient;
import app.auth.LoginVerifier;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;

public class EvernoteSession extends BaseSession {

    protected static final Logger2 LOGGER =
            new Logger2(EvernoteSession.class.getSimpleName(), null);
    /**
     * Taken from the logged-in User or from Account.getUserId(). It selects the account in the
     * account manager and the user's cache directory.
     */
    protected int mUserId;
    /**
     * Keyed by linked notebook guid. Every get-then-put runs under mLinkedNBSessionLock, so two
     * threads cannot create duplicate sessions for one notebook.
     */
    private Hashtable<String, LinkedNotebookSession> mLinkedNbSessions = new Hashtable<>();
    /**
     * Holds two kinds of key in one map: note store URLs (from getSingleSessionInternal) and
     * public note URIs (from getSingleSessionForPublicNote). All access is under
     * mLinkedSingleSessionLock.
     */
    private Hashtable<String, BaseSession> mLinkedSingleSessions = new Hashtable<>();
    private final Object mLinkedNBSessionLock = new Object();
    private final Object mLinkedSingleSessionLock = new Object();

    /**
     * Reused while the user's business id is unchanged, replaced when it changes, and cleared when
     * the user has no business.
     */
    private BusinessSession mBusinessSession = null;
    private final Object mBusinessSessionLock = new Object();
    /**
     * True from a login that needed a second factor until completeTwoFactor succeeds.
     */
    private boolean mIsTwoFactorInProgress = false;
    /**
     * Set when business session setup fails and SyncService reports that business SSO is required.
     * Cleared by any successful or business-less lookup.
     */
    private boolean mbNeedsBusinessSSO = false;
    private String mTwoFactorHint = null;

    /**
     * May be null. The login constructor looks it up after the user id is known, refreshAccount
     * reloads it, and most callers of getLoggedInAccount check for null.
     */
    private Account mAccount;
    /**
     * These three URLs come from the server's ServerUrls in storeUrls, or from the stored account
     * info in the Account-based constructor.
     */
    protected String mMessageStoreUrl;
    protected String mUserWebSocketUrl;
    protected String mCommunicationEngineUrl;
    /**
     * Joined below the user's thumb path as <thumbPath>/.usercache/user.dat for the serialized
     * User.
     */
    public static final String CACHE_DIRECTORY = ".usercache";
    public static final String CACHE_FILE = "user.dat";

    /**
     * Credentials used to create a session.
     *
     * Set one kind: username and password, bobAuthToken (optionally with username),
     * wechatAuthToken, cmicAuthToken or tokenPayload.
     */
    public static class LoginParams {
        @Nullable
        public String username;

        @Nullable
        public String password;

        @Nullable
        public String tokenPayload;

        @Nullable
        public String bobAuthToken;

        @Nullable
        public String wechatAuthToken;

        @Nullable
        public String cmicAuthToken;

        /**
         * Leaves every field null, so the caller sets exactly one kind of credential before
         * logging in.
         */
        public LoginParams() {

        }

        public LoginParams(Intent intent) {
            this(intent.getExtras());
        }

        /**
         * Reads the same six keys that putExtrasInto writes, so the two must change together. A
         * missing key gives a null field.
         */
        public LoginParams(Bundle bundle) {
            username = bundle.getString("username");
            password = bundle.getString("password");
            tokenPayload = bundle.getString("token_payload");
            bobAuthToken = bundle.getString("bob_auth_token");
            wechatAuthToken = bundle.getString("wechat_auth_token");
            cmicAuthToken = bundle.getString("cmic_auth_token");
        }

        /**
         * Writes all six fields, nulls included, so a LoginParams survives a round trip through an
         * Intent.
         */
        public void putExtrasInto(Intent intent) {
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("token_payload", tokenPayload);
            intent.putExtra("bob_auth_token", bobAuthToken);
            intent.putExtra("wechat_auth_token", wechatAuthToken);
            intent.putExtra("cmic_auth_token", cmicAuthToken);
        }

        /**
         * Returns this so the setter can be chained after construction.
         */
        public LoginParams setTokenPayload(@Nullable String token) {
            tokenPayload = token;

            return this;
        }
    }

    /**
     * Performs a full login (bExpungeOnly false), which stores the user, token and URLs.
     */
    public EvernoteSession(LoginParams loginParams, String noteStoreUrl,
                           String consumerKey, String consumerSecret)
            throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, VersionSupport.UnsupportedVersionException {
        this(loginParams, noteStoreUrl, consumerKey, consumerSecret, false);
    }

    /**
     * Logs in with the given credentials.
     * NOTE: Makes network calls, do not call this method from the UI thread
     *
     * @param loginParams (username/password or alternative authentication like wechat)
     */
    public EvernoteSession(LoginParams loginParams, String noteStoreUrl,
                           String consumerKey, String consumerSecret, boolean bExpungeOnly)
            throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, VersionSupport.UnsupportedVersionException {
        super(noteStoreUrl);

        // Connectivity is checked before any network call is made.
        NetworkUtils.checkConnection();

        LOGGER.debug("EvernoteSession::creation with userid and password", null);

        ItemPayload tResult;
        // Branches are tried in order: password or SSO token, WeChat token, CMIC token, and
        // finally OpenID from tokenPayload. Inside the first branch the SSO token wins. With
        // username, password and bobAuthToken all set, 173 matches first and the password is never
        // sent. With bobAuthToken but no username, neither inner branch runs and only the consumer
        // and device fields are sent.
        if ((loginParams.username != null && loginParams.password != null)
                || loginParams.bobAuthToken != null) {
            AuthenticationParameters fSpecIn = new AuthenticationParameters();
            if (loginParams.username != null && loginParams.bobAuthToken != null) {
                fSpecIn.setUsernameOrEmail(loginParams.username);
                fSpecIn.setSsoLoginToken(loginParams.bobAuthToken);
            } else if (loginParams.username != null && loginParams.password != null) {
                fSpecIn.setUsernameOrEmail(loginParams.username);
                fSpecIn.setPassword(loginParams.password);
            }

            // The consumer key and secret passed to the constructor are used here, while the
            // OpenID branch below uses the static getConsumerKey/getConsumerSecret.
            fSpecIn.setConsumerKey(consumerKey);
            fSpecIn.setConsumerSecret(consumerSecret);
            fSpecIn.setDeviceIdentifier("");
            fSpecIn.setDeviceDescription(NetworkUtils.getDeviceDescription());
            fSpecIn.setSupportsTwoFactor(true);
            fSpecIn.setSupportsBusinessOnlyAccounts(true);
            tResult = mUserStoreClient.authenticateLongSession(fSpecIn);
        } else if (loginParams.wechatAuthToken != null) {
            tResult = mUserStoreClient.authenticateWithToken(loginParams.wechatAuthToken);
        } else if (loginParams.cmicAuthToken != null) {
            // The CMIC token is verified first, and the verifier's two-factor flag and hint
            // overwrite the payload's. The second-factor check below therefore follows the
            // verifier's answer.
            LoginVerifier loginVerifier = new LoginVerifier();
            loginVerifier.verifyToken(loginParams.cmicAuthToken);
            tResult = mUserStoreClient.authenticateWithToken(loginVerifier.getAuthToken());
            tResult.setSecondFactorRequired(loginVerifier.isTwoFactorEnabled());
            tResult.setSecondFactorDeliveryHint(loginVerifier.getTwoFactorHint());
        } else {
            AuthToken openIdIdentity = GoogleSignInHelper.getInstance().createAccountInfo(loginParams.tokenPayload);
            // Holds the monitor of CollectionUtil.class, so this OpenID login cannot overlap with
            // other code locking the same object.
            synchronized (CollectionUtil.class) {
                AuthenticationParameters params = new AuthenticationParameters();
                params.setOpenIdCredential(openIdIdentity);
                params.setConsumerKey(getConsumerKey());
                params.setConsumerSecret(getConsumerSecret());
                NetworkUtils.checkConnection();
                params.setDeviceIdentifier("");
                params.setDeviceDescription(NetworkUtils.getDeviceDescription());
                params.setSupportsTwoFactor(true);
                params.setSupportsBusinessOnlyAccounts(true);

                // The OpenID login uses its own user store client built against the bootstrap
                // service URL, not mUserStoreClient. It uses the cache directory for item index 0.
                // A FileNotFoundException escapes as an unchecked RuntimeException.
                String accountUrl = BootstrapManager.getInstance().getServiceUrl();
                UserStoreClient oidUserStoreClient;
                try {
                    oidUserStoreClient = NoteStoreClientFactory.createUserStoreClient(accountUrl, 0, new UserAgentInterceptor(), null, new File(Global2.file().getItemName(0)));
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
                tResult = oidUserStoreClient.authenticateLongSession(params);
            }
        }

        // In expunge-only mode the login just identifies the user. A broadcast carries the user
        // id, or -1 when the result or its User is null, and the constructor returns with no token
        // or User stored.
        if (bExpungeOnly) {
            int userId = (tResult == null || tResult.getUser() == null) ? -1 : tResult.getUser().getId();
            ContextExtensionsKt.sendEvernoteBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.EXPUNGE_USER_AUTH").
                    putExtra("expunge_user_auth_user_id_extra", userId));
            return;
        }

        // The lifetime is taken as the server's expiration minus the server's current time, and
        // then added to the local clock, so device clock skew does not matter. For example,
        // 1,000,600,000 minus 1,000,000,000 gives 600,000 ms, so the token expires ten minutes
        // from now. Only the temporary token and delivery hint are kept.
        if (tResult.isSecondFactorRequired()) {
            long expirationTime = tResult.getExpiration() - tResult.getCurrentTime();
            mAuthExpiry = System.currentTimeMillis() + expirationTime;
            mIsTwoFactorInProgress = true;
            mTwoFactorHint = tResult.getSecondFactorDeliveryHint();
            mAuthToken = tResult.getAuthenticationToken();
            return;
        }

        // URLs are stored before userInfoUpdated runs, so the fresh URLs are the ones persisted
        // into the account info. mUserId must be set before the account lookup that follows.
        long expirationTime = tResult.getExpiration() - tResult.getCurrentTime();
        setAuthExpired(expirationTime);
        mUser = tResult.getUser();
        storeUrls(tResult.getUrls());
        mAuthToken = tResult.getAuthenticationToken();
        mUserId = mUser.getId();

        mAccount = Global2.accountManager().getAccount(mUserId);

        // The user store client is switched to the login's URL only when there is no account, or
        // when the account has no user store URL stored yet. An existing stored URL is kept.
        if (tResult.getUrls() != null && tResult.getUrls().getUserStoreUrl() != null) {
            String newUserStoreUrl = tResult.getUrls().getUserStoreUrl();
            Account account = getLoggedInAccount();

            if (account == null || TextUtils.isEmpty(account.getAccountInfo().getUserStoreUrl())) {
                // if we don't have a current userStoreUrl set, use the login userStoreUrl
                setUserStoreClient(newUserStoreUrl);
            }
        }

        userInfoUpdated();

        // The cache is written only when the login produced a User. The next Account-based
        // construction can then skip fetching it.
        if (mUser != null) {
            LOGGER.debug("first login storing object in cache", null);
            cacheUser();
        }

        // Business setup is best effort: any exception is swallowed so login still succeeds,
        // though getBusinessSession may already have set mbNeedsBusinessSSO.
        try {
            // Set up the business session, if the user has one
            getBusinessSession(Evernote.getAppContext());
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Rebuilds a session from stored account data without logging in. The token and most URLs come
     * from the account info, and note store, web prefix, web socket and message store URLs come
     * from the caller.
     */
    public EvernoteSession(String serviceUrl, Account account, String noteStoreUrl, String webPrefixUrl,
                           String userWebSocketUrl, String messageStoreUrl)
            throws TException, VersionSupport.UnsupportedVersionException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        super(serviceUrl, account.getAccountInfo().getUserStoreUrl());
        LOGGER.debug("EvernoteSession::accInfo::from authToken", null);
        mAccount = account;
        mAuthToken = account.getAccountInfo().getAuthToken();
        mNoteStoreUrl = noteStoreUrl;
        mUserStoreUrl = account.getAccountInfo().getUserStoreUrl();
        mUtilityUrl = account.getAccountInfo().getUtilityUrl();
        mWebPrefixUrl = webPrefixUrl;
        mUserWebSocketUrl = userWebSocketUrl;
        mMessageStoreUrl = messageStoreUrl;
        mCommunicationEngineUrl = account.getAccountInfo().getCommunicationEngineUrl();
        mUserId = account.getUserId();
        String workspaceDashboardUrl = mWorkspaceDashboardUrl = account.getAccountInfo().getWorkspaceDashboardUrl();
        // The && binds tighter than ||, so the feature check applies only to the workspace
        // dashboard URL. A missing user store, utility or communication engine URL always triggers
        // refreshUrls.
        if (mUserStoreUrl == null || mUtilityUrl == null || mCommunicationEngineUrl == null
                || workspaceDashboardUrl == null
                && Global2.features().isEnabled(FeatureAvailabilityChecker.FeatureType.WORKSPACES, account)) {
            refreshUrls();
        }
        // The disk cache is tried first. getUser() is called only when no cached User could be
        // read.
        if ((mUser = getCachedUser(mUserId)) == null) {
            mUser = getUser();
        }
    }

    @Nullable
    public BusinessSession getBusinessSession() throws TException, EvernoteApiException,
            EdamUserException, ClaimAlreadyLinkedException, VersionSupport.UnsupportedVersionException {
        return getBusinessSession(Evernote.getAppContext());
    }

    /**
     * The User is fetched outside the lock. Under mBusinessSessionLock, a session is built on
     * first use or after a business id change, and refreshed when it reports needing
     * reauthentication. If the user has no business id, it returns null and clears both the
     * session and the SSO flag. An EvernoteApiException sets the SSO flag only when SyncService
     * says SSO is needed, and is always rethrown.
     */
    @Nullable
    public BusinessSession getBusinessSession(Context context) throws TException,
            EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, VersionSupport.UnsupportedVersionException {
        User user = getUser();
        BusinessUserInfo businessUserInfo = user.getBusinessUserInfo();
        synchronized (mBusinessSessionLock) {
            if (businessUserInfo == null || !businessUserInfo.isSetBusinessId()) {
                mBusinessSession = null;
                mbNeedsBusinessSSO = false;
                return null;
            } else {
                int businessId = businessUserInfo.getBusinessId();
                if (mBusinessSession != null
                        && mBusinessSession.getBusinessId() != businessId) {
                    mBusinessSession = null;
                }
                try {
                    if (mBusinessSession == null) {
                        mBusinessSession = new BusinessSession(context, businessId, this);
                    } else if (mBusinessSession.needReauthentication()) {
                        mBusinessSession.refreshAuthentication();
                    }
                    mbNeedsBusinessSSO = false;
                } catch (EvernoteApiException ex) {
                    if (SyncService.needsBusinessSso(getLoggedInAccount(), ex)) {
                        mbNeedsBusinessSSO = true;
                        LOGGER.error("EvernoteSession::getBusinessSession() failed, no SSO", null);
                    } else {
                        LOGGER.error("getBusinessSession", ex);
                    }
                    throw ex;
                }
            }
        }
        return mBusinessSession;
    }

    /**
     * Must follow a constructor that ended in the two-factor state, because it sends the temporary
     * mAuthToken with the code. Note store and web prefix URLs are read directly from the payload
     * rather than through storeUrls. As in login, business setup afterwards ignores every
     * exception.
     */
    public void completeTwoFactor(String verificationCode)
            throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        LOGGER.debug("EvernoteSession::completingTwoFactorAuth", null);

        NetworkUtils.checkConnection();

        ItemPayload payload = mUserStoreClient.completeTwoFactorAuthentication(mAuthToken, verificationCode,
                "", NetworkUtils.getDeviceDescription());
        mIsTwoFactorInProgress = false;

        long expirationTime = payload.getExpiration() - payload.getCurrentTime();
        setAuthExpired(expirationTime);
        mUser = payload.getUser();
        mNoteStoreUrl = payload.getNoteStoreUrl();
        mWebPrefixUrl = payload.getWebApiUrlPrefix();
        mAuthToken = payload.getAuthenticationToken();

        mUserId = mUser.getId();

        userInfoUpdated();
        try {
            // Set up the business session, if the user has one
            getBusinessSession(Evernote.getAppContext());
        } catch (Exception e) {
            // Do nothing
        }
    }

    public boolean isTwoFactorInProgress() {
        return mIsTwoFactorInProgress;
    }

    /**
     * Calls BaseSession's check because this class overrides needReauthentication to always return
     * false.
     */
    public boolean isTwoFactorAuthTokenExpired() {
        return super.needReauthentication();
    }

    /**
     * If the user's accounting business id equals the notebook's business id, the business session
     * is returned instead, from inside mLinkedNBSessionLock. Otherwise there is one session per
     * notebook guid. A new session is returned at once. A cached one is refreshed under its own
     * monitor, so concurrent callers wait for a single reauthentication.
     */
    public LinkedNotebookSession getLinkedNotebookSession(Context context, LinkedNotebook linkedNotebook)
            throws EvernoteApiException, TException, EdamUserException,
            ClaimAlreadyLinkedException, VersionSupport.UnsupportedVersionException {
        LinkedNotebookSession linkedSession;
        synchronized (mLinkedNBSessionLock) {
            Accounting accounting = getUser().getAccounting();
            if (accounting.isSetBusinessId()) {
                if (accounting.getBusinessId() == linkedNotebook.getBusinessId()) {
                    return getBusinessSession(context);
                }
            }

            linkedSession =
                    mLinkedNbSessions.get(linkedNotebook.getGuid());
            if (null == linkedSession) {
                linkedSession = new LinkedNotebookSession(context, linkedNotebook, this);
                mLinkedNbSessions.put(linkedNotebook.getGuid(),
                        linkedSession);
                return linkedSession;
            }
        }

        synchronized (linkedSession) {
            if (linkedSession.needReauthentication()) {
                LOGGER.info(("EvernoteSession()::linkedSession Needs Reauthentication" + linkedNotebook.getShareName()), null);
                linkedSession.refreshAuthentication();
            }
            return linkedSession;
        }
    }

    /**
     * Returns null when no account is loaded. Otherwise the content reader maps the note guid to
     * its linked notebook, and the session comes from the overload above.
     */
    public LinkedNotebookSession getLinkedNotebookSessionWithNote(Context context, String noteGuid)
            throws VersionSupport.UnsupportedVersionException, EvernoteApiException, TException, EdamUserException, ClaimAlreadyLinkedException {

        Account account = getLoggedInAccount();
        if (account == null) {
            LOGGER.warn("getLinkedNotebookSessionWithNote - mAccount is null", null);
            return null;
        }

        LinkedNotebook linkedNb = account.getContentReader().findLinkedNotebookForNote(noteGuid);
        return getLinkedNotebookSession(context, linkedNb);
    }

    /**
     * Compares shared notebook global ids against the server's list of linked notebooks and
     * returns true on the first match. A null client or null argument gives false. The connection
     * holder is closed in finally on every path.
     */
    public boolean isNotebookLinked(LinkedNotebook linkedNotebook)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        ClientHolder<NoteStoreClient> noteStoreHolder = null;
        try {
            noteStoreHolder = getSyncConnection();
            NoteStoreClient noteStoreClient = noteStoreHolder.getClient();
            LOGGER.debug("isNotebookLinked: " + linkedNotebook, null);
            if (noteStoreClient != null && linkedNotebook != null) {
                String targetShareKey = linkedNotebook.getSharedNotebookGlobalId();
                for (LinkedNotebook nb : noteStoreClient.listLinkedNotebooks(getAuthenticationToken())) {
                    if (nb != null) {
                        String shareKey = nb.getSharedNotebookGlobalId();
                        if (shareKey != null && shareKey.equals(targetShareKey)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } finally {
            if (noteStoreHolder != null) {
                noteStoreHolder.close();
            }
        }
    }

    /**
     * Any notebook whose update sequence number is above 0 is rejected with an exception, so only
     * records with USN 0 or below are sent for creation. Returns null when no client is available.
     */
    public LinkedNotebook linkSharedNotebook(LinkedNotebook linkedNotebook)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        LOGGER.debug(("linkSharedNotebook()::" + linkedNotebook.getShareName()), null);
        if (linkedNotebook.getUpdateSequenceNum() > 0) {
            LOGGER.warn("linkSharedNotebook():: USN is higher than 0, can't create linked notebook", null);
            throw new EvernoteApiException();
        } else {
            ClientHolder<NoteStoreClient> noteStoreHolder = null;
            try {
                noteStoreHolder = getSyncConnection();
                NoteStoreClient noteStoreClient = noteStoreHolder.getClient();
                LOGGER.debug(("Linking shared notebook: " + linkedNotebook), null);
                return noteStoreClient != null ? noteStoreClient.createLinkedNotebook(getAuthenticationToken(), linkedNotebook) : null;
            } finally {
                if (noteStoreHolder != null) {
                    noteStoreHolder.close();
                }
            }
        }
    }

    /**
     * Returns -1 when no client is available, otherwise the update count returned by
     * expungeLinkedNotebook.
     */
    public int unlinkLinkedNotebook(String linkedNbGuid)
            throws ClaimAlreadyLinkedException, EvernoteApiException, EdamUserException, TException {
        LOGGER.debug("unlinkLinkedNotebook()::" + linkedNbGuid, null);
        ClientHolder<NoteStoreClient> noteStoreHolder = null;
        try {
            noteStoreHolder = getSyncConnection();
            NoteStoreClient noteStoreClient = noteStoreHolder.getClient();
            int updateCount = -1;
            if (noteStoreClient != null) {
                LOGGER.debug(("Unlinking shared notebook: " + linkedNbGuid), null);
                updateCount = noteStoreClient.expungeLinkedNotebook(getAuthenticationToken(), linkedNbGuid);
            }
            return updateCount;
        } finally {
            if (noteStoreHolder != null) {
                noteStoreHolder.close();
            }
        }
    }

    /**
     * A null code throws IllegalArgumentException, and codes are cut to 32 characters. The
     * signature source is built as code plus username, lowercased, then "SIGNATURE_SALT", one
     * character from a fixed string at index userId % 10, the device model or "", and "preinstall"
     * when preloaded. Only the first part is lowercased. For user id 27 the index is 7. The source
     * is hashed, hex-encoded and sent as s.
     */
    public String readPurchaseCodeAction(String purchaseCode, String deviceName, String deviceModel, boolean preloaded, boolean udmDevice)
            throws IOException, EvernoteApiException, EdamUserException, TException, ClaimAlreadyLinkedException {
        if (purchaseCode == null) {
            throw new IllegalArgumentException("null purchase code");
        } else {
            if (purchaseCode.length() > 32) {
                purchaseCode = purchaseCode.substring(0, 32);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            String sigSource = purchaseCode + getUser().getUsername();
            sigSource = sigSource.toLowerCase();
            sigSource = sigSource + "SIGNATURE_SALT" + "qwertyuiopa".charAt(getUser().getId() % 10);
            String finalDeviceName = "";
            if (!TextUtils.isEmpty(deviceModel)) {
                finalDeviceName = deviceModel;
            }
            sigSource = sigSource + finalDeviceName;
            String suffix = "";
            if (preloaded) {
                suffix = "preinstall";
            }
            sigSource = sigSource + suffix;
            String sig = NoteStoreClientFactory.bytesToHex(NoteStoreClientFactory.hash(sigSource.getBytes()));
            if (PromoUtil.testBuild) {
                LOGGER.debug("readPurchaseCodeAction - sig = " + sig, null);
            }
            // The purchase code goes into the query unencoded. Only the signature, device name and
            // model are URL-encoded, and optional parameters are appended in a fixed order.
            String urlString = mWebPrefixUrl + "MActivation.action?v=5&i=" + purchaseCode + "&s=" + URLEncoder.encode(sig, "UTF-8");
            if (!TextUtils.isEmpty(deviceName)) {
                urlString = urlString + "&key=" + URLEncoder.encode(deviceName, "UTF-8");
            }
            if (!TextUtils.isEmpty(deviceModel)) {
                if (PromoUtil.testBuild) {
                    LOGGER.debug(("readPurchaseCodeAction - model = " + deviceModel + "; model encoded = " + URLEncoder.encode(deviceModel, "UTF-8")), null);
                }
                urlString = urlString + "&m=" + URLEncoder.encode(deviceModel, "UTF-8");
            }

            if (udmDevice) {
                if (PromoUtil.testBuild) {
                    LOGGER.debug(("readPurchaseCodeAction - added test (&t) query param set to 1"), null);
                }
                urlString = urlString + "&t=1";
            }

            if (preloaded) {
                if (PromoUtil.testBuild) {
                    LOGGER.debug(("readPurchaseCodeAction - added preload flag set (&pi) query param set to true"), null);
                }
                urlString = urlString + "&pi=true";
            } else if (PromoUtil.testBuild) {
                LOGGER.debug(("readPurchaseCodeAction - NOT adding preload flag set (&pi) query param"), null);
            }
            if (PromoUtil.testBuild) {
                LOGGER.debug("readPurchaseCodeAction - final URL to call = " + urlString, null);
            }
            // The response body is collected into memory and decoded with the platform default
            // charset.
            readResource(urlString, bos);
            return new String(bos.toByteArray());
        }
    }

    /**
     * May throw FileNotFoundException when the user's thumb path cannot be resolved. Callers
     * either catch it or log and return null.
     */
    private static String getCacheDirectory(int userId) throws FileNotFoundException {
        return Global2.file().getThumbPath(userId, true)
                + File.separator + CACHE_DIRECTORY;
    }

    /**
     * Creates the directory if missing and serializes mUser through a 16,384-byte (0x4000) buffer.
     * Both streams are flushed and the descriptor synced, so the bytes reach disk before close.
     * Any failure closes the stream and deletes the partial file, so getCachedUser never reads a
     * truncated object.
     */
    private void cacheUser() {
        LOGGER.debug(("storeUserObjectInCache:caching user object to disk"), null);
        FileOutputStream fout = null;
        String path = null;
        try {
            File userCache = new File(path = getCacheDirectory(mUserId));

            if (!userCache.exists()) {
                userCache.mkdirs();
            }

            path += File.separator + CACHE_FILE;
            LOGGER.debug(("storeUserObjectInCache:user cache file path = " + path), null);
            long ts1 = System.nanoTime();
            fout = new FileOutputStream(path);
            BufferedOutputStream bos = new BufferedOutputStream(fout, 0x4000);
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(mUser);
            oos.flush();
            bos.flush();
            fout.getFD().sync();
            fout.close();
            LOGGER.debug(("storeUserObjectInCache:time to serialize user obj = " + (System.nanoTime() - ts1) / (1000 * 1000)), null);
        } catch (Throwable e) {
            LOGGER.error(("storeUserObjectInCache:"), e);
            try {
                if (fout != null) {
                    fout.close();
                }
                if (path != null) {
                    File f = new File(path);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            } catch (Throwable t) {
                LOGGER.error(("writeToCache"), t);
            }
        }
    }

    /**
     * Returns null when the file is missing or unreadable. On any read or cast failure the file is
     * deleted so later calls fall back to the network. fin is set to null in the catch so the
     * finally does not close it twice.
     */
    @Nullable
    public static User getCachedUser(int userId) {
        File f = null;
        FileInputStream fin = null;
        User user = null;
        try {
            f = getUserObjectFile(userId);
            if ((f != null) && (f.exists())) {
                LOGGER.debug(("getCachedUser:loading from cached file..."), null);
                long ts1 = System.nanoTime();
                fin = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fin);
                user = (User) ois.readObject();
                LOGGER.debug(("getCachedUser:time to de-serialize user obj  = " + (System.nanoTime() - ts1) / (1000 * 1000)), null);
            } else {
                LOGGER.debug(("getCachedUser:user obj file does not exist"), null);
            }
        } catch (Throwable e) {
            user = null;
            LOGGER.error(("getCachedUser:could not read user object from cache"), e);
            try {
                if (fin != null) {
                    fin.close();
                    fin = null;
                }
                if ((f != null) && (f.exists())) {
                    f.delete();
                }
            } catch (Throwable t) {
                // ignore
            }
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Throwable e) {
                // ignore
            }
        }
        return user;
    }

    /**
     * Returns null, after logging, when the cache directory cannot be resolved, so callers must
     * check before using the result.
     */
    public static File getUserObjectFile(int userId) {
        try {
            String path = getCacheDirectory(userId)
                    + File.separator + CACHE_FILE;
            return new File(path);
        } catch (Throwable e) {
            LOGGER.error(("getUserObjectFile"), e);
        }
        return null;
    }

    /**
     * Sets the shard id from the current User, then looks up the account afresh from the account
     * manager rather than using mAccount. A missing account passes null and the update is skipped.
     */
    @Override
    protected void userInfoUpdated() throws EvernoteApiException, EdamUserException, TException, ClaimAlreadyLinkedException {
        User user = getUser();
        mShardId = user.getShardId();
        LOGGER.debug("userInfoUpdated() noteStoreUrl=" + mNoteStoreUrl + " webPrefixUrl=" + mWebPrefixUrl, null);

        Account account = Global2.accountManager().getAccount(mUserId);
        userInfoUpdated(user, account != null ? account.getAccountInfo() : null);
    }

    /**
     * Does nothing when either argument is null, or when the user's id differs from ai.type.
     * Otherwise it copies the session URLs and user fields into the account info, passing false to
     * every setter, then calls persist() once.
     */
    public void userInfoUpdated(@Nullable User user, @Nullable AccountInfo2 ai) {
        if (user == null || ai == null) {
            LOGGER.warn("userInfoUpdated - either/both User or AccountInfo are null; aborting", null);
            return;
        } else if (user.getId() != ai.type) {
            LOGGER.warn("userInfoUpdated - user id on User and AccountInfo object do not match; aborting", null);
            return;
        }

        // a changed photo timestamp means a user sync has to be broadcast
        boolean sendUserSync = ai.getPhotoLastUpdated() != user.getPhotoLastUpdated();

        // The photo timestamp comparison above must run before setPhotoLastUpdated below
        // overwrites the stored value.
        ai.setNoteStoreUrl(mNoteStoreUrl, false);
        ai.setWebPrefixUrl(mWebPrefixUrl, false);
        ai.setUserStoreUrl(mUserStoreUrl, false);
        ai.setUtilityUrl(mUtilityUrl, false);
        ai.setUserWebSocketUrl(mUserWebSocketUrl, false);
        ai.setMessageStoreUrl(mMessageStoreUrl, false);
        ai.setCommunicationEngineUrl(mCommunicationEngineUrl, false);
        ai.setShardId(mShardId, false);
        ai.setName(user.getName(), false);
        ai.setUsername(user.getUsername(), false);
        ai.setPhotoUrl(user.getPhotoUrl(), false);
        ai.setPhotoLastUpdated(user.getPhotoLastUpdated(), false);
        ai.setEmail(user.getEmail(), false);
        ai.setWorkspaceDashboardUrl(mWorkspaceDashboardUrl, false);

        ai.persist();

        if (sendUserSync) {
            ContextExtensionsKt.sendEvernoteBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.USER_SYNC"));
        }
    }

    /**
     * Returns the cached account, which is null until a lookup succeeds, for example after a login
     * with no matching account. refreshAccount reloads it.
     */
    @Override
    @Nullable
    protected Account getLoggedInAccount() {
        return mAccount;
    }

    public boolean needsBusinessSSO() {
        return mbNeedsBusinessSSO;
    }

    /**
     * The note store URL comes from the account's task helper. smartFilter is false, so business
     * users also get the load check in getSingleSessionInternal.
     */
    public BaseSession getSingleSessionWithNote(String noteGuid) throws Exception {
        Account account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        SingleNoteShareClient sharedLinks = account.getTaskHelper();
        String noteStoreUrl = sharedLinks.getNoteStoreUrl(noteGuid);
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            return getSingleSessionInternal(noteStoreUrl, noteGuid, false);
        }
        return null;
    }

    /**
     * smartFilter is true, so the session is returned without test-loading the note or switching
     * to the business session.
     */
    public BaseSession getCoSpaceShareNoteSession(String noteGuid) throws Exception {
        Account account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        // The note store of the space notebook that holds the note.
        String noteStoreUrl = queryNoteStoreUrl(account, "SELECT r.notestore_url FROM linked_notes n JOIN remote_notebooks r"
                + " ON n.linked_notebook_guid=r.guid WHERE n.guid=?", noteGuid);
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            return getSingleSessionInternal(noteStoreUrl, noteGuid, true);
        }
        return null;
    }

    /**
     * Passes a null note guid, which also skips the load check, because only the space's backing
     * notebook is known.
     */
    public BaseSession getCoSpaceShareNoteSessionBySpaceId(String spaceId) throws Exception {
        Account account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        // The note store of the space's backing notebook.
        String noteStoreUrl = queryNoteStoreUrl(account, "SELECT r.notestore_url FROM workspaces w JOIN remote_notebooks r"
                + " ON r.notebook_guid=w.backing_notebook_guid WHERE w.guid=?", spaceId);
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            return getSingleSessionInternal(noteStoreUrl, null, true);
        }
        return null;
    }

    /**
     * Returns the first column of the first row, or null when there are no rows or the database
     * cannot be opened. The cursor is closed in finally.
     */
    private static String queryNoteStoreUrl(Account account, String sql, String arg) {
        android.database.Cursor cursor;
        try {
            cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, new String[]{arg});
        } catch (java.io.IOException e) {
            return null;
        }
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unlike getSingleSessionWithNote, the guid sent on is the one in NoteLinkInfo, not the
     * caller's.
     */
    public BaseSession getSingleSessionWithNoteIfSingleNoteShare(String noteGuid) throws Exception {
        Account account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        SingleNoteShareClient sharedLinks = account.getTaskHelper();
        NoteLinks.NoteLinkInfo info = sharedLinks.getNoteLocation(noteGuid);
        if (info != null) {
            return getSingleSessionInternal(info.url, info.noteGuid, false);
        }
        return null;
    }

    public BaseSession getSingleSession(String noteStoreUrl, String noteGuid) throws Exception {
        return getSingleSessionInternal(noteStoreUrl, noteGuid, false);
    }

    /**
     * Sessions are cached per note store URL. For a business user with a note guid and no
     * smartFilter, the note is test-loaded through the cached session. An EvernoteApiException
     * switches to the business session and retries, and that session is returned if the retry
     * succeeds. If the retry also fails, the exception propagates. The cache entry is never
     * replaced, and the network calls run while holding mLinkedSingleSessionLock.
     */
    private BaseSession getSingleSessionInternal(String noteStoreUrl, String noteGuid, boolean smartFilter) throws Exception {
        if (TextUtils.isEmpty(noteStoreUrl)) {
            return null;
        }
        Account account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        BaseSession linkedSingleNoteSession;
        synchronized (mLinkedSingleSessionLock) {
            linkedSingleNoteSession = mLinkedSingleSessions.get(noteStoreUrl);
            if (linkedSingleNoteSession == null) {
                linkedSingleNoteSession = new EmailNoteSession(Evernote.getAppContext(), noteStoreUrl, this);

                mLinkedSingleSessions.put(noteStoreUrl, linkedSingleNoteSession);
            }

            if (!smartFilter &&
                    noteGuid != null && account.getAccountInfo().isBusinessUser()) {
                SyncConnection noteStoreClient = null;
                // see if we can still load the note
                try {
                    noteStoreClient = linkedSingleNoteSession.getSyncConnection();
                    linkedSingleNoteSession.getNote(noteStoreClient, noteGuid, false, false, false, false);
                } catch (EvernoteApiException eve) {
                    SyncConnection businessNoteStoreClient = null;
                    try {
                        // try again in the biz session
                        linkedSingleNoteSession = getBusinessSession(Evernote.getAppContext());
                        businessNoteStoreClient = linkedSingleNoteSession.getSyncConnection();
                        linkedSingleNoteSession.getNote(businessNoteStoreClient, noteGuid, false, false, false, false);
                    } finally {
                        if (businessNoteStoreClient != null) {
                            businessNoteStoreClient.close();
                        }
                    }
                } finally {
                    if (noteStoreClient != null) {
                        noteStoreClient.close();
                    }
                }
            }
        }

        return linkedSingleNoteSession;
    }

    /**
     * Checks the cache by URI, then gets the note store session outside the lock, since
     * getSingleSessionInternal takes the same lock itself. It then checks again under the lock, so
     * only the first thread authenticates to the shared note with the note key and current token.
     * The resulting session carries the shared-note token and is cached under the URI.
     */
    public BaseSession getSingleSessionForPublicNote(@Nullable PublicNoteUrl publicNoteUrl) throws Exception {
        if (publicNoteUrl == null) {
            return null;
        }

        String uri = publicNoteUrl.getUri().toString();

        BaseSession publicSession;
        synchronized (mLinkedSingleSessionLock) {
            if (mLinkedSingleSessions.containsKey(uri)) {
                return mLinkedSingleSessions.get(uri);
            }
        }

        String noteStoreUrl = publicNoteUrl.getNotestoreUri().toString();

        BaseSession linkedSingleNoteSession = getSingleSessionInternal(noteStoreUrl, publicNoteUrl.getNoteGuid(), true);
        if (linkedSingleNoteSession == null) {
            return null;
        }

        Context appContext = Evernote.getAppContext();
        synchronized (mLinkedSingleSessionLock) {
            publicSession = mLinkedSingleSessions.get(uri);
            if (publicSession == null) {
                ClientHolder<NoteStoreClient> noteStoreClient = null;
                try {
                    noteStoreClient = linkedSingleNoteSession.getSyncConnection();
                    NoteStoreClient client = noteStoreClient.getClient();
                    ItemPayload pauth = client.authenticateToSharedNote(publicNoteUrl.getNoteGuid(),
                            publicNoteUrl.getKey(), getAuthenticationToken());

                    publicSession = new EmailNoteSession(appContext, noteStoreUrl, this, pauth.getAuthenticationToken());
                    mLinkedSingleSessions.put(uri, publicSession);
                } finally {
                    if (noteStoreClient != null) {
                        noteStoreClient.close();
                    }
                }
            }
            return publicSession;
        }
    }

    /**
     * Reads the token under mUserStoreLock so it sees the value written by refreshAuthentication.
     * Java monitors are reentrant, so calling this while holding the lock is fine.
     */
    @Override
    public String getAuthenticationToken() throws EvernoteApiException, EdamUserException, TException, ClaimAlreadyLinkedException {
        synchronized (mUserStoreLock) {
            return mAuthToken;
        }
    }

    /**
     * The whole exchange runs under mUserStoreLock: the current token is traded for a new one, the
     * expiry is recomputed from the server's times, and refreshUser then caches the User and saves
     * user and premium info.
     */
    @Override
    public void refreshAuthentication() throws EvernoteApiException, EdamUserException, TException, ClaimAlreadyLinkedException {
        synchronized (mUserStoreLock) {
            ItemPayload auth = mUserStoreClient.refreshAuthentication(getAuthenticationToken());
            long expirationTime = auth.getExpiration() - auth.getCurrentTime();
            setAuthExpired(expirationTime);
            mAuthToken = auth.getAuthenticationToken();
            refreshUser();
        }
    }

    /**
     * After the base refresh, a non-null User is written to the disk cache and saved through
     * SyncService. Returns mUser, which may be null.
     */
    @Override
    public User refreshUser() throws EvernoteApiException, EdamUserException, TException, ClaimAlreadyLinkedException {
        super.refreshUser();
        if (mUser != null) {
            LOGGER.debug("storing object in cache", null);
            cacheUser();

            LOGGER.debug("saving user and premium info", null);

            SyncService.saveUserAndPremiumInfo(this, Evernote.getAppContext(), mUser, null);
        }

        return mUser;
    }

    /**
     * Always false, so callers that check it never refresh this main session. Two-factor expiry is
     * checked through isTwoFactorAuthTokenExpired instead.
     */
    @Override
    protected boolean needReauthentication() {
        return false;
    }

    public void refreshAccount() {
        mAccount = Global2.accountManager().getAccount(mUserId);
    }

    /**
     * Both values go through Uri.encode, so the ? and & inside the redirect stay within one
     * parameter. With action "notebooks", the redirect decodes to
     * "/business/BusinessHome.action?embed=true&layout=android_notebooks".
     */
    public String getBusinessLibraryUrl(String action) throws EvernoteApiException, TException, EdamUserException, ClaimAlreadyLinkedException {
        return getServiceUrl() + "/setAuthToken?auth=" + Uri.encode(getAuthenticationToken())
                                      + "&redirect=" + Uri.encode("/business/BusinessHome.action?embed=true&layout=android_" + action);
    }

    /**
     * Only URLs the server set overwrite the fields. Unset ones keep their previous values, and a
     * null urls leaves all three unchanged.
     */
    @Override
    protected void storeUrls(ServerUrls urls) {
        super.storeUrls(urls);

        if (urls == null) {
            LOGGER.warn("storeUrls - urls is null; returning now", null);
            return;
        }

        if (urls.isSetMessageStoreUrl()) {
            mMessageStoreUrl = urls.getMessageStoreUrl();
        }

        if (urls.isSetUserWebSocketUrl()) {
            mUserWebSocketUrl = urls.getUserWebSocketUrl();
        }

        if (urls.isSetCommunicationEngineUrl()) {
            mCommunicationEngineUrl = urls.getCommunicationEngineUrl();
        }
    }

    public String getTwoFactorHint() {
        return mTwoFactorHint;
    }

    /**
     * A cache directory that cannot be resolved is logged, and the client is built with a null
     * directory. A missing message store URL triggers one refreshUrls, and the method returns null
     * if the URL is still absent. The new holder is returned to the caller, which is responsible
     * for closing it.
     */
    public ClientHolder<MessageStoreClient> getMessageStoreSyncConnection()
            throws EvernoteApiException, EdamUserException, TException, ClaimAlreadyLinkedException {

        File fileCacheDir;
        try {
            fileCacheDir = new File(Global2.file().getItemName(mUserId));
        } catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
            fileCacheDir = null;
        }

        if (mMessageStoreUrl == null) {
            refreshUrls();
            if (mMessageStoreUrl == null) {
                return null;
            }
        }

        MessageStoreClient msClient = NoteStoreClientFactory.createMessageStoreClient(mMessageStoreUrl, null, null, fileCacheDir);
        return new ClientHolder<>(msClient);
    }

    /**
     * Builds a note store client from the service URL and the given shard. It authenticates to the
     * shared notebook with its global id, then fetches the shared notebook and its notebook using
     * the returned token. The LinkedNotebook is filled with shard, owner username, notebook guid,
     * global id and share name. notebookName in the record holds the owner's username.
     */
    public SharedNotebookRecord getLinkedNotebookInfo(String sharedNotebookShardId, String sharedResourceGlobalId)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        File fileCacheDir = null;
        try {
            fileCacheDir = new File(Global2.file().getItemName(mUserId));
        } catch (Exception e) {
            LOGGER.error("getLinkedNotebookInfo", null);
        }
        ClientHolder<NoteStoreClient> noteStore = null;
        try {
            noteStore = new SyncConnection(NoteStoreClientFactory.createNoteStoreClient(mServiceUrl, sharedNotebookShardId, fileCacheDir));
            NoteStoreClient noteStoreClient = noteStore.getClient();
            ItemPayload publicAuth = noteStoreClient.authenticateToSharedNotebook(sharedResourceGlobalId,
                    getAuthenticationToken());
            String publicNsAuthToken = publicAuth.getAuthenticationToken();
            PublicUserInfo publicUserInfo = publicAuth.getPublicUserInfo();

            LinkedNotebook lNotebook = new LinkedNotebook();
            lNotebook.setShardId(sharedNotebookShardId);
            lNotebook.setUsername(publicUserInfo.getUsername());

            SharedNotebookRecord record = new SharedNotebookRecord(lNotebook);
            SharedNotebook sharedNB = noteStoreClient.getSharedNotebookByAuth(publicNsAuthToken);

            record.sharedNotebook = sharedNB;
            record.ownerUserId = publicUserInfo.getUserId();
            record.notebookName = publicUserInfo.getUsername();

            LOGGER.debug(("getLinkedNotebookInfo()::sharedNotebook: " + sharedNB), null);

            lNotebook.setGuid(sharedNB.getNotebookGuid());
            lNotebook.setSharedNotebookGlobalId(sharedNB.getGlobalId());

            lNotebook.setShareName((record.notebook = noteStoreClient.getNotebook(publicAuth.getAuthenticationToken(),
                    sharedNB.getNotebookGuid())).getName());
            LOGGER.debug(("getLinkedNotebookInfo(): " + lNotebook), null);
            return record;
        } finally {
            if (noteStore != null) {
                noteStore.close();
            }
        }
    }

    public PublicUserInfo getPublicUserInfo(String username) throws EvernoteApiException, TException, EdamUserException,
            ClaimAlreadyLinkedException {
        return mUserStoreClient.getPublicUserInfo(username);
    }

    /**
     * Looks up the owner's public info to find their shard, builds a note store client for that
     * shard, and fetches the notebook by owner id and URI. The holder is closed in finally.
     */
    public SyncedNotebook getPublicNotebook(String publicNBUserName, String publicNBUri)
            throws EvernoteApiException, TException, EdamUserException, ClaimAlreadyLinkedException {
        LOGGER.debug(("getPublicNotebook()::publicNBUserName=" + publicNBUserName + "::publicNBUri=" + publicNBUri), null);
        File fileCacheDir = null;
        try {
            fileCacheDir = new File(Global2.file().getItemName(mUserId));
        } catch (Exception e) {
            LOGGER.error("getLinkedNotebookInfo", null);
        }
        ClientHolder<NoteStoreClient> noteStore = null;
        try {
            PublicUserInfo publicUserInfo = mUserStoreClient.getPublicUserInfo(publicNBUserName);
            String shardId = publicUserInfo.getShardId();
            noteStore = new SyncConnection(NoteStoreClientFactory.createNoteStoreClient(mServiceUrl, shardId, fileCacheDir));
            NoteStoreClient noteStoreClient = noteStore.getClient();
            SyncedNotebook syncNotebook = noteStoreClient.getPublicNotebook(publicUserInfo.getUserId(), publicNBUri);
            return syncNotebook;
        } finally {
            if (noteStore != null) {
                noteStore.close();
            }
        }
    }

    /**
     * An empty id throws in internal builds and returns null otherwise. A cached session is
     * returned without a reauthentication check, unlike the Context overload. Otherwise the
     * provider is queried for that guid, excluding rows whose sync_mode equals the REVOKED value.
     * The first row is handed to the other overload, which creates and caches the session. Returns
     * null when there is no account or no row.
     */
    public LinkedNotebookSession getLinkedNotebookSession(String linkId)
            throws Exception {
        if (TextUtils.isEmpty(linkId)) {
            if (Global2.features().isInternalBuild()) {
                throw new IllegalArgumentException("Cannot use null to create LinkedNotebookSession. Did you intend to call getSingleSessionWithNoteIfSingleNoteShare() instead? ");
            } else {
                return null;
            }
        }
        LinkedNotebookSession linkedNotebookSession;
        synchronized (mLinkedNBSessionLock) {
            linkedNotebookSession =
                    mLinkedNbSessions.get(linkId);
        }
        if (null != linkedNotebookSession) {
            return linkedNotebookSession;
        }

        Cursor soCu = null;
        try {
            Context appContext = Evernote.getAppContext();
            Account account = getLoggedInAccount();
            if (account == null) {
                LOGGER.warn("getLinkedNotebookSession - mAccount is null", null);
                return null;
            }

            soCu =
                    account.getContentReader().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                            SyncService.LINKED_NOTEBOOK_PROJECTION, "sync_mode!=? AND guid =?",
                            new String[]{String.valueOf(SharePrivilege.REVOKED.getValue()), linkId}, null);
            if (soCu != null && soCu.moveToFirst()) {
                LinkedNotebook linkedNb = SyncService.linkedNotebookFromCursor(soCu);
                return getLinkedNotebookSession(appContext, linkedNb);
            }
        } finally {
            if (soCu != null) {
                try {
                    soCu.close();
                } catch (Throwable e) {
                    LOGGER.error(e, null);
                }
            }
        }
        return null;
    }

    /**
     * Each entry pairs a consumer key with its secret, so both getters below take them from one
     * entry.
     */
    private enum ConsumerApp {
        EVERNOTE("EVERNOTE_CONSUMER_KEY", "EVERNOTE_CONSUMER_SECRET"),
        OBNEVIO("OBNEVIO_CONSUMER_KEY", "OBNEVIO_CONSUMER_SECRET"),
        DALTETRO("DALTETRO_CONSUMER_KEY", "DALTETRO_CONSUMER_SECRET");

        private final String consumerKey;
        private final String consumerSecret;

        ConsumerApp(String consumerKey, String consumerSecret) {
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
        }
    }

    /**
     * Only the Evernote and Obnevio entries are used, selected by account region. The consumer
     * secret uses the same rule.
     */
    public static String getConsumerKey() {
        if (BootstrapManager.getInstance().isChinaProfile()) {
            return ConsumerApp.OBNEVIO.consumerKey;
        } else {
            return ConsumerApp.EVERNOTE.consumerKey;
        }
    }

    public static String getConsumerSecret() {
        if (BootstrapManager.getInstance().isChinaProfile()) {
            return ConsumerApp.OBNEVIO.consumerSecret;
        } else {
            return ConsumerApp.EVERNOTE.consumerSecret;
        }
    }

    /**
     * Synchronized on this, separate from the other locks. Each call builds a new utility client
     * and sends session counts and active-day counts for the last 7 and 30 days, taken from the
     * account's rate limiter. mAccount must be non-null here.
     */
    public synchronized TsdSettings getTsdEligibility() throws TException, EdamUserException, ClaimAlreadyLinkedException,
            EvernoteApiException {

        UtilityClient client = NoteStoreClientFactory.createUtilityClient(mUtilityUrl,
                getUserAgent());

        UserEngagementStats stats = new UserEngagementStats();
        SessionTracker sessionTracker = mAccount.getRateLimiter();
        stats.setNumSessionsLast7Days(sessionTracker.countSessionsInDays(7));
        stats.setNumSessionsLast30Days(sessionTracker.countSessionsInDays(30));
        stats.setNumDaysActiveLast7Days(sessionTracker.countActiveDays(7));
        stats.setNumDaysActiveLast30Days(sessionTracker.countActiveDays(30));

        return client.getTsdEligibility(getAuthenticationToken(), stats);
    }

}
