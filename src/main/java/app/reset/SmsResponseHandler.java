/*
 * Handles the JSON reply to a one-time-password request made by SmsPresenter. A successful reply
 * shows a toast and passes the reply's phoneNumber to the optional ResultCallback; when debug
 * features are enabled, the reply's c field is also shown. A failed reply opens an error dialog on
 * the presenter's activity, with text chosen by the first error code. Too-frequent requests are
 * tracked as signup or login, following the presenter's signUp flag. Exceptions inside are printed
 * and swallowed, so the subscription's error handler never receives them.
 */
package app.reset;

import android.widget.Toast;

import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.ResultCallback;
import com.evernote.util.AppServices;
import com.evernote.util.ToastUtils;
import com.evernote.client.tracker.Tracker2;
import com.obnevio.oldEverTask.R;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

class SmsResponseHandler implements Consumer {
    final ResultCallback listener;
    final SmsPresenter presenter;
    SmsResponseHandler(SmsPresenter mSmsPresenter, ResultCallback listener){
        presenter = mSmsPresenter;
        this.listener = listener;
    }

    @Override
    public void accept(Object o) throws Exception {
        JSONObject ret = (JSONObject) o;
        try{
            if (ret.optBoolean("success")) {
                // 发送短信成功
                ToastUtils.showResourceAtGravity(R.string.mobile_sent_sms_ok, 0, 0);
                // 短信内容
                if(AppServices.features().isDebugEnabled()){
                    ToastUtils.showText(ret.optString("c"), Toast.LENGTH_LONG);
                }
                // 把phoneNumber返回
                String phoneNumber = ret.optString("phoneNumber");
                // The listener may be null, and then the phone number is dropped.
                if (listener != null) {
                    listener.onResult(phoneNumber);
                }

            } else {
                // 发送短信失败
                if (presenter.view == null || presenter.view.getActivity() == null) {
                    return;
                }
                final LandingActivity activity = presenter.view.getActivity();
                String errorCode = ret.optJSONArray("errors").optJSONObject(0).optString("code");
                String dialogMsg = activity.getString(R.string.mobile_sent_sms_fail);
                // Any code other than the two known ones keeps the generic send-failure text.
                if (errorCode != null && errorCode.equals("otp.too.often.error")) {//验证码发送过于频繁
                    dialogMsg = activity.getString(R.string.mobile_opt_too_often);
                    // 过于频繁
                    Tracker2.trackEvent(presenter.signUp ? "account_signup" : "account_login", "show_yx_dialog", "sms_too_frequent", null);
                } else if (errorCode != null && errorCode.equals("otp.limit.reached.error")) {//验证码发送上限
                    dialogMsg = activity.getString(R.string.mobile_opt_reached_limit);
                }
                activity.buildErrorDialog(activity.getString(R.string.mobile_get_opt_fail_title), dialogMsg, activity.getString(R.string.reset_password_ok_button), false).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
