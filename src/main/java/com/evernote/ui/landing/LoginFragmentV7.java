package com.evernote.ui.landing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.widget.AutofillCallback;
import com.obnevio.oldEverTask.R;

/**
 * The sign-in page of the landing pager (page 1): LoginFragment on its own layout, with the views
 * the landing activity moves focus to or fills in.
 */
public class LoginFragmentV7<T extends BetterFragmentActivity & AuthFlowHost & BootstrapHost & AuthPageNavigator & AutofillCallback> extends LoginFragment<T> {

    /**
     * Takes the focus for a moment, so that focusing the password field again opens the keyboard.
     */
    View focusAnchor;

    @Override
    protected int getLayoutId() {
        return R.layout.landing_login_fragment;
    }

    @Override
    protected void bindViews(final ViewGroup rootView) {
        super.bindViews(rootView);
        this.focusAnchor = rootView.findViewById(R.id.landing_focus_anchor);
        this.yxLoginMessageView = (TextView) rootView.findViewById(R.id.landing_yx_login_message);
        this.resetPasswordTipView = (TextView) rootView.findViewById(R.id.landing_reset_password_tip);
    }

    /**
     * Puts the given address in the username field, now if it is shown, else when it is built.
     */
    public void prefillUsername(final String username) {
        this.prefillUsername = username;
        if (username != null && this.usernameView != null) {
            this.usernameView.setText(username);
        }
    }

    /**
     * Shows the service and sign-in state again after the bootstrap info changed.
     */
    public void refreshViews() {
        onFinished();
    }
}
