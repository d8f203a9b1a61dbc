/*
 * A LinearLayout that clamps its own size to fractions of the screen size, with separate limits
 * for portrait and landscape. onMeasure measures normally first. Then, only for a dimension its
 * parent gave as AT_MOST, it raises that dimension to the minimum or lowers it to the maximum and
 * measures again with exact sizes. An optional TouchInterceptor, when set, decides interception
 * and handles touches in place of the normal LinearLayout handling.
 */
package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A linear layout which sets a minimum and maximum percentage size for the screen based on weights
 *
 */
public class WeightedLinearLayout extends LinearLayout {


    /**
     * Each limit is a fraction of the screen width or height, for example 0.5 for half. 0 means no
     * limit, which is also what every limit is when the layout is created without attributes.
     */
    private float portraitMinWidth;
    private float landscapeMinWidth;

    private float portraitMaxWidth;
    private float landscapeMaxWidth;

    private float portraitMinHeight;
    private float landscapeMinHeight;

    private float portraitMaxHeight;
    private float landscapeMaxHeight;

    /**
     * Returns true to claim the touch; it is used both for interception and for handling.
     */
    interface TouchInterceptor {
        boolean handleTouch(MotionEvent ev);
    }

    private TouchInterceptor touchInterceptor = null;

    public WeightedLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without an interceptor, touches are never intercepted, so children receive them as
        // usual.
        return touchInterceptor != null ? touchInterceptor.handleTouch(ev) : false;
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the limits; missing attributes default to 0, meaning no
        // limit.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WeightedLinearLayout);
        landscapeMinWidth = ta.getFloat(R.styleable.WeightedLinearLayout_landscapeMinWidth, 0.0f);
        portraitMinWidth = ta.getFloat(R.styleable.WeightedLinearLayout_portraitMinWidth, 0.0f);
        landscapeMaxWidth = ta.getFloat(R.styleable.WeightedLinearLayout_landscapeMaxWidth, 0.0f);
        portraitMaxWidth = ta.getFloat(R.styleable.WeightedLinearLayout_portraitMaxWidth, 0.0f);
        landscapeMinHeight = ta.getFloat(R.styleable.WeightedLinearLayout_landscapeMinHeight, 0.0f);
        portraitMinHeight = ta.getFloat(R.styleable.WeightedLinearLayout_portraitMinHeight, 0.0f);
        landscapeMaxHeight = ta.getFloat(R.styleable.WeightedLinearLayout_landscapeMaxHeight, 0.0f);
        portraitMaxHeight = ta.getFloat(R.styleable.WeightedLinearLayout_portraitMaxHeight, 0.0f);

        ta.recycle();
    }

    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int currentWidthMode = MeasureSpec.getMode(wMeasureSpec);
        int currentHeightMode = MeasureSpec.getMode(hMeasureSpec);
        // Orientation comes from the display size, so a square screen counts as landscape.
        boolean portrait = screenWidth < screenHeight;
        boolean widthChanged = false, heightChanged = false;
        int cWidth, cHeight;

        // The first pass gives the natural size that the limits are compared against.
        super.onMeasure(wMeasureSpec, hMeasureSpec);

        cWidth = getMeasuredWidth();
        cHeight = getMeasuredHeight();

        // A dimension that is not adjusted is pinned at its measured size for the second pass.
        wMeasureSpec = MeasureSpec.makeMeasureSpec(cWidth, MeasureSpec.EXACTLY);
        final float minW = portrait ? portraitMinWidth : landscapeMinWidth;
        final float maxW = portrait ? portraitMaxWidth : landscapeMaxWidth;
        // Limits apply only when the parent allows up to a size; EXACTLY and UNSPECIFIED keep the
        // natural width.
        if (currentWidthMode == MeasureSpec.AT_MOST) {
            //we might have the option of requesting more or less
            //than we were given
            final int minWidth = (int) (screenWidth * minW);
            // For example, a 1080px wide portrait screen with portraitMaxWidth 0.8 gives 864px, so
            // a natural width of 1000 is remeasured at exactly 864.
            final int maxWidth = (int) (screenWidth * maxW);
            // The minimum is checked first, so if it exceeds the maximum the minimum wins, and the
            // result may be larger than the size the parent offered.
            if (minW > 0.0f && cWidth < minWidth) {
                //we have too little width and can accept more
                wMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY);
                widthChanged = true;
            } else if (maxW > 0.0f && cWidth > maxWidth) {
                //we have too much width and have to accept less
                wMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
                widthChanged = true;
            }
        }

        hMeasureSpec = MeasureSpec.makeMeasureSpec(cHeight, MeasureSpec.EXACTLY);
        final float minH = portrait ? portraitMinHeight : landscapeMinHeight;
        final float maxH = portrait ? portraitMaxHeight : landscapeMaxHeight;
        if (currentHeightMode == MeasureSpec.AT_MOST) {
            //we might have the option of requesting more or less
            //than we were given
            final int minHeight = (int) (minH * screenHeight);
            // Height works the same way; for example, 0.3 of a 1920px tall screen gives a 576px
            // bound.
            final int maxHeight = (int) (maxH * screenHeight);
            if (minH > 0.0f && cHeight < minHeight) {
                //we have too little height and can accept more
                hMeasureSpec = MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.EXACTLY);
                heightChanged = true;
            } else if (maxH > 0.0f && cHeight > maxHeight) {
                //we have too much height and have to accept less
                hMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
                heightChanged = true;
            }
        }

        // The second pass runs only when a limit changed a dimension; otherwise the first pass
        // stands.
        if (widthChanged || heightChanged) {
            super.onMeasure(wMeasureSpec, hMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A set interceptor replaces LinearLayout's own touch handling entirely.
        return touchInterceptor != null ? touchInterceptor.handleTouch(ev) : super.onTouchEvent(ev);
    }

    public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
        // Passing null returns the layout to normal touch handling.
        this.touchInterceptor = touchInterceptor;
    }
}
