package com.evernote.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.asynctask.DuplicateNotesAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.ui.avatar.RecipientEntry
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.SnippetListAdapter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.Skittle
import com.evernote.util.Global
import com.evernote.util.NoteListDragController
import com.evernote.util.ShortcutUtil
import com.evernote.util.SnackbarUtils
import com.evernote.util.TabletDetector
import com.evernote.util.TextHighlightUtil
import com.evernote.util.ToastUtils
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.oldEverTask.R
import display.OrientationUtils
import logging.Logger
import app.account.NotebookRestrictions
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Notes list fragment: it sets up the list adapter and its drag and
// floating views, and routes the results of the activities it starts back into the list.
open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener, ShortcutUtil.ShortcutListener, MessageManager.CardHolder, Tutorial.TutorialHandler, SearchResultsView, ViewOptionsDialog.OptionsProvider, ProgressAsyncTask.ResultCallback, FreshmanChecker.FreshmanCallback {
    /**
     * -1 means no pending selection count; onActivityCreated then schedules the refresh with type
     * 2.
     */
    protected var noteFilter: NoteFilter? = null
    protected var emptyViewStub: ViewStub? = null
    protected var filterEnabled = false
    protected var adapter: NoteCursorList? = null
    internal var accountChanged = false
    protected var skittlesController: Skittle? = null
    protected var pendingSelectCount = -1
    private var pendingRunnable: Runnable? = null
    protected var disableDefaultBizNbPrompt = false

    /**
     * Volatile so a write made on the main thread is seen by other threads without locking.
     */
    @Volatile
    protected var linkedNotebookGuid: String? = null

    @Volatile
    protected var coSpacePermissions: NotebookRestrictions? = null
    private var headerSelectBar: HomeHeaderSelectBarView? = null
    private var title: String? = null

    @Volatile
    protected var executor: ExecutorService? = Executors.newSingleThreadExecutor()
    var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())
    protected var allowDrag = false
    protected var actionModeActive = false
    protected var hasMoreNotes = false
    protected var hasNotes = false
    protected var currentFilterKey: String? = null
    protected var viewOptions = 0
    protected var lastIntent: Intent? = null
    internal var gtmTest2: OfflineNbHeadlineExperiment? = null
    protected var linkedGuid: String? = null
    lateinit  var rootView: ViewGroup
    protected lateinit  var listView : ListView
    protected lateinit var countView: TextView
    protected lateinit var collapsingToolbar: CollapsingToolbarLayout
    protected lateinit var menuItem: MenuItem
    protected var emptyContainer: RelativeLayout? = null
    private var footerView: NoteListFooterView? = null
    protected lateinit var listHeader: ReminderDisplayOptions
    protected var reminderNoteGuid: String? = null
    protected var reminderNotebookGuid: String? = null
    protected var selectedGuid: String? = null

    /** 缓存头像  */
    protected var avatarCache: MutableMap<String, HashMap<Int, RecipientEntry>> =
        ConcurrentHashMap()
    protected var headerCount = 1
    protected var mCurrentSectionIndex = -1
    protected var listAdapter: NoteListAdapter? = null
    protected var dragSortController: NoteListDragController? = null
    protected var isLinked = false
    protected var accountChanged2 = false
    protected var showGroupHeaders = true
    protected var selectedPosition = 0
    protected var listPosition = 0
    protected var showSelection = false

    //hold the selected note guids
    protected var selectedNotes = HashMap<Int, String>()
    /**
     * Restores to reminder mode in createAdapter2 when non-empty and selectedNotes is empty.
     */
    protected var idToLabel = HashMap<Int, String>()
    protected var selectedView: View? = null

    @MainThread
    protected open fun createAdapter2(cursor: NoteCursorList?, justSet: Boolean) {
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
            listView.adapter = listAdapter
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
                    listView.setSelectionFromTop(position, 0)
                }
            }
        } else {
            if (listView.adapter == null) {
                LOG.debug("createAdapter()::setAdapter called since no adapter was set before", null)
                listView.adapter = listAdapter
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
            listView.visibility = View.GONE
            refreshCardViews()
            return
        }

        // Create list footer view
        listView.visibility = View.VISIBLE
        // The footer is added only once; later calls find footerView already set.
        if (footerView == null) {
            footerView = NoteListFooterView(context)
            if (listView.footerViewsCount > 0) {
                try {
                    listView.removeFooterView(footerView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            listView.addFooterView(footerView)
        }

        // Setup the drag sort controller
        if (listView is DragSortListView) {
            dragSortController = NoteListDragController(
                this,
                listView as DragSortListView,
                listAdapter!!
            )
            val dslv =
                listView as DragSortListView
            dslv.setFloatViewManager(dragSortController)
            dslv.setOnTouchListener(dragSortController)
            dslv.setDropListener(dropListener)
            var enableDragDrop = true
            // Drag and drop is turned off only for the reminder-date section sort.
            if (listHeader.getSort() === NoteCursorList.SortCriteria.BY_REMINDER_DATE_SECTIONS) {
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
                listView.isFastScrollEnabled = false
                listView.isFastScrollEnabled = true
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
            setEmptyMode2(true)
        } else {
            setEmptyMode2(false)
            hasNotes = true
            if (listPosition > 0) {
                LOG.info("createAdapter()::set mPosition=$listPosition", null)
                refreshScrollHeader2()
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
        // When accountChanged differs from the account's limited state, a blank intent is used so
        // extras from the old context are dropped. Otherwise the existing intent is reused and
        // changed in place.
        val args: Intent = if (accountChanged != account.isLimited) {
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

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val limited = account.isLimited
        // A forced refresh is needed when the filter type does not fit the account: type 0 on a
        // limited account, or type 7 on a non-limited one.
        var forceRefreshed =
            (noteFilter != null && (noteFilter!!.getType() == 0 && limited || noteFilter!!.getType() == 7 && !limited))
        val intent: Intent? = overrideIntent
        if (intent != null) {
            handleIntent3(intent)
        } else {
            handleIntent3(mActivity!!.intent)
        }
        // A refresh is only scheduled for an open cursor whose account is still the current
        // account.
        if (adapter != null && !adapter!!.isClosed && !accountChanged2 && Global.accountManager()
                .getCurrentAccount() == account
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
            val t =
                Thread(GuidUpdateCheckRunnable(this, keys))
            t.start()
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
                        val coSpaceId1 = data.getStringExtra("EXTRA_CO_SPACE_ID")
                        val coSpaceNotebookI = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                        val coSpaceName2 = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                        // HashMap copy, so this snapshot outlives the selection that is cleared
                        // when the action mode ends below.
                        val workspaceSelectedNotes = HashMap(selectedNotes)
                        LOG.debug("coop_space: start to move note from personal notebook to co_space. coSpaceId : $coSpaceId1", null)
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

                            val bundle2 = HashMap(selectedNotesClone)
                            // Without a cursor the move is kept in pendingRunnable instead of
                            // running now.
                            if (null != adapter) {
                                moveNotesWithCheck(
                                    accountFrom,
                                    accountTo,
                                    bundle2,
                                    isFromSharedNotebook,
                                    destinationNotebookGuid,
                                    destinationNotebookTitle,
                                    destinationAreLinked,
                                    userIdTo
                                )
                            } else {
                                pendingRunnable = NoteListRefreshRunnable(
                                    this,
                                    accountFrom,
                                    accountTo,
                                    bundle2,
                                    isFromSharedNotebook,
                                    destinationNotebookGuid,
                                    destinationNotebookTitle,
                                    destinationAreLinked,
                                    userIdTo
                                )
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
                        coSpacePermissions = com.bumptech.glide.f_2.S(permissionsValue)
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
                            && account.getNotebookCounter().getLinkedNotebookCount() >= account.session.getLinkedNotebookMax()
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
                            SnackbarUtils.showSnackbar3(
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
                    if (targetLinked && !com.bumptech.glide.f_2.e0(
                            NotePermissionHelper.getNotebookRestrictions(
                                account,
                                targetNbGuid
                            ).get() as NotebookRestrictions
                        )
                    ) {
                        // user does not have write permission to target notebook
                        LOG.warn("duplicateNotesAfterPickingNotebook - no write permission to target notebook; aborting", null)
                        ToastUtils.showShortToast(R.string.no_write_permission_notebook)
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
                ToastUtils.showToast(R.string.add_to_task_success, 0, 0)
            } else {
                ToastUtils.showToast(R.string.add_to_task_failed, 0, 0)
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
        if (OrientationUtils.isPortrait(mActivity) && TabletDetector.isTablet2() && isActionModeActive()) {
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

    companion object {
        protected val LOG = Logger.create(NoteListFragment::class.java)
        /**
         * Read once, when the class is loaded.
         */
        val FEATURE_ENABLED = Global.features().isDebugEnabled()
        internal var loadingInProgress = false
    }
}
