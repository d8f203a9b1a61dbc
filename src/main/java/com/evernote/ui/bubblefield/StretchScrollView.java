package com.evernote.ui.bubblefield;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * The note editor's vertical scroller: reports scroll changes to one listener, can be locked (while
 * the ink editor scrolls by itself) and scrolls a child view to its top.
 */
public class StretchScrollView extends ScrollView {

    /** Hears of each change of the scroll position. */
    public interface OnScrollChangedListener {
        void onScrollChanged(int left, int top, int oldLeft, int oldTop);
    }

    private OnScrollChangedListener scrollChangedListener;
    private boolean scrollable = true;

    public StretchScrollView(Context context) {
        super(context);
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    /** While not scrollable, touches neither scroll this view nor are taken from its children. */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    /**
     * Scrolls so that the descendant v stands at the top, when forced or when v is not wholly in
     * view. Returns the scroll position that the view lands on.
     */
    public int scrollToView(View v, boolean force) {
        Rect rect = new Rect();
        v.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(v, rect);
        boolean visible = rect.top >= getScrollY() && rect.bottom <= getScrollY() + getHeight();
        if (!force && visible) {
            return getScrollY();
        }
        int maxScroll = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
        int target = Math.max(0, Math.min(rect.top, maxScroll));
        smoothScrollTo(0, target);
        return target;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
