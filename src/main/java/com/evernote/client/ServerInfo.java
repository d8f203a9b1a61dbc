/*
 * Lazily created holder for one set of server details: service and user store URLs, auth token,
 * user id and shard id. Setters store values without checks, and getInstance creates the object on
 * its first call and then returns the stored one.
 */
package com.evernote.client;

import logging.Logger2;

public class ServerInfo {

    protected static final Logger2 LOGGER = new Logger2(ServerInfo.class.getSimpleName(), null);
    protected static ServerInfo INSTANCE = null;

    public static ServerInfo getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ServerInfo();
        }
        return INSTANCE;
    }

    private String serviceUrl;
    private String authToken;
    private String userStoreUrl;
    /**
     * User id reads 0 until setUserId runs; the string fields read null until set.
     */
    private int userId = 0;
    private String shardId;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getUserStoreUrl() {
        return userStoreUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getShardId() {
        return shardId;
    }

    public void setServiceUrl(String url) {
        serviceUrl = url;
    }

    public void setAuthToken(String user) {
        authToken = user;
    }

    public void setUserStoreUrl(String storeUrl) {
        userStoreUrl = storeUrl;
    }

    public void setUserId(int id) {
        userId = id;
    }

    public void setShardId(String id) {
        shardId = id;
    }
}
