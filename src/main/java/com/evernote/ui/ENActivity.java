/*
 * Keeps the account this screen works for in an AppAccountProviderPlugin and reads it again from
 * each new intent. It writes that account onto every intent sent through the four start methods
 * overridden here, so the screen they open works on the same account. It also records when it is
 * destroyed and passes permission results to PermissionManager before the superclass sees them.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account;

/**
 * The app's base activity, as {@link EnPreferenceActivity} is for preference screens: it works for one account
 * (the one its intent names, else the current one), follows the current account while
 * {@link #isListeningToAccountChanges()}, and hands its account on to the screens it starts.
 */
public class ENActivity extends AppCompatActivity implements AppAccountProviderPlugin.AccountAwareActivity {

    /**
     * Holds the account. getAccount reads its mAccount field directly, and the plugin reads the
     * account from intents and writes it onto them.
     */
    @NonNull
    private final AppAccountProviderPlugin<ENActivity> mAccountProviderPlugin = new AppAccountProviderPlugin<>(this);

    private boolean mDestroyed;

    /** Whether this screen has been destroyed, so that work finishing later leaves its views alone. */
    public boolean isExited() {
        return mDestroyed;
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        // Set before super.onDestroy(), so isExited() already returns true while the destroy
        // callbacks run.
        mDestroyed = true;
        super.onDestroy();
    }

    @NonNull
    @Override
    public Account getAccount() {
        // Reads the plugin's field directly instead of calling one of its methods.
        return mAccountProviderPlugin.mAccount;
    }

    public void setAccount(@NonNull Account account) {
        // The one-argument form always passes notify as true.
        setAccount(account, true);
    }

    public void setAccount(@NonNull Account account, boolean notify) {
        mAccountProviderPlugin.setAccount(account, notify);
    }

    @Override
    public boolean isListeningToAccountChanges() {
        // Returns true here; a subclass returns false to stay on its own account.
        return true;
    }

    /**
     * An empty hook for subclasses that must reload when the active account changes.
     */
    @Override
    public void onActiveAccountChanged(@NonNull Account account) {
    }

    @Override
    @CallSuper
    protected void onNewIntent(Intent intent) {
        // The plugin reads the account from the new intent before the platform's onNewIntent runs.
        // @CallSuper keeps subclasses from skipping this step.
        mAccountProviderPlugin.handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionManager receives the result first, and the superclass handles it after that.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Every intent in the batch gets the account attached, not only the first one.
        for (Intent intent : intents) {
            mAccountProviderPlugin.attachAccountToIntent(intent);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The account is attached before the superclass starts the screen.
        mAccountProviderPlugin.attachAccountToIntent(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(@NonNull Activity child, Intent intent, int requestCode, Bundle options) {
        mAccountProviderPlugin.attachAccountToIntent(intent);
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        mAccountProviderPlugin.attachAccountToIntent(intent);
        // The superclass result is returned unchanged. The account has already been written onto
        // the intent even if no activity is started.
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
