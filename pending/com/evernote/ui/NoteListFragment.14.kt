package com.evernote.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.android.room.types.ItemType
import com.evernote.android.state.StateSaver
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.NotebookPreferences
import com.evernote.client.tracker.Tracker2
import com.evernote.help.Tutorial
import com.evernote.messages.HvaCards
import com.evernote.messages.InspirationalCards
import com.evernote.messages.MessageManager
import com.evernote.ui.ReminderSubscriptionHelper.NotificationLevel
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.ShortcutUtil
import com.evernote.util.TimeUtils
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.login.LoginHelper
import com.obnevio.mindmap.generate.MindmapGenerator
import com.obnevio.oldEverTask.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shows a filtered note list: all notes, a notebook, tag, stack or linked view. It handles its
 * options menu, shortcut add and remove, resume-time refresh and state saving.
 */
open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener,
    ShortcutUtil.ShortcutListener,
    MessageManager.CardHolder,
    Tutorial.TutorialHandler,
    SearchResultsView,
    ViewOptionsDialog.OptionsProvider,
    ProgressAsyncTask.ResultCallback,
    FreshmanChecker.FreshmanCallback {

    companion object {

        /**
         * Shared by every instance, since it lives in the companion object.
         */
        protected var loadingInProgress: Boolean = false
    }

    protected var cardFooter: ViewGroup? = null
    protected var noteFilter: NoteFilter? = null
    protected var isEmpty: Boolean = false
    protected var banner: EvernoteBanner? = null

    protected var disableDefaultBizNbPrompt: Boolean = false
    /**
     * Volatile so writes are visible across threads.
     */
    @Volatile protected var linkedNotebookGuid: String? = null
    @Volatile protected var askedToSetDefaultBizNb: Boolean = false
    protected var skittlesController: Skittle? = null

    protected var pendingIntent: Intent? = null
    private var pendingNotebookGuid: String? = null
    protected var lastIntent: Intent? = null

    protected var adapter: NoteCursorList? = null

    protected var allowDrag: Boolean = false

    protected var searchQuery: String? = null

    protected var notebookGuid: String? = null
    protected var listLoaded: Boolean = false
    protected var isBusiness: Boolean = false

    protected var currentFilterKey: String? = null

    protected var notebookGuid2: String? = null
    protected var linkedGuid: String? = null
    protected var headerCount2: Int = 0
    protected var listView: ListView? = null
    protected var remindersActionMode: Boolean = false

    protected var moveMenuItem: MenuItem? = null

    protected var reminderNoteGuid: String? = null
    protected var reminderNotebookGuid: String? = null
    protected var selectedGuid: String? = null
    // Caches whether our current notebook is an offline notebook
    protected var notebookOffline: Boolean = false

    protected var mFilterMode: NotificationLevel = NotificationLevel.NONE

    protected var needsRefresh: Boolean = true

    protected var listAdapter: NoteListAdapter? = null

    protected var isLinked: Boolean = false

    protected var accountChanged2: Boolean = false

    protected var autoSync: Boolean = false

    protected var isPendingListRefresh: Boolean = false

    protected var isEmpty2: Boolean = false

    protected var hideHeader: Boolean = false

    protected var showGroupHeaders: Boolean = true

    protected var contextMenuEnabled: Boolean = true

    protected var selectedPosition: Int = 0
    // Saved list position
    protected var listPosition: Int = 0

    /**
     * Loaded under the "NoteListFragment" key, with BY_DATE_UPDATED_91 as the default.
     */
    protected var sortOrder = NoteCursorList.SortCriteria.load(
        "NoteListFragment",
        NoteCursorList.SortCriteria.BY_DATE_UPDATED_91)

    protected var showSelection: Boolean = false

    protected var selectedNotes: HashMap<Int, String?> = hashMapOf()
    protected var idToLabel: HashMap<Int, String?> = hashMapOf()
    /**
     * Bound to the main looper, so its messages are handled on the UI thread.
     */
    var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())

    /**
     * Single-threaded, so submitted tasks run one at a time in order.
     */
    @Volatile protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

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
                    val shortcutType = resolveRoomType(currNoteFilter.type)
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
                EmptyTrashThread(account, this, guids, isLinked).start()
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
                setLinkedState(isLinked)
                getNotesUri()
                updateScreenTitle2(mActivity.getString(R.string.all_notes))
                onAccountUpdated()
            }
            R.id.show_all_linked_notes -> {
                noteFilter!!.setTypeGuid(6, null, null)
                isLinked = true
                setLinkedState(isLinked)
                getNotesUri()
                overrideIntent!!.putExtra("FILTER_BY", 6)
                overrideIntent!!.putExtra("NAME", mActivity.getString(R.string.all_linked_notes))
                updateScreenTitle2(mActivity.getString(R.string.all_linked_notes))
                onAccountUpdated()
            }
            R.id.show_all_account_notes -> {
                noteFilter!!.setTypeGuid(13, null, null)
                overrideIntent!!.putExtra("FILTER_BY", 13)
                overrideIntent!!.putExtra("NAME", mActivity.getString(R.string.show_all_account_notes))
                isLinked = true
                setLinkedState(isLinked)
                getNotesUri()
                updateScreenTitle2(mActivity.getString(R.string.show_all_account_notes))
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
                MindmapGenerator.noteBookDir(requireActivity(), getNotebookGuid(), null, "from_notebook_option")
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
                    NoteListFragmentTask(this).execute()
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

        if (isLinkedOrBusinessView()) {
            // check whether the linked notebook guid has changed
            val guid = account.session.linkedNotebookGuid

            // A null session guid is ignored, so only a real change to another notebook forces a
            // reload.
            if (guid != null && guid != linkedNotebookGuid) {
                // Linked GUID has changed
                accountChanged2 = true
                needsRefresh = true
                linkedNotebookGuid = guid
            }
        }

        autoSync = false

        // Only one branch runs. With no adapter yet, or after an account or linked-notebook
        // change, it does a full reload with progress shown. With no pending refresh or a closed
        // adapter, it reloads in place if the list view exists. Otherwise it clears the pending
        // flag and posts message 100 to the main-thread handler.
        if (adapter == null) {
            setForceProgress(true)
            onAccountUpdated()
        } else if (accountChanged2) {
            accountChanged2 = false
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
            uiHandler.sendEmptyMessage(100)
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
        updateScreenTitle2(title)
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

}
