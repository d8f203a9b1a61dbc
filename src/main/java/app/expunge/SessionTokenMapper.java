/*
 * Second flatMap step of the account check: it hands on the bootstrap result's checkEmailExists
 * answer for the entered name as the next Single. The presenter argument is ignored.
 */
package app.expunge;

import com.evernote.client.BootstrapSession;

import io.reactivex.functions.Function;

class SessionTokenMapper implements Function {
    final String username;

    SessionTokenMapper(VerifyAccountPresenter verifyAccountPresenter, String userName) {
        this.username = userName;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return ((BootstrapSession.BootstrapResult) obj).checkEmailExists(username);
    }
}
