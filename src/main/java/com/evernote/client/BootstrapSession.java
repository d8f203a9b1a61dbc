/*
 * Contacts a bootstrap server to fetch the list of service profiles. The constructor builds an
 * ordered list of candidate server URLs from either a given URL or the overrides and locale. As a
 * side effect it reloads BootstrapManager's overrides. getBootstrapInfo connects lazily to the
 * first candidate that accepts this client version and asks it for profiles. It returns them in a
 * BootstrapResult together with the URL that answered, and later calls on the same session reuse
 * that connection.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.PreferenceRegistry;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.thrift.TException;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import io.reactivex.plugins.RxJavaPlugins;
import app.http.OkHttpClients;
import app.http.UserAgentInterceptor;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging.Logger2;
import io.reactivex.Single;
import app.account2.BootstrapInfo;
import app.account2.BootstrapProfile;
import app.account2.OpenIdLoginParam;
import app.account2.UserStatus;
import app.account2.UserStoreClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Contact the bootstrap server in order to retrieve a list of bootstrap info
 */
public class BootstrapSession {

    protected static final Logger2 logger = Logger2.of(BootstrapSession.class);

    protected UserStoreClient userStoreClient;

    /**
     * The url of the bootstrap service to use
     */
    protected String serviceUrl;

    /**
     * Candidate servers in the order they are tried; the constructor always adds at least one
     * entry.
     */
    protected ArrayList<String> bootstrapUrls;

    protected BootstrapManager.BootstrapOverrides overrides;

    /**
     * The locale to use to find profiles that are preferred for a particular language or country
     */
    protected Locale locale;

    /**
     * All four locale constants report the language code zh, so membership tests only the
     * language, regardless of country or script.
     */
    protected static final Set<String> chineseLanguages = Collections.unmodifiableSet(new HashSet<String>() {{
        add(Locale.TRADITIONAL_CHINESE.getLanguage());
        add(Locale.CHINESE.getLanguage());
        add(Locale.CHINA.getLanguage());
        add(Locale.SIMPLIFIED_CHINESE.getLanguage());
    }});

    /**
     * The port number of server
     */
    protected int port = 0;

    /**
     * Determine if connection to the Bootstrap server has been made
     */
    protected boolean connected = false;

    /**
     * Passed to VersionSupport when checking whether the server supports this client version.
     */
    String userAgent;

    /**
     * A wrapper for the results of the bootstrap call as well as the url that was used to get them
     */
    public static class BootstrapResult {
        /**
         * The server that supplied the info, which BootstrapManager passes on when applying a
         * profile.
         */
        private String bootstrapUrl;

        public String getBootstrapUrl() {
            return bootstrapUrl;
        }

        private BootstrapInfo bootstrapInfo;

        public BootstrapInfo getBootstrapInfo() {
            return bootstrapInfo;
        }

        public BootstrapResult(String bootstrapUrl, BootstrapInfo bootstrapInfo) {
            this.bootstrapUrl = bootstrapUrl;
            this.bootstrapInfo = bootstrapInfo;
        }

        /**
         * Nothing runs until the Single is subscribed; each subscription builds a new user store
         * client for bootstrapUrl and asks for the login info of the given email, on whatever
         * scheduler the subscriber chooses.
         */
        public Single<UserStatus> checkEmailExists(@NonNull final String email) {
            Callable<UserStatus> callable = new Callable<UserStatus>() {
                @Override
                public UserStatus call() throws Exception {
                    File filesDir = new File(Global2.file().getItemName(0));
                    String serviceUrl = bootstrapUrl;
                    logger.debug("checkEmailExists(): " + serviceUrl, null);

                    UserStoreClient userStoreClient = NoteStoreClientFactory.createUserStoreClient(serviceUrl, filesDir);
                    OpenIdLoginParam param = new OpenIdLoginParam();
                    param.setUsernameOrEmail(email);
                    return userStoreClient.getLoginInfo(param);
                }
            };
            // Wrapping through onAssembly applies any registered RxJava assembly hook, as
            // Single.fromCallable does.
            return RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable));
        }
    }

    public BootstrapSession() {
        // Uses the default server list and the default port.
        this(null, 0);
    }

    /**
     * Create a session that will use the url as a service URL if non-empty, or the default bootstrap servers otherwise.
     *
     * @param serviceUrl The URL to the bootstrap service
     */
    public BootstrapSession(String serviceUrl, int port) {
        Locale locale = null;
        locale = Locale.getDefault();

        bootstrapUrls = new ArrayList<>();
        bootstrapUrls.clear();

        // Replaces BootstrapManager.currentOverrides as a side effect, so creating a session also
        // refreshes the values applyProfileToAccount compares against.
        overrides = BootstrapManager.loadOverrides();

        if (overrides.getLocale() != null) {
            this.locale = overrides.getLocale();
        } else {
            this.locale = locale;
        }


        if (serviceUrl == null || serviceUrl.length() == 0) {
            // For a Chinese locale the China server goes first and the international one second,
            // as a fallback; other locales get only the international server. Example: locale
            // zh_CN with a china override gives [china override, international URL].
            if (chineseLanguages.contains(this.locale.getLanguage())) {
                if (!TextUtils.isEmpty(overrides.getChinaServerUrl())) {
                    bootstrapUrls.add(overrides.getChinaServerUrl());
                    logger.debug("BootstrapSession(): add china server url from overrides", null);
                } else {
                    bootstrapUrls.add("https://app.notes-service.example");
                    logger.debug("BootstrapSession(): add china bootstrap server", null);
                }
            }
            if (!TextUtils.isEmpty(overrides.getInternationalServerUrl())) {
                bootstrapUrls.add(overrides.getInternationalServerUrl());
                logger.debug("BootstrapSession(): add international server url from overrides", null);
            } else {
                bootstrapUrls.add("https://app.notes-service.example");
                logger.debug("BootstrapSession(): add international bootstrap server", null);
            }
        } else {
            // A given URL is the only candidate; it is copied into serviceUrl only once a
            // connection succeeds.
            bootstrapUrls.add(serviceUrl);
            logger.debug("BootstrapSession(): add provided service url (may be null)", null);
        }

        this.port = port;
        userAgent = UserAgentInterceptor.defaultUserAgent();
    }

    /**
     * Makes connection to the first reachable bootstrap server and remembers its URL
     */
    private void connectToBootstrapServer() throws Exception {
        // A failed directory lookup only leaves syncDir null, and the connection is still
        // attempted.
        File syncDir = null;
        try {
            syncDir = new File(Global2.file().getItemName(0));
        } catch (Exception e) {
            logger.error("BaseSession::error" + e.toString(), null);
        }

        int maxTries = bootstrapUrls.size();
        int timesTried = 0;
        Exception lastException = null;
        for (String url : bootstrapUrls) {
            timesTried++;

            try {
                // A port of 0 or less means the URL's own port is used.
                if (this.port > 0) {
                    userStoreClient = NoteStoreClientFactory.createUserStoreClient(url, this.port, null, null, syncDir);
                } else {
                    userStoreClient = NoteStoreClientFactory.createUserStoreClient(url, syncDir);
                }

                // Only a server that accepts this client version counts as connected; an
                // unsupported version is rethrown at once without trying the remaining URLs.
                VersionSupport.enforceSupportedVersion(userStoreClient, userAgent);

                connected = true;
                serviceUrl = url;
                break;
            } catch (VersionSupport.UnsupportedVersionException e) {
                throw e;
            } catch (Exception e) {
                lastException = e;
                // Other errors move on to the next URL, and the error from the last URL is thrown;
                // with two URLs where the first times out and the second answers, the second
                // becomes serviceUrl.
                if (timesTried >= maxTries) {
                    throw lastException;
                } else {
                    logger.error("Error contacting bootstrap server=" + url, e);
                }
            }
        }
    }

    /**
     * Returns a list of available bootstrap settings within a given set of overrides (if present)
     *
     * @return A list of available bootstrap settings
     */
    public BootstrapResult getBootstrapInfo() throws Exception {
        logger.debug("getBootstrapInfo()", null);

        BootstrapInfo bootstrapInfo = null;

        final String currentLocale = locale.toLanguageTag();

        try {
            if (!connected) {
                connectToBootstrapServer();
            }
            logger.debug("getBootstrapInfo(): locale:" + currentLocale, null);
            // The test option asks with the China locale and, when exactly two profiles come back,
            // moves the second to the front, so [A, B] becomes [B, A].
            if (PreferenceRegistry.TestPrefs.defaultToChinaProfile.isEnabled()) {
                logger.debug("getBoostrapInfo(): test option for defaulting to china profile is on ", null);
                bootstrapInfo = userStoreClient.getYxBootstrapInfo(Locale.CHINA.toString());
                if (bootstrapInfo != null && bootstrapInfo.getProfiles().size() == 2) {
                    logger.debug("getBoostrapInfo(): profile size is 2, switching order of profiles so china is set to the default", null);
                    bootstrapInfo.getProfiles().add(0, bootstrapInfo.getProfiles().remove(1));
                }
            } else {
                bootstrapInfo = userStoreClient.getYxBootstrapInfo(currentLocale);
            }
        } catch (TException tex) {
            logger.error("error getting yxbootstrap info", tex);
        }
        // Falls back to the plain bootstrap call when the first call failed or returned nothing,
        // using the same locale tag, such as zh-CN.
        if (bootstrapInfo == null) {
            try {
                bootstrapInfo = userStoreClient.getBootstrapInfo(currentLocale);
            } catch (TException tex) {
                logger.error("error getting bootstrap info", tex);
            }
        }
        if (bootstrapInfo != null) {
            List<BootstrapProfile> profiles = bootstrapInfo.getProfiles();
            if (profiles != null) {
                logger.debug("printBootstrapInfo(): Starting", null);
                for (BootstrapProfile profile : profiles) {
                    logger.debug("printBootstrapInfo(): " + BootstrapManager.describeProfile(profile), null);
                }
            } else {
                logger.debug("printBootstrapInfo(): Profiles are null", null);
            }
        }
        // serviceUrl holds the server that connected, so the result names where the profiles came
        // from.
        return new BootstrapResult(serviceUrl, bootstrapInfo);
    }


}
