package com.evernote.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.room.types.ItemType
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.Account
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.engine.oem.JalriDex
import com.evernote.help.ThrottledScheduler
import com.evernote.help.Tutorial
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.avatar.RecipientEntry
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.NoteListLoader
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.notebook.NotebookQuery
import com.evernote.ui.notebook.NotebookSubmitter
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.Global2
import com.evernote.util.ListTracker
import com.evernote.util.ShortcutUtil
import com.evernote.util.TabletDetector
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import display.DisplayMode
import io.reactivex.internal.observers.e_2
import logging.Logger2
import prompt.PromptController
import reactive.Observable2
import app.account.NotebookRestrictions
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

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
        fun findPosition(noteList: NoteCursorList, startPos: Int, selection: String): Int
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
    }
    
    protected var headerStub: ViewStub? = null
    protected var skittleHelper: SkittlesHost? = null
    private var accountReceiver: BroadcastReceiver? = null
    protected var headerContainer: ViewGroup? = null
    protected var lastUsn: Int = 0
    private var syncReceiver: BroadcastReceiver? = null
    protected var headerContent: ViewGroup? = null
    protected var noteFilter: NoteFilter? = null
    private var pendingRunnable: Runnable? = null
    protected var emptyStateStub: ViewStub? = null
    internal var plurals: PluralFormatter? = null
    protected var emptyStateView: ViewGroup? = null
    protected var emptyListShown: Boolean = false
    internal var gtmTest: OfflineNbIncentiveExperiment? = null
    protected var emptyStateInflated: Boolean = false
    protected var savedTitle: String? = null
    internal var gtmTest2: OfflineNbHeadlineExperiment? = null
    protected var emptyMessageView: TextView? = null
    internal var experimentHelper: FirebaseConfigCoordinator? = null
    protected var bannerStub: ViewStub? = null
    internal var accountChanged: Boolean = false
    protected var banner: EvernoteBanner? = null
    private var messageBadge: MessageNotificationBadge? = null
    protected var messageCard: MessageCard? = null
    protected var autoSync: Boolean = false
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
    protected var skittlesController: Skittle? = null
    private var headerSelectBar: HomeHeaderSelectBarView? = null
    protected var pendingListRefresh: Boolean = false
    protected var pendingIntent: Intent? = null
    private var currentFilter: String? = null
    protected var lastIntent: Intent? = null
    protected var adapter: NoteCursorList? = null
    protected var reminderCreationInProgress: Boolean = false
    protected var frameLayouts: MutableList<FrameLayout>? = null
    protected var acceptsIntents: Boolean = false
    protected var searchQuery: String? = null
    protected var notebookRestrictions: NotebookRestrictions? = null
    protected var remoteNotebookGuid: String? = null
    protected var originalNotebookGuid: String? = null
    protected var promptController: PromptController? = null
    protected var isBusinessNotebook: Boolean = false
    protected var skittlePromptHandler: SkittlePromptHandler? = null
    protected var isSelectionMode: Boolean = false
    protected var tutorialPrompt: SkittleTutorialPrompt? = null
    protected var filterEnabled: Boolean = false
    protected var readOnly: Boolean = false
    protected var canDeleteNotebook: Boolean = false
    protected var canShareNotebook: Boolean = false
    protected var hasNotes: Boolean = false
    protected var hasMoreNotes: Boolean = false
    protected var commEmbeddedView: CommEngineEmbeddedView? = null
    protected var allowDrag: Boolean = false
    protected var notebookName: String? = null
    protected var titleText: TextView? = null
    protected var notebookGuid: String? = null
    protected var titleIcon: ImageView? = null
    protected var mTagGuid: String? = null
    protected var subtitleText: TextView? = null
    protected var stackName: String? = null
    protected var countLabel: TextView? = null
    protected var coverTopMargin: Int = 0
    var mainLayout: ViewGroup? = null
    protected var showSelectionFlag: Boolean = false
    protected var listView: ListView? = null
    protected var firstVisibleIndex: Int = 0
    protected var remindersActionMode: Boolean = false
    protected var collapsingToolbar: CollapsingToolbarLayout? = null
    protected var viewOptions: ViewOptionsDialog.ViewOptions? = null
    protected var searchMenuItem: MenuItem? = null
    protected var toolbar: Toolbar? = null
    protected var sortMenuItem: MenuItem? = null
    private var toolbarTitle: TextView? = null
    protected var viewOptionsMenuItem: MenuItem? = null
    protected var toolbarContainer: ViewGroup? = null
    protected var shareMenuItem: MenuItem? = null
    protected var headerLayout: RelativeLayout? = null
    private var footerView: NoteListFooterView? = null
    protected var headerView: View? = null
    protected var dividerView: View? = null
    protected var headerTitle: TextView? = null
    protected var listLoader: NoteListLoader? = null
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
    protected var displayMode: DisplayMode = DisplayMode.NONE
    protected var positionLocked: Int = -1
    protected var dataChanged: Boolean = false
    protected var needsUpdate: Boolean = true
    protected var listAdapter: NoteListAdapter? = null
    protected var listTracker: ListTracker? = null
    protected val lock = Any()
    protected var rowLoader: RowLoader? = null
    protected var destroyed: Boolean = false
    protected var hasNotebook: Boolean = false
    protected var hasFooter: Boolean = false
    protected var isFreshman: Boolean = false
    protected var refreshPending: Boolean = false
    protected var selectionChanged: Boolean = false
    protected var listLoaded: Boolean = false
    protected var listShown: Boolean = false
    protected var emptyViewShown: Boolean = false
    protected var needsScroll: Boolean = false
    protected var autoSelectFirst: Boolean = true
    protected var refreshFlag: Boolean = true
    protected var pendingSelectCount: Int = 0
    protected var pendingCount: Int = 0
    protected var selectedPosition: Int = -1
    /**
     * Loaded under the key "NoteListFragment"; falls back to sorting by update date when nothing
     * is stored.
     */
    protected var sortOrder: NoteCursorList.SortCriteria =
            NoteCursorList.SortCriteria.load("NoteListFragment",
                                             NoteCursorList.SortCriteria.BY_DATE_UPDATED_91)
    protected var scrollPosition: Int = 0
    protected var scrollOffset: Int = 0
    protected var listSizeChanged: Boolean = false
    protected var canUpdateList: Boolean = true
    protected var lastPosition: Int = -1
    protected var pendingOps: Int = 0
    protected var checkedStates: MutableMap<String, Boolean> = HashMap()
    protected var selectedNotes: HashMap<Int, String> = HashMap()
    protected var idToLabel: HashMap<Int, String> = HashMap()
    
    /**
     * Bound to the main looper, so queued messages run on the UI thread whatever thread sends
     * them.
     */
    var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())
    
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
            if (mActivity != null && visibilityState != 0) {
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
                                + "; isActionModeStarted() = " + isActionModeActive()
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
                // Removing message 10 before resending it keeps a single pending message, so each
                // drop restarts the 10 s window after the sync is postponed.
                uiHandler.removeMessages(10)
                SyncService.postponeSync()
                uiHandler.sendEmptyMessageDelayed(10, 10000L)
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
                            incrementPendingOps(true)
                            pendingOps++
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
                            incrementPendingOps(true)
                            pendingOps++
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
            handleNewNoteClick3(mActivity, view, true, noteType)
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
                        swipeRefreshLayout.setProgressViewOffset(
                                true, headerHeight / 2, getPullRefreshOffset())
                        listSizeSet = true
                    }
                } else {
                    swipeRefreshLayout.setProgressViewEndTarget(true, getPullRefreshOffset())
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
                putScrollPosition(pendingIntent)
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
    private fun getDrawableForTheme(@DrawableRes defaultRes: Int, @DrawableRes alternateRes: Int): Drawable {
        return mActivity.resources.getDrawable(
                if (PreferenceRegistry.useAlternateIcons.value()) alternateRes else defaultRes)
    }
    
    private fun setHeaderLinked(linked: Boolean) {
        val view = headerSelectBar
        view?.setLinked(linked)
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
        params.originalNotebookGuid = original ?: fragmentIntent.getStringExtra("ORIGINAL_NOTEBOOK_GUID")
        return params
    }
    
    /**
     * Type 2 always means a notebook. Otherwise noteFilter must be set. Filter type 1 is a tag
     * only when there is a launch intent without TAG_LIST, type 5 is a stack, and everything else
     * gives null.
     */
    private fun getRoomItemType(type: Int): ItemType? {
        return if (type == 2) ItemType.NOTEBOOK
        else if (noteFilter!!.getFilterType() == 1 && getLaunchIntent() != null
                && !getLaunchIntent().hasExtra("TAG_LIST")) ItemType.TAG
        else if (noteFilter!!.getFilterType() == 5) ItemType.STACK
        else null
    }
    
    /**
     * The standard toolbar titles are always cleared, so only the custom title view shows text. A
     * null or empty title leaves the custom view and header bar unchanged.
     */
    internal fun updateScreenTitle(title: String?) {
        LOGGER.debug("%%%%%%% updateScreenTitle(): set Toolbar title to:" + title, null)
        screenTitle = ""
        actionToolbar.setTitle("")
        collapsingToolbar?.title = ""
        if (TextUtils.isEmpty(title)) {
            return
        }
        toolbarTitle?.text = title
        headerSelectBar?.setNoteBookName(title)
    }
    
    private fun lookupNotebookName(account: Account, guid: String?): String? {
        val source = account.notebooks().getName(guid, hasNotebook).orDefault(Observable2.emptyResult())
        val observer = e_2<Any?>()
        source.subscribe(observer)
        val result = observer.a()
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
}
