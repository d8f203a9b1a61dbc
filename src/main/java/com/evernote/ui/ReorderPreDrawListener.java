/*
 * Runs once, right after the list lays out the data changed by a row tap, and animates that
 * change. Each visible row whose top moved is shifted back to its old top from orderFrom and
 * slides to its new place. The tapped row's snapshot slides to the row's new top or off screen.
 * The first row animation gets a ReorderSettleListener and the snapshot gets a
 * FloatViewRemoveListener; between them they re-enable the list and clear isAnimating.
 */
package com.evernote.ui;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.HashMap;

class ReorderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final QuickNoteConfigActivity.SkittleConfigAdapter adapter;
    final QuickNoteConfigActivity activity;
    final ViewTreeObserver observer;
    final HashMap<Long, Integer> orderFrom;
    final long itemId;
    final boolean calculatingTopOrder;
    final ImageView floatView;

    ReorderPreDrawListener(QuickNoteConfigActivity.SkittleConfigAdapter adapter, QuickNoteConfigActivity activity, ViewTreeObserver observer, HashMap<Long, Integer> orderFrom, long itemId, boolean calculatingTopOrder, ImageView floatView) {
        this.adapter = adapter;
        this.activity = activity;
        this.observer = observer;
        this.orderFrom = orderFrom;
        this.itemId = itemId;
        this.calculatingTopOrder = calculatingTopOrder;
        this.floatView = floatView;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so it acts on this one frame only.
        observer.removeOnPreDrawListener(this);

        boolean firstAnimation = true;

        View removeOrAddItem = null;
        for (int i = 0; i < activity.listView.getChildCount(); i++) {
            // Animate this item from old position to new position using a
            // ViewPropertyAnimator
            // based on the change in position of its id.
            final int listPosition = adapter.toListPosition(i);
            if (listPosition < 0) {
                continue;
            }
            final View child = activity.listView.getChildAt(i);
            final long id = adapter.getItemId(listPosition);
            Integer startTop = orderFrom.get(id);
            final int top = child.getTop();
            // The tapped type's new row is kept aside, because the snapshot stands in for it
            // during the slide.
            if (id == itemId) {
                removeOrAddItem = child;
            } else {
                // With height 48, divider 2 and new top 100, startTop becomes 150 and the row
                // slides up 50 px; only the first child starts above instead.
                if (startTop == null) {
                    // Rows that were not visible before start one row away
                    int sss = child.getHeight()
                            + activity.listView.getDividerHeight();
                    if (i <= 0) {
                        sss = -sss;
                    }
                    startTop = top + sss;
                }
                // Rows that did not move get no animation, so firstAnimation stays true when
                // nothing moved.
                if (startTop != top) {
                    child.setTranslationY(startTop - top);
                    final ViewPropertyAnimator viewPropertyAnimator = child.animate().setDuration(500).setInterpolator(activity.interpolator).
                            translationY(0);

                    if (firstAnimation) {
                        viewPropertyAnimator.setListener(new ReorderSettleListener(activity, child));
                        firstAnimation = false;
                    }
                }
            }
        }

        final int animationTranslationBottom;
        if (removeOrAddItem != null) {
            animationTranslationBottom = removeOrAddItem.getTop();
            removeOrAddItem.setVisibility(View.INVISIBLE);
        } else {
            // When the new row is off screen, the snapshot leaves past the top when enabling,
            // since the row went to the top, or past the container's bottom when disabling.
            if (calculatingTopOrder) {
                animationTranslationBottom = -floatView.getHeight();
            } else {
                animationTranslationBottom = activity.listContainer
                        .getHeight();
            }
        }

        final ViewPropertyAnimator viewPropertyAnimator = floatView.animate().setDuration(500).setInterpolator(activity.interpolator).
                translationY(animationTranslationBottom);

        final boolean releaseNow = firstAnimation ? false : firstAnimation;

        // The float view's listener releases the list only when no row animation was started
        viewPropertyAnimator.setListener(new FloatViewRemoveListener(activity, removeOrAddItem, firstAnimation, floatView));
        if (releaseNow) {
            activity.listView.setEnabled(true);
            activity.isAnimating = false;
        }
        // Returning true lets this frame draw with the offsets just set.
        return true;
    }
}
