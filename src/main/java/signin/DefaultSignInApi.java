/*
 * SignInApi that builds the Google sign-in intent and turns the returned intent into a
 * SignInResult. The intent is built from the options held by the SignInClient registered under
 * SignInKeys.clientKey.
 */
package signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import auth.SignInKeys;
import signinapi.SignInApi;
import app.signin.SignInResult;

/**
 * Default implementation of {@link SignInApi}.
 */
public final class DefaultSignInApi implements SignInApi {

    @Override
    public Intent getSignInIntent(GoogleApiClient googleApiClient) {
        // The options come from the connected SignInClient, so they already include any scopes
        // merged in from the client settings.
        return SignInUtils.buildSignInIntent(googleApiClient.getContext(), googleApiClient.getClient(SignInKeys.clientKey).getOptions());
    }

    @Override
    public SignInResult parseSignInResult(Intent intent) {
        // Returns null when there is no intent or when it carries neither extra, so callers must
        // handle a missing result.
        if (intent == null || (!intent.hasExtra("googleSignInStatus")
                && !intent.hasExtra("googleSignInAccount"))) {
            return null;
        }

        GoogleSignInAccount account = intent.getParcelableExtra("googleSignInAccount");
        Status status = intent.getParcelableExtra("googleSignInStatus");

        // An account always wins: an intent holding an account plus a failure status still yields
        // RESULT_SUCCESS.
        if (account != null) {
            status = Status.RESULT_SUCCESS;
        }

        return new SignInResult(account, status);
    }
}
