package com.evernote.client;

import app.http.UserAgentInterceptor;
import com.evernote.thrift.TException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

/**
 * Session that identifies itself with the Daltetro user agent.
 */
public class DaltetroSession extends EvernoteSession {

    /**
     * Same setup as the parent session, then the user agent is replaced so requests identify as
     * Daltetro.
     */
    public DaltetroSession(String urlString, Account account, String userStoreUrl,
                         String authToken, String webApi, String webSocketHost)
            throws TException, VersionSupport.UnsupportedVersionException,
            EvernoteApiException, EdamUserException, ClaimAlreadyLinkedException {
        super(urlString, account, userStoreUrl, authToken, webApi, webSocketHost);
        // Overwrites the user agent set by the parent constructor.
        mUserAgent = UserAgentInterceptor.buildUserAgent("Daltetro");
    }
}
