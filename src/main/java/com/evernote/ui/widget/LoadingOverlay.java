/*
 * While running, each draw veils the whole view and draws a white 270-degree arc whose start angle
 * follows elapsed time, then asks for another frame 16 ms later, so the spin continues until stop
 * clears the flag.
 */
package com.evernote.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A busy indicator drawn over a view (an avatar being uploaded): a translucent veil with a
 * turning arc. The view calls draw from its onDraw and setSize from its onSizeChanged.
 */
public class LoadingOverlay {

    private static final long FRAME_MILLIS = 16;
    private static final float DEGREES_PER_MILLI = 0.36f;

    private final View view;
    private final Paint veilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean running;
    private long startTime;

    public LoadingOverlay(View view) {
        this.view = view;
        veilPaint.setColor(0x80000000);
        arcPaint.setColor(0xFFFFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        setSize(view.getWidth(), view.getHeight());
    }

    public void setSize(int width, int height) {
        // For a 96 by 96 view the stroke is 8 and the inset 24, so the arc fits the 24 to 72
        // square; tiny views keep a 2-pixel stroke.
        float stroke = Math.max(2f, Math.min(width, height) / 12f);
        arcPaint.setStrokeWidth(stroke);
        float inset = Math.min(width, height) / 4f;
        arcBounds.set(inset, inset, width - inset, height - inset);
    }

    public void start() {
        running = true;
        startTime = System.currentTimeMillis();
        view.invalidate();
    }

    public void stop() {
        running = false;
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        if (!running) {
            return;
        }
        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), veilPaint);
        // At 0.36 degrees a millisecond the arc turns once a second: after 1500 ms the angle is
        // 540 mod 360, which is 180.
        float angle = ((System.currentTimeMillis() - startTime) * DEGREES_PER_MILLI) % 360f;
        canvas.drawArc(arcBounds, angle, 270f, false, arcPaint);
        view.postInvalidateDelayed(FRAME_MILLIS);
    }
}
