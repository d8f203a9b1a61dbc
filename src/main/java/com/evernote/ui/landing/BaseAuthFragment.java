/*
 * Base for the fragments of the sign-in flow, which run either embedded or as dialogs and call a
 * host activity that implements the auth host contract. Being shown as a dialog turns on dialog
 * mode. In that mode the fragment registers itself as the host's current fragment on resume and
 * clears that registration when its view is destroyed. It owns a keyboard visibility detector
 * created with the view and torn down with it, a destroyed flag guarded by a lock, and a resumed
 * flag. It leaves empty hooks for bootstrap results, profile choice and notices to subclasses.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.AccountInfo2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.CompletionCallback;
import com.evernote.ui.EnDialogFragment;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.Global2;
import com.evernote.util.KeyboardVisibilityDetector;
import app.account2.BootstrapInfo;
import logging.Logger2;

public abstract class BaseAuthFragment<T extends BetterFragmentActivity & AuthFlowHost> extends EnDialogFragment<T> implements CompletionCallback, KeyboardVisibilityDetector.KeyboardStateListener {

    protected static final Logger2 LOG = new Logger2("BaseAuthFragment", null);
    /**
     * True only between onResume and onPause.
     */
    protected boolean resumed = false;
    private boolean dialogMode = false;
    /**
     * Guards destroyed: onCreate clears the flag under it, and subclasses set it under it, as
     * AskSSOFragment does in onDestroy.
     */
    protected final Object lock = new Object();
    protected boolean destroyed = false;
    protected KeyboardVisibilityDetector helper;

    public T getHostActivity() {
        return activity;
    }

    public boolean isDialogMode() {
        return dialogMode;
    }

    protected void resetPassword() {
        // When logged in, the host resets the password for the current account's username and
        // email; otherwise the reset page is shown by its tag.
        if ((Global2.accountManager()).isLoggedIn()) {
            AccountInfo2 accountInfo = (Global2.accountManager()).getAccount().info();
            activity.resetPasswordAction(accountInfo.getUsername(), accountInfo.getEmail());
        } else {
            activity.showFragment("RESET_FRAGMENT_TAG");
        }
    }

    @Override
    public void onFinished() {
    }

    /**
     * The host got the service's bootstrap info; the page shows what it offers.
     */
    public void onBootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
        // The default only calls onFinished, which is empty here, so subclasses override one or
        // the other.
        onFinished();
    }

    /**
     * The bootstrap info could not be fetched; the page reads the error from its host.
     */
    public void onBootstrapError(String error) {
        // Same default as the success hook: it only calls the empty onFinished.
        onFinished();
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    protected void launchResetPasswordWebActivity(String emailAddress) {
        final boolean loggedIn = (Global2.accountManager()).isLoggedIn();
        final StringBuilder sb = new StringBuilder();
        final String url = loggedIn ? Global2.accountManager().getAccount().info().getServiceUrl() : sb.append("https://").append(BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings().getServiceHost()).toString();
        activity.launchResetPasswordWebActivity(url, emailAddress, 1);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (lock) {
            destroyed = false;
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // onCreateDialog runs only when the fragment is shown as a dialog, so dialog mode turns on
        // here and nothing in this class turns it off.
        dialogMode = true;
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only MobileResetVerifyFragment and its subclasses get a full-screen, untitled, white
        // dialog. requestWindowFeature has to come before setContentView, or the platform rejects
        // it.
        if (usesMobileResetVerify()) {
            RelativeLayout layout = new RelativeLayout(activity);
            layout.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // One detector per view: onDestroyView sets it back to null, so the next view gets a new
        // one.
        if (helper == null) {
            helper = new KeyboardVisibilityDetector(activity);
            helper.addListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public Dialog buildDialog(int id) {
        return null;
    }

    protected Dialog onCreateDialog(final int id) {
        return null;
    }

    @Override
    public void onDestroyView() {
        // The host registration set in onResume is undone here only when the fragment is in dialog
        // mode.
        if (dialogMode) {
            activity.setCurrentFragment(null);
        }
        if (helper != null) {
            // Unregisters and detaches before dropping the reference, so the old detector no
            // longer calls back into this fragment.
            helper.removeListener(this);
            helper.detach();
            helper = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean showing) {
    }

    public abstract int getDialogId();

    @Override
    public void onPause() {
        // Cleared before super.onPause, while onResume sets the flag only after super.onResume.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialogMode) {
            activity.setCurrentFragment(this);
        }
        resumed = true;
    }

    protected void removeDialog(int dialogId) {
        // Does nothing while the fragment has no activity; showDialog below follows the same rule.
        if (activity != null)
            activity.removeDialog(dialogId);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Gives -1 when super.show throws; the exception is logged and not rethrown.
        int id = -1;
        try {
            id = super.show(transaction, tag);
        } catch (Exception e) {
            LOG.error("show()::error=", e);
        }
        return id;

    }

    protected void showDialog(int dialogId) {
        if (activity != null)
            activity.showDialog(dialogId);
    }

    protected boolean usesMobileResetVerify() {
        // instanceof also matches subclasses of MobileResetVerifyFragment.
        return this instanceof MobileResetVerifyFragment;
    }

    public void onProfileSelected(BootstrapInfo profile) {
    }

    public String getLocalizedString(Context mContext, int stringId) {
        return null;
    }

    public void onNotice(String noticeKey) {
    }

    public void onFragmentReady() {

    }
}
