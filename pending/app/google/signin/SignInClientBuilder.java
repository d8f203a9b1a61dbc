package app.google.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.f_2;

import authclient.AuthSignInClient;
import connection.ConnectionConfig;

final class SignInClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
  @Override
  public final com.google.android.gms.common.api.a_2.f_2 b(Context context, Looper looper, ConnectionConfig config, Object options, f_2.b_2 callbacks, f_2.c listener) {
    AuthApi.AuthOptions authOptions = (AuthApi.AuthOptions)options;
    return new AuthSignInClient(context, looper, config, authOptions, callbacks, listener);
  }
}
