/*
 * Page view that exposes its Android View and sets and returns a CacheEntry.
 */
package pdf.view;

import android.view.View;

import app.cache2.CacheEntry;

public interface PdfPageView {
    View getView();

    void setPDFBitmap(CacheEntry newCacheEntry);

    CacheEntry getPdfBitmap();
}
