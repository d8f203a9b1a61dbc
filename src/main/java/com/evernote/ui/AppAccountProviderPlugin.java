/*
 * Keeps an activity's account in step with the account manager's active account and with the
 * account stored in the activity's Intent, and tells the activity and its fragments when it
 * changes. The constructor registers application lifecycle callbacks that act only for the one
 * activity. On creation they take the account from the Intent or from saved state. On create,
 * start and resume they subscribe to active-account changes, on save they write the @State fields,
 * and on destroy they unregister. setAccount updates the fields and the Intent and, when asked,
 * notifies the activity first and then each listening fragment in its tree.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.evernote.client.Account;
import com.evernote.client.AccountBundler;
import com.evernote.client.AccountUtils;
import com.evernote.util.Global2;
import com.evernote.util.ViewUtils;
import io.reactivex.internal.functions.Functions;
import lifecycle.LifecycleTransformers;
import logging.Logger2;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class AppAccountProviderPlugin<T extends Activity & AppAccountProviderPlugin.AccountAwareActivity> {
    protected static final Logger2 LOGGER = Logger2.create(AppAccountProviderPlugin.class);

    /**
     * Other methods call equals on this field, so it is kept non-null: the constructor seeds it
     * with the manager's active account, and after that only setAccount or a state restore
     * replaces it.
     */
    @NonNull
    @State(AccountBundler.class)
    Account mAccount;
    /**
     * Sort key of mAccount, saved alongside it; if the two disagree after a restore,
     * onActivityCreated corrects the key and announces the restored account.
     */
    @State
    int mAccountId;
    /**
     * Id of the active account when it was last checked.
     */
    @State
    int mActiveAccountId;

    private final T activity;

    /**
     * While this subscription is live, subscribeToAccountChanges returns early, so create, start
     * and resume can each call it.
     */
    private io.reactivex.disposables.Disposable subscription;

    /**
     * The application delivers callbacks for every activity, so each callback first checks
     * identity against the owning activity.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        private boolean isOwnActivity(Activity a) {
            return a == activity;
        }

        @Override
        public void onActivityCreated(Activity a, Bundle b) {
            if (isOwnActivity(a)) {
                Intent intent = activity.getIntent();
                // With no saved state, the active account's key is recorded, and the account named
                // by the Intent is taken with shouldUpdateUi false, so no listener is called.
                if (b == null) {
                    mActiveAccountId = AccountUtils.getAccountSortKey(Global2.accountManager().getAccount());
                    setAccount(Global2.accountManager().getAccount(intent), false);
                } else {
                    StateSaver.restoreInstanceState(AppAccountProviderPlugin.this, b);
                    // The restored account doesn't match its saved id; apply it once the activity is set up.
                    if (mAccountId != AccountUtils.getAccountSortKey(mAccount)) {
                        mAccountId = AccountUtils.getAccountSortKey(mAccount);
                        // Posted to the main looper, so listeners run after the current creation
                        // work returns; it does nothing if by then the activity has stopped
                        // listening or is finishing.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (((AccountAwareActivity)activity).isListeningToAccountChanges() && !activity.isFinishing()) {
                                    notifyComponents(mAccount, true);
                                }
                            }
                        });
                    }
                    // mAccount equals itself here, so this only rewrites the Intent when the
                    // account manager asks for it.
                    setAccount(mAccount, false);
                }
                subscribeToAccountChanges(AppAccountProviderPlugin.this);
            }
        }

        @Override
        public void onActivityStarted(Activity a) {
            if (isOwnActivity(a)) {
                subscribeToAccountChanges(AppAccountProviderPlugin.this);
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (isOwnActivity(a)) {
                subscribeToAccountChanges(AppAccountProviderPlugin.this);
            }
        }

        @Override
        public void onActivityPaused(Activity a) {

        }

        @Override
        public void onActivityStopped(Activity a) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle b) {
            if (isOwnActivity(a)) {
                StateSaver.saveInstanceState(AppAccountProviderPlugin.this, b);
            }
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (isOwnActivity(a)) {
                getSafeApplication(AppAccountProviderPlugin.this).unregisterActivityLifecycleCallbacks(this);
            }
        }
    };

    public interface ActiveAccountListener {
        void onActiveAccountChanged(@NonNull Account account);
    }

    public interface AccountAwareActivity extends ActiveAccountListener {
        boolean isListeningToAccountChanges();

        @NonNull
        Account getAccount();
    }

    public AppAccountProviderPlugin(T activity) {
        // Registration must happen before the activity's own onCreate dispatches
        // onActivityCreated, or the create-time setup below never runs.
        this.activity = activity;
        final Account account = Global2.accountManager().getAccount();
        this.mAccount = account;
        this.mAccountId = AccountUtils.getAccountSortKey(account);
        Application app = activity.getApplication();
        if (app == null) {
            app = (Application) Evernote.getAppContext();
        }
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Applies the given account and notifies the UI about it.
     * @param account The account to apply.
     */
    static void applyAccount(AppAccountProviderPlugin plugin,  Account account) {
        // Treated as an active-account change with UI updates, so listeners hear of it only if the
        // account differs from mAccount.
        plugin.handleActiveAccountChanged(account, true);
    }

    static void subscribeToAccountChanges(AppAccountProviderPlugin plugin) {
        // Activities that don't listen for account changes never get a subscription, and a live
        // subscription is never replaced.
        if (!((AccountAwareActivity)plugin.activity).isListeningToAccountChanges()) return;
        if (plugin.subscription != null && !plugin.subscription.isDisposed()) return;
        // Order matters: the Intent is reconciled before mActiveAccountId is refreshed, so
        // syncAccountWithIntent still compares against the key from the previous check and can
        // catch a switch made while unsubscribed. Updates are then observed on the main thread and
        // handed to AccountProviderAcceptor.
        plugin.syncAccountWithIntent(plugin.activity.getIntent());
        plugin.mActiveAccountId = AccountUtils.getAccountSortKey(Global2.accountManager().getAccount());
        plugin.subscription = Global2.accountManager().observeActiveAccount()
                .compose(LifecycleTransformers.bindToActivity(plugin.activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AccountProviderAcceptor(plugin), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    static Application getSafeApplication(AppAccountProviderPlugin plugin) {
        Application app = plugin.activity.getApplication();
        if (app == null) {
            app = (Application) Evernote.getAppContext();
        }
        return app;
    }


    private void syncAccountWithIntent(Intent intent) {
        // Three cases, checked in order. Example with mAccount A: an Intent naming B switches to
        // B. An Intent naming nothing, while the active account is C, switches to C. Otherwise,
        // including an Intent naming A, the active account is applied only if its key differs from
        // mActiveAccountId. Every switch notifies the UI.
        if (!((AccountAwareActivity)activity).isListeningToAccountChanges()) return;

        Account currentAccount = Global2.accountManager().getAccountFromIntent(intent);
        // The intent names another account than the current one
        if (currentAccount != null && !mAccount.equals(currentAccount)) {
            handleActiveAccountChanged(currentAccount, true);
        }
        else {
            Account activeAccount = Global2.accountManager().getAccount();
            // If an Intent didn't define an Account, compare the activity's Account to the active Account.
            if (currentAccount == null && !mAccount.equals(activeAccount)) {
                handleActiveAccountChanged(activeAccount, true);
            }
            // Otherwise react if the active account changed since it was last recorded.
            else if (mActiveAccountId != AccountUtils.getAccountSortKey(activeAccount)) {
                handleActiveAccountChanged(activeAccount, true);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private void notifyFragments(@Nullable FragmentManager fm, @NonNull Account account, @NonNull StringBuilder notifiedStackTrace) {
        // Depth-first walk of the fragment tree. Each fragment that is an ActiveAccountListener is
        // told before its children, and its class name is appended for the debug log. A null
        // manager or an empty list ends that branch.
        if (fm == null) {
            return;
        }
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }

        for (Fragment fragment : fragments) {
            if (fragment instanceof ActiveAccountListener) {
                notifiedStackTrace.append(", ").append(fragment.getClass().getName());
                ((ActiveAccountListener) fragment).onActiveAccountChanged(account);
            }

            // Children are visited whether or not the parent listens, so a listening fragment
            // nested under a non-listening one is still reached.
            notifyFragments(ViewUtils.getChildFragmentManagerSafe(fragment), account, notifiedStackTrace);
        }
    }

    private void notifyComponents(@NonNull Account account, boolean shouldUpdateUi) {
        if (shouldUpdateUi) {
            // The activity is told before any fragment; fragments are reached only through the
            // support fragment manager, so a plain Activity notifies just itself.
            final StringBuilder notifiedStackTrace = new StringBuilder(activity.getClass().getName());
            ((ActiveAccountListener) activity).onActiveAccountChanged(account);

            if (activity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                notifyFragments(appCompatActivity.getSupportFragmentManager(), account, notifiedStackTrace);
            }

            LOGGER.debug("notifyComponents, notified " + notifiedStackTrace, null);
        } else {
            LOGGER.debug("notifyComponents, shouldUpdateUi is false, notify no component about account " + account, null);
        }
    }

    final void handleActiveAccountChanged(@NonNull Account account, boolean shouldUpdateUi) {
        LOGGER.debug("onActiveAccountChanged, new active account = " + account, null);
        setAccount(account, shouldUpdateUi);
    }

    public Intent attachAccountToIntent(Intent intent) {
        // An extra of 0 counts as no account, so an Intent that already carries a nonzero
        // EXTRA_ACCOUNT_ID keeps it; a null Intent is returned unchanged.
        if (intent != null && intent.getIntExtra("EXTRA_ACCOUNT_ID", 0) == 0) {
            Global2.accountManager().putAccountInIntent(intent, mAccount);
        }
        return intent;
    }

    public void handleIntent(Intent intent) {
        syncAccountWithIntent(intent);
    }

    /**
     * Sets the account and stores it in the activity's {@link Intent}.
     */
    public synchronized void setAccount(@NonNull Account account, boolean shouldUpdateUi) {
        // The lock covers the compare-and-replace of mAccount and mAccountId, and listeners are
        // called while it is held, on the caller's thread.
        Intent intent = activity.getIntent();

        // If there's an actual change to account
        if (!mAccount.equals(account)) {
            // Reset the local account
            mAccount = account;
            mAccountId =  AccountUtils.getAccountSortKey(account);

            // Reset the intent's account
            Global2.accountManager().putAccountInIntent(intent, mAccount);

            notifyComponents(account, shouldUpdateUi);
        }
        // There's no change to account, store it in the intent if the account manager asks for it
        else if (Global2.accountManager().shouldPutAccount(intent, mAccount)) {
            Global2.accountManager().putAccountInIntent(intent, mAccount);
        }
    }
}
