package app.google.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import authclient.AuthSignInClient;
import connection.ConnectionConfig;

final class SignInClientBuilder extends com.google.android.gms.common.api.Api.AbstractClientBuilder {
  @Override
  public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, ConnectionConfig config, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
    AuthApi.AuthOptions authOptions = (AuthApi.AuthOptions)options;
    return new AuthSignInClient(context, looper, config, authOptions, callbacks, listener);
  }
}
