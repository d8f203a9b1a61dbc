/*
 * Extends SignInView with a progress dialog and a plain error message.
 */
package app.reset;

public interface SmsView extends SignInView{
    void showGenericProgressDialog();

    void showError(String msg);

}
