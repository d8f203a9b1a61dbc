/*
 * Spins the image about its own centre with an endlessly repeating animation, one full turn per
 * second at constant speed, from startRotation until stopRotation clears it.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * An image that spins about its centre while {@link #startRotation()} is in effect (the sync progress icon).
 */
public class RotatingImageView extends ImageView {
    private static final long TURN_MILLIS = 1000;

    private boolean rotating;

    public RotatingImageView(Context context) {
        super(context);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startRotation() {
        // The flag stops a second start from replacing the running animation and restarting the
        // turn from zero degrees.
        if (rotating) {
            return;
        }
        rotating = true;
        // Both pivots are half the view's own size, so the image turns about its centre.
        RotateAnimation turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(TURN_MILLIS);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        startAnimation(turn);
    }

    public void stopRotation() {
        // Clearing the flag lets the next startRotation build a fresh animation.
        rotating = false;
        clearAnimation();
    }
}
