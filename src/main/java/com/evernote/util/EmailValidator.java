/*
 * Treats sign-in input as an email address when it contains '@' and as a username otherwise, then
 * reports exactly one outcome through the callback. The outcomes are checked in order: bad input,
 * no network, no selected bootstrap profile, then success. Only the success case returns true.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;

import java.util.regex.Pattern;

public class EmailValidator {

    public interface ValidationCallback {
        void onEmptyInput();

        void onNetworkUnavailable();

        void onNoUser();

        void onValidated(String username, String email);
    }

    public static boolean validateEmailAddress(String input, ValidationCallback validationCallback) {
        String username;
        String email;
        boolean invalid;
        boolean validated = false;
        if (input.contains("@")) {
            username = "";
            invalid = !(!TextUtils.isEmpty(input) && input.length() >= 6 && input.length() <= 255 && Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$").matcher(input).matches());
            email = input;
        } else {
            email = "";
            username = input;
            invalid = false;
        }
        // An empty username and a malformed email both go to onEmptyInput.
        if ((username.length() == 0 && email.length() == 0) || invalid) {
            validationCallback.onEmptyInput();
        } else if (NetworkUtils.isNetworkUnavailable(Evernote.getAppContext())) {
            validationCallback.onNetworkUnavailable();
        } else if (BootstrapManager.getInstance().getSelectedBootstrapProfile() == null) {
            validationCallback.onNoUser();
        } else {
            validationCallback.onValidated(username, email);
            validated = true;
        }
        return validated;
    }
}
