package com.evernote.ui

import android.app.Activity
import android.app.Dialog
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.HackedSnackbar
import android.text.InputFilter
import android.text.TextUtils
import android.view.ActionMode
import android.view.ContextMenu
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AlphaAnimation
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.types.MessageCallback
import api.types.Placement
import app.account.ServiceLevel
import app.content.ContentClass
import app.draft.DraftLockManager
import app.message.AttachmentType
import app.messaging.CommEngineManager
import app.messaging.PlacementHandler
import app.model.NotebookRestrictions
import app.notebook.AppUtils
import app.notelist.NoteListLoadingHelper
import app.prilator.TaskNavigation
import app.search.NoteStoreClient
import app.sharing.model.NotificationLevel
import app.sharing.model.SharePrivilege
import app.syvotro.SyvoTroManager
import app.version.VersionChecker
import eventbus.BadgeNotifier
import app.auth.ClickDebouncer
import com.bumptech.glide.Glide
import com.evernote.client.PrivilegeConverter
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.room.types.ItemType
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.android.state.StateSaver
import com.evernote.asynctask.AsyncTaskListener
import com.evernote.asynctask.CopyNoteLinksAsyncTask
import com.evernote.asynctask.CreateHomeShortcutsAsyncTask
import com.evernote.asynctask.CreateShortcutsAsyncTask
import com.evernote.asynctask.DuplicateNotesAsyncTask
import com.evernote.asynctask.MoveNotesAsyncTask
import com.evernote.asynctask.MoveNotesPreCheckAsyncTask
import com.evernote.asynctask.MultiNoteAsyncTask.OperationMode
import com.evernote.asynctask.MultiNoteAsyncTask.TaskState
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.asynctask.RemoveShortcutsAsyncTask
import com.evernote.asynctask.RestoreNoteAsyncTask
import com.evernote.client.Account
import com.evernote.client.BaseSession
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.client.NotebookPreferences
import com.evernote.client.SyncConnection
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment
import com.evernote.client.gtm.tests.OfflineNotebooksTest
import com.evernote.client.tracker.Tracker
import com.evernote.client.tracker.Tracker2
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.engine.oem.JalriDex
import com.evernote.help.RectSpotlightView
import com.evernote.help.SpotlightDialog
import com.evernote.help.SpotlightView
import com.evernote.help.TextOnlyHelpDialog
import com.evernote.help.ThrottledScheduler
import com.evernote.help.Tutorial
import com.evernote.help.TutorialCards
import com.evernote.help.TutorialManager
import com.evernote.messages.CustomCard
import com.evernote.messages.FirstLaunchTutorialHelper
import com.evernote.messages.HvaCards
import com.evernote.messages.InspirationalCards
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageCard2
import com.evernote.messages.MessageCard4
import com.evernote.messages.MessageCardDialog2
import com.evernote.messages.MessageCardPolicy
import com.evernote.messages.MessageManager
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.messaging.MessageComposerIntent
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.publicinterface.ProviderUris
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.avatar.RecipientEntry
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.IntentBuilder
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteCursorList.SortCriteria
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.NoteIntents
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.SnippetListAdapter
import com.evernote.ui.helper.TagCursorAdapter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.notebook.NotebookQuery
import com.evernote.ui.notebook.NotebookSubmitter
import com.evernote.ui.password.SetPasswordDialogFragment
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.search.SearchResultsListFragment
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.ActivityUtils
import com.evernote.util.DialogHelper
import com.evernote.util.ErrorReporter
import com.evernote.util.FeatureAvailabilityChecker
import com.evernote.util.Global
import com.evernote.util.Global2
import com.evernote.util.LocaleHelper
import com.evernote.util.MemoryUtils
import com.mobeta.android.dslv.DragSortController
import com.evernote.util.ReminderUtil
import com.evernote.util.SendLogWithNoteTask
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.ShortcutHelper
import com.evernote.util.ShortcutUtil
import com.evernote.util.SnackbarUtils
import com.evernote.util.SystemServices
import com.evernote.util.TabletDetector
import com.evernote.util.TextHighlightUtil
import com.evernote.util.TimeUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.evernote.util.UpdateGuidManager
import com.evernote.util.ViewUtils
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.home.view.HomeNoteListSelectMenuView
import com.obnevio.login.LoginHelper
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.bean.MainRxBean
import com.obnevio.mindmap.generate.noteBookDir
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.oldEverTask.R
import com.obnevio.rxbus.RxBusSubscribe
import component.ComponentLocator
import io.reactivex.functions.Function
import io.reactivex.SingleSource
import app.sync.model.WorkspaceModel
import io.reactivex.functions.BiConsumer
import io.reactivex.internal.observers.BlockingMultiObserver
import io.reactivex.internal.operators.single.SingleFromCallable
import java.io.IOException
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import lifecycle.LifecycleTransformers as Transformers
import logging.Logger2
import selection.LastSelectedNotebook
import org.json.JSONException
import org.json.JSONObject
import androidx.core.content.ContextCompat
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import com.bumptech.glide.request.target.SimpleTarget
import com.evernote.util.EditTextUtil
import android.utils.getThemeColor
import com.bumptech.glide.request.transition.Transition
import io.reactivex.android.schedulers.AndroidSchedulers
import weltanix.NoteMerger

open class NoteListFragment : EvernoteFragment(),
                              CursorListBase.CursorListListener,
                              ShortcutUtil.ShortcutListener,
                              MessageManager.CardHolder,
                              Tutorial.TutorialHandler,
                              SearchResultsView,
                              ViewOptionsDialog.OptionsProvider,
                              ProgressAsyncTask.ResultCallback,
                              FreshmanChecker.FreshmanCallback {

    interface RowLoader {
        /**
         * Resolves the position of a row in the given note list.
         */
        fun noteListUpdated(noteList: NoteCursorList?, position: Int, guidToSelect: String?): Int
    }

    /** The reminder card's one button turns the notebook's reminder notifications on. */
    class ReminderCardListener(private val fragment: NoteListFragment) : CustomCard.CardActions {
        override fun size(): Int = 1

        override fun getLabel(index: Int): String = fragment.getString(R.string.turn_on)

        override fun onAction(index: Int): Boolean {
            Thread(ReminderSubscriptionUpdater(fragment, NotificationLevel.NOTIFICATION, fragment.notebookGuid, true)).start()
            fragment.listContainer?.removeAllViews()
            fragment.hideNotebookCover()
            return true
        }
    }

    companion object {
        protected val LOGGER: Logger2 = Logger2.forClass(NoteListFragment::class.java)

        val FEATURE_ENABLED: Boolean = Global2.features().isDebugLogging()

        internal var isTablet = false

        /**
         * A failure here is logged and does not stop the class from loading. isTablet keeps the
         * value it had when the failure happened.
         */
        init {
            try {
                val context = Evernote.getAppContext()
                isTablet = TabletDetector.isTablet()
                if (isTablet) {
                    context.resources.getDimension(com.obnevio.oldEverTask.R.dimen.max_general_list_width)
                    context.resources.getDimension(com.obnevio.oldEverTask.R.dimen.snippet_listview_margin)
                    context.resources.getDimension(com.obnevio.oldEverTask.R.dimen.snippet_listview_margin)
                }
            } catch (e: Exception) {
                LOGGER.error("dimension check failed", e)
            }
        }

        /**
         * Force a scheduleLoad call
         */
        fun scheduleLoad(fragment: NoteListFragment, msg: Int, delay: Long) {
            fragment.scheduleRefresh(msg, delay, false)
        }

        /**
         * @param fragment
         * @param binding_string
         * @return TRUE if the banner should be shown, false if no banner is available and can just be hidden
         */
        fun showCommEngineBanner(fragment: NoteListFragment, binding_string: String?): Boolean {
            var ret = false
            // The banner stub is inflated on the first call and the view is reused later. A
            // missing fragment view or layout returns false without inflating.
            if (fragment.commEmbeddedView == null) {
                val fragmentView = fragment.view
                if (fragmentView == null) {
                    LOG.warn("showCommEngineBanner - getView() is null; aborting", null)
                    return ret
                }
                val commEngineBannerLayout = fragmentView.findViewById<View>(R.id.comm_engine_banner)
                if (commEngineBannerLayout == null) {
                    LOG.warn("showCommEngineBanner - findViewById is null; aborting", null)
                    return ret
                }
                fragment.commEmbeddedView = (commEngineBannerLayout.findViewById<View>(R.id.comm_engine_banner) as ViewStub)
                        .inflate() as CommEngineEmbeddedView
            }
            ret = fragment.commEmbeddedView!!.loadHtml(fragment.mActivity, Placement.BANNER, binding_string.orEmpty())
            // Visibility follows the load result, so a failed load hides the banner.
            fragment.commEmbeddedView!!.visibility = if (ret) View.VISIBLE else View.GONE
            return ret
        }

        fun tintMenuIcons(fragment: NoteListFragment, menu: Menu, iconIds: IntArray) {
            val color = fragment.mActivity.getThemeColor(R.attr.iconsPrimary)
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
         * @param fragment
         * @param binding_string
         * @return TRUE if the card container was empty and a card view was loaded for it, FALSE otherwise
         */
        fun showCommEngineCard(fragment: NoteListFragment, binding_string: String?): Boolean {
            var ret = false
            val cardContainers = fragment.frameLayouts
            // Only the first container is used, and a container that already holds a view is left
            // alone.
            if (cardContainers == null || cardContainers.size == 0) {
                LOG.warn("showCommEngineCard - mCardContainer is null or empty; returning false", null)
                return ret
            }
            val cardContainer = cardContainers[0]
            if (cardContainer.childCount > 0) {
                LOG.warn("showCommEngineCard - cardContainer has a child in it already; returning false", null)
                return ret
            }
            val embeddedView = SystemServices.getLayoutInflater(fragment.mActivity)
                    .inflate(R.layout.comm_engine_message_banner_view, cardContainer, false) as CommEngineEmbeddedView
            val ado_set = embeddedView.loadHtml(fragment.mActivity, Placement.CARD, binding_string.orEmpty())
            // The view is added only when loadHtml succeeds, yet true is returned whenever the
            // container was empty.
            if (ado_set) {
                cardContainer.addView(embeddedView)
            }
            ret = true
            return ret
        }
        var loadingInProgress = false
        @JvmStatic fun createMessageComposerIntent(
            fragment: NoteListFragment,
            notebookGuid: String?,
            forceNoTabs: Boolean
        ): Intent? {
            val builder = MessageComposerIntent.Builder(fragment.mActivity)
            builder.setIsNew(true)
            builder.setAttachmentType(AttachmentType.NOTEBOOK.getValue())
            builder.setNotebookGuid(notebookGuid)
            builder.setIsLinked(fragment.isLinked)
            builder.setIsBusiness(fragment.isBusiness)
            builder.setAttachmentTitle(fragment.currentFilterKey)
            builder.setForceNoTabs(forceNoTabs)
            builder.setFragmentId(2100)
            return builder.build()
        }

        internal fun animateListIn(fragment: NoteListFragment, fromOfflineMsg: Boolean) {
            if (fromOfflineMsg) {
                // The list starts one full list height below its place and fully transparent, then
                // slides up and fades in over 400 ms. The snackbar is posted 1500 ms later.
                val sourceY = fragment.listView!!.height
                fragment.listView!!.translationY = sourceY.toFloat()
                fragment.listView!!.alpha = 0f
                fragment.listView!!.animate().translationY(0f).alpha(1f).duration = 400
                SnackbarUtils.postContextSnackbarDelayed(
                    fragment.mActivity,
                    fragment.getAccount(),
                    fragment.containerView,
                    1500
                )
            }
        }

        @JvmStatic fun openFreeTrialInterstitial(fragment: NoteListFragment) {
            val activity = fragment.mActivity
            val intent = InterstitialActivity.createIntent(activity, FreeTrialInterstitialActivity::class.java, "ctxt_free_trial_modal", null, null)
            fragment.mActivity.startActivity(intent)
        }

        @JvmStatic fun applyTutorialClick(
            nlf: NoteListFragment,
            clickType: Tutorial.TutorialStep,
            start: Boolean
        ) {
            when (clickType) {
                Tutorial.TutorialStep.SKITTLE_CLICK_TEXT_NOTE -> {
                    nlf.trackTutorialStep(
                        if (start) FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_1_STARTED else FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_1_CANCELED,
                        true
                    )
                }
                Tutorial.TutorialStep.SKITTLE_CLICK_CAMERA -> {
                    nlf.trackTutorialStep(
                        if (start) FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_2_STARTED else FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_2_SKIPPED,
                        true
                    )
                }
                // Reminder and handwriting clicks both count as tutorial 3.
                Tutorial.TutorialStep.SKITTLE_CLICK_REMINDER,
                Tutorial.TutorialStep.SKITTLE_CLICK_HANDWRITING -> {
                    nlf.trackTutorialStep(
                        if (start) FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_3_STARTED else FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_3_SKIPPED,
                        true
                    )
                }
                else -> {
                }
            }
            // This runs for every step, including untracked ones, so the next unforced
            // trackTutorialStep call is recorded.
            nlf.listLoaded = false
        }
        @JvmField val LOG = Logger2.create(NoteListFragment::class.java)
        protected const val STATE_DISABLE_DEFAULT_BIZ_NB_PROMPT = "SI_DISABLE_DEFAULT_BIZ_NB_PROMPT"
        protected const val STATE_HIDE_HEADER = "SI_HIDE_HEADER"
        protected const val STATE_SHOW_GROUP_HEADERS = "SI_SHOW_GROUP_HEADERS"
        protected const val STATE_SHOW_SELECTION = "SI_SHOW_SELECTION"
        protected const val STATE_INTENT = "SI_INTENT"
        protected const val STATE_SELECTED_POSITION = "SI_SELECTED_POSITION"
        protected const val STATE_SELECTED_GUID = "SI_SELECTED_GUID"
        protected const val STATE_CONTEXT_MENU_ENABLED = "SI_CONTEXT_MENU_ENABLED"
        protected const val STATE_LIST_POS = "SI_LIST_POS"
        protected const val STATE_REMINDER_NOTE_GUID = "SI_REMINDER_NOTE_GUID"
        protected const val STATE_REMINDER_NB_GUID = "SI_REMINDER_NB_GUID"
        protected const val STATE_MULTISELECT_NOTE_MAP = "SI_MULTISELECT_NOTE_MAP"
        protected const val STATE_MULTISELECT_REMINDERS_MAP = "SI_MULTISELECT_REMINDERS_MAP"
        protected const val STATE_SKITTLE_TUTORIAL_STEP_TRACKED = "SI_SKITTLE_TUTORIAL_STEP_TRACKED"
        protected const val STATE_REMINDER_CREATION_IN_PROGRESS = "SI_REMINDER_CREATION_IN_PROGRESS"
        protected const val STATE_NOTEBOOK_OFFLINE = "SI_NOTEBOOK_OFFLINE"
        protected const val PREFS_KEY_VIEW_OPTIONS = "NoteListFragmentVIEW_OPTIONS"
        protected const val PREFS_KEY_UPCOMING_REMINDERS = "NoteListFragmentSHOW_UPCOMING_REMINDERS"
        protected const val PREFS_KEY_COMPLETED_REMINDERS = "NoteListFragmentSHOW_COMPLETED_REMINDERS"
        protected const val PREFS_KEY_HIDE_REMINDERS = "NoteListFragmentHIDE_REMINDERS"

        protected val MSG_FORCE_REFRESH = 100
    }

    protected var headerStub: ViewStub? = null
    protected var skittleHelper: SkittlesHost? = null
    private var accountReceiver: BroadcastReceiver? = null
    protected var headerContainer: ViewGroup? = null
    protected var lastUsn: Int = 0
    private var syncReceiver: BroadcastReceiver? = null
    protected var headerContent: ViewGroup? = null
    var noteFilter: NoteFilter? = null
    private var pendingRunnable: Runnable? = null
    protected var emptyStateStub: ViewStub? = null
    @JvmField var plurals: PluralFormatter? = null
    protected var emptyStateView: ViewGroup? = null
    protected var emptyListShown: Boolean = false
    @JvmField var gtmTest: OfflineNbIncentiveExperiment? = null
    protected var emptyStateInflated: Boolean = false
    protected var savedTitle: String? = null
    @JvmField var gtmTest2: OfflineNbHeadlineExperiment? = null
    protected var emptyMessageView: TextView? = null
    @JvmField var experimentHelper: FirebaseConfigCoordinator? = null
    protected var bannerStub: ViewStub? = null
    internal var linkedScope: Boolean = false
    protected var banner: EvernoteBanner? = null
    private var messageBadge: MessageNotificationBadge? = null
    protected var messageCard: MessageCard? = null
    var autoSync: Boolean = false
    protected var contentView: View? = null
    protected var isBusiness: Boolean = false
    protected var helpCallback: ThrottledScheduler<Void>? = null
    protected var listContainer: ViewGroup? = null

    @Volatile
    protected var linkedNotebookGuid: String? = null

    private var notebookSubmitter: NotebookSubmitter? = null
    protected var floatingHeader: ViewGroup? = null

    @Volatile
    protected var queryRunning: Boolean = false

    protected var cardContainer: ViewGroup? = null

    @Volatile
    protected var coSpacePermissions: NotebookRestrictions? = null

    protected var countText: TextView? = null
    @JvmField var skittlesController: Skittle? = null
    private var headerSelectBar: HomeHeaderSelectBarView? = null
    protected var pendingIntent: Intent? = null
    private var currentFilter: String? = null
    protected var lastIntent: Intent? = null
    var adapter: NoteCursorList? = null
    protected var reminderCreationInProgress: Boolean = false
    protected var frameLayouts: MutableList<FrameLayout>? = null
    protected var acceptsIntents: Boolean = false
    @JvmField var searchQuery: String? = null
    @JvmField val snackbarCoordinator = SnackbarCoordinator()
    protected var notebookRestrictions: NotebookRestrictions? = null
    protected var remoteNotebookGuid: String? = null
    protected var originalNotebookGuid: String? = null
    var isBusinessNotebook: Boolean = false
    protected var skittlePromptHandler: SkittlePromptHandler? = null
    protected var isSelectionMode: Boolean = false
    @JvmField protected var tutorialPrompt: SkittleTutorialPrompt? = null
    protected var filterEnabled: Boolean = false
    protected var readOnly: Boolean = false
    protected var canDeleteNotebook: Boolean = false
    protected var canShareNotebook: Boolean = false
    protected var hasNotes: Boolean = false
    protected var hasMoreNotes: Boolean = false
    protected var commEmbeddedView: CommEngineEmbeddedView? = null
    protected var allowDrag: Boolean = false
    var notebookName: String? = null
    protected var titleText: TextView? = null
    @JvmField var notebookGuid: String? = null
    protected var titleIcon: ImageView? = null
    protected var mTagGuid: String? = null
    protected var subtitleText: TextView? = null
    protected var stackName: String? = null
    protected var countLabel: TextView? = null
    protected var coverTopMargin: Int = 0
    var mainLayout: ViewGroup? = null
    protected var showSelectionFlag: Boolean = false
    @JvmField protected var listView: ListView? = null
    protected var firstVisibleIndex: Int = 0
    protected var remindersActionMode: Boolean = false
    protected var collapsingToolbar: CollapsingToolbarLayout? = null
    var viewOptions: Int = 0
    protected var searchMenuItem: MenuItem? = null
    protected var sortMenuItem: MenuItem? = null
    protected var viewOptionsMenuItem: MenuItem? = null
    protected var toolbarContainer: ViewGroup? = null
    protected var shareMenuItem: MenuItem? = null
    var headerLayout: RelativeLayout? = null
    private var footerView: NoteListFooterView? = null
    protected var headerView: View? = null
    protected var dividerView: View? = null
    protected var headerTitle: TextView? = null
    protected var reminderHeader: View? = null
    protected var filterName: String? = null
    protected var reminderIcon: ImageView? = null
    protected var filterGuid: String? = null
    protected var reminderSwitch: SwitchCompatFix? = null
    protected var filterLabel: String? = null
    protected var reminderLabel: TextView? = null
    private var appContext: Context = Evernote.getAppContext()
    /**
     * Only the outer map is concurrent; each inner HashMap is a plain map.
     */
    protected var avatarCache: MutableMap<String, HashMap<Int, RecipientEntry>> =
            ConcurrentHashMap()
    protected var isCreateShortcut: Boolean = false
    protected var headerCount: Int = 1
    protected var filterFlags: HashMap<String, Boolean> = HashMap()
    protected var count: Int = 0
    protected var listDirty: Boolean = false
    /**
     * -1 means no note is selected; selectedPosition, positionLocked and lastPosition use the same
     * -1 for "none".
     */
    protected var lastSelectedId: Long = -1L
    protected var positionLocked: Int = -1
    protected var dataChanged: Boolean = false
    protected var needsUpdate: Boolean = true
    var listAdapter: NoteListAdapter? = null
    val lock = Any()
    protected var rowLoader: RowLoader? = null
    protected var destroyed: Boolean = false
    protected var hasNotebook: Boolean = false
    protected var hasFooter: Boolean = false
    protected var isFreshman: Boolean = false

    override fun onFreshmanChecked(isFreshman: Boolean) {
        this.isFreshman = isFreshman
    }

    override fun onFreshmanCheckFailed() {}

    override fun onFreshmanSkipped(isFreshman: Boolean) {
        this.isFreshman = isFreshman
    }
    @JvmField var refreshPending: Boolean = false
    protected var selectionChanged: Boolean = false
    protected var listLoaded: Boolean = false
    protected var listShown: Boolean = false
    protected var emptyViewShown: Boolean = false
    protected var needsScroll: Boolean = false
    protected var autoSelectFirst: Boolean = true
    protected var refreshFlag: Boolean = true
    protected var pendingSelectCount: Int = 0
    protected var pendingCount: Int = 0
    var selectedPosition: Int = -1
    /**
     * Loaded under the key "NoteListFragment"; falls back to sorting by update date when nothing
     * is stored.
     */
    var sortOrder: NoteCursorList.SortCriteria =
            NoteCursorList.SortCriteria.load("NoteListFragment",
                                             NoteCursorList.SortCriteria.BY_DATE_UPDATED_91)
    protected var scrollPosition: Int = 0
    protected var scrollOffset: Int = 0
    protected var listSizeChanged: Boolean = false
    protected var canUpdateList: Boolean = true
    var lastPosition: Int = -1
    /** Whether the account holds more than one notebook; set by the background list checks. */
    var hasMultipleAccounts: Boolean = false
    /** Reminder moves still being saved; refreshes wait until it is back to 0. */
    @JvmField var pendingOperationCount: Int = 0
    protected var checkedStates: MutableMap<String, Boolean> = HashMap()
    protected var selectedNotes: HashMap<Int, String> = HashMap()
    protected var idToLabel: HashMap<Int, String> = HashMap()

    /**
     * Bound to the main looper, so queued messages run on the UI thread whatever thread sends
     * them.
     */
    var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())

    /**
     * In a notebook-filtered list the button opens the composer for that notebook; otherwise it
     * opens the task home screen.
     */
    private val onClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (isNotebookFilterActive()) {
                val intent = createMessageComposerIntent(this@NoteListFragment, getNotebookGuid(), true)
                startActivity(intent)
            } else {
                val taskHomeIntent = Intent()
                taskHomeIntent.setClass(mActivity, TaskHomeActivity::class.java)
                taskHomeIntent.putExtra("FRAGMENT_ID", 3750)
                launchIntentForResult(taskHomeIntent, -1)
            }
        }
    }

    private val actionCallback: JalriDex.JalriDexInterfacer = object : JalriDex.JalriDexInterfacer {
        override fun handleDoneRefreshing(): Boolean {
            // Going by the log message, a visibilityState of 0 means the fragment is not visible.
            // The prompt is only offered while attached and visible; otherwise false is returned.
            if (mActivity != null && lifecycleState != 0) {
                return JalriDex.getInstance().showPromptIfNeeded(mActivity, "NoteListFragment")
            }
            LOGGER.info("doneRefreshing - mActivity is null or fragment is STATE_NOT_VISIBLE; returning false",
                        null)
            return false
        }
    }

    // Reorders reminders inside one group; moving between groups is not supported.
    private var dropListener: DragSortListView.DropListener
            = object : DragSortListView.DropListener {
        // Handles a drop in the reminder list. A drop on the start row counts as a tap and only
        // toggles selection. A move is first applied to the in-memory reminder cache so the list
        // redraws at once, then saved in the background.
        override fun drop(from: Int, to: Int) {
            val noteListAdapter = listAdapter ?: return
            if (FEATURE_ENABLED) {
                LOGGER.debug("mDropListener - from = " + from + "; to = " + to
                                + "; isActionModeActive() = " + isActionModeActive()
                                + "; mRemindersActionMode = " + remindersActionMode,
                        null)
            }
            if (isActionModeActive() && !remindersActionMode) {
                LOGGER.info("mDropListener - in action mode but not mRemindersActionMode; aborting",
                        null)
                return
            }
            // Rows in different sections have unrelated order values, so only a move inside one
            // section is applied; anything else is only logged.
            val sectionIndexFrom = noteListAdapter.getSectionIndex(from)
            val sectionIndexTo = noteListAdapter.getSectionIndex(to)
            if (sectionIndexFrom == sectionIndexTo) {
                val section = noteListAdapter.getSection(sectionIndexFrom) ?: return
                val sectionStartPos = section.rawPosition
                // Converts list rows to cursor offsets. The -1 skips the section's own header row.
                // Example: rawPosition 4, startOffset 10, from 6 gives 6 - 4 - 1 + 10 = 11, the
                // second note of the section.
                val startTotalOffset = from - sectionStartPos - 1 + section.startOffset
                val endTotalOffset = to - sectionStartPos - 1 + section.startOffset
                val cursorList = adapter!!
                val origPosInAdapterCache = cursorList.getReminderCachePosition(startTotalOffset)
                val newPosInAdapterCache = cursorList.getReminderCachePosition(endTotalOffset)
                if (from == to) {
                    toggleNoteSelection(to, endTotalOffset)
                    return
                }
                if (FEATURE_ENABLED) {
                    LOGGER.debug("dropping from " + from + " to " + to
                                    + ", start offset: " + section.startOffset
                                    + ", raw: " + section.rawPosition
                                    + " -- actual from: " + origPosInAdapterCache
                                    + ", actual to: " + newPosInAdapterCache,
                            null)
                }
                val noteFrom = cursorList.getSecondaryText(origPosInAdapterCache)
                val fromOrder = cursorList.getReminderOrderCached(startTotalOffset)
                val notebookGuidFrom = cursorList.getNotebookGuid(origPosInAdapterCache)
                // The target is the first note row (one past the header) or the last one
                // (itemCount past the header). Both ends are handled apart from the midpoint logic
                // because they have a neighbour on one side only.
                val moveToTop = to - sectionStartPos == 1
                val moveToBottom = to - sectionStartPos == section.itemCount
                val noteTo = cursorList.getSecondaryText(newPosInAdapterCache)
                val toOrder = cursorList.getReminderOrderCached(endTotalOffset)
                val notebookGuidTo = cursorList.getNotebookGuid(newPosInAdapterCache)
                if (FEATURE_ENABLED) {
                    LOGGER.debug("notes in question: " + noteFrom + ", " + fromOrder
                                    + " to " + noteTo + ", " + toOrder,
                            null)
                }
                // Orders are compared only between notes of one notebook. A null source guid
                // aborts too, even if the target guid is also null.
                if (notebookGuidFrom == null || notebookGuidFrom != notebookGuidTo) {
                    LOGGER.error("couldn't drag and drop because notebook guid mismatch: "
                                    + notebookGuidFrom + ", " + notebookGuidTo,
                            null)
                    return
                }
                // -1 means no cached order for that row; nothing is changed.
                if (fromOrder == -1L || toOrder == -1L) {
                    if (FEATURE_ENABLED) {
                        LOGGER.debug("invalid from or to reminder order: " + fromOrder
                                        + ", "
                                        + toOrder,
                                null)
                    }
                    return
                }
                // Removing MSG_REMINDER_REFRESH_READY before resending it keeps a single pending message, so each
                // drop restarts the 10 s window after the sync is postponed.
                uiHandler.removeMessages(NoteListHandler.MSG_REMINDER_REFRESH_READY)
                SyncService.postponeSync()
                uiHandler.sendEmptyMessageDelayed(NoteListHandler.MSG_REMINDER_REFRESH_READY, 10000L)
                toggleNoteSelection(to, endTotalOffset)
                // The notebook guid is passed on only when this list shows one notebook; otherwise
                // the move applies across notebooks.
                val nbGuidForMove = if (hasNotebook) notebookGuidFrom else null
                if (moveToTop) {
                    if (FEATURE_ENABLED) {
                        LOGGER.debug("drag and drop - moveToTop - notebook:" + nbGuidForMove,
                                null)
                    }
                    // Top and bottom moves step 5000 past the end note's order, e.g. a top order
                    // of 20000 gives 25000 and a bottom order of 20000 gives 15000. Higher orders
                    // therefore sit nearer the top.
                    val newOrder = toOrder + 5000L
                    cursorList.swapReminderCache(startTotalOffset,
                                                 section.startOffset,
                                                 newOrder)
                    noteListAdapter.notifyDataSetChanged()
                    getItemCount()
                    val footer = footerView
                    moveNoteToReminder(noteFrom,
                                       nbGuidForMove,
                                       ReminderAsyncTask.MoveDirection.TOP,
                                       0L,
                                       null,
                                       newOrder)
                } else if (moveToBottom) {
                    if (FEATURE_ENABLED) {
                        LOGGER.debug("drag and drop - moveToBottom - notebook:" + nbGuidForMove,
                                null)
                    }
                    val newOrder = toOrder - 5000L
                    cursorList.swapReminderCache(startTotalOffset,
                                                 section.startOffset + section.itemCount
                                                         - 1,
                                                 newOrder)
                    noteListAdapter.notifyDataSetChanged()
                    getItemCount()
                    val footer = footerView
                    moveNoteToReminder(noteFrom,
                                       nbGuidForMove,
                                       ReminderAsyncTask.MoveDirection.BOTTOM,
                                       0L,
                                       null,
                                       newOrder)
                } else {
                    if (FEATURE_ENABLED) {
                        LOGGER.debug("drag and drop - normal reordering from " + fromOrder
                                        + " to " + toOrder,
                                null)
                    }
                    val toIndexInSection = endTotalOffset
                    // The neighbour is the row beyond the target on the far side from where the
                    // note started: the row above when dragging up, the row below when dragging
                    // down.
                    val orderModifier = if (from > to) -1 else 1
                    val positionToSwapWith = cursorList.getReminderOrderCached(toIndexInSection + 1 * orderModifier)
                    // New order is the midpoint of the target and that neighbour, e.g. 30000 and
                    // 20000 give 25000.
                    val orderToInsertAt = (positionToSwapWith + toOrder) / 2L
                    // Adding two large orders can wrap below zero; a negative midpoint aborts
                    // before any cache change.
                    if (orderToInsertAt < 0L) {
                        LOGGER.error("long value overflow - not swapping", null)
                        return
                    }
                    if (FEATURE_ENABLED) {
                        LOGGER.debug("drag and drop - before this reminder is " + positionToSwapWith
                                        + ", was supposed to go to " + toOrder
                                        + ", instead moving reminders to " + orderToInsertAt
                                        + " -- " + nbGuidForMove,
                                null)
                    }
                    // Adjacent orders leave no room for a midpoint, e.g. 20000 and 20001 give
                    // 20000, which equals one side. A 5000 gap is then opened by renumbering one
                    // side of the section, picked by comparing toIndexInSection with the rows
                    // after it.
                    if (orderToInsertAt == positionToSwapWith || orderToInsertAt == toOrder) {
                        val sectionSize = section.itemCount
                        if (toIndexInSection < sectionSize - toIndexInSection - 1) {
                            if (from > to) {
                                // The rows above the insertion point are raised by 5000, and the
                                // moved note takes the freed slot at midpoint + 5000.
                                cursorList.updateRemindersUp(section.startOffset, toIndexInSection - 1, 5000)
                                cursorList.swapReminderCache(startTotalOffset,
                                                             toIndexInSection,
                                                             5000L + orderToInsertAt)
                            } else {
                                cursorList.updateRemindersUp(section.startOffset, toIndexInSection, 5000)
                                cursorList.swapReminderCache(startTotalOffset,
                                                             toIndexInSection,
                                                             5000L + orderToInsertAt)
                            }
                            noteListAdapter.notifyDataSetChanged()
                            getItemCount()
                            val footer = footerView
                            setForceProgress(true)
                            pendingOperationCount++
                            executor.submit(ReminderMoveUpTask(this@NoteListFragment,
                                                               orderToInsertAt
                                                                       + 1L,
                                                               notebookGuidFrom,
                                                               nbGuidForMove,
                                                               noteFrom))
                        } else {
                            if (from > to) {
                                // The rows below the insertion point are lowered by 5000, and the
                                // moved note takes midpoint - 5000. Dragging down starts one row
                                // lower so the target row itself is not shifted.
                                cursorList.updateRemindersDown(toIndexInSection, section.startOffset + sectionSize - 1, -5000)
                                cursorList.swapReminderCache(startTotalOffset,
                                                             toIndexInSection,
                                                             orderToInsertAt
                                                                     - 5000L)
                            } else {
                                cursorList.updateRemindersDown(toIndexInSection + 1, section.startOffset + sectionSize - 1, -5000)
                                cursorList.swapReminderCache(startTotalOffset,
                                                             toIndexInSection,
                                                             orderToInsertAt
                                                                     - 5000L)
                            }
                            noteListAdapter.notifyDataSetChanged()
                            getItemCount()
                            val footer = footerView
                            setForceProgress(true)
                            pendingOperationCount++
                            executor.submit(ReminderMoveDownTask(this@NoteListFragment,
                                                                 orderToInsertAt,
                                                                 notebookGuidFrom,
                                                                 nbGuidForMove,
                                                                 noteFrom))
                        }
                    } else {
                        // There is room between the two orders, so only the moved note takes the
                        // midpoint; no other row is renumbered.
                        cursorList.swapReminderCache(startTotalOffset, toIndexInSection, orderToInsertAt)
                        noteListAdapter.notifyDataSetChanged()
                        getItemCount()
                        val footer = footerView
                        moveNoteToReminder(noteFrom,
                                           nbGuidForMove,
                                           ReminderAsyncTask.MoveDirection.TOP,
                                           fromOrder,
                                           noteTo,
                                           orderToInsertAt)
                    }
                }
            } else if (FEATURE_ENABLED) {
                LOGGER.debug("drag and drop between groups is not supported.",
                        null)
            }
        }
    }

    private val skittleListener: Skittle.ItemClickListener = object : Skittle.SimpleItemClickListener() {
        override fun onSkittleClicked(view: View, noteType: NoteType) {
            // A shown tutorial prompt is dismissed first. If the reminder-click tutorial step is
            // recorded, the new note is flagged as part of reminder creation.
            val prompt = tutorialPrompt
            if (prompt != null) {
                prompt.dismiss(true, false)
                if (helpStates.get(Tutorial.TutorialStep.SKITTLE_CLICK_REMINDER) != null) {
                    reminderCreationInProgress = true
                }
            }
            handleNewNoteClick(mActivity, view, true, noteType)
        }
    }

    private var scrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // The pull-to-refresh offset is set once, guarded by listSizeSet. With a notebook
            // header it waits until the header has been measured; a zero height leaves the flag
            // false so a later scroll tries again.
            if (noteFilter != null && !listSizeSet) {
                if (isNotebookFilterActive()) {
                    val headerHeight = headerView!!.height
                    if (headerHeight != 0) {
                        swipeRefreshLayout!!.setProgressViewOffset(
                                true, headerHeight / 2, getPullRefreshOffset())
                        listSizeSet = true
                    }
                } else {
                    swipeRefreshLayout!!.setProgressViewEndTarget(true, getPullRefreshOffset())
                    listSizeSet = true
                }
            }
            updateActionModeOverlayPosition(false)
            updateSearchMenuState(firstVisibleItem, visibleItemCount, totalItemCount)
        }
        
        override fun onScrollStateChanged(view: AbsListView, state: Int) {
            // When scrolling stops, the scroll position is put into pendingIntent, and that intent
            // becomes the fragment result with RESULT_OK.
            if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                pendingIntent?.let { putScrollPosition(it) }
                val intent = pendingIntent
                resultCode = Activity.RESULT_OK
                resultIntent = intent
            }
            // Scroll callbacks can arrive after teardown; the adapter is not touched once
            // destroyed.
            if (!destroyed && listAdapter != null) {
                listAdapter!!.setGroupCountHint(state)
            }
        }
    }

    protected var listSizeSet: Boolean = false

    private var canUpdate = true

    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Maps a list row to its index in the adapter, or -1 for headers and footers. */
    private fun toListItemPosition(position: Int): Int {
        val list = listView
        if (list != null && position >= list.headerViewsCount
                && position < list.count - list.footerViewsCount) {
            return position - list.headerViewsCount
        }
        return -1
    }

    /**
     * The alternate icon preference picks which of the two resources is loaded.
     */
    private fun getToggleDrawable(@DrawableRes defaultRes: Int, @DrawableRes alternateRes: Int): Drawable {
        return mActivity.resources.getDrawable(
                if (PreferenceRegistry.useAlternateIcons.value()) alternateRes else defaultRes)
    }

    private fun setHeaderLinked(linked: Boolean) {
        val view = headerSelectBar
        view?.linked = linked
    }

    /**
     * A linked notebook is queried by its remote guid. businessLinked is true only when the
     * notebook is both linked and business. A missing original guid falls back to the launch
     * intent extra.
     */
    internal fun buildNotebookQueryParams(): NotebookQuery.Params {
        val params = NotebookQuery.Params()
        val linked = hasNotebook
        params.businessLinked = linked && isBusinessNotebook
        params.notebookName = notebookName
        params.stackName = stackName
        params.notebookGuid = if (linked) remoteNotebookGuid else notebookGuid
        val original = originalNotebookGuid
        params.originalNotebookGuid = original ?: getEffectiveIntent()?.getStringExtra("ORIGINAL_NOTEBOOK_GUID")
        return params
    }

    /**
     * The notebook this list shows: its guid, name and stack, the linked notebook it belongs to
     * (parentGuid, null for a personal one), and its linked and business flags.
     */
    internal fun buildNotebookFilter(): NotebookQuery.NotebookFilterState {
        val filter = NotebookQuery.NotebookFilterState()
        filter.guid = getNotebookGuid()
        filter.name = notebookName
        filter.stack = stackName
        filter.parentGuid = linkedNotebookGuid
        filter.linked = isLinked
        filter.business = isBusiness
        return filter
    }

    /**
     * Type 2 always means a notebook. Otherwise noteFilter must be set. Filter type 1 is a tag
     * only when there is a launch intent without TAG_LIST, type 5 is a stack, and everything else
     * gives null.
     */
    private fun getRoomItemType(type: Int): ItemType? {
        return if (type == 2) ItemType.NOTEBOOK
        else if (noteFilter!!.getType() == 1 && getEffectiveIntent() != null
                && !getEffectiveIntent()!!.hasExtra("TAG_LIST")) ItemType.TAG
        else if (noteFilter!!.getType() == 5) ItemType.STACK
        else null
    }

    /**
     * The screen's title is kept (the tag rename and shortcut dialogs start from it); the standard
     * toolbar titles are always cleared, so only the custom title view shows text. A null or empty
     * title leaves the custom view and header bar unchanged.
     */
    fun updateScreenTitle(title: String?) {
        LOGGER.debug("%%%%%%% updateScreenTitle(): set Toolbar title to:" + title, null)
        this.title = title ?: ""
        toolbar?.setTitle("")
        collapsingToolbar?.title = ""
        if (TextUtils.isEmpty(title)) {
            return
        }
        titleText?.text = title
        headerSelectBar?.setNoteBookName(title!!)
    }

    /** The title view in the toolbar: the toolbar's own title stays blank beside it. */
    @Suppress("OverridingDeprecatedMember")
    override fun getToolbarContentView(): View? = titleText

    private fun lookupNotebookName(account: Account, guid: String?): String? {
        val source = io.reactivex.Maybe.fromCallable<String> { account.notebooks().getNotebookShareName(guid!!, hasNotebook) }
        val observer = BlockingMultiObserver<Any?>()
        source.subscribe(observer)
        val result = observer.blockingGet()
        return result as String?
    }

    /**
     * Without SCROLL_POSITION nothing moves; a missing offset defaults to 0. listView must already
     * exist when the extra is present.
     */
    private fun restoreScrollPosition(intent: Intent?) {
        if (intent != null && intent.hasExtra("SCROLL_POSITION")) {
            val position = intent.getIntExtra("SCROLL_POSITION", 0)
            val offsetTop = intent.getIntExtra("SCROLL_OFFSET_TOP", 0)
            listView!!.setSelectionFromTop(position, offsetTop)
        }
    }

    private var savedValue: String? = null

    protected var imageContext: NotebookRestrictions? = null
    protected var isBusinessView = false
    protected var isBusinessStack = false

    protected var currentFilter3: String? = null

    protected var menuItem: MenuItem? = null

    protected var listHeader: ReminderDisplayOptions? = null

    protected var needsRefresh = true

    protected var includeExtraKey = false

    protected var hideHeader = false

    protected var showSelection = false

    /**
     * Prefers the floating header's visible height when it is shown and laid out. Otherwise it
     * takes the first list child with a positive height that does not wrap headerView as its first
     * child, and returns 0 when none qualifies. floatingHeader must be non-null here.
     */
    private fun getVisibleListHeight(): Int {
        if (floatingHeader!!.visibility == View.VISIBLE && floatingHeader!!.height > 0) {
            return ViewUtils.getVisibleHeight(floatingHeader!!)
        }
        for (v in 0 until listView!!.childCount) {
            val c = listView!!.getChildAt(v)
            if (c != null && c.height > 0) {
                val headerInChild = c is ViewGroup && c.childCount != 0 && c.getChildAt(0).id == headerView!!.id
                if (!headerInChild) {
                    return listView!!.getChildAt(v).height
                }
            }
        }
        return 0
    }

    /**
     * Applies the filter described by an intent; returns true if a new filter was set.
     */
    @Suppress("UNUSED_VALUE")
    private fun handleIntent(intent: Intent?): Boolean {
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
        linkedScope = account.isBusinessAccount()
        var filter = NoteFilter(account)
        filter.setLinkedScope(linkedScope)
        includeExtraKey = false
        val action = intent.action
        if (Intent.ACTION_CREATE_SHORTCUT == action) {
            isCreateShortcut = true
            VIEW_TITLE = mActivity.getString(R.string.create_shortcut)
        } else if ("com.obnevio.action.SEARCH_NOTES" == action) {
            includeExtraKey = true
            val query = intent.getStringExtra(SearchManager.QUERY)
            // An empty or missing query becomes the bare wildcard "*".
            KEY = if (TextUtils.isEmpty(query)) "*" else query + "*"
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
                searchQuery = KEY!!.substring(0, KEY!!.length - 1)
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
                linkedNbRestrictionsIn = PrivilegeConverter.fromFlags(linkedNbRestrictions)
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
                    val criteria = account.noteHelper().buildTagFilterClause(tagsList ?: "", isLinked)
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
                LOG.debug(StringBuilder("handleIntent()::action=").append(intent.action)
                        .append("key=").append(KEY)
                        .append(" name=").append(filter_name)
                        .append(" isLinked=").append(isLinked)
                        .append(" linked NB guid=").append(linkedNbGuid)
                        .append("::mContentClass=").append(contentClass).toString(), null)
            }
            // Without an explicit account, align the linked scope with the business flag
            if (!TextUtils.isEmpty(KEY) && !intent.hasExtra("EXTRA_ACCOUNT_ID")
                    && extras.getInt("FILTER_BY", -1) == 2) {
                // This sets linkedScope equal to isBusiness, so the linked scope follows the
                // notebook's business flag.
                if (isBusiness && !linkedScope) {
                    linkedScope = true
                } else if (!isBusiness && linkedScope) {
                    linkedScope = false
                }
                filter.setLinkedScope(linkedScope)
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
                    if (isDefaultFilterType(extras.getInt("FILTER_BY"))) {
                        filter_name = mActivity.getString(R.string.all_notes)
                    }
                    VIEW_TITLE = filter_name
                }
            } else {
                val filterBy = extras.getInt("FILTER_BY")
                var newType = filterBy
                // Navigation codes collapse to type 7 (linked) on a business account and to type 0
                // otherwise.
                if (isDefaultFilterType(filterBy)) {
                    if (linkedScope) {
                        newType = 7
                        isLinked = true
                    } else {
                        newType = 0
                    }
                }
                // This checks the original FILTER_BY, not newType. On a business account, 18
                // restricts the list to notes created by the current user.
                if (filterBy == 18 && linkedScope) {
                    filter.addSearchClause(getAccount().noteHelper().getLinkedCreatorSelection(getAccount().userId))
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
                            isBusinessStack = extras.getBoolean("IS_BUSINESS_STACK")
                            isLinked = isBusinessStack or isLinked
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
                            if (isDefaultFilterType(newType)) {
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
            if (extras.getLong("ExtraThreadId", -1) > 0 && account.info().hasWorkChats()) {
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
        this.isLinked = isLinked || isBusiness || linkedScope
        if (extras != null) headerSelectBar?.bundle = extras
        setHeaderLinked(this.isLinked)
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
        if (this.isLinked && sortOrder == SortCriteria.BY_NOTE_SIZE) {
            sortOrder = SortCriteria.BY_DATE_UPDATED_91
            LOG.warn("handleIntentInternal - mIsLinked is true and sorting by size; defauling to sorting by recently updated", null)
        }

        if (isNotebookFilterActive() && sortOrder == SortCriteria.BY_NOTEBOOK_AZ) {

            sortOrder = SortCriteria.BY_DATE_UPDATED_91
            LOG.warn("handleIntentInternal - isFilterByNotebooks() true and sorting by Notebook; defauling to sorting by recently updated", null)
        }
        headerCount = -1
        // This runs together with resetting headerCount, so the new filter triggers a reload.
        needsRefresh = true

        if (this.isLinked) {
            if (imageContext == null) {
                imageContext = NotebookRestrictions()
            }
        }
        // The getter is evaluated only for its effect; the value is discarded.
        getNotesUri()
        updateScreenTitle(VIEW_TITLE)

        if (isAttachedToActivity && !hideHeader && !Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.NEW_DRAWER, account)) {
            val isMainView = mActivity != null && account.getAccountInfo().isFlagSet("SHORTCUTS_VIEWED")

            // A filter counts only when it has a guid and is a notebook filter, type 5, or type 1.
            // For type 1 a single tag is required, so a guid such as "a,b" is excluded.
            val isImportantFilter = noteFilter != null && noteFilter!!.guid != null
                    && (isNotebookFilterActive() || noteFilter!!.type == 5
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
                if ((account.thumbnailHelper.getShortcuts()?.size ?: 0) > 0) {
                    stringId = R.string.shortcut_first_launch_synced_title
                    descId = R.string.shortcut_first_launch_synced_summary
                } else {
                    stringId = R.string.shortcut_first_launch_title
                    descId = R.string.shortcut_first_launch_summary
                }
                // A ViewStub can inflate only once, so the banner is inflated on first use and
                // reused afterwards.
                if (banner == null) {
                    banner = bannerStub!!.inflate() as EvernoteBanner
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
            linkedNotebookGuid = account.getAccountInfo().getBusinessDefaultNotebookGuid()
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
        get() = if (!account.getAccountInfo().hasBusiness()) {
            false
        } else noteFilter != null
                && (noteFilter!!.type == 7
                || (noteFilter!!.type == 1 && hasMoreNotes)
                || (noteFilter!!.type == 5 && isBusinessStack)
                || noteFilter!!.type == 9)

    private fun updateSkittlesVisibility(doSkittles: Boolean, doSkitches: Boolean) {
        var skittlesOk: Boolean
        // Skittles stay hidden on business accounts. Otherwise they need no filter or type 0, no
        // tutorial running or disabled, and no child views.
        if (linkedScope) {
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

    protected lateinit var emptyViewStub: ViewStub
    protected var bottomContainer: ViewGroup? = null
    protected var cardFooter: ViewGroup? = null
    protected var bannerContainer: ViewGroup? = null
    protected var isEmpty = false
    private var savedText: String? = null
    protected var currentFilterKey: String? = null
    protected lateinit var emptyListIcon: TextView
    protected lateinit var emptyListImage: ImageView
    protected var linkedGuid: String? = null
    protected lateinit var emptyListTitle: TextView
    protected lateinit var countView: TextView
    protected var highlightedPosition = -1
    protected var stateFlag = false
    protected var addNoteShortcutMenuItem: MenuItem? = null
    protected var containerView: ViewGroup? = null
    protected lateinit var emptyContainer: RelativeLayout
    protected lateinit var contentView2: View
    protected lateinit var iconView: ImageView
    protected lateinit var offlineSwitch: SwitchCompatFix
    protected lateinit var mEmptyText: TextView
    protected var notebookOffline = false
    var isLinked = false
    protected var isEmpty2 = false

    /**
    * Splits a string containing a comma seperated list of values into an ArrayList of related strings without any spaces.
    * @param list The comma seperated list of values.
     * @return An ArrayList containing the strings between the comma of the list with all whitespace trimmed.
     */
    private fun splitCommaList(list: String): ArrayList<String> {
        // For example, " a, ,b " gives ["a", "b"], and an empty string gives an empty list.
        val items = list.split(",")
        val returnList = ArrayList<String>()
        for (item in items) {
            val trimmedItem = item.trim()
            if (trimmedItem.isNotEmpty()) {
                returnList.add(trimmedItem)
            }
        }
        return returnList
    }

    fun trackTutorialStep(step: FirstLaunchTutorialHelper.TutorialStep, force: Boolean) {
        // Tracks the step only once unless forced
        if (!listLoaded || force) {
            FirstLaunchTutorialHelper.NO_FLAG
            Tracker2.trackEventWithExtras("nau", "FLE", step.getLabel(), null)
            // listLoaded doubles as the "step already tracked" flag. applyTutorialClick always
            // forces the event and then clears this flag, so the next unforced call is tracked
            // again.
            listLoaded = true
        }
    }

    private fun isFirstLaunchTutorialActive(): Boolean {
            val manager = TutorialManager.INSTANCE
            val tutorial = manager.getCurrentTutorial()
            // True only while the first-launch skittle tutorial is the current one.
            return manager.isInTutorial() && tutorial != null && tutorial.getTutorialId() === TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE
        }

    /** Notes can be written in a notebook unless its restrictions forbid updating notes. */
    private fun canWriteNotes(restrictions: NotebookRestrictions?): Boolean =
            restrictions == null || !restrictions.isNoUpdateNotes

    private val isNotebookWritable: Boolean
        get() {
                // Notebooks that are not linked are always writable; linked ones depend on
                // their restrictions.
                return !isLinked || canWriteNotes(imageContext)

        }

    private val isSsoRequired: Boolean
        get() {
            noteFilter?.let {
                // Only a filter of type 7 can require SSO sign-in. With no filter the answer is
                // false.
                if (it.getType() == 7) {
                    val session = getAccount().session
                    return session.requiresSsoSignIn()
                }
            }

            return false
        }

    /**
     * This will query the server if needed to ensure we have the workspace for the current notebook and then
     * will refresh the offline header.
     */
    @UiThread
    private fun loadWorkspaceThenRefresh() {
        if (isBusiness && this.buildNotebookFilter().parentGuid != null) {
            getAccount().notebookDao
                .workspaceForNotebook(this.buildNotebookFilter().parentGuid!!)
                // Not found locally: the notebook may have a new guid from the service; look that one up.
                .onErrorResumeNext(Function<Throwable, SingleSource<WorkspaceModel>> { UpdateGuidManager.getInstance().getUpdateGuidObservable(this@NoteListFragment.getAccount(), this@NoteListFragment.buildNotebookFilter().parentGuid!!)
                    .flatMap { getAccount().notebookDao.workspaceForNotebook(it) } }
                ).observeOn(AndroidSchedulers.mainThread()).subscribe(BiConsumer { workspace, throwable ->
                        if (workspace != null) {
                            refreshOfflineNotebookHeader()
                        } else {
                            LOGGER.info("No workspace was found for notebook. " + throwable, null)
                            // The header is refreshed even when no workspace is found, so it never
                            // stays stale after a failed lookup.
                            refreshOfflineNotebookHeader()
                        }
                    }
                )
        } else {
            refreshOfflineNotebookHeader()
        }
    }

    /**
     * Refreshes the status text to show if the notebook is marked for offline. As well as the notebook size.
     */
    @UiThread
    private fun refreshOfflineNotebookHeader() {
        val headerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        headerParams.setMargins(0, coverTopMargin, 0, 0)

        iconView.visibility = View.INVISIBLE
        headerTitle!!.text = ""

        refreshToolbarMenu()

        contentView2.visibility = View.GONE
        contentView2.setOnClickListener(NoteListAddClickListener(this))


        val availableString = StringBuilder()
        if (notebookOffline) {
            availableString.append(mActivity.getString(R.string.available_offline_nb_header))
            // The switch is only changed when it disagrees with notebookOffline, and without
            // notifying its listener, so syncing the UI does not toggle the offline setting again.
            if (!offlineSwitch.isChecked) {
                offlineSwitch.setCheckedDontNotify(true)
            }
        } else {
            availableString.append(mActivity.getString(R.string.not_available_offline))
            if (offlineSwitch.isChecked) {
                offlineSwitch.setCheckedDontNotify(false)
            }
        }
        // A negative lastSelectedId (default -1) means no size is known, and only the availability
        // text is shown.
        if (lastSelectedId >= 0) {
            availableString.append(" ").append(MemoryUtils.formatKilobytes(lastSelectedId))
        }
        mEmptyText.text = availableString

        headerView!!.setVisibility(if (TabletDetector.isTablet()) View.GONE else View.VISIBLE)
        updateTitleVisibility()

        ToolbarUtils.refreshToolbarShadow(mActivity, this)
    }

    private fun toggleMultiSelectPosition(adapterPosition: Int, view: View?) {
        if (view == null) {
            // A null view is only logged; the selection map is still updated.
            LOGGER.warn("addMultiSelectPosition - view is null", null)
        }

        if (selectedNotes.containsKey(adapterPosition)) {
            LOGGER.debug("multiselect map contains key = " + adapterPosition, null)
            // Tapping a selected position deselects it, except for the highlighted position. That
            // one stays selected and only the highlight is cleared.
            if (adapterPosition != highlightedPosition) {
                selectedNotes.remove(adapterPosition)
            } else {
                highlightedPosition = -1
            }
        } else {
            // Selection is capped at 20 notes. Past the cap a toast is shown and the action mode
            // title is left unchanged.
            if (selectedNotes.size >= 20) {
                ToastUtils.showText(
                    getString(
                        R.string.cannot_select_more_notes_multiselect,
                        20
                    ), 1
                )
                return
            }

            LOGGER.debug("adding to multiselect map key = " + adapterPosition, null)
            // The map holds adapter position to the string in the adapter's column 0 for that row.
            // Positions shift if the cursor changes under an active selection.
            selectedNotes[adapterPosition] = adapter!!.getString(adapterPosition, 0)
        }
        updateActionModeTitle()
    }

    private fun updateTitleVisibility() {
        // The container shows only when a last selected notebook is stored.
        emptyContainer.visibility =
            if (TextUtils.isEmpty(LastSelectedNotebook.get())) View.GONE else View.VISIBLE
    }

    private fun addOrRemoveReminder(reminderTime: Long, notebook: String?, nguid: String?) {
        // A reminder time of zero or less means remove; only a positive time adds. Both branches
        // post to uiHandler so the work runs on the main thread.
        if (reminderTime > 0) {
            uiHandler.post(object : Runnable {
                override fun run() {
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = reminderTime
                    val date = cal.time
                    try {
                        val time = date.time
                        LOGGER.debug("reminder:adding:$time", null)

                        // Progress is forced on before the task is built, and the catch turns it
                        // back off, so a failure does not leave the spinner showing.
                        setForceProgress(true)
                        ReminderAsyncTask(
                            Evernote.getAppContext(), getAccount(), notebook, nguid, ReminderAddCallback(
                                this@NoteListFragment,
                                time,
                                false
                            )
                        )
                            .setReminder(time, true, true, false)
                    } catch (e: Exception) {
                        setForceProgress(false)
                        ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                        LOGGER.error("reminder could not be added:", e)
                    }
                }
            })
        } else {
            uiHandler.post(object : Runnable {
                override fun run() {
                    Tracker2.trackEvent("reminder", "reminder_action", "remove_date", 0L)
                    removeReminder(notebook, nguid, true, R.string.reminder_date_removed)
                }
            })
        }
    }

    private fun setSkittlesState(visibility: Int?, enabled: Boolean?) {
        // Posted, so the attachment and null checks run when the runnable executes rather than
        // when it is posted.
        uiHandler.post(object : Runnable {
            override fun run() {
                if (!isAttachedToActivity() || skittlesController == null) {
                    return
                }
                // A null argument leaves that property unchanged. Callers pass null for enabled
                // when writability should not be touched.
                if (visibility != null) {
                    skittlesController!!.setVisibility(visibility)
                }
                if (enabled != null) {
                    skittlesController!!.setEnabled(enabled)
                }
            }
        })
    }

    internal fun moveNotesWithCheck(
        fromAccount: Account?,
        toAccount: Account?,
        mapOfSelectedNotes: HashMap<Int, String>,
        linkAllowed: Boolean,
        newNotebookName: String?,
        linkedNotebookGuid: String?,
        isLinked: Boolean,
        targetUserId: Int
    ) {
        pendingRunnable = null
        MoveNotesPreCheckAsyncTask(
            this, fromAccount, toAccount, adapter, mapOfSelectedNotes, linkAllowed,
            newNotebookName, linkedNotebookGuid, isLinked, MoveNotesCallback(
                this, mapOfSelectedNotes, fromAccount,
                toAccount, linkAllowed, newNotebookName, linkedNotebookGuid, isLinked, targetUserId
            )
        )
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun areSelectedNotesMovable(): Boolean {
        val adapt = adapter
        // A null or empty adapter means nothing is movable. With a non-empty adapter, an empty
        // selection passes vacuously.
        if (adapt == null || adapt.isEmpty) {
            return false
        }
        // Every selected note must already be synced
        for (nos in selectedNotes.keys) {
            // Keys are adapter positions, which is what isSynced expects.
            val noteId = nos.toInt()
            if (!adapter!!.isSynced(noteId)) {
                return false
            }
        }
        return true
    }

    private fun updateTutorialState(animationEnabled: Boolean) {
        listAdapter?.let {
            it.setLoading(animationEnabled)
        }
    }

    private fun scheduleRefresh(restoreState: Int, delayMillis: Long, updateAdapterOnly: Boolean) {
        if (uiHandler != null) {
            LOGGER.debug(
                "refresh called -- " + restoreState + " delayMillis = " + delayMillis + " " +
                        ErrorReporter.getStackTraceString(5), null
            )
            // MSG_REFRESH_CURSOR is handled by MainHandler; arg1 carries restoreState and arg2 is 1 for an
            // adapter-only update, 0 otherwise.
            val msg = uiHandler.obtainMessage(NoteListHandler.MSG_REFRESH_CURSOR)
            msg.arg1 = restoreState
            msg.arg2 = (if (updateAdapterOnly) 1 else 0)
            uiHandler.sendMessageDelayed(msg, delayMillis)
        }
    }

    private fun updateSkittleVisibility() {
        if (skittlesController == null) {
            return
        }

        // Skittles are hidden outside the tags list. When a notebook filter is active, their
        // enabled state follows notebook writability.
        if (!isTagsList()) {
            setSkittlesState(View.GONE, null)
            return
        }
        if (isNotebookFilterActive()) {
            setSkittlesState(View.VISIBLE, isNotebookWritable)
        } else {
            setSkittlesState(View.VISIBLE, null)
        }
    }

    private fun updateEmptyState() {
        if (OfflineNotebooksTest.isShowOnEmptyState()) {
            showEmptyState(
                null,
                mActivity.getResources().getDrawable(R.drawable.emptystate_offlinenotebook),
                R.string.make_this_notebook_offline, mActivity.getString(R.string.upgrade)
            )


            // set the title and text colors
            if (emptyListTitle != null && countView != null) {
                emptyListTitle.setTextColor(androidx.core.content.ContextCompat.getColor(mActivity, R.color.gray_ac))

                countView.setTextColor(androidx.core.content.ContextCompat.getColor(mActivity, R.color.new_evernote_green))
                // The offline variant styles the text as an all-caps action label.
                countView.isAllCaps = true
            }

        } else if (TextUtils.isEmpty(LastSelectedNotebook.get())) {
            showEmptyState(
                null,
                mActivity.getResources().getDrawable(R.drawable.ic_note_list_empty),
                R.string.help_no_notes_notebook_title,
                mActivity.getString(R.string.help_no_notes_notebook_text)
            )
        } else {
            showEmptyState(
                null,
                mActivity.getResources().getDrawable(R.drawable.ic_note_list_empty),
                R.string.help_no_notes_notebook_text, ""
            )
        }

        if (cardFooter != null) {
            if (OfflineNotebooksTest.isShowOnEmptyState()) {
                cardFooter!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mActivity != null) {
                            (mActivity as EvernoteFragmentActivity).startActivity(
                                TierCarouselActivity.createTaskIntent(
                                    getAccount(),
                                    mActivity,
                                    true,
                                    ServiceLevel.PLUS,
                                    "rglr_notebook_empty_state_DRDNOTE-24611_plus"
                                ).also {
                                    TierCarouselActivity.addHighlightedFeatureToIntent(it, "OFFLINE")
                                }
                            )
                        }
                    }
                })
            } else {
                // The listener is cleared in the other empty-state variants, so a previous upgrade
                // click handler cannot fire after the state changes.
                cardFooter!!.setOnClickListener(null)
            }
        }
    }

    private fun updateSsoSignInView(): Boolean {
        if (isSsoRequired) {
            if (bannerContainer == null) {
                // A ViewStub can be inflated only once, so the banner is inflated on first need
                // and kept in bannerContainer; later calls only toggle its visibility.
                bannerContainer = emptyStateStub!!.inflate() as ViewGroup
                bannerContainer!!.findViewById<View>(R.id.enable_sso_sign_in_button)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val activity = mActivity
                            val builder = IntentBuilder(SSOLegacyWebActivity::class.java)
                            builder.putString("SOURCE_KEY", "NoteListFragment")
                            builder.start(activity)
                        }
                    })
            }
            bannerContainer!!.visibility = View.VISIBLE
            return true
        }

        if (bannerContainer != null) {
            bannerContainer!!.visibility = View.GONE
        }
        return false
    }

    private fun handleDrawerNoteList() {
        // Search results and the picker subclasses are excluded here.
        if (this is SearchResultsListFragment || this is NoteListPickerFragment) {
            return
        }

        val activity = mActivity
        if (activity != null) { val isDrawerActivity = activity is DrawerNoteListActivity
        }
    }

    private fun refreshSkittleVisibility(visibility: Int) {
        if (skittlesController == null) {
            LOGGER.warn("refreshSkittleVisibility - mSkittles is null; aborting", null)
            return
        }
        if (visibility == View.VISIBLE && isTagsList()) {
            LOGGER.debug("refreshSkittleVisibility - setting VISIBLE and sliding in", null)
            // setSkittlesState posts its change, so the visibility and enabled state are applied
            // after the slide call below has already run.
            setSkittlesState(View.VISIBLE, if (isNotebookFilterActive()) isNotebookWritable else null)

            if (isSelectionMode) {
                skittlesController!!.restoreAndSlideIn()
                // The selection-mode restore happens once; the flag is cleared so the next call
                // only slides in.
                isSelectionMode = false
            } else {
                skittlesController!!.slideIn()
            }
        } else {
            LOGGER.debug("refreshSkittleVisibility - setting GONE and sliding out", null)
            setSkittlesState(View.GONE, null)
            skittlesController!!.slideOut()
        }
    }

    /**
     * Keeps the new-note skittle out of the way of a snackbar of the list (NoteListSnackbarCallback tells it):
     * it slides out while one shows and comes back as the list's rules want once it is dismissed.
     */
    inner class SnackbarCoordinator {
        @Suppress("UNCHECKED_CAST")
        fun follow(snackbar: HackedSnackbar?) {
            snackbar?.addCallback(NoteListSnackbarCallback(this@NoteListFragment) as BaseTransientBottomBar.BaseCallback<HackedSnackbar>)
        }

        fun onSnackbarShown() {
            skittlesController?.slideOut()
        }

        fun onSnackbarDismissed() {
            if (skittlesController != null) {
                refreshSkittleVisibility(View.VISIBLE)
            }
        }
    }

    private fun scrollToSelectedPosition() {
        if (selectedPosition >= 0 && listView != null) {
            // selectedPosition is mapped to a flat list position first; a negative result means it
            // has no row. The list scrolls only when the row is off screen. For example, with rows
            // 10 to 20 visible and a flat position of 25, row 25 is moved to the top.
            val flatPosition = listAdapter!!.getFlatPosition(selectedPosition)
            if (flatPosition >= 0 && (listView!!.firstVisiblePosition > flatPosition ||
                        listView!!.lastVisiblePosition < flatPosition)
            ) {
                listView!!.setSelectionFromTop(flatPosition, 0)
            }
        }
    }

    private fun updateStatusIcon() {
        /* Set the status icon on the empty list view */
        if (bottomContainer != null) {
            if (emptyListImage != null) {
                // The image is hidden in landscape unless isEmpty2 is set. showEmptyState applies
                // the same rule.
                if (isEmpty && (!ViewUtils.isLandscape(mActivity) || isEmpty2)) {
                    emptyListImage!!.visibility = View.VISIBLE
                } else {
                    emptyListImage!!.visibility = View.GONE
                }
            }
        }
    }

    private fun showEmptyState(
        emoji: String?,
        d: Drawable?,
        @StringRes title: Int,
        text: String?
    ) {
        if (bottomContainer == null) {
            // The stub is inflated on the first call only, and the lateinit empty-state views are
            // assigned here. updateEmptyState therefore reads emptyListTitle and countView only
            // after calling this.
            bottomContainer = emptyViewStub.inflate() as ViewGroup
            cardFooter = bottomContainer!!.findViewById<ViewGroup>(R.id.empty_list_holder)
            emptyListIcon = bottomContainer!!.findViewById<TextView>(R.id.empty_list_icon)
            emptyListImage =
                bottomContainer!!.findViewById<ImageView>(R.id.empty_list_image_view)
            emptyListTitle =
                bottomContainer!!.findViewById<TextView>(R.id.empty_list_title)
            countView = bottomContainer!!.findViewById<TextView>(R.id.empty_list_text)
            NoteListLoadingHelper.attachTouchListener(
                requireContext(),
                this,
                cardFooter!!
            )
        }

        emptyListTitle.setText(title)
        countView.text = text
        // This leaves 120 dp of bottom space below the empty-state card.
        val padding = NetworkUtils.dpToPx(120f)
        cardFooter!!.setPadding(0, 0, 0, padding)

        // Both icon views are hidden first so that only one of emoji or drawable shows. Emoji wins
        // when both are given.
        emptyListIcon.visibility = View.GONE
        emptyListImage.visibility = View.GONE

        if (emoji != null) {
            emptyListIcon.visibility = View.VISIBLE
            emptyListIcon.text = emoji
        } else if (d != null) {
            emptyListImage.setImageDrawable(d)
            if (!isEmpty2) {
                if (!ViewUtils.isLandscape(mActivity)) {
                    emptyListImage.visibility = View.VISIBLE
                }
            } else {
                emptyListImage.visibility = View.VISIBLE
            }
        }
        cardFooter!!.setVisibility(View.VISIBLE)
    }

    protected var indexCallback: RowLoader? = null
    protected var actionModeEnabled = false

    /**
     * Volatile because it may be read and written on different threads.
     */
    @Volatile
    protected var askedToSetDefaultBizNb: Boolean = false

    protected var disableDefaultBizNbPrompt = false

    protected var actionModeActive: Boolean = false

    protected var activePrompt: MaterialTapTargetPrompt? = null
    private var noteStoreUrl: String? = null
    protected var moveMenuItem: MenuItem? = null

    /**
     * Registers the list for a context menu when true.
     */
    protected var contextMenuEnabled = true

    protected var actionModeOverlay: View? = null
    var selectedGuid: String? = null

    override fun onTaskResult(result: Any?, canceled: Boolean) {
        // Only TaskState results are handled. Any other result is ignored without ending the
        // action mode.
        if (result !is TaskState) {
            return
        }
        if (isAttachedToActivity() && mActivity != null) {
            // A canceled task only leaves multi-select mode. The list is not rebound and the
            // account is not refreshed.
            if (canceled) {
                endMultiSelectNoteActionMode(true)
                return
            }
            when (result.mode) {
                OperationMode.DELETE,
                OperationMode.RESTORE,
                OperationMode.DUPLICATE,
                OperationMode.EXPUNGE,
                OperationMode.COPY_NOTE_LINKS,
                OperationMode.CREATE_SHORTCUTS,
                OperationMode.REMOVE_SHORTCUTS
                -> {
                    snackbarCoordinator.follow(result.showCountSnackbar(mActivity, getView()))
                    LOG.debug(result.mode.toString() + " - result.successes = " + result.successfulNames +
                        "; result.attempts = " + result.count, null
                    )
                    if (result.mode === OperationMode.DUPLICATE) {
                        // One event is tracked per attempted note (result.count), not per success.
                        for (i in 0 until result.count) {
                            Tracker2.trackDataEvent("SPACE", "copy_note", "copy_note_success", null)
                        }
                    }
                    endMultiSelectNoteActionMode(true)
                    if (listAdapter != null) {
                        listAdapter!!.setDataSource(adapter)
                        getItemCount()
                    }
                }
                OperationMode.MOVE -> {
                    snackbarCoordinator.follow(result.showCountSnackbar(mActivity, getView()))
                    endMultiSelectNoteActionMode(true)
                    if (listAdapter != null) {
                        listAdapter!!.setDataSource(adapter)
                        getItemCount()
                    }
                }
                OperationMode.UNDO_MOVE -> {
                    if (listAdapter != null) {
                        listAdapter!!.setDataSource(adapter)
                        getItemCount()
                    }
                }
                OperationMode.CREATE_HOME_SHORTCUTS -> {
                    LOG.debug(result.mode.toString() + " - result.successes = " + result.successfulNames +
                        "; result.attempts = " + result.count, null
                    )
                    endMultiSelectNoteActionMode(true)
                }
                else -> {
                }
            }

            // On a landscape tablet the note pane may still show an expunged note, so it gets the
            // names of the notes that were expunged.
            if (result.mode == OperationMode.EXPUNGE && ViewUtils.isLandscape(mActivity) && TabletDetector.isTablet()) {
                val mainFragment = mActivity.mainFragment
                if (mainFragment is SingleNoteFragment) {
                    mainFragment.onNotesExpunged(result.successfulNames, false)
                }
            }

            // Runs for every task mode, including modes the when above ignores.
            onAccountUpdated()
        } else {
            // Even when detached, multi-select mode is ended and the adapter is rebound so the
            // list does not keep a stale selection.
            LOG.warning("onResult(), not attached to activity", null)
            endMultiSelectNoteActionMode(true)
            if (listAdapter != null) {
                listAdapter!!.setDataSource(adapter)
                getItemCount()
            }
        }
    }

    override fun onPullRefreshChanged(showPullSelection: Boolean) {
        showSelection = showPullSelection
        if (listAdapter != null) {
            val cursorList = adapter
            if (cursorList != null) {
                if (showPullSelection) {
                    listAdapter!!.setSelectedItem(cursorList.getSecondaryText(selectedPosition))
                    getItemCount()
                } else {
                    // -1 makes later setSelectedItem calls skip the UI update until selection is
                    // shown again.
                    selectedPosition = -1
                    listAdapter!!.setSelectedItem(null)
                    getItemCount()
                }
            }
        }
    }

    @Synchronized
    protected fun setActionModeStyle(actionModeEnabled: Boolean, remindersActionMode: Boolean) {
        LOG.debug("setActionModeStyle - mActionModeEnabled = " + this.actionModeEnabled
            + "; enabled = " + actionModeEnabled
            + "; remindersActionMode = " + remindersActionMode, null)
        // Calls that would not change the state return early, so remindersActionMode and the
        // overlay are only touched on a real transition.
        if (!this.actionModeEnabled && !actionModeEnabled) {
            LOG.warning("setActionModeStyle - action mode is not enabled and we're trying to not enable it again", null)
            return
        } else if (this.actionModeEnabled && actionModeEnabled) {
            LOG.warning("setActionModeStyle - action mode is already enabled and we're trying to enable it again", null)
            return
        }
        this.remindersActionMode = remindersActionMode
        if (actionModeOverlay != null) {
            if (actionModeEnabled) {
                actionModeOverlay!!.visibility = View.VISIBLE
                updateActionModeOverlayPosition(true)
            } else {
                actionModeOverlay!!.visibility = View.GONE
                updateTutorialState(false)
            }
        }
        // This is set last and set even when there is no overlay, so the duplicate-call guard
        // above still works without one.
        this.actionModeEnabled = actionModeEnabled
    }

    protected open fun getNotesUri(): Uri {
        return if (isLinked) {
            ProviderUris.LinkedNoteUris.CONTENT_URI
        } else ProviderUris.NoteUris.CONTENT_URI
    }

    @UiThread
    protected fun setEmptyMode(isEmpty: Boolean) {
        LOG.debug("setEmptyMode(): isEmpty:" + isEmpty, null)
        this.isEmpty = isEmpty
        if (isEmpty) {
            setFloatingHeaderVisibility(View.GONE)
            if (isMultiSelectMode()) {
                // trash view
                if (bottomContainer == null) {
                    emptyViewStub.layoutResource = R.layout.empty_list_deleted_layout
                    bottomContainer = emptyViewStub.inflate() as ViewGroup
                    emptyListImage =
                        bottomContainer!!.findViewById<View>(R.id.empty_trash_image) as ImageView
                    updateStatusIcon()
                }
                bottomContainer!!.visibility = View.VISIBLE
                // Returning here skips the margin reset and the header select bar update at the
                // end of this method, so in multi-select mode the select bar keeps its previous
                // visibility.
                return
            } else {
                // else show just the normal empty message
                val extras = overrideIntent?.extras
                // A FILTER_BY extra of 1 marks a tag-filtered list.
                val searchByTags = extras != null && extras.getInt("FILTER_BY") == 1
                if (currentFilter != null && currentFilter == "INFO_SCREEN_LINKEDNB") {
                    showEmptyState(
                        null,
                        null,
                        R.string.help_no_linked_notebook_selected_title,
                        mActivity.getString(R.string.help_no_linked_notebook_selected_text)
                    )
                } else if (includeExtraKey) {
                    showEmptyState("s", null, R.string.help_no_notes_search_title, mActivity.getString(R.string.help_no_notes_search_text))
                } else if (searchByTags) {
                    val filterName = extras!!.getString("NAME")
                    val tagString: String? = if (!TextUtils.isEmpty(filterName)) {
                        // Splitting on ", " and dropping trailing empty strings means an input of
                        // only separators leaves no names, which falls to the null message below.
                        val tagNames = filterName!!.split(", ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val tagsWithEllipsis = StringBuilder()
                        if (tagNames.size == 1) {
                            tagsWithEllipsis.append(tagNames[0])
                            mActivity.getString(R.string.help_no_notes_tags_text_single, tagsWithEllipsis.toString())
                        } else if (tagNames.size > 1) {
                            // Every name but the last is joined with ", " and the last goes into
                            // its own format argument. For example, "Work, Home, Travel" gives
                            // "Work, Home" and "Travel", and "Work, Home" gives "Work" and "Home".
                            for (i in 0 until tagNames.size - 1) {
                                if (i == tagNames.size - 2) {
                                    tagsWithEllipsis.append(tagNames[i])
                                    break
                                }
                                tagsWithEllipsis.append(tagNames[i])
                                tagsWithEllipsis.append(", ")
                            }
                            mActivity.getString(
                                R.string.help_no_notes_tags_text_multiple,
                                tagsWithEllipsis.toString(),
                                tagNames[tagNames.size - 1]
                            )
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    showEmptyState(
                        null,
                        getToggleDrawable(
                            R.drawable.redesign_vd_empty_tags_image,
                            R.drawable.redesign_vd_empty_tags_image
                        ),
                        R.string.help_no_notes_tags_title,
                        tagString
                    )
                } else if (noteFilter!!.containsItem(ContentClass.DALTETRO)) {
                    emptyMessageView!!.setText(R.string.daltetro_no_notes)
                    emptyMessageView!!.visibility = View.VISIBLE
                    if (bottomContainer != null) {
                        bottomContainer?.visibility = View.GONE
                    }
                } else {
                    when (noteFilter!!.type) {
                        1 -> {
                            // An empty or missing name shows no detail text.
                            val filterName = extras!!.getString("NAME")
                            val tagNames = if (TextUtils.isEmpty(filterName)) {
                                ""
                            } else {
                                mActivity.getString(R.string.help_no_notes_tags_text_single, filterName)
                            }
                            showEmptyState(
                                null,
                                getToggleDrawable(
                                    R.drawable.redesign_vd_empty_tags_image,
                                    R.drawable.redesign_vd_empty_tags_image
                                ),
                                R.string.help_no_notes_tags_title,
                                tagNames
                            )
                        }
                        2, 5 -> {
                            updateEmptyState()
                        }
                        else -> {
                            val homeDrawable = mActivity.resources.getDrawable(R.drawable.ic_note_list_empty)
                            showEmptyState(
                                null,
                                homeDrawable,
                                R.string.help_getting_started_title,
                                mActivity.getString(R.string.help_getting_started_text)
                            )
                            if (cardFooter != null) {
                                // If the tutorial's plus-button step failed, the tutorial resumes.
                                // Otherwise the plus feature is marked unused and the buttons are
                                // shown.
                                cardFooter!!.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        val tutorialManager = TutorialManager.INSTANCE
                                        val stepImpl = tutorialManager.getCurrentTutorialStepImpl()
                                        val tutorial = tutorialManager.getCurrentTutorial()
                                        if (tutorial != null && stepImpl != null &&
                                            stepImpl.stepId == Tutorial.TutorialStep.SKITTLE_CLICK_PLUS &&
                                            stepImpl.status == Tutorial.StepAction.StepStatus.FAILURE
                                        ) {
                                            tutorial.startWithHandler(this@NoteListFragment)
                                        } else {
                                            TutorialCards.updateFeatureUsed(
                                                mActivity,
                                                TutorialCards.TutorialFeature.NEW_NOTE_FROM_PLUS,
                                                false
                                            )
                                            updateSkittlesVisibility(true, true)
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
            if (bottomContainer != null) {
                bottomContainer?.visibility = View.VISIBLE
                // The layout params are changed in place, so the zero margins apply at the next
                // layout pass.
                val lp = bottomContainer!!.layoutParams as RelativeLayout.LayoutParams
                lp.bottomMargin = 0
                lp.topMargin = 0
                lp.rightMargin = 0
                lp.leftMargin = 0
            }
        } else {
            if (bottomContainer != null) {
                bottomContainer?.visibility = View.GONE
                // The click listener is cleared so the hidden container cannot react to clicks.
                bottomContainer?.setOnClickListener(null)
            }
            emptyMessageView!!.visibility = View.GONE
        }
        if (headerSelectBar != null) {
            headerSelectBar!!.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }
    }

    /**
     * Gets the filter that drives the list. Might be null.
     */
    open fun getListHelper(): NoteFilter? {
        return noteFilter
    }

    fun setListAdapter(adapter: NoteCursorList?) {
        this.adapter = adapter
        // The help callback is scheduled only once an adapter exists, because it depends on the
        // list data.
        if (adapter != null && helpCallback != null) {
            helpCallback!!.enqueue(null)
        }
        // The pending runnable is run each time a non-null adapter is set. It is not cleared here.
        if (this.adapter != null && pendingRunnable != null) {
            pendingRunnable!!.run()
        }
    }

    open fun setFastScrollEnabled(enabled: Boolean) {
        if (listView != null) {
            listView!!.isFastScrollEnabled = enabled
        }
    }

    override fun isTagsList(): Boolean {
        var isSearch = false
        if (hasFooter) {
            isSearch = includeExtraKey
        } else {
            // The override intent takes priority. The activity's own intent is used only when
            // there is no override.
            var intent = overrideIntent
            if (intent == null && mActivity != null) {
                intent = (mActivity as EvernoteFragmentActivity).intent
            }
            if (intent != null) {
                val intentAction = intent.action
                val extras = intent.extras
                // A missing FILTER_BY extra defaults to -1, which never counts as a search. Values
                // 3 and 9 do.
                val label = extras?.getInt("FILTER_BY", -1) ?: -1
                isSearch = "com.obnevio.action.SEARCH_NOTES" == intentAction ||
                    Intent.ACTION_SEARCH == intentAction ||
                    "com.evernote.intent.action.VIEW" == intentAction ||
                    label == 3 ||
                    label == 9
            }
        }
        // The tags list applies only outside search, multi-select, SSO and action mode.
        return !isSearch && !isMultiSelectMode() && !isSsoRequired && !isActionModeActive()
    }

    protected open fun getNotebookGuid(): String? {
        if (isNotebookFilterActive()) {
            return noteFilter!!.guid
        }
        return null
    }

    override val isMigrationEnabled: Boolean
        get() {
            val filter = noteFilter
            // Migration is offered only for an unfiltered list or a filter of type 0.
            return filter == null || filter.type == 0
        }

    /**
     * Returns a list of the selected GUIDs.
     */
    /**
     * Shares the selected note (the menu offers sharing for exactly one) in a work chat message,
     * as the note info screen does.
     */
    protected fun shareSelectedNotes() {
        val position = selectedNotes.keys.firstOrNull() ?: return
        val builder = MessageComposerIntent.Builder(mActivity)
        builder.setAttachmentType(AttachmentType.NOTE.getValue())
        builder.setAttachmentGuid(selectedNotes[position])
        builder.setNotebookGuid(adapter?.getNotebookGuid(position))
        builder.setIsLinked(isLinked)
        builder.setIsBusiness(isBusiness)
        builder.setAttachmentTitle(adapter?.getTitle(position))
        startActivity(builder.build())
    }

    /** The stack that the notebook belongs to, "" when it has none; read on the calling thread. */
    protected fun fetchStringBlocking(account: Account, notebookGuid: String?): String =
        account.notebookHelper().getNotebookStack(notebookGuid, isLinked).blockingFirst("") ?: ""

    protected fun getValueList(): List<String> {
        // This returns a copy, so later changes to selectedNotes do not reach callers.
        return ArrayList(selectedNotes.values)
    }

    protected fun setupListView() {
        listView!!.onItemClickListener = object : HeaderFooterAwareItemClickListener(listView!!) {
            override fun onValidItemClick(view: View, adapterViewPos: Int, id: Long) {
                onAdapterItemClick(view, adapterViewPos, id)
            }

            fun onHeaderItemClick(itemPosition: Int) {
            }

            fun onFooterItemClick(itemPosition: Int) {
            }
        }
        listView!!.setOnScrollListener(scrollListener)
        if (contextMenuEnabled) {
            registerForContextMenu(listView!!)
        }
    }

    /**
     * A null resolver clears the current one.
     */
    fun setPositionResolver(resolver: RowLoader?) {
        indexCallback = resolver
    }

    override fun getToolbarMenuRes(): Int {
        return if (isMultiSelectMode()) {
            // -1 means no menu while an empty multi-select list is shown.
            if (isEmpty) {
                -1
            } else R.menu.notelist_inactive_activity
        } else if (isNotebookFilterActive()) {
            R.menu.notebook_notelist_activity
        } else if (!canUpdate && mActivity is MainActivity) {
            R.menu.notelist_activity_show_search
        } else {
            R.menu.notelist_activity
        }
    }

    @VisibleForTesting
    fun getItemCount(): Int {
        return if (adapter != null) adapter!!.count else 0
    }

    fun setRefreshPending(pending: Boolean) {
        refreshPending = pending
    }

    override fun getPullRefreshOffset(): Int {
        val standardToolbarHeight = mActivity.resources
            .getDimension(R.dimen.standard_toolbar_height)
            .toInt()
        val listVisibleHeight = getVisibleListHeight()

        // Without a notebook filter, the toolbar height is added to the visible height
        if (!isNotebookFilterActive()) {
            // For example, a toolbar height of 56 and a visible height of 1000 give 1056.
            return standardToolbarHeight + listVisibleHeight
        }

        // Once the first row has scrolled away, the header is not measured.
        if (listView!!.firstVisiblePosition > 0) {
            // The multiply comes before the divide so the integer result loses at most one pixel.
            // For example, a visible height of 1001 gives 3003 / 2 = 1501.
            return listVisibleHeight * 3 / 2
        }

        // At the top of the list, check how much of the header is visible
        val mutableRect = Rect()
        headerView!!.getGlobalVisibleRect(mutableRect)
        val headerHeight = mutableRect.height()

        // With a visible height of 1000 and a header showing 1200 pixels, the offset is 500 + 1200
        // = 1700. A header of 800 pixels gives 1500 instead.
        return if (headerHeight > listVisibleHeight) {
            listVisibleHeight / 2 + headerHeight
        } else {
            listVisibleHeight * 3 / 2
        }
    }

    protected fun setFloatingHeaderVisibility(visibility: Int) {
        // floatingHeader must already be set. DragSortListView is given the header again so it
        // tracks the new visibility.
        floatingHeader!!.visibility = visibility
        if (listView is DragSortListView) {
            (listView as DragSortListView).setFloatingHeader(floatingHeader)
        }
        ToolbarUtils.refreshToolbarShadow(mActivity, this)
    }

    override fun checkStorageMigration() {
        val filter = noteFilter
        // Filtered lists never show a storage banner.
        if (filter != null && filter.type != 0) {
            hideTopBanner()
            return
        }
        // The unsynced-notes banner is tried only when the migration banner was not shown.
        if (!showMigrationBanner() && !showUnsyncedNotesBanner()) {
            hideTopBanner()
        }
    }

    fun setSelectedItem(pos: Int, guid: String?) {
        selectedPosition = pos
        selectedGuid = guid
        // The position and guid are stored even when selection is hidden, so they can be shown
        // later. The adapter update is posted to the UI thread because this may be called from
        // another thread.
        if (showSelection && pos >= 0 && listView != null) {
            mActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    if (listAdapter != null) {
                        listAdapter!!.setSelectedItem(guid)
                        getItemCount()
                    }
                }
            })
        }
    }

    protected open fun promptDefaultBusinessNotebook(showAfterPkgInstall: Boolean) {
        if (!account.info().shouldPromptDefaultBusinessNotebook()) {
            return
        }
        // The prompt is shown once per fragment unless a package install asks for it again.
        if (askedToSetDefaultBizNb && !showAfterPkgInstall) {
            // Already asked the user.
            return
        }
        // This is cleared before the checks, so it happens even when no prompt is shown.
        linkedNotebookGuid = null
        if (isAttachedToActivity() &&
            account.info().isBusinessUser() &&
            !disableDefaultBizNbPrompt &&
            TextUtils.isEmpty(account.info().getBusinessDefaultNotebookGuid()) &&
            !PreferenceRegistry.TestPrefs.neverShowDefaultBusinessNotebookDialog.value()
        ) {
            // The flag is set before routing, so a second call during the launch does not open
            // another prompt.
            askedToSetDefaultBizNb = true
            routeFragmentAction(
                this,
                Intent(
                    mActivity,
                    DefaultBusinessNotebookActivity::class.java
                ),
                7,
                null
            )
        }
    }

    fun handleNewNoteClick(
        activity: Activity?,
        anchorView: View?,
        createSharedNote: Boolean,
        noteType: NoteType?
    ) {
        LOG.info("handleNewNoteClick() - $noteType", null)

        if (noteType == null || activity == null) {
            return
        }

        val createIntent = Intent()

        // With this flag set, the click is used to show the default business notebook prompt and
        // no note is created. The flag is reset so the next click creates a note.
        if (disableDefaultBizNbPrompt) {
            Tracker2.trackEvent("internal_android_click", "NoteListFragment", "addBusinessNoteDefaultNoteSetup", 0L)
            disableDefaultBizNbPrompt = false
            promptDefaultBusinessNotebook(true)
            return
        }

        val filter = noteFilter
        // A tag filter counts only when there are no more notes to load.
        val isTagFilter = filter != null && filter.type == 1 && !hasMoreNotes
        if (isLinked && !isTagFilter) {
            val useLinkedNotebook: Boolean
            val isDefaultNotebook: Boolean
            var newNoteInNotebook: String? = null
            // With a linked notebook guid, the note goes there only if coSpacePermissions passes
            // the check. Otherwise it goes to the default notebook.
            if (linkedNotebookGuid != null) {
                if (canWriteNotes(coSpacePermissions)) {
                    newNoteInNotebook = linkedNotebookGuid
                    useLinkedNotebook = true
                    isDefaultNotebook = true
                } else {
                    useLinkedNotebook = false
                    isDefaultNotebook = true
                }
            } else if (canWriteNotes(imageContext)) {
                // Under imageContext, the filtered notebook is used only when a notebook filter is
                // active. Otherwise the guid stays null and only the default flag is set.
                if (isNotebookFilterActive()) {
                    newNoteInNotebook = getNotebookGuid()
                    isDefaultNotebook = false
                    useLinkedNotebook = true
                } else {
                    useLinkedNotebook = true
                    isDefaultNotebook = true
                }
            } else {
                useLinkedNotebook = false
                isDefaultNotebook = true
            }

            if (useLinkedNotebook) {
                createIntent.putExtra("LINKED_NOTEBOOK_GUID", newNoteInNotebook)
            } else {
                val currentFilter = noteFilter
                // The toast tells the user that a type 2 filter is not honored and the note goes
                // to the default notebook.
                if (currentFilter != null && currentFilter.type == 2) {
                    ToastUtils.showText(mActivity.resources
                        .getString(R.string.create_note_in_default_notebook_msg), Toast.LENGTH_LONG)
                }
                createIntent.putExtra("NOTEBOOK_GUID", account.info().defaultNotebookGuid)
            }
            createIntent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", isDefaultNotebook)
        } else if (isNotebookFilterActive()) {
            createIntent.putExtra("NOTEBOOK_GUID", getNotebookGuid())
            createIntent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", false)
        }

        // An empty note store URL is not passed on.
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            createIntent.putExtra("NOTE_STOREURL", noteStoreUrl)
        }

        // Tag names are passed only after the fragment's lifecycle has started and only for a type
        // 1 filter.
        if (lifecycleState != 0 && noteFilter!!.type == 1) {
            val intent = overrideIntent
            if (intent != null) {
                val extras = intent.extras
                if (extras != null && extras.containsKey("NAME")) {
                    createIntent.putStringArrayListExtra("TAG_NAME_LIST", splitCommaList(extras.getString("NAME")))
                }
            }
        }

        val saIntent = SkittlesController.createIntent(mActivity, createIntent, noteType, createSharedNote, linkedScope)
        Global2.accountManager().putAccountExtra(saIntent, account)

        if (saIntent == null) {
            return
        }
        // Only a reminder created with this flag set is started for result (request code 10). The
        // flag is reset so the next reminder takes the transition path.
        if (noteType == NoteType.REMINDER && reminderCreationInProgress) {
            allowDrag = true
            startActivityForResult(saIntent, 10)
            reminderCreationInProgress = false
        } else {
            ActivityUtils.startActivityWithTransition(activity, saIntent, anchorView)
        }
    }

    protected var batchMenuItemPrimary: MenuItem? = null

    /**
     * Switches the list into multi-select mode.
     *
     * @param isInTrash use the trash menu instead of the regular note menu
     * @param autoselect when true the title asks to select notes; otherwise the highlighted note counts as selected
     */
    protected open fun startMultiSelectNoteActionMode(isInTrash: Boolean, autoselect: Boolean) {
        // Returns before touching any state, so a second call keeps the current selection and the
        // running mode.
        if (isActionModeActive()) {
            LOG.warn("startMultiSelectNoteActionMode - action mode is already started; aborting", null)
            return
        }
        val toolbar = this.toolbar
        // With no toolbar the mode can't start. Aborting here leaves swipe-refresh and the
        // selection unchanged.
        if (toolbar == null) {
            LOG.warn("startMultiSelectNoteActionMode - getToolbar() returned null; aborting", null)
            return
        }
        // Pull-to-refresh is turned off before entering selection.
        swipeRefreshLayout?.setEnabled(false)
        notifySkittleHelper()
        // Every action reads selectedNotes, so a new mode must start from an empty selection.
        selectedNotes.clear()
        toolbar.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                val inflater = mode.getMenuInflater()
                if (isInTrash) {
                    inflater.inflate(R.menu.multiselect_note_action_trash, menu)
                    var itemPosition = highlightedPosition

                    // A highlightedPosition below zero means nothing is highlighted. In that case
                    // the first row supplies the restrictions when the list has rows. With an
                    // empty list the negative position is passed through as is.
                    if (0 > itemPosition && adapter!!.getCount() > 0) {
                        itemPosition = 0
                    }

                    // The trash path dereferences adapter with !!, so the adapter must be set
                    // before the mode starts in trash.
                    val restrictions = adapter!!.getRestrictions(itemPosition)
                    val permissions = NotePermissionHelper.buildPermissions(restrictions, if (isLinked) PrivilegeConverter.fromFlags(adapter!!.getHeaderOffset(itemPosition)) else null, isLinked)
                    val expungeItem = menu.findItem(R.id.expunge_note)
                    // Expunge is offered only when the built permissions allow it.
                    expungeItem.setVisible(!permissions.noExpungeNote)
                } else if (getHostActivity() is MainActivity) {
                    val customView = HomeNoteListSelectMenuView(requireContext())
                    val mindmapItem = customView.findViewById<View>(R.id.generate_mindmap)
                    val mIsPartner = Global2.accountManager().account.isLimited

                    // The order of checks decides the type: 1 if the active account is limited, 2
                    // if any primary account is limited, 3 if the active session is premium,
                    // otherwise 4. A premium user with a limited account therefore gets 1 or 2,
                    // not 3.
                    val mUserType = if (mIsPartner) {
                        1
                    } else {
                        var mIsPartnerPartner = false
                        Global2.accountManager().primaryAccounts.forEach { account -> if (account.isLimited) mIsPartnerPartner = true }

                        if (mIsPartnerPartner) {
                            2
                        } else if (Global2.accountManager().account.session.isPremium()) {
                            3
                        } else {
                            4
                        }
                    }

                    // The mindmap entry shows only for type 3.
                    mindmapItem.isVisible = mUserType == 3

                    mindmapItem.setOnClickListener(MultiSelectMindmapClickListener(this@NoteListFragment, customView, mode))

                    customView.setDeleteOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("delete_notes")
                            // Each bottom-view action rejects an empty selection with one toast
                            // and keeps the view open. Cancelling first stops repeated taps from
                            // stacking toasts.
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }

                            if (NotePermissionHelper.canAnyDelete(mActivity.account, selectedNotes!!.values)) {
                                betterShowDialog(2103)
                            } else {
                                ToastUtils.showShortResource(R.string.no_permission_delete)
                            }

                            // The view is dismissed after a permission check, whether or not the
                            // action was allowed.
                            customView.hideMenu()
                        }
                    })

                    customView.setMoveOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("change_notebook")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }

                            if (NotePermissionHelper.canAnyConvert(mActivity.account, selectedNotes!!.values)) {
                                moveSelectedNotes()
                            } else {
                                ToastUtils.showShortResource(R.string.no_permission_move)
                            }

                            customView.hideMenu()
                        }
                    })

                    customView.setNoteTagOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("add_tag")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }

                            if (NotePermissionHelper.canAnyDelete(mActivity.account, selectedNotes!!.values)) {
                                startTagEditing()
                            } else {
                                ToastUtils.showShortResource(R.string.no_permission_tag)
                            }
                            customView.hideMenu()
                        }
                    })

                    customView.setNoteQuickClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("add_note_shortcuts")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }
                            addShortcutsToNotes()
                            customView.hideMenu()
                        }
                    })

                    customView.setRemoveShortCutClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("remove_note_shortcuts")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }
                            executeRemoveShortcuts()
                            customView.hideMenu()
                        }
                    })

                    customView.setNoteAddToLauncherClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("add_android_homescreen")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }
                            createHomeShortcuts()
                            customView.hideMenu()
                        }
                    })

                    customView.setNoteCopyClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("duplicate_notes")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }
                            startNotebookPicker()
                        }
                    })

                    customView.setNoteCopyLinkClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("copy_note_links")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }

                            CopyNoteLinksAsyncTask(this@NoteListFragment, getAccount(), getValueList(), isLinked).executeMultiNoteTask()
                            customView.hideMenu()
                        }
                    })

                    customView.setNoteShareClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("share_notes")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }

                            if (NotePermissionHelper.canAnyShare(mActivity.account, selectedNotes!!.values)) {
                                shareSelectedNotes()
                                // A successful share also ends multi-select mode.
                                endMultiSelectNoteActionMode(true)
                            } else {
                                ToastUtils.showShortResource(R.string.no_permission_share)
                            }
                            customView.hideMenu()
                        }
                    })

                    customView.setMenuInterface(object : HomeNoteListSelectMenuView.NoteMenuState {
                        override fun isShareable(): Boolean {
                            // Sharing is offered only when exactly one note is selected.
                            return selectedNotes.size == 1
                        }

                        // Copy is disabled when any selected note's content class starts with the
                        // PESO_RTE content prefix. If the lookup throws, copy is also reported as
                        // disabled.
                        override fun isCopyDisabled(): Boolean {
                            return try {
                                for (noteGuid in selectedNotes.values) {
                                    val noteIsLinked = getAccount().uiHelper.isLinkedNote(noteGuid)
                                    val filePath = getAccount().uiHelper.getContentClass(noteGuid, noteIsLinked)
                                    if (!TextUtils.isEmpty(filePath) && filePath.startsWith(ContentClass.PESO_RTE.value)) {
                                        return true
                                    }
                                }
                                false
                            } catch (e: Exception) {
                                e.printStackTrace()
                                true
                            }
                        }

                        override fun getNoteType(): Int {
                            val pinnedNotes = getAccount().thumbnailHelper.shortcutKeys
                            // Returns 0 when there is no pinned set and the selection can't be
                            // moved. Returns 2 when any selected note is pinned, and 1 otherwise.
                            return if (pinnedNotes != null || areSelectedNotesMovable()) {
                                selectedNotes.entries.firstOrNull { (_, noteGuid) ->
                                    pinnedNotes != null && pinnedNotes.contains(ItemType.NOTE.value + "_" + noteGuid)
                                }?.let {
                                    2
                                } ?: 1
                            } else {
                                0
                            }
                        }
                    })
                    mActivity.setActionMode(mode)
                    (getHostActivity() as MainActivity).showCustomBottomView(customView)
                    return true
                } else {
                    inflater.inflate(R.menu.multiselect_note_action, menu)
                }
                val exportItem = menu.findItem(R.id.export_enml)
                // Export appears only when the "send_note_specific_log" preference is set. The
                // preference defaults to off.
                if (exportItem != null && AppPreferences.getDefaultBoolean("send_note_specific_log", false)) {
                    exportItem.setVisible(true)
                    exportItem.setEnabled(true)
                }
                batchMenuItemPrimary = menu.findItem(R.id.share_notes)
                moveMenuItem = menu.findItem(R.id.move_notes)
                addNoteShortcutMenuItem = menu.findItem(R.id.add_note_shortcuts)
                this@NoteListFragment.menuItem = menu.findItem(R.id.remove_note_shortcuts)
                // Only the move, delete and tag icons are tinted.
                NoteListFragment.tintMenuIcons(this@NoteListFragment, menu, intArrayOf(R.id.move_notes, R.id.delete_notes, R.id.tag_notes))
                mActivity.setActionMode(mode)
                hideActionMenuItems()
                // With autoselect the title asks the user to pick notes. Otherwise the highlighted
                // note already counts as one selection, and the shortcut items are refreshed for
                // it.
                if (autoselect) {
                    mode.setTitle(R.string.select_notes)
                } else {
                    mode.setTitle(getString(R.string.selected_n, 1))
                    // Refresh menu with selected note
                    val cursorList = this@NoteListFragment.adapter
                    if (cursorList != null) {
                        refreshAddOrRemoveNoteShortcutsMenuItems(listOf(cursorList.getSecondaryText(highlightedPosition)))
                    }
                }
                return true
            }

            // Returns true only when an item's visibility actually changed, so the menu is redrawn
            // only then.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                var menuChanged = false

                val addToHomescreenItem = menu.findItem(R.id.add_to_homescreen)
                // 如果切换为多笔记选择状态则不允许进行该项操作
                val singleItemSelected = selectedNotes != null && selectedNotes!!.size == 1
                // Adding to the home screen needs exactly one selected note. The item is hidden as
                // soon as the count is not 1.
                if (addToHomescreenItem != null && singleItemSelected != addToHomescreenItem.isVisible()) {
                    addToHomescreenItem.setVisible(singleItemSelected)
                    menuChanged = true
                }

                if (AppPreferences.getDefaultBoolean("send_note_specific_log", false)) {
                    val exportItem = menu.findItem(R.id.export_enml)
                    // Export follows the same single-note rule, but only while the log preference
                    // is on.
                    if (exportItem != null && exportItem.isVisible() != singleItemSelected) {
                        exportItem.setVisible(singleItemSelected)
                        menuChanged = true
                    }
                }

                return menuChanged
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // An empty selection blocks every action. Returning true consumes the click so
                // nothing else handles it.
                if (selectedNotes != null && selectedNotes!!.size == 0) {
                    ToastUtils.cancelAll()
                    ToastUtils.showShortResource(R.string.select_at_least_one_note)
                    return true
                }
                val id = item.getItemId()

                if (id == R.id.move_notes) {
                    logMultiselectAction("change_notebook")
                    if (NotePermissionHelper.canAnyConvert(mActivity.account, selectedNotes!!.values)) {
                        moveSelectedNotes()
                    } else {
                        ToastUtils.showShortResource(R.string.no_permission_move)
                    }
                    return true
                } else if (id == R.id.delete_notes) {
                    logMultiselectAction("delete_notes")
                    if (NotePermissionHelper.canAnyDelete(mActivity.account, selectedNotes!!.values)) {
                        betterShowDialog(2103)
                    } else {
                        ToastUtils.showShortResource(R.string.no_permission_delete)
                    }
                    return true
                } else if (id == R.id.tag_notes) {
                    logMultiselectAction("add_tag")
                    if (NotePermissionHelper.canAnyDelete(mActivity.account, selectedNotes!!.values)) {
                        startTagEditing()
                    } else {
                        ToastUtils.showShortResource(R.string.no_permission_tag)
                    }
                    return true
                } else if (id == R.id.share_notes) {
                    logMultiselectAction("share_notes")
                    if (NotePermissionHelper.canAnyShare(mActivity.account, selectedNotes!!.values)) {
                        shareSelectedNotes()
                        endMultiSelectNoteActionMode(true)
                    } else {
                        ToastUtils.showShortResource(R.string.no_permission_share)
                    }
                    return true
                } else if (id == R.id.expunge_note) {
                    logMultiselectAction("expunge_notes")
                    if (NotePermissionHelper.canAnyMove(mActivity.account, selectedNotes!!.values)) {
                        NoteListDialogHelper.showExpungeNoteDialog(this@NoteListFragment, ArrayList(selectedNotes!!.values), isLinked)
                    } else {
                        ToastUtils.showShortResource(R.string.no_permission_delete)
                    }
                    return true
                } else if (id == R.id.restore_notes) {
                    logMultiselectAction("restore_notes")
                    val isDeletedNotes = noteFilter!!.getType() == 15
                    val guids = ArrayList<String>()
                    guids.addAll(selectedNotes!!.values)
                    // The filter type decides whether the restore task treats the guids as deleted
                    // notes.
                    RestoreNoteAsyncTask(this@NoteListFragment, account, guids, isDeletedNotes).executeMultiNoteTask()
                    return true
                } else if (id == R.id.export_enml) {
                    // Export needs exactly one note. The loop only pulls that single guid out of
                    // the map.
                    if (selectedNotes != null && selectedNotes!!.size == 1) {
                        for (s in selectedNotes!!.values) {
                            SendLogWithNoteTask(account, mActivity, s, isLinked).execute()
                            break
                        }
                    }
                    return true
                } else if (id == R.id.copy_note_links) {
                    logMultiselectAction("copy_note_links")

                    // Copies the links of every selected note in one task.
                    CopyNoteLinksAsyncTask(this@NoteListFragment, account, getValueList(), isLinked).executeMultiNoteTask()
                    return true
                } else if (id == R.id.add_note_shortcuts) {
                    logMultiselectAction("add_note_shortcuts")
                    addShortcutsToNotes()
                    return true
                } else if (id == R.id.remove_note_shortcuts) {
                    logMultiselectAction("remove_note_shortcuts")
                    executeRemoveShortcuts()
                    return true
                } else if (id == R.id.add_to_homescreen) {
                    logMultiselectAction("add_android_homescreen")
                    createHomeShortcuts()
                    return true
                } else if (id == R.id.duplicate_notes) {
                    logMultiselectAction("duplicate_notes")
                    startNotebookPicker()
                    return true
                }
                // Unknown ids return false so the click is not consumed.
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Closing the mode by any route, including the back button, goes through the same
                // teardown as an explicit end.
                endMultiSelectNoteActionMode(true)
            }
        })
        // The style is applied after the mode has started.
        setActionModeStyle(true, false)
        if (listAdapter != null) {
            // The adapter switches to selection rows and redraws every item.
            listAdapter!!.setSelectionMode(true)
            listAdapter!!.notifyDataSetChanged()

            getItemCount()
            if (context is MainActivity) {
                // Objects.requireNonNull throws NullPointerException if MainActivity has no home
                // fragment at this point.
                Objects.requireNonNull((context as MainActivity).getHomeFragment())
            }
        }
    }
    protected var activePopup: SkittlePromptHandler? = null

    /**
     * Starts a new text note.
     */
    override fun startNewNote() {
        // Always starts a text note, with no extra data.
        handleNewNoteClick(mActivity, null, false, NoteType.TEXT)
    }

    /**
     * Does nothing when the content view has not been created.
     */
    protected fun hideNotebookCover() {
        if (contentView != null) {
            contentView!!.visibility = View.GONE
        }
    }

    /**
     * Does nothing when no Skittle controller is attached.
     */
    protected fun notifySkittleHelper() {
        if (skittlesController != null) {
            skittlesController!!.refresh()
        }
    }

    /**
     * Opens the notebook picker.
     */
    protected fun startNotebookPicker() {
        val nbPicker = Intent(mActivity, NotebookPickerActivity::class.java)
        nbPicker.putExtra("EXTRA_SHOW_CO_SPACE", true)
        nbPicker.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
        nbPicker.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
        // Request code 8 identifies the picker result when it comes back through the fragment.
        routeFragmentAction(this, nbPicker, 8, null)
    }

    /**
     * Set up fragment contents and restore member variables from the saved instance state
     *
     * @return View
     */
    protected fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, isEmpty: Boolean): View? {
        LOG.log("init()", null)
        // From this point the fragment accepts intents.
        acceptsIntents = true
        isEmpty2 = isEmpty
        containerView = container
        rootView = inflater.inflate(R.layout.note_list_layout, container, false) as ViewGroup
        // The app bar layout has to contain the collapsing toolbar, otherwise this throws.
        collapsingToolbar = rootView!!.findViewById<AppBarLayout>(R.id.app_bar_layout).findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        toolbar4 = rootView!!.findViewById<Toolbar>(R.id.toolbar)
        titleText = toolbar4!!.findViewById(R.id.toolbar_title)
        if (getHostActivity() is MainActivity) {
            titleText!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val context = getContext()
                    // ClickGuard drops repeated taps so several NotebookActivity instances are not
                    // started.
                    if (!ClickDebouncer.isDoubleClick()) {
                        val i = Intent()
                        i.setClass(context!!, NotebookActivity::class.java)
                        i.putExtra("FRAGMENT_ID", 75)
                        context.startActivity(i)
                    }
                }
            })
        }
        setToolbar(toolbar4!!)
        var menuResId = R.drawable.ic_more_green
        var leftMargin = 0
        // Under MainActivity the title gets the home overflow icon and a start margin. Other hosts
        // keep the green icon, a zero margin, and a title with no compound drawables.
        if (mActivity is MainActivity) {
            menuResId = R.drawable.ic_more_home
            leftMargin = mActivity.resources.getDimensionPixelSize(R.dimen.note_list_toolbar_title_margin_start)
        }
        val params = titleText!!.layoutParams as Toolbar.LayoutParams
        params.marginStart = leftMargin
        titleText!!.layoutParams = params
        if (mActivity !is MainActivity) {
            titleText!!.setCompoundDrawables(null, null, null, null)
        }
        toolbar4!!.overflowIcon = resources.getDrawable(menuResId, null)
        setupSwipeRefresh(rootView!!.findViewById<View>(R.id.pull_to_refresh_container) as SwipeRefreshLayout, this)
        listView = rootView!!.findViewById<DragSortListView>(R.id.note_list_listview)
        // The select bar is added only when the host is MainActivity and the list's tag is
        // "HomeNoteListView", so it is the first header in that case.
        if (getHostActivity() is MainActivity && listView is DragSortListView && listView!!.tag != null && listView!!.tag.toString().equals("HomeNoteListView")) {
            headerSelectBar = HomeHeaderSelectBarView(requireContext())
            (listView as DragSortListView?)!!.addHeaderView(headerSelectBar)
        }
        registerForContextMenu(listView!!)
        // Created only once and reused when the view is recreated, so sort changes keep going to
        // the same listener.
        if (contextMenuHelper == null) {
            contextMenuHelper = ViewOptionsDialog.createOptionsAdapter(mActivity, this, NoteListSortListener(this))
        }

        // Install header divider views.
        addHeaderFrames()

        // Set up message card
        messageCard = MessageCard(mActivity, getAccount(), R.string.card_subscribe_to_reminders_title, R.string.card_subscribe_to_reminders_body, R.raw.ic_reminder)
        // The reminder card cannot be dismissed, so it stays until its action listener handles it.
        messageCard!!.setDismissible(false)
        listContainer = FrameLayout(mActivity)
        // AbsListView params are required because the container is added as a ListView header.
        val lp = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        listContainer!!.layoutParams = lp
        listView!!.addHeaderView(listContainer)
        messageCard!!.setCardActions(ReminderCardListener(this))
        actionModeOverlay = rootView!!.findViewById(R.id.action_mode_overlay)
        actionModeOverlay!!.isSoundEffectsEnabled = false
        emptyViewStub = rootView!!.findViewById(R.id.empty_view)
        emptyStateStub = rootView!!.findViewById(R.id.enable_sso_view)
        emptyMessageView = rootView!!.findViewById(R.id.empty_picker_view)
        bannerStub = rootView!!.findViewById(R.id.shortcuts_stub)

        // Check Hide Reminders setting
        val prefs = AppPreferences.getAppPreferences(mActivity)
        // listHeader must already be set when this runs. The sort is kept, and the upcoming and
        // completed flags are taken from preferences, defaulting to shown.
        listHeader = listHeader!!.copy(listHeader!!.sort, prefs.getBoolean(PREFS_KEY_UPCOMING_REMINDERS, true), prefs.getBoolean(PREFS_KEY_COMPLETED_REMINDERS, true))
        prefs.getBoolean(PREFS_KEY_HIDE_REMINDERS, true)
        viewOptions = prefs.getInt(PREFS_KEY_VIEW_OPTIONS, 6)
        autoSelectFirst = true
        Calendar.getInstance()
        Tracker2.trackEvent("internal_android_view_opts", "NoteListSortOrder", sortOrder.name, 0L)
        // Saved state is applied only for a non-null, non-empty bundle. Otherwise every field
        // keeps the value it held before this call.
        if (savedInstanceState != null && !savedInstanceState.isEmpty) {
            disableDefaultBizNbPrompt = savedInstanceState.getBoolean(STATE_DISABLE_DEFAULT_BIZ_NB_PROMPT)
            hideHeader = savedInstanceState.getBoolean(STATE_HIDE_HEADER)
            showGroupHeaders = savedInstanceState.getBoolean(STATE_SHOW_GROUP_HEADERS, true)
            showSelection = savedInstanceState.getBoolean(STATE_SHOW_SELECTION, false)
            overrideIntent = savedInstanceState.getParcelable(STATE_INTENT)
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, 0)
            selectedGuid = savedInstanceState.getString(STATE_SELECTED_GUID)
            contextMenuEnabled = savedInstanceState.getBoolean(STATE_CONTEXT_MENU_ENABLED, true)
            // -1 when no list position was saved.
            listPosition = savedInstanceState.getInt(STATE_LIST_POS, -1)
            reminderNoteGuid = savedInstanceState.getString(STATE_REMINDER_NOTE_GUID)
            reminderNotebookGuid = savedInstanceState.getString(STATE_REMINDER_NB_GUID)
            val multiNoteMap = savedInstanceState.getSerializable(STATE_MULTISELECT_NOTE_MAP) as HashMap<Int, String>?
            if (multiNoteMap != null && !multiNoteMap.isEmpty()) {
                selectedNotes = multiNoteMap
            }
            idToLabel = savedInstanceState.getSerializable(STATE_MULTISELECT_REMINDERS_MAP) as HashMap<Int, String>? ?: HashMap()
            listLoaded = savedInstanceState.getBoolean(STATE_SKITTLE_TUTORIAL_STEP_TRACKED, false)
            reminderCreationInProgress = savedInstanceState.getBoolean(STATE_REMINDER_CREATION_IN_PROGRESS, false)
            notebookOffline = savedInstanceState.getBoolean(STATE_NOTEBOOK_OFFLINE, false)
        }

        // Notebook cover functionality
        emptyContainer = rootView!!.findViewById(R.id.notebook_cover_holder)
        headerView = mActivity.layoutInflater.inflate(R.layout.notebook_cover_layout, emptyContainer, false)
        headerTitle = headerView!!.findViewById(R.id.notebook_share_info)
        val userName = headerView!!.findViewById<TextView>(R.id.account_name)
        iconView = headerView!!.findViewById(R.id.notebook_share_icon)
        contentView2 = headerView!!.findViewById(R.id.notebook_share_container)
        offlineSwitch = headerView!!.findViewById(R.id.nb_cover_offline_switch)
        mEmptyText = headerView!!.findViewById(R.id.nb_cover_offline_nb_mbs)
        val offlineNotebookCheckListener = OfflineNotebookCheckListener(this)
        offlineSwitch!!.setOnCheckedChangeListener(offlineNotebookCheckListener)
        emptyContainer!!.addView(headerView)
        updateTitleVisibility()
        // Needs emptyContainer to have a parent, because the shadow is applied to the parent.
        ViewUtils.setShadow(mActivity, (emptyContainer!!.parent as View?)!!, true)
        floatingHeader = rootView!!.findViewById<ViewGroup>(R.id.scroll_hdr)
        countText = floatingHeader!!.findViewById<TextView>(R.id.list_header_title)
        // The list is made visible before setupListView runs, so that setup works on a shown list.
        listView!!.visibility = View.VISIBLE
        setupListView()
        return rootView
    }

    public override fun startSearch() {
        val intent = Intent()
        // Requires overrideIntent to be set. LINKED_NB is copied even when it is null.
        intent.putExtra("LINKED_NB", overrideIntent!!.getStringExtra("LINKED_NB"))
        // NB_GUID is sent only for a non-empty notebook GUID, so a search without one is not
        // limited to a notebook.
        if (!TextUtils.isEmpty(notebookGuid2)) {
            intent.putExtra("NB_GUID", notebookGuid2)
        }
        if (noteFilter != null) {
            // Filter type 1 is sent as search context 2 and type 2 as context 1, both with the
            // NAME extra as query. Any other type, or a null filter, adds no search context.
            when (noteFilter!!.type) {
                1 -> {
                    intent.putExtra("SEARCH_CONTEXT", 2)
                    intent.putExtra("SEARCH_CONTEXT_QUERY", overrideIntent!!.getStringExtra("NAME"))
                }
                2 -> {
                    intent.putExtra("SEARCH_CONTEXT", 1)
                    intent.putExtra("SEARCH_CONTEXT_QUERY", overrideIntent!!.getStringExtra("NAME"))
                }
            }
        }
        // With CLEAR_TOP, if SearchActivity is already in the task, the activities above it are
        // closed rather than stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.setClass(mActivity, SearchActivity::class.java)
        mActivity.startActivity(intent)
    }

    /**
     * Add the frames that are used as section breaks in header area
     */
    protected fun addHeaderFrames() {
        frameLayouts = ArrayList()
        // Adds headerCount frames (1 by default), so a subclass has to set headerCount before
        // createContentView runs.
        for (i in 0 until headerCount) {
            val lp = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val frameLayout = FrameLayout(mActivity)
            frameLayout.layoutParams = lp
            frameLayouts!!.add(frameLayout)
            listView!!.addHeaderView(frameLayout)
        }
    }

    // Prepares the notebook picker for moving the selected notes; a notebook is preselected
    // only when all selected notes belong to the same one.
    fun moveSelectedNotes() {
        val vids = selectedNotes.keys
        val moveIntent = Intent(mActivity, NotebookPickerActivity::class.java)
        var guid: String? = null
        var nbRestrictions = -1
        // A notebook is preselected only when every selected note shares one notebook. The first
        // note sets the candidate GUID and its header offset, and the first mismatch clears the
        // GUID and stops the scan. With an empty selection nothing is preselected and the
        // restriction stays -1.
        for (id in vids) {
            val noteNotebookGuid = (adapter as NoteCursorList).getNotebookGuid(id)
            if (guid == null) {
                // The restriction value comes from the first selected note only, and later notes
                // in the same notebook do not change it.
                nbRestrictions = (adapter as NoteCursorList).getHeaderOffset(id)
                guid = noteNotebookGuid
            } else if (!guid.equals(noteNotebookGuid)) {
                guid = null
                break
            }
        }
        if (guid != null) {
            moveIntent.putExtra("EXTRA_SELECTED_NB_GUID", guid)
            // -1 means no restriction was read, so the extra is left out and the picker does not
            // get a value that was never set.
            if (nbRestrictions != -1) {
                moveIntent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", nbRestrictions)
            }
        }
        if (selectedNotes != null) {
            moveIntent.putExtra("EXTRA_NOTES_MOVE_COUNT", selectedNotes.size)
        }
        moveIntent.putExtra("EXTRA_SHOW_CO_SPACE", true)
        // REQUEST_CODE_CHOOSE_NOTEBOOK: the picked notebook comes back to onActivityResult
        routeFragmentAction(this, moveIntent, 6, null)
    }
    protected var notebookGuid2: String? = null
    var rootView: ViewGroup? = null
    protected var contextMenuHelper: ViewOptionsDialog.ViewOptionsAdapter? = null
    protected var toolbar4: Toolbar? = null
    protected var reminderNoteGuid: String? = null
    protected var reminderNotebookGuid: String? = null
    private var currentLabel: String? = null
    protected var showGroupHeaders = true
    protected var listPosition = 0
    protected var pendingTitle: String? = null

    private var notebookHelper: NotebookSubmitter? = null
    private var savedGuid: String? = null
    @NonNull
    protected var mFilterMode: NotificationLevel = NotificationLevel.NONE
    protected var accountChanged: Boolean = false
    var isPendingListRefresh: Boolean = false
    protected var shouldSelect: Boolean = false

    override fun handleExternalIntent(context: Context?, intent: Intent?): Boolean {
        intent ?: return false
        LOG.debug("handleSyncEvent()::start::mbExited=" + destroyed + " action=" + intent.getAction(), null)
        if (destroyed) {
            return false
        }
        if (this.listAdapter != null) {
            updateScreenTitle("")
            val action = intent.getAction()
            if ("com.obnevio.action.NOTEBOOK_UPDATED" == action) {
                if (isNotebookFilterActive() && (notebookGuid2 != null || notebookGuid != null)) {
                    onAccountUpdated()
                }
                // Consumed even when no refresh was needed.
                return true
            }
            if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {
                // Prompts only when the adapter holds exactly 4 items and no tutorial is running.
                if (getAccount().getInfo().shouldPromptForPassword() && adapter!!.getCount() == 4) {
                    // Prompt for password encryption
                    if (!TutorialManager.INSTANCE.isInTutorial()) {
                        // Mode 1 (set a password) when the account has a full name, 2 (complete the profile) otherwise.
                        val passwordMode: Int = if (!TextUtils.isEmpty(getAccount().getInfo().getFullName())) {
                            1
                        } else {
                            2
                        }
                        val mActivity = mActivity as EvernoteFragmentActivity?
                        val mode = SetPasswordDialogFragment.NO_MODE
                        val args = Bundle()
                        args.putInt("mode", passwordMode)
                        val dialog = SetPasswordDialogFragment()

                        dialog.setArguments(args)
                        mActivity!!.showDialogFragment(dialog)
                    }
                }
            }
            // Set when the list adapter took the update for a single note
            var noteUpdated = false
            // THUMBNAIL_DONE and SAVE_NOTE_DONE carry "note_guid" and take the else branch. Every
            // other action is dispatched by name below.
            if ("com.obnevio.action.THUMBNAIL_DONE" != action && "com.obnevio.action.SAVE_NOTE_DONE" != action) {
                if ("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED" == action) {
                    // The reminder notebook was updated locally; refresh its name in the list
                    val updatedNotebookGuid = intent.getStringExtra("guid")
                    if (this.mActivity != null) {
                        val rmwNotebookGuid = this.getAccount().getInfo().getDefaultNotebookGuid()
                        if (rmwNotebookGuid != null && rmwNotebookGuid == updatedNotebookGuid) {
                            linkedGuid = intent.getStringExtra("name")
                            this.mActivity!!.runOnUiThread(object : Runnable {
                                override fun run() {
                                    // The runnable can run after the fragment has detached, so the
                                    // adapter is touched only while still attached.
                                    if (this@NoteListFragment.isAttachedToActivity) {
                                        listAdapter!!.notifyDataSetChanged()
                                        getItemCount()
                                        val view = footerView
                                    }
                                }
                            })
                        }
                    }
                    // Returns true whether or not the updated notebook is the reminder notebook.
                    return true
                }
                if ("com.obnevio.action.CHUNK_DONE" == action) {
                    needsRefresh = true
                    if (isLinkedOrBusinessView && this.mActivity != null) {
                        this.linkedNotebookGuid = this.getAccount().getInfo().getBusinessDefaultNotebookGuid()
                    }
                    // Refreshes at once only when lifecycleState is 2; otherwise it only records
                    // accountChanged.
                    if (this.lifecycleState == 2) {
                        onAccountUpdated()
                    } else {
                        accountChanged = true
                    }
                    return true
                }
                // No return here: a successful handleResult continues into the noteUpdated
                // handling below.
                if ("com.obnevio.action.CONTENT_DONE" == action || "com.obnevio.action.ACTION_SNIPPET_UPDATED" == action) {
                    val guid = intent.getStringExtra("guid")
                    noteUpdated = listAdapter!!.handleResult(guid, intent)
                }
                if ("com.obnevio.action.NOTE_UPLOADED" == action) {
                    onAccountUpdated()
                    return true
                }
                if ("com.obnevio.action.LOGOUT_DONE.V2" == action) {
                    linkedGuid = null
                    val noteListIntent = Intent()
                    noteListIntent.setClass(
                        this.mActivity!!.getApplicationContext(),
                        NoteListFragment::class.java
                    )
                    // After logout the list is rebuilt through the override intent with FILTER_BY
                    // 8.
                    noteListIntent.putExtra("FILTER_BY", 8)
                    this.setOverrideIntentAndCheck(noteListIntent)
                    return true
                }

                if ("com.obnevio.action.NOTEBOOK_UPLOADED" == action) {
                    LOG.info("tttttttt handleSyncEvent(): call onGuidUpdated", null)
                    this.handleGuidUpdated(
                        intent.getStringExtra("old_notebook_guid"),
                        intent.getStringExtra("notebook_guid")
                    )
                    return true
                }
                if ("com.obnevio.action.NOTEBOOK_LOCAL_DELETED" == action) {
                    // Leave the list when the notebook being shown was deleted
                    if (isNotebookFilterActive()) {
                        // A list under "notebook_guids" takes precedence over a single
                        // "notebook_guid". A match clears the last selected notebook and posts the
                        // task list intent in place of this list.
                        val bundle = intent.getExtras()
                        if (bundle != null) {
                            var notebookGuids: ArrayList<String?>? = null
                            if (bundle.containsKey("notebook_guids")) {
                                notebookGuids = bundle.getStringArrayList("notebook_guids")
                            } else if (bundle.containsKey("notebook_guid")) {
                                notebookGuids = ArrayList<String?>()
                                notebookGuids.add(bundle.getString("notebook_guid"))
                            }
                            if (notebookGuids != null) {
                                if (notebookGuids.contains(noteFilter!!.getGuid())) {
                                    LastSelectedNotebook.set("")
                                    val homeRxBusBean = HomeRxBusBean()
                                    homeRxBusBean.intent = TaskNavigation.taskListIntent(requireContext())
                                    BadgeNotifier.getInstance().post(homeRxBusBean)
                                    return true
                                }
                            }
                        }
                    }
                } else if ("com.obnevio.action.SHORTCUTS_UPDATED" == action) {
                    // Refresh is handed to the UI handler as message 7.
                    uiHandler.sendEmptyMessage(7)
                    return true
                } else if ("com.obnevio.action.SUBSCRIPTIONS_UPDATED" == action) {
                    if (notebookGuid != null) {
                        // Precedence: the no-subscription list is checked first, then plain
                        // subscriptions, then email subscriptions, and the first match wins. With
                        // no match mFilterMode keeps its value, but the cover is hidden
                        // regardless.
                        var subscriptionStatus: NotificationLevel? = null
                        val noSubscriptions = intent.getStringArrayListExtra("no_subscription_guids")
                        if (noSubscriptions != null) {
                            if (noSubscriptions.contains(notebookGuid!!)) {
                                subscriptionStatus = NotificationLevel.NONE
                            }
                        }
                        if (subscriptionStatus == null) {
                            val subscriptions = intent.getStringArrayListExtra("subscription_guids")
                            if (subscriptions != null) {
                                if (subscriptions.contains(notebookGuid!!)) {
                                    subscriptionStatus = NotificationLevel.NOTIFICATION
                                }
                            }
                        }
                        if (subscriptionStatus == null) {
                            val emailSubscriptions =
                                intent.getStringArrayListExtra("email_subscription_guids")
                            if (emailSubscriptions != null) {
                                if (emailSubscriptions.contains(notebookGuid!!)) {
                                    subscriptionStatus = NotificationLevel.EMAIL_AND_NOTIFICATION
                                }
                            }
                        }
                        if (subscriptionStatus != null) {
                            mFilterMode = subscriptionStatus
                        }
                        hideNotebookCover()
                    }
                } else if ("com.obnevio.action.MESSAGE_SYNC_DONE" == action || "com.obnevio.action.THREAD_STATE_UPDATED" == action) {
                    if (messageBadge != null) {
                        messageBadge!!.observeUnreadCount()
                    }
                } else if ("com.obnevio.action.SYNC_DONE" == action) {
                    finishRefreshWithMessage(intent.getStringExtra("message"))
                } else if ("com.obnevio.action.ACTION_TAG_RENAME_DONE" == action) {
                    if (this.noteFilter != null
                        && this.noteFilter!!.isNotebookGuid(
                            intent.getStringExtra(
                                "guid"
                            )
                        )
                    ) {
                        // If we're renaming an individual tag...
                        val old_name = this.title

                        val new_name = intent.getStringExtra("EXTRA_TAG_NAME")
                        this.updateScreenTitle(new_name)
                        // Keeps the override intent's NAME in step with the new title.
                        this.overrideIntent!!.putExtra("NAME", new_name)
                        if (ViewOptionsHelper.hasTagOption(viewOptions)) {
                            this.listAdapter!!.renameGroup(old_name, new_name)
                            getItemCount()
                        }
                    }
                } else if ("com.obnevio.action.TAG_DELETED" == action) {
                    if (this.noteFilter!!.isNotebookGuid(intent.getStringExtra("guid"))) {
                        this.finishActivity()
                    }
                } else if ("com.obnevio.action.NOTE_UPDATED_INTERNAL" == action) {
                    val guid = intent.getStringExtra("guid")
                    // A null adapter counts as not updated.
                    if (listAdapter
                            ?.handleResult(guid, intent) == true
                    ) {
                        noteUpdated = true
                    }
                }
            } else {
                val guid = intent.getStringExtra("note_guid")
                // Without a note guid the single-note path cannot be used, so the whole list is
                // refreshed.
                if (TextUtils.isEmpty(guid)) {
                    onAccountUpdated()
                    return true
                }
                // A guid present in checkedStates (true or false) is acknowledged without touching
                // the adapter.
                if (checkedStates[guid] != null) {
                    return true
                }
                noteUpdated = listAdapter!!.handleResult(guid, intent)
            }

            if (isSyncBroadcast(intent)) {
                if (intent.hasExtra("EXTRA_EMPTY_TRASH_COUNT")) {
                    val emptiedCount = intent.getIntExtra("EXTRA_EMPTY_TRASH_COUNT", -1)
                    // Zero, negative or the -1 default shows no toast.
                    if (emptiedCount > 0) {
                        val msg = plurals!!.format(
                            R.string.plural_notes_expunged,
                            "N",
                            emptiedCount.toString()
                        )
                        ToastUtils.showText(msg, Toast.LENGTH_SHORT)

                        // The open note is refreshed only on a landscape tablet with the tag list
                        // active.
                        if (isTagListActive() && ViewUtils.isLandscape(this.mActivity) && TabletDetector.isTablet()) {
                            val mainFragment = this.mActivity!!.getMainFragment()
                            if (mainFragment is SingleNoteFragment) {
                                mainFragment.reloadNote()
                            }
                        }
                    }
                }
                if (intent.hasExtra("usn")) {
                    val usn = intent.getIntExtra("usn", -1)
                    // A usn of -1 (extra unreadable) or any change from lastUsn forces a refresh;
                    // lastUsn is stored either way. Example: lastUsn 10, usn 10 means no refresh;
                    // usn 11 refreshes and stores 11.
                    if (usn == -1 || usn != lastUsn) {
                        this.onAccountUpdated()
                    }
                    lastUsn = usn
                } else {
                    // Sync broadcasts without a usn always refresh.
                    this.onAccountUpdated()
                }
                finishRefreshWithMessage(intent.getStringExtra("message"))
            }

            if ("com.obnevio.action.ACTION_EMPTY_TRASH" == action) {
                onAccountUpdated()
                return true
            }

            // During auto sync only the pending flag is set. Otherwise any queued MSG_FORCE_REFRESH is
            // dropped and a new one posted 500 ms later, so a burst of note updates within 500 ms
            // yields one message. Every action except SAVE_NOTE_DONE returns false here and skips
            // the refresh block below.
            if (noteUpdated) {
                if (this.autoSync) {
                    this.isPendingListRefresh = true
                } else {
                    this.isPendingListRefresh = false
                    uiHandler.removeMessages(MSG_FORCE_REFRESH)
                    uiHandler.sendEmptyMessageDelayed(MSG_FORCE_REFRESH, 500L)
                }
                if ("com.obnevio.action.SAVE_NOTE_DONE" != action) {
                    return false
                }
            }

            var linkedNotebookMatches = false
            if ("com.obnevio.action.CHUNK_DONE" == action) {
                // For linked chunks only refresh if the intent linked-notebook-guid
                // matches what we're currently looking at.
                val overrideIntent = this.overrideIntent
                val linkedNbGuid = overrideIntent?.getStringExtra("LINKED_NB")

                val receivedNbGuid = intent.getExtras()!!.getString("linked_notebook_guid")
                linkedNotebookMatches = ((linkedNbGuid == null && receivedNbGuid == null)
                        || (linkedNbGuid != null && linkedNbGuid == receivedNbGuid))
            }
            // Results apply only when the query equals KEY from the override intent, or from the
            // activity intent when there is none. An empty query or key means the results are
            // ignored.
            if ("com.obnevio.action.SEARCH_RESULT_RECEIVED" == action) {
                // If we've received results for our current search
                val query = intent.getStringExtra("SEARCH_QUERY")
                var key: String?
                val overrideIntent = this.overrideIntent
                if (overrideIntent != null) {
                    key = overrideIntent.getStringExtra("KEY")
                } else {
                    key = this.mActivity!!.getIntent().getStringExtra("KEY")
                }
                if (TextUtils.isEmpty(query) || TextUtils.isEmpty(key) || query != key) {
                    return false
                }
            }

            if ("com.obnevio.action.SEARCH_RESULT_RECEIVED" == action
                || "com.obnevio.action.CHUNK_DONE" == action && linkedNotebookMatches
                || "com.obnevio.action.SAVE_NOTE_DONE" == action
                || "com.obnevio.action.NOTE_UPLOADED" == action && intent.getIntExtra(
                    "note_type",
                    2
                ) == 1
            ) {
                // Auto sync only marks accountChanged. Otherwise a queued MSG_REFRESH_CURSOR is removed
                // before the refresh is scheduled 500 ms out.
                if (this.autoSync) {
                    this.accountChanged = true
                } else {
                    this.accountChanged = false

                    // Kick off scheduleRefresh
                    LOG.info("refresh()", null)
                    uiHandler.removeMessages(NoteListHandler.MSG_REFRESH_CURSOR)
                    scheduleRefresh(0, 500L, false)
                }
            }
        }
        return false
    }

    protected open fun updateLocalOnlyFlag() {
        // True only for business accounts that have no business notebook guid.
        this.disableDefaultBizNbPrompt = (this.getAccount().isBusinessAccount()
                && TextUtils.isEmpty(this.getAccount().getInfo().getBusinessDefaultNotebookGuid()))
    }

    open fun startReminderMode() {
        // Does nothing if the filter is already a reminder state or another action mode is
        // running.
        if ((noteFilter != null && isReminderState(noteFilter!!.getType())) || this.isActionModeActive()) {
            return
        }
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout!!.setEnabled(false)
        }
        this.notifySkittleHelper()
        // Cleared first so Clear reminder acts only on notes picked in this mode.
        idToLabel.clear()
        val callback: ActionMode.Callback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mActivity!!.setActionMode(mode)
                mode.getMenuInflater().inflate(R.menu.reminder_action, menu)
                // The title starts at one selected note.
                mode.setTitle(mActivity!!.getString(R.string.selected_n, 1))
                tintMenuIcons(
                    this@NoteListFragment, menu, intArrayOf(
                        R.id.set_date, R.id.clear_reminder
                    )
                )
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.getItemId()) {
                    R.id.set_date -> {
                        val i = Intent(mActivity, com.evernote.ui.datetimepicker.DateTimePickerActivity::class.java)
                        Tracker2.logEvent("reminder", "reminder_action", "change_date", 0L)
                        this@NoteListFragment.routeFragmentAction(this@NoteListFragment, i, 4, null)
                        return true
                    }

                    R.id.clear_reminder -> {
                        for ((key, value) in idToLabel.entries) {
                            val selectedGuid: String? = value
                            // Notebook guids are sent only for linked lists. Keys are adapter
                            // positions and values are note guids.
                            val notebookGuid = if (isLinked) (adapter!!.getNotebookGuid(key)) else null
                            this@NoteListFragment.removeReminder(
                                selectedGuid,
                                notebookGuid,
                                false,
                                R.string.reminder_removed
                            )
                        }
                        // Selection is cleared only after every selected reminder has been
                        // removed.
                        this@NoteListFragment.clearMultiSelection()
                        return true
                    }
                }
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Any exit from the action mode drops the selection.
                this@NoteListFragment.clearMultiSelection()
            }
        }
        this.toolbar!!.startActionMode(callback)
        this.setActionModeStyle(true, true)
    }

    protected open val isDragSortActive: Boolean
        get() = this.listView is DragSortListView && (this.listView as DragSortListView).isDragEnabled()

    protected open fun startTagEditing() {
        val activity = this.mActivity
        val nc = adapter
        // Position keys from selectedNotes.
        val selectedPositions = selectedNotes.keys
        val isLinked = this.isLinked
        val tagEditLog = TagEditActivity.logger

        val ni: Intent?

        if (nc != null && selectedPositions != null) {
            // A single note passes its GUID and tags directly. A negative position opens the
            // editor with a bare intent.
            if (selectedPositions.size == 1) {
                val position = selectedPositions.iterator().next()
                if (position < 0) { // signs that one or multiple params are bad
                    TagEditActivity.logger.error("generateIntentForSingleNoteTagEditing - one or multiple params are bad; returning empty intent", null)
                    ni = Intent(activity, TagEditActivity::class.java)
                } else {
                    ni = Intent(activity, TagEditActivity::class.java)
                    ni.putExtra("GUID", nc.getString(position, 0))
                    ni.putExtra("TAG_LIST", nc.getTagsForNote(position))
                    ni.putExtra("UPDATE_TAGS", true)
                    if (isLinked) {
                        ni.putExtra("LINKED_NOTEBOOK_GUID", nc.getNotebookGuid(position))
                    }
                }
            } else {
                ni = Intent(activity, TagEditActivity::class.java)
                ni.putExtra("NOTE_COUNT", selectedPositions.size)
                val guidList: MutableList<String?> = ArrayList()
                var index = 0
                // OLD_TAGS_PREFIX_i is written in the same iteration as guidList[i], so both stay
                // index-aligned.
                for (pos in selectedPositions) {
                    guidList.add(nc.getSecondaryText(pos))
                    val tags = nc.getTagsForNote(pos)
                    ni.putStringArrayListExtra("OLD_TAGS_PREFIX_" + index, tags)

                    index++
                }
                ni.putStringArrayListExtra("NOTE_GUID_LIST", guidList as ArrayList<String?>?)
                ni.putExtra("UPDATE_TAGS", true)

                // Only the first selected note's notebook guid is sent, even when several notes
                // are selected.
                if (isLinked) {
                    ni.putExtra("LINKED_NOTEBOOK_GUID", nc.getNotebookGuid(selectedPositions.iterator().next()))
                }
            }
        } else { // signs that one or multiple params are null
            TagEditActivity.logger.error("generateIntentForMultiNoteTagEditing - one or multiple params are null; returning empty intent", null)
            ni = Intent(activity, TagEditActivity::class.java)
        }

        routeFragmentAction(this, ni, 1, null)
    }

    protected open fun isMultiSelectMode(): Boolean =
        noteFilter != null && noteFilter!!.isSpecialType()

    protected open fun logMultiselectAction(action: String?) {
        Tracker2.trackEvent("internal_android_multiselect_action", action, null, null)
    }

    protected open fun isNotebookFilterActive(): Boolean =
        noteFilter != null && noteFilter!!.getType() == 2

    /*
     * Positions the action mode overlay below the last group header in view
     */
    protected open fun updateActionModeOverlayPosition(animateInView: Boolean) {
        if (!this.isActionModeActive()) {
            return  // This call can be ignored if the action mode is no longer active
        }
        if (actionModeOverlay == null) {
            // Sometimes the action mode overlay is null
            return
        }
        // Subtracting the header count maps child indexes to adapter positions. Header children
        // get negative positions and are skipped. Example: one header and first visible position 0
        // gives -1 for the first child.
        val firstPosition = listView!!.getFirstVisiblePosition() - listView!!.getHeaderViewsCount()
        var lastGroupIndex = -1
        for (i in 0..<listView!!.getChildCount()) {
            val pos = firstPosition + i
            if (pos >= 0) {
                val section = listAdapter!!.getSectionIndex(pos)
                if (listAdapter!!.isGroupExpanded(section) || listAdapter!!.isGroupSelectable(section)) {
                    lastGroupIndex = i
                }
            }
        }
        // Child right after the last group header
        val secondChildIndex = lastGroupIndex + 1
        if (secondChildIndex < listView!!.getChildCount()) {
            val separatorView = listView!!.getChildAt(secondChildIndex)
            // Reminder mode keeps a full-size overlay and slides it down to the separator, never
            // above the top.
            if (remindersActionMode) {
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                actionModeOverlay!!.setLayoutParams(params)
                actionModeOverlay!!.setTranslationY(Math.max(0.0f, separatorView.getY()))
            } else if (separatorView != null && separatorView.getY() >= 0) {
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, separatorView.getY().toInt()
                )
                actionModeOverlay!!.setLayoutParams(params)
                actionModeOverlay!!.setTranslationY(0f)
                actionModeOverlay!!.setVisibility(View.VISIBLE)
                updateTutorialState(true)
            } else {
                actionModeOverlay!!.setVisibility(View.GONE)
                updateTutorialState(false)
                return
            }
        } else if (remindersActionMode) {
            // With no child after the last header, reminder mode pushes the overlay to the bottom
            // edge of the list.
            actionModeOverlay!!.setTranslationY(listView!!.getHeight().toFloat())
        }
        if (animateInView) {
            // Animation failures are only logged; the overlay position is already set.
            try {
                val fadeInAnimation = AlphaAnimation(0.0f, 1.0f)
                fadeInAnimation.setDuration(200)
                actionModeOverlay!!.startAnimation(fadeInAnimation)
            } catch (e: Exception) {
                LOG.error("updateActionModeOverlayPosition - exception thrown in animation block", null)
            }
        }
    }

    /**
     * Consumes the flag: a true entry is removed on the first call, so a second call for the same
     * guid returns false. Entries stored as false are left in place.
     */
    override fun isItemSelected(guid: String?): Boolean {
        val isCheckedObj = checkedStates[guid]
        if (isCheckedObj != null && isCheckedObj) {
            checkedStates.remove(guid)
            return true
        }
        return false
    }

    /**
     * Walks a copy of each map because onNoteListUpdated may remove entries while we iterate. Keys
     * removed in the meantime are skipped. selectedNotes wins over idToLabel, and the single
     * selectedPosition/selectedGuid pair is used only when both are empty. Any exception ends
     * multi-select mode.
     */
    protected open fun updateNoteList() {
        try {
            if (selectedNotes.size > 0) {
                val clone = HashMap(selectedNotes)
                for ((key, value) in clone.entries) {
                    if (!selectedNotes.containsKey(key)) {
                        LOG.verbose("updateNoteList - skipping because updated contains position = " + key, null)
                        continue
                    }
                    this.onNoteListUpdated(adapter!!, key, value)
                }
            } else if (idToLabel.size > 0) {
                val clone = HashMap(idToLabel)
                for ((key, value) in clone.entries) {
                    if (!idToLabel.containsKey(key)) {
                        LOG.verbose("updateNoteList - skipping because updated contains position = " + key, null)
                        continue
                    }
                    this.onNoteListUpdated(adapter!!, key, value)
                }
            } else {
                this.onNoteListUpdated(adapter!!, selectedPosition, selectedGuid)
            }
        } catch (e: Exception) {
            LOG.error("updateNoteList - exception thrown updating while in multiselect mode: ", e)
            endMultiSelectNoteActionMode(true)
        }
    }
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun buildDialog(id: Int): Dialog? {
        return when (id) {
            // Lets the user save the current note list as a home screen shortcut.
            2105 -> try {
                val builder = ENAlertDialogBuilder(mActivity)
                val inflater = mActivity.layoutInflater
                val view: View = inflater.inflate(R.layout.note_list_shortcut_dialog, null)
                builder.setView(view)
                builder.setTitle(R.string.shortcut_title)
                val input = view.findViewById<EditText>(R.id.shortcut_title)
                // The prefill order is the fragment title, then currentFilterKey, then an empty
                // field with a logged warning.
                if (!TextUtils.isEmpty(title)) {
                    input.setText(title)
                } else if (!TextUtils.isEmpty(currentFilterKey)) {
                    input.setText(currentFilterKey)
                } else {
                    LOG.warn("onPrepareDialog - no not-empty texts found to set EditText to", null)
                    input.setText("")
                }
                builder.setPositiveButton(
                        R.string.save,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val context = Evernote.getAppContext()
                                val intentCallable = object : Callable<Intent> {
                                    @Throws(Exception::class)
                                    override fun call(): Intent {
                                        val intent = Intent("com.obnevio.action.VIEW_NOTELIST")
                                        val `in` = overrideIntent
                                        val extras: Bundle? = `in`?.extras
                                        if (extras != null) {
                                            intent.putExtras(extras)
                                            // A KEY guid copied from overrideIntent is replaced
                                            // with whatever EvernoteService.getUpdatedGuid returns
                                            // for the current account, rather than kept as passed
                                            // in.
                                            if (intent.hasExtra("KEY")) {
                                                intent.putExtra(
                                                        "KEY",
                                                        EvernoteService.getUpdatedGuid(
                                                                getAccount(),
                                                                intent.getStringExtra("KEY"),
                                                                0
                                                        )
                                                )
                                            }
                                        } else {
                                            // Without override extras, the shortcut targets
                                            // notebookGuid and currentFilterKey. The account id is
                                            // added only when an account exists, so the intent can
                                            // carry no EXTRA_ACCOUNT_ID.
                                            intent.putExtra("KEY", notebookGuid)
                                            intent.putExtra("NAME", currentFilterKey)
                                            if (getAccount() != null) {
                                                intent.putExtra(
                                                        "EXTRA_ACCOUNT_ID",
                                                        getAccount().userId
                                                )
                                            }
                                            intent.putExtra("FILTER_BY", 2)
                                        }
                                        // Both branches reach this point, and these two puts run
                                        // after putExtras, so any FRAGMENT_ID copied from
                                        // overrideIntent is always overwritten with 2100.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        intent.putExtra("FRAGMENT_ID", 2100)
                                        return intent
                                    }
                                }
                                // The intent is built by the Callable on the io scheduler and
                                // delivered on the main thread, tied to this fragment through
                                // Transformers.bindToFragment. The dialog is dismissed right after
                                // subscribing, so the shortcut title is read from input only when
                                // the result arrives.
                                RxJavaPlugins.onAssembly(SingleFromCallable(intentCallable))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(Transformers.bindToFragment(this@NoteListFragment))
                                        .subscribe(object : BiConsumer<Intent, Throwable> {
                                            override fun accept(intent: Intent?, error: Throwable?) {
                                                if (error != null) {
                                                    ToastUtils.showShortResource(R.string.something_went_wrong)
                                                } else {
                                                    // An empty title falls back to
                                                    // shortcut_title_default, so the shortcut never gets
                                                    // a blank label.
                                                    val shortcutTitle = EditTextUtil.getText(input)
                                                    val finalShortcutTitle =
                                                        if (TextUtils.isEmpty(shortcutTitle)) context.getString(R.string.shortcut_title_default) else shortcutTitle
                                                    // Non-null here because the Callable always returns
                                                    // an Intent and this branch runs only when error is
                                                    // null.
                                                    intent!!.putExtra(
                                                            "shortcut_start_to_note_list",
                                                            true
                                                    )
                                                    // The launcher's default icon; no toast.
                                                    ShortcutHelper.addShortcut(
                                                            getAccount(),
                                                            finalShortcutTitle,
                                                            intent
                                                    )
                                                    val filter = noteFilter
                                                    // The tracker event fires only when a filter is set
                                                    // and its type is 1; other filter types create the
                                                    // shortcut without tracking.
                                                    if (filter != null && filter.getType() == 1) {
                                                        Tracker2.trackEvent("tag-edited", "tag_menu", "app_shortcut")
                                                    }
                                                }
                                            }
                                        })
                                dialog.dismiss()
                            }
                        })
                builder.setNegativeButton(
                        R.string.cancel,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                            }
                        })
                builder.create()
            } catch (e: Exception) {
                LOG.error("Couldn't show Note List Create Shortcut Dialog", e)
                null
            }

            2111 -> {
                val fle = SpotlightDialog(mActivity, this)
                fle.setTitle(R.string.skittles_fle_new_note_title_phone_tap)
                fle.setTextRes(R.string.skittles_fle_new_note_body_phone_tap)
                val item: SpotlightView.SpotlightItem = RectSpotlightView.RectTarget(
                        mActivity,
                        skittlesController?.getMainButtonId() ?: R.id.skittle_0
                )
                item.setEnabled(true)
                fle.setShowHeader(true)
                fle.addSpotlight(item)
                fle.setCancelable(false)
                fle
            }

            2113 -> getAccount().notebookHelper()
                    .createDeleteNotebookDialog(notebookGuid, currentFilterKey, this, mActivity)

            2115 -> {
                val activity: Activity = mActivity
                val preferencesListener: DialogInterface.OnClickListener =
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, ok: Int) {
                            if (ok == DialogInterface.BUTTON_POSITIVE) {
                                val prefs = AppPreferences.getAppPreferences(activity)
                                // With -1 as the read default, a missing stored value counts as a
                                // change unless viewOptions is itself -1. Nothing is written or
                                // refreshed when the value is unchanged.
                                if (prefs.getInt("NoteListFragmentVIEW_OPTIONS", -1) != viewOptions) {
                                    // persist the chosen view options and refresh the list
                                    prefs
                                            .edit()
                                            .putInt("NoteListFragmentVIEW_OPTIONS", viewOptions)
                                            .apply()
                                    parentFragment
                                    // MSG_CHANGE_VIEW_OPTIONS goes through uiHandler, so the refresh runs on the
                                    // main looper after this click returns.
                                    uiHandler.sendEmptyMessage(NoteListHandler.MSG_CHANGE_VIEW_OPTIONS)
                                }
                            }
                        }
                    }
                val cancelListener: DialogInterface.OnClickListener =
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, ok: Int) {
                            if (ok == DialogInterface.BUTTON_NEGATIVE) {
                                // reset to the saved view options.
                                val prefs = AppPreferences.getAppPreferences(activity)
                                // Cancel restores the stored value, or 6 when nothing has been
                                // stored yet. This discards options picked in the dialog but not
                                // saved.
                                viewOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6)
                            }
                        }
                    }
                // The options adapter is created on first use and reused by later builds of this
                // dialog.
                if (contextMenuHelper == null) {
                    LOG.debug("buildDialog - mViewOptionsAdapter is null; calling initViewOptionsAdapter", null)
                    if (contextMenuHelper == null) {
                        contextMenuHelper =
                            ViewOptionsDialog.createOptionsAdapter(mActivity, this, NoteListSortListener(this))
                    }
                }
                ViewOptionsDialog.createOptionsDialog(
                        mActivity,
                        false,
                        isLinked,
                        contextMenuHelper,
                        preferencesListener, cancelListener
                )
            }

            2126 -> DialogHelper.createTooltipDialog(
                    mActivity,
                    R.string.back_to_work_chat_from_notebook_tooltip_title
            )

            2119 -> {
                val textNote = SpotlightDialog(mActivity, this)
                textNote.setTitle(R.string.skittles_new_text_note_title)
                textNote.setTextRes(R.string.skittles_new_text_note_body)
                val skittlesButton: SpotlightView.SpotlightItem = RectSpotlightView.RectTarget(
                        mActivity,
                        skittlesController?.getMainButtonId() ?: R.id.skittle_0
                )
                skittlesButton.setEnabled(true)
                textNote.setShowHeader(true)
                textNote.addSpotlight(skittlesButton)
                textNote.setCancelable(false)
                textNote
            }

            2120 -> {
                val cameraHelpDialog = SpotlightDialog(mActivity, this)
                cameraHelpDialog.setTitle(R.string.skittles_new_camera_note_title)
                cameraHelpDialog.setTextRes(R.string.skittles_new_camera_note_body)
                val skittlesButtonCamera: SpotlightView.SpotlightItem = RectSpotlightView.RectTarget(
                        mActivity,
                        SkittlesController.getSkittleIdFor(NoteType.CAMERA)
                )
                skittlesButtonCamera.setEnabled(true)
                cameraHelpDialog.setShowHeader(true)
                cameraHelpDialog.addSpotlight(skittlesButtonCamera)
                cameraHelpDialog.setCancelable(false)
                cameraHelpDialog
            }

            2121 -> {
                val activity: EvernoteFragmentActivity = mActivity
                // Requires noteFilter to be set. A null filter throws here instead of building the
                // dialog.
                val tagGuid = noteFilter!!.getGuid()
                val currentName = title
                val view = activity.layoutInflater.inflate(R.layout.tag_rename_dialog, null)
                val text = view.findViewById<View>(R.id.name) as EditText
                text.setText(currentName)
                val errorView = view.findViewById<View>(R.id.tag_rename_error) as TextView
                // Tag names typed here are capped at 100 characters.
                text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                val dialog = AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.rename_tag))
                        .setView(view)
                        .setNegativeButton(R.string.cancel, RenameTagCancelClickListener())
                        .setPositiveButton(
                                R.string.ok,
                                RenameTagClickListener(text, this, errorView, activity, tagGuid)
                        )
                        .setOnCancelListener(RenameTagCancelListener(text, this))
                        .create()
                // The show listener is attached after create() because it takes the built dialog.
                dialog.setOnShowListener(RenameTagShowListener(dialog, text, this, currentName, errorView))
                dialog
            }

            2122 -> {
                val activity: EvernoteFragmentActivity = mActivity
                val tagGuid = noteFilter!!.getGuid()
                AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.delete_tag))
                        .setMessage(activity.getString(R.string.delete_tag_confirmation))
                        .setNegativeButton(R.string.cancel, DialogDismissListener())
                        .setPositiveButton(
                                R.string.ok,
                                DeleteTagClickListener(activity, this, tagGuid)
                        )
                        .setOnCancelListener(DismissOnCancelListener())
                        .create()
            }

            2123 -> {
                buildErrorDialog(
                        mActivity.getString(R.string.error),
                        mActivity.getString(R.string.error_delete_tag_no_network),
                        mActivity.getString(R.string.ok), true
                )
            }

            2128 -> {
                val checklistHelpDialog: SpotlightDialog =
                    TextOnlyHelpDialog(mActivity, this, false)
                checklistHelpDialog.setTextRes(R.string.skittles_new_text_note_body_checklist_flow)
                val skittlesButtonChecklist: SpotlightView.SpotlightItem = RectSpotlightView.RectTarget(
                        mActivity,
                        skittlesController?.getMainButtonId() ?: R.id.skittle_0
                )
                skittlesButtonChecklist.setEnabled(true)
                checklistHelpDialog.setShowHeader(false)
                checklistHelpDialog.addSpotlight(skittlesButtonChecklist)
                checklistHelpDialog.setCancelable(false)
                checklistHelpDialog.setDismissCancelListener(object : SpotlightDialog.DialogCloseListener() {
                    override fun onClick(dialog: DialogInterface, decision: Int) {
                        // Closing marks the checklist highlight step complete whatever the
                        // decision. A missing step entry is skipped.
                        helpStates[Tutorial.TutorialStep.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE]
                                ?.markComplete()
                    }
                })
                checklistHelpDialog
            }

            2129 -> {
                // Without a skittles controller this prompt is not built and null is returned.
                if (skittlesController == null) {
                    return null
                }
                val reminderPrompt: SpotlightDialog = TextOnlyHelpDialog(
                        mActivity,
                        this, false
                )
                reminderPrompt.setTextRes(R.string.skittles_reminder_body_tutorial)
                val skittlesButtonReminder: SpotlightView.SpotlightItem = RectSpotlightView.RectTarget(
                        mActivity,
                        SkittlesController.getSkittleIdFor(NoteType.REMINDER)
                )
                skittlesButtonReminder.setEnabled(true)
                reminderPrompt.setShowHeader(false)
                reminderPrompt.addSpotlight(skittlesButtonReminder)
                reminderPrompt.setCancelable(false)
                reminderPrompt.setDismissCancelListener(object : SpotlightDialog.DialogCloseListener() {
                    override fun onClick(dialog: DialogInterface, decision: Int) {
                        // Closing the prompt marks the reminder step complete and flags reminder
                        // creation, whichever button closed it. A missing step entry is skipped.
                        helpStates[Tutorial.TutorialStep.REMINDER_STEP_1_HIGHLIGHT_SKITTLE]?.markComplete()
                        reminderCreationInProgress = true
                    }
                })
                reminderPrompt
            }

            2130 -> {
                val reminderTutorialCompletePrompt =
                    SpotlightDialog(mActivity, this)
                reminderTutorialCompletePrompt.setPolicies(
                        SpotlightDialog.SpotlightLayoutPolicy.createWide()
                )
                reminderTutorialCompletePrompt.setTitle(R.string.reminder_tutorial_complete_title)
                reminderTutorialCompletePrompt.setTextRes(R.string.reminder_tutorial_complete_body)
                reminderTutorialCompletePrompt.setActionText(R.string.reminder_tutorial_complete_ok)
                reminderTutorialCompletePrompt.setCancelable(false)
                reminderTutorialCompletePrompt.setSideImage(
                        mActivity.resources.getDrawable(R.drawable.desktop_sync)
                )
                reminderTutorialCompletePrompt
                        .setDismissCancelListener(object : SpotlightDialog.DialogCloseListener() {
                            override fun onClick(dialog: DialogInterface, decision: Int) {
                                // Closing removes this dialog by its own id.
                                mActivity.betterRemoveDialog(2130)
                            }
                        })
                reminderTutorialCompletePrompt
            }

            2131 -> getAccount().notebookHelper()
                    .createOfflineUpsellDialog(
                            mActivity,
                            "rglr_offline_notebook_view_toggle",
                            gtmTest,
                            gtmTest2
                    )

            else -> super.buildDialog(id)
        }
    }

    protected fun refreshNoteCount() {
        if (!hasNotebook) {
            // Without a notebook, the count is reset to 0 and the reload happens synchronously.
            count = 0
            loadWorkspaceThenRefresh()
        } else {
            // The count is computed off the main thread and applied on it, bound to the activity
            // rather than the fragment.
            io.reactivex.Single.fromCallable { getAccount().notebookHelper().countNotesInNotebook(buildNotebookFilter().guid, isLinked, false) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(Transformers.bindToActivity(mActivity))
                    .subscribe(object : BiConsumer<Int, Throwable> {
                        override fun accept(aInteger: Int?, throwable: Throwable?) {
                            if (throwable == null) {
                                // On success the callback assumes a non-null count.
                                count = aInteger!!
                            } else {
                                LOG.error(throwable, null)
                            }
                            // The workspace reload runs whether or not the count succeeded. On
                            // failure, count keeps its previous value.
                            loadWorkspaceThenRefresh()
                        }
                    })
        }
    }

    override fun bindItemView(position: Int, view: View?) {
        onNoteItemClick(position, view, false)
    }

    protected fun isTagListActive(): Boolean {
            val filter = noteFilter
            // True only when a filter is set and isReminderState accepts its type.
            return filter != null && isReminderState(filter.getType())
        }

    override fun onSearchModeChanged(enabled: Boolean) {
        val container = emptyContainer
        if (container != null) {
            // The empty container is visible only while search mode is enabled.
            if (!enabled) container.setVisibility(View.GONE) else container.setVisibility(
                    View.VISIBLE
            )
        }
    }

    protected fun createTutorialStep(
            step: Tutorial.TutorialStep, type: NoteType,
            promptId: Int
    ): Tutorial.StepAction? {
        // A button id of -1 means the skittle button for this type is absent. In that case no step
        // is created and null is returned.
        if (SkittlesController.getSkittleIdFor(type) == -1) {
            LOG.error(
                    "The skittle button for text note is not present",
                    null
            )
            return null
        }
        return NoteListStep(this, step, promptId)
    }

    override fun onCursorChanged(view: CursorListBase?) {
        // A selection past the end of the new cursor is clamped to the last row. With
        // selectedPosition 7 and 5 rows, it becomes 4. With 0 rows it becomes -1, and a negative
        // selection is never touched.
        if (selectedPosition >= 0 && selectedPosition >= adapter!!.getCount()) {
            setSelectedItem(adapter!!.getCount() - 1, selectedGuid)
        }
        // MSG_FORCE_REFRESH is posted after any clamping, so the handler sees the adjusted selection.
        uiHandler.sendEmptyMessage(MSG_FORCE_REFRESH)
    }

    override fun handleKeyEvent(code: Int, event: KeyEvent?): Boolean {
        event ?: return false
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back closes the most specific overlay first. The active prompt goes first, finishing
            // its popup before dismissing; then the tutorial prompt. Either one consumes the key.
            if (activePrompt != null) {
                if (activePopup != null) {
                    activePopup!!.onHidePrompt(null, false)
                }
                activePrompt!!.dismiss()
                return true
            }
            if (tutorialPrompt != null) {
                tutorialPrompt!!.dismiss(false, false)
                return true
            }
        }
        // Otherwise the key goes to the skittles controller. Without a controller the key is not
        // consumed.
        return skittlesController != null && skittlesController!!.onKeyDown(code, event) || false
    }

    fun putScrollPosition(intent: Intent): Intent {
        var startupPos = 0
        var startupTop = 0
        if (listView != null) {
            startupPos = listView!!.firstVisiblePosition
            val v = listView!!.getChildAt(0)
            // The top offset of the first child is recorded so the list can be restored to the
            // same pixel position. For example, position 12 with a child top of -30 means 30 px of
            // row 12 are scrolled off. Both values are 0 when there is no list or no child.
            startupTop = if (v == null) 0 else v.top
        }
        intent.putExtra("SCROLL_POSITION", startupPos)
        intent.putExtra("SCROLL_OFFSET_TOP", startupTop)
        return intent
    }

    override fun getListView(): View? {
        return listView
    }

    override fun refreshCardViews() {
        // Returns while detached because resources and getAccount are used below.
        if (!isAdded) {
            return
        }

        // For the shortcut note list, don't show any placements at all.
        if (isCreateShortcut) {
            val layouts = frameLayouts
            if (layouts != null) {
                for (layout in layouts) {
                    layout.setVisibility(View.GONE)
                }
            }
            return
        }

        // If comm engine is showing a card, or has one ready while no card views exist, leave it to the comm engine.
        if (CommEngineManager.getInstance().isShowingPlacement(Placement.CARD)) {
            LOG.debug("refreshCardViews - CommEngine is showing a CARD placement; aborting", null)
            return
        } else if (CommEngineManager.getInstance().isMessageAvailableForPlacement(Placement.CARD)
                && countChildViews() == 0
        ) {
            LOG.debug(
                    "refreshCardViews - CommEngine says it has a CARD message ready to show; aborting",
                    null
            )
            return
        }
        var cardView: ViewGroup? = null
        val showTutorial = isFirstLaunchTutorialActive()
        // A card is chosen only when the first-launch tutorial is inactive or has reached
        // SKITTLE_SUCCESS. Otherwise cardView stays null and every layout is simply emptied.
        if (!showTutorial || TutorialManager.INSTANCE.currentTutorialStep === Tutorial.TutorialStep.SKITTLE_SUCCESS) {
            // Skip the share card for linked notebooks whose restrictions forbid creating shared notebooks.
            if (isNotebookFilterActive() && (!isLinked || imageContext != null && !imageContext!!.isNoCreateSharedNotebooks)) {
                cardView = if (isBusiness) {
                    MessageManager.getInstance().createCard(
                            mActivity,
                            getAccount(),
                            this,
                            MessageCard2.CardType.SHARE_BUSINESS_NOTEBOOK
                    )
                } else {
                    MessageManager.getInstance().createCard(
                            mActivity,
                            getAccount(),
                            this,
                            MessageCard2.CardType.SHARE_NOTEBOOK
                    )
                }
            }
            // If no share card was created, or none was eligible, the default card is tried. It
            // can still be null.
            if (cardView == null) {
                cardView = MessageManager.getInstance().createDefaultCard(mActivity, getAccount(), this)
            }
        }
        // Here frameLayouts must be non-null. Each layout is cleared before the card is added, so
        // a refresh never stacks cards.
        for (layout in frameLayouts!!) {
            layout.removeAllViews()
            if (cardView != null) {
                cardView.setBackgroundColor(resources.getColor(R.color.gray_fc))
                layout.addView(cardView)
            }
        }
        // When there is neither a card nor an empty list, the footer and bottom container keep
        // whatever visibility they had.
        if (!frameLayouts!!.isEmpty() && cardFooter != null && bottomContainer != null) {
            if (cardView != null) {
                // hide the ghost when there's a message card showing
                bottomContainer!!.setBackgroundColor(Color.TRANSPARENT)
                bottomContainer!!.visibility = View.GONE
                cardFooter!!.visibility = View.GONE
            } else if (isEmpty) {
                // show the ghost now that we're empty
                bottomContainer!!.visibility = View.VISIBLE
                // In MainActivity the footer shows even during the tutorial. Elsewhere it shows
                // only when the tutorial is not active.
                if (mActivity is MainActivity) {
                    cardFooter!!.visibility = View.VISIBLE
                } else if (!showTutorial) {
                    // outside the main activity, show the footer only if the tutorial is not being shown
                    cardFooter!!.visibility = View.VISIBLE
                }
            }
        }
        // Skittle visibility is updated on every path that gets past the early returns.
        updateSkittlesVisibility(isEmpty, false)
    }
    private var storeUrl: String? = null
    protected var shortcutCreationDisabled: Boolean = false

    protected var mCountView: TextView? = null

    /**
     * List view
     */
    protected var mListView: ListView? = null

    @NonNull
    protected var filterMode = NotificationLevel.NONE


    protected open fun ensureNoteSizeOption(@NonNull sort: NoteCursorList.SortCriteria) {
        if (sort == NoteCursorList.SortCriteria.BY_NOTE_SIZE) {
            val prefs = AppPreferences.getAppPreferences(mActivity)
            // Defaults to 6 when unset. Bit 16 is the flag this method ORs in whenever sorting by
            // note size.
            var opts = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6)
            var hasSize = (opts and 16) == 16
            // For linked notebooks the flag is treated as off, so it is always ORed in and written
            // back to preferences.
            if (isLinked && hasSize) {
                hasSize = false
            }

            // we sort by size and size is not on, so turn it on
            if (!hasSize) {
                LOG.debug("changeSortCriteria - sorting by note size so adding note size to view options", null)
                opts = AppUtils.orFlags(opts, 16)
                viewOptions = opts
                prefs.edit().putInt("NoteListFragmentVIEW_OPTIONS", opts).apply()
            } else {
                LOG.debug("changeSortCriteria - sorting by note size and note size is already on for view options", null)
            }
        }
    }

    /**
     * Updates the visibility and state of the note list menu items.
     */
    override fun onPrepareToolbarMenu(menu: Menu?) {
        menu ?: return
        // When the item exists it starts visible but disabled. If sharing is not allowed on the
        // account, it stays that way unless the count badge below enables it.
        val shareItem = menu.findItem(R.id.note_list_share)
        if (shareItem != null) {
            shareItem.setVisible(true)
            shareItem.setEnabled(false)
            if (getAccount().info().isSharingAllowed()) {
                if (isLinked && isNotebookFilterActive() && notebookGuid != null) {
                    // Throws if imageContext is null while a linked notebook filter is active. The
                    // item is enabled only when neither restriction is set.
                    if (!(imageContext!!.isNoShareNotes() || imageContext!!.isNoCreateSharedNotebooks())) {
                        shareItem.setEnabled(true)
                    }
                } else if (isLinked) {
                    // no share icon for others linked notebook
                    shareItem.setVisible(false)
                } else if (isNotebookFilterActive()) {
                    // share non linked notebook
                    shareItem.setEnabled(true)
                } else {
                    shareItem.setVisible(false)
                }
            }

            val shareSettingsItem = menu.findItem(R.id.share_settings)
            var showSharSettings = false
            // hasNotebook is overwritten here, and the move_to visibility below reads the new
            // value, so this block must run first.
            if (shareItem.isEnabled) {
                showSharSettings = hasNotebook || (isBusiness && canShareNotebook)
                hasNotebook = showSharSettings
                // always show setting for Business Notebook
                if (isBusiness && canShareNotebook) {
                    showSharSettings = true
                }
            }
            val restrict = imageContext
            if (restrict != null) {
                // The no-create-shared-notebooks restriction overrides the business rule above.
                if (showSharSettings && restrict.isNoCreateSharedNotebooks()) {
                    showSharSettings = false
                }
            }
            shareSettingsItem?.setVisible(showSharSettings)
            // With more than one item, the action view is replaced by a count badge capped at
            // "99+", and the item is enabled even if the branches above left it disabled.
            if (count > 1) {
                val mView = LayoutInflater.from(mActivity).inflate(R.layout.menu_share_count, null)
                val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
                params.gravity = Gravity.CENTER_VERTICAL
                mView.layoutParams = params
                var countV = mView.findViewById<TextView>(R.id.count)
                if (count > 99) {
                    countV.text = "99+"
                } else {
                    countV.text = count.toString()
                }
                var logInClick = LoginPromptClickListener(this)
                mView.setOnClickListener(logInClick)
                shareItem.actionView = mView
                shareItem.isEnabled = true
            }
            var icon = shareItem.icon
            if (icon != null) {
                val colorResId: Int
                if (mActivity is MainActivity) {
                    colorResId = R.color.redesign_home_bar_icon
                } else {
                    colorResId = R.color.redesign_color_green
                }
                // mutate() keeps the tint from changing other users of the same drawable.
                icon.mutate()
                icon.setColorFilter(mActivity.resources.getColor(colorResId), PorterDuff.Mode.SRC_ATOP)
            }
        }

        // The chat badge is shown only outside a notebook filter, only for no filter or filter
        // types 0, 13, 8 and 7, only when the list is not empty, and only when the preference is
        // on.
        val showMessageBadge = if (!isNotebookFilterActive()) {
            ((noteFilter == null || (noteFilter!!.type == 0 ||
                    noteFilter!!.type == 13 ||
                    noteFilter!!.type == 8 ||
                    noteFilter!!.type == 7)) && !isEmpty2 &&
                    PreferenceRegistry.showWorkChat.value())
        } else {
            false
        }

        if (showMessageBadge && messageBadge == null && mActivity != null) {
            messageBadge = MessageNotificationBadge(mActivity)
            messageBadge!!.setOnClickListener(onClickListener)
        }

        val mindMapMenu = menu.findItem(R.id.generate_mindmap)
        if (mindMapMenu != null) {
            // Mind map appears only for case 3: current account not limited, no limited account
            // signed in, and premium, plus an active notebook.
            val typeAccount = if (Global.accountManager().account.isLimited) {
                1
            } else if (Global.accountManager().accounts.any { it.isLimited }) {
                2
            } else if (Global.accountManager().account.info().isPremium()) {
                3
            } else {
                4
            }

            mindMapMenu.isVisible = typeAccount == 3 && getNotebookGuid() != null
        }

        val moveTo = menu.findItem(R.id.move_to)
        if (moveTo != null) {
            val workspacesEnabled = isNotebookFilterActive()
                    && Global.features().isEnabled(FeatureAvailabilityChecker.FeatureType.WORKSPACES, getAccount())
            moveTo.setVisible(
                    if (hasNotebook && (isLinked || !isNotebookFilterActive() || notebookGuid2 == null)) false else workspacesEnabled
            )
            val restrictions = imageContext
            if (restrictions != null) {
                AppUtils.canMoveToContainer(restrictions)
            }
            TextHighlightUtil.contentEquals(notebookGuid2, getAccount().info().getDefaultNotebookGuid())
        }
        val deleteNotebook = menu.findItem(R.id.delete_notebook)
        if (deleteNotebook != null) {
            // Own, non-linked notebooks show Delete, but it stays disabled unless
            // canDeleteNotebook is set.
            if (!isLinked
                && isNotebookFilterActive() && notebookGuid2 != null
            ) {
                deleteNotebook.setVisible(true)
                deleteNotebook.setEnabled(false)
                if (canDeleteNotebook) {
                    deleteNotebook.setEnabled(true)
                }
            } else {
                deleteNotebook.setVisible(false)
            }
        }

        // Test menus are revealed only in non-public builds; otherwise they keep their
        // menu-defined visibility.
        if (!Evernote.isPublicBuild()) {
            val testSettings = intArrayOf(R.id.test_settings, R.id.split_test_settings)
            for (testSetting in testSettings) {
                val menuItem = menu.findItem(testSetting)
                if (menuItem != null) {
                    menuItem.setVisible(true)
                }
            }
        }

        if (isLinked) {
            if (shortcutCreationDisabled) {
                val create_shortcut = menu.findItem(R.id.create_android_shortcut)
                if (create_shortcut != null) {
                    create_shortcut.setEnabled(false)
                }
            }

        }

        val moNBRG = menu.findItem(R.id.nb_reminder_notifications)
        if (moNBRG != null) {
            moNBRG.setVisible(
                    isLinked && notebookGuid != null && imageContext != null && !imageContext!!.isNoSetReminderNotifyInApp
            )
            // The title offers the opposite of the current state: enable when filterMode is NONE,
            // disable otherwise.
            moNBRG.setTitle(
                    if (filterMode === NotificationLevel.NONE) {
                        R.string.enable_reminder_notifications
                    } else {
                        R.string.disable_reminder_notifications
                    }
            )
        }
        val moShowAllNotes = menu.findItem(R.id.show_all_notes)
        val moShowAllDaldaRo = menu.findItem(R.id.show_all_linked_notes)
        val moShowAllAccountNotes = menu.findItem(R.id.show_all_account_notes)
        if (moShowAllNotes != null && moShowAllDaldaRo != null && moShowAllAccountNotes != null) {
            moShowAllNotes.setVisible(false)
            moShowAllDaldaRo.setVisible(false)
            moShowAllAccountNotes.setVisible(false)
        }

        val moCreateShortcut = menu.findItem(R.id.shortcuts)
        val moRemoveShortcut = menu.findItem(R.id.remove_shortcut)

        if (moCreateShortcut != null && moRemoveShortcut != null) {
            val map = getAccount().thumbnailHelper.getShortcuts() ?: emptyMap()
            val type = (noteFilter?.type)?.let {
                getRoomItemType(it)
            }
            if (type != null) {
                // Shortcut keys have the form "<type value>_<guid>", for example "3_abc". A filter
                // type with no room type hides both items.
                if (map.containsKey(type.value.toString() + "_" + noteFilter?.guid)) {
                    moCreateShortcut.isVisible = false
                    moRemoveShortcut.isVisible = true
                } else {
                    moCreateShortcut.isVisible = true
                    moRemoveShortcut.isVisible = false
                }
            } else {
                moCreateShortcut.isVisible = false
                moRemoveShortcut.isVisible = false
            }

        }

        // -1 stands for no filter, so the check below is false and noteFilter is never
        // dereferenced when null.
        val filterType = if (noteFilter != null) noteFilter!!.type else -1
        val showDeleteRename = filterType == 1 &&
                !isLinked && noteFilter!!.guid != null
        val moRenameTag = menu.findItem(R.id.rename_tag)
        if (moRenameTag != null) {
            moRenameTag.setVisible(showDeleteRename)
        }
        val moDeleteTag = menu.findItem(R.id.delete_tag)
        if (moDeleteTag != null) {
            moDeleteTag.setVisible(showDeleteRename)
        }

        if (isMultiSelectMode()) {
            val items = intArrayOf(R.id.create_android_shortcut, R.id.search)

            for (item in items) {
                val menuItem = menu.findItem(item)
                menuItem?.isVisible = false
            }
            // In multi-select, empty trash is hidden only for a linked notebook whose restrictions
            // forbid expunging.
            val item = menu.findItem(R.id.empty_trash)
            if (item != null) {
                val show = !(isLinked && imageContext != null && imageContext!!.isNoExpungeNotes)
                item.isVisible = show
            }
        }

        val selectNotesMenu = menu.findItem(R.id.select_notes)
        if (selectNotesMenu != null) {
            selectNotesMenu.setVisible(true)
            selectNotesMenu.isEnabled = getItemCount() > 0
        }

        var renameNotebook = menu.findItem(R.id.rename_notebook)
        if (renameNotebook != null) {
            if (imageContext != null && imageContext!!.isNoUpdateName()) {
                renameNotebook.isVisible = false
            } else {
                renameNotebook.isVisible = true
            }
        }

        // These early returns also skip the promotion handling below, so the promotion item is
        // left untouched when no search item or icon exists.
        val itemSearch = menu.findItem(R.id.search) ?: return
        val icon = itemSearch.icon ?: return
        if (isNotebookFilterActive()) {
            val finalNotebookGuid = if (!TextUtils.isEmpty(notebookGuid2)) {
                notebookGuid2
            } else {
                notebookGuid
            }
            val hasNotebookGuid = !TextUtils.isEmpty(finalNotebookGuid)
            if (getHostActivity() is MainActivity) {
                // In MainActivity the search item is tinted and shown only while canUpdate is
                // false.
                if (!canUpdate) {
                    icon.mutate()
                    icon.setColorFilter(mActivity.resources.getColor(R.color.icons_primary), PorterDuff.Mode.SRC_ATOP)
                    itemSearch.isVisible = hasNotebookGuid
                }
            } else {
                icon.mutate()
                icon.setColorFilter(mActivity.resources.getColor(R.color.redesign_color_green), PorterDuff.Mode.SRC_ATOP)
                itemSearch.isVisible = hasNotebookGuid
            }
        } else {
            val isNotMainActy = mActivity !is MainActivity
            if (isNotMainActy) {
                icon.mutate()
                icon.setColorFilter(mActivity.resources.getColor(R.color.redesign_color_green), PorterDuff.Mode.SRC_ATOP)
                itemSearch.isVisible = true
            }
        }

        val promotionActivity = menu.findItem(R.id.promotion_activity)
        if (promotionActivity != null) {
            if (VersionChecker.isPromotionReached() && PromotionPreferenceFragment.isTopEnabled()) {
                promotionActivity.isEnabled = true
                // If the stored JSON fails to parse, icon stays null and the promotion item is
                // hidden.
                val promotionEntrance = config.ConfigurationManager.getInstance().get("promotion_entrance", "")
                var icon: String? = null
                var deeplink: String?
                try {
                    val promotionJson = JSONObject(promotionEntrance)
                    icon = promotionJson.optString("icon")
                    deeplink = promotionJson.optString("deeplink")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    deeplink = null
                }
                if (!TextUtils.isEmpty(icon) && !getAccount().info().isBusinessUser() && getAccount()
                        .info()
                        .isPremium() && config.ConfigurationManager.getInstance().get("promotion_entrance_enable", false)
                ) {
                    promotionActivity.isVisible = true
                    Tracker2.trackEvent("2020_double_11_promotion", "show_home_lottery_1", "", null)
                    // Throws if the fragment is detached. The icon is set asynchronously, only if
                    // the item has an action view.
                    Glide.with(context!!).load(icon).into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                        ) {
                            val mDrawable = resource
                            val customView = promotionActivity.actionView
                            if (null != customView) {
                                val iconView = customView.findViewById<ImageView>(R.id.promotion_icon)
                                iconView.setImageDrawable(mDrawable)
                                customView.setOnClickListener(PromotionLinkClickListener(this@NoteListFragment, deeplink))
                            }
                        }
                    })
                } else {
                    promotionActivity.isVisible = false
                }
            } else {
                promotionActivity.isVisible = false
            }
        }
    }

    open fun moveNotes(srcAccount: Account, dstAccount: Account, noteGuids: HashMap<Int, String>,
                                 srcIsLinked: Boolean, dstNotebookGuidOrFakerGuid: String?,
                                 dstNotebookName: String?, dstIsLinkedOrFake: Boolean, dstLinkedNotebookGuid: String?) {
        // Only the guids are passed; their order follows HashMap iteration, not list position.
        val task = MoveNotesAsyncTask(this, srcAccount, dstAccount, ArrayList(noteGuids.values),
                srcIsLinked, dstNotebookGuidOrFakerGuid, dstNotebookName, dstIsLinkedOrFake,
                dstLinkedNotebookGuid)
        task.executeMultiNoteTask()
    }

    /**
     * Ignored once detached. Message 7 is handled on the main looper.
     */
    override fun onShortcutsChanged() {
        if (isAttachedToActivity) {
            setForceProgress(false)
            uiHandler.sendEmptyMessage(7)
        }

    }

    open fun openTaskHome2() {
        // Acts only on tablets hosted by TabletMainActivity.
        if (adapter != null && TabletDetector.isTablet()) {
            val activity = mActivity
            if (activity is TabletMainActivity) {
                if (activity.isTopLevelLandscape()) {
                    val firstGuid: String? = adapter!!.getGuid(0)

                    val intent = Intent(appContext, TaskHomeActivity::class.java)
                            .putExtra("FRAGMENT_ID", 300)
                    if (!TextUtils.isEmpty(storeUrl)) {
                        intent.putExtra("NOTE_STOREURL", storeUrl)
                    }

                    // Without a first note or list view, task home opens directly; otherwise the
                    // first row is selected, unless action mode is active.
                    if (firstGuid == null || getListView() == null) {
                        openTaskHome()
                    } else {
                        selectedPosition = -1
                        onPullRefreshChanged(true)
                        if (!isActionModeActive()) {
                            setSelectedItem(0, firstGuid)
                            bindItemView(0, mListView)
                        }
                    }
                } else if (activity.getTopContainerNum() == 1 && activity.isSingleNoteShowing() && adapter!!.getGuid(0) == null) {
                    openTaskHome()
                }

                // Runs in both the landscape and the portrait branch.
                activity.restoreDrawerIfOpened()
            }

        }
    }

    protected open fun onNoteListUpdated(noteCursorHelper: NoteCursorList, updLocation: Int, updGuid: String?) {
        // Reminder action mode is not treated as multi-select, so its selections are not re-keyed
        // here.
        val iAmMulti = isActionModeActive() && !this.remindersActionMode
        if (indexCallback != null) {
            RowLoadThread(this, indexCallback!!, noteCursorHelper, updLocation, updGuid, iAmMulti).start()
        }
        if ((showSelection || selectedNotes.size > 0) && updGuid != null) {
            // An empty list leaves nothing to select, so selection state is cleared on the main
            // thread and the outward search is skipped.
            if (adapter!!.getCount() < 1) {
                uiHandler.post {
                    LOG.debug("noteListUpdated - mEntityHelper.getCount() is 0; calling finishActivity()", null)
                    selectedPosition = -1
                    selectedGuid = null
                    selectedNotes.clear()
                }
                return
            }
            val updCount = adapter!!.getCount()
            var gidfinally = -1
            // search outward from the updated location for the note's current position
            if (updCount >= 1) {
                val guidUpdCount: Int
                // Clamps the start into [0, updCount - 1] so a stale location from before rows
                // were removed still starts inside the list.
                if (updLocation < 0) {
                    guidUpdCount = 0
                } else if (updLocation >= updCount) {
                    guidUpdCount = updCount - 1
                } else {
                    guidUpdCount = updLocation
                }
                var i = 0

                // Searches outward from the clamped start, checking start-i and then start+i, so
                // the nearest match wins and the lower row wins a tie. For example, with 10 rows
                // and updLocation 5 the order is 5, 4, 6, 3, 7 and so on; with updLocation 12 the
                // search starts at row 9.
                while (true) {
                    val idx_minus = guidUpdCount - i

                    // Stops only once both directions have run past the ends; until then an index
                    // that is out of range on one side is skipped, not treated as the end.
                    if (idx_minus < 0 && guidUpdCount + i > updCount) {
                        break
                    }
                    if (idx_minus >= 0 && updGuid == adapter!!.getGuid(idx_minus)) {
                        gidfinally = idx_minus
                        break
                    }
                    // At i == 0 both sides would be the same row, so only the lower check runs.
                    if (i > 0) {
                        val idx_plus = guidUpdCount + i
                        if (idx_plus < updCount && updGuid == adapter!!.getGuid(idx_plus)) {
                            gidfinally = idx_plus
                            break
                        }
                    }
                    i++
                }
            }
            // The updated note is no longer in the list. Multi-select drops its stale position
            // key; single selection falls back to the old position, capped at the last row. For
            // example, with 4 rows and selectedPosition 6, row 3 is bound.
            if (gidfinally < 0) {
                if (iAmMulti) {
                    selectedNotes.remove(updLocation)
                    updateActionModeTitle()
                } else {
                    // default to the closest position available
                    val defaultIdx = if (selectedPosition >= adapter!!.getCount()) adapter!!.getCount() - 1 else selectedPosition
                    selectedPosition = -1
                    selectedGuid = null
                    uiHandler.post {
                        bindItemView(defaultIdx, null)
                        scrollToSelectedPosition()
                    }
                }
            } else if (gidfinally != updLocation) {
                if (iAmMulti) {
                    selectedNotes.remove(updLocation)
                    selectedNotes.put(gidfinally, updGuid)
                    updateActionModeTitle()
                } else {
                    setSelectedItem(gidfinally, updGuid)
                    scrollToSelectedPosition()
                }
            }
        }
        // The offline-notebook upsell appears at most once. It is shown only for the notebook guid
        // stored in preferences, only when that notebook is not offline and the network is
        // reachable, and the shown flag is set right after the dialog.
        val guid = getNotebookGuid()
        if (guid != null && Global.features().isEnabled(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, getAccount())) {
            if (!PreferenceRegistry.offlineNbUpsellOnNbOpenShown.value() && guid == PreferenceRegistry.nbGuidForOfflineNbUpsell.value() && !notebookOffline && !NetworkUtils.isNetworkUnreachable(mActivity)) {
                betterShowDialog(2132)
                PreferenceRegistry.offlineNbUpsellOnNbOpenShown.setValue(true)
            }
        }
    }

    /**
     * Starts the account sync before arming the refresh timeout. RefreshTask runs on its own
     * thread, off the main thread.
     */
    override fun startRefresh() {
        startManualSyncWithAccount()
        scheduleRefreshTimeout()
        MessageManager.getInstance().refresh()
        Thread(NoteListAccountRunnable(this)).start()
        handleDrawerNoteList()
    }

    private var receiver: BroadcastReceiver? = null

    /**
     * Refreshes the applied notebook filter when the guid of the filtered notebook changes.
     * @param oldGuid
     * @param newGuid
     */
    protected fun handleGuidUpdated(oldGuid: String?, newGuid: String?) {
        val intent = overrideIntent
        val filter = noteFilter
        // Without an override intent and an active filter there is nothing to update; null guids
        // are ignored too.
        if (intent == null || filter == null) {
            return
        }
        if (oldGuid == null || newGuid == null) {
            return
        }
        val filterBy = intent.getIntExtra("FILTER_BY", -1)
        // Only a FILTER_BY value of 2 carries a notebook guid in KEY.
        if (2 == filterBy) {
            val guid = intent.getStringExtra("KEY")
            val linkedGuid = intent.getStringExtra("LINKED_NB")
            LOGGER.info(String.format("onGuidUpdated(): Original(from intent):%s  Old= %s New=%s \nFiltered=%s mNotebookGuid=%s", guid, oldGuid, newGuid, filter.getGuid(), StringBuilder().append(notebookGuid2).toString()), null)
            // This only acts when the intent's original KEY was the old guid and the filter does
            // not already use the new one, so repeated updates for the same change are ignored.
            if (guid != null && guid == oldGuid && newGuid != filter.getGuid()) {
                // the filter now uses the new notebook guid
                filter.setTypeGuid(2, newGuid, if (guid == linkedGuid) newGuid else linkedGuid)
                if (listAdapter != null) {
                    if (mActivity != null) {
                        // clear the old cursor so the list is queried again with the new guid
                        (mActivity as EvernoteFragmentActivity).runOnUiThread {
                            // The fragment may detach before the posted block runs.
                            if (!isAttachedToActivity) {
                                return@runOnUiThread
                            }
                            // A null data source empties the list.
                            listAdapter!!.setDataSource(null)
                            updateSortByMenuVisibility()
                            setFloatingHeaderVisibility(View.GONE)
                        }
                    }
                }
                // The refresh is flagged even when there is no adapter or activity, so the list
                // reloads later.
                needsRefresh = true
                onAccountUpdated()
            }
        }
    }

    override fun onStorageStateChanged() {
        updateSsoSignInView()
        updateSkittleVisibility()
        onAccountUpdated()
    }

    protected fun bulkMoveReminders(notebookGuid: String?, linkedNotebookGuid: String?, currentReminderOrder: Long,
                                    movingDown: Boolean, decrementalFactor: Int) {
        // shifts the reminder order of the following notes by the increment
        // until the gap to the next note reaches the increment
        var whereClause: String
        val sortOrder: String
        if (movingDown) {
            whereClause = "task_date <= ?"
            sortOrder = " DESC"
        } else {
            whereClause = "task_date >= ?"
            sortOrder = " ASC"
        }
        var c: Cursor? = null
        try {
            if (FEATURE_ENABLED) {
                LOGGER.debug("bulk moving reminders given " + (if (movingDown) "down" else "up") + " with " + currentReminderOrder + ", and increment is: " + decrementalFactor, null)
            }
            var uri: Uri
            var selectionArgs: Array<String?>
            if (TextUtils.isEmpty(linkedNotebookGuid)) {
                whereClause += " AND notebook_guid= ?"
                uri = ProviderUris.NoteUris.notesUri
                selectionArgs = arrayOf("" + currentReminderOrder, notebookGuid)
            } else {
                whereClause += " AND linked_notebook_guid= ?"
                uri = ProviderUris.LinkedNoteUris.daldaRoUri
                selectionArgs = arrayOf("" + currentReminderOrder, linkedNotebookGuid)
            }
            // The first row is the note at currentReminderOrder itself, because both filters
            // include equality. The local sortOrder is only the SQL direction suffix and shadows
            // the field of the same name.
            c = account.reader().query(uri, arrayOf("guid", "task_date"), whereClause, selectionArgs, "task_date" + sortOrder)
            if (c != null && c.moveToFirst()) {
                var newReminderOrder = currentReminderOrder
                val values = ContentValues()
                var counter = 0
                // Rows are walked away from currentReminderOrder, and each one is pushed past the
                // previous new value until the gap is already wide enough. Moving up with current
                // 100 and increment 10 and rows 100, 115, 150: 100 becomes 120, 115 becomes 130,
                // and the loop stops at 150 because 150 - 130 >= 10. Moving down uses a negative
                // increment the same way: with -10 and rows 100, 85, 50, the new values are 80 and
                // 70, and the loop stops at 50.
                do {
                    val guid = c.getString(0)
                    val reminderOrder = c.getLong(1)
                    if (movingDown) {
                        if (reminderOrder - newReminderOrder <= decrementalFactor) {
                            break
                        }
                    } else {
                        if (reminderOrder - newReminderOrder >= decrementalFactor) {
                            break
                        }
                    }
                    newReminderOrder += decrementalFactor.toLong()
                    // The first row starts at currentReminderOrder, so one step would only move it
                    // off that value. The extra step leaves a full increment free next to
                    // currentReminderOrder.
                    if (counter == 0) {
                        // the first note is moved by twice the increment
                        newReminderOrder += decrementalFactor.toLong()
                    }
                    // The same ContentValues is reused for every row; each put overwrites the
                    // previous row's values. Setting dirty marks the note as changed.
                    values.put("task_date", newReminderOrder)
                    values.put("dirty", 1)
                    // The query has already run, so whereClause can be reused as the per-row
                    // update selection.
                    whereClause = "guid" + " = ?"
                    // The edit lock is released in finally even when the update throws. The
                    // exception then reaches the outer catch, which stops the walk, and rows
                    // already updated keep their new order.
                    try {
                        DraftLockManager.getInstance().lockEditing(guid)
                        NoteMerger.writeNoteJson(account, guid, linkedNotebookGuid != null)
                        account.writer().update(uri, values, whereClause, arrayOf(guid))
                    } finally {
                        try {
                            DraftLockManager.getInstance().unlockEditing(guid)
                        } catch (e: IOException) {
                            LOGGER.debug("failed to unlock note we expected to be locked in bulkMoveReminders " + guid, e)
                        }
                    }
                    counter++
                } while (c.moveToNext())
            }
        } catch (e: Exception) {
            LOGGER.error("error bulk moving note reminder orders", e)
        } finally {
            // The cursor is closed on every path, and failures while closing are ignored.
            try {
                c?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /** A row's tap target (tagged with its note position) opens the note like a row click. */
    fun onTaskCheckboxClicked(v: View, position: Int) {
        onNoteItemClick(position, v, false)
    }

    /** A row's menu button opens the list's context menu for that row. */
    fun onTaskDueDateClicked(v: View, position: Int) {
        lastLongPressPosition = position
        listView?.showContextMenuForChild(v)
    }

    /**
     * Opens the note at the given position of the note list; while notes are being selected, the
     * tap selects or deselects it instead. Linked notes carry their linked notebook.
     */
    protected open fun onNoteItemClick(position: Int, view: View?, isFabClick: Boolean) {
        val notes = adapter ?: return
        if (isActionModeActive() && !remindersActionMode) {
            toggleMultiSelectPosition(position, view)
            return
        }
        val guid = notes.getSecondaryText(position) ?: return
        val intent = Intent("com.obnevio.action.VIEW_NOTE")
        intent.putExtra("GUID", guid)
        intent.putExtra("NAME", notes.getKey(position))
        if (isLinked) {
            intent.putExtra("LINKED_NB", notes.getNotebookGuid(position))
        }
        Global2.accountManager().putAccountInIntent(intent, account)
        ContentClass.forName(notes.getContentClass(position))?.putIntoIntent(intent)
        setSelectedItem(position, guid)
        startActivity(intent)
    }

    protected fun onAdapterItemClick(view: View?, position: Int, id: Long) {
        LOGGER.debug("onAdapterItemClick - position = $position; id = $id", null)
        // The adapter position is mapped to a child position before the click is handled;
        // listAdapter must be set.
        val childPosition = listAdapter!!.getChildItemIdAt(position)
        onNoteItemClick(childPosition, view, false)
    }

    override fun loadTutorialStep(step: Tutorial.TutorialStep, args: Bundle?): Tutorial.StepAction? {
        if (mActivity == null || !Global2.accountManager().isLoggedIn()) {
            return null
        }
        if (TutorialManager.INSTANCE.isTutorialDisabled()) { // if tutorials are disabled, skip this
            if (TutorialManager.DEBUG) {
                LOGGER.warn("loadTutorialStep - isTutorialDisabled() returned true; aborting", null)
            }
            return null
        }
        // StepActions are cached per step, so repeated loads reuse the same instance and its
        // state.
        var result: Tutorial.StepAction? = helpStates[step]
        if (result != null) {
            return result
        }
        when (step) {
            Tutorial.TutorialStep.SHOW_SKITTLES_DIALOG -> result = object : Tutorial.StepAction(step) {
                override fun onStepStarted() {
                    if (skittlesController != null) {
                        // markComplete is only reached when a skittle controller exists; otherwise
                        // the step stays open.
                        betterShowDialog(2111)
                        markComplete()
                    }
                }
            }
            Tutorial.TutorialStep.OPEN_SKITTLE -> result = object : Tutorial.StepAction(step) {
                override fun onStepStarted() {
                    uiHandler.postDelayed(object : Runnable {
                        override fun run() {
                            // The runnable can outlive the fragment, so it does nothing once the
                            // fragment has exited.
                            if (mbIsExited) {
                                // trying to show a dialog after the fragments finished execution
                                return
                            }
                            val skittlesController = skittlesController
                            if (skittlesController != null) {
                                skittlesController.setOpen(!skittlesController.isOpen())
                            } else {
                                LOGGER.warn("loadTutorialStep couldn't get usable skittle", null)
                            }
                            markComplete()
                        }
                    }, 500)
                }
            }
            Tutorial.TutorialStep.SHOW_NEW_TEXT_NOTE -> {
                if (SkittlesController.getSkittleIdFor(NoteType.TEXT) == View.NO_ID) {
                    // the skittle for text notes button is missing
                    LOGGER.error("The skittle button for text note is not present", null)
                    return null
                }
                result = object : Tutorial.StepAction(step) {
                    override fun onStepStarted() {
                        uiHandler.postDelayed(object : Runnable {
                            override fun run() {
                                if (mbIsExited) {
                                    // trying to show a dialog after the fragments finished execution
                                    return
                                }
                                if (skittlesController != null) {
                                    betterShowDialog(2119)
                                    markComplete()
                                }
                            }
                        }, 400)
                    }
                }
            }
            Tutorial.TutorialStep.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE -> result = createTutorialStep(step, NoteType.TEXT, 2128)
            Tutorial.TutorialStep.REMINDER_STEP_1_HIGHLIGHT_SKITTLE -> result = createTutorialStep(step, NoteType.REMINDER, 2129)
            Tutorial.TutorialStep.SHOW_NEW_CAMERA_NOTE -> {
                if (SkittlesController.getSkittleIdFor(NoteType.CAMERA) == View.NO_ID) {
                    // the skittle for camera button is missing
                    LOGGER.error("The skittle button for camera is not present", null)
                    return null
                }
                result = object : Tutorial.StepAction(step) {
                    override fun onStepStarted() {
                        uiHandler.postDelayed(object : Runnable {
                            override fun run() {
                                if (mbIsExited) {
                                    // trying to show a dialog after the fragments finished execution
                                    return
                                }
                                if (skittlesController != null) {
                                    betterShowDialog(2120)
                                    markComplete()
                                }
                            }
                        }, 400)
                    }
                }
            }
            Tutorial.TutorialStep.SKITTLE_CLICK_TEXT_NOTE, Tutorial.TutorialStep.SKITTLE_CLICK_CAMERA, Tutorial.TutorialStep.SKITTLE_CLICK_REMINDER, Tutorial.TutorialStep.SKITTLE_CLICK_HANDWRITING -> result = if (step == Tutorial.TutorialStep.SKITTLE_CLICK_REMINDER) {
                TutorialStepCompletion(this, step, step)
            } else {
                SkittleTutorialStep(this, step, step)
            }
            Tutorial.TutorialStep.SKITTLE_CLICK_PLUS -> result = object : Tutorial.StepAction(step) {
                override fun onStepStarted() {
                    val action = getStatus()
                    // A restarted step waits 150 ms instead of the first-launch delay.
                    if (action == Tutorial.StepAction.StepStatus.RESTARTED) {
                        // retry after 150 ms
                        showPrompt(150L)
                    } else {
                        val pendingTime: Long = FirstLaunchTutorialHelper.takePendingDelay(true)
                        showPrompt(pendingTime)
                    }
                }

                private fun showPrompt(delay: Long) {
                    if (delay > 0L) {
                        // While a delayed prompt is pending, actionModeActive stays true so that
                        // onSkittleShown does not resume this step and start a second prompt.
                        actionModeActive = true
                        uiHandler.postDelayed(object : Runnable {
                            override fun run() {
                                // A delay of 0 takes the immediate branch, so this runs exactly
                                // once after the delay.
                                showPrompt(0L)
                            }
                        }, delay)
                    } else {
                        actionModeActive = false
                        val skittlesController = skittlesController
                        if (skittlesController == null || mbIsExited) {
                            // activity is gone!
                            return
                        }
                        val cf: ViewGroup? = cardFooter
                        // close skittles
                        skittlesController.setOpen(false)
                        // show the prompt
                        val handler = SkittlePromptHandler(this)
                        activePopup = handler
                        val builder = MaterialTapTargetPrompt.Builder(mActivity)
                        builder.setTarget(handler.getTarget())
                        builder.setBackgroundColour(ContextCompat.getColor(mActivity, R.color.new_evernote_green))
                        builder.setPrimaryTextColour(ContextCompat.getColor(mActivity, R.color.yxcommon_day_ffffff))
                        builder.setSecondaryTextColour(ContextCompat.getColor(mActivity, R.color.yxcommon_day_ffffff))
                        builder.setPrimaryText(R.string.skittle_tutorial_prompt_title_c)
                        builder.setSecondaryText(R.string.skittle_tutorial_prompt_message)
                        builder.setAutoDismiss(true)
                        builder.setPromptListener(handler)
                        activePrompt = builder.show()
                        // track it
                        trackTutorialStep(FirstLaunchTutorialHelper.TutorialStep.SKITTLE_INTRODUCTION_SHOWN, false)
                    }
                }
            }
            Tutorial.TutorialStep.SKITTLE_SUCCESS -> result = object : Tutorial.StepAction(step) {
                override fun onStepStarted() {
                    val skittlesController = skittlesController
                    skittlesController?.setOpen(false)
                    PreferenceRegistry.skittleFleCompleted.setValue(true)
                    InspirationalCards.showIntroCards(account)
                    if (FreeTrialPlacementWithBasicExperiment.showFreeTrialAfterFle()) {
                        openFreeTrialInterstitial(this@NoteListFragment)
                    }
                    // now show the snackbar
                    SnackbarUtils.showSnackbarInView(containerView, R.string.skittle_tutorial_description_success, 0)
                    markComplete()
                    // Removing the cached action means a later load of this step builds a new one.
                    helpStates.remove(step)
                    // track it
                    trackTutorialStep(FirstLaunchTutorialHelper.TutorialStep.COMPLETED, true)
                    listLoaded = false
                    if (cardFooter != null) {
                        countChildViews()
                    }
                }
            }
            else -> {
            }
        }
        // Steps that are not handled also store null here. Early null returns for a missing
        // skittle button are not cached, so they are checked again on the next call.
        helpStates[step] = result
        return result
    }

    override fun onPreferenceChanged(prefs: SharedPreferences, key: String?) {
        if ("SYNC_STATUSE" == key || "SYNC_STATUS_FLAGS" == key) {
            // checkStorageMigration always runs on the main looper that uiHandler is bound to.
            uiHandler.post(object : Runnable {
                override fun run() {
                    checkStorageMigration()
                }
            })
        }
    }

    protected fun setNoteSortOrder(order: NoteCursorList.SortCriteria) {
        // The identity check skips tracking, saving and reloading when the same criteria is chosen
        // again.
        if (sortOrder === order) {
            return
        }
        Tracker2.trackEvent("note_list", "note_list_sort", order.getAnalyaticsLabel(), 0L)
        ensureNoteSizeOption(order)
        sortOrder = order
        // This is saved under the same key that the field initializer loads from, so the choice
        // persists.
        NoteCursorList.SortCriteria.save("NoteListFragment", order)
        uiHandler.sendEmptyMessage(NoteListHandler.MSG_CHANGE_SORT_CRITERIA)
    }

    override fun onSkittleShown(skittlesController: Skittle) {
        this.skittlesController = skittlesController
        skittlesController.setItemClickListener(skittleListener)
        updateSkittleVisibility()
        // A tutorial step is resumed only when no prompt is showing and none is pending, and only
        // if the current step is SKITTLE_CLICK_PLUS.
        if (activePrompt == null) {
            val manager: TutorialManager = TutorialManager.INSTANCE
            if (manager.isInTutorial() && !actionModeActive) {
                val step: Tutorial.StepAction? = manager.getCurrentTutorialStepImpl()
                if (step != null && step.getStepId() === Tutorial.TutorialStep.SKITTLE_CLICK_PLUS) {
                    manager.getCurrentTutorial().startWithHandler(this)
                }
            }
        }
    }

    /** Hides both note shortcut items of the selection menu. */
    private fun hideActionMenuItems() {
        addNoteShortcutMenuItem?.setVisible(false)
        menuItem?.setVisible(false)
    }

    protected fun refreshAddOrRemoveNoteShortcutsMenuItems(selectedNoteGuids: Collection<String>) {
        val currentShortcutsSet: Set<Any?>? = this.account.thumbnailHelper.shortcutKeys
        // With no shortcut set, or notes that cannot be moved, both shortcut items stay hidden.
        if (currentShortcutsSet == null) {
            LOGGER.warn("refreshAddOrRemoveNoteShortcutsMenuItems - getCurrentShortcutsSet returned null; aborting", null)
            hideActionMenuItems()
            return
        }
        if (!areSelectedNotesMovable()) {
            LOGGER.warn("refreshAddOrRemoveNoteShortcutsMenuItems - allMultiSelectedNotesExistOnServer returned false; aborting", null)
            hideActionMenuItems()
            return
        }
        var addShortcutMenuItemVisible = false
        for (selectedNoteGuid in selectedNoteGuids) {
            // Shortcut ids for notes have the form "<ItemType.NOTE value>_<guid>".
            val shortcutId: String = ItemType.NOTE.value.toString() + "_" + selectedNoteGuid
            if (!currentShortcutsSet.contains(shortcutId)) {
                addShortcutMenuItemVisible = true
                break
            }
        }
        // The add item is shown if any selected note is not yet a shortcut; the other item is
        // shown only when all of them are. An empty selection shows the other item.
        if (addShortcutMenuItemVisible) {
            addNoteShortcutMenuItem?.setVisible(true)
            menuItem?.setVisible(false)
        } else {
            addNoteShortcutMenuItem?.setVisible(false)
            menuItem?.setVisible(true)
        }
    }
    /** Smallest position of the refreshes asked for while detached (-1: none), and their force flag. */
    @JvmField var minPosition: Int = -1
    @JvmField var forceFlag: Boolean = false

    val isDragInProgress: Boolean
        get() = (listView as? DragSortListView)?.isDragging == true

    // Rows selected again after a refresh (NoteListHandler): the multi-selection first, then the
    // reminder selection, then the single selected row.
    internal val topValues: HashMap<Int, String> get() = selectedNotes
    internal val bottomValues: HashMap<Int, String> get() = idToLabel
    internal val lastKey: Int get() = selectedPosition
    internal val lastValue: String? get() = selectedGuid

    internal fun restoreEntry(list: NoteCursorList?, position: Int, guid: String?) {
        if (list != null) {
            setSelectedItem(position, guid)
        }
    }

    fun setListVisibility(visibility: Int) {
        listView?.visibility = visibility
    }

    /** After the adapter's rows changed: shows the empty state when none is left. */
    fun onAdapterChanged() {
        setEmptyMode((listAdapter?.count ?: 0) <= 0)
        refreshCardViews()
    }

    protected var mCurrentSectionIndex = -1
    protected var dragSortController: DragSortController? = null
    protected var selectedView: View? = null

    @MainThread
    open fun createAdapter(cursor: NoteCursorList?, justSet: Boolean) {
        LOG.debug("createAdapter()::justSet=$justSet", null)
        setForceProgress(false)
        // A null cursor leaves the list as it was, with the forced progress already cleared.
        if (cursor == null) {
            LOG.info("createAdapter()::mediaCursor == null", null)
            return
        }
        val newAdapter = listAdapter == null
        // A new adapter is built when none exists yet or its account differs from the current one,
        // so rows are never drawn with another account's data.
        if (newAdapter || account != listAdapter!!.getAccount()) {
            val adapterWrapper = SnippetListAdapter(
                mActivity,
                account,
                this,
                avatarCache,
                uiHandler,
                cursor,
                isLinked
            )
            listAdapter = NoteListAdapter(cursor, adapterWrapper)
            listView!!.adapter = listAdapter
            LOG.debug("createAdapter()::setAdapter called first time or account switch case", null)
            // A scroll position passed in the activity intent takes priority over the remembered
            // selectedPosition.
            if (mActivity!!.intent.hasExtra("SCROLL_POSITION")) {
                val intent = mActivity!!.intent
                restoreScrollPosition(intent)
            } else if (selectedPosition > 0) {
                val position = listAdapter!!.getFlatPosition(selectedPosition)
                // A negative flat position means the item is not in the list, so the scroll is
                // left alone.
                if (position >= 0) {
                    listView!!.setSelectionFromTop(position, 0)
                }
            }
        } else {
            if (listView!!.adapter == null) {
                LOG.debug("createAdapter()::setAdapter called since no adapter was set before", null)
                listView!!.adapter = listAdapter
            }
            // With justSet true and an unchanged total count, the data source is not reset.
            if (!justSet || listAdapter!!.getTotalCount() != viewOptions) {
                LOG.debug("createAdapter()::notifyDataSetChanged called", null)
                listAdapter!!.setDataSource(cursor)
                getItemCount()
            }
        }
        // While the SSO sign-in view is shown the list is hidden, and footer, drag and selection
        // setup are all skipped.
        if (updateSsoSignInView()) {
            listView!!.visibility = View.GONE
            refreshCardViews()
            return
        }

        // Create list footer view
        listView!!.visibility = View.VISIBLE
        // The footer is added only once; later calls find footerView already set.
        if (footerView == null) {
            footerView = NoteListFooterView(requireContext())
            if (listView!!.footerViewsCount > 0) {
                try {
                    listView!!.removeFooterView(footerView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            listView!!.addFooterView(footerView)
        }

        // Setup the drag sort controller
        if (listView is DragSortListView) {
            dragSortController = DragSortController(listView as DragSortListView)
            val dslv =
                listView as DragSortListView
            dslv.setFloatViewManager(dragSortController)
            dslv.setOnTouchListener(dragSortController)
            dslv.setDropListener(dropListener)
            var enableDragDrop = true
            // Drag and drop is turned off only for the reminder-date section sort.
            if (listHeader!!.sort === NoteCursorList.SortCriteria.BY_REMINDER_DATE_SECTIONS) {
                enableDragDrop = false
            }
            if (FEATURE_ENABLED) {
                LOG.debug("should enable drag drop: " + if (enableDragDrop) "t" else "f", null)
            }
            dslv.setDragEnabled(enableDragDrop)
            // The section index is reset so the header for the new data is worked out again.
            mCurrentSectionIndex = -1
            // When the adapter is reused, fast scroll is switched off and back on so the scroller
            // is set up again against the changed data.
            if (!newAdapter) {
                listView!!.isFastScrollEnabled = false
                listView!!.isFastScrollEnabled = true
            }
        } else {
            LOG.error("mListView needs to be an instanceof DragSortListView for use with reminders", null)
        }
        val count = cursor.rawCount
        LOG.info("createAdapter()::count=" + count + " mPosition=" + listPosition, null)

        // Empty mode depends on countUnlinked, not on rawCount, so a cursor with rows but a count
        // of 0 here still shows the empty view.
        val daldaRoCount = cursor.countUnlinked()
        if (selectedPosition >= 0) {
            setSelectedItem(selectedPosition, selectedGuid)
        }
        if (daldaRoCount <= 0) {
            setEmptyMode(true)
        } else {
            setEmptyMode(false)
            hasNotes = true
            if (listPosition > 0) {
                LOG.info("createAdapter()::set mPosition=$listPosition", null)
                refreshScrollHeader()
            }
        }
        refreshCardViews()
        handleDrawerNoteList()
        configureToolbar(true)
        // Nothing more to do unless a note selection or a reminder selection has to be restored.
        if ((selectedNotes == null || selectedNotes.isEmpty()) && (idToLabel == null || idToLabel.size <= 0)) {
            return
        }
        try {
            if (selectedNotes != null && !selectedNotes.isEmpty()) {
                // note selection
                startMultiSelectNoteActionMode(isTagListActive(), false)
            } else {
                // idToLabel is copied before startReminderMode and put back after it, so the
                // restored labels are the ones saved before the call, whatever that call does to
                // the field.
                val savedIds = HashMap(idToLabel)
                startReminderMode()
                idToLabel = savedIds
            }
            updateActionModeTitle()
            listAdapter!!.notifyDataSetChanged()
            getItemCount()
        } catch (ex: Exception) {
            LOG.error("createAdapter - exception thrown restoring multiselect state: ", ex)
            endMultiSelectNoteActionMode(true)
        }
    }

    override fun onActiveAccountChanged(@NonNull account: Account) {
        // Accounts without valid credentials are ignored; the list keeps its current content.
        if (!account.hasValidCredentials()) {
            return
        }
        updateLocalOnlyFlag()
        // A null activity means the fragment is detached, so there is no intent to reload with.
        val activity = mActivity as EvernoteFragmentActivity?
        if (activity == null) {
            return
        }
        LOG.debug("Context changed, reloading note list", null)
        // When linkedScope differs from the account's limited state, a blank intent is used so
        // extras from the old context are dropped. Otherwise the existing intent is reused and
        // changed in place.
        val args: Intent = if (linkedScope != account.isLimited) {
            Intent()
        } else {
            if (overrideIntent != null) overrideIntent!! else activity.intent
        }
        // The reload always runs with FILTER_BY 8, whichever intent carried it.
        args.putExtra("FILTER_BY", 8)
        setOverrideIntentAndCheck(args)

        if (headerSelectBar != null) {
            headerSelectBar!!.bindAccount(account)
        }
    }

    /** A business notebook's list shows its header with the offline state and size. */
    fun updateListHeader() {
        headerLayout?.visibility = View.VISIBLE
        refreshOfflineNotebookHeader()
    }

    /** Shows the card that offers reminder notifications for this notebook above the list. */
    protected fun showMessageCard() {
        val card = messageCard ?: return
        val container = listContainer ?: return
        if (!isAttachedToActivity) {
            return
        }
        container.removeAllViews()
        container.addView(card.createView(mActivity, account.info(), container))
    }

    /** Sorting is offered only while the list has notes. */
    protected fun updateSortByMenuVisibility() {
        getToolbar()?.menu?.findItem(R.id.note_list_sort_options)?.isVisible = getItemCount() > 0
    }

    /** A forced reminder refresh has finished: the refresh indicator goes away. */
    fun onRemindersRefreshed() {
        setRefreshing(false, true)
    }

    /** A linked notebook that is not a business one was shared with this user. */
    fun isSharedNotebook(): Boolean = isLinked && !isBusinessNotebook

    /** Shows a business or shared notebook's name as the list's title. */
    fun refreshNotebookInfo(guid: String?, name: String?) {
        if (guid == null || TextUtils.isEmpty(name)) {
            return
        }
        currentFilterKey = name
        updateScreenTitle(name)
    }

    /** Binds the header bar to the account again (MainActivity, when the home tab shows). */
    fun refreshHeader() {
        headerSelectBar?.bindAccount(account)
    }

    /** A list that shows already (home's, when a notebook is picked) reloads with the new intent's filter. */
    override fun setOverrideIntentAndCheck(newIntent: Intent?): Boolean {
        super.setOverrideIntentAndCheck(newIntent)
        if (handleIntent(newIntent)) {
            onAccountUpdated()
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val limited = account.isLimited
        // A forced refresh is needed when the filter type does not fit the account: type 0 on a
        // limited account, or type 7 on a non-limited one.
        var forceRefreshed =
            (noteFilter != null && (noteFilter!!.getType() == 0 && limited || noteFilter!!.getType() == 7 && !limited))
        val intent: Intent? = overrideIntent
        if (intent != null) {
            handleIntent(intent)
        } else {
            handleIntent(mActivity!!.intent)
        }
        // A refresh is only scheduled for an open cursor whose account is still the current
        // account.
        if (adapter != null && !adapter!!.isClosed && !accountChanged && Global.accountManager()
                .getAccount() == account
        ) {
            // Capped at 2. For example, a pending count of 5 gives 2, 1 gives 1, and -1 (none)
            // gives 2.
            val scheduleType =
                if (pendingSelectCount == -1) 2 else Math.min(
                    pendingSelectCount,
                    2
                )
            // filterEnabled is used up here, so a later call does not force another refresh.
            forceRefreshed = if (forceRefreshed || filterEnabled) {
                filterEnabled = false
                true
            } else {
                false
            }
            scheduleRefresh(scheduleType, 0, forceRefreshed)
        }
        // the intent is read again, handling it above may have replaced it
        val filterIntent: Intent? = overrideIntent
        // FILTER_BY 2 starts a guid update check on its own thread, passing the KEY extra.
        if (filterIntent != null && filterIntent.getIntExtra("FILTER_BY", -1) == 2) {
            LOG.info("tttttttt asyncCheckUpdatedGuids()", null)
            val keys = overrideIntent!!.getStringExtra("KEY")
            val thread =
                Thread(GuidUpdateCheckRunnable(this, keys))
            thread.start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // note opened from the list
            2101 -> if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(
                    "SCROLL_POSITION"
                )
            ) {
                // Only a result that carries a scroll position is kept, for later scroll
                // restoring.
                lastIntent = data
            }

            // reminder date picked
            4 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing date extra gives 0L.
                    val reminderDateTime = data!!.getLongExtra("EXTRA_RESULT_DATE", 0L)
                    // If there is a multi-selection, every selected note gets the reminder.
                    // Otherwise only reminderNoteGuid does, if it is set.
                    if (!idToLabel.isEmpty()) {
                        // multi selection
                        for ((key, value) in idToLabel) {
                            // A notebook guid is looked up only for linked lists; otherwise null
                            // is passed.
                            val notebookGuid = if (isLinked) adapter!!.getNotebookGuid(key) else null
                            addOrRemoveReminder(reminderDateTime, value, notebookGuid)
                        }
                        clearMultiSelection()
                    } else {
                        // single selection
                        val noteGuid = reminderNoteGuid
                        if (noteGuid != null) {
                            addOrRemoveReminder(
                                reminderDateTime,
                                noteGuid,
                                reminderNotebookGuid
                            )
                        }
                    }
                }
            }

            // REQUEST_CODE_ADD_TAG
            1 -> {
                LOG.debug("onActivityResult - REQUEST_CODE_ADD_TAG branch with resultCode $resultCode", null)
                // Result code 1001 keeps multi-select open; any other result ends it.
                if (resultCode != 1001) {
                    endMultiSelectNoteActionMode(true)
                }
            }

            // REQUEST_CODE_CHOOSE_NOTEBOOK
            6 -> {
                LOG.debug("onActivityResult - REQUEST_CODE_CHOOSE_NOTEBOOK branch with resultCode = $resultCode", null)
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val moveToSpace = data.getBooleanExtra("EXTRA_MOVE_TO_SPACE", false)
                    if (moveToSpace) {
                        // 移动至多空间
                        val coSpaceId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                        val coSpaceNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                        val coSpaceName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                        // HashMap copy, so this snapshot outlives the selection that is cleared
                        // when the action mode ends below.
                        val workspaceSelectedNotes = HashMap(selectedNotes)
                        LOG.debug("coop_space: start to move note from personal notebook to co_space. coSpaceId : $coSpaceId", null)
                        val targetNoteGuids = HashMap<Int, String>()
                        for (guid in workspaceSelectedNotes.values) {
                        }
                    } else {
                        // If they actually moved to a different notebook
                        val didChange = data.getBooleanExtra("EXTRA_DID_CHANGE", true)
                        if (didChange) {
                            data.getStringExtra("EXTRA_CO_SPACE_ID")
                            data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                            data.getStringExtra("EXTRA_CO_SPACE_NAME")
                            val selectedNotesClone = HashMap(selectedNotes)
                            val isFromSharedNotebook = isLinked
                            val destinationNotebookGuid = data.getStringExtra("EXTRA_NB_GUID")
                            val destinationNotebookTitle = data.getStringExtra("EXTRA_NB_TITLE")
                            val destinationAreLinked =
                                data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                            val destinationAreBusiness =
                                data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false)
                            val accountFrom: Account = account
                            // With no account in the result, the move stays within the current
                            // account.
                            val accountTo =
                                Global.accountManager()
                                    .getAccountFromIntent(data) ?: accountFrom
                            val sessionTo = accountTo.session
                            // A business destination uses the business user id, otherwise the
                            // personal one.
                            val userIdTo =
                                if (destinationAreBusiness) sessionTo.getBusinessUserId() else sessionTo.getUserId()

                            val notesToMove = HashMap(selectedNotesClone)
                            // Without a cursor the move is kept in pendingRunnable instead of
                            // running now.
                            if (null != adapter) {
                                moveNotesWithCheck(
                                    accountFrom,
                                    accountTo,
                                    notesToMove,
                                    isFromSharedNotebook,
                                    destinationNotebookGuid,
                                    destinationNotebookTitle,
                                    destinationAreLinked,
                                    userIdTo
                                )
                            } else {
                                pendingRunnable = Runnable {
                                    moveNotesWithCheck(
                                    accountFrom,
                                    accountTo,
                                    notesToMove,
                                    isFromSharedNotebook,
                                    destinationNotebookGuid,
                                    destinationNotebookTitle,
                                    destinationAreLinked,
                                    userIdTo
                                )
                                }
                            }
                        } else {
                            LOG.debug("onActivityResult - result OK, but user picked same notebook)", null)
                        }
                    }
                    // Reached for every OK result with data, including a choice of the same
                    // notebook.
                    endMultiSelectNoteActionMode(true)
                } else {
                    LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }

            // notebook picked, with its permissions
            7 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val notebookGuid = data!!.getStringExtra("EXTRA_NB_GUID")
                    val permissionsValue = data.getIntExtra("EXTRA_NB_PERMISSIONS", -1)
                    // Both are needed: a non-empty guid and permissions present (the -1 default
                    // means absent).
                    if (!TextUtils.isEmpty(notebookGuid) && permissionsValue > -1) {
                        linkedNotebookGuid = notebookGuid
                        coSpacePermissions = PrivilegeConverter.fromFlags(permissionsValue)
                    }
                    disableDefaultBizNbPrompt = false
                } else {
                    // A cancelled pick turns off the default business notebook prompt.
                    disableDefaultBizNbPrompt = true
                }
            }

            // REQUEST_CODE_CHOOSE_WORKSPACE
            12 -> {
                LOG.debug("onActivityResult - REQUEST_CODE_CHOOSE_WORKSPACE branch with resultCode = $resultCode", null)
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // If they actually moved to a different notebook
                    val didChange = data.getBooleanExtra("EXTRA_DID_CHANGE", true)
                    if (didChange) {
                        // Defaults to true and hides the isLinked field inside this branch.
                        val isLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", true)
                        val workspaceGuid = data.getStringExtra("EXTRA_WORK_SPACE_GUID")
                        // An empty workspace guid means the notebook is being taken out of its
                        // workspace.
                        val isRemove = TextHighlightUtil.isEmpty(workspaceGuid)
                        // The linked-notebook limit is only checked when a linked notebook is
                        // removed from a workspace.
                        if (isRemove && isLinked
                            && account.session.getLinkedNotebooksCount() >= account.session.getLinkedNotebookMax()
                        ) {
                            LOG.debug("onActivityResult - result OK, exceeds number of allowed linked notebooks)", null)
                            betterShowDialog(2136)
                        } else {
                            val workspaceName = data.getStringExtra("EXTRA_WORK_SPACE_NAME")
                            val nbFilter = buildNotebookFilter()
                            val intent = Intent("com.obnevio.action.SAVE_NOTEBOOK").apply {
                                Global.accountManager().putAccountInIntent(this, account)
                                putExtra("guid", nbFilter.guid)
                                putExtra("name", nbFilter.name)
                                putExtra("workspace", if (isRemove) null else workspaceGuid)
                                putExtra("stack", nbFilter.stack)
                                putExtra("is_linked", nbFilter.linked)
                                putExtra("is_business", nbFilter.business)
                            }
                            // The save runs in the background service; the snackbar is shown right
                            // away, without waiting for it.
                            EvernoteJobIntentService.enqueue(EvernoteService::class.java, intent)
                            val notebookRemovedFromSpace =
                                if (isRemove) getString(R.string.notebook_removed_from, workspaceName) else getString(
                                    R.string.notebook_moved_to,
                                    workspaceName
                                )
                            SnackbarUtils.showSnackbar(
                                rootView,
                                notebookRemovedFromSpace,
                                null,
                                null,
                                0
                            )
                        }
                    } else {
                        LOG.debug("onActivityResult - result OK, but user picked same space)", null)
                    }
                } else {
                    LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }

            // notebook moved into a co-space
            13 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // If they actually moved to a different notebook
                    val didChange = data.getBooleanExtra("EXTRA_DID_CHANGE", true)
                    if (didChange) {
                        val workspaceId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                        val coSpaceName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                        val nbFilter = buildNotebookFilter()
                        LOG.info("coop_space: \u5c06guid\u4e3a(${nbFilter.guid})\u7684\u7b14\u8bb0\u79fb\u5165\u5230id : ($workspaceId) \u540d\u79f0 : ($coSpaceName)\u7684\u7a7a\u95f4", null)
                    } else {
                        LOG.debug("onActivityResult - result OK, but user picked same space)", null)
                    }
                } else {
                    LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }

            // REQUEST_CODE_DUPLICATE_NOTE
            8 -> {
                LOG.debug("onActivityResult - REQUEST_CODE_DUPLICATE_NOTE branch with resultCode = $resultCode", null)
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val targetNbGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val targetLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)

                    // 判断写权限 for a linked target notebook
                    if (targetLinked && !canWriteNotes(
                            NotePermissionHelper.getNotebookRestrictions(
                                account,
                                targetNbGuid
                            ).blockingGet()
                        )
                    ) {
                        // user does not have write permission to target notebook
                        LOG.warn("duplicateNotesAfterPickingNotebook - no write permission to target notebook; aborting", null)
                        ToastUtils.showShortResource(R.string.no_write_permission_notebook)
                    } else {
                        // user has write permission to target notebook
                        val workSpaceGuid = data.getStringExtra("EXTRA_CO_SPACE_ID")
                        val coSpaceNotebookGuid =
                            data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                        val task = DuplicateNotesAsyncTask(
                            this@NoteListFragment, account, getValueList(), isLinked, targetNbGuid,
                            targetLinked, workSpaceGuid, coSpaceNotebookGuid
                        )
                        task.executeMultiNoteTask()
                    }
                    // The action mode ends whether duplication ran or was refused.
                    endMultiSelectNoteActionMode(true)
                } else {
                    LOG.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }

            // REQUEST_CODE_BEGIN_SHARE
            11 -> {
                LOG.debug("onActivityResult - REQUEST_CODE_BEGIN_SHARE branch with resultCode = $resultCode", null)
                if (resultCode == Activity.RESULT_OK) {
                    endMultiSelectNoteActionMode(true)
                }
            }

            // sort order picked
            9 -> if (data != null && data.hasExtra(
                    "SELECT_INDEX_EXTRA"
                )
            ) {
                // Index 0 to 4 map to sort orders; any other index changes nothing.
                when (data.getIntExtra("SELECT_INDEX_EXTRA", 0)) {
                    0 -> setNoteSortOrder(NoteCursorList.SortCriteria.BY_DATE_UPDATED_91)
                    1 -> setNoteSortOrder(NoteCursorList.SortCriteria.BY_DATE_CREATED_91)
                    2 -> setNoteSortOrder(NoteCursorList.SortCriteria.BY_TITLE_AZ)
                    3 -> setNoteSortOrder(NoteCursorList.SortCriteria.BY_NOTEBOOK_AZ)
                    4 -> setNoteSortOrder(NoteCursorList.SortCriteria.BY_NOTE_SIZE)
                    else -> {
                    }
                }
            }

            // add to task
            2 -> if (data != null && data.getBooleanExtra(
                    "create_taskify_result",
                    false
                )
            ) {
                ToastUtils.showResourceAtGravity(R.string.add_to_task_success, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
            } else {
                ToastUtils.showResourceAtGravity(R.string.add_to_task_failed, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
            }

            // reminder created from the skittles
            10 -> {
                allowDrag = false
                // While the tutorial step exists it is completed instead of showing the dialog.
                // The dialog needs both no step and an OK result.
                val step = helpStates[Tutorial.TutorialStep.SKITTLE_CLICK_REMINDER]
                if (step != null) {
                    step.markComplete()
                } else if (resultCode == Activity.RESULT_OK) {
                    betterShowDialog(2130)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On a tablet in portrait, an active action mode leads to openTaskHome.
        if (!ViewUtils.isLandscape(mActivity) && TabletDetector.isTablet() && isActionModeActive()) {
            openTaskHome()
        }
        // Skittles are not told about configuration changes during multi-select.
        if (skittlesController != null && !isMultiSelectMode()) {
            skittlesController!!.onConfigurationChanged(newConfig)
        }
        if (emptyContainer != null && mActivity != null) {
            updateTitleVisibility()
        }
        updateStatusIcon()
    }

    //监听服务等级改变的广播
    private var freeTrialsReceiver: BroadcastReceiver? = null

    //监听笔记本更名消息
    private var notebookRenameReceiver: BroadcastReceiver? = null

    protected var trustedPartnersShown = false

    protected var lastLongPressPosition = -1

    override fun onContextItemSelected(item: MenuItem): Boolean {
        try {
            // A failed cast, or a null listAdapter, consumes the click without acting on it. When
            // the position maps to -1, the value left by onCreateContextMenu is used.
            val notePosition = toListItemPosition((item.menuInfo as AdapterView.AdapterContextMenuInfo).position)
            if (notePosition != -1) {
                lastLongPressPosition = listAdapter!!.getChildItemIdAt(notePosition)
            }
        } catch (e: Exception) {
            return true
        }
        // A negative position means the long-pressed row did not resolve to a note, so no action
        // applies.
        if (lastLongPressPosition < 0) {
            return true
        }
        when (item.itemId) {
            R.id.clear_reminder -> {
                Tracker2.trackEvent("reminder", "reminder_action", "clear_reminder", 0L)
                removeReminder(
                        adapter!!.getSecondaryText(lastLongPressPosition),
                        if (isLinked) adapter!!.getNotebookGuid(lastLongPressPosition) else null,
                        false,
                        R.string.reminder_removed
                )
                return true
            }
            R.id.create_task -> {
                Tracker2.trackEvent("internal_android_context", "NoteListFragment", "createTask", 0L)
                try {
                    val linkedNotebookGuid = if (isLinked) adapter!!.getNotebookGuid(lastLongPressPosition) else null
                    val intent = NoteIntents.createTaskIntent(account, adapter, lastLongPressPosition, linkedNotebookGuid)
                    mActivity!!.handleFragmentAction(this, intent, 2, null)
                } catch (e: Exception) {
                    ToastUtils.showResourceAtGravity(R.string.no_activity_found, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
                }
                return true
            }
            R.id.goto_source -> {
                Tracker2.trackEvent("internal_android_context", "NoteListFragment", "goToSource", 0L)
                try {
                    val sourceUrl = adapter!!.getSourceUrl(lastLongPressPosition)
                    val url = if (!sourceUrl.startsWith("http")) "http://$sourceUrl" else sourceUrl
                    val intent = Intent("android.intent.action.VIEW").setData(Uri.parse(url))
                    mActivity!!.startActivity(intent)
                } catch (e: Exception) {
                    LOG.error("Got to source error:=$e", e)
                }
                return true
            }
            else -> return super.onContextItemSelected(item)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        val componentLocator = ComponentLocator
        componentLocator.find(this, NoteListFragmentCallback::class.java).onNoteListFragment(this)
        super.onCreate(bundle)
        BadgeNotifier.getInstance().register(this)
        StateSaver.restoreInstanceState(this, bundle)
        if (mActivity is SkittlesHost) {
            val skittlesHost = mActivity as SkittlesHost
            skittleHelper = skittlesHost
        }
        val sort = NoteCursorList.SortCriteria.load("NoteListFragmentREMINDER", NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK)
        listHeader = ReminderDisplayOptions(sort, false, false)
        notebookHelper = NotebookSubmitter(this, account)
        noteFilter = null
        val intent = mActivity!!.intent
        val extras = intent.extras

        if (intent.hasExtra("NOTE_STOREURL")) {
            noteStoreUrl = intent.getStringExtra("NOTE_STOREURL")
        }
        currentFilterKey = intent.getStringExtra("NAME")
        helpCallback = object : ThrottledScheduler<Void>(30000L, true) {
            override fun process(ignored: Void?) {
                // 以当前列表位置为中心，向两侧交替收集最多50条笔记的Guid
                val noteList = this@NoteListFragment.adapter
                var list: List<String>?
                if (noteList == null) {
                    list = null
                } else {
                    var before = this@NoteListFragment.listPosition
                    val guids = ArrayList<String>()
                    list = guids
                    val candidates = intArrayOf(-1, -1)
                    val noteCount = noteList.count
                    if (noteCount > 0) {
                        var after = before + 1
                        var added = 0
                        while ((before >= 0 || after < noteCount) && added < 50) {
                            candidates[0] = if (before >= 0) before else -1
                            candidates[1] = if (after < noteCount) after else -1
                            for (index in 0 until 2) {
                                val position = candidates[index]
                                if (position != -1) {
                                    guids.add(noteList.getSecondaryText(position))
                                    // The cap is checked after each single add, so the limit of 50
                                    // holds even partway through a before/after pair.
                                    if (++added >= 50) {
                                        break
                                    }
                                }
                            }
                            before--
                            after++
                        }
                    }
                    // Only non-linked lists are narrowed by the note helper. An empty list skips
                    // the call.
                    if (!this@NoteListFragment.isLinked && !guids.isEmpty()) {
                        list = this@NoteListFragment.account.noteHelper().filterSharedNotes2(list)
                    }
                }

                var syncConnection: SyncConnection? = null
                try {
                    // Ordinary exceptions are logged and the poll ends normally.
                    try {
                        if (list != null && !list.isEmpty() && this@NoteListFragment.account.info() != null) {
                            val context = Evernote.getAppContext()
                            val evernoteSession: EvernoteSession = EvernoteService.getSession(context, this@NoteListFragment.account.info())
                            var session: BaseSession = evernoteSession
                            if (this@NoteListFragment.isBusiness) {
                                session = evernoteSession.getBusinessSession(context)!!
                            }
                            syncConnection = session.syncConnection
                            val noteStore = syncConnection!!.client as NoteStoreClient
                            // The viewers of each note come with its lock status.
                            val viewStatesByNote = list.associateWith { noteStore.getSyvoTroStatus(session.authenticationToken, it) }
                            // Every requested GUID is evicted first, so a note that no longer
                            // appears in the server result loses its stale avatars. A note whose
                            // avatars load as null stays absent.
                            for (guid in list) {
                                this@NoteListFragment.avatarCache.remove(guid)
                            }
                            for (entry in viewStatesByNote.entries) {
                                val viewerAvatars = SyvoTroManager.loadViewerAvatars(entry.value, this@NoteListFragment.account)
                                if (viewerAvatars != null) {
                                    this@NoteListFragment.avatarCache[entry.key] = viewerAvatars
                                }
                            }
                        }
                        // The adapter refresh is posted even when nothing was fetched, for example
                        // for an empty list or a missing account info.
                        handler.post(NoteListAdapterRefresher(this@NoteListFragment))
                    } catch (e: Exception) {
                        ThrottledScheduler.LOGGER.error("Polling has failed, attempting reschedule", e)
                    }
                } catch (e: Throwable) {
                    syncConnection?.close()
                    enqueue(null)
                    throw e
                }
                // Normal path: release the connection and queue the next run.
                syncConnection?.close()
                enqueue(null)
            }
        }
        // Only on a fresh launch from a notification: the stored upload counters are cleared. The
        // editor is applied only when at least one key was actually present.
        if (bundle === null && extras !== null && extras.containsKey("notification_id")) {
            extras.remove("notification_id")
            val preferences = AppPreferences.getAppPreferences(mActivity!!.applicationContext)
            val editor = preferences.edit()
            var dirty = false
            if (preferences.contains("upload_count")) {
                editor.remove("upload_count")
                dirty = true
            }
            if (preferences.contains("notification_inbox_lines")) {
                editor.remove("notification_inbox_lines")
                dirty = true
            }
            if (dirty) {
                editor.apply()
            }
        } else if (bundle !== null && !bundle.isEmpty) {
            isEmpty = bundle.getBoolean("SI_IS_EMPTY", isEmpty)
            askedToSetDefaultBizNb = bundle.getBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB")
            disableDefaultBizNbPrompt = bundle.getBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT")
            hideHeader = bundle.getBoolean("SI_HIDE_HEADER")
            showGroupHeaders = bundle.getBoolean("SI_SHOW_GROUP_HEADERS", true)
            showSelection = bundle.getBoolean("SI_SHOW_SELECTION", false)
            overrideIntent = bundle.getParcelable<Intent>("SI_INTENT")
            if (overrideIntent != null) {
                // The saved intent's extras may hold app Parcelables, so they need this class's
                // loader to unparcel.
                val classLoader = javaClass.classLoader
                overrideIntent!!.setExtrasClassLoader(classLoader)
            }

            selectedPosition = bundle.getInt("SI_SELECTED_POSITION", 0)
            selectedGuid = bundle.getString("SI_SELECTED_GUID")
            contextMenuEnabled = bundle.getBoolean("SI_CONTEXT_MENU_ENABLED", true)
            listPosition = bundle.getInt("SI_LIST_POS", -1)
            reminderNoteGuid = bundle.getString("SI_REMINDER_NOTE_GUID")
            reminderNotebookGuid = bundle.getString("SI_REMINDER_NB_GUID")
        }

        // Runs only on first creation, not when state is restored.
        if (bundle === null) {
            this.updateLocalOnlyFlag()
        }

        // Each receiver is registered only when an activity is attached.
        if (mActivity !== null) {
            val filter = IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED")
            freeTrialsReceiver = FreeTrialsReceiver(this)
            mActivity!!.registerReceiver(freeTrialsReceiver, filter)
        }

        if (mActivity !== null) {
            val filter = IntentFilter("com.obnevio.action.NOTEBOOK_RENAMED")
            notebookRenameReceiver = NotebookRenameReceiver(this)
            mActivity!!.registerReceiver(notebookRenameReceiver, filter)
        }

        FreshmanChecker().checkFreshman(this)
        return
    }

    override fun onCreateContextMenu(menu: ContextMenu, view: View, info: ContextMenu.ContextMenuInfo?) {
        // No context menu is shown while a shortcut is being created, without an activity, with an
        // invalid account, or while an action mode is already running.
        if (isCreateShortcut) {
            LOG.warn("onCreateContextMenu - mbIsCreateShortcut is true; aborting", null)
            return
        }
        val activity = mActivity
        if (activity == null) {
            LOG.warn("onCreateContextMenu - mActivity is null; aborting", null)
            return
        }
        if (!account.isValid) {
            LOG.warn("onCreateContextMenu - invalid account; aborting", null)
            return
        }
        if (isActionModeActive()) {
            LOG.warn("onCreateContextMenu - action mode is already started; aborting", null)
            return
        }
        // Reset first so an earlier long press is never acted on if resolution fails below.
        lastLongPressPosition = -1
        if (info is AdapterView.AdapterContextMenuInfo) {
            val adapterContextMenuInfo = info as AdapterView.AdapterContextMenuInfo
            val notePosition = toListItemPosition(adapterContextMenuInfo.position)
            if (notePosition == -1) {
                LOG.warn("onCreateContextMenu - position is -1; aborting", null)
                return
            }
            val listAdapterLocal = listAdapter
            // The mapped position's section decides between two paths: an expanded group switches
            // to reminder/checked handling, anything else enters multi-select for one note.
            if (listAdapterLocal!!.isGroupExpanded(listAdapterLocal.getSectionIndex(notePosition))) {
                // Reminder mode starts only under date-sectioned reminder sorting.
                if (listHeader!!.sort == NoteCursorList.SortCriteria.BY_REMINDER_DATE_SECTIONS) {
                    startReminderMode()
                }

                if (null != listAdapter) {
                    listAdapter!!.setCheckedNames(HashSet(Collections.singletonList(adapter!!.getSecondaryText(lastLongPressPosition))))
                    listAdapter!!.notifyDataSetChanged()
                }
                LOG.info("onCreateContextMenu - isReminderGroup branch; returning", null)
            } else {
                lastLongPressPosition = listAdapter!!.getChildItemIdAt(notePosition)
                // A negative child id leaves lastLongPressPosition unusable, so no selection or
                // action mode starts.
                if (lastLongPressPosition < 0) {
                    LOG.warn("onCreateContextMenu - mLastLongPressPosition is negative; aborting", null)
                } else {
                    if (null != listAdapter) {
                        listAdapter!!.setSelectedNames(HashSet(Collections.singletonList(adapter!!.getSecondaryText(lastLongPressPosition))))
                        listAdapter!!.notifyDataSetChanged()
                    }
                    LOG.info("onCreateContextMenu - starting multi-select note mode", null)
                    // The note is marked selected before the action mode starts, then its position
                    // is toggled on the clicked view.
                    startMultiSelectNoteActionMode(isTagListActive(), false)
                    toggleMultiSelectPosition(lastLongPressPosition, view)
                }
            }
        } else {
            LOG.error("onCreateContextMenu - something is wrong with the context menu info that was passed menuInfo =$info", null)
        }
    }

    /**
     * Maps a dialog id to a new dialog. Ids not handled here go to super. Case 2103 only assigns
     * theDialog, so it can return null.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        var theDialog: AlertDialog? = null
        when (id) {
            2135 -> theDialog = AlertDialog.Builder(mActivity).setTitle(R.string.notebook_open_error).setMessage(R.string.notebook_not_found_helpful).setPositiveButton(R.string.ok, NoteListRemoveDialogListener(this)).setOnCancelListener(NoteListCancelListener(this)).create()
            2136 -> return DialogHelper.createPaddedAlertDialogBuilder(mActivity).setTitle(R.string.max_notebooks_title)
                    .setMessage(R.string.max_notebooks_msg).setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            betterRemoveDialog(2136)
                        }
                    }).create()
            // Needs account to be non-null. Otherwise the !! throws.
            2133 -> return account!!.notebookHelper().createOfflineUpsellDialog(mActivity, "rglr_notebook_dialog_after_creation", gtmTest, gtmTest2)
            2134 -> return notebookHelper!!.buildDefaultDialog(false, buildNotebookFilter(), null)
            2108 -> return DialogHelper.createPaddedAlertDialogBuilder(mActivity).setTitle(R.string.shortcuts_too_many_title)
                    .setMessage(R.string.shortcuts_too_many_description).setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            betterRemoveDialog(2108)
                        }
                    }).create()
            2103 -> {
                // With no adapter the note title can't be looked up, so no dialog is built and
                // null is returned.
                if (adapter == null) {
                    LOG.error("createDeleteNotesDialog - mEntityHelper is null; aborting", null)
                } else {
                    try {
                        var title: String
                        var message: String
                        val b = ENAlertDialogBuilder(mActivity)
                        // Exactly one selected note shows its name. Any other count, including 0,
                        // uses the plural title with that count.
                        if (selectedNotes!!.size == 1) {
                            val entry = selectedNotes!!.entries.iterator().next()
                            val noteName = adapter!!.getKey(entry.key)
                            title = mActivity.getResources().getString(R.string.delete_note, noteName)
                            message = mActivity.getResources().getString(R.string.delete_note_confirmation)
                        } else {
                            title = mActivity.getResources().getString(R.string.delete_multiple_note, selectedNotes!!.size)
                            message = mActivity.getResources().getString(R.string.delete_notes_confirmation)
                        }
                        b.setTitle(title)
                        b.setMessage(message)
                        b.setPositiveButton(R.string.ok, NoteListDeleteDialogListener(this))
                        b.setNegativeButton(R.string.cancel, NoteListDeleteDialogListener2(this))

                        theDialog = b.create()
                    } catch (e: Exception) {
                        LOG.error("createDeleteNotesDialog - couldn't show Note List Delete Confirm Dialog: ", e)
                    }

                }
            }
            2137 -> {

                // The builder's layout is replaced by contentView at setView below, so the logo
                // and click listener apply only to the inflated copy. The transparent window
                // background leaves only the layout's own drawing visible.
                val disDialog = AlertDialog.Builder(mActivity).setView(R.layout.note_feeds_dialog).create()
                disDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                val contentView = LayoutInflater.from(context)
                        .inflate(R.layout.note_feeds_dialog, null, false)
                contentView.findViewById<ImageView>(R.id.logo)
                        .setImageResource(if (LocaleHelper.isChinese()) R.drawable.ever_hub_guide_logo else R.drawable.ever_hub_guide_logo_eng)
                contentView.setOnClickListener(NoteList1542UIRunnable(this, disDialog))
                disDialog.setView(contentView)
                return disDialog


            }
            2132 -> {
                return ENAlertDialogBuilder(mActivity)
                    .setMessage(R.string.you_tried_to_access_this_download_next_time)
                    .setPositiveButton(R.string.download, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // The switch is only set if it exists. The dialog is removed with
                            // either button, so a later show builds a new one.
                            offlineSwitch?.isChecked = true
                            betterRemoveDialog(id)
                        }
                    }).setNegativeButton(R.string.no_thanks, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            betterRemoveDialog(id)
                        }
                    }).create()
            }

            2117, 2127 -> {
                // Both ids show the same card. 2127 also opens TaskHomeActivity from its button,
                // and 2117 shows the AFTER_FLE messages instead.
                val startTask = id == 2127
                val bodyId = if (TabletDetector.isTablet()) R.raw.explore_evernote_tablet else R.raw.explore_evernote_phone
                val messageCard = MessageCard4(mActivity, account,
                        R.string.card_explore_evernote_for_more_title,
                        R.string.card_explore_evernote_for_more_body, bodyId, R.color.card_inspire_menu_bg)
                val dlg = MessageCardDialog2(mActivity, account!!.getAccountInfo(), messageCard)
                // Not dismissible, so only the OK button or the back key closes it. Both paths
                // mark the explore dialog as completed.
                messageCard.setDismissible(false)
                messageCard.setCardActions(object : CustomCard.CardActions {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getLabel(buttonId: Int): String? {
                        when (buttonId) {
                            0 -> return mActivity.getString(R.string.ok)
                        }
                        return null
                    }

                    override fun onAction(buttonId: Int): Boolean {
                        when (buttonId) {
                            0 -> {
                                if (startTask) {
                                    val intent = Intent()
                                    intent.setClass(mActivity, TaskHomeActivity::class.java)
                                    intent.putExtra("FRAGMENT_ID", 3750)
                                    mActivity.startActivity(intent)
                                }
                                InspirationalCards.completeExploreEvernoteDialog(mActivity)
                                dlg.dismiss()

                                if (!startTask) {
                                    MessageManager.getInstance().showMessages(mActivity, account, MessageCardPolicy.MessageTrigger.AFTER_FLE)
                                }
                            }
                        }
                        return false
                    }
                })
                //如果用户点击返回键，走到如此逻辑
                dlg.setOnCancelListener {
                    //置为发现过
                    InspirationalCards.completeExploreEvernoteDialog(mActivity)
                    dlg.dismiss()
                    // Unlike the button, the back key shows AFTER_FLE messages for 2127 too.
                    MessageManager.getInstance().showMessages(mActivity, account, MessageCardPolicy.MessageTrigger.AFTER_FLE)
                }
                return dlg
            }
            2118 -> {
                val bodyId = if (TabletDetector.isTablet()) R.raw.explore_evernote_tablet else R.raw.explore_evernote_phone
                val messageCard = MessageCard4(mActivity, account,
                        R.string.card_explore_evernote_later_title,
                        R.string.card_explore_evernote_for_more_body, bodyId, R.color.card_inspire_menu_bg)
                val dlg = MessageCardDialog2(mActivity, account!!.getAccountInfo(), messageCard)
                messageCard.setDismissible(false)
                messageCard.setCardActions(object : CustomCard.CardActions {
                    override fun size(): Int {
                        return 1
                    }

                    override fun getLabel(buttonId: Int): String? {
                        when (buttonId) {
                            0 -> return mActivity.getString(R.string.ok)
                        }
                        return null
                    }

                    override fun onAction(buttonId: Int): Boolean {
                        when (buttonId) {
                            0 -> {
                                InspirationalCards.completeExploreEvernoteDialog(mActivity)
                                dlg.dismiss()
                                // The inspirational cards are refreshed before showMessages, so
                                // the show uses the refreshed set.
                                MessageManager.getInstance().refreshCards(account, InspirationalCards::class.java)
                                MessageManager.getInstance().showMessages(mActivity, account, MessageCardPolicy.MessageTrigger.AFTER_FLE)
                            }
                        }
                        return false
                    }
                })
                //如果用户点击返回键，走到如此逻辑
                dlg.setOnCancelListener {
                    //置为发现过
                    InspirationalCards.completeExploreEvernoteDialog(mActivity)
                    dlg.dismiss()
                    MessageManager.getInstance().refreshCards(account, InspirationalCards::class.java)
                    MessageManager.getInstance().showMessages(mActivity, account, MessageCardPolicy.MessageTrigger.AFTER_FLE)
                }
                return dlg
            }

            2114 -> {
                var spoty = SpotlightDialog(mActivity)
                spoty.addSpotlight(SpotlightView.SpotlightItem(mActivity, R.id.note_list_share))
                spoty.setDrawOutline(false)
                spoty.setTitle(R.string.fd_share_notebook_dlg_title)
                spoty.setTextRes(R.string.fd_share_notebook_dlg_txt)
                spoty.setDismissCancelListener(object : SpotlightDialog.DialogCloseListener() {
                    override fun onDismiss(dialog: DialogInterface?) {
                        LOG.debug("onDismiss", null)
                        // removeDialog drops the cached instance, so the next request for 2114
                        // builds the spotlight again.
                        removeDialog(2114)
                    }
                })
                return spoty
            }

            else -> return super.onCreateDialog(id)
        }
        return theDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = createContentView(inflater, container, savedInstanceState, TabletDetector.isTablet())
        addHeaderFrames()

        // The header goes in before setupListView because older ListView versions reject header
        // views added after an adapter is set.
        headerFrame = FrameLayout(mActivity)
        // ListView header views need AbsListView.LayoutParams; other LayoutParams types can fail
        // with a ClassCastException.
        val headerParams = AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        headerFrame.setLayoutParams(headerParams)
        listView!!.addHeaderView(headerFrame)
        setupListView()

        // The free trial interstitial appears only when it has not been shown yet and the app is
        // ready. It is posted so it runs after the current layout pass.
        if (!PreferenceRegistry.freeTrialInterstitialShown.value()) {

            if (Evernote.isReady()) {
                rootView!!.post(ShowFreeTrialRunnable(this))
            }
        }

        // FILTER_BY falls back to 4 when the intent or the extra is missing.
        val stateFilter = if (getEffectiveIntent() != null && getEffectiveIntent()!!.hasExtra("FILTER_BY")) getEffectiveIntent()!!.getIntExtra("FILTER_BY", 4) else 4;
        // Skittles are only set up in DrawerNoteListActivity and outside reminder states.
        if ((mActivity is DrawerNoteListActivity) && !isReminderState(stateFilter)) {
            if (skittleHelper != null && skittleHelper!!.getSkittle(this) != null) {
                skittlesController = skittleHelper!!.getSkittle(this);
                skittlesController!!.setItemClickListener(skittleListener);

                // savedInstanceState is null on first creation and is passed through as is.
                skittlesController!!.restoreInstanceState(savedInstanceState);
            }
        }

        return view
    }

    override fun onDestroy() {
        // Each unregister runs inside the try, so a failed unregister or a failed cast to
        // EvernoteFragmentActivity is only logged, and the rest of onDestroy still runs.
        try {
            if (mActivity != null) {
                if (broadcastReceiver != null) {
                    (mActivity as EvernoteFragmentActivity).unregisterReceiver(broadcastReceiver)
                    broadcastReceiver = null
                }
            }
            if (mActivity != null) {
                if (accountReceiver != null) {
                    (mActivity as EvernoteFragmentActivity).unregisterReceiver(accountReceiver)
                    accountReceiver = null
                }
            }
        } catch (e: Exception) {
            LOG.error(e, e)
        }

        // Held under lock so code synchronized on the same lock sees destroyed set and the
        // adapters released together. super.onDestroy also runs inside it.
        synchronized(lock) {
            // Pending MSG_FORCE_REFRESH and MSG_REFRESH_CURSOR messages are dropped so nothing queued runs
            // after teardown.
            uiHandler.removeMessages(MSG_FORCE_REFRESH)
            uiHandler.removeMessages(NoteListHandler.MSG_REFRESH_CURSOR)

            destroyed = true
            if (listAdapter != null) {
                listAdapter!!.clearData()
                listAdapter = null
            }
            if (adapter != null) {
                adapter!!.releaseResources()
                setListAdapter(null)
            }
            if (listView != null) {
                listView!!.setAdapter(null)
            }
            if (executor != null) {
                // Reset to 0 because shutdownNow drops queued tasks and interrupts the running
                // one, so none of them will finish and lower the count.
                pendingOperationCount = 0
                executor!!.shutdownNow()
            }
            super.onDestroy()
        }
        if (helpCallback != null) {
            helpCallback!!.shutdown()
            helpCallback = null
        }
        // The embedded card and banner placements end with the list that hosts them.
        CommEngineManager.getInstance().cleanUpAfterEmbeddedViewParentOnDestroy()
    }

    override fun onDestroyView() {
        // Clears view-bound references when the view goes, while the fragment itself may stay
        // alive.
        hasNotes = false
        bottomContainer = null

        pendingRunnable = null
        headerSelectBar = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        if (mActivity != null) {
            // mActivity is checked after super.onDetach, and the broadcast is sent only when it is
            // non-null.
            mActivity.sendBroadcast(Intent("NOTE_LIST_FRAGMENT_DETACHED"))
        }
    }
     protected lateinit var headerFrame: ViewGroup

     init {
         executor = Executors.newSingleThreadExecutor()
     }
    private var pendingNotebookGuid: String? = null
    protected var headerCount2: Int = 0

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.search -> {
                Tracker2.trackEvent("internal_android_option", "NoteListFragment", "search", 0L)
                startSearch()
            }
            R.id.sync -> startPullRefresh()
            R.id.create_android_shortcut -> {
                Tracker2.trackEvent("internal_android_option", "NoteListFragment", "createShortcut", 0L)
                betterShowDialog(2105)
            }
            R.id.view_options -> {
                Tracker2.trackEvent("internal_android_option", "NoteListFragment", "view_options", 0L)
                betterShowDialog(2115)
            }
            R.id.note_list_sort_options -> {
                Tracker2.trackEvent("internal_android_option", "NoteListFragment", "sort", 0L)
                launchSortOptionSelect(sortOrder, isLinked, isNotebookFilterActive())
            }
            R.id.settings -> {
                val settingsIntent = Intent(mActivity, EvernotePreferenceActivity::class.java)
                startActivity(settingsIntent)
            }
            R.id.split_test_settings -> {
                val splitTestSettingsIntent = Intent(mActivity, SplitTestPreferenceActivity::class.java)
                startActivity(splitTestSettingsIntent)
            }
            R.id.nb_reminder_notifications -> {
                Tracker2.trackEvent("internal_android_option", "NoteListFragment", "reminderSubscriptions", 0L)
                var level: NotificationLevel = NotificationLevel.NONE

                // Toggles the subscription: from NONE the updater gets NOTIFICATION, otherwise
                // notifications are disabled on the session and the updater gets NONE.
                if (mFilterMode == NotificationLevel.NONE) {
                    level = NotificationLevel.NOTIFICATION
                } else {
                    if (mActivity != null) {
                        account.session.disableReminderNotifications(notebookGuid)
                    }
                }
                // Runs off the UI thread and starts even when mActivity is null, so the updater
                // still gets the new level.
                Thread(ReminderSubscriptionUpdater(this, level, notebookGuid, true)).start()
                hideNotebookCover()
            }
            R.id.remove_shortcut -> {
                noteFilter?.let { currNoteFilter ->
                    val shortcutType = getRoomItemType(currNoteFilter.type)
                        ?: // Fail early before doing anything else w/ this screen
                        return true

                    // Progress is switched on only after the type resolves, so the early return
                    // above never leaves it stuck on.
                    setForceProgress(true)

                    // Types 1 and 10 are logged as tag shortcuts. Any other type is logged only
                    // when a notebook filter is active.
                    if (currNoteFilter.type == 1 || currNoteFilter.type == 10) {
                        Tracker2.logEvent("tag-shortcutted", "tags", "remove_from_shortcuts")
                    } else if (isNotebookFilterActive()) {
                        Tracker2.logEvent("notebook-shortcutted", "notebook_overflow",
                            "remove_from_shortcuts")
                    }

                    ShortcutDeletionTask(
                        mActivity,
                        account,
                        shortcutType,
                        currNoteFilter.guid,
                        currNoteFilter.linkedNotebookGuid,
                        currNoteFilter.isLinked,
                        object : ShortcutUtil.ShortcutListener {
                            override fun onShortcutsChanged() {
                                // Progress is cleared only while still attached. If the task
                                // finishes after detach, this callback leaves it alone.
                                if (isAttachedToActivity) {
                                    setForceProgress(false)
                                }
                            }
                        }).execute()
                }
            }
            R.id.shortcuts -> {
                // Hide the banner
                banner?.visibility = View.GONE

                val shortcutIntent = Intent(Evernote.getAppContext(), HomeDrawerFragment::class.java)

                val filter = noteFilter
                if (filter != null) {
                    val filterType = filter.type
                    if (isNotebookFilterActive()) {
                        shortcutIntent.putExtra("guid", filter.guid)
                        shortcutIntent.putExtra("linked_notebook_guid",
                            filter.linkedNotebookGuid)
                        // Throws if overrideIntent is null.
                        shortcutIntent.putExtra("title",
                            overrideIntent!!.getStringExtra("NAME"))
                        shortcutIntent.putExtra("TYPE", ItemType.NOTEBOOK.value)
                    } else if (filterType == 1) {
                        val tagsExtra = filter.guid
                        // Only a single tag becomes a shortcut. A comma-separated guid such as
                        // "a,b" leaves the intent without guid or TYPE.
                        if (tagsExtra != null && !tagsExtra.contains(",")) {
                            // A Tag-based shortcut might be a Linked shortcut
                            shortcutIntent.putExtra("guid", tagsExtra)
                            shortcutIntent.putExtra("is_linked_flag", isLinked)
                            shortcutIntent.putExtra("title",
                                overrideIntent!!.getStringExtra("NAME"))
                            shortcutIntent.putExtra("TYPE", ItemType.TAG.value)
                        }
                    } else if (filterType == 5) {
                        // A stack shortcut is identified by the stack name
                        shortcutIntent.putExtra("TYPE", ItemType.STACK.value)
                        shortcutIntent.putExtra("stack_name", filter.guid)
                        shortcutIntent.putExtra("title",
                            overrideIntent!!.getStringExtra("NAME"))
                    }
                }

                // Progress and the addition task run even when the filter is null or no branch
                // above added extras.
                setForceProgress(true)

                if (filter != null && (filter.type == 1 || filter.type == 10)) {
                    Tracker2.logEvent("tag-shortcutted", "tags", "add_to_shortcuts")
                } else if (isNotebookFilterActive()) {
                    Tracker2.logEvent("notebook-shortcutted", "notebook_overflow",
                        "add_to_shortcuts")
                }

                ShortcutAdditionTask(mActivity, account, shortcutIntent, object : ShortcutUtil.ShortcutListener {
                    override fun onShortcutsChanged() {
                        if (isAttachedToActivity) {
                            setForceProgress(false)
                        }
                    }
                }).execute()
            }
            R.id.rename_notebook -> {
                Tracker2.trackEvent("internal_android_context", "NoteListFragment", "renameNotebook", 0L)
                betterShowDialog(2134)
            }
            R.id.rename_tag -> {
                Tracker2.trackEvent("note_list", "NoteListFragment", "rename_tag", 0L)
                betterShowDialog(2121)
            }
            R.id.delete_tag -> {
                Tracker2.trackEvent("note_list", "NoteListFragment", "delete_tag", 0L)
                betterShowDialog(2122)
            }
            R.id.delete_notebook -> {
                Tracker2.trackEvent("notebook", "NoteListFragment", "initiate_delete_notebook", 0L)
                betterShowDialog(2113)
            }
            R.id.empty_trash -> {
                // Collect every note shown in the list
                val count = adapter!!.count
                val guids = ArrayList<String>()
                for (i in 0 until count) {
                    // Each row's secondary text is taken as its guid.
                    val guid = adapter!!.getSecondaryText(i)
                    guids.add(guid)
                }
                ExpungeNotesThread(account, this, guids, isLinked).start()
            }
            R.id.move_to -> {
            }
            R.id.show_all_notes -> {
                // The order matters: the filter type, FILTER_BY and NAME extras, linked state and
                // URI are all updated before the title and reload. The same code (0, 6, 13) goes
                // to both the filter and the intent, so the saved SI_INTENT reproduces the view.
                noteFilter!!.setTypeGuid(0, null, null)
                overrideIntent!!.putExtra("FILTER_BY", 0)
                overrideIntent!!.putExtra("NAME", mActivity.getString(R.string.all_notes))
                isLinked = false
                setHeaderLinked(isLinked)
                getNotesUri()
                updateScreenTitle(mActivity.getString(R.string.all_notes))
                onAccountUpdated()
            }
            R.id.show_all_linked_notes -> {
                noteFilter!!.setTypeGuid(6, null, null)
                isLinked = true
                setHeaderLinked(isLinked)
                getNotesUri()
                overrideIntent!!.putExtra("FILTER_BY", 6)
                overrideIntent!!.putExtra("NAME", mActivity.getString(R.string.all_linked_notes))
                updateScreenTitle(mActivity.getString(R.string.all_linked_notes))
                onAccountUpdated()
            }
            R.id.show_all_account_notes -> {
                noteFilter!!.setTypeGuid(13, null, null)
                overrideIntent!!.putExtra("FILTER_BY", 13)
                overrideIntent!!.putExtra("NAME", mActivity.getString(R.string.show_all_account_notes))
                isLinked = true
                setHeaderLinked(isLinked)
                getNotesUri()
                updateScreenTitle(mActivity.getString(R.string.show_all_account_notes))
                onAccountUpdated()
            }
            R.id.note_list_share, R.id.share_settings -> {
                LoginHelper.checkIdentityVerified(activity, object : LoginHelper.VerificationCallback {
                    override fun onVerified() {
                        startActivity(createMessageComposerIntent(this@NoteListFragment, noteFilter!!.guid, false))
                    }

                    override fun onUnverified() {
                        // An empty notebookGuid2 selects the note-share dialog, otherwise the
                        // notebook-share dialog.
                        if (TextUtils.isEmpty(notebookGuid2)) {
                            LoginHelper.showNoteShareBindMobileDialog(mActivity)
                        } else {
                            LoginHelper.showNotebookShareBindMobileDialog(mActivity)
                        }
                    }
                })
            }
            R.id.select_notes -> {
                startMultiSelectNoteActionMode(isTagListActive(), true)
            }
            // Builds a mind map from the current notebook, tagged with the "from_notebook_option"
            // source.
            R.id.generate_mindmap -> {
                noteBookDir(requireActivity(), getNotebookGuid(), null, "from_notebook_option")
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled id consumes the event. Unknown ids go to the superclass.
        return true
    }

    override fun onPause() {
        super.onPause()
        // onResume sets this back to false.
        autoSync = true
        listAdapter?.onResume()

        if (skittlesController != null) {
            // Detaches the click listener so paused skittles don't react to clicks.
            skittlesController!!.setItemClickListener(null)
        }
    }

    override fun onResume() {
        super.onResume()

        MessageManager.getInstance().refreshState()

        Thread(NoteListAccountRunnable(this)).start()

        if (headerCount2 > -1) {
            NotebookPreferences.getInstance().isNotebookHidden(headerCount2)
        } else {
            AppPreferences.getAppPreferences(mActivity).getBoolean("NoteListFragmentHIDE_REMINDERS", true)
        }

        val reintroduceCardsDuration = PreferenceRegistry.REINTRODUCE_CARDS_DURATION
        // Intro cards appear only once the preference is set and older than 24 hours (86,400,000
        // ms).
        if (reintroduceCardsDuration.isSet() && reintroduceCardsDuration.isExpired(TimeUtils.hoursToMillis(24))) {
            InspirationalCards.showIntroCards(account)
        }

        // Replaced with an empty Intent on every resume.
        pendingIntent = Intent()

        HvaCards.showCardExistingUser(mActivity, account, this)

        refreshCardViews()
        handleDrawerNoteList()
        // Track the screen for the current filter.
        noteFilter?.let {
            if (isNotebookFilterActive()) {
                if (!TextUtils.isEmpty(notebookGuid)) {
                    if (isBusiness) {
                        Tracker2.trackScreen("/businessNoteList")
                    } else {
                        Tracker2.trackScreen("/joinedNoteList")
                    }
                } else {
                    // The task runs only for a notebook filter with an empty notebookGuid.
                    MultiAccountCheckTask(this).execute()
                    Tracker2.trackScreen("/noteList")
                }
            } else if (it.type == 0) {
                Tracker2.trackScreen("/allNotes")
            } else if (it.type == 7) {
                Tracker2.trackScreen("/allBusinessNotes")
            }
        }

        // Don't go further if the activity is finishing
        if (mActivity.isFinishing) {
            return
        }

        if (isLinkedOrBusinessView) {
            // check whether the linked notebook guid has changed
            val guid = account.session.getBusinessDefaultNotebookGuid()

            // A null session guid is ignored, so only a real change to another notebook forces a
            // reload.
            if (guid != null && guid != linkedNotebookGuid) {
                // Linked GUID has changed
                accountChanged = true
                needsRefresh = true
                linkedNotebookGuid = guid
            }
        }

        autoSync = false

        // Only one branch runs. With no adapter yet, or after an account or linked-notebook
        // change, it does a full reload with progress shown. With no pending refresh or a closed
        // adapter, it reloads in place if the list view exists. Otherwise it clears the pending
        // flag and posts MSG_FORCE_REFRESH to the main-thread handler.
        if (adapter == null) {
            setForceProgress(true)
            onAccountUpdated()
        } else if (accountChanged) {
            accountChanged = false
            setForceProgress(true)
            onAccountUpdated()
        } else if (!isPendingListRefresh || adapter!!.isClosed) {
            if (listView != null) {
                onAccountUpdated()
                listAdapter!!.notifyDataSetChanged()
                getItemCount()
            }
        } else {
            isPendingListRefresh = false
            uiHandler.sendEmptyMessage(MSG_FORCE_REFRESH)
        }

        // Cleared after one use so later resumes keep the user's scroll position.
        if (lastIntent != null) {
            restoreScrollPosition(lastIntent!!)
            lastIntent = null
        }

        if (skittlesController != null) {
            // Set here and cleared in onPause, so skittle clicks are handled only while resumed.
            skittlesController!!.setItemClickListener(skittleListener)
        }
        // Skittles are visible only on the tags list.
        refreshSkittleVisibility(if (!isTagsList()) View.GONE else View.VISIBLE)

        val offlineNotebookUpsell = PreferenceRegistry.SHOW_OFFLINE_NOTEBOOK_UPSELL

        // The flag is cleared before the dialog is shown, so the upsell appears at most once.
        if (offlineNotebookUpsell.get()) {
            offlineNotebookUpsell.set(false)
            betterShowDialog(2133)
        }
        // The empty-state card is refreshed only for notebook or type 5 (stack) filters, and only
        // when a footer exists.
        if (isEmpty && cardFooter != null && noteFilter != null && (isNotebookFilterActive() || noteFilter?.type == 5)) {
            // Refresh the empty state card
            updateEmptyState()
        }

        // Update status message views
        updateStatusIcon()
        updateScreenTitle(title)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (skittlesController != null) {
            skittlesController!!.saveState(outState)
        }
        outState.putBoolean("SI_IS_EMPTY", isEmpty)
        outState.putBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB", askedToSetDefaultBizNb)
        outState.putBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT", disableDefaultBizNbPrompt)
        outState.putBoolean("SI_SHOW_GROUP_HEADERS", showGroupHeaders)
        outState.putBoolean("SI_HIDE_HEADER", hideHeader)
        outState.putBoolean("SI_SHOW_SELECTION", showSelection)
        outState.putBoolean("SI_NOTEBOOK_OFFLINE", notebookOffline)
        // Negative positions are not written, so the key is absent on restore.
        if (selectedPosition >= 0) {
            outState.putInt("SI_SELECTED_POSITION", selectedPosition)
        }
        outState.putString("SI_SELECTED_GUID", selectedGuid)
        // Written only when non-null, so a restore must handle a missing key.
        if (overrideIntent != null) {
            outState.putParcelable("SI_INTENT", overrideIntent)
        }
        outState.putBoolean("SI_CONTEXT_MENU_ENABLED", contextMenuEnabled)
        outState.putInt("SI_LIST_POS", listPosition)
        outState.putString("SI_REMINDER_NOTE_GUID", reminderNoteGuid)
        outState.putString("SI_REMINDER_NB_GUID", reminderNotebookGuid)
        // Save a copy of the selected notes map
        outState.putSerializable("SI_MULTISELECT_NOTE_MAP", HashMap(selectedNotes))
        outState.putSerializable("SI_MULTISELECT_REMINDERS_MAP", idToLabel)
        // listLoaded and allowDrag are stored under these key names, and whatever reads the bundle
        // must use the same keys.
        outState.putBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", listLoaded)
        outState.putBoolean("SI_REMINDER_CREATION_IN_PROGRESS", allowDrag)
        // Fields are written before super and StateSaver run.
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }
    internal var pluralFormatter: PluralFormatter? = null

    protected var otherListPosition: Int = 0

    override fun onStart() {
        super.onStart()

        // experimentHelper must be assigned before onStart, or this throws.
        experimentHelper!!.refresh(false).subscribe()

        MessageManager.getInstance().setCardHolderActive(this, true)

        if (isAttachedToActivity()) {
            listAdapter?.collapseAll()
        }

        helpCallback?.run {
            setEnabled(true)
            if (adapter != null) {
                // Help is only scheduled once an adapter exists.
                enqueue(null)
            }
        }

        // Register for OEM and comm engine messages
        if (Global2.accountManager().isLoggedIn() && !isNotebookFilterActive()) {

            JalriDex.getInstance().registerInterfacer(NoteListFragment::class.java.simpleName,
                actionCallback)
            val jalriDex = JalriDex.getInstance()
            // Only the refresh call is serialized on the shared engine instance; the returned
            // stream is subscribed after the lock is released.
            val refreshResult = synchronized(jalriDex) {
                jalriDex.refresh(mActivity, NoteListFragment::class.java.simpleName, false)
            }
            refreshResult.subscribe()

            // The handler is keyed by the class simple name, the same key onStop uses to
            // deregister the interfacer and dispatch.
            CommEngineManager.getInstance().registerHandler(NoteListFragment::class.java.simpleName, object : PlacementHandler {
                override fun dismissMessage(placement: Placement): Boolean {
                    try {
                        if (Placement.FULLSCREEN == placement) {
                            return mActivity.dismissMessage(placement)
                        } else if (Placement.BANNER == placement) {
                            // With no embedded view, let yields null and control falls through to
                            // the final return false.
                            commEmbeddedView?.let {
                                it.visibility = View.GONE
                                return true
                            }
                        } else if (Placement.CARD == placement) {
                            // A null frameLayouts throws here; the catch logs it and the call
                            // reports false.
                            frameLayouts!!.forEach {
                                it.removeAllViews()
                            }
                            return true
                        } else {
                            return false
                        }
                    } catch (e: Exception) {
                        LOGGER.error("onStart/dismissMessage - exception thrown: ", e)
                    } finally {
                        if (bottomContainer != null && isEmpty) {
                            bottomContainer?.visibility = View.VISIBLE
                        }
                    }
                    return false
                }

                override fun show(placement: Placement, data: String, callback: MessageCallback): Boolean {
                    var activated = false
                    try {
                        if (Placement.FULLSCREEN == placement) {
                            activated = mActivity.show(placement, data, callback)
                        } else if (Placement.BANNER == placement) {
                            activated = showCommEngineBanner(this@NoteListFragment, data)
                        } else if (Placement.CARD == placement) {
                            activated = showCommEngineCard(this@NoteListFragment, data)
                        } else {
                            LOGGER.warn("onStart/show - unsupported placement passed = ${placement.name}", null)
                        }
                    } catch (e: Exception) {
                        LOGGER.error("onStart/show - exception thrown: ", e)
                    }

                    // Every show call ends in exactly one of these two notifications, and an
                    // exception counts as not visible because activated stays false.
                    if (activated) {
                        CommEngineManager.getInstance().placementIsVisible(placement)
                        // Only a card hides the bottom container; dismissMessage restores it when
                        // the list is empty.
                        if (bottomContainer != null && placement == Placement.CARD) {
                            bottomContainer?.visibility = View.GONE
                        }
                    } else {
                        CommEngineManager.getInstance().placementWillNotBeVisible(placement)
                    }
                    return activated
                }
            })

            // Fullscreen is always requested, while card and banner depend on the checks below.
            val placementsToRequest = hashSetOf(Placement.FULLSCREEN)

            val cardHolderEmpty = MessageManager.getInstance().isCardHolderEmpty(this@NoteListFragment)
            LOGGER.debug("onStart - cardHolderEmpty = $cardHolderEmpty", null)

            // Card and banner placements are only requested while the card holder is empty
            if (cardHolderEmpty) {

                // If listView is null this stays -1, so neither card nor banner is requested.
                var firstVisibleElement = -1
                listView?.let {
                    firstVisibleElement = it.firstVisiblePosition
                }
                LOGGER.debug("onStart - firstVisibleElement = $firstVisibleElement", null)

                if (0 == firstVisibleElement) {
                    if (!isFirstLaunchTutorialActive()) {
                        // Only ask for a comm engine card while the first-launch tutorial is not active
                        placementsToRequest.add(Placement.CARD)
                    }

                    LOGGER.debug("onStart - requesting a banner placement", null)
                    placementsToRequest.add(Placement.BANNER)
                }
            }

            CommEngineManager.getInstance().requestPlacements(placementsToRequest, mActivity)
        }
    }

    override fun onStop() {
        super.onStop()
        // Same condition as the registration in onStart, so teardown matches setup for an
        // unchanged login and filter state.
        if (Global2.accountManager().isLoggedIn() && !isNotebookFilterActive()) {
            JalriDex.getInstance().deregisterInterfacer(NoteListFragment::class.java.simpleName)
            CommEngineManager.getInstance().dispatchUrl(NoteListFragment::class.java.simpleName)
        }
        MessageManager.getInstance().setCardHolderActive(this, false)
        // Reverses the collapseAll done in onStart.
        listAdapter?.expandAll()
        helpCallback?.run {
            setEnabled(false)
            cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A loading failure is only printed and does not stop view creation.
            NoteListLoadingHelper.showLoadingMoment(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onQueryChanged(query: String?) {
        // Dropping the cached flag makes lookupItem return null for this query until it is set
        // again.
        filterFlags.remove(query)
    }

    override fun onCursorClosed(closedCursor: CursorListBase?) {
        LOGGER.debug("onNextChunk()", null)
        if (!mbIsExited && listAdapter != null && adapter != null && closedCursor != null
                && isAttachedToActivity()) {
            if (selectedPosition >= 0) {
                // Clamps a selection past the end to the last row: count 5 with selectedPosition 7
                // selects 4. A count of 0 passes -1.
                if (selectedPosition >= adapter?.count ?: 0) {
                    setSelectedItem(adapter?.count?.minus(1) ?: 0, selectedGuid)
                }
            }

            // A header is added whenever either value is positive, e.g. firstVisibleIndex 0 with
            // pendingCount 2.
            if (firstVisibleIndex + pendingCount > 0) {
                adapter?.insertHeader()
            }

            // Posted through the main-looper handler, so it is handled on the UI thread whatever
            // thread closed the cursor.
            uiHandler.obtainMessage(MSG_FORCE_REFRESH).run {
                arg1 = 1
                uiHandler.sendMessage(this)
            }
        }
    }

    protected fun createHomeShortcuts() {
        CreateHomeShortcutsAsyncTask(
            this,
            account,
            getValueList(),
            appContext,
            isLinked
        ).executeMultiNoteTask()
    }

    final override fun onRefreshRequested() {
        scheduleRefresh(0, 0L, false)
    }

    /** The account's notes changed (or none are loaded yet): the list is read anew. */
    override fun onAccountUpdated() {
        scheduleRefresh(0, 0L, false)
    }

    fun createListAdapter(showHeader: Boolean): NoteCursorList {
        return createEntityHelper(showHeader, false)
    }

    fun updateActionModeTitle() {
        listAdapter!!.setCheckedNames(idToLabel.values)
        listAdapter!!.setSelectedNames(selectedNotes.values)
        getItemCount()
        // The selectedNotes count wins over idToLabel for the title, and when both are empty the
        // action mode ends.
        if (selectedNotes.size > 0) {
            mActivity.setActionModeTitle(
                getString(R.string.selected_n, selectedNotes.size)
            )
            if (batchMenuItemPrimary != null) {
                // The primary batch item is shown only for exactly one selected note.
                if (selectedNotes.size == 1) {
                    batchMenuItemPrimary!!.isVisible = true
                } else {
                    batchMenuItemPrimary!!.isVisible = false
                }
            }
            if (moveMenuItem != null) {
                val selectedNoteCount: Int = if (selectedNotes != null) selectedNotes.size else 0
                // The "N" placeholder in the plural string is replaced by the selected count, e.g.
                // "3".
                val moveMenuItemName = plurals!!.format(
                    R.string.plural_move_notes_title, "N", selectedNoteCount.toString()
                )
                moveMenuItem!!.title = moveMenuItemName
            }
            val selectedNotesTextCollection = selectedNotes.values
            refreshAddOrRemoveNoteShortcutsMenuItems(selectedNotesTextCollection)
        } else {
            if (idToLabel.size > 0) {
                mActivity.setActionModeTitle(
                    getString(R.string.selected_n, idToLabel.size)
                )
            } else {
                endMultiSelectNoteActionMode(true)
            }
        }
    }

    public override fun lookupItem(id: String?): Boolean? {
        // Null for any id never stored.
        return filterFlags[id]
    }
    protected var isNotebookDirty = false
    protected var mSubtitle: String? = null

    fun createEntityHelper(chunkMode: Boolean, remindersOnly: Boolean): NoteCursorList {

        LOG.debug("createEntityHelper()::mIsLinked=" + isLinked + "::mPosition=" + listPosition + "::chunkMode=" + chunkMode, null)
        if (FEATURE_ENABLED) LOG.debug("createEntityHelper(): " + if (remindersOnly) "reminders only" else "both cursors", null)
        if (noteFilter == null) {
            noteFilter = NoteFilter(getAccount())
        }
        if (isNotebookFilterActive()) {
            val savedGuid = getNotebookGuid()
            // The lock is released in finally even if getUpdatedGuid throws. An IOException from
            // unlock is only logged, so it does not hide the result.
            try {
                UpdateGuidManager.getInstance().lock(savedGuid)
                noteFilter!!.setGuid(com.evernote.client.EvernoteService.getUpdatedGuid(getAccount(), savedGuid, 0))
            } finally {
                try {
                    UpdateGuidManager.getInstance().unlock(savedGuid)
                } catch (ioe: IOException) {
                    LOG.warn("trying to unlock something not locked", null)
                }
            }
        }
        // In chunk mode the load limit is the note index at the current list position, but never
        // below 1000: position 250 gives 1000, position 1500 gives 1500. Outside chunk mode it
        // stays 0.
        var scrollLimit = 0
        if (chunkMode) {
            scrollLimit = toListItemPosition(listPosition)
            if (scrollLimit <= 1000) {
                scrollLimit = 1000
            }
        }
        val listEntities = ArrayList<NoteCursorList>()
        val footerEntities = ArrayList<NoteCursorList>()
        if (!isTagListActive()) {
            var rDate: NoteFilter? = null
            var rNoDate: NoteFilter? = null
            var rNotebook: NoteFilter? = null
            var tDate: NoteFilter? = null
            var tNoDate: NoteFilter? = null
            var tNotebook: NoteFilter? = null
            try {
                rDate = noteFilter!!.clone()
                rNoDate = noteFilter!!.clone()
                rNotebook = noteFilter!!.clone()
                tDate = noteFilter!!.clone()
                tNoDate = noteFilter!!.clone()
                tNotebook = noteFilter!!.clone()
                val now = Date()
                // future stays 0 when upcoming reminders are shown. Otherwise it is today at
                // 23:59:59 in local time. MILLISECOND is not reset, so it keeps the current
                // millisecond.
                var future: Long = 0
                if (!listHeader!!.showUpcoming) {
                    val tomorrowRequirement = Calendar.getInstance()
                    tomorrowRequirement.set(Calendar.HOUR_OF_DAY, 23)
                    tomorrowRequirement.set(Calendar.MINUTE, 59)
                    tomorrowRequirement.set(Calendar.SECOND, 59)
                    future = tomorrowRequirement.timeInMillis
                }
                rDate.setTaskDueRange(0, future, now, listHeader!!.showCompleted)
                rNoDate.setNoDueDate(now, listHeader!!.showCompleted)
                rNotebook.setTaskAvailability(now, future, listHeader!!.showCompleted)
                // The t* filters always pass 0 and true. They are built only for the footer lists,
                // which set pendingCount.
                tDate.setTaskDueRange(0, 0, now, true)
                tNoDate.setNoDueDate(now, true)
                tNotebook.setTaskAvailability(now, 0, true)
                // The subscription filter goes on all six clones, so reminder lists and footer
                // counts use the same rows.
                if (noteFilter!!.type == 7) {
                    rDate.addSubscriptionFilter()
                    rNoDate.addSubscriptionFilter()
                    rNotebook.addSubscriptionFilter()
                    tDate.addSubscriptionFilter()
                    tNoDate.addSubscriptionFilter()
                    tNotebook.addSubscriptionFilter()
                }
            } catch (e: CloneNotSupportedException) {
                LOG.error("createEntityHelper()", e)
            }

            if (isLinked) {
                if (listHeader!!.sort == SortCriteria.BY_REMINDER_DATE_SECTIONS) {
                    listEntities.add(TagCursorAdapter(getAccount(), 0, SortCriteria.BY_TASK_DUE_DATE_19, rDate))
                    listEntities.add(TagCursorAdapter(getAccount(), 0, SortCriteria.BY_TASK_DATE_19, rNoDate))
                    // Footer lists are skipped only when both completed and upcoming are on.
                    // pendingCount then stays 0.
                    if (!listHeader!!.showCompleted || !listHeader!!.showUpcoming) {
                        footerEntities.add(TagCursorAdapter(getAccount(), 0, SortCriteria.BY_TASK_DUE_DATE_19, tDate))
                        footerEntities.add(TagCursorAdapter(getAccount(), 0, SortCriteria.BY_TASK_DATE_19, tNoDate))
                    }
                } else {
                    listEntities.add(TagCursorAdapter(getAccount(), 0, SortCriteria.BY_REMINDER_NOTEBOOK, rNotebook))
                    if (!listHeader!!.showCompleted || !listHeader!!.showUpcoming) {
                        footerEntities.add(TagCursorAdapter(getAccount(), 0, SortCriteria.BY_REMINDER_NOTEBOOK, tNotebook))
                    }
                }
            } else {
                if (listHeader!!.sort == SortCriteria.BY_REMINDER_DATE_SECTIONS) {
                    listEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_TASK_DUE_DATE_19, rDate))
                    listEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_TASK_DATE_19, rNoDate))
                    if (!listHeader!!.showCompleted || !listHeader!!.showUpcoming) {
                        footerEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_TASK_DUE_DATE_19, tDate))
                        footerEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_TASK_DATE_19, tNoDate))
                    }
                } else {
                    listEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_REMINDER_NOTEBOOK, rNotebook))
                    if (!listHeader!!.showCompleted || !listHeader!!.showUpcoming) {
                        footerEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_REMINDER_NOTEBOOK, tNotebook))
                    }
                }
            }
        }
        if (!remindersOnly) {
            if (isLinked) {
                // Only the notes list gets the chunk flag. The reminder lists are always built
                // with 0.
                listEntities.add(TagCursorAdapter(getAccount(), if (chunkMode) 1 else 0, sortOrder, noteFilter))
            } else {
                listEntities.add(NoteCursorList(getAccount(), if (chunkMode) 1 else 0, sortOrder, noteFilter))
            }
        }
        // The last index points at the notes list when remindersOnly is false. When it is true, it
        // points at the last reminder list.
        val entityHelper = if (isLinked)
            TagCursorAdapter(getAccount(), listEntities, listEntities.size - 1)
        else
            NoteCursorList(getAccount(), listEntities, listEntities.size - 1)
        // If the load fails, the helper is returned with no listener and no header, and
        // needsRefresh keeps its value, so the next build retries the metadata refresh.
        if (!entityHelper.allSatisfyFilter(scrollLimit)) {
            LOG.error("createEntityHelper()::Some problem in DB creation", null)
            return entityHelper
        }
        // A reminders-only build returns before the metadata refresh, the header and the listener
        // setup.
        if (remindersOnly) {
            return entityHelper
        }
        // needsRefresh is cleared further down, so the notebook metadata and the message card are
        // handled once per refresh, not once per rebuild.
        if (needsRefresh) {
            // get notebook info from DB
            if (isNotebookFilterActive()) {
                val guid = getNotebookGuid()
                if (!TextUtils.isEmpty(guid)) {
                    if (isLinked) {
                        val linkedNotebook = getAccount().getNotebookHelper().getNotebookDetail(guid)
                        if (linkedNotebook != null) {
                            imageContext = linkedNotebook.permissions
                            mFilterMode = linkedNotebook.subscriptionSettings
                            isNotebookDirty = linkedNotebook.dirty
                            currentFilterKey = linkedNotebook.shareName
                            headerCount2 = linkedNotebook.linkedUpdateCount
                            notebookGuid = linkedNotebook.guid
                            mTagGuid = linkedNotebook.notebookGuid
                            mSubtitle = fetchStringBlocking(getAccount(), notebookGuid)
                            updateSkittleVisibility()
                        }
                    } else {
                        val notebookInfo = getAccount().getNotebookHelper().getNotebookNameInfo(guid)
                        if (notebookInfo != null) {
                            isNotebookDirty = notebookInfo.dirty
                            headerCount2 = notebookInfo.rowId
                            currentFilterKey = notebookInfo.name
                            notebookGuid2 = notebookInfo.guid
                            getAccount().session.refresh()
                            mSubtitle = fetchStringBlocking(getAccount(), notebookGuid2)
                        }
                    }
                    mActivity.invalidateOptionsMenu()
                }
            } else if (isMultiSelectMode()) {
                val currentAccount = Global2.accountManager().getAccount()
                val resId = if (currentAccount.isBusinessAccount()) R.string.business_trash else R.string.trash
                currentFilterKey = mActivity.getString(resId)
            }
            if (linkedNotebookGuid != null) {
                val linkedNotebook = getAccount().getNotebookHelper().getNotebookDetail(linkedNotebookGuid!!)
                if (linkedNotebook != null) {
                    coSpacePermissions = linkedNotebook.permissions
                }
                val syncMode = linkedNotebook?.syncMode
                // A missing linked notebook, a NEVER or NONE sync mode, or a failed permission
                // check clears coSpacePermissions. The prompt is posted to uiHandler, so it runs
                // on the main looper.
                if (linkedNotebook == null || syncMode === SharePrivilege.NEVER || syncMode === SharePrivilege.NONE || !canWriteNotes(coSpacePermissions)) {
                    coSpacePermissions = null
                    uiHandler.post { promptDefaultBusinessNotebook(false) }
                }
            }
            // linkedGuid falls back to the default notebook's name only when it is empty and no
            // usable filter key or linked permission is present.
            if (TextUtils.isEmpty(linkedGuid) && (TextUtils.isEmpty(currentFilterKey) || isLinked && !canWriteNotes(imageContext))) {
                val defaultNotebookGuid = getAccount().session.getDefaultNotebookGuid()
                if (!TextUtils.isEmpty(defaultNotebookGuid)) {
                    val notebook = getAccount().getNotebookHelper().getNotebookNameInfo(defaultNotebookGuid)
                    if (notebook != null) {
                        linkedGuid = notebook.name
                    }
                }
            }
        }
        autoSelectFirst = true
        entityHelper.findFirstNoGuidTitle()
        firstVisibleIndex = entityHelper.countCachedNotes()
        if (autoSelectFirst)
            entityHelper.extractFilteredChildren()
        entityHelper.regroup()
        entityHelper.setListener(this)
        pendingCount = 0
        if (footerEntities.size > 0) {
            val footerList = NoteCursorList(getAccount(), footerEntities, 0)
            if (footerList.allSatisfyFilter(0)) {
                // The footer lists count every reminder, so subtracting the visible reminder count
                // leaves the hidden ones. For example, 12 in the footer and 5 visible gives
                // pendingCount 7.
                pendingCount = footerList.countCachedNotes() - firstVisibleIndex
            }
        }
        // The inline header is added when there is at least one visible or one hidden reminder.
        // refreshScrollHeader uses the same sum to hide the floating header over section 0.
        if (firstVisibleIndex + pendingCount > 0) {
            entityHelper.insertHeader()
        }
        if (needsRefresh) {
            val imageContext = imageContext
            var hideCover = true
            if (mActivity != null) {
                if (isLinked && isNotebookFilterActive()
                    && !getAccount().session.isMessageCardDismissed(notebookGuid)) {
                    // The message card appears only for an undismissed linked-notebook filter with
                    // at least one visible reminder, level NONE and restrictions that allow in-app
                    // notification. Otherwise the cover is hidden.
                    if (firstVisibleIndex > 0 // needs more than 0 notes.
                        && mFilterMode === NotificationLevel.NONE
                            && imageContext != null
                        && !imageContext.isNoSetReminderNotifyInApp) {
                        uiHandler.post { showMessageCard() }
                        hideCover = false
                    }
                }
            }

            if (hideCover)
                // The runnable can run after the fragment detaches, so attachment is checked again
                // when it runs.
                uiHandler.post { if (isAttachedToActivity) hideNotebookCover() }

            needsRefresh = false
        }

        // More chunks are handed to uiHandler as MSG_FETCH_NEXT after 100 ms, with the helper
        // attached. Thumbnail loading is switched off only once nothing is left to load.
        if (entityHelper.hasMoreChunksAny()) {
            val msg = uiHandler.obtainMessage(NoteListHandler.MSG_FETCH_NEXT)
            msg.obj = entityHelper
            uiHandler.sendMessageDelayed(msg, 100)
        } else {
            if (mActivity != null) {
                getAccount().info().setLoading(false)
            }
        }
        if (isNotebookFilterActive()) {
            val guid = getNotebookGuid()
            // The notebook order timestamp is written only while adapter is null. It is read back
            // into lastSelectedId for both linked and local notebooks.
            if (adapter == null)
                getAccount().getNotebookHelper().setNotebookOrder(guid, isLinked, System.currentTimeMillis())
            if (isLinked) {
                hasNotebook = true
                if (isBusiness) {
                    canShareNotebook = getAccount().getNotebookHelper().isPublishedToBusiness(guid)
                }
                notebookOffline = getAccount().getNotebookHelper().isNotebookOffline(guid, true)
            } else {
                hasNotebook = getAccount().getNotebookHelper().getNotebookSharedStatus(guid) == 4 || getAccount().getNotebookHelper().getNotebookSharedStatus(guid) == 3
                notebookOffline = getAccount().getNotebookHelper().isNotebookOffline(guid, false)
            }
            lastSelectedId = getAccount().getNotebookHelper().getNotebookOrder(guid, isLinked)
        }
        return entityHelper
    }

    protected fun addShortcutsToNotes() {
        val thumbnailHelper = getAccount().thumbnailHelper
        val thumbURIs = thumbnailHelper.getShortcuts() ?: emptyMap()
        // we don't have an activity - return
        if (mActivity == null) {
            LOG.error("createShortcutsToNotes - mActivity is null; aborting", null)
            return
        }

        // we don't have notes selected - return
        if (selectedNotes.isEmpty()) {
            LOG.error("createShortcutsToNotes - mNoteMultiSelectMap is empty; aborting", null)
            return
        }
        Tracker2.trackEvent("note", "note_action", "add_shortcut", 0L)

        LOG.debug("createShortcutsToNotes - current count = " + thumbURIs.size + "; trying to add = " + selectedNotes.size, null)

        val currentSize = thumbURIs.size

        // Shortcuts are capped at 250 in total, counting existing ones. For example, 240 existing
        // plus 15 selected is 255, which shows dialog 2108 and creates none.
        if (currentSize + selectedNotes.size > 250) {
            Tracker2.trackEvent("internal_android_option", "NoteListFragment", "tooManyShortcuts", 0L)

            // alert the user
                betterShowDialog(2108)

        } else {
            var forceNotebook: String? = null
            // we want to grab one notebook that applies
            if (isLinked) {
                // HashMap iteration order is unspecified, so any selected entry may be used. Its
                // key is passed to the adapter as a list position.
                val selectedNotebook = selectedNotes.entries.iterator().next() as Map.Entry<Int, String>
                forceNotebook = adapter!!.getNotebookGuidAt(selectedNotebook.key)
            }
            CreateShortcutsAsyncTask(this@NoteListFragment, getAccount(), getValueList(), appContext, forceNotebook).executeMultiNoteTask()
        }
    }

    protected fun refreshScrollHeader() {
        try {
            val notePosition = toListItemPosition(listPosition)
            // -1 means the position maps to no note. The index is reset so the next valid section
            // shows the header again.
            if (notePosition == -1) {
                mCurrentSectionIndex = -1
                setFloatingHeaderVisibility(View.GONE)
                return
            }
            val newSectionIndex = listAdapter!!.getSectionIndex(notePosition)
            // Section 0 is already covered by the inline reminder header, so the floating copy is
            // hidden.
            if (newSectionIndex == 0 && firstVisibleIndex + pendingCount > 0) {
                mCurrentSectionIndex = 0
                setFloatingHeaderVisibility(View.GONE)
                return
            }

            val section = listAdapter!!.getSection(newSectionIndex)

            if (section != null) {
                // In by-notebook reminder sorting inside a notebook filter, reminder sections get
                // no floating header. The index is still updated.
                if (section.isReminderSection
                    && isNotebookFilterActive()
                    && listHeader!!.sort == SortCriteria.BY_REMINDER_NOTEBOOK) {
                    mCurrentSectionIndex = newSectionIndex // update section index
                    setFloatingHeaderVisibility(View.GONE)
                    return
                }
            }

            // The text is rewritten only when the section changes. An unchanged index leaves
            // visibility as it was.
            if (mCurrentSectionIndex != newSectionIndex && newSectionIndex != -1) {
                setFloatingHeaderVisibility(View.VISIBLE)
                val title = section!!.title
                countText!!.text = if (title != null) title.toUpperCase() else ""
                mCurrentSectionIndex = newSectionIndex
            } else if (newSectionIndex == -1) {
                setFloatingHeaderVisibility(View.GONE)
            }
        } catch (e: Exception) {
            LOG.error("refreshScrollHeader(): ", e)
        }

    }

    override fun setMaskVisibility(visible: Boolean) {

        val window = mActivity.window ?: return
        val contentContainer = window.decorView as ViewGroup?

        contentContainer ?: return

        var mask: View? = contentContainer.findViewById<View>(R.id.mask)
        // The mask is created once, tagged R.id.mask and added to the decor view. Later calls find
        // it by id and only toggle visibility.
        if (mask == null) {

            mask = View(mActivity)
            mask.id = R.id.mask

            ViewUtils.setBackgroundDrawable(mask, mActivity.resources.getDrawable(R.drawable.fd_default_bg))

            contentContainer.addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        }
        mask.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @Deprecated("")
    override fun shouldToolbarCastShadow(): Boolean {
        // While a banner placement is showing, no shadow is cast. A parent EvernoteFragment
        // otherwise decides.
        if (CommEngineManager.getInstance().isShowingPlacement(Placement.BANNER)) {
            return false
        }
        val fragment = parentFragment
        if (fragment is EvernoteFragment) {
            return fragment.shouldToolbarCastShadow()
        }
        val header = headerView
        // A shadow is cast when there is no visible header, when the empty container is hidden, or
        // once the list is scrolled past the top.
        return header == null || header.visibility == View.GONE || emptyContainer!!.visibility == View.GONE || listPosition > 0
    }

    @Keep
    @RxBusSubscribe
    fun switchAccount(bean: MainRxBean) {
        // Code 2 reloads the home fragment and scrolls the list back to the top. Other codes are
        // ignored.
        if (bean.code == 2) {
            val activity = mActivity;
            if (activity is MainActivity) {
                activity.refreshHomeTab()
                listView!!.setSelection(0)
            }
        }
    }

    /**
     * Dismisses the action mode, re-enables pull-to-refresh and restores the list state.
     */
    protected fun resetSelection() {
        mActivity.dismissActionMode()
        val swipe = swipeRefreshLayout
        if (swipe != null) {
            swipe.isEnabled = true
        }
        refreshSkittleVisibility(View.VISIBLE)
        setActionModeStyle(false, false)
    }

    fun refreshNotes() {
        endMultiSelectNoteActionMode(true)
    }

    /**
     * Both callbacks return early once the fragment is detached. A throw while creating or
     * starting the task hides progress and shows the failure toast.
     */
    protected fun removeReminder(guid: String?, linkedGuid: String?, notify: Boolean, messageId: Int) {
        try {
            setForceProgress(true)
            ReminderAsyncTask(Evernote.getAppContext(), getAccount(), guid, linkedGuid, object : AsyncTaskListener<Any> {
                override fun onStarted() {
                    if (!isAttachedToActivity)
                        return
                    setForceProgress(false)
                    ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                }
                override fun onCompleted(exception: Exception?, response: Any?) {
                    if (!isAttachedToActivity)
                        return
                    setForceProgress(false)
                    if (exception != null) {
                        ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                        LOG.error("reminder: could not be removed", exception)
                    } else {
                        LOG.debug("reminder removed", null)
                        ToastUtils.showResourceAtGravity(messageId, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                        ReminderUtil.touchReminderService()
                    }
                }
            }).removeReminder(true, true, notify)
        } catch (e: Exception) {
            setForceProgress(false)
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
            LOG.error("reminder could not be removed:", e)
        }

    }

    override fun onRefreshDismissed() {
        if (isNotebookFilterActive()) {
            // The refresh spinner settles at the header height plus half the visible list height.
            swipeRefreshLayout!!.setProgressViewEndTarget(true, headerView!!.height + getVisibleListHeight() / 2)
        }
    }

    protected open fun endMultiSelectNoteActionMode(isAdapterRefreshed: Boolean) {
        // Off the main thread with a refreshed adapter, a second call is posted to the main
        // thread. That call passes false, so it never posts again.
        if (isAdapterRefreshed && !NetworkUtils.isOnMainThread()) {
            uiHandler.post(object : Runnable {
                override fun run() {
                    endMultiSelectNoteActionMode(false)
                }
            })
        }
        // With nothing selected and no action mode, the call is a no-op, so repeated calls are
        // harmless.
        if (selectedNotes.isEmpty() && !isActionModeActive()) {
            return
        }
        LOG.debug("endMultiSelectNoteActionMode - called", null)
        selectedNotes.clear()
        batchMenuItemPrimary = null
        moveMenuItem = null
        val noteListAdapter = listAdapter
        if (noteListAdapter != null) {
            noteListAdapter.setSelectionMode(false)
            // selectedNotes was just cleared, so this hands the adapter an empty collection and
            // unchecks every row.
            noteListAdapter.setSelectedNames(selectedNotes.values)
            getItemCount()
            val activity = getContext()
            if (activity is MainActivity) {
                Objects.requireNonNull(activity.getHomeFragment())
            }
        }
        resetSelection()
        if (getHostActivity() is MainActivity) {
            (getHostActivity() as MainActivity).clearMainTabMenu()
        }
    }

    protected fun executeRemoveShortcuts() {
        RemoveShortcutsAsyncTask(this, getAccount(), getValueList(), appContext, isLinked, notebookGuid).executeMultiNoteTask()
    }

    fun handleReminderDateChange(view: View?, position: Int) {
        LOG.debug("handleReminderDateChange()::position=$position", null)

        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
        val date = adapter!!.getLong(position, 20)
        intent.putExtra("EXTRA_DATE", date)
        reminderNoteGuid = adapter!!.getString(position, 0)
        // The notebook guid is reset so a value from an earlier linked list is not reused. Only
        // linked lists set one.
        reminderNotebookGuid = null
        if (isLinked) {
            reminderNotebookGuid = adapter!!.getNotebookGuid(position)
        }

        val action: String
        // A stored reminder date of 0 is tracked as set_date. Any other value is tracked as
        // change_date.
        if (date == 0L) {
            action = "set_date"
        } else {
            action = "change_date"
        }

        Tracker2.trackEvent("reminder", "reminder_action", action, 0L)
        mActivity.handleFragmentAction(this, intent, 4, null)
    }

    /** Set by the tablet's stand-alone note list activity; nothing else reads it yet. */
    @JvmField var standaloneMode: Boolean = false

    /** When true the skittle tutorial stops before its reminder step. */
    @JvmField var skipReminderStep: Boolean = false

    fun setStandaloneMode(standalone: Boolean) {
        standaloneMode = standalone
    }

    /** The note list keeps the default fragment transitions. */
    open fun suppressesTransitions(): Boolean = false

    /** Drops the tablet highlight of the note shown in the other pane. */
    fun clearSelection() {
        selectedPosition = -1
        selectedGuid = null
        listAdapter?.let { noteListAdapter ->
            noteListAdapter.setSelectedItem(null)
            getItemCount()
        }
    }

    /** Back from a full-screen note: highlights the note that was open again. */
    fun restoreFromFullScreen() {
        showSelection = true
        setSelectedItem(selectedPosition, selectedGuid)
    }

    protected fun clearMultiSelection() {
        idToLabel.clear()
        listAdapter?.let { noteListAdapter ->
            noteListAdapter.setCheckedNames(idToLabel.values)
            getItemCount()
        }
        resetSelection()
    }

    protected fun moveNoteToReminder(
        noteGuid: String,
        newPredecessorGuid: String?,
        direction: ReminderAsyncTask.MoveDirection,
        oldIndex: Long,
        newParentGuid: String?,
        newIndex: Long) {
        // Each move raises the pending count. The progress indicator is cleared only when the
        // count returns to zero, so overlapping moves keep it shown until the last one finishes.
        setForceProgress(true)
        pendingOperationCount++
        executor.submit(object : Runnable {
            override fun run() {
                if (FEATURE_ENABLED) {
                    LOG.debug("moving note $noteGuid from $oldIndex to $newIndex", null)
                }
                // The note stays locked against editing while its reminder is moved.
                try {
                    // The unlock in the finally block runs whether or not the move throws. An
                    // IOException from unlocking is logged rather than rethrown, so it cannot mask
                    // the move's own outcome.
                    DraftLockManager.getInstance().lockEditing(noteGuid)
                    ReminderAsyncTask.moveReminder(Evernote.getAppContext(),
                        getAccount(),
                        noteGuid,
                        newPredecessorGuid,
                        direction, false, false, oldIndex, newParentGuid, newIndex)
                    ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext())
                } finally {
                    try {
                        DraftLockManager.getInstance().unlockEditing(noteGuid)
                    } catch (e: IOException) {
                        LOG.error("note $noteGuid should have been locked, but actually wasn't...", e)
                    }

                }
                uiHandler.post(object : Runnable {
                    override fun run() {
                        // The decrement runs on the main looper through uiHandler. Every
                        // completion therefore updates pendingOperationCount on that one thread.
                        pendingOperationCount--
                        if (pendingOperationCount == 0) {
                            // The callback can arrive after the fragment has left its activity. In
                            // that case progress is not touched.
                            if (isAttachedToActivity()) {
                                setForceProgress(false)
                            }
                        }
                    }
                })
            }
        })
    }

    /** The list hears the sync broadcasts that its configureSyncFilter names (tag renamed or deleted, ...). */
    override fun configureSyncFilterIntentFilter(syncIntentFilter: IntentFilter?) {
        syncIntentFilter?.let { configureSyncFilter(it) }
    }

    override fun configureSyncFilter(intentFilter: IntentFilter) {
        intentFilter.addAction("com.obnevio.action.THUMBNAIL_DONE")
        intentFilter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        intentFilter.addAction("com.obnevio.action.CHUNK_DONE")
        intentFilter.addAction("com.obnevio.action.CONTENT_DONE")
        intentFilter.addAction("com.obnevio.action.ACTION_SNIPPET_UPDATED")
        intentFilter.addAction("com.obnevio.action.LOGOUT_DONE.V2")
        intentFilter.addAction("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_UPDATED")
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_UPLOADED")
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED")
        intentFilter.addAction("com.obnevio.action.SHORTCUTS_UPDATED")
        intentFilter.addAction("com.obnevio.action.SUBSCRIPTIONS_UPDATED")
        intentFilter.addAction("com.obnevio.action.SEARCH_RESULT_RECEIVED")
        intentFilter.addAction("com.obnevio.action.ACTION_EMPTY_TRASH")
        intentFilter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED")
        intentFilter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        intentFilter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        intentFilter.addAction("com.obnevio.action.ACTION_TAG_RENAME_DONE")
        intentFilter.addAction("com.obnevio.action.TAG_DELETED")
        // The base sync actions are added after the list-specific actions above, so the filter
        // matches both sets.
        addSyncActions(intentFilter)
    }

    val isMessageThreadList2: Boolean
        get() = true

    val isNoteView: Boolean
        get() = true

    override fun getDefaultTitle(): String {
        return "NoteListFragment"
    }

    fun onStateChanged(enabled: Boolean) {
    }

    protected fun updateSearchMenuState(totalSize: Int, pinnedSize: Int, inboxSize: Int) {
        // A failure while looking up or toggling the search item is printed and swallowed, so the
        // shadow and header updates below still run.
        try {
            val item: MenuItem? = this.toolbar!!.menu.findItem(R.id.search)
            if (item != null && getHostActivity() is MainActivity) {
                // The search item is shown only when there is at least one note and the host is
                // MainActivity.
                if (totalSize > 0) {
                    canUpdate = false
                    if (!item.isVisible) {
                        item.isVisible = true
                    }
                } else {
                    if (item.isVisible) {
                        canUpdate = true
                        item.isVisible = false
                        canUpdate = true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The shadow is refreshed when the count leaves zero (0 then 5) or drops to zero from a
        // nonzero value (5 then 0).
        if (listPosition == 0 && totalSize > listPosition) {
            ToolbarUtils.refreshToolbarShadow(mActivity, this)
        } else if (listPosition != 0 && totalSize == 0) {
            ToolbarUtils.refreshToolbarShadow(mActivity, this)
        }
        // If the count equals the last one seen and a section is already chosen, the header is
        // left as is. For example, two calls in a row with 12 notes refresh it only once.
        if (listPosition == totalSize && mCurrentSectionIndex != -1) {
            return
        }
        if (!hasNotes) {
            return
        }
        val currentAdapter = adapter
        // A missing or closed adapter sets listPosition to -1. A later call with any count of zero
        // or more then fails the equality check above and refreshes the header again.
        if (currentAdapter == null || currentAdapter.isClosed) {
            mCurrentSectionIndex = -1
            listPosition = -1
            return
        }
        // The new count is stored before the header refresh, so the next call with the same count
        // stops at the check above.
        listPosition = totalSize
        refreshScrollHeader()
    }

    protected inner class SkittlePromptHandler(private val skittlePrompt: Tutorial.StepAction) :
        MaterialTapTargetPrompt.OnHidePromptListener {
        private var promptWasClicked: Boolean = false
        private var promptTouched: Boolean = false
        private var promptCompleted: Boolean = false

        fun getTarget(): View? {
            return if (mActivity == null) {
                Companion.LOG.error("mActivity is null", null)
                null
            } else {
                val clickTarget: View? = (mActivity as EvernoteFragmentActivity).findViewById(R.id.skittle_0)
                if (clickTarget == null) {
                    Companion.LOG.error("Click skittle target is null", null)
                    null
                } else {
                    val clickTargetIcon: View? = clickTarget.findViewById(R.id.msl_icon)
                    if (clickTargetIcon == null) {
                        Companion.LOG.error("Click skittle target is null", null)
                        null
                    } else {
                        val targetLocation: IntArray = ViewUtils.getLocationOnScreen(clickTargetIcon)
                        // A zero screen coordinate is only logged. The icon is still returned as
                        // the target.
                        if (targetLocation.get(0) == 0 || targetLocation.get(1) == 0) {
                            Companion.LOG.warn("Click skittle target location is 0", null)
                        }
                        clickTargetIcon
                    }
                }
            }

        }

        override fun onHidePromptComplete() {
            // A prompt completes at most once. Later calls are logged and ignored.
            if (promptCompleted) {
                Companion.LOG.error("Prompt already complete", null)
                return
            }

            promptCompleted = true
            // activePopup is cleared only if it still points at this handler, so a newer prompt is
            // not dropped.
            if (this@NoteListFragment.activePopup == this) {
                this@NoteListFragment.activePopup = null
            }

            // A prompt that was never touched ends without being marked complete or failed, and
            // its help state is kept.
            if (!promptTouched) {
                return
            }

            listLoaded = false
            // A click expands the skittles and marks the step complete. Any other touch marks it
            // failed.
            if (this.promptWasClicked) {
                skittlesController!!.setExpanded(true)
                if (this.skittlePrompt.getStepId() == Tutorial.TutorialStep.SKITTLE_CLICK_PLUS) {
                    Tracker2.trackAction("nau", "FLE", "fab_tap", null)
                }

                this.skittlePrompt.markComplete()
            } else {
                this.skittlePrompt.markFailed()
                val footer = cardFooter
            }

            this@NoteListFragment.helpStates.remove(this.skittlePrompt.getStepId())
            this@NoteListFragment.activePrompt = null
        }

        override fun onHidePrompt(event: MotionEvent?, wasClicked: Boolean) {
            this.promptWasClicked = wasClicked
            this.promptTouched = true
        }
    }

    override fun getOptionFlags(): Int {
        return viewOptions
    }

    /**
     * Sums the direct children of every layout in frameLayouts. It throws if frameLayouts has not
     * been assigned yet.
     */
    protected fun countChildViews(): Int {
        var numViewsChanged: Int = 0
        for (frameLayout in this.frameLayouts!!) {
            numViewsChanged += frameLayout.childCount
        }

        return numViewsChanged
    }

    protected fun toggleNoteSelection(position: Int, leid: Int) {
        // Selection does not change while the filter is in a reminder state.
        if (noteFilter != null && this.isReminderState(noteFilter!!.getType())) {
            return
        }
        // The note id is toggled: a second tap on the same id removes it.
        if (this.idToLabel.containsKey(leid)) {
            this.idToLabel.remove(leid)
        } else {
            this.idToLabel[leid] = this.adapter!!.getString(leid, 0)
        }

        // When the last note is deselected, the action mode is dismissed. Otherwise the title
        // shows the count, for example three ids produce the selected_n string with 3.
        if (this.idToLabel.isEmpty()) {
            mActivity.dismissActionMode()
        } else {
            val title: String = (mActivity as EvernoteFragmentActivity).getString(
                R.string.selected_n,
                this.idToLabel.size
            )
            (mActivity as EvernoteFragmentActivity).setActionModeTitle(title)
        }
        listAdapter!!.setCheckedNames(idToLabel.values)
        getItemCount()
    }

    private fun isDefaultFilterType(filterType: Int): Boolean {
        return filterType == 8 || filterType == 18 || filterType == 7 || filterType == 0
    }

    protected fun isReminderState(filterType: Int): Boolean {
        return filterType == 15 || filterType == 14
    }

    override fun getDialogId() = 2100

    override fun getFragmentName(): String? {
        return "NoteListFragment"
    }

    fun onDismissed() {
    }

    fun onVisibilityChanged(visible: Boolean) {
    }

    interface NoteIndexProvider {
        fun getIndex(noteList: NoteCursorList?, position: Int, value: String?): Int
    }
}
