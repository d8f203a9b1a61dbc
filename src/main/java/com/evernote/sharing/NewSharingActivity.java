/*
 * Hosts a NewSharingFragment inside the drawer shell layout, with a drawer item preselected and
 * the drawer turned off.
 */
package com.evernote.sharing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.oldEverTask.R;

public class NewSharingActivity extends DrawerAbstractActivity {
	@Override protected int getLayoutId() {
		return R.layout.fragment_shell_drawer;
	}

	@Override public EvernoteFragment createFragment() {
		return new NewSharingFragment();
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * New intents go to the hosted fragment, if there is one, rather than to the superclass.
	 */
	@Override public void onNewIntent(Intent intent) {
		EvernoteFragment mainFragment = getMainFragment();
		if (mainFragment != null) {
			mainFragment.setOverrideIntentAndCheck(intent);
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeDrawerFragment.selectListItem(9, null, false);
		homeDrawerFragment.setDrawerEnabled(false);
	}

	/**
	 * Logs a tracking event each time the options menu opens, then leaves the superclass to decide
	 * whether it opens.
	 */
	@Override public boolean onMenuOpened(int featureId, Menu menu) {
		Tracker2.trackEvent("share","click_share_more","share_more",1L);
		return super.onMenuOpened(featureId, menu);
	}

	@Override public String getGAName() {
		return "NewSharingActivity";
	}
}
