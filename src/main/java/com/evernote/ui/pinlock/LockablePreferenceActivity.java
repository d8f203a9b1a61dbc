/*
 * Preference screen base that applies the PIN-lock lifecycle of LockableActivity unconditionally
 * and wraps the existing settings view in a layout with a toolbar and profile picture. onCreate
 * runs the handler first and then prepareLayout, which moves the first child of the content frame
 * into the inflated layout. Permission results go to PermissionManager, to super and then to every
 * registered fragment. Start and stop are reported to Tracker2 only when privacy is agreed, and a
 * bonus grace period is added when the activity stops because it is being recreated for a
 * configuration change.
 */
package com.evernote.ui.pinlock;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EnPreferenceActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ToastUtils;
import com.evernote.util.SessionUsageTracker;
import com.evernote.util.ToolbarUtils;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyManager;

import logging.Logger2;

import com.evernote.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class LockablePreferenceActivity extends EnPreferenceActivity
{
    protected static final Logger2 LOGGER = Logger2.getLogger(LockablePreferenceActivity.class);

    private PinLockHandler mPinLockHandler = new PinLockHandler();
    /**
     * Fragments that want permission results; every access synchronizes on the list itself.
     */
    private final List<Fragment> mPermissionCallbacks = new ArrayList<Fragment>();
    /**
     * Assigned in prepareLayout; setActionBarTitle does nothing while it is null.
     */
    public Toolbar mToolBar;

    private void prepareLayout() {

        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Takes the view already placed in the content frame, so this must run after the settings
        // content exists.
        View settingsView = content.getChildAt(0);
        RelativeLayout prefsLayout = (RelativeLayout) View.inflate(this, R.layout.activity_preferences, null);
        AvatarImageView avatarImageView = (AvatarImageView) prefsLayout.findViewById(R.id.profile_pic);
        if (avatarImageView != null) {
            avatarImageView.cancelLoad();
            // The discovery avatar URL is used only when discovery is enabled and the
            // discovery_homepage_visible preference is true; every other case loads the account
            // photo. cancelLoad first stops any load already in progress.
            if (DiscoveryUtils.isDiscoveryEnabled()) {
                Boolean homepageVisible = AppPreferences.getDefaultBoolean("discovery_homepage_visible", false);
                if (homepageVisible) {
                    String avatarUrl = DiscoveryUtils.getInstance().getAvatarUrl();
                    avatarImageView.loadUrlWithSize(avatarUrl, AvatarSize.LARGE.getWidthPx());
                } else {
                    avatarImageView.loadUrlWithSize(getAccount().info().getPhotoUrl(), AvatarSize.LARGE.getWidthPx());
                }
            } else {
                avatarImageView.loadUrlWithSize(getAccount().info().getPhotoUrl(), AvatarSize.LARGE.getWidthPx());
            }
        }
        // Detaches settingsView from content before it is added to the new frame, because a view
        // that still has a parent cannot be added elsewhere.
        content.removeAllViews();
        FrameLayout framelayout = (FrameLayout) prefsLayout.findViewById(R.id.contentLayout);
        framelayout.addView(settingsView);
        content.addView(prefsLayout);
        mToolBar = (Toolbar) prefsLayout.findViewById(R.id.toolbar);
        // The toolbar's navigation click acts like the back button.
        ToolbarUtils.setToolbarTitle(this, mToolBar, getTitle(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs after mToolBar is assigned, since the title is set only when the toolbar is
        // non-null.
        setActionBarTitle();

    }

    public void addPermissionCallback(final Fragment fragment) {
        synchronized (mPermissionCallbacks) {
            mPermissionCallbacks.add(fragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LOGGER.debug("onActivityResult()", null);
        if (mPinLockHandler == null || !mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPinLockHandler.onCreate(this);
        prepareLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPinLockHandler.onDestroy(this);
    }

    @Override
    protected void onPause()
    {
        LOGGER.info("onPause():: for =" + this.getComponentName(), null);
        PinLockHandler.hideKeyboardOnPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // PermissionManager is given the result first, then super, then the registered fragments.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        synchronized (mPermissionCallbacks) {
            // Iterates over a copy so a fragment that calls removePermissionCallback from its
            // callback does not change the list being looped over; the lock is reentrant on the
            // same thread, so such a call is not blocked.
            final List<Fragment> fragments = new ArrayList<>(mPermissionCallbacks);
            for (final Fragment fragment : fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        LOGGER.info("onResume():: Making decision for =" + this.getComponentName(), null);

        super.onResume();
        // A user session is recorded on every resume.
        SessionUsageTracker.getInstance().recordUserSession(getAccount());
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // TODO Save state here to retain across rotations
        return new Object();
    }

    @Override
    protected void onStart() {
        // The handler starts before super.onStart.
        mPinLockHandler.onStart(this);
        super.onStart();

        if (PrivacyManager.isPrivacyAgreed()) {
            Tracker2.onActivityStarted();
        }
    }

    @Override
    protected void onStop() {
        // Detect rotations and add a grace period.
        if (!isFinishing() && isChangingConfigurations()) {
            // A stop that is not a finish but a configuration change means the activity is about
            // to be recreated, so a bonus grace period is added before the handler sees the stop.
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.SCREEN_ROTATION_WITH_RECREATE);
        }

        mPinLockHandler.onStop(this);
        super.onStop();

        if (PrivacyManager.isPrivacyAgreed()) {
            Tracker2.onActivityStopped();
        }

        // Refreshes the last-active time after every stop.
        PinLockHelper.refreshTimeLastActive(true);
    }

    public void removePermissionCallback(final Fragment fragment) {
        synchronized (mPermissionCallbacks) {
            mPermissionCallbacks.remove(fragment);
        }
    }

    protected void setActionBarTitle() {
        if (mToolBar != null) {
            TextView title = (TextView) mToolBar.findViewById(R.id.title);
            // Expects the toolbar layout to contain a TextView with id title.
            title.setText(getTitle());
        }
    }

    /**
     * Any exception while launching becomes a toast, and the same applies to
     * startActivityForResult below.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showResourceAtGravity(R.string.no_activity_found, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtils.showResourceAtGravity(R.string.no_activity_found, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
    }
}
