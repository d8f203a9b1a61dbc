package com.evernote.ui.widgetfle;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

/**
 * The four pages of the widget onboarding; each page is a WidgetFleFragment that reads its
 * position from VIEW_PAGER_POSITION.
 */
public class WidgetFlePagerAdapter extends EvernoteFragmentPagerAdapter {

    /** Matches WidgetFleActivity.pageTracked and the pages WidgetFleFragment lays out. */
    private static final int PAGE_COUNT = 4;

    public WidgetFlePagerAdapter(WidgetFleActivity activity, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        WidgetFleFragment fragment = new WidgetFleFragment();
        Bundle args = new Bundle();
        args.putInt("VIEW_PAGER_POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
