/*
 * Renders one page thumbnail off the UI thread and posts it to a thumbnail view. doInBackground
 * asks the producer, as FileBacked, for the page and stores the bitmap in the optional cache under
 * producer and page number. onPostExecute then sets it on the view only if that view still shows
 * the same page.
 */
package com.evernote.pdf.tasks;

import android.os.AsyncTask;

import com.evernote.pdf.views.PDFThumbnailView;

import java.lang.ref.SoftReference;

import app.cache2.BitmapCache;
import app.cache2.CacheEntry;

import producer.CanvasPaint;

import producer.FileBacked;

public class PDFImageLoadTask extends AsyncTask<Void, Void, CacheEntry>
{
    /**
     * Soft reference, so a pending task does not keep a discarded view alive.
     */
    private SoftReference<PDFThumbnailView> viewRef;
    private int pageNumber;
    private BitmapCache cache;
    private final CanvasPaint producer;
    private CacheEntry getBitmapFromProducer(Integer pageNumber) throws Exception{
        return ((FileBacked)this.producer).renderPage(pageNumber);
    }

    public PDFImageLoadTask(PDFThumbnailView thumbnailView, CanvasPaint producer, int pageNumber)
    {
        this.viewRef = new SoftReference<>(thumbnailView);
        this.producer = producer;
        this.pageNumber = pageNumber;
    }
    
    public int getPageNumber()
    {
        return pageNumber;
    }

    public void setCache(BitmapCache cache)
    {
        this.cache = cache;
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    @Override
    protected CacheEntry doInBackground(Void ... params)
    {
        try {
            CacheEntry b = getBitmapFromProducer(this.pageNumber);

            if (cache!=null)
            {
                cache.put(this.producer, pageNumber, b.getBitmap());
            }
            return b;}
        catch (Exception e) {
            return null;
        }
    }
    
    @Override
    protected void onPostExecute(CacheEntry bitmap)
    {
        if (viewRef != null && bitmap != null)
        {
            PDFThumbnailView iv = viewRef.get();
            // The view may have been rebound to another page while this task rendered, so a stale
            // result is dropped.
            if (iv != null && iv.getPageNumber() == pageNumber)
            {
            	iv.setImageBitmap(bitmap.getBitmap());
            }
        }
    }
}
