/*
 * Draws the spotlight overlay for rectangular targets. Each target drawable is painted, then the
 * whole view is dimmed with overlayPaint. While drawOutline and pulseOn are both set, a stroked
 * rectangle slightly larger than each target is drawn, pulled in to stay inside the view edges.
 * drawGlow sizes the spotlight gradient to half the target's diagonal, and the first onDraw marks
 * the spotlight dialog as drawn so a showing dialog updates.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;

import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class RectSpotlightView extends SpotlightView {

    protected static final Logger2 LOG = Logger2.getLogger(RectSpotlightView.class);

    private Rect outlineRect;
    private Paint paint;

    private int paintColor;
    private int edgeMargin;
    private int strokeWidth;

    public RectSpotlightView(Context context) {
        super(context);
        initPaint();
    }

    public RectSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RectSpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Pixel sizes come from screen density: a 1dp edge margin and a 3dp stroke; at density 0.3 the
     * stroke truncates to 0 and is forced to 1.
     */
    private void initPaint() {
        float dp = NetworkUtils.getDensity();
        edgeMargin = (int) (dp);
        strokeWidth = (int) (dp * 3);
        if (strokeWidth == 0) { strokeWidth = 1; }
        paintColor = 0xff2dbe60;

        paint = new Paint();
        paint.setColor(paintColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        //used for drawing target rectangle outlines
        outlineRect = new Rect();

    }

    @Override
    protected void drawGlow(Drawable item, Canvas canvas) {

        Rect bounds = item.getBounds();

        GradientDrawable d = (GradientDrawable) getContext().getResources()
                                                    .getDrawable(R.drawable.spotlight);

        int w = bounds.width();
        int h = bounds.height();

        // The gradient radius is half the bounds' diagonal, e.g. 60x80 gives sqrt(10000)/2 = 50,
        // so the glow reaches the corners.
        int radius = (int) ((float) Math.sqrt(w * w + h * h) / 2);

        if(d != null) {
            d.setBounds(bounds);
            // Zero-size bounds give radius 0, and then nothing is drawn.
            if (radius > 0) {
                d.setGradientRadius(radius);
                d.draw(canvas);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {


        for(SpotlightItem target : items) {

            Drawable d = target.drawable;
            if (d != null) {
                d.draw(canvas);
            }

        }

        // Dim the whole view with the overlay paint
        canvas.drawPaint(overlayPaint);

        // Outline each item, kept inside the screen edges
        for(SpotlightItem target : items) {
            Drawable d = target.drawable;
            if (d != null && drawOutline && pulseOn) {
                Rect b = d.getBounds();
                // The outline grows by a fifth of the width and a sixth of the height, split
                // evenly: a 100x60 target gets 10 px on each side and 5 px above and below.
                int off_side = b.width() / 5;
                int off_updown = b.height() / 6;
                int left = b.left - (off_side / 2);
                int top = b.top - (off_updown / 2);
                int right = b.right + (off_side / 2);
                int bottom = b.bottom + (off_updown / 2);

                int reset_side = 0;
                int reset_updown = 0;

                // Overshoot past an edge is removed from both sides of its axis using the larger
                // overshoot, so a clipped outline shrinks but stays centred; e.g. left -4 with
                // margin 2 pulls left and right in by 6.
                if (left < edgeMargin) {
                    //dont go offscreen
                    reset_side = edgeMargin - left;

                }
                if (top < edgeMargin) {
                    //dont go offscreen
                    reset_updown = edgeMargin - top;
                }

                if (right > canvas.getWidth() - edgeMargin) {
                    //dont go offscreen
                    int off = (right - (canvas.getWidth() - edgeMargin));
                    if (off > reset_side) {
                        reset_side = off;
                    }
                }
                if (bottom > canvas.getHeight() - edgeMargin) {
                    //dont go offscreen
                    int off = (bottom - (canvas.getHeight() - edgeMargin));
                    if (off > reset_updown) {
                        reset_updown = off;
                    }
                }

                left += reset_side;
                top += reset_updown;
                right -= reset_side;
                bottom -= reset_updown;

                outlineRect.set(left, top, right, bottom);

                canvas.drawRect(outlineRect, paint);
            }

        }

        // Runs only on the first draw after enabled is set; edit mode is skipped because there is
        // no spotlight dialog in the layout preview.
        if(enabled){
            LOG.debug("first draw", null);
            enabled = false;
            if (!isInEditMode()) {
                SpotlightDialog dialog = spotlightDialog;
                dialog.viewDrawn = true;
                if (dialog.isShowing()) {
                    dialog.update(false);
                }
            }
        }
    }

    /**
     * A target backed by a plain rectangle shape, optionally paired with a tutorial view, anchored
     * to the view with anchorId.
     */
    public static class RectTarget extends SpotlightItem {

        public RectTarget (Activity activity, @IdRes int anchorId) {
            super(activity, null, new ShapeDrawable(new RectShape()), null, anchorId);
        }

        public RectTarget (Activity activity, View tutorialView, @IdRes int anchorId) {
            super(activity, tutorialView, new ShapeDrawable(new RectShape()), null, anchorId);
        }

        @Override
        protected void applyDefaults() {
            configure(0, 0, 0, 0, false);
        }
    }

}
