/*
 * Sends SMS one-time passwords and runs a 60-second resend countdown for the sign-in presenters.
 * requestSmsCode closes the canSend gate, schedules a CountdownTask on the presenter's single
 * Timer, and hands the server reply to SmsResponseHandler on the main thread. The task ticks each
 * second on the timer thread and posts each value to the UI thread. On its last tick it enables
 * resend, cancels itself and reopens the gate.
 */
package app.reset;

import com.evernote.ui.landing.ResultCallback;
import com.evernote.util.PasswordResetUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.Timer;
import java.util.TimerTask;

public class SmsPresenter<T extends SignInView> {
    protected Timer timer;
    /**
     * Read by SmsResponseHandler to track events as signup or login.
     */
    boolean signUp;
    private boolean canSend;
    public T view;
    public static final Logger2 LOG = new Logger2(SmsPresenter.class.getSimpleName(), null);
    private int countdownSeconds;
    public SmsPresenter(T v){
        canSend = true;
        view = v;
        timer = new Timer();
    }

    /**
     * Returns false without sending while a countdown runs. Otherwise it returns true, even if
     * sending threw, because the countdown has already started.
     */
    public boolean requestSmsCode(String phoneNumber, boolean useCaptcha, boolean isSignUp, ResultCallback l, boolean isPreLogin){
        signUp = isSignUp;
        if(!canSend){
            return false;
        }
        if (canSend && timer != null) {
            // 倒计时60秒，期间不能重复发送
            countdownSeconds = 60;
            canSend = false;
            timer.schedule(new CountdownTask(), 0, 1000);
        }

        try {
            PasswordResetUtils.INSTANCE.sendOneTimePassword(phoneNumber, useCaptcha, isPreLogin)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SmsResponseHandler(this, l) , Functions.ON_ERROR_MISSING);

        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("mobile registration:failed,", e);
            ToastUtils.showResourceAtGravity(R.string.mobile_sent_sms_fail, 0, 0);
        }
        return true;
    }

    class CountdownTask extends TimerTask {
        @Override
        public void run() {

            // A tick without a view or activity returns before decrementing, so the countdown
            // pauses until both are back.
            if (view == null || view.getActivity() == null) {
                return;
            }
            // Starting from 60, the ticks show 60 down to 2. The tick that finds 1 ends the
            // countdown, about 59 seconds after the request.
            if (countdownSeconds > 1) {
                final int shown = countdownSeconds--;
                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The decrement happens on the timer thread with the check; the UI thread
                        // only shows the value taken for this tick.
                        view.showCountdown(shown);
                    }
                });
                canSend = false;
            } else {
                if (view.isActive()){
                    view.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.enableResend();
                        }
                    });
                }

                cancel();
                canSend = true;
            }

        }
    }
}
