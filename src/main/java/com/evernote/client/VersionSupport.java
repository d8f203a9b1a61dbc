/*
 * Asks the user store service whether client version 1.28 is supported, at most once per day, and
 * throws when it is not. enforceSupportedVersion checks only after the TimeThreshold has expired,
 * renews the threshold even when the call fails, and stores the outcome that lastSupportedResult
 * returns. isVersionSupported lets test settings on non-public builds force a negative answer.
 * forceRefreshStatus resets the threshold and runs the check again with a new bootstrap session on
 * non-public builds.
 */
package com.evernote.client;

import com.evernote.Evernote;
import com.evernote.help.TimeThreshold;
import com.evernote.PreferenceRegistry.TestPrefs;
import com.evernote.thrift.TException;
import com.evernote.util.Global;

import logging.Logger2;
import app.account2.UserStoreClient;

import java.util.concurrent.TimeUnit;

public class VersionSupport {
    protected static final Logger2 LOG = Logger2.create(VersionSupport.class);
    /**
     * A one-day window, 86,400,000 ms, between checks.
     */
    private static TimeThreshold versionCheckThrottle = new TimeThreshold((long) TimeUnit.DAYS.toMillis(1L));
    /**
     * Starts as true, so callers see "supported" before any check has run.
     */
    private static boolean lastVersionSupported = true;

    public static class UnsupportedVersionException extends Exception {
        public UnsupportedVersionException(String ver) {
            super("Client version " + ver + " not supported.");
        }
    }

    public static void enforceSupportedVersion(UserStoreClient userStoreClient, String userAgent) throws UnsupportedVersionException {
        // Starts as true, so an exception from the check counts as supported.
        boolean booleanVersionSupported = true;
        // Inside the window nothing is checked and nothing is thrown, even if the last result was
        // unsupported.
        if (versionCheckThrottle.isExpired()) {
            LOG.debug("checkForUnsupportedVersion - checking version", (Throwable) null);
            try {
                LOG.debug("checkForUnsupportedVersion - version = 1.28", (Throwable) null);
                booleanVersionSupported = isVersionSupported(userStoreClient, userAgent);
            } catch (Exception e) {
                LOG.error("checkForUnsupportedVersion - exception thrown: ", e);
            } finally {
                // Renewed in finally, so a failed call also waits for the next window.
                versionCheckThrottle.touch();
                LOG.debug("checkForUnsupportedVersion - versionSupported = " + booleanVersionSupported, (Throwable) null);
            }

            lastVersionSupported = booleanVersionSupported;
            if (!booleanVersionSupported) {
                throw new VersionSupport.UnsupportedVersionException(userAgent);
            }
        }

    }

    private static boolean isVersionSupported(UserStoreClient userStoreClient, String userAgent) throws TException {
        if (!Evernote.isPublicBuild() && Global.features().isTestPrefsEnabled()) {
            if (Global.accountManager().isLoggedIn() && TestPrefs.forceUnsupportedVersionAfterLogin.isEnabled()) {
                LOG.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN is on; returning false", (Throwable) null);
                return false;
            }

            if (TestPrefs.forceUnsupportedVersionBeforeLogin.isEnabled()) {
                LOG.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN is on; returning false", (Throwable) null);
                return false;
            }
        }

        // Sends the user agent with version numbers 1 and 28.
        return userStoreClient.checkVersion(userAgent, (short) 1, (short) 28);
    }

    public static void forceRefreshStatus() {
        if (Evernote.isPublicBuild()) {
            LOG.debug("forceRefreshStatus - called on public build; aborting", (Throwable) null);
        } else {
            LOG.debug("forceRefreshStatus - resetting and refreshing", (Throwable) null);
            versionCheckThrottle.reset();
            BootstrapSession bs = new BootstrapSession(null, 0);
            if (!Evernote.isPublicBuild()) {
                try {
                    // Any exception, including UnsupportedVersionException, is swallowed; the
                    // outcome can be read through lastSupportedResult.
                    enforceSupportedVersion(bs.userStoreClient, bs.userAgent);
                } catch (Exception ignored) {
                }
            }

        }
    }

    public static boolean lastSupportedResult() {
        LOG.debug("lastSupportedResult - returning " + lastVersionSupported, (Throwable) null);
        return lastVersionSupported;
    }
}
