/*
 * Resolves which bootstrap servers and profile settings the app uses, and writes the chosen
 * profile into an account. loadOverrides builds a fresh BootstrapOverrides into the shared static
 * currentOverrides. On test builds it uses stage URLs; otherwise it reads a JSON file named
 * bootstrap under the storage root. BootstrapSession reads these overrides when it builds its
 * server list, and applyProfileToAccount later compares against them. updateAccountBootstrapInfo
 * runs a BootstrapSession, picks a matching profile and hands it to applyProfileToAccount, which
 * stores the app version so the refresh is skipped while that version stays installed.
 */
package com.evernote.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.util.Global2;
import logging.Logger2;
import app.props.BuildProperties;
import app.account2.BilingualText;
import app.account2.BootstrapInfo;
import app.account2.BootstrapProfile;
import app.account2.ServiceConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for querying bootstrap information
 */
public class BootstrapManager {

    protected static final Logger2 logger = Logger2.of(BootstrapManager.class);

    /**
     * Manual overrides for the bootstrap information
     */
    public static class BootstrapOverrides {
        /**
         * Holds the values one loadOverrides call read; a field left null makes BootstrapSession
         * fall back to its built-in server URL or the default locale.
         */
        private String chinaServerUrl;

        public String getChinaServerUrl() {
            return chinaServerUrl;
        }

        public String getInternationalServerUrl() {
            return internationalServerUrl;
        }

        public Locale getLocale() {
            return locale;
        }

        /** The service set in the bootstrap file, or null when it names none. */
        public String getServiceUrl() {
            // Returns the international URL, the same value as getInternationalServerUrl.
            return internationalServerUrl;
        }

        private String internationalServerUrl;

        private Locale locale;

        public void setChinaServerUrl(String url) {

            chinaServerUrl = url;
        }

        public void setInternationalServerUrl(String url) {
            internationalServerUrl = url;
        }

        /**
         * A null language leaves any earlier locale in place; a null country gives a language-only
         * locale, so setLocale("zh", null) yields the locale zh.
         */
        public void setLocale(String language, String country) {
            if (language != null) {
                if (country != null) {
                    locale = new Locale(language, country);
                } else {
                    locale = new Locale(language);
                }
            }
        }
    }

    /**
     * Replaced by every loadOverrides call and read by applyProfileToAccount; while it is null,
     * applyProfileToAccount records no bootstrap server on the account.
     */
    public static BootstrapOverrides currentOverrides;


    /**
     * Picks the Chinese text when the app's configured language code is zh (for example zh-TW or
     * zh-CN) and the English text for every other language; null input gives null.
     */
    public static String localize(BilingualText text) {
        if (text == null) {
            return null;
        }
        String currentLanguage = Evernote.getAppContext().getResources().getConfiguration().locale.getLanguage();
        if (currentLanguage.equals("zh")) {
            return text.getZh();
        }
        return text.getEn();
    }


    /**
     * Determine if there are any bootstrap profiles
     *
     * @return True if the bootstrap results indicate the existence of at least one profile
     */
    public static boolean hasBootstrapProfiles() {
        // Reads the shared result held by the BootstrapManager singleton in
        // com.evernote.ui.helper; a missing result, info or profile list each count as no
        // profiles.
        BootstrapSession.BootstrapResult result = com.evernote.ui.helper.BootstrapManager.getInstance().getBootstrapWrapper();
        return result != null && result.getBootstrapInfo() != null && result.getBootstrapInfo().getProfiles() != null && result.getBootstrapInfo().getProfiles().size() != 0;
    }

    /**
     * Checks to make sure we have a valid bootstrap profiles file
     *
     * @return boolean is the file there that we need?
     */
    public static boolean isBootstrapFileAbsent() {

        boolean boo = false;
        try {
            // Any error while resolving the storage root leaves the flag false, so the file is
            // then reported absent.
            File bootFile = new File(Global2.file().getStorageRoot(), "bootstrap");
            boo = bootFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !boo;

    }

    public static String describeProfile(BootstrapProfile profile) {
        if (profile != null) {
            // Produces "name host" for logging, for example "Default host.example", with a
            // fallback text when the profile has no settings.
            return profile.getName() + " " + (profile.getSettings() != null ? profile.getSettings().getServiceHost() : "no settings?");
        } else {
            return "null";
        }
    }

    public static synchronized BootstrapOverrides loadOverrides() {
        // Synchronized and starting from a new object, so each call discards values from earlier
        // loads rather than merging them.
        currentOverrides = new BootstrapOverrides();
        String testBuild = BuildProperties.getInstance(Evernote.getAppContext()).getRawProperty("testBuild");
        // A non-empty testBuild property wins outright: the stage URLs are used, the bootstrap
        // file is not read and the locale stays unset.
        if (!TextUtils.isEmpty(testBuild)) {
            currentOverrides.setInternationalServerUrl("https://stage.notes-intl.example");
            currentOverrides.setChinaServerUrl("https://stage.notes-cn.example");
            return currentOverrides;
        }
        FileReader fileReader = null;
        try {
            // Check for expected values in bootstrap file

            File bootstrapFile = new File(Global2.file().getStorageRoot(), "bootstrap");
            // FileNotFoundException is a subclass of IOException but is caught first below and
            // only logged, so a missing file simply yields empty overrides.
            fileReader = new FileReader(bootstrapFile);
            char[] buffer = new char[1024];
            StringBuilder builder = new StringBuilder();
            int len = 0;
            // Reads the whole file in 1024-char chunks; an empty file skips parsing and leaves the
            // overrides empty.
            while ((len = fileReader.read(buffer)) != -1) {
                builder.append(buffer, 0, len);
            }
            if (builder.length() > 0) {
                String jsonString = builder.toString();
                logger.verbose("bootstrap json: " + jsonString, null);

                // Malformed JSON throws here and lands in the generic Exception handler, which
                // logs it and still returns the empty overrides.
                JSONObject jsonObject = new JSONObject(jsonString);

                // Each key is parsed in its own try, so a missing or bad intl key does not stop
                // china or lang from being read.
                try {
                    String intlUrl = jsonObject.getString("intl");

                    logger.verbose("intl server url=" + intlUrl, null);

                    if (intlUrl != null) {
                        if (!intlUrl.contains("http")) {
                            intlUrl = "https://" + intlUrl;
                        }
                        currentOverrides.setInternationalServerUrl(intlUrl);
                    }
                } catch (JSONException e) {
                    logger.warn("Error parsing JSON", e);
                }

                try {
                    String chinaUrl = jsonObject.getString("china");
                    logger.verbose("china server url=" + chinaUrl, null);

                    if (chinaUrl != null) {
                        if (!chinaUrl.contains("http")) {
                            chinaUrl = "https://" + chinaUrl;
                        }
                        currentOverrides.setChinaServerUrl(chinaUrl);
                    }
                } catch (JSONException e) {
                    logger.warn("Error parsing JSON", e);
                }

                try {
                    // optString returns an empty string for a missing key, so no lang means no
                    // locale; when lang is present but country is missing, getString throws and
                    // the locale is left unset.
                    String lang = jsonObject.optString("lang");
                    logger.verbose("lang=" + lang, null);
                    if (!TextUtils.isEmpty(lang)) {
                        String country = jsonObject.getString("country");
                        logger.verbose("country=" + country, null);
                        currentOverrides.setLocale(lang, country);
                    }
                } catch (JSONException e) {
                    logger.warn("Error parsing JSON", e);
                }
            }
        } catch (FileNotFoundException fe) {
            logger.debug("bootstrap file does not exist, using default location.", null);
        } catch (IOException ioe) {
            logger.error("Unable to read bootstrap file.", ioe);
        } catch (Exception e) {
            logger.error("Error in bootstrap file format", e);
        } finally {
            // Closing in finally releases the reader on every path, including parse failures;
            // close errors are ignored because the result is already built.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return currentOverrides;
    }

    /**
     * Configure the app data with the settings provided by the profile
     *
     * @param appContext         Context used to read the app version
     * @param info               The info to update
     * @param profile            The profile data to use to update the info with
     * @param bootstrapServerUrl The server this profile came from
     * @return True once the info was configured
     */
    public static boolean applyProfileToAccount(Context appContext, AccountInfo2 info, BootstrapProfile profile, String bootstrapServerUrl) {
        // Expects non-null info, profile and profile settings, which are dereferenced directly,
        // starting with this log line.
        logger.debug("setAccountBootstrapProfile()::info" + info.type + "::bootstrapServerUrl=" + bootstrapServerUrl + "::profile=" + profile.getName(), null);
        ServiceConfig settings = profile.getSettings();
        if (currentOverrides != null) {
            // The server is recorded, with port 0, only when the URL matches one of the loaded
            // override URLs, so profiles fetched from a default server leave the stored bootstrap
            // server as it was.
            if (bootstrapServerUrl != null && (bootstrapServerUrl.equals(currentOverrides.getInternationalServerUrl()) || bootstrapServerUrl.equals(currentOverrides.getChinaServerUrl()))) {
                info.setBootstrapServer(bootstrapServerUrl, 0, false);
            }
        }

        info.setBootstrapProfileName(profile.getName(), false);
        String serviceHost = settings.getServiceHost();
        info.setBootstrapServiceHost(serviceHost, false);
        if (serviceHost != null && !serviceHost.startsWith("http")) {
            serviceHost = "https://" + serviceHost;
        }
        String webUiUrl = settings.getWebUiUrl();
        // An empty web UI URL leaves the previously stored one untouched, unlike the fields after
        // it, which are passed on as given.
        if (!TextUtils.isEmpty(webUiUrl)) {
            info.setBootstrapWebUiUrl(webUiUrl, false);
        }
        info.setServiceUrl(serviceHost, false);
        info.setAccountEmailDomain(settings.getAccountEmailDomain(), false);
        info.setBootstrapMarketingUrl(settings.getMarketingUrl(), false);
        info.setBootstrapSupportUrl(settings.getSupportUrl(), false);
        info.setBootstrapCardscanUrl(settings.getCardscanUrl(), false);
        info.setBootstrapFacebookEnabled(settings.isEnableFacebookSharing(), false);
        info.setBootstrapTwitterEnabled(settings.isEnableTwitterSharing(), false);
        info.setBootstrapNoteSharingEnabled(settings.isEnableSingleNoteSharing(), false);
        info.setBootstrapNotebookSharingEnabled(settings.isEnableSharedNotebooks(), false);
        info.setBootstrapGiftSubscriptionsEnabled(settings.isEnableGiftSubscriptions(), false);
        info.setBootstrapSponsoredAccountsEnabled(settings.isEnableSponsoredAccounts(), false);
        int versionCode = 0;
        try {
            // Storing the current version code is what lets updateAccountBootstrapInfo skip later
            // refreshes for the same version; if the lookup fails nothing is stored, and the next
            // update call runs again.
            versionCode = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0).versionCode;
            info.setBootstrapProfileUpdateVersion(versionCode, false);
        } catch (Exception e) {
            logger.error("error getting app version to set for bootstrap caching", e);
        }


        // Each setter above is given false and a single commitPrefs follows; any new field should
        // be set before this call.
        info.commitPrefs();

        logger.debug("setAccountBootstrapProfile() resulting AppAccountInfo=" + info, null);

        return true;
    }

    public static boolean toggleChinaServer() {
        // Flips between the first two profiles: index 0 selects 1, and any other index, such as 1
        // or 2, selects 0.
        int index = com.evernote.ui.helper.BootstrapManager.getInstance().getSelectedProfileIndex();
        int newIndex = 0;
        if (index == 0) {
            newIndex = 1;
        }
        com.evernote.ui.helper.BootstrapManager.getInstance().selectBootstrapProfile(newIndex);
        return true;
    }

    /**
     * Try to update the specified app info data using remote bootstrap settings
     *
     * @param appContext Context used to read the app version
     * @param info       The app info to try to update
     * @return True if the app info was successfully updated
     */
    public static boolean updateAccountBootstrapInfo(Context appContext, AccountInfo2 info) throws VersionSupport.UnsupportedVersionException {

        if (info == null) {
            logger.error("updateBootstrapInfoForAccount() info is null", null);

            return false;
        } else {
            try {
                int versionCode = appContext.getPackageManager().getPackageInfo(
                        appContext.getPackageName(), 0).versionCode;
                int previousVersion = info.getBootstrapProfileUpdateVersion();
                // Returns early when the stored version equals the installed one, which
                // applyProfileToAccount sets on success; a failed version lookup is logged and the
                // refresh goes ahead.
                if (previousVersion == versionCode) {
                    return false;
                }
            } catch (Exception e) {
                logger.error("error getting app version to set for bootstrap updating", e);
            }
        }

        String currentProfile = info.getBootstrapProfileName();
        String bootstrapServerUrl = null;
        boolean newUser = false;
        // A missing stored profile name marks a new user; when such an account's service URL is
        // the stage server, it is sent to the stage bootstrap server.
        if (TextUtils.isEmpty(currentProfile)) {
            logger.error("updateBootstrapInfoForAccount() current bootstrap profile name is not set", null);
            final boolean useDevelopment = "https://stage.notes-intl.example".equals(info.getServiceUrl());
            if (useDevelopment) {
                bootstrapServerUrl = "https://stage.notes-intl.example";
            }
            newUser = true;
        }

        logger.debug("updateBootstrapInfoForAccount() attempt to update info before=" + info, null);

        // check the cache first
        String cachedServerUrl = info.getBootstrapServerUrl();
        // Without the stage choice the cached server URL is used; if that is null or empty,
        // BootstrapSession falls back to its own server list.
        if (bootstrapServerUrl == null) {
            bootstrapServerUrl = cachedServerUrl;
        }
        BootstrapSession session = new BootstrapSession(bootstrapServerUrl, info.getBootstrapServerPort());

        try {
            BootstrapSession.BootstrapResult wrapper = session.getBootstrapInfo();
            BootstrapInfo bootstrapInfo = wrapper.getBootstrapInfo();
            if (bootstrapInfo != null) {
                List<BootstrapProfile> profiles = bootstrapInfo.getProfiles();
                if (profiles != null) {
                    for (BootstrapProfile bootstrapProfile : profiles) {
                        // A new user gets the first profile not named Evernote-China, and an
                        // existing user gets the profile whose name matches the stored one
                        // ignoring case; with no match the loop ends and false is returned.
                        if (newUser) {
                            if (!"Evernote-China".equals(bootstrapProfile.getName())) {
                                applyProfileToAccount(appContext, info, bootstrapProfile, wrapper.getBootstrapUrl());
                                logger.debug("updateBootstrapInfoForAccount() success! " + info, null);
                                return true;
                            }
                        } else if (currentProfile.equalsIgnoreCase(bootstrapProfile.getName())) {
                            applyProfileToAccount(appContext, info, bootstrapProfile, wrapper.getBootstrapUrl());
                            logger.debug("updateBootstrapInfoForAccount() success! " + info, null);
                            return true;
                        }
                    }
                } else {
                    logger.error("updateBootstrapInfoForAccount() profiles is null", null);
                }
            } else {
                logger.error("updateBootstrapInfoForAccount() bootstrapInfo is null", null);
            }
        } catch (VersionSupport.UnsupportedVersionException e) {
            throw e;
        } catch (Exception e) {
            logger.error("updateBootstrapInfoForAccount() failed", e);
        }

        return false;
    }

    /**
     * Determine if there are multiple bootstrap profiles
     *
     * @return True if the bootstrap results indicate the existence of multiple profiles
     */
    public static boolean hasMultipleProfiles() {
        // Same checks as hasBootstrapProfiles, but it needs more than one profile.
        BootstrapSession.BootstrapResult result = com.evernote.ui.helper.BootstrapManager.getInstance().getBootstrapWrapper();
        return result != null && result.getBootstrapInfo() != null && result.getBootstrapInfo().getProfiles() != null && result.getBootstrapInfo().getProfiles().size() > 1;
    }

}
