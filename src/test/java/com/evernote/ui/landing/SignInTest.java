/*
 * Checks sign-in outcomes on the landing screen against the loopback service, which a @Before
 * method starts for every test and keeps in a field. Sign-ins go through SignedIn.signIn with the
 * fixed user's password or a wrong one, or through RegisterTest.continued for an unknown name.
 * Each test then polls with SignedIn.runUntil until the account manager, the latest alert dialog
 * or a registered listener shows the result. A successful sign-in checks the account's username
 * and note store URL and that the landing screen finishes. Refusals match the dialog text to
 * string resources and check that no one is signed in and the screen stays open.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.util.LoginStateChangeReceiver;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

import loopback.LoopbackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in on the landing screen against the loopback service, which the bootstrap file names. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    private LoopbackService service;

    @Before
    public void startService() throws Exception {
        service = SignedIn.startService();
    }

    @Test
    public void signsInWithNameAndPassword() throws Exception {
        LandingActivityV7 landing = SignedIn.signIn(SignedIn.PASSWORD);
        SignedIn.runUntil(() -> Global2.accountManager().isLoggedIn());

        Account account = Global2.accountManager().getAccount();
        assertTrue(account.isLoggedIn());
        assertEquals(SignedIn.USERNAME, account.info().getUsername());
        // The note store URL is the loopback service's address plus the shard path, so it shows
        // that the account took its details from that service.
        assertEquals(service.getUrl() + "/shard/s1/notestore", account.info().getNoteStoreUrl());
        SignedIn.runUntil(landing::isFinishing);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LandingActivityV7 landing = SignedIn.signIn("not-the-password");
        String refused = landing.getString(R.string.invalid_password);
        // Matches by prefix because the refusal message carries more text after the resource
        // string.
        SignedIn.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(refused));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(refused));
        // under the first of the service's two profiles, the dialog names the other service to switch to
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("印象清单"));
        assertFalse(Global2.accountManager().isLoggedIn());
        assertFalse(landing.isFinishing());
    }

    @Test
    public void unknownNameIsNamedNotFound() throws Exception {
        // nanoTime gives a name the service has not registered; continued is used because the name
        // should stop at the not-found dialog rather than reach the login page.
        LandingActivityV7 landing = RegisterTest.continued("nobody" + System.nanoTime());
        String notFound = landing.getString(R.string.landing_not_found_username);
        SignedIn.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && notFound.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(notFound, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(landing.isFinishing());
    }

    @Test
    public void aListenerOfTheLoginStateHearsTheSignIn() throws Exception {
        List<Integer> results = new ArrayList<>();
        LoginStateChangeReceiver.LoginStateListener listener = new LoginStateChangeReceiver.LoginStateListener() {
            @Override
            public void onLoginResult(int status) {
                results.add(status);
            }

            @Override
            public void onLogoutDone() {
            }
        };
        LoginStateChangeReceiver.register(listener);
        try {
            SignedIn.signIn(SignedIn.PASSWORD);
            SignedIn.runUntil(() -> !results.isEmpty());
            // Exactly one status, logged in, is expected: a second callback or any other status
            // fails the test.
            assertEquals(List.of(EvernoteService.STATUS_LOGGED_IN), results);
        } finally {
            // Unregistering in finally removes the listener even when the wait or an assertion
            // throws.
            LoginStateChangeReceiver.unregister(listener);
        }
    }
}
