// Stand-in for Google Play services' sign-in API keys (internal to play-services-auth): the key under which a
// GoogleApiClient holds the sign-in client, and that each sign-in operation runs against.
package auth;

import com.google.android.gms.common.api.Api;

import signin.SignInClient;

public final class SignInKeys {
    public static final Api.ClientKey<SignInClient> clientKey = new Api.ClientKey<>();
    public static final Api.ClientKey<SignInClient> apiKey = clientKey;

    private SignInKeys() {
    }
}
