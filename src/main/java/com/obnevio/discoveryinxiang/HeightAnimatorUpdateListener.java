/*
 * Applies each frame of an integer ValueAnimator as the height of the activity's comment input. It
 * reuses one LayoutParams object and sets it on the view again so the new height is laid out.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ViewGroup.LayoutParams params;
    final EverHubCommentInputActivity activity;

    HeightAnimatorUpdateListener(EverHubCommentInputActivity _activity, ViewGroup.LayoutParams _params) {
        this.activity = _activity;
        this.params = _params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an int-valued animator, such as one from ValueAnimator.ofInt.
        int v = (Integer) animation.getAnimatedValue();
        params.height = v;
        activity.commentInput.setLayoutParams(params);
    }
}
