/*
 * Finishes a tapped row's reorder animation once its snapshot arrives: the real row, hidden during
 * the slide, is shown again and the snapshot leaves listContainer.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import android.animation.AnimatorListenerAdapter;

class FloatViewRemoveListener extends AnimatorListenerAdapter {
    final QuickNoteConfigActivity activity;
    final View view;
    final boolean releaseOnEnd;
    final ImageView floatView;

    FloatViewRemoveListener(QuickNoteConfigActivity activity, View view, boolean releaseOnEnd, ImageView floatView) {
        this.activity = activity;
        this.view = view;
        this.releaseOnEnd = releaseOnEnd;
        this.floatView = floatView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clearing the listener stops it firing again on a later animation of the same view.
        floatView.animate().setListener(null);

        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        activity.listContainer.removeView(floatView);
        // Set when no row animation will release the list
        if (releaseOnEnd) {
            activity.listView.setEnabled(true);
            activity.isAnimating = false;
        }
    }
}
