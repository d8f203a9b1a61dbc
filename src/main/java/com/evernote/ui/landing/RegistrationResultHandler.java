package com.evernote.ui.landing;

import android.content.Intent;

/**
 * Handles the results of registration and registration urls requests.
 */
public interface RegistrationResultHandler {

    /**
     * Both methods return whether they handled the given result data.
     */
    boolean handleRegistrationResult(Intent data);
    boolean handleRegistrationUrlsResult(Intent data);
}
