/*
 * Provides one shared placeholder object that satisfies the AccountInfo2 contract without storing
 * or reading any account data. Nearly every method logs the same warning through LOG and then
 * returns a fixed default: false for booleans, 0 or a sentinel such as -1 or a MAX_VALUE for
 * numbers, and null, an empty string or a constant for text. A handful of methods answer without
 * logging. Setters, lifecycle hooks and listener calls discard their arguments, so nothing written
 * can be read back. The only instance state declared here is the SyncStatus built once in the
 * private constructor, which getHelper and getSyncStatus both return, and callers reach the object
 * through INSTANCE.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.BusinessRole;
import app.account.PhoneNumbers;
import app.account.ServiceLevel;
import app.account.User;
import app.auth2.LoginInfo;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.SyncStatus;
import logging.Logger2;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of an account info that does not actually do anything
 */
final class NoOpAccountInfo extends AccountInfo2 {
    /**
     * The single shared instance; the private constructor prevents any other from being made.
     * Static fields initialize in source order, so this line runs the constructor while LOG below
     * is still null. Nothing reached from the constructor may call one of this class's logging
     * overrides, or it would dereference a null logger.
     */
    public static final NoOpAccountInfo INSTANCE = new NoOpAccountInfo();

    /**
     * Shared by every logging stub. Its tag is the simple class name, so all warnings from this
     * placeholder appear under one tag. It is assigned only after INSTANCE has been constructed;
     * see the note on INSTANCE.
     */
    private static final Logger2 LOG = new Logger2(NoOpAccountInfo.class.getSimpleName(), null);

    /**
     * Created once and never replaced, because setSyncStatus ignores its argument. For the life of
     * the process, getHelper and getSyncStatus hand out this same object.
     */
    private final SyncStatus helper;

    /**
     * Private, so INSTANCE stays the only object of this class. The account must be set before
     * helper is built, because helper takes getAccount() as its first argument; reversing the two
     * steps would build helper from the account value as it was before setAccount ran.
     */
    private NoOpAccountInfo() {
        super(0);
        setAccount(NoOpAccount.INSTANCE);
        // The remaining constructor arguments are fixed literals, so every caller of getSyncStatus
        // starts from the same status values. No method here changes them later.
        helper = new SyncStatus(getAccount(), -1, 2, false, null, null);
    }

    /**
     * Protected write hook. The key and the commit flag are dropped, so a later read of the same
     * key still returns that getter's fixed default.
     */
    protected void setInternal(String key, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public int getCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null, unlike getLabel and getEmail, which return an empty string. A caller that
     * calls a method on the result, such as getName().trim(), must check for null first.
     */
    public String getName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setSetting(String setting, int value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setFlag(boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setTimestamp(long value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setOptions(boolean commit, boolean sync) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns an empty string rather than null, so callers can display or measure it directly:
     * getLabel().length() is 0.
     */
    public String getLabel() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    public long getSize() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isActive() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setActive(boolean active) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setVisible(boolean commit, boolean sync) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setValue(String key, boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns null for every versionCode, including one just passed to setGcmIdForVersion, because
     * that setter stores nothing.
     */
    @Override
    public String getGcmIdForVersion(int versionCode) {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getGcmRegIdSent() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns -1 rather than the 0 that getLastSyncTime returns, so a test for a negative value
     * tells this result apart. setLastEmailConfirm drops its time, so this stays -1 for good.
     */
    @Override
    public long getLastEmailConfirm() {
        LOG.warn("Called on no-op account info", null);
        return -1;
    }

    /**
     * Reports false for any user, null included, without reading it; the commit flag has no
     * effect.
     */
    @Override
    public boolean syncEmailConfirm(User user, boolean commit) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getUserLinkedNotebookMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns -1L while getUploaded returns 0L and getUploadLimit returns 0. A caller that
     * computes a usage ratio from these numbers must guard the zero limit, because long division
     * by 0 throws ArithmeticException.
     */
    @Override
    public long getCurrentStorageUsed() {
        LOG.warn("Called on no-op account info", null);
        return -1L;
    }

    /**
     * Returns 0 for the id; no lookup happens, so the value is the same before and after any
     * setter call.
     */
    @Override
    public int getBizVaultUserId() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Stays false even right after setOneClickSetPasswordUrl, because that setter keeps nothing.
     */
    @Override
    public boolean hasOneClickSetPasswordUrl() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setOneClickSetPasswordUrl(String url) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAccountCreatedDate(long accountCreatedDate, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Listeners are never stored, so removing one is a no-op and any listener passed to
        // registerListener is never notified.
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns 0, matching the other numeric getters of this placeholder, so a sum over several of
     * them is also 0.
     */
    public long getTotal() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0 for any key, null included, because the key is never looked up.
     */
    public long getLongValue(String key) {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isSynced() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setMode(int mode) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setEnabledFlags(boolean isEnabled, boolean overwrite) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The level passed in is dropped. getServiceLevel keeps answering BASIC whatever value is
     * passed and whatever the commit flag says.
     */
    @Override
    public void setServiceLevel(ServiceLevel value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns null, like getSecret and getAuthToken. Callers that build request headers from these
     * values must handle null.
     */
    public String getToken() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public String getSecret() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false even after setLoggedIn(true), because that setter only logs.
     */
    @Override
    public boolean isLoggedIn() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setIndex(int index, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setReady(boolean commit, boolean sync) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setHost(String value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns 0 with no state behind it, so the result never changes between calls.
     */
    public int getStatus() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public long getId() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean canSync() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setName(String name, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSyncing(boolean syncing, boolean clear) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setPremium(boolean isPremium) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns an empty string, and setEmail discards its input, so the pair never round-trips:
     * setEmail(x, true) followed by getEmail() still gives an empty string.
     */
    @Override
    public String getEmail() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    public long getExpiry() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremium() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns false, as isPremium does, so a caller combining the two, such as isPremium() ||
     * hasBeenPremium(), also gets false.
     */
    @Override
    public boolean hasBeenPremium() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEmail(String email, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setPending(boolean commit, boolean sync) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setRetry(boolean retry) {
        LOG.warn("Called on no-op account info", null);
    }

    @NonNull
    public String getCardAgainUrl() {
        LOG.warn("Called on no-op account info", null);
        return "https://cscan.evernote.com/cardagain";
    }

    public String getUserAgent() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false for any task. addTask and addMaintenanceTask keep nothing, so a task added a
     * moment earlier still reports as not running.
     */
    public boolean isTaskRunning(@NonNull final MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setQuota(long amount) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setDirty(boolean dirty) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setCache(String cache, boolean sync) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns null rather than a generated identifier, so each call gives the same null and no id
     * is ever created.
     */
    public String getDeviceId() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public int getVersion() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isOffline() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessRole(BusinessRole businessRole) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setBackup(boolean backup) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setDebug(boolean debug) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getNickname() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null, not an empty SharedPreferences. Callers that read or edit through it must
     * check for null first; getInfoPairs, by contrast, returns a non-null empty list.
     */
    public SharedPreferences getPreferences() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isLocked() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setLocale(String locale) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setNotify(boolean notify) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setMigrating(boolean migrating, boolean sync) {
        LOG.warn("Called on no-op account info", null);
    }

    public int getPriority() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public String getRegion() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false, so code that runs first-launch work only when this is true skips it for the
     * placeholder.
     */
    public boolean isFirstRun() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setLastSync(long timestamp) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setRefreshing(boolean active, boolean silent) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setUploading(boolean active, boolean syncEnabled) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getAvatar() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0, and setLastPurchaseCompleted drops its time, so the value stays 0 after a
     * purchase is recorded.
     */
    @Override
    public long getLastPurchaseCompleted() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumRecurring() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns false for every sku, null included, since nothing is compared.
     */
    @Override
    public boolean matchesUserServiceLevel(String sku) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isTspSetupStarted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAddedShortcut() {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns 0; setAccountCreatedDate stores nothing, so the pair never round-trips.
     */
    @Override
    public long getAccountCreatedDate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isEnabledFeature() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setTheme(String theme, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSortOrder(int order, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setLimit(long limit, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getHost() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public long getModified() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isMigrated() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setCode(int code) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setRegistration(String registration) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setWindow(long window, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getSessionId() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public long getDuration() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isReadOnly() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setSessionKey(String key) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setAlias(String alias, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setAuthKey(String key, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getPath() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null, while getServiceLevel and getBasicAccountType return BASIC. A switch on this
     * result throws NullPointerException unless the caller checks for null.
     */
    public ServiceLevel getAccountType() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isAllowed() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setAllowed(boolean allowed) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setTag(String tag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Leaves helper untouched, so the status passed in is not what getSyncStatus returns next.
     */
    @Override
    public void setSyncStatus(@NonNull final SyncStatus status) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getTitle() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Collections.emptyList() is immutable. Iterating the result does nothing, but calling add on
     * it throws UnsupportedOperationException, so callers that want to append must copy it first.
     */
    @Override
    public List<Pair<String, String>> getInfoPairs() {
        LOG.warn("Called on no-op account info", null);
        return Collections.emptyList();
    }

    public boolean isVerified() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setVerified(boolean commit, boolean sync) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setCount(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    public void clearCache() {
        LOG.warn("Called on no-op account info", null);
    }

    public long getMaxSize() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public long getMinSize() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isSharing() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setSharing(boolean sharing, boolean view) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setDelay(long value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Nothing is held, so there is no state to reset; calling this before or after any setter
     * makes no difference.
     */
    public void resetState() {
        LOG.warn("Called on no-op account info", null);
    }

    public long getBytes() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public String getUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public void setCompressed(boolean compressed, boolean cache) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setRetries(int value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setEncrypted(boolean encrypted, boolean reset) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getSignature() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @NonNull
    public ServiceLevel getBasicAccountType() {
        LOG.warn("Called on no-op account info", null);
        // Returns BASIC rather than null so the @NonNull contract holds. Callers still receive
        // null from getAccountType.
        return ServiceLevel.BASIC;
    }

    public boolean isValidKey(String key) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setEnabled(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setRate(long limit, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setLevel(int level) {
        LOG.warn("Called on no-op account info", null);
    }

    public long getOffset() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public int getPageSize() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isEmpty() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setDomain(String domain, boolean write) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setMaxAge(long age) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setMinAge(long age, boolean write) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getRealm() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public String getSalt() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isTrusted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setRealm(String realm) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSpan(long span, boolean flush) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setTimeout(long value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns null for any index, including a negative or huge one, because no array or list is
     * indexed, so no IndexOutOfBoundsException can occur.
     */
    public String getStringAt(int index) {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public String getHash() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isExpired() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setHashed(String value, boolean channel) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setPrefix(String prefix) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setGroup(int group) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getKey() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public long getGeneration() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isPaid() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setTier(int tier, boolean forever) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSuffix(String suffix) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setWeight(int weight, boolean verify) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getServer() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isWorking() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setServer(String alias, boolean preset) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setProxy(String range, boolean validate) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setBatch(long batch) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getLocation() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public long getStart() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isCompleted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setTarget(String target) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setWindowSize(long windowSize, boolean overwrite) {
        LOG.warn("Called on no-op account info", null);
    }

    public void clearData() {
        LOG.warn("Called on no-op account info", null);
    }

    public boolean isSafe() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public long getEnd() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public void setSilent(boolean silent, boolean clear) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSource(String source) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setOwner(String owner, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setCap(int cap, boolean ignore) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getBucket() {
        LOG.warn("Called on np-op account info", null);
        return null;
    }

    public String getDomainName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isRegistered() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setNote(String domain) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setInterval(long interval, boolean unique) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setPolicy(String label, boolean log) {
        LOG.warn("Called on no-op account info", null);
    }

    public boolean isReady() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isSyncEnabled() {
        LOG.warn("Called on np-op account info", null);
        return false;
    }

    @NonNull
    public SyncStatus getHelper() {
        LOG.warn("Called on no-op account info", null);
        return helper;
    }

    public boolean isSignedIn() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setLabel(String label, boolean replace) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setDepth(int depth, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setLoading(boolean loading) {
        LOG.warn("Called on no-op account info", null);
    }

    public boolean isConnected() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public int getErrorCode() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public long getLastUpdate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isSecure() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setLastUpdate(long update) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setRemote(boolean remote, boolean compact) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setUri(String uri, boolean valid) {
        LOG.warn("Called on no-op account info", null);
    }

    public boolean isBusy() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public String getMessage() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public long getNextRun() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isStale() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setNextRun(long next) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setQueueLimit(long value, boolean validate) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setQueueSize(int value, boolean validate) {
        LOG.warn("Called on no-op account info", null);
    }

    public boolean isQueued() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public long getRetryAt() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public long getStartTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isLinked() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setLinked(boolean linked) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setRestricted(boolean restricted, boolean append) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setLimitValue(int limit, boolean enable) {
        LOG.warn("Called on no-op account info", null);
    }

    public boolean isAvailable() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public long getCursor() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public int getAttempts() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isReadable() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setCursorKey(String cursor) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setBlob(String blob) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setRange(int range, boolean granted) {
        LOG.warn("Called on no-op account info", null);
    }

    public boolean isOpen() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public long getLength() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public String getLocale() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false for any flag bit, since getFlags returns 0 and no setter changes it.
     */
    public boolean hasFlag(int flag) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setPrimary(String primary, boolean notify) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSecondary(String secondary, boolean notify) {
        LOG.warn("Called on no-op account info", null);
    }

    public boolean isInitialized() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Declares throws Exception but never throws. Callers must still catch or declare the checked
     * exception, because the signature requires it.
     */
    public long getAge() throws Exception {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public String getTimezone() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isMigratable() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setStamp(long predicate) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setKind(int kind) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setCategory(String category) {
        LOG.warn("Called on no-op account info", null);
    }

    public boolean isStarred() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public String getBody() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isHidden() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setHidden(boolean isHidden) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setDeadline(long timeout) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setBuffer(int value, boolean write) {
        LOG.warn("Called on no-op account info", null);
    }

    protected void attach(Context context) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getDisplayName() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    public int getSequence() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public void setCollapsed(boolean collapsed, boolean sync) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSubtitle(String subtitle) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setAnimated(boolean animated) {
        LOG.warn("Called on no-op account info", null);
    }

    public void onReset() {
        LOG.warn("Called on no-op account info", null);
    }

    public long getDelta() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isQuiet() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns false for any user and premium flag, without reading either argument.
     */
    public boolean authorizeUser(User user, boolean premium) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setAmount(String type, long amount) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setPaused(boolean paused, boolean deflect) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The task is not queued, so removeTask on it later has nothing to remove and isTaskRunning
     * keeps returning false.
     */
    public void addTask(@NonNull final MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns null, so code that reads fields from the login info must check for null first.
     */
    @Override
    public LoginInfo getLoginInfo() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public int getProgressCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isSuspended() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setForced(boolean forced, boolean unique) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSpeed(long speed) {
        LOG.warn("Called on no-op account info", null);
    }

    public void refresh() {
        LOG.warn("Called on no-op account info", null);
    }

    @NonNull
    public String getEvernoteUrl() {
        LOG.warn("Called on no-op account info", null);
        return "https://evernote.com";
    }

    public String getRedirect() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isMuted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setRedirect(String index, boolean revert) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setMarker(long version, boolean listed) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setAnchor(long anchor, boolean sync) {
        LOG.warn("Called on no-op account info", null);
    }

    public void flush() {
        LOG.warn("Called on no-op account info", null);
    }

    public String getQuery() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public int getFailures() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isFrozen() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setQuery(String query) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setScope(String scope, boolean shared) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setCapacity(int capacity, boolean cache) {
        LOG.warn("Called on no-op account info", null);
    }

    public boolean isExtended() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public String getFolder() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public long getStamp() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isPinned() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * All eleven int arguments are ignored and none is checked, so out-of-range values such as a
     * negative port are accepted without error; only the warning records the call.
     */
    public void setConfig(int port, int select, int read, int write, int write_bytes, int write_bf, int write_buf, int read_bytes, int read_bf, int read_buf, int cache) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSlot(int slot) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setLine(String description) {
        LOG.warn("Called on no-op account info", null);
    }

    public long getHeartbeat() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public String getCookie() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isRefreshable() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setRetained(boolean log, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSize(int size, boolean crop) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSearchKey(String domain, boolean cache) {
        LOG.warn("Called on no-op account info", null);
    }

    public long getUpdated() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public ServiceLevel getServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        // getServiceLevel never returns null (AccountInfo2): the signed-out placeholder is BASIC.
        return ServiceLevel.BASIC;
    }

    public String getVersionName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public boolean isAllowedHost(String host) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Removing a task that was never added does not throw, because there is no collection to
     * search.
     */
    public void removeTask(@NonNull final MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setCallback(String key, boolean set) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSecretKey(String key) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getPassword() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public long getFileSize() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public String getBackupName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public void onStart() {
        LOG.warn("Called on no-op account info", null);
    }

    public void setLabelAt(String group, int index) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setLimitBytes(long limitBytes) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setFilter(String filter, boolean overwrite) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getIdentity() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public String getPathPrefix() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @NonNull
    public String getDefaultName() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    /**
     * The listener is not kept. Registering and removing in either order leaves this object
     * holding no reference to it.
     */
    @Override
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setIdentifier(String id) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setStep(int step, boolean stepped) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setFormat(String format, boolean strict) {
        LOG.warn("Called on no-op account info", null);
    }

    public int getFlags() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public int getNumber(String identifier) {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public String getLanguage() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The array is neither copied nor kept, so the caller may reuse or change it after the call.
     */
    public void setBytes(byte[] bytes) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setData(String data) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setRoute(String route, boolean rule) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getEndpoint() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public int getCounter() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public String getContext() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public void setDelayed(long value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setPersisted(boolean persisted, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setBounds(long lowerBound, long upperBound) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setCeiling(long max) {
        LOG.warn("Called on no-op account info", null);
    }

    public int getRank() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public int getPosition() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public String getBaseUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public void setBase(String base) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSeparator(String separator) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setSpanRange(long start, long end, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setTail(String tail) {
        LOG.warn("Called on no-op account info", null);
    }

    public String getSubject() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public int getScore() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public String getFragment() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public void setParam(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setVerbose(boolean master) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setTtl(long value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setQueryKey(String key, boolean retain) {
        LOG.warn("Called on no-op account info", null);
    }

    public int getRevision() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public int getBatchSize() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isEditable() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setOrigin(String uuid, boolean ignore) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setAutoSave(boolean nofile, boolean allowed) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setTierLevel(ServiceLevel tier, boolean update) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setHeader(String content, boolean encoded) {
        LOG.warn("Called on no-op account info", null);
    }

    @Nullable
    public String getNote() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    public int getMaxRetries() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isAutoSync() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setMaxCount(int max, boolean initialize) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setNamespace(String namespace) {
        LOG.warn("Called on np-op account info", null);
    }

    public void setPattern(String pattern, boolean complete) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns an empty string, so a path built as getPrefix() + name comes out as name alone.
     */
    @NonNull
    public String getPrefix() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    public int getBatchLimit() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public boolean isTemporary() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    public void setMaxWidth(int value, boolean landscape) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setStrict(boolean strict) {
        LOG.warn("Called on np-op account info", null);
    }

    public void setThreshold(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setDescription(String description, boolean valid) {
        LOG.warn("Called on no-op account info", null);
    }

    public long getNow() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    public int getYear() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Unlike the fixed-answer stubs, this one still logs but delegates to the BootstrapManager
     * singleton. Its result follows whatever profile that manager reports at the moment of the
     * call, rather than a constant.
     */
    public boolean isChinaOrRegistered() {
        LOG.warn("Called on no-op account info", null);
        return BootstrapManager.getInstance().isChinaProfile();
    }

    public void setRoot(boolean root) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * A call with no tags, or with a null array, behaves the same, because the varargs array is
     * never touched.
     */
    public void setTags(String... tags) {
        LOG.warn("Called on no-op account info", null);
    }

    public void setForcedSync(boolean forcedSync, boolean writeOut) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Answers without logging, as do the few methods that follow, so calls to them leave no
     * warning in the log.
     */
    public boolean isDefault() {
        return false;
    }

    /**
     * Returns a new zero-length array on each call, so two results are never the same object (==
     * is false), though both have length 0.
     */
    public byte[] getEmptyBytes() {
        return new byte[0];
    }

    /**
     * Drops the phone numbers silently; no warning is logged, unlike the other setters.
     */
    public void setPhoneNumbers(final PhoneNumbers phoneNumbers) {
        // no-op
    }

    /**
     * Returns true, the only fixed boolean answer here that is not false. Code that gates on it
     * goes ahead even for this placeholder.
     */
    public boolean isSupported() {
        return true;
    }

    public String getFallbackUrl() {
        return null;
    }

    @Override
    public boolean canPurchasePremium() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean canPurchasePro() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean canUpgrade() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns null, and setAuthToken ignores its value, so a token set a moment earlier is not
     * returned.
     */
    @Override
    public String getAuthToken() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getBootstrapProfileName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0 for the port, while getBootstrapServerUrl returns null. A caller that formats host
     * and port together must handle both.
     */
    @Override
    public int getBootstrapServerPort() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getBootstrapServerUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getBusinessDefaultNotebookGuid() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getBusinessId() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getBusinessName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getBusinessNoteStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns BusinessRole.NORMAL converted with getValue() rather than a literal 0, so this int
     * is equal to NORMAL's own value and maps back to that constant.
     */
    @Override
    public int getBusinessRole() {
        LOG.warn("Called on no-op account info", null);
        return BusinessRole.NORMAL.getValue();
    }

    @Override
    public long getBusinessUploadedSize() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getCollapsedStacks() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getDefaultNotebookGuid() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getDisplayUsername() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getFullName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null rather than an empty array. setGcmSharedSecret discards its bytes, so no secret
     * ever comes back from here.
     */
    @Override
    public byte[] getGcmSharedSecret() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLastSyncTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLoginDate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getMarketingUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getMessageStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getNoteCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getNoteStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getNotebookCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getPhoneNumber() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getPhotoLastUpdated() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getPhotoUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getPremiumExpiration() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null, while getServiceLevel returns BASIC, so comparing the previous level with the
     * current one requires a null check.
     */
    @Override
    public ServiceLevel getPreviousServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getRegistrationTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns an empty string where most URL getters here return null. Java string concatenation
     * turns null into the text "null", so getServiceUrl() + path gives just the path, while a null
     * getter used the same way would give "null" followed by the path.
     */
    @Override
    public String getServiceUrl() {
        LOG.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public String getShardId() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getSupportUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getSyncState() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns the shared helper rather than null, so sync-status callers can dereference it and
     * get the values fixed in the constructor.
     */
    @Override
    public SyncStatus getSyncStatus() {
        LOG.warn("Called on no-op account info", null);
        return helper;
    }

    /**
     * Returns 0, as fetchUploadAllowance does, so callers comparing the stored limit with the
     * fetched allowance see them agree.
     */
    @Override
    public long getUploadLimit() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getUploadLimitEnd() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getUserId() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getUserStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getUsername() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getWebPrefixUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getWebSocketUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getWorkspaceDashboardUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasBusiness() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Lifecycle hook. The Context is not stored, so this object keeps no reference to any
     * component passed in.
     */
    @Override
    protected void initialize(Context context) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Makes no request and returns 0 at once, so callers that wait on this result do not block.
     */
    @Override
    public long fetchUploadAllowance() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Lifecycle hook mirroring initialize. Nothing was created, so there is nothing to release,
     * and calling it more than once does nothing more.
     */
    @Override
    protected void clean(Context context) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns false even though getServiceLevel reports BASIC. A caller that checks isBasic() and
     * one that compares getServiceLevel() with BASIC get different answers for this object.
     */
    @Override
    public boolean isBasic() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isBob() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isBusinessLinked() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isBusinessUser() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isChinaAccount() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isDbCreated() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isDesktopUpsellCheckActive() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isDesktopUpsellCheckDone() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isEmailVerified() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isExistingUser() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagSet(String key) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns false for every task. markMaintenanceTaskDone records nothing, so calling
     * markMaintenanceTaskDone(t) and then isMaintenanceTaskDone(t) still gives false, and work
     * guarded by this check keeps looking undone.
     */
    @Override
    public boolean isMaintenanceTaskDone(@NonNull MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isMarketingEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Answers without the usual warning, as do the mind-map, transcribe, isInfoStale and
     * premiumLabel overrides below.
     */
    @Override
    public boolean isMindMapWhitelisted() {
        return false;
    }

    @Override
    public boolean isMindMapEnabled() {
        return false;
    }

    @Override
    public boolean isTranscribeAvailable() {
        return false;
    }

    @Override
    public boolean isTranscribeDisabled() {
        return false;
    }

    @Override
    public boolean isInfoStale() {
        return false;
    }

    /**
     * Returns an empty string without logging, so a label built from it shows nothing rather than
     * "null".
     */
    @Override
    public String premiumLabel() {
        return "";
    }

    @Override
    public boolean isPayingUser() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPlus() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isRestricted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isHomeExploreItemEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isSearchIndexed() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isSearchIndexingInProgress() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isTspSetupPending() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns false, as isLoggedIn does, so callers that require a valid account take their
     * invalid-account path.
     */
    @Override
    public boolean isValid() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void markMaintenanceTaskDone(@NonNull MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAuthToken(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    protected void setBooleanValue(String key, boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapProfileName(String profileName, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBusinessId(int value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBusinessName(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCollapsedStacks(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * All eleven counts are dropped. getNoteCount, getNotebookCount and getLinkedNotebooksCount
     * keep returning 0, and getCountsInt keeps returning -1.
     */
    @Override
    public void setCounts(int notes, int businessNotes, int places, int tags, int linkedTags, int notebooks, int linkedNotebooks, int skitches, int snotes, int shortcuts, int qmemoNotes) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDbCreated(boolean created) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDefaultNotebookGuid(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDesktopUpsellCheckActive(boolean value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDesktopUpsellCheckDone(boolean value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setEmailVerified(boolean value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGcmSharedSecret(byte[] secret) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastSyncError(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastSyncTime(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The value is dropped, so isLoggedIn stays false after setLoggedIn(true).
     */
    @Override
    public void setLoggedIn(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMessageStoreUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteStoreUrl(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPhotoLastUpdated(long photoLastUpdated, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPhotoUrl(String photoUrl, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumExpiration(long value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPreviousServiceLevel(ServiceLevel serviceLevel, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPrivilege(int privilege, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSearchIndexed(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShardId(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSyncState(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploadLimit(long value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploaded(long uploaded) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserId(int value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserStoreUrl(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUsername(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWebPrefixUrl(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWorkspaceDashboardUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void addMaintenanceTask(@NonNull MaintenanceTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getUtilityUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getCommunicationEngineUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getUserWebSocketUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * This two-argument overload ignores its arguments just as the one-argument setNoteStoreUrl
     * does, so neither changes getNoteStoreUrl, which stays null.
     */
    @Override
    public void setNoteStoreUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWebPrefixUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserStoreUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUtilityUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserWebSocketUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCommunicationEngineUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUsername(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Nothing is buffered, so there is nothing to write. The commit and force flags that other
     * setters take have no effect for the same reason.
     */
    @Override
    public void persist() {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The url and port are dropped together, so getBootstrapServerUrl stays null and
     * getBootstrapServerPort stays 0.
     */
    @Override
    public void setBootstrapServer(String url, int port, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapServiceHost(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapWebUiUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapMarketingUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapSupportUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapCardscanUrl(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapFacebookEnabled(boolean value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapTwitterEnabled(boolean value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapNoteSharingEnabled(boolean value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapNotebookSharingEnabled(boolean value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isEmailDigestEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isSsoRequired() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean canShareNotebooks() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBootstrapGiftSubscriptionsEnabled(boolean value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapSponsoredAccountsEnabled(boolean value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapProfileUpdateVersion(int value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns 0, and setBootstrapProfileUpdateVersion ignores its value, so a version stored a
     * moment earlier does not come back.
     */
    @Override
    public int getBootstrapProfileUpdateVersion() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBootstrapNoteSharingEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAccountEmailDomain(String value, boolean force) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getAccountEmailDomain() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Like persist, there are no pending edits to commit, so calling it before or after any setter
     * makes no difference.
     */
    @Override
    public void commitPrefs() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getLastDbFilePath() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setLastDbFilePath(String dbFilePath, boolean logging) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns -1 for any key, while the dedicated counters such as getNoteCount and
     * getNotebookCount return 0. A caller that reads -1 as unknown and 0 as empty gets both
     * answers from this object.
     */
    @Override
    public int getCountsInt(String key) {
        LOG.warn("Called on no-op account info", null);
        return -1;
    }

    @Override
    public int getLinkedNotebooksCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns Long.MAX_VALUE, so a size check always passes: for a 25,000,000-byte note, size >
     * getNoteSizeMax() is false, and no long can exceed it. Adding any positive number to this
     * value overflows to a negative one.
     */
    @Override
    public long getNoteSizeMax() {
        LOG.warn("Called on no-op account info", null);
        return Long.MAX_VALUE;
    }

    /**
     * Same ceiling as getNoteSizeMax, so a resource of any size passes a check against it.
     */
    @Override
    public long getResourceSizeMax() {
        LOG.warn("Called on no-op account info", null);
        return Long.MAX_VALUE;
    }

    @Override
    public void setLastEmailConfirm(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastPurchaseCompleted(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsLastUpdated(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBusinessSsoNeeded(boolean needed) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUsnChange(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGcmIdForVersion(String regId, int versionCode) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGcmRegIdSent(String regId) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getUploaded() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public String getUtilityApiUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getCommerceService() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false for every id, including getBusinessId()'s own 0, so
     * isUserBusinessId(getBusinessId()) is false.
     */
    @Override
    public boolean isUserBusinessId(int businessId) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isBusinessSsoDone() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessEnableSsoDone(boolean done) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUserObjectSyncTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean hasWorkChats() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setHasWorkChatsWith(boolean value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns false, matching isPremium and isPlus, so no premium-or-higher path opens for this
     * placeholder.
     */
    @Override
    public boolean isPremiumOrHigher() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getAuthFailureMsg() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getUserDevicesUsed() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns Integer.MAX_VALUE against getUserDevicesUsed() of 0, so used < limit always holds
     * and a device-limit check never trips. limit - used is 2147483647, and limit + 1 would
     * overflow to Integer.MIN_VALUE.
     */
    @Override
    public int getUserAdvertisedDeviceLimit() {
        LOG.warn("Called on no-op account info", null);
        return Integer.MAX_VALUE;
    }

    @Override
    public void setAuthFailureMsg(String msg) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean getBootstrapNotebookSharingEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Ignored like setSearchIndexed, so isSearchIndexingInProgress and isSearchIndexed both stay
     * false whatever value is passed.
     */
    @Override
    public void setSearchIndexing(boolean indexing) {
        LOG.warn("Called on no-op account info", null);
    }
}
