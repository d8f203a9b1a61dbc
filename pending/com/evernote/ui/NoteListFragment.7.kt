package com.evernote.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ListView
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import app.sharing.model.NotificationLevel
import app.prilator.TaskNavigation
import display.OrientationUtil
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.tracker.Tracker2
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.notebook.NotebookSubmitter
import com.evernote.ui.password.SetPasswordDialogFragment
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.Skittle
import com.evernote.util.ShortcutUtil
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.oldEverTask.R
import logging.Logger
import rxbus.BadgeNotifier
import notebook.LastSelectedNotebook
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener,
    ShortcutUtil.ShortcutListener, MessageManager.CardHolder, Tutorial.TutorialHandler, SearchResultsView,
    ViewOptionsDialog.OptionsProvider,
    ProgressAsyncTask.ResultCallback,
    FreshmanChecker.FreshmanCallback {

    companion object {
        protected val LOG = Logger.forClass(NoteListFragment::class.java)
    }

    protected var emptyViewStub: ViewStub? = null

    /**
     * Starts at 0, so the first sync broadcast with any other usn triggers a refresh.
     */
    protected var lastUsn: Int = 0

    protected var noteFilter: NoteFilter? = null
    lateinit var plurals: PluralFormatter

    private var messageBadge: MessageNotificationBadge? = null

    protected var disableDefaultBizNbPrompt: Boolean = false
    @Volatile
    protected var linkedNotebookGuid: String? = null

    private var notebookHelper: NotebookSubmitter? = null
    protected var coverTopMargin: Int = 0
    protected var skittlesController: Skittle? = null
    protected var pendingIntent: Intent? = null
    private var savedGuid: String? = null
    protected var lastIntent: Intent? = null
    @Nullable
    protected var adapter: NoteCursorList? = null
    protected var allowDrag: Boolean = false
    protected var notebookGuid: String? = null
    protected var actionModeActive: Boolean = false
    protected var notebookGuid2: String? = null
    protected var linkedGuid: String? = null
    protected var listView: ListView? = null
    protected var viewOptions: Int = 0
    protected var remindersActionMode: Boolean = false
    protected var moveMenuItem: MenuItem? = null

    private var footerView: NoteListFooterView? = null
    protected var actionModeOverlay: View? = null
    protected var selectedGuid: String? = null
    protected var lastSelectedId: Long = -1L
    @NonNull
    protected var mFilterMode: NotificationLevel = NotificationLevel.NONE
    protected var needsRefresh: Boolean = true
    protected var listAdapter: NoteListAdapter? = null
    protected var destroyed: Boolean = false
    protected var isLinked: Boolean = false
    protected var accountChanged2: Boolean = false
    protected var autoSync: Boolean = false
    protected var isPendingListRefresh: Boolean = false
    protected var shouldSelect: Boolean = false
    protected var selectedPosition: Int = 0
    protected var listPosition: Int = 0
    protected var showSelection: Boolean = false
    protected var checkedStates: MutableMap<String, Boolean> = HashMap()
    protected var selectedNotes: HashMap<Int, String> = HashMap()
    protected var idToLabel: HashMap<Int, String> = HashMap()

    /**
     * Bound to the main looper, so messages run on the UI thread whichever thread sends them.
     */
    var uiHandler: Handler = NoteListFragment.MainHandler(this, Looper.getMainLooper())
    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun handleExternalIntent(context: Context, intent: Intent): Boolean {
        LOG.debug("handleSyncEvent()::start::mbExited=" + destroyed + " action=" + intent.getAction(), null)
        if (destroyed) {
            return false
        }
        if (this.listAdapter != null) {
            updateScreenTitle2("")
            val action = intent.getAction()
            if ("com.obnevio.action.NOTEBOOK_UPDATED" == action) {
                if (isNotebookFilterActive && (notebookGuid2 != null || notebookGuid != null)) {
                    onAccountUpdated()
                }
                // Consumed even when no refresh was needed.
                return true
            }
            if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {
                // Prompts only when the adapter holds exactly 4 items and no tutorial is running.
                if (getAccount().getInfo().shouldPromptForPassword() && adapter!!.getCount() == 4) {
                    // Prompt for password encryption
                    if (!TutorialManager.isInTutorial()) {
                        // Passes mode 1 in password-remind mode, 2 otherwise.
                        val passwordMode: Int = if (getAccount().getInfo().isPasswordRemindMode()) {
                            1
                        } else {
                            2
                        }
                        val mActivity = mActivity as EvernoteFragmentActivity?
                        val mode = SetPasswordDialogFragment.NO_MODE
                        val b = Bundle()
                        b.putInt("mode", passwordMode)
                        val dialog = SetPasswordDialogFragment()

                        dialog.setArguments(b)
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
                        val rmwNotebookGuid = this.getAccount().getInfo().getReminderNotebookGuid()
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
                    if (isLinkedOrBusinessView() && this.mActivity != null) {
                        this.linkedNotebookGuid = this.getAccount().getInfo().getBusinessNotebookGuid()
                    }
                    // Refreshes at once only when lifecycleState is 2; otherwise it only records
                    // accountChanged2.
                    if (this.lifecycleState == 2) {
                        onAccountUpdated()
                    } else {
                        accountChanged2 = true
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
                    val intent1 = Intent()
                    intent1.setClass(
                        this.mActivity!!.getApplicationContext(),
                        NoteListFragment::class.java
                    )
                    // After logout the list is rebuilt through the override intent with FILTER_BY
                    // 8.
                    intent1.putExtra("FILTER_BY", 8)
                    this.setOverrideIntentAndCheck(intent1)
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
                    if (isNotebookFilterActive) {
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
                                    homeRxBusBean.setIntent(TaskNavigation.taskListIntent(getContext()))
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
                        this.updateScreenTitle2(new_name)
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
                        val msg = plurals.format(
                            R.string.plural_notes_expunged,
                            "N",
                            emptiedCount.toString()
                        )
                        ToastUtils.showText(msg, 0)

                        // The open note is refreshed only on a landscape tablet with the tag list
                        // active.
                        if (isTagListActive() && OrientationUtil.isLandscape(this.mActivity) && TabletDetector.isTablet2()) {
                            val f = this.mActivity!!.getMainFragment()
                            if (f is SingleNoteFragment) {
                                f.refreshNote(null, true)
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

            // During auto sync only the pending flag is set. Otherwise any queued message 100 is
            // dropped and a new one posted 500 ms later, so a burst of note updates within 500 ms
            // yields one message. Every action except SAVE_NOTE_DONE returns false here and skips
            // the refresh block below.
            if (noteUpdated) {
                if (this.autoSync) {
                    this.isPendingListRefresh = true
                } else {
                    this.isPendingListRefresh = false
                    uiHandler.removeMessages(100)
                    uiHandler.sendEmptyMessageDelayed(100, 500L)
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
                // Auto sync only marks accountChanged2. Otherwise a queued message 5 is removed
                // before the refresh is scheduled 500 ms out.
                if (this.autoSync) {
                    this.accountChanged2 = true
                } else {
                    this.accountChanged2 = false

                    // Kick off scheduleRefresh
                    LOG.info("refresh()", null)
                    uiHandler.removeMessages(5)
                    scheduleRefresh(0, 500L, false)
                }
            }
        }
        return false
    }

    protected open fun updateLocalOnlyFlag() {
        // True only for business accounts that have no business notebook guid.
        this.disableDefaultBizNbPrompt = (this.getAccount().isBusinessAccount()
                && TextUtils.isEmpty(this.getAccount().getInfo().getBusinessNotebookGuid()))
    }

    open fun startReminderMode() {
        // Does nothing if the filter is already a reminder state or another action mode is
        // running.
        if ((noteFilter != null && isReminderState(noteFilter!!.getType())) || this.isActionModeActive) {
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
        this.toolbar.startActionMode(callback)
        this.setActionModeStyle(true, true)
    }

    protected open val isDragSortActive: Boolean
        get() = this.listView is DragSortListView && (this.listView as DragSortListView).t()

    protected open fun startTagEditing() {
        val activity = this.mActivity
        val nc = adapter
        // Position keys from selectedNotes.
        val selectedPositions = selectedNotes.keys
        val isLinked = this.isLinked
        val tagEditLog = TagEditActivity.LOG

        val ni: Intent?

        if (nc != null && selectedPositions != null) {
            // A single note passes its GUID and tags directly. A negative position opens the
            // editor with a bare intent.
            if (selectedPositions.size == 1) {
                val position = selectedPositions.iterator().next()
                if (position < 0) { // signs that one or multiple params are bad
                    TagEditActivity.LOG.error("generateIntentForSingleNoteTagEditing - one or multiple params are bad; returning empty intent", null)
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
            TagEditActivity.LOG.error("generateIntentForMultiNoteTagEditing - one or multiple params are null; returning empty intent", null)
            ni = Intent(activity, TagEditActivity::class.java)
        }

        routeFragmentAction(this, ni, 1, null)
    }

    protected open val isMultiSelectMode: Boolean
        get() = noteFilter != null && noteFilter!!.isSpecialType()

    protected open fun logMultiselectAction(action: String?) {
        Tracker2.trackEvent("internal_android_multiselect_action", action, null, null)
    }


    protected open val isNotebookFilterActive: Boolean
        get() = noteFilter != null && noteFilter!!.getType() == 2

    /*
     * Positions the action mode overlay below the last group header in view
     */
    protected open fun updateActionModeOverlayPosition(animateInView: Boolean) {
        if (!this.isActionModeActive) {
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
                    this.onNoteListUpdated(adapter, key, value)
                }
            } else if (idToLabel.size > 0) {
                val clone = HashMap(idToLabel)
                for ((key, value) in clone.entries) {
                    if (!idToLabel.containsKey(key)) {
                        LOG.verbose("updateNoteList - skipping because updated contains position = " + key, null)
                        continue
                    }
                    this.onNoteListUpdated(adapter, key, value)
                }
            } else {
                this.onNoteListUpdated(adapter, selectedPosition, selectedGuid)
            }
        } catch (e: Exception) {
            LOG.error("updateNoteList - exception thrown updating while in multiselect mode: ", e)
            endMultiSelectNoteActionMode(true)
        }
    }
}
