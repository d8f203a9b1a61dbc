/*
 * Shows one page of a notebook list inside a parent NotebookFragment and turns the rows into
 * navigation, context-menu actions and shortcut changes. onCreate reads the list type, filter mode
 * and stack name from the arguments or saved state. onCreateView wires the parent's search box,
 * the search bar, the trash footer and the context menu, then calls loadData. loadData runs a
 * background query chosen from that state and hands the NotebookCursorResult to a
 * NotebookListAdapter, which is created on the first result and swapped on later ones. handleClick
 * and showContextMenuFor store a clone of the chosen row in selectedItem, which
 * onCreateContextMenu and onContextItemSelected then read. The bottom spacer footer and
 * onGlobalLayout keep half a screen of empty space under the list while a search is active.
 */
package com.evernote.ui.notebook

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.ActionMode
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.message.AttachmentType
import com.evernote.Evernote
import com.evernote.android.room.types.ItemType
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.asynctask.AsyncTaskListener
import com.evernote.asynctask.AsyncTaskWorker
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker2
import com.evernote.help.Tutorial.StepAction
import com.evernote.help.Tutorial.TutorialHandler
import com.evernote.help.Tutorial.TutorialStep
import com.evernote.messaging.MessageComposerIntent
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePageFragment
import com.evernote.ui.SharedWithMeAction
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EditTextContainerView
import com.evernote.ui.widget.SimpleTextWatcher
import com.evernote.util.FeatureAvailabilityChecker
import com.evernote.util.Global
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.ShortcutUtil
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.login.LoginHelper
import com.obnevio.mindmap.generate.noteBookDir
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.notebookstack.NotebookStackActivity
import com.obnevio.oldEverTask.R
import eventbus.BadgeNotifier
import logging.Logger2
import com.evernote.ui.notebook.NotebookQuery.NotebookCursorResult
import com.evernote.ui.notebook.NotebookQuery.NotebookFilterState
import app.model.NotebookRestrictions
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import app.sharing.model.NotificationLevel
import app.sharing.model.SharePrivilege
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Also serves as its own ShortcutListener for the shortcut tasks started from the context menu, as
 * a TutorialHandler for the parent's tutorial, and as the global layout listener that onCreateView
 * adds to the root view and onDestroyView removes.
 */
open class NotebookListPageFragment : EvernotePageFragment(), ShortcutUtil.ShortcutListener, TutorialHandler, ViewTreeObserver.OnGlobalLayoutListener {
    protected var adapter: NotebookListAdapter? = null
    protected var appContext: Context? = null
    private var emptyStub: ViewStub? = null
    private var emptyView: View? = null
    private var filterEditText: EditText? = null
    private var filterContainer: EditTextContainerView? = null
    /**
     * Passed to every query and to the adapter; it comes from argument "2" or saved key "s2", and
     * changeFilterMode replaces it and reloads.
     */
    protected var filterMode = 0
    protected var filterText: String? = null
    private var _spacerView: View? = null
    private var footerView: View? = null
    var isBusiness = false
    private var isTablet = false
    var listType = 0
    /**
     * Result of the most recent load, replaced in loadData's onCompleted; when merged is true, the
     * row scans in this class start at index 3 and so skip rows 0 to 2.
     */
    var notebookCursor: NotebookCursorResult? = null
    protected lateinit var notebookFragment: NotebookFragment
    protected var searchActive = false
    protected var searchButton: View? = null
    var searchBar: SharedWithMeAction? = null
    private var searchContainer: ViewGroup? = null
    /**
     * Clone of the row last clicked or long-pressed; the context menu cannot open while this is
     * null, and onSaveInstanceState stores it under "s5".
     */
    protected var selectedItem: NotebookFilterState? = null
    /**
     * Set to true on a fresh create and whenever saved state has no "s9" entry; it is passed to
     * the filtered and by-type queries.
     */
    protected var showAll = false
    /**
     * Replaced on every background load by the share counts map; the shared-notebook context menu
     * shows configure_sharing when this map has an entry for the row's guid.
     */
    protected var stackCounts: MutableMap<String, Int> = HashMap()
    protected var stackName: String? = null

    /**
     * Reset the filter text only when some is present, so the edit text is left alone when already
     * empty; the reload then runs with the new mode and the forced progress indicator stays on
     * until onCompleted turns it off.
     */
    fun changeFilterMode(filterMode: Int) {
        this.filterMode = filterMode
        notebookFragment.setForceProgress(true)
        if (filterEditText != null && !TextUtils.isEmpty(filterEditText!!.text)) {
            filterEditText!!.setText(null as CharSequence?)
        }
        loadData(null)
    }

    /**
     * Walks the current cursor for the row that matches state, by guid when one is set and by name
     * otherwise, and on a match copies that row's columns back into the same state object. It
     * returns false without touching state when no cursor is loaded or when both guid and name are
     * empty. With select true it also scrolls to the row and opens it through handleClick.
     */
    fun findNotebookItem(state: NotebookFilterState, select: Boolean): Boolean {
        if (notebookCursor == null || notebookCursor!!.cursor == null || (TextUtils.isEmpty(state.guid) && TextUtils.isEmpty(state.name))) {
            return false
        }
        val idSearch = !TextUtils.isEmpty(state.guid)
        // A name lookup is rejected at once when the state's type flags do not fit this page:
        // listType 1 needs showShared, and every other listType needs both showShared and
        // showBusiness to be false; a guid lookup skips this test.
        if (!idSearch && (listType == 1 && !state.showShared || listType != 1 && (state.showShared || state.showBusiness))) {
            // can't be found because the type is wrong
            return false
        }
        val cursor: Cursor = notebookCursor!!.cursor
        val cursorResult = notebookCursor
        // pos follows the cursor index: for a merged result, moveToPosition(2) and the first
        // moveToNext land on index 3 while ++pos also makes pos 3, so isBusinessRow and
        // scrollToPosition get the real row index.
        var pos = if (cursorResult!!.merged) 2 else -1
        cursor.moveToPosition(pos) // notebook cursor might have extra two rows
        var found = false
        var isBusinessRow = false
        while (cursor.moveToNext()) {
            ++pos
            if (idSearch) {
                // getCursorGuid compares against column 8 for listType 1 and column 2 otherwise,
                // so the caller's guid has to be the value kept in that column.
                if (state.guid == getCursorGuid(cursor)) {
                    isBusinessRow = cursorResult.isBusinessRow(pos)
                    found = true
                    break
                }
            } else if (if (listType == 1) state.name == cursor.getString(1) else state.name == cursor.getString(1)) {
                isBusinessRow = cursorResult.isBusinessRow(pos)
                found = true
                break
            }
        }
        // A break leaves the cursor on the matching row, so the column reads below come from that
        // row.
        if (found && !cursor.isAfterLast) {
            // The listType 1 branch sets showShared, which sends a later handleClick into its
            // showShared branch.
            if (listType == 1) {
                state.showShared = true
                state.hasChanges = isBusinessRow
                // In this branch showEmpty is true only when column 12 holds exactly 1.
                state.showEmpty = cursor.getInt(12) == 1
                state.guid = cursor.getString(2)
                state.showStacks = cursor.getInt(11) > 0
                state.lastUpdated = cursor.getLong(23)
                state.pinned = cursor.getInt(25) > 0
                // Unknown privilege or notification codes fall back to NONE, so the NONE/NEVER
                // checks in handleClick treat them as not accessible.
                state.filterMode = SharePrivilege.fromValue(cursor.getInt(5)) ?: SharePrivilege.NONE
                state.parentGuid = cursor.getString(8)
                state.name = cursor.getString(1)
                state.filterText = cursor.getString(10)
                state.count = cursor.getInt(6)
                state.viewMode = NotificationLevel.fromValue(cursor.getInt(16)) ?: NotificationLevel.NONE
                state.lastSyncTime = cursor.getLong(22)
                state.loading = cursor.getInt(9) > 0
            } else {
                // The other branch marks the row personal and also takes column 14 as depth, which
                // the listType 1 branch does not read.
                state.showPersonal = true
                state.hasChanges = isBusinessRow
                state.name = cursor.getString(1)
                state.filterText = cursor.getString(10)
                state.guid = cursor.getString(2)
                state.viewMode = NotificationLevel.fromValue(cursor.getInt(16)) ?: NotificationLevel.NONE
                state.showStacks = cursor.getInt(11) > 0
                state.lastUpdated = cursor.getLong(23)
                state.pinned = cursor.getInt(25) > 0
                state.filterMode = SharePrivilege.fromValue(cursor.getInt(5)) ?: SharePrivilege.NONE
                // showEmpty is true when column 12 or, failing that, column 13 is positive; for
                // example 0 and 2 give true, 0 and 0 give false.
                state.showEmpty = cursor.getInt(12) > 0
                if (!state.showEmpty) {
                    state.showEmpty = cursor.getInt(13) > 0
                }
                state.depth = cursor.getInt(14)
                state.parentGuid = cursor.getString(8)
                state.loading = cursor.getInt(9) > 0
                state.count = cursor.getInt(6)
                state.lastSyncTime = cursor.getLong(22)
            }
            // Scrolling is posted to the list, so it happens after handleClick has already run in
            // this call.
            if (select) {
                scrollToPosition(pos)
                handleClick(state)
            }
        }
        return found
    }

    /**
     * Posting to the list queues setSelection on the UI thread after the work already waiting
     * there, such as a layout pass following a new adapter or cursor.
     */
    private fun scrollToPosition(position: Int) {
        listView.post(object : Runnable {
            override fun run() {
                listView.setSelection(position)
            }
        })
    }

    /**
     * Opens the tapped row and records a clone of it as selectedItem and as the parent's
     * selectedNotebook. The row's flags pick one of four paths: selected opens the trash,
     * showShared and showBusiness open a notebook after a privilege check, and any other row opens
     * a personal notebook or, when expanded and refreshing are both true, a stack. Inside
     * NotebookStackActivity the intent is launched directly; elsewhere it is posted in a
     * HomeRxBusBean on BadgeNotifier and the host activity is finished. Any exception is logged
     * and not rethrown.
     */
    fun handleClick(item: NotebookFilterState) {
        try {
            LOG.debug("handleClick()", null)
            selectedItem = item.clone()
            notebookFragment.selectedNotebook = selectedItem
            // The trash path launches the trash intent with showShared as its flag and returns
            // before reaching the openNotebookCopy call at the end.
            if (item.selected) {
                // trash
                LOG.debug("handleClick(): Opening trash of type business:" + item.showShared, null)
                notebookFragment.openNotebookCopy(item)
                notebookFragment.launchIntent(account.notebookUtil().getTrashIntent(item.showShared))
                return
            } else if (item.showShared) {
                // A REVOKED privilege shows dialog 88 and NONE or NEVER shows dialog 87; no intent
                // is built then, but control still reaches openNotebookCopy at the end.
                if (item.filterMode == SharePrivilege.REVOKED) {
                    mActivity.betterShowDialog(88)
                } else if (item.filterMode == SharePrivilege.NONE || item.filterMode == SharePrivilege.NEVER) {
                    mActivity.betterShowDialog(87)
                } else {
                    val intent = account.notebookUtil().createBusinessNotebookIntent(item.guid, item.name, item.count, item.showEmpty)
                    // Only this path adds the row's parentGuid to the intent, under
                    // ORIGINAL_NOTEBOOK_GUID.
                    intent.putExtra("ORIGINAL_NOTEBOOK_GUID", item.parentGuid)
                    // pendingRefresh is set before the notebook is opened, in both the direct
                    // launch and the posted event case.
                    notebookFragment.pendingRefresh = true
                    if (mActivity is NotebookStackActivity) {
                        notebookFragment.launchIntent(intent)
                        Tracker2.trackEvent("business", "notebook_click", "", 0)
                        return
                    } else {
                        // Outside NotebookStackActivity the intent travels inside the posted
                        // event, with type 0 and the row's guid, and the host activity is finished
                        // right after posting.
                        val event = HomeRxBusBean()
                        event.type = 0
                        event.notebookGuid = item.guid
                        event.intent = intent
                        BadgeNotifier.getDefault().post(event)
                        // A null host activity throws here; the catch below logs it and
                        // openNotebookCopy is then skipped.
                        getHostActivity()!!.finish()
                        Tracker2.trackEvent("business", "notebook_click", "", 0)
                    }
                }
            } else if (item.showBusiness) {
                // Same privilege check as the showShared branch, followed by a linked notebook
                // intent that carries no parent guid.
                if (item.filterMode == SharePrivilege.REVOKED) {
                    mActivity.betterShowDialog(88)
                } else if (item.filterMode == SharePrivilege.NONE || item.filterMode == SharePrivilege.NEVER) {
                    mActivity.betterShowDialog(87)
                } else {
                    val intent = account.notebookUtil().createLinkedNotebookIntent(item.guid, item.name, item.count)
                    notebookFragment.pendingRefresh = true
                    if (mActivity is NotebookStackActivity) {
                        notebookFragment.launchIntent(intent)
                        return
                    } else {
                        val event = HomeRxBusBean()
                        event.type = 0
                        event.notebookGuid = item.guid
                        event.intent = intent
                        BadgeNotifier.getDefault().post(event)
                        getHostActivity()!!.finish()
                    }
                }
            } else {
                // personal notebook or stack
                var intent: Intent
                // expanded together with refreshing marks a stack row in every method of this
                // class; a stack row passes filterText and showShared to the stack intent and does
                // not set pendingRefresh.
                if (item.expanded && item.refreshing) {
                    intent = account.notebookUtil().createBusinessStackIntent(item.filterText, item.showShared)
                } else {
                    notebookFragment.pendingRefresh = true
                    intent = account.notebookUtil().createPersonalNotebookIntent(item.guid, item.name)
                }
                // This return comes after its own openNotebookCopy call, so the call at the end
                // runs only on the posted-event and dialog paths.
                if (mActivity is NotebookStackActivity) {
                    notebookFragment.launchIntent(intent)
                    notebookFragment.openNotebookCopy(item)
                    return
                } else {
                    val event = HomeRxBusBean()
                    event.type = 0
                    event.notebookGuid = item.guid
                    event.intent = intent
                    BadgeNotifier.getDefault().post(event)
                    getHostActivity()!!.finish()
                }
            }
            // Reached by the dialog paths and by the branches that post an event and finish the
            // host.
            notebookFragment.openNotebookCopy(item)
        } catch (e: Exception) {
            LOG.error("Exception when handling click!", e)
        }
    }

    /**
     * All four checks must pass: the fragment is not being removed, has not exited, has an
     * activity, and that activity is not finishing.
     */
    override fun isAttachedToActivity(): Boolean {
        return !isRemoving && !mbIsExited && mActivity != null && !(mActivity as EvernoteFragmentActivity).isFinishing
    }

    fun hideFooter() {
        if (footerView != null) {
            footerView!!.visibility = View.GONE
        }
    }

    /**
     * selectedItem has to be set before showContextMenu, because onCreateContextMenu builds
     * nothing while it is null.
     */
    fun showContextMenuFor(item: NotebookFilterState) {
        selectedItem = item.clone()
        notebookFragment.selectedNotebook = selectedItem
        listView.showContextMenu()
    }

    /**
     * Steps already built are cached by id, so repeated requests return the same StepAction until
     * complete removes it.
     */
    protected val tutorialSteps: MutableMap<TutorialStep, StepAction?> = HashMap(2)
    /**
     * Only CREATE_NOTEBOOKS builds a step; for any other id null is stored and returned, and
     * because a null entry misses the cache check, the lookup runs again on the next request.
     */
    override fun loadTutorialStep(id: TutorialStep, args: Bundle?): StepAction? {
        if (mActivity == null) {
            LOG.warn("loadTutorialStep mActivity is null!", null)
            return null
        }
        var step = tutorialSteps[id]
        if (step != null) {
            return step
        }
        when (id) {
            TutorialStep.CREATE_NOTEBOOKS -> step = object : StepAction(id, mActivity.getString(R.string.tutorial_create_notebooks_title), mActivity.getString(R.string.tutorial_create_notebooks_msg)) {
                override fun onHidden(backWasPressed: Boolean) {
                }

                override fun show() {
                    // show posts to the list, so the page view is tracked and dialog 98 opens on
                    // the parent fragment only after the UI work already waiting.
                    listView.post(object : Runnable {
                        override fun run() {
                            Tracker2.trackPageView("/onboardingNotebooks")
                            notebookFragment.betterShowDialog(98)
                        }
                    })
                }

                override fun complete() {
                    super.complete()
                    // Dropping the cached step lets a later request for the same id build a fresh
                    // one.
                    tutorialSteps.remove(id)
                }
            }
            else -> {
            }
        }
        tutorialSteps[id] = step
        return step
    }

    override fun setMaskVisibility(visible: Boolean) {}
    override fun onTutorialHidden() {}

    /**
     * The context menu reads the shortcuts each time it opens, so a finished addition or removal
     * needs nothing more here.
     */
    override fun onShortcutsChanged() {
    }

    /**
     * Decor view height seen by the last onGlobalLayout pass during a search; a change in it
     * resizes the bottom spacer.
     */
    private var lastHeight = 0
    private var rootView: View? = null
    /**
     * Shows the SSO empty view for listType 1 when the account needs SSO and runs no query in that
     * case. Otherwise it copies searchActive and filterText into locals, so the worker uses the
     * values from the time of the call, and starts a background task. The listener, if any, hears
     * onStarted and then an onCompleted outcome. Every call starts its own task.
     */
    fun loadData(listener: AsyncTaskListener<Boolean>?) {
        if (listType == 1 && account.info().isSsoRequired()) {
            // The stub's layout is set only before its first inflate; after that the view in
            // emptyView is shown again as it is.
            if (emptyView == null) {
                emptyStub!!.setLayoutResource(R.layout.empty_list_enable_sso)
                emptyView = emptyStub!!.inflate()
                emptyView!!.findViewById<View>(R.id.enable_sso_sign_in_button).setOnClickListener(NotebookListClickListener(this))
            }
            emptyView!!.visibility = View.VISIBLE
        } else {
            val localSearchActive = searchActive
            val localSearchText = filterText
            val task = GenericAsyncTask(object : AsyncTaskWorker<NotebookCursorResult?> {
                override fun call(): NotebookCursorResult? {
                    var cursorResult: NotebookCursorResult?
                    var intervalInMs: Long
                    // The worker thread also replaces stackCounts, refreshes the thumbnail helper
                    // and loads saved stacks before running the query.
                    stackCounts = account.notebookUtil().getAllNotebookShareCounts()
                    account.thumbnailHelper.refresh(false)
                    notebookFragment.loadSavedStacks()
                    // The query is picked in a fixed order: a stack name wins, then the isBob
                    // account check, then an active search, then listType 1, then listType 2.
                    if (stackName != null) {
                        intervalInMs = System.currentTimeMillis()
                        cursorResult = account.notebookUtil().createNotebookEntry(filterMode, stackName, localSearchText)
                        intervalInMs = System.currentTimeMillis() - intervalInMs
                        LOG.debug("query-stack-tags: time = $intervalInMs count = ${cursorResult!!.totalCount}", null)
                    } else if (account.info().isBob()) {
                        intervalInMs = System.currentTimeMillis()
                        // With isBob, a search uses the sorted page query with 6 filters; without
                        // a search the filtered-by-type query runs with its last flag true.
                        if (localSearchActive) {
                            cursorResult = account.notebookUtil().loadNotebookPageSorted(localSearchText, 6, true)
                        } else {
                            cursorResult = account.notebookUtil().loadNotebookByTypeFiltered(filterMode, showAll, true, true)
                        }
                        if (cursorResult != null) {
                            intervalInMs = System.currentTimeMillis() - intervalInMs
                            LOG.debug(String.format("BoB: query-filter-tags: time = %d count = %d", intervalInMs.toInt(), cursorResult.totalCount), null)
                        }
                    } else if (localSearchActive) {
                        // listType 1 searches with 7 filters and others with 6; a business user on
                        // listType 1 gets the unsorted page query and everyone else the sorted one
                        // with false.
                        val queryBusinessOnly = listType == 1 && account.info().isBusinessUser()
                        val numBusinessOnlyFilters = if (listType == 1) 7 else 6
                        intervalInMs = System.currentTimeMillis()
                        cursorResult = if (queryBusinessOnly) {
                            account.notebookUtil().loadNotebookPage(localSearchText, numBusinessOnlyFilters)
                        } else {
                            account.notebookUtil().loadNotebookPageSorted(localSearchText, numBusinessOnlyFilters, false)
                        }
                        intervalInMs = System.currentTimeMillis() - intervalInMs
                        if (cursorResult != null) {
                            LOG.debug("query-filter-tags: time = $intervalInMs count = ${cursorResult.totalCount}", null)
                        }
                    } else if (listType == 1) {
                        // query list of linked notebooks
                        intervalInMs = System.currentTimeMillis()
                        // This listType 1 call differs from the isBob one only in passing false as
                        // its last flag.
                        cursorResult = account.notebookUtil().loadNotebookByTypeFiltered(filterMode, showAll, true, false)
                        intervalInMs = System.currentTimeMillis() - intervalInMs
                        LOG.debug("query-biz-nb: time = $intervalInMs count = ${cursorResult!!.totalCount}", null)
                    } else if (listType == 2) {
                        // query list of personal notebooks
                        intervalInMs = System.currentTimeMillis()
                        cursorResult = account.notebookUtil().loadNotebookByType(filterMode, showAll, true, false)
                        intervalInMs = System.currentTimeMillis() - intervalInMs
                        LOG.debug("query-pers-nb time = :$intervalInMs count = ${cursorResult!!.totalCount}", null)
                    } else {
                        // Any listType other than 1 or 2 that gets past the branches above makes
                        // the worker throw.
                        throw RuntimeException("invalid type")
                    }
                    return cursorResult
                }

                override fun onStarted() {
                    listener?.onStarted()
                }

                // Does nothing once the parent fragment is detached. On an error it hides the
                // search header unless listType is 3, tells the listener false and rethrows into
                // the catch below, which logs, shows a failure toast and tells the listener false
                // again with a wrapped exception, so a failed load reaches the listener twice. On
                // success it stores the cursor and then updates the adapter, the search header,
                // the empty view and the toolbar.
                override fun onCompleted(ex: Exception?, result: NotebookCursorResult?) {
                    try {
                        if (!notebookFragment.isAttachedToActivity()) {
                            return
                        }
                        if (ex != null) {
                            if (listType != 3) {
                                setSearchVisible(false)
                            }
                            listener?.onCompleted(ex, false)
                            throw ex
                        }
                        notebookCursor = result
                        // The first result creates the adapter and makes the list visible; later
                        // results keep the adapter and swap in the new cursor with the current
                        // filter mode and search flag.
                        if (adapter == null) {
                            notebookFragment.setForceProgress(false)
                            listView.visibility = View.VISIBLE
                            adapter = NotebookListAdapter(mActivity as EvernoteFragmentActivity, notebookFragment, this@NotebookListPageFragment, notebookCursor, listType, filterMode, searchActive)
                            listView.adapter = adapter
                        } else {
                            notebookFragment.setForceProgress(false)
                            adapter?.swapCursor(notebookCursor, filterMode, searchActive)
                        }
                        if (listType != 3) {
                            setSearchVisible(true)
                        }
                        updateEmptyView()
                        notebookFragment.refreshToolbarMenu()
                        // Pending selections are retried only here, because they need the freshly
                        // loaded cursor.
                        if (notebookFragment.isNotebookNotFound) {
                            notebookFragment.selectNotebookByGuid(notebookFragment.sharedPendingNotebook.guid)
                        }
                        if (notebookFragment.pendingOpener.hasPendingNotebook()) {
                            notebookFragment.pendingOpener.retryOpen()
                        }
                        listener?.onCompleted(null, true)
                        // On a tablet in top-level landscape with no shared pending notebook, the
                        // first row's view is built and clicked so a notebook is selected straight
                        // away.
                        if (TabletDetector.isTablet() && adapter != null && notebookFragment.sharedPendingNotebook == null && mActivity is TabletMainActivity && (mActivity as TabletMainActivity).isTopLevelLandscape()) {
                            // set the first item selected
                            adapter!!.getView(0, null, null)?.performClick()
                        }
                    } catch (iae: Throwable) {
                        LOG.error("", iae)
                        ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0)
                        listener?.onCompleted(Exception("Error processing loadData result", iae), false)
                    }
                }
            })
            task.execute(null)
        }
    }

    /**
     * Root view width seen by the last onGlobalLayout pass on a tablet; a change in it re-applies
     * the spacer and redraws the rows.
     */
    var lastWidth = 0

    /**
     * Called when a note list fragment gets detached.
     */
    fun onNotebooksChanged() {
        // Redraws the rows from the current cursor without running a new query, then re-applies
        // the spacer for the current search state.
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
        updateBottomSpacer(searchActive)
    }

    /**
     * Registered for the NOTE_LIST_FRAGMENT_DETACHED action in onCreate and unregistered in
     * onDestroy; every broadcast leads to onNotebooksChanged.
     */
    private val detachReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onNotebooksChanged()
        }
    }

    /**
     * Acts only on a real change, so repeated true calls from the text watcher add the spacer
     * once.
     */
    protected fun setSearching(searching: Boolean) {
        if (searchActive != searching) {
            searchActive = searching
            updateBottomSpacer(searching)
        }
    }

    /**
     * Scans the cursor like findNotebookItem but by guid alone and only scrolls, without filling
     * any state or opening the row. It returns false when no cursor is loaded. guid must be
     * non-null whenever the cursor has a row to compare.
     */
    fun selectNotebookByGuid(guid: String?): Boolean {
        if (notebookCursor == null) {
            return false
        }
        val cursor = notebookCursor!!.cursor
        var pos = if (notebookCursor!!.merged) 2 else -1
        cursor.moveToPosition(pos) // notebook cursor might have extra two rows
        var found = false
        while (cursor.moveToNext()) {
            ++pos
            if (guid!! == getCursorGuid(cursor)) {
                found = true
                break
            }
        }
        if (found) {
            scrollToPosition(pos)
        }
        return found
    }

    override fun getFragmentName(): String {
        return "NotebookListPageFragment"
    }

    /**
     * Every text change records the text, decides the search state, shows or hides the cancel
     * button and the footer, and starts a new loadData. Empty text still counts as a search while
     * the search bar reports its search as active.
     */
    private val filterWatcher: TextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            try {
                // Setting searching first means empty text with an inactive bar goes true then
                // false: from a non-search state the spacer is added and then removed in the same
                // pass.
                setSearching(true)
                filterText = s.toString()
                if (TextUtils.isEmpty(filterText)) {
                    if (searchBar == null || !searchBar!!.isSearchActive()) {
                        setSearching(false)
                        notebookFragment.getSearchCancel().visibility = View.GONE
                        showFooter()
                    } else {
                        setSearching(true)
                        notebookFragment.getSearchCancel().visibility = View.VISIBLE
                        hideFooter()
                    }
                } else {
                    setSearching(true)
                    notebookFragment.getSearchCancel().visibility = View.VISIBLE
                    hideFooter()
                }
                loadData(null)
            } catch (e: Throwable) {
                LOG.error("", e)
            }
        }
    }

    /**
     * Shows the no-notebook view only when a search is active, the result has zero rows and the
     * device is not a tablet in landscape; in every other case an existing empty view is hidden.
     * notebookCursor must already be loaded whenever searchActive is true. The stub is inflated
     * with its default layout the first time and the texts are filled only then.
     */
    fun updateEmptyView() {
        if (searchActive && notebookCursor!!.totalCount == 0 && !(TabletDetector.isTablet() && mActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            if (searchActive) {
                if (emptyView == null) {
                    emptyView = emptyStub!!.inflate()
                    val icon = emptyView!!.findViewById<TextView>(R.id.empty_list_icon)
                    val title = emptyView!!.findViewById<TextView>(R.id.empty_list_title)
                    val text = emptyView!!.findViewById<TextView>(R.id.empty_list_text)
                    icon.text = "b"
                    title.setText(R.string.help_no_notebook_title)
                    text.setText(R.string.help_no_notebook_text)
                }
                emptyView!!.visibility = View.VISIBLE
            }
        } else {
            if (emptyView != null) {
                emptyView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Only tablets re-check the empty view, since only there does its visibility depend on
     * orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (TabletDetector.isTablet()) {
            updateEmptyView()
        }
        if (adapter != null) {
            adapter!!.onConfigurationChanged(newConfig)
        }
    }

    override fun getDialogId(): Int {
        return 4800
    }

    /**
     * Handles an item from the context menu for selectedItem and returns false when nothing is
     * selected or an exception is thrown. The shortcut actions use type and entryGuid: a stack row
     * becomes a STACK keyed by filterText, a showBusiness or showShared row a NOTEBOOK keyed by
     * parentGuid, and any other row a NOTEBOOK keyed by guid. Most other items open a dialog by id
     * on the host activity.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (selectedItem == null) {
            return false
        }
        try {
            var type = ItemType.NOTEBOOK
            var entryGuid: String? = selectedItem!!.guid
            if (selectedItem!!.expanded && selectedItem!!.refreshing) {
                type = ItemType.STACK
                entryGuid = selectedItem!!.filterText
            } else if (selectedItem!!.showBusiness || selectedItem!!.showShared) {
                entryGuid = selectedItem!!.parentGuid
            }
            val shortcuts = account.thumbnailHelper.getShortcuts()
            when (item.itemId) {
                R.id.rename_notebook -> {
                    Tracker2.trackEvent("internal_android_context", "NotebookFragment", "renameNotebook", 0)
                    mActivity.betterShowDialog(78)
                }
                R.id.move_stack -> {
                    Tracker2.trackEvent("internal_android_context", "NotebookFragment", "moveStack", 0)
                    mActivity.betterShowDialog(83)
                }
                R.id.new_stack -> {
                    Tracker2.trackEvent("internal_android_context", "NotebookFragment", "newStack", 0)
                    mActivity.betterShowDialog(82)
                }
                R.id.remove_stack -> {
                    Tracker2.trackEvent("internal_android_context", "NotebookFragment", "removeStack", 0)
                    // Removing a stack enqueues a save of the selected notebook with a null stack.
                    saveNotebook(null)
                }
                R.id.rename_stack -> {
                    Tracker2.trackEvent("internal_android_context", "NotebookFragment", "renameStack", 0)
                    mActivity.betterShowDialog(79)
                }
                R.id.share_nb,
                R.id.configure_sharing -> {
                    // Sharing waits for identity verification; when verification fails, the dialog
                    // shown depends on whether the selected row has a guid.
                    LoginHelper.checkIdentityVerified(getHostActivity(), object : LoginHelper.VerificationCallback {
                        override fun onVerified() {
                            Tracker2.trackEvent("notebook", if (item.itemId == R.id.share_nb) "share_notebook" else "modify_sharing", "notebooks_list_overflow", 0)
                            val builder = MessageComposerIntent.Builder(mActivity)
                            builder.setShareNotebook(true)
                            builder.setAttachmentType(AttachmentType.NOTEBOOK.value)
                            builder.setGuid(selectedItem!!.guid)
                            builder.setTitle(selectedItem!!.name)
                            // The composer treats the notebook as linked when either flag is set
                            // and as business only when showShared is set.
                            builder.setLinked(selectedItem!!.showBusiness or selectedItem!!.showShared)
                            builder.setBusiness(selectedItem!!.showShared)
                            builder.setStartWithSharing(true)
                            builder.setRequestCode(2100)
                            val intent = builder.build()
                            mActivity.startActivity(intent)
                        }

                        override fun onUnverified() {
                            if (TextUtils.isEmpty(selectedItem!!.guid))
                                LoginHelper.showNoteShareBindMobileDialog(mActivity)
                            else LoginHelper.showNotebookShareBindMobileDialog(mActivity)
                        }

                    })
                }
                R.id.create_shortcut -> {
                    LOG.debug("attempting to add shortcut...", null)
                    // At 250 or more shortcuts, dialog 95 opens instead of adding one; shortcuts
                    // must not be null here.
                    if (shortcuts!!.size >= 250) {
                        Tracker2.trackEvent("internal_android_option", "NotebookFragment", "tooManyShortcuts", 0)
                        mActivity.betterShowDialog(95)
                    } else {
                        LOG.debug("current shortcuts: " + shortcuts!!.size, null)
                        Tracker2.trackAction("notebook-shortcutted", "notebook_list", "add_to_shortcuts")
                        val eventName = type
                        Tracker2.trackEvent("internal_android_option", "NotebookFragment", "addShortcut$eventName", 0)
                        // The task gets this fragment as its listener, so onShortcutsChanged is
                        // called back when it finishes.
                        val task = ShortcutAdditionTask(appContext, account, type, entryGuid, null, false, this)
                        task.execute()
                    }
                }
                R.id.remove_shortcut -> {
                    Tracker2.trackAction("notebook-shortcutted", "notebook_list", "remove_from_shortcuts")
                    Tracker2.trackEvent("internal_android_option", "NotebookFragment", "removeShortcut$type", 0)
                    val task = ShortcutDeletionTask(appContext, account, type, entryGuid, null, false, this)
                    task.execute()
                }
                // Without the offline notebook feature, the upsell opens with request code 103;
                // with it, a new thread writes the offline flag and then reloads.
                R.id.enable_offline_sync -> if (!Global.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, account)) {
                    account.notebookUtil().showOfflineUpsell(mActivity, notebookFragment, 103, LOG, selectedItem!!.guid)
                } else {
                    Tracker2.trackEventWithData("notebook", "set_offline", "notebook_option_personal", null)
                    Thread(object : Runnable {
                        override fun run() {
                            account.notebookUtil().setNotebookOffline(selectedItem!!.guid, selectedItem!!.showShared || selectedItem!!.showBusiness, true)
                            // selectedItem is read when the thread runs, and the reload starts
                            // only after the flag is written.
                            loadData(null)
                        }
                    }).start()
                    // The toast appears as soon as the thread is started, before the flag is
                    // written.
                    ToastUtils.showText(mActivity.getString(R.string.notebook_available_offline), 1)
                }
                R.id.disable_offline_sync -> {
                    Tracker2.trackEvent("internal_android_context", "NotebookFragment", "disableOffline", 0)
                    Thread(object : Runnable {
                        override fun run() {
                            account.notebookUtil().setNotebookOffline(selectedItem!!.guid, selectedItem!!.showShared || selectedItem!!.showBusiness, false)
                            loadData(null)
                        }
                    }).start()
                    ToastUtils.showText(mActivity.getString(R.string.notebook_unavailable_offline), 1)
                }
                R.id.generate_mindmap -> {
                    try {
                        noteBookDir(requireActivity(), selectedItem!!.guid, null, "")
                    } catch (e: Exception) {
                        LOG.error("generate_mindmap", e)
                        ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0)

                    }
                }
                R.id.leave_notebook -> {
                    Tracker2.trackEvent("internal_android_context", "NotebookFragment", "leave_notebook", 0)
                    mActivity.betterShowDialog(93)
                }
                R.id.sync_preferences -> {
                    Tracker2.trackEvent("internal_android_context", "NotebookFragment", "syncPrefs", 0)
                    mActivity.betterShowDialog(87)
                }
                R.id.delete_notebook -> {
                    Tracker2.trackEvent("notebook", "NotebookFragment", "initiate_delete_notebook", 0)
                    mActivity.betterShowDialog(99)
                    // Delete opens dialog 99 and also passes the item on to the superclass.
                    return super.onContextItemSelected(item)
                }
                else -> return super.onContextItemSelected(item)
            }
        } catch (e: Exception) {
            LOG.error("onContextItemSelected", e)
            return false
        }
        return true
    }

    /**
     * The rename item is hidden when bit 0x40000 of count is set; for example a count of 0x40001
     * hides it and a count of 1 leaves it visible.
     */
    private fun updateRenameItem(menu: ContextMenu) {
        val isNeverRenameable = (selectedItem!!.count and 0x40000) != 0
        menu.findItem(R.id.rename_notebook)
                .setVisible(!isNeverRenameable)
    }

    /**
     * Hides all stack items for filter modes 2, 3 and 5, or when the privileges decoded from count
     * report isNoSetRecipientSettingsStack. Otherwise remove_stack is visible only when filterText
     * is not empty, and move_stack only when the loaded result has stack counts and they are not
     * just the row's own stack. For example, stack counts with only key "A" hide move_stack for a
     * row whose filterText is "A" and show it for "B".
     */
    private fun updateStackItems(menu: ContextMenu) {
        if (filterMode == 2 || filterMode == 3 || filterMode == 5 || com.evernote.client.PrivilegeConverter.fromFlags(selectedItem!!.count).isNoSetRecipientSettingsStack) {
            hideStackItems(menu)
            return
        }
        if (TextUtils.isEmpty(selectedItem!!.filterText)) {
            menu.findItem(R.id.remove_stack)
                    .setVisible(false)
        } else {
            menu.findItem(R.id.remove_stack)
                    .setVisible(true)
        }
        if (notebookCursor != null) {
            val cr = notebookCursor
            val stacks = cr!!.stackCounts
            if (stacks != null && stacks.size > 0) {
                if (stacks.containsKey(selectedItem!!.filterText) && stacks.size == 1) {
                    // This notebook is already in the only stack, so disable moving
                    menu.findItem(R.id.move_stack)
                            .setVisible(false)
                } else {
                    menu.findItem(R.id.move_stack)
                            .setVisible(true)
                }
            } else {
                // No stacks so can't move into a stack
                menu.findItem(R.id.move_stack)
                        .setVisible(false)
            }
        } else {
            menu.findItem(R.id.move_stack)
                    .setVisible(false)
        }
    }

    /**
     * listType 1 matches rows by column 8, the same column findNotebookItem stores as parentGuid;
     * other lists match column 2.
     */
    private fun getCursorGuid(cursor: Cursor): String {
        return if (listType == 1) {
            cursor.getString(8) // PARENT GUID
        } else {
            cursor.getString(2) // GUID
        }
    }

    /**
     * Sends every context menu click to onContextItemSelected and always reports it consumed, even
     * when that method returns false.
     */
    private var menuItemClickListener = MenuItem.OnMenuItemClickListener { item ->
        onContextItemSelected(item)
        true
    }

    /**
     * The parent fragment must be a NotebookFragment and arguments must be present, or this
     * throws. listType comes from argument "1" and has to be present; listType 1 also sets
     * isBusiness. Values found in savedInstanceState then replace those read from the arguments,
     * and the detach receiver is registered on the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = Evernote.getAppContext()
        notebookFragment = requireParentFragment() as NotebookFragment
        val args = arguments!!
        listType = args.getInt("1", -1)
        if (listType == -1) {
            throw RuntimeException("invalid type")
        }
        if (listType == 1) {
            isBusiness = true
        }
        filterMode = args.getInt("2", -1)
        stackName = args.getString("3")
        if (listType == -1) {
            throw RuntimeException("invalid type")
        }
        if (savedInstanceState != null) {
            // Saved state is written by onSaveInstanceState, which always puts s1, s2, s4, s6, s8
            // and s9 and puts s5 and s7 only when they have a value.
            val b = savedInstanceState.getBundle("s5")
            if (b != null) {
                selectedItem = NotebookFilterState.fromBundle(b)
            }
            listType = savedInstanceState.getInt("s1")
            filterMode = savedInstanceState.getInt("s2")
            searchActive = savedInstanceState.getBoolean("s4")
            filterText = savedInstanceState.getString("s6")
            stackName = savedInstanceState.getString("s7")
            if (savedInstanceState.containsKey("s8")) {
                isBusiness = savedInstanceState.getBoolean("s8")
            }
            // showAll falls back to true when the key is missing.
            showAll = savedInstanceState.getBoolean("s9", true)
        } else {
            showAll = true
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("NOTE_LIST_FRAGMENT_DETACHED")
        mActivity.registerReceiver(detachReceiver, intentFilter)
    }

    /**
     * Builds the menu for selectedItem from one of four layouts: stack header, showShared,
     * showBusiness, or personal. Nothing is built while the parent's action mode is active or no
     * row is selected. The finally block runs on every exit from the try, including the early
     * returns for revoked notebooks, and attaches the shared click listener to every inflated
     * item.
     */
    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        if (notebookFragment.isActionModeActive()) {
            return
        }
        if (selectedItem == null) {
            return
        }
        var itemGuid: String? = null
        try {
            super.onCreateContextMenu(menu, view, menuInfo)
            menu.setHeaderTitle(R.string.notebook_options)
            // For a stack header the shortcut key uses filterText as its guid.
            if (selectedItem!!.expanded && selectedItem!!.refreshing) {
                mActivity.menuInflater.inflate(R.menu.cm_stack_header_notebook_list, menu)
                itemGuid = selectedItem!!.filterText
            } else if (selectedItem!!.showShared) {
                mActivity.menuInflater.inflate(R.menu.cm_business_notebook_list, menu)
                menu.findItem(R.id.leave_notebook)
                        .setVisible(false)
                // A revoked shared notebook returns with nearly every action hidden, before the
                // shortcut logic, so both shortcut items stay hidden.
                if (selectedItem!!.filterMode == SharePrivilege.REVOKED) {
                    menu.findItem(R.id.rename_notebook)
                            .setVisible(false)
                    menu.findItem(R.id.configure_sharing)
                            .setVisible(false)
                    menu.findItem(R.id.share_nb)
                            .setVisible(false)
                    menu.findItem(R.id.sync_preferences)
                            .setVisible(false)
                    menu.findItem(R.id.create_shortcut)
                            .setVisible(false)
                    menu.findItem(R.id.remove_shortcut)
                            .setVisible(false)
                    menu.findItem(R.id.rename_notebook)
                            .setVisible(false)
                    menu.findItem(R.id.move_stack)
                            .setVisible(false)
                    menu.findItem(R.id.new_stack)
                            .setVisible(false)
                    menu.findItem(R.id.remove_stack)
                            .setVisible(false)
                    return
                }
                itemGuid = selectedItem!!.parentGuid
                updateRenameItem(menu)
                updateStackItems(menu)
                // Restrictions are loaded on the io scheduler and applied on the main thread to
                // the menu already built, so the sharing and leave items change after the rest of
                // the menu is set; a null result only logs the error.
                NotePermissionHelper.getNotebookRestrictions(account, selectedItem!!.guid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BiConsumer<NotebookRestrictions?, Throwable?> {
                            override fun accept(res: NotebookRestrictions?, e: Throwable?) {
                                if (res != null) {
                                    if (res.isNoCreateSharedNotebooks) {
                                        menu.findItem(R.id.configure_sharing)
                                                .setVisible(false)
                                        menu.findItem(R.id.share_nb)
                                                .setVisible(false)
                                        menu.findItem(R.id.configure_sharing)
                                                .setEnabled(false)
                                        menu.findItem(R.id.share_nb)
                                                .setEnabled(false)
                                    } else {
                                        // configure_sharing is made visible only when stackCounts
                                        // has an entry for the guid or showEmpty is set; otherwise
                                        // its visibility stays as set before.
                                        if (stackCounts[selectedItem!!.guid] != null || selectedItem!!.showEmpty) {
                                            menu.findItem(R.id.configure_sharing)
                                                    .setVisible(true)
                                            menu.findItem(R.id.configure_sharing)
                                                    .setEnabled(true)
                                        }
                                        menu.findItem(R.id.share_nb)
                                                .setEnabled(true)
                                        menu.findItem(R.id.share_nb)
                                                .setVisible(true)
                                    }
                                    menu.findItem(R.id.leave_notebook)
                                            .setVisible(!res.isNoSetInMyList)
                                } else {
                                    LOG.info("No restriction was found for notebook!!! $e", null)
                                }
                            }

                        })
            } else if (selectedItem!!.showBusiness) {
                mActivity.menuInflater.inflate(R.menu.cm_linked_notebook_list, menu)
                if (selectedItem!!.filterMode == SharePrivilege.REVOKED) {
                    menu.findItem(R.id.configure_sharing)
                            .setVisible(false)
                    menu.findItem(R.id.share_nb)
                            .setVisible(false)
                    menu.findItem(R.id.sync_preferences)
                            .setVisible(false)
                    menu.findItem(R.id.create_shortcut)
                            .setVisible(false)
                    menu.findItem(R.id.remove_shortcut)
                            .setVisible(false)
                    menu.findItem(R.id.rename_notebook)
                            .setVisible(false)
                    return
                }
                itemGuid = selectedItem!!.parentGuid
                menu.findItem(R.id.configure_sharing)
                        .setVisible(true)
                menu.findItem(R.id.share_nb)
                        .setVisible(true)
                // For linked notebooks the privileges are decoded from count at once rather than
                // loaded in the background.
                val privs = com.evernote.client.PrivilegeConverter.fromFlags(selectedItem!!.count)
                if (privs.isNoCreateSharedNotebooks) {
                    menu.findItem(R.id.configure_sharing)
                            .setEnabled(false)
                    menu.findItem(R.id.share_nb)
                            .setEnabled(false)
                } else {
                    menu.findItem(R.id.configure_sharing)
                            .setEnabled(true)
                    menu.findItem(R.id.share_nb)
                            .setEnabled(true)
                }
                menu.findItem(R.id.leave_notebook)
                        .setVisible(!privs.isNoSetInMyList)
                updateRenameItem(menu)
                updateStackItems(menu)
            } else {
                // personal notebook
                mActivity.menuInflater.inflate(R.menu.cm_notebook_list, menu)
                val canUnshare: Boolean
                // A personal row without showPersonal hides rename, stacks, sharing and shortcuts,
                // and a null itemGuid also hides both offline items.
                if (selectedItem!!.showPersonal) {
                    itemGuid = selectedItem!!.guid
                    canUnshare = selectedItem!!.showStacks
                    menu.findItem(R.id.rename_notebook)
                            .setVisible(true)
                    menu.findItem(R.id.new_stack)
                            .setVisible(true)
                    menu.findItem(R.id.configure_sharing)
                            .setVisible(selectedItem!!.showEmpty)
                    val mindmapItemMM = menu.findItem(R.id.generate_mindmap)
                    if (mindmapItemMM != null) {
                        // The first true condition wins: the current account is business gives 1,
                        // any account business gives 2, mind map enabled gives 3, else 4. Only
                        // state 3 shows the item, so a non-business account with mind map enabled
                        // shows it, while mind map on a business account does not.
                        val mindmapState = when {
                            Global.accountManager().account.info().isBusinessAccount()
                            -> {
                                1
                            }
                            Global.accountManager().accounts.any { it.info().isBusinessAccount() }
                            -> {
                                2
                            }
                            Global.accountManager().account.info().isMindMapEnabled()
                            -> {
                                3
                            }
                            else
                            -> {
                                4
                            }
                        }
                        mindmapItemMM.isVisible = mindmapState == 3
                    }
                    updateStackItems(menu)
                    val deleteItem = menu.findItem(R.id.delete_notebook)
                    if (deleteItem != null) {
                        deleteItem.isVisible = true
                        // Delete is enabled when there is more than one notebook or this page
                        // shows a stack; otherwise it stays visible but disabled with its title
                        // recoloured.
                        if (account.notebookUtil().countNotebooks() > 1 || stackName != null) {
                            deleteItem.isEnabled = true
                        } else {
                            deleteItem.isEnabled = false
                            val s = SpannableString(resources.getString(R.string.delete))
                            s.setSpan(ForegroundColorSpan(resources.getColor(R.color.disabled_menu_text)), 0, s.length, 0)
                            deleteItem.title = s
                        }
                    }
                    menu.findItem(R.id.share_nb)
                            .setVisible(account.info().canShareNotebooks())
                } else {
                    menu.findItem(R.id.rename_notebook)
                            .setVisible(false)
                    hideStackItems(menu)
                    menu.findItem(R.id.configure_sharing)
                            .setVisible(false)
                    menu.findItem(R.id.share_nb)
                            .setVisible(false)
                    menu.findItem(R.id.create_shortcut)
                            .setVisible(false)
                    menu.findItem(R.id.remove_shortcut)
                            .setVisible(false)
                    canUnshare = false
                    itemGuid = null
                }
                // canUnshare comes from showStacks: true shows only disable_offline_sync, false
                // shows only enable_offline_sync.
                if (itemGuid != null) {
                    if (canUnshare) {
                        menu.findItem(R.id.enable_offline_sync)
                                .setVisible(false)
                        menu.findItem(R.id.disable_offline_sync)
                                .setVisible(true)
                    } else {
                        menu.findItem(R.id.enable_offline_sync)
                                .setVisible(true)
                        menu.findItem(R.id.disable_offline_sync)
                                .setVisible(false)
                    }
                } else {
                    menu.findItem(R.id.enable_offline_sync)
                            .setVisible(false)
                    menu.findItem(R.id.disable_offline_sync)
                            .setVisible(false)
                }
            }
            // The shortcut key is the item type value, an underscore and itemGuid; a null itemGuid
            // becomes the text null in the key. The key decides whether create or remove is shown.
            val shortcuts = account.thumbnailHelper.getShortcuts()
            val itemType = if (selectedItem!!.expanded && selectedItem!!.refreshing) ItemType.STACK else ItemType.NOTEBOOK
            val key = "" + itemType.value + "_" + itemGuid
            if (shortcuts!!.containsKey(key)) {
                menu.findItem(R.id.create_shortcut)
                        .setVisible(false)
                menu.findItem(R.id.remove_shortcut)
                        .setVisible(true)
            } else {
                menu.findItem(R.id.create_shortcut)
                        .setVisible(true)
                menu.findItem(R.id.remove_shortcut)
                        .setVisible(false)
            }
        } finally {
            val size = menu.size()
            for (i in 0 until size) {
                menu.getItem(i).setOnMenuItemClickListener(menuItemClickListener)
            }
        }
    }

    /**
     * Hides remove, move and new stack in one place for callers that turn off every stack action.
     */
    private fun hideStackItems(menu: ContextMenu) {
        menu.findItem(R.id.remove_stack)
                .setVisible(false)
        menu.findItem(R.id.move_stack)
                .setVisible(false)
        menu.findItem(R.id.new_stack)
                .setVisible(false)
    }

    /**
     * Asks the service to save the selected notebook with no stack.
     */
    private fun saveNotebook(newSack: String?) {
        if (selectedItem != null) {
            val item: NotebookFilterState = selectedItem!!
            val intent = Intent("com.obnevio.action.SAVE_NOTEBOOK")
            Global.accountManager().putAccountInIntent(intent, account)
            intent.putExtra("guid", item.guid)
            intent.putExtra("name", item.name)
            intent.putExtra("stack", null as String?)
            intent.putExtra("is_linked", item.showBusiness)
            intent.putExtra("is_business", item.showShared)
            intent.putExtra("workspace", item.shareName)
            EvernoteJobIntentService.enqueue(EvernoteService::class.java, intent)
        }
    }

    /**
     * Inflates the list, hooks the parent's search box and cancel button, creates the filter
     * container and, on phones, the search bar with its listeners. It adds the trash footer
     * outside NotebookStackActivity, registers the context menu, finds the empty stub and starts
     * the first load. The empty stub has to be found before loadData, because the SSO branch of
     * loadData inflates it at once.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.notebook_list_layout_frag, container, false) as ViewGroup
        listView = v.findViewById<View>(R.id.list) as ListView
        listView.setFooterDividersEnabled(false)
        val context: Context = Evernote.getAppContext()
        isTablet = TabletDetector.isTablet()
        if (isTablet) {
            val decorView = mActivity.window.decorView
            decorView.width
            decorView.height
            context.resources.getDimension(R.dimen.max_general_list_width)
        }
        context.resources.getDimension(R.dimen.notebook_tag_view_pager_padding)
        LOG.debug("Notebook filterbar being inflated..", null)
        notebookFragment.getSearchBox().addTextChangedListener(filterWatcher)
        notebookFragment.getSearchBox().setHint(searchHint)
        // Focus on the search box collapses the app bar when the host is a NotebookActivity.
        notebookFragment.getSearchBox().onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    // collapse the app bar while the search box has focus
                    if (mActivity is NotebookActivity) {
                        ((mActivity as NotebookActivity).findViewById<View>(R.id.mAppBarLayout) as AppBarLayout).setExpanded(false)
                    }
                }
            }
        }
        notebookFragment.getSearchCancel().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing the text here fires filterWatcher with empty text, which ends the
                // search unless the search bar reports it still active.
                notebookFragment.getSearchBox().setText("")
                notebookFragment.getSearchBox().clearFocus()
                val imm = notebookFragment.getSearchBox().context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(notebookFragment.getSearchBox().windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        })
        filterContainer = EditTextContainerView.create(inflater, null, false)
        // searchHeader ends up as the filter container on tablets and as the search container on
        // phones; setSearchVisible toggles its first child.
        searchHeader = filterContainer
        filterContainer!!.showText(filterText)
        filterEditText = filterContainer!!.editText
        filterEditText!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    if (isBusiness) {
                        Tracker2.trackEvent("notebook", "filter_notebooks", "filter_business", 0)
                    } else {
                        Tracker2.trackEvent("notebook", "filter_notebooks", "filter_personal", 0)
                    }
                }
            }
        }
        if (!TabletDetector.isTablet()) {
            searchContainer = inflater.inflate(R.layout.list_search_layout, null, false) as ViewGroup
            searchHeader = searchContainer
            searchButton = searchContainer!!.findViewById<View>(R.id.search_button)
            val searchHintView = searchContainer!!.findViewById<TextView>(R.id.search_hint)
            searchHintView.ellipsize = TextUtils.TruncateAt.END
            searchHintView.setSingleLine(true)
            searchHintView.setText(searchHint)
            searchBar = SharedWithMeAction(mActivity, notebookFragment, searchHint, filterWatcher, searchContainer, searchButton, listView)
            if (account.info().isBusinessUser()) {
                // Business users get a 25dp top offset and a negative 60dp bottom offset for the
                // search bar.
                searchBar!!.setOffsetProvider(object : SharedWithMeAction.OffsetProvider {
                    override fun getTopOffset(): Int {
                        return NetworkUtils.dpToPx(25f)
                    }

                    override fun getBottomOffset(): Int {
                        return -NetworkUtils.dpToPx(60f)
                    }
                })
            }
            searchBar!!.setOnOpenListener(object : Runnable {
                override fun run() {
                    if (adapter != null) {
                        adapter!!.setShowFilterHeaders(true)
                        adapter!!.notifyDataSetChanged()
                    }
                }
            })
            // The check runs in a later handler message, so searching is set only if the bar is
            // still active then.
            searchBar!!.setOnOpenedListener(object : Runnable {
                override fun run() {
                    notebookFragment.handler.post(object : Runnable {
                        override fun run() {
                            if (searchBar!!.isSearchActive()) {
                                setSearching(true)
                                setSearchVisible(false)
                            }
                        }
                    })
                }
            })
            // While action mode is active, closing changes nothing. Otherwise searchActive is
            // cleared directly rather than through setSearching, the spacer is removed, the header
            // is shown, and the list reloads without filter headers only when an adapter exists,
            // then scrolls to the top.
            searchBar!!.setOnCloseListener(object : Runnable {
                override fun run() {
                    if (notebookFragment.isActionModeActive()) {
                        return
                    }
                    val wasSearch = searchActive
                    searchActive = false
                    updateBottomSpacer(false)
                    setSearchVisible(true)
                    if (adapter != null) {
                        adapter!!.setShowFilterHeaders(false)
                        loadData(null)
                    }
                    if (listView != null) {
                        listView.post(object : Runnable {
                            override fun run() {
                                listView.setSelection(0)
                            }
                        })
                    }
                }
            })
            // Action mode enables refresh and marks searching; ending it clears the activity's
            // action mode and disables refresh.
            searchBar!!.setActionModeCallback(object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    notebookFragment.mActivity.setActionMode(mode)
                    notebookFragment.setRefreshEnabled(true)
                    setSearching(true)
                    return true
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    return false
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    notebookFragment.mActivity.setActionMode(null)
                    notebookFragment.setRefreshEnabled(false)
                }
            })
            searchButton!!.setOnClickListener(searchBar)
            // After recreation with a search in progress, the search action mode restarts with the
            // saved filterText once the button has been laid out, and the button's parent is
            // hidden.
            if (searchActive && !notebookFragment.isActionModeActive()) {
                searchBar!!.setSearchActive(true)
                searchButton!!.post(object : Runnable {
                    override fun run() {
                        searchBar!!.startSearchActionMode(filterText)
                        (searchButton!!.parent as View).visibility = View.GONE
                    }
                })
            }
        }
        addGlobalLayoutListenerToSearchHeader(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                notebookFragment.onRefreshDismissed()
            }
        })
        // The footer view is kept across view recreations, so it is created only once; the trash
        // count and title come from whether the current account is business.
        if (mActivity !is NotebookStackActivity) {
            if (footerView == null) {
                footerView = inflater.inflate(R.layout.listview_padding_footer, null, false)
            }
            val isBusinessTrashSelected = Global.accountManager().account.info().isBusinessAccount()
            (footerView!!.findViewById<View>(R.id.item_notebook_trash_count) as TextView).text = Global.defaultAccount().trashCounter().getCount(isBusinessTrashSelected).toString()
            (footerView!!
                    .findViewById<View>(R.id.item_notebook_trash_title) as TextView)
                    .setText(if (isBusinessTrashSelected) R.string.business_trash else R.string.trash)
            (footerView!!.findViewById<View>(R.id.item_notebook_trash) as LinearLayout)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val context = this@NotebookListPageFragment.context
                            val intent = Intent()
                            intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity::class.java)
                            // FILTER_BY is 15 for a business account and 14 otherwise.
                            intent.putExtra("FILTER_BY", if (Global.accountManager().account.info().isBusinessAccount()) 15 else 14)
                            context!!.startActivity(intent)
                        }
                    })
            // When the list already has any footer, this footer is removed first so it is not
            // added twice; a failing remove is only printed.
            if (listView.footerViewsCount > 0) {
                try {
                    listView.removeFooterView(footerView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The footer is added as not selectable, so taps on it do not count as row clicks.
            listView.addFooterView(footerView, null, false)
        }
        registerForContextMenu(listView)
        notebookFragment.setForceProgress(true)
        emptyStub = v.findViewById(R.id.empty_state_view_stub)
        loadData(null)
        rootView = v
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener(this)
        return v
    }

    /**
     * Unregisters the receiver, detaches the cursor from the adapter by swapping in null, and then
     * closes the last loaded cursor; any failure is logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mActivity != null && detachReceiver != null) {
            (mActivity as EvernoteFragmentActivity).unregisterReceiver(detachReceiver)
        }
        try {
            if (adapter != null) {
                adapter!!.swapCursor(null, 0, searchActive)
            }
            if (notebookCursor != null && notebookCursor!!.cursor != null) {
                try {
                    notebookCursor!!.cursor.close()
                } catch (e: Throwable) {
                    LOG.error("", e)
                }
            }
        } catch (e: Throwable) {
            LOG.error("", e)
        }
    }

    /**
     * Removes the layout listener and text watchers before the view goes away; a null rootView
     * throws inside the try and is only logged.
     */
    override fun onDestroyView() {
        try {
            val vto = rootView!!.viewTreeObserver
            vto.removeOnGlobalLayoutListener(this)
            notebookFragment.getSearchBox().removeTextChangedListener(filterWatcher)
            if (filterEditText != null) {
                filterEditText!!.removeTextChangedListener(filterWatcher)
                filterEditText!!.onFocusChangeListener = null
            }
        } catch (exc: Exception) {
            LOG.error("Couldn't remove listeners", exc)
        }
        super.onDestroyView()
    }

    /**
     * This method provides the mechanism for resizing the listview portrait up
     * when a search is active.
     */
    override fun onGlobalLayout() {
        if (listView == null || rootView == null) {
            return
        }
        if (searchActive) {
            val decorView = mActivity.window.decorView
            var h = 0
            if (decorView != null) {
                h = decorView.height
            }
            if (h != lastHeight) {
                lastHeight = h
                updateBottomSpacer(true)
            }
        }
        if (!isTablet) {
            return
        }
        val w = rootView!!.width
        if (w == lastWidth) return
        lastWidth = w
        updateBottomSpacer(searchActive)
        listView.invalidateViews()
    }

    /**
     * Refreshes the trash count shown in the footer each time the page resumes, choosing the
     * business count when the current account is business.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (footerView != null) {
                val isBusinessTrashSelected = Global.accountManager().account.info().isBusinessAccount()
                (footerView!!.findViewById<View>(R.id.item_notebook_trash_count) as TextView)
                        .setText(Global.defaultAccount().trashCounter()
                                .getCount(isBusinessTrashSelected).toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * stackName is saved only when it is not empty, so after restore an empty name comes back as
     * null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (selectedItem != null) {
            val b = Bundle()
            selectedItem!!.saveToBundle(b)
            outState.putBundle("s5", b)
        }
        outState.putInt("s1", listType)
        outState.putInt("s2", filterMode)
        outState.putBoolean("s4", searchActive)
        outState.putString("s6", filterText)
        if (!TextUtils.isEmpty(stackName)) {
            outState.putString("s7", stackName)
        }
        outState.putBoolean("s8", isBusiness)
        outState.putBoolean("s9", showAll)
        super.onSaveInstanceState(outState)
    }

    /**
     * While the search bar reports an active search, the header's first child is always hidden,
     * whatever visible says; searchHeader must already be set by onCreateView.
     */
    fun setSearchVisible(visible: Boolean) {
        if (searchBar != null && searchBar!!.isSearchActive()) {
            searchHeader!!.getChildAt(0).visibility = View.GONE
        } else {
            searchHeader!!.getChildAt(0).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Account changes force the progress indicator and reload with the current state.
     */
    override fun onAccountUpdated() {
        notebookFragment.setForceProgress(true)
        loadData(null)
    }

    /**
     * Uses the business name in the hint when the parent intercepts back and the account has a
     * non-empty business name; otherwise the plain hint.
     */
    private val searchHint: String
        get() {
            if (notebookFragment.shouldInterceptBack()) {
                val name = account.info().getBusinessName()
                if (!TextUtils.isEmpty(name)) {
                    return appContext!!.getString(R.string.find_an_business_notebook, name)
                }
            }
            return appContext!!.getString(R.string.find_nb)
        }

    fun showFooter() {
        if (footerView != null) {
            footerView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Adds or resizes a blank footer half the decor view's height, or removes it. For example, a
     * 1920 pixel decor view gives a 960 pixel spacer. The view is created once and reused until
     * hidden, and its layout params are set directly only after the list has given it some.
     */
    protected fun updateBottomSpacer(show: Boolean) {
        if (listView == null) {
            return
        }
        if (show) {
            val halfHeight = (mActivity.window.decorView?.height ?: 0) / 2
            if (_spacerView == null) {
                _spacerView = View(mActivity)
                _spacerView!!.minimumHeight = halfHeight
                listView.addFooterView(_spacerView, null, false)
            } else {
                _spacerView!!.minimumHeight = halfHeight
            }
            if (_spacerView!!.layoutParams != null) {
                _spacerView!!.layoutParams.height = halfHeight
                _spacerView!!.invalidate()
                _spacerView!!.requestLayout()
            }
        } else {
            // Clearing the field after removal makes the next show create and add a new spacer.
            if (_spacerView != null) {
                listView.removeFooterView(_spacerView)
                _spacerView = null
            }
        }
        listView.invalidateViews()
    }

    companion object {
        protected val LOG = Logger2("NotebookListPageFragment", null)
    }

}
