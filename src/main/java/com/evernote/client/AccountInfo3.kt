/*
 * Keeps one signed-in user's account data in Android SharedPreferences: identity, service level
 * and purchase flags, service URLs, limits, counts, sync state and assorted UI flags. The
 * constructor opens a main file named after the user id and five side files named from type. It
 * moves keys out of the main file into the side files once, stamps a login date, and registers
 * itself as change listener on all six. Reads go straight to the files; most main-file writes go
 * through one shared editor, so values staged by setters called with commit false stay pending
 * until a later apply on that editor, while other setters apply a fresh editor at once. Change
 * callbacks from any file are forwarded to listeners added through registerListener, and clean
 * wipes the files, the database and the user directory.
 */
package com.evernote.client

import app.account.BusinessRole
import app.account.PhoneNumbers
import app.account.PremiumStatus
import app.account.ServiceLevel
import app.account.User
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Pair
import androidx.annotation.WorkerThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.auth2.LoginInfo
import app.breadcrumb.BreadcrumbLog
import app.crypto.Base64Codec
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.billing.InternalSKUs
import com.evernote.client.tracker.Tracker2
import com.evernote.messages.EvernoteGCM
import com.evernote.provider.ProviderCacheUtils
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.SyncStatus
import com.evernote.util.AuthCookies
import com.evernote.util.CollectionUtil
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils
import com.evernote.util.Global2
import com.evernote.util.TimeUtils
import com.obnevio.oldEverTask.R
import app.ui.EnumConverter
import logging.Logger2
import account3.ServicePlan
import com.evernote.provider.DataQueries
import query.Converter
import java.io.UnsupportedEncodingException
import java.util.Date

/**
 * Per-account store over six preference files: prefs holds most values, and syncStatePrefs,
 * commonSyncPrefs, upsellPrefs, countsPrefs and uiSettingsPrefs each hold one group. It listens to
 * all six so that a change in any file reaches the listeners kept in listeners. The userId must be
 * positive, or the constructor throws IllegalArgumentException before any file is opened.
 */
class AccountInfo3(context: Context, userId: Int) : AccountInfo2(userId),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Lazily built from syncStatePrefs by getSyncStatus and replaced by setSyncStatus; while it is
     * null, the next getSyncStatus reads the stored fields.
     */
    private var syncStatus: SyncStatus? = null
    /**
     * In-memory copy of the stored username. getUsername2 fills it on first read, and setUsername2
     * overwrites it at once, even when the write to prefs is only staged.
     */
    private var username: String? = null
    /**
     * Held only in memory and never written to a file; setSearchIndexing changes it and announces
     * the change through onSharedPreferenceChanged.
     */
    private var searchIndexing = false
    /**
     * Extra name/value pairs appended after the fixed entries of getInfoPairs, and so also printed
     * by toString.
     */
    private val extraProps = HashMap<String, String>()
    /**
     * Listeners added by registerListener. Every access is synchronized on the set itself, and
     * onSharedPreferenceChanged calls each listener while holding that lock.
     */
    private val listeners = HashSet<SharedPreferences.OnSharedPreferenceChangeListener>()

    private val prefs: SharedPreferences
    /**
     * One editor shared by most main-file setters. Setters called with commit false only stage a
     * value here. The next apply on this editor, whether from any setter or from commitPrefs,
     * writes every staged value together. Methods that call prefs.edit() use their own editor
     * instead and write only their own change.
     */
    private val prefsEditor: SharedPreferences.Editor
    private val syncStatePrefs: SharedPreferences
    /**
     * Shared editor for syncStatePrefs, used by setSyncStatus, setLastSyncTime, setLastSyncError
     * and setSyncState, each of which applies it right away.
     */
    private val syncStateEditor: SharedPreferences.Editor
    private val commonSyncPrefs: SharedPreferences
    private val upsellPrefs: SharedPreferences
    private val countsPrefs: SharedPreferences
    private val uiSettingsPrefs: SharedPreferences

    init {
        LOG.debug("creating new AccountInfo()::userId:$userId", null)

        // Zero and negative ids are both rejected here, before any preference file is opened.
        if (userId <= 0) {
            throw IllegalArgumentException("user id cannot be 0")
        }

        // The main file is named after the user id, for example 42.pref; the five side files are
        // named by prefFileName instead.
        val fileName = "$userId.pref"
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()

        // The side files are opened before the migration below because the migration copies keys
        // into them.
        syncStatePrefs = context.getSharedPreferences(prefFileName("sync_state"), Context.MODE_PRIVATE)
        syncStateEditor = syncStatePrefs.edit()
        commonSyncPrefs = context.getSharedPreferences(prefFileName("common_sync"),
                Context.MODE_PRIVATE)
        upsellPrefs = context.getSharedPreferences(prefFileName("upsell"),
                Context.MODE_PRIVATE)
        countsPrefs = context.getSharedPreferences(prefFileName("counts"), Context.MODE_PRIVATE)
        uiSettingsPrefs = context.getSharedPreferences(prefFileName("ui_settings"), Context.MODE_PRIVATE)

        // migrate things from old preferences to new
        if (prefs.getInt("PrefVersion", 0) != 1) {
            // A local editor that shadows the field; the migrated keys are removed and PrefVersion
            // is set through it, not through the shared prefsEditor.
            val prefsEditor = prefs.edit()
            val all = prefs.all
            // An empty or missing map means a new file with nothing to move. Only PrefVersion is
            // written, in the else branch, and the loginDate step further down stamps the current
            // time.
            if (all != null && all.size != 0) {
                val syncEditor = syncStatePrefs.edit()
                for (intStringPair in AccountInfo2.syncStatusKeys) {
                    // Each group of keys goes to its own side file. A key is removed from the main
                    // file only when copyPref reports it as present, so absent keys leave both
                    // files untouched. Each side editor is applied after its loop, so that file
                    // receives all of its keys in one write.
                    if (prefs.copyPref(syncEditor, intStringPair)) {
                        prefsEditor.remove(intStringPair.text)
                    }
                }
                syncEditor.apply()
                val upsellEditor = upsellPrefs.edit()
                for (intStringPair in AccountInfo2.desktopUpsellKeys) {
                    if (prefs.copyPref(upsellEditor, intStringPair)) {
                        prefsEditor.remove(intStringPair.text)
                    }
                }
                upsellEditor.apply()
                val countsEditor = countsPrefs.edit()
                for (intStringPair in AccountInfo2.noteCountKeys) {
                    if (prefs.copyPref(countsEditor, intStringPair)) {
                        prefsEditor.remove(intStringPair.text)
                    }
                }
                countsEditor.apply()
                val commonPrefsEditor = commonSyncPrefs.edit()
                for (intStringPair in AccountInfo2.searchKeys) {
                    if (prefs.copyPref(commonPrefsEditor, intStringPair)) {
                        prefsEditor.remove(intStringPair.text)
                    }
                }
                commonPrefsEditor.apply()
                val uiSettingsPrefsEditor = uiSettingsPrefs.edit()
                for (intStringPair in AccountInfo2.homeKeys) {
                    if (prefs.copyPref(uiSettingsPrefsEditor, intStringPair)) {
                        prefsEditor.remove(intStringPair.text)
                    }
                }
                uiSettingsPrefsEditor.apply()
                // Existing files without a login date get the current time as part of the same
                // migration write.
                if (prefs.getLong("loginDate", 0L) == 0L) {
                    prefsEditor.putLong("loginDate", System.currentTimeMillis())
                }
                // Written last, in the same apply as the removals, so the migration runs once per
                // file. Any value other than 1, including the default 0, triggers it again on the
                // next construction.
                prefsEditor.putInt("PrefVersion", 1)
                prefsEditor.apply()
            } else {
                prefsEditor.putInt("PrefVersion", 1).apply()
            }
        }
        // Covers files that already had PrefVersion 1 but no loginDate, and new files from the
        // else branch above. SharedPreferences.apply updates the in-memory values at once, so a
        // loginDate written by the migration is already seen here and not overwritten.
        if (prefs.getLong("loginDate", 0L) == 0L) {
            // default to now
            prefsEditor.apply {
                putLong("loginDate", System.currentTimeMillis())
                apply()
            }
        }

        // Registered on all six files so that changes in any of them pass through
        // onSharedPreferenceChanged. SharedPreferences keeps only weak references to registered
        // listeners, so this object must stay referenced for callbacks to keep coming. clean
        // unregisters all six.
        prefs.registerOnSharedPreferenceChangeListener(this)
        syncStatePrefs.registerOnSharedPreferenceChangeListener(this)
        commonSyncPrefs.registerOnSharedPreferenceChangeListener(this)
        upsellPrefs.registerOnSharedPreferenceChangeListener(this)
        countsPrefs.registerOnSharedPreferenceChangeListener(this)
        uiSettingsPrefs.registerOnSharedPreferenceChangeListener(this)
    }


    /**
     * Copies one key from this file to editor, using the type coded in pair.number: 1 boolean, 2
     * int, 3 long, 4 float, 5 string. For example, a pair with number 3 is read with getLong and
     * written with putLong under the same name. It returns false only when the key is absent; any
     * present key returns true.
     */
    private fun SharedPreferences.copyPref(
        editor: SharedPreferences.Editor,
        pair: AppPreferences.IntStringPair
    ): Boolean {
        // Past this check the key is known to exist, so the defaults in the reads below only
        // satisfy the getter signatures.
        if (!contains(pair.text)) {
            return false
        }
        // kind: 1 boolean, 2 int, 3 long, 4 float, 5 string
        when (pair.number) {
            1 -> {
                editor.putBoolean(pair.text, getBoolean(pair.text, false))
            }
            2 -> {
                editor.putInt(pair.text, getInt(pair.text, 0))
            }
            3 -> {
                editor.putLong(pair.text, getLong(pair.text, 0L))
            }
            4 -> {
                editor.putFloat(pair.text, getFloat(pair.text, 0f))
            }
            5 -> {
                editor.putString(pair.text, getString(pair.text, null))
            }
            else -> {
                // do nothing
            }
        }

        return true
    }

    /**
     * Builds a side-file name from type and a base: with type 7 and base counts, the result is
     * 7_counts.pref.
     */
    private fun prefFileName(base: String): String {
        return "${type}_$base.pref"
    }

    /**
     * Reads an int stored under key and maps it back to a ServiceLevel. Three cases yield BASIC:
     * an empty key, which only logs a warning; a missing key, because the default read is BASIC's
     * own value; and a stored int that ServiceLevel.findByValue does not know. In that last case a
     * warning is logged and a Throwable naming the key is reported through ErrorReporter before
     * BASIC is returned.
     */
    private fun SharedPreferences.getServiceLevelPref(key: String): ServiceLevel {
        if (TextUtils.isEmpty(key)) {
            LOG.warning("getServiceLevelPref - key is empty; returning ServiceLevel.BASIC", null)
            return ServiceLevel.BASIC
        }
        val defaultVal = ServiceLevel.BASIC
        val value = getInt(key, defaultVal.value)
        val result = ServiceLevel.findByValue(value)
        if (result != null) {
            return result
        }
        // log an exception, and return BASIC
        val msg = "getServiceLevelPref - " +
                "for key = $key found null ServiceLevel"
        LOG.warning("getServiceLevelPref - found a null service level; logging exception and returning ServiceLevel.BASIC", null)
        ErrorReporter.reportCrash(Throwable(msg))
        return defaultVal
    }

    /**
     * A null level leaves the stored value as it is; with commit false, the new value only waits
     * in the shared editor.
     */
    override fun setPreviousServiceLevel(serviceLevel: ServiceLevel?, commit: Boolean) {
        if (serviceLevel != null) {
            prefsEditor.putInt("previous_service_level", serviceLevel.value)
        }
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Returns the stored service level from the local preferences for the current user.
     *
     * @return the service level
     */
    override fun getServiceLevel(): ServiceLevel {
        return prefs.getServiceLevelPref("SERVICE_LEVEL")
    }

    /**
     * Returns BASIC rather than null when no previous level was ever stored, since the read goes
     * through getServiceLevelPref.
     */
    override fun getPreviousServiceLevel(): ServiceLevel? {
        return prefs.getServiceLevelPref("previous_service_level")
    }

    /**
     * @return value of `BUSINESS_ROLE` parameter (see [BusinessRole])
     */
    override fun getBusinessRole(): Int {
        // Falls back to NORMAL's value when no role is stored. setBusinessRole only stages the
        // value in the shared editor, so it is read back here only after some later apply.
        return prefs.getInt("BUSINESS_ROLE", BusinessRole.NORMAL.value)
    }

    fun isBusinessIdFour(): Boolean {
        // True only when the stored BUSINESS_ID is exactly 4; see isUserBusinessId for how a
        // stored 0 is handled.
        return isUserBusinessId(4)
    }

    override fun getPremiumExpiration(): Long {
        return prefs.getLong("premium_expiration", 0L)
    }

    fun getPremiumStop(): Long {
        // -1 means no stop date is stored. updatePremiumDatesWith also uses -1 to mean leave the
        // value alone, so -1 itself is never written there.
        return prefs.getLong("premium_stop", -1L)
    }

    fun getPremiumUpgradeMs(): Long {
        return prefs.getLong("PREMIUM_UPGRADE_MS", -1L)
    }

    fun getSubscriptionExpirationDate(): Long {
        return prefs.getLong("SUBSCRIPTION_EXPIRATION_DATE", -1L)
    }

    override fun getLastPurchaseCompleted(): Long {
        return prefs.getLong("last_purchase_completed", 0L)
    }

    override fun canPurchasePremium(): Boolean {
        return prefs.getBoolean("can_purchase_premium", false)
    }

    fun canPurchasePlus(): Boolean {
        return prefs.getBoolean("can_purchase_plus", false)
    }

    override fun canPurchasePro(): Boolean {
        return prefs.getBoolean("can_purchase_pro", false)
    }

    val currentSku: String?
        get() = prefs.getString("current_sku", null)

    override fun isPremiumRecurring(): Boolean {
        return prefs.getBoolean("premium_recurring", false)
    }

    fun isPremiumPending(): Boolean {
        return prefs.getBoolean("premium_pending", false)
    }

    fun isSubscriptionCancellationPending(): Boolean {
        return prefs.getBoolean("SUBSCRIPTION_CANCELLATION_PENDING", false)
    }

    fun getValidUntil(): Long {
        // A missing value reads as Long.MAX_VALUE, the largest possible time, rather than as zero.
        return prefs.getLong("VALID_UNTIL", Long.MAX_VALUE)
    }

    override fun getNoteSizeMax(): Long {
        // Like RESOURCE_SIZE_MAX, USER_LINKED_NOTEBOOK_MAX and USER_ADVERTISED_DEVICE_LIMIT, an
        // unset limit reads as its type's maximum value.
        return prefs.getLong("NOTE_SIZE_MAX", Long.MAX_VALUE)
    }

    override fun getResourceSizeMax(): Long {
        return prefs.getLong("RESOURCE_SIZE_MAX", java.lang.Long.MAX_VALUE)
    }

    override fun getUploadLimit(): Long {
        // Unlike the size limits, an unset upload limit reads as 0, which makes
        // fetchUploadAllowance return 0.
        return prefs.getLong("upload_limit", 0L)
    }

    override fun getUploadLimitEnd(): Long {
        return prefs.getLong("upload_limit_end", 0L)
    }

    override fun getUserDevicesUsed(): Int {
        return prefs.getInt("USER_DEVICES_USED", 0)
    }

    override fun getUserLinkedNotebookMax(): Int {
        return prefs.getInt("USER_LINKED_NOTEBOOK_MAX", Integer.MAX_VALUE)
    }

    /**
     * Business-level accounts get 1000 whatever is stored; other levels read the stored maximum,
     * which also defaults to 1000.
     */
    fun getUserNoteResourceCountMax(): Int {
        if (isBusinessServiceLevel()) {
            return 1000
        }
        return prefs.getInt("USER_NOTE_RESOURCE_COUNT_MAX", 1000)
    }

    override fun getUserAdvertisedDeviceLimit(): Int {
        return prefs.getInt("USER_ADVERTISED_DEVICE_LIMIT", Integer.MAX_VALUE)
    }

    /**
     * Uses the display name whenever its key exists, even if it holds an empty string. In that
     * case getDisplayUsername falls back to the email itself, so an empty display name still
     * yields the email.
     */
    fun getDisplayNameOrEmail(): String? {
        return if (hasDisplayUsername()) {
            getDisplayUsername()
        } else {
            getEmail()
        }
    }

    override fun getAccountCreatedDate(): Long {
        return prefs.getLong("account_created_date", -1L)
    }

    fun getPdfTrial(): Long {
        NetworkUtils.prepareBilling()
        return prefs.getLong("-PDFTRIAL", -1L)
    }

    override fun getPhotoUrl(): String? {
        return prefs.getString("photo_url", null)
    }

    override fun getPhotoLastUpdated(): Long {
        return prefs.getLong("photo_last_updated", 0L)
    }

    override fun getMarketingUrl(): String? {
        // An empty stored value and a missing one both fall back to the built-in marketing
        // address. getSupportUrl, by contrast, returns a stored empty string as is.
        val bmo = prefs.getString("BootstrapMarketingUrl", "https://service.example")
        return if (!TextUtils.isEmpty(bmo)) {
            bmo
        } else "https://service.example"
    }

    override fun getSupportUrl(): String? {
        return prefs.getString("BootstrapSupportUrl", "https://help.service.example")
    }

    /**
     * Reverses setAuthTokenWith: it reads encrypted_authtoken, Base64-decodes it with default
     * flags into a UTF-8 string, then passes that through AppPreferences.xorEncrypt keyed by
     * getUsername2. A missing value, any exception while decoding, or an empty result gives null.
     * Both directions key on the current username, so reading uses whatever username is current
     * now, not the one in force when the token was stored.
     */
    override fun getAuthToken(): String? {
        val loginId = getUsername2()
        // Collects only lengths, never the token text, for the single debug line written at the
        // end.
        val logger = StringBuilder("getAuthToken()")
        val decodedEncryptedData: String? = try {
            val encryptedStr = prefs.getString("encrypted_authtoken", null)
            logger.append("::authToken:").append(encryptedStr?.length)
            if (encryptedStr != null) {
                val utf8 = encryptedStr.toByteArray()
                String(
                    android.util.Base64.decode(
                        utf8,
                        0,
                        utf8.size,
                        0
                    ), charset("UTF-8")
                )
            } else {
                null
            }
        } catch (ex: Exception) {
            LOG.error("getAuthToken()::" + ex.message, ex)
            null
        }
        logger.append("::decodedAuthtoken:").append(decodedEncryptedData?.length)
        // Decrypt the value.
        val result = if (decodedEncryptedData != null) {
            val decryptedData = AppPreferences.xorEncrypt(decodedEncryptedData, loginId)
            logger.append("::decryptedAuthToken:").append(decryptedData?.size)
            // A null or zero-length result from xorEncrypt is reported as no token rather than as
            // an empty string.
            if (decryptedData != null && decryptedData.isNotEmpty()) String(decryptedData) else null
        } else {
            null
        }
        LOG.debug(logger.toString(), null)
        return result
    }

    override fun isTspSetupPending(): Boolean {
        return prefs.getBoolean("tsp_setup_pending", false)
    }

    override fun isTspSetupStarted(): Boolean {
        return prefs.getBoolean("tsp_setup_started", false)
    }

    fun markTspSetupStarted() {
        // Both TSP helpers apply the shared editor, so they also write anything other setters left
        // staged there.
        prefsEditor.putBoolean("tsp_setup_started", true).apply()
    }

    fun clearTspSetup() {
        prefsEditor.remove("tsp_setup_pending")
        prefsEditor.remove("tsp_setup_started")
        prefsEditor.apply()
    }

    override fun getEmail(): String? {
        return prefs.getString("email", null)
    }

    fun hasDisplayUsername(): Boolean {
        // Counts a stored empty string as present; only a missing key returns false.
        val displayUsername = prefs.getString("displayusername", null)
        return displayUsername != null
    }

    override fun getDisplayUsername(): String? {
        // Falls back to the email when the display name is missing or empty.
        var displayUserName = prefs.getString("displayusername", null)
        displayUserName = if (android.text.TextUtils.isEmpty(displayUserName)) {
            // fall back to the email address
            getEmail()
        } else {
            displayUserName
        }
        return displayUserName
    }

    fun getEvernoteEmail(): String? {
        return prefs.getString("evernote_email", null)
    }

    fun setEmailAvailable(emailAvailable: Boolean) {
        prefs.edit().putBoolean("email_available", emailAvailable).apply()
    }

    override fun isEmailVerified(): Boolean {
        return prefs.getBoolean("email_verified", false)
    }

    fun getTimezone(): String? {
        return prefs.getString("timezone", null)
    }

    fun getPrefs(): SharedPreferences {
        return prefs
    }

    override fun getBizVaultUserId(): Int {
        return prefs.getInt("BIZ_VAULT_USER_ID", 0)
    }

    override fun getLastDbFilePath(): String? {
        return prefs.getString("LAST_DB_FILEPATH", null)
    }

    fun getBusinessUserEmail(): String? {
        return prefs.getString("BUSINESS_USER_EMAIL", null)
    }

    override fun getBusinessName(): String? {
        return prefs.getString("BUSINESS_NAME", null)
    }

    fun getBizShardId(): String? {
        return prefs.getString("BIZ_SHARD_ID", null)
    }

    override fun getShardId(): String? {
        return prefs.getString("shardid", null)
    }

    override fun getUploaded(): Long {
        return commonSyncPrefs.getLong("uploaded", 0L)
    }

    /**
     * Builds the cached status on first use, with double-checked locking on this object; after
     * that the cached object is returned until setSyncStatus replaces it. The defaults when
     * nothing is stored are progress -1, status 2, low memory false, an empty message and no
     * notebook. SYNC_STATUS_FLAGS holds the low-memory flag as 1 or 0.
     */
    override fun getSyncStatus(): SyncStatus {
        if (syncStatus == null) {
            synchronized(this) {
                if (syncStatus == null) {
                    syncStatus = SyncStatus(
                        getAccount(),
                        syncStatePrefs.getInt("SYNC_STATUS_PROGRESS", -1),
                        syncStatePrefs.getInt("SYNC_STATUSE", 2),
                        syncStatePrefs.getInt("SYNC_STATUS_FLAGS", 0) == 1,
                        syncStatePrefs.getString("SYNC_STATUS_MSG", ""),
                        syncStatePrefs.getString("SYNC_STATUS_NOTEBOOK", null)
                    )
                }
            }
        }
        return syncStatus!!
    }

    fun isSearchIndexing(): Boolean {
        return searchIndexing
    }

    fun getSetupInProgress(): Long {
        return prefs.getLong("SETUP_IN_PROGRESS", 0L)
    }

    fun isSetupResult(): Boolean {
        return prefs.getBoolean("SETUP_RESULT", false)
    }

    override fun getAuthFailureMsg(): String? = prefs.getString("AUTH_FAILURE_MSG", null)

    override fun getNoteStoreUrl(): String? {
        return prefs.getString("AcctInfoNoteStoreUrl", null)
    }

    override fun getUserStoreUrl(): String? {
        return prefs.getString("AcctInfoUserStoreUrl", null)
    }

    override fun getMessageStoreUrl(): String? {
        return prefs.getString("AcctInfoMessageStoreUrl", null)
    }

    override fun getWebSocketUrl(): String? {
        return prefs.getString("AcctInfoWebSocketUrl", null)
    }

    override fun getUtilityApiUrl(): String? {
        return prefs.getString("AcctInfoUtilityApiUrl", null)
    }

    override fun getWebPrefixUrl(): String? {
        return prefs.getString("AcctInfoWebPrefixUrl", null)
    }

    /**
     * Reads any boolean key in the main file, defaulting to false; setFlag and clearFlag write and
     * remove the same keys.
     */
    override fun isFlagSet(flag: String): Boolean {
        return prefs.getBoolean(flag, false)
    }

    /**
     * Business-level accounts use the business default notebook, which itself falls back to
     * USER_NOTEBOOK; other levels use default_notebook.
     */
    val defaultNotebookForMode: String?
        get() = if (isBusinessServiceLevel()) {
            getDefaultBusinessNb()
        } else {
            getDefaultNotebook()
        }

    /**
     * Maps the level to a color resource. BASIC, PLUS and PRO each have their own color, and every
     * other level, for example PREMIUM or BUSINESS, keeps the initial pro_tier_ship_gray.
     */
    fun getTierColorRes(): Int {
        val serviceLevel = getServiceLevel()
        var accentRes = R.color.pro_tier_ship_gray
        if (serviceLevel === ServiceLevel.BASIC) {
            accentRes = R.color.basic_tier_gray
        } else if (serviceLevel === ServiceLevel.PLUS) {
            accentRes = R.color.plus_tier_blue
        } else if (serviceLevel === ServiceLevel.PRO) {
            accentRes = R.color.premium_tier_green
        }
        return accentRes
    }

    override fun getBootstrapProfileName(): String? {
        return prefs.getString("BootstrapProfileName", null)
    }

    fun getBootstrapServiceUrl(): String? {
        return prefs.getString("BootstrapServiceUrl", null)
    }

    fun getBootstrapCardscanUrl(): String? {
        return prefs.getString("BootstrapCardscanUrl", "https://cscan.service.example/cardagain")
    }

    fun getBootstrapWebUiUrl(): String? {
        return prefs.getString("BootstrapWebUiUrl", null)
    }

    /**
     * Missing counts read as -1, the same value setCounts treats as leave unchanged, so -1 here
     * means the count was never stored.
     */
    override fun getCountsInt(key: String?): Int {
        return countsPrefs.getInt(key, -1)
    }

    fun getNotesCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_NOTES", -1)
    }

    fun getPlacesCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_PLACES", -1)
    }

    fun getTagsCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_TAGS", -1)
    }

    fun getLinkedTagsCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_LINKED_TAGS", -1)
    }

    fun getNotebooksCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_NOTEBOOKS", -1)
    }

    override fun getLinkedNotebooksCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_LINKED_NOTEBOOKS", -1)
    }

    /**
     * Looks for notebookGuid among the comma-separated GUIDs stored by
     * addDismissedReminderDialogs; only an exact, case-sensitive match counts. An empty list or a
     * null GUID gives false.
     */
    fun isReminderDismissed(notebookGuid: String?): Boolean {
        var dismissed = false
        val emails = upsellPrefs.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "")
        if (!TextUtils.isEmpty(emails)) {
            // Trailing empty pieces are dropped, so a stored value ending in a comma adds no empty
            // entry.
            val list = emails!!.split((",").toRegex())
                .dropLastWhile({ it.isEmpty() })
                .toTypedArray()
            for (s in list) {
                if (s == notebookGuid) {
                    dismissed = true
                    break
                }
            }
        }
        return dismissed
    }


    fun getDesktopUpsellResellDate(): Long {
        return upsellPrefs.getLong("DESKTOP_UPSELL_RESELL_DATE", -1)
    }

    override fun isDesktopUpsellCheckDone(): Boolean {
        return upsellPrefs.getBoolean("DESKTOP_UPSELL_CHECK_DONE", false)
    }

    override fun isDesktopUpsellCheckActive(): Boolean {
        return upsellPrefs.getBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", false)
    }

    fun getDesktopInstallEmailSent(): Long {
        return upsellPrefs.getLong(
            "DESKTOP_INSTALL_EMAIL_SENT",
            -1
        )
    }

    /**
     * Defaults to an empty string rather than null. setIncentiveName ignores empty names and only
     * stages non-empty ones in the shared editor.
     */
    fun getIncentiveName(): String? {
        return prefs.getString("incentive_name", "")
    }

    override fun getCommerceService(): String? {
        return prefs.getString("commerce_service", "")
    }

    fun getGoogleDriveAcct(): String? {
        return prefs.getString("GoogleDriveAcct", null)
    }

    fun getShortcutsLastUpdated(): Long {
        return prefs.getLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", -1L)
    }

    fun isShortcutsViewed(): Boolean {
        return prefs.getBoolean("SHORTCUTS_VIEWED", false)
    }

    override fun getCollapsedStacks(): String? {
        return uiSettingsPrefs.getString("collapsed_stacks", null)
    }

    fun getDefaultNotebook(): String? {
        return prefs.getString("default_notebook", null)
    }

    fun getUserNotebook(): String? {
        return prefs.getString("USER_NOTEBOOK", null)
    }

    fun getDefaultBusinessNb(): String? {
        // Falls back to USER_NOTEBOOK when no business default is stored, and gives null when
        // neither is stored.
        return prefs.getString("DEFAULT_BUSINESS_NB", prefs.getString("USER_NOTEBOOK", null))
    }

    fun getDefaultBusinessCardNb(): String? {
        return prefs.getString("DEFAULT_BUSINESS_CARD_NB", null)
    }

    fun getLastAccountState(): Int {
        return prefs.getInt("last_account_state", 0)
    }

    fun getPreferencesUsn(): Int {
        return prefs.getInt("PREFERENCES_USN", -1)
    }

    fun getLastServerAccInfoTimestamp(): Long {
        return prefs.getLong("Last_server_acc_info_timestamp", 0)
    }

    override fun getBootstrapServerUrl(): String? {
        return prefs.getString("BootstrapServerUrl", null)
    }

    override fun getBootstrapServerPort(): Int {
        return prefs.getInt("BootstrapServerPort", 0)
    }

    fun getBootstrapServiceHost(): String? {
        return prefs.getString("BootstrapServiceHost", null)
    }

    override fun getBootstrapNotebookSharingEnabled(): Boolean {
        return prefs.getBoolean("BootstrapNotebookSharingEnabled", true)
    }

    override fun getBootstrapNoteSharingEnabled(): Boolean {
        return prefs.getBoolean("BootstrapNoteSharingEnabled", true)
    }

    /**
     * Returns the stored gateway when there is one. Otherwise it derives one from the bootstrap
     * service URL: a URL containing the staging host maps to that staging host, and one containing
     * the main web host maps to the mobile host. Anything else, including a missing URL, returns
     * null.
     */
    fun getEmailGateway(): String? {
        var emailGateway = prefs.getString("BootstrapEmailGateway", null)
        if (emailGateway == null) {
            val url = getBootstrapServiceUrl()
            if (url != null) {
                if (url.contains("stage.service.example")) {
                    emailGateway = "stage.service.example"
                } else if (url.contains("www.service.example")) {
                    emailGateway = "m.service.example"
                }
            }
        }
        return emailGateway
    }

    override fun getGcmRegIdSent(): String? {
        return prefs.getString("GCM_REG_ID_SENT_TO_SERVER", null)
    }

    fun getLocalDefaultNotebook(): String? {
        return prefs.getString("local_default_notebook", null)
    }

    fun getLocalDefaultBusinessNb(): String? {
        return prefs.getString("LOCAL_DEFAULT_BUSINESS_NB", null)
    }

    fun getBindedMobile(): String? {
        return prefs.getString("USER_BINDED_MOBILE", null)
    }

    /**
     * Decodes the Base64 text written by setGcmSharedSecret. Both sides use flag value 2,
     * Android's NO_WRAP, so the stored text has no line breaks. A missing value returns null.
     */
    override fun getGcmSharedSecret(): ByteArray? {
        val base64 = prefs.getString("GCM_SHARED_SECRET", null) ?: return null
        val encoded = base64.toByteArray()
        return android.util.Base64.decode(encoded, 0, encoded.size, 2)
    }

    fun isPremiumServiceLevel(): Boolean {
        return getServiceLevel() === ServiceLevel.PREMIUM
    }

    fun isBusinessServiceLevel(): Boolean {
        return getServiceLevel() === ServiceLevel.BUSINESS
    }

    fun isProServiceLevel(): Boolean {
        return getServiceLevel() === ServiceLevel.PRO
    }

    override fun getBusinessId(): Int {
        return prefs.getInt("BUSINESS_ID", 0)
    }

    /**
     * True for a business-level account, and for any account with a positive BUSINESS_ID even when
     * its level is not BUSINESS.
     */
    fun hasBusinessAccess(): Boolean {
        return isBusinessServiceLevel() || getBusinessId() > 0
    }

    fun hasNoPremium(): Boolean {
        return prefs.getInt("user_premium_status", 0) == PremiumStatus.NONE.value
    }

    /**
     * Derived from user_premium_status: any stored value other than PremiumStatus.NONE's value
     * counts as having been premium. When nothing is stored, the default 0 is what gets compared
     * with NONE's value.
     */
    override fun hasBeenPremium(): Boolean = !hasNoPremium()

    /**
     * A stored id of 0 means no business, so the result is false even when businessId is 0;
     * otherwise this is a plain equality check. For example, with 12 stored, asking for 12 gives
     * true and asking for 4 gives false.
     */
    override fun isUserBusinessId(businessId: Int): Boolean {
        val userBusinessId = prefs.getInt("BUSINESS_ID", 0)

        LOG.debug("isUserBusinessId()::businessId=$businessId::userBusinessId=$userBusinessId", null)

        return if (userBusinessId == 0) {
            false
        } else userBusinessId == businessId
    }

    /**
     * Several methods branch on this check, including getNextServiceLevel, isNotPremiumUser,
     * canUpgrade and isEmailAvailable. A null profile name gives false.
     */
    override fun isChinaAccount(): Boolean {
        return "Evernote-China".equals(getBootstrapProfileName(), ignoreCase = true)
    }

    /**
     * Tells whether sku names a plan the account already has. The SKU is first turned into an
     * internal id. A member of InternalSKUs.ALL_SKUS is used as is, a name EnumConverter accepts
     * has each '-' replaced by '_', and anything else goes through the account's billingUtil. If
     * no id results, the answer is false. A PREMIUM account matches the monthly or yearly premium
     * id, or any resolved SKU once it has business access. A PLUS account matches the monthly or
     * yearly plus id, and other levels never match.
     */
    override fun matchesUserServiceLevel(sku: String?): Boolean {
        if (sku == null) {
            LOG.debug("matchesUserServiceLevel: SKU is null! This should not happen", null)
        }

        val isInternalSku: String? = if (InternalSKUs.ALL_SKUS.contains(sku)) {
            sku
        } else if (EnumConverter.isEnumName(sku)) {
            if (EnumConverter.isEnumName(sku)) {
                // convert to internal format
                sku!!.replace("-", "_")
            } else {
                null
            }
        } else {
            getAccount().billingUtil.getInternalSku(sku)
        }

        if (isInternalSku == null) {
            return false
        }

        LOG.debug("Account already upgraded to serviceLevel:" + getServiceLevel() + " sku:" + sku, null)

        return when (getServiceLevel()) {
            ServiceLevel.PREMIUM -> "premium_1mon" == isInternalSku || "premium_1year" == isInternalSku || hasBusinessAccess()
            ServiceLevel.PLUS -> "plus_1mon" == isInternalSku || "plus_1year" == isInternalSku
            else -> false
        }
    }

    /**
     * Evaluates as isBusinessServiceLevel() || (hasBusinessAccess() && CAN_ACCESS_BUSINESS), since
     * && binds tighter. A business-level account can therefore always use business. Any other
     * account needs a positive BUSINESS_ID and the flag, which defaults to true when unset.
     */
    fun canUseBusiness(): Boolean {
        return isBusinessServiceLevel() || hasBusinessAccess() && prefs.getBoolean(
            "CAN_ACCESS_BUSINESS",
            true
        )
    }

    override fun getBusinessNoteStoreUrl(): String? {
        return prefs.getString("BIZ_NOTE_STORE_URL", null)
    }

    val bizWebApiPrefix: String?
        get() {
            return prefs.getString("BIZ_WEB_API_PREFIX", null)
        }

    /**
     * Lists bootstrap and service settings as name/value pairs in a fixed order, turning ints and
     * booleans into text with the same defaults the getters use. It then appends every entry of
     * extraProps in HashMap iteration order. toString prints this list.
     */
    override fun getInfoPairs(): MutableList<Pair<String, String?>> {
        val pairs = ArrayList<Pair<String, String?>>()
        pairs.add(Pair.create("BootstrapProfileName", getBootstrapProfileName()))
        pairs.add(
            Pair.create(
                "BootstrapProfileUpdateVersion",
                Integer.toString(prefs.getInt("BootstrapProfileUpdateVersion", 0))
            )
        )
        pairs.add(Pair.create("BootstrapServerUrl", getBootstrapServerUrl()))
        pairs.add(Pair.create("BootstrapServerPort", Integer.toString(prefs.getInt("BootstrapServerPort", 0))))
        pairs.add(Pair.create("BootstrapServiceHost", getBootstrapServiceHost()))
        pairs.add(Pair.create("BootstrapServiceUrl", getBootstrapServiceUrl()))
        pairs.add(Pair.create("AcctInfoNoteStoreUrl", getNoteStoreUrl()))
        pairs.add(Pair.create("AcctInfoUserStoreUrl", getUserStoreUrl()))
        pairs.add(Pair.create("AcctInfoUtilityApiUrl", prefs.getString("AcctInfoUtilityApiUrl", null)))
        pairs.add(Pair.create("AcctInfoWebPrefixUrl", getWebPrefixUrl()))
        pairs.add(Pair.create("BootstrapSupportUrl", getSupportUrl()))
        pairs.add(Pair.create("BootstrapMarketingUrl", getMarketingUrl()))
        pairs.add(Pair.create("BootstrapEmailGateway", getEmailGateway()))
        pairs.add(
            Pair.create(
                "BootstrapFacebookEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapFacebookEnabled", true))
            )
        )
        pairs.add(
            Pair.create(
                "BootstrapTwitterEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapTwitterEnabled", true))
            )
        )
        pairs.add(
            Pair.create(
                "BootstrapNoteSharingEnabled",
                java.lang.Boolean.toString(getBootstrapNoteSharingEnabled())
            )
        )
        pairs.add(
            Pair.create(
                "BootstrapNotebookSharingEnabled",
                java.lang.Boolean.toString(getBootstrapNotebookSharingEnabled())
            )
        )
        pairs.add(
            Pair.create(
                "BootstrapGiftSubscriptionsEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapGiftSubscriptionsEnabled", true))
            )
        )
        pairs.add(
            Pair.create(
                "BootstrapSponsoredAccountsEnabled",
                java.lang.Boolean.toString(prefs.getBoolean("BootstrapSponsoredAccountsEnabled", true))
            )
        )

        for (key in extraProps.keys) {
            pairs.add(Pair.create(key, extraProps[key]))
        }

        return pairs
    }

    /**
     * Looks up the level whose value is one above the current one. For accounts where
     * isChinaAccount is true, a BUSINESS result is replaced by PRO. The result is null exactly
     * when findByValue finds no level for the next value.
     */
    fun getNextServiceLevel(): ServiceLevel? {
        val curServiceLevel = getServiceLevel()
        val nextLevel = ServiceLevel.findByValue(curServiceLevel.value + 1)
        val adjNextLevel = if (isChinaAccount() && nextLevel == ServiceLevel.BUSINESS) {
            ServiceLevel.PRO
        } else {
            nextLevel
        }
        return adjNextLevel
    }

    /**
     * Returns the stored registration id only when setGcmIdForVersion saved it for this same
     * versionCode; a version mismatch returns null without reading the id.
     */
    override fun getGcmIdForVersion(versionCode: Int): String? {
        val regId: String?

        // if app version changed = don't use
        if (versionCode != prefs.getInt("GCM_APP_VERSION", 0)) {
            return null
        } else {
            regId = prefs.getString("MESSAGING_GCM_ID", null)
        }
        return regId
    }

    val isAutoIncentive: Boolean
        get() = prefs.getBoolean("is_autoincentive", false)

    fun isShortcutsCollapsed(): Boolean {
        return prefs.getBoolean("IS_SHORTCUTS_COLLAPSED", false)
    }

    fun getNumberOfShortcuts(): Int {
        return countsPrefs.getInt("NUMBER_OF_SHORTCUTS", -1)
    }

    fun getLastUpdatedBusinessNotesTime(): Long {
        return countsPrefs.getLong("LAST_UPDATED_BUSINESS_NOTES_TIME", 0L)
    }

    override fun getBusinessUploadedSize(): Long {
        return prefs.getLong("BIZ_UPLOADED_SIZE", 0L)
    }

    fun getUploadBlockedUntilForUser(): Long {
        return getUploadBlockedUntil(getUsername2())
    }

    /**
     * The key carries the username, so each username has its own block time;
     * getUploadBlockedUntilForUser passes the current one. A value of 0 means no block is stored.
     */
    fun getUploadBlockedUntil(username: String?): Long {
        return prefs.getLong("snote_upload_blocked_until_" + username, 0L)
    }

    override fun getLastEmailConfirm(): Long {
        return prefs.getLong("last_email_confirm", -1L)
    }

    fun getReminderEmailDigests(): Boolean {
        return prefs.getBoolean("reminder_email_digests", false)
    }

    val onClickSetPasswordUrl: String?
        get() = prefs.getString("ONE_CLICK_SET_PASSWORD_URL", null)

    /**
     * Checks only that the key exists. setHasOneClickSetPasswordUrlWith(false) removes it, while
     * passing true changes nothing.
     */
    override fun hasOneClickSetPasswordUrl(): Boolean {
        return prefs.contains("ONE_CLICK_SET_PASSWORD_URL")
    }

    @java.lang.Deprecated
    override fun isPayingUser(): Boolean {
        val account = getAccount()
        return account.accountType !== ServicePlan.BASIC
    }

    fun isBusinessOrPro(): Boolean {
        return hasBusinessAccess() || isProServiceLevel()
    }

    /**
     * For China-profile accounts this means neither business access nor PRO. For other accounts it
     * means not premium or higher, a check that also counts business access and PRO.
     */
    val isNotPremiumUser: Boolean
        get() = if (isChinaAccount()) {
            !isBusinessOrPro()
        } else {
            !isPremiumOrHigher()
        }

    fun setAccountExpiredTime(accountExpiredTime: Long) {
        prefsEditor.putLong("account_expired_time", accountExpiredTime).apply()
    }

    /**
     * Logs the path with a random id to the debug log, and with a caller tag to the breadcrumb
     * log, then stages it. The logging flag decides whether the shared editor is applied now.
     */
    override fun setLastDbFilePath(dbFilePath: String?, logging: Boolean) {
        LOG.debug("setLastDBFilePath " + dbFilePath + " " + ErrorReporter.randomId(8), null)
        BreadcrumbLog.logEvent(
            "setLastDBFilePath $dbFilePath " + ErrorReporter.callerTag(
                6,
                true
            )
        )
        prefsEditor.putString("LAST_DB_FILEPATH", dbFilePath)

        if (logging) {
            prefsEditor.apply()
        }
    }

    /**
     * Applies the changes collected in the shared editor.
     */
    override fun commitPrefs() {
        // Any setter called with commit false depends on this, or on a later applying setter, for
        // its value to take effect.
        prefsEditor.apply()
    }

    fun setHasWorkChats(value: Boolean) {
        prefsEditor.putBoolean("has_work_chats", value).apply()
    }

    override fun hasWorkChats(): Boolean {
        return prefs.getBoolean("has_work_chats", false)
    }

    fun setIncentiveName(name: String?) {
        if (!TextUtils.isEmpty(name)) {
            prefsEditor.putString("incentive_name", name)
        }
    }

    /**
     * Returns the cached sessionInfo when present; otherwise builds a LoginInfo from the current
     * username and bootstrap service host and caches it. setUsername2, setBootstrapServiceHost,
     * setBootstrapWebUiUrl and setServiceUrl clear the cache, so the next call rebuilds it. The
     * method is synchronized, so concurrent first calls build only one instance. An exception
     * while building is logged, returns null and leaves the cache empty.
     */
    @Synchronized
    override fun getLoginInfo(): LoginInfo? {
        sessionInfo?.let {
            return it
        }

        return try {
            val serviceHost = getBootstrapServiceHost()
            val user = getUsername2()
            LOG.debug("LoginInfo create: user=$user servicehost=$serviceHost", null)
            sessionInfo = LoginInfo(false, user, null, serviceHost, null, null, null)
            sessionInfo
        } catch (e: Exception) {
            LOG.error("exception getLoginInfo:", e)
            null
        }

    }

    override fun setAuthFailureMsg(msg: String?) {
        prefs.edit().putString("AUTH_FAILURE_MSG", msg).apply()
    }

    /**
     * Adding the same listener twice keeps one entry, since a set holds each listener once.
     */
    override fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * Null is ignored, and any exception from the removal is swallowed.
     */
    override fun removeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // intentionally ignoring null listeners
        listener ?: return
        try {
            synchronized(listeners) { listeners.remove(listener) }
        } catch (ex: Exception) {
            // intentionally ignoring
        }

    }

    /**
     * Called by all six preference files, and directly by setSearchIndexing. Each registered
     * listener gets the same file and key, so a listener that cares which file changed must
     * compare sharedPreferences itself. Listeners run one after another inside the lock on
     * listeners.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onSharedPreferenceChanged(sharedPreferences, key)
            }
            // Changes to the note or notebook count, for example from setCounts, also refresh
            // Tracker2.
            if ("NUMBER_OF_NOTES" == key || "NUMBER_OF_NOTEBOOKS" == key) {
                Tracker2.refresh()
            }
        }
    }

    /**
     * Caches the stored username on first read. A username stored as null is not cached, so each
     * call reads the file again until one is set.
     */
    fun getUsername2(): String? {
        if (this.username == null) {
            this.username = prefs.getString("username", null)

            LOG.debug("getUsername()::$username / $type", null)
        }
        return username
    }

    fun setUsername2(username: String?, commit: Boolean) {
        // reset the cached login info because it depends on the user name
        this.sessionInfo = null
        // The in-memory copy is set before the write. With commit false, getUsername2 already
        // returns the new name while the file still holds the old one until the shared editor is
        // applied. Because getAuthToken keys on this name, changing it also changes how the stored
        // token is decoded.
        this.username = username
        LOG.debug("setUsername(): $username / $type", null)
        prefsEditor.putString("username", username)

        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Stores an empty token through setAuthTokenWith, which also clears cookies and, outside the
     * China profile, unregisters messaging. It then removes the account and its caches from the
     * account manager.
     */
    fun clearAuthToken() {
        LOG.debug("clearAuthToken", null)
        this.setAuthTokenWith("", true)
        // also remove any stored account tokens
        Global2.accountManager().removeAccount(getAccount())
        Global2.accountManager().clearAccountCaches(getAccount())
    }

    /**
     *
     * @param authToken the decrypted authtoken
     */
    fun setAuthToken2(authToken: String?) {
        this.setAuthTokenWith(authToken, true)
    }

    /**
     * Stores authToken encrypted: xorEncrypt keyed by the current username, then Base64. A null
     * token puts null, which removes the key. Outside the China profile, which is checked through
     * BootstrapManager rather than isChinaAccount, an empty token unregisters messaging. A
     * non-empty token that differs from the stored one unregisters messaging before the auth
     * failure message is cleared; an unchanged token only clears that message. An empty or null
     * token also removes all auth cookies.
     */
    fun setAuthTokenWith(authToken: String?, logging: Boolean) {
        LOG.debug("setAuthToken()::" + authToken?.length, null)
        // Encrypt the data.
        val loginId = getUsername2()
        // Read before the new value is staged, so the comparison below sees the previous token.
        // With logging false, the new token is only staged, and getAuthToken keeps returning the
        // old one until an apply.
        val oldPassword = getAuthToken()
        val encryptedData = authToken?.let { AppPreferences.xorEncrypt(it, loginId) }
        val encodedEncryptedStr = encryptedData?.let {
            Base64Codec.encode(encryptedData)
        }
        prefsEditor.putString("encrypted_authtoken", encodedEncryptedStr)
        if (logging) {
            prefsEditor.apply()
        }

        if (!BootstrapManager.getInstance().isChinaProfile()) {
            if (TextUtils.isEmpty(authToken)) {
                EvernoteGCM.getInstance().unregister(getAccount())
            } else {
                if (!TextUtils.equals(oldPassword, authToken)) {
                    EvernoteGCM.getInstance().unregister(getAccount())
                }
                this.setAuthFailureMsg(null)
            }
        }

        if (TextUtils.isEmpty(authToken)) {
            AuthCookies.removeAllCookies("AccountInfo/setAuthToken", false)
        }
    }

    override fun setUserStoreUrl(userStoreUrl: String?) {
        this.setUserStoreUrlWith(userStoreUrl, true)
    }

    /**
     * Pattern shared by the setters below that take commit: the value goes into the shared editor,
     * and only commit true applies it, together with anything other setters staged earlier.
     */
    fun setUserStoreUrlWith(userStoreUrl: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoUserStoreUrl", userStoreUrl)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setNoteStoreUrl(noteStoreUrl: String?) {
        this.setAcctInfoNoteStoreUrlWith(noteStoreUrl, true)
    }

    fun setUtilityApiUrl(utilityApiUrl: String?) {
        this.setUtilityApiUrlWith(utilityApiUrl, true)
    }

    fun setWebPrefixUrlWith(webPrefixUrl: String?, logging: Boolean) {
        prefsEditor.putString("AcctInfoWebPrefixUrl", webPrefixUrl)
        if (logging) {
            prefsEditor.apply()
        }
    }

    fun setLastUserRefreshTime(value: Long, commit: Boolean) {
        prefsEditor.putLong("last_user_refresh_time", value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setGnomeActive(active: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("GNOME_ACTIVE", active)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setGnomeWarmingPeriod(warmingPeriod: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("IS_GNOME_WARMING_PERIOD", warmingPeriod)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setMaterialSizeMax(value: Long, commit: Boolean) {
        prefsEditor.putLong("MATERIAL_SIZE_MAX", value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setNoteSizeMax(noteSizeMax: Long, commit: Boolean) {
        prefsEditor.putLong("NOTE_SIZE_MAX", noteSizeMax)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setResourceSizeMax(resourceSizeMax: Long, commit: Boolean) {
        prefsEditor.putLong("RESOURCE_SIZE_MAX", resourceSizeMax)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setUserNoteResourceCountMax(maxNoteResourceCount: Int, commit: Boolean) {
        prefsEditor.putInt("USER_NOTE_RESOURCE_COUNT_MAX", maxNoteResourceCount)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setUserLinkedNotebookMax(value: Int, commit: Boolean) {
        prefsEditor.putInt("USER_LINKED_NOTEBOOK_MAX", value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setUserMailLimitDaily(value: Int, commit: Boolean) {
        prefsEditor.putInt("USER_MAIL_LIMIT_DAILY", value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setUserNotebookMax(value: Int, commit: Boolean) {
        prefsEditor.putInt("USER_NOTEBOOK_MAX", value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUserId(userId: Int, commit: Boolean) {
        prefsEditor.putInt("userid", userId)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setShardId(shardId: String?, commit: Boolean) {
        prefsEditor.putString("shardid", shardId)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setPrivilege(privilege: Int, commit: Boolean) {
        prefsEditor.putInt("privalege", privilege)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setPremiumExpiration(premiumExpiration: Long, commit: Boolean) {
        prefsEditor.putLong("premium_expiration", premiumExpiration)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun updatePremiumDates(premiumStart: Long, premiumStop: Long) {
        updatePremiumDatesWith(premiumStart, premiumStop, true)
    }

    /**
     * Passing -1 for either date leaves that stored value unchanged, so one date can be updated on
     * its own.
     */
    fun updatePremiumDatesWith(premiumStart: Long, premiumStop: Long, commit: Boolean) {
        if (premiumStart != -1L) {
            prefsEditor.putLong("premium_start", premiumStart)
        }
        if (premiumStop != -1L) {
            prefsEditor.putLong("premium_stop", premiumStop)
        }
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setPremiumUpgradeMs(premiumUpgradeMs: Long, commit: Boolean) {
        prefsEditor.putLong("PREMIUM_UPGRADE_MS", premiumUpgradeMs)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setSubscriptionExpirationDate(value: Long, commit: Boolean) {
        prefsEditor.putLong("SUBSCRIPTION_EXPIRATION_DATE", value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setPremiumGroupMember(premiumGroupMember: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_group_member", premiumGroupMember)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setPremiumGroupOwner(premiumGroupOwner: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_group_owner", premiumGroupOwner)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setPremiumPending(premiumPending: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_pending", premiumPending)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setPremiumRecurring(premiumRecurring: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_recurring", premiumRecurring)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setPremiumAmazonRecurring(public_amazon_recurring: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_amazon_recurring", public_amazon_recurring)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setPremiumPaypalRecurring(public_paypal_recurring: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_paypal_recurring", public_paypal_recurring)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setSubscriptionCancellationPending(
        subscriptionCancellationPending: Boolean,
        commit: Boolean
    ) {
        prefsEditor.putBoolean(
            "SUBSCRIPTION_CANCELLATION_PENDING",
            subscriptionCancellationPending
        )
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setCurrentSku(currentSku: String?, commit: Boolean) {
        prefsEditor.putString("current_sku", currentSku)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setCanPurchasePremium(canPurchasePremium: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("can_purchase_premium", canPurchasePremium)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setCanPurchasePlus(canPurchasePlus: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("can_purchase_plus", canPurchasePlus)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setCanPurchasePro(canPurchasePro: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("can_purchase_pro", canPurchasePro)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setServiceLevel(serviceLevel: ServiceLevel?, commit: Boolean) {
        // serviceLevel must not be null; a null value throws NullPointerException at this line.
        prefsEditor.putInt("SERVICE_LEVEL", serviceLevel!!.value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setUserPremiumStatus(userPremiumStatus: Int, commit: Boolean) {
        prefsEditor.putInt("user_premium_status", userPremiumStatus)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setUserDevicesUsed(userDevicesUsed: Int, commit: Boolean) {
        prefsEditor.putInt("USER_DEVICES_USED", userDevicesUsed)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setUserAdvertisedDeviceLimit(value: Int, commit: Boolean) {
        prefsEditor.putInt("USER_ADVERTISED_DEVICE_LIMIT", value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setAccountCreatedDate(accountCreatedDate: Long, commit: Boolean) {
        prefsEditor.putLong("account_created_date", accountCreatedDate)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setAvailablePoints(availablePoints: Int, commit: Boolean) {
        prefsEditor.putInt("available_points", availablePoints)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setEvernoteEmail(evernoteEmail: String?, commit: Boolean) {
        prefsEditor.putString("evernote_email", evernoteEmail)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setEmailVerified(emailVerified: Boolean, force: Boolean) {
        this.setEmailVerifiedWith(emailVerified, force)
    }

    /**
     * Returns false without writing when user or its attributes are null. When the attributes
     * carry a last-confirmed time, it marks the email verified and stores that time. Otherwise it
     * marks the email unverified, which also zeroes last_email_confirm. The commit flag is passed
     * on, so with false both values stay staged.
     */
    override fun syncEmailConfirm(user: User?, commit: Boolean): Boolean {
        val attr = user?.getAttributes() ?: return false

        if (attr.isSetEmailAddressLastConfirmed()) {
            setEmailVerifiedWith(true, commit)

            // Email last confirmed
            val last = attr.getEmailAddressLastConfirmed()
            prefsEditor.putLong("last_email_confirm", last)
            if (commit) {
                prefsEditor.apply()
            }
        } else {
            setEmailVerifiedWith(false, commit)
        }
        return true
    }

    fun setEmailVerifiedWith(emailVerified: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("email_verified", emailVerified)
        // if email has not been verified yet, set the last confirmed date to 0
        if (!emailVerified) {
            prefsEditor.putLong("last_email_confirm", 0L)
        }
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setDisplayUsername(displayUsername: String?) {
        prefsEditor.putString("displayusername", displayUsername)
        prefsEditor.apply()
    }

    fun setDisplayUsernameWith(displayUsername: String?, commit: Boolean) {
        prefsEditor.putString("displayusername", displayUsername)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setEmail(email: String?, commit: Boolean) {
        prefsEditor.putString("email", email)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setPhotoUrl(photoUrl: String?, commit: Boolean) {
        prefsEditor.putString("photo_url", photoUrl)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setPhotoLastUpdated(photoLastUpdated: Long, commit: Boolean) {
        prefsEditor.putLong("photo_last_updated", photoLastUpdated)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * An empty or null status is ignored. A non-empty one is only staged in the shared editor;
     * isPremiumRecurringActive reads it after the next apply.
     */
    fun setPremiumStatus(premiumStatus: String?) {
        if (!TextUtils.isEmpty(premiumStatus)) {
            prefsEditor.putString("premium_status", premiumStatus)
        }
    }

    fun hasCommEngineUrl(): Boolean {
        val prefs = this.prefs
        return prefs != null && !TextUtils.isEmpty(prefs.getString("AcctInfoCommEngineUrl", null))
    }

    override fun setBootstrapServer(url: String?, port: Int, commit: Boolean) {
        prefsEditor.putString("BootstrapServerUrl", url)
        prefsEditor.putInt("BootstrapServerPort", port)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setDbCreated(created: Boolean) {
        prefsEditor.putBoolean("DB_CREATED", created)
        prefsEditor.apply()
    }

    /**
     * Needs both the DB_CREATED flag and a stored database path; either one alone gives false.
     */
    override fun isDbCreated(): Boolean {
        return prefs.getBoolean("DB_CREATED", false) && getLastDbFilePath() != null
    }

    override fun setBusinessEnableSsoDone(done: Boolean) {
        prefsEditor.putBoolean("BUSINESS_ENABLE_SSO_DONE", done).apply()
    }

    fun setDbCreatedWith(created: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("DB_CREATED", created)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setBootstrapServiceHost(serviceHost: String?, commit: Boolean) {
        // Clearing the cache makes the next getLoginInfo build it again from the stored host. With
        // commit false, the stored host is still the old one at that point.
        sessionInfo = null
        prefsEditor.putString("BootstrapServiceHost", serviceHost)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setBusinessId(businessId: Int, force: Boolean) {
        setBusinessIdWith(businessId, force)
    }

    /**
     * Decodes encrypted_password the same way getAuthToken decodes the token: Base64 with default
     * flags, then UTF-8, then xorEncrypt keyed by the current username. A missing value gives
     * null. Only UnsupportedEncodingException is caught here, so a malformed Base64 value throws
     * out of this method.
     */
    fun getPassword(): String? {
        val loginId = getUsername2()
        val decodedPassword: String? = try {
            val encryptedStr = prefs.getString("encrypted_password", null)
            if (encryptedStr != null) {
                val bytes = encryptedStr.toByteArray()
                String(android.util.Base64.decode(bytes, 0, bytes.size, 0), charset("UTF-8"))
            } else {
                null
            }
        } catch (e: UnsupportedEncodingException) {
            LOG.error(e.toString(), e)
            null
        }
        return if (decodedPassword != null) AppPreferences.xorEncrypt(decodedPassword, loginId)?.let { String(it) } else null
    }

    fun setBusinessIdWith(businessId: Int, commit: Boolean) {
        prefsEditor.putInt("BUSINESS_ID", businessId)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setBootstrapServiceUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapServiceUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setBusinessName(name: String?, commit: Boolean) {
        prefsEditor.putString("BUSINESS_NAME", name)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Starting stores the current time in milliseconds; stopping removes the key, so
     * getSetupInProgress then reads 0.
     */
    fun setSetupInProgress(inProgress: Boolean) {
        if (inProgress) {
            prefs.edit().putLong("SETUP_IN_PROGRESS", Date().time).apply()
        } else {
            prefs.edit().remove("SETUP_IN_PROGRESS").apply()
        }
    }

    /**
     * True when loginDate minus the creation date is at least 600000 ms. For example, creation at
     * T and login at T plus 5 minutes gives 300000, so false. With no creation date stored,
     * createdDate is -1, and any positive login date gives true.
     */
    override fun isExistingUser(): Boolean {
        val loginDate = getLoginDate()
        val createdDate = getAccountCreatedDate()
        LOG.debug("isExistingUser(): login:$loginDate created:$createdDate", null)
        @Suppress("UNUSED_VARIABLE")
        val minute = TimeUtils.MINUTE
        // ten minutes between account creation and login
        return loginDate - createdDate >= 600000
    }

    fun setBizNoteStoreUrl(url: String?) {
        prefsEditor.putString("BIZ_NOTE_STORE_URL", url)
        prefsEditor.apply()
    }

    fun setSetupResult(result: Boolean) {
        if (result) {
            prefs.edit().putBoolean("SETUP_RESULT", true).apply()
        } else {
            prefs.edit().remove("SETUP_RESULT").apply()
        }
    }

    fun setLastUpdatedBusinessNotesTime(time: Long) {
        countsPrefs.edit().putLong("LAST_UPDATED_BUSINESS_NOTES_TIME", time).apply()
    }

    override fun setSearchIndexed(indexed: Boolean) {
        commonSyncPrefs.edit().putBoolean("SEARCH_INDEXED", indexed).apply()
    }

    override fun isHomeExploreItemEnabled(): Boolean {
        return uiSettingsPrefs.getBoolean("HOME_ENABLE_EXPLORE_ITEM", true)
    }

    /**
     * Only stages the role in the shared editor; the next apply from another setter or from
     * commitPrefs writes it.
     */
    override fun setBusinessRole(role: BusinessRole) {
        prefsEditor.putInt("BUSINESS_ROLE", role.value)
    }

    override fun setSearchIndexing(indexing: Boolean) {
        this.searchIndexing = indexing
        // the flag is kept in memory only, so notify listeners directly
        onSharedPreferenceChanged(commonSyncPrefs, "SEARCH_INDEXING_IN_PROGRESS")
    }

    fun setShouldMigrateThumbnails(migrate: Boolean) {
        if (migrate) {
            prefs.edit().putBoolean("SHOULD_MIGRATE_THUMBNAILS", true).apply()
        } else {
            prefs.edit().remove("SHOULD_MIGRATE_THUMBNAILS").apply()
        }
    }

    fun getCommEngineUrl(): String? {
        return prefs.getString("AcctInfoCommEngineUrl", null)
    }

    fun setBizShardId(shardId: String?) {
        prefsEditor.putString("BIZ_SHARD_ID", shardId)
        prefsEditor.apply()
    }

    fun setShortcutsCollapsed(collapsed: Boolean) {
        prefsEditor.putBoolean("IS_SHORTCUTS_COLLAPSED", collapsed).apply()
    }

    override fun setBootstrapSponsoredAccountsEnabled(enabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapSponsoredAccountsEnabled", enabled)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setBusinessUploadedSize(size: Long) {
        prefsEditor.putLong("BIZ_UPLOADED_SIZE", size)
        prefsEditor.apply()
    }

    fun getAccountExpiredTime(): Long {
        return prefs.getLong("account_expired_time", -1L)
    }

    fun setBusinessUserEmail(email: String?, commit: Boolean) {
        prefsEditor.putString("BUSINESS_USER_EMAIL", email)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setLastAccountState(state: Int, commit: Boolean) {
        prefsEditor.putInt("last_account_state", state)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun isUploadOver50(): Boolean {
        return prefs.getBoolean("upload_over_50", false)
    }

    fun setBizVaultUserId(userId: Int) {
        prefsEditor.putInt("BIZ_VAULT_USER_ID", userId)
        prefsEditor.apply()
    }

    fun saveLastDbFilePath(dbFilePath: String?) {
        setLastDbFilePath(dbFilePath, true)
    }

    fun setValidUntil(validUntil: Long, commit: Boolean) {
        prefsEditor.putLong("VALID_UNTIL", validUntil)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun isUploadOver75(): Boolean {
        return prefs.getBoolean("upload_over_75", false)
    }

    fun setBizWebApiPrefix(prefix: String?) {
        prefsEditor.putString("BIZ_WEB_API_PREFIX", prefix)
        prefsEditor.apply()
    }

    override fun setBootstrapSupportUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapSupportUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun isUploadOver95(): Boolean {
        return prefs.getBoolean("upload_over_95", false)
    }

    fun setCanAccessBusiness(canAccess: Boolean) {
        prefsEditor.putBoolean("CAN_ACCESS_BUSINESS", canAccess).apply()
    }

    fun setLastDbFilePathAndCommit(dbFilePath: String?) {
        LOG.debug("setLastDBFilePathAndCommit " + dbFilePath + " " + ErrorReporter.randomId(8), null)
        BreadcrumbLog.logEvent("setLastDBFilePathAndCommit $dbFilePath " + ErrorReporter.callerTag(6, true))
        prefsEditor.putString("LAST_DB_FILEPATH", dbFilePath)
        // commit, unlike apply, writes synchronously and returns only after the file is written,
        // so the path is on disk when this method returns.
        prefsEditor.commit()
    }

    /**
     * Caches the new status and writes all five of its fields to syncStatePrefs in one apply.
     */
    override fun setSyncStatus(status: SyncStatus) {
        var newStatus = status
        if (TextUtils.isEmpty(newStatus.statusMsg)) {
            // keep the previous message when the new status carries none
            newStatus = SyncStatus(
                newStatus.account,
                newStatus.progress,
                newStatus.status,
                newStatus.lowMemory,
                getSyncStatus().statusMsg,
                newStatus.notebookName
            )
        }
        // The cache is replaced before the writes, so getSyncStatus returns the new status even
        // before the apply reaches disk. For example, with the current message Syncing and a new
        // status of progress 40 and an empty message, progress 40 is stored along with the message
        // Syncing.
        syncStatus = newStatus
        syncStateEditor.putString("SYNC_STATUS_MSG", newStatus.statusMsg)
        syncStateEditor.putInt("SYNC_STATUS_PROGRESS", newStatus.progress)
        syncStateEditor.putInt("SYNC_STATUSE", newStatus.status)
        syncStateEditor.putString("SYNC_STATUS_NOTEBOOK", newStatus.notebookName)
        syncStateEditor.putInt("SYNC_STATUS_FLAGS", if (newStatus.lowMemory) 1 else 0)
        syncStateEditor.apply()
    }

    override fun setLastPurchaseCompleted(time: Long) {
        prefsEditor.putLong("last_purchase_completed", time)
        prefsEditor.apply()
    }

    fun setLastPurchaseCompletedWith(time: Long, commit: Boolean) {
        prefsEditor.putLong("last_purchase_completed", time)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Requires premium_recurring and a premium_status that is neither CANCELLATION_PENDING nor
     * CANCELED. A missing status reads as empty and passes.
     */
    fun isPremiumRecurringActive(): Boolean {
        return isPremiumRecurring() && "CANCELLATION_PENDING" != prefs.getString("premium_status", "")
                && "CANCELED" != prefs.getString("premium_status", "")
    }

    fun setLastSeenUpdateCount(count: Int, commit: Boolean) {
        prefsEditor.putInt("LAST_SEEN_UPDATE_COUNT", count)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setBootstrapTwitterEnabled(enabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapTwitterEnabled", enabled)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setDesktopUpsellCheckActive(active: Boolean, force: Boolean) {
        // Writes and applies at once through a new upsellPrefs editor, outside the shared
        // main-file editor.
        upsellPrefs.edit().putBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", active).apply()
    }

    fun setLastServerAccInfoTimestamp(timestamp: Long, commit: Boolean) {
        prefsEditor.putLong("Last_server_acc_info_timestamp", timestamp)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setUpdatedBusinessNotes(count: Int) {
        countsPrefs.edit().putInt("UPDATED_BUSINESS_NOTES", count).apply()
    }

    override fun isSearchIndexed(): Boolean {
        return commonSyncPrefs.getBoolean("SEARCH_INDEXED", false)
    }

    override fun setBootstrapCardscanUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapCardscanUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLastUserObjectSyncTime(time: Long) {
        prefs.edit().putLong("LAST_USER_OBJECT_SYNC_TIME", time).apply()
    }

    fun setUploadLimitEnd(uploadLimitEnd: Long, commit: Boolean) {
        prefsEditor.putLong("upload_limit_end", uploadLimitEnd)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Maps the level to a label key. BASIC, BUSINESS and any other level not listed get
     * upgrade_basic.
     */
    fun getUpgradeLabel(): String {
        return when (getServiceLevel()) {
            ServiceLevel.PRO -> "upgrade_pro"
            ServiceLevel.PREMIUM -> "upgrade_premium"
            ServiceLevel.PLUS -> "upgrade_plus"
            else -> "upgrade_basic"
        }
    }

    override fun setCollapsedStacks(collapsedStacks: String?) {
        uiSettingsPrefs.edit().putString("collapsed_stacks", collapsedStacks).apply()
    }

    override fun setUploadLimit(uploadLimit: Long, commit: Boolean) {
        prefsEditor.putLong("upload_limit", uploadLimit)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun hasServiceLevel(): Boolean {
        return prefs.contains("SERVICE_LEVEL")
    }

    fun setCommEngineUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoCommEngineUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setLocalDefaultBusinessNb(notebookGuid: String?) {
        prefs.edit().putString("LOCAL_DEFAULT_BUSINESS_NB", notebookGuid).apply()
    }

    fun setUploadPercent(percent: Int) {
        setUploadPercentWith(percent, true)
    }

    fun setLocalDefaultNotebook(notebookGuid: String?) {
        prefs.edit().putString("local_default_notebook", notebookGuid).apply()
    }

    /**
     * Keeps at most one of the three upload thresholds set: the highest one that percent exceeds,
     * with the other two removed. The thresholds are strict, so 95 sets upload_over_75, 51 sets
     * upload_over_50, and 50 or less clears all three. Synchronized on this object.
     */
    @Synchronized
    fun setUploadPercentWith(percent: Int, commit: Boolean) {
        val editor = this.prefsEditor
        if (percent > 95) {
            editor.putBoolean("upload_over_95", true)
            editor.remove("upload_over_50").remove("upload_over_75")
        } else if (percent > 75) {
            editor.putBoolean("upload_over_75", true)
            editor.remove("upload_over_50").remove("upload_over_95")
        } else if (percent > 50) {
            editor.putBoolean("upload_over_50", true)
            editor.remove("upload_over_75").remove("upload_over_95")
        } else {
            editor.remove("upload_over_95").remove("upload_over_50").remove("upload_over_75")
        }
        if (commit) {
            this.prefsEditor.apply()
        }
    }

    override fun setBootstrapMarketingUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapMarketingUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * What the account may still upload in this period: its upload limit less what the service counts as
     * uploaded, which is stored too. Asks the service, so it runs off the main thread.
     */
    @androidx.annotation.WorkerThread
    override fun fetchUploadAllowance(): Long {
        val session = EvernoteService.getSessionForAccount(getAccount())
        val uploaded = session.callNoteStore<app.account.SyncState> { client, token -> client.getSyncState(token) }
            .getUploaded()
        setUploaded(uploaded)
        // For example, a limit of 1000 and 300 uploaded gives 700. An upload above the limit, or
        // an unset limit of 0, gives 0 through Math.max.
        return Math.max(0L, getUploadLimit() - uploaded)
    }

    override fun setUploaded(uploaded: Long) {
        commonSyncPrefs.edit().putLong("uploaded", uploaded).apply()
    }

    fun setDefaultBusinessCardNb(notebookGuid: String?) {
        prefs.edit().putString("DEFAULT_BUSINESS_CARD_NB", notebookGuid).apply()
    }

    override fun setAddedShortcut() {
        prefs.edit().putBoolean("ADDED_SHORTCUT", true).apply()
    }

    fun setDefaultBusinessNb(notebookGuid: String?) {
        prefs.edit().putString("DEFAULT_BUSINESS_NB", notebookGuid).apply()
    }

    override fun setMessageStoreUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoMessageStoreUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setDefaultNotebook(notebookGuid: String?) {
        prefsEditor.putString("default_notebook", notebookGuid)
        prefsEditor.apply()
    }

    fun setDefaultNotebookWith(notebookGuid: String?, commit: Boolean) {
        prefsEditor.putString("default_notebook", notebookGuid)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun hasShortcutsLocalUpdate(): Boolean {
        return getShortcutsLastUpdated() > 0L
    }

    fun setDesktopInstallEmailSent(time: Long) {
        upsellPrefs.edit().putLong("DESKTOP_INSTALL_EMAIL_SENT", time).apply()
    }

    override fun setBootstrapNoteSharingEnabled(enabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapNoteSharingEnabled", enabled)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setDesktopUpsellResellDate(time: Long) {
        upsellPrefs.edit().putLong("DESKTOP_UPSELL_RESELL_DATE", time).apply()
    }

    /**
     * China-profile accounts can upgrade when any of the three purchase flags is set. Other
     * accounts need a matching pair, PREMIUM with can_purchase_premium or PLUS with
     * can_purchase_plus, so a BASIC, PRO or BUSINESS account gives false.
     */
    override fun canUpgrade(): Boolean {
        if (isChinaAccount()) {
            return canPurchasePro() || canPurchasePremium() || canPurchasePlus()
        }
        return isPremiumServiceLevel() && canPurchasePremium() || isPlusServiceLevel() && canPurchasePlus()
    }

    override fun setDesktopUpsellCheckDone(done: Boolean, force: Boolean) {
        upsellPrefs.edit().putBoolean("DESKTOP_UPSELL_CHECK_DONE", done).apply()
    }

    override fun setBootstrapNotebookSharingEnabled(enabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapNotebookSharingEnabled", enabled)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun getLastUserObjectSyncTime(): Long {
        return prefs.getLong("LAST_USER_OBJECT_SYNC_TIME", 0L)
    }

    fun setAcctInfoNoteStoreUrlWith(noteStoreUrl: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoNoteStoreUrl", noteStoreUrl)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setBindedMobile(phoneNumbers: PhoneNumbers?) {
        if (phoneNumbers != null && phoneNumbers.getPhoneNumber() != null) {
            prefsEditor.putString("USER_BINDED_MOBILE", phoneNumbers.getPhoneNumber())
            prefsEditor.apply()
        }
    }

    @WorkerThread
    @Throws(Exception::class)
    override fun getCurrentStorageUsed(): Long {
        NetworkUtils.checkWorkerThread()
        // The local figure is used only when the locally stored update count has reached
        // LAST_SEEN_UPDATE_COUNT; -1 means no count was stored, and the method returns -1.
        // Otherwise it sums size over the notebooks table. When the query gives no value, it falls
        // back to the stored SyncState.currentStorageUsed, which itself defaults to -1. For
        // example, last seen 120 with local 118 gives -1, while local 120 gives the summed size.
        val lastSeenUpdateCount = prefs.getInt("LAST_SEEN_UPDATE_COUNT", -1)
        if (lastSeenUpdateCount != -1 && UsnStore.getUsn(getAccount()) >= lastSeenUpdateCount) {
            val storageUsed: Long = DataQueries.table("notebooks").select("SUM(size)")
                .toResult(getAccount().databaseHelper.getWritableDatabase())
                .convert(Converter.LONG).orElse(-1L)
            return if (storageUsed == -1L) prefs.getLong("SyncState.currentStorageUsed", -1L) else storageUsed
        }
        return -1L
    }

    override fun setLastEmailConfirm(time: Long) {
        prefsEditor.putLong("last_email_confirm", time)
        prefsEditor.apply()
    }

    fun setNumberOfShortcuts(count: Int) {
        countsPrefs.edit().putInt("NUMBER_OF_SHORTCUTS", count).apply()
    }

    fun setUserNotebook(notebookGuid: String?) {
        prefs.edit().putString("USER_NOTEBOOK", notebookGuid).apply()
    }

    fun setOneClickAccountCreationDate(date: Long) {
        prefs.edit().putLong("ONE_CLICK_ACCOUNT_CREATION_DATE", date).apply()
    }

    @Synchronized
    protected override fun clean(context: Context) {
        LOG.debug("clean - type = $type", null)
        ProviderCacheUtils.clearCache(context, getAccount(), false, null)
        try {
            // The path is read here, before the preferences below are cleared and the stored path
            // is gone.
            if (!TextUtils.isEmpty(getLastDbFilePath())) {
                FileUtils.deleteSilently(java.io.File(getLastDbFilePath()!!))
            }
            getAccount().deleteDatabase()
        } catch (e: Throwable) {
            LOG.error("clean - failed to manually delete database", e)
        }
        getAccount().clientHelper.clearAll()
        prefsEditor.clear()
        prefsEditor.apply()
        syncStatePrefs.edit().clear().apply()
        upsellPrefs.edit().clear().apply()
        countsPrefs.edit().clear().apply()
        commonSyncPrefs.edit().clear().apply()
        uiSettingsPrefs.edit().clear().apply()
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        syncStatePrefs.unregisterOnSharedPreferenceChangeListener(this)
        upsellPrefs.unregisterOnSharedPreferenceChangeListener(this)
        countsPrefs.unregisterOnSharedPreferenceChangeListener(this)
        commonSyncPrefs.unregisterOnSharedPreferenceChangeListener(this)
        uiSettingsPrefs.unregisterOnSharedPreferenceChangeListener(this)
        try {
            Global2.file().deleteUserDirectory(type)
        } catch (e: Throwable) {
            LOG.error("clean - failed to delete user directory for $type", null)
        }
    }

    fun isEmailAvailable(): Boolean {
        // True for every account outside the China profile; inside it, the stored email_available
        // flag decides, and it defaults to true.
        return prefs.getBoolean("email_available", true) || !isChinaAccount()
    }

    override fun setOneClickSetPasswordUrl(url: String?) {
        prefs.edit().putString("ONE_CLICK_SET_PASSWORD_URL", url).apply()
    }

    fun setHasOneClickSetPasswordUrl(hasUrl: Boolean) {
        setHasOneClickSetPasswordUrlWith(hasUrl, true)
    }

    override fun getLoginDate(): Long {
        return prefs.getLong("loginDate", 0L)
    }

    override fun isBusinessLinked(): Boolean {
        // Linked means a positive BUSINESS_ID on an account whose level is not BUSINESS.
        return !isBusinessServiceLevel() && getBusinessId() > 0
    }

    fun setUploadBlockedUntil(username: String?, time: Long) {
        prefs.edit().putLong("snote_upload_blocked_until_" + username, time).apply()
    }

    fun setHasOneClickSetPasswordUrlWith(hasUrl: Boolean, commit: Boolean) {
        // Only ever removes: false clears a stored URL when one is present, and true leaves
        // everything as it is.
        if (!hasUrl && onClickSetPasswordUrl != null) {
            prefsEditor.remove("ONE_CLICK_SET_PASSWORD_URL")
            if (commit) {
                prefsEditor.apply()
            }
        }
    }

    fun clearFlag(flag: String) {
        prefs.edit().remove(flag).apply()
    }

    fun isPlusServiceLevel(): Boolean {
        return getServiceLevel() === ServiceLevel.PLUS
    }

    fun setReminderEmailDigests(enabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("reminder_email_digests", enabled)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setPdfTrial(trialStart: Long) {
        NetworkUtils.prepareBilling()
        prefs.edit().putLong("-PDFTRIAL", trialStart).apply()
    }

    override fun setShortcutsLastUpdated(time: Long) {
        prefsEditor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", time)
        prefsEditor.apply()
    }

    fun clearPassword() {
        prefs.edit().remove("encrypted_password").apply()
    }

    fun isPlusOrHigher(): Boolean {
        // PLUS, PREMIUM, PRO or any business access counts.
        return isPlusServiceLevel() || isPremiumOrHigher()
    }

    fun setEmailGateway(emailGateway: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapEmailGateway", emailGateway)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setShortcutsLastUpdatedWith(time: Long, commit: Boolean) {
        prefsEditor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", time)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun clearPreferencesUsn() {
        prefsEditor.remove("PREFERENCES_USN").remove("SHORTCUTS_LAST_LOCAL_UPDATED_TIME").apply()
    }

    fun getUserNotebookMax(): Int {
        return prefs.getInt("USER_NOTEBOOK_MAX", 250)
    }

    @java.lang.Deprecated
    fun setEncryptedPassword(encryptedPassword: String?) {
        prefs.edit().putString("encrypted_password", encryptedPassword).apply()
    }

    /**
     * PREMIUM, PRO or any business access counts; PLUS does not.
     */
    override fun isPremiumOrHigher(): Boolean {
        return isPremiumServiceLevel() || hasBusinessAccess() || isProServiceLevel()
    }

    override fun setCounts(
        notes: Int,
        businessNotes: Int,
        places: Int,
        tags: Int,
        linkedTags: Int,
        notebooks: Int,
        linkedNotebooks: Int,
        skitches: Int,
        snotes: Int,
        shortcuts: Int,
        qmemoNotes: Int
    ) {
        // -1 leaves the stored count unchanged
        val editor = countsPrefs.edit()
        // All changes go into one editor and one apply, so listeners are notified for each changed
        // key once the write happens, and a change to the note or notebook count refreshes
        // Tracker2. For example, notes 10 with every other argument -1 updates NUMBER_OF_NOTES
        // only.
        if (notes != -1) {
            editor.putInt("NUMBER_OF_NOTES", notes)
        }
        if (businessNotes != -1) {
            editor.putInt("NUMBER_OF_BUSINESS_NOTES", businessNotes)
        }
        if (places != -1) {
            editor.putInt("NUMBER_OF_PLACES", places)
        }
        if (tags != -1) {
            editor.putInt("NUMBER_OF_TAGS", tags)
        }
        if (linkedTags != -1) {
            editor.putInt("NUMBER_OF_LINKED_TAGS", linkedTags)
        }
        if (notebooks != -1) {
            editor.putInt("NUMBER_OF_NOTEBOOKS", notebooks)
        }
        if (linkedNotebooks != -1) {
            editor.putInt("NUMBER_OF_LINKED_NOTEBOOKS", linkedNotebooks)
        }
        if (skitches != -1) {
            editor.putInt("NUMBER_OF_SKITCHES", skitches)
        }
        if (snotes != -1) {
            editor.putInt("NUMBER_OF_SNOTES", snotes)
        }
        if (shortcuts != -1) {
            editor.putInt("NUMBER_OF_SHORTCUTS", shortcuts)
        }
        if (qmemoNotes != -1) {
            editor.putInt("NUMBER_OF_QMEMO_NOTES", qmemoNotes)
        }
        editor.apply()
    }

    fun setPreferencesUsn(usn: Int) {
        prefsEditor.putInt("PREFERENCES_USN", usn)
        prefsEditor.apply()
    }

    override fun setBootstrapFacebookEnabled(enabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapFacebookEnabled", enabled)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setPreferencesUsnWith(usn: Int, commit: Boolean) {
        prefsEditor.putInt("PREFERENCES_USN", usn)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setFlag(flag: String) {
        prefs.edit().putBoolean(flag, true).apply()
    }

    fun setCommerceService(commerceService: String?, commit: Boolean) {
        prefsEditor.putString("commerce_service", commerceService)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setTimezone(timezone: String?) {
        prefsEditor.putString("timezone", timezone)
        prefsEditor.apply()
    }

    override fun setGcmIdForVersion(regId: String?, versionCode: Int) {
        // The version and the id are written in one apply, so getGcmIdForVersion sees both or
        // neither.
        prefs.edit().putInt("GCM_APP_VERSION", versionCode).putString("MESSAGING_GCM_ID", regId).apply()
    }

    fun setTimezoneWith(timezone: String?, commit: Boolean) {
        prefsEditor.putString("timezone", timezone)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setGcmRegIdSent(regId: String?) {
        prefs.edit().putString("GCM_REG_ID_SENT_TO_SERVER", regId).apply()
    }

    fun setWebSocketUrlWith(webSocketUrl: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoWebSocketUrl", webSocketUrl)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getBootstrapProfileUpdateVersion(): Int {
        return prefs.getInt("BootstrapProfileUpdateVersion", 0)
    }

    override fun setGcmSharedSecret(secret: ByteArray?) {
        // Null removes the stored secret; otherwise the secret is stored as Base64 with flag 2,
        // NO_WRAP, the same flag getGcmSharedSecret decodes with.
        prefs.edit().putString("GCM_SHARED_SECRET", if (secret == null) null else android.util.Base64.encodeToString(secret, 2)).apply()
    }

    override fun setBootstrapGiftSubscriptionsEnabled(enabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapGiftSubscriptionsEnabled", enabled)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLastUsnChange(time: Long) {
        prefs.edit().putLong("LAST_USN_CHANGE", time).apply()
    }

    /**
     * Prints one name=value line per getInfoPairs entry, indented by two spaces, between
     * AccountInfo { and a closing brace, using the system line separator.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val property = System.getProperty("line.separator")
        builder.append("AccountInfo {")
        builder.append(property)
        for (pair in getInfoPairs()) {
            builder.append("  ")
            builder.append(pair.first)
            builder.append("=")
            builder.append(pair.second)
            builder.append(property)
        }
        return builder.append("}").toString()
    }

    fun setGoogleDriveAcct(account: String?) {
        prefsEditor.putString("GoogleDriveAcct", account)
        prefsEditor.apply()
    }

    override fun getWorkspaceDashboardUrl(): String? {
        return prefs.getString("WORKSPACE_DASHBOARD_URL", null)
    }

    fun setUtilityApiUrlWith(utilityApiUrl: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoUtilityApiUrl", utilityApiUrl)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setHasWorkChatsWith(value: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("has_work_chats", value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun isBusinessSsoDone(): Boolean {
        // Needs business access as well as the stored flag, so the flag is ignored for accounts
        // without business access.
        return hasBusinessAccess() && prefs.getBoolean("BUSINESS_ENABLE_SSO_DONE", false)
    }

    override fun setBootstrapWebUiUrl(url: String?, commit: Boolean) {
        sessionInfo = null
        prefsEditor.putString("BootstrapWebUiUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun isBusinessSsoNeeded(): Boolean {
        return hasBusinessAccess() && prefs.getBoolean("BUSINESS_SSO_NEEDED", false)
    }

    override fun isEmailDigestEnabled(): Boolean = getReminderEmailDigests()

    override fun isSsoRequired(): Boolean = isBusinessSsoNeeded()

    override fun canShareNotebooks(): Boolean = getBootstrapNotebookSharingEnabled()

    override fun setBootstrapProfileUpdateVersion(version: Int, commit: Boolean) {
        prefsEditor.putInt("BootstrapProfileUpdateVersion", version)
        if (commit) {
            prefsEditor.apply()
        }
    }

    fun setAutoIncentive(autoIncentive: Boolean) {
        prefsEditor.putBoolean("is_autoincentive", autoIncentive)
    }

    fun setReferAFriendUpsellTimes(times: Int) {
        prefs.edit().putInt("REFER_A_FRIEND_UPSELL_TIMES", times).apply()
    }

    override fun setWorkspaceDashboardUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("WORKSPACE_DASHBOARD_URL", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setBootstrapProfileName(profileName: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapProfileName", profileName)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * The flag is applied before the local broadcast is sent, and apply updates the in-memory
     * values at once, so a receiver that reads isBusinessSsoNeeded sees the new value.
     */
    override fun setBusinessSsoNeeded(needed: Boolean) {
        prefsEditor.putBoolean("BUSINESS_SSO_NEEDED", needed).apply()
        val intent = Intent("com.obnevio.action.ACTION_SSO_STATE_UPDATED")
        LOG.debug("Send ACTION_SSO_STATE_UPDATED broadcast", null)
        LocalBroadcastManager.getInstance(Evernote.getAppContext()).sendBroadcast(intent)
    }

    /**
     * Joins the GUIDs with commas and appends them to the stored list, where isReminderDismissed
     * finds them. For example, a stored list a,b plus c and d gives a,b,c,d. Duplicates are not
     * checked for, and an empty argument list writes nothing.
     */
    fun addDismissedReminderDialogs(vararg notebookGuids: String?) {
        val builder = StringBuilder()
        for (i in notebookGuids.indices) {
            if (i > 0) {
                builder.append(",")
            }
            builder.append(notebookGuids[i])
        }
        val joined = builder.toString()
        if (!TextUtils.isEmpty(joined)) {
            val existing = upsellPrefs.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "")
            val updated = if (!TextUtils.isEmpty(existing)) "$existing,$joined" else joined
            upsellPrefs.edit().putString("DISMISSED_NB_REMINDER_DIALOGS_LIST", updated).apply()
        }
    }

    // ---- the account info under the names AccountInfo2 gives them ----

    /** The preference files are opened in init, so there is nothing left to set up. */
    override fun initialize(context: Context) {
    }

    /**
     * type is returned as the user id; it is the same value prefFileName puts into the side-file
     * names.
     */
    override fun getUserId(): Int = type

    override fun getUsername(): String? = getUsername2()

    override fun setUsername(value: String?) = setUsername2(value, true)

    /**
     * An unset service URL reads as an empty string, not null.
     */
    override fun getServiceUrl(): String = prefs.getString("AcctInfoServiceUrl", null) ?: ""

    override fun setServiceUrl(value: String?, force: Boolean) {
        // the login info holds the service host
        sessionInfo = null
        // Applies the shared editor in every case, which also writes any values other setters
        // staged.
        prefsEditor.putString("AcctInfoServiceUrl", value)
        prefsEditor.apply()
    }

    override fun setWebPrefixUrl(value: String?) = setWebPrefixUrlWith(value, true)

    override fun setAuthToken(value: String?) = setAuthToken2(value)

    override fun getDefaultNotebookGuid(): String? = getDefaultNotebook()

    override fun setDefaultNotebookGuid(value: String?) = setDefaultNotebook(value)

    override fun getBusinessDefaultNotebookGuid(): String? = getDefaultBusinessNb()

    /**
     * Falls back from display name to email, then to username, then to an empty string.
     */
    override fun getDisplayName(): String = getDisplayNameOrEmail() ?: getUsername() ?: ""

    /**
     * Uses full_name, written by setName, and otherwise the display username with its email
     * fallback.
     */
    override fun getFullName(): String? = prefs.getString("full_name", null) ?: getDisplayUsername()

    override fun getPhoneNumber(): String? = getBindedMobile()

    override fun getRegistrationTime(): Long = getAccountCreatedDate()

    override fun getNoteCount(): Int = getNotesCount()

    override fun getNotebookCount(): Int = getNotebooksCount()

    override fun getLastSyncTime(): Long = syncStatePrefs.getLong("LAST_SYNC_TIME", 0L)

    override fun setLastSyncTime(value: Long) {
        syncStateEditor.putLong("LAST_SYNC_TIME", value).apply()
    }

    override fun setLastSyncError(value: String?) {
        syncStateEditor.putString("LAST_SYNC_ERROR", value).apply()
    }

    override fun getSyncState(): Int = syncStatePrefs.getInt("SYNC_STATE", 0)

    override fun setSyncState(value: Int) {
        syncStateEditor.putInt("SYNC_STATE", value).apply()
    }

    override fun isSyncEnabled(): Boolean = prefs.getBoolean("SYNC_ENABLED", true)

    override fun isLoggedIn(): Boolean = prefs.getBoolean("LOGGED_IN", false)

    override fun setLoggedIn(value: Boolean) {
        prefsEditor.putBoolean("LOGGED_IN", value)
        prefsEditor.apply()
    }

    /**
     * Needs a positive type and a non-empty username.
     */
    override fun isValid(): Boolean = type > 0 && !TextUtils.isEmpty(getUsername())

    override fun isBasic(): Boolean = getServiceLevel() === ServiceLevel.BASIC

    override fun isPlus(): Boolean = isPlusServiceLevel()

    override fun isPremium(): Boolean = isPremiumOrHigher()

    override fun isBusinessUser(): Boolean = getBusinessId() > 0

    override fun hasBusiness(): Boolean = hasBusinessAccess()

    /** A business-only user: the account is a business one. */
    override fun isBob(): Boolean = isBusinessServiceLevel()

    override fun isRestricted(): Boolean = false

    override fun isMarketingEnabled(): Boolean = prefs.getBoolean("MARKETING_ENABLED", true)

    // Off until the service's account settings turn them on.
    override fun isMindMapWhitelisted(): Boolean = prefs.getBoolean("MIND_MAP_WHITELISTED", false)

    override fun isMindMapEnabled(): Boolean = prefs.getBoolean("MIND_MAP_ENABLED", false)

    override fun isTranscribeAvailable(): Boolean = prefs.getBoolean("TRANSCRIBE_AVAILABLE", false)

    override fun isTranscribeDisabled(): Boolean = prefs.getBoolean("TRANSCRIBE_DISABLED", false)

    /**
     * True when more than one day has passed since the last stored user sync, so the default sync
     * time of 0 counts as stale.
     */
    override fun isInfoStale(): Boolean =
            System.currentTimeMillis() - getLastUserObjectSyncTime() > java.util.concurrent.TimeUnit.DAYS.toMillis(1)

    /**
     * Runs the fetch on a new thread named refreshUser and returns at once. Only a successful
     * refresh stores the new sync time, so after a failure isInfoStale keeps reporting stale.
     */
    override fun refresh() {
        Thread({
            try {
                SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession2(Evernote.getAppContext(), this))
                setLastUserObjectSyncTime(System.currentTimeMillis())
            } catch (e: Exception) {
                LOG.error("refresh(): could not fetch the user", e)
            }
        }, "refreshUser").start()
    }

    override fun premiumLabel(): String = Evernote.getAppContext().getString(R.string.redesign_account_premium)

    override fun isSearchIndexingInProgress(): Boolean = isSearchIndexing()

    /** A task is pending from when it is added until it is marked done. */
    override fun isMaintenanceTaskDone(task: MaintenanceTask): Boolean =
        !commonSyncPrefs.getBoolean(task.prefString, false)

    /**
     * The flag is set when a task is added and removed when it is done. isMaintenanceTaskDone
     * reads its absence as done, so a task that was never added also counts as done.
     */
    override fun addMaintenanceTask(task: MaintenanceTask) {
        commonSyncPrefs.edit().putBoolean(task.prefString, true).apply()
    }

    override fun markMaintenanceTaskDone(task: MaintenanceTask) {
        commonSyncPrefs.edit().remove(task.prefString).apply()
    }

    /**
     * Writes any boolean key to the main file at once, through its own editor rather than the
     * shared one.
     */
    override fun setBooleanValue(key: String?, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    override fun getUtilityUrl(): String? = getUtilityApiUrl()

    override fun getCommunicationEngineUrl(): String? = getCommEngineUrl()

    override fun getUserWebSocketUrl(): String? = getWebSocketUrl()

    override fun setNoteStoreUrl(value: String?, force: Boolean) = setAcctInfoNoteStoreUrlWith(value, force)

    override fun setWebPrefixUrl(value: String?, force: Boolean) = setWebPrefixUrlWith(value, force)

    override fun setUserStoreUrl(value: String?, force: Boolean) = setUserStoreUrlWith(value, force)

    override fun setUtilityUrl(value: String?, force: Boolean) = setUtilityApiUrlWith(value, force)

    override fun setUserWebSocketUrl(value: String?, force: Boolean) = setWebSocketUrlWith(value, force)

    override fun setCommunicationEngineUrl(value: String?, force: Boolean) = setCommEngineUrl(value, force)

    override fun setUsername(value: String?, force: Boolean) = setUsername2(value, force)

    /**
     * Stores the name that getFullName reads back; force decides whether the shared editor is
     * applied now.
     */
    override fun setName(value: String?, force: Boolean) {
        prefsEditor.putString("full_name", value)
        if (force) {
            prefsEditor.apply()
        }
    }

    /**
     * Same as commitPrefs: applies whatever the shared editor holds.
     */
    override fun persist() = commitPrefs()

    override fun getAccountEmailDomain(): String? = prefs.getString("BootstrapAccountEmailDomain", null)

    override fun setAccountEmailDomain(value: String?, force: Boolean) {
        prefsEditor.putString("BootstrapAccountEmailDomain", value)
        if (force) {
            prefsEditor.apply()
        }
    }

    companion object {
        /**
         * Shared logger for this class, tagged with the simple class name.
         */
        protected val LOG = Logger2(AccountInfo3::class.java.simpleName, null)
    }
}
