/*
 * Hosts a two-tab pager, one tab for notification messages and one for the message thread list,
 * with its own toolbar. onCreateView inflates the layout, installs the toolbar, connects the pager
 * adapter to the tab bar and adds a tab listener. It also clears invalid profile data each time
 * the view is built. The toolbar menu keeps only the clear-unread, sync and settings items
 * visible, and the settings item opens the preference screen.
 */
package com.evernote.sharing.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.messaging.MessageThreadListFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.oldEverTask.R;
import com.obnevio.profile.db.ProfileDatabaseTasks;

/**
 * contain the tab for Message and WorkChat
 */
public class ProfileMyMessageContainerFragment extends EvernoteFragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;

    /**
     * An inner class so it can read string resources and the toolbar; it must be created while the
     * fragment is attached, because the titles are loaded at construction.
     */
    public class TabAdapter extends FragmentPagerAdapter {

        /**
         * Tab titles in page order; their length sets the page count.
         */
        String[] titles = new String[]{getString(R.string.profile_my_message_notification),
                getString(R.string.work_chat)};

        TabAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Only positions 0 and 1 are requested, because getCount returns 2. Creating a page also
         * adjusts the progress bar: it is hidden for the notification page and updated for the
         * thread list.
         */
        @Override
        public Fragment getItem(final int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ProfileMyMessageListFragment();
                    hideProgressBar();
                    break;
                case 1:
                    fragment = MessageThreadListFragment.newInstance(toolbar);
                    updateProgressBar();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return titles[position];
        }
    }


    @Override
    public String getToolbarTitle() {
        return getString(R.string.profile_my_message);
    }

    @Override
    public void onPrepareToolbarMenu(final Menu menu) {
        // Every item other than the three message actions is hidden.
        int childNum = menu.size();
        for (int i = 0; i < childNum; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.profile_clear_unread || item.getItemId() == R.id.profile_message_sync || item.getItemId() == R.id.profile_message_setting) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the fragment framework attaches the returned view.
        rootView = inflater.inflate(R.layout.profile_my_message_activity, null, false);
        setToolbar((Toolbar) rootView.findViewById(R.id.toolbar));

        tabLayout = (TabLayout) rootView.findViewById(R.id.profile_message_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.profile_message_view_pager);

        TabAdapter adapter = new TabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Once the pager is linked, the tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new MyMessageTabListener(this));
        // Runs on every view creation, including each time the view is rebuilt.
        ProfileDatabaseTasks.INSTANCE.clearInvalidData();
        return rootView;
    }

    @Override
    protected String getFragmentName() {
        return "ProfileMyMessageContainerFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public int getToolbarMenuRes() {
        return R.menu.my_message_menu;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Back navigation runs but the item is still reported as not handled; only the settings
        // item returns true.
        if (item.getItemId() == R.id.home_button) {
            getHostActivity().onBackPressed();
        } else if (item.getItemId() == R.id.profile_message_setting) {
            Intent intent = new Intent(mActivity, EvernotePreferenceActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }
}
