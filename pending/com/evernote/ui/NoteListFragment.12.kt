package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.AdapterView
import android.widget.FrameLayout
import badge.BadgeNotifier
import component.ComponentLocator
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.state.StateSaver
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.BaseSession
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.client.SyncConnection
import com.evernote.client.tracker.Tracker2
import com.evernote.help.ThrottledScheduler
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.ui.avatar.RecipientEntry
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.NoteIntents
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.notebook.NotebookSubmitter
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.util.ShortcutUtil
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.oldEverTask.R
import logging.Logger2
import app.syvotro.SyvoTroManager
import app.search.NoteStoreClient
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener, ShortcutUtil.ShortcutListener, MessageManager.CardHolder, Tutorial.TutorialHandler, SearchResultsView, ViewOptionsDialog.OptionsProvider, ProgressAsyncTask.ResultCallback, FreshmanChecker.FreshmanCallback {

    companion object {
        protected val LOG65: Logger2 = Logger2.create(NoteListFragment::class.java)
    }

    protected var emptyViewStub: ViewStub? = null

    protected var skittleHelper: SkittlesHost? = null

    //监听服务等级改变的广播
    private var freeTrialsReceiver: BroadcastReceiver? = null

    //监听笔记本更名消息
    private var notebookRenameReceiver: BroadcastReceiver? = null

    protected var noteFilter: NoteFilter? = null

    protected var isEmpty = false

    protected var disableDefaultBizNbPrompt = false

    protected var helpCallback: ThrottledScheduler<Void>? = null

    private var notebookHelper: NotebookSubmitter? = null

    @Volatile
    protected var askedToSetDefaultBizNb = false

    /**
     * note storeurl
     */
    private var noteStoreUrl: String? = null

    protected var adapter: NoteCursorList? = null

    protected var frameLayouts: MutableList<FrameLayout>? = null

    protected var actionModeActive = false

    protected var isBusiness = false

    protected var trustedPartnersShown = false

    protected var currentFilterKey: String? = null

    protected var remindersActionMode = false

    protected var menuItem: MenuItem? = null

    protected var listHeader: ReminderDisplayOptions? = null

    protected var reminderNoteGuid: String? = null

    protected var reminderNotebookGuid: String? = null

    protected var selectedGuid: String? = null

    /**
     * Written from the help callback's process() and read through the adapter refresher, hence a
     * concurrent map keyed by note GUID.
     */
    protected var avatarCache: MutableMap<String, HashMap<Int, RecipientEntry>> = ConcurrentHashMap()

    protected var count = 0

    protected var listAdapter: NoteListAdapter? = null

    //表明是否相关的笔记列表
    protected var isLinked = false

    //表明当前是否创建了快捷方式
    protected var isCreateShortcut = false

    protected var hideHeader = false

    protected var showGroupHeaders = true

    protected var contextMenuEnabled = true

    protected var selectedPosition = 0

    protected var listPosition = 0

    protected var lastLongPressPosition = -1

    protected var showSelection = false

    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onContextItemSelected(item: MenuItem): Boolean {
        try {
            // A failed cast, or a null listAdapter, consumes the click without acting on it. When
            // the position maps to -1, the value left by onCreateContextMenu is used.
            val notePosition = toNotePosition((item.menuInfo as AdapterView.AdapterContextMenuInfo).position)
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
                        if (isLinked) adapter!!.getLinkedNotebookGuid(lastLongPressPosition) else null,
                        false,
                        R.string.reminder_removed
                )
                return true
            }
            R.id.create_task -> {
                Tracker2.trackEvent("internal_android_context", "NoteListFragment", "createTask", 0L)
                try {
                    val linkedNotebookGuid = if (isLinked) adapter!!.getLinkedNotebookGuid(lastLongPressPosition) else null
                    val intent = NoteIntents.createTaskIntent(account, adapter, lastLongPressPosition, linkedNotebookGuid)
                    mActivity!!.handleFragmentAction(this, intent, 2, null)
                } catch (e: Exception) {
                    ToastUtils.show(R.string.no_activity_found, 0, 0)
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
                    LOG65.error("Got to source error:=$e", e)
                }
                return true
            }
            else -> return super.onContextItemSelected(item)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        val componentLocator = ComponentLocator.instance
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
                        list = this@NoteListFragment.account.noteHelper().filterNoteGuids(list)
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
                                session = evernoteSession.getBusinessSession(context)
                            }
                            syncConnection = session.syncConnection
                            val viewStatesByNote = (syncConnection!!.client as NoteStoreClient).getViewersForNotes(session.authenticationToken, list)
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
                        handler.post(NoteListAdapterRefresher(this))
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
            LOG65.warn("onCreateContextMenu - mbIsCreateShortcut is true; aborting", null)
            return
        }
        val activity = mActivity
        if (activity == null) {
            LOG65.warn("onCreateContextMenu - mActivity is null; aborting", null)
            return
        }
        if (!account.isValid()) {
            LOG65.warn("onCreateContextMenu - invalid account; aborting", null)
            return
        }
        if (isActionModeStarted()) {
            LOG65.warn("onCreateContextMenu - action mode is already started; aborting", null)
            return
        }
        // Reset first so an earlier long press is never acted on if resolution fails below.
        lastLongPressPosition = -1
        if (info is AdapterView.AdapterContextMenuInfo) {
            val adapterContextMenuInfo = info as AdapterView.AdapterContextMenuInfo
            val notePosition = toNotePosition(adapterContextMenuInfo.position)
            if (notePosition == -1) {
                LOG65.warn("onCreateContextMenu - position is -1; aborting", null)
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
                    notifyListAdapterDataSetChanged()
                }
                LOG65.info("onCreateContextMenu - isReminderGroup branch; returning", null)
            } else {
                lastLongPressPosition = listAdapter!!.getChildItemIdAt(notePosition)
                // A negative child id leaves lastLongPressPosition unusable, so no selection or
                // action mode starts.
                if (lastLongPressPosition < 0) {
                    LOG65.warn("onCreateContextMenu - mLastLongPressPosition is negative; aborting", null)
                } else {
                    if (null != listAdapter) {
                        listAdapter!!.setSelectedNames(HashSet(Collections.singletonList(adapter!!.getSecondaryText(lastLongPressPosition))))
                        notifyListAdapterDataSetChanged()
                    }
                    LOG65.info("onCreateContextMenu - starting multi-select note mode", null)
                    // The note is marked selected before the action mode starts, then its position
                    // is toggled on the clicked view.
                    startMultiSelectNoteActionMode(isTagListActive(), false)
                    toggleMultiSelectPosition(lastLongPressPosition, view)
                }
            }
        } else {
            LOG65.error("onCreateContextMenu - something is wrong with the context menu info that was passed menuInfo =$info", null)
        }
    }

}
