/*
 * Hosts the message thread list inside the drawer shell: createFragment supplies a
 * MessageThreadListFragment, the layout depends on whether the device is a tablet, and the title
 * comes from the EXTRA_TITLE intent extra, falling back to the work_chat string.
 */
package com.evernote.messaging;

import android.os.Bundle;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import enums.ActivationResult;
import logging.Logger2;

public class MessagesHomeActivity extends DrawerAbstractActivity
{
    protected static final Logger2 log = Logger2.forClass(MessagesHomeActivity.class);

    private String title;

    @Override
    public EvernoteFragment createFragment()
    {
        return new MessageThreadListFragment();
    }

    @Override
    protected int getLayoutId()
    {
        if(TabletDetector.isTablet())
        {
            return R.layout.fragment_shell_drawer_tablet;
        }
        else
        {
            return R.layout.fragment_shell_drawer;
        }
    }

    @Override
    public String getTitleText()
    {
        return title;
    }

    @Override
    public void onBackPressed()
    {
        // Called after super so the zero animations replace the default exit transition.
        super.onBackPressed();

        // Suppress the exit transition
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        log.debug("onCreate()", null);
        super.onCreate(savedInstanceState);

        // Read after super.onCreate; getTitleText returns this field.
        title = getIntent().getStringExtra("EXTRA_TITLE");
        if (title == null)
        {
            title = getResources().getString(R.string.work_chat);
        }

        // The drawer highlights item 16, the item kept by the filter below.
        homeDrawerFragment.selectListItem(16, null, false);
        // Don't animate the drawer items
        homeDrawerFragment.setShouldAnimate(false);
        // Only keep the drawer item matching item 16
        homeDrawerFragment.setDrawerItemFilter(new HomeDrawerFragment.DrawerItemFilter()
        {

            @Override
            public boolean matches(int id)
            {
                return ActivationResult.ordinal(16) == id;
            }
        });
    }

    @Override
    public String getGAName()
    {
        return "MessagesHomeActivity";
    }
}
