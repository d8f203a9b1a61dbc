/*
 * Drives WeChat sign-in and related account calls for the landing screens, as a presenter built on
 * SmsPresenterImpl. Each server call is a Callable wrapped in a Single; the instance methods run
 * it on the IO scheduler and deliver the result on the main thread. Every request body gets a
 * reqAuth block and a signature from addSignature, which builds the signed text in the static
 * signatureBuffer. verifyWechatAuth stores the server's sessionId in a static field that
 * startWechatCreateAccount later sends on, so verification has to come first. pollQrcodeStatus
 * polls the QR login status and reschedules itself on errors, while checkPhoneRegistration turns
 * an identity lookup into a sign-up step or a host dialog.
 */
package com.obnevio.evertask.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.RequiresApi;

import app.account2.IdentityType;
import app.account2.ItemPayload;
import app.account2.LoginStatus;
import app.account2.UserStatus;
import app.account2.UserStoreClient;
import app.reset.IdentityCallback;
import app.reset.IdentityLookup;
import app.reset.SmsPresenterImpl;

import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker2;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.landing.BobLandingFragment;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.WechatCreateWithMobileFragment;
import com.evernote.ui.landing.WechatQrcodeActivity;
import com.evernote.util.Base64Util;
import com.evernote.util.Global2;
import com.evernote.util.JsonRequestHelper;
import com.evernote.util.PasswordResetUtils;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.login.LoginWechatCreateAccountActivity;
import com.obnevio.oldEverTask.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import app.account.User;
import logging.Logger2;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SMS view comes from the WeChat mobile fragment. That fragment's host activity is cast to
 * LandingActivity in checkPhoneRegistration, so that method needs a non-null fragment hosted by a
 * LandingActivity.
 */
public class WechatLoginHandler extends SmsPresenterImpl {
    static final Logger2 LOGGER = Logger2.forClass(WechatLoginHandler.class);
    static final Logger2 LOG = LOGGER;
    /**
     * Shared scratch buffer for the signed text. addSignature replaces it before each signing
     * pass, and appendSortedParams and appendSignKeyValue only append to it, so they must not run
     * before addSignature has set it.
     */
    static StringBuffer signatureBuffer;
    /**
     * Set from content.sessionId when verifyWechatAuth gets code 200 or 202. It stays null until
     * then, and startWechatCreateAccount sends whatever value it holds.
     */
    static String sessionId;
    WechatCreateWithMobileFragment fragment;
    IdentityLookup loginHelper;
    /**
     * Set through setQrcodeActivity. While it is null, a 404 during QR polling restarts nothing.
     */
    WechatQrcodeActivity qrcodeActivity;
    public static final int NO_FLAGS = 0;
    /**
     * Supplies the per-request nonce, an int in the range 0 to 999999.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public WechatLoginHandler(WechatCreateWithMobileFragment f) {
        // Passes null to the parent when no fragment is given, so f.getSmsView() is never called
        // on null.
        super(f == null ? null : f.getSmsView());
        fragment = f;
        loginHelper = new IdentityLookup();
    }

    /**
     * The returned Single is cold, so nothing is sent until someone subscribes. No scheduler is
     * set here, so the request runs on the subscriber's thread unless the caller adds subscribeOn.
     */
    public static Single<JSONObject> checkBindStatus(String authToken) throws Exception {
        CheckBindStatusCallable task = new CheckBindStatusCallable(authToken, null);
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(task));
    }

    /**
     * Same as checkBindStatus, but adds a platform field to the request when platform is
     * non-empty.
     */
    public static Single<JSONObject> checkBindStatusOnPlatform(String authToken, String platform) throws Exception {
        CheckBindStatusCallable task = new CheckBindStatusCallable(authToken, platform);
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(task));
    }

    /**
     * Runs UnbindUserCallable on the IO scheduler and hands its JSONObject to the callback on the
     * main thread. An error never reaches the callback: Functions.ON_ERROR_MISSING sends it to
     * RxJavaPlugins.onError.
     */
    public void loadUserInfo(String channelId, final WeChatUnbindCallback callback) {
        UnbindUserCallable task = new UnbindUserCallable(this, channelId);
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(task))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    callback.onResponse((JSONObject) info);
                }, Functions.ON_ERROR_MISSING);
    }

    /**
     * Builds the base URL from the scheme plus the logged-in account's service host, or plus the
     * bootstrap host when no one is logged in. Every endpoint path in this class is appended to
     * this value.
     */
    public static String getServiceUrl() {
        String serviceUrl;
        if (Global2.accountManager().getAccount().isLoggedIn()) {
            serviceUrl = EvernoteService.getUrlScheme() + Global2.accountManager().getAccount().getInfo().getServiceHost();
        } else {
            serviceUrl = EvernoteService.getUrlScheme() + BootstrapManager.getInstance().getServiceHost();
        }

        return serviceUrl;
    }

    /**
     * Posts the auth token, plus the platform when present, to the bind-status endpoint and
     * returns the parsed JSON reply.
     */
    private static class CheckBindStatusCallable implements Callable {
        final String authToken;
        final String platform;

        CheckBindStatusCallable(String authToken, String platform) {
            this.authToken = authToken;
            this.platform = platform;
        }

        @Override
        public Object call() throws Exception {
            Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(getServiceUrl() + "/third/auth/v1/checkBindStatusByAuthToken");

            JSONObject param = new JSONObject();
            param.put("authToken", authToken);
            // A null or empty platform is left out of the body entirely, so it is not signed
            // either.
            if (!TextUtils.isEmpty(platform)) {
                param.put("platform", platform);
            }
            // Signing has to come after every business field is added, because the signature
            // covers only the keys present at this moment.
            addSignature(param);

            builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString()));
            JSONObject res;
            try {
                Request request = builder.build();
                res = JsonRequestHelper.requestForJSON(request);
            } catch (Exception e) {
                LOG.error("verify wechat code get exception:" + e.getMessage(), null);
                res = new JSONObject();
            }

            return res;
        }
    }

    /**
     * Writes one lowercased name followed by "=". A nested key is prefixed with its parent key
     * only, so path "reqAuth" and key "deviceId" give "reqauth.deviceid=".
     */
    private static void appendSignKeyValue(String path, String key) {
        if (TextUtils.isEmpty(path)) {
            signatureBuffer.append(key.toLowerCase() + "=");
        } else {
            signatureBuffer.append(path.toLowerCase() + "." + key.toLowerCase() + "=");
        }
    }

    /**
     * Mutates obj by adding a reqAuth object that holds the device description, a nonce and a
     * credential. The credential is the Base64 of "consumerKey:consumerSecret" with surrounding
     * whitespace trimmed. The hex digest of the signed text is then stored as reqAuth.signature.
     */
    public static void addSignature(JSONObject obj) throws JSONException {

        JSONObject reqAuth = new JSONObject();
        NetworkUtils.getDeviceId();
        reqAuth.put("deviceId", "");
        String desc = NetworkUtils.getDeviceDescription();
        reqAuth.put("deviceDesc", desc);
        // A fresh random nonce for each call gives the same business parameters a different signed
        // text and signature each time.
        int nounce = NONCE_RANDOM.nextInt(1000 * 1000);
        reqAuth.put("nonce", nounce);
        reqAuth.put("credential", Base64Util.encode(EvernoteSession.getConsumerKey() + ":" + EvernoteSession.getConsumerSecret())
                .trim());

        obj.put("reqAuth", reqAuth);

        // the signature covers all keys sorted by name, with the credential expanded to consumer key and secret
        signatureBuffer = new StringBuffer();
        appendSortedParams(obj, null);

        // The signature is put into reqAuth only after hashing, so it is never part of its own
        // signed text. For a body {authToken:"t"} the hashed text is "authtoken=t" followed by
        // "reqauth.consumerkey=K", "reqauth.consumersecret=S", "reqauth.devicedesc=D",
        // "reqauth.deviceid=" and "reqauth.nonce=N", joined with no separators.
        reqAuth.put("signature", NoteStoreClientFactory.bytesToHex(NoteStoreClientFactory.hash(signatureBuffer.toString())));

    }

    /**
     * Writes the keys of obj to signatureBuffer in sorted order. It recurses into nested
     * JSONObjects, and the credential key becomes two pseudo-keys whose values are read from
     * EvernoteSession.
     */
    private static void appendSortedParams(JSONObject obj, String path) {
        Iterator keys = obj.keys();
        // Plain String.compareTo order, which is case-sensitive. Sorting uses the original key
        // case, so "Zeta" comes before "alpha" even though both are printed in lowercase.
        Comparator keyCompare = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return ((String) lhs).compareTo((String) rhs);
            }
        };
        List<String> keyList = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            // The credential's own Base64 value is never appended. Only the raw consumer key and
            // secret under their own names end up in the signed text.
            if (key.equals("credential")) {
                keyList.add("consumerKey");
                keyList.add("consumerSecret");
            } else {
                keyList.add(key);
            }
        }
        Collections.sort(keyList, keyCompare);

        for (int i = 0; i < keyList.size(); i++) {
            String validKey = keyList.get(i);
            if (validKey.equals("consumerKey")) {
                appendSignKeyValue(path, validKey);
                signatureBuffer.append(EvernoteSession.getConsumerKey());
            } else if (validKey.equals("consumerSecret")) {
                appendSignKeyValue(path, validKey);
                signatureBuffer.append(EvernoteSession.getConsumerSecret());
            } else {
                Object value = obj.opt(validKey);
                if (value instanceof JSONObject) {
                    // A nested object writes no entry for its own key, only for its leaves. The
                    // recursion passes validKey as the new path, so a leaf two levels down is
                    // named after its direct parent alone.
                    appendSortedParams((JSONObject) value, validKey);
                } else {
                    appendSignKeyValue(path, validKey);
                    // A value is appended with its string form and no separator before the next
                    // pair.
                    signatureBuffer.append(value);
                }
            }
        }

    }

    /**
     * Runs BindUserCallable with the given auth token on the IO scheduler and passes the JSON
     * result to the callback on the main thread. Errors go to RxJavaPlugins.onError, not to the
     * callback.
     */
    public void fetchLoginInfo(final String authToken, final WeChatUnbindCallback callback) {
        BindUserCallable task = new BindUserCallable(this, authToken);
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(task))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accountStatus -> {
                    callback.onResponse((JSONObject) accountStatus);
                }, Functions.ON_ERROR_MISSING);
    }

    /**
     * Runs the same LoginStatusCallable that QR polling uses, but once and with no delay.
     */
    public void fetchAccountStatus(WeChatUnbindCallback callback) {
        LoginStatusCallable task = new LoginStatusCallable(this);
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(task))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accountStatus -> {
                    callback.onResponse((JSONObject) accountStatus);
                }, Functions.ON_ERROR_MISSING);
    }

    /**
     * Starts the create-account screen with request code 1027, passing the sessionId saved by the
     * last verifyWechatAuth reply of code 200 or 202, or null if there was none.
     */
    public void startWechatCreateAccount(Activity activity) {
        String sessionId = WechatLoginHandler.sessionId;
        Intent intent = new Intent(activity, LoginWechatCreateAccountActivity.class);
        intent.putExtra("sessionId", sessionId);
        activity.startActivityForResult(intent, 1027);
    }

    /**
     * Turns a successful QR poll reply into a user record by calling the user store with
     * content.authToken. The host comes from getServiceUrl(), or from the bootstrap service host when that
     * is empty.
     */
    private static class FetchLoginResultCallable implements Callable {
        final JSONObject responseJson;

        FetchLoginResultCallable(WechatLoginHandler presenter, JSONObject obj) {
            responseJson = obj;
        }

        @Override
        public Object call() throws Exception {
            // This expects the 200 reply to carry a content object. Without one the call throws,
            // and the error reaches the logging handler given in pollQrcodeStatus.
            JSONObject content = responseJson.optJSONObject("content");
            String authToken = content.optString("authToken");
            String url = getServiceUrl();
            User data = null;
            if (TextUtils.isEmpty(url)) {
                url = BootstrapManager.getInstance().getServiceHost();
            }
            File userStoreFolder;
            try {
                // If the storage root cannot be read, a null folder is passed on to
                // createUserStoreClient.
                userStoreFolder = new File(Global2.file().getStorageRoot());
            } catch (Exception e) {
                LOG.error("BaseSession::error" + e.toString(), null);
                userStoreFolder = null;
            }
            UserStoreClient client = null;
            try {
                client = NoteStoreClientFactory.createUserStoreClient(url, userStoreFolder);
            } catch (TTransportException e) {
                e.printStackTrace();
            }

            try {
                // A TTransportException above leaves client null, so this line throws a
                // NullPointerException that none of the catches below handle. The API exceptions
                // that are caught are printed and leave data null. RxJava's fromCallable treats a
                // null return as an error as well, so either way the logging error handler runs.
                data = client.getUser(authToken);
            } catch (EvernoteApiException e) {
                e.printStackTrace();
            } catch (EdamUserException e) {
                e.printStackTrace();
            } catch (ClaimAlreadyLinkedException e) {
                e.printStackTrace();
            } catch (TException e) {
                e.printStackTrace();
            }
            return data;
        }
    }

    /**
     * Subscriber for FetchLoginResultCallable. It only casts the emitted value to User, which
     * fails with a ClassCastException for any other type.
     */
    private static class LoginResultConsumer implements Consumer {
        LoginResultConsumer(WechatLoginHandler presenter) {
// 初始化留空，无需实现
        }

        @Override
        public void accept(Object d) throws Exception {
            User userInstance = (User) d;
        }
    }

    /**
     * Posts the WeChat verification code and the channel id, signed, to the verify endpoint. A
     * failed request yields an empty JSONObject, which verifyWechatAuth reads as code 0 and
     * reports through onFailure.
     */
    private static class VerifyWechatAuthCallable implements Callable {
        final String verificationCode;

        VerifyWechatAuthCallable(String verificationCode) {
            this.verificationCode = verificationCode;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.O)
        public Object call() throws Exception {
            Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(getServiceUrl() + "/third/auth/v1/verifyWechatAuth");

            JSONObject param = new JSONObject();
            param.put("verificationCode", verificationCode);
            param.put("channelId", "YOUR_WECHAT_APP_ID");

            addSignature(param);

            builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString()));

            JSONObject res;
            try {
                Request request = builder.build();
                res = JsonRequestHelper.requestForJSON(request);
            } catch (Exception e) {
                LOG.error("verify wechat code get exception:" + e.getMessage(), null);
                res = new JSONObject();
            }

            return res;
        }
    }

    /**
     * Returns false only for an empty or null username. True means a lookup was started, not that
     * the phone is registered; the result is handled asynchronously in the callback below.
     */
    public boolean checkPhoneRegistration(final String username, final Context context) {
        // The double negation cancels out, so this branch runs exactly when TextUtils.isEmpty is
        // true.
        if (!!TextUtils.isEmpty(username)) {
            ((LandingActivity) fragment.getHostActivity()).showLoginError(this.fragment.getString(R.string.landing_not_found_mobile_phone));
            return false;
        }
        // The dialog cannot be cancelled by the user. Only the lookup callback dismisses it.
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.processing));
        progress.setIndeterminate(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.show();
        this.loginHelper.lookupIdentity(username, new IdentityCallback() {
            @Override
            public void onIdentityResult(UserStatus status) {
                try {
                    // Dismissal can throw if the dialog's window is already gone, and catching it
                    // lets the result still be handled.
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed lookup comes as a null status.
                if (status == null) {
                    ((LandingActivity) WechatLoginHandler.this.fragment.getHostActivity()).hideGenericProgressDialog();
                    return;
                }

                // 1: sign up, 2: invalid number, 3/4/7: existing phone, email or username account,
                // 5: number used for 2FA, 6: username and phone conflict
                LoginStatus loginStatus = status.getLoginStatus();
                // Defaults to 2, the invalid-number error. That covers any login status other than
                // NOT_FOUND or PASSWORD, a NOT_FOUND that matches neither phone check, and a
                // PASSWORD identity of some other type.
                int action = 2;
                if (loginStatus.equals(LoginStatus.NOT_FOUND)) {
                    if (PasswordResetUtils.INSTANCE.isPhoneNotFound(status)) {
                        action = 1;
                    } else if (PasswordResetUtils.INSTANCE.isPhoneNotFoundTwoFactorInUse(status)) {
                        action = 5;
                    }
                } else if (loginStatus.equals(LoginStatus.PASSWORD)) {
                    // Example: a PASSWORD status for which isPhoneNotFound is true skips the
                    // identity-type checks and gives action 6.
                    if (!PasswordResetUtils.INSTANCE.isPhoneNotFound(status) && !PasswordResetUtils.INSTANCE.isPhoneNotFoundTwoFactorInUse(status)) {
                        if (status.getIdentityInfo() != null && status.getIdentityInfo().getIdentity() != null
                                && status.getIdentityInfo().getIdentity().getType() == IdentityType.PHONE_NUMBER) {
                            action = 3;
                        } else if (status.getIdentityInfo() != null && status.getIdentityInfo().getIdentity() != null
                                && status.getIdentityInfo().getIdentity().getType() == IdentityType.EMAIL) {
                            action = 4;
                        } else if (status.getIdentityInfo() != null && status.getIdentityInfo().getIdentity() != null
                                && status.getIdentityInfo().getIdentity().getType() == IdentityType.USERNAME) {
                            action = 7;
                        }
                    } else {
                        action = 6;
                    }
                }
                // Actions 4 and 7 share dialog 985. Actions 2, 5 and 6 also record a tracking
                // event.
                switch (action) {
                    case 1:
                        WechatLoginHandler.this.fragment.signUpWithPhone();
                        break;
                    case 2:
                        ((LandingActivity) WechatLoginHandler.this.fragment.getHostActivity()).showLoginError(WechatLoginHandler.this.fragment.getString(R.string.landing_not_found_mobile_phone));
                        Tracker2.trackEvent("account_signup", "show_wechat_signup_dialog", "invalid_phone_number", null);
                        break;
                    case 3:
                        WechatLoginHandler.this.fragment.getHostActivity().betterShowDialog(984);
                        break;
                    case 4:
                    case 7:
                        WechatLoginHandler.this.fragment.getHostActivity().betterShowDialog(985);
                        break;

                    case 5:
                        WechatLoginHandler.this.fragment.getHostActivity().betterShowDialog(986);
                        Tracker2.trackEvent("account_signup", "show_wechat_signup_dialog", "used_as_2fa", null);
                        break;

                    case 6:
                        WechatLoginHandler.this.fragment.getHostActivity().betterShowDialog(987);
                        Tracker2.trackEvent("account_signup", "show_wechat_signup_dialog", "username_phone_conflict", null);
                        break;
                    default:
                        break;
                }
                ((LandingActivity) WechatLoginHandler.this.fragment.getHostActivity()).hideGenericProgressDialog();
            }
        });
        return true;
    }

    /**
     * ctx must be a BobLandingFragment, because the cast here fails otherwise. When WeChat is
     * missing, the user gets a toast whose wording depends on whether the landing context is the
     * preference screen.
     */
    public void sendWechatAuthRequest(WxApiProvider ctx) {
        BobLandingFragment fragment = (BobLandingFragment) ctx;
        ProgressHost landingFragment = fragment.getLandingActivity();
        IWXAPI iwxapi = WechatApiHelper.getWxApi();

        final Context act = landingFragment.getContext();
        final boolean isWXInstalled = WechatApiHelper.isWechatInstalled(iwxapi, act);
        if (!isWXInstalled) {
            if (act instanceof EvernotePreferenceActivity) {
                ToastUtils.showResourceAtGravity(R.string.wechat_not_installed_account_preference,
                        1/*Toast.LENGTH_LONG*/,
                        Gravity.NO_GRAVITY);
            } else {
                ToastUtils.showResourceAtGravity(R.string.wechat_please_install,
                        1/*Toast.LENGTH_LONG*/,
                        Gravity.NO_GRAVITY);
            }
        }

        if (isWXInstalled) {
            SendAuth.Req req = new SendAuth.Req();
            // WeChat's SDK returns the state string unchanged in its auth response.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_app";
            WechatApiHelper.getWxApi().sendReq(req);

        }

        // The progress indicator is hidden whether or not the auth request was sent.
        fragment.getLandingActivity().hideProgress();
    }

    public void setQrcodeActivity(WechatQrcodeActivity activity) {
        qrcodeActivity = activity;
    }

    /**
     * Code 200 or 202 saves content.sessionId, then calls onSuccess or onNeedRegister; 404 is
     * tracked as an expired session. Any other code, including 0 from a failed request, calls
     * onFailure, but only while the callback still has a context.
     */
    public void verifyWechatAuth(final WechatLoginCallback callback, String verificationCode) {
        try {
            VerifyWechatAuthCallable task = new VerifyWechatAuthCallable(verificationCode);
            RxJavaPlugins.onAssembly(new SingleFromCallable<>(task))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(d -> {

                        JSONObject res = (JSONObject) d;

                        int code = res.optInt("code");
                        if (code == 200) {
                            WechatLoginHandler.sessionId = res.optJSONObject("content").optString("sessionId");
                            callback.onSuccess(res);
                        } else if (code == 202) {
                            WechatLoginHandler.sessionId = res.optJSONObject("content").optString("sessionId");
                            callback.onNeedRegister();
                        } else {
                            if (code == 404) {
                                Tracker2.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                            }
                            if (callback.getContext() != null) {
                                callback.onFailure(callback.getContext().getString(R.string.wechat_operation_fail));
                            }
                        }
                    }, Functions.ON_ERROR_MISSING);

        } catch (Exception e) {
            if (callback.getContext() != null) {
                callback.onFailure(callback.getContext().getString(R.string.wechat_operation_fail));
            }
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh poll with the same callback, so each retry again waits for its own 2-second
     * delay.
     */
    static class QrcodePollRetryRunnable implements Runnable {
        final WechatLoginHandler presenter;
        final WechatQrcodeActivity.WechatLoginCallback callback;

        QrcodePollRetryRunnable(WechatLoginHandler loginHandler, WechatQrcodeActivity.WechatLoginCallback loginCallback) {
            presenter = loginHandler;
            callback = loginCallback;
        }

        @Override
        public void run() {
            presenter.pollQrcodeStatus(callback);
        }
    }

    /**
     * The status request runs at once on the IO scheduler, and its reply is held back 2 seconds
     * before being handled on the main thread. Code 200 starts the user fetch in the background
     * and calls onResult with the auth token without waiting for that fetch. Code 201 ends this
     * round without scheduling another poll.
     */
    public void pollQrcodeStatus(final WechatQrcodeActivity.WechatLoginCallback callback) {
        LoginStatusCallable node = new LoginStatusCallable(this);
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(node))
                .subscribeOn(Schedulers.io())
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(d -> {

                    JSONObject res = (JSONObject) d;

                    int code = res.optInt("code");
                    switch (code) {
                        case 200:
                            //success
                            FetchLoginResultCallable task = new FetchLoginResultCallable(this, res);
                            RxJavaPlugins.onAssembly(new SingleFromCallable<>(task))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new LoginResultConsumer(this), e -> LOG.error("fetch login result get exception:" + e, null));
                            String authToken = res.optJSONObject("content").optString("authToken");
                            callback.onResult(authToken);
                            break;
                        case 201:
                            break;
                        case 404://session is timeout
                            if (this.qrcodeActivity != null) {
                                this.qrcodeActivity.startWechatLogin();
                            }
                            break;
                        case 401:
                        default:
                            //因错误产生轮询重试
                            new Handler().postDelayed(new QrcodePollRetryRunnable(this, callback), 5000);
                            break;
                        // Although it is written after default, 202 is still matched by its own
                        // label, so a cancel never triggers a retry.
                        case 202:
                            if (callback != null) {
                                callback.onCancel();
                            }
                            break;
                    }
                }, Functions.ON_ERROR_MISSING);
    }
}
