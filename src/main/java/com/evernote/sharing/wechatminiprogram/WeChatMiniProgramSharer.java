/*
 * Shares a note to WeChat as a mini-program card. share checks that WeChat is present and calls
 * requestPreShare, which shows a progress dialog and posts the note's identifiers to the account's
 * service. handlePreShareResponse then sends the card at once, loads its picture through
 * ShareThumbnailTarget, or, for status 6, schedules RetryShareRunnable every 5 seconds for up to
 * 60 seconds. Failures and server messages end as toasts. shareWhenPhoneBound separately runs a
 * callback when the account has a phone identity, and release cancels pending requests and
 * retries.
 */
package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.http.UserAgentInterceptor;
import httpcallback.HttpCallback2;
import httpclient.HttpClient;
import net.jalvovia.HttpRequest2;
import com.bumptech.glide.Glide;
import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountInfo3;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.Global2;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.oldEverTask.R;

import io.reactivex.internal.operators.single.SingleJust;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

public class WeChatMiniProgramSharer {

    protected static final logging.Logger2 logger = new logging.Logger2(WeChatMiniProgramSharer.class.getSimpleName(), null);
    /**
     * Cast to Activity throughout, so it must be one; null and destroyed checks guard most UI
     * work.
     */
    Context context;
    /**
     * Created on the first status-6 reply and set to null by release; RetryShareRunnable reads its
     * activity reference.
     */
    WeakActivityHandler handler;
    private String noteGuid;
    private IWXAPI wxApi;
    /**
     * Built on the first requestPreShare and reused; whether it is showing also decides whether
     * HTTP callbacks still act.
     */
    private ProgressDialog progressDialog;
    private boolean businessNote = false;
    private String noteStoreUrl;
    /**
     * Time of the first status-6 reply in the current share, or 0 before one arrives; share resets
     * it so each share gets a fresh 60-second window, while retries keep it.
     */
    private long retryStartTime = 0;

    /**
     * Fully qualified exception class names, matched against the error text of failed requests.
     */
    private static final String socketTimeoutName = SocketTimeoutException.class.getName();

    private static final String unknownHostName = UnknownHostException.class.getName();

    /**
     * An empty or null noteStoreUrl is replaced by the current account's note store URL.
     */
    public WeChatMiniProgramSharer(Context context, String noteGuid, boolean businessFlag, String noteStoreUrl) {
        this.context = context;
        this.noteGuid = noteGuid;
        this.businessNote = businessFlag;
        this.noteStoreUrl = TextUtils.isEmpty(noteStoreUrl) ? Global2.accountManager().getAccount().getInfo().getNoteStoreUrl() : noteStoreUrl;
    }

    public void release() {
        // Cancels requests registered under this object or tagged with this class and drops
        // pending retries so they cannot fire after release.
        HttpClient.getInstance().cancel(this);
        HttpClient.getInstance().cancel(WeChatMiniProgramSharer.class);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Does nothing off the main thread, since the dialog belongs to the UI thread; any exception
     * from dismissing is only logged.
     */
    final void dismissProgress() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            logger.error(e, null);
        }
    }

    /**
     * Decodes the bundled default image and re-encodes it as PNG bytes; unlike a loaded picture,
     * it is not checked against the 128 KB limit.
     */
    final byte[] loadDefaultThumbnail() {
        Bitmap thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_wechatminiprogram_default);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Sends the pre-share request for this note; it serves both the first attempt and every
     * status-6 retry, so it leaves retryStartTime alone.
     */
    final void requestPreShare() {
        // Without a note GUID no request is made, and the user sees the network-error text.
        if (StringUtils.isEmpty(this.noteGuid)) {
            this.showError("FAILED: NoteGuid is null", context.getResources().getString(R.string.net_error));
            return;
        }

        // The dialog appears only for a live activity. It cannot be dismissed by an outside tap,
        // and a back-press cancel runs CancelRequestListener, which cancels this request.
        if (this.context != null && !((Activity)context).isDestroyed()) {
            try {
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialog(this.context);
                    this.progressDialog.setMessage(this.context.getString(R.string.processing));
                    this.progressDialog.setIndeterminate(true);
                    this.progressDialog.setCanceledOnTouchOutside(false);
                    this.progressDialog.setOnCancelListener(new CancelRequestListener(this));
                }

                // A dialog already showing from an earlier attempt is left as it is.
                if (!this.progressDialog.isShowing()) {
                    this.progressDialog.show();
                }
            } catch (Exception e) {
                logger.error(e, null);
            }
        }

        // If the session or token cannot be obtained, the exception is swallowed and an empty
        // token is sent.
        String authToken = "";

        try {
            authToken = EvernoteService.getSession2(context, Global2.accountManager().getAccount().getInfo()).getAuthenticationToken();
        } catch (Exception e) {
        }

        HttpRequest2 request = HttpClient.getInstance().post();
        request.url(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/share/note/v1/preShare");
        request.addParam("authToken", authToken);
        request.addParam("noteGuid", this.noteGuid);
        request.addParam("userAgent", UserAgentInterceptor.defaultUserAgent());
        NetworkUtils.getDeviceId();
        request.addParam("deviceId", "");
        request.addParam("businessNoteFlag", businessNote ? "1" : "0");
        request.addParam("noteStoreUrl", this.noteStoreUrl);
        // The class tag lets CancelRequestListener and release cancel this request without holding
        // the request object.
        request.tag(WeChatMiniProgramSharer.class);

        request.enqueue(new HttpCallback2() {

            @Override
            public void onFailure(int statusCode, String error) {
                // Replies that arrive after the dialog was dismissed, for example after a cancel,
                // are ignored.
                if (progressDialog != null && progressDialog.isShowing()) {

                    // A timeout shows the processing text, and an unknown host with status 0 shows
                    // the network-error text. Anything else shows the generic failure through
                    // reportFailure, logging the raw error.
                    if (200 != statusCode && !StringUtils.isEmpty(error) && error.contains(socketTimeoutName)) {
                        showError(error, context.getResources().getString(R.string.processing_loading));
                    } else if (0 == statusCode && !StringUtils.isEmpty(error) && error.contains(getUnknownHostName())) {
                        showError(error, context.getResources().getString(R.string.net_error));
                    } else {
                        WeChatMiniProgramSharer.reportFailure(WeChatMiniProgramSharer.this, error);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, String result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    Gson gson = new Gson();
                    // Primitives.wrap returns a non-primitive class unchanged, so this is a plain
                    // cast; Gson gives null for empty input, which handlePreShareResponse reports
                    // as a failure.
                    WeChatMiniProgramPreShareBean response = (WeChatMiniProgramPreShareBean) Primitives.wrap(WeChatMiniProgramPreShareBean.class).cast(gson.fromJson(result, WeChatMiniProgramPreShareBean.class));

                    handlePreShareResponse(WeChatMiniProgramSharer.this, response);
                }
            }
        });
    }

    /**
     * Acts on the reply by status: 1 sends the card, 6 waits and retries, and any other status
     * shows the server's message. It returns without doing anything once the activity is gone.
     */
    static void handlePreShareResponse(final WeChatMiniProgramSharer sharer, WeChatMiniProgramPreShareBean response) {

        if (sharer.context == null || ((Activity)sharer.context).isDestroyed()) {
            return;
        }

        // An empty message makes showError show the generic failure text.
        if (response == null || response.content == null) {
            sharer.showError("response is null", "");
            return;
        }

        int statusCode = response.content.status;

        if (statusCode == 1) {

            // With no picture URL the default thumbnail is sent at once; otherwise the dialog
            // stays up until ShareThumbnailTarget finishes.
            if (StringUtils.isEmpty(response.content.sharePic)) {
                sharer.dismissProgress();
                sharer.sendToWeChat(response, sharer.loadDefaultThumbnail());
                return;
            }

            Glide.with(sharer.context).load(response.content.sharePic).into(new ShareThumbnailTarget(sharer, response));
        } else {

            // 状态6时每5秒重新请求一次，最多60秒
            if (statusCode == 6) {

                // Only the first status-6 reply of a share sets the start, so the 60 seconds count
                // from it and not from each retry.
                if (sharer.retryStartTime == 0) {
                    sharer.retryStartTime = System.currentTimeMillis();
                }

                // With the start at 0, replies up to exactly 60000 ms later each schedule another
                // request 5 seconds out; a reply at 60001 ms ends the wait with the server's
                // message.
                if (System.currentTimeMillis() - sharer.retryStartTime <= 60 * 1000) {

                    // The handler binds to the looper of the thread that creates it and holds the
                    // activity only weakly.
                    if (sharer.handler == null) {
                        sharer.handler = new WeakActivityHandler((Activity) sharer.context);
                    }

                    sharer.handler.postDelayed(new RetryShareRunnable(sharer), 5 * 1000);

                } else {

                    // showResponseMessage closes the dialog only on its fallback path, so it is
                    // closed here afterwards.
                    sharer.showResponseMessage(response, "");
                    sharer.dismissProgress();
                }

                return;
            }

            // Any status other than 1 or 6 ends the share here, with the server's message and no
            // retry.
            sharer.showResponseMessage(response, "");
            sharer.dismissProgress();
        }
    }

    /**
     * Builds the mini-program card and sends it to a WeChat chat; response.content is read without
     * a check, so callers must have verified it.
     */
    final void sendToWeChat(WeChatMiniProgramPreShareBean response, byte[] thumbData) {

        if (response == null) {
            ToastUtils.showText(this.context.getResources().getString(R.string.share_wechat_miniprogram_failed), Toast.LENGTH_LONG);
            return;
        }

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = response.content.webPageUrl; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = response.content.miniProgramType;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = response.content.miniAppId;     // 小程序原始id
        miniProgramObj.path = response.content.sharePath;            // 小程序页面路径



        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = response.content.title;                    // 小程序消息title
        msg.description = response.content.description;               // 小程序消息desc
        msg.thumbData = thumbData;                      // 小程序消息封面图片

        // The transaction string is fixed, so every share sent from here carries the same
        // identifier.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "yxbj_wechat_mini_program_share_transaction";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话

        // A new API object is made for each send, separate from the wxApi field.
        IWXAPI api = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID");

        api.sendReq(req);
    }

    /**
     * errCode is only logged; error is what the user sees, and an empty one becomes the generic
     * failure text. The toast appears only while the activity is alive.
     */
    private void showError(String errCode, String error) {
        try {
            this.dismissProgress();
            logger.error("FAILED: StatusCode is  " + errCode, null);
        } catch (Exception e) {
            logger.error(e, null);
        }

        if (this.context != null && !((Activity)context).isDestroyed()) {
            if (StringUtils.isEmpty(error)) {
                error = this.context.getResources().getString(R.string.share_wechat_miniprogram_failed);
            }

            ToastUtils.showText(error, Toast.LENGTH_LONG);
        }
    }

    /**
     * Shows the reply's Chinese message for a Chinese locale and its English message otherwise. If
     * the chosen one is missing, showError runs with defErrorMsg, which both callers pass empty,
     * so the generic text is shown and the dialog dismissed.
     */
    private void showResponseMessage(WeChatMiniProgramPreShareBean response, String defErrorMsg) {

        String msg = "";
        final String errMsg = "response.content.message is null";
        final String errEnMsg = "response.content.enMessage is null";

        if (ChinaNetworkUtil.isChineseLocale(context.getResources().getConfiguration().locale)) {
            if (response != null && response.content != null && !StringUtils.isEmpty(response.content.message)) {
                msg = response.content.message;
                ToastUtils.showText(msg, Toast.LENGTH_LONG);
            } else {
                this.showError(errMsg, defErrorMsg);
            }

        } else {
            if (response != null && response.content != null && !StringUtils.isEmpty(response.content.enMessage)) {
                msg = response.content.enMessage;
                ToastUtils.showText(msg, Toast.LENGTH_LONG);
            } else {
                this.showError(errEnMsg, defErrorMsg);
            }

        }
    }

    static String getUnknownHostName() {
        return unknownHostName;
    }

    /**
     * Runs callback.onComplete on the main thread only when the account has at least one
     * phone-number identity; with no identities, or none of that type, nothing happens, and errors
     * are only logged.
     */
    public void shareWhenPhoneBound(final ShareCallback callback) {
        BootstrapSession.BootstrapResult element = BootstrapManager.getInstance().getBootstrapWrapper();
        io.reactivex.Single result;
        // A cached bootstrap result is used directly; otherwise it is fetched on the io scheduler,
        // and a null first element of the returned pair becomes a NullPointerException error.
        if (element != null) {
            result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleJust<>(element));
        } else {
            Context ctx = Evernote.getAppContext();
            result = EvernoteService.getBootstrapInfo(ctx, null, null)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(new io.reactivex.functions.Function() {
                        @Override
                        public Object apply(Object bootstrapPair) throws Exception {

                            BootstrapSession.BootstrapResult bootstrapResult = (BootstrapSession.BootstrapResult) ((kotlin.Pair) bootstrapPair).getFirst();
                            return bootstrapResult != null ? io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleJust<>(bootstrapResult)) : io.reactivex.Single.error(new NullPointerException());
                        }
                    });
        }
        result.flatMap(new io.reactivex.functions.Function() {
                           @Override
                           public Object apply(Object value) throws Exception {
                               BootstrapSession.BootstrapResult bootstrapResult = (BootstrapSession.BootstrapResult) value;
                               io.reactivex.Single single = null;
                               // The business user's email is checked when the info is an
                               // AccountInfo3 with a non-empty one; otherwise the account email is
                               // checked.
                               AccountInfo2 info = Global2.accountManager().getAccount().getInfo();
                               // The work email is the business user's email, kept by the account's own info.
                               String workEmail = info instanceof AccountInfo3 ? ((AccountInfo3) info).getBusinessUserEmail() : null;

                               if (!TextUtils.isEmpty(workEmail)) {
                                   single = bootstrapResult.checkEmailExists(workEmail);
                               } else {
                                   String evernoteEmail = Global2.accountManager().getAccount().getInfo().getEmail();
                                   if (!TextUtils.isEmpty(evernoteEmail)) {
                                       single = bootstrapResult.checkEmailExists(evernoteEmail);
                                   }
                               }
                               // If neither email is set this is null, which RxJava 2 turns into
                               // an error passed to the error consumer.
                               return single;
                           }
                       }

        ).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                app.account2.UserStatus userStatus = (app.account2.UserStatus) value;

                if (userStatus == null || userStatus.getIdentityInfo() == null || userStatus.getIdentityInfo().getIdentities() == null
                        || userStatus.getIdentityInfo().getIdentities().size() <= 0) {
                    return;
                }
                // For example, three identities of which two are PHONE_NUMBER give phones = 2, and
                // the callback runs once.
                int phones = 0;
                for (int i = 0; i < userStatus.getIdentityInfo().getIdentities().size(); i++) {
                    if (((app.account2.Identity) userStatus.getIdentityInfo().getIdentities().get(i)).getType() == app.account2.IdentityType.PHONE_NUMBER) {
                        phones++;
                    }
                }

                if (phones != 0) {
                    callback.onComplete();
                }
            }
        }, new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object error) throws Exception {
                logger.error("shareWhenPhoneBound failed: " + error, null);
            }
        });
    }

    /**
     * Entry point for a user's share: it makes sure WeChat is present, resets the retry window and
     * sends the pre-share request. The click is tracked whether or not WeChat was found.
     */
    public void share() {

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID");
        }

        // When isWXAppInstalled reports false, the installed packages are also searched for
        // com.tencent.mm, ignoring case, before giving up.
        boolean supportWechatShare = wxApi.isWXAppInstalled();
        if (!supportWechatShare) {
            PackageManager pm = this.context.getPackageManager();
            List<PackageInfo> lst = pm.getInstalledPackages(0);
            if (lst != null) {
                for (int i = 0; i < lst.size(); i++) {
                    PackageInfo info = lst.get(i);
                    if ("com.tencent.mm".equalsIgnoreCase(info.packageName)) {
                        supportWechatShare = true;
                        break;
                    }
                }
            }
        }

        if (!supportWechatShare) {
            ToastUtils.showShortResource(R.string.yx_payment_wechat_not_installed);
        } else {
            retryStartTime = 0;
            requestPreShare();
        }

        Tracker2.trackEventWithParams("note_share", "click_note_share_wechat", "", null);
    }

    /**
     * Shows the generic failure text and logs errCode.
     */
    static void reportFailure(final WeChatMiniProgramSharer sharer, String errCode) {
        sharer.showError(errCode, "");
    }

    /**
     * Built with the no-argument constructor, so it posts to the creating thread's looper. The
     * weak reference lets a queued retry learn that the activity is gone without keeping it alive.
     */
    static class WeakActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        WeakActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }
}
