package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.AppPreferences;
import com.evernote.Evernote;

import app.auth2.LoginInfo;

import com.evernote.ui.helper.SyncStatus;

import java.util.List;

/**
 * Per-account settings and state, identified by an integer type. Most accessors are abstract so
 * each subclass decides where the values live.
 */
public abstract class AccountInfo2 {

    private Account account;

    protected LoginInfo sessionInfo = null;

    /**
     * One-off maintenance jobs whose done/not-done state is tracked per account through
     * isMaintenanceTaskDone, markMaintenanceTaskDone and clearMaintenanceTask.
     */
    public enum MaintenanceTask {
        /**
         * The constructor strings are not written in a single case, so don't normalise them.
         * Renaming a constant leaves its string alone; changing a string changes what
         * getPrefString returns.
         */
        EMPTY_TRASH("EMPTY_TRASH"),
        SYNC_LINKED_NOTEBOOKS("sync_linked_notebooks"),
        SYNC_BUSINESS_NOTEBOOKS("sync_business_notebooks"),
        MOVE_SNIPPET_TO_DB("move_snippet_to_db"),
        RUN_HOTFIX_FOR_MISSING_SHAREKEY("run_hotfix_for_missing_sharekey"),
        SYNC_SAVED_SEARCHES("sync_saved_searches"),
        BIZ_SYNC_UPGRADE_V_583("BIZ_SYNC_UPGRADE_V_583");

        /**
         * Package-visible and final, so code in this package can read it directly as well as
         * through getPrefString.
         */
        final String prefString;

        MaintenanceTask(String str) {
            this.prefString = str;
        }

        public String getPrefString() {
            return prefString;
        }
    }

    // preference keys grouped by feature, each paired with its value type
    protected static final AppPreferences.IntStringPair[] desktopUpsellKeys = {
            new AppPreferences.IntStringPair(1, "DESKTOP_UPSELL_CHECK_DONE"),
            new AppPreferences.IntStringPair(1, "DESKTOP_UPSELL_CHECK_ACTIVE"),
            new AppPreferences.IntStringPair(1, "DID_DISMISS_NB_SUBSCRIPTION_BANNER"),
            new AppPreferences.IntStringPair(5, "DISMISSED_NB_REMINDER_DIALOGS_LIST"),
            new AppPreferences.IntStringPair(1, "SAW_BUSINESS_EMAIL_TOAST"),
            new AppPreferences.IntStringPair(2, "REFER_A_FRIEND_UPSELL_TIMES"),
            new AppPreferences.IntStringPair(1, "REFER_A_FRIEND_PREMIUM_LAUNCHED")
    };

    /**
     * Same key/type pairing as desktopUpsellKeys. A value is found only under its exact key
     * string, so renaming a key here separates it from anything already stored under the old name.
     */
    protected static final AppPreferences.IntStringPair[] searchKeys = {
            new AppPreferences.IntStringPair(1, "SEARCH_INDEXED"),
            new AppPreferences.IntStringPair(1, "SEARCH_INDEXING_IN_PROGRESS"),
            new AppPreferences.IntStringPair(3, "uploaded")
    };
    /**
     * Home screen item toggles plus collapsed_stacks, using the same key/type pairing.
     * clearHomeSettings and the home item setters work on the same settings.
     */
    protected static final AppPreferences.IntStringPair[] homeKeys = {
            new AppPreferences.IntStringPair(5, "collapsed_stacks"),
            new AppPreferences.IntStringPair(1, "HOME_ENABLE_PLACES_ITEM"),
            new AppPreferences.IntStringPair(1, "HOME_ENABLE_DALTETRO_ITEM"),
            new AppPreferences.IntStringPair(1, "HOME_ENABLE_SNOTE_ITEM"),
            new AppPreferences.IntStringPair(1, "HOME_ENABLE_MARKET_ITEM"),
            new AppPreferences.IntStringPair(1, "HOME_ENABLE_EXPLORE_ITEM")
    };
    /**
     * Sync status message, progress, state, flags and notebook. The key "SYNC_STATUSE" is spelled
     * as shown; any lookup must use that exact string.
     */
    protected static final AppPreferences.IntStringPair[] syncStatusKeys = {
            new AppPreferences.IntStringPair(5, "SYNC_STATUS_MSG"),
            new AppPreferences.IntStringPair(2, "SYNC_STATUS_PROGRESS"),
            new AppPreferences.IntStringPair(2, "SYNC_STATUSE"),
            new AppPreferences.IntStringPair(2, "SYNC_STATUS_FLAGS"),
            new AppPreferences.IntStringPair(5, "SYNC_STATUS_NOTEBOOK")
    };

    /**
     * Entity counters, plus one timestamp key at the end that is paired with a different type from
     * the counters.
     */
    protected static final AppPreferences.IntStringPair[] noteCountKeys = {
            new AppPreferences.IntStringPair(2, "NUMBER_OF_NOTES"),
            new AppPreferences.IntStringPair(2, "NUMBER_OF_TAGS"),
            new AppPreferences.IntStringPair(2, "NUMBER_OF_LINKED_TAGS"),
            new AppPreferences.IntStringPair(2, "NUMBER_OF_NOTEBOOKS"),
            new AppPreferences.IntStringPair(2, "NUMBER_OF_LINKED_NOTEBOOKS"),
            new AppPreferences.IntStringPair(2, "NUMBER_OF_PLACES"),
            new AppPreferences.IntStringPair(2, "NUMBER_OF_SKITCHES"),
            new AppPreferences.IntStringPair(2, "NUMBER_OF_BUSINESS_NOTES"),
            new AppPreferences.IntStringPair(2, "UPDATED_BUSINESS_NOTES"),
            new AppPreferences.IntStringPair(2, "NUMBER_OF_SHORTCUTS"),
            new AppPreferences.IntStringPair(3, "LAST_UPDATED_BUSINESS_NOTES_TIME")
    };

    /**
     * Writes to the app-wide default SharedPreferences, not to any account's preferences, so the
     * flag is shared by every account. apply() persists asynchronously; the in-memory value
     * changes at once, but a crash right after the call can lose the write.
     */
    public static void setProQuotaReachedDlgShown(boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext()).edit()
                .putBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", shown)
                .apply();
    }

    /**
     * Identity of this account info: equals and hashCode depend on this field alone.
     */
    protected final int type;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    AccountInfo2(int type) {
        this.type = type;
    }

    /**
     * Called with a Context to set up the subclass's backing storage. The getters and setters
     * assume it has already run.
     */
    protected abstract void initialize(Context context);

    /**
     * Two instances of the same runtime class with the same type are equal, even if they hold
     * different data or different Account objects. A subclass that adds identity fields must
     * override this and hashCode together.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountInfo2 other = (AccountInfo2) o;
        return type == other.type;
    }

    public final int getType() {
        return type;
    }

    /**
     * Consistent with equals: the hash is the type itself, so equal objects always get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return type;
    }

    @NonNull
    public final Account getAccount() {
        return account;
    }

    /**
     * Package-private. The owning Account is attached after construction, which is why getAccount
     * can return null before this call.
     */
    final void setAccount(@NonNull Account account) {
        this.account = account;
    }

    /**
     * Prints one "key=value" line per entry of getInfoPairs, indented by two spaces and separated
     * by the platform line separator. Every value is printed as-is, including the auth tokens and
     * email if the subclass includes them.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");
        builder.append("AppAccountInfo {");
        builder.append(lineSeparator);
        for (Pair<String, String> pair : getInfoPairs()) {
            builder.append("  ");
            builder.append(pair.first);
            builder.append("=");
            builder.append(pair.second);
            builder.append(lineSeparator);
        }
        return builder.append("}").toString();
    }

    public abstract int getUserId();

    public abstract String getUsername();

    public abstract boolean isPremium();

    /**
     * Methods taking a boolean force pass it through to the subclass's storage logic; what it
     * changes is decided there, not in this class.
     */
    public abstract void storeIntValue(String key, int value, boolean force);

    public abstract void setPremium(boolean value);

    public abstract void setPremiumExpiration(long value, boolean force);

    public abstract void setBusinessUser(boolean value, boolean force);

    public abstract String getEmail();

    public abstract long getLastSyncTime();

    public abstract boolean isPlus();

    public abstract void setPlus(boolean value);

    public abstract void setBusinessAdmin(boolean value, boolean force);

    public abstract void setBusinessName(String value, boolean force);

    public abstract void unregisterOnPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract long getUpdateCount();

    public abstract long getLongValue(String key);

    public abstract boolean isBasic();

    public abstract void setPrivilegeLevel(int value);

    public abstract void setDesktopUpsellCheckDone(boolean value, boolean force);

    /**
     * The service level type is c5.a1_2. getServiceLevel must never return null, while
     * getPreviousServiceLevel and getPendingServiceLevel carry no such guarantee.
     */
    public abstract void setServiceLevel(c5.a1_2 serviceLevel, boolean force);

    public abstract String getScreenName();

    public abstract String getFullName();

    public abstract boolean isBusinessUser();

    public abstract void setBusinessId(int value, boolean force);

    public abstract void setDesktopUpsellCheckActive(boolean value, boolean force);

    public abstract void setBusinessAuthToken(String value, boolean force);

    public abstract int getBusinessId();

    public abstract long getLastLoginTime();

    public abstract boolean isBusinessAdmin();

    public abstract void setBusinessNoteStoreUrl(String value, boolean force);

    public abstract void setDismissedSubscriptionBanner(boolean value, boolean force);

    public abstract void setBasic(boolean value);

    public abstract String getAuthToken();

    public abstract long getUploadLimit();

    public abstract boolean isSearchIndexed();

    public abstract void setUsername(String value);

    public abstract void setSeenBusinessEmailToast(boolean value, boolean force);

    public abstract void setSearchIndexed(boolean value);

    @NonNull
    public abstract String getServiceUrl();

    /**
     * The host of the service URL, or null when there is none.
     */
    public String getServiceHost() {
        String url = getServiceUrl();
        return url == null ? null : android.net.Uri.parse(url).getHost();
    }

    public boolean isBusinessAccount() {
        return isBusinessUser();
    }

    public boolean isRestrictedAccount() {
        return isRestricted();
    }

    public abstract String getNoteStoreUrl();

    public abstract boolean isMaintenanceTaskDone(@NonNull MaintenanceTask task);

    public abstract void setLastSyncTime(long value);

    public abstract void setSearchIndexingInProgress(boolean value);

    public abstract void setUpgradeVersion(String value, boolean force);

    public abstract String getWebPrefixUrl();

    public abstract int getNoteCount();

    public abstract boolean isSearchIndexingInProgress();

    public abstract void updateUser(c5.i_2 user);

    public abstract void setLoggedIn(boolean value);

    public abstract void setValid(boolean value);

    public abstract String getUserStoreUrl();

    /**
     * Callers must handle null; the preferences may be unavailable.
     */
    @Nullable
    public abstract SharedPreferences getPreferences();

    public abstract boolean isDesktopUpsellCheckDone();

    public abstract void setEmail(String value);

    public abstract void setActive(boolean value);

    public abstract void setReferralPremiumLaunched(boolean value, boolean force);

    public abstract int getPrivilegeLevel();

    public abstract String getShardId();

    public abstract boolean isDesktopUpsellCheckActive();

    public abstract void setLastLoginTime(long value);

    public abstract void setPlacesItemEnabled(boolean value, boolean force);

    public abstract void setDaltetroItemEnabled(boolean value, boolean force);

    public abstract String getBusinessName();

    public abstract long getUploadUsed();

    public abstract boolean hasDismissedSubscriptionBanner();

    public abstract void setBusinessShardId(String value, boolean force);

    public abstract void setNoteCount(int value, boolean force);

    public abstract void setLastBusinessSyncTime(long value, boolean force);

    public abstract String getBusinessAuthToken();

    public abstract long getPremiumExpiration();

    public abstract boolean hasSeenBusinessEmailToast();

    public abstract void setLaunchCount(int value);

    public abstract void setScreenName(String value);

    public abstract void setBusinessUpdateCount(long value, boolean force);

    public abstract String getBusinessNoteStoreUrl();

    public abstract long getLastUpsellTime();

    public abstract boolean isReferralPremiumLaunched();

    public abstract void setFullName(String value);

    public abstract void setBusinessWebPrefixUrl(String value, boolean force);

    public abstract void setUpgradeComments(String value, boolean force);

    public abstract String getBusinessShardId();

    public abstract c5.a1_2 getPreviousServiceLevel();

    public abstract boolean isPlacesItemEnabled();

    public abstract void setSyncEnabled(boolean value);

    public abstract void setAuthToken(String value);

    public abstract void setSyncStatus(@NonNull SyncStatus syncStatus);

    public abstract String getBusinessWebPrefixUrl();

    /**
     * Source of the lines printed by toString. Must not return null, because toString iterates
     * over it without a check.
     */
    public abstract List<Pair<String, String>> getInfoPairs();

    public abstract boolean isDaltetroItemEnabled();

    public abstract void setSnoteItemEnabled(boolean value, boolean force);

    public abstract void setUploadLimit(long value);

    public abstract void clearCounts();

    public abstract long getRegistrationTime();

    public abstract long getLastBusinessSyncTime();

    public abstract boolean isSnoteItemEnabled();

    public abstract void setMarketItemEnabled(boolean value, boolean force);

    public abstract void setLastBusinessNotesUpdateTime(long value, boolean force);

    public abstract void clearHomeSettings();

    public abstract long getBusinessUpdateCount();

    public abstract String getDefaultNotebookGuid();

    public abstract boolean isMarketItemEnabled();

    public abstract void setExploreItemEnabled(boolean value, boolean force);

    public abstract void setNotebookCount(int value, boolean force);

    public abstract void setPromotionsEnabled(boolean value, boolean force);

    public abstract String getBusinessDefaultNotebookGuid();

    @NonNull
    public abstract c5.a1_2 getServiceLevel();

    public abstract boolean containsKey(String key);

    public abstract void setInitialized(boolean value);

    public abstract void setLastContactSyncTime(long value, boolean force);

    public abstract void setUpsellCount(int value);

    public abstract long getLastBusinessNotesUpdateTime();

    public abstract int getNotebookCount();

    public abstract boolean isExploreItemEnabled();

    public abstract void setBusinessDefaultNotebookGuid(String value, boolean force);

    public abstract void setUploadUsed(long value);

    public abstract void setLastMessageSyncTime(long value, boolean force);

    public abstract String getUserPhotoUrl();

    public abstract String getBusinessLogoUrl();

    public abstract boolean isFirstSync();

    public abstract void setNoteStoreUrl(String value);

    public abstract void setLastBenefitsSyncTime(long value, boolean force);

    public abstract void setLastNotebookSyncTime(long value, boolean force);

    public abstract String getLabel(int index);

    public abstract String getSyncStatusMessage();

    public abstract boolean isSyncNeeded();

    public abstract void setBusinessLogoUrl(String value, boolean force);

    public abstract void setWebPrefixUrl(String value);

    public abstract void setReminderCount(int value);

    public abstract String getSyncStatusNotebook();

    public abstract long getLastFullSyncTime();

    public abstract boolean isPromotionsEnabled();

    public abstract void setTagCount(int value, boolean force);

    public abstract void setUserStoreUrl(String value);

    public abstract void setLinkedNotebookCount(int value, boolean force);

    public abstract byte[] getAvatarData();

    public abstract String getCollapsedStacks();

    public abstract boolean isLocalPromotionsEnabled();

    public abstract void setRegistrationVersion(String value, boolean force);

    public abstract void setPromotionData(String value, boolean force);

    public abstract void setLastUpsellTime(long value);

    public abstract String getDismissedReminderDialogs();

    public abstract long getNextChargeTime();

    public abstract boolean isPromotionNotificationsEnabled();

    public abstract void setShardId(String value);

    public abstract void setLastTagSyncTime(long value, boolean force);

    public abstract void clearUpsellState();

    public abstract boolean isLoggedIn();

    public abstract long getLastCheckTime();

    public abstract void setLocalPromotionsEnabled(boolean value, boolean force);

    public abstract void setDefaultNotebookGuid(String value);

    public abstract void setLastDismissedPromotion(String value, boolean force);

    public abstract void setShortcutCount(int value, boolean force);

    public abstract String getLastSyncError();

    public abstract String getPreferredLocale();

    public abstract boolean isTwoFactorEnabled();

    public abstract void setUserPhotoUrl(String value);

    public abstract void setLastSearchSyncTime(long value, boolean force);

    public abstract void setPhoneNumber(String value, boolean force);

    public abstract boolean isValid();

    public abstract boolean hasAuthToken();

    @NonNull
    public abstract SyncStatus getSyncStatus();

    public abstract boolean isEmailVerified();

    public abstract void setBusinessEmail(String value, boolean force);

    public abstract void setSyncErrorCount(int value, boolean force);

    public abstract void setReady(boolean value);

    public abstract boolean isActive();

    public abstract int getTagCount();

    public abstract long getLastReminderTime();

    public abstract boolean isOnboardingDone();

    public abstract void setRegistrationTime(long value);

    public abstract void setPromotionNotificationsEnabled(boolean value, boolean force);

    public abstract void setBusinessRole(String value, boolean force);

    public abstract boolean isSyncEnabled();

    public abstract String getRegistrationVersion();

    public abstract long getLastPromotionTime();

    public abstract boolean isUpsellEnabled();

    public abstract void setLastCheckTime(long value);

    public abstract void setLastDismissTime(long value, boolean force);

    public abstract void setBusinessUserId(int value, boolean force);

    public abstract boolean isInitialized();

    public abstract long getLastContactSyncTime();

    public abstract long getLastPasswordChangeTime();

    public abstract boolean isNotificationShortcutEnabled();

    public abstract void setFirstSync(boolean value);

    public abstract void setTwoFactorEnabled(boolean value, boolean force);

    public abstract void setBusinessNoteCount(int value, boolean force);

    public abstract boolean isLegacy();

    public abstract long getLastMessageSyncTime();

    public abstract int getLinkedNotebookCount();

    public abstract boolean isRestricted();

    public abstract void setSyncStatusMessage(String value);

    public abstract void setSyncStatusNotebook(String value);

    public abstract void setDaltetroCount(int value, boolean force);

    public abstract boolean isReady();

    public abstract long getLastBenefitsSyncTime();

    public abstract String getPromotionData();

    public abstract boolean hasPrivilege(int level);

    public abstract void setDisplayName(String value, boolean force);

    public abstract void setCountryCode(String value, boolean force);

    public abstract void updateUserAttributes(c5.s1_2 attributes);

    public abstract boolean hasBusiness();

    @WorkerThread
    public abstract long fetchUploadAllowance() throws Exception;

    public abstract String getLastDismissedPromotion();

    public abstract boolean isBob();

    public abstract void setLastReminderTime(long value);

    public abstract void setSyncState(int value);

    public abstract void setCollapsedStacks(String value);

    public abstract boolean isSso();

    public abstract String getUpgradeVersion();

    public abstract boolean isPasswordSet();

    public abstract void setSyncNeeded(boolean value);

    public abstract void setLastPromotionTime(long value);

    public abstract void setPlaceCount(int value, boolean force);

    public abstract String getUpgradeComments();

    public abstract int getShortcutCount();

    public abstract boolean isPhoneVerified();

    public abstract void setEmailVerified(boolean value, boolean force);

    public abstract void setDismissedReminderDialogs(String value);

    public abstract void setLegacy(boolean value);

    public abstract void clearData();

    public abstract long getLastNotebookSyncTime();

    public abstract String getOrderNumber();

    public abstract boolean isTrialActive();

    public abstract boolean updateAccounting(c5.o1_2 accounting, boolean force);

    public abstract void setLongValue(String key, long value);

    public abstract void setOnboardingDone(boolean value, boolean force);

    public abstract void clearMaintenanceTask(@NonNull MaintenanceTask task);

    public abstract LoginInfo getLoginInfo();

    public abstract int getSyncErrorCount();

    public abstract boolean isOverQuota();

    public abstract void setUpsellEnabled(boolean value, boolean force);

    public abstract void setLastPasswordChangeTime(long value);

    public abstract void setLastFullSyncTime(long value);

    public abstract void reload();

    @NonNull
    public abstract String getAccountKey();

    public abstract String getDeviceId();

    public abstract boolean isQuotaWarningShown();

    public abstract void setTimeZone(String value, boolean force);

    public abstract void setLastFeatureSyncTime(long value, boolean force);

    public abstract void setLastUserSyncTime(long value, boolean force);

    public abstract void resetSyncStatus();

    public abstract String getPushServiceUrl();

    public abstract int getUploadedCount();

    public abstract boolean isPremiumInfoRequested();

    /**
     * Deprecated; use setAuthToken for new code.
     */
    @Deprecated
    public abstract void setLegacyAuthToken(String value);

    public abstract void setCurrency(String value, boolean force);

    public abstract void setLinkedTagCount(int value, boolean force);

    public abstract boolean isMarketingEnabled();

    public abstract String getPushClientId();

    public abstract long getLastTagSyncTime();

    public abstract boolean isStackTypeShown();

    /**
     * Eleven ints in a fixed order. Since they share a type, swapping two arguments compiles and
     * silently stores the counts under the wrong keys.
     */
    public abstract void setEntityCounts(int noteCount, int tagCount, int linkedTagCount, int notebookCount,
            int linkedNotebookCount, int placeCount, int daltetroCount, int businessNoteCount,
            int updatedBusinessNoteCount, int shortcutCount, int linkedNoteCount);

    public abstract void setSyncFlags(int value);

    public abstract void setLastSyncError(String value);

    public abstract long getLastSearchSyncTime();

    public abstract String getPushSession();

    public abstract boolean isMessageSyncEnabled();

    public abstract void setNotificationShortcutEnabled(boolean value, boolean force);

    public abstract void setUserId(int value, boolean force);

    public abstract void setSubscriptionSku(String value, boolean force);

    public abstract long getLastDismissTime();

    public abstract c5.a1_2 getPendingServiceLevel();

    public abstract String getStoreView();

    public abstract boolean isFlagSet(String key);

    public abstract void markMaintenanceTaskDone(@NonNull MaintenanceTask task);

    public abstract void setPendingEmail(String value, boolean force);

    public abstract void setPreferredLocale(String value);

    public abstract String getStackStyle();

    public abstract long getLastFeatureSyncTime();

    public abstract String getPhoneNumber();

    public abstract void clearSearchState();

    public abstract void setIntValue(String key, int value);

    public abstract void setNextChargeTime(long value);

    public abstract void setTabletPromotionVersion(String value, boolean force);

    @Nullable
    public abstract String getBusinessEmail();

    public abstract String getBusinessRole();

    /**
     * Must never return null, unlike getBusinessEmail and getIncentiveCode, which may.
     */
    @NonNull
    public abstract String getDisplayName();

    public abstract void registerOnPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract void setDeviceId(String value);

    public abstract void setPromotionVersion(int value, boolean force);

    public abstract void setIncentiveCode(String value, boolean force);

    public abstract int getLaunchCount();

    public abstract int getIntValue(String key);

    public abstract String getCountryCode();

    public abstract void setAvatarData(byte[] data);

    public abstract void setPushServiceUrl(String value);

    public abstract void setLastTabletOverageNotification(String value, boolean force);

    public abstract String getTimeZone();

    public abstract int getReminderCount();

    public abstract String getCurrency();

    public abstract void setLastActivityTime(long value, boolean force);

    public abstract void setTrialActive(boolean value, boolean force);

    public abstract void setTimeRange(long start, long end);

    public abstract void setUpdateCount(long value);

    public abstract int getBusinessUserId();

    public abstract int getBusinessNoteCount();

    public abstract String getSubscriptionSku();

    public abstract void setPushClientId(String value);

    public abstract void setPushSession(String value);

    public abstract void storeTimeRange(long start, long end, boolean force);

    public abstract void setStoreView(String value);

    public abstract String getPendingEmail();

    public abstract int getDaltetroCount();

    public abstract String getTabletPromotionVersion();

    public abstract void setStackStyle(String value);

    public abstract void setSso(boolean value);

    public abstract void setLastSessionTime(long value, boolean force);

    public abstract void setServiceUrl(String value, boolean force);

    public abstract int getPlaceCount();

    public abstract int getLinkedTagCount();

    public abstract boolean isFreeAccountUpsellEnabled();

    public abstract void setAccountKey(String value, boolean force);

    public abstract void setOverQuota(boolean value, boolean force);

    public abstract void setPreviousServiceLevel(c5.a1_2 serviceLevel, boolean force);

    public abstract void setPushAppId(String value, boolean force);

    @Nullable
    public abstract String getIncentiveCode();

    public abstract int getUpsellCount();

    public abstract boolean isOuterSwipeEnabled();

    public abstract void setWidgetVersion(int value, boolean force);

    public abstract void setOrderNumber(String value);

    public abstract void setReferralCode(String value, boolean force);

    public abstract String getLastTabletOverageNotification();

    public abstract int getSyncState();

    public abstract boolean isMediaSupported();

    public abstract void setAppVersionCode(int value, boolean force);

    public abstract void setPasswordSet(boolean value);

    public abstract void setUploadedCount(int value);

    public abstract void setMarketingLocale(String value, boolean force);

    public abstract long getLastUserSyncTime();

    public abstract int getSyncFlags();

    public abstract boolean isSender();

    /**
     * Protected, so general boolean writes go through subclasses; outside callers use the named
     * setters instead.
     */
    protected abstract void setBooleanValue(String key, boolean value);

    public abstract void setPhoneVerified(boolean value);

    /**
     * Varargs: passing no keys is allowed, and what it does then is up to the subclass.
     */
    public abstract void removeValues(String... keys);

    public abstract void setQuotaWarningShown(boolean value, boolean force);
}
