package com.evernote.ui.landing;

import android.content.Intent;

/**
 * Handles the result of a reset password request.
 */
public interface ResetPasswordResultHandler {

    /**
     * Returns whether this data was handled as a reset password result.
     */
    boolean handleResetPasswordResult(Intent data);
}
