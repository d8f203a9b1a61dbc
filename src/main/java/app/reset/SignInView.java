package app.reset;

import com.evernote.ui.landing.LandingActivity;

/**
 * What the SMS countdown needs from a screen: tick display, resend re-enable, and an activity to
 * post to.
 */
public interface SignInView {
    void showCountdown(int count);
    void enableResend();
    /**
     * Checked before re-enabling resend, so a screen that is gone is not touched.
     */
    boolean isActive();
    LandingActivity getActivity();
    void hideProgress();
    /** Asks for the code again, read out by a voice call instead of a text message. */
    void requestVoiceCode();
}
