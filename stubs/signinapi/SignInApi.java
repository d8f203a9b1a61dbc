// Stand-in for Google Play services' sign-in API interface (internal to play-services-auth): the intent that opens
// Google's sign-in screen and the result it sends back.
package signinapi;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import app.signin.SignInResult;

public interface SignInApi {
    Intent getSignInIntent(GoogleApiClient googleApiClient);

    SignInResult parseSignInResult(Intent intent);
}
