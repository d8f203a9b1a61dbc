package producer;

import app.cache2.CacheEntry;

/**
 * Told on the main thread when a page that was asked for has been rendered.
 */
public interface PageLoadListener {
    void onPageRendered(int pageNumber, CacheEntry bitmap);
}
