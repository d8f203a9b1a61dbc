package com.evernote.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnevio.oldEverTask.R;

/**
 * A drawer screen with two panes: the fragment of {@link #createLeftFragment()} on the left, beside
 * the main fragment. The left pane shows in landscape while {@link #leftPaneEnabled} is set; in
 * portrait, or with it off, only the main fragment shows.
 */
public abstract class DrawerMultiTabAbstractActivity extends DrawerAbstractActivity {

    private static final String LEFT_FRAGMENT_TAG = "LEFT_FRAGMENT";

    /** The left pane's fragment, made the first time the pane shows (or found again after a restore). */
    @Nullable
    protected EvernoteFragment leftFragment;

    /** Whether this screen offers the left pane at all. */
    protected boolean leftPaneEnabled = true;

    /** The fragment of the left pane. */
    public abstract EvernoteFragment createLeftFragment();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell_drawer_two_pane;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOrientation(getResources().getConfiguration().orientation, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation, null);
    }

    /**
     * Shows the left pane for a landscape {@code orientation} (the platform's value, 2) while it is
     * enabled, adding its fragment the first time, and hides it otherwise.
     */
    protected void applyOrientation(int orientation, @Nullable Bundle savedInstanceState) {
        View pane = findViewById(R.id.left_fragment_container);
        if (pane == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (leftFragment == null) {
            Fragment restored = fragmentManager.findFragmentByTag(LEFT_FRAGMENT_TAG);
            if (restored instanceof EvernoteFragment) {
                leftFragment = (EvernoteFragment) restored;
            }
        }
        boolean show = leftPaneEnabled && orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (show && leftFragment == null) {
            leftFragment = createLeftFragment();
            if (leftFragment != null) {
                fragmentManager.beginTransaction()
                        .add(R.id.left_fragment_container, leftFragment, LEFT_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }
        }
        pane.setVisibility(show && leftFragment != null ? View.VISIBLE : View.GONE);
    }
}
