package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout which draws its content with clipped corners.
 * It works by drawing the content to the destination clipped to a rounded-rect.
 */
public class RoundedFrameLayout extends FrameLayout {

    float cornerRadius;

    RectF bounds;

    Path clipPath;

    public RoundedFrameLayout(Context context) {
        this(context, null);
    }

    @Override
    public void draw(Canvas canvas) {
        // Save before clipping so restore() drops the rounded clip again once the children have
        // drawn, leaving the canvas as the caller gave it.
        canvas.save();
        // clipPath is only built in onSizeChanged, so draw assumes a size change has already
        // happened.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bounds == null) {
            bounds = new RectF(0, 0, w, h);
        } else if (bounds.width() != w || bounds.height() != h) {
            bounds.set(0, 0, w, h);
        }
        if (clipPath == null) {
            clipPath = new Path();
        }
        // The path is rebuilt here with the current corner radius; setCornerRadius also rebuilds
        // it once it exists.
        buildClipPath();
    }

    private void buildClipPath() {
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        if (clipPath != null) {
            buildClipPath();
        }
        invalidate();
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedFrameLayout);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundedFrameLayout_cornerRadius,0);

        // Keeps draw() running for a layout that would otherwise skip its own drawing, so the clip
        // is applied.
        setWillNotDraw(false);
        ta.recycle();
    }
}
