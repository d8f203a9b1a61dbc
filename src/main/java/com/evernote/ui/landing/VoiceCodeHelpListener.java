/*
 * Handles the voice-code help option. It requests a voice code through the fragment's listener,
 * logs the choice, and dismisses the fragment. An exception from the request is printed and
 * swallowed, so tracking is skipped, but the fragment is still dismissed.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class VoiceCodeHelpListener implements View.OnClickListener {

    final NotGetOTPFragment fragment;

    VoiceCodeHelpListener(NotGetOTPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.listener.requestVoiceCode();
            Tracker2.trackEvent("account_signup", "click_sms_help_btn", "voice_code", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.dismiss();
    }
}
