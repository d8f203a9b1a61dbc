package com.evernote.ui.landing;

import android.content.Intent;

/**
 * Handles the result of a captcha request.
 */
public interface CaptchaResultHandler {

    /**
     * Returns whether this data was handled as a captcha result.
     */
    boolean handleCaptchaResult(Intent data);
}
