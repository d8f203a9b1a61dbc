/*
 * Turns EmailValidator outcomes in the reset flow into calls on the presenter's view, cast to
 * ResetPasswordView. A validated identity is passed on as a found account, and the other outcomes
 * each show an error.
 */
package app.reset;

import com.evernote.util.EmailValidator;
import com.obnevio.oldEverTask.R;

class ResetPasswordCallback implements EmailValidator.ValidationCallback {
    final ResetPasswordPresenter presenter;
    ResetPasswordCallback(ResetPasswordPresenter p){
        presenter = p;
    }

    @Override
    public void onValidated(String identityType, String identity) {
        ((ResetPasswordView)presenter.view).onAccountFound(identityType, identity);
    }

    /**
     * A missing user shows the generic unknown-error text, not a not-found message.
     */
    @Override
    public void onNoUser() {
        ((ResetPasswordView)presenter.view).showErrorResource(R.string.unknown_error);
    }

    @Override
    public void onNetworkUnavailable() {
        ((ResetPasswordView)presenter.view).showErrorResource(R.string.network_is_unreachable);
    }

    /**
     * The message is built from two strings joined by a space.
     */
    @Override
    public void onEmptyInput() {
        ((ResetPasswordView)presenter.view).showErrorMessage(presenter.view.getActivity().getString(R.string.invalid_username_or_email) + " " + presenter.view.getActivity().getString(R.string.please_try_again));
    }

}
