/*
 * Extends a scrollable PDF view with annotation support, where each page is a PDFPageView. A
 * multi-page DOM supplies one document per page, matched to page views by number: 1-based in the
 * DOM, 0-based for views. As a DocumentView, it combines each page's view-state transform with the
 * vertical scroll and the horizontal container scroll into matrices that map between screen and
 * page-model coordinates. A scroll fraction set before layout becomes a pixel scroll on the next
 * layout, and any scroll change clears it. Pages with no DOM document get a blank one on request.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.cache2.CacheEntry;

import app.path.DocumentView;

import com.evernote.pdf.views.ScrollablePDFView;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomDocumentImpl;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

import app.daltetro.render2.TransformMatrix;

import elbetix.RenderResourceProvider;

import producer.CanvasPaint;

import producer.FileBacked;

import pdf.view.PdfPageView;

/**
 * ScrollableDaltetroPDFView is a scrollable PDF view that allows annotation of
 * PDFs through DocumentCanvas. It can contain a multi-page Daltetro DOM.
 */
public class ScrollableDaltetroPDFView extends ScrollablePDFView implements DocumentView {
    /**
     * Fraction of the summed page heights to scroll to at the next layout; null means nothing is
     * pending.
     */
    private Float scrollFraction;
    private DaltetroMultipageDomDocument multipageDocument;
    private RenderResourceProvider elbeTixLoader;
    /**
     * Becomes true after the first page render, and nothing in this class sets it back.
     */
    private boolean rendered;

    /**
     * ScrollableDaltetroPDFView pdf view constructor.
     *
     * @param context
     */
    public ScrollableDaltetroPDFView(Context context) {
        super(context);
    }

    public ScrollableDaltetroPDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableDaltetroPDFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Children that are not DaltetroDomDocument are logged and skipped, as are documents without a
     * page number. Page number 3 is given to the view at index 2.
     */
    private void updatePageDocuments() {
        if (multipageDocument == null) return;

        for (DaltetroDomNode node : multipageDocument.getChildren()){
            try{
                DaltetroDomDocument daltetroDomDocument = (DaltetroDomDocument) node;
                if(daltetroDomDocument.getPageNumber() == null) continue;
                PDFPageView pageView = getPdfPageView(daltetroDomDocument.getPageNumber() - 1);
                pageView.setDocument(daltetroDomDocument);
            } catch (ClassCastException ex){
                ex.printStackTrace();
            }
        }

    }

    public void invalidatePage(int page) {
        try {
          // An IllegalArgumentException from the lookup is logged, and the call then does nothing.
          PDFPageView pageView = (PDFPageView) super.getPageViewAt(page);
          pageView.invalidate();
        } catch (IllegalArgumentException ex) { ex.printStackTrace();}
    }

    public boolean isRendered() {
        return rendered;
    }

    public void setScrollFraction(float scrollfrac) {
        scrollFraction = scrollfrac;
    }

    @Override
    public boolean containsPoint(PointF point) {
        boolean containsPoint = false;
        try {
            // A point counts as inside whenever hitTest returns without throwing, and any
            // exception counts as outside.
            hitTest(point.x, point.y);
            containsPoint = true;
        }
        catch (Exception ex) {
        }
        return containsPoint;
    }

    /**
     * {@link DocumentView#getDocument(int)}
     */
    @Override
    public DaltetroDomDocument getDocument(int pageNumber){
        // pageNumber is a 0-based view index, while the multipage document is queried with
        // pageNumber+1.
        if (multipageDocument == null) return null;

        DaltetroDomDocument daltetroDomDocument = null;
        if (multipageDocument.getPage(pageNumber+1)!= null)  {
            return multipageDocument.getPage(pageNumber+1);
        }
        //Create a blank page
        CanvasPaint producer = getPdfProducer();
        // A missing page is created blank at the PDF page size, with content scale 0.66 and a
        // frame at the origin that covers the whole page. Any exception, including a producer that
        // is not FileBacked, is logged and yields null.
        try {
          PointF pointF = ((FileBacked) producer).getPageSizeF(pageNumber);
          daltetroDomDocument = new DaltetroDomDocumentImpl((int) pointF.x, (int) pointF.y);
          daltetroDomDocument.setContentScaleFactor(0.66f);
          daltetroDomDocument.setPageNumber(pageNumber + 1);
          DaltetroDomRect rect = new DaltetroDomRect();
          rect.setX(0);
          rect.setY(0);
          rect.setHeight(pointF.y);
          rect.setWidth(pointF.x);
          daltetroDomDocument.setFrame(rect);
        } catch (Exception e) {
          e.printStackTrace();
          daltetroDomDocument = null;
        }
        if(daltetroDomDocument == null) return null;

        // The new page is stored in the multipage document and given to its view, so later calls
        // return it rather than creating another.
        multipageDocument.addPage(daltetroDomDocument);
        PDFPageView pageView = (PDFPageView) super.getPageViewAt(pageNumber);
        pageView.viewState.setDocument(daltetroDomDocument);
        return daltetroDomDocument;
    }

    @Override
    public void draw(Canvas canvas) {
        // Canvas state the superclass changes while drawing is restored before returning.
        canvas.save();
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public TransformMatrix getPageAt(int page) {
        // Maps screen to page model: shift x by the horizontal scroll minus the centering offset
        // and y by the scroll minus the page top, then apply the page's view-to-model transform.
        // Example: with scrollY 1500 and page top 1200, screen y 100 becomes page-view y 400.
        TransformMatrix pageMatrix = ((PDFPageView) super.getPageViewAt(page)).viewState.getViewToModelTransform();
        int scrollY = getPageTop(page);
        int translation = getScrollY() - scrollY;
        TransformMatrix translationMatrix = new TransformMatrix();
        //Offset caused by horizontal centering in the page container
        int horizontalTranslateOffset = (getMeasuredWidth() - ((PDFPageView) super.getPageViewAt(page)).getMeasuredWidth()) / 2;
        horizontalTranslateOffset = (horizontalTranslateOffset < 0) ? 0 : horizontalTranslateOffset;
        translationMatrix.postTranslate(horizontalContainer.getScrollX() - horizontalTranslateOffset
                , translation);
        translationMatrix.postConcat(pageMatrix);

        return translationMatrix;
    }

    @Override
    public TransformMatrix getPageView(int page) {
        // This is the inverse of getPageAt and maps page model to screen. If the matrix cannot be
        // inverted, invert returns false and ret stays as newly constructed.
        Matrix pageMatrix = getPageAt(page);
        TransformMatrix ret = new TransformMatrix();
        pageMatrix.invert(ret);
        return ret;
    }

    @Override
    public void onPageRendered(int page, CacheEntry bitmapEntry) {
        super.onPageRendered(page, bitmapEntry);
        rendered = true;
    }

    @Override
    public void startDrag(float x, float y) {

        // Vertical motion drives this view and horizontal motion drives the inner horizontal
        // container, the same split that scrollBy uses.
        fling((int) y);
        horizontalContainer.fling((int) x);
    }

    @Override
    protected void addPageViews() {
        super.addPageViews();
        // Page documents are attached once the views exist, which covers a multipage document set
        // before the views were created.
        if(multipageDocument != null) updatePageDocuments();
    }

    @Override
    public PdfPageView createPageView(int width, int height) {
        PDFPageView pdfPageView = new PDFPageView(getContext());
        pdfPageView.setLayoutParams(new ViewGroup.LayoutParams(width,height));

        // The loader is applied only to views created after it was set.
        if (elbeTixLoader != null) {
            pdfPageView.viewState.setElbeTixLoader(elbeTixLoader);
        }
        return pdfPageView;
    }

    @Override
    public PdfPageView getPageViewAt(int index) {
        return (PDFPageView) super.getPageViewAt(index);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try {
            if (scrollFraction != null) {
                //calculate the scroll position in pixels
                int height = 0;
                int children = pageContainer.getChildCount();
                for (int i = 0; i < children; i++) {
                    height += pageContainer.getChildAt(i).getMeasuredHeight();
                }
                // Example: a fraction of 0.5 over three 1000 px pages scrolls to y 1500 and loads
                // the page under that point. An IllegalArgumentException during these steps is
                // ignored.
                int scrollpos = (int) (scrollFraction * height);
                scrollTo(0, scrollpos);
                int pageNumber = hitTest(0, scrollpos);
                loadPage(pageNumber);
            }
        } catch (IllegalArgumentException ex) {
            //do nothing
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Any scroll change drops the pending fraction, so a later layout won't jump back to it.
        scrollFraction = null;
        super.onScrollChanged(l, t, oldl, oldt);
    }


    @Override
    public void scrollBy(int x, int y) {
        // Horizontal movement goes to the inner horizontal container instead of this view.
        super.scrollBy(0, y);
        horizontalContainer.scrollBy(x, 0);
    }

    public void setMultipageDocument(DaltetroMultipageDomDocument multipageDocument) {
        this.multipageDocument = multipageDocument;
        // Documents are attached now only if enough page views already exist; otherwise
        // addPageViews attaches them later.
        if(multipageDocument != null && pageContainer != null && pageContainer.getChildCount() >= this.multipageDocument.getNumberOfPages()){
            updatePageDocuments();
        }
    }

    public void setElbeTixLoader(RenderResourceProvider elbeTixLoader) {
        this.elbeTixLoader = elbeTixLoader;
    }

    public DaltetroMultipageDomDocument getMultipageDocument() {
        return multipageDocument;
    }

    public PDFPageView getPdfPageView(int page) {
        return (PDFPageView) super.getPageViewAt(page);
    }

    public void scrollToPage(int pageNumber) {
        // Scrolls to the page's top without changing the horizontal scroll, then loads that page.
        int scrollPos = getPageTop(pageNumber);
        scrollTo(0, scrollPos);
        loadPage(pageNumber);
    }
}
