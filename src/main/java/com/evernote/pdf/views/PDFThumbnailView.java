/*
 * Thumbnail image for one page. It shows a cached bitmap when a live one exists; otherwise it
 * starts a PDFImageLoadTask, which renders the page and fills the cache. The page number is set
 * before loading, so a task that finishes after the view has moved to another page is discarded by
 * the task's own check.
 */
package com.evernote.pdf.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evernote.pdf.tasks.PDFImageLoadTask;

import app.cache2.BitmapCache;

import producer.CanvasPaint;

@SuppressLint("AppCompatCustomView")
public class PDFThumbnailView extends ImageView
{

    /**
     * True while the last bitmap set was null. It blocks requestLayout, so clearing the image does
     * not trigger a layout pass.
     */
    private boolean hasNoBitmap;
    private int pageNumber;
    private BitmapCache cache;

    public PDFThumbnailView(Context context)
    {
        super(context);
    }

    private void loadPage(CanvasPaint pdfProducer)
    {
        PDFImageLoadTask t = new PDFImageLoadTask(this, pdfProducer, this.pageNumber);
        t.setCache(this.cache);
        t.execute();
    }
    
    public int getPageNumber()
    {
        return pageNumber;
    }

    public void displayPage(CanvasPaint dataSource, int pageNumber)
    {
        this.setPageNumber(pageNumber);

        Bitmap b = null;
        if (cache != null)
            b = cache.get(dataSource, pageNumber);

        if (b == null || b.isRecycled())
        {
            loadPage(dataSource);
        } else
        {
            this.setImageBitmap(b);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Later loads then render without storing into the cache, since the task receives a null
        // cache.
        cache = null;
    }
    
    @Override
    public void requestLayout()
    {
        if (!hasNoBitmap)
        {
            super.requestLayout();
        }
    }

    public void setCache(BitmapCache cache)
    {
        this.cache = cache;
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        // The flag is updated before the super call, so setting a real bitmap still requests
        // layout.
        if (bm == null)
            this.hasNoBitmap = true;
        else
            this.hasNoBitmap = false;

        super.setImageBitmap(bm);
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    public PDFThumbnailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PDFThumbnailView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

}
