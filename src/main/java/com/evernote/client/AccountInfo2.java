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

import app.account.BusinessRole;
import app.account.ServiceLevel;
import app.account.User;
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

        MaintenanceTask(String prefString) {
            this.prefString = prefString;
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

    /** Deletes what the account stored: its caches, database, preferences and files. */
    protected abstract void clean(Context context);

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

    /** Whether the service reports any premium state for the user, now or before. */
    public abstract boolean hasBeenPremium();

    public abstract void setPremiumExpiration(long value, boolean force);

    public abstract String getEmail();

    public abstract long getLastSyncTime();

    public abstract boolean isPlus();

    public abstract void setBusinessName(String value, boolean force);

    public abstract boolean isBasic();

    public abstract void setDesktopUpsellCheckDone(boolean value, boolean force);

    /**
     * The service level type is ServiceLevel. getServiceLevel must never return null, while
     * getPreviousServiceLevel and getPendingServiceLevel carry no such guarantee.
     */
    public abstract void setServiceLevel(ServiceLevel serviceLevel, boolean force);

    public abstract String getFullName();

    public abstract boolean isBusinessUser();

    public abstract void setBusinessId(int value, boolean force);

    public abstract void setDesktopUpsellCheckActive(boolean value, boolean force);

    public abstract int getBusinessId();

    public abstract String getAuthToken();

    public abstract long getUploadLimit();

    public abstract long getUploadLimitEnd();

    public abstract boolean isSearchIndexed();

    public abstract void setUsername(String value);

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

    public abstract String getWebPrefixUrl();

    public abstract int getNoteCount();

    public abstract boolean isSearchIndexingInProgress();

    public abstract void setLoggedIn(boolean value);

    public abstract String getUserStoreUrl();

    public abstract boolean isDesktopUpsellCheckDone();

    public abstract void setEmail(String value, boolean force);

    public abstract String getShardId();

    public abstract boolean isDesktopUpsellCheckActive();

    public abstract String getBusinessName();

    public abstract long getPremiumExpiration();

    public abstract String getBusinessNoteStoreUrl();

    public abstract ServiceLevel getPreviousServiceLevel();

    public abstract void setAuthToken(String value);

    public abstract void setSyncStatus(@NonNull SyncStatus syncStatus);

    /**
     * Source of the lines printed by toString. Must not return null, because toString iterates
     * over it without a check.
     */
    public abstract List<Pair<String, String>> getInfoPairs();

    public abstract void setUploadLimit(long value, boolean commit);

    public abstract long getRegistrationTime();

    public abstract String getDefaultNotebookGuid();

    public abstract String getBusinessDefaultNotebookGuid();

    @NonNull
    public abstract ServiceLevel getServiceLevel();

    public abstract int getNotebookCount();

    public abstract void setNoteStoreUrl(String value);

    public abstract void setWebPrefixUrl(String value);

    public abstract void setUserStoreUrl(String value);

    public abstract String getCollapsedStacks();

    public abstract void setShardId(String value, boolean force);

    public abstract boolean isLoggedIn();

    public abstract void setDefaultNotebookGuid(String value);

    public abstract boolean isValid();

    @NonNull
    public abstract SyncStatus getSyncStatus();

    public abstract boolean isEmailVerified();

    public abstract void setBusinessRole(BusinessRole role);

    public abstract boolean isSyncEnabled();

    public abstract boolean isRestricted();

    public abstract boolean hasBusiness();

    /** Whether the notebook list holds a joined business's notebooks beside the personal ones. */
    public boolean isMergedNotebookList() {
        return hasBusiness();
    }

    @WorkerThread
    public abstract long fetchUploadAllowance() throws Exception;

    public abstract boolean isBob();

    public abstract void setSyncState(int value);

    public abstract void setCollapsedStacks(String value);

    public abstract void setEmailVerified(boolean value, boolean force);

    public abstract LoginInfo getLoginInfo();

    public abstract boolean isMarketingEnabled();

    /** Whether the service opened mind maps to this account (it is on the mind map list). */
    public abstract boolean isMindMapWhitelisted();

    /** Whether mind maps are switched on for this account. */
    public abstract boolean isMindMapEnabled();

    /** Whether the service offers audio transcription to this account. */
    public abstract boolean isTranscribeAvailable();

    /** Whether transcription is turned off for this account. */
    public abstract boolean isTranscribeDisabled();

    /** Whether the user's details were last fetched from the service more than a day ago. */
    public abstract boolean isInfoStale();

    /** Fetches the user's details from the service again, off the calling thread. */
    public abstract void refresh();

    /** The account type shown for an active premium account. */
    public abstract String premiumLabel();

    public abstract void setLastSyncError(String value);

    /** Whether the note list of this account is still loading chunks. */
    private volatile boolean loading;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public abstract void setUserId(int value, boolean force);

    public abstract boolean isFlagSet(String key);

    /** When the last purchase completed (ms), or 0 when none has. */
    public abstract long getLastPurchaseCompleted();

    /** Whether the premium subscription renews itself, as the service reported it. */
    public abstract boolean isPremiumRecurring();

    /** Whether the account's service level already is the one the SKU buys. */
    public abstract boolean matchesUserServiceLevel(String sku);

    /** Whether the user has started the team starter pack setup. */
    public abstract boolean isTspSetupStarted();

    /** When the user's account was created (ms), or -1 when unknown. */
    public abstract long getAccountCreatedDate();

    /** When the account's free trial started; with no stored start the trial counts as starting now, so it has not run out. */
    public long trialStartTime() {
        return getAccount().getPreferences().getLong("TRIAL_START_TIME", System.currentTimeMillis());
    }

    public void setTrialStartTime(long time) {
        getAccount().getPreferences().edit().putLong("TRIAL_START_TIME", time).apply();
    }

    /** Trial check: the billing stand-in's unpaid answer, no trial (-1), whatever end was stored. */
    public long getTrialEndTime() {
        return -1L;
    }

    public void setTrialEndTime(long time) {
        getAccount().getPreferences().edit().putLong("TRIAL_END_TIME", time).apply();
    }

    /** Purchase check: the billing stand-in's unpaid answer, no purchase of this SKU is pending. */
    public boolean isPurchasePending(String sku) {
        return false;
    }

    /** The Apple ID and WeChat name bound to the account, as the binding check last found them. */
    public final com.evernote.PreferenceRegistry.StringPref appleId = accountString("appleId");

    public final com.evernote.PreferenceRegistry.StringPref wechatName = accountString("wechatName");

    /** A string kept in this account's own preferences, read when asked (the account is set after construction). */
    private com.evernote.PreferenceRegistry.StringPref accountString(String key) {
        return new com.evernote.PreferenceRegistry.StringPref(key, null, (AccountScope) null) {
            @Override
            protected SharedPreferences prefs() {
                return getAccount().getPreferences();
            }
        };
    }

    public abstract void markMaintenanceTaskDone(@NonNull MaintenanceTask task);

    /** Asks for the task to be done with the next sync. */
    public abstract void addMaintenanceTask(@NonNull MaintenanceTask task);

    public void scheduleMaintenanceTask(@NonNull MaintenanceTask task) {
        addMaintenanceTask(task);
    }

    public abstract String getPhoneNumber();

    public abstract int getBusinessRole();

    /**
     * Must never return null, unlike getBusinessEmail and getIncentiveCode, which may.
     */
    @NonNull
    public abstract String getDisplayName();

    public abstract void setServiceUrl(String value, boolean force);

    public abstract void setPreviousServiceLevel(ServiceLevel serviceLevel, boolean force);

    public abstract int getSyncState();

    /**
     * Protected, so general boolean writes go through subclasses; outside callers use the named
     * setters instead.
     */
    protected abstract void setBooleanValue(String key, boolean value);

    public abstract boolean canPurchasePremium();

    public abstract boolean canPurchasePro();

    public abstract boolean canUpgrade();

    public abstract String getBootstrapProfileName();

    public abstract int getBootstrapServerPort();

    public abstract String getBootstrapServerUrl();

    public abstract long getBusinessUploadedSize();

    public abstract String getDisplayUsername();

    public abstract byte[] getGcmSharedSecret();

    public abstract long getLoginDate();

    public abstract String getMarketingUrl();

    public abstract String getMessageStoreUrl();

    public abstract long getPhotoLastUpdated();

    public abstract String getPhotoUrl();

    public abstract String getSupportUrl();

    public abstract String getWebSocketUrl();

    public abstract String getWorkspaceDashboardUrl();

    public abstract boolean isBusinessLinked();

    public abstract boolean isChinaAccount();

    public abstract boolean isDbCreated();

    public abstract boolean isExistingUser();

    public abstract boolean isPayingUser();

    public abstract boolean isTspSetupPending();

    public abstract void setBootstrapProfileName(String profileName, boolean commit);

    public abstract void setCounts(int notes, int businessNotes, int places, int tags, int linkedTags, int notebooks, int linkedNotebooks, int skitches, int snotes, int shortcuts, int qmemoNotes);

    public abstract void setDbCreated(boolean created);

    public abstract void setGcmSharedSecret(byte[] secret);

    public abstract void setMessageStoreUrl(String url, boolean commit);

    public abstract void setPhotoLastUpdated(long photoLastUpdated, boolean commit);

    public abstract void setPhotoUrl(String photoUrl, boolean commit);

    public abstract void setPrivilege(int privilege, boolean commit);

    public abstract void setUploaded(long uploaded);

    public abstract void setWorkspaceDashboardUrl(String url, boolean commit);

    // ---- what the session stores after a login, each staged and written by persist() ----

    public abstract String getUtilityUrl();

    public abstract String getCommunicationEngineUrl();

    public abstract String getUserWebSocketUrl();

    public abstract void setNoteStoreUrl(String value, boolean force);

    public abstract void setWebPrefixUrl(String value, boolean force);

    public abstract void setUserStoreUrl(String value, boolean force);

    public abstract void setUtilityUrl(String value, boolean force);

    public abstract void setUserWebSocketUrl(String value, boolean force);

    public abstract void setCommunicationEngineUrl(String value, boolean force);

    public abstract void setName(String value, boolean force);

    public abstract void setUsername(String value, boolean force);

    /** Writes what the setters called with force false have staged. */
    public abstract void persist();

    // ---- the bootstrap profile the account signed in with ----

    public abstract void setBootstrapServer(String url, int port, boolean force);

    public abstract void setBootstrapServiceHost(String value, boolean force);

    public abstract void setBootstrapWebUiUrl(String value, boolean force);

    public abstract void setBootstrapMarketingUrl(String value, boolean force);

    public abstract void setBootstrapSupportUrl(String value, boolean force);

    public abstract void setBootstrapCardscanUrl(String value, boolean force);

    public abstract void setBootstrapFacebookEnabled(boolean value, boolean force);

    public abstract void setBootstrapTwitterEnabled(boolean value, boolean force);

    public abstract void setBootstrapNoteSharingEnabled(boolean value, boolean force);

    public abstract void setBootstrapNotebookSharingEnabled(boolean value, boolean force);

    /** Whether the reminder email digest is on (the notebook list's digest switch). */
    public abstract boolean isEmailDigestEnabled();

    /** Whether the business asks the user to sign in with SSO before its notebooks show. */
    public abstract boolean isSsoRequired();

    /** Whether the service lets this account share notebooks. */
    public abstract boolean canShareNotebooks();

    public abstract void setBootstrapGiftSubscriptionsEnabled(boolean value, boolean force);

    public abstract void setBootstrapSponsoredAccountsEnabled(boolean value, boolean force);

    public abstract void setBootstrapProfileUpdateVersion(int value, boolean force);

    public abstract int getBootstrapProfileUpdateVersion();

    /** Whether the bootstrap profile lets this account share single notes (by public link). */
    public abstract boolean getBootstrapNoteSharingEnabled();

    /** Public note links are offered only where the bootstrap profile enables note sharing. */
    public boolean canSharePublicLinks() {
        return getBootstrapNoteSharingEnabled();
    }

    public abstract void setAccountEmailDomain(String value, boolean force);

    public abstract String getAccountEmailDomain();

    public abstract void commitPrefs();

    /** Told of each change to this account's preferences; a listener is added once. */
    public abstract void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract void removeListener(@Nullable SharedPreferences.OnSharedPreferenceChangeListener listener);

    /** The push registration id stored for the app version {@code versionCode}; null for another version. */
    @Nullable
    public abstract String getGcmIdForVersion(int versionCode);

    /** The push registration id last sent to the service. */
    @Nullable
    public abstract String getGcmRegIdSent();

    /** When the account's email was last confirmed; -1 when unknown. */
    public abstract long getLastEmailConfirm();

    /** Takes the email confirmation of {@code user}; false when the user has no attributes. */
    public abstract boolean syncEmailConfirm(@Nullable User user, boolean commit);

    public abstract boolean hasOneClickSetPasswordUrl();

    public abstract void setOneClickSetPasswordUrl(@Nullable String url);

    public abstract void setAccountCreatedDate(long accountCreatedDate, boolean commit);

    // ---- stored by the account info and read through this type ----

    public abstract int getUserDevicesUsed();

    public abstract int getUserAdvertisedDeviceLimit();

    public abstract boolean hasWorkChats();

    public abstract void setHasWorkChatsWith(boolean value, boolean commit);

    public abstract boolean isPremiumOrHigher();

    public abstract String getAuthFailureMsg();

    public abstract String getLastDbFilePath();

    public abstract void setLastDbFilePath(String dbFilePath, boolean logging);

    public abstract int getCountsInt(String key);

    public abstract int getLinkedNotebooksCount();

    public abstract long getNoteSizeMax();

    public abstract long getResourceSizeMax();

    public abstract void setLastEmailConfirm(long time);

    public abstract void setLastPurchaseCompleted(long time);

    public abstract void setShortcutsLastUpdated(long time);

    /** Records that the user has added a shortcut. */
    public abstract void setAddedShortcut();

    public abstract void setBusinessSsoNeeded(boolean needed);

    public abstract void setLastUsnChange(long time);

    public abstract void setGcmIdForVersion(String regId, int versionCode);

    public abstract void setGcmRegIdSent(String regId);

    public abstract long getUploaded();

    public boolean isPro() {
        return getServiceLevel() == ServiceLevel.PRO;
    }

    public abstract String getUtilityApiUrl();

    public abstract String getCommerceService();

    public abstract boolean isUserBusinessId(int businessId);

    public abstract boolean isBusinessSsoDone();

    public abstract void setBusinessEnableSsoDone(boolean done);

    public abstract void setLastUserObjectSyncTime(long time);

    /** The name shown for an account that is not the active one: its email, else its user name. */
    public String getAlternateName() {
        String email = getEmail();
        return android.text.TextUtils.isEmpty(email) ? getUsername() : email;
    }

    /** The most linked notebooks the service lets this user join. */
    public abstract int getUserLinkedNotebookMax();

    public int getLinkedNotebookMax() {
        return getUserLinkedNotebookMax();
    }

    /** The size of all notebooks, or -1 while the local sum is not up to date (worker thread). */
    public abstract long getCurrentStorageUsed() throws Exception;

    /** The user's id in the business (its vault user). */
    public abstract int getBizVaultUserId();

    public int getBusinessUserId() {
        return getBizVaultUserId();
    }

    /** The business asks for single sign-on and it has not been done yet. */
    public boolean requiresSsoSignIn() {
        return isSsoRequired() && !isBusinessSsoDone();
    }

    /** Notebooks may be shared from this account. */
    public boolean isSharingAllowed() {
        return canShareNotebooks();
    }

    /** Turning a notebook's reminder notifications off also puts its reminder card away. */
    public void disableReminderNotifications(String notebookGuid) {
        setBooleanValue("REMINDER_CARD_DISMISSED_" + notebookGuid, true);
    }

    public boolean isMessageCardDismissed(String notebookGuid) {
        return isFlagSet("REMINDER_CARD_DISMISSED_" + notebookGuid);
    }

    /**
     * Recognising text in images is offered to a signed-in account; the OCR quota of its tier is
     * checked with the service before each run.
     */
    public boolean isOcrEnabled() {
        return isLoggedIn();
    }

    /** An account made in one click has no password yet; the user is asked to set one. */
    public boolean shouldPromptForPassword() {
        return hasOneClickSetPasswordUrl();
    }

    /** The state of the banner about notes that have not reached the service. */
    public UnsyncedNotesInfo unsyncedNotesInfo() {
        return new UnsyncedNotesInfo();
    }

    public final class UnsyncedNotesInfo {
        /** On while the account is signed in and syncs. */
        public boolean isEnabled() {
            return isLoggedIn() && isSyncEnabled();
        }

        /** 1 while the account holds notes that have not been synced, else 0. */
        public int getState() {
            return getAccount().notes().getUnsyncedNoteCount() > 0 ? 1 : 0;
        }
    }

    /** The business's notebooks sync with this account; off until the service says so. */
    public boolean isBusinessSyncEnabled() {
        return isFlagSet("BUSINESS_SYNC_ENABLED");
    }

    public void setBusinessSyncEnabled(boolean enabled) {
        setBooleanValue("BUSINESS_SYNC_ENABLED", enabled);
    }

    /** Video capture is turned off for this account; the server has not set it, so off unless stored. */
    public boolean isVideoCaptureDisabled() {
        return isFlagSet("VIDEO_CAPTURE_DISABLED");
    }

    /** The daily promotion check is turned off for this account; off unless stored. */
    public boolean isPromoCheckDisabled() {
        return isFlagSet("PROMO_CHECK_DISABLED");
    }

    /** The default business notebook is asked for from business users (as NoteListFragment's prompt does). */
    public boolean shouldPromptDefaultBusinessNotebook() {
        return isBusinessUser();
    }

    /** When premium last expired; the upgrade moves it from the app's preferences onto the account. */
    public void setPremiumExpiredTime(long time) {
        getAccount().getPreferences().edit().putLong("PREMIUM_EXPIRED_TIME", time).apply();
    }

    /** When premium last expired (the account was downgraded); -1 when it never has. */
    public long getPremiumExpiredTime() {
        return getAccount().getPreferences().getLong("PREMIUM_EXPIRED_TIME", -1L);
    }

    /** The account takes no promotions; the server has not set it, so off unless stored. */
    public boolean isExcludedFromPromos() {
        return isFlagSet("EXCLUDED_FROM_PROMOS");
    }

    /** The service has offered this account promotions (off until it says so). */
    public boolean isPromotionEligible() {
        return isFlagSet("isPromotionEligible");
    }

    /** The tier carousel is the newer one (off until the service turns it on). */
    public boolean isNewTierCarouselEnabled() {
        return isFlagSet("isNewTierCarouselEnabled");
    }

    /** Super notes may be opened from this account; off until the account's preferences say so. */
    public boolean canUseSuperNote() {
        return isFlagSet("canUseSuperNote");
    }

    /** The account's business has blocked it; off until the account's preferences say so. */
    public boolean isBusinessBlocked() {
        return isFlagSet("isBusinessBlocked");
    }

    /** Whether the block editor (super note) is offered to this account; set by no server reply yet. */
    public boolean isPesoSupported() {
        return isFlagSet("isPesoSupported");
    }

    /** Whether the mind map guides are shown to this account. */
    public boolean isGuideEnabled() {
        return isFlagSet("isGuideEnabled");
    }

    /** Whether upsells offer PRO rather than PREMIUM first. */
    public boolean defaultsToPro() {
        return isFlagSet("defaultsToPro");
    }

    /** The account belongs to the maker's staff; off until the account's preferences say so. */
    public boolean isEmployee() {
        return isFlagSet("isEmployee");
    }

    /** The desktop apps may be offered to this account; off until the account's preferences say so. */
    public boolean canUpsellDesktop() {
        return isFlagSet("canUpsellDesktop");
    }

    /** Whether the settings header shows the pricing card; off until the account's preferences say so. */
    public boolean shouldShowPricing() {
        return isFlagSet("shouldShowPricing");
    }

    /** Whether the newer service tiers (Pro) are offered; off until the account's preferences say so. */
    public boolean isNewTierEnabled() {
        return isFlagSet("isNewTierEnabled");
    }

    /** Whether the user has hidden promotions; off until the account's preferences say so. */
    public boolean isPromotionHidden() {
        return isFlagSet("isPromotionHidden");
    }

    /** When the running user setup started (ms); 0 when none is running. */
    public long getUserSetupStartTime() {
        return getAccount().getPreferences().getLong("userSetupStartTime", 0L);
    }

    /** Marks the user setup as running from now, or as no longer running. */
    public void setUserSetupRunning(boolean running) {
        getAccount().getPreferences().edit().putLong("userSetupStartTime", running ? System.currentTimeMillis() : 0L).apply();
    }

    /** Whether the user setup finished successfully; off until the account's preferences say so. */
    public boolean isUserSetupSucceeded() {
        return isFlagSet("isUserSetupSucceeded");
    }

    /** Whether the user's profile has been set up; off until the account's preferences say so. */
    public boolean isProfileSetUp() {
        return isFlagSet("isProfileSetUp");
    }

    public void setNeedsUserSetup(boolean needsUserSetup) {
        setBooleanValue("needsUserSetup", needsUserSetup);
    }

    /** Whether help opens the account's support site; off until the account's preferences say so. */
    public boolean isHelpEnabled() {
        return isFlagSet("isHelpEnabled");
    }

    /** Whether the explore page is offered: the home screen's explore item setting. */
    public abstract boolean isHomeExploreItemEnabled();

    /** Whether notes of this account take edit locks (a service feature); set by no server reply yet. */
    public boolean isNoteLockingSupported() {
        return isFlagSet("isNoteLockingSupported");
    }

    /** Whether the business bars sharing with people outside it; off until the account's preferences say so. */
    public boolean isExternalSharingRestricted() {
        return isFlagSet("isExternalSharingRestricted");
    }

    /** Whether chat threads split participants by group visibility; off until the account's preferences say so. */
    public boolean isGroupVisibilityEnabled() {
        return isFlagSet("isGroupVisibilityEnabled");
    }

    /** Whether the upgrade preference has been stored in the account's preferences. */
    public boolean hasUpgradePreference() {
        return getAccount().getPreferences().contains("upgradePreference");
    }

    public void setUpgradePreference(boolean upgradePreference) {
        getAccount().getPreferences().edit().putBoolean("upgradePreference", upgradePreference).apply();
    }

    /** Whether the tier catalog shows the new quotas and unlimited notebook sharing; off until the account's preferences say so. */
    public boolean isNewQuotaEnabled() {
        return isFlagSet("isNewQuotaEnabled");
    }

    /** Whether users without a phone number are asked to bind one; off until the account's preferences say so. */
    public boolean isPhoneBindingEnabled() {
        return isFlagSet("isPhoneBindingEnabled");
    }

    /** Whether the basic tier's feature list offers OCR; off until the account's preferences say so. */
    public boolean isBasicOcrAvailable() {
        return isFlagSet("isBasicOcrAvailable");
    }

    /** Whether account changes wait to be sent to the service; off until the account's preferences say so. */
    public boolean hasPendingChanges() {
        return isFlagSet("hasPendingChanges");
    }

    /** Whether the shortcut list keeps personal and business rows together; off until the account's preferences say so. */
    public boolean ignoresBusinessSplit() {
        return isFlagSet("ignoresBusinessSplit");
    }

    /** Whether saved-search shortcuts open with the linked search filter; off until the account's preferences say so. */
    public boolean usesAlternateSearchFilter() {
        return isFlagSet("usesAlternateSearchFilter");
    }

    /** Whether upsells are hidden from this account; off until the account's preferences say so. */
    public boolean isUpsellDisabled() {
        return isFlagSet("isUpsellDisabled");
    }

    /** The account feature flag that AccountFeatures.hasAccountFlag reads; off until the account's preferences say so. */
    public boolean hasAccountFlag() {
        return isFlagSet("hasAccountFlag");
    }

    /** Forgets what was synced into a database that was replaced (after corruption), so the next sync starts over. */
    public void clearCachedState() {
        setLastSyncTime(0L);
    }

    /** Records a notebook guid changed locally, in the account's preferences ("dirtyGuids"). */
    public void markGuidDirty(String guid) {
        java.util.Set<String> guids = new java.util.HashSet<>(getAccount().getPreferences()
                .getStringSet("dirtyGuids", java.util.Collections.<String>emptySet()));
        guids.add(guid);
        getAccount().getPreferences().edit().putStringSet("dirtyGuids", guids).apply();
    }

    public abstract void setAuthFailureMsg(String msg);

    public abstract boolean getBootstrapNotebookSharingEnabled();

    public abstract void setSearchIndexing(boolean indexing);

    /** The Google account that the Drive picker connects with; null until one is chosen. */
    public String getGoogleAccountName() {
        return getAccount().getPreferences().getString("googleAccountName", null);
    }

    /** Stores the Google account for the Drive picker; null forgets it. */
    public void setGoogleAccountName(String name) {
        getAccount().getPreferences().edit().putString("googleAccountName", name).apply();
    }

    /** The guid of the co-space notebook, whose note-list group is shown under the co-space name; empty until the account's preferences hold one. */
    public String getCoSpaceNotebookGuid() {
        return getAccount().getPreferences().getString("coSpaceNotebookGuid", "");
    }

    /** The account's photo URL (empty when it has none), again each time it changes. */
    public io.reactivex.Observable<String> observeAvatarUrl() {
        return io.reactivex.Observable.create(emitter -> {
            SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
                if ("photo_url".equals(key)) {
                    String url = getPhotoUrl();
                    emitter.onNext(url == null ? "" : url);
                }
            };
            registerListener(listener);
            emitter.setCancellable(() -> removeListener(listener));
            String url = getPhotoUrl();
            emitter.onNext(url == null ? "" : url);
        });
    }

    /** The extend parameter sent with purchase-service requests; off until the account's preferences say so. */
    public boolean getExtendParam() {
        return isFlagSet("extendParam");
    }

    /** Whether this account is a paying (VIP) member: the billing stand-in's unpaid answer. */
    public boolean isVip() {
        return false;
    }

    /** Whether the Pro tier can be bought: the billing stand-in's answer, not eligible. */
    public boolean isProTierAvailable() {
        return false;
    }

    /** The store that bills the subscription: the billing stand-in's answer, none. */
    @Nullable
    public String getBillingOperator() {
        return null;
    }

    /** Whether the account may buy an upgrade now: the billing stand-in's answer, not eligible. */
    public boolean isPurchaseEligible() {
        return false;
    }

    /** Whether sensitive actions first ask for a verified identity (else email confirmation); off until the account's preferences say so. */
    public boolean isIdentityVerificationEnabled() {
        return isFlagSet("isIdentityVerificationEnabled");
    }

    /** When the user last chose the default business notebook (ms). */
    public void setDefaultBusinessNotebookTime(long time) {
        getAccount().getPreferences().edit().putLong("DEFAULT_BUSINESS_NOTEBOOK_TIME", time).apply();
    }

    /** Whether the account may delete itself in the app: a user of the service, known to it by a user name. */
    public boolean isEvernoteUser() {
        return getUsername() != null && !getUsername().isEmpty();
    }

    /** Most stacks a business account may hold, kept in the account's preferences like the other limits; unlimited when unset. */
    public int getStackLimit() {
        return getAccount().getPreferences().getInt("stackLimit", Integer.MAX_VALUE);
    }

    /** The session token kept in the account's preferences, or null when none was stored. */
    @Nullable
    public String getSessionToken() {
        return getAccount().getPreferences().getString("sessionToken", null);
    }

    /** The auth token this account held before the current one, or null when none was stored. */
    @Nullable
    public String getPreviousAuthToken() {
        return getAccount().getPreferences().getString("previousAuthToken", null);
    }
}
