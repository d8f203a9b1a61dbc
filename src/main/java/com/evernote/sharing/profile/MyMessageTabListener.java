/*
 * Tab listener that sends a tracking event only when the tab at position 1 is selected;
 * unselecting and reselecting a tab do nothing.
 */
package com.evernote.sharing.profile;

import com.evernote.client.tracker.Tracker2;
import com.google.android.material.tabs.TabLayout;

class MyMessageTabListener implements TabLayout.BaseOnTabSelectedListener {

    /**
     * The fragment argument is accepted but not stored.
     */
    MyMessageTabListener(ProfileMyMessageContainerFragment fragment) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 1) {
            Tracker2.trackEvent("SHARING_NOTE", "My_Message_page", "Click_WorkChat", null);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
