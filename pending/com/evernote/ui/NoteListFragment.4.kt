package com.evernote.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting
import com.evernote.PreferenceRegistry
import com.evernote.asynctask.MultiNoteAsyncTask.OperationMode
import com.evernote.asynctask.MultiNoteAsyncTask.TaskState
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment
import com.evernote.client.tracker.Tracker2
import com.evernote.help.ThrottledScheduler
import com.evernote.help.Tutorial
import com.evernote.help.TutorialCards
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.SkittlesController
import com.evernote.util.ActivityUtils
import com.evernote.util.Global2
import com.evernote.util.ShortcutUtil
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.main.activity.MainActivity
import com.obnevio.oldEverTask.R
import app.content.ContentClass
import logging.Logger2
import prompt.PromptListener
import app.account.NotebookRestrictions
import screen.ScreenUtil

// Excerpt: one slice of NoteListFragment, covering result handling for note tasks,
// the empty-state and toolbar logic, and list setup. Members declared in other
// slices that this excerpt uses:
//   private var scrollListener: AbsListView.OnScrollListener
//   private fun getToggleDrawable(iconRes: Int, altIconRes: Int): Drawable
//   private fun getVisibleListHeight(): Int
//   private fun updateSkittlesVisibility(show: Boolean, animate: Boolean)
//   private fun splitCommaList(text: String?): ArrayList<String>
//   private fun isSsoRequired(): Boolean
//   private fun updateTutorialState(enabled: Boolean)
//   private fun updateEmptyState()
//   private fun updateStatusIcon()
//   private fun showEmptyState(text: String?, drawable: Drawable?, titleResId: Int, message: String?)
//   fun showTaskResultBar(state: TaskState)
//   protected fun isMultiSelectMode(): Boolean
//   protected fun isNotebookFilterActive(): Boolean
//   protected fun updateActionModeOverlayPosition(visible: Boolean)
//   fun onAccountUpdated()
//   protected fun endMultiSelectNoteActionMode(flag: Boolean)
open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener, ShortcutUtil.ShortcutListener,
    MessageManager.CardHolder, Tutorial.TutorialHandler, SearchResultsView, ViewOptionsDialog.OptionsProvider,
    ProgressAsyncTask.ResultCallback, FreshmanChecker.FreshmanCallback {

    protected lateinit var emptyMessageView: TextView
    protected lateinit var emptyViewStub: ViewStub
    protected var emptyListImage: ImageView? = null
    protected var bottomContainer: ViewGroup? = null
    protected var cardFooter: ViewGroup? = null
    protected var floatingHeader: ViewGroup? = null
    private var headerSelectBar: HomeHeaderSelectBarView? = null
    protected var coverTopMargin = 0

    protected var listView: ListView? = null
    protected var listAdapter: NoteCursorListAdapter? = null
    protected var adapter: NoteCursorList? = null

    protected var indexCallback: RowLoader? = null

    protected var allowDrag = false
    protected var actionModeEnabled = false
    protected var remindersActionMode = false
    protected var noteFilter: NoteFilter? = null

    /**
     * Bound to the main looper, so messages run on the UI thread whatever thread posts them.
     */
    var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())
    internal var gtmTest2: OfflineNbHeadlineExperiment? = null

    protected var isEmpty: Boolean = false

    protected var currentFilter: String? = null

    private var pendingRunnable: Runnable? = null

    /**
     * Volatile because it may be read and written on different threads.
     */
    @Volatile
    protected var askedToSetDefaultBizNb: Boolean = false

    protected var disableDefaultBizNbPrompt = false

    protected var hasFooter: Boolean = false

    protected var actionModeActive: Boolean = false

    protected var helpCallback: ThrottledScheduler<Void>? = null

    @Volatile
    protected var linkedNotebookGuid: String? = null

    protected var isLinked: Boolean = false

    @Volatile
    protected var coSpacePermissions: NotebookRestrictions? = null

    protected var imageContext: NotebookRestrictions? = null

    internal var accountChanged: Boolean = false

    protected var hasMoreNotes: Boolean = false

    protected var activePrompt: PromptListener? = null

    protected var refreshPending = false
    protected var reminderCreationInProgress = false
    private var noteStoreUrl: String? = null

    protected var pendingIntent: Intent? = null

    private var canUpdate = true

    protected var menuItem: MenuItem? = null
    protected var moveMenuItem: MenuItem? = null

    /**
     * Registers the list for a context menu when true.
     */
    protected var contextMenuEnabled = true

    protected var actionModeOverlay: View? = null

    protected var headerView: View? = null

    protected var includeExtraKey: Boolean = false

    protected var selectedPosition: Int = 0
    protected var selectedGuid: String? = null
    protected var showSelection: Boolean = false

    protected var checkedStates: MutableMap<String, Boolean> = HashMap()

    protected var selectedNotes: HashMap<Int, String> = HashMap()

    /**
     * Maps a list position and guid to a row position in the given note list.
     */
    interface RowLoader {
        /**
         * Resolves the position of a row in the given note list.
         */
        fun findPosition(cursor: NoteCursorList?, position: Int, guid: String?): Int
    }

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
                    showTaskResultBar(result)
                    LOG.debug(result.mode.toString() + " - result.successes = " + result.getSuccessNames() +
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
                    showTaskResultBar(result)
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
                    LOG.debug(result.mode.toString() + " - result.successes = " + result.getSuccessNames() +
                        "; result.attempts = " + result.count, null
                    )
                    endMultiSelectNoteActionMode(true)
                }
                else -> {
                }
            }

            // On a landscape tablet the note pane may still show an expunged note, so it gets the
            // names of the notes that were expunged.
            if (result.mode == OperationMode.EXPUNGE && ScreenUtil.isLandscape(mActivity) && TabletDetector.isTablet2()) {
                val mainFragment = mActivity.mainFragment
                if (mainFragment is SingleNoteFragment) {
                    mainFragment.onNotesExpunged(result.getSuccessNames(), false)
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
            ProviderUris.DaldaRo.URI
        } else ProviderUris.Notes.URI
    }

    @UiThread
    protected fun setEmptyMode(isEmpty: Boolean) {
        androidx.appcompat.view.menu.a_2.h("setEmptyMode(): isEmpty:", isEmpty, LOG, null)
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
                    emptyMessageView.setText(R.string.daltetro_no_notes)
                    emptyMessageView.visibility = View.VISIBLE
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
                                            stepImpl.status == Tutorial.StepImpl.StepStatus.FAILURE
                                        ) {
                                            tutorial.resume(this@NoteListFragment)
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
            emptyMessageView.visibility = View.GONE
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

    protected fun setListAdapter(adapter: NoteCursorList?) {
        this.adapter = adapter
        // The help callback is scheduled only once an adapter exists, because it depends on the
        // list data.
        if (adapter != null && helpCallback != null) {
            helpCallback!!.schedule(null)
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
        return !isSearch && !isMultiSelectMode() && !isSsoRequired() && !isActionModeActive()
    }

    protected open fun getNotebookGuid(): String? {
        if (isNotebookFilterActive()) {
            return noteFilter!!.guid
        }
        return null
    }

    override fun isMigrationEnabled(): Boolean {
        val filter = noteFilter
        // Migration is offered only for an unfiltered list or a filter of type 0.
        return filter == null || filter.type == 0
    }

    /**
     * Returns a list of the selected GUIDs.
     */
    protected fun getValueList(): List<String> {
        // This returns a copy, so later changes to selectedNotes do not reach callers.
        return ArrayList(selectedNotes.values)
    }

    protected fun setupListView() {
        listView!!.onItemClickListener = object : HeaderFooterAwareItemClickListener(listView!!) {
            override fun onHeaderItemClick(itemPosition: Int) {
            }

            override fun onFooterItemClick(itemPosition: Int) {
            }
        }
        listView!!.setOnScrollListener(scrollListener)
        if (contextMenuEnabled) {
            registerForContextMenu(listView)
        }
    }

    /**
     * A null resolver clears the current one.
     */
    fun setPositionResolver(f: RowLoader?) {
        indexCallback = f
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
        ToolbarUtils.refreshToolbarShadow2(mActivity, this)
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
        if (account.info().skipsDefaultBusinessNotebookPrompt()) {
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
            !account.info().hasDefaultBusinessNotebook() &&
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

    fun handleNewNoteClick3(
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
                if (com.bumptech.glide.f_2.e0(coSpacePermissions)) {
                    newNoteInNotebook = linkedNotebookGuid
                    useLinkedNotebook = true
                    isDefaultNotebook = true
                } else {
                    useLinkedNotebook = false
                    isDefaultNotebook = true
                }
            } else if (com.bumptech.glide.f_2.e0(imageContext)) {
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

        val saIntent = SkittlesController.createIntent(mActivity, createIntent, noteType, createSharedNote, accountChanged)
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

    companion object {
        protected val LOG = Logger2.create(NoteListFragment::class.java)
    }
}
