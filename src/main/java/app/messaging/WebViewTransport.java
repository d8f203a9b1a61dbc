/*
 * A write-only Thrift transport that delivers serialized messages to a WebView's JavaScript. write
 * only buffers bytes. flush, which may be called from any thread, moves to the main thread,
 * Base64-encodes the whole buffer and calls the page's handleFromNative function through a
 * javascript: URL. read always returns 0 bytes and close does nothing.
 */
package app.messaging;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;

import logging.Logger2;

public class WebViewTransport extends TTransport {
    protected static final Logger2 LOG = Logger2.forClass(WebViewTransport.class);

    private WebView webView;
    private ByteArrayOutputStream pendingMessage;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewTransport(WebView webView) {
        this.webView = webView;
        pendingMessage = new ByteArrayOutputStream();
    }

    @Override
    public void close() {
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws TTransportException {
        return 0;
    }

    /**
     * Synchronized on this, the same lock flush takes when it swaps buffers, so bytes from
     * concurrent writers land either in the message being sent or in the next one.
     */
    @Override
    public synchronized void write(byte[] bytes, int offset, int length) throws TTransportException {
        pendingMessage.write(bytes, offset, length);
    }

    @Override
    public void flush() {
        // Off the main thread, flush reposts itself through mainHandler and returns at once, so
        // the send happens later and the caller does not wait for it.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            LOG.debug("flush - called on non-UI thread, dispatching call onto the UI thread", null);

            mainHandler.post(new Runnable() {
                @Override public void run() {
                    flush();
                }
            });
        } else {
            if (webView == null) {
                LOG.error("flush - mWebView is null; aborting!", null);
                return;
            }

            if (pendingMessage.size() == 0) {
                LOG.warn("flush - mPendingMessage is empty; aborting flush!", null);
                return;
            }

            // NO_WRAP keeps the Base64 on one line, so it stays inside the quoted JavaScript
            // string literal.
            // The buffer is copied and replaced in one step, with writes held off, so no bytes
            // land between the two. Early returns for a null view or an empty buffer keep the
            // bytes already buffered.
            byte[] message;
            synchronized (this) {
                message = pendingMessage.toByteArray();
                pendingMessage = new ByteArrayOutputStream();
            }
            StringBuffer toSend = new StringBuffer("javascript:handleFromNative(\"").append(Base64.encodeToString(message, Base64.NO_WRAP)).append("\")");
            LOG.debug("flush - writing to js:" + toSend, null);

            long handleFromNativeStartMs = System.currentTimeMillis();
            webView.loadUrl(toSend.toString());
            long handleFromNativeEndMs = System.currentTimeMillis();

            LOG.debug("flush - handleFromNative took ms: " + (handleFromNativeEndMs - handleFromNativeStartMs), null);
        }
    }
}
