/*
 * Callback that receives download events for a URI.
 */
package download;

import android.net.Uri;

public interface DownloadListener2
{
  public abstract void onDownloadEvent(Uri uri, int event, Object param, long contentLength, Object[] extras);
}
