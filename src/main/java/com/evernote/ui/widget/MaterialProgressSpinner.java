/*
 * Draws a ring behind an image and, while spinning, a coloured arc on top of it that grows and
 * moves around the ring. onDraw re-posts itself through postInvalidate every frame until spinning
 * is turned off. start and stop toggle that flag. Each frame advances sweepAngle, and near the end
 * of a cycle it starts a TransitionDrawable if the image is one. onSizeChanged sets the bounds
 * used by both the drawing and the oval outline.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.evernote.ui.helper.DimensionUtil;
import com.evernote.util.ErrorReporter;
import com.obnevio.oldEverTask.R;

public class MaterialProgressSpinner extends ImageView {
    private int color;
    private int strokeWidth;
    private int backgroundColor;

    private boolean spinning;
    /**
     * Progress through one cycle, running from 0 to just below 720; it sets both where the arc
     * starts and how long it is.
     */
    private int sweepAngle;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected RectF bounds = new RectF();

    private static final int arcInset = DimensionUtil.dpToPixel(5.0F);
    private static final int defaultStrokeWidth = DimensionUtil.dpToPixel(4.0F);

    private boolean repeat = false;
    private boolean reversed = false;
    /**
     * Allows the drawable transition to start only once per start() call; repeating cycles do not
     * reset it.
     */
    private boolean transitionStarted;

    public MaterialProgressSpinner(Context context) {
        this(context, null);
    }

    public void start() {
        // Stopping first resets any running transition before the cycle restarts at sweepAngle 0.
        stop();
        spinning = true;
        transitionStarted = false;
        sweepAngle = 0;
        postInvalidate();
    }

    public void stop() {
        spinning = false;
        if (getDrawable() instanceof TransitionDrawable) {
            ((TransitionDrawable) getDrawable()).resetTransition();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawOval(bounds, paint);

        if (spinning) {

            final int MIN_SWEEP = 20;
            // Canvas angles begin at 3 o'clock, so -90 puts the start at 12 o'clock, and the start
            // moves half as fast as sweepAngle; for example, sweepAngle 100 gives start -40 and
            // sweep (100 + 20) / 2 = 60, and at 0 the arc is still 10 degrees.
            int startAngle = (sweepAngle / 2) - 90;
            int realSweep = (sweepAngle + MIN_SWEEP) / 2;

            // On every other repeated cycle the complementary arc is drawn; for example, a sweep
            // of 60 becomes 300 starting 60 degrees later.
            if (repeat && reversed) {
                startAngle += realSweep;
                realSweep = 360 - realSweep;
            }

            paint.setColor(color);
            // One pixel wider than the background ring, which is drawn on the same oval.
            paint.setStrokeWidth(strokeWidth + 1);
            canvas.drawArc(bounds, startAngle, realSweep, false, paint);

            //delta controls the speed. slow down later in the cycle.
            int delta = sweepAngle < 540 ? 6 :
                    sweepAngle < 630 ? 4 : 2;
            // Without repeat, the angle stops at the last value that fits, 718, because 718 + 2 is
            // not below 720; the arc then stays near a full circle while frames keep being posted.
            // With repeat, it wraps to 0 and flips reversed.
            if (sweepAngle + delta < (360 * 2)) {
                sweepAngle += delta;
            } else if (repeat) {
                sweepAngle = 0;
                reversed = !reversed;
            }
            // start the drawable transition near the end of the cycle.
            if (getDrawable() instanceof TransitionDrawable) {
                TransitionDrawable transitionDrawable = (TransitionDrawable) getDrawable();
                // Steps of 6 reach 540, steps of 4 reach 632, and steps of 2 then first meet the
                // threshold at 698; the 200 ms transition starts only once.
                if (!transitionStarted && sweepAngle >= 697) {
                    transitionDrawable.startTransition(200);
                    transitionStarted = true;
                }
            }

            // Keeps the animation going while spinning is true; stop ends the loop at the next
            // frame.
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Insets the oval by arcInset (5 dp) on every side; both strokes are centred on this oval.
        bounds.left = arcInset;
        bounds.top = arcInset;
        bounds.right = w - arcInset;
        bounds.bottom = h - arcInset;
    }

    public void setRepeat(final boolean repeat) {
        this.repeat = repeat;
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources resources = context.getResources();

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.MaterialProgressSpinner, defStyle, 0);
        color = a.getColor(
                R.styleable.MaterialProgressSpinner_spinnerColor, resources.getColor(R.color.new_evernote_green));
        backgroundColor = a.getColor(
                R.styleable.MaterialProgressSpinner_spinnerBackgroundColor, resources.getColor(R.color.white));
        strokeWidth = a.getDimensionPixelSize(
                R.styleable.MaterialProgressSpinner_strokeWidth, defaultStrokeWidth);
        a.recycle();

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads bounds each time it is called, so the outline follows the most recent
                // onSizeChanged.
                outline.setOval((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            }
        });
    }
}
