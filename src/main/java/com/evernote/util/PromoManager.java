/*
 * Process-wide singleton that decides which device-bound promotions apply to this device and asks
 * the account service to redeem them. The constructor gathers device traits once: a model hash,
 * carrier codes, a preload flag and a persisted device id, with test-preference overrides on dev
 * builds. loadPromos parses promo entries once, from a cached JSON string or a bundled raw
 * resource, into PromoInfo objects. The list methods filter that shared cache by device match and
 * by verified and used flags kept in the promo preferences. activate and activateAndVerify send a
 * promo key to the service and map the JSON reply to a small integer result, copying reward fields
 * onto the promo.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry.TestPrefs;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.Base64Codec;
import logging.Logger2;
import app.account.ServiceLevel;

public class PromoManager {
    protected static final Logger2 LOG = Logger2.getLogger(PromoManager.class);
    /**
     * Returned by parseStringArray when a tag is absent, so matchesDevice sees length 0 instead of
     * null for unset criteria.
     */
    private static final String[] EMPTY_STRINGS = {};
    /**
     * volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor's writes are visible.
     */
    private static volatile PromoManager sInstance = null;
    protected SharedPreferences prefs;
    /**
     * Base64Codec text of the MD5 digest of the model string; matchesDevice compares it with each
     * promo's model hash entries.
     */
    protected String modelHash;
    /**
     * Null means unknown; matchesDevice treats null the same as not preloaded.
     */
    protected Boolean preloadFlag;
    /**
     * The constructor assigns mcc and mnc only from test overrides. When they stay null, a promo's
     * carrier list matches only if it holds a null entry.
     */
    protected String mnc;
    protected String mcc;
    private String model;
    private String macAddress;
    private String imei;
    // Set when no device id could be determined yet; see updateDeviceIdIfNeeded()
    private Boolean deviceIdPending = false;
    /**
     * Persisted under DEVICE_ID and appended to every promo key by getKey, so all per-promo
     * preference keys depend on it.
     */
    private String deviceId;
    private Context context;
    /**
     * Filled once by loadPromos. No method here clears it; only resetInstance, by dropping the
     * whole manager, forces a reparse.
     */
    private List<PromoInfo> cachedPromos;
    /**
     * Memo for getApplicablePromos2; clearApplicablePromos sets it back to null.
     */
    private List<PromoInfo> applicablePromos;

    /**
     * Runs once per manager through getInstance. Each failure is caught and logged only on test
     * builds, so fields can stay null while the instance is still returned.
     */
    @SuppressLint("MissingPermission")
    private PromoManager(Context context) {
        super();
        this.context = context;
        // PromoInfo methods read and write their verified, used and reward keys through this.
        prefs = PromoUtil.getPromoPreferences(context);

        if (PromoUtil.testBuild) {
            LOG.info("PCodeManager - constructing", null);
        }

        try {
            AppPreferences.initialize(this.context);
            if (AppServices.features().isDevBuild()) {
                LOG.info("PCodeManager - pulling information from test preferences for CI/Dev build", null);
                this.imei = TestPrefs.IMEI_OVERRIDE.value();
                this.mcc = TestPrefs.MCC_OVERRIDE.value();
                this.mnc = TestPrefs.MNC_OVERRIDE.value();
                this.model = TestPrefs.MODEL_OVERRIDE.value();
                this.macAddress = TestPrefs.MAC_ADDRESS_OVERRIDE.value();
                // Absent override leaves null so computePreloadFlag runs below; any text other
                // than "true" (ignoring case) becomes false.
                this.preloadFlag = TestPrefs.PRELOAD_FLAG_OVERRIDE.value() == null ? null : Boolean.valueOf(TestPrefs.PRELOAD_FLAG_OVERRIDE.value());

                LOG.info("Overidden device params:", null);
                if (this.imei != null) {
                    LOG.info("Imei: " + this.imei, null);
                }
                if (this.mcc != null) {
                    LOG.info("MCC: " + this.mcc, null);
                }
                if (this.mnc != null) {
                    LOG.info("MNC: " + this.mnc, null);
                }
                if (this.model != null) {
                    LOG.info("Model: " + this.model, null);
                }
                if (this.macAddress != null) {
                    LOG.info("Mac Address: " + this.macAddress, null);
                }
                if (this.preloadFlag != null) {
                    LOG.info("Preload flag set? : " + this.preloadFlag, null);
                }
            }

            try {
                MessageDigest digester = MessageDigest.getInstance("MD5");
                // An empty or missing override falls back to the real device model.
                this.model = TextUtils.isEmpty(this.model) ? android.os.Build.MODEL : this.model;
                // Promo model lists are normalised through the same Base64Codec in
                // parseStringArray, so both sides compare in one encoding. If this throws,
                // modelHash stays null and no model list can match.
                this.modelHash = Base64Codec.encode(digester.digest(this.model.getBytes("UTF-8")));
            } catch (Exception e) {
                if (PromoUtil.testBuild) {
                    LOG.error("Error getting model", e);
                }
            }

            if (PromoUtil.testBuild) {
                LOG.info("No Telephony Manager", null);
            }

            boolean hasAccountPref = false;
            SharedPreferences accountPref = PromoUtil.getPromoPreferences(context);

            // Only computed when no dev override supplied a value.
            if ((preloadFlag == null)) {
                preloadFlag = computePreloadFlag(false);
            }

            // The assignment inside the condition makes hasAccountPref true only when the key
            // exists and holds a non-null string.
            if (accountPref.contains("DEVICE_ID") && (hasAccountPref = accountPref.getString("DEVICE_ID", null) != null)) {
                deviceId = accountPref.getString("DEVICE_ID", null);
                if (PromoUtil.testBuild) {
                    LOG.info("Using persisted device id", null);
                }
            }

            // A device id is created only when none was persisted, so an id chosen once survives
            // later constructions.
            if (!hasAccountPref) {
                try {
                    if (!TextUtils.isEmpty((imei))) {
                        // With an IMEI (here only from the dev override) the id is "V1" followed
                        // by it, e.g. IMEI "123" gives "V1123".
                        deviceId = "V1" + imei;
                        deviceIdPending = false;
                    } else {
                        // Without permission the device id is left pending and retried later
                        if (PrivacyManager.isPrivacyAgreed()) {
                            LOG.debug("get ANDROID_ID", null);
                            NetworkUtils.getAndroidId();
                            deviceId = "V1";
                            deviceIdPending = false;
                        } else {
                            // Without privacy consent deviceId stays null; updateDeviceIdIfNeeded
                            // fills it in later.
                            deviceIdPending = true;
                        }
                    }

                    // Written even when deviceId is null; the DEVICE_ID check above treats a null
                    // value as absent, so the next construction retries.
                    accountPref.edit().putString("DEVICE_ID", deviceId).apply();
                } catch (Exception e) {
                    if (PromoUtil.testBuild) {
                        LOG.error("PCodeManager()::Failed trying to find device id ", e);
                    }
                }
            }
        } catch (Exception e) {
            if (PromoUtil.testBuild) {
                LOG.error("PCodeManager()::Failed somewhere ", e);
            }
        }

        // Prints nothing unless PromoUtil.testBuild is set.
        logDeviceInfo();
    }

    /**
     * The next getInstance builds a fresh manager, re-reading device traits and discarding both
     * promo caches.
     */
    public static void resetInstance() {
        sInstance = null;
    }

    /**
     * Combined with getKey, e.g. key "springV1" gives "PROMO_VERIFIED_springV1".
     */
    protected static String promoVerifiedKey(String key) {
        return "PROMO_VERIFIED_" + key;
    }

    protected static String promoUsedKey(String key) {
        return "PROMO_USED_" + key;
    }

    /**
     * The singleton keeps the application context, not the caller's, so it does not hold on to a
     * short-lived context.
     */
    public static PromoManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PromoManager.class) {
                if (sInstance == null) {
                    sInstance = new PromoManager(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    /**
     * Result is persisted under PRELOAD_FLAG_PREF. Later calls return the stored value unless
     * useForTesting forces a fresh check.
     */
    public static boolean computePreloadFlag(boolean useForTesting) {
        int mask = ApplicationInfo.FLAG_SYSTEM;
        SharedPreferences accountPref = PromoUtil.getPromoPreferences(Evernote.getAppContext());
        boolean pre = false;
        if (useForTesting || !accountPref.contains("PRELOAD_FLAG_PREF")) {
            try {
                Context mainContext = Evernote.getAppContext();
                // When the helper package is absent, checkSignatures does not return
                // SIGNATURE_MATCH, so short-circuiting skips its getApplicationInfo call.
                PackageManager pm = mainContext.getPackageManager();
                // Preloaded if this app or a signature-matching promo helper is a system app
                if ((pm.getApplicationInfo(mainContext.getPackageName(), 0).flags & mask) != 0
                        || (pm.checkSignatures(Evernote.getAppContext().getPackageName(), "com.evernote.promohelper")
                        == PackageManager.SIGNATURE_MATCH
                        && (pm.getApplicationInfo("com.evernote.promohelper", 0).flags & mask) != 0)) {
                    pre = true;
                }

                if (PromoUtil.testBuild) {
                    LOG.info("preload flag = " + pre, null);
                }

                // Saving lets later calls skip the package-manager lookups. On an exception
                // nothing is saved and false is returned, so the next call tries again.
                accountPref.edit().putBoolean("PRELOAD_FLAG_PREF", pre).apply();
            } catch (Throwable o) {
                LOG.error("failed to fetch preload flag", o);
            }
        } else {
            pre = accountPref.getBoolean("PRELOAD_FLAG_PREF", false);
            if (PromoUtil.testBuild) {
                LOG.info("Using persisted preload flag", null);
            }
        }

        return pre;
    }

    /**
     * Maps service codes to results: -103 to 5, -102 to 4, 100 and 104 to 1, 200, 204 and 205 to 6
     * after copying rewards, anything else to 2.
     */
    private int parseActivateResponse(String responseString, PromoInfo promo) throws JSONException {
        JSONObject responseJson = new JSONObject(responseString);
        boolean dontCacheResponseCode = false;
        if (responseJson.has("dontCacheResponseCode")) {
            dontCacheResponseCode = responseJson.getBoolean("dontCacheResponseCode");
        }
        // The code arrives as a string. Non-numeric text throws NumberFormatException, which both
        // callers catch and turn into 3.
        final int responseCode = Integer.parseInt(responseJson.getString("responseCode"));
        switch (responseCode) {
            case -103:
                return 5;
            case -102:
                return 4;
            case 100:
            case 104:
                return 1;
            case 205:
                // 205 marks an email promo and then takes the same reward handling as 200 and 204.
                promo.emailPromo = true;
                LOG.debug("promo.isEmail = true", null);
                // fall through
            case 200:
            case 204:
                // Each reward field is overwritten only when present and non-empty. For example,
                // {"responseCode":"200","premiumMonths":"12"} sets premiumMonths to 12, keeps
                // points, and returns 6.
                if (responseJson.has("premiumMonths")) {
                    final String premiumMonths = responseJson.getString("premiumMonths");
                    if (!TextUtils.isEmpty(premiumMonths)) {
                        promo.premiumMonths = Integer.parseInt(premiumMonths);
                    }
                }
                if (responseJson.has("pointValue")) {
                    final String pointValue = responseJson.getString("pointValue");
                    if (!TextUtils.isEmpty(pointValue)) {
                        promo.points = Integer.parseInt(pointValue);
                    }
                }
                if (responseJson.has("serviceLevel")) {
                    final String serviceLevel = responseJson.getString("serviceLevel");
                    if (!TextUtils.isEmpty(serviceLevel)) {
                        // An unknown level name makes valueOf throw IllegalArgumentException,
                        // which the caller turns into 3.
                        promo.serviceLevel = ServiceLevel.valueOf(serviceLevel);
                    }
                }
                if (TestPrefs.FORCE_EMAIL_PROMO.value()) {
                    LOG.warn("DEBUG OPTION ON -- forcing promo as email promo", null);
                    promo.emailPromo = true;
                }
                return 6;
            default:
                return 2;
        }
    }

    private void logDeviceInfo() {
        if (!PromoUtil.testBuild) {
            return;
        }

        LOG.info("PCodeManager::Model Number=" + model, null);
        LOG.info("PCodeManager::Model Number Hash=" + modelHash, null);
        LOG.info("PCodeManager::MNC Number=" + mnc, null);
        LOG.info("PCodeManager::MCC Number=" + mcc, null);
        LOG.info("PCodeManager::IMEI Number=" + imei, null);
        LOG.info("PCodeManager::TAC Number=" + null, null); // TAC number is not available
        LOG.info("PCodeManager::Mac Address=" + macAddress, null);
        LOG.info("PCodeManager::DeviceId=" + deviceId, null);
        LOG.info("PCodeManager::Preload Flag Set?=" + preloadFlag, null);
    }

    /**
     * Returns the entries of test_promo.json under the app base path, or null when the file is
     * absent or unreadable.
     */
    private JSONArray loadTestPromos() {
        try {
            String filepath = AppServices.file().getBasePath() + "/test_promo.json";
            if (PromoUtil.testBuild) {
                LOG.debug("looking for test file in " + filepath, null);
            }

            File from = new File(filepath);
            if (from.exists()) {
                return readPromosJson(new FileInputStream(from));
            }
        } catch (FileNotFoundException e) {
            if (PromoUtil.testBuild) {
                LOG.error("Couldn't load test promos due to fnfe", null);
            }
        }
        return null;
    }

    /**
     * Reads the whole stream into a String using the platform default charset and parses it as an
     * array. Returns null on any failure and closes the stream in every case.
     */
    private JSONArray readPromosJson(InputStream fin) {
        try {
            return new JSONArray(new String(NoteStoreClientFactory.toByteArray(fin)));
        } catch (Exception e) {
            LOG.error("Error in readPromos", e);
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * A tag that is missing or JSON null yields EMPTY_STRINGS. With base64 set, each entry is
     * decoded and re-encoded so it compares equal to modelHash built by the same codec; otherwise
     * null elements are kept as null.
     */
    private String[] parseStringArray(JSONObject obj, String tag,
                                      boolean base64) throws JSONException {
        String[] global;
        if (!obj.isNull(tag)) {
            JSONArray mcc = obj.getJSONArray(tag);
            global = new String[mcc.length()];
            for (int i = 0; i < mcc.length(); i++) {
                if (base64) {
                    global[i] = Base64Codec.encode(Base64Codec.decode(mcc
                            .isNull(i) ? null : mcc.getString(i)));
                } else {
                    global[i] = (mcc.isNull(i) ? null : mcc.getString(i));
                }
            }
        } else {
            global = EMPTY_STRINGS;
        }
        return global;
    }

    /**
     * Synchronized and memoised so entries are parsed once. cachedPromos is assigned before
     * parsing, so if parsing throws, later calls get the empty or partial list instead of
     * retrying.
     */
    private synchronized List<PromoInfo> loadPromos(Context context) throws Exception {
        if (cachedPromos != null) {
            return cachedPromos;
        }

        cachedPromos = new ArrayList<>();

        SharedPreferences prefs = PromoUtil.getCachePreferences(context);
        JSONArray promosArray;

        // A cached string in the cache preferences takes priority over the bundled raw resource.
        if (prefs.contains("CACHED_PROMOS")) {
            String promosString = prefs.getString("CACHED_PROMOS", null);
            promosArray = new JSONArray(promosString);
        } else {
            promosArray = readPromosJson(this.context.getResources().openRawResource(R.raw.status));
        }

        // On dev builds the test file's entries are appended to the same array and parsed like the
        // others.
        if (AppServices.features().isDevBuild()) {
            final JSONArray test = loadTestPromos();
            if (test != null) {
                for (int i = 0; i < test.length(); i++) {
                    LOG.debug("\nAdding test promo:\n" + test.get(i), null);
                    promosArray.put(test.get(i));
                }
            }
        }

        // Letter tags feed the constructor: a, b, c and i become the MCC, MNC, TAC and model
        // lists, and d, e, f and k become code, key, name and hint. g becomes months (0 if
        // absent), h visible, and j the preload check.
        for (int i = 0; i < promosArray.length(); i++) {
            try {
                JSONObject prefixMatrix = promosArray.getJSONObject(i);

                String[] mccGlobal = parseStringArray(prefixMatrix, "a", false);
                String[] mncGlobal = parseStringArray(prefixMatrix, "b", false);
                String[] tacGlobal = parseStringArray(prefixMatrix, "c", true);
                String[] modelGlobal = parseStringArray(prefixMatrix, "i", true);

                String code = prefixMatrix.isNull("d") ? null : prefixMatrix
                        .getString("d");
                String promoKey = prefixMatrix.isNull("e") ? null : prefixMatrix
                        .getString("e");
                String promoName = prefixMatrix.isNull("f") ? null : prefixMatrix
                        .getString("f");
                String hint = prefixMatrix.isNull("k") ? null : prefixMatrix
                        .getString("k");
                int premiumMonths = prefixMatrix.isNull("g") ? 0 : prefixMatrix
                        .getInt("g");
                boolean isVisible = !prefixMatrix.isNull("h")
                        ? prefixMatrix.getBoolean("h") : false;
                boolean isPreloadSet = !prefixMatrix.isNull("j")
                        ? prefixMatrix.getBoolean("j") : false;
                final PromoInfo promoInfo = new PromoInfo(hint, mncGlobal, mccGlobal, tacGlobal, modelGlobal, code, promoKey, promoName, premiumMonths, isVisible, isPreloadSet);
                cachedPromos.add(promoInfo);

            } catch (Exception e) {
                LOG.error("Couldn't parse promo::", e);
            }
        }

        return cachedPromos;
    }

    String getModel() {
        return model;
    }

    protected String getDeviceId() {
        return deviceId;
    }

    /**
     * Inner, non-static class: each promo reads the manager's prefs, device traits and device id,
     * so promos share state with the singleton that built them.
     */
    public class PromoInfo {
        protected ServiceLevel serviceLevel;
        protected int points;
        protected int premiumMonths;
        protected boolean emailPromo;
        public boolean testPromo;
        public String validationCode;
        public String promoName;
        String promoKey;
        String hint;
        private boolean visible;
        private String[] mncList;
        private boolean checkPreloadFlag;
        private String[] mccList;
        private String[] tacList;
        private String[] modelHashList;

        protected PromoInfo(String hint, String[] mnc, String[] mcc,
                            String[] tac, String[] model, String validationCode,
                            String promoKey, String promoName, int premiumMonths,
                            boolean isVisible, boolean isPreloadSet) {
            super();
            this.hint = hint;
            this.mncList = mnc;
            this.mccList = mcc;
            this.tacList = tac;
            this.modelHashList = model;
            this.validationCode = validationCode;
            this.promoKey = promoKey;
            this.promoName = promoName;
            this.premiumMonths = premiumMonths;
            this.visible = isVisible;
            this.checkPreloadFlag = isPreloadSet;
            // -1 means no point value yet; hasPoints needs a value above zero.
            this.points = -1;
        }

        /**
         * Used by createTestPromo. Key, lists and rewards stay unset until the caller fills them.
         */
        public PromoInfo(ServiceLevel serviceLevel) {
            this.serviceLevel = serviceLevel;
        }

        public int getPremiumMonths() {
            return this.premiumMonths;
        }

        public int getPoints() {
            return points;
        }

        @NonNull
        public String getKey() {
            // E.g. promoKey "spring" and deviceId "V1" give "springV1". A null part shows up as
            // the text "null".
            return promoKey + getDeviceId();
        }

        public boolean hasPoints() {
            return points > 0;
        }

        public void hide() {
            prefs.edit().putBoolean("PROMO_HIDDEN_" + getKey(), true).apply();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof PromoInfo) {
                // equals and hashCode both use getKey, so two entries with the same promo key are
                // equal on the same device.
                return ((PromoInfo) o).getKey().equals(getKey());
            }
            return false;
        }

        boolean isApplicable() {
            if (!matchesDevice()) {
                return false;
            }
            // The default is true, so a device-matching promo counts as applicable until
            // saveVerified(false) stores otherwise.
            final boolean verified = prefs.getBoolean(promoVerifiedKey(getKey()), true);
            if (PromoUtil.testBuild) {
                if (!verified) {
                    LOG.info("Promo: " + promoKey + " not applicable", null);
                }
            }
            return verified;
        }

        public boolean isEmailPromo() {
            return emailPromo;
        }

        /** A promo bound to particular devices (by TAC or model), as partners' preloads are. */
        public boolean isExclusive() {
            return (tacList != null && tacList.length > 0) || (modelHashList != null && modelHashList.length > 0);
        }

        public boolean isPlus() {
            return serviceLevel == ServiceLevel.PLUS;
        }

        @Override
        public int hashCode() {
            return getKey().hashCode();
        }

        /**
         * Every criterion that is set must hold, and unset ones are ignored. TAC and model form
         * one group where either match suffices, so a promo with all lists empty and no preload
         * check matches any device.
         */
        boolean matchesDevice() {
            boolean isSetMCC = mccList.length > 0;
            boolean isSetMNC = mncList.length > 0;
            boolean isSetTAC = tacList.length > 0;
            boolean isSetModel = modelHashList.length > 0;
            boolean isSetCheckPreloadFlag = this.checkPreloadFlag;

            boolean containsMCC = isSetMCC && Arrays.asList(this.mccList).contains(mcc);
            boolean containsMNC = isSetMNC && Arrays.asList(this.mncList).contains(mnc);
            // The TAC number is not available, so it is matched as null
            boolean containsTAC = isSetTAC && Arrays.asList(this.tacList).contains(null);
            boolean containsModel = isSetModel && Arrays.asList(this.modelHashList).contains(modelHash);
            boolean containsPreloadFlag = isSetCheckPreloadFlag && preloadFlag != null && preloadFlag;

            if (PromoUtil.testBuild) {
                final StringBuilder logLine = new StringBuilder();
                logLine.append("isPromoApplicable -").append(" prefix=")
                        .append(this.promoKey).append(" containsMCC=")
                        .append(containsMCC ? "YES" : "NO").append(" containsMNC=")
                        .append(containsMNC ? "YES" : "NO").append(" containsTAC=")
                        .append(containsTAC ? "YES" : "NO").append(" containsModel=")
                        .append(containsModel ? "YES" : "NO")
                        .append(" containsPreloadFlag=")
                        .append(containsPreloadFlag ? "YES" : "NO")
                        .append(" isSetMCC=").append(isSetMCC ? "YES" : "NO")
                        .append(" isSetMNC=").append(isSetMNC ? "YES" : "NO")
                        .append(" isSetTAC=").append(isSetTAC ? "YES" : "NO")
                        .append(" isSetModel=").append(isSetModel ? "YES" : "NO")
                        .append(" isSetCheckPreloadFlag=")
                        .append(isSetCheckPreloadFlag ? "YES" : "NO");
                LOG.info(logLine.toString(), null);
            }

            boolean match = true;
            // E.g. MCC list ["310"] with device mcc "310", plus a model list lacking modelHash and
            // no TAC entries, fails the TAC/model group and returns false.
            if ((containsMCC == false && isSetMCC == true)
                    || (containsMNC == false && isSetMNC == true)
                    || ((isSetTAC == true || isSetModel == true) &&
                    containsTAC == false && containsModel == false)
                    || (containsPreloadFlag == false && isSetCheckPreloadFlag == true)) {
                match = false;
            }

            if (PromoUtil.testBuild && match) {
                LOG.info("isPromoApplicable - **************** MATCH ****************", null);
            }

            return match;
        }

        boolean isVerifiedAndUnused() {
            // Requires only that a verified entry exists, whatever its stored value, and that the
            // used flag is not true.
            return prefs.contains(promoVerifiedKey(getKey())) &&
                    !prefs.getBoolean(promoUsedKey(getKey()), false);
        }

        boolean isVisible() {
            return visible;
        }

        /**
         * Restores the rewards written by saveVerified, with -1 for missing numbers. With no
         * stored level, points -1 and months 12 it falls back to PREMIUM. It mutates this shared
         * cached object and returns it.
         */
        protected PromoInfo loadSavedState() {
            String key = getKey();
            points = prefs.getInt("PROMO_POINTS_" + key, -1);
            premiumMonths = prefs.getInt("PROMO_MONTHS_" + key, -1);
            String promoName = prefs.getString("PROMO_SERVICE_LEVEL_" + key, null);
            if (!TextUtils.isEmpty(promoName)) {
                serviceLevel = ServiceLevel.valueOf(promoName);
            } else if (points < 0 && premiumMonths > 0) {
                serviceLevel = ServiceLevel.PREMIUM;
            }
            emailPromo = prefs.getBoolean("PROMO_IS_EMAIL_" + key, false);
            return this;
        }

        public void markUsed() {
            // After this, isVerifiedAndUnused is false, so the promo leaves getActivePromos and
            // getUnusedPromos.
            prefs.edit().putBoolean(promoUsedKey(getKey()), true).apply();
        }

        /**
         * With true it stores months, points, the optional service level and the email flag. With
         * false it stores only verified=false, which makes isApplicable return false.
         */
        void saveVerified(boolean verify) {
            String key = getKey();
            SharedPreferences.Editor edit = prefs.edit();
            if (verify) {
                edit.putInt("PROMO_MONTHS_" + key, premiumMonths).putInt(
                        "PROMO_POINTS_" + key, points);

                if (serviceLevel != null) {
                    edit.putString("PROMO_SERVICE_LEVEL_" + key, serviceLevel.name());
                }
                edit.putBoolean("PROMO_IS_EMAIL_" + key, emailPromo);
            }
            edit.putBoolean(promoVerifiedKey(key), verify).apply();
        }

        @Override
        public String toString() {
            return hint + ", " + promoKey + ", " + promoName + ", " + premiumMonths + ", " +
                    points;
        }
    }

    /**
     * Proceeds when any applicable promo exists, not necessarily this one. Returns 2 when there is
     * none, 3 on missing account info or any exception, otherwise the parsed response.
     */
    public int activate(PromoInfo promo) {
        if (!hasApplicablePromo()) {
            if (PromoUtil.testBuild) {
                LOG.info("activate - no applicable promotion; returning ActivateResponse.Invalid", null);
            }
            return 2;
        }

        String responseString = "";
        try {
            AccountInfo2 account = AppServices.accountManager().getAccount().getAccountInfo();
            if (account == null) {
                if (PromoUtil.testBuild) {
                    LOG.info("activate - null account info; returning ActivateResponse.Retry", null);
                }
                return 3;
            }

            responseString = EvernoteService.getSession(context, account).
                    readPurchaseCodeAction(promo.getKey(), promo.hint, getModel(), preloadFlag, false);
            LOG.info("activate - got response: " + responseString, null);
            return parseActivateResponse(responseString, promo);
        } catch (Exception e) {
            LOG.info("activate - check promotion check failed:", e);
            try {
                ErrorReporter.report(e);
            } catch (Exception e1) {
            }
            return 3;
        }
    }

    /**
     * Returns a promo only on non-public builds with test promos enabled, and null otherwise.
     */
    public PromoInfo createTestPromo(ServiceLevel serviceLevel) {
        if (!Evernote.isPublicBuild()) {
            if (AppServices.features().isTestPromoEnabled()) {
                PromoInfo promo = new PromoInfo(serviceLevel);
                promo.promoKey = "test_promotion_" + serviceLevel.name();
                promo.premiumMonths = 99;
                promo.promoName = "Test Options";
                promo.testPromo = true;
                return promo;
            }
        }
        return null;
    }

    /**
     * Memoised until clearApplicablePromos. If loading throws, whatever was collected, possibly
     * the immutable empty list, becomes the memo.
     */
    public synchronized List<PromoInfo> getApplicablePromos2() {
        if (applicablePromos != null) {
            return applicablePromos;
        }
        List<PromoInfo> applicable = Collections.emptyList();
        try {
            List<PromoInfo> promos = loadPromos(context);
            if (promos == null) {
                return applicable;
            }
            applicable = new ArrayList<>();

            for (PromoInfo promo : promos) {
                if (promo.isApplicable()) {
                    applicable.add(promo);
                }
            }
        } catch (Exception e) {
            LOG.error("Couldn't load promos", e);
        }

        applicablePromos = applicable;

        return applicable;
    }

    /**
     * E.g. with null carrier codes, device id "V1" and preload false it gives "b/null; a/null;
     * i/<modelHash>; c/null; device_id/V1; preload/false".
     */
    public String getOemUserAgent() {
        StringBuilder str = new StringBuilder();
        str.append("b/").append(this.mnc).append("; ");
        str.append("a/").append(this.mcc).append("; ");
        str.append("i/").append(this.modelHash).append("; ");
        str.append("c/").append((String) null).append("; "); // TAC number is not available
        str.append("device_id/").append(getDeviceId());
        str.append("; preload/").append(this.preloadFlag);

        if (PromoUtil.testBuild) {
            LOG.info("getOEMUserAgent - returning: " + str.toString(), null);
        }

        return str.toString();
    }

    /**
     * Filters by device match only. It ignores the visible flag and verified state and builds a
     * new list on each call.
     */
    public synchronized List<PromoInfo> getVisiblePromos() {
        List<PromoInfo> visible = Collections.emptyList();
        try {
            List<PromoInfo> promos = loadPromos(context);
            if (promos == null) {
                return visible;
            }
            visible = new ArrayList<>();

            for (PromoInfo promo : promos) {
                if (promo.matchesDevice()) {
                    visible.add(promo);
                }
            }
        } catch (Exception e) {
            LOG.error("error getting promos", e);
        }
        return visible;
    }

    /**
     * Compares the raw promoKey, without the device id. It returns the first match after loading
     * its saved state into the shared cached object.
     */
    public synchronized PromoInfo findPromoByKey(String key) {
        try {
            List<PromoInfo> promos = loadPromos(context);
            if (promos == null) {
                return null;
            }
            for (PromoInfo promo : promos) {
                // An entry without an "e" key has a null promoKey and is skipped.
                if (promo.promoKey != null && promo.promoKey.equals(key)) {
                    return promo.loadSavedState();
                }
            }
        } catch (Exception e) {
            LOG.error("error getting promos", e);
        }
        return null;
    }

    /**
     * Starts from the active promos. Without account info the list is returned unfiltered, and
     * excluded accounts get an empty list. Accounts that were premium keep only promos with points
     * above zero; others keep only those with positive months.
     */
    public synchronized List<PromoInfo> getUnusedPromos(@NonNull Account account) {
        List<PromoInfo> unused = getActivePromos();
        AccountInfo2 accountInfo = account.getAccountInfo();
        if (accountInfo == null) {
            LOG.error("Not logged in", null);
            return unused;
        }
        if (accountInfo.isExcludedFromPromos()) {
            return new ArrayList<>();
        }

        for (Iterator<PromoInfo> it = unused.iterator(); it.hasNext(); ) {
            PromoInfo promo = it.next();
            if (accountInfo.hasBeenPremium()) {
                if (!promo.hasPoints()) {
                    it.remove();
                }
            } else {
                if (promo.premiumMonths <= 0) {
                    it.remove();
                }
            }
        }

        return unused;
    }

    /**
     * Builds a new list each call, each entry with its saved rewards loaded.
     */
    public synchronized List<PromoInfo> getActivePromos() {

        ArrayList<PromoInfo> active = new ArrayList<>();
        try {
            List<PromoInfo> promos = loadPromos(context);
            if (promos == null) {
                return active;
            }
            for (PromoInfo promo : promos) {
                if (promo.isVerifiedAndUnused()) {
                    active.add(promo.loadSavedState());
                }
            }
        } catch (Exception e) {
            LOG.error("error getting promos", e);
        }
        return active;
    }

    public boolean hasApplicablePromo() {
        try {
            if (PromoUtil.testBuild) {
                // The second getApplicablePromos2 call returns the memo, so test-build logging
                // does not filter twice.
                LOG.info("hasApplicablePromo - getApplicablePromos().size() = " + getApplicablePromos2().size(), null);
            }
            return getApplicablePromos2().size() > 0;
        } catch (Exception e) {
            LOG.error("Couldn't check for applicable promos", e);
        }
        return false;
    }

    public boolean hasUnusedVerifiedPromo(Account account) {
        try {
            // Any exception from the filtering counts as no promo.
            boolean unusedVerifiedPromo = getUnusedPromos(account).size() > 0;
            if (PromoUtil.testBuild) {
                LOG.debug("hasUnusedVerifiedApplicablePromo - returning " + unusedVerifiedPromo, null);
            }
            return unusedVerifiedPromo;
        } catch (Exception e) {
            LOG.error("Couldn't check for unused verified applicable promos", e);
            return false;
        }

    }

    public synchronized void clearApplicablePromos() {
        // The memo otherwise keeps the old result after verified flags change.
        applicablePromos = null;
    }

    /**
     * Same checks and result codes as activate, but sends true as the final request argument and
     * logs less.
     */
    public int activateAndVerify(PromoInfo promo) {
        if (!hasApplicablePromo()) {
            return 2;
        }

        String responseString = "";
        try {
            AccountInfo2 account = AppServices.accountManager().getAccount().getAccountInfo();
            if (account == null) {
                return 3;
            }

            responseString = EvernoteService.getSession(this.context, account).readPurchaseCodeAction(promo.getKey(), promo.hint, getModel(), preloadFlag, true);
            LOG.info("Got response:" + responseString, null);
            return parseActivateResponse(responseString, promo);
        } catch (Exception e) {
            try {
                ErrorReporter.report(e);
            } catch (Exception e1) {
                // Do nothing
            }
            LOG.info("Check promotion check failed.", e);
            return 3;
        }
    }

    /**
     * Sets the device id if it was left pending when this manager was constructed.
     */
    public void updateDeviceIdIfNeeded() {
        LOG.info("PCodeManager::updateDeviceIdIfNeeded", null);
        // Clearing the flag first makes repeated calls do nothing. The stored DEVICE_ID lets the
        // next construction reuse the id.
        if (deviceIdPending) {
            LOG.info("PCodeManager::updateDeviceId", null);
            deviceIdPending = false;

            NetworkUtils.getAndroidId();
            deviceId = "V1";
            PromoUtil.getPromoPreferences(context).edit().putString("DEVICE_ID", deviceId).apply();
            LOG.info("PCodeManager::DeviceId=" + deviceId, null);
        }
    }
}
