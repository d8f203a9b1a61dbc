/*
 * Holds a lazily created shared settings object with an enabled flag and two names, exposed
 * through plain getters and setters.
 */
package com.evernote.client;

import logging.Logger2;

public class AuthSettings {

    protected static final Logger2 LOGGER = new Logger2(AuthSettings.class.getSimpleName(), null);
    protected static AuthSettings INSTANCE = null;

    public static AuthSettings getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AuthSettings();
        }
        return INSTANCE;
    }

    /**
     * The flag is static, so it is shared by every AuthSettings object, not only the one
     * getInstance returns.
     */
    protected static boolean enabled = false;
    protected String primaryName;
    protected String secondaryName;

    public boolean isEnabled() {
        return enabled;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setPrimaryName(String name) {
        primaryName = name;
    }

    public void setSecondaryName(String name) {
        secondaryName = name;
    }
}
