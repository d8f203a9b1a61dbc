/*
 * Supplies a pager with a single page, a NotebookListPageFragment configured through arguments:
 * the page mode, the sort order and, in mode 3, a notebook guid. The constructor stores the guid
 * only in mode 3 and the title only in the other modes.
 */
package com.evernote.ui.notebook;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.obnevio.oldEverTask.R;

public class NotebookPagerAdapter extends EvernoteFragmentStatePagerAdapter {
    private int pageMode;
    private String notebookGuid;
    private int sortOrder;
    private String pageTitle;

    static {
        new logging.Logger2("NotebookPagerAdapter", null);
    }

    public NotebookPagerAdapter(FragmentManager fragmentManager, NotebookFragment activity, int pageMode, String notebookGuid, int sortOrder) {
        super(fragmentManager);
        this.sortOrder = sortOrder;
        this.pageMode = pageMode;

        // In mode 3, pageTitle stays null, so getPageTitle returns null. In the other modes, the
        // guid is never stored.
        if (pageMode == 3) {
            this.notebookGuid = notebookGuid;
        } else {
            pageTitle = activity.mActivity.getString(R.string.notebooks_all_caps);
        }
    }

    /**
     * The cast holds for fragments created by getItem, which only creates NotebookListPageFragment
     * instances.
     */
    public NotebookListPageFragment getPageFragment(int position) {
        return (NotebookListPageFragment) getFragment(position);
    }

    @Override
    public Fragment getItem(int i) {
        NotebookListPageFragment frag = new NotebookListPageFragment();

        Bundle args = new Bundle();
        args.putInt(
                "1",
                pageMode
        );
        args.putInt(
                "2",
                sortOrder
        );
        // Modes 1 and 2 need only the two ints. Any mode outside 1 to 3 throws when the page is
        // first built, not in the constructor.
        switch (pageMode) {
            case 1:
            case 2:
                break;
            case 3:
                args.putString(
                        "3",
                        notebookGuid
                );
                break;
            default:
                throw new RuntimeException("getItem - invalid mPageMode value");
        }

        frag.setArguments(args);

        return frag;
    }


    @Override
    public int getCount() {
        // Always one page, so getItem and getPageTitle ignore their position argument.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
            return pageTitle;
    }
}
