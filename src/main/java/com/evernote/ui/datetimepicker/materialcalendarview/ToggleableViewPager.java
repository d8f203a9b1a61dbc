/*
 * ViewPager whose swiping and scrolling can be switched off at run time through one flag, which
 * every touch and scroll override checks.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

class ToggleableViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public ToggleableViewPager(Context context) {
        super(context);
    }

    public boolean getPagingEnabled() {
        return this.pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning false while paging is disabled keeps the pager from claiming gestures, so
        // touches stay with its children.
        return this.pagingEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // While paging is disabled, the pager's own touch handling is skipped and the event is
        // reported as unhandled.
        return this.pagingEnabled && super.onTouchEvent(motionEvent);
    }

    // Scrolling is ignored while paging is disabled.
    @Override
    public void scrollTo(int x, int y) {
        if (this.pagingEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }
}
