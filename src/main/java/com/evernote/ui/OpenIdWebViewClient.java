/*
 * A web view client for the connected-accounts settings page that intercepts Google sign-in URLs.
 * A URL with the OAuth v2 prefix signs out and then launches the Google Sign-In flow through the
 * fragment's GoogleApiClient. Other Google OAuth URLs request a Drive auth token and reload the
 * connected-services page once a token arrives. A URL ending in ConnectedServices.action only
 * records a tracker event. URL handling stops once the fragment is destroyed.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.DriveHelper;

class OpenIdWebViewClient extends WebViewCrashHandlingClient {
    final ConnectedAccountsPreferenceFragment fragment;

    OpenIdWebViewClient(ConnectedAccountsPreferenceFragment connectedAccountsPreferenceFragment) {
        this.fragment = connectedAccountsPreferenceFragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The progress bar is hidden only while the fragment is alive; the superclass call runs
        // either way.
        if (!this.fragment.destroyed) {
            this.fragment.progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LOG.error("onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LOG.debug("shouldOverrideUrlLoading: " + url, null);
        // Returning false lets the web view load the URL itself.
        if (this.fragment.destroyed) {
            return false;
        }
        if (url != null) {
            // The v2 prefix is checked before the general oauth2 prefix, which it would also
            // match.
            if (url.startsWith("https://accounts.google.com/o/oauth2/v2")) {
                Tracker2.trackEvent("settings", "openid", "google_openid_on", null);
                // Without a GoogleApiClient, a v2 URL falls through and loads in the web view.
                if (this.fragment.getGoogleApiClient() != null) {
                    try {
                        // A sign-out failure is logged and does not stop the sign-in intent from
                        // being launched.
                        com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(this.fragment.googleApiClient);
                    } catch (Exception e) {
                        LOG.error("Unable to sign out of Google API Client but its not mission-critical.", e);
                    }
                    com.google.android.gms.common.api.GoogleApiClient apiClient = this.fragment.getGoogleApiClient();
                    Intent intent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(apiClient);
                    // Request code 500 marks this sign-in result when it comes back to the
                    // fragment's onActivityResult.
                    this.fragment.startActivityForResult(intent, 500);
                    return true;
                }
            } else if (url.startsWith("https://accounts.google.com/o/oauth2")) {
                DriveHelper.getAuthToken(this.fragment.getActivity(), this.fragment.account, true, true, new DriveHelper.NoOpDriveCallback() {
                    @Override
                    public void onResult(final DriveHelper.DriveResult result) {
                        try {
                            // The token result is posted to the fragment's handler before the web
                            // view is touched.
                            OpenIdWebViewClient.this.fragment.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // With a token, the connected-services page is reloaded.
                                    // Without one, a connection error toast is shown.
                                    if (result.token != null) {
                                        OpenIdWebViewClient.this.fragment.webView.loadUrl(OpenIdWebViewClient.this.fragment.getConnectedServicesUrl());
                                    } else {
                                        DriveHelper.showConnectionErrorToast(result);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            LOG.error("Error handling response", null);
                        }
                    }

                    @Override
                    public String getLabel() {
                        return "settings";
                    }
                });
                // The URL is consumed, so the web view does not load it.
                return true;
            } else if (url.endsWith("ConnectedServices.action")) {
                // Only tracked; returning false lets the page load normally.
                Tracker2.trackEvent("settings", "openid", "google_openid_off", null);
            }
        }
        return false;
    }
}
