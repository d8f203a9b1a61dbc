/*
 * Handles a failed public-link toggle. It logs the error, sets the rotation's repeat count to zero
 * so the spin stops after the current turn, re-enables the icon and the action text, and shows a
 * check-your-connection toast. The icon level is not changed here.
 */
package com.evernote.sharing;

import android.view.animation.RotateAnimation;

import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class PublicLinkErrorConsumer implements io.reactivex.functions.Consumer
{
    final NewSharingFragment fragment;
    final RotateAnimation animation;

    PublicLinkErrorConsumer(NewSharingFragment newSharingFragment, RotateAnimation rotateAnimation)
    {
        this.fragment = newSharingFragment;
        this.animation = rotateAnimation;
    }

    @Override
    public void accept(Object o) throws Exception {
        Throwable error = (Throwable) o;
        NewSharingFragment.LOG.error("togglePublicLink: error()", error);
        animation.setRepeatCount(0);
        fragment.publicLinkIcon.setEnabled(true);
        fragment.publicLinkActionText.setEnabled(true);
        ToastUtils.showShortResource(R.string.offline_check_your_connection);
    }
}
