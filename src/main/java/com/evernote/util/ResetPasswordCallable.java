/*
 * Resets an account password by POSTing the one-time code, new password, recipient and optional
 * session and two-factor values as a form to the service host's ResetPasswordJSON.action endpoint,
 * and returns the JSON reply. The same values are also concatenated, hashed and encoded into a
 * header added through RegistrationApi. Failures broadcast a reset-failure error and yield an
 * empty JSONObject instead of an exception.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.ui.helper.BootstrapManager;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.obnevio.oldEverTask.R;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

class ResetPasswordCallable implements Callable {

    final String recipient;

    final String otp;

    final String password;

    final boolean revokeAllSessions;

    final String twoFactorCode;

    ResetPasswordCallable(String recipient, String otp, String password, boolean revokeAllSessions, String twoFactorCode) {
        this.recipient = recipient;
        this.otp = otp;
        this.password = password;
        this.revokeAllSessions = revokeAllSessions;
        this.twoFactorCode = twoFactorCode;
    }

    @Override
    public Object call() throws Exception {
        JSONObject json = null;
        Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(
                "https://" + BootstrapManager.getInstance().getServiceHost() + "/ResetPasswordJSON.action"
        );
        FormBody.Builder formBuilder = new FormBody.Builder();

        // A session ID cached for this recipient by PasswordResetUtils; when empty it is left out
        // of both the signed string and the form.
        String sessionId = PasswordResetUtils.getCachedValue(this.recipient);
        // The signed string joins key=value pairs in a fixed order (otp, password, recipient,
        // revokeallsessions, then the optional sessionid and twofactorcode), so any change here
        // alters the header value the server receives.
        String params = "otp=" + this.otp +
                "password=" + this.password +
                "recipient=" + this.recipient +
                "revokeallsessions=" + this.revokeAllSessions;

        if (!TextUtils.isEmpty(sessionId)) {
            params = params + "sessionid=" + sessionId;
        }

        String s = null;
        if (!TextUtils.isEmpty(this.twoFactorCode)) {
            s = params + "twofactorcode=" + this.twoFactorCode;
        } else {
            s = params;
        }
        s = NoteStoreClientFactory.encode(NoteStoreClientFactory.hash(s));

        if (!TextUtils.isEmpty(this.recipient)) {
            formBuilder.add("recipient", this.recipient);
        }
        formBuilder.add("password", this.password);
        formBuilder.add("otp", this.otp);
        formBuilder.add("revokeAllSessions", String.valueOf(this.revokeAllSessions));
        if (!StringUtils.isEmpty(sessionId)) {
            formBuilder.add("sessionId", sessionId);
        }

        if (!TextUtils.isEmpty(this.twoFactorCode)) {
            formBuilder.add("twoFactorCode", this.twoFactorCode);
        }

        RegistrationApi.addEncodedSHeader(builder, s);

        builder.method("POST", formBuilder.build());

        // Request errors are caught here: an error broadcast is sent and json stays null.
        try {
            Request request = builder.build();
            json = JsonRequestHelper.requestForJSON(request);
        } catch (Exception e) {
            e.printStackTrace();

            PasswordResetUtils.broadcastResetPasswordError(R.string.reset_password_fail);
        }

        if (json != null && Global2.features().isDebug()) {
            PasswordResetUtils.log.info("verify captcha got：" + json.toString(), null);
        }

        // Callers get an empty object rather than null when the request failed.
        return json == null ? new JSONObject() : json;
    }
}
