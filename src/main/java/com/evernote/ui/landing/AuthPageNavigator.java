/*
 * Contract for moving between the login, registration, mobile and WeChat-with-mobile pages of the
 * auth flow.
 */
package com.evernote.ui.landing;

/**
 * Navigates between the authentication pages.
 */
public interface AuthPageNavigator {
    void showLoginPage(boolean clearStack, boolean showWelcomeText, boolean isReLogin, boolean logPageShow, boolean scanable);
    void showRegistrationPage(boolean fromCreateAccount);

    void showMobilePage();
    void showWechatCreateWithMobilePage();
}
