/*
 * Extends the ViewPager so paging can be limited to an inclusive range of pages, turned off
 * altogether, and capped in height. When the contiguous range is enabled, both touch paths record
 * the down x in lastTouchX and use the move direction to decide whether the neighbouring page lies
 * outside the range or the adapter. They then hand the base pager a copy of the event whose x is
 * pinned at the down point in that case, or clamped to within swipeSlop of it otherwise. Both
 * setCurrentItem overloads drop any target outside the range.
 */
package android.support.v4.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.MindMapUtils;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class RangedViewPager extends ViewPager {

    /**
     * X of the last ACTION_DOWN seen by either touch path; both compare later events against it,
     * so the two paths share this reference.
     */
    private float lastTouchX;
    /**
     * Pager page margin times 1.5, truncated: the margin is cast to int before multiplying, so
     * 10.7 px gives 10*3/2 = 15.
     */
    private int edgeSlop;
    private boolean contiguousEnabled = false;
    private int rangeEnd = 0;
    private int rangeStart = 0;
    /**
     * Upper bound on measured height; the default never caps, because no spec size exceeds it.
     */
    private int maxHeight = Integer.MAX_VALUE;
    private boolean maxHeightPortraitOnly = false;
    /**
     * Widest horizontal offset from lastTouchX passed on to the base pager; it stays 0 until the
     * first size change, so until then every allowed move is clamped to the down point.
     */
    private int swipeSlop = 0;
    /**
     * Left false by the one-argument constructor, which disables scrolling and interception; the
     * XML constructor defaults it to true.
     */
    private boolean swipeable;

    static {
        new Logger2("RangedViewPager", null);
    }

    public RangedViewPager(Context context) {
        super(context);
        edgeSlop = (int) context.getResources().getDimension(R.dimen.pager_page_margin) * 3 / 2;
    }

    public RangedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads index 1 as the max height, index 0 as the portrait-only flag and index 2 as
        // swipeable, by position in that attribute array; recycle must come after all reads.
        TypedArray a = getContext().obtainStyledAttributes(attrs, MindMapUtils.SWIPEABLE_ATTRS);
        maxHeight = a.getDimensionPixelSize(1, Integer.MAX_VALUE);
        maxHeightPortraitOnly = a.getBoolean(0, false);
        swipeable = a.getBoolean(2, true);
        a.recycle();
        edgeSlop = (int) context.getResources().getDimension(R.dimen.pager_page_margin) * 3 / 2;
    }

    /**
     * Every page is selectable while the range is off; otherwise the range is inclusive, so with
     * 2..4 position 4 passes and 5 fails, and a start above the end rejects every page.
     */
    public boolean isPageSelectable(int position) {
        return !contiguousEnabled || (rangeStart <= position && position <= rangeEnd);
    }

    @Override
    public boolean canScrollHorizontally(int i) {
        if (swipeable) {
            return super.canScrollHorizontally(i);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeable)
            return false;
        if (!contiguousEnabled)
            return super.onInterceptTouchEvent(event);
        // A one-page range that is already showing has nowhere to go, so the gesture is left to
        // the children.
        if (rangeStart == rangeEnd && rangeStart == getCurrentItem())
            return false;
        float currentX = event.getX();
        boolean swipingIntoBlankSpace = false;
        MotionEvent newEvent;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finger moving right reveals the previous page, which is blank space when its
                // index is below 0 or outside the range; moving left or not moving checks the next
                // page against the adapter count instead.
                if (currentX > lastTouchX) {
                    swipingIntoBlankSpace = (getCurrentItem() - 1 < 0 ||
                            !isPageSelectable(getCurrentItem() - 1));
                } else {
                    swipingIntoBlankSpace = (getAdapter() == null || getCurrentItem() + 1 >= getAdapter().getCount() ||
                            !isPageSelectable(getCurrentItem() + 1));
                }
                break;
            default:
                // Other actions, such as extra pointers, are neither intercepted nor passed to the
                // base pager.
                return false;
        }
        // Pinning x at the down point shows the base pager no horizontal travel, so it cannot drag
        // toward a blocked page.
        if (swipingIntoBlankSpace) {
            newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), lastTouchX, event.getY(), event.getMetaState());
        } else if (event.getX() > lastTouchX) {
            newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), (event.getX() - lastTouchX > swipeSlop ? lastTouchX + swipeSlop : event.getX()), event.getY(), event.getMetaState());
        } else {
            newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), (lastTouchX - event.getX() > swipeSlop ? lastTouchX - swipeSlop : event.getX()), event.getY(), event.getMetaState());
        }
        boolean intercepted = super.onInterceptTouchEvent(newEvent);
        // obtain returns a pooled event owned here, so it is recycled once the base pager has read
        // it.
        newEvent.recycle();
        return intercepted;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int heightSize = MeasureSpec.getSize(heightSpec);
        int heightMode;
        int newHeightMeasureSpec;
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Caps only when a positive maxHeight is below the offered size, and only in portrait if
        // the portrait-only flag is set; an offered 2000 with a cap of 800 becomes 800 under the
        // same mode.
        if (maxHeight > 0 && maxHeight < heightSize && (!maxHeightPortraitOnly || orientation == Configuration.ORIENTATION_PORTRAIT)) {
            heightMode = MeasureSpec.getMode(heightSpec);
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
            heightSpec = newHeightMeasureSpec;
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed on every resize so the clamp follows the current width.
        swipeSlop = w + edgeSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // swipeable is not checked on this path; the range handling that follows mirrors
        // onInterceptTouchEvent.
        if (!contiguousEnabled)
            return super.onTouchEvent(event);
        if (rangeStart == rangeEnd && rangeStart == getCurrentItem())
            return false;
        float currentX = event.getX();
        boolean swipingIntoBlankSpace = false;
        MotionEvent newEvent;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentX > lastTouchX) {
                    swipingIntoBlankSpace = (getCurrentItem() - 1 < 0 ||
                            !isPageSelectable(getCurrentItem() - 1));
                } else {
                    swipingIntoBlankSpace = (getAdapter() == null || getCurrentItem() + 1 >= getAdapter().getCount() ||
                            !isPageSelectable(getCurrentItem() + 1));
                }
                break;
            default:
                return false;
        }
        if (swipingIntoBlankSpace) {
            newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), lastTouchX, event.getY(), event.getMetaState());
        } else if (event.getX() > lastTouchX) {
            newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), (event.getX() - lastTouchX > swipeSlop ? lastTouchX + swipeSlop : event.getX()), event.getY(), event.getMetaState());
        } else {
            newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), (lastTouchX - event.getX() > swipeSlop ? lastTouchX - swipeSlop : event.getX()), event.getY(), event.getMetaState());
        }
        boolean handled = super.onTouchEvent(newEvent);
        newEvent.recycle();
        return handled;
    }

    /**
     * The range checks in the touch paths and setCurrentItem apply only while this is enabled.
     */
    public void setContiguousRangeEnabled(boolean enabled) {
        this.contiguousEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // Targets outside the range are dropped silently; when the transition test reports true,
        // the page changes without smooth scrolling.
        if (isPageSelectable(item)) {
            if (TiersSingleViewTransitionTest.doTransitionAnimation()) {
                super.setCurrentItem(item, false);
            } else {
                super.setCurrentItem(item);
            }
        }
    }

    public void setSwipeable(final boolean swipeable) {
        this.swipeable = swipeable;
    }

    /**
     * Bounds are inclusive and stored unchecked; they take effect only once contiguous mode is
     * enabled.
     */
    public void setSwipeableContiguousRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Same range gate as the one-argument overload, keeping the caller's smooth-scroll choice.
        if (isPageSelectable(item)) {
            super.setCurrentItem(item, smoothScroll);
        }
    }
}
