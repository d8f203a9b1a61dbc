/*
 * Serves the bytes behind a content Uri as the body of every HTTP response it handles, reading
 * them through the Context's ContentResolver. setUri must be called before a request arrives, or
 * handle fails with an IOException.
 */
package app.pdf;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class PdfRequestHandler implements HttpRequestHandler {

  private final Context context;
  private Uri uri;

  public PdfRequestHandler(Context context) {
    this.context = context;
  }

  public void setUri(Uri uri) {
    this.uri = uri;
  }

  @Override
  public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) throws HttpException, IOException {
    if (this.uri == null) throw new IOException("could not find uri");
    ContentResolver resolver = context.getContentResolver();
    InputStream inputStream = resolver.openInputStream(this.uri);

    // A negative length tells InputStreamEntity the size is unknown, so the body is streamed until
    // the input ends.
    long arb = -1;

    response.setEntity(new InputStreamEntity(inputStream, arb));
  }
}
