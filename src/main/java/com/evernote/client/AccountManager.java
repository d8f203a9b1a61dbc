package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.ApplicationComponent;
import com.evernote.messaging.ComponentDisabler;
import com.evernote.storage.StorageManager;
import com.evernote.util.AuthCookies;
import com.evernote.util.FileStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account3.AccountRegistry;
import app.account.resolve.AccountDependencies;
import component.ComponentLocator;
import android.utils.ContextExtensionsKt;
import app.notifications.NotificationChannelHandler;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import logging.Logger2;

/**
 * The accounts of this device and the current one. The user ids of the accounts are kept in the app preferences
 * ({@link #KEY_USER_IDS}, the current one under {@link #KEY_CURRENT_USER_ID}); each account keeps its own data in its
 * {@link AccountInfo2}. An account is added at login ({@link #addAccount}) and removed at logout
 * ({@link #removeAccount}), which broadcasts {@link #ACTION_LOGOUT_DONE}. Intents and bundles name an account by
 * its id under {@link #EXTRA_ACCOUNT_ID}. With no account logged in, the current account is the placeholder
 * {@link NoOpAccount}, which is not logged in.
 */
public class AccountManager {

    protected static final Logger2 LOG = Logger2.forClass(AccountManager.class);

    public static final String EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID";
    public static final String ACTION_LOGOUT_DONE = "com.obnevio.action.LOGOUT_DONE.V2";
    static final String KEY_USER_IDS = "account_user_ids";
    static final String KEY_CURRENT_USER_ID = "account_current_user_id";

    private final Context context;
    private final StorageManager storageManager;
    private final AccountRegistry accountRegistry;

    private final List<Account> accounts = new ArrayList<>();
    /** The business side (legacy business context) of each user in a business, by user id; see {@link #findById}. */
    private final Map<Integer, Account> businessSides = new HashMap<>();
    private Account currentAccount;
    private boolean loaded;
    private int busy;
    private final BehaviorSubject<Account> accountChanges = BehaviorSubject.create();

    /**
     * Its factory ({@link ClientFactory}) hands in the app's services; the accounts need the context, and the
     * storage manager chooses where the current account keeps its data, and the registry holds each account with its
     * own component.
     */
    public AccountManager(Context context, ComponentDisabler componentDisabler, StorageManager storageManager,
                          AccountRegistry accountRegistry, NotificationChannelHandler notificationChannelHandler,
                          FileStore fileStore, AuthCookies authCookies) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.storageManager = storageManager;
        this.accountRegistry = accountRegistry;
    }

    private SharedPreferences prefs() {
        return AppPreferences.getAppPreferences(context);
    }

    /**
     * Reads the stored accounts once, on first use.
     */
    private synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        String ids = prefs().getString(KEY_USER_IDS, "");
        for (String id : TextUtils.split(ids, ",")) {
            try {
                accounts.add(createAccount(new AccountInfo3(context, Integer.parseInt(id.trim()))));
            } catch (RuntimeException e) {
                LOG.error("load - couldn't load account " + id, e);
            }
        }
        int currentId = prefs().getInt(KEY_CURRENT_USER_ID, 0);
        currentAccount = findById(currentId);
        if (currentAccount == null && !accounts.isEmpty()) {
            currentAccount = accounts.get(0);
        }
        if (currentAccount != null) {
            storageManager.prepareStorage(currentAccount, new ArrayList<>(accounts));
        }
    }

    private Account createAccount(AccountInfo2 info) {
        // the user's own account, not a legacy business context: a user in a business keeps the personal side
        LocalAccount account = new LocalAccount(info, false);
        info.setAccount(account);
        return register(account);
    }

    private Account register(Account account) {
        accountRegistry.addAccount(account, (AccountDependencies) ComponentLocator.INSTANCE
                .find(context, ApplicationComponent.class).accountComponentBuilder().account(account).build());
        return account;
    }

    private synchronized void persist() {
        StringBuilder ids = new StringBuilder();
        for (Account account : accounts) {
            ids.append(ids.length() == 0 ? "" : ",").append(account.getId());
        }
        prefs().edit().putString(KEY_USER_IDS, ids.toString())
                .putInt(KEY_CURRENT_USER_ID, AccountUtils.getAccountSortKey(currentAccount)).apply();
    }

    /**
     * The account of the given id, or by its negative ({@link AccountUtils#getAccountSortKey}) the business side of a
     * user in a business: the legacy business context of the same user, made on first use.
     */
    @Nullable
    private synchronized Account findById(int id) {
        if (id == 0) {
            return null;
        }
        for (Account account : accounts) {
            if (account.getId() == id) {
                return account;
            }
            if (account.getId() == -id && account.getInfo().isBusinessAccount()) {
                return businessSides.computeIfAbsent(-id, userId -> register(new LocalAccount(account.getInfo())));
            }
        }
        return null;
    }

    // ---- login and logout ----

    /**
     * Adds the account of a user who has just logged in and makes it the current one; an account of that user that
     * is already here is returned as it is, made current.
     */
    @NonNull
    public Account addAccount(@NonNull AccountInfo2 info) {
        Account account;
        synchronized (this) {
            load();
            busy++;
            try {
                account = findById(info.getUserId());
                if (account == null) {
                    account = createAccount(info);
                    accounts.add(account);
                }
                currentAccount = account;
                storageManager.prepareStorage(account, new ArrayList<>(accounts));
                persist();
            } finally {
                busy--;
            }
            accountChanges.onNext(account);
        }
        return account;
    }

    /**
     * Logs the account out: it is invalidated and forgotten, another account (if any) becomes current, and
     * {@link #ACTION_LOGOUT_DONE} is broadcast with the user id.
     */
    public void removeAccount(@Nullable Account account) {
        if (account == null) {
            return;
        }
        Account next;
        synchronized (this) {
            load();
            busy++;
            try {
                // the user's business side goes with the user's own account
                Account businessSide = businessSides.remove(account.getId());
                account = findById(account.getId());
                if (!accounts.remove(account)) {
                    return;
                }
                account.release();
                accountRegistry.removeAccount(account);
                if (businessSide != null) {
                    businessSide.release();
                    accountRegistry.removeAccount(businessSide);
                }
                account.getInfo().clean(context);
                if (currentAccount.getId() == account.getId()) {
                    currentAccount = accounts.isEmpty() ? null : accounts.get(0);
                    if (currentAccount != null) {
                        storageManager.prepareStorage(currentAccount, new ArrayList<>(accounts));
                    }
                }
                persist();
                next = getAccount();
            } finally {
                busy--;
            }
            accountChanges.onNext(next);
        }
        Intent intent = new Intent(ACTION_LOGOUT_DONE);
        intent.putExtra("userid", account.getId());
        ContextExtensionsKt.sendEvernoteBroadcast(context, intent);
    }

    /**
     * Drops the cached helpers of the account (its database is opened anew on next use).
     */
    public void clearAccountCaches(@Nullable Account account) {
        if (account != null) {
            account.resetDatabase();
        }
    }

    /**
     * True while an account is being added or removed; a second login waits for it.
     */
    public synchronized boolean isBusy() {
        return busy > 0;
    }

    public synchronized boolean isInitialized() {
        return loaded;
    }

    // ---- the current account ----

    /**
     * The current account; the placeholder {@link NoOpAccount} when none is logged in.
     */
    @NonNull
    public synchronized Account getAccount() {
        load();
        return currentAccount != null ? currentAccount : NoOpAccount.INSTANCE;
    }

    @NonNull
    public Account get() {
        return getAccount();
    }

    public void setCurrentAccount(@Nullable Account account) {
        synchronized (this) {
            load();
            if (account == null || !account.equals(findById(AccountUtils.getAccountSortKey(account)))
                    || account.equals(currentAccount)) {
                return;
            }
            currentAccount = account;
            storageManager.prepareStorage(account, new ArrayList<>(accounts));
            persist();
            accountChanges.onNext(account);
        }
    }

    /**
     * Makes the first account current again, as at start.
     */
    public void restoreDefaultAccount() {
        List<Account> all = getAccounts();
        if (!all.isEmpty()) {
            setCurrentAccount(all.get(0));
        }
    }

    /**
     * The other side of a user in a business (personal or business); else the account after the given one, in order,
     * wrapping round; the given one when it is the only one.
     */
    public synchronized Account getNextAccount(Account account) {
        Account otherSide = getAccountById(-AccountUtils.getAccountSortKey(account));
        if (otherSide != null) {
            return otherSide;
        }
        List<Account> all = getAccounts();
        int index = all.indexOf(account);
        return all.isEmpty() ? account : all.get((index + 1) % all.size());
    }

    /**
     * The current account now and after each change (login, logout, switch).
     */
    public Observable<Account> observeActiveAccount() {
        if (!accountChanges.hasValue()) {
            accountChanges.onNext(getAccount());
        }
        return accountChanges;
    }

    public Observable<Account> observeAccountChanges() {
        return observeActiveAccount().skip(1);
    }

    public boolean isLoggedIn() {
        return getAccount().isLoggedIn();
    }

    public boolean isAccountAvailable() {
        return isLoggedIn();
    }

    public boolean isSignedIn() {
        return isLoggedIn();
    }

    // ---- all accounts ----

    /**
     * The logged-in accounts.
     */
    @NonNull
    public List<Account> getAccounts() {
        return getAccounts(true);
    }

    /**
     * The accounts, only the logged-in ones when {@code loggedInOnly}.
     */
    @NonNull
    public synchronized List<Account> getAccounts(boolean loggedInOnly) {
        load();
        List<Account> result = new ArrayList<>();
        for (Account account : accounts) {
            if (!loggedInOnly || account.isLoggedIn()) {
                result.add(account);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * The logged-in accounts that are not limited ones.
     */
    public List<Account> getPrimaryAccounts() {
        List<Account> result = new ArrayList<>();
        for (Account account : getAccounts()) {
            if (!account.isLimited()) {
                result.add(account);
            }
        }
        return result;
    }

    public synchronized boolean hasAccounts() {
        load();
        return !accounts.isEmpty();
    }

    public boolean hasMultipleAccounts() {
        return getAccounts().size() > 1;
    }

    @Nullable
    public synchronized Account getAccountById(int id) {
        load();
        return findById(id);
    }

    @Nullable
    public Account getAccount(int userId) {
        return getAccountById(userId);
    }

    /**
     * The account whose id is the given key (a number as text), or null.
     */
    @Nullable
    public Account getAccountByKey(@Nullable String key) {
        try {
            return key == null ? null : getAccountById(Integer.parseInt(key.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- the account in intents and bundles ----

    public Intent putAccountInIntent(@NonNull Intent intent, @Nullable Account account) {
        if (account == null) {
            intent.removeExtra(EXTRA_ACCOUNT_ID);
        } else {
            intent.putExtra(EXTRA_ACCOUNT_ID, AccountUtils.getAccountSortKey(account));
        }
        return intent;
    }

    public Bundle putAccountInBundle(@NonNull Bundle bundle, @Nullable Account account) {
        if (account == null) {
            bundle.remove(EXTRA_ACCOUNT_ID);
        } else {
            bundle.putInt(EXTRA_ACCOUNT_ID, AccountUtils.getAccountSortKey(account));
        }
        return bundle;
    }

    /** Puts the account's id in a job's extras, as putAccountInBundle does for a Bundle. */
    public PersistableBundleCompat addAccountToJobExtras(@NonNull PersistableBundleCompat extras, @Nullable Account account) {
        if (account != null) {
            extras.putInt(EXTRA_ACCOUNT_ID, AccountUtils.getAccountSortKey(account));
        }
        return extras;
    }

    /** The account whose id addAccountToJobExtras put in a job's extras; null when none is there. */
    @Nullable
    public Account getAccountFromJobExtras(@Nullable PersistableBundleCompat extras) {
        return extras == null ? null : getAccountById(extras.getInt(EXTRA_ACCOUNT_ID, 0));
    }

    public Intent putAccountExtra(@NonNull Intent intent, @Nullable Account account) {
        return putAccountInIntent(intent, account);
    }

    public Bundle putAccountExtra(@NonNull Bundle bundle, @Nullable Account account) {
        return putAccountInBundle(bundle, account);
    }

    public Intent putAccountInfo(@NonNull Intent intent, @Nullable Account account) {
        return putAccountInIntent(intent, account);
    }

    public Bundle putAccountInfo(@NonNull Bundle bundle, @Nullable Account account) {
        return putAccountInBundle(bundle, account);
    }

    public Bundle withAccount(@NonNull Bundle bundle, @Nullable Account account) {
        return putAccountInBundle(bundle, account);
    }

    /**
     * Puts the account in the intent when it is not the current one (the current one is implied).
     */
    public boolean shouldPutAccount(@NonNull Intent intent, @Nullable Account account) {
        return account != null && !account.equals(getAccount());
    }

    /**
     * Sends the intent as an app broadcast for the account.
     */
    public void sendForAccount(@NonNull Intent intent, @Nullable Account account) {
        ContextExtensionsKt.sendEvernoteBroadcast(context, putAccountInIntent(intent, account));
    }

    /**
     * The account the intent names, or null when it names none (or one that is gone).
     */
    @Nullable
    public Account getAccountFromIntent(@Nullable Intent intent) {
        return intent == null ? null : getAccountFromBundle(intent.getExtras());
    }

    @Nullable
    public Account getAccountFromBundle(@Nullable Bundle bundle) {
        return bundle == null ? null : getAccountById(bundle.getInt(EXTRA_ACCOUNT_ID, 0));
    }

    /**
     * The account the intent names, else the current account.
     */
    @NonNull
    public Account getAccount(@Nullable Intent intent) {
        Account account = getAccountFromIntent(intent);
        return account != null ? account : getAccount();
    }

    @NonNull
    public Account getAccount(@Nullable Bundle bundle) {
        Account account = getAccountFromBundle(bundle);
        return account != null ? account : getAccount();
    }

    @NonNull
    public Account account(@Nullable Bundle bundle) {
        return getAccount(bundle);
    }

    /**
     * True when the intent names an account other than the given one.
     */
    public boolean isForOtherAccount(@Nullable Intent intent, @Nullable Account account) {
        Account named = getAccountFromIntent(intent);
        return named != null && !named.equals(account);
    }

}
