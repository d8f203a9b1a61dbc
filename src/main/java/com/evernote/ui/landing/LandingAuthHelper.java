/*
 * Static helpers that decide when sign-in must be redone. launchAuthActivityIfNeeded opens
 * LandingActivityV7 in reauth mode when an account has no auth and no session token, or when
 * BootstrapManager requires reauth. launchAuthIfAccountMatches applies that only to the activity's
 * own account. The other helpers show an account-not-found toast, and report whether the active
 * account lost its auth token while keeping a previous one.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.AppServices;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class LandingAuthHelper {
    public static final int NO_FLAGS = 0;
    protected static final Logger2 LOG = Logger2.getLogger(LandingAuthHelper.class);

    /**
     * @return true an auth activity was launched, false if not
     */
    public static boolean launchAuthActivityIfNeeded(@Nullable Context context, @Nullable Account account) {
        if (context == null) {
            LOG.warn("launchAuthActivityIfNeeded - context is null; aborting and returning false", null);
            return false;
        }

        // && binds tighter than ||, so a bootstrap reauth launches even when account is null. An
        // account with an empty auth token but a non-empty session token does not launch.
        if (account != null
                && TextUtils.isEmpty(account.getInfo().getAuthToken())
                && TextUtils.isEmpty(account.getInfo().getSessionToken())
                || BootstrapManager.getInstance().isReauthRequired()) {
            LOG.info("OnCreate::No auth token found but user was loggedin", null);
            final Intent i = new Intent(context, LandingActivityV7.class);
            // The reauth extra marks the mode; the username is prefilled only when an account is
            // known.
            i.putExtra("reauth", true);
            if (account != null) {
                i.putExtra("EXTRA_PREFILL_USERNAME", account.getInfo().getUsername());
            }
            // NEW_TASK is needed because context may not be an Activity, and starting an activity
            // from a non-activity context without it fails.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return true;
        }
        return false;
    }

    public static boolean launchAuthIfAccountMatches(EvernoteFragmentActivity activity, Intent i) {
        final Account account = AppServices.accountManager().getAccountFromIntent(i);
        // Matches by user id only. A missing account in the intent, or a different user, returns
        // false without checking tokens. activity.getAccount() must not be null.
        if (account == null || account.getUserId() != activity.getAccount().getUserId()) {
            return false;
        }
        return launchAuthActivityIfNeeded(activity, account);
    }

    public static void showActiveAccountNotFoundToast(@NonNull String source) {
        // Any persisted logged-out user suppresses the toast. The source argument only labels the
        // log line.
        if (!PreferenceRegistry.persistedLoggedOutUsers.getValue().isEmpty()) {
            LOG.info("showActiveAccountNotFoundToastIfEligible/" + source + " - PERSISTED_LOGGED_OUT_USERS is not empty; user logged out somehow", null);
            return;
        } else {
            LOG.info("showActiveAccountNotFoundToastIfEligible/" + source + " PERSISTED_LOGGED_OUT_USERS is empty", null);
        }
        ToastUtils.showResourceAtGravity(R.string.active_account_not_found, Toast.LENGTH_SHORT, 0);
    }

    public static boolean hasLostAuthToken() {
        final Account activeAccount = AppServices.accountManager().getAccount();
        // True only for a logged-in account whose auth token is empty while a previous auth token
        // remains. getAccount() must not be null here.
        return activeAccount.isLoggedIn()
                && TextUtils.isEmpty(activeAccount.getInfo().getAuthToken())
                && !TextUtils.isEmpty(activeAccount.getInfo().getPreviousAuthToken());
    }
}
