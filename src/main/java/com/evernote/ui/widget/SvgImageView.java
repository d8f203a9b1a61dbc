/*
 * Displays a raw SVG resource as a bitmap rendered through SvgBitmapUtil at the view's current
 * size, optionally rounding the top and/or bottom corners. The XML constructors read the resource,
 * corner and adjustHeight settings. Rendering happens whenever the view gets a positive size and
 * when the resource id is set in code. With adjustHeight, a fixed width and a free height,
 * onMeasure takes its size from an SvgSizer fed with the SVG's picture instead of from ImageView.
 */
package com.evernote.ui.widget;

import com.obnevio.oldEverTask.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evernote.Evernote;
import com.evernote.ui.helper.DimensionUtil;
import com.evernote.util.SvgBitmapUtil;

import logging.Logger2;

public class SvgImageView extends ImageView {
    static {
        Logger2.forClass(SvgImageView.class);
    }

    /**
     * 0 means no SVG; renderSvg then only clears the image.
     */
    protected int resourceId;
    protected boolean roundTop;
    protected boolean roundBottom;
    protected int cornerRadius;
    protected boolean adjustHeight;
    SvgBitmapUtil.SvgSizer svgSizer;

    public SvgImageView(Context context) {
        super(context);
    }

    public SvgImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    public SvgImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        readAttributes(context, attributeSet);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.SvgImageView);
        this.resourceId = typedArrayObtainStyledAttributes.getResourceId(R.styleable.SvgImageView_svgResource, 0);
        this.roundTop = typedArrayObtainStyledAttributes.getBoolean(R.styleable.SvgImageView_roundTop, false);
        this.roundBottom = typedArrayObtainStyledAttributes.getBoolean(R.styleable.SvgImageView_roundBottom, false);
        // The default radius is 4dp converted to pixels.
        this.cornerRadius = typedArrayObtainStyledAttributes.getDimensionPixelSize(R.styleable.SvgImageView_cornerRadius, DimensionUtil.dpToPixels(4.0f));
        this.adjustHeight = typedArrayObtainStyledAttributes.getBoolean(R.styleable.SvgImageView_adjustHeight, false);
        this.svgSizer = new SvgBitmapUtil.SvgSizer();
        typedArrayObtainStyledAttributes.recycle();
    }

    protected void renderSvg(int w, int h) {
        if (isInEditMode()) {
            return;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        // The old bitmap is cleared first, so a resource id of 0 leaves the view empty rather than
        // showing the previous image.
        setImageBitmap(null);
        if (this.resourceId == 0) {
            return;
        }
        SvgBitmapUtil.applySvgImage(this, this.resourceId, w, h, getContext(), this.adjustHeight, this.cornerRadius, this.roundTop, this.roundBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (this.resourceId == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        int specWidth = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getMode(heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Only a fixed width with a free height is sized from
        // the picture, with the height taken from the image's proportions.
        if (this.adjustHeight && specWidth == MeasureSpec.EXACTLY && specHeight != MeasureSpec.EXACTLY) {
            Picture svgPicture = SvgBitmapUtil.getSvgPicture(this.resourceId, Evernote.getAppContext());
            this.svgSizer.setDimensions(w, 1, this.adjustHeight, svgPicture);
            setMeasuredDimension(this.svgSizer.getWidth(), this.svgSizer.getHeight());
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each positive size change renders again, so the bitmap always matches the new layout
        // size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        renderSvg(w, h);
    }

    /**
     * Stored only; it takes effect on the next onMeasure and the next render.
     */
    public void setAdjustHeight(boolean adjustHeight) {
        this.adjustHeight = adjustHeight;
    }

    /**
     * Stored only; the new corners appear at the next render, triggered by a size change or
     * setRawResourceId.
     */
    public void setCorners(int cornerRadius, boolean roundTop, boolean roundBottom) {
        this.roundTop = roundTop;
        this.roundBottom = roundBottom;
        this.cornerRadius = cornerRadius;
    }

    public void setRawResourceId(int resourceId) {
        this.resourceId = resourceId;
        // Before layout the width and height are 0, so renderSvg returns early and rendering waits
        // for onSizeChanged.
        renderSvg(getWidth(), getHeight());
    }
}
