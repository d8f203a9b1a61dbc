/*
 * Carries Thrift messages over HTTP: write collects the outgoing bytes in requestBuffer, flush
 * posts them to the endpoint URL with the stored headers and keeps the response body, and read
 * pulls bytes from that body. Calls must run in the order write, then flush, then read; a read
 * before any successful flush throws. The headers map is shared by the constructor, applyHeaders,
 * putHeader and each flush, and a later value for a name replaces the earlier one. flush retries
 * retryable failures and calls cleanup on requestBuffer whatever the outcome, while close or a
 * read error releases both the buffer and the response.
 */
package com.evernote.android.edam;

import android.text.TextUtils;

import com.evernote.PreferenceRegistry;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.Global2;

import okhttp3.internal.Util;

import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.http.OkHttpClients;

import okio.BufferedSink;
import okio.Okio;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ThriftHttpTransport extends TTransport {

   public static final int UNSET_VALUE = 0;
   protected static final Logger2 LOG = new Logger2(ThriftHttpTransport.class.getSimpleName(), null);
   protected static final MediaType THRIFT_MEDIA_TYPE = MediaType.parse("application/x-thrift");
   private URL endpointUrl;
   /**
    * Created on first use by putHeader; the constructor always puts X-Feature-Version, so the map
    * is non-null after construction. Keys are matched case-sensitively, so contentType only finds
    * a header stored exactly as Content-Type.
    */
   protected Map<String, String> headers;
   protected final PathNodeBase requestBuffer;
   /**
    * responseStream is the byteStream of response. Both are set together on success and cleared
    * together, and a null stream is what read treats as no request.
    */
   private InputStream responseStream;
   private ResponseBody response = null;

   public ThriftHttpTransport(String url, File tempFile) throws TTransportException {
      try {
         this.endpointUrl = new URL(url);
         // request bodies above this size are spilled to the temp file
         int maxInMemoryBytes = (int)(Runtime.getRuntime().maxMemory() / 64L);
         this.requestBuffer = new PathNodeBase(tempFile, maxInMemoryBytes);
         int featureVersion;
         // X-Feature-Version is 3 when this test preference is on and 2 otherwise. It is read only
         // here, so changing the preference later does not affect an existing transport.
         if (PreferenceRegistry.TestPrefs.everhubRedPointShowCount.value().booleanValue()) {
            featureVersion = 3;
         } else {
            featureVersion = 2;
         }

         Integer featureVersionValue = featureVersion;
         this.putHeader("X-Feature-Version", featureVersionValue.toString());
      } catch (Throwable e) {
         throw new TTransportException(e);
      }
   }

   /**
    * Copies each extra header over any earlier header with the same name, then sets Cookie, so a
    * token "abc" gives "auth=abc". Because the cookie is put last, it replaces a Cookie passed in
    * extraHeaders. A null map is skipped, and so is a null or empty token.
    */
   public void applyHeaders(Map<String, String> extraHeaders, String authToken) {
      if (extraHeaders != null) {
         Iterator<Map.Entry<String, String>> iterator = extraHeaders.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            this.putHeader(entry.getKey(), entry.getValue());
         }
      }

      if (!TextUtils.isEmpty(authToken)) {
         StringBuilder cookie = new StringBuilder();
         cookie.append("auth=");
         cookie.append(authToken);
         this.putHeader("Cookie", cookie.toString());
      }

   }

   @Override
   public void close() {
      // The fields are nulled so that a read after close fails with the no-request error instead
      // of touching a closed stream.
      Util.closeQuietly(this.requestBuffer);
      Util.closeQuietly(this.response);
      this.response = null;
      this.responseStream = null;
   }

   @Override
   public void flush() throws TTransportException {
      // Drops any earlier response before sending, so read can never see data left from a previous
      // call.
      Util.closeQuietly(this.response);
      this.response = null;
      this.responseStream = null;
      // Measured once before the loop, so the times logged after a retry include all earlier
      // attempts.
      long startMillis = System.currentTimeMillis();
      int retryCount = 0;

      try {
         Exception failure;
         // retries the POST while the failure is retryable, at most twice
         while(true) {
            ResponseBody body;
            try {
               Request.Builder builder = new Request.Builder();
               builder.url(this.endpointUrl.toExternalForm());
               builder.addHeader("Cache-Control", "no-transform");
               builder.addHeader("Accept", "application/x-thrift");
               builder.addHeader("Accept-Encoding", "identity");
               // Stored headers are added after the three fixed ones with addHeader, which
               // appends. A stored Accept or Cache-Control therefore sends two values rather than
               // replacing the fixed one.
               Map<String, String> currentHeaders = this.headers;
               if (currentHeaders != null) {
                  Iterator<Map.Entry<String, String>> iterator = currentHeaders.entrySet().iterator();

                  while(iterator.hasNext()) {
                     Map.Entry<String, String> entry = iterator.next();
                     builder.addHeader(entry.getKey(), entry.getValue());
                  }
               }

               builder.method("POST", new RequestBody() {
                  @Override
                  public MediaType contentType() {
                     Map<String, String> currentHeaders = ThriftHttpTransport.this.headers;
                     // A Content-Type stored in headers overrides the body's media type; otherwise
                     // application/x-thrift is used.
                     if (currentHeaders != null && currentHeaders.containsKey("Content-Type")) {
                        return MediaType.parse(ThriftHttpTransport.this.headers.get("Content-Type"));
                     }

                     return ThriftHttpTransport.THRIFT_MEDIA_TYPE;
                  }

                  @Override
                  public void writeTo(BufferedSink sink) throws IOException {
                     PathNodeBase requestBuffer = ThriftHttpTransport.this.requestBuffer;
                     // The buffer is closed before its contents are sent. A file-backed buffer is
                     // then streamed straight from its file, and any other buffer is sent from
                     // cachedBytes.
                     requestBuffer.close();
                     if (requestBuffer.isFileBacked()) {
                        sink.writeAll(Okio.source(requestBuffer.file));
                     } else {
                        byte[] bytes = requestBuffer.cachedBytes;
                        // cachedBytes is filled once and then reused, so a retry, which calls
                        // writeTo again, sends the same bytes without rebuilding them.
                        if (bytes == null) {
                           requestBuffer.close();
                           if (requestBuffer.isFileBacked()) {
                              byte[] scratch = requestBuffer.scratch;
                              // scratch is reused when it is big enough. With a 10-byte scratch
                              // and a length of 6 nothing is allocated; with a length of 12 a new
                              // 12-byte array replaces it.
                              if (scratch == null || scratch.length < requestBuffer.length) {
                                 requestBuffer.scratch = new byte[requestBuffer.length];
                              }

                              File file = requestBuffer.file;
                              byte[] target = requestBuffer.scratch;
                              int remaining = requestBuffer.length;
                              FileInputStream stream = null;
                              try {
                                 stream = new FileInputStream(file);
                                 int read = 0;
                                 int offset = 0;
                                 // Reads in chunks, since one read may return fewer bytes than
                                 // asked, and stops when length bytes are in or the stream ends.
                                 for (; remaining > 0 && read >= 0; remaining -= read) {
                                    read = stream.read(target, offset, remaining);
                                    offset += read;
                                 }
                              } finally {
                                 Util.closeQuietly(stream);
                              }

                              requestBuffer.cachedBytes = requestBuffer.scratch;
                           } else {
                              requestBuffer.cachedBytes = requestBuffer.buffer.toByteArray();
                           }

                           bytes = requestBuffer.cachedBytes;
                        }

                        // Only the first length bytes are sent, because scratch can be longer than
                        // the message.
                        sink.write(bytes, 0, requestBuffer.length);
                     }
                  }
               });
               Request request = builder.build();
               StringBuilder message = new StringBuilder();
               message.append("Requesting: ");
               message.append(this.endpointUrl);
               message.append(" - ");
               message.append(this);
               message.append(" +++++++++++++++");
               LOG.debug(message.toString(), (Throwable)null);
               // execute blocks the calling thread. An IOException thrown here lands in the outer
               // catch with body set to null.
               Response httpResponse = Global2.httpClient().newCall(request).execute();
               body = httpResponse.body();

               try {
                  // Each rejection below throws inside the inner try, so the inner catch records
                  // it as the failure and the retry check decides whether to try again.
                  if (!httpResponse.isSuccessful()) {
                     Util.closeQuietly(body);
                     message = new StringBuilder();
                     message.append("Unexpected HTTP response code: ");
                     message.append(httpResponse.code());
                     throw new TTransportException(message.toString());
                  }

                  if (body == null) {
                     message = new StringBuilder();
                     message.append("Empty response body, response code: ");
                     message.append(httpResponse.code());
                     throw new TTransportException(message.toString());
                  }

                  // Rejects any body whose content type is not exactly application/x-thrift, so read
                  // never hands Thrift a body in another format.
                  if (!THRIFT_MEDIA_TYPE.equals(body.contentType())) {
                     Util.closeQuietly(body);
                     message = new StringBuilder();
                     message.append("Unexpected response content type: ");
                     message.append(body.contentType());
                     message.append(", response code: ");
                     message.append(httpResponse.code());
                     throw new TTransportException(message.toString());
                  }

                  // Keeps the stream and its body together. read reads the stream, and close or the
                  // next flush closes the body.
                  this.responseStream = body.byteStream();
                  this.response = body;
                  message = new StringBuilder();
                  message.append("Response received in: ");
                  message.append(System.currentTimeMillis() - startMillis);
                  message.append("ms of ");
                  message.append(body.contentLength());
                  message.append(" bytes ");
                  message.append(this);
                  message.append(" +++++++++++++++");
                  LOG.debug(message.toString(), (Throwable)null);
                  // Returning skips the failure handling, but the finally block still runs cleanup
                  // on the request buffer.
                  return;
               } catch (Exception e) {
                  failure = e;
               }
            } catch (Exception e) {
               failure = e;
               body = null;
            }

            StringBuilder message = new StringBuilder();
            message.append("Failed in: ");
            message.append(System.currentTimeMillis() - startMillis);
            message.append("ms ");
            message.append(this);
            message.append(" ---------------");
            LOG.warn(message.toString(), failure);
            // Closes the body when a failure came after one was obtained, then clears response so
            // no stale body remains.
            Util.closeQuietly(body);
            this.response = null;
            // Only failures that OkHttpClients.isRetryableException accepts are retried. Any other
            // failure leaves the loop and is rethrown below: a TTransportException as it is,
            // anything else wrapped.
            if (!OkHttpClients.isRetryableException(failure)) {
               break;
            }

            ++retryCount;
            int retryFlags = OkHttpClients.DEFAULT_FLAGS;
            // Trace: the first failure makes retryCount 1 and retries, the second makes it 2 and
            // retries, and the third makes it 3 and throws. At most three requests are sent.
            if (retryCount > 2) {
               LOG.warn("Connection ended abruptly but have hit max retries", failure);
               throw new TTransportException(failure);
            }

            message = new StringBuilder();
            message.append("Connection ended abruptly, so retry ");
            message.append(this);
            message.append(" ---------------");
            LOG.warn(message.toString(), failure);
         }

         if (failure instanceof TTransportException) {
            throw (TTransportException)failure;
         }

         throw new TTransportException(failure);
      } finally {
         try {
            // Runs on success and on every throw. An IOException from cleanup is dropped, so it
            // cannot replace the result or the real failure.
            this.requestBuffer.cleanup();
         } catch (IOException e) {
         }
      }
   }

   @Override
   public int read(byte[] buffer, int offset, int length) throws TTransportException {
      InputStream stream = this.responseStream;
      if (stream == null) {
         throw new TTransportException("Response buffer is empty, no request.");
      } else {
         try {
            // A read may return fewer bytes than length, so callers must loop for the rest. The
            // end of the stream becomes an exception because the caller asked for bytes that the
            // response does not have.
            int read = stream.read(buffer, offset, length);
            if (read != -1) {
               return read;
            } else {
               throw new TTransportException("No more data available.");
            }
         } catch (IOException e) {
            StringBuilder message = new StringBuilder();
            message.append("read buf=");
            message.append(buffer.length);
            message.append(" off=");
            message.append(offset);
            message.append(" len=");
            message.append(length);
            message.append(this);
            LOG.error(message.toString(), e);
            // An I/O error releases both the buffer and the response, so every later read reports
            // no request until another flush succeeds.
            Util.closeQuietly(this.requestBuffer);
            Util.closeQuietly(this.response);
            this.response = null;
            this.responseStream = null;
            throw new TTransportException(e);
         }
      }
   }

   @Override
   public void write(byte[] buffer, int offset, int length) throws TTransportException {
      try {
         // Bytes only accumulate here; nothing goes over the network until flush.
         this.requestBuffer.write(buffer, offset, length);
      } catch (IOException e) {
         throw new TTransportException(e);
      }
   }

   public void putHeader(String name, String value) {
      if (this.headers == null) {
         this.headers = new HashMap<>();
      }

      // Replaces any earlier value stored under exactly the same name.
      this.headers.put(name, value);
   }
}
