/*
 * An IOException that carries an HTTP status code. Every constructor funnels into the
 * three-argument one, and statusCode falls back to UNKNOWN (-1) when only a message is given.
 */
package options;

import androidx.annotation.Nullable;

import app.draft.AccountFeatures;

import java.io.IOException;

public final class HttpException  extends IOException {
  public static final int UNKNOWN = -1;

  private static final long serialVersionUID = 1;

  private final int statusCode;

  public HttpException(int statusCode) {
    this(AccountFeatures.appendNumber("Http request failed with status code: ", statusCode), statusCode);
  }

  public int getStatusCode() {
    return statusCode;
  }

  public HttpException(String message) {
    this(message, UNKNOWN);
  }

  public HttpException(String message, int statusCode) {
    this(message, statusCode, null);
  }

  public HttpException(String message, int statusCode, @Nullable Throwable cause) {
    super(message, cause);
    this.statusCode = statusCode;
  }
}
