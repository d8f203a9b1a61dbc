/*
 * Serves as the base for the app's fragments. It sends dialog requests to the host activity,
 * writes a breadcrumb log entry at each lifecycle step and each activity launch, and keeps a typed
 * reference to the host in mActivity. mActivity is set in onAttach and again in onActivityCreated,
 * and most dialog helpers call through it, so they need the fragment to have been attached first.
 * While resumed, it registers a purchase callback with GnomeEngine under the name from
 * getFragmentName, and removes it in onPause; onStart and onStop record a user session for
 * getAccount().
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import billing.provider.BillingProviderCallback;
import app.breadcrumb.BreadcrumbLog;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.util.Global2;
import com.evernote.util.KeyboardVisibilityDetector;
import com.evernote.util.SessionUsageTracker;
import logging.Logger2;

/**
 * An Evernote-specific Fragment class that includes utility functions, easily
 * shared by all our fragments and related to (among other things) alerts of
 * various kinds.
 */
public abstract class BetterFragment<T extends BetterFragmentActivity> extends Fragment implements KeyboardVisibilityDetector.KeyboardStateListener, AppAccountProviderPlugin.ActiveAccountListener {

    public static final boolean DEBUG = false;

    protected static final Logger2 LOGGER = Logger2.forClass(BetterFragment.class);
    /**
     * Created in onCreateView only when mInterestedInKeyboardEvents is true, then released and set
     * back to null in onDestroyView.
     */
    protected KeyboardVisibilityDetector mKeyboardHelper;
    /**
     * A subclass must set this before onCreateView runs for keyboard changes to reach
     * onSoftKeyboardStateChanged.
     */
    protected boolean mInterestedInKeyboardEvents = false;

    /**
     * Set false in onCreate and true in onDestroy; once true, isAttachedToActivity returns false,
     * so the show, remove and finish helpers only log a warning.
     */
    public boolean mbIsExited = false;
    /**
     * Assigned in onAttach(Activity) and onActivityCreated and never cleared here, so after detach
     * it still points at the old activity. Methods that use it without a check assume the fragment
     * has been attached.
     */
    public T mActivity = null;
    @NonNull
    public final Handler mHandler;

    /**
     * The instanceof test sees the subclass being built, so a subclass that implements
     * Handler.Callback gets its handleMessage called for messages on mHandler. Either way,
     * messages run on the main thread.
     */
    public BetterFragment() {
        if (this instanceof Handler.Callback) {
            mHandler = new Handler(Looper.getMainLooper(), (Handler.Callback) this);
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Used as the breadcrumb label and as the GnomeEngine callback key, so it must return the same
     * string on every call or onPause will not remove what onResume added.
     */
    protected abstract String getFragmentName();

    /**
     * Calls the activity's removeDialog only when that dialog is not reported as showing, then
     * always goes through betterRemoveDialog, which checks attachment first.
     */
    @Deprecated
    public void removeDialog(int id) {
        if (!mActivity.isDialogShowing(id)) {
            mActivity.removeDialog(id);
        }
        betterRemoveDialog(id);
    }

    @Deprecated
    public void showDialog(int id) {
        betterShowDialog(id);
    }

    public boolean isDialogShowing(int which) {
        return mActivity.isDialogShowing(which);
    }

    /**
     * Returns null here; subclasses override it to build their dialogs, and buildDialog logs a
     * warning for any id still left null.
     */
    @Deprecated
    public Dialog onCreateDialog(int id) {
        return null;
    }

    /** The fragment's dialogs are made by its onCreateDialog; null for an id it doesn't know. */
    public Dialog buildDialog(int which) {
        Dialog dialog = onCreateDialog(which);
        if (dialog == null) {
            LOGGER.warn("Unknown dialog id " + which, null);
        }
        return dialog;
    }

    /**
     * checkNonDefaultArg gets the dialog id, the object id and this fragment; after that the
     * object id is dropped and the dialog is built from the id alone.
     */
    public Dialog buildDialog(int which, int objectId) {
        BetterFragmentActivity.checkNonDefaultArg(which, objectId, this);
        return buildDialog(which);
    }

    protected Dialog buildProgressDialog(String message, boolean cancelable) {
        return mActivity.buildProgressDialog(message, cancelable);
    }

    protected Dialog buildErrorDialog(String title, String message,
                                      String okText, Runnable okHandler) {
        return mActivity.buildErrorDialog(title, message, okText, okHandler);
    }

    protected Dialog buildErrorDialog(String title, String message,
                                      String okText, boolean cancelButton) {
        return mActivity.buildErrorDialog(title, message, okText, cancelButton);
    }

    public void onPrepareDialog(int which, Dialog dialog) {
    }

    public void betterRemoveAllDialogs() {
        mActivity.betterRemoveAllDialogs();
    }

    /**
     * Unlike the plain delegating helpers, this checks isAttachedToActivity, so a call made after
     * onDestroy or during removal only logs.
     */
    public void betterRemoveDialog(int dialogId) {
        if (isAttachedToActivity()) {
            mActivity.betterRemoveDialog(dialogId);
        } else {
            LOGGER.warn("betterRemoveDialog - not attached to activity when removing dialog with id = " + dialogId, null);
        }
    }

    /**
     * -424242 is passed as the object id when the caller gives none.
     */
    public final void betterShowDialog(int dialogId) {
        betterShowDialog(dialogId, -424242);
    }

    public final void betterShowDialog(int dialogId, int objId) {
        if (isAttachedToActivity()) {
            mActivity.betterShowDialog(this, dialogId, objId);
        } else {
            LOGGER.warn("betterShowDialog - not attached to activity when showing dialog with id = " + dialogId, null);
        }
    }

    public boolean betterHasDialogsShowing() {
        return mActivity.betterHasDialogsShowing();
    }

    /**
     * @return the id of the dialog for this fragment.
     */
    public abstract int getDialogId();

    @Override
    public void onAttach(Context context) {
        // Logs before calling super. The base onAttach(Context) calls onAttach(Activity) when the
        // host is an activity, and that is where mActivity is first set.
        BreadcrumbLog.logAttach(getFragmentName());
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() is cast unchecked to T; a host activity of another type fails later, where
        // mActivity is used, not here.
        mActivity = (T) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity is set again after the activity is created, so it matches getActivity() at that point.
        mActivity = (T) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BreadcrumbLog.logCreate(getFragmentName(), savedInstanceState);
        super.onCreate(savedInstanceState);
        // Cleared on each create, so isAttachedToActivity can hold again until onDestroy sets it.
        mbIsExited = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mActivity is already set by onAttach here, and the detector is built on it. The view
        // returned is whatever the base class gives.
        if (mInterestedInKeyboardEvents) {
            mKeyboardHelper = new KeyboardVisibilityDetector(mActivity);
            mKeyboardHelper.addListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        BreadcrumbLog.logDestroy(getFragmentName());
        // Dialogs registered under this fragment's getDialogId are dismissed before mbIsExited is
        // set. After that, the helpers that check isAttachedToActivity stop reaching the activity.
        mActivity.betterRemoveAllDialogs(getDialogId());
        mbIsExited = true;
        super.onDestroy();
        Evernote.watchForLeaks(mActivity, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check makes this a no-op for fragments that never asked for keyboard events.
        if (mKeyboardHelper != null) {
            mKeyboardHelper.removeListener(this);
            mKeyboardHelper.detach();
            mKeyboardHelper = null;
        }
    }

    @Override
    public void onDetach() {
        BreadcrumbLog.logDetach(getFragmentName());
        super.onDetach();
    }

    @Override
    public void onPause() {
        BreadcrumbLog.logPause(getFragmentName());
        // Removed by fragment name, so the callback is registered only between onResume and
        // onPause.
        GnomeEngine.getInstance().removeGnomeEngineCallbackInterface(getFragmentName());
        super.onPause();
    }

    @Override
    public void onResume() {
        BreadcrumbLog.logResume(getFragmentName());
        // The callback opens GnomeWebViewActivity through mActivity and returns true only when the
        // given account equals this fragment's getAccount(). For any other account it starts
        // nothing and returns false.
        GnomeEngine.getInstance().addGnomeEngineCallbackInterface(getFragmentName(), new BillingProviderCallback() {
            @Override
            public boolean verifyPurchase(Account account, String productId, String premiumCatalogSkuInfo) {
                LOGGER.info("onStart/showChoiceScreen - attempting to start a GnomeWebViewActivity. offendingAccount:" + BetterFragment.this.getAccount().getUserId() + " activeAccount:" + account.getUserId(), null);
                if (account.equals(getAccount())) {
                    mActivity.startActivity(GnomeWebViewActivity.createIntent(mActivity, account, productId, premiumCatalogSkuInfo));
                    return true;
                }
                return false;
            }
        });
        super.onResume();
    }

    @Override
    public void onStart() {
        BreadcrumbLog.logStart(getFragmentName());
        super.onStart();
        // Recorded after super.onStart, and again in onStop after super.onStop, each time for the
        // account that getAccount() resolves.
        SessionUsageTracker.getInstance().recordUserSession(getAccount());
    }

    @Override
    public void onStop() {
        BreadcrumbLog.logStop(getFragmentName());
        super.onStop();
        SessionUsageTracker.getInstance().recordUserSession(getAccount());
    }

    @Override
    public void startActivity(Intent intent) {
        // Both launch paths log the intent under the fragment name before handing it to the base
        // class.
        BreadcrumbLog.logStartActivity(getFragmentName(), intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        BreadcrumbLog.logStartActivity(getFragmentName(), intent);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * The activity that hosts this fragment now, or null while detached.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public T getHostActivity() {
        return (T) getActivity();
    }

    public boolean isAttachedToActivity() {
        // All four must hold: the fragment is not being removed, getActivity() gives a host,
        // onDestroy has not run, and mActivity has been set.
        return !isRemoving() && getActivity() != null && !mbIsExited && mActivity != null;
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean softKeyboardVisible) {
    }

    @NonNull
    public final Account getAccount() {
        // With no host yet, the account named in the fragment arguments is used; if that lookup
        // returns null, the account manager's getAccount() with no argument is used instead.
        if (mActivity != null) {
            return mActivity.getAccount();
        } else {
            Account account = Global2.accountManager().getAccount(getArguments());
            return account == null ? Global2.accountManager().getAccount() : account;
        }
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account newActiveAccount) {

    }

    @Nullable
    public Dialog getDialogById(int dialogId) {
        return mActivity.getDialogById(dialogId);
    }

    public void finishActivity() {
        // Finishes the host only while isAttachedToActivity holds; otherwise it only logs, so a
        // late call after onDestroy does nothing.
        if (isAttachedToActivity()) {
            mActivity.finish();
        } else {
            LOGGER.warn("finishActivity - not attached to activity; aborting", null);
        }
    }
}
