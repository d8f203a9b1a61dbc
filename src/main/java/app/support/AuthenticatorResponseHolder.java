/*
 * Process-wide holder for at most one pending account-authenticator response, created lazily by
 * getInstance. Callers store a response with setResponse and then report through onError,
 * onRequestContinued or onResult. Each of these forwards only while a response is held.
 * clearResponse drops it.
 */
package app.support;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcelable;

public class AuthenticatorResponseHolder {

    //---------------------------------------------
    //------------ static
    //---------------------------------------------
    private static AuthenticatorResponseHolder instance;
    //---------------------------------------------
    //------------ members
    //---------------------------------------------

    private AccountAuthenticatorResponse response = null;

    //---------------------------------------------
    //------------ methods
    //---------------------------------------------

    public static synchronized AuthenticatorResponseHolder getInstance() {
        if (AuthenticatorResponseHolder.instance == null) {
            AuthenticatorResponseHolder.instance = new AuthenticatorResponseHolder();
        }
        return AuthenticatorResponseHolder.instance;
    }

    public void setResponse(final Parcelable parcelable) {
        // The cast throws ClassCastException for any other Parcelable type. A null argument is
        // accepted and has the same effect as clearResponse.
        this.response = (AccountAuthenticatorResponse) parcelable;
    }

    public void clearResponse() {
        this.response = null;
    }

    public boolean hasResponse() {
        return this.response != null;
    }

    public void onError(final int errorCode, final String errorMessage) {
        // The field is read once into a local, so the null check and the call use the same
        // reference even if clearResponse runs in between. Without a response the report is
        // silently dropped, and the other two forwarding methods follow the same pattern.
        AccountAuthenticatorResponse mAccountAuthenticatorResponse = response;
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onError(errorCode, errorMessage);
        }
    }

    public void onRequestContinued() {
        AccountAuthenticatorResponse mAccountAuthenticatorResponse = response;
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }
    }

    public void onResult(final Bundle bundle) {
        AccountAuthenticatorResponse mAccountAuthenticatorResponse = response;
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onResult(bundle);
        }
    }
}
