/*
 * Vertical scroll view that lays out one PdfPageView per page of a FileBacked producer inside a
 * horizontal scroller, and keeps only a window of page bitmaps in memory. setPdfProducer sizes the
 * pages and a RecyclingCache from available memory. updateLayout, which also runs from onMeasure
 * once the view has a size, then adds the page views and loads the first pages. Scrolling finds
 * the top page with hitTest and calls loadPagesAround, which asks the producer to preload nearby
 * pages and recycles the pages just outside that window. The producer, registered through
 * setPageListener, reports pages through onPageRendered. Pages recycled before their bitmap
 * arrived wait in pendingPages until it does.
 */
package com.evernote.pdf.views;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.cache2.CacheEntry;

import app.util.bitmap.BitmapLoader;

import logging.Logger2;

import producer.CanvasPaint;
import producer.PageLoadListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import producer.FileBacked;

import pdf.view.PdfPageView;

import pool.CacheFactory;
import pool.LinkedNode;
import pool.NodeProvider;
import pool.RecyclingCache;

public class ScrollablePDFView extends ScrollView implements PageLoadListener, NodeProvider<CacheEntry>
{

    private CanvasPaint pdfProducer;
    protected LinearLayout pageContainer;
    private boolean scrollingEnabled = true;
    /**
     * Widest page bitmap in pixels. onMeasure lowers it to the measured width times
     * maxZoomMultiple but never raises it.
     */
    private int maxBitmapWidth = 2048;
    private int maxZoomMultiple = 3;
    /**
     * Scroll adjustments stored by selectRect, applied and then cleared in the next onLayout; null
     * means none is pending.
     */
    private Integer scrollYOffset, scrollXOffset;
    private int pageCount;
    /**
     * Largest page width and largest page height over all pages, which can come from different
     * pages, possibly shrunk to fit memory. Every cache bitmap has this size.
     */
    private Point pageSize;
    protected HorizontalScrollView horizontalContainer;
    private RecyclingCache<CacheEntry> bitmapCache;
    /**
     * Pages whose preload has been requested and that have not yet been recycled.
     */
    private Set<Integer> loadedPages;
    /**
     * Pages recycled before their bitmap arrived; onPageRendered recycles them as soon as the
     * bitmap comes.
     */
    private Set<Integer> pendingPages;
    /**
     * Number of bitmaps the cache is sized for, at least 3. loadPagesAround uses half of it as its
     * reach on each side of the current page.
     */
    private int pagesToCache;

    private float getBytesPerPage() {
        // Four bytes per pixel, matching the ARGB_8888 bitmaps made in createBitmapHolder.
        return pageSize.x*pageSize.y*4;
    }


    private float getMaxPageWidth() {
        if (getMeasuredWidth()<maxBitmapWidth) return getMeasuredWidth();
        else return maxBitmapWidth;
    }

    public ScrollablePDFView(Context context)
    {
        super(context);
        initViews();
    }

    /**
     * Builds the nesting of this view, then horizontalContainer, then pageContainer, a centred
     * vertical LinearLayout that holds the page views. The tracking sets are created here too.
     */
    private void initViews() {


        horizontalContainer = new HorizontalScrollView(getContext());
        loadedPages = new HashSet<Integer>();
        pendingPages = new HashSet<Integer>();
        pageContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pageContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        pageContainer.setOrientation(LinearLayout.VERTICAL);
        pageContainer.setLayoutParams(layoutParams);
        addView(horizontalContainer);
        horizontalContainer.addView(pageContainer);
    }

    public int hitTest(float x, float y) throws IllegalArgumentException {

        // Subtracts page heights from the absolute content position until the position falls
        // inside a page. With pages 1000 high, scrollY 2500 and y 0, page 2 is returned. Points
        // below the last page throw.
        float location = getScrollY() + y;
        for (int i = 0; i < pageCount; i++) {
            location -= pageContainer.getChildAt(i).getMeasuredHeight();

            if (location < 0)
                return i;
        }

        throw new IllegalArgumentException("Touch is not on a page, Use doesPageExistForPoint first to make sure that the point has a page");

    }
    public int getNodeCount(){
        return pageCount;
    }

    @Override
    public void onPageRendered(int pageNumber, CacheEntry bitmap) {
        PdfPageView view = getPageViewAt(pageNumber);
        view.setPDFBitmap(bitmap);
        // A page recycled while its render was in flight is recycled again now that the bitmap is
        // attached, so the bitmap goes back to the cache.
        if (pendingPages.contains(pageNumber)) {
            recyclePage(pageNumber);
            pendingPages.remove(pageNumber);
        }

    }

    public void selectRect(float scaleX, float scaleY, float x, float y) {

        float scaleFactor;

        if (pageContainer.getChildAt(0) == null)
        {
            return;
        }
        // scaleFactor is set once before the loop. Each page is clamped between the max page width
        // and the measured width times maxZoomMultiple, and the value left after the loop is used
        // in the scroll math below.
        scaleFactor=1f;
        for (int i=0; i< pageContainer.getChildCount(); i++) {
            ViewGroup.LayoutParams pageParams = pageContainer.getChildAt(i).getLayoutParams();
            float maxZoomedWidth=getMeasuredWidth()*maxZoomMultiple;
            pageParams.height = (int) ((float) pageParams.height * scaleY);
            pageParams.width = (int) ((float) pageParams.width * scaleX);

            // Example: a max page width of 1080 and a scaled width of 540 give factor 2, which
            // grows the page back to 1080 wide.
            if (pageParams.width<getMaxPageWidth())
                scaleFactor= getMaxPageWidth()/pageParams.width;
            else if (pageParams.width>maxZoomedWidth)
                scaleFactor=maxZoomedWidth/pageParams.width;


            pageParams.width*=scaleFactor;
            pageParams.height*=scaleFactor;
        }



        float horizontalScale = scaleX * scaleFactor;
        float verticalScale = scaleY * scaleFactor;
        float pw = pageContainer.getChildAt(0).getWidth();
        float horizontalLocation = x + horizontalContainer.getScrollX();
        // pw cancels out, leaving location times (scale - 1). Zooming 2x at horizontal location
        // 300 shifts the scroll by 300, so that point stays under the touch.
        float horizontalDistanceMoved = ((horizontalScale * pw) * (horizontalLocation / pw)) - horizontalLocation;

        float ph = horizontalContainer.getMeasuredHeight();
        int h = getMeasuredHeight();
        float verticalDiff = ((ph * verticalScale) - (getScrollY() + h));


        float verticalDistanceMoved = 0;
        // Vertical compensation applies only when the scaled content would extend past the bottom
        // of the viewport.
        if (verticalDiff > 0)
        {
            int i = hitTest(0, 0);
            float oh = getPageViewAt(i).getView().getHeight();
            int scrollStartY = getScrollY();
            scrollStartY += oh;
            float verticalLocation =y+ getScrollY();

            verticalDistanceMoved = ((verticalScale * (float) scrollStartY) * (verticalLocation / (float) scrollStartY)) - verticalLocation;
        }

        // Offsets add up across calls made before the next layout applies them.
        if (scrollXOffset == null)
            scrollXOffset = (int) (horizontalDistanceMoved);
        else
            scrollXOffset += (int) horizontalDistanceMoved;

        if (scrollYOffset == null)
            scrollYOffset = (int) verticalDistanceMoved;
        else
            scrollYOffset += (int) verticalDistanceMoved;


        this.requestLayout();
    }

    protected void addPageViews()
    {
        pageContainer.getChildCount();

        // Views are added only for pages beyond the current child count, so repeated calls from
        // updateLayout keep the existing views and their bitmaps.
        if (this.pageContainer.getChildCount() < pageCount)
        {

            for (int i = this.pageContainer.getChildCount(); i < pageCount; i++)
            {
                PointF dim = null;
                try
                {
                    dim = ((FileBacked)pdfProducer).getPageSizeF(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If a page size cannot be read, the shared pageSize supplies the aspect
                    // ratio.
                    dim = new PointF(pageSize.x, pageSize.y);
                }

                float ratio = dim.y / dim.x;
                int w = (int)((float)getMeasuredWidth());
                int h = (int)(((float)w) * ratio);

                float scale = 1f;

                // Width follows the view and is shrunk to maxBitmapWidth, with height scaled
                // alike. A 4096-wide view, a limit of 2048 and a 600x800 page turn 4096x5461 into
                // 2048x2730.
                if ((float)getMeasuredWidth()>maxBitmapWidth)
                    scale= (float)maxBitmapWidth/(float)getMeasuredWidth();

                w*=scale;
                h*=scale;


                PdfPageView view = createPageView(w,h);

                this.pageContainer.addView(view.getView());
            }
        }

        this.pageContainer.requestLayout();

    }

    public PdfPageView createPageView(int w, int h){
        PDFImageView pdfImageView = new PDFImageView(getContext());


        pdfImageView.setLayoutParams(new ViewGroup.LayoutParams(w, h));

        return pdfImageView;
    }

    public PdfPageView getPageViewAt(int index){
        if (index>=pageCount){
            throw new IllegalArgumentException("Can not get a page that doesn't exist");
        }

        // The child index equals the page index, because addPageViews adds one view per page in
        // order.
        return (PdfPageView)pageContainer.getChildAt(index);
    }


    public CanvasPaint getPdfProducer()
    {
        return pdfProducer;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The view closes its producer on detach; a failure to close is only printed.
        if (pdfProducer!=null)
        try {
            ((FileBacked)pdfProducer).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Applies the offsets stored by selectRect after layout has resized the pages, then clears
        // them so each applies only once.
        if (scrollXOffset != null)
        {
            horizontalContainer.scrollBy(scrollXOffset, 0);
            scrollXOffset = null;
        }

        if (scrollYOffset != null)
        {
            this.scrollBy(0, scrollYOffset);
            scrollYOffset = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a measured width of 1080 with multiple 3 keeps the default 2048, while a width
        // of 600 lowers it to 1800.
        maxBitmapWidth=Math.min(maxBitmapWidth, getMeasuredWidth()*maxZoomMultiple);
        updateLayout();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        pageContainer.setMinimumWidth(width);


    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        // Falls back to pageCount when the top point is not on a page. loadPagesAround then loads
        // pages counting down from the last one.
        int pageNumber=pageCount;
        try {
            pageNumber=hitTest(0,0);
        } catch (IllegalArgumentException e) {
            Logger2.logError(e, e.getMessage());
        }

        loadPagesAround(pageNumber);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false when scrolling is disabled leaves the touch unconsumed, so the view does
        // not scroll.
        if (scrollingEnabled)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    public float getScrollFraction()
    {
        return (1f * getScrollY() / (computeVerticalScrollRange() * 1f));
    }

    protected int getPageTop(int pageNumber)
    {
        int top = 0;
        for (int i = 0; i < pageNumber; i++)
        {
            top += this.pageContainer.getChildAt(i).getMeasuredHeight();
        }
        return top;
    }

    protected void updateLayout()
    {
        // Needs both a producer and a measured size, so it is run from setPdfProducer and again
        // from onMeasure.
        if (this.pdfProducer != null && this.getMeasuredHeight() != 0 && this.getMeasuredWidth() != 0)
        {
            try
            {
                ((FileBacked)this.pdfProducer).setMaxBitmapWidth(pageSize.x);
                this.pageCount = ((FileBacked)this.pdfProducer).getPageCount();
                this.addPageViews();
                // The first pages are requested only while nothing has been loaded yet.
                if (loadedPages.size()==0)
                    loadPagesAround(0);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    public void setMaxPageSize(float x)
    {
        maxBitmapWidth = (int) x;
    }

    public void setMaxZoomMultiple(int multiple)
    {
        this.maxZoomMultiple = multiple;
    }

    public void setPdfProducer(CanvasPaint pdfProducer) throws IOException
    {
        // Replacing a producer closes the old one and clears its page views and both tracking
        // sets.
        if (this.pdfProducer!=null){
            ((FileBacked)this.pdfProducer).close();
            pageContainer.removeAllViews();
            loadedPages.clear();
            pendingPages.clear();
        }
        this.pdfProducer = pdfProducer;
        ((FileBacked)this.pdfProducer).setMaxBitmapWidth(this.maxBitmapWidth);
        ((FileBacked)this.pdfProducer).setPageListener(this);

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
        long physicalBytesAvailable = memInfo.availMem;
        int pageCount=((FileBacked)this.pdfProducer).getPageCount();
        int maxX=0;
        int maxY=0;
        // Finds the largest width and largest height over all pages. A producer with no pages
        // leaves 0x0, which ends in the exception below.
        for (int i=0; i< pageCount; i++){
            Point point=((FileBacked)this.pdfProducer).getPageSize(i);
            if (point.x>maxX) maxX=point.x;
            if (point.y>maxY) maxY=point.y;

        }
        pageSize=new Point(maxX, maxY);


        int pagesHeldInMemory=Math.min(3,pageCount);
        // If half of available memory cannot hold min(3, pageCount) page bitmaps, both sides are
        // scaled by that shortfall. With 48,000,000 bytes available, a 2000x3000 page of
        // 24,000,000 bytes and three pages, the factor is 1/3 and the size becomes 666x1000.
        if (Math.floor((float)(physicalBytesAvailable/2L)/getBytesPerPage())<pagesHeldInMemory){
            float scaleFactor=((float)(physicalBytesAvailable/2L))/(float)(getBytesPerPage()*pagesHeldInMemory);

            pageSize.x=(int)((float)pageSize.x*scaleFactor);
            pageSize.y=(int)((float)pageSize.y*scaleFactor);

            ((FileBacked)this.pdfProducer).setMaxBitmapWidth(pageSize.x);
        }


        // getLargeMemoryClass is in megabytes, and the integer division keeps a twentieth of it:
        // 512 gives 25.
        final float MAX_MEM = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass() / 20;
        float bitmapScreensInMemory;
        float memAvail = MAX_MEM;
        getContext().getResources().getDisplayMetrics();
        float bytesForEntireScreenBitmaps = getBytesPerPage();
        if (bytesForEntireScreenBitmaps == 0) {
            throw new IllegalStateException("Cannot have a bytesForEntireScreenBitmaps  equal to 0. ");
        } else {
            // Page size in megabytes. The budget divided by it is the number of page bitmaps that
            // fit: 25 / 2.54 for a 666x1000 page gives 9.
            float megapixels = (bytesForEntireScreenBitmaps / 1024f) / 1024f;
            bitmapScreensInMemory = memAvail / megapixels;

        }

        pagesToCache = Math.max(3, (int) Math.floor(bitmapScreensInMemory));

        // The cache is built with this view as its NodeProvider, whose createBitmapHolder makes
        // the page-sized entries.
        bitmapCache = CacheFactory.createCache(CacheFactory.createProvider(this, pagesToCache));
        if (pdfProducer!=null)((FileBacked)pdfProducer).setBitmapCache(bitmapCache);

        updateLayout();
    }

    public void setScrollingEnabled(boolean scrollingEnabled)
    {
        this.scrollingEnabled = scrollingEnabled;
    }

    protected void loadPage(int pageNumber){
        // The page is marked loaded before the preload call, so it is requested only once even if
        // that call throws. It stays marked until recyclePage clears it.
        if (!loadedPages.contains(pageNumber) && pageNumber < pageCount && pageNumber >= 0) {
            try {
                loadedPages.add(pageNumber);
                ((FileBacked) pdfProducer).preloadPage(pageNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    protected void loadPagesAround(int pageNumber){
        // Half the cache size is the reach on each side; near the start, pages that would fall
        // before 0 are added after the current page instead. With reach 3, page 10 loads 7 to 13
        // and recycles 6 and 14; page 1 gets reach 5, loads 0 to 6 and recycles 7.
        int pagesToCache=this.pagesToCache/2;

        if (pageNumber - pagesToCache < 0) {
            pagesToCache = pagesToCache + pagesToCache - pageNumber;
        }

        for (int i=0; i<=pagesToCache; i++){
            if (pageNumber+i<pageCount){
                loadPage(pageNumber+i);
            }

            if (pageNumber-i>-1){
                loadPage((pageNumber-i));
            }
        }

        // Only the pages one past each end of the window are recycled. recyclePage ignores numbers
        // outside 0 to pageCount - 1.
        recyclePage(pageNumber-(pagesToCache+1));
        recyclePage(pageNumber+(pagesToCache+1));
    }

    /**
     * Makes one cache entry holding an ARGB_8888 bitmap of pageSize, for the recycling cache set
     * up in setPdfProducer.
     */
    public LinkedNode createBitmapHolder() {
        CacheEntry cacheEntry=new CacheEntry();

        Bitmap bitmap = BitmapLoader.loadBitmap("ScrollablePDFView", pageSize.x, pageSize.y, Bitmap.Config.ARGB_8888);
        cacheEntry.setBitmap(bitmap);
        return cacheEntry;
    }

    protected void recyclePage(int pageNumber){
        // Detaches the page's bitmap and returns its entry to the cache. If the page was requested
        // but has no bitmap yet, it is marked loaded again and pending. That keeps it from being
        // requested twice, and onPageRendered recycles it when the bitmap arrives.
        if (loadedPages.contains(pageNumber) && pageNumber>=0 && pageNumber< pageCount) {
            PdfPageView v = getPageViewAt(pageNumber);
            CacheEntry bitmapHolder = v.getPdfBitmap();

            v.setPDFBitmap(null);
            loadedPages.remove(pageNumber);

            if (bitmapHolder!=null)
                bitmapCache.release(bitmapHolder);
            else {
                loadedPages.add(pageNumber);
                pendingPages.add(pageNumber);
            }
        }
    }

    public ScrollablePDFView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public ScrollablePDFView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

}
