package com.evernote.ui

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.asynctask.RemoveShortcutsAsyncTask
import com.evernote.client.tracker.Tracker2
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.util.Global2
import com.evernote.util.ReminderUtil
import com.evernote.util.ShortcutUtil
import com.evernote.util.ToolbarUtils
import com.evernote.util.ViewUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.main.activity.MainActivity
import com.obnevio.oldEverTask.R
import logging.Logger2
import app.draft.DraftLockManager
import prompt.PromptView
import java.io.IOException
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class NoteListFragment : EvernoteFragment(),
    CursorListBase.CursorListListener,
    ShortcutUtil.ShortcutListener,
    MessageManager.CardHolder, Tutorial.TutorialHandler, SearchResultsView, ViewOptionsDialog.OptionsProvider,
    ProgressAsyncTask.ResultCallback, FreshmanChecker.FreshmanCallback {

    protected var skittleHelper: SkittlesHost? = null

    protected var cardFooter: ViewGroup? = null

    protected var noteFilter: NoteFilter? = null

    protected var skittlesController: Skittle? = null

    private var pendingTitle: String? = null

    protected var adapter: NoteCursorList? = null

    protected lateinit var frameLayouts: List<FrameLayout>

    protected var notebookGuid: String? = null

    protected var mTagGuid: String? = null

    protected var activePrompt: PromptView? = null

    protected var activePopup: SkittlePromptHandler? = null

    protected var actionModeActive: Boolean = false

    protected var tutorialPrompt: SkittleTutorialPrompt? = null

    protected var listLoaded: Boolean = false

    protected var hasNotes: Boolean = false

    protected var headerCount2: Int = 0

    protected var viewOptions: Int = 0

    protected var batchMenuItemPrimary: MenuItem? = null

    protected  var moveMenuItem: MenuItem? = null

    protected var actionModeOverlay: View? = null

    protected var reminderNoteGuid: String? = null

    protected var iconView: ImageView? = null

    protected var reminderNotebookGuid: String? = null

    protected var mEmptyText: TextView? = null
    private var appContext: Context? = Evernote.getAppContext()

    protected var filterFlags: HashMap<String, Boolean> = hashMapOf()

    protected var mCurrentSectionIndex: Int = -1

    protected var listAdapter: NoteListAdapter? = null

    protected var isLinked: Boolean = false

    protected var isEmpty2: Boolean = false

    protected var listPosition: Int = 0

    protected var pendingOps: Int = 0

    protected var selectedNotes: HashMap<Int, String> = hashMapOf()

    protected var idToLabel: HashMap<Int, String> = hashMapOf()

    /**
     * Runnables posted here run on the main thread.
     */
    var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())

    private var canUpdate = true

    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    companion object {

        protected val LOG65 = Logger2.forClass(NoteListFragment::class.java)

        val FEATURE_ENABLED = Global2.features().isLoggingEnabled()

        // This flag lives in the companion object, so every instance of the fragment shares it.
        internal var loadingInProgress = false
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
        if (selectedNotes.isEmpty() && !isActionModeActive) {
            return
        }
        LOG65.debug("endMultiSelectNoteActionMode - called", null)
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

    fun handleReminderDateChange2(view: View?, i: Int) {
        LOG65.debug("handleReminderDateChange()::position=$i", null)

        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
        val date = adapter!!.getLong2(i, 20)
        intent.putExtra("EXTRA_DATE", date)
        reminderNoteGuid = adapter!!.getString(i, 0)
        // The notebook guid is reset so a value from an earlier linked list is not reused. Only
        // linked lists set one.
        reminderNotebookGuid = null
        if (isLinked) {
            reminderNotebookGuid = adapter!!.getNotebookGuid(i)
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
        pendingOps++
        executor.submit(object : Runnable {
            override fun run() {
                if (FEATURE_ENABLED) {
                    LOG65.debug("moving note $noteGuid from $oldIndex to $newIndex", null)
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
                        DraftLockManager.getInstance().unlockEditing2(noteGuid)
                    } catch (e: IOException) {
                        LOG65.error("note $noteGuid should have been locked, but actually wasn't...", e)
                    }

                }
                uiHandler.post(object : Runnable {
                    override fun run() {
                        // The decrement runs on the main looper through uiHandler. Every
                        // completion therefore updates pendingOps on that one thread.
                        pendingOps--
                        if (pendingOps == 0) {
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

    override val isMessageThreadList2: Boolean
        get() = true

    override val isNoteView2: Boolean
        get() = true

    override fun getDefaultTitle(): String? {
        return "NoteListFragment"
    }

    override fun onStateChanged(enabled: Boolean) {
    }

    protected fun updateSearchMenuState(totalSize: Int, pinnedSize: Int, inboxSize: Int) {
        // A failure while looking up or toggling the search item is printed and swallowed, so the
        // shadow and header updates below still run.
        try {
            val item: MenuItem? = this.toolbar.menu.findItem(R.id.search)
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
            ToolbarUtils.refreshToolbarShadow2(mActivity, this)
        } else if (listPosition != 0 && totalSize == 0) {
            ToolbarUtils.refreshToolbarShadow2(mActivity, this)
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
        refreshScrollHeader2()
    }

    protected inner class SkittlePromptHandler(private val skittlePrompt: Tutorial.StepAction) :
        PromptView.TargetProvider, PromptView.PromptListener {
        private var promptWasClicked: Boolean = false
        private var promptTouched: Boolean = false
        private var promptCompleted: Boolean = false

        override fun getTarget(): View? {
            return if (mActivity == null) {
                Companion.LOG65.error("mActivity is null", null)
                null
            } else {
                val clickTarget: View? = (mActivity as EvernoteFragmentActivity).findViewById(R.id.skittle_0)
                if (clickTarget == null) {
                    Companion.LOG65.error("Click skittle target is null", null)
                    null
                } else {
                    val clickTargetIcon: View? = clickTarget.findViewById(R.id.msl_icon)
                    if (clickTargetIcon == null) {
                        Companion.LOG65.error("Click skittle target is null", null)
                        null
                    } else {
                        val targetLocation: IntArray = ViewUtils.getLocationOnScreen(clickTargetIcon)
                        // A zero screen coordinate is only logged. The icon is still returned as
                        // the target.
                        if (targetLocation.get(0) == 0 || targetLocation.get(1) == 0) {
                            Companion.LOG65.warn("Click skittle target location is 0", null)
                        }
                        clickTargetIcon
                    }
                }
            }

        }

        override fun onComplete() {
            // A prompt completes at most once. Later calls are logged and ignored.
            if (promptCompleted) {
                Companion.LOG65.error("Prompt already complete", null)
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

        override fun onTouch(event: MotionEvent, wasClicked: Boolean) {
            this.promptWasClicked = wasClicked
            this.promptTouched = true
        }
    }

    override fun getCurrentViewOptions(): Int {
        return viewOptions
    }

    /**
     * Sums the direct children of every layout in frameLayouts. It throws if frameLayouts has not
     * been assigned yet.
     */
    protected fun countChildViews(): Int {
        var numViewsChanged: Int = 0
        for (frameLayout in this.frameLayouts) {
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

    override fun onDismissed() {
    }

    override fun onVisibilityChanged(visible: Boolean) {
    }

    interface NoteIndexProvider {
        fun getIndex(noteList: NoteCursorList?, position: Int, value: String?): Int
    }
}
