package com.evernote.util;

import android.text.TextUtils;

import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.ui.helper.BootstrapManager;
import com.obnevio.oldEverTask.R;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Checks a one-time password that was sent to recipient, in the session that sending it opened.
 * The reply carries "success" and "twoFactor"; a failed request gives an empty object.
 */
class OtpVerifyCall implements Callable<JSONObject> {
    final String recipient;
    final String otp;

    OtpVerifyCall(String recipient, String otp) {
        this.recipient = recipient;
        this.otp = otp;
    }

    @Override
    public JSONObject call() {
        Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(
                "https://" + BootstrapManager.getInstance().getServiceHost() + "/VerifyOneTimePassword.action");
        String sessionId = PasswordResetUtils.getCachedValue(recipient);
        // Signed like the other actions: the fields without separators, in name order.
        String params = "otp=" + otp + "recipient=" + recipient;
        FormBody.Builder form = new FormBody.Builder();
        form.add("recipient", recipient);
        form.add("otp", otp);
        if (!TextUtils.isEmpty(sessionId)) {
            params = params + "sessionid=" + sessionId;
            form.add("sessionId", sessionId);
        }
        RegistrationApi.addEncodedSHeader(builder, NoteStoreClientFactory.encode(NoteStoreClientFactory.hash(params)));
        builder.method("POST", form.build());
        try {
            return JsonRequestHelper.requestForJSON(builder.build());
        } catch (Exception e) {
            PasswordResetUtils.broadcastResetPasswordError(R.string.mobile_otp_verify_fail);
            return new JSONObject();
        }
    }
}
