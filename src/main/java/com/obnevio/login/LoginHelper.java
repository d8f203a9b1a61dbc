/*
 * Static helpers for the login screens. createWechatUser posts a WeChat session id to the
 * service's createUser endpoint on an io thread, shows a progress dialog meanwhile, and reports
 * the JSON reply on the main thread through CreateUserCallback. checkIdentityVerified and
 * checkMobileVerified either fall back to email confirmation or fetch the user from the user store
 * in the background, then call VerificationCallback on the main thread. The remaining methods show
 * WeChat failure dialogs, open LoginBindMobileDialog with a given type, or start the embedded
 * phone-management web page for a result.
 */
package com.obnevio.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.EmailConfirmationUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.JsonRequestHelper;
import com.evernote.util.Global2;
import com.obnevio.evertask.wxapi.WechatLoginHandler;
import com.obnevio.oldEverTask.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import io.reactivex.functions.Consumer;

import logging.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import app.props.BuildProperties;
import app.draft.AccountFeatures;

public class LoginHelper {

    /**
     * Shared by the helpers here, for example to log a failed user fetch.
     */
    protected static final Logger2 logger = new Logger2(LoginHelper.class.getSimpleName(), null);

    /**
     * Verification callback
     */
    public interface VerificationCallback {
        /**
         * Called on the main thread once the check passes, or directly when the email-confirmation
         * fallback needs no action.
         */
        public void onVerified();

        public void onUnverified();
    }


    /**
     * Both callback methods can run for one call. onError runs on the io thread if the request
     * throws, and then onSuccess runs on the main thread with an empty object. The progress dialog
     * stays up until the reply arrives.
     */
    public static void createWechatUser(final Activity activity, final String sessionId, final CreateUserCallback callback) {

        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(Evernote.getAppContext().getString(R.string.processing));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Callable<Object> callable = new Callable<Object>() {
            @RequiresApi(api = 26)
            @Override
            public Object call() throws Exception {
                String end;
                end = WechatLoginHandler.getServiceUrl();
                String url = (TextUtils.isEmpty(end) ? "https://app.obnevio.com" : end) + "/third/auth/v1/createUser";
                Request.Builder requestBuilder = JsonRequestHelper.buildAcceptLanguageRequest(url);

                JSONObject params = new JSONObject();
                params.put("sessionId", sessionId);
                // The referral code comes from build properties and is sent beside the session id.
                String referralCode = BuildProperties.getInstance(activity).getReferralCode();
                params.put("referralCode", referralCode);
                // Signing runs after sessionId and referralCode are put, so both are in params
                // when addSignature sees them.
                WechatLoginHandler.addSignature(params);
                // The body is the JSON text of params, sent as a UTF-8 JSON POST.
                requestBuilder.method(
                        "POST",
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
                );
                JSONObject data = null;
                // A failed request calls onError on the io thread, then still emits an empty
                // object, so onSuccess also runs.
                try {
                    data = JsonRequestHelper.requestForJSON(requestBuilder.build());
                } catch (Exception e) {
                    callback.onError(e);
                    data = new JSONObject();
                }
                return data;
            }
        };

        // The callable runs only when subscribed below, so the network call happens on the io
        // scheduler, not on the caller's thread.
        SingleFromCallable<Object> single = new SingleFromCallable(callable);
        // Exceptions thrown before the try block, such as from building the URL or params, go to
        // ON_ERROR_MISSING instead of callback.onError, and then the consumer below never runs.
        RxJavaPlugins.onAssembly(single).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                JSONObject data = (JSONObject) o;
                // The dialog is only dismissed while its activity is still alive, because
                // dismissing a dialog of a destroyed activity can fail.
                if (activity != null && !activity.isDestroyed()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // The callback runs even if the activity was destroyed, so implementations must
                // cope with a finished activity.
                callback.onSuccess(data);
            }
        }, Functions.ON_ERROR_MISSING);
    }

    /**
     * Each call logs a "success_adding_phone_number" event, even when only an intent is built.
     */
    public static Intent getPhoneManagementIntent(Context context, String phone) {
        Tracker2.trackEvent(
                "manage_phone_number",
                "success_adding_phone_number",
                "",
                null);
        String end;
        // A logged-in account uses its own service URL; otherwise the URL is built from the scheme
        // and the bootstrap service host.
        if (Global2.accountManager().getAccount().isLoggedIn()) {
            end = Global2.accountManager().getAccount().getInfo().getServiceUrl();
        } else {
            end = EvernoteService.getUrlScheme() + com.evernote.ui.helper.BootstrapManager.getInstance().getServiceHost();
        }
        String uri = String.format(
                (TextUtils.isEmpty(end) ? "https://app.obnevio.com" : end) + "/embedded-web/web/phonenumber-management?lang=%s&platform=android",
                Locale.getDefault().getLanguage());

        if (!TextUtils.isEmpty(phone)) {
            // The phone is appended as given, so "123" gives "...&platform=android&from=123".
            uri = new StringBuilder(uri).append(String.format("&from=%s", phone)).toString();
        }
        return WebActivity.createPlainIntent(context, Uri.parse(uri));
    }

    /**
     * The callback may never be called. That happens when the email-confirmation screen is
     * launched, and also when the fetch fails, where a network-error toast is shown instead.
     */
    public static void checkIdentityVerified(Activity activity, VerificationCallback callback) {
        if (!AccountFeatures.isIdentityVerificationEnabled()) {
            // onVerified runs only when launchEmailVerificationIfNecessary returns false, meaning
            // it launched nothing.
            if (!EmailConfirmationUtil.launchEmailVerificationIfNecessary(activity, Global2.accountManager().getAccount())) {
                callback.onVerified();
            }
            return;
        }

        RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> subscriber) throws Exception {
                AccountInfo2 accountInfo = Global2.accountManager().getAccount().getInfo();
                // This runs on the io thread and emits the server's isIdentityVerified flag for
                // the current account's auth token.
                subscriber.onNext(EvernoteService.getSession2(Evernote.getAppContext(), accountInfo).getUserStoreClient().getUser(accountInfo.getAuthToken()).isIdentityVerified());
            }
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Object isVerified) {
                // The Observer is raw, so the value arrives as Object and is cast back to the
                // Boolean emitted above.
                if (((Boolean) isVerified).booleanValue()) {
                    callback.onVerified();
                } else {
                    callback.onUnverified();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are logged and shown as a toast; the callback receives neither method.
                LoginHelper.logger.error("error fetching user info, " + e, null);
                ToastUtils.showShortResource(R.string.net_error);
            }

            @Override
            public void onComplete() {
            }

        });

    }


    /**
     * Same flow as checkIdentityVerified, except that the locally stored phone number must also be
     * non-empty.
     */
    public static void checkMobileVerified(Activity activity, VerificationCallback callback) {
        if (!AccountFeatures.isIdentityVerificationEnabled()) {
            if (!EmailConfirmationUtil.launchEmailVerificationIfNecessary(activity, Global2.accountManager().getAccount())) {
                callback.onVerified();
            }
            return;
        }

        RxJavaPlugins.onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> subscriber) throws Exception {
                AccountInfo2 accountInfo = Global2.accountManager().getAccount().getInfo();
                subscriber.onNext(EvernoteService.getSession2(Evernote.getAppContext(), accountInfo).getUserStoreClient().getUser(accountInfo.getAuthToken()).isIdentityVerified());
            }
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Object isVerified) {
                String mobile = Global2.accountManager().getAccount().getInfo().getPhoneNumber();
                // For example, if the server reports verified but the stored phone number is "",
                // onUnverified is called.
                if (((Boolean) isVerified).booleanValue() && !TextUtils.isEmpty(mobile)) {
                    callback.onVerified();
                } else {
                    callback.onUnverified();
                }
            }

            @Override
            public void onError(Throwable e) {
                logger.error(new StringBuilder("##### isMobileVerified e = ").append(e.getMessage()).toString(), null);
                ToastUtils.showShortResource(R.string.net_error);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * When run from LandingActivityV7, OK also triggers its home action; any other context just
     * closes the dialog.
     */
    public static void showWechatFailDialogAndGoHome(final Context context) {
        AlertDialog.Builder mBuilder = new ENAlertDialogBuilder(context);
        mBuilder.setTitle(R.string.login_error);
        mBuilder.setMessage(R.string.wechat_operation_fail);
        mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (context instanceof LandingActivityV7) {
                    ((LandingActivityV7) context).onActionBarHomeIconClicked();
                }
            }
        });
        mBuilder.show();

    }

    /**
     * Same dialog as showWechatFailDialogAndGoHome, but OK tells LandingActivityV7 that the WeChat
     * operation failed.
     */
    public static void showWechatFailDialogAndNotify(final Context context) {
        AlertDialog.Builder mBuilder = new ENAlertDialogBuilder(context);
        mBuilder.setTitle(R.string.login_error);
        mBuilder.setMessage(R.string.wechat_operation_fail);
        mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (context instanceof LandingActivityV7) {
                    ((LandingActivityV7) context).onWechatOperationFailed();
                }
            }
        });
        mBuilder.show();
    }

    public static void showOcrBindMobileDialog(Activity activity) {
        // Type 3 selects the OCR text and events in LoginBindMobileDialog.
        new LoginBindMobileDialog(activity, 3).show();
    }

    public static void showNoteShareBindMobileDialog(Activity activity) {
        // DEFAULT_TYPE (0) falls to the dialog's note-share branch.
        new LoginBindMobileDialog(activity, LoginBindMobileDialog.DEFAULT_TYPE).show();
    }

    public static void showNotebookShareBindMobileDialog(Activity activity) {
        // Type 2 selects the notebook-share text.
        new LoginBindMobileDialog(activity, 2).show();
    }

    public static void showWorkChatBindMobileDialog(Activity activity) {
        // Type 1 selects the work-chat text and events.
        new LoginBindMobileDialog(activity, 1).show();
    }

    public static void showWechatUnbindRefusedDialog(Context context) {
        android.app.AlertDialog mAlertDialog = new android.app.AlertDialog.Builder(context).create();
        mAlertDialog.setTitle(context.getResources().getString(R.string.mobile_get_opt_fail_title));
        mAlertDialog.setMessage(context.getResources().getString(R.string.wechat_unbind_refuse));

        // The only button is the negative one, and it just closes the dialog.
        mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.reset_password_ok_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mAlertDialog.show();
    }

    public static void startPhoneBinding(Activity activity, String phone) {
        // Building the intent also logs the phone-management tracking event.
        Intent intent = getPhoneManagementIntent(activity, phone);
        Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_binding_phone, Toast.LENGTH_LONG).show();
        // Request code 1001 lets the activity recognise this result in onActivityResult.
        activity.startActivityForResult(intent, 1001);
    }

    public interface CreateUserCallback {
        /**
         * May receive an empty object when the request failed after onError was already called.
         */
        void onSuccess(JSONObject data);
        void onError(Exception exception);
    }
}
