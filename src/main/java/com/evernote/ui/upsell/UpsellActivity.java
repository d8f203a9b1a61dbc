/*
 * Hosts an upsell fragment chosen from the intent action. Only the desktop action is recognised;
 * for any other action createFragment returns null, and onCreate then finishes the activity. The
 * layout shell depends on orientation and tablet detection, and in landscape the button is hidden
 * and side spacer views are shown. The title, toolbar view, analytics name and dialogs are
 * delegated to the hosted fragment.
 */
package com.evernote.ui.upsell;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ActivityUtils;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class UpsellActivity extends EvernoteFragmentActivity {

    protected static final Logger2 LOG = new Logger2("UpsellActivity", null);

    private String action;

    @Override
    public EvernoteFragment createFragment() {
        Intent i = getIntent();
        // Stored so that onResume can track the page view for the same action.
        action = i.getAction();
        if ("com.evernote.upsell.desktop".equals(action)) {
            return new DesktopUpsellFragment();
        }

        LOG.error("Unsupported upsell activity started, action = " + action, null);
        return null;
    }

    @Override
    protected int getLayoutId() {
        // Three shells: tablet landscape, phone landscape, and one for portrait on any device.
        if (ActivityUtils.isLandscape(this)) {
            if (TabletDetector.isTablet()) {
                return R.layout.upsell_shell_tablet;
            } else {
                return R.layout.upsell_shell_phone_landscape;
            }
        } else {
            return R.layout.upsell_shell;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbstractUpsellFragment fragment = (AbstractUpsellFragment)mMainFragment;
        // A null fragment, which is what createFragment returns for an unsupported action, ends
        // the activity before any views are touched.
        if (fragment == null) {
            finish();
            return;
        }

        if (ActivityUtils.isLandscape(this)) {
            // The button is looked up without a null check, so every landscape shell must contain
            // it; the margin views are optional and are null-checked.
            View buttonView = findViewById(R.id.button);
            buttonView.setVisibility(View.GONE);
            View leftMargin = findViewById(R.id.invisible_margin_left);
            View rightMargin = findViewById(R.id.invisible_margin_right);
            if (leftMargin != null) {
                leftMargin.setVisibility(View.VISIBLE);
            }
            if (rightMargin != null) {
                rightMargin.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        if (mMainFragment != null) {
            return mMainFragment.getToolbarContentView();
        }
        return null;
    }

    @Override
    public String getTitleText() {
        if (mMainFragment != null) {
            return mMainFragment.getToolbarTitle();
        }
        return null;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    public String getGAName() {
        // Falls back to the activity name when no fragment is hosted.
        return mMainFragment != null ? mMainFragment.getDefaultTitle() : "UpsellActivity";
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("com.evernote.upsell.desktop".equals(action)) {
            Tracker2.trackPageView("/desktopPromotion");
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Every dialog id, including the progress dialog, is built by the hosted fragment.
        return mMainFragment.buildDialog(id);
    }
}
