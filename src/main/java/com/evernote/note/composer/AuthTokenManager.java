/*
 * Supplies auth tokens for the editor's services through a single enum instance, and reports each
 * outcome to a ComposeListener as an AuthInfo. getAuthToken maps the service name to a Service and
 * returns a cached token unless a refresh or link is requested. Otherwise it reads the Evernote
 * token straight from the account, or starts an AuthFetchThread for Google Drive. That thread asks
 * the server session for a scoped Google credential and falls back to DriveHelper when none comes
 * back. Outcomes reach mAuthTokenCache through cacheAuthInfo, except a server-credential success,
 * and reach the listener through returnAuthInfo.
 */
package com.evernote.note.composer;

import android.app.Activity;

import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.util.JsonBuilder;

import errors.ClaimAlreadyLinkedException;
import logging.Logger2;
import app.promo.OAuthCredential;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public enum AuthTokenManager {
    INSTANCE;

    protected static final Logger2 LOGGER
            = new Logger2(AuthTokenManager.class.getSimpleName(), null);

    /** A service that the web editor asks a token for, under the name it uses for it. */
    enum Service {
        EVERNOTE("evernote"),
        GOOGLE_DRIVE("google-drive");

        private final String serviceName;

        Service(String serviceName) {
            this.serviceName = serviceName;
        }

        /**
         * Scans the constants for an exact, case-sensitive match on the wire name, so
         * "google-drive" gives GOOGLE_DRIVE while "Google-Drive", an unknown name or null gives
         * null.
         */
        static Service fromString(String name) {
            for (Service service : values()) {
                if (service.serviceName.equals(name)) {
                    return service;
                }
            }
            return null;
        }

        /**
         * Returns the wire name rather than the constant name; toJson writes this value as the
         * service field.
         */
        @Override
        public String toString() {
            return serviceName;
        }
    }

    /**
     * Failure kinds reported to the listener; toJson writes the numeric code as errorCode, for
     * example 2001 for NO_AUTH.
     */
    enum AuthError {

        NO_AUTH(2001),
        INVALID_AUTH(2002),
        NETWORK_ERROR(2003),
        UNKNOWN(2004);

        private int code;

        private AuthError(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Result of one token lookup for a service: the setters keep token and error mutually
     * exclusive, and every accessor locks the instance so a background fetch and a reader see
     * consistent fields.
     */
    public static class AuthInfo {

        private String token;
        /**
         * Epoch milliseconds of the last setToken or setError call.
         */
        private long lastRefreshed;
        private AuthTokenManager.AuthError errorCode;
        private String errorMessage;
        private Service service;

        public AuthInfo(Service service) {
            this.service = service;
        }

        public synchronized String getToken() {
            return token;
        }

        /**
         * Clearing the error fields matters because toJson chooses between its token and error
         * branches by the token alone, and a reused cached entry may still hold an earlier error.
         */
        public synchronized void setToken(String token) {
            this.token = token;
            this.errorCode = null;
            this.errorMessage = null;
            this.lastRefreshed = System.currentTimeMillis();
        }

        /**
         * Nulling the token is how callers detect failure, since getAuthToken, returnAuthInfo and
         * AuthFetchThread all test getToken() against null.
         */
        public synchronized void setError(AuthTokenManager.AuthError errorCode,
                             String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.token = null;
            this.lastRefreshed = System.currentTimeMillis();
        }

        /**
         * With a token the JSON holds service, lastRefreshed and token; without one it holds the
         * numeric error code and the message, which may be null.
         */
        public synchronized JSONObject toJson() {
            JsonBuilder builder = JsonBuilder.create();
            builder.put("service", this.service.toString());
            builder.put("lastRefreshed", this.lastRefreshed);
            if (this.token != null) {
                builder.put("token", this.token);
            } else {
                builder.put("errorCode", this.errorCode.getCode());
                builder.put("errorMessage", this.errorMessage);
            }

            return builder.getJson();
        }
    }

    /**
     * One AuthInfo per Service; cacheAuthInfo updates entries in place, and getAuthToken drops
     * them when a refresh or link is requested, after which the next store creates a new object.
     */
    private Map<Service, AuthInfo> mAuthTokenCache
            = Collections.synchronizedMap(new HashMap<Service, AuthInfo>());

    /**
     * Locks the enum instance so the get-then-put that creates an entry is not raced by another
     * caller of this method. A non-null token wins and errorCode is ignored; otherwise the error
     * replaces any token. The returned object is the cached one, so a listener that keeps it sees
     * later updates for the same service.
     */
    protected synchronized AuthInfo cacheAuthInfo(Service service,
                                     String token,
                                     AuthTokenManager.AuthError errorCode,
                                     String errorMessage) {
        AuthInfo tokenInfo = this.mAuthTokenCache.get(service);
        if (tokenInfo == null) {
            tokenInfo = new AuthInfo(service);
            mAuthTokenCache.put(service, tokenInfo);
        }
        if (token != null) {
            tokenInfo.setToken(token);
        } else {
            tokenInfo.setError(errorCode, errorMessage);
        }

        return tokenInfo;
    }

    /**
     * Builds a fresh AuthInfo that is never put in the cache. Only GOOGLE_DRIVE is queried; any
     * other service comes back with neither token nor error set. A ClaimAlreadyLinkedException
     * becomes NO_AUTH, and any other exception, including one from the session lookup, becomes
     * UNKNOWN carrying the exception text.
     */
    AuthInfo getAuthFromThrift(Service service, Account account) {
        LOGGER.info("getAuthFromThrift()", null);
        AuthTokenManager.AuthInfo authInfo = new AuthInfo(service);

        try {
            BaseSession session = EvernoteService.getSessionForAccount(account);
            switch (service) {
                case GOOGLE_DRIVE:
                    OAuthCredential credentials
                            = session.getScopedGoogleOAuthCredential("/auth/drive");
                    // A credential without an access token counts as no authorization, not as an
                    // exception.
                    if (credentials.isSetAccessToken()) {
                        authInfo.setToken(credentials.getAccessToken());
                    } else {
                        authInfo.setError(AuthError.NO_AUTH, null);
                    }
                    break;
                default:
                    LOGGER.debug("Service not supported", null);
                    return authInfo;
            }
        } catch (ClaimAlreadyLinkedException claimException) {
            LOGGER.warn("No auth token for the third party service available from server", claimException);
            authInfo.setError(AuthError.NO_AUTH, null);
        } catch (Exception e) {
            LOGGER.warn("Couldn't retrieve auth token fom Evernote service", e);
            authInfo.setError(AuthError.UNKNOWN, e.toString());
        }

        return authInfo;
    }

    public void getAuthToken(Activity activity,
                             Account account,
                             String serviceName,
                             boolean refresh,
                             boolean linkFirst,
                             ComposeListener listener) {
        // These early returns never call the listener, so a caller waiting on it gets no result.
        if (activity == null || serviceName == null) {
            LOGGER.warn("getAuthToken - activity or serviceName are null; aborting", null);
            return;
        }

        Service service = Service.fromString(serviceName);

        if (service == null) {
            LOGGER.warn("getAuthToken - Service is null; aborting", null);
            return;
        }

        AuthInfo tokenInfo;
        // Either flag forces a new lookup by dropping the cached entry; the EVERNOTE branch then
        // ignores both flags, while GOOGLE_DRIVE passes them to the fetch thread.
        if (refresh || linkFirst) {
            mAuthTokenCache.remove(service);
        } else {
            tokenInfo = mAuthTokenCache.get(service);
            // A missing entry, or a cached entry that holds only an error, is not returned; the
            // code falls through and fetches again.
            if (tokenInfo != null && tokenInfo.getToken() != null) {
                LOGGER.debug("Found cached auth token", null);
                returnAuthInfo(tokenInfo, listener);
                return;
            }
        }

        String token;
        switch (service) {
            // Read synchronously, so the listener runs on the caller's thread before this method
            // returns; a null token is cached as NO_AUTH.
            case EVERNOTE:
                token = account.info().getAuthToken();
                tokenInfo = cacheAuthInfo(
                        service,
                        token,
                        token == null ? AuthError.NO_AUTH : null,
                        null);
                returnAuthInfo(tokenInfo, listener);
                return;
            // Returns at once; the listener is called later, from the fetch thread or from the
            // DriveHelper callback.
            case GOOGLE_DRIVE:
                AuthFetchThread afThread = new AuthFetchThread(
                        service,
                        account,
                        listener,
                        activity,
                        refresh,
                        linkFirst);
                afThread.start();
                return;
            // With both constants handled above, this branch is not reached.
            default:
        }
    }

    /**
     * Logs the outcome and hands the AuthInfo to the listener on the current thread; listener must
     * be non-null.
     */
    protected void returnAuthInfo(AuthInfo tokenInfo,
                                  ComposeListener listener) {
        if (tokenInfo.getToken() == null) {
            LOGGER.debug("Failed to get auth token for service", null);
        } else {
            LOGGER.debug("Got auth token for service", null);
        }
        listener.onComposeResult(tokenInfo);
    }

    /**
     * Non-static so it can call the enclosing manager's getAuthFromThrift, cacheAuthInfo and
     * returnAuthInfo; reset carries getAuthToken's linkFirst flag.
     */
    class AuthFetchThread extends Thread {

        final Service service;
        final Account account;
        final ComposeListener listener;
        final Activity activity;
        final boolean refresh, reset;

        AuthFetchThread(Service service,
                        Account account,
                        ComposeListener listener,
                        Activity activity,
                        boolean refresh,
                        boolean reset) {
            super();
            this.service = service;
            this.account = account;
            this.listener = listener;
            this.activity = activity;
            this.refresh = refresh;
            this.reset = reset;
        }

        @Override
        public void run() {
            AuthTokenManager.AuthInfo authInfo;
            // The server credential is tried first, and a token from it is delivered without being
            // cached.
            authInfo = getAuthFromThrift(this.service, this.account);
            if (authInfo.getToken() != null) {
                returnAuthInfo(authInfo, this.listener);
            } else {
                // Falls back to DriveHelper only when the server gives no token, and passes
                // refresh and reset through.
                DriveHelper.getAuthToken(
                        this.activity,
                        this.account,
                        this.refresh,
                        this.reset,
                        new DriveHelper.NoOpDriveCallback() {
                            @Override
                            public void onResult(DriveHelper.DriveResult result) {
                                // Stays null when a token came back, which is harmless because
                                // cacheAuthInfo ignores the error whenever a token is given.
                                AuthError authErr = null;
                                if (null == result.token) {
                                    // status values 2, 3 and 4 map to specific errors
                                    int rStatusValue = result.status;
                                    // Any status other than the three listed, including 0 or a
                                    // negative value, maps to UNKNOWN.
                                    if (rStatusValue == 2) {
                                        authErr
                                                = AuthError.NO_AUTH;
                                    } else if (rStatusValue == 3) {
                                        authErr
                                                = AuthError.INVALID_AUTH;
                                    } else if (rStatusValue == 4) {
                                        authErr
                                                = AuthError.NETWORK_ERROR;
                                    } else {
                                        authErr
                                                = AuthError.UNKNOWN;
                                    }
                                }
                                // This result is cached, so a later call without refresh returns
                                // it directly if it holds a token; a cached error entry is skipped
                                // and fetched again.
                                AuthInfo resultInfo = cacheAuthInfo(
                                        service,
                                        result.token,
                                        authErr,
                                        null);
                                returnAuthInfo(resultInfo, listener);
                            }
                        });
            }
        }
    }
}
