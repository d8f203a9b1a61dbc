/*
 * Registers a fresh account on the loopback service, marks it for single sign-on, continues with
 * its address on the landing screen and takes the activity that the landing screen starts for a
 * result. That intent builds SSOBobActivity, whose web view must have loaded a page on the
 * service's host. A token from the service's identity provider, sent as a success URL through the
 * web view client, finishes the page. The page's result, handed back to the landing screen, must
 * sign the account in.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.ui.SSOBobActivity;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.UUID;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Single sign-on: the landing screen sends a company account to its sign-on page, whose identity provider hands back
 * a token that signs the account in.
 */
@RunWith(AppTestRunner.class)
public class SsoSignInTest {

    @Test
    public void signsInWithTheIdentityProvidersToken() throws Exception {
        LoopbackService service = SignedIn.startService();
        String email = "sso-" + UUID.randomUUID().toString().substring(0, 8) + "@loopback.example";
        assertTrue(service.register(email, "password3"));
        service.requireSso(email);

        LandingActivityV7 landing = RegisterTest.continued(email);
        // Peeks so the intent stays queued for the next line to take.
        SignedIn.runUntil(() -> shadowOf(landing).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(SSOBobActivity.class.getName(), started.intent.getComponent().getClassName());
        SSOBobActivity page = Robolectric.buildActivity(SSOBobActivity.class, started.intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // the sign-on page of the service's host
        assertEquals(Uri.parse(service.getUrl()).getAuthority(), Uri.parse(shadowOf(web).getLastLoadedUrl()).getAuthority());
        String token = service.signInAtIdentityProvider(email, "password3");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "evernote://business/auth/success/" + token));
        assertTrue(page.isFinishing());
        // Robolectric does not pass results between separately built activities, so the page's
        // result code and intent are delivered by hand.
        shadowOf(landing).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        SignedIn.runUntil(() -> Global2.accountManager().isLoggedIn() && landing.isFinishing());
        assertTrue(Global2.accountManager().isLoggedIn());
        assertEquals(email, Global2.accountManager().getAccount().info().getEmail());
    }
}
