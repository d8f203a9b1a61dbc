/*
 * Holds the settings kept for one account as typed preference objects, each built with a key, a
 * default value and this scope as its owner. The scope exposes the account's SharedPreferences
 * through getSharedPreferences and can wipe them with clearAll. canAccessWorkspace adds a
 * refreshable cache whose fetch asks the account's session whether the workspaces feature is on.
 * Several preferences are built in initializer blocks without being kept in a field. Field
 * initializers and those blocks run in declaration order before the constructor body sets account,
 * so while the preferences are constructed, account is still null.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import com.evernote.PreferenceRegistry.BooleanPref;
import com.evernote.PreferenceRegistry.IntPref;
import com.evernote.PreferenceRegistry.LongPref;
import com.evernote.PreferenceRegistry.StringPref;
import com.evernote.PreferenceRegistry.TimestampPref;
import com.evernote.RefreshableCache;

import app.promo.FeatureKey;

import java.util.concurrent.TimeUnit;

public class AccountScope {
    /**
     * The owning account: getSharedPreferences and clearAll use its preferences, and the cache's
     * fetch uses it to look up a session.
     */
    private final Account account;

    /**
     * Cached for one day so we avoid repeated calls to the server.
     */
    public final RefreshableCache<Boolean> canAccessWorkspace = new RefreshableCache<Boolean>(new BooleanPref("CAN_ACCESS_WORKSPACE", false, this), TimeUnit.DAYS.toMillis(1)) {

        @Override
        public Boolean fetch() throws Exception {
            // Runs only when the cache asks for a fresh value, by which time the constructor has
            // set account; the refresh window is TimeUnit.DAYS.toMillis(1), that is 86,400,000 ms.
            return EvernoteService.getSessionForAccount(AccountScope.this.account).isFeatureEnabled(FeatureKey.WORKSPACES);
        }
    };

    // Not kept in a field.
    {
        new BooleanPref("WAIT_FOR_SSO_CACHE_UPDATE", false, this);
    }

    /** Spaces are shown for this account (once the service gives it the feature). */
    public final BooleanPref workspacesEnabled = new BooleanPref("WORKSPACES_ENABLED", false, this);

    /**
     * Defaults to the text "[]" rather than null, so a reader gets a string even before anything
     * has been stored.
     */
    public final StringPref pendingBlockedUsers = new StringPref("PENDING_BLOCKED_USERS", "[]", this);

    public final BooleanPref aggressiveMessagePolling = new BooleanPref("aggressiveMessagePolling", false, this);

    public final BooleanPref aggressiveMessagePollingLong = new BooleanPref("aggressiveMessagePollingLong", false, this);

    /**
     * Set along with `aggressiveMessagePolling` and `aggressiveMessagePollingLong` to track the current sync iteration.
     */
    public final IntPref messagePollSyncIteration = new IntPref("messagePollSyncIteration", -1, this);

    /**
     * 'system tray notification' tracking for messages: ids of the first and last notified messages.
     */
    public final LongPref firstNotifiedMsgId = new LongPref("FIRST_NOTIFIED_MSG_ID", 0L, this);
    /**
     * Both ids default to 0 until a notification is recorded.
     */
    public final LongPref lastNotifiedMsgId = new LongPref("LAST_NOTIFIED_MSG_ID", 0L, this);
    /** When the super-note paywall info was last saved from the service. */
    public final LongPref SUPERNOTE_PAYWALL_INFO_UPDATE_TIME = new LongPref("SUPERNOTE_PAYWALL_INFO_UPDATE_TIME", 0L, this);
    /**
     * Timestamps default to 0 until first set.
     */
    public final TimestampPref lastSeenMessageTime = new TimestampPref("LAST_SEEN_MESSAGE_TIME", 0L, this);
    public final TimestampPref lastNotifiedMessageTime = new TimestampPref("LAST_NOTIFIED_MESSAGE_TIME", 0L, this);

    public final BooleanPref userRegisteredThroughMessaging = new BooleanPref("USER_REGISTERED_THROUGH_MESSAGING", false, this);
    public final BooleanPref inMessageThread = new BooleanPref("IN_MESSAGE_THREAD", false, this);
    /** Cleared when the real-time message connection authenticates. */
    public final BooleanPref realTimeDisconnected = new BooleanPref("REAL_TIME_DISCONNECTED", false, this);
    /** Set once the work chat onboarding has opened a thread or the thread search. */
    public final BooleanPref workChatOnboardingShown = new BooleanPref("WORK_CHAT_ONBOARDING_SHOWN", false, this);

    {
        new BooleanPref("FIRST_TIME_MESSAGE_FLE_SHOWN", false, this);
    }

    public final TimestampPref firstMsgSentTimestampMs = new TimestampPref("FIRST_MSG_SENT_TIMESTAMP_MS", 0L, this);
    /** When the card shown after sending a message (set password, promotion, full name) was last shown. */
    public final TimestampPref postSendCardShownAt = new TimestampPref("POST_SEND_CARD_SHOWN_AT", 0L, this);

    {
        new BooleanPref("NOTEVIEW_FIRST_MSG_SHARE_SHOWN", false, this);
    }

    public final BooleanPref showedFullNameCard = new BooleanPref("SHOWED_FULL_NAME_CARD", false, this);
    public final BooleanPref attachedNoteOrNotebookInWorkChat = new BooleanPref("ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT", false, this);

    {
        new BooleanPref("message_invite_checked", false, this);
    }

    public final IntPref desktopEducationFollowupEmailSentCount = new IntPref("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0, this);
    public final LongPref lastUserProfileSyncMs = new LongPref("last_user_profile_sync_ms", 0L, this);

    /**
     * Each task and paywall value below defaults to -1, so a reader can tell a value that was
     * never stored from a stored zero.
     */
    public final LongPref currentTaskAvailable = new LongPref("current_task_available", -1L, this);
    public final LongPref currentTaskListAvailable = new LongPref("current_task_list_available", -1L, this);
    public final LongPref taskPayWallBasic = new LongPref("task_pay_wall_basic", -1L, this);
    public final LongPref taskPayWallPlus = new LongPref("task_pay_wall_plus", -1L, this);
    public final LongPref taskPayWallPremium = new LongPref("task_pay_wall_premium", -1L, this);
    public final LongPref taskPayWallPro = new LongPref("task_pay_wall_pro", -1L, this);
    public final LongPref taskListPayWallBasic = new LongPref("task_list_pay_wall_basic", -1L, this);
    public final LongPref taskListPayWallPlus = new LongPref("task_list_pay_wall_plus", -1L, this);
    public final LongPref taskListPayWallPremium = new LongPref("task_list_pay_wall_premium", -1L, this);
    public final LongPref taskListPayWallPro = new LongPref("task_list_pay_wall_pro", -1L, this);

    /**
     * These three default to null, so readers must handle a missing string.
     */
    public final StringPref tempTaskInfo = new StringPref("temp_task_info", null, this);
    public final StringPref userWechatNickname = new StringPref("user_wechat_nickname", null, this);
    public final StringPref userAppleidNickname = new StringPref("user_appleid_nickname", null, this);

    /**
     * A different key from SUPERNOTE_PAYWALL_INFO_UPDATE_TIME above, and it defaults to -1 rather
     * than 0; nothing here links the two.
     */
    public final LongPref snPaywallInfoUpdateTime = new LongPref("sn_paywall_info_update_time", -1L, this);

    /**
     * Removes every key in the account's preferences, not only the ones declared in this class;
     * apply is used, so the call does not wait for the write to finish.
     */
    public void clearAll(){
        account.getPreferences().edit().clear().apply();
    }

    /**
     * Package-private, so scopes are created only from within com.evernote.client.
     */
    AccountScope(Account account) {
        this.account = account;
    }

    /**
     * Returns the account's preferences as they are, with no wrapping or copying done here.
     */
    public SharedPreferences getSharedPreferences() {
        return account.getPreferences();
    }
}
