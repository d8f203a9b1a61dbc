// Stand-in for MaterialMenu's drawable (not served): a toolbar icon drawn as a burger, an arrow, an X or a check,
// that cross-fades from one to another.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState { BURGER, ARROW, X, CHECK }

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private static final int BASE_SIZE_DP = 40;
    private static final int BASE_ICON_DP = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int size;
    private final int transformDuration;
    private IconState state = IconState.BURGER;
    private IconState previous;
    private float fraction = 1f;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke, int scale, int transformDuration) {
        density = context.getResources().getDisplayMetrics().density * scale;
        size = (int) (BASE_SIZE_DP * density);
        this.transformDuration = transformDuration;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.strokeWidth * density);
        paint.setColor(color);
    }

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        this(context, color, stroke, 1, 800);
    }

    public IconState getIconState() {
        return state;
    }

    public void setIconState(IconState iconState) {
        state = iconState;
        previous = null;
        fraction = 1f;
        invalidateSelf();
    }

    /**
     * The library's drawable moves the lines of one icon into the shape of the next. This stub
     * instead draws both icons whole and cross-fades them in draw, fading the old one out as the
     * new one fades in.
     */
    public void animateIconState(IconState iconState) {
        if (iconState == state) {
            return;
        }
        previous = state;
        state = iconState;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(transformDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int alpha = paint.getAlpha();
        if (previous != null && fraction < 1f) {
            paint.setAlpha((int) (alpha * (1f - fraction)));
            canvas.drawPath(pathFor(previous), paint);
            paint.setAlpha((int) (alpha * fraction));
        }
        canvas.drawPath(pathFor(state), paint);
        paint.setAlpha(alpha);
    }

    private Path pathFor(IconState iconState) {
        float s = BASE_ICON_DP * density;
        float left = getBounds().left + (getBounds().width() - s) / 2f;
        float top = getBounds().top + (getBounds().height() - s) / 2f;
        float mid = top + s / 2f;
        Path path = new Path();
        switch (iconState) {
            case BURGER:
                for (int i = 0; i < 3; i++) {
                    float y = top + s * (0.2f + 0.3f * i);
                    path.moveTo(left, y);
                    path.lineTo(left + s, y);
                }
                break;
            case ARROW:
                path.moveTo(left + s, mid);
                path.lineTo(left, mid);
                path.moveTo(left + s * 0.45f, top + s * 0.1f);
                path.lineTo(left, mid);
                path.lineTo(left + s * 0.45f, top + s * 0.9f);
                break;
            case X:
                path.moveTo(left + s * 0.1f, top + s * 0.1f);
                path.lineTo(left + s * 0.9f, top + s * 0.9f);
                path.moveTo(left + s * 0.9f, top + s * 0.1f);
                path.lineTo(left + s * 0.1f, top + s * 0.9f);
                break;
            case CHECK:
                path.moveTo(left, mid);
                path.lineTo(left + s * 0.35f, top + s * 0.85f);
                path.lineTo(left + s, top + s * 0.15f);
                break;
        }
        return path;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
