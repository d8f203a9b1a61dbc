/*
 * Drives password reset for a username, email address or phone number. lookupAccount fetches the
 * account's status and picks a route: a not-found message, an email reset through EmailValidator
 * and ResetPasswordCallback, or a phone prompt that leads on to the inherited SMS code request,
 * then verifyCaptcha, then resetPassword. Each of the three server calls here runs on the io
 * scheduler, reports on the main thread and closes the activity's generic progress dialog when it
 * finishes. The view is cast to ResetPasswordView throughout, so the presenter must be given a
 * view that implements it.
 */
package app.reset;

import android.text.TextUtils;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.util.EmailValidator;
import com.evernote.util.PasswordResetUtils;
import com.obnevio.oldEverTask.R;

import app.account2.Identity;
import app.account2.IdentityInfo;
import app.account2.IdentityStatus;
import app.account2.IdentityType;
import app.account2.LoginStatus;
import app.account2.UserStatus;

import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import org.json.JSONObject;

public class ResetPasswordPresenter extends SmsPresenter{
    /**
     * One instance per presenter, used only by lookupAccount.
     */
    IdentityLookup identityLookup = new IdentityLookup();
    public ResetPasswordPresenter(SignInView v){super(v);}

    protected static final Logger2 LOG = new Logger2(ResetPasswordPresenter.class.getSimpleName(), null);

    /**
     * Passes phoneNumber, p, o, i2fa and countryCode to signUpWithPhone. The JSON reply then picks
     * either the success dialog or an error dialog whose text comes from getErrorMessage.
     */
    public void resetPassword(final String phoneNumber, String p, String o, boolean i2fa, String countryCode, boolean isExisted){
        PasswordResetUtils.INSTANCE.signUpWithPhone(phoneNumber,p,o,i2fa,countryCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
            @Override
            public void accept(Object t) throws Exception {
                JSONObject ret = (JSONObject) t;
                LOG.info("reset password,got:"+ret.toString(),null);
                // optBoolean gives false when the key is missing, so a reply without success
                // counts as a failure.
                boolean success = ret.optBoolean("success");
                boolean iAmIn2Fa = ret.optBoolean("twoFactor");
                if (success) {
                    // The dialog text is stored on the activity before the dialog is requested,
                    // and the success event is tracked only in this branch.
                    final LandingActivity activity = view.getActivity();
                    activity.msDialogMessage = activity.getString(R.string.reset_password_ok_title);
                    activity.betterShowDialog(1654);
                    Tracker2.trackEvent("account_login","success_reset_password_phone","",null);
                } else {
                    BetterFragmentActivity activity = view.getActivity();
                    // For a failed reply, getErrorMessage turns the first error code into the
                    // dialog text.
                    activity.msDialogMessage = getErrorMessage(ret);
                    view.getActivity().betterShowDialog(1652);
                }
                // Runs after either branch, so the progress dialog closes whether or not the reset
                // succeeded.
                view.getActivity().hideGenericProgressDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // A thrown error skips getErrorMessage and always shows the generic reset error.
                LOG.info("reset password failed:"+e, null);
                BetterFragmentActivity activity = view.getActivity();
                activity.msDialogMessage = activity.getString(R.string.reset_password_error);
                activity.betterShowDialog(1652);
                view.getActivity().hideGenericProgressDialog();
            }
        });

    }

    /**
     * The results arrive on ResetPasswordCallback, which forwards them to this presenter's view.
     * Unlike the server calls, this path does not close the progress dialog itself.
     */
    public void startEmailReset(String email){
        EmailValidator.validateEmailAddress(email, new ResetPasswordCallback(this));
    }
    public void verifyCaptcha(String phoneNumber, String captcha, final boolean isSignUp){
        PasswordResetUtils.INSTANCE.fetchPhoneInfo(phoneNumber,captcha).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
            @Override
            public void accept(Object t) throws Exception {
                JSONObject ret = (JSONObject) t;
                LOG.info("verify captcha while reset password,got:"+ret.toString(),null);
                boolean success = ret.optBoolean("success");
                // The reply's twoFactor flag goes to showTwoFactorPrompt, so the view knows
                // whether to ask for a second code.
                boolean iAmIn2Fa = ret.optBoolean("twoFactor");
                if (success) {
                    ((ResetPasswordView) (view)).showTwoFactorPrompt(iAmIn2Fa);
                } else {
                    ((ResetPasswordView) (view)).showErrorResource(R.string.mobile_otp_verify_fail);
                    // Only a rejected code is tracked; a thrown error is only logged.
                    Tracker2.trackEvent("account_login", "show_yx_dialog", "wrong_verification_code",null);
                }
                view.getActivity().hideGenericProgressDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                LOG.info("verify captcha while reset password failed:"+e, null);
                ((ResetPasswordView) (view)).showErrorResource(R.string.reset_password_error);
                view.getActivity().hideGenericProgressDialog();
            }
        });
    }

    /**
     * Example: a USERNAME identity whose status is PHONE_NUMBER shows the phone prompt with the
     * typed username and isUsername true. An EMAIL identity starts an email reset on the
     * identity's own content.
     */
    public void lookupAccount(final String username){
        // 根据账户的身份类型，进入短信验证码流程或邮件重置流程
        final SignInView signInView = view;
        identityLookup.lookupIdentity(username, new IdentityCallback() {
            @Override
            public void onIdentityResult(UserStatus userStatus) {
                // A failed lookup comes as a null status.
                if (userStatus == null) {
                    ((ResetPasswordView) view).showErrorResource(R.string.reset_password_error);
                    signInView.getActivity().hideGenericProgressDialog();
                    return;
                }
                IdentityInfo identityInfo = userStatus.getIdentityInfo();
                // The account's email, if it has one, is read first. It is shown in phone prompts
                // and is the reset target for plain usernames.
                String email = getEmailIfAny(identityInfo);
                //错误处理
                LoginStatus loginStatus;
                loginStatus = userStatus.getLoginStatus();
                // NOT_FOUND and INVALID_FORMAT both end with the not-found message, and no reset
                // starts.
                if (loginStatus.equals(LoginStatus.NOT_FOUND) || loginStatus.equals(LoginStatus.INVALID_FORMAT)) {
                    ((ResetPasswordView)view).showErrorResource(R.string.reset_password_notfound);
                } else if(identityInfo == null){
                    // Without identity details, the typed text itself is validated as an email
                    // address.
                    startEmailReset(username);
                } else {
                    String target = identityInfo.getIdentity().getContent();
                    switch(identityInfo.getIdentity().getType()){
                        case PHONE_NUMBER:
                            ((ResetPasswordView) view).showPhonePrompt(target, false, email);
                            break;
                        case USERNAME:
                            if(IdentityStatus.PHONE_NUMBER == identityInfo.getIdentity().getStatus()){
                                ((ResetPasswordView) view).showPhonePrompt(username, true, email);
                            }else{
                                // A username without phone status resets through its email if it
                                // has one. Otherwise nothing starts, and only the progress dialog
                                // closes.
                                if(!TextUtils.isEmpty(email)){
                                    startEmailReset(email);
                                }
                            }
                            break;
                        // Any identity type not listed in this switch takes no action.
                        case EMAIL:
                            startEmailReset(target);
                    }
                }
                // Reached by every non-null result, including not-found, so the progress dialog
                // closes once the route is chosen.
                signInView.getActivity().hideGenericProgressDialog();

            }
        });
    }

    /**
     * Reads the code of the first entry in the reply's errors array. With no errors key, or a code
     * that matches nothing, the generic reset error is returned. Only the weak-password check uses
     * contains, so a code such as password.too.weak.xyz still gives the too-simple message and is
     * tracked. The other codes must match exactly.
     */
    private String getErrorMessage(JSONObject ret){
        if (!ret.has("errors")) {
            return view.getActivity().getString(R.string.reset_password_error);
        }else {
            String status = ret.optJSONArray("errors").optJSONObject(0).optString("code");
            if (status == null) {
                return  view.getActivity().getString(R.string.reset_password_error);
            } else if (status.equals("otp.intergrity.check"))
                return view.getActivity().getString(R.string.reset_password_fail_otp);
            else if (status.contains("password.too.weak")){//密码过于简单
                Tracker2.trackEvent("account_login","show_yx_dialog","reset_password_too_weak",null);
                return view.getActivity().getString(R.string.reset_password_fail_too_simple);
            }else if (status.equals("validation.minlength.valueTooShort")){
                return view.getActivity().getString(R.string.reset_password_fail_too_short);
            }else if (status.equals("password.reset.identical.with.last")){
                return view.getActivity().getString(R.string.reset_password_fail_identical);
            }else if (status.equals("password.reset.two.factor.code.error")){
                return view.getActivity().getString(R.string.reset_password_fail_twofactor);
            }else if (status.equals("password.reset.user.invalid")){//重置被禁用的用户
                return view.getActivity().getString(R.string.email_deactivated);
            }else {
                return view.getActivity().getString(R.string.reset_password_error);
            }
        }
    }
    /**
     * Returns the content of the first EMAIL identity in the list. It returns null when
     * identityInfo or its list is null, or when the list holds no email.
     */
    private static String getEmailIfAny(IdentityInfo identityInfo){
        if(identityInfo != null && identityInfo.getIdentities() != null){
            for(Identity id : identityInfo.getIdentities()){
                if(id.getType() == IdentityType.EMAIL){
                    return id.getContent();
                }
            }
        }
        return null;
    }

}
