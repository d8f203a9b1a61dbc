/*
 * Drives the account deletion flow end to end under Robolectric against a loopback service, and
 * checks the wrong-password branch of the password screen. The first test registers a fresh user
 * and signs in. It then opens the account info preference page, clicks its DELETE_ACCOUNT row and
 * walks three verify screens, each built by next from the intent the previous screen started.
 * Every wait goes through SignedIn.runUntil with a condition. The second test opens the password
 * screen directly from its extras and checks that a wrong password leaves both the user and the
 * session in place.
 */
package com.evernote.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.account2.IdentityOtpParam;
import app.account2.IdentityType;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.ui.AccountInfoPreferenceFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.evernote.ui.expungeuser.activity.VerifyPasswordActivity;
import com.evernote.ui.expungeuser.activity.VerifyUserInfoActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Delete account: from the account info page through the verify screens; the service deletes the user, the app signs out. */
@RunWith(AppTestRunner.class)
public class DeleteAccountTest {

    @Test
    public void deletedAccountIsGoneFromTheServiceAndSignedOut() throws Exception {
        LoopbackService service = SignedIn.startService();
        // The nanoTime suffix makes each run's user name differ from earlier ones, so the later
        // hasUser check can only concern this account.
        String name = "leaver" + System.nanoTime();
        service.register(name + "@example.com", "goodbye");
        LandingActivityV7 landing = SignedIn.signIn(name, "goodbye");
        // Later steps read the account from the account manager, so the sign-in must have finished
        // first.
        SignedIn.runUntil(() -> Global2.accountManager().isLoggedIn() && landing.isFinishing());

        // the account info page, as the Mine tab opens it
        Intent accountInfo = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
        // The page is given the signed-in account through its intent.
        Global2.accountManager().putAccountInIntent(accountInfo, Global2.accountManager().getAccount());
        EvernotePreferenceActivity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, accountInfo)
                .setup().get();
        // The first fragment is taken to be the account info page requested by
        // EXTRA_SHOW_FRAGMENT.
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ListView list = page.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        Preference delete = page.findPreference("DELETE_ACCOUNT");
        // The row position of the preference isn't fixed, so the loop finds it by identity and
        // clicks it through the list, as a tap would; if no row matches, nothing starts and next
        // fails its assertion.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == delete) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
            }
        }

        Activity verifyAccount = next(VerifyAccountActivity.class);
        ((TextView) verifyAccount.findViewById(R.id.ev_user_name)).setText(name);
        verifyAccount.findViewById(R.id.tv_confirm).performClick();
        Activity verifyPassword = next(VerifyPasswordActivity.class);
        // The name typed on the first screen must reach the password screen through the intent.
        assertEquals(name, ((TextView) verifyPassword.findViewById(R.id.tv_user_name)).getText().toString());
        ((TextView) verifyPassword.findViewById(R.id.et_password)).setText("goodbye");
        verifyPassword.findViewById(R.id.tv_confirm).performClick();
        VerifyUserInfoActivity verifyUserInfo = next(VerifyUserInfoActivity.class);
        verifyUserInfo.findViewById(R.id.tv_expunge_user).performClick();
        // Dialog 7 appearing marks the end of the expunge request, so the service check below runs
        // only after it.
        SignedIn.runUntil(() -> verifyUserInfo.getDialogById(7) != null);

        assertFalse(service.hasUser(name));
        // the success dialog's OK logs the deleted account out on this device
        ((AlertDialog) verifyUserInfo.getDialogById(7)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout happens asynchronously after the click, so the test waits for it before
        // asserting.
        SignedIn.runUntil(() -> !Global2.accountManager().isLoggedIn());
        assertFalse(Global2.accountManager().isLoggedIn());
    }

    @Test
    public void wrongPasswordIsRefusedWithItsMessage() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        IdentityOtpParam identity = new IdentityOtpParam();
        identity.setIdentity(SignedIn.USERNAME);
        identity.setIdentityType(IdentityType.USERNAME.name());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyPasswordActivity.class)
                .putExtra("user_name_extra", SignedIn.USERNAME).putExtra("expunge_user_param_extra", identity);
        VerifyPasswordActivity verifyPassword = Robolectric.buildActivity(VerifyPasswordActivity.class, intent).setup().get();

        ((TextView) verifyPassword.findViewById(R.id.et_password)).setText("not-" + SignedIn.PASSWORD);
        verifyPassword.findViewById(R.id.tv_confirm).performClick();
        SignedIn.runUntil(() -> verifyPassword.getDialogById(5) != null);

        // Dialog 5 must carry the invalid-password text, while the user and the session both
        // survive.
        assertEquals(verifyPassword.getString(R.string.expunge_user_invalid_password),
                ((TextView) verifyPassword.getDialogById(5).findViewById(android.R.id.message)).getText().toString());
        assertTrue(service.hasUser(SignedIn.USERNAME));
        assertTrue(Global2.accountManager().isLoggedIn());
    }

    /** The screen of that class once the app has started it, set up from its intent. */
    private static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        // A one-element array lets the lambda store the match it finds.
        Intent[] started = new Intent[1];
        SignedIn.runUntil(() -> {
            // Drains the started intents queue: intents for other classes are dropped, and the
            // loop stops at the first match. For example, a queue of [X, VerifyPasswordActivity]
            // drops X and keeps the second. runUntil repeats this until a match arrives.
            for (Intent next; started[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started[0] = screen.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return started[0] != null;
        });
        // The message names the screen that was expected but never started.
        assertTrue(screen.getSimpleName() + " started", started[0] != null);
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }
}
