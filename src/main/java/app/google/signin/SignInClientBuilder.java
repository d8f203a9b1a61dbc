/*
 * Builds the Google API client for auth credentials by passing its options, cast to
 * Auth.AuthCredentialsOptions, to a new AuthSignInClient.
 */
package app.google.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import authclient.AuthSignInClient;

final class SignInClientBuilder extends com.google.android.gms.common.api.Api.AbstractClientBuilder {
  @Override
  public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, ClientSettings config, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
    // Options of any other type throw ClassCastException here. A null value passes through the
    // cast unchanged.
    Auth.AuthCredentialsOptions authOptions = (Auth.AuthCredentialsOptions)options;
    return new AuthSignInClient(context, looper, config, authOptions, callbacks, listener);
  }
}
