/*
 * Connects Google sign-in options to the Play services client framework. It reports the scopes the
 * options imply and builds a SignInClient from them.
 */
package app.google.signin;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.Collections;
import java.util.List;

import signin.SignInClient;

final class SignInOptionsBuilder extends com.google.android.gms.common.api.Api.AbstractClientBuilder {
  @Override
  public final List getImpliedScopes(@Nullable Object options) {
    GoogleSignInOptions signInOptions = (GoogleSignInOptions)options;
    // Missing options imply no scopes, so an empty list is returned rather than null.
    return (signInOptions == null) ? Collections.emptyList() : signInOptions.getScopes();
  }

  @Override
  public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, ClientSettings config, @Nullable Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
    // Null options pass through the cast and reach SignInClient as null. Options of another type
    // throw ClassCastException.
    GoogleSignInOptions signInOptions = (GoogleSignInOptions)options;
    return new SignInClient(context, looper, config, signInOptions, callbacks, listener);
  }
}
