/*
 * Keeps the home page in step with an animation. When the animation starts, the background chooser
 * layout is made visible; when it ends, the avatar foreground is shown again and the activity's
 * animating flag is cleared.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.obnevio.oldEverTask.R;

class HomePageAnimatorListener extends AnimatorListenerAdapter {

    final HomePageActivity activity;

    HomePageAnimatorListener(HomePageActivity a) {
        super();
        activity = a;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // The avatar is restored only when adapter position 0 is the first visible row. If the
        // list is scrolled past it, no row view is touched.
        if (activity.layoutManager.findFirstVisibleItemPosition() == 0) {
            View itemView = activity.layoutManager.findViewByPosition(activity.layoutManager.findFirstVisibleItemPosition());
            if (itemView != null && itemView.findViewById(R.id.avatar_foreground) != null) {
                itemView.findViewById(R.id.avatar_foreground).setVisibility(View.VISIBLE);
            }
        }
        activity.animating = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        activity.bgChooseLayout.setVisibility(View.VISIBLE);
    }
}
