/*
 * Animation that draws nothing itself: it records the accelerating interpolated time in the public
 * progress field on each frame for other code to read, and declares no matrix or bounds changes.
 * It is its own listener, with empty callbacks; direction is only stored here.
 */
package app.signature;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ProgressAnimation extends Animation implements Animation.AnimationListener {
    public int direction;
    public float progress;
    public ProgressAnimation(final int direction, final long durationMillis) {
        this.direction = direction;
        setDuration(durationMillis);
        setInterpolator(new AccelerateInterpolator());
        setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Runs from 0 to 1 over the duration, eased by the AccelerateInterpolator.
        progress = interpolatedTime;
        super.applyTransformation(interpolatedTime, t);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return(false);
    }

    @Override
    public boolean willChangeBounds() {
        return(false);
    }
}
