/*
 * Contract for an activity that hosts the login and registration fragments: it exposes their tags,
 * a shared progress dialog, a Google API client, fragment switching and tracking of the current
 * fragment, and the login, logout and password-reset actions the fragments trigger.
 */
package com.evernote.ui.landing;

/**
 * Fragment hosting activity should implement this interface
 */
public interface AuthFlowHost {
    String getLoginTag();
    String getRegistrationTag();

    void showGenericProgressDialog();
    void hideGenericProgressDialog();

    com.google.android.gms.common.api.GoogleApiClient getGoogleApiClient();

    boolean showFragment(String loginOrRegister);
    BaseAuthFragment getCurrentFragment();
    void setCurrentFragment(BaseAuthFragment fragment);

    void exitActivityOnSuccessfulLogin();

    boolean showErrorIfNoNetwork(int messageId);

    boolean launchResetPasswordWebActivity(String email, String userName, int requestCode);

    void resetPasswordAction(String email, String userName);
    void loginAction(com.evernote.client.EvernoteSession.LoginParams login);
    void logoutAction();

}
