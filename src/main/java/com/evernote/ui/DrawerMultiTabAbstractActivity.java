package com.evernote.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.obnevio.oldEverTask.R;

/**
 * A drawer screen that shows a second fragment ({@link #createLeftFragment()}) in a pane left of the main
 * fragment, as tablets do in landscape. Subclasses may turn the pane off with {@link #leftPaneEnabled} before
 * {@link #applyOrientation(int, Bundle)} runs.
 */
public abstract class DrawerMultiTabAbstractActivity extends DrawerAbstractActivity {
    protected static final String LEFT_FRAGMENT_TAG = "EVERNOTE_LEFT_FRAGMENT";

    protected EvernoteFragment leftFragment;
    protected boolean leftPaneEnabled = true;
    protected FrameLayout leftContainer;

    /**
     * The fragment of the left pane.
     */
    public abstract EvernoteFragment createLeftFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLeftContainer();
        applyOrientation(getResources().getConfiguration().orientation, savedInstanceState);
    }

    /**
     * Puts a left pane beside the main fragment's container, which then shares a horizontal row with it.
     */
    private void addLeftContainer() {
        View main = findViewById(R.id.fragment_container);
        if (main == null || !(main.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) main.getParent();
        int index = parent.indexOfChild(main);
        ViewGroup.LayoutParams mainParams = main.getLayoutParams();
        parent.removeView(main);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        leftContainer = new FrameLayout(this);
        leftContainer.setId(R.id.left_fragment_container);
        row.addView(leftContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        row.addView(main, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
        parent.addView(row, index, mainParams);
    }

    /**
     * Shows the left pane in landscape when it is enabled, creating its fragment the first time, and hides it
     * otherwise.
     */
    protected void applyOrientation(int orientation, Bundle savedInstanceState) {
        if (leftContainer == null) {
            return;
        }
        boolean show = leftPaneEnabled && orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (show && leftFragment == null) {
            Fragment existing = getSupportFragmentManager().findFragmentByTag(LEFT_FRAGMENT_TAG);
            if (existing instanceof EvernoteFragment) {
                leftFragment = (EvernoteFragment) existing;
            } else {
                leftFragment = createLeftFragment();
                if (leftFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(leftContainer.getId(), leftFragment, LEFT_FRAGMENT_TAG).commit();
                }
            }
        }
        leftContainer.setVisibility(show && leftFragment != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation, null);
    }
}
