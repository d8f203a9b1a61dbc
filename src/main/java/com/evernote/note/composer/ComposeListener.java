/*
 * Callback that hands the auth info of a finished compose to a listener.
 */
package com.evernote.note.composer;

public interface ComposeListener {
    void onComposeResult(AuthTokenManager.AuthInfo authInfo);
}
