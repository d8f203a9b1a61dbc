/*
 * Calls onAnimationCompleted at most once per run, and not at all if cancel was called before the
 * end. onAnimationStart clears both flags, so a restarted animation gets a fresh run. End
 * callbacks after the first are ignored.
 */
package app.animation;

import android.view.animation.Animation;

public abstract class OnceAnimationListener implements Animation.AnimationListener {

    boolean ended = false;
    boolean cancelled = false;

    public abstract void onAnimationCompleted(Animation animation);

    public void cancel() {
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {

        if (ended) return;
        if (!cancelled) onAnimationCompleted(animation);

        ended = true;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        ended = false;
        cancelled = false;
    }
}
