/*
 * Clips the drawn image to a path rebuilt on every onDraw from the current size, then strokes an
 * optional border on top of it. The setters only store state and invalidate. onDraw clips to an
 * oval first, else to rounded corners, else not at all. The border follows the same choice of
 * shape and is inset by half its width, so the whole stroke stays inside the view.
 */
package com.evernote.ui.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.DimenRes;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that can clip its content to an oval (avatars, colour swatches) or to rounded corners.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Takes precedence over cornerRadius in both the clip and the border.
     */
    private boolean oval;
    private float borderWidth;
    /**
     * In pixels, resolved from a dimension resource; 0 or less means square corners.
     */
    private float cornerRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    /** Rounds the corners by the given dimension resource; the oval shape takes precedence. */
    public void setCornerRadius(@DimenRes int radiusRes) {
        this.cornerRadius = getResources().getDimension(radiusRes);
        invalidate();
    }

    /** A ring (or frame) of this width in pixels drawn inside the view's edge; 0 draws none. */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        // The paint is switched to stroke only here, so a border paints as a ring once a width has
        // been given.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No shape set: the image is not clipped, but the border is still drawn.
        if (!oval && cornerRadius <= 0) {
            super.onDraw(canvas);
            drawBorder(canvas);
            return;
        }
        // Reset because the same Path is reused across draws and sizes.
        clipPath.reset();
        if (oval) {
            clipPath.addOval(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        } else {
            clipPath.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Restoring to the saved count limits the clip to the image, so the border drawn
        // afterwards is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        if (borderWidth <= 0) {
            return;
        }
        float inset = borderWidth / 2;
        if (oval) {
            canvas.drawOval(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        } else if (cornerRadius > 0) {
            canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, cornerRadius, cornerRadius, borderPaint);
        } else {
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
