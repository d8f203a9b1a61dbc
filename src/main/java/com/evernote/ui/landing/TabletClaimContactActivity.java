/*
 * Tablet variant of the claim-contact screen that shows a drawer-like panel: a portrait and a
 * landscape version are inflated once, and the container holds whichever matches the current
 * orientation, with the hamburger button visible only in portrait. setupViews records the starting
 * orientation, and onConfigurationChanged compares against it so a change that keeps the same
 * orientation does nothing.
 */
package com.evernote.ui.landing;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.oldEverTask.R;

public class TabletClaimContactActivity extends ClaimContactActivity {
    // Misc.
    private int currentOrientation;

    // Root views
    private ViewGroup drawerContainer;
    private View portraitDrawer;
    private View landscapeDrawer;

    // Widgets
    private View hamburgerButton;

    @Override
    protected int getLayoutId() {
        return R.layout.claim_contact_tablet;
    }

    @Override
    protected void setupViews() {
        LayoutInflater inflater = getLayoutInflater();
        currentOrientation = getResources().getConfiguration().orientation;
        // Any orientation other than portrait counts as landscape here.
        boolean isPortrait = (currentOrientation == Configuration.ORIENTATION_PORTRAIT);

        drawerContainer = (ViewGroup) findViewById(R.id.fake_drawer_container);

        // Set up fake drawer
        // Keep both drawer views in memory
        portraitDrawer = inflater.inflate(R.layout.claim_tablet_drawer_port, drawerContainer, false);
        // attachToRoot is false, so both drawers stay detached until addView picks one.
        landscapeDrawer = inflater.inflate(R.layout.claim_tablet_drawer_land, drawerContainer, false);

        drawerContainer.addView(isPortrait ? portraitDrawer : landscapeDrawer);

        hamburgerButton = findViewById(R.id.hamburger_button);
        hamburgerButton.setVisibility(isPortrait ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (currentOrientation != newConfig.orientation) {
            currentOrientation = newConfig.orientation;
            // The current drawer must be detached first, since Android rejects adding a view that
            // still has a parent.
            drawerContainer.removeAllViews();
            // Here any orientation other than landscape gets the portrait drawer.
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                drawerContainer.addView(landscapeDrawer);
                hamburgerButton.setVisibility(View.INVISIBLE);
            } else {
                drawerContainer.addView(portraitDrawer);
                hamburgerButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
