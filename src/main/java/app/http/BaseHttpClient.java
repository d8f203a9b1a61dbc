/*
 * Gives each instance the cached default OkHttp client from OkHttpClients and creates calls on it.
 */
package app.http;

import logging.Logger2;
import okhttp3.Request;
import okhttp3.OkHttpClient;

public class BaseHttpClient {

  static {
    Logger2.forClass(BaseHttpClient.class);
  }

  protected final OkHttpClient httpClient = OkHttpClients.buildDefaultClient();

  public okhttp3.Call newCall(Request request) {
    return httpClient.newCall(request);
  }
}
