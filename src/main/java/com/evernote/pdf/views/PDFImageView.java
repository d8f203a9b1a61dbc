/*
 * Image view for one page of the scrollable PDF list. It remembers the CacheEntry that holds its
 * bitmap, so the owner can fetch it through getPdfBitmap and hand it back to the cache.
 */
package com.evernote.pdf.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.cache2.CacheEntry;

import pdf.view.PdfPageView;

@SuppressLint("AppCompatCustomView")
public class PDFImageView extends ImageView implements PdfPageView
{
	private CacheEntry pageBitmap;
	
	public PDFImageView(Context context)
	{
		super(context);
	}

	public PDFImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PDFImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public CacheEntry getPdfBitmap()
    {
        return pageBitmap;
    }
    
    @Override
  	protected void onDraw(Canvas canvas)
  	{
        // Nothing is drawn when the entry is missing or its bitmap has been recycled, since
        // drawing a recycled bitmap throws.
        if (pageBitmap != null && pageBitmap.getBitmap()!=null && !pageBitmap.getBitmap().isRecycled()) {
            super.onDraw(canvas);
        }

  	}

    @Override
	public void setPDFBitmap(CacheEntry pdfBitmap)
    {
		pageBitmap = pdfBitmap;
		this.setImageBitmap(pageBitmap != null ? pageBitmap.getBitmap() : null);
	}
}
