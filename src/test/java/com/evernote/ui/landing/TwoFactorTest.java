/*
 * Registers a fresh account that the loopback service asks a second factor of, enters its password
 * on the login page and waits for the two-factor fragment's dialog. A wrong code must bring up a
 * refusal alert, whose button is then pressed. After that the two-factor dialog must still be
 * showing and no one may be signed in. The code the service sent must then sign the account in and
 * close the landing screen.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.UUID;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign-in of an account that the service asks a second factor of: the code it sent, in the two-factor dialog; another
 * code is refused.
 */
@RunWith(AppTestRunner.class)
public class TwoFactorTest {

    @Test
    public void signsInWithTheCodeSentNotAnother() throws Exception {
        LoopbackService service = SignedIn.startService();
        String email = "second-" + UUID.randomUUID().toString().substring(0, 8) + "@loopback.example";
        assertTrue(service.register(email, "password2"));
        service.requireSecondFactor(email);

        LandingActivityV7 landing = RegisterTest.loginPage(email);
        TextView password = landing.getCurrentFragment().getView().findViewById(R.id.landing_login_password);
        password.setText("password2");
        landing.getCurrentFragment().getView().findViewById(R.id.landing_sign_in_button).performClick();
        // Waits for the dialog too, since the fragment's dialog is read right after.
        SignedIn.runUntil(() -> landing.getCurrentFragment() instanceof TwoFactorFragment
                && ((TwoFactorFragment<?>) landing.getCurrentFragment()).getDialog() != null);
        // The password alone must not sign in.
        assertFalse(Global2.accountManager().isLoggedIn());

        Dialog dialog = ((TwoFactorFragment<?>) landing.getCurrentFragment()).getDialog();
        // a code other than the one sent is refused as such, and the dialog waits for another
        ((TextView) dialog.findViewById(R.id.code)).setText(service.getSentCode(email) + "0");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String refused = landing.getString(R.string.mobile_otp_verify_fail);
        // Waits for a new alert, other than the two-factor dialog, that carries the failure
        // message; the code entered above is the sent code with a 0 appended, one digit longer, so
        // it cannot match.
        SignedIn.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the refusal alert's button leaves the two-factor dialog open for another try.
        assertTrue(dialog.isShowing());
        assertFalse(Global2.accountManager().isLoggedIn());

        ((TextView) dialog.findViewById(R.id.code)).setText(service.getSentCode(email));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        SignedIn.runUntil(() -> Global2.accountManager().isLoggedIn() && landing.isFinishing());
        assertTrue(Global2.accountManager().isLoggedIn());
        assertEquals(email, Global2.accountManager().getAccount().info().getEmail());
    }
}
