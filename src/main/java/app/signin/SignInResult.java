/*
 * Holds a possibly null Google sign-in account together with the Status of the attempt, and
 * exposes both through the Result interface.
 */
package app.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.Result;

public class SignInResult implements Result {

  private Status status;

  private GoogleSignInAccount account;


  public SignInResult(@Nullable GoogleSignInAccount account, @NonNull Status status) {
    this.account = account;
    this.status = status;
  }

  @Nullable
  public GoogleSignInAccount getSignInAccount() {
    return account;
  }

  /**
   * Success comes from the status alone; the account is not checked, so it may still be null.
   */
  public boolean isSuccess() {
    return status.isSuccess();
  }

  @Override
  @NonNull
  public Status getStatus() {
    return status;
  }

}
