/*
 * Hosts a RangedViewPager whose adapter a subclass builds, and keeps the current page index in
 * mPosition. setPosition, page swipes and state restore all write mPosition; onCreateView applies
 * it to each new pager. Completion and ready events go to the page fragment at mPosition, but only
 * if it implements the matching interface.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.support.v4.view.RangedViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.state.State;
import com.evernote.ui.landing.BaseAuthFragment;
import com.obnevio.oldEverTask.R;

/**
 * Base fragment that hosts a pager of fragments and keeps the current position in saved state.
 */
public abstract class StateFragment extends BaseAuthFragment {

    private EvernoteFragmentPagerAdapter.PageCallback pagerAdapterListener;
    private RangedViewPager pager;
    private EvernoteFragmentPagerAdapter pagerAdapter;

    /**
     * Current page index. onPageSelected and setPosition keep it up to date, and the generated
     * state saver stores it.
     */
    @State
    private int mPosition;

    public abstract EvernoteFragmentPagerAdapter createPagerAdapter();

    @Override
    public int getDialogId() {
        return 0;
    }

    public Fragment getPageFragment(int position) {
        // Returns null until onCreateView has created the adapter.
        return pagerAdapter != null ? pagerAdapter.getFragment(position) : null;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPagerAdapterListener(EvernoteFragmentPagerAdapter.PageCallback listener) {
        if (pagerAdapter != null) {
            pagerAdapter.setPageCallback(listener);
        }
        // Stored even when there is no adapter yet; onCreateView hands it to the adapter it
        // creates.
        pagerAdapterListener = listener;
    }

    public void setPosition(int position) {
        LOG.info("setPosition(): " + position, null);
        this.mPosition = position;

        if (pager != null) {
            // Jumps without animation. Before the view exists only the field changes, and
            // onCreateView applies it later.
            pager.setCurrentItem(mPosition, false);
        }
    }


    @Override
    public void onFinished() {
        Fragment fragment = getPageFragment(mPosition);
        if (fragment instanceof CompletionCallback) {
            ((CompletionCallback) fragment).onFinished();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pager = (RangedViewPager) inflater.inflate(R.layout.state_fragment_layout, container, false);
        pagerAdapter = createPagerAdapter();
        // Hands a listener set before the view existed to the new adapter.
        setPagerAdapterListener(pagerAdapterListener);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Follows swipes, so saved state and forwarded events target the visible page; the
                // newly selected page is also told it is finished.
                mPosition = position;
                Fragment fragment = getPageFragment(position);
                if (fragment instanceof CompletionCallback) {
                    ((CompletionCallback) fragment).onFinished();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        super.onCreateView(inflater, container, savedInstanceState);
        // Restores the saved page. mPosition is set through state restore or setPosition before
        // this point.
        pager.setCurrentItem(mPosition);
        return pager;
    }

    @Override
    public void onFragmentReady() {
        Fragment fragment = getPageFragment(mPosition);
        if (fragment instanceof BaseAuthFragment) {
            ((BaseAuthFragment) fragment).onFragmentReady();
        }
    }
}
