/*
 * Screen contract for password reset: adds found-account, two-factor, phone-prompt and error
 * display to SignInView.
 */
package app.reset;

public interface ResetPasswordView extends SignInView{
    void onAccountFound(String identityType, String identity);
    void showTwoFactorPrompt(boolean amIin2FA);
    void showErrorMessage(String msg);
    void showPhonePrompt(String phoneNumber, boolean isUsername, String email);
    void showErrorResource(int rid);
}
