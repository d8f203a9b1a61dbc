/*
 * Runs the mobile password-reset screen: it inflates a toolbar and a captcha button, and it turns
 * a reset result carried in an Intent into a success snackbar or an error dialog. Dialogs go
 * through state shared on the host activity: msDialogMessage, mCurrentDialog and
 * mShouldShowDialog. buildDialog reads that state back when the host asks it to build dialog 1651
 * or 1652. While the fragment is not resumed, a dialog is only flagged for the host to show later.
 * The fragment registers itself as the host's current auth fragment on resume and clears that on
 * destroy.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import logging.Logger2;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToolbarUtils;
import com.obnevio.oldEverTask.R;

public class MobileResetVerifyFragment<T extends BetterFragmentActivity & AuthFlowHost & BootstrapHost & AuthPageNavigator> extends BaseAuthFragment<T> implements ResetPasswordResultHandler, View.OnClickListener {

    protected static final Logger2 logger = new Logger2(MobileResetVerifyFragment.class.getSimpleName(), null);

    private View captchaButton;

    /**
     * Held across onCreateView calls so that the layout is inflated once and the same view tree is
     * reused afterwards.
     */
    protected ViewGroup rootView;

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        // Any dialog id other than 1651 or 1652 leaves this null, and the null is returned.
        Dialog dialog = null;
        final T activity = this.activity;
        switch (dialogId) {
            // progress dialog
            case 1651:
                dialog = activity.buildProgressDialog(activity.getString(R.string.please_wait), false);
                break;
            // reset error dialog
            case 1652:
                // Falls back to the generic reset-error text when no message was recorded, and
                // stores it back on the host so later builds reuse it.
                if (activity.msDialogMessage == null) {
                    activity.msDialogMessage = activity.getString(R.string.reset_password_error);
                }
                dialog = activity.buildErrorDialog(activity.getString(R.string.reset_password_error), activity.msDialogMessage, activity.getString(R.string.ok), false);
                break;
        }
        return dialog;
    }

    /**
     * Records the message and dialog id on the host before showing anything, so that a deferred
     * show still finds them; when not resumed, only mShouldShowDialog is set, and the host shows
     * mCurrentDialog later.
     */
    protected void showResetError(String msDialogMessage) {
        this.activity.msDialogMessage = msDialogMessage;
        this.activity.mCurrentDialog = 1652;
        if (resumed) {
            this.activity.betterShowDialog(1652);
        } else {
            this.activity.mShouldShowDialog = true;
        }
    }

    @Override
    public boolean handleResetPasswordResult(Intent data) {
        // A missing status reads as 0, and 0 falls to the default branch like any value other than
        // 1 and 3; for example, status 2 with several profiles sets dialog 1653 with the extras'
        // error text.
        Bundle extras = data.getExtras();
        int status = extras.getInt("status", 0);
        boolean dismiss = true;
        switch (status) {
            case 1:
                synchronized (this) {
                    try {
                        SnackbarUtils.showSnackbarInView(activity.getRootView(), R.string.password_reset_success, 0);

                        // Dismissal is skipped when the fragment is detached or the activity is
                        // finishing; dismissAllowingStateLoss lets it close even after state has
                        // been saved, and any exception is logged instead of thrown.
                        if (!isDetached() && !activity.isFinishing()) {
                            dismissAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        logger.error("Could not dismiss dialog", e);
                    }
                }
                break;
            case 3:
                showResetError(extras.getString("error"));
                break;
            default:
                if (LoginFragment.hasMultipleProfiles()) {
                    activity.mCurrentDialog = 1653;
                    activity.msDialogMessage = extras.getString("error");
                    if (resumed) {
                        activity.betterShowDialog(1653);
                    } else {
                        activity.mShouldShowDialog = true;
                    }
                } else {
                    showResetError(extras.getString("error"));
                }
                break;
        }
        // This is true for every status, since no branch changes dismiss.
        return dismiss;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls reuse rootView and rebind the toolbar and
        // button listeners.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(
                    com.obnevio.oldEverTask.R.layout.landing_mobile_reset_verify_fragment, container, false);
        }

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar's dismiss action is a ResetVerifyDismissListener that is handed this
        // fragment.
        ToolbarUtils.setToolbarTitleRes(this.activity, toolbar, R.string.forgot_password,
                new ResetVerifyDismissListener(this));

        captchaButton=rootView.findViewById(R.id.landing_generate_captcha);
        captchaButton.setOnClickListener(this);

        // Needs the fragment to be shown as a dialog, because getDialog() is used to set the
        // title.
        getDialog().setTitle(R.string.forgot_password_q);
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Clears the host's current-fragment reference after super.onDestroy, the reverse of the
        // registration done in onResume.
        super.onDestroy();
        ((AuthFlowHost) this.activity).setCurrentFragment(null);
        logger.info("onDestroy()", null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Tracks the page view and then registers this fragment as the host's current auth
        // fragment each time it resumes.
        super.onResume();
        Tracker2.trackPageView("/forgetPassword");
        ((AuthFlowHost) this.activity).setCurrentFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
