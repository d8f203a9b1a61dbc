/*
 * Hosts the single sign-on prompt fragment in the content area and meets the auth host contract
 * almost entirely with empty answers. showFragment and the network, lock and reset checks return
 * false, the tag and client getters return null, and the progress, fragment-tracking, login,
 * logout and reset callbacks do nothing. Only exitActivityOnSuccessfulLogin acts: it finishes the
 * activity, and the fragment calls it both after its web sign-on returns and when the user skips.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.EvernoteSession;
import com.evernote.ui.BetterFragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public class AskSSOActivity extends BetterFragmentActivity implements AuthFlowHost {

    @Override
    public String getGAName() {
        return "AskSSOActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the prompt by itself, so adding only when
        // there is no saved state avoids a second copy under the same tag.
        if (savedInstanceState == null) {
            Fragment fragment = new AskSSOFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(android.R.id.content, fragment, "ASK_SSO_FRAGMENT_TAG");
            transaction.commit();
        }
    }

    @Override
    public boolean showFragment(final String tag) {
        return false;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment f) {

    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return null;
    }

    @Override
    public void showGenericProgressDialog() {

    }

    @Override
    public void hideGenericProgressDialog() {

    }

    @Override
    public boolean showErrorIfNoNetwork(int error) {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean launchResetPasswordWebActivity(String url, String emailAddress, int lockTimer) {
        return false;
    }

    @Override
    public void exitActivityOnSuccessfulLogin() {
        // Finishing is the whole exit; no result is set for any caller.
        finish();
    }

    @Override
    public String getRegistrationTag() {
        return null;
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public void resetPasswordAction(String username, String email) {}

    @Override
    public void logoutAction() {

    }

    @Override
    public void loginAction(EvernoteSession.LoginParams params) {}

    @Override
    public String getLoginTag() {
        return null;
    }
}
