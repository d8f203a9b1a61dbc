/*
 * Supplies the cold-start splash image and refreshes it from the server. loadBitmap records the
 * installed version code and the launch time in the "SplashModel" preferences, then decodes a
 * bundled drawable picked by splash type. requestSplash checks when the last request was recorded
 * and then POSTs client, device and account details to the service's splash endpoint on an IO
 * thread. Depending on the reply it deletes the cached "splash_res" file or hands the image URL to
 * Glide with a SplashSaveListener. The preferences object is shared with SplashSaveListener, which
 * records the request time and image version once a download finishes.
 */
package ads;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.AppServices;
import com.evernote.util.JsonRequestHelper;
import com.evernote.util.TimeUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyManager;

import config.ConfigurationManager;

import app.http.UserAgentInterceptor;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;

import logging.Logger2;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;

import app.props.BuildProperties;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

class SplashModel {

    static final Logger2 LOG = Logger2.forClass(SplashModel.class);
    /**
     * Package-visible so SplashSaveListener can write the request time and image version into the
     * same preferences file.
     */
    SharedPreferences prefs = AppPreferences.getPreferencesByName("SplashModel");

    //加载本地图片和进行网络请求
    public SplashModel() {
    }

    //加载本地图片
    public Bitmap loadBitmap(int splashType) {
        //判断App是否是首次启动或更新过，使用本地图片
        int loadLocalImageForce = 0;
        try {
            // On the first run the stored check reads 0, so any installed version code counts as
            // new.
            PackageInfo packageInfo = Evernote.getAppContext().getPackageManager().getPackageInfo(Evernote.getAppContext().getPackageName(), 0);
            int check = prefs.getInt("splash_app_version_check", 0);
            if (check < packageInfo.versionCode) {
                loadLocalImageForce = 1;
                // The stored version is updated right away, so the force flag is set only on the
                // first call after an install or update.
                prefs.edit().putInt("splash_app_version_check", packageInfo.versionCode).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (loadLocalImageForce == 1) {
            final long launchTime = System.currentTimeMillis()
                    - prefs.getLong("splash_latest_launch_time", 0);
            final int forceHour = ConfigurationManager.getInstance().get("splash_force_local_res", 72);
        }
        // 记录启动的时间
        prefs.edit().putLong("splash_latest_launch_time", System.currentTimeMillis()).apply();
        // Splash types other than 0, 1 and 2 fall back to the default large-phone resource.
        int defRes = R.drawable.local_res_l;
        switch (splashType) {
            case 0:
                defRes = R.drawable.local_res_l;
                break;
            case 1:
                defRes = R.drawable.local_res_xl;
                break;
            case 2:
                defRes = R.drawable.local_res_xxl;
                break;
        }
        // Decodes on the calling thread; SplashPresenter calls this from an IO scheduler.
        return BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), defRes);
    }

    //请求冷启动资源
    public void requestSplash(int splashType) {
        // A missing timestamp reads as 0, so now minus 0 is far beyond the limit and the first
        // call always requests.
        final long time = prefs.getLong("splash_latest_req_time", 0);
        // The limit below is 21600000 ms, i.e. 6 h; a request recorded at 09:00 blocks a repeat
        // until 15:00 on the same day, and any time on a later day passes.
        final long now = System.currentTimeMillis();
        // 判断6小时以内有没有访问过
        if (!TimeUtils.isSameDay(time) || (now - time) >= 21600000L) {
            LOG.info("SplashModel : start to request splash resource." ,null);
            //请求冷启动图片，并且保存进本地磁盘
            ObservableOnSubscribe<JSONObject> onSubscribe = new ObservableOnSubscribe<JSONObject>() {
                @Override
                public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                    String serverUrl;
                    // A logged-in account supplies its own service URL, otherwise the bootstrap
                    // overrides do, and an empty result falls back to the default host.
                    if (AppServices.accountManager().getAccount().isLoggedIn()) {
                        serverUrl = AppServices.accountManager().getAccount().getInfo().getServiceUrl();
                    } else {
                        serverUrl = BootstrapManager.loadOverrides().getServiceUrl();
                    }

                    if (TextUtils.isEmpty(serverUrl)) {
                        serverUrl = "https://app.notes.example";
                    }
                    LOG.info("serverUrl is " + serverUrl ,null);
                    final String ops = serverUrl + "/third/marketing/getSplashScreen";
                    // 构造请求链接
                    Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(ops);
                    //添加请求业务参数
                    JSONObject ja = new JSONObject();
                    ja.put("clientType", "android");
                    if (PrivacyManager.isPrivacyAgreed()) {
                        NetworkUtils.getDeviceId();
                        ja.put("deviceIdentifier", "");
                    } else {
                        // Without privacy consent a placeholder of "NO-ID:" plus the current
                        // millis is sent instead of a device id.
                        ja.put("deviceIdentifier", "NO-ID:" + System.currentTimeMillis());
                    }
                    ja.put("userAgent", UserAgentInterceptor.defaultUserAgent());
                    // Sends the last saved image version, "0" until a download has stored one, so
                    // the server can tell which image the client holds.
                    ja.put("imageVersion", prefs.getString("splash_img_version", "0"));
                    ja.put("channel", BuildProperties.getInstance(Evernote.getAppContext()).getReferralCode());
                    try {
                        // If the package lookup fails the request is sent without an appVersion
                        // field.
                        PackageInfo packageInfo = Evernote.getAppContext().getPackageManager().getPackageInfo(Evernote.getAppContext().getPackageName(), 0);
                        ja.put("appVersion", packageInfo.versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // When logged out, or when the token is empty, auth and userId go out as the
                    // literal string "null".
                    if (AppServices.accountManager().isLoggedIn()) {
                        String auth = AppServices.accountManager().getAccount().getInfo().getAuthToken();
                        if (!TextUtils.isEmpty(auth)) {
                            ja.put("auth", auth);
                        } else {
                            ja.put("auth", "null");
                        }
                        ja.put("userId", String.valueOf(AppServices.accountManager().getAccount().getInfo().getUserId()));
                    } else {
                        ja.put("auth", "null");
                        ja.put("userId", "null");
                    }
                    final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                    builder.method("POST", RequestBody.create(mediaType, ja.toString()));
                    // On a failed request the exception is only printed and the emitter neither
                    // emits nor errors, so no request time is saved and the next call tries again.
                    try {
                        JSONObject result = JsonRequestHelper.requestForJSON(builder.build());
                        emitter.onNext(result);
                        emitter.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Both the request and the reply handling run on IO threads, off the main thread.
            RxJavaPlugins.onAssembly(new ObservableCreate<>(onSubscribe))
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            // The raw Observer receives Object, so the emitted JSONObject is cast
                            // back.
                            JSONObject result = (JSONObject) o;
                            if (!TextUtils.isEmpty(result.toString())) {
                                // 判断是否需要清除本地图片缓存
                                if (result.optInt("isClear", 0) == 1) {
                                    // 即便此处为清除图片，也记录一次请求成功的时间
                                    prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                                    // This is the same file that SplashSaveListener writes a
                                    // downloaded image into.
                                    final File file = new File(AppServices.file().getStorageRoot(), "splash_res");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } else {
                                    // 若为更新图片则会在对应的加载回调里面更新请求时间及版本
                                    JSONObject jaurl = result.optJSONObject("imageUrl");
                                    // With no imageUrl object nothing is recorded, so the next
                                    // call requests again regardless of the six-hour check.
                                    if (jaurl != null) {
                                        String url = "";
                                        // Picks the URL key matching the splash type; unknown
                                        // types use "l".
                                        switch (splashType) {
                                            case 0:
                                            default:
                                                url = jaurl.optString("l");
                                                break;
                                            case 1:
                                                url = jaurl.optString("xl");
                                                break;
                                            case 2:
                                                url = jaurl.optString("xxl");
                                                break;
                                        }
                                        if (TextUtils.isEmpty(url)) {
                                            // 这里只要是请求成功就记录一次
                                            prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                                            return;
                                        }
                                        // 加载远程图片,进行保存
                                        final RequestBuilder<File> builder = Glide.with(Evernote.getAppContext()).downloadOnly();
                                        builder.load(url);
                                        builder.listener(new SplashSaveListener(SplashModel.this,result));
                                        builder.submit();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        }
    }
}
