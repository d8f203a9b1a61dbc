/*
 * Serves a fixed two-page pager: the date page at position 0 and the time page at position 1, each
 * with a tab title from app resources.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.obnevio.oldEverTask.R;

public class DateTimePagerAdapter extends EvernoteFragmentPagerAdapter {

    /**
     * Built once with the adapter, so getItem returns the same fragment instance for a position on
     * every call.
     */
    private Fragment[] fragments2 = new Fragment[] {
            new DatePageFragment(),
            new TimePageFragment()
    };

    public DateTimePagerAdapter(FragmentManager fm) {
        super(fm);
        Evernote.getAppContext().getResources();
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position yields null here, while getPageTitle throws for the same input.
        if (position >= 0 && position < 2) {
            return fragments2[position];
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return Evernote.getAppContext().getResources().getString(R.string.date_tab_title);
            case 1:
                return Evernote.getAppContext().getResources().getString(R.string.time_tab_title);
            default:
                throw new RuntimeException("invalid type");
        }
    }

    @Override
    public int getCount() {
        // Must stay equal to the fragments2 length and to the title cases in getPageTitle.
        return 2;
    }
}
