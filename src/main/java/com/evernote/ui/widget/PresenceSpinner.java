/*
 * Draws an animated loading ring over a view. startSpinning and stopSpinning set a flag and
 * request a redraw. Each drawRing call made while spinning paints a white circle and a green arc
 * inside bounds, advances the angle one step and posts another invalidate, so the animation moves
 * forward once per drawRing call. updateBounds keeps the ring inset from the view's edges by its
 * padding.
 */
package com.evernote.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import logging.Logger2;

import com.evernote.ui.helper.DimensionUtil;

public class PresenceSpinner {

    private static final Logger2 LOG = new Logger2(PresenceSpinner.class.getSimpleName(), null);

    private final RectF bounds;
    private final Paint ringPaint;
    private final View view;

    /**
     * Progress through one animation cycle, from 0 up to 720; it is reset to 0 on start and when a
     * cycle completes.
     */
    private int angle;
    private boolean spinning;

    public PresenceSpinner(View view) {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        this.view = view;

        // A view that is not laid out yet reports zero width and height, so updateBounds has to be
        // called again with the real size.
        updateBounds(view.getWidth(), view.getHeight());

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DimensionUtil.dpToPx(2));
    }

    public void drawRing(Canvas canvas) {
        if (!spinning) {
            return;
        }

        // draw the ring halo
        ringPaint.setColor(0xFFFFFFFF);
        canvas.drawOval(bounds, ringPaint);

        // then draw a loading arc to 'spin' with
        int startAngle = angle / 2 - 90;
        int endAngle = (angle + 20) / 2;
        ringPaint.setColor(0xFF2DBE60);
        // The third argument is the sweep, not an end angle. At angle 0 the arc starts at -90
        // (twelve o'clock) and sweeps 10 degrees. At angle 360 it starts at 90 and sweeps 190, so
        // the arc both moves and grows over the cycle.
        canvas.drawArc(bounds, startAngle, endAngle, false, ringPaint);

        int step;
        // The step shrinks near the end of the cycle so the arc slows down: 6 degrees per frame
        // below 540, 4 below 630, then 2 until the angle reaches 720 and wraps to 0.
        if (angle < 540) {
            step = 6;
        } else if (angle < 630) {
            step = 4;
        } else {
            step = 2;
        }

        angle += step;
        if (angle < 720) {
            // continue spinning
        } else {
            angle = 0;
        }

        // Asks for another frame. Once spinning is false, drawRing returns before reaching this
        // line, so the loop stops.
        view.postInvalidate();
    }

    public void updateBounds(int width, int height) {
        int inset;

        // With uneven padding no single inset fits every side, so a 1dp default is used instead.
        if (!DimensionUtil.hasUniformPadding(view)) {
            LOG.warn("onSizeChanged - padding is not uniform for mView; using default padding", null);
            inset = DimensionUtil.dpToPx(1);
        } else {
            inset = view.getPaddingTop();
        }

        // For example, a 100 by 80 view with 4px padding gives a ring from (4,4) to (96,76); the
        // 2dp stroke is centred on these edges.
        bounds.left = inset;
        bounds.top = inset;
        bounds.right = width - inset;
        bounds.bottom = height - inset;
    }

    public void startSpinning() {
        spinning = true;
        // Starting resets the cycle, while stopSpinning leaves the angle where it was.
        angle = 0;
        view.postInvalidate();
    }

    public void stopSpinning() {
        spinning = false;
        view.postInvalidate();
    }
}
