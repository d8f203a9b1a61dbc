package com.evernote.util;

import android.app.Activity;
import android.content.Intent;

import com.evernote.AppPreferences;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.TException;

import logging.Logger2;

/**
 * Account checks that the upsell and education messages share: the desktop upsell check and the
 * cool-downs between upsells.
 */
public final class ActivityUtil {

    private static final Logger2 LOGGER = Logger2.forClass(ActivityUtil.class);

    /** App sessions that must pass between two upsells of one kind. */
    private static final int UPSELL_COOLDOWN_SESSIONS = 3;

    /** Time that must pass after the last upsell of any kind. */
    private static final long GLOBAL_COOLDOWN_MS = TimeUtils.days(1);

    private ActivityUtil() {
    }

    /**
     * Whether a desktop client is linked to the account: the desktop upsell check has run and
     * found no reason to offer the desktop apps.
     */
    public static boolean isDesktopLinked(Account account) {
        AccountInfo2 info = account.getInfo();
        return info.isDesktopUpsellCheckDone() && !info.isDesktopUpsellCheckActive();
    }

    /**
     * Runs the desktop upsell check once per account: until a desktop client is recorded, the
     * desktop upsell applies.
     */
    public static void ensureUpsellCheck(Account account) {
        AccountInfo2 info = account.getInfo();
        if (!info.isDesktopUpsellCheckDone()) {
            info.setDesktopUpsellCheckActive(true, false);
            info.setDesktopUpsellCheckDone(true, false);
            LOGGER.debug("ensureUpsellCheck - desktop upsell check done for account " + account.getUserId(), null);
        }
    }

    public static void logCardStackEvent(Account account, String where) {
        LOGGER.info("card stack event for account " + (account != null ? account.getUserId() : -1) + ": " + where, null);
    }

    /**
     * Whether enough sessions passed since the session count stored under the key when the last
     * such upsell was shown; true when none was shown yet.
     */
    public static boolean hasUpsellCooldownElapsed(Account account, String sessionCountKey) {
        long lastShownSession = AppPreferences.getDefaultLong(sessionCountKey, -1L);
        if (lastShownSession < 0) {
            return true;
        }
        return account.getRateLimiter().getGlobalNumSessions() - lastShownSession >= UPSELL_COOLDOWN_SESSIONS;
    }

    public static boolean hasGlobalCooldownElapsed() {
        return PreferenceRegistry.docSearchGlobalCoolDownTime.isOlderThan(GLOBAL_COOLDOWN_MS);
    }

    /**
     * Makes the activity's intent name the account, so screens it opens act for that account.
     *
     * @param replace whether an account already named there is replaced
     */
    public static void ensureAccount(Activity activity, Account account, boolean replace) {
        Intent intent = activity.getIntent();
        if (intent == null || account == null) {
            return;
        }
        if (replace || Global2.accountManager().getAccountFromIntent(intent) == null) {
            Global2.accountManager().putAccountInIntent(intent, account);
        }
    }

    /** The client through which the account claims a contact invitation. */
    public static ContactClient getClient(Account account) {
        return new ContactClient(account);
    }

    /** Claims message invitations for one account through its session's utility service. */
    public static final class ContactClient {
        private final Account account;

        ContactClient(Account account) {
            this.account = account;
        }

        /** Claims the invitation behind token for userId; the call goes out under that account's own session and auth token. */
        public void claimContact(int userId, String token) throws errors.ClaimAlreadyLinkedException, TException {
            try {
                EvernoteService.getSessionForAccount(account).callUtility((client, authToken) -> {
                    client.claimMessageInvitation(authToken, token);
                    return null;
                });
            } catch (errors.ClaimAlreadyLinkedException e) {
                throw e;
            } catch (TException e) {
                throw e;
            } catch (Exception e) {
                throw new TException(e);
            }
        }
    }
}
