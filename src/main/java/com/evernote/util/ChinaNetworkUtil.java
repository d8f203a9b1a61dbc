package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import androidx.annotation.Nullable;

import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.ui.helper.BootstrapManager;

import logging.Logger2;
import app.props.BuildProperties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * [CN] Application shall set up its network and never make network request without user's explicit confirmation.
 * This class provide interface to do all the job.
 */
public class ChinaNetworkUtil {
    protected static final Logger2 LOG = Logger2.forClass(ChinaNetworkUtil.class);

    protected static List<Locale> chineseLocales = Arrays.asList(Locale.CHINESE, Locale.CHINA, Locale.SIMPLIFIED_CHINESE);
    /**
     * Device identifiers for which data usage is blocked in the China region.
     */
    public static final List<String> blockedDeviceModels = Arrays.asList("samsungnote3-bn", "samtab101-bn", "samsungnote4-bn",
            "lg-g4", "lenovo-midh-an", "lenovo-tab-an");

    /**
     * Simple indicator on locale CHINESE, CHINA or SIMPLIFIED_CHINESE
     */
    public static boolean isChineseLocale(Locale l) {
        // Any locale with language zh matches too, whatever its country.
        return chineseLocales.contains(l) || l.getLanguage().equals("zh");
    }

    /**
     * See whether we data usage is blocked for the given account.
     * @param account - The given account, it allows null.
     * @return - Whether the data communication is blocked for the given account.
     */
    public static boolean isDataUsageBlocked(@Nullable Account account) {
        if (account == null) {
            // Without an account the bootstrap profile decides the answer.
            return BootstrapManager.getInstance().isChinaProfile();
        } else {
            return account.getAccountInfo().isChinaAccount();
        }
    }

    /**
     * Simple indicator on China region
     */
    public static boolean isChinaRegion() {
        // Each region property is compared case-insensitively; any one match counts as China.
        return "CN".equalsIgnoreCase(ErrorReporter.getSystemProperty("ro.csc.countryiso_code")) ||
                "CN".equalsIgnoreCase(ErrorReporter.getSystemProperty("ro.build.target_country")) ||
                "prc".equalsIgnoreCase(ErrorReporter.getSystemProperty("ro.lenovo.region"));
    }

    /**
     * To check whether data usage is not blocked for current account.
     */
    public static boolean isNotBlockedForCurrentAccount() {
        return !isDataUsageBlocked(Global.accountManager().getAccount());
    }

    /**
     * This method tells you whether the China checks are needed on the current device.
     * If user had agreed to the pop, no blocking is needed.
     * Else, on China region devices with a listed model or a blocking proxy, data usage is blocked.
     * Otherwise the user agreement is saved and no blocking is needed.
     *
     * @param context Context
     * @return Whether the ChinaNetworkUtil check is needed
     */
    public static boolean needToBlockDataUsage(Context context) {
        SharedPreferences shp = context.getSharedPreferences("china_network", Context.MODE_PRIVATE);
        // Once agreement is stored, no further checks run.
        if (shp.getBoolean("user_agreed", false)) {
            return false;
        }

        // The test preference forces blocking even when the device is not in China.
        if (PreferenceRegistry.TestPrefs.askForBlockDataUsage.get()) {
            LOG.warn("needToBlockDataUsage - internal only override - ASK_FOR_BLOCK_DATA_USAGE is true; returning true", null);
            return true;
        }
        if (isChinaRegion()) {
            BuildProperties buildProperties = BuildProperties.getInstance(context);
            String buildModel = buildProperties.getReferralCode();
            // The blocklist is compared against the referral code. A listed code or a blocking
            // proxy in China blocks data use.
            if ((buildModel != null && blockedDeviceModels.contains(buildModel)
                    || ErrorReporter.hasBlockingProxy(context))) {
                int uid = android.os.Process.myUid();
                // The traffic counters are only logged, to record how much data was used before
                // the block.
                LOG.info("needToBlockDataUsage - received : " + TrafficStats.getUidRxBytes(uid)
                        + " bytes, sent : " + TrafficStats.getUidTxBytes(uid) + " bytes.", null);
                return true;
            }
        }
        // Devices that need no blocking are recorded as agreed, so later calls return early.
        setUserAgreed(context, true);
        return false;
    }

    public static void setUserAgreed(Context context, boolean agreed) {
        SharedPreferences shp = context.getSharedPreferences("china_network", Context.MODE_PRIVATE);
        shp.edit().putBoolean("user_agreed", agreed).apply();
        // Error reporting and Firebase start only after agreement and only once.
        if (agreed && !ErrorReporter.isStarted()) {
            ErrorReporter.installCrashReporters();
            AppIndexManager.initFirebase();
        }
    }
}
