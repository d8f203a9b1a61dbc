package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.annotation.Nullable
import app.account.NotebookRestrictions
import app.messaging.CommEngineManager
import app.sharing.model.NotificationLevel
import app.sharing.model.SharePrivilege
import api.types.Placement
import com.evernote.Evernote
import com.evernote.asynctask.AsyncTaskListener
import com.evernote.asynctask.CreateShortcutsAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.tracker.Tracker2
import com.evernote.help.ThrottledScheduler
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteCursorList.SortCriteria
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.TagCursorAdapter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.Global2
import com.evernote.util.ReminderUtil
import com.evernote.util.ShortcutUtil
import com.evernote.util.ToastUtils
import com.evernote.util.UpdateGuidManager
import com.evernote.util.ViewUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.bean.MainRxBean
import com.obnevio.oldEverTask.R
import com.obnevio.rxbus.RxBusSubscribe
import logging.Logger2
import java.io.IOException
import java.util.Calendar
import java.util.Date

open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener, ShortcutUtil.ShortcutListener,
    MessageManager.CardHolder, Tutorial.TutorialHandler, SearchResultsView,
    ViewOptionsDialog.OptionsProvider, ProgressAsyncTask.ResultCallback, FreshmanChecker.FreshmanCallback {

    companion object {
        //** CONSTANTS ---------------------------------------------------------------------------------------------
        protected val LOG: Logger2 = Logger2.getLogger(NoteListFragment::class.java)
        val FEATURE_ENABLED = Global2.features().isDebugEnabled()
        /**
         * This flag lives in the companion object, so it is shared by every instance.
         */
        var loadingInProgress = false
    }

    //** INTERNAL VARIABLES ---------------------------------------------------------------------------------------------
    protected var emptyViewStub: ViewStub? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    private var accountReceiver: BroadcastReceiver? = null
    protected var noteFilter: NoteFilter? = null
    protected var banner: EvernoteBanner? = null
    protected var helpCallback: ThrottledScheduler<Void>? = null
    protected var listContainer: ViewGroup? = null
    @Volatile
    protected var linkedNotebookGuid: String? = null
    protected var listSizeSet = false
    @Volatile
    protected var coSpacePermissions: NotebookRestrictions? = null
    protected var coverTopMargin = 0
    /**
     * Posted work, including message 101, runs on the main looper.
     */
    var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())
    protected var countText: TextView? = null
    private var savedGuid: String? = null
    protected var lastIntent: Intent? = null
    @Nullable
    protected var adapter: NoteCursorList? = null
    protected var imageContext: NotebookRestrictions? = null
    protected var notebookGuid: String? = null
    protected var mTagGuid: String? = null
    protected var hasNotebook = false
    protected var isBusiness = false
    protected var canShareNotebook = false
    protected var hasMoreNotes = false
    protected var isBusinessStack = false
    protected var isNotebookDirty = false
    protected var currentFilterKey: String? = null
    protected var notebookGuid2: String? = null
    protected var linkedGuid: String? = null
    protected var mSubtitle: String? = null
    protected var headerCount2 = 0
    protected var listView: ListView? = null
    protected var contextMenuHelper: ViewOptionsDialog.ViewOptionsAdapter? = null
    protected var menuItem: MenuItem? = null
    protected var emptyContainer: RelativeLayout? = null
    protected var headerView: View? = null
    protected var listHeader: ReminderDisplayOptions? = null
    protected var mEmptyText: TextView? = null
    private var appContext: Context? = Evernote.getAppContext()
    protected var hasFooter = false
    protected var headerCount = 1
    protected var notebookOffline = false
    /**
     * This stays -1 until a notebook filter build reads the notebook order.
     */
    protected var lastSelectedId = -1L

    protected var mFilterMode = NotificationLevel.NONE
    // this keeps track of whatever is the current section to be displayed in the scrollable header (see
    // refreshScrollHeader)
    protected var mCurrentSectionIndex = -1
    /**
     * It starts true, so the first build also loads the notebook metadata.
     */
    protected var needsRefresh = true
    protected var listAdapter: NoteListAdapter? = null
    protected var isLinked = false
    protected var isEmpty2 = false
    protected var listPosition = 0
    /**
     * The sort is stored under the key "NoteListFragment", with date updated as the default.
     */
    protected var sortOrder = SortCriteria.load("NoteListFragment", SortCriteria.BY_DATE_UPDATED_91)
    protected var firstVisibleIndex = 0
    protected var pendingCount = 0
    protected var showSelection = false
    protected var autoSelectFirst = true
    // contains currently multi-selected notes
    protected var selectedNotes = HashMap<Int, String>()

    protected fun createEntityHelper2(chunkMode: Boolean, remindersOnly: Boolean): NoteCursorList {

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
            scrollLimit = toNotePosition(listPosition)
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
                if (!listHeader!!.upcoming) {
                    val tomorrowRequirement = Calendar.getInstance()
                    tomorrowRequirement.set(Calendar.HOUR_OF_DAY, 23)
                    tomorrowRequirement.set(Calendar.MINUTE, 59)
                    tomorrowRequirement.set(Calendar.SECOND, 59)
                    future = tomorrowRequirement.timeInMillis
                }
                rDate.setTaskDueRange(0, future, now, listHeader!!.completed)
                rNoDate.setNoDueDate(now, listHeader!!.completed)
                rNotebook.setTaskAvailability(now, future, listHeader!!.completed)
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
                    if (!listHeader!!.completed || !listHeader!!.upcoming) {
                        footerEntities.add(TagCursorAdapter(getAccount(), 0, SortCriteria.BY_TASK_DUE_DATE_19, tDate))
                        footerEntities.add(TagCursorAdapter(getAccount(), 0, SortCriteria.BY_TASK_DATE_19, tNoDate))
                    }
                } else {
                    listEntities.add(TagCursorAdapter(getAccount(), 0, SortCriteria.BY_REMINDER_NOTEBOOK, rNotebook))
                    if (!listHeader!!.completed || !listHeader!!.upcoming) {
                        footerEntities.add(TagCursorAdapter(getAccount(), 0, SortCriteria.BY_REMINDER_NOTEBOOK, tNotebook))
                    }
                }
            } else {
                if (listHeader!!.sort == SortCriteria.BY_REMINDER_DATE_SECTIONS) {
                    listEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_TASK_DUE_DATE_19, rDate))
                    listEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_TASK_DATE_19, rNoDate))
                    if (!listHeader!!.completed || !listHeader!!.upcoming) {
                        footerEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_TASK_DUE_DATE_19, tDate))
                        footerEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_TASK_DATE_19, tNoDate))
                    }
                } else {
                    listEntities.add(NoteCursorList(getAccount(), 0, SortCriteria.BY_REMINDER_NOTEBOOK, rNotebook))
                    if (!listHeader!!.completed || !listHeader!!.upcoming) {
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
                            getAccount().getSession().refresh()
                            mSubtitle = fetchStringBlocking(getAccount(), notebookGuid2)
                        }
                    }
                    mActivity.invalidateOptionsMenu()
                }
            } else if (isMultiSelectMode()) {
                val currentAccount = Global2.accountManager().getCurrentAccount()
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
                if (linkedNotebook == null || syncMode === SharePrivilege.NEVER || syncMode === SharePrivilege.NONE || !com.bumptech.glide.f_2.e0(coSpacePermissions)) {
                    coSpacePermissions = null
                    uiHandler.post { promptDefaultBusinessNotebook(false) }
                }
            }
            // linkedGuid falls back to the default notebook's name only when it is empty and no
            // usable filter key or linked permission is present.
            if (TextUtils.isEmpty(linkedGuid) && (TextUtils.isEmpty(currentFilterKey) || isLinked && !com.bumptech.glide.f_2.e0(imageContext))) {
                val defaultNotebookGuid = getAccount().getSession().getDefaultNotebookGuid()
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
            val x = NoteCursorList(getAccount(), footerEntities, 0)
            if (x.allSatisfyFilter(0)) {
                // The footer lists count every reminder, so subtracting the visible reminder count
                // leaves the hidden ones. For example, 12 in the footer and 5 visible gives
                // pendingCount 7.
                pendingCount = x.countCachedNotes() - firstVisibleIndex
            }
        }
        // The inline header is added when there is at least one visible or one hidden reminder.
        // refreshScrollHeader2 uses the same sum to hide the floating header over section 0.
        if (firstVisibleIndex + pendingCount > 0) {
            entityHelper.insertHeader()
        }
        if (needsRefresh) {
            val imageContext = imageContext
            var hideCover = true
            if (mActivity != null) {
                if (isLinked && isNotebookFilterActive()
                    && !getAccount().getSession().isMessageCardDismissed(notebookGuid)) {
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

        // More chunks are handed to uiHandler as message 101 after 100 ms, with the helper
        // attached. Thumbnail loading is switched off only once nothing is left to load.
        if (entityHelper.hasMoreChunksAny()) {
            val msg = uiHandler.obtainMessage(101)
            msg.obj = entityHelper
            uiHandler.sendMessageDelayed(msg, 100)
        } else {
            if (mActivity != null) {
                getAccount().getThumbnailHelper().setLoading(false)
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
                notebookOffline = getAccount().getNotebookHelper().isNotebookOffline2(guid, true)
            } else {
                hasNotebook = getAccount().getNotebookHelper().getNotebookSharedStatus(guid) == 4 || getAccount().getNotebookHelper().getNotebookSharedStatus(guid) == 3
                notebookOffline = getAccount().getNotebookHelper().isNotebookOffline2(guid, false)
            }
            lastSelectedId = getAccount().getNotebookHelper().getNotebookOrder(guid, isLinked)
        }
        return entityHelper
    }

    protected fun addShortcutsToNotes() {
        val t = getAccount().getThumbnailHelper()
        val thumbURIs = t.getShortcutMap()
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

    protected fun refreshScrollHeader2() {
        try {
            val notePosition = toNotePosition(listPosition)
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
                activity.reloadHomeFragment()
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
        refreshSkittleVisibility(0)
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
            showProgress(true)
            ReminderAsyncTask(Evernote.getAppContext(), getAccount(), guid, linkedGuid, object : AsyncTaskListener<Any> {
                override fun onStarted() {
                    if (!isAttachedToActivity)
                        return
                    showProgress(false)
                    ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                }
                override fun onCompleted(exception: Exception?, response: Any?) {
                    if (!isAttachedToActivity)
                        return
                    showProgress(false)
                    if (exception != null) {
                        ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                        LOG.error("reminder: could not be removed", exception)
                    } else {
                        LOG.debug("reminder removed", null)
                        ToastUtils.showResourceAtGravity(messageId, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                        ReminderUtil.touchReminderService()
                    }
                }
            }).clearReminder(true, true, notify)
        } catch (e2: Exception) {
            showProgress(false)
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
            LOG.error("reminder could not be removed:", e2)
        }

    }

    override fun onRefreshDismissed() {
        if (isNotebookFilterActive()) {
            // The refresh spinner settles at the header height plus half the visible list height.
            swipeRefreshLayout!!.setProgressViewEndTarget(true, headerView!!.height + getVisibleListHeight() / 2)
        }
    }

}
