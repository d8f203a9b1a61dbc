package com.evernote.client

import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import account3.ServicePlan
import app.account.ServiceLevel
import app.syvotro.SyvoTroManager
import app.provider.uri.DatabaseWriter
import app.provider.uri.ShareUtil
import com.evernote.billing.BillingUtil
import com.evernote.database.dao.UsnStateStore
import com.evernote.database.dao.WorkspaceDao
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.database.dao.WorkspaceUsnStore
import com.evernote.messaging.IdentityUtil
import com.evernote.messaging.MessageUtil
import com.evernote.provider.ContentWriter
import com.evernote.provider.FileHelper
import com.evernote.provider.NotebookUtil
import com.evernote.provider.ProviderQueryHelper
import com.evernote.provider.SearchHelper
import com.evernote.provider.TagUtil
import com.evernote.ui.avatar.AvatarImageFetcher
import com.evernote.ui.helper.NotesHelper
import com.evernote.util.Global2
import com.evernote.util.PrefsSessionStore
import com.evernote.util.SessionTracker
import com.evernote.util.ShortcutUtil
import download.DownloadStats
import java.io.IOException
import profile.Profile
import recipient.RecipientCacheDatabase

/**
 * Equality depends only on the account id, the legacy business flag and the exact runtime class.
 */
abstract class Account(
    private val accountId: Int,
    private val legacyBusinessContext: Boolean,
    @Volatile private var loggedIn: Boolean
) : account3.Account {

    @Volatile
    private var dbHelper: SQLiteOpenHelper? = null
    private val dbLock = Any()

    /**
     * Each lazy property below calls its factory on first access only, and then reuses that
     * instance. Subclasses can swap an instance by overriding the matching create method.
     */
    val uiHelper: NotesHelper by lazy {
        createUiHelper()
    }
    val clientHelper: AccountScope by lazy {
        createClientHelper()
    }
    /**
     * The account's info, read live from [getInfo].
     */
    open val session: AccountInfo2
        get() = getInfo()
    val avatarImageFetcher: AvatarImageFetcher by lazy {
        createAvatarImageFetcher()
    }
    val billingUtil: BillingUtil by lazy {
        createBillingUtil()
    }
    val syncHelper: DatabaseWriter by lazy {
        createSyncHelper()
    }
    val storage: DownloadStats by lazy {
        createStorage()
    }
    val localStore: FileHelper by lazy {
        createLocalStore()
    }
    val messagingHelper: IdentityUtil by lazy {
        createMessagingHelper()
    }
    val cacheManager: SyvoTroManager by lazy {
        createCacheManager()
    }
    val dataProvider: ProviderQueryHelper by lazy {
        createDataProvider()
    }
    val searchProvider: SearchHelper by lazy {
        createSearchProvider()
    }
    val clockedProvider: ContentWriter by lazy {
        createClockedProvider()
    }
    val offlineStore: RecipientCacheDatabase by lazy {
        createOfflineStore()
    }
    val noteProviderHelper: NotebookUtil by lazy {
        NotebookUtil.forAccount(this)
    }
    val trashCounterInstance: TrashCounter by lazy {
        TrashCounter(this)
    }
    val noteProvider: TagUtil by lazy {
        TagUtil.forAccount(this)
    }
    val rateLimiter: SessionTracker by lazy {
        createRateLimiter()
    }
    val syncState: ShareUtil by lazy {
        createSyncState()
    }
    val messageUtil: MessageUtil by lazy {
        MessageUtil.forAccount(this)
    }
    val thumbnailHelper: ShortcutUtil by lazy {
        createThumbnailHelper()
    }
    val taskHelper: SingleNoteShareClient by lazy {
        createTaskHelper()
    }
    val noteDao: UsnStateStore by lazy {
        createNoteDao()
    }
    val notebookDao: WorkspaceRepository by lazy {
        createNotebookDao()
    }
    /**
     * This exposes dbLock so other code (CommitEditorTask) can synchronize with database creation
     * and release().
     */
    val lock: Any
        get() = dbLock

    override val id: Int
        get() = accountId

    /**
     * This is built from the session host and web prefix on first access. Later changes to the
     * session are not reflected.
     */
    private val accountCache: Profile by lazy {
        AppServiceInfo(session.getServiceHost(), session.getWebPrefixUrl())
    }

    override val profile: Profile
        get() = accountCache

    @Throws(IOException::class)
    protected abstract fun createDatabase(): SQLiteOpenHelper

    abstract fun getInfo(): AccountInfo2

    abstract fun getPreferences(): SharedPreferences

    fun info(): AccountInfo2 = getInfo()

    /**
     * Spaces are business content (the workspace sync needs the business session) that the service
     * turns on per user: its WORKSPACES feature, cached a day in this account's preferences.
     */
    fun supportsWorkspaces(): Boolean = info().isBusinessAccount() && clientHelper.canAccessWorkspace.get()

    fun getAccountInfo(): AccountInfo2 = getInfo()

    val userId: Int
        get() = accountId

    open val isLoggedIn: Boolean
        get() = loggedIn

    /** Queries on the account's content provider URIs. */
    fun providerReader(): ProviderQueryHelper = dataProvider

    fun getContentReader(): ProviderQueryHelper = dataProvider

    /** Inserts and updates on the account's content provider URIs. */
    fun providerWriter(): ContentWriter = clockedProvider

    fun getContentWriter(): ContentWriter = clockedProvider

    fun writer(): ContentWriter = clockedProvider

    /** Deletes on the account's content provider URIs. */
    fun providerDeleter(): DatabaseWriter = syncHelper

    fun getContentDeleter(): DatabaseWriter = syncHelper

    fun deleter(): DatabaseWriter = syncHelper

    @Throws(IOException::class)
    fun getDatabase(): SQLiteOpenHelper = databaseHelperInstance

    // The same helpers under the other names their callers use.

    fun userId(): Int = accountId

    val settings: AccountInfo2
        get() = getInfo()

    fun settings(): AccountInfo2 = getInfo()

    fun accountInfo(): AccountInfo2 = getInfo()

    val databaseHelper: SQLiteOpenHelper
        @Throws(IOException::class)
        get() = databaseHelperInstance

    @Throws(IOException::class)
    fun databaseHelper(): SQLiteOpenHelper = databaseHelperInstance

    @Throws(IOException::class)
    fun database(): SQLiteOpenHelper = databaseHelperInstance

    @Throws(IOException::class)
    fun getDbHelper(): SQLiteOpenHelper = databaseHelperInstance

    fun provider(): ProviderQueryHelper = dataProvider

    fun getProvider(): ProviderQueryHelper = dataProvider

    fun queryHelper(): ProviderQueryHelper = dataProvider

    fun getQueryHelper(): ProviderQueryHelper = dataProvider

    fun queries(): ProviderQueryHelper = dataProvider

    fun querier(): ProviderQueryHelper = dataProvider

    fun reader(): ProviderQueryHelper = dataProvider

    fun getProviderReader(): ProviderQueryHelper = dataProvider

    fun updateHelper(): ContentWriter = clockedProvider

    fun updater(): ContentWriter = clockedProvider

    fun getWriter(): ContentWriter = clockedProvider

    fun notebooks(): NotebookUtil = noteProviderHelper

    fun notebookUtil(): NotebookUtil = noteProviderHelper

    fun getNotebookUtil(): NotebookUtil = noteProviderHelper

    fun notebookHelper(): NotebookUtil = noteProviderHelper

    fun getNotebookHelper(): NotebookUtil = noteProviderHelper

    fun notes(): NotesHelper = uiHelper

    fun trash(): TrashCounter = trashCounterInstance

    fun trashCounter(): TrashCounter = trashCounterInstance

    fun noteHelper(): NotesHelper = uiHelper

    fun getNoteHelper(): NotesHelper = uiHelper

    fun notesHelper(): NotesHelper = uiHelper

    fun getNotesHelper(): NotesHelper = uiHelper

    fun billing(): BillingUtil = billingUtil

    fun identities(): IdentityUtil = messagingHelper

    /** The resource rows (count), the resource files (openResource) and the note search, as callers name them. */
    fun getResourceDao(): ProviderQueryHelper = dataProvider

    fun getResourceStore(): FileHelper = localStore

    fun noteSearch(): ProviderQueryHelper = dataProvider

    /** False for the placeholder that stands in while no account is signed in. */
    /** Turns a shared notebook's link into the shard that serves it. */
    fun linkResolver(): LinkResolver = LinkResolver(this)

    fun isRealAccount(): Boolean = this !is NoOpAccount

    /** True when new notes go to the business default notebook rather than the personal one. */
    fun usesBusinessDefaultNotebook(): Boolean {
        val info = getInfo()
        return info.hasBusiness() && !TextUtils.isEmpty(info.getBusinessDefaultNotebookGuid())
    }

    /** The business default notebook is a linked notebook; the personal one is not. */
    fun isDefaultNotebookLinked(): Boolean = usesBusinessDefaultNotebook()

    protected open fun createClientHelper(): AccountScope {
        return AccountScope(this)
    }

    protected open fun createAvatarImageFetcher() = AvatarImageFetcher.forAccount(this)

    protected open fun createBillingUtil(): BillingUtil = BillingUtil.create(this)

    protected open fun createSyncHelper(): DatabaseWriter = DatabaseWriter.create(this)

    protected open fun createStorage(): DownloadStats = DownloadStats.create(this)

    protected open fun createLocalStore(): FileHelper = FileHelper.forAccount(this)

    protected open fun createMessagingHelper() = IdentityUtil.forAccount(this)

    protected open fun createCacheManager() = SyvoTroManager.forAccount(this)

    protected open fun createUiHelper(): NotesHelper = NotesHelper.NotesHelperFactory.create(this)

    protected open fun createDataProvider(): ProviderQueryHelper =
        ProviderQueryHelper.forAccount(this)

    protected open fun createOfflineStore(): RecipientCacheDatabase =
        RecipientCacheDatabase.getInstance()

    protected open fun createSearchProvider(): SearchHelper = SearchHelper.forAccount(this)

    protected open fun createRateLimiter(): SessionTracker =
        SessionTracker(PrefsSessionStore(this))

    protected open fun createSyncState(): ShareUtil = ShareUtil.forAccount(this)

    protected open fun createThumbnailHelper(): ShortcutUtil = ShortcutUtil.forAccount(this)!!

    protected open fun createTaskHelper(): SingleNoteShareClient =
        SingleNoteShareClient.create(this)

    protected open fun createNoteDao(): UsnStateStore {
        return WorkspaceUsnStore(this)
    }

    protected open fun createNotebookDao(): WorkspaceRepository {
        return WorkspaceDao(this)
    }

    protected open fun createClockedProvider(): ContentWriter =
        ContentWriter.create(this, Global2.clock())

    /**
     * This clears the cached helper, so the next databaseHelperInstance call creates a new one.
     * That call throws if the account has been invalidated.
     */
    @Synchronized
    fun resetDatabase() {
        dbHelper = null
    }

    /** True while the account's info names a signed-in user (see [AccountInfo2.isValid]). */
    override val isValid: Boolean
        get() = session.isValid()

    override val isPrimary: Boolean
        get() = !isLimited

    open val accountType: ServicePlan
        get() {
            // The when has no else branch, so every new ServiceLevel value must be mapped here.
            // PLUS_MINUS and FREE are treated as BASIC.
            return when (session.getServiceLevel()) {
                ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS, ServiceLevel.FREE -> {
                    ServicePlan.BASIC
                }
                ServiceLevel.PLUS -> ServicePlan.PLUS
                ServiceLevel.PREMIUM -> ServicePlan.PREMIUM
                ServiceLevel.BUSINESS -> ServicePlan.BUSINESS
                ServiceLevel.PRO -> ServicePlan.PRO
            }
        }

    /**
     * This is declared nullable but never returns null. A missing token throws
     * IllegalStateException.
     */
    open val authToken: String?
        get() {
            return session.getAuthToken()
                ?: throw IllegalStateException("Authentication token is not available")
        }

    /**
     * This uses double-checked locking on dbLock, so concurrent first calls create only one
     * helper. A helper created before invalidation is still returned afterwards. Only creating a
     * new one is refused.
     */
    val databaseHelperInstance: SQLiteOpenHelper
        @Throws(IOException::class)
        get() {
            var helper = this.dbHelper
            if (helper == null) {
                synchronized(dbLock) {
                    helper = this.dbHelper
                    if (helper == null) {
                        if (!loggedIn) {
                            throw IOException("Cannot open a new database after an account has been invalidated.")
                        }

                        helper = createDatabase()
                        this.dbHelper = helper
                    }
                }
            }

            return helper!!
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this@Account::class.java != other::class.java) return false

        val account = other as Account

        if (legacyBusinessContext != account.legacyBusinessContext) return false
        return accountId == account.accountId
    }

    override fun hashCode(): Int {
        var result = accountId
        // Example: id 5 with the legacy flag set gives 31 * 5 + 1 = 156.
        result = 31 * result + if (legacyBusinessContext) 1 else 0
        return result
    }

    override fun toString(): String {
        return "Account{" +
            "mUserId=" + accountId +
            ", username=" + session.getUsername() +
            ", class=" + this@Account::class.java.simpleName +
            ", mLegacyBusinessContext=" + legacyBusinessContext +
            '}'.toString()
    }

    /** Whether this account's database was opened during this process's life. */
    fun isInstantiated(): Boolean = dbHelper != null

    /** Closes the account's database and deletes its file; a later use opens a new one. */
    fun deleteDatabase() {
        synchronized(dbLock) {
            val helper = dbHelper ?: return
            helper.close()
            helper.databaseName?.let { com.evernote.Evernote.getAppContext().deleteDatabase(it) }
            dbHelper = null
        }
    }

    /**
     * loggedIn is cleared under dbLock, so this cannot interleave with the check-and-create step
     * in databaseHelperInstance.
     */
    open fun release() {
        synchronized(dbLock) {
            this.loggedIn = false
        }
    }

    open val isLimited: Boolean
        get() = session.isRestrictedAccount() || (legacyBusinessContext && session.isBusinessAccount())

    fun hasValidCredentials(): Boolean {
        val session = this.session
        // This needs a live login, a non-empty username and an auth token (the account keeps no
        // other token).
        return this.loggedIn && !TextUtils.isEmpty(session.getUsername()) &&
            !TextUtils.isEmpty(session.getAuthToken())
    }

    open val isActive: Boolean
        get() = this.loggedIn

    /** The account's workspace store. */
    fun workspaceDao(): WorkspaceRepository = notebookDao

    /**
     * True for the business side of a user's accounts: the legacy business context of a user who is in a
     * business (as in [isLimited]); the user's own account, as AccountManager makes it, is not one.
     */
    fun isBusinessAccount(): Boolean = legacyBusinessContext && session.isBusinessAccount()

    fun isBusinessContext(): Boolean = isBusinessAccount()

    fun isTeamAccount(): Boolean = isBusinessAccount()

    /** A business account linked to the user's personal one. */
    fun isLinked(): Boolean = isBusinessAccount()

    fun isPersonalAccount(): Boolean = !isBusinessAccount()

    val isPersonal: Boolean
        get() = !isBusinessAccount()

    /** False while the account is limited (restricted, or a business context of a business user). */
    fun hasFullAccess(): Boolean = !isLimited
}
