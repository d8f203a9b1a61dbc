/*
 * Shows one PDF page bitmap, taken from a cache entry, underneath the document drawing of its
 * superclass. The bitmap is scaled uniformly so its width fills the view's measured width. The
 * scale is recomputed when a new entry arrives and on every measure. onDraw paints the bitmap
 * through that matrix and then lets the superclass draw on top. At construction, a DocumentCanvas
 * that allows upscaling is installed as the view state.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import app.cache2.CacheEntry;

import pdf.view.PdfPageView;

import app.markup.DocumentCanvas;

/**
 * Basic PDF rendering view.
 */

public class PDFPageView extends DaltetroDocumentView implements PdfPageView{
  private CacheEntry pdfPage;
  private Matrix scaleMatrix;

  public PDFPageView(Context context) {
    super(context);
    initRenderer();
  }

  public PDFPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initRenderer();
  }

  public PDFPageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initRenderer();
  }

  /**
   * Every constructor calls this, so scaleMatrix and the view state exist before any measure or
   * draw.
   */
  private void initRenderer() {
    scaleMatrix = new Matrix();
    this.setBackgroundColor(Color.WHITE);
    //Create view state and set it
    final DocumentCanvas theViewState = new DocumentCanvas(getContext());
    theViewState.setUpscaleAllowed(true);
    this.setBackgroundTransparent(true);
    setViewState(theViewState);
  }

  @Override
  public View getView() {
    return this;
  }

  private void updateScale() {
    // Until a page and a nonzero size both exist, the previous matrix is kept.
    if (pdfPage == null || getMeasuredHeight() == 0 || getMeasuredWidth() == 0) return;
    scaleMatrix.reset();
    // Example: a 1080 px wide view and a 540 px wide page bitmap give scale 2.0 on both axes,
    // which keeps the aspect ratio.
    float scale = (getMeasuredWidth()/(float)pdfPage.getBitmap().getWidth());
    scaleMatrix.setScale(scale, scale);
  }

  @Override
  public CacheEntry getPdfBitmap() {
    return pdfPage;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Missing or recycled bitmaps are skipped, but the superclass still draws.
    if (pdfPage != null && (pdfPage.getBitmap() != null) && !pdfPage.getBitmap().isRecycled()) {
      // strokePaint is inherited, so its alpha is forced to opaque and filtering is turned on to
      // smooth the scaled bitmap.
      strokePaint.setAlpha(255);
      strokePaint.setFilterBitmap(true);
      canvas.drawBitmap(pdfPage.getBitmap(), scaleMatrix, strokePaint);
    }
    super.onDraw(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The view state gets the new measured size before the scale is recomputed.
    viewState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
    updateScale();
  }

  @Override
  public void setPDFBitmap(CacheEntry bitmapEntry) {
    pdfPage = bitmapEntry;
    updateScale();
    invalidate();
  }

  public void setRenderOff(boolean off) {
    //TODO: implement rendering off capabilities
  }
}
