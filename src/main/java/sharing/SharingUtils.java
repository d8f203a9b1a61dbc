package sharing;

import com.evernote.client.Account;

/** Sharing checks on an account. */
public final class SharingUtils {

    private SharingUtils() {
    }

    /** The account is signed in and its info is loaded. */
    public static boolean isAccountReady(Account account) {
        return account != null && account.isLoggedIn() && account.getInfo() != null;
    }
}
