package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.evernote.client.EvernoteSession;
import com.evernote.util.ToastUtils;

public class SSOBobActivity extends SSOWebActivity {

  public enum AuthErrorCode {
    UNKNOWN(1),
    AUTHENTICATION_FAILED(2),
    NOT_FOUND(3),
    EMAIL_MISMATCH(4),
    EXPIRED(5),
    INVALID(6);

    private final int value;

    AuthErrorCode(int value) {
      this.value = value;
    }

    public static AuthErrorCode findByValue(int value) {
      switch (value) {
        case 1:
          return UNKNOWN;
        case 2:
          return AUTHENTICATION_FAILED;
        case 3:
          return NOT_FOUND;
        case 4:
          return EMAIL_MISMATCH;
        case 5:
          return EXPIRED;
        case 6:
          return INVALID;
        default:
          return null;
      }
    }

    public int getValue() {
      return value;
    }
  }

  protected EvernoteSession.LoginParams ssoData;

  private String serviceHost;

  @Override
  boolean handleUrl(String url) {
    LOG.debug("handleUrlRedirect(): " + url, null);

    // The token is whatever follows the success prefix and one separator character. A URL that
    // ends at the prefix, with no separator, is treated as a failed login.
    if (url.startsWith("evernote://business/auth/success")) {
      if (url.length() <= "evernote://business/auth/success".length()) {
        ToastUtils.showText("login failed: no token", Toast.LENGTH_LONG);
        return true;
      }
      // skip the prefix and the separator after it
      String bobAuthToken = url.substring("evernote://business/auth/success".length() + 1);

      Intent result = new Intent();
      ssoData.bobAuthToken = bobAuthToken;
      ssoData.putExtrasInto(result);
      setResult(RESULT_OK, result);
      finish();

      return true;
    } else if (url.startsWith("evernote://business/auth/failure")) {
      String errorCode = url.length() > "evernote://business/auth/failure".length()
          ? url.substring("evernote://business/auth/failure".length() + 1) : "";
      // A missing or non-integer code after the failure prefix gives null, as do codes not
      // in the enum. The activity stays open after the toast.
      AuthErrorCode errorType = null;
      try {
        errorType = AuthErrorCode.findByValue(Integer.valueOf(errorCode));
      } catch (NumberFormatException e) {
        LOG.debug("handleUrl(): bad error code: " + errorCode, null);
      }
      String errMsg = "login failed with code: " + errorCode;

      ToastUtils.showText(errMsg, Toast.LENGTH_LONG);

      return true;
    }

    return false;
  }

  @Override
  void loadSsoPage() {
    // The username is URL-encoded so that characters such as @ or & do not break the query.
    String url = "https://" + serviceHost + "/SsoLogin.action?loginName=" +
        Uri.encode(ssoData.username) + "&source=INLINE";
    LOG.debug("loadWebView(): " + url, null);
    webView.loadUrl(url);
  }

  @Override
  public void onCreate(Bundle bundle) {
    Intent in = getIntent();
    // The host and login params must be read before super.onCreate, which may call loadSsoPage.
    serviceHost = in.getStringExtra("EXTRA_SERVICE_HOST");
    ssoData = new EvernoteSession.LoginParams(in);
    super.onCreate(bundle);
  }
}
