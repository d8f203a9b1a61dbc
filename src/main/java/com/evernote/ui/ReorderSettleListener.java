/*
 * Ends the first row animation of a reorder by re-enabling the list and clearing isAnimating, and
 * detaches itself so later animations of the recycled row don't repeat this.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.view.View;

import android.animation.AnimatorListenerAdapter;

class ReorderSettleListener extends AnimatorListenerAdapter {
    final QuickNoteConfigActivity activity;
    final View view;

    ReorderSettleListener(QuickNoteConfigActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.animate().setListener(null);
        activity.listView.setEnabled(true);
        activity.isAnimating = false;
    }
}
