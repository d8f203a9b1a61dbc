/*
 * Static helpers over Android SharedPreferences. They resolve the app's default file, named files
 * and a test file, mostly through the static Evernote.appContext, and read or write typed values;
 * many of them return the default or skip the write when the key is null. The class also
 * XOR-transforms and SHA-256-hashes strings, and both return null on null input. A nested cache
 * keeps account limits per service level, stored as JSON in "PREF_FILE_CACHED" and held in memory
 * under the cache class lock. saveAccountLimits fills both from the server, and loads read them
 * back with fallback upload limits. clearPreferences wipes the default or named file except
 * preservedKeys, then empties several other stores.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.AccountLimits;
import app.account.ServiceLevel;
import app.account2.UserStoreClient;
import app.messaging.CommEngineStateStore;
import billing.transaction.BillingTransactionManager;

import logging.Logger2;
import com.evernote.messages.promo.TSDProducer;
import com.evernote.thrift.TException;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.MemoryUtils;

import errors.EvernoteApiException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPreferences {

    /**
     * Shared by every static method here, including the nested cache; error calls that have no
     * exception pass null as the second argument.
     */
    protected static final Logger2 log = new Logger2(AppPreferences.class.getSimpleName(), null);

    /**
     * One hour as decimal millisecond text: TimeUnit gives 60 × 60 × 1000 = 3600000, so this is
     * the string "3600000".
     */
    public static final String oneHourMillis = String.valueOf(TimeUnit.HOURS.toMillis(1L));

    /**
     * Null until the static block below runs, then points to a read-only view, so put or remove on
     * it throws UnsupportedOperationException; keys are preference names, each mapped to an
     * integer code.
     */
    public static Map<String, Integer> defaultValues = null;

    // Keys that survive clearPreferences()
    public static final List<String> preservedKeys = Arrays.asList(
            PreferenceRegistry.TestPrefs.defaultToChinaProfile.key,
            "CAMPAIGN_DATA_SENT",

            "rating_status",
            "DYN_offline_status",
            "DYN_image_search_status",
            "DYN_multi_platform_status",

            PreferenceRegistry.dbOnSdCard.key,

            //Install shortcut
            "shortcut_installed_on_home",

            PreferenceRegistry.userInactiveNotificationSent.key,

            "feature_discovery_viewed",                         //Feature discovery
            "feature_discovery_version",

            PreferenceRegistry.TestPrefs.testMcc.key,
            PreferenceRegistry.TestPrefs.testMnc.key,
            PreferenceRegistry.TestPrefs.testImei.key,
            PreferenceRegistry.TestPrefs.testModel.key,
            PreferenceRegistry.TestPrefs.testMacAddress.key,
            PreferenceRegistry.TestPrefs.testPrefR.key,
            PreferenceRegistry.TestPrefs.storageMigrationScenario.key,
            PreferenceRegistry.TestPrefs.availableDataSize.key,
            PreferenceRegistry.TestPrefs.gaQuickDispatchPeriod.key,

            PreferenceRegistry.TestPrefs.firstLaunchTutorialEnabled.key,
            PreferenceRegistry.TestPrefs.onboardingOverrideUserId.key,
            PreferenceRegistry.TestPrefs.forceUseWebEditor.key,

            PreferenceRegistry.TestPrefs.disableDialogs.key,

            PreferenceRegistry.TestPrefs.testPrefShadowShowPopupWhenInvalid.key,

            PreferenceRegistry.TestPrefs.useMockBilling.key,
            PreferenceRegistry.TestPrefs.alwaysFailPromotionsShown.key,
            PreferenceRegistry.TestPrefs.premiumSkuOverride.key,
            "pricing_event_enabled",

            PreferenceRegistry.TestPrefs.overrideBackgroundUpdateInterval.key,

            PreferenceRegistry.TestPrefs.quickSync.key,

            PreferenceRegistry.collectPopoverShown.key,
            PreferenceRegistry.collectFleCardAddedToShow.key,
            PreferenceRegistry.collectFleCardDismissed.key,
            PreferenceRegistry.collectPopoverCheckNumber.key,

            PreferenceRegistry.userIdList.key,
            PreferenceRegistry.skittleFleShown.key,
            PreferenceRegistry.persistedLoggedOutUsers.key,

            PreferenceRegistry.userPromoClickedTable.key,
            PreferenceRegistry.promoClickedIdsTable.key,

            "MISSED_MSG_INVITE_TOKEN",
            "MISSED_MSG_INVITE_URL",

            "CONSUMED_INVITE_TOKEN",

            "version_code",
            "prev_version_code",
            "DID_SHOW_CONTEXT_EDUCATION_KEY",
            "fd_context_card",

            PreferenceRegistry.TestPrefs.ceDebug.key,

            PreferenceRegistry.TestPrefs.useCommonEditorPause.key,

            PreferenceRegistry.useCommonEditorMutationObserver.key,

            PreferenceRegistry.TestPrefs.keyUseExternalCommonEditor.key,

            PreferenceRegistry.TestPrefs.keyUseExternalMindmapEditor.key,

            "USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN",

            "APP_UPDATE_REMINDER_SHOWN",

            "CLIPPER_UPSELL_SHOWN",

            PreferenceRegistry.quickNoteNotification.key,

            PreferenceRegistry.TestPrefs.useTestHtmlJalriDex.key,

            PreferenceRegistry.TestPrefs.ignoreJalriDexClock.key,

            PreferenceRegistry.TestPrefs.useStageOemEnvironment.key,

            PreferenceRegistry.TestPrefs.allowImeLogs.key,

            "FIRST_VERSION_INSTALL_TIME",

            PreferenceRegistry.TestPrefs.neverShowDefaultBusinessNotebookDialog.key,

            PreferenceRegistry.useDarkTheme.key
    );

    static {
        // Filled as a mutable map first because the unmodifiable wrapper made at the end rejects
        // every write; a second put of a key just replaces its value.
        HashMap<String, Integer> map = new HashMap<>();
        map.put("is_loggedin", 2);
        map.put("username", 4);
        map.put("username", 4);
        map.put("shardid", 4);
        map.put("userid", 2);
        map.put("PIN_ENABLED", 1);
        map.put(PreferenceRegistry.flagPref.key, 1);
        map.put("last_viewed_notes", 4);
        map.put("VIDEO_CAPTURE_ENABLED", 1);
        map.put("SERVICE_LEVEL", 2);
        defaultValues = Collections.unmodifiableMap(map);
    }

    /**
     * The file name is the package name plus "_preferences", the name Android's PreferenceManager
     * uses for default shared preferences, so both reach the same file; MODE_PRIVATE limits access
     * to this app.
     */
    public static SharedPreferences getAppPreferences(Context context) {
        String prefsName = context.getPackageName() + "_preferences";
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Resolves the file through the static Evernote.appContext, as every typed read and write
     * below does, so an application context must be set before the first call; see initialize.
     */
    public static SharedPreferences getPreferencesByName(String name) {
        return getNamedPreferences(Evernote.appContext, name);
    }

    public static SharedPreferences getNamedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultPreferences() {
        return getAppPreferences(Evernote.appContext);
    }

    /**
     * Returns the same file as getDefaultPreferences, which is
     * getAppPreferences(Evernote.appContext).
     */
    public static SharedPreferences getInstance() {
        return getDefaultPreferences();
    }

    /**
     * Makes the app's preferences readable from code that can run before the Application set its
     * context (PromoManager reads the test preferences right after this).
     */
    public static void initialize(Context context) {
        // Sets the context only when none exists, so this call never replaces one already
        // installed; the application context is stored rather than the one passed, so an Activity
        // passed here is not kept alive by the static reference.
        if (Evernote.getAppContext() == null) {
            Evernote.setAppContext(context.getApplicationContext());
        }
    }

    /**
     * The test file is separate from the default one, so clearPreferences leaves it untouched
     * unless its name is passed as filename.
     */
    public static SharedPreferences getTestPreferences() {
        return getNamedPreferences(Evernote.appContext, "com.evernote.test.prefs");
    }

    /**
     * XOR is its own inverse: XORing the returned bytes again with the same key bytes restores the
     * UTF-8 bytes of the input, so one method serves both directions.
     */
    @Nullable
    public static byte[] xorEncrypt(@Nullable String plainOrCryptText, @Nullable String key) {
        byte[] fullCrypt = null;

        //either input is null
        if (plainOrCryptText == null || key == null) {
            // Names each null argument in the log, e.g. both null gives "encrypt()::
            // plainOrCryptText key is/are null".
            String message = "";
            if (plainOrCryptText == null) {
                message += " plainOrCryptText";
            }
            if (key == null) {
                message += " key";
            }
            log.error("encrypt()::" + message + " is/are null", null);
        } else {
            //convert key and text to UTF-8 byte format
            try {
                // The result has the UTF-8 byte length of the text, not its char count, so
                // non-ASCII text yields more bytes than chars.
                fullCrypt = plainOrCryptText.getBytes("UTF-8");

                byte[] xorKey = key.getBytes("UTF-8");

                //XOR each byte in fullcrypt with next byte in xorkey
                for (int i = 0; i < fullCrypt.length; i++) {
                    // The key repeats when shorter than the text: with a 5-byte text and a 3-byte
                    // key, bytes 0 to 4 use key bytes 0, 1, 2, 0, 1.
                    fullCrypt[i] ^= xorKey[i % xorKey.length];
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so getBytes does not throw
                // here in practice; the checked exception still has to be caught.
                log.error("encrypt()::" + e.toString(), e);
            }
        }
        return fullCrypt;
    }

    // Get Hashed value.
    @Nullable
    public static byte[] sha256(@Nullable String plainText, @Nullable String salt) {
        //either input is null
        if (plainText == null || salt == null) {
            // A null text or salt returns null without hashing; the catch below also ends in null,
            // so callers must null-check.
            log.error("plainText or key is null", null);
            return null;
        }

        //Get hash
        try {
            // Feeding the text bytes and then the salt bytes gives the same digest as hashing
            // their concatenation, so order matters: swapping them changes the 32-byte result.
            final MessageDigest digester = MessageDigest.getInstance("SHA-256");

            byte[] passByte = plainText.getBytes("UTF-8");
            byte[] saltByte = salt.getBytes("UTF-8");

            digester.update(passByte);
            digester.update(saltByte);

            return digester.digest();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException ex) {
            // SHA-256 and UTF-8 are standard on the platform, so this path is not reached in
            // practice; it still falls through to return null.
            log.error(ex.toString(), ex);
        }

        return null;
    }

    /**
     * Static-only cache. limitsByServiceLevel is read and replaced under the
     * AccountLimitsCache.class lock, which both the synchronized static methods and the block in
     * saveAccountLimits take.
     */
    public static class AccountLimitsCache {
        /**
         * Null until getAccountLimits loads it lazily or saveAccountLimits installs a fresh map.
         */
        private static EnumMap<ServiceLevel, AccountLimits> limitsByServiceLevel;

        /**
         * This one file holds each level's limits as JSON, plus the last-refresh timestamp.
         */
        public static SharedPreferences getCachePreferences(Context context) {
            return context.getSharedPreferences("PREF_FILE_CACHED", Context.MODE_PRIVATE);
        }

        // reset the last refreshed time of the cached account limits
        public static void resetAccountLimitsRefreshTime() {
            // Only the stored timestamp changes, to 0, the same key saveAccountLimits sets to the
            // current time; the cached JSON and the in-memory map stay as they are.
            AppPreferences.AccountLimitsCache.getCachePreferences(Evernote.appContext).edit()
                    .putLong("PREF_ACCOUNT_LIMITS_LAST_REFRESHED", 0L)
                    .apply();
        }

        protected static synchronized void initAccountLimits(Context context) {

            // Replaces any existing map and fills exactly five levels from disk; any other level,
            // such as PLUS_MINUS, has no entry, so get() for it returns null. loadAccountLimits
            // returns an object on every path, so none of the five values is null.
            limitsByServiceLevel = new EnumMap<>(ServiceLevel.class);

            limitsByServiceLevel.put(ServiceLevel.BASIC, AccountLimitsCache.loadAccountLimits(context, "PREF_BASIC_ACCOUNT_LIMITS"));
            limitsByServiceLevel.put(ServiceLevel.PLUS, AccountLimitsCache.loadAccountLimits(context, "PREF_PLUS_ACCOUNT_LIMITS"));
            limitsByServiceLevel.put(ServiceLevel.PREMIUM, AccountLimitsCache.loadAccountLimits(context, "PREF_PREMIUM_ACCOUNT_LIMITS"));
            limitsByServiceLevel.put(ServiceLevel.BUSINESS, AccountLimitsCache.loadAccountLimits(context, "PREF_BUSINESS_ACCOUNT_LIMITS"));
            limitsByServiceLevel.put(ServiceLevel.PRO, AccountLimitsCache.loadAccountLimits(context, "PREF_PRO_ACCOUNT_LIMITS"));

        }

        @NonNull
        public synchronized static EnumMap<ServiceLevel, AccountLimits> getAccountLimits(Context context) {
            // Loads lazily on first use; the method holds the class lock, so two first callers
            // trigger one load. The returned map is the shared instance itself, so a caller
            // changing it changes what every later caller sees, until saveAccountLimits swaps in a
            // new map.
            if (limitsByServiceLevel == null) {
                initAccountLimits(context);
            }
            return limitsByServiceLevel;
        }

        public static String getNoteSizeMaxText(@NonNull ServiceLevel serviceLevel) {
            long value;
            try {
                // A level with no entry makes get() return null, so the getter call throws
                // NullPointerException and lands in the catch below.
                value = getAccountLimits(Evernote.appContext).get(serviceLevel).getNoteSizeMax();
            } catch (Exception e) {
                log.error(" Failed to get upload limit information", null);
                log.error(" Context = " + Evernote.appContext, null);
                log.error(" Accounts object = " + getAccountLimits(Evernote.appContext), null);
                log.error(" Service Level = " + serviceLevel, null);
                ErrorReporter.report(e);
                // Fallback of 26 × 1024 × 1024 = 27,262,976 bytes; the log lines above call
                // getAccountLimits again, which returns the same map.
                value = 26 * 1024 * 1024;
            }

            return MemoryUtils.formatBytes(value);
        }

        public static String getUploadLimitText(@NonNull ServiceLevel serviceLevel) {
            long value;
            try {
                value = getAccountLimits(Evernote.appContext).get(serviceLevel).getUploadLimit();
            } catch (Exception e) {
                log.error(" Failed to get upload limit information", null);
                log.error(" Context = " + Evernote.appContext, null);
                log.error(" Accounts object = " + getAccountLimits(Evernote.appContext), null);
                log.error(" Service Level = " + serviceLevel, null);
                ErrorReporter.report(e);
                // Fallback of 60 × 1024 × 1024 = 62,914,560 bytes, the same figure
                // loadAccountLimits gives the basic level when its JSON can't be read.
                value = 60 * 1024 * 1024;
            }

            return MemoryUtils.formatBytes(value);
        }

        @Nullable
        public static AccountLimits loadAccountLimits(Context context, String prefName) {
            SharedPreferences prefs = getCachePreferences(context);

            // A missing entry reads as "", which JSONObject rejects, so a file without this key
            // takes the catch path.
            String accountLimitsJSON = prefs.getString(prefName, "");

            // Created before parsing so the catch can still return it. Each getter that throws
            // stops the sequence, leaving earlier fields set and later ones as the new object
            // holds them. For example, JSON missing only ACC_LIMIT_LONG_UPLOAD_LIMIT keeps the
            // first four fields and then gets the fallback upload limit.
            AccountLimits accountLimits = new AccountLimits();

            try {
                JSONObject obj = new JSONObject(accountLimitsJSON);

                accountLimits.setUserMailLimitDaily(obj.getInt("ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY"));
                accountLimits.setNoteSizeMax(obj.getLong("ACC_LIMIT_LONG_NOTE_SIZE_MAX"));
                accountLimits.setResourceSizeMax(obj.getLong("ACC_LIMIT_LONG_RESOURCE_SIZE_MAX"));
                accountLimits.setUserLinkedNotebookMax(obj.getInt("ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX"));
                accountLimits.setUploadLimit(obj.getLong("ACC_LIMIT_LONG_UPLOAD_LIMIT"));
                accountLimits.setUserNoteCountMax(obj.getInt("ACC_LIMIT_INT_USER_NOTE_COUNT_MAX"));
                accountLimits.setUserNotebookCountMax(obj.getInt("ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX"));
                accountLimits.setUserTagCountMax(obj.getInt("ACC_LIMIT_INT_USER_TAG_COUNT_MAX"));
                accountLimits.setNoteTagCountMax(obj.getInt("ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX"));
                accountLimits.setUserSavedSearchesMax(obj.getInt("ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX"));
                accountLimits.setNoteResourceCountMax(obj.getInt("ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX"));
                accountLimits.setUserAdvertisedDeviceLimit(obj.getInt("ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT"));

            } catch (Exception e) {
                String errStr = "unable to convert JSON to account limits";
                log.error(errStr, null);
                // Only the upload limit gets a fallback, chosen by the pref name, and a name not
                // listed leaves it unset. The long literals keep the products from overflowing
                // int: 10L × 1024³ = 10,737,418,240 bytes, above int's maximum of 2,147,483,647.
                switch (prefName) {
                    case "PREF_BASIC_ACCOUNT_LIMITS":
                        accountLimits.setUploadLimit(60L * 1024 * 1024);
                        break;
                    case "PREF_PLUS_ACCOUNT_LIMITS":
                        accountLimits.setUploadLimit(1L * 1024 * 1024 * 1024);
                        break;
                    case "PREF_PREMIUM_ACCOUNT_LIMITS":
                    case "PREF_BUSINESS_ACCOUNT_LIMITS":
                        accountLimits.setUploadLimit(10L * 1024 * 1024 * 1024);
                        break;
                    case "PREF_PRO_ACCOUNT_LIMITS":
                        accountLimits.setUploadLimit(20L * 1024 * 1024 * 1024);
                        break;
                }
            }
            return accountLimits;
        }

        /**
         * Fetches limits for every service level from the server, stores them as JSON, and
         * rebuilds the in-memory map. The timestamp is written and the editor applied only after
         * every level succeeds. If the server call throws partway, nothing is persisted and the
         * in-memory map stays as it was.
         */
        public static void saveAccountLimits(SharedPreferences prefs, UserStoreClient userStore)
                throws EvernoteApiException, TException {

            SharedPreferences.Editor editor = prefs.edit();

            String key;

            // The new map is filled aside and replaces the old one only once every level is in.
            EnumMap<ServiceLevel, AccountLimits> limits = new EnumMap<>(ServiceLevel.class);

            // Walks every ServiceLevel constant with one server call each; the order of values()
            // decides which level writes last when two share a key.
            for (ServiceLevel serviceLevel : ServiceLevel.values()) {
                AccountLimits serviceLevelAccountLimits =
                        userStore.getAccountLimits(serviceLevel);

                // A failure while filling obj is only logged, so the key below may receive JSON
                // missing later fields; loadAccountLimits then throws at the first absent field
                // and falls back.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY",
                            serviceLevelAccountLimits.getUserMailLimitDaily());
                    obj.put("ACC_LIMIT_LONG_NOTE_SIZE_MAX",
                            serviceLevelAccountLimits.getNoteSizeMax());
                    obj.put("ACC_LIMIT_LONG_RESOURCE_SIZE_MAX",
                            serviceLevelAccountLimits.getResourceSizeMax());
                    obj.put("ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX",
                            serviceLevelAccountLimits.getUserLinkedNotebookMax());
                    obj.put("ACC_LIMIT_LONG_UPLOAD_LIMIT",
                            serviceLevelAccountLimits.getUploadLimit());
                    obj.put("ACC_LIMIT_INT_USER_NOTE_COUNT_MAX",
                            serviceLevelAccountLimits.getUserNoteCountMax());
                    obj.put("ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX",
                            serviceLevelAccountLimits.getUserNotebookCountMax());
                    obj.put("ACC_LIMIT_INT_USER_TAG_COUNT_MAX",
                            serviceLevelAccountLimits.getUserTagCountMax());
                    obj.put("ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX",
                            serviceLevelAccountLimits.getNoteTagCountMax());
                    obj.put("ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX",
                            serviceLevelAccountLimits.getUserSavedSearchesMax());
                    obj.put("ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX",
                            serviceLevelAccountLimits.getNoteResourceCountMax());
                    obj.put("ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT",
                            serviceLevelAccountLimits.getUserAdvertisedDeviceLimit());
                } catch (Exception e) {
                    log.error("accountLimitsToJSON - exception thrown converting AccountLimit to JSON: ", e);
                }


                // BASIC and PLUS_MINUS write the same key, so the file keeps whichever of the two
                // the loop reaches last, while the in-memory map keeps both.
                switch (serviceLevel) {
                    case BASIC:
                    case PLUS_MINUS:
                        key = "PREF_BASIC_ACCOUNT_LIMITS";
                        break;
                    case PLUS:
                        key = "PREF_PLUS_ACCOUNT_LIMITS";
                        break;
                    case PREMIUM:
                        key = "PREF_PREMIUM_ACCOUNT_LIMITS";
                        break;
                    case BUSINESS:
                        key = "PREF_BUSINESS_ACCOUNT_LIMITS";
                        break;
                    case PRO:
                        key = "PREF_PRO_ACCOUNT_LIMITS";
                        break;
                    default:
                        log.error("Missing service level", null);
                        // Unhandled service levels fall back to the basic limits
                        if (Global2.features().isDebugBuild()) {
                            // In debug builds this throws out of the loop before apply, so neither
                            // the file nor the map changes.
                            throw new IllegalStateException("not implemented");
                        } else {
                            key = "PREF_BASIC_ACCOUNT_LIMITS";
                        }
                }

                editor.putString(key, obj.toString());

                // Stores the server object itself, not the JSON, so a level whose JSON failed
                // above still has full limits in memory.
                limits.put(serviceLevel, serviceLevelAccountLimits);

            }

            editor.putLong("PREF_ACCOUNT_LIMITS_LAST_REFRESHED", System.currentTimeMillis());

            // apply writes to disk in the background; the in-memory swap below does not wait for
            // it, so readers see the new limits at once.
            editor.apply();
            synchronized (AccountLimitsCache.class) {
                // Assigned under the lock getAccountLimits holds, so a reader gets either the old
                // map or the complete new one, never a half-filled map.
                limitsByServiceLevel = limits;
            }
        }

    }

    /**
     * Reads the default file; unlike the filename variants below, this passes a null key on as is.
     */
    public static boolean getDefaultBoolean(@Nullable final String key, final boolean defaultValue) {
        return getDefaultPreferences().getBoolean(key, defaultValue);
    }

    public static void writeDefaultBoolean(@Nullable final String key, final boolean value) {
        getDefaultPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * A null key returns defaultValue without opening the file; only the key is checked, and
     * filename is passed to getNamedPreferences as given.
     */
    public static boolean getBooleanValue(@Nullable final String filename, @Nullable final String key, final boolean defaultValue) {
        if (key == null) {
            log.warn("getBooleanValue - filename and/or key is null; returning defaultValue", null);
            return defaultValue;
        }
        SharedPreferences sharedPref = getNamedPreferences(Evernote.appContext, filename);
        return sharedPref.getBoolean(key, defaultValue);
    }

    /**
     * Written through apply, so later reads see the value at once while the disk write happens in
     * the background.
     */
    public static void writeBoolean(@Nullable final String filename, @Nullable final String key, final boolean value) {
        if (key == null) {
            log.warn("writeBoolean - filename and/or key is null; aborting", null);
            return;
        }
        SharedPreferences sharedPref = getNamedPreferences(Evernote.appContext, filename);
        sharedPref.edit().putBoolean(key, value).apply();
    }

    public static int getDefaultInt(@Nullable final String key, final int defaultValue) {
        return getDefaultPreferences().getInt(key, defaultValue);
    }

    /**
     * Passes filename and key through unchecked, unlike the boolean, long and string variants.
     */
    public static int getIntValue(@Nullable final String filename, @Nullable final String key, final int defaultValue) {
        SharedPreferences sharedPref = getNamedPreferences(Evernote.appContext, filename);
        return sharedPref.getInt(key, defaultValue);
    }

    public static void writeInt(@Nullable final String filename, @Nullable final String key, int value) {
        SharedPreferences sharedPref = getNamedPreferences(Evernote.appContext, filename);
        sharedPref.edit().putInt(key, value).apply();
    }

    /**
     * Reads, then writes the default file: a stored 4 becomes 5, and an absent key with
     * defaultValue 0 becomes 1, so the first call stores defaultValue + 1.
     */
    public static void incrementInt(@Nullable String key, int defaultValue) {
        int value = getDefaultInt(key, defaultValue) + 1;
        getDefaultPreferences().edit().putInt(key, value).apply();
    }

    public static long getDefaultLong(@Nullable final String key, final long defaultValue) {
        // A null key logs and returns defaultValue before touching the file.
        if (key == null) {
            log.warn("getLongValue - key is null; returning defaultValue", null);
            return defaultValue;
        }
        return getDefaultPreferences().getLong(key, defaultValue);
    }

    public static long getLongValue(@Nullable final String filename, @Nullable final String key, final long defaultValue) {
        if (key == null) {
            log.warn("getLongValue - filename and/or key is null; returning defaultValue", null);
            return defaultValue;
        }
        SharedPreferences sharedPref = getNamedPreferences(Evernote.appContext, filename);
        return sharedPref.getLong(key, defaultValue);
    }

    public static void writeDefaultLong(@Nullable final String key, final long value) {
        // A null key is logged and nothing is written.
        if (key == null) {
            log.warn("writeLong - attempting to write long with null key; aborting", null);
            return;
        }
        getDefaultPreferences().edit().putLong(key, value).apply();
    }

    public static void writeLong(@Nullable final String filename, @Nullable final String key, final long value) {
        if (key == null) {
            log.warn("writeLong - filename and/or key is null; aborting", null);
            return;
        }
        SharedPreferences sharedPref = getNamedPreferences(Evernote.appContext, filename);
        sharedPref.edit().putLong(key, value).apply();
    }

    @Nullable
    public static String getDefaultString(@Nullable final String key, @Nullable final String defaultValue) {
        // Returns null when the key is absent and defaultValue is null.
        return getDefaultPreferences().getString(key, defaultValue);
    }

    @Nullable
    public static String getStringValue(@Nullable final String filename, @Nullable final String key, @Nullable final String defaultValue) {
        if (key == null) {
            log.warn("getStringValue - filename and/or key is null; returning defaultValue", null);
            return defaultValue;
        }
        SharedPreferences sharedPref = getNamedPreferences(Evernote.appContext, filename);
        return sharedPref.getString(key, defaultValue);
    }

    public static void writeDefaultString(@Nullable final String key, @Nullable final String value) {
        if (key == null) {
            log.warn("writeString - attempting to write string with null key; aborting", null);
            return;
        }
        getDefaultPreferences().edit().putString(key, value).apply();
    }

    /**
     * value may be null; on the editor, putting null has the same effect as removing the key.
     */
    public static void writeString(@Nullable final String filename, @Nullable final String key, final String value) {
        if (key == null) {
            log.warn("writeString - filename and/or key is null; aborting", null);
            return;
        }
        SharedPreferences sharedPref = getNamedPreferences(Evernote.appContext, filename);
        sharedPref.edit().putString(key, value).apply();
    }

    public static void writeStringList(@Nullable String key, @Nullable List<String> list) {
        // An empty key is rejected as well as a null one.
        if (list == null || TextUtils.isEmpty(key)) {
            log.warn("writeStringList - list or key is null; aborting", null);
            return;
        }
        // Stores the list as one JSON array string, e.g. a list of a and b becomes ["a","b"] and
        // an empty list becomes []; readers must parse it back with JSONArray.
        AppPreferences.getDefaultPreferences().edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public static void clearPreferences(@Nullable Context context, @Nullable final String filename) {
        log.debug("clear()", null);
        if (context == null) {
            log.error("clear - context is null; aborting", null);
            return;
        }

        // A null or empty filename picks the default app file; otherwise the named file is cleared
        // under the same preserved-key rule.
        SharedPreferences preferences = TextUtils.isEmpty(filename) ? getAppPreferences(context) : context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // Only the keys of getAll() are read, and removals go through the editor, so the iterated
        // set is never changed.
        Set<String> keys = preferences.getAll().keySet();
        Iterator<String> keyIter = keys.iterator();
        SharedPreferences.Editor editor = preferences.edit();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            // preservedKeys is matched by name in whichever file is cleared, so a preserved key
            // survives in a named file too.
            if (!preservedKeys.contains(key)) {
                editor.remove(key);
            }
        }

        editor.apply();
        // The remaining stores are cleared whole, with no preserved keys: sync tasks, the TSD
        // store, billing transactions, comm engine state and QuickNotePreferences.
        SyncTaskStore.getSyncTaskPreferences(context).edit()
                .clear()
                .apply();
        TSDProducer.TsdStore.getPreferences(context).edit().clear().apply();
        BillingTransactionManager.getInstance().removeAllTransactions();
        CommEngineStateStore.wipeState();
        // Uses commit, so this file is written before the method returns, unlike the apply calls
        // above.
        context.getSharedPreferences("QuickNotePreferences", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Plain mutable holder with public fields; it defines no equals or hashCode, so two pairs with
     * the same values count as different keys in a map.
     */
    public static class IntStringPair {
        public int number;
        public String text;

        public IntStringPair(int number, String text) {
            this.number = number;
            this.text = text;
        }
    }

}
