package com.evernote.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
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
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import clickguard.ClickGuard
import com.evernote.AppPreferences
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.tracker.Tracker2
import com.evernote.help.Tutorial
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.ShortcutUtil
import com.evernote.util.ViewUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.main.activity.MainActivity
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.oldEverTask.R
import logging.Logger
import java.util.Calendar

open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener, ShortcutUtil.ShortcutListener, MessageManager.CardHolder, Tutorial.TutorialHandler, SearchResultsView, ViewOptionsDialog.OptionsProvider, ProgressAsyncTask.ResultCallback, FreshmanChecker.FreshmanCallback {
    /**
     * Get the filter that identifies the notes to show
     *
     * @return NoteFilter
     */
    protected var noteFilter: NoteFilter? = null
        protected set
    protected var emptyViewStub: ViewStub? = null
    protected var emptyMessageView: TextView? = null
    protected var skittlesController: Skittle? = null
    protected var activePopup: SkittlePromptHandler? = null
    private var headerSelectBar: HomeHeaderSelectBarView? = null
    protected var contentView: View? = null
    private var titleText: TextView? = null

    /**
     * Starts a new text note.
     */
    override fun startNewNote() {
        // Always starts a text note, with no extra data.
        handleNewNoteClick3(mActivity, null, false, NoteType.TEXT)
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
                    if (!ClickGuard.isRepeatedClick()) {
                        val i = Intent()
                        i.setClass(context!!, NotebookActivity::class.java)
                        i.putExtra("FRAGMENT_ID", 75)
                        context.startActivity(i)
                    }
                }
            })
        }
        setToolbar2(toolbar4)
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
            headerSelectBar = HomeHeaderSelectBarView(context)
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
        messageCard!!.setActionListener(ReminderCardListener(this))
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
            idToLabel = savedInstanceState.getSerializable(STATE_MULTISELECT_REMINDERS_MAP) as HashMap<Int, String>?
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

    override fun startSearch() {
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
            frameLayouts.add(frameLayout)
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
            val g = (adapter as NoteCursorList).getNotebookGuid(id)
            if (guid == null) {
                // The restriction value comes from the first selected note only, and later notes
                // in the same notebook do not change it.
                nbRestrictions = (adapter as NoteCursorList).getHeaderOffset(id)
                guid = g
            } else if (!guid.equals(g)) {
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
    }

    protected var adapter: NoteCursorList? = null
    protected var listView: ListView? = null
    protected var reminderCreationInProgress: Boolean = false
    protected var allowDrag = false
    /**
     * Keys are the ids passed to the adapter's getNotebookGuid and getHeaderOffset. The map is
     * restored from saved state only when the saved map is non-empty.
     */
    protected var selectedNotes = HashMap<Int, String>()
    protected var idToLabel: HashMap<Int, String>? = HashMap()
    protected var menuItem: MenuItem? = null
    protected var listLoaded = false
    protected var notebookGuid2: String? = null
    var rootView: ViewGroup? = null
    protected var listContainer: ViewGroup? = null
    protected var viewOptions = 0
    protected var collapsingToolbar: CollapsingToolbarLayout? = null
    protected var contextMenuHelper: ViewOptionsDialog.ViewOptionsAdapter? = null
    protected var toolbar4: Toolbar? = null
    protected var pendingIntent: Intent? = null
    protected var containerView: ViewGroup? = null
    protected var emptyContainer: RelativeLayout? = null
    protected var headerView: View? = null
    protected var actionModeOverlay: View? = null
    protected var headerTitle: TextView? = null
    protected var listHeader: ReminderDisplayOptions? = null
    protected var contentView2: View? = null
    protected var reminderNoteGuid: String? = null
    protected var iconView: ImageView? = null
    protected var reminderNotebookGuid: String? = null
    protected var offlineSwitch: SwitchCompatFix? = null
    protected var selectedGuid: String? = null
    protected var mEmptyText: TextView? = null
    protected var emptyStateStub: ViewStub? = null
    protected var bannerStub: ViewStub? = null
    protected var floatingHeader: ViewGroup? = null
    protected var countText: TextView? = null
    private var currentLabel: String? = null
    protected var headerCount = 1
    protected var notebookOffline = false
    protected var acceptsIntents = false
    protected var isEmpty2 = false
    protected var hideHeader = false
    protected var showGroupHeaders = true
    protected var contextMenuEnabled = true
    protected var selectedPosition = 0
    protected var listPosition = 0
    /**
     * The sort order is loaded under the "NoteListFragment" key and falls back to
     * BY_DATE_UPDATED_91 when none was stored.
     */
    protected var sortOrder = NoteCursorList.SortCriteria.load("NoteListFragment", NoteCursorList.SortCriteria.BY_DATE_UPDATED_91)
    protected var messageCard: MessageCard? = null
    protected var showSelection = false
    protected var autoSelectFirst = true
    protected var pendingTitle: String? = null
    /**
     * Filled only by addHeaderFrames; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var frameLayouts: MutableList<FrameLayout>
    protected var disableDefaultBizNbPrompt = false

    companion object {
        protected val LOG = Logger.forClass(NoteListFragment::class.java)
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
    }
}
