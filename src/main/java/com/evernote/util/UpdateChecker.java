/*
 * Decides whether a newer app version is offered for the build's referral channel and, when asked,
 * sends the user to a market app or a download link. checkVersions reads a channel-list version
 * from the server, the bundled asset and the preferences; when the server one is newest the
 * channel list is downloaded, otherwise the cached data is used. requestUpdateInfo builds an
 * update-info URL and hands it to UpdateCheckTask, whose consumers call back into openMarket,
 * openUrl and notifyNoUpdate. Cached channel data and the last-check time share one private
 * preferences file, and isCheckDue skips version checks within 24 hours of the last one.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.google.gson.Gson;
import com.obnevio.oldEverTask.R;
import logging.Logger2;
import app.props.BuildProperties;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function3;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A helper class to check if there is a new version of the application and perform upgrading tasks.
 */
public class UpdateChecker {

    static final Logger2 log = Logger2.forClass(UpdateChecker.class);

    /**
     * Holds the fallback channel name used in update-info URLs when the own channel has no store
     * entry.
     */
    static class ChannelConstants {
        static final String ANDROID_CHANNEL_CN_TASK = "website-an-cn-task";

        /** The channel list's version, as channel_version.json holds it. */
        String channelVersion;

        private ChannelConstants() {}
    }

    /**
     * Name of the channel whose goldfish flag shouldUpdate consults when the own channel has no
     * store URL.
     */
    private static final String CHANNEL_OTHER = "other";

    /**
     * Preferences file caching the channel information.
     */
    private static final String KEY_PREFERENCES_NAME = "update_channel_info";

    /**
     * Cached time stamps for update.
     */
    protected static final String KEY_UPDATE_TIME_STAMPS = "update_timestamps_key";

    /**
     * Cached local version of the channel information.
     */
    private static final String KEY_CHANNEL_VERSION = "channel_version_key";

    /**
     * Referral code from the build properties; it is the key for channel lookups, preference keys
     * and the update-info file name.
     */
    String channelName = BuildProperties.getInstance(Evernote.getAppContext()).getReferralCode();

    /**
     * Value saveChannels writes under KEY_CHANNEL_VERSION; it starts at 0.
     */
    int channelVersion = 0;

    private String packageName;

    /**
     * Channel list searched by loadChannelInfo in mode 2; null until something assigns it.
     */
    List<ChannelInfo> channelList;

    /**
     * Optional; when set, notifyNoUpdate reports through it instead of a toast, and a found update
     * calls onUpdateFound.
     */
    UpdateCallback callback;

    /**
     * Optional receiver of the silent-check outcome from checkVersions and of channel-list
     * download failures.
     */
    UpdateResultListener resultListener;

    //指示更新行为被发起点
    int updateSource = 1;

    /**
     * Held weakly so a pending check does not keep the caller's context alive; startUpdateTask
     * gives up if it has been collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Own channel entry loaded by shouldUpdate; otherChannelInfo holds the "other" channel's
     * entry.
     */
    private ChannelInfo channelInfo;

    private ChannelInfo otherChannelInfo;

    /**
     * One channel entry as Gson reads it from JSON keys channel, goldfish and store; a goldfish
     * value of 1 is what shouldUpdate treats as an offered update, and store is used both as a
     * presence test and as a market package name.
     */
    public static class ChannelInfo {
        @SerializedName(value = "channel")
        public String channelName;

        @SerializedName(value = "goldfish")
        public int goldfishVersion;

        @SerializedName(value = "store")
        public String storeUrl;
    }

    public interface UpdateCallback {
        void onUpdateFound();

        void onNoUpdate();
    }

    public interface UpdateResultListener {
        void onError();

        void onUpdateChecked(boolean shouldUpdate);
    }

    /**
     * Reads three channel-list versions (server, asset file, preferences), each Single recovering
     * from its own errors through onErrorReturn so that one failing source does not end the whole
     * check.
     */
    @WorkerThread
    private void checkVersions(final boolean silent) {
        Single serverVersionSingle = RxJavaPlugins.onAssembly(
                new io.reactivex.internal.operators.single.SingleFromCallable<>(new ChannelVersionDownloader(this)))
                .onErrorReturn(new NegativeOneOnError(this));

        // Get the version defined in the asset file.
        Single assetVersionSingle = RxJavaPlugins.onAssembly(
                new io.reactivex.internal.operators.single.SingleFromCallable<>(new ChannelVersionFileReader(this)))
                .onErrorReturn(new NegativeOneOnErrorAlt(this));

        // Get the version in shared preference.
        Single sharedPrefVersionSingle = RxJavaPlugins.onAssembly(
                new io.reactivex.internal.operators.single.SingleFromCallable<>(new ChannelVersionCallable(this)))
                .onErrorReturn(new NegativeOneOnErrorFallback(this));

        // Combine three versions, and decide to check update info or not accordingly.
        Function3 versionCombiner = new Function3() {
            @Override
            public Object apply(Object serverValue, Object assetValue, Object sharedPrefValue) throws Exception {
                Integer serverVersion = (Integer) serverValue;
                Integer assetVersion = (Integer) assetValue;
                Integer sharedPrefVersion = (Integer) sharedPrefValue;

                log.debug("ServerVersion is : " + serverVersion + ", assetVersion is : " + assetVersion + ", sharedPrefVersion is : " + sharedPrefVersion + ".", null);

                // Example: server 5, asset 3, prefs 4 takes this branch and downloads the channel
                // list; server 4, asset 3, prefs 4 goes to the else branch because the server
                // version is not strictly newer than both.
                if (serverVersion > assetVersion && serverVersion > sharedPrefVersion) {
                    // Server version is newer than both the asset and the shared prefs.
                    final boolean usingAssetVersion = assetVersion > sharedPrefVersion;
                    ChannelInfoDownloader downloader = new ChannelInfoDownloader(UpdateChecker.this);
                    RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<>(downloader))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    new ListResultConsumer(UpdateChecker.this, usingAssetVersion ? 1 : 0, silent),
                                    new UpdateFailureConsumer(UpdateChecker.this));
                } else {
                    // Save update timestamp, and force to check update info in case user manually trigger the update check.
                    final boolean usingAssetVersion = assetVersion > sharedPrefVersion;
                    // Only user-started checks fetch update info here; silent ones just record the
                    // time and report to the listener.
                    if (!silent) {
                        UpdateChecker.this.requestUpdateInfo(usingAssetVersion ? 1 : 0);
                    }
                    // Recording the time makes isCheckDue false for the next 24 hours.
                    UpdateChecker.saveUpdateTimestamp(UpdateChecker.this);

                    // Update sign channel store, and then notify the result using callback.
                    if (UpdateChecker.this.resultListener != null) {

                        // A server version of -1 is treated as a failed fetch and reported as an
                        // error instead of a result.
                        if (!serverVersion.equals(-1)) {
                            final boolean usingAssetVersionWasTrue = assetVersion > sharedPrefVersion;
                            UpdateChecker.this.resultListener.onUpdateChecked(
                                    UpdateChecker.shouldUpdate(UpdateChecker.this, usingAssetVersionWasTrue ? 1 : 0)
                            );
                        } else {
                            UpdateChecker.this.resultListener.onError();
                        }
                    }
                }
                // The combiner must return a non-null value because RxJava rejects null results;
                // the value itself is unused.
                return true;
            }
        };

        // zipArray waits for all three versions; observeOn only moves the final, ignored result to
        // the main thread, so the combiner and any resultListener call in it run on the IO
        // scheduler.
        Single.zipArray(
                Functions.toFunction(versionCombiner),
                serverVersionSingle,
                assetVersionSingle,
                sharedPrefVersionSingle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Static method to check application update. The dialog should be shown if there is a new version.
     *
     * @param context The execution context.
     */
    public static void checkUpdate(Context context, String packageName, int updateSource) {
        // Check update at user's discretion, no matter it has been checked in current day or not.
        UpdateChecker checker = new UpdateChecker(context);
        // Runs the full version check when the last one is over 24 hours old; otherwise goes
        // straight to update info from the cached channel data (mode 0).
        checker.updateSource = updateSource;
        checker.packageName = packageName;
        if (checker.isCheckDue()) {
            checker.checkVersions(false);
        } else {
            checker.requestUpdateInfo(0);
        }
    }

    public static void checkUpdateWithCallback(Context context, UpdateCallback callback, int updateSource) {
        // Same flow as checkUpdate, but reports through the callback and uses the app's own
        // package name.
        UpdateChecker checker = new UpdateChecker(context, callback);
        checker.updateSource = updateSource;
        checker.packageName = Evernote.getAppContext().getPackageName();
        if (checker.isCheckDue()) {
            checker.checkVersions(false);
        } else {
            checker.requestUpdateInfo(0);
        }
    }

    /**
     * Static method to check application update before loading UI.
     *
     * @param context The execution context.
     */
    public static void checkUpdateSilently(Context context) {
        UpdateChecker checker = new UpdateChecker(context);
        // Does nothing when a check was made within the last 24 hours.
        if (checker.isCheckDue()) {
            checker.checkVersions(true);
        }
    }

    /**
     * Runs a silent version check regardless of the last check time.
     */
    public static void startUpdateCheck(Context context) {
        UpdateChecker checker = new UpdateChecker(context);
        checker.checkVersions(true);
    }

    /**
     * Silent check whose outcome goes to resultListener, regardless of the last check time.
     */
    public static void startUpdateCheckWithListener(Context context, UpdateResultListener resultListener) {
        UpdateChecker checker = new UpdateChecker(context, resultListener);
        checker.checkVersions(true);
    }

    /**
     * Builds the update-info URL for the given lookup mode. The channel's stored store URL is only
     * tested for emptiness: when empty, the file named for ANDROID_CHANNEL_CN_TASK is requested,
     * otherwise the one named for channelName, both under the folder from getSignedChannelName.
     */
    final void requestUpdateInfo(int checksuEver) {
        String storeUrl;
        ChannelInfo channelInfo = this.loadChannelInfo(checksuEver, this.channelName);
        storeUrl = channelInfo != null ? channelInfo.storeUrl : null;
        if (TextUtils.isEmpty(storeUrl)) {
            storeUrl = String.format(
                    "https://update.example/public/android_task/%s/updateInfo/update_%s.xml",
                    this.getSignedChannelName(),
                    ChannelConstants.ANDROID_CHANNEL_CN_TASK
            );
        } else {
            storeUrl = String.format(
                    "https://update.example/public/android_task/%s/updateInfo/update_%s.xml",
                    this.getSignedChannelName(),
                    this.channelName
            );
        }

        this.startUpdateTask(storeUrl);
    }

    /**
     * Does nothing for an empty URL or a collected context; run() only subscribes, so the fetch
     * itself happens on the IO scheduler.
     */
    private void startUpdateTask(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Context context = null;
        if (this.contextRef != null && this.contextRef.get() != null) {
            context = this.contextRef.get();
        }
        if (context == null) {
            return;
        }

        UpdateCheckTask task = new UpdateCheckTask(this, context, url);
        task.run();
    }

    /**
     * Finds the entry for channelName. Mode 0 builds an entry from the preference keys name_store
     * and name_goldfish, so it is never null there, with a null store and goldfish -1 when not
     * cached. Mode 2 scans channelList, but an empty or null list falls through to the asset file,
     * which every other mode reads. A miss returns null.
     */
    private ChannelInfo loadChannelInfo(int checksuEver, String channelName) {
        ChannelInfo channelInfo = null;

        // checksuEver == 0, 从本地读取
        // checksuEver == 2, 从已获取的渠道列表中查找
        // 其他, 从 assets 文件读取
        if (checksuEver == 0) {
            SharedPreferences preferences = this.getPreferences();
            channelInfo = new ChannelInfo();
            channelInfo.channelName = channelName;
            channelInfo.storeUrl = preferences.getString(channelName + "_store", null);
            channelInfo.goldfishVersion = preferences.getInt(channelName + "_goldfish", -1);

        } else if (checksuEver == 2 && this.channelList != null && this.channelList.size() > 0) {
            for (ChannelInfo info : this.channelList) {
                if (info != null && !StringUtils.isEmpty(info.channelName) && info.channelName.equals(channelName)) {
                    channelInfo = info;
                    break;
                }
            }
        } else {
            String str;
            // The asset file is read whole and parsed with Gson; any read or parse failure,
            // including a null list, is caught and leaves the result null.
            try (InputStream is = Evernote.getAppContext().getResources().getAssets().open("update/channel_detail.json");
                 BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder sBuilder = new StringBuilder();
                while ((str = br.readLine()) != null) {
                    sBuilder.append(str);
                }
                String jsonStr = sBuilder.toString();
                List<ChannelInfo> channelList = new Gson().fromJson(jsonStr, new ChannelListTypeToken(this).getType());

                //noinspection LoopStatementThatDoesntLoop
                while (true) {
                    // The inner break stops at the first matching entry and the outer break ends
                    // the loop after one pass.
                    for (ChannelInfo info : channelList) {
                        if (info != null && !StringUtils.isEmpty(info.channelName) && info.channelName.equals(channelName)) {
                            channelInfo = info;
                            break;
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                DiagnosticsReporter.printStackTraceIfVerbose(e);
            }
        }

        return channelInfo;
    }

    /**
     * A check is due when the saved timestamp plus 24 hours is before now; with no timestamp the
     * default -1 makes it due. Example: saved at 10:00, a call at 11:00 the next day is due, one
     * at 09:00 is not.
     */
    private boolean isCheckDue() {
        boolean checkDue = false;

        SharedPreferences serverVersionInRepository = this.getPreferences();
        if (Long.compare(serverVersionInRepository.getLong(KEY_UPDATE_TIME_STAMPS, -1) + 24 * 60 * 60 * 1000, System.currentTimeMillis()) < 0) {
            checkDue = true;
        }

        return checkDue;
    }

    /**
     * Single private preferences file holding cached channel entries, the channel version and the
     * last-check time.
     */
    private SharedPreferences getPreferences() {
        return Evernote.getAppContext().getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferencesEditor() {
        return this.getPreferences().edit();
    }

    static void saveUpdateTimestamp(UpdateChecker updateChecker) {
        SharedPreferences.Editor editor = updateChecker.getPreferencesEditor();
        editor.putLong(KEY_UPDATE_TIME_STAMPS, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Returns the stored store value for the channel in the given mode, or null when no entry is
     * found.
     */
    static String getChannelStore(UpdateChecker updateChecker, int checksuEver, String channelName) {
        String storeUrl = null;
        ChannelInfo channelInfo = updateChecker.loadChannelInfo(checksuEver, channelName);
        if (channelInfo != null) {
            storeUrl = channelInfo.storeUrl;
        }

        return storeUrl;
    }

    final String getSignedChannelName() {
        // Any package other than exactly "com.evernote", including null, maps to "signedObnevio".
        return StringUtils.contentEquals(this.packageName, "com.evernote") ? "signedEvernote" : "signedObnevio";
    }

    /**
     * Replaces the cached channel data with the given list. The whole preferences file is cleared
     * first, which also drops the last-check time and channel version, so both are written again
     * afterwards. A null or empty list changes nothing and returns false; null entries are
     * skipped.
     */
    static boolean saveChannels(UpdateChecker updateChecker, List<ChannelInfo> channelList) {
        boolean saved = false;
        if (channelList != null && channelList.size() > 0) {
            SharedPreferences.Editor editor = updateChecker.getPreferencesEditor();
            editor.clear();
            editor.apply();

            editor = updateChecker.getPreferencesEditor();
            String keyPre;

            for (ChannelInfo info : channelList) {
                if (info != null) {
                    keyPre = info.channelName + "_store";
                    editor.putString(keyPre, info.storeUrl);

                    keyPre = info.channelName + "_goldfish";
                    editor.putInt(keyPre, info.goldfishVersion);
                }
            }
            editor.apply();

            // Save the channel version.
            editor = updateChecker.getPreferencesEditor();
            editor.putInt(KEY_CHANNEL_VERSION, updateChecker.channelVersion);
            editor.apply();

            // Save the update timestamp.
            UpdateChecker.saveUpdateTimestamp(updateChecker);

            saved = true;
        }

        return saved;
    }

    static boolean shouldUpdate(UpdateChecker updateChecker, int checksuEver) {
        boolean shouldUpdate = false;

        // Both lookups are kept on the checker. The result is true when the own channel has a
        // store URL and goldfish 1, or when it has no entry or store URL and the "other" channel
        // has goldfish 1. Example: own store set with goldfish 0 gives false, even if "other" has
        // goldfish 1.
        updateChecker.channelInfo = updateChecker.loadChannelInfo(checksuEver, updateChecker.channelName);
        updateChecker.otherChannelInfo = updateChecker.loadChannelInfo(checksuEver, CHANNEL_OTHER);

        // Own channel decides when it has a store; otherwise fall back to the "other" channel.
        if ((updateChecker.channelInfo == null || TextUtils.isEmpty(updateChecker.channelInfo.storeUrl) || updateChecker.channelInfo.goldfishVersion != 1)
                && ((updateChecker.channelInfo != null && !TextUtils.isEmpty(updateChecker.channelInfo.storeUrl))
                || (updateChecker.otherChannelInfo == null || updateChecker.otherChannelInfo.goldfishVersion != 1))) {
        } else {
            shouldUpdate = true;
        }

        return shouldUpdate;
    }

    /**
     * Ignores a null context or URL; FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the
     * viewer.
     */
    static void openUrl(UpdateChecker updateChecker, Context context, Uri url) {
        if (context == null) {
            return;
        }
        if (url == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Tries to open this app's page in the market app named by marketPackageName and returns true
     * only when an activity was started; an empty name or any exception gives false.
     */
    static boolean openMarket(UpdateChecker updateChecker, String marketPackageName) {
        boolean isOk = false;
        if (!StringUtils.isEmpty(marketPackageName)) {
            // Any package other than the two known ones is replaced with "com.obnevio" before
            // building the market URI; this also changes the checker's stored packageName.
            if (!StringUtils.contentEquals(updateChecker.packageName, "com.obnevio") && !StringUtils.contentEquals(updateChecker.packageName, "com.evernote")) {
                updateChecker.packageName = "com.obnevio";
            }

            try {
                String uriString = "market://details?id=" + updateChecker.packageName;
                Uri uri = Uri.parse(uriString);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(marketPackageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PackageManager packageManager = Evernote.getAppContext().getPackageManager();
                if (intent.resolveActivity(packageManager) != null) {
                    Evernote.getAppContext().startActivity(intent);
                    isOk = true;
                } else {
                    // When the plain intent finds no handler and the market is Baidu app search,
                    // one retry targets its URL handler activity directly.
                    if (StringUtils.contentEquals(marketPackageName, "com.baidu.appsearch")) {
                        intent.setClassName(marketPackageName, "com.baidu.appsearch.UrlHandlerActivity");
                        if (intent.resolveActivity(packageManager) != null) {
                            Evernote.getAppContext().startActivity(intent);
                            isOk = true;
                        }
                    }

                    if (!isOk) {
                        log.debug("No Intent available to handle action.", null);
                    } else {
                        isOk = true;
                    }
                }
            } catch (Exception e) {
                DiagnosticsReporter.printStackTraceIfVerbose(e);
            }
        }

        return isOk;
    }

    /**
     * Reports a no-update result through the callback, or a toast when none is set, and records a
     * tracking event either way.
     */
    static void notifyNoUpdate(UpdateChecker updateChecker) {
        if (updateChecker.callback != null) {
            updateChecker.callback.onNoUpdate();
        } else {
            ToastUtils.showResourceAtGravity(R.string.no_updates, 0, 0);
        }
        Tracker2.trackEvent("update", "click_no_update", "update_no_update", updateChecker.updateSource);
    }

    private UpdateChecker(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    private UpdateChecker(Context context, UpdateCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    private UpdateChecker(Context context, UpdateResultListener resultListener) {
        this.contextRef = new WeakReference<>(context);
        this.resultListener = resultListener;
    }
}
