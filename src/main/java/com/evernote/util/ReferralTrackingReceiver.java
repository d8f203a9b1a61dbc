/*
 * Handles install-referrer broadcasts. After the parent campaign receiver runs, the referrer
 * string is URL-decoded and split into key-value pairs, and the keys listed in REFERRAL_PARAM_KEYS
 * are saved to the "referral" preferences, replacing whatever was stored before.
 * getStoredReferralParams reads those same keys back. When nobody is logged in, the decoded
 * referrer is rebroadcast. resolveDeviceReferrer separately maps the device model to a fixed
 * referrer on preload builds.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.tracker.Tracker2;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import android.utils.ContextExtensionsKt;
import logging.Logger2;
import app.props.BuildProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A broadcast receiver for install referrer broadcasts; stores the referral parameters.
 */
public class ReferralTrackingReceiver extends CampaignTrackingReceiver {

    protected static final Logger2 logger = Logger2.getLogger(ReferralTrackingReceiver.class);

    /**
     * Acts as the whitelist for both storing and reading; keys not listed here are parsed but
     * neither saved nor returned.
     */
    public static final String[] REFERRAL_PARAM_KEYS = {"utm_source", "utm_medium", "utm_term",
        "utm_content", "utm_campaign", "message", "service", "tid"};

    /**
     * Model names are matched exactly, case included, against Build.MODEL or the test override.
     */
    private static final Map<String, String> DEVICE_REFERRER_MAP = Collections.unmodifiableMap(
        new HashMap<String, String>() {{
            put("LG-F800K", "lg-g4");
            put("LG-F800L", "lg-g4");
            put("LG-F800S", "lg-g4");
            put("LG-US996", "lg-g4");
            put("LG-H918TN", "lg-g4");
            put("LG-H915", "lg-g4");
            put("LG-H990N", "lg-g4");
            put("LG-H990TR", "lg-g4");
            put("LG-H990ds", "lg-g4");
            put("LG-H990", "lg-g4");
        }});

    /**
     * On a preload build the argument is ignored and the result is the mapped name, or null for an
     * unlisted model; otherwise defaultReferrer is returned unchanged.
     */
    public static String resolveDeviceReferrer(String defaultReferrer) {
        String deviceName = Build.MODEL;
        // The test model replaces Build.MODEL only when test prefs are on and a value is set.
        if (AppServices.features().isTestPrefsEnabled()) {
            String name = PreferenceRegistry.TestPrefs.testModel.getValue();
            if (name != null) {
                deviceName = name;
            }
        }

        return Evernote.isPreloadBuild() ? DEVICE_REFERRER_MAP.get(deviceName) : defaultReferrer;
    }

    private void handleReferralIntent(Context context, Intent intent) {
        logger.info("ReferralTrackingReceiver: receiver called", null);

        // initialize build properties
        BuildProperties.initialize(context.getApplicationContext());

        // unparcel the extras early so that a broken bundle is caught here
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.containsKey(null);
            }
        } catch (Exception e) {
            logger.warn("ReferralTrackingReceiver: Android security issue", null);
            return;
        }

        Map<String, String> queryParams = new HashMap<>();
        // Only the Play Store INSTALL_REFERRER action proceeds; any other action returns before
        // preferences are touched.
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            logger.warn("ReferralTrackingReceiver: Intent not correct:" + intent.getAction(), null);
            return;
        }

        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            logger.warn("ReferralTrackingReceiver: No referral specified", null);
            return;
        }

        try {
            // Decoding the whole string first turns encoded separators into real ones, so
            // "utm_source%3Dabc%26utm_medium%3Dcpc" becomes "utm_source=abc&utm_medium=cpc" and
            // splits into two pairs.
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.warn("ReferralTrackingReceiver: Invalid referral encoding: " + referrer, null);
            return;
        }

        for (String p : referrer.split("&")) {
            // Pieces without "=" are dropped, and a later duplicate key overwrites an earlier one.
            // Only the text between the first and second "=" is kept, so "tid=a=b" stores "a".
            String[] pair = p.split("=");
            if (pair != null && pair.length > 1) {
                queryParams.put(pair[0], pair[1]);
            }
        }

        SharedPreferences preferences = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        // clear() removes params from an older referral even when the new one lacks them. commit()
        // writes synchronously, before tracking and broadcasting run.
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (String key : REFERRAL_PARAM_KEYS) {
            String value = queryParams.get(key);
            if (value != null) {
                logger.info("ReferralTrackingReceiver: referral params " + key + " = " + value, null);
                editor.putString(key, value);
            }
        }
        editor.commit();
        logger.info("ReferralTrackingReceiver: referral params saved in preference", null);
        boolean signedUp = true;
        Tracker2.trackInstallReferrer(context, signedUp, referrer);

        if (!AppServices.accountManager().isLoggedIn()) {
            // Pre-signup referral
            logger.debug("Logged out", null);

            // Broadcast ACTION_PLAYSTORE_INSTALL_REFERRER
            Intent i = new Intent("com.obnevio.action.INSTALL_REFERRER");
            // Carries the decoded referrer, not the raw extra.
            i.putExtra("referrer", referrer);
            ContextExtensionsKt.sendEvernoteBroadcast(context, i);
            logger.debug("ACTION_PLAYSTORE_INSTALL_REFERRER broadcast sent", null);
        } else {
            // Referral with the user already being logged in
            logger.debug("Logged in", null);

            String message = queryParams.get("message");
            String service = queryParams.get("service");
            if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(service)) {
                Intent inviteIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format("examplemsg://invite/?s=%s&m=%s", service, message)));
                inviteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }

    @Nullable
    public static Map<String, String> getStoredReferralParams(Context context) {
        Map<String, String> referralParams = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        for (String key : REFERRAL_PARAM_KEYS) {
            String value = preferences.getString(key, null);
            if (value != null) {
                referralParams.put(key, value);
            }
        }
        // Returns null rather than an empty map when none of the listed keys is stored, so callers
        // must null-check.
        return (referralParams.size() == 0) ? null : referralParams;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Exceptions from the local handling are caught and logged instead of propagating; those
        // thrown by the parent call above are not.
        try {
            handleReferralIntent(context, intent);
        } catch (Exception e) {
            logger.warn("Receiver crashed", e);
        }
    }
}
