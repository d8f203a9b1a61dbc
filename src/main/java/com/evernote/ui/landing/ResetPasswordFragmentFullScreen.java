/*
 * A full-screen version of the reset flow with its own layout and one toolbar per step. createView
 * places its layout in contentView before calling the base createView, whose null check then keeps
 * it. It then gives each toolbar the same back action, which depends on the visible step.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.evernote.util.ToolbarUtils;
import com.obnevio.oldEverTask.R;

public class ResetPasswordFragmentFullScreen extends ResetPasswordFragment {

    Toolbar inputToolbar;
    Toolbar verifyToolbar;
    Toolbar finalToolbar;
    private boolean wechatLogin;

    /**
     * Whether this reset was opened from a WeChat sign-in, so a login after it binds WeChat.
     */
    public boolean isWechatLogin() {
        return wechatLogin;
    }

    public void setWechatLogin(boolean wechatLogin) {
        this.wechatLogin = wechatLogin;
    }

    /**
     * The back action dismisses the dialog on the email step. On the verify or final step it
     * returns to the email step instead of closing.
     */
    private void setupToolbar(Toolbar toolbar) {
        ToolbarUtils.setToolbarTitle(activity, toolbar, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (currentTag) {
                    case Tags.RESET_TAG:
                        dismissAllowingStateLoss();
                        break;
                    case Tags.MOBILE_RESET_VERIFY_TAG:
                        switchToStep(Tags.RESET_TAG);
                        currentTag = Tags.RESET_TAG;
                        break;
                    case Tags.MOBILE_RESET_FINAL_TAG:
                        switchToStep(Tags.RESET_TAG);
                        break;
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated before the base call, so the base skips its own inflation and wires its views
        // into this layout.
        contentView = (ViewGroup) inflater.inflate(R.layout.fragment_forgot_password, container, false);

        contentView = (ViewGroup) super.createView(inflater, container, savedInstanceState);

        inputToolbar = contentView.findViewById(R.id.input_toolbar);
        verifyToolbar = contentView.findViewById(R.id.verify_toolbar);
        finalToolbar = contentView.findViewById(R.id.final_toolbar);

        setupToolbar(inputToolbar);
        setupToolbar(verifyToolbar);
        setupToolbar(finalToolbar);
        return contentView;
    }

    @Override
    protected boolean usesMobileResetVerify() {
        // Always reports true for this full-screen variant.
        return true;
    }
}
