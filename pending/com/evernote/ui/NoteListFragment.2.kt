package com.evernote.ui

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ListView
import androidx.core.graphics.drawable.DrawableCompat
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList.SortCriteria
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.FeatureToggles
import com.evernote.util.Global2
import com.evernote.util.ShortcutUtil
import com.evernote.util.SystemServices
import com.evernote.util.TabletDetector
import com.evernote.util.ViewUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.oldEverTask.R
import app.content.ContentClass
import logging.Logger
import app.account.NotebookRestrictions
import theme.ThemeColors
import api.types.Placement
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class NoteListFragment : EvernoteFragment(),
        CursorListBase.CursorListListener,
        ShortcutUtil.ShortcutListener,
        MessageManager.CardHolder, Tutorial.TutorialHandler,
        SearchResultsView, ViewOptionsDialog.OptionsProvider,
        ProgressAsyncTask.ResultCallback,
        FreshmanChecker.FreshmanCallback {

    var accountChanged = false

    protected var noteFilter: NoteFilter? = null

    protected var currentFilter: String? = null

    protected lateinit var bannerStub: ViewStub

    /**
     * Banner inflated from [bannerStub].
     */
    protected var banner: EvernoteBanner? = null

    /**
     * Guid of the default business notebook.
     */
    @Volatile
    protected var linkedNotebookGuid: String? = null

    protected var floatingHeader: ViewGroup? = null

    protected var coverTopMargin = 0

    /**
     * The Skittles control.
     */
    protected var skittlesController: Skittle? = null

    /**
     * The header select bar; receives the intent extras.
     */
    private var headerSelectBar: HomeHeaderSelectBarView? = null

    protected var pendingIntent: Intent? = null

    private var savedValue: String? = null

    protected var frameLayouts: List<FrameLayout>? = null

    protected var searchQuery: String? = null

    protected var imageContext: NotebookRestrictions? = null

    protected var notebookGuid: String? = null
    protected var isBusinessView = false
    protected var canShareNotebook = false
    protected var hasMoreNotes = false
    protected var index2 = false
    protected var commEmbeddedView: CommEngineEmbeddedView? = null

    protected var currentFilter3: String? = null

    protected var headerCount = 0

    protected lateinit var listView: ListView

    protected var menuItem: MenuItem? = null

    protected lateinit var headerView: View

    protected var listHeader: ReminderDisplayOptions? = null

    private val appContext: Context = Evernote.getAppContext()

    protected var hasFooter = false

    protected var needsRefresh = true

    protected var mIsLinked = false
    protected var acceptsIntents = false
    protected var includeExtraKey = false
    protected var isCreateShortcut = false

    protected var hideHeader = false

    protected var sortOrder: SortCriteria? = SortCriteria.load("NoteListFragment", SortCriteria.BY_DATE_UPDATED_91)

    protected var showSelection = false

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())

    /**
     * A single thread runs submitted tasks one at a time in submission order.
     */
    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()


    /**
     * Prefers the floating header's visible height when it is shown and laid out. Otherwise it
     * takes the first list child with a positive height that does not wrap headerView as its first
     * child, and returns 0 when none qualifies. floatingHeader must be non-null here.
     */
    private fun getVisibleListHeight(): Int {
        if (floatingHeader!!.visibility == View.VISIBLE && floatingHeader!!.height > 0) {
            return ViewUtils.getVisibleHeight(floatingHeader!!)
        }
        for (v in 0 until listView.childCount) {
            val c = listView.getChildAt(v)
            if (c != null && c.height > 0) {
                val headerInChild = c is ViewGroup && c.childCount != 0 && c.getChildAt(0).id == headerView.id
                if (!headerInChild) {
                    return listView.getChildAt(v).height
                }
            }
        }
        return 0
    }

    /**
     * Applies the filter described by an intent; returns true if a new filter was set.
     */
    @Suppress("UNUSED_VALUE")
    private fun handleIntent3(intent: Intent?): Boolean {
        // A null intent, a fragment not yet accepting intents, or a missing activity leaves the
        // filter unchanged. A non-null intent is still kept in overrideIntent, and false means no
        // new filter was set.
        if (intent == null || !acceptsIntents || mActivity == null) {
            if (intent != null) {
                overrideIntent = intent
            }
            return false
        }
        var VIEW_TITLE: String? = (mActivity as EvernoteFragmentActivity).getString(R.string.all_notes)
        val extras = intent.extras
        var KEY: String?
        var filter_name: String?
        var linkedNbGuid: String? = null
        var linkedNbRestrictionsIn: NotebookRestrictions? = null
        var isLinked = false
        var isBusiness = false
        currentFilter = null
        // The linked scope starts out following whether the account is a business account.
        // FILTER_BY 2 below may override it.
        accountChanged = account.isBusinessAccount()
        var filter = NoteFilter(account)
        filter.setLinkedScope(accountChanged)
        includeExtraKey = false
        val action = intent.action
        if (Intent.ACTION_CREATE_SHORTCUT == action) {
            isCreateShortcut = true
            VIEW_TITLE = mActivity.getString(R.string.create_shortcut)
        } else if ("com.obnevio.action.SEARCH_NOTES" == action) {
            includeExtraKey = true
            val query = intent.getStringExtra(SearchManager.QUERY)
            // An empty or missing query becomes the bare wildcard "*".
            KEY = if (TextUtils.isEmpty(query)) "*" else androidx.appcompat.view.a_2.g(query, "*")
            searchQuery = query
            VIEW_TITLE = mActivity.getString(R.string.notes_search, query)
            filter.setTypeGuid(3, KEY, null)
        }
        // This is a separate if rather than else-if, but an action equals at most one of these
        // strings, so at most one search branch runs.
        if (Intent.ACTION_SEARCH == action) {
            includeExtraKey = true
            val query = intent.getStringExtra(SearchManager.QUERY)
            KEY = intent.getStringExtra(SearchManager.QUERY) + "*"
            searchQuery = query
            VIEW_TITLE = mActivity.getString(R.string.notes_search, query)
            filter.setTypeGuid(3, KEY, null)
        } else if ("com.evernote.intent.action.VIEW" == action) {
            includeExtraKey = true
            // The VIEW action needs a data string, since KEY!! throws on null. searchQuery changes
            // only when the key ends in "*"; otherwise the title uses the earlier searchQuery.
            KEY = intent.dataString
            if (KEY!!.endsWith("*")) {
                searchQuery = android.support.v4.media.a_2.h(KEY, 1, 0)
            }
            VIEW_TITLE = mActivity.getString(R.string.notes_search, searchQuery)
            filter.setTypeGuid(3, KEY, null)
        }

        if (extras != null) {
            // When extras are present, this replaces any KEY set by the action branches above,
            // possibly with null.
            KEY = extras.getString("KEY")
            // Holds the NAME extra; replaced by the current title when no tag list is given
            var nameOrTitle = extras.getString("NAME")
            linkedNbGuid = extras.getString("LINKED_NB")
            isLinked = !TextUtils.isEmpty(linkedNbGuid)
            val linkedNbRestrictions = extras.getInt("LINKED_NB_RESTRICTIONS", -1)
            // -1 means no restrictions were passed, so linkedNbRestrictionsIn stays null.
            if (linkedNbRestrictions != -1) {
                linkedNbRestrictionsIn = com.bumptech.glide.f_2.S(linkedNbRestrictions)
            }
            isBusiness = extras.getBoolean("IS_BUSINESS_NB", false)
            hasMoreNotes = extras.getBoolean("IS_BUSINESS_TAG", false)
            canShareNotebook = extras.getBoolean("IS_BUSINESS_NB_PUBLISHED", false)
            val contentClass = ContentClass.listFromBundle(extras)
            filter.setItems(contentClass)
            filter.setTagClause(extras.getString("LOCATION_FILTER"))
            if (extras.containsKey("LOCATION_FILTER")) {
                VIEW_TITLE = if (!TextUtils.isEmpty(nameOrTitle)) {
                    mActivity.getString(R.string.notes_at, nameOrTitle)
                } else {
                    mActivity.getString(R.string.notes_with_places)
                }
            }
            if (extras.containsKey("TAG_LIST")) {
                if (extras.containsKey("FILTER_BY") && extras.getInt("FILTER_BY") == 10) {
                    isLinked = true
                }
                val tagsList = extras.getString("TAG_LIST")
                // A single tag becomes the key directly, for example "t1" with no KEY. An empty
                // list, several tags such as "t1,t2", or an existing KEY go through a query clause
                // instead.
                if (TextUtils.isEmpty(tagsList) || tagsList!!.contains(",") || KEY != null) {
                    val criteria = account.queryBuilder().tagListClause(tagsList, isLinked)
                    filter.addSearchClause(criteria)
                } else {
                    KEY = tagsList
                }
                filter_name = null
            } else {
                // Without TAG_LIST, NAME becomes filter_name and nameOrTitle falls back to the
                // current title.
                filter_name = nameOrTitle
                nameOrTitle = VIEW_TITLE
            }
            if (!Evernote.isPublicBuild()) {
                LOG65.debug(android.support.v4.media.c.i("handleIntent()::action=").append(intent.action)
                        .append("key=").append(KEY)
                        .append(" name=").append(filter_name)
                        .append(" isLinked=").append(isLinked)
                        .append(" linked NB guid=").append(linkedNbGuid)
                        .append("::mContentClass=").append(contentClass).toString(), null)
            }
            // Without an explicit account, align the linked scope with the business flag
            if (!TextUtils.isEmpty(KEY) && !intent.hasExtra("EXTRA_ACCOUNT_ID")
                    && extras.getInt("FILTER_BY", -1) == 2) {
                // This sets accountChanged equal to isBusiness, so the linked scope follows the
                // notebook's business flag.
                if (isBusiness && !accountChanged) {
                    accountChanged = true
                } else if (!isBusiness && accountChanged) {
                    accountChanged = false
                }
                filter.setLinkedScope(accountChanged)
            }
            // No key, no name and no FILTER_BY: this shows the info screen, the Daltetro list, or a
            // plain title.
            if (TextUtils.isEmpty(KEY) && TextUtils.isEmpty(filter_name) && !extras.containsKey("FILTER_BY")) {
                if (extras.containsKey("INFO_SCREEN")) {
                    currentFilter = extras.getString("INFO_SCREEN")
                    filter.setTypeGuid(4, "none", null)
                    VIEW_TITLE = null
                } else if (TextUtils.isEmpty(filter_name) && filter.containsItem(ContentClass.DALTETRO)) {
                    filter_name = if (extras.getBoolean("IS_PICKER_MODE", false)) {
                        mActivity.getString(R.string.daltetro_select_title)
                    } else {
                        mActivity.getString(R.string.skitches)
                    }
                    VIEW_TITLE = filter_name
                } else if (TextUtils.isEmpty(filter_name)) {
                    VIEW_TITLE = nameOrTitle
                } else {
                    if (isNavigationKeyCode(extras.getInt("FILTER_BY"))) {
                        filter_name = mActivity.getString(R.string.all_notes)
                    }
                    VIEW_TITLE = filter_name
                }
            } else {
                val filterBy = extras.getInt("FILTER_BY")
                var newType = filterBy
                // Navigation codes collapse to type 7 (linked) on a business account and to type 0
                // otherwise.
                if (isNavigationKeyCode(filterBy)) {
                    if (accountChanged) {
                        newType = 7
                        isLinked = true
                    } else {
                        newType = 0
                    }
                }
                // This checks the original FILTER_BY, not newType. On a business account, 18
                // restricts the list to notes created by the current user.
                if (filterBy == 18 && accountChanged) {
                    filter.addSearchClause(getAccount().queryBuilder().creatorClause(getAccount().getUserId()))
                    filter_name = mActivity.getString(R.string.my_notes)
                } else {
                    when (newType) {
                        1 -> if (TextUtils.isEmpty(filter_name)) {
                            filter_name = nameOrTitle
                        }
                        10 -> {
                            filter_name = if (!TextUtils.isEmpty(filter_name)) {
                                filter_name
                            } else {
                                nameOrTitle
                            }
                            isLinked = true
                        }
                        2 -> {
                            configureToolbar(true)
                            coverTopMargin = if (!TabletDetector.isTablet()) {
                                mActivity.resources.getDimension(R.dimen.notebook_cover_top_margin_phone).toInt()
                            } else {
                                mActivity.resources.getDimension(R.dimen.notebook_cover_top_margin_tablet).toInt()
                            }
                            // Notebook views (type 2) get an empty title and a cover offset that
                            // depends on tablet or phone.
                            filter_name = ""
                        }
                        3 -> {
                            includeExtraKey = true
                            searchQuery = filter_name
                            filter_name = mActivity.getString(R.string.notes_search, filter_name)
                        }
                        9 -> {
                            includeExtraKey = true
                            searchQuery = filter_name
                            filter_name = mActivity.getString(R.string.notes_search, filter_name)
                            isLinked = true
                        }
                        5 -> {
                            index2 = extras.getBoolean("IS_BUSINESS_STACK")
                            isLinked = index2 or isLinked
                        }
                        6 -> {
                            filter_name = mActivity.getString(R.string.all_linked_notes)
                            isLinked = true
                        }
                        7 -> {
                            filter_name = mActivity.getString(R.string.all_notes)
                            isLinked = true
                            isBusiness = true
                        }
                        12 -> {
                            val relatedEm = extras.getString("RELATED_EMPHASIZE")
                            filter.setSubPath(relatedEm)
                            filter_name = nameOrTitle
                        }
                        else -> if (isReminderState(newType)) {
                            val businessTrash = Global2.accountManager().getAccount().isBusinessAccount()
                            filter_name = if (businessTrash) mActivity.getString(R.string.business_trash) else mActivity.getString(R.string.trash)
                            when (newType) {
                                15 -> {
                                    isLinked = true
                                    isBusiness = true
                                }
                            }
                        } else if (!TextUtils.isEmpty(filter_name)) {
                            if (isNavigationKeyCode(newType)) {
                                filter_name = mActivity.getString(R.string.all_notes)
                            }
                        } else {
                            filter_name = nameOrTitle
                        }
                    }
                }
                // Content-class titles take precedence over filter_name.
                if (filter.containsItem(ContentClass.SNOTE)) {
                    VIEW_TITLE = mActivity.getString(R.string.s_notes)
                } else if (filter.containsItem(ContentClass.QMEMO)) {
                    VIEW_TITLE = mActivity.getString(R.string.qmemo_final)
                } else {
                    VIEW_TITLE = filter_name
                }
                // An explicit LINKED_NB guid scopes the filter to that notebook; otherwise only
                // the linked flag is passed.
                if (TextUtils.isEmpty(extras.getString("LINKED_NB"))) {
                    filter.setTypeWithLinked(newType, KEY, isLinked)
                } else {
                    filter.setTypeGuid(newType, KEY, extras.getString("LINKED_NB"))
                }
            }
            // The tooltip shows at most once, because the flag is written before the dialog opens.
            // It is skipped on a tablet in landscape.
            if (extras.getLong("ExtraThreadId", -1) > 0 && account.getSettings().workChat.isEnabled()) {
                val orientation = mActivity.resources.configuration.orientation
                val hasDisplayToolTip = AppPreferences.getDefaultBoolean("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", false)
                if (!hasDisplayToolTip && (!(mActivity as EvernoteFragmentActivity).mIsTablet || orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                    AppPreferences.writeDefaultBoolean("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", true)
                    betterShowDialog(2126)
                }
            }
            if (extras.getBoolean("fd_share_notebook", false)) {
                val runnable = ShowShareDialogRunnable(this)
                // The share dialog is posted 300 ms later on the main-looper handler rather than
                // shown immediately.
                uiHandler.postDelayed(runnable, 300)
            }
        }

        // Any one of the linked, business or business-account flags makes the view linked.
        mIsLinked = isLinked || isBusiness || accountChanged
        headerSelectBar?.setBundle(extras)
        setLinkedState(mIsLinked)
        // An equal filter returns false before the intent, sort and header state are replaced. The
        // select-bar bundle and linked state above are still applied.
        if (noteFilter != null && noteFilter == filter) {
            return false
        }
        overrideIntent = intent
        noteFilter = filter
        isBusinessView = isBusiness
        imageContext = linkedNbRestrictionsIn
        notebookGuid = linkedNbGuid
        currentFilter3 = null
        // The sort is reloaded for every new filter. Linked views cannot sort by note size, and
        // notebook filters cannot sort by notebook, so both fall back to recently updated.
        sortOrder = SortCriteria.load("NoteListFragment", SortCriteria.BY_DATE_UPDATED_91)
        if (mIsLinked && sortOrder == SortCriteria.BY_NOTE_SIZE) {
            sortOrder = SortCriteria.BY_DATE_UPDATED_91
            LOG65.warn("handleIntentInternal - mIsLinked is true and sorting by size; defauling to sorting by recently updated", null)
        }

        if (isNotebookFilterActive && sortOrder == SortCriteria.BY_NOTEBOOK_AZ) {

            sortOrder = SortCriteria.BY_DATE_UPDATED_91
            LOG65.warn("handleIntentInternal - isFilterByNotebooks() true and sorting by Notebook; defauling to sorting by recently updated", null)
        }
        headerCount = -1
        // This runs together with resetting headerCount, so the new filter triggers a reload.
        needsRefresh = true

        if (mIsLinked) {
            if (imageContext == null) {
                imageContext = com.bumptech.glide.f_2.U()
            }
        }
        // The getter is evaluated only for its effect; the value is discarded.
        notesUri
        updateScreenTitle2(VIEW_TITLE)

        if (isAttachedToActivity && !hideHeader && !Global2.features().checkFeature(FeatureToggles.Feature2.NEW_DRAWER, account)) {
            val isMainView = mActivity != null && account.getAccountInfo().isShortcutBannerDismissed()

            // A filter counts only when it has a guid and is a notebook filter, type 5, or type 1.
            // For type 1 a single tag is required, so a guid such as "a,b" is excluded.
            val isImportantFilter = noteFilter != null && noteFilter!!.guid != null
                    && (isNotebookFilterActive || noteFilter!!.type == 5
                    || noteFilter!!.type == 1) && (noteFilter!!.type != 1 || !noteFilter!!.guid!!.contains(","))
            var importantNotesCount = 0
            var lastNoteSyncTime = -1L
            if (mActivity != null) {
                importantNotesCount = account.getAccountInfo().getNoteCount()
                lastNoteSyncTime = account.getAccountInfo().getLastSyncTime()
            }
            // The banner needs a non-dismissed state, more than 50 notes, and a completed sync
            // (lastSyncTime above -1).
            if (!isMainView && isImportantFilter && importantNotesCount > 50 && lastNoteSyncTime > -1) {
                var stringId: Int
                var descId: Int
                if (account.getShortcutStore().getShortcuts().size > 0) {
                    stringId = R.string.shortcut_first_launch_synced_title
                    descId = R.string.shortcut_first_launch_synced_summary
                } else {
                    stringId = R.string.shortcut_first_launch_title
                    descId = R.string.shortcut_first_launch_summary
                }
                // A ViewStub can inflate only once, so the banner is inflated on first use and
                // reused afterwards.
                if (banner == null) {
                    banner = bannerStub.inflate() as EvernoteBanner
                }
                banner!!.setTitle(mActivity.getString(stringId))
                banner!!.setDescription(mActivity.getString(descId))
                banner!!.visibility = View.VISIBLE
            } else {
                if (banner != null) {
                    banner!!.visibility = View.GONE
                }
            }
        }

        // A linked or business view needs a default business notebook, and the user is prompted
        // when none is set.
        if (isLinkedOrBusinessView) {
            linkedNotebookGuid = account.getAccountInfo().getDefaultBusinessNotebookGuid()
            if (TextUtils.isEmpty(linkedNotebookGuid)) {
                promptDefaultBusinessNotebook(false)
            }
        } else {
            linkedNotebookGuid = null
        }


        updateSkittleVisibility()
        hasFooter = true
        return true
    }


    /**
     * True when business features are on and the filter shows business or linked content.
     */
    private val isLinkedOrBusinessView: Boolean
        get() = if (!account.getAccountInfo().isBusinessEnabled()) {
            false
        } else noteFilter != null
                && (noteFilter!!.type == 7
                || (noteFilter!!.type == 1 && hasMoreNotes)
                || (noteFilter!!.type == 5 && index2)
                || noteFilter!!.type == 9)

    private fun updateSkittlesVisibility(doSkittles: Boolean, doSkitches: Boolean) {
        var skittlesOk: Boolean
        // Skittles stay hidden on business accounts. Otherwise they need no filter or type 0, no
        // tutorial running or disabled, and no child views.
        if (accountChanged) {
            skittlesOk = false
        } else {
            skittlesOk = noteFilter == null
                    || noteFilter!!.type == 0
            skittlesOk = skittlesOk && !TutorialManager.INSTANCE.isTutorialDisabled
                    && !TutorialManager.INSTANCE.isInTutorial
                    && countChildViews() <= 0
        }
        // The caller's doSkittles flag can only turn skittles off, never on.
        skittlesOk = skittlesOk and doSkittles
        skittlesController?.setVisible(skittlesOk, doSkitches)
    }

    private fun openTaskHome() {
        // Acts only in the tablet main activity when at least one top container exists and a
        // single note is showing.
        if (TabletDetector.isTablet()) {//only for tablet
            val activity = mActivity
            if (activity is TabletMainActivity) {
                val count = activity.getTopContainerNum()
                if (count >= 1 && activity.isSingleNoteShowing) {
                    val context: Context = appContext
                    val taskController = Intent(context, TaskHomeActivity::class.java).putExtra("FRAGMENT_ID", 300)
                    taskController.putExtra("GUID", -1)
                    routeFragmentAction(null, taskController, 0, null)
                }
            }
        }
    }

    companion object {
        protected val LOG65 = Logger.forClass(NoteListFragment::class.java)

        /**
         * Force a scheduleLoad call
         */
        fun scheduleLoad(fragment: NoteListFragment, msg: Int, delay: Long) {
            fragment.scheduleRefresh(msg, delay, false)
        }


        /**
         * @param f
         * @param binding_string
         * @return TRUE if the banner should be shown, false if no banner is available and can just be hidden
         */
        fun showCommEngineBanner(f: NoteListFragment, binding_string: String?): Boolean {
            var ret = false
            // The banner stub is inflated on the first call and the view is reused later. A
            // missing fragment view or layout returns false without inflating.
            if (f.commEmbeddedView == null) {
                val fragmentView = f.view
                if (fragmentView == null) {
                    LOG65.warn("showCommEngineBanner - getView() is null; aborting", null)
                    return ret
                }
                val commEngineBannerLayout = fragmentView.findViewById<View>(R.id.comm_engine_banner)
                if (commEngineBannerLayout == null) {
                    LOG65.warn("showCommEngineBanner - findViewById is null; aborting", null)
                    return ret
                }
                f.commEmbeddedView = (commEngineBannerLayout.findViewById<View>(R.id.comm_engine_banner) as ViewStub)
                        .inflate() as CommEngineEmbeddedView
            }
            ret = f.commEmbeddedView!!.loadHtml(f.mActivity, Placement.BANNER, binding_string)
            // Visibility follows the load result, so a failed load hides the banner.
            f.commEmbeddedView!!.visibility = if (ret) View.VISIBLE else View.GONE
            return ret
        }


        fun tintMenuIcons(fragment: NoteListFragment, menu: Menu, iconIds: IntArray) {
            val color = ThemeColors.getColor(fragment.mActivity, R.attr.iconsPrimary)
            for (resId in iconIds) {
                // Ids with no matching menu item are skipped. Wrapping lets the tint apply through
                // DrawableCompat.
                menu.findItem(resId)?.let { item ->
                    val wrappedIcon = DrawableCompat.wrap(item.icon)
                    DrawableCompat.setTint(wrappedIcon, color)
                    item.icon = wrappedIcon
                }
            }
        }

        /**
         * @param f
         * @param binding_string
         * @return TRUE if the card container was empty and a card view was loaded for it, FALSE otherwise
         */
        fun showCommEngineCard(f: NoteListFragment, binding_string: String?): Boolean {
            var ret = false
            val cardContainers = f.frameLayouts
            // Only the first container is used, and a container that already holds a view is left
            // alone.
            if (cardContainers == null || cardContainers.size == 0) {
                LOG65.warn("showCommEngineCard - mCardContainer is null or empty; returning false", null)
                return ret
            }
            val cardContainer = cardContainers[0]
            if (cardContainer.childCount > 0) {
                LOG65.warn("showCommEngineCard - cardContainer has a child in it already; returning false", null)
                return ret
            }
            val embeddedView = SystemServices.getLayoutInflater(f.mActivity)
                    .inflate(R.layout.comm_engine_message_banner_view, cardContainer, false) as CommEngineEmbeddedView
            val ado_set = embeddedView.loadHtml(f.mActivity, Placement.CARD, binding_string)
            // The view is added only when loadHtml succeeds, yet true is returned whenever the
            // container was empty.
            if (ado_set) {
                cardContainer.addView(embeddedView)
            }
            ret = true
            return ret
        }
    }
}
