/*
 * Base for fragments that live as pages inside another EvernoteFragment. Once attachParent links a
 * host activity and a parent, the title, toolbar and startActivityForResult calls are forwarded to
 * that parent. When the fragment is its own parent, it falls back to its own values. It also keeps
 * an optional search header and list view, exposing the header's layout listener, its visible
 * height and the list's first visible row. In onDestroyView it removes the header's layout
 * listener.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.evernote.util.ViewUtils;

import logging.Logger2;

public abstract class EvernotePageFragment extends EvernoteFragment {
    protected static final Logger2 LOG = Logger2.getLogger(EvernotePageFragment.class);
    public FragmentActivity hostActivity;
    public EvernoteFragment parentFragment;

    protected ViewGroup searchHeader;

    protected ListView listView;

    /**
     * Null arguments are logged but still stored. A null parent is replaced by this fragment
     * itself, so after this call parentFragment is non-null and the forwarding methods use local
     * state.
     */
    protected void attachParent(FragmentActivity fragmentActivity, EvernoteFragment evernoteFragment) {

        if (fragmentActivity == null) {
            LOG.warn("isParentFragmentExited - argument activity is null", null);
        }
        if (evernoteFragment == null) {
            LOG.warn("isParentFragmentExited - argument parentFragment is null", null);
        }

        this.hostActivity = fragmentActivity;
        this.parentFragment = evernoteFragment;

        if (this.parentFragment == null) {
            this.parentFragment = this;
        }
    }

    @Override
    public String getToolbarTitle() {
        // The self-check keeps the call from recursing into this same method when the page is its
        // own parent.
        if (this.parentFragment != null && this.parentFragment != this) {
            return this.parentFragment.getToolbarTitle();
        } else {
            return this.title;
        }
    }

    @Override
    public Toolbar getToolbar() {
        if (this.parentFragment != null && this.parentFragment != this) {
            return this.parentFragment.getToolbar();
        } else {
            return this.toolbar;
        }
    }

    protected void addGlobalLayoutListenerToSearchHeader(ViewTreeObserver.OnGlobalLayoutListener listener) {
        // After logging, the listener is still handed to ViewUtils.
        if (searchHeader == null) {
            LOG.error("addGlobalLayoutListenerToSearchHeader(): mSearchHeader is null!", null);
        }

        ViewUtils.addGlobalLayoutListener(searchHeader, listener);
    }

    public int getSearchHeaderPosition() {
        return ViewUtils.getVisibleHeight(searchHeader);
    }

    public int getListFirstVisiblePosition() {
        // Reports row 0 until a list view has been assigned.
        return listView != null ? listView.getFirstVisiblePosition() : 0;
    }

    public boolean isParentFragmentExited() {
        // Before attachParent has set a parent, the page counts as not exited.
        if (parentFragment == null) {
            LOG.error("isParentFragmentExited - mParentFragment is null; returning false", null);
            return false;
        } else {
            return parentFragment.mbIsExited;
        }
    }

    @Override
    public void onDestroyView() {
        // Done before super.onDestroyView, so the listener added through
        // addGlobalLayoutListenerToSearchHeader is detached from the header before the view goes
        // away.
        ViewUtils.removeGlobalLayoutListener(searchHeader);
        super.onDestroyView();
    }

    protected FragmentActivity getPageHostActivity() {
        // Before attachParent, the stored host activity is used. Afterwards the parent's mActivity
        // is used, which for a self-parented page is this fragment's own.
        if (parentFragment == null) {
            return hostActivity;
        } else {
            return parentFragment.mActivity;
        }
    }

    public EvernoteFragment getParentFragment2() {
        return this.parentFragment;
    }

    @Override
    public void startActivityForResult(Intent intentForTask, int requestCode) {
        // Starting through the parent fragment makes the parent, rather than this page, the
        // fragment that receives the result.
        if (parentFragment != null && parentFragment != this) {
            parentFragment.startActivityForResult(intentForTask, requestCode);
        } else {
            super.startActivityForResult(intentForTask, requestCode);
        }
    }
}
