package com.evernote.ui.landing;

import android.content.Intent;

/**
 * Handles the result of a login request.
 */
public interface LoginResultHandler {

    /**
     * Returns whether this data was handled as a login result.
     */
    boolean handleLoginResult(Intent data);
}
