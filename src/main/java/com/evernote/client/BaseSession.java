/*
 * Holds one signed-in session against a remote note service: an auth token with its expiry, the
 * service URLs the user store reports, and a cached user record. Most public methods first call
 * getAuthenticationToken, which runs the subclass's refreshAuthentication once the expiry has
 * passed. The call then goes to a note-store client inside a SyncConnection, to a utility client
 * built fresh from mUtilityUrl, or to an HTTP GET through readResource. Methods that take a
 * SyncConnection leave it open for the caller; methods that open their own close it in a finally
 * block. mUserStoreLock guards the token, expiry and user refreshes, and the URL fields must be
 * filled by storeUrls (and updateUtilityUrl) before URL-building or utility calls are used.
 */
package com.evernote.client;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.AuthToken;
import app.account.Contact2;
import app.account.LinkedNotebook;
import app.account.Note;
import app.account.Resource2;
import app.account.SubscriptionInfo;
import app.account.SyncedNotebook;
import app.account.Tag;
import app.account.User;
import app.account2.ServerUrls;
import app.account2.UserStoreClient;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import app.http.OkHttpClients;
import app.http.UserAgentInterceptor;
import logging.Logger2;
import app.model.WorkspaceRecord;
import app.promo.ActivateResourcesRequest;
import app.promo.BugReport;
import app.promo.FeatureKey;
import app.promo.FeatureStatus;
import app.promo.KeySet;
import app.promo.MarkupTool;
import app.promo.OAuthCredential;
import app.promo.Parameters;
import app.promo.Promotion;
import app.promo.RatingFeedback;
import app.promo.ResourceActivationRequest;
import app.promo.UtilityClient;
import app.promo.WebClipSource;
import app.search.ContactQuery;
import app.search.NoteCounts;
import app.search.NoteCountOptions;
import notestore.NoteEmailParameters;
import app.search.NoteList;
import app.search.NoteQuery;
import app.search.NoteResultSpec;
import app.search.NoteStoreClient;
import app.search.NoteUpdateResult;
import app.search.NoteUpdateStatus;
import app.search.NotesMetadataResultSpec;
import app.search.SearchResultPage;
import app.search.SuggestionQuery;
import edam.TypeAheadResponse;
import app.search.SuggestionSpec;
import app.account.SyncState;
import app.account.SyncChunk;
import app.search.SyncChunkFilter;
import app.search.SyncStateOptions;
import app.search.summaryMenuItem;
import functions.NoteStoreCall;

import com.evernote.PreferenceRegistry;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.Global2;

import okio.Okio;
import okio.BufferedSink;
import okhttp3.internal.Util;
import okio.Sink;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getAuthenticationToken and getUser run refreshAuthentication whenever mAuthExpiry is in the
 * past, so a subclass's refreshAuthentication is where mAuthToken and the expiry (via
 * setAuthExpired) get renewed; if it leaves mAuthExpiry unchanged, every token request refreshes
 * again.
 */
public abstract class BaseSession implements Serializable {

    protected static final Logger2 LOGGER = new Logger2(BaseSession.class.getSimpleName(), null);
    /**
     * 5 × 60 × 1000 = 300,000 ms, taken off every lifetime passed to setAuthExpired so the token
     * is renewed five minutes before the server's stated expiry.
     */
    protected static final long REFRESH_AUTH_GRACE_PERIOD = 5 * 60 * 1000L;

    /**
     * Guards token, expiry and cached-user updates. It is a separate object from this instance's
     * own monitor, so the synchronized methods near the end of the class do not block callers of
     * getAuthenticationToken, and the reverse.
     */
    protected final Object mUserStoreLock = new Object();

    protected final String mServiceUrl;
    protected String mAuthToken;
    /**
     * Wall-clock milliseconds after which the token counts as stale; it starts at 0, so the first
     * token request always triggers refreshAuthentication.
     */
    protected long mAuthExpiry;
    /**
     * The URL fields stay null until storeUrls copies the matching value from a server response;
     * mUtilityUrl may later be rewritten by updateUtilityUrl.
     */
    protected String mNoteStoreUrl = null;
    protected String mUserStoreUrl = null;
    protected String mUtilityUrl = null;
    protected String mWebPrefixUrl = null;
    protected String mShardId = null;
    protected String mWorkspaceDashboardUrl;
    protected static long mNextCheckVersionTime = 0;
    /**
     * Filled lazily by getUser and replaced on each refreshUser, so it can lag behind the server
     * until one of those runs.
     */
    protected User mUser;
    protected UserStoreClient mUserStoreClient;

    /*
    * For debugging
    * */
    protected long mTotalResTime = 0;
    /**
     * Running totals in milliseconds: getResourceByHash, getResourceRecognition and
     * getResourceSearchText add to mTotalRecoTime, while readResourceData adds to mTotalResTime;
     * neither is reset or locked.
     */
    protected long mTotalRecoTime = 0;
    protected String mUserAgent;

    public static final String KOCHAVA_ENABLED = "en.integration.kochava.enabled";
    /**
     * Config key sent to the utility service by isWriteEventsToGoogleAnalyticsEnabled and then
     * looked up under the same name in the JSON it returns.
     */
    public static final String WRITE_GA_EVENTS = "en.clients.writeEventsToGoogleAnalytics";

    protected abstract com.evernote.client.Account getLoggedInAccount();

    /**
     * Passing null makes the service URL double as the user-store endpoint.
     */
    public BaseSession(@NonNull String serviceUrl) throws TException, VersionSupport.UnsupportedVersionException {
        this(serviceUrl, null);
    }

    /**
     * The user agent is resolved before the user-store client is built, and the client version is
     * set up with both once the client exists.
     */
    public BaseSession(@NonNull String serviceUrl, @Nullable String userStoreUrl) throws TException, VersionSupport.UnsupportedVersionException {
        mServiceUrl = serviceUrl;

        mUserAgent = UserAgentInterceptor.defaultUserAgent();
        LOGGER.error("USER_AGENT" + mUserAgent, null);
        // The user-store client must exist before the version check below, which is given this
        // client.
        setUserStoreClient(userStoreUrl != null ? userStoreUrl : serviceUrl);

        // If this throws UnsupportedVersionException the constructor fails, so no session object
        // is produced for an unsupported client version.
        VersionSupport.enforceSupportedVersion(mUserStoreClient, mUserAgent);
    }

    /**
     * Replaces mUserStoreClient outright; later user-store calls (getUser, refreshUser,
     * refreshUrls) use whichever client was set last.
     */
    protected void setUserStoreClient(String url) throws TTransportException {

        File thriftTempDir;
        try {
            // Any failure resolving the temp directory is only logged, and the factory then
            // receives a null directory instead.
            thriftTempDir = new File(Global2.file().getItemName(0));
        } catch (Exception e) {
            LOGGER.error("BaseSession::error" + e.toString(), null);
            thriftTempDir = null;
        }
        mUserStoreClient = NoteStoreClientFactory.createUserStoreClient(url, thriftTempDir);
    }

    /**
     * Holding the lock across both the staleness check and the refresh means two threads that find
     * the token stale cannot both refresh: the second waits, then sees the renewed expiry and
     * returns the new token. A refresh that throws propagates, and no token is returned.
     */
    public String getAuthenticationToken() throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        synchronized (mUserStoreLock) {
            if (needReauthentication()) {
                refreshAuthentication();
            }
            return mAuthToken;
        }
    }

    /**
     * True when the expiry lies in the past; after construction or expireAuthToken the expiry is
     * 0, so this is always true then. The lock is reentrant, so callers already holding it can
     * call this safely.
     */
    protected boolean needReauthentication() {
        synchronized (mUserStoreLock) {
            return mAuthExpiry < System.currentTimeMillis();
        }
    }

    /**
     * Called with mUserStoreLock held by getAuthenticationToken and getUser, so an implementation
     * runs while other token requests on this session wait.
     */
    public abstract void refreshAuthentication() throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException;

    /**
     * Empty hook, called under mUserStoreLock by refreshUrls and, for accounts the account manager
     * knows, by refreshUser.
     */
    protected void userInfoUpdated() throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
    }

    /**
     * Stores an absolute deadline rather than a duration. Example: expiresInMilli 3,600,000 gives
     * now + 3,600,000 − 300,000 = now + 3,300,000. A lifetime of 60,000 gives now − 240,000, which
     * is already past, so the next token request refreshes again.
     */
    protected void setAuthExpired(long expiresInMilli) {
        LOGGER.debug("setAuthExpired()::duration=" + expiresInMilli, null);
        synchronized (mUserStoreLock) {
            mAuthExpiry = System.currentTimeMillis() + expiresInMilli - REFRESH_AUTH_GRACE_PERIOD;
        }
    }

    /**
     * Setting 0 makes needReauthentication true, forcing the next getAuthenticationToken or
     * getUser to call refreshAuthentication.
     */
    public void expireAuthToken() {
        mAuthExpiry = 0L;
    }

    /**
     * Merges rather than replaces: a null response changes nothing, and each field is overwritten
     * only when the response marks it as set, so unset ones keep earlier values.
     */
    protected void storeUrls(ServerUrls urls) {
        if (urls == null) {
            return;
        }
        if (urls.isSetNoteStoreUrl()) {
            mNoteStoreUrl = urls.getNoteStoreUrl();
        }
        if (urls.isSetUserStoreUrl()) {
            mUserStoreUrl = urls.getUserStoreUrl();
        }
        if (urls.isSetUtilityUrl()) {
            mUtilityUrl = urls.getUtilityUrl();
        }
        if (urls.isSetWebApiUrlPrefix()) {
            mWebPrefixUrl = urls.getWebApiUrlPrefix();
        }
        if (urls.isSetWorkspaceDashboardUrl()) {
            mWorkspaceDashboardUrl = urls.getWorkspaceDashboardUrl();
        }
    }

    /**
     * Returns null in this class; any linked-notebook lookup has to come from an override.
     */
    public SharedNotebookRecord getLinkInfo(LinkedNotebook linkedNotebook)
            throws EvernoteApiException, TException, ClaimAlreadyLinkedException, EdamUserException {
        return null;
    }

    /**
     * Builds a new note-store client on mNoteStoreUrl each time; the caller owns the returned
     * connection and must close it.
     */
    public SyncConnection getSyncConnection() throws
            EvernoteApiException, EdamUserException, TException {
        File thriftTempDir;
        try {
            thriftTempDir = new File(Global2.file().getItemName(0));
        } catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
            thriftTempDir = null;
        }
        // mNoteStoreUrl is only set by storeUrls, so this relies on the URLs having been stored
        // first.
        return new SyncConnection(NoteStoreClientFactory.createNoteStoreClient(mNoteStoreUrl, thriftTempDir));
    }

    /**
     * Same construction as getSyncConnection but against the store URL the caller passes in; the
     * caller also owns and closes this connection.
     */
    public SyncConnection getSingleNoteSyncConnection(String sharedNoteStoreUrl) throws
            EvernoteApiException, EdamUserException, TException {
        File thriftTempDir;
        try {
            thriftTempDir = new File(Global2.file().getItemName(0));
        } catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
            thriftTempDir = null;
        }
        return new SyncConnection(NoteStoreClientFactory.createNoteStoreClient(sharedNoteStoreUrl, thriftTempDir));
    }

    public String shareNote(SyncConnection syncConnection, String guid) throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        // Records who owns the connection before the variable is reassigned, so the finally block
        // closes only a connection this method opened and never one the caller passed in.
        final boolean connectionIsNull = syncConnection == null;
        try {
            if (connectionIsNull) {
                syncConnection = getSyncConnection();
            }
            return syncConnection.getClient().shareNote(getAuthenticationToken(), guid);
        } finally {
            if (connectionIsNull && syncConnection != null) {
                syncConnection.close();
            }
        }
    }

    /**
     * The caller must pass a non-null connection; it is used as is and left open.
     */
    public void stopSharingNote(SyncConnection connection, String guid) throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        connection.getClient().stopSharingNote(getAuthenticationToken(), guid);
    }

    /**
     * Opens and always closes its own connection; the token is requested after the connection is
     * opened, so a failed token refresh still reaches the finally block and closes it.
     */
    public void emailNote(String guid, List<String> toAddresses,
                          List<String> ccAddresses, String subject, String message) throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {

        final NoteEmailParameters email = new NoteEmailParameters();
        email.setGuid(guid);
        email.setToAddresses(toAddresses);
        email.setCcAddresses(ccAddresses);
        email.setSubject(subject);
        email.setMessage(message);

        SyncConnection connection = null;

        try {
            connection = getSyncConnection();
            connection.getClient().emailNote(getAuthenticationToken(), email);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

    }

    /**
     * No separator is added, so mWebPrefixUrl must end with "/": guid "abc" gives
     * "<prefix>note/abc?render=enml".
     */
    public String getNoteContentUrl(String guid) {
        return mWebPrefixUrl + "note/" + guid + "?render=enml";
    }

    /**
     * The note body is fetched over HTTP through readResource, so it gets that method's auth
     * cookie and retry rules instead of a note-store call.
     */
    public void readNoteContent(String guid, OutputStream ostream) throws
            IOException, EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        readResource(getNoteContentUrl(guid), ostream);
    }

    /**
     * Example: guid "r1" gives "<prefix>res/r1".
     */
    public String getNoteResourceURL(String guid) {
        return mWebPrefixUrl + "res/" + guid;
    }

    /**
     * Converts the hex hash to raw bytes for the call and returns the resource's data body, so it
     * depends on the server filling getData() in its response.
     */
    public byte[] getResourceByHash(SyncConnection connection, String noteGuid, String resHashHexString) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException,
            TException {
        byte[] bytes = null;
        NoteStoreClient client = connection.getClient();

        long startTime = System.currentTimeMillis();
        Resource2 res = null;
        res = client.getResourceByHash(getAuthenticationToken(),
                noteGuid,
                NoteStoreClientFactory.hexToBytes(resHashHexString),
                true,
                false,
                false
        );
        long recoTime = System.currentTimeMillis()
                - startTime;
        // Time for the call is added to the shared mTotalRecoTime counter.
        mTotalRecoTime += recoTime;

        LOGGER.debug("#### getResourceByHash guid : "
                + res.getGuid() + ",,,,,"
                + "mime = " + res.getMime() + ",,,, noteGuid = " + res.getNoteGuid(), null);


        bytes = res.getData().getBody();
        return bytes;
    }

    /**
     * Returns the recognition bytes exactly as the note store gives them; the call time is added
     * to mTotalRecoTime.
     */
    public byte[] getResourceRecognition(SyncConnection connection, String resGuid) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException,
            TException {
        byte[] bytes = null;
        NoteStoreClient client = connection.getClient();

        long startTime = System.currentTimeMillis();
        bytes = client.getResourceRecognition(getAuthenticationToken(),
                resGuid);
        long recoTime = System.currentTimeMillis()
                - startTime;
        mTotalRecoTime += recoTime;

        LOGGER.debug("getResourceRecognition(): "
                + recoTime
                + "ms length="
                + bytes.length
                + " cumulativeTotal="
                + mTotalResTime + "ms", null
        );
        return bytes;
    }

    /**
     * Retrieve the text that was indexed for search for a given resource in an
     * account
     *
     * @param guid
     * @return the search text data for the given resource, as UTF8 bytes
     * @throws EvernoteApiException
     * @throws EdamUserException
     * @throws ClaimAlreadyLinkedException
     * @throws TException
     */
    public byte[] getResourceSearchText(SyncConnection connection, String guid) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException,
            TException {
        byte[] bytes = null;
        // Starting from an empty string means an EvernoteApiException or OutOfMemoryError from the
        // call leaves text empty, so the method returns a zero-length array instead of failing.
        // Errors from getAuthenticationToken above are outside the try and still propagate.
        String text = "";
        long startTime = System.currentTimeMillis();

        NoteStoreClient client = connection.getClient();
        String authToken = getAuthenticationToken();
        try {
            String result = client.getResourceSearchText(authToken,
                    guid);
            int len = result.length();
            // The cap counts characters, not bytes: 10,485,760 = 10 × 1024 × 1024. Example: a
            // 15,728,640-character result is cut to the first 10,485,760 characters and logged as
            // "reducing from 15 MB". After UTF-8 encoding the byte count can still be larger.
            if (len > 10485760) {
                result = result.substring(0, 10485760);
                LOGGER.info("Search text is too big, reducing from " + len / 1024 / 1024 + " MB to about 10 MB", null);
            }
            text = result;
        } catch (EvernoteApiException e) {
            LOGGER.debug("got EDAMUserException, assuming empty string.", null);
        } catch (OutOfMemoryError e) {
            LOGGER.error("Couldn't read search text", e);
        }

        try {
            // Any encoding failure makes the method return null rather than throw, so callers may
            // see null, an empty array or data.
            bytes = text.getBytes("UTF8");
        } catch (Exception e) {
            LOGGER.error("getResourceSearchText()::error=", e);
            return null;
        }
        long recoTime = System.currentTimeMillis()
                - startTime;
        mTotalRecoTime += recoTime;

        LOGGER.debug("getResourceSearchText(): "
                + recoTime
                + "ms length="
                + bytes.length
                + " cumulativeTotal="
                + mTotalResTime + "ms", null
        );
        return bytes;
    }

    /**
     * Example: "h1" gives "<prefix>res/h1?alt=1"; readResourceAltData passes a guid into this
     * parameter.
     */
    public String getNoteResourceAltURL(String hash) {
        return mWebPrefixUrl + "res/" + hash + "?alt=1";
    }

    /**
     * Performs a GET with the session token as the "auth" cookie, streams the body into ostream,
     * and returns the number of bytes copied. Any failure goes through
     * OkHttpClients.isRetryableException; retryable failures are retried immediately, with at most
     * three requests in total. ostream is never closed here, because the caller owns it.
     */
    public long readResource(String url, OutputStream ostream) throws
            IOException, EvernoteApiException, EdamUserException,
            TException, ClaimAlreadyLinkedException {
        ResponseBody body = null;
        long totalLength = 0;
        // Counts failed attempts across loop passes; the rest of the request state is rebuilt on
        // every pass.
        int retryCount = 0;

        Request.Builder builder;
        while (true) {
            Exception retryException = null;
            body = null;
            long startTime = System.nanoTime();

            // Request the resource with caching disabled
            builder = new Request.Builder().url(url).header("Cookie", "auth=" + getAuthenticationToken());
            // These cache headers together with the placeholder validators ask for a full response
            // on each attempt.
            builder.addHeader("Cache-Control", "no-cache, no-store, max-age=0");
            builder.addHeader("If-None-Match", "x");
            builder.addHeader("If-Modified-Since", "x");
            try {
                Request request = builder.build();
                Response response = Global2.httpClient()
                        .newCall(request).execute();
                body = response.body();

                // A non-2xx status becomes an exception here so it takes the same catch and retry
                // decision as a network failure.
                if (!response.isSuccessful()) {
                    String reason = "HTTP Response code: " + response.code();
                    throw new TTransportException(reason);
                }

                if (body != null) {
                    Sink sink = Okio.sink(ostream);
                    BufferedSink bufferedSink = Okio.buffer(sink);
                    // writeAll drains the whole body and returns the byte count; the flush is
                    // needed because the buffered sink otherwise may hold the last bytes back from
                    // ostream.
                    totalLength = bufferedSink.writeAll(body.source());
                    bufferedSink.flush();

                    long delta = (System.nanoTime() - startTime) / 1000000;
                    LOGGER.verbose("HTTP Response in " + delta + "ms, totallen=" + totalLength, null);
                    // Returning from inside try still runs the finally below, so the body is
                    // closed on success too.
                    return totalLength;
                } else {
                    throw new TTransportException("Empty response body responseCode="
                            + response.code()
                    );
                }
            } catch (Exception ex) {
                long delta = (System.nanoTime() - startTime) / 1000000;
                LOGGER.error("Exception getting entity for " + url + "::" + delta + "ms, total Read: " + totalLength + "::error=", ex);
                // Every failure is kept for the retry decision after the finally; reaching that
                // code therefore always means an exception was caught, since success returns
                // earlier.
                retryException = ex;
            } finally {
                // Closes the response body on every path, success or failure, before any retry
                // opens a new one.
                if (body != null) {
                    Util.closeQuietly(body);

                }
            }

            // A non-retryable IOException becomes a TTransportException built from a numeric code;
            // any other non-retryable failure is wrapped as its cause.
            if (!OkHttpClients.isRetryableException(retryException)) {
                if (retryException instanceof IOException) {
                    throw new TTransportException(3);
                } else {
                    throw new TTransportException(retryException);
                }
            }
            // Trace: the first failure makes the count 1 and retries, the second makes it 2 and
            // retries, the third makes it 3, which exceeds 2, and the last exception is thrown.
            retryCount++;
            if (retryCount > 2) {
                LOGGER.error("connection ended abruptly, but max retries", null);
                throw new TTransportException(retryException);
            } else {
                LOGGER.error("connection ended abruptly, retry", null);
            }

        }
    }

    /**
     * The timing covers the whole readResource call, retries included, and is added to
     * mTotalResTime.
     */
    public void readResourceData(String guid, OutputStream ostream) throws
            IOException, EvernoteApiException, EdamUserException,
            TException, ClaimAlreadyLinkedException {
        long startTime = System.currentTimeMillis();
        readResource(getNoteResourceURL(guid), ostream);
        long resTime = System.currentTimeMillis()
                - startTime;
        mTotalResTime += resTime;
        LOGGER.debug("getResourceData(): "
                + resTime
                + "ms total="
                + mTotalResTime + "ms", null
        );
    }

    /**
     * Passes the guid to getNoteResourceAltURL, so the request targets "<prefix>res/<guid>?alt=1".
     */
    public void readResourceAltData(String guid, OutputStream ostream) throws
            IOException, EvernoteApiException, EdamUserException,
            TException, ClaimAlreadyLinkedException {
        readResource(getNoteResourceAltURL(guid), ostream);
    }

    /**
     * Example: guid "abc", size 150 gives "<prefix>thm/note/abc.jpg?size=150".
     */
    public String getSnippetThumbnailJpgURL(String guid, int size) {
        return mWebPrefixUrl + "thm/note/"
                + guid + ".jpg?size=" + size;
    }

    public byte[] getSnippetThumbnail(String guid, int size) throws
            IOException, EvernoteApiException, EdamUserException,
            TException, ClaimAlreadyLinkedException {

        // The whole thumbnail is buffered in memory; if readResource throws, no partial bytes are
        // returned.
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        readResource(getSnippetThumbnailJpgURL(guid, size), ostream);
        return ostream.toByteArray();
    }

    /**
     * The alpha flag only appends "&alpha=true": resGuid "r1", size 64, alpha true gives
     * "<prefix>thm/res/r1?size=64&alpha=true".
     */
    public String getSnippetResourceThumbnailURL(String resGuid, int size, boolean alpha) {
        if (alpha) {
            return mWebPrefixUrl + "thm/res/" + resGuid + "?size=" + size + "&alpha=true";
        }
        return mWebPrefixUrl + "thm/res/" + resGuid + "?size=" + size;
    }

    /**
     * Like getSnippetThumbnail, this buffers the full image in memory and returns nothing if the
     * read fails.
     */
    public byte[] getSnippetResourceThumbnail(String resGuid, int size, boolean alpha) throws
            IOException, EvernoteApiException, EdamUserException,
            TException, ClaimAlreadyLinkedException {
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        readResource(getSnippetResourceThumbnailURL(resGuid, size, alpha), ostream);
        return ostream.toByteArray();
    }

    /**
     * Returns the web api URL prefix
     */
    public String getShardBase() {
        return mWebPrefixUrl;
    }

    /**
     * Accessors
     */
    public User getUser() throws
            EvernoteApiException, TException, EdamUserException,
            ClaimAlreadyLinkedException {
        // Under the lock it renews a stale token and then fetches the user only when none is
        // cached, so later calls return the same cached object until refreshUser replaces it.
        synchronized (mUserStoreLock) {
            if (needReauthentication()) {
                refreshAuthentication();
            }
            if (mUser == null) {
                refreshUser();
            }
            return mUser;
        }
    }

    public String getNoteStoreUrl() {
        return mNoteStoreUrl;
    }

    public String getServiceUrl() {
        return mServiceUrl;
    }

    public String getPrefixUrl() {
        return mWebPrefixUrl;
    }

    public String getUserStoreUrl() {
        return mUserStoreUrl;
    }

    /**
     * Returns whichever client setUserStoreClient set last.
     */
    public UserStoreClient getUserStoreClient() {
        return mUserStoreClient;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Manage user
     */
    public User refreshUser() throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        synchronized (mUserStoreLock) {
            // The cached user is replaced even if the server returns null, which makes the next
            // getUser fetch again.
            mUser = mUserStoreClient.getUser(getAuthenticationToken());
            // When the user is null or unknown to the account manager, neither the subscription
            // fetch nor userInfoUpdated runs, and the user is returned as fetched.
            if (mUser != null &&
                    // Subscription info is only fetched for accounts known to the account manager.
                    Global2.accountManager().getAccountById(mUser.getId()) != null) {

                final SubscriptionInfo subscriptionInfo;
                // The second token request happens under the same lock, so it normally reuses the
                // token obtained for getUser above.
                subscriptionInfo = mUserStoreClient.getSubscriptionInfo(getAuthenticationToken());
                if (subscriptionInfo != null) {
                    mUser.setSubscriptionInfo(subscriptionInfo);
                }
                // Runs only inside this branch, after any subscription info has been attached to
                // mUser.
                userInfoUpdated();

            }
            return mUser;
        }
    }

    /**
     * Fetches the current URL set and merges it through storeUrls; it does not call
     * updateUtilityUrl, so mUtilityUrl is taken as the server reports it.
     */
    public void refreshUrls() throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        synchronized (mUserStoreLock) {
            storeUrls(mUserStoreClient.getUserUrls(getAuthenticationToken()));
            userInfoUpdated();
        }
    }

    /**
     * Like the other note-store forwards below, this uses the caller's connection, leaves it open,
     * and only adds a current token to the call.
     */
    public List<SyncedNotebook> listNotebooks(SyncConnection connection) throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        return connection.getClient().listNotebooks(getAuthenticationToken());
    }

    public Tag getTag(SyncConnection connection, String tagGuid) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        return connection.getClient().getTag(getAuthenticationToken(), tagGuid);
    }

    public Tag createTag(SyncConnection connection, Tag tag) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        return connection.getClient().createTag(getAuthenticationToken(), tag);
    }

    public int updateTag(SyncConnection connection, Tag tag) throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        return connection.getClient().updateTag(getAuthenticationToken(), tag);
    }

    public int expungeTag(SyncConnection connection, String tagGuid) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        return connection.getClient().expungeTag(getAuthenticationToken(), tagGuid);
    }

    public List<Contact2> findContacts(SyncConnection connection, String prefix) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        final NoteStoreClient client = connection.getClient();
        final ContactQuery query = new ContactQuery();
        // The prefix is the only query field set; other ContactQuery fields keep their defaults.
        query.setPrefix(prefix);
        return client.findContacts(getAuthenticationToken(), query);
    }

    public SyncState getSyncState(SyncConnection connection) throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        return connection.getClient()
                .getSyncState(getAuthenticationToken());
    }

    /** The account's changes after {@code afterUsn}, at most {@code maxEntries}, as the filter selects. */
    public SyncChunk getFilteredSyncChunk(SyncConnection connection, int afterUsn, int maxEntries, SyncChunkFilter filter)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        return connection.getClient().getFilteredSyncChunk(getAuthenticationToken(), afterUsn, maxEntries, filter);
    }

    public SyncState getSyncStateWithMetrics(SyncConnection connection, SyncStateOptions syncStateOptions) throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        return connection.getClient()
                .getSyncStateWithMetrics(getAuthenticationToken(), syncStateOptions);
    }

    /**
     * The four flags are passed straight through in the order content, resource data, recognition,
     * alternate data.
     */
    public Note getNote(SyncConnection connection, String guid, boolean withContent, boolean withResourcesData,
                        boolean withResourcesRecognition,
                        boolean withResourcesAlternateData) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        return connection.getClient().getNote(getAuthenticationToken(), guid,
                withContent, withResourcesData, withResourcesRecognition,
                withResourcesAlternateData);
    }


    public Note createNote(SyncConnection connection, Note note) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        NoteStoreClient client = connection.getClient();
        // Read from the test preferences on every call; only a positive value sleeps.
        // SystemClock.sleep blocks the calling thread and does not throw on interrupt.
        long delay = PreferenceRegistry.TestPrefs.delayUploadMs.get();
        if (delay > 0) {
            LOGGER.info("Upload delayed through test options by " + delay, null);
            SystemClock.sleep(delay);
            LOGGER.info("... delay finished. ", null);
        }
        // The token is requested after the delay, so its staleness is checked when the upload is
        // actually sent.
        return client.createNote(getAuthenticationToken(), note);
    }

    /**
     * Applies the same test upload delay as createNote before the token is requested.
     */
    public Note updateNote(SyncConnection connection, Note note) throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {

        long delay = PreferenceRegistry.TestPrefs.delayUploadMs.get();
        if (delay > 0) {
            LOGGER.info("Upload delayed through test options by " + delay, null);
            SystemClock.sleep(delay);
            LOGGER.info("... delay finished. ", null);
        }
        return connection.getClient().updateNote(
                getAuthenticationToken(), note);
    }

    /**
     * Same test delay as updateNote; the store call is told to apply the update only while the
     * note's sequence number still matches.
     */
    public NoteUpdateResult updateNoteIfUsnMatches(SyncConnection connection, Note note) throws
            EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {

        long delay = PreferenceRegistry.TestPrefs.delayUploadMs.get();
        if (delay > 0) {
            LOGGER.info("Upload delayed through test options by " + delay, null);
            SystemClock.sleep(delay);
            LOGGER.info("... delay finished. ", null);
        }
        return connection.getClient().updateNoteIfUsnMatches(
                getAuthenticationToken(), note);
    }

    public Note copyNote(SyncConnection connection, String srcNoteGuid, String dstNotebookGuid)
            throws EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        return connection.getClient().copyNote(getAuthenticationToken(), srcNoteGuid, dstNotebookGuid);
    }

    /**
     * @deprecated fetches the note via {@link NoteStoreClient#getNote(String, String, boolean, boolean, boolean, boolean)}
     * and marks it inactive through {@link #updateNote(SyncConnection, Note)} instead of deleting it.
     */
    @Deprecated
    public int deleteNote(SyncConnection connection, String noteGuid) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {

        // The note is fetched without content or resource data, so only metadata is changed and
        // written back.
        final Note note = connection.getClient().getNote(getAuthenticationToken(), noteGuid, false, false, false, false);
        note.setActive(false);
        // The deletion time is the device clock in milliseconds since the epoch, not a server
        // time.
        note.setDeleted(new java.util.Date().getTime());
        // Going through updateNote also applies the test upload delay; the returned number is the
        // saved note's update sequence number.
        return updateNote(connection, note).getUpdateSequenceNum();
    }

    /**
     * Expunging goes through the store's own expunge call, unlike deleteNote, which only marks the
     * note inactive.
     */
    public int expungeNote(SyncConnection connection, String noteGuid) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        return connection.getClient().expungeNote(
                getAuthenticationToken(), noteGuid);
    }

    public int expungeNotes(SyncConnection connection, List<String> guids) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        return connection.getClient().expungeNotes(getAuthenticationToken(), guids);
    }

    public int expungeInactiveNotes(SyncConnection connection) throws
            EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        return connection.getClient().expungeInactiveNotes(getAuthenticationToken());
    }

    /**
     * The trash flag is passed through with the options unchanged.
     */
    public NoteCounts findNoteCounts(SyncConnection connection, NoteCountOptions noteCountOptions, boolean withTrash)
            throws EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        return connection.getClient().findNoteCounts(getAuthenticationToken(), noteCountOptions, withTrash);
    }

    public NoteList findNotes(SyncConnection connection, NoteCountOptions noteQuery, int offset, int maxNotes)
            throws EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        return connection.getClient().findNotes(getAuthenticationToken(), noteQuery, offset, maxNotes);
    }

    /**
     * The parameter type is the counts-options class even though the name says query; it is passed
     * through as is.
     */
    public SearchResultPage findNotesMetaData(SyncConnection connection, NoteCountOptions noteQuery, int offset, int maxNotes)
            throws EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        NoteStoreClient client = connection.getClient();
        // A freshly built spec with no fields set is sent, so the result fields are whatever that
        // empty spec asks for.
        NotesMetadataResultSpec spec = new NotesMetadataResultSpec();
        return client.findNotesMetadata(getAuthenticationToken(), noteQuery, offset, maxNotes, spec);
    }

    public summaryMenuItem findRelated(SyncConnection connection, String noteGuid, NoteQuery noteQuery, NoteResultSpec spec)
            throws EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        NoteStoreClient client = connection.getClient();
        return client.findRelated(noteGuid, noteQuery, spec);
    }

    public TypeAheadResponse findSearchSuggestions(SyncConnection connection, SuggestionQuery query, SuggestionSpec spec)
            throws EvernoteApiException, EdamUserException, TException,
            ClaimAlreadyLinkedException {
        NoteStoreClient client = connection.getClient();
        return client.findSearchSuggestions(getAuthenticationToken(), query, spec);
    }

    /**
     * The caller's connection is used and left open, as in the other notebook calls below.
     */
    public SyncedNotebook createNotebook(SyncConnection connection, SyncedNotebook notebook)
            throws TException, ClaimAlreadyLinkedException,
            EvernoteApiException, EdamUserException {
        return connection.getClient().createNotebook(getAuthenticationToken(), notebook);
    }

    public int updateNotebook(SyncConnection connection, SyncedNotebook notebook)
            throws EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, TException {
        return connection.getClient().updateNotebook(getAuthenticationToken(), notebook);
    }

    public SyncedNotebook getNotebook(SyncConnection connection, String notebookGuid)
            throws EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException, TException {
        return connection.getClient().getNotebook(getAuthenticationToken(), notebookGuid);
    }

    public SyncedNotebook getDefaultNotebook(SyncConnection connection)
            throws EvernoteApiException, EdamUserException,
            TException,
            ClaimAlreadyLinkedException {
        return connection.getClient().getDefaultNotebook(getAuthenticationToken());
    }

    public String getDefaultNotebookGuid(SyncConnection conn)
            throws EvernoteApiException, EdamUserException,
            TException,
            ClaimAlreadyLinkedException {
        final SyncedNotebook notebook = getDefaultNotebook(conn);
        // A missing default notebook yields "" rather than null, so callers test for an empty
        // string.
        return notebook != null ? notebook.getGuid() : "";
    }

    public <T> T callNoteStore(NoteStoreCall<NoteStoreClient, String, T> call) throws Exception {
        // The token is obtained before any connection is opened, so a failed refresh opens
        // nothing.
        return callNoteStore(call, getAuthenticationToken());
    }

    /**
     * Each call opens its own connection and closes it after the callback returns or throws, so
     * the callback must not keep the client for later use.
     */
    public <T> T callNoteStore(NoteStoreCall<NoteStoreClient, String, T> call, String authToken) throws Exception {
        SyncConnection connection = null;
        try {
            connection = getSyncConnection();
            return call.invoke(connection.getClient(), authToken);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public <T> T callUtility(NoteStoreCall<UtilityClient, String, T> call) throws Exception {
        return callUtility(call, getAuthenticationToken());
    }

    public <T> T callUtility(NoteStoreCall<UtilityClient, String, T> call, String authToken) throws Exception {
        // A new utility client is built from mUtilityUrl and the user agent on each call; nothing
        // is closed here.
        return call.invoke(NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()), authToken);
    }

    /**
     * Every utility method from here on builds a new utility client per call, so mUtilityUrl must
     * already hold a usable URL.
     */
    public OAuthCredential getOAuthCredential(short serviceId) throws ClaimAlreadyLinkedException, EdamUserException, EvernoteApiException, TException {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).getOAuthCredential(getAuthenticationToken(), serviceId);
    }

    public OAuthCredential setOAuthCredential(OAuthCredential credential) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).setOAuthCredential(getAuthenticationToken(), credential);
    }

    public OAuthCredential getScopedGoogleOAuthCredential(String tempToken) throws ClaimAlreadyLinkedException, EdamUserException, EvernoteApiException, TException {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).getScopedGoogleOAuthCredential(getAuthenticationToken(), tempToken);
    }

    public void deleteOAuthCredential(short serviceId) throws ClaimAlreadyLinkedException, EdamUserException, EvernoteApiException, TException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).deleteOAuthCredential(getAuthenticationToken(), serviceId);
    }

    public WorkspaceRecord createWorkspace(WorkspaceRecord workspace) throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).createWorkspace(getAuthenticationToken(), workspace);
    }

    /**
     * The token is requested before the client is built, so a failed refresh builds no client.
     */
    public void moveNotebookToAccount(String notebookGuid) throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        String authToken = getAuthenticationToken();
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).moveNotebookToAccount(authToken, notebookGuid);
    }

    public void leaveWorkspace(String workspaceGuid) throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).leaveWorkspace(getAuthenticationToken(), workspaceGuid);
    }

    public WorkspaceRecord updateWorkspace(WorkspaceRecord workspace) throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).updateWorkspace(getAuthenticationToken(), workspace);
    }

    public void setUserFullName(String name) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).setUserFullName(getAuthenticationToken(), name);
    }

    public void setUserProfilePhoto(byte[] jpeg) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).setUserProfilePhoto(getAuthenticationToken(), jpeg);
    }

    public List<WebClipSource> getRelatedContentSourcePreferences() throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).getRelatedContentSourcePreferences(getAuthenticationToken());
    }

    public void setRelatedContentSourceActivated(String name, boolean activated) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).setRelatedContentSourceActivated(getAuthenticationToken(), name, activated);
    }

    public void importNotesFromEnex(String enex, String autoTagName, boolean overrideCreated,
                                    boolean overrideUpdated, boolean overridePublishingSuffix)
            throws TException, EvernoteApiException, EdamUserException,
            ClaimAlreadyLinkedException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).importNotesFromEnex(getAuthenticationToken(),
                enex, autoTagName, overrideCreated, overrideUpdated, overridePublishingSuffix);

    }

    /**
     * Sends all keys in one request and returns the server's status list unchanged.
     */
    public List<FeatureStatus> areFeaturesEnabled(@NonNull List<FeatureKey> featureFlags)
            throws TException, EvernoteApiException, ClaimAlreadyLinkedException, EdamUserException {
        String authToken = getAuthenticationToken();
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).areFeaturesEnabled(authToken, featureFlags);
    }

    public boolean isFeatureEnabled(@NonNull FeatureKey flag)
            throws TException, EvernoteApiException, ClaimAlreadyLinkedException, EdamUserException {
        // Wraps the single key in a one-element list and reads element 0, so an empty response
        // list throws IndexOutOfBoundsException.
        return areFeaturesEnabled(Collections.singletonList(flag)).get(0).isIsAvailable();
    }

    public boolean isWriteEventsToGoogleAnalyticsEnabled()
            throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, JSONException {
        return isWriteEventsToGoogleAnalyticsEnabled(true);
    }

    /**
     * Asks only for the WRITE_GA_EVENTS key. The server's answer is parsed as a JSON object, so
     * malformed text throws JSONException. optBoolean falls back to the default when the key is
     * missing or not a boolean: a response of {} gives defaultReturnValue, and one mapping the key
     * to false gives false.
     */
    public boolean isWriteEventsToGoogleAnalyticsEnabled(boolean defaultReturnValue)
            throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException, JSONException {
        final UtilityClient uc = NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent());
        final KeySet keySet = new KeySet();
        keySet.addToKeys(WRITE_GA_EVENTS);
        final String s = uc.getConfigValues(getAuthenticationToken(), keySet);
        return new JSONObject(s).optBoolean(WRITE_GA_EVENTS, defaultReturnValue);
    }

    public List<Promotion> getPromotionStatus(List<String> tags) throws TException, EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).getPromotionStatus(getAuthenticationToken(), tags);
    }

    /**
     * synchronized locks this instance, not mUserStoreLock, so it serialises only with the other
     * synchronized methods here; the token lock is taken separately inside getAuthenticationToken.
     */
    public synchronized List<Promotion> promotionsShown(List<String> tags) throws TException, EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).promotionsShown(getAuthenticationToken(), tags);
    }

    /**
     * Holds this object's monitor for the whole remote call, so a slow request delays every other
     * synchronized method on the same session.
     */
    public synchronized Note createNoteForCOS(Note note) throws TException, EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException {
        // The connection opened here is closed by this method, even when the call throws.
        SyncConnection connection = null;
        try {
            connection = getSyncConnection();
            return connection.getClient().createNoteForCOS(getAuthenticationToken(), note);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Unlike the connection-based createNote, this goes through the utility client and sends the
     * resource activation request along with the note.
     */
    public synchronized Note createNote(Note note, ActivateResourcesRequest activateResourcesRequest) throws TException, EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).createNote(getAuthenticationToken(), note, activateResourcesRequest);
    }


    /**
     * Declared to throw Exception, so callers must handle any checked exception, not just the
     * service ones.
     */
    public synchronized NoteUpdateStatus updateRteNoteIfUsnMatches(Note noteCopy, ResourceActivationRequest resourceActivationRequest) throws Exception {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).updateRteNoteIfUsnMatches(getAuthenticationToken(), noteCopy, resourceActivationRequest);
    }

    /**
     * The AuthToken argument is a separate object sent alongside the session's own token string;
     * it is not used to authenticate this call.
     */
    public synchronized void associateOpenIdWithUser(AuthToken authToken) throws TException, EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).associateOpenIdWithUser(getAuthenticationToken(), authToken);
    }

    public synchronized void dissociateOpenIdFromUser(AuthToken authToken) throws TException, EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).dissociateOpenIdFromUser(getAuthenticationToken(), authToken);
    }

    public void sendVerificationEmail() throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).sendVerificationEmail(getAuthenticationToken());
    }

    public void confirmEmail() throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).confirmEmail(getAuthenticationToken());
    }

    public void sendUpsellEmail() throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        Parameters parameters = new Parameters();
        // The marketing email type is fixed here; no other Parameters fields are set before
        // sending.
        parameters.setMarketingEmailType(MarkupTool.DESKTOP_UPSELL);
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).sendMarketingEmail(getAuthenticationToken(), parameters);
    }

    public long getUserCardScanningEndDate() throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).getUserCardScanningEndDate(getAuthenticationToken());
    }

    public void sendAppFeedback(RatingFeedback appFeedback) throws EdamUserException, ClaimAlreadyLinkedException, EvernoteApiException, TException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).sendAppFeedback(getAuthenticationToken(), appFeedback);
    }

    public void fileSupportTicket(BugReport bugReport) throws TException, EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).fileSupportTicket(getAuthenticationToken(), bugReport);
    }

    /**
     * Runs under this instance's monitor and declares Exception, like updateRteNoteIfUsnMatches.
     */
    public synchronized Note addResourceToNote(Resource2 resource) throws Exception {
        return NoteStoreClientFactory.createUtilityClient(mUtilityUrl, getUserAgent()).addResourceToNote(getAuthenticationToken(), resource);
    }

    /**
     * mWebPrefixUrl must be set before this runs: a null prefix makes startsWith, or endsWith
     * after the assignment, throw NullPointerException. A utility URL that already starts with the
     * prefix is left untouched.
     */
    protected void updateUtilityUrl() {
        // Fall back to "<web prefix>/utility" when no utility URL under the web prefix is known
        if (mUtilityUrl == null || !mUtilityUrl.startsWith(mWebPrefixUrl)) {
            mUtilityUrl = mWebPrefixUrl;
            // The slash is added only when missing: prefix "P/" gives "P/utility", and prefix "P"
            // also gives "P/utility".
            if (!mUtilityUrl.endsWith("/")) {
                mUtilityUrl = mUtilityUrl + "/";
            }
            mUtilityUrl = mUtilityUrl + "utility";
        }
    }

}
