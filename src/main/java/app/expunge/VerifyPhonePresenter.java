/*
 * Drives the phone-code step of account expunge in two calls that must run in order. sendSmsCode
 * checks the phone number and requests a one-time password on an io thread. It passes the JSON
 * reply, on the main thread, to handleSendResponse, which stores or clears the session id in the
 * shared OtpParam request. verifyCode then adds the entered code to that same request and asks the
 * user store to verify it with the current account's auth token. It then shows completion or one
 * of two errors on the view.
 */
package app.expunge;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.fragment.VerifyBindedPhoneFragment;
import com.evernote.util.AppServices;
import com.evernote.util.PasswordResetUtils;
import com.google.gson.Gson;
import com.obnevio.oldEverTask.R;

import io.reactivex.internal.functions.Functions;

import expungecontract.PhonePresenter;
import expungecontract.PhoneVerifyView;

import expungemodel.VerificationCodeInfo;

import io.reactivex.functions.Function;
import io.reactivex.functions.Consumer;

import app.account2.OtpParam;

import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class VerifyPhonePresenter implements PhonePresenter {

    private PhoneVerifyView view;
    /**
     * Set only by the error path of verifyCode, so that a false result can be told apart from a
     * failed call.
     */
    private boolean verificationFailed;
    /**
     * Shared by both steps: the send sets its session id, and verification adds the code and
     * passes the whole object on.
     */
    private OtpParam request = new OtpParam();
    private String phoneNumber;

    public VerifyPhonePresenter(Context context, PhoneVerifyView view) {
        this.view = view;
    }

    /**
     * A null or unparsable response shows the auth-issue dialog. A successful send keeps the
     * session id that the code is verified against; any other response is a send failure.
     */
    static void handleSendResponse(VerifyPhonePresenter phonePresenter, JSONObject jsonObject) {
        VerificationCodeInfo verificationCodeInfo = null;

        try {

            // A failed request arrives here as an empty JSONObject. Gson turns "{}" into a
            // non-null object, so that case skips the auth-issue dialog and, with
            // optBoolean("success") false, takes the send-failure branch.
            if (jsonObject != null) verificationCodeInfo = new Gson().fromJson(jsonObject.toString(), VerificationCodeInfo.class);

            if (verificationCodeInfo == null) {
                ((VerifyBindedPhoneFragment) ((VerifyPhonePresenter) phonePresenter).view).betterShowDialog(9, R.string.expunge_user_auth_issue);
            } else if (jsonObject.optBoolean("success")) {
                ((VerifyPhonePresenter) phonePresenter).request.setSessionId(jsonObject.optString("sessionId"));
            } else if (((VerifyPhonePresenter) phonePresenter).view != null) {

                // no error code is read from the response
                String errorMessage = null;

                int stringErrorResId = R.string.mobile_sent_sms_fail;
                if (TextUtils.equals(errorMessage, "otp.too.often.error")) {
                    stringErrorResId = R.string.mobile_opt_too_often;
                } else if (TextUtils.equals(errorMessage, "otp.limit.reached.error")) {
                    stringErrorResId = R.string.mobile_opt_reached_limit;
                }

                ((VerifyPhonePresenter) phonePresenter).request.setSessionId(null);

                ((VerifyBindedPhoneFragment) ((VerifyPhonePresenter) phonePresenter).view).betterShowDialog(9, stringErrorResId);
            }


        } catch (Exception ex) {
            // Exceptions from parsing or from the view calls are printed and dropped; no dialog is
            // shown for them.
            ex.printStackTrace();
        }

    }

    public void sendSmsCode() {

        phoneNumber = ((VerifyBindedPhoneFragment) view).getPhoneNumber();

        // An invalid number shows a dialog and sends nothing.
        if (!PasswordResetUtils.INSTANCE.isValidPhoneNumber(phoneNumber)) {
            ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.landing_not_found_mobile_phone);
            return;
        }

        ((VerifyBindedPhoneFragment) view).restartVerification();

        try {
            // Request errors are replaced by an empty JSONObject, so the consumer runs and treats
            // them as a failed send. The catch below covers exceptions thrown while the request is
            // being built.
            PasswordResetUtils.INSTANCE.sendOneTimePassword(phoneNumber, false, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(new JSONObject())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            handleSendResponse(VerifyPhonePresenter.this, jsonObject);
                        }
                    }, Functions.ON_ERROR_MISSING);

        } catch (Exception ex) {
            ex.printStackTrace();
            ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.mobile_sent_sms_fail);
        }
    }


    public void verifyCode() {

        final String captchaCode = ((VerifyBindedPhoneFragment) view).getCaptchaCode();

        // Cleared before each attempt because the consumer reads it to explain a false result.
        verificationFailed = false;
        request.setCode(captchaCode);

        // Read on the calling thread and captured; the verification call itself runs later on an
        // io thread.
        final Account account = AppServices.accountManager().getAccount();

        SingleOnSubscribe<Boolean> singleSource = new SingleOnSubscribe<Boolean>() {

            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {

                Account currentAccount = account;
                // A missing signed-in account throws here. The error path below turns that into
                // false with verificationFailed set.
                Objects.requireNonNull(currentAccount);

                Boolean success = EvernoteService.getSession(currentAccount).getUserStoreClient().verifyOnetimePassword(
                        account.getAuthToken(),
                        request
                );
                emitter.onSuccess(success);
            }
        };

        Single<Boolean> nxUserAccount = RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleCreate<>(singleSource));

        // onErrorReturn sits after observeOn, so it sets the flag on the main thread, the same
        // thread on which the consumer reads it.
        nxUserAccount.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Function() {
            @Override
            public Object apply(Object obj) throws Exception {
                Throwable throwable = (Throwable) obj;
                verificationFailed = true;
                return false;
            }
        }).subscribe(new Consumer() {
            @Override
            public void accept(Object obj) throws Exception {
                Boolean result = (Boolean) obj;
                // A true result completes with the request. False after an error shows the
                // not-current-account-phone dialog, and false from the server shows the wrong-code
                // dialog.
                if (result.booleanValue()) {
                    ((VerifyBindedPhoneFragment) view).completeVerification(request);
                } else if (verificationFailed) {
                    ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.expunge_user_not_current_account_phone);
                } else {
                    ((VerifyBindedPhoneFragment) view).betterShowDialog(9, R.string.reset_password_fail_otp);
                }
            }
        }, Functions.ON_ERROR_MISSING);


    }
}
