/*
 * A vertical scroll view that overlays a drawable along its bottom edge while more content lies
 * below, and an optional one along its top edge while content lies above. It can also switch off
 * touch scrolling and cap its measured width. The drawable resources and the width cap come from
 * XML attributes when given. Drawables are loaded at construction and on configuration change,
 * positioned after each layout and scroll, and painted after the children in dispatchDraw.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.obnevio.oldEverTask.R;

public class EvernoteScrollView extends ObservableScrollView
{
    @SuppressWarnings("all")
    private final boolean[] edgeVisible = new boolean[2];

    @SuppressWarnings("all")
    private final Drawable[] edgeDrawables = new Drawable[2];

    @SuppressWarnings("all")
    private final Rect drawingRect = new Rect();

    @SuppressWarnings("all")
    private final Rect edgeBounds = new Rect();

    @SuppressWarnings("all")
    private int firstDrawableRes = R.drawable.gradient_black_vertical;

    /**
     * 0 means no resource, so by default only the bottom edge has a drawable.
     */
    @SuppressWarnings("all")
    private int secondDrawableRes = 0;

    /**
     * When false, touch events are neither intercepted nor handled, so touch cannot scroll the
     * view.
     */
    private boolean scrollingEnabled = true;

    /**
     * Width cap in pixels; -1 or any value of 0 or less disables the cap in onMeasure.
     */
    int maxWidth = -1;

    public EvernoteScrollView(Context context)
    {
        super(context);
        // Reads no attributes, so the field defaults apply: a bottom gradient, no top drawable and
        // no width cap.
        initDrawables();
    }

    public EvernoteScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs);
        initDrawables();
    }

    public EvernoteScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initDrawables();
    }

    private void readAttributes(AttributeSet attrs)
    {
        // Null attrs gives the same drawable defaults as the field initializers.
        if (attrs == null) {
            firstDrawableRes = R.drawable.gradient_black_vertical;
            secondDrawableRes = 0;
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EvernoteScrollView, 0, 0);
        try {
            secondDrawableRes = a.getResourceId(R.styleable.EvernoteScrollView_secondDrawable, 0);
            firstDrawableRes = a.getResourceId(R.styleable.EvernoteScrollView_firstDrawable, R.drawable.gradient_black_vertical);
            // getDimension returns pixels; the int cast drops any fraction.
            maxWidth = (int)a.getDimension(R.styleable.EvernoteScrollView_maxWidth, -1);
        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            a.recycle();
        }
    }

    private void initDrawables()
    {
        loadEdgeDrawable(0, firstDrawableRes);
        loadEdgeDrawable(1, secondDrawableRes);
    }

    private void loadEdgeDrawable(int idx, int drawableRes)
    {
        // A resource id of 0 or below yields null, which keeps that edge hidden.
        edgeDrawables[idx] = drawableRes > 0 ? getResources().getDrawable(drawableRes) : null;
        edgeVisible[idx] = edgeDrawables[idx] != null;
    }

    private void updateEdges()
    {
        // canScrollVertically(1) is true while content remains below, so the bottom drawable hides
        // once the end is reached.
        edgeVisible[0] = edgeDrawables[0] != null && canScrollVertically(1);
        edgeVisible[1] = edgeDrawables[1] != null && canScrollVertically(-1);

        getDrawingRect(drawingRect);
        if (edgeVisible[0]) {
            // Bounds span the full view width at the drawable's intrinsic height, anchored to the
            // bottom of the drawing rect, which moves with scrollY. Example: scrollY 500, height
            // 800 and intrinsic height 30 give bounds from 1270 to 1300, the bottom of the
            // viewport.
            Gravity.apply(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, getWidth(), edgeDrawables[0].getIntrinsicHeight(),
                    drawingRect, edgeBounds);
            edgeDrawables[0].setBounds(edgeBounds);
        }
        if (edgeVisible[1]) {
            Gravity.apply(Gravity.TOP | Gravity.CENTER_HORIZONTAL, getWidth(), edgeDrawables[1].getIntrinsicHeight(),
                    drawingRect, edgeBounds);
            edgeDrawables[1].setBounds(edgeBounds);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so both edge drawables sit on top of the content.
        super.dispatchDraw(canvas);

        if (edgeVisible[0]) {
            edgeDrawables[0].draw(canvas);
        }
        if (edgeVisible[1]) {
            edgeDrawables[1].draw(canvas);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        initDrawables();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning false leaves the touch stream with the children instead of starting a scroll.
        if (!scrollingEnabled) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        updateEdges();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        boolean modified = false;
        // Example: maxWidth 600 and a measured width of 800 give 600; the height is kept as
        // measured.
        if (maxWidth > 0 && measuredWidth > maxWidth) {
            measuredWidth = maxWidth;
            modified = true;
        }

        if (modified) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            setMeasuredDimension(measuredWidth, measuredHeight);
            // Children are measured again with an exact 600px width spec and the original height
            // spec so they fit the capped width.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling changes which edges have content beyond them, so visibility and bounds are
        // recomputed.
        updateEdges();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!scrollingEnabled) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Disable/enable scrolling.
     *
     * @param enabled true will enable scrolling, false will prevent any scrolling.
     */
    public void setScrollingEnabled(boolean enabled)
    {
        this.scrollingEnabled = enabled;

    }
}
