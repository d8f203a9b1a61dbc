/*
 * Keeps a calendar title TextView in step with the shown date, swapping its text either at once or
 * with a two-step slide and fade. setDate decides which: the first title, and any change within
 * 400 ms of the previous one, is set directly, while a new date otherwise fades the old text out
 * vertically and brings the new text in from the opposite side. The direction comes from comparing
 * selectedDay with the new day, and lastChangeMillis carries the timing between calls.
 * setTitleFormatter must be called before the first setDate, because every change formats through
 * it.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.Animator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import formatter.TitleFormatter;

class TitleAnimator {
    /**
     * Length of each half of a swap; a full animated change takes twice this.
     */
    protected final int animationDurationMillis;
    private final int minChangeIntervalMillis;
    private final int offsetPx;
    private CalendarDay selectedDay = null;
    private TitleFormatter titleFormatter;
    protected final TextView titleView;
    protected final Interpolator interpolator = new DecelerateInterpolator(2.0F);
    /**
     * Starts at 0, so the first setDate is never throttled by the interval check.
     */
    private long lastChangeMillis = 0;

    public TitleAnimator(TextView titleView) {
        this.titleView = titleView;
        Resources resources = titleView.getResources();
        this.minChangeIntervalMillis = 400;
        // Half the platform short animation time; for example, a resource value of 200 gives 100
        // ms for the fade-out and 100 ms for the fade-in.
        this.animationDurationMillis = resources.getInteger(android.R.integer.config_shortAnimTime) / 2;
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this is 20 dp in pixels; at a density of 2.0
        // it is 40 px.
        this.offsetPx = (int) TypedValue.applyDimension(1, 20.0f, resources.getDisplayMetrics());
    }

    private void animateTitle(long now, CalendarDay calendarDay, boolean animate) {
        // Cancelling first ends any running swap, and the resets make every change start from a
        // centred, opaque title.
        this.titleView.animate().cancel();
        this.titleView.setTranslationY(0.0f);
        this.titleView.setAlpha(1.0f);
        this.lastChangeMillis = now;
        final CharSequence title = this.titleFormatter.format(calendarDay);
        if (!animate) {
            this.titleView.setText(title);
        } else {
            // If the previous day is after the new one, offset is +offsetPx: the old title moves
            // up and out and the new one enters from below. Moving forward gives -offsetPx and the
            // opposite motion.
            final int offset = (this.selectedDay.isAfter(calendarDay) ? 1 : -1) * this.offsetPx;
            this.titleView.animate().translationY(offset * -1).alpha(0.0f).setDuration(this.animationDurationMillis).setInterpolator(this.interpolator).setListener(new TitleAnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animator) {
                    TitleAnimator.this.titleView.setTranslationY(0.0f);
                    TitleAnimator.this.titleView.setAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The text is replaced only once the old title is invisible; the view then
                    // jumps to the opposite side and slides back to 0 while fading in.
                    TitleAnimator.this.titleView.setText(title);
                    TitleAnimator.this.titleView.setTranslationY(offset);
                    // A fresh listener replaces this one on the view's shared animator, so this
                    // end handler does not run again when the fade-in finishes.
                    TitleAnimator.this.titleView.animate().translationY(0.0f).alpha(1.0f).setDuration(TitleAnimator.this.animationDurationMillis).setInterpolator(TitleAnimator.this.interpolator).setListener(new TitleAnimatorListener()).start();
                }
            }).start();
        }
        // Stored at once rather than at animation end, so the next call compares against the
        // newest requested day.
        this.selectedDay = calendarDay;
    }

    public void setDate(CalendarDay calendarDay) {
        long currentTimeMillis = System.currentTimeMillis();
        if (calendarDay == null) {
            return;
        }
        // Changes too close together, or the first title, are shown without animation.
        if (TextUtils.isEmpty(this.titleView.getText()) || currentTimeMillis - this.lastChangeMillis < this.minChangeIntervalMillis) {
            animateTitle(currentTimeMillis, calendarDay, false);
        }
        // This also ends the call after the direct set above, since animateTitle has just stored
        // calendarDay as selectedDay.
        if (calendarDay.equals(this.selectedDay)) {
            return;
        }
        animateTitle(currentTimeMillis, calendarDay, true);
    }

    public void setSelectedDay(CalendarDay calendarDay) {
        // Sets the comparison day without touching the title, which gives the next animated change
        // its direction.
        this.selectedDay = calendarDay;
    }

    public void setTitleFormatter(TitleFormatter titleFormatter) {
        this.titleFormatter = titleFormatter;
    }
}
