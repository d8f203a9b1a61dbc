/*
 * Preference activity that carries its own account, starting with the global manager's current
 * one. It passes that account on to every activity it starts: each start override attaches it to
 * the outgoing intents through the plugin before calling super. An intent that arrives through
 * onNewIntent goes to the plugin first, so the plugin can act on it before the framework does.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account;
import com.evernote.util.Global;
import logging.Logger2;

public class EnPreferenceActivity extends AppCompatPreferenceActivity implements AppAccountProviderPlugin.AccountAwareActivity {

    protected static final Logger2 LOGGER = Logger2.create(EnPreferenceActivity.class);

    @NonNull
    private Account mAccount = Global.accountManager().getAccount();

    @NonNull
    private final AppAccountProviderPlugin<EnPreferenceActivity> mAccountProviderPlugin = new AppAccountProviderPlugin<>(this);

    @NonNull
    @Override
    public final Account getAccount() {
        return mAccount;
    }

    @Override
    @CallSuper
    protected void onNewIntent(Intent intent) {
        // Runs before super, so the plugin sees the new intent first.
        mAccountProviderPlugin.handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to PermissionManager before the framework's own handling.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Updates the field first, so getAccount already returns the new account when the plugin runs;
     * whether lifecycle callbacks fire is left to the plugin.
     */
    public final void setAccount(@NonNull Account account, boolean fireLifecycleCallbacks) {
        mAccount = account;
        mAccountProviderPlugin.setAccount(account, fireLifecycleCallbacks);
    }

    @Override
    public boolean isListeningToAccountChanges() {
        // Always true, so this activity is always reported as following account changes.
        return true;
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account account) {
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each intent in the array gets the account before any of them is started.
        for (Intent intent : intents) {
            mAccountProviderPlugin.attachAccountToIntent(intent);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // In the framework, plain startActivity calls also go through startActivityForResult, so
        // they get the account too.
        mAccountProviderPlugin.attachAccountToIntent(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        mAccountProviderPlugin.attachAccountToIntent(intent);
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        mAccountProviderPlugin.attachAccountToIntent(intent);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
