/*
 * Shows a screen as a right-hand DrawerLayout drawer and ties the activity's life to that drawer.
 * Each resume opens the drawer after 100 ms. Closing the drawer, or sliding it almost shut,
 * finishes the activity with no exit animation. Back and the action bar home icon close an open
 * drawer first and only otherwise fall back to the default behaviour.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obnevio.oldEverTask.R;

import logging.Logger2;

public abstract class RightDrawerPopupActivity extends EvernoteFragmentActivity implements
        DrawerLayout.DrawerListener {

    protected static final Logger2 logger = Logger2.create(
            RightDrawerPopupActivity.class);

    protected DrawerLayout drawerLayout;

    @Override
    public void onActionBarHomeIconClicked() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onActionBarHomeIconClicked();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @TargetApi(20)
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must contain R.id.drawer_layout; every handler below uses drawerLayout
        // without a null check.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Registering this activity as the listener is what lets close and slide events reach the
        // finish logic below.
        drawerLayout.setDrawerListener(this);
    }

    @Override
    public void onDrawerClosed(final View view) {
        logger.debug("onDrawerClosed()", null);
        // quit activity here
        finish();
        // Passing 0, 0 right after finish() removes the exit animation, so the drawer's own slide
        // is the only visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDrawerOpened(final View view) {
    }

    @Override
    public void onDrawerSlide(final View view, final float v) {
        // The slide offset runs from 0 (closed) to 1 (open). Anything below 0.01 counts as shut,
        // so the activity can finish before onDrawerClosed arrives.
        if (v < 0.01) {
            // quit activity here
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onDrawerStateChanged(final int i) {
    }

    public void onOutsideTouch(View view) {
        drawerLayout.closeDrawers();
        logger.debug("onOutsideTouch()", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("onResume()", null);
        // The drawer is reopened 100 ms after every resume, including the first, so returning to
        // this activity shows the drawer again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logger.debug("openDrawer()", null);
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }, 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_popup_activity_base;
    }
}
