package app.reset;

import app.account2.UserStatus;

/**
 * Receives the account status found for a username, on the main thread; null when the lookup
 * failed.
 */
public interface IdentityCallback {
    public void onIdentityResult(UserStatus userStatus);
}
