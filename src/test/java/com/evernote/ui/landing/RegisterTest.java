/*
 * Drives account creation on the landing screen under Robolectric against the loopback service.
 * continued builds the landing activity, agrees to the privacy prompt when it is not yet agreed,
 * enters a name and presses continue without waiting for what follows; loginPage then waits until
 * the login fragment and its view exist. The first test follows the login page's create-account
 * link, fills the full registration form with a fresh address and waits until the service knows
 * the address and the account manager is signed in as it. The second continues with an unknown
 * address and expects the registration fragment. Other tests in the package reuse both static
 * helpers.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyManager;

import java.util.UUID;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Creating an account from the login page's "create account" link, against the loopback service. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    @Test
    public void registersANewAccountAndSignsItIn() throws Exception {
        LoopbackService service = SignedIn.startService();
        String email = "new-" + UUID.randomUUID().toString().substring(0, 8) + "@loopback.example";
        // Starts from the known user's login page because the create-account link clicked below is
        // on the login fragment.
        LandingActivityV7 landing = loginPage(SignedIn.USERNAME);

        ((LoginFragment) landing.getCurrentFragment()).getView().findViewById(R.id.create_account_view).performClick();
        // Waits for the view as well as the fragment type, since findViewById below needs the
        // fragment's view to exist.
        SignedIn.runUntil(() -> landing.getCurrentFragment() instanceof RegistrationFragment
                && landing.getCurrentFragment().getView() != null);
        View page = landing.getCurrentFragment().getView();
        page.findViewById(R.id.landing_show_full_register).performClick();
        // The email field must be enabled once the full-register control has been clicked.
        assertTrue(page.findViewById(R.id.landing_registration_email).isEnabled());
        ((TextView) page.findViewById(R.id.landing_registration_email)).setText(email);
        ((TextView) page.findViewById(R.id.landing_registration_password)).setText("password1");
        page.findViewById(R.id.landing_register_button).performClick();

        // Waits on both conditions together, so the assertions below run only once sign-in has
        // finished and the screen is closing.
        SignedIn.runUntil(() -> Global2.accountManager().isLoggedIn() && landing.isFinishing());
        assertTrue(service.isRegistered(email));
        assertTrue(Global2.accountManager().isLoggedIn());
        assertEquals(email, Global2.accountManager().getAccount().info().getEmail());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void unknownEmailOnTheLandingScreenOpensRegistration() throws Exception {
        SignedIn.startService();
        LandingActivityV7 landing = continued("new-" + UUID.randomUUID().toString().substring(0, 8) + "@loopback.example");
        SignedIn.runUntil(() -> landing.getCurrentFragment() instanceof RegistrationFragment);
        assertTrue(landing.getCurrentFragment() instanceof RegistrationFragment);
    }

    /** The landing screen with the name entered and continued: the login page, waiting for the password. */
    static LandingActivityV7 loginPage(String name) throws InterruptedException {
        LandingActivityV7 landing = continued(name);
        SignedIn.runUntil(() -> landing.getCurrentFragment() instanceof LoginFragment && landing.getCurrentFragment().getView() != null);
        return landing;
    }

    /** The landing screen with the privacy agreed to and the name entered and continued. */
    static LandingActivityV7 continued(String name) throws InterruptedException {
        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        if (!PrivacyManager.isPrivacyAgreed()) {
            landing.findViewById(R.id.privacy_policy_mask).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.privacy_dialog_agree).performClick();
            // Runs the main looper's pending work so the agreement is handled before the continue
            // button is waited for.
            shadowOf(Looper.getMainLooper()).idle();
        }
        SignedIn.runUntil(() -> landing.findViewById(R.id.continue_button) != null);
        ((TextView) landing.findViewById(R.id.landing_email)).setText(name);
        ((CheckBox) landing.findViewById(R.id.privacy_checkbox)).setChecked(true);
        landing.findViewById(R.id.continue_button).performClick();
        return landing;
    }
}
