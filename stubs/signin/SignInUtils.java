// Stand-in for Google Play services' sign-in intent helper (internal to play-services-auth). Google Play services
// is not on this device: the intent names its sign-in screen, which nothing here answers.
package signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

final class SignInUtils {
    private SignInUtils() {
    }

    static Intent buildSignInIntent(Context context, GoogleSignInOptions options) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setPackage("com.google.android.gms")
                .putExtra("config", options);
    }
}
