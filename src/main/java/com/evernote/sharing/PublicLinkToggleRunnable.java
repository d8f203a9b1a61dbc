/*
 * Runs when a public-link toggle completes. It attaches a PublicLinkAnimationListener with
 * showToast true and then sets the repeat count to zero, so the listener is already in place when
 * the current rotation ends.
 */
package com.evernote.sharing;

import android.view.animation.RotateAnimation;

class PublicLinkToggleRunnable implements io.reactivex.functions.Action
{
    final NewSharingFragment fragment;
    final RotateAnimation animation;

    PublicLinkToggleRunnable(NewSharingFragment newSharingFragment, RotateAnimation rotateAnimation)
    {
        this.fragment = newSharingFragment;
        this.animation = rotateAnimation;
    }

    @Override
    public void run() throws Exception {
        // let the running animation finish and react once it ends
        this.animation.setAnimationListener(new PublicLinkAnimationListener(this.fragment, true));
        this.animation.setRepeatCount(0);
    }
}
