/*
 * Holds the signed-in user's public profile for the discovery screens, keeping one copy in memory
 * and each field in the default app preferences. requestPersonalInfo fetches the profile, and its
 * success handler saves it through saveUserInfo, then tells the avatar listener and sends a local
 * "action_request_profile_complete" broadcast. Each getter answers from the in-memory profile when
 * one is held and from the stored preference otherwise, so values outlive release() and a restart.
 * One shared instance is reached through getInstance().
 */
package com.obnevio.discoveryinxiang.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.util.AppServices;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;
import app.draft.AccountFeatures;
import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储用户个人信息
 */
public class DiscoveryUtils {

    /**
     * Null before the first save and after release(); while set, every getter reads it instead of
     * the preferences.
     */
    private CommonUserInfo userInfo;

    /**
     * Written only by the constructor, which runs when getInstance() first loads SingletonHolder;
     * hasInstance() reads it without creating the instance.
     */
    private static volatile boolean created;

    private DiscoveryUtils() {
        created = true;
    }

    /** True once the profile holder has been made in this process. */
    public static boolean hasInstance() {
        return created;
    }

    /**
     * Drops the profile held in memory and the avatar listener; the getters read the stored
     * profile again until the next request.
     */
    public synchronized void release() {
        userInfo = null;
        avatarCallback = null;
    }

    public static boolean isLoggedIn() {
        return AccountFeatures.hasAccountFlag() && AppServices.accountManager().getAccount().isLoggedIn();
    }

    /**
     * The public-notes feed is open to a logged-in account that carries the feed's flag.
     */
    public static boolean isDiscoveryEnabled() {
        return isLoggedIn();
    }

    // avatar
    public String getAvatarUrl() {
        // As in the other getters, a held profile wins even when its field is empty or null; the
        // empty-string preference default applies only when nothing is held.
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getString("pref_key_profile_avatar_url", "");
        } else {
            return userInfo.avatarUrl;
        }
    }
    // bg
    public String getBackgroundImageUrl() {
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getString("pref_key_profile_bg_url", "");
        } else {
            return userInfo.backgroundImageUrl;
        }
    }

    /**
     * Returns a new object on each call, so changing it never alters the held profile; with no
     * profile held and nothing stored, userId and registerTime come back as 0.
     */
    public CommonUserInfo getUserInfo() {
        CommonUserInfo info = new CommonUserInfo();
        info.avatarUrl = getAvatarUrl();
        info.nickname = getNickname();
        info.userId = userInfo == null ? AppPreferences.getDefaultPreferences().getInt("pref_key_profile_uid", 0) : userInfo.userId;
        info.backgroundImageUrl = getBackgroundImageUrl();
        info.introduction = getIntroduction();
        info.registerTime = userInfo == null ? AppPreferences.getDefaultPreferences().getLong("pref_key_profile_register_time", 0) : userInfo.registerTime;
        return info;
    }

    // encrypted user id
    public String getEncryptedUserId() {
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getString("pref_key_profile_encrypted_user_id", "");
        } else {
            return userInfo.encryptedUserId;
        }
    }


    // introduce
    public String getIntroduction() {
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getString("pref_key_profile_intro", "");
        } else {
            return userInfo.introduction;
        }
    }

    // nickname
    public String getNickname() {
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getString("pref_key_profile_nickname", "");
        } else {
            return userInfo.nickname;
        }
    }

    // 请求个人信息
    public void requestPersonalInfo() {
        // If reading the token throws, the request still goes out with an empty auth header.
        String authToken = "";
        try {
            authToken = AppServices.accountManager().getAccount().getAccountInfo().getAuthToken();
        } catch (Exception ignore) {
        }

        HttpRequest2 requestBody = HttpClient.getInstance().newRequest();
        requestBody.addHeader("auth", authToken);
        // This second account lookup is not guarded, so account info must be present when the
        // method is called.
        requestBody.setUrl(AppServices.accountManager().getAccount().getAccountInfo().getServiceUrl() + "/third/profile/public/restful/public-user-profile");

        requestBody.enqueue(new HttpCallback2() {
            @Override
            public void onFailure(int code, String message) {
                // Failures are only logged; no listener or broadcast hears of them.
                Log.d("requestPersonalInfo", message);
            }

            @Override
            public void onSuccess(int code, String message) {
                JSONObject object = null;
                try {
                    object = new JSONObject(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that is not a JSON object, or one that lacks a "userProfile" object, ends
                // the handler with nothing saved and no broadcast.
                if (object == null) {
                    return;
                }
                JSONObject profile = object.optJSONObject("userProfile");
                if (profile == null) {
                    return;
                }
                CommonUserInfo info = new Gson().fromJson(profile.toString(), CommonUserInfo.class);
                // Saved before the listener and broadcast run, so receivers that call the getters
                // see the new profile.
                saveUserInfo(info);
                if (avatarCallback != null) {
                    avatarCallback.onAvatarUrlReceived(info.avatarUrl);
                }
                LocalBroadcastManager.getInstance(Evernote.getAppContext()).sendBroadcast(new Intent("action_request_profile_complete"));
            }
        });
    }

    // 存储用户个人信息
    public synchronized void saveUserInfo(CommonUserInfo info) {
        if (info == null) {
            return;
        }
        // The held profile is replaced whole, but a preference is written only when its field has
        // a value: nonzero numbers, non-empty strings, and any non-null introduction. So an empty
        // introduction overwrites the stored one while an empty nickname keeps the old one, and
        // after release() the getters can return older stored values than the last save held.
        this.userInfo = info;
        SharedPreferences pref = AppPreferences.getDefaultPreferences();
        if (info.userId != 0) {
            pref.edit().putInt("pref_key_profile_uid", info.userId).apply();
        }
        if (!TextUtils.isEmpty(info.nickname)) {
            pref.edit().putString("pref_key_profile_nickname", info.nickname).apply();
        }
        if (info.introduction != null) {
            pref.edit().putString("pref_key_profile_intro", info.introduction).apply();
        }
        if (!TextUtils.isEmpty(info.avatarUrl)) {
            pref.edit().putString("pref_key_profile_avatar_url", info.avatarUrl).apply();
        }
        if (!TextUtils.isEmpty(info.backgroundImageUrl)) {
            pref.edit().putString("pref_key_profile_bg_url", info.backgroundImageUrl).apply();
        }
        if (info.registerTime != 0) {
            pref.edit().putLong("pref_key_profile_register_time", info.registerTime).apply();
        }
        if (!TextUtils.isEmpty(info.encryptedUserId)) {
            pref.edit().putString("pref_key_profile_encrypted_user_id", info.encryptedUserId).apply();
        }
    }

    /**
     * The holder idiom builds the instance once, on the first call, relying on class
     * initialization for thread safety.
     */
    public static DiscoveryUtils getInstance() {
        return SingletonHolder.instance;
    }

    public static class SingletonHolder {
        private static DiscoveryUtils instance = new DiscoveryUtils();
    }

    /**
     * One listener at a time: setAvatarCallback replaces it and release() clears it.
     */
    private AvatarCallback avatarCallback;

    public void setAvatarCallback(AvatarCallback callback) {
        this.avatarCallback = callback;
    }

    public interface AvatarCallback {
        void onAvatarUrlReceived(String url);
    }
}
