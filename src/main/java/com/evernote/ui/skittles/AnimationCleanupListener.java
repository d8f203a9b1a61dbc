/*
 * Clears the listener on the view's animator when an animation is cancelled or ends, so later
 * animations on that view no longer call this object.
 */
package com.evernote.ui.skittles;

import android.animation.Animator;
import android.view.View;

import android.animation.AnimatorListenerAdapter;
import com.obnevio.common.views.CreateNoteView;

class AnimationCleanupListener extends AnimatorListenerAdapter {
    final View view;

    AnimationCleanupListener(SkittlesController controller, View view, CreateNoteView createNoteView) {
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        view.animate().setListener(null);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.animate().setListener(null);
    }
}
