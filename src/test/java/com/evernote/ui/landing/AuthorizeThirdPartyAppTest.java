/*
 * The test builds the authorisation screen with an authorisation URL and waits for its web view to
 * load that page. It checks that the account's auth token was set as a cookie on the service host.
 * The screen is then recreated to see the page kept, and a callback URL is fed to the web view
 * client to end the screen with a result. A second screen given a URL on another host is expected
 * to cancel at once.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Another app has the signed-in user authorise it: the service's page gets the user's cookie, its callback is the result. */
@RunWith(AppTestRunner.class)
public class AuthorizeThirdPartyAppTest {

    @Test
    public void theAuthorisationPagesCallbackIsHandedBackAndOtherHostsAreRefused() throws Exception {
        SignedIn.signedIn();
        String page = "https://app.obnevio.com/OAuth.action?oauth_token=app.1234";
        Intent authorize = new Intent("com.obnevio.action.AUTHORIZE").putExtra("authorization_url", page);
        ActivityController<AuthorizeThirdPartyAppActivity> controller = Robolectric.buildActivity(AuthorizeThirdPartyAppActivity.class, authorize).setup();
        AuthorizeThirdPartyAppActivity screen = controller.get();
        // The web view is the first child of the fragment container; it is looked up again after
        // the recreate because the screen is a new instance.
        WebView web = (WebView) ((android.view.ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0);
        // Loading may happen after setup, so the last loaded URL is polled.
        SignedIn.runUntil(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String host = android.net.Uri.parse(Global2.accountManager().getAccount().info().getServiceUrl()).getHost();
        // The cookie is set for the host of the account's service URL, with the token in quotes
        // after auth=.
        assertEquals("auth=\"" + Global2.accountManager().getAccount().info().getAuthToken() + "\"",
                CookieManager.getInstance().getCookie(host));

        // a turn of the screen keeps the loaded page
        screen = controller.recreate().get();
        WebView turned = (WebView) ((android.view.ViewGroup) screen.findViewById(R.id.fragment_container)).getChildAt(0);
        assertEquals(page, shadowOf(turned).getLastLoadedUrl());

        String callback = "en-oauth://callback?oauth_token=app.1234&oauth_verifier=ok";
        // Returning true means the web view does not load the callback itself; instead, the screen
        // finishes with RESULT_OK and puts the URL in the oauth_callback_url extra.
        assertTrue(shadowOf(turned).getWebViewClient().shouldOverrideUrlLoading(turned, callback));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(callback, shadowOf(screen).getResultIntent().getStringExtra("oauth_callback_url"));

        // a page on another host is not opened
        Intent elsewhere = new Intent("com.obnevio.action.AUTHORIZE").putExtra("authorization_url", "https://example.com/OAuth");
        AuthorizeThirdPartyAppActivity refused = Robolectric.buildActivity(AuthorizeThirdPartyAppActivity.class, elsewhere)
                .setup().get();
        // A URL on another host makes the screen finish during setup with RESULT_CANCELED.
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
    }
}
