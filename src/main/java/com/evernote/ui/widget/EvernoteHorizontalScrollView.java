/*
 * Draws a shadow drawable over the left edge while the content is scrolled away from its start,
 * and one over the right edge while more content lies to the right. Both drawables are loaded at
 * construction and again on configuration change. After every layout pass and every scroll,
 * updateEdges decides which edges show and positions them inside the visible drawing rect.
 * dispatchDraw then paints them after the children.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.obnevio.common.views.ObservableHorizontalScrollView;
import com.obnevio.oldEverTask.R;

/**
 * A HorizontalScrollView that draws shadow drawables over its left and right edges while the content
 * can still be scrolled in that direction.
 */
public class EvernoteHorizontalScrollView extends ObservableHorizontalScrollView {

    @SuppressWarnings("all")
    private final boolean[] edgeVisible = new boolean[2];

    @SuppressWarnings("all")
    private final Drawable[] edgeDrawables = new Drawable[2];

    @SuppressWarnings("all")
    private final Rect drawingRect = new Rect();

    @SuppressWarnings("all")
    private final Rect edgeBounds = new Rect();

    public EvernoteHorizontalScrollView(Context context) {
        super(context);
        initDrawables();
    }

    public EvernoteHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public EvernoteHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private void initDrawables() {
        loadEdgeDrawable(0, R.drawable.bg_action_shadow_left);
        loadEdgeDrawable(1, R.drawable.bg_action_shadow_right);
    }

    private void loadEdgeDrawable(int idx, int drawableRes) {
        edgeDrawables[idx] = getResources().getDrawable(drawableRes);
        edgeVisible[idx] = edgeDrawables[idx] != null;
    }

    private void updateEdges() {
        // canScrollHorizontally(-1) is true once the view has scrolled away from the start, so the
        // left shadow appears only after the user scrolls right.
        edgeVisible[0] = edgeDrawables[0] != null && canScrollHorizontally(-1);
        edgeVisible[1] = edgeDrawables[1] != null && canScrollHorizontally(1);

        // The drawing rect is the visible area in content coordinates, offset by the scroll.
        // Example: scrollX 300 and width 400 give a rect from 300 to 700, so a 20px-wide left
        // shadow lands at 300..320 and stays at the viewport edge.
        getDrawingRect(drawingRect);
        if (edgeVisible[0]) {
            Gravity.apply(Gravity.LEFT | Gravity.CENTER_VERTICAL, edgeDrawables[0].getIntrinsicWidth(),
                    edgeDrawables[0].getIntrinsicHeight(), drawingRect, edgeBounds);
            edgeDrawables[0].setBounds(edgeBounds);
        }
        if (edgeVisible[1]) {
            Gravity.apply(Gravity.RIGHT | Gravity.CENTER_VERTICAL, edgeDrawables[1].getIntrinsicWidth(),
                    edgeDrawables[1].getIntrinsicHeight(), drawingRect, edgeBounds);
            edgeDrawables[1].setBounds(edgeBounds);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the shadows paint over them.
        super.dispatchDraw(canvas);

        if (edgeVisible[0]) {
            edgeDrawables[0].draw(canvas);
        }
        if (edgeVisible[1]) {
            edgeDrawables[1].draw(canvas);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads both drawables for the new configuration; bounds are set again on the next
        // layout or scroll.
        initDrawables();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The scroll range depends on the child's laid-out size, so edge visibility is rechecked
        // here as well as on every scroll.
        updateEdges();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateEdges();
    }
}
