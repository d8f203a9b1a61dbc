/*
 * Completes a public-link toggle when its animation ends. It flips the link icon's drawable level
 * between 0 and 1, refreshes the labels, reports the new state and re-enables the icon and the
 * action text. At level 1, with showToast set, the share URL is copied to the clipboard and a
 * snackbar confirms it, or a toast reports the failure. Level 0 shows the link-disabled snackbar.
 * The start and repeat callbacks only log.
 */
package com.evernote.sharing;

import android.view.animation.Animation;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class PublicLinkAnimationListener implements Animation.AnimationListener
{
    final NewSharingFragment fragment;
    final boolean showToast;

    PublicLinkAnimationListener(NewSharingFragment newSharingFragment, boolean showToast)
    {
        this.fragment = newSharingFragment;
        this.showToast = showToast;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        NewSharingFragment.LOG.debug("onPublicLinkToggleSuccess.onAnimationEnd()", null);
        // (level + 1) % 2 toggles the level: 0 becomes 1 and 1 becomes 0.
        this.fragment.publicLinkIcon.setImageLevel((this.fragment.publicLinkIcon.getDrawable().getLevel() + 1) % 2);
        this.fragment.updatePublicLinkLabels();
        if (this.fragment.publicLinkIcon.getDrawable().getLevel() == 1) {

            if (showToast) {
                // copy the link and confirm with a snackbar, or report the failure with a toast
                if (NetworkUtils.copyToClipboard(this.fragment.mActivity, this.fragment.getSharingPresenter().getShareUrl()))
                    SnackbarUtils.showSnackbarInView(this.fragment.publicLinkIcon, R.string.link_created_and_copied_to_clipboard, 0);
                else
                    ToastUtils.showShortResource(R.string.operation_failed);
            }
        } else {
            SnackbarUtils.showSnackbarInView(this.fragment.publicLinkIcon, R.string.public_link_disabled, 0);
        }
        // Both controls are re-enabled whichever state results.
        this.fragment.publicLinkIcon.setEnabled(true);
        this.fragment.publicLinkActionText.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        NewSharingFragment.LOG.debug("onPublicLinkToggleSuccess.onAnimationRepeat()", null);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        NewSharingFragment.LOG.debug("onPublicLinkToggleSuccess.onAnimationStart()", null);
    }
}
