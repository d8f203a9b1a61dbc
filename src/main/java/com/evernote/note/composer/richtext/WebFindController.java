/*
 * Adapts a WebView's find-in-page calls to FindHelper. findAll starts an asynchronous search, and
 * results return through the listener set with setFindListener. findNext and clearMatches forward
 * directly to the WebView.
 */
package com.evernote.note.composer.richtext;

import android.webkit.WebView;

public class WebFindController implements FindHelper {

  protected WebView webView;
  protected FindListener resultListener;

  public WebFindController(WebView w) {
    webView = w;
  }

  @Override
  public void findNext(boolean forward) {
    webView.findNext(forward);
  }

  @Override
  public void clearMatches() {
    webView.clearMatches();
  }

  @Override
  public void setFindListener(final FindListener listener) {
    this.resultListener = listener;
    // A null listener detaches the WebView's listener instead of installing a wrapper.
    if (resultListener == null) {
      webView.setFindListener(null);
    } else {
      webView.setFindListener(new WebView.FindListener() {

        @Override
        public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
          // Reads the current field on each result and checks it for null before forwarding.
          FindHelper.FindListener l = resultListener;
          if (l != null) {
            l.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
          }
        }
      });
    }
  }

  @Override
  public void findAll(String text) {
    webView.findAllAsync(text);
  }

}
