package app.google.signin;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.f_2;

import java.util.Collections;
import java.util.List;

import connection.ConnectionConfig;
import signin.SignInClient;

final class SignInOptionsBuilder extends com.google.android.gms.common.api.a_2.a_3 {
  @Override
  public final List a(@Nullable Object options) {
    GoogleSignInOptions signInOptions = (GoogleSignInOptions)options;
    return (signInOptions == null) ? Collections.emptyList() : signInOptions.b0();
  }

  @Override
  public final com.google.android.gms.common.api.a_2.f_2 b(Context context, Looper looper, ConnectionConfig config, @Nullable Object options, f_2.b_2 callbacks, f_2.c listener) {
    GoogleSignInOptions signInOptions = (GoogleSignInOptions)options;
    return new SignInClient(context, looper, config, signInOptions, callbacks, listener);
  }
}
