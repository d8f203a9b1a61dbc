/*
 * Wraps an AnimatorSet in a Runnable, so that whoever runs it starts that set of animations.
 */
package com.evernote.ui.tiers;

import android.animation.AnimatorSet;

class AnimatorStartRunnable implements Runnable {
    final AnimatorSet animatorSet;

    AnimatorStartRunnable(TierExplanationFragment fragment, AnimatorSet paramAnimatorSet) {
        this.animatorSet = paramAnimatorSet;
    }

    @Override
    public void run() {
        this.animatorSet.start();
    }
}
