/*
 * Error consumer for the account check: whatever the Throwable, it shows the auth-issue message on
 * the presenter's view, cast to VerifyAccountFragment, with 5 as the second argument.
 */
package app.expunge;

import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.obnevio.oldEverTask.R;

import io.reactivex.functions.Consumer;

class AuthErrorHandler implements Consumer<Throwable> {

    final VerifyAccountPresenter presenter;

    AuthErrorHandler(VerifyAccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        ((VerifyAccountFragment) presenter.view).showError(R.string.expunge_user_auth_issue, 5);
    }
}
