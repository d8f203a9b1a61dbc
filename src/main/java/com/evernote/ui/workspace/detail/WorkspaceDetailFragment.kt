/*
 * Shows one workspace's notebooks, notes and members, and sends user input to a view model through
 * Rx streams. onCreate reads the workspace GUID and name from the arguments and injects
 * dependencies. onCreateView builds the list, the search views and the members strip, and takes
 * the toolbar views from the hosting activity's layout. onStart routes search text, sort order,
 * item clicks, menu actions and stateRelay into one stream that the view model consumes. It also
 * subscribes to the view model's states to update the list, title, restrictions and members and to
 * run one-off commands. Every subscription goes into disposables, which onStop clears, so this
 * wiring is rebuilt on each start.
 */
package com.evernote.ui.workspace.detail

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import notes.ClipboardUtils
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.state.State
import com.evernote.client.Account
import com.evernote.database.dao.WorkspaceSort
import app.model.NotebookRestrictions
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.notebook.NotebookSubmitter
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.ui.widget.EditTextContainerView
import com.evernote.ui.widget.ViewPresenceLayout
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment
import com.evernote.ui.workspace.manage.ManageWorkspaceActivity
import com.evernote.ui.workspace.manage.ManageWorkspaceTabletActivity
import com.evernote.util.Global
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.oldEverTask.R
import components.WorkspaceViewCallback
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import component.ComponentLocator
import logging.Logger2
import app.rx.replayLatest

class WorkspaceDetailFragment :
        EvernoteFragment(), ViewPresenceLayout.ViewerListener, WorkspaceViewCallback {
    /**
     * Creates the view model on first read using the injected factory, registers an
     * ObservableViewModelInstructor on the fragment lifecycle once, and caches the result. It must
     * not be read before component.inject has set viewModelFactory in onCreate; the first read
     * happens in onStart.
     */
    private val viewModelProperty =
                object : ReadOnlyProperty<Fragment, WorkspaceDetailViewModel> {
                    var cachedModel: WorkspaceDetailViewModel? = null

                    override fun getValue(thisRef: Fragment, property: KProperty<*>): WorkspaceDetailViewModel {
                        if (cachedModel == null) {
                            val model = ViewModelProviders.of(thisRef, viewModelFactory).get(WorkspaceDetailViewModel::class.java)
                            thisRef.lifecycle.addObserver(ObservableViewModelInstructor(model))
                            cachedModel = model
                        }
                        return cachedModel!!
                    }
                }
    private val viewModel: WorkspaceDetailViewModel by viewModelProperty

    /**
     * Built on first use from the nearest WorkspaceDetailComponentProvider that ComponentLocator
     * finds. onCreate uses it to inject the fragment, and getComponent exposes it.
     */
    private val component: WorkspaceDetailComponent by lazy {
        ComponentLocator
                        .find(this, WorkspaceDetailComponentProvider::class.java)
                        .workspaceDetailComponentBuilder()
                        .fragment(this)
                        .build()
    }
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var listAdapter: WorkspaceDetailAdapter
    /**
     * Starts with note creation blocked (set in onCreate) and is replaced whenever the view model
     * reports real restrictions. onPrepareToolbarMenu and the empty-state update both read it.
     */
    private lateinit var effectiveRestrictions: NotebookRestrictions
    private lateinit var searchHeader:ViewGroup
    private lateinit var editTextContainerView: EditTextContainerView

    private lateinit var toolbarLayout: CollapsingToolbarLayout
    private lateinit var membersLayout:ViewPresenceLayout
    private lateinit var onlyMeText: TextView
    private lateinit var coordinatorLayout: CoordinatorLayout


    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Its current value is merged into the action stream, so on each onStart subscription the view
     * model receives the latest value, starting with SkittleIsReady(false).
     */
    private val stateRelay = BehaviorRelay.createDefault(WorkspaceDetailAction.SkittleIsReady(false))
    /**
     * Has no buffer, so actions sent while nothing is subscribed (before onStart wires the merge,
     * or after onStop) are dropped.
     */
    private val actionRelay = PublishRelay.create<WorkspaceDetailAction>()

    /**
     * Cleared, not disposed, in onStop, so the same container can collect new subscriptions on the
     * next onStart.
     */
    private val disposables = CompositeDisposable()
    private lateinit var mNotebookRenameUtil: NotebookSubmitter

    /**
     * Holds the notebookGuid of the last NewNoteItem command, or "" when that GUID is null.
     */
    var workspaceTitle = ""
    /**
     * Set from the arguments in onCreate, then overwritten with the GUID of each real workspace
     * state. The notebook dialog and the manage-space intent read it.
     */
    private lateinit var workspaceGuid: String

    // Never assigned in this class.
    private lateinit var skittle: Any

    /**
     * Saved and restored under the key "Order" by the generated state saver. It seeds the adapter
     * in onCreateView and is updated with each distinct sort order the adapter emits.
     */
    @State
    var order = WorkspaceSort.UPDATED_DESC


    /**
     * When the list is scrolled to the top, the pull distance is 5/3 of the search header height,
     * for example 90 px for a 54 px header. Otherwise it is refreshSize. The result is never
     * below refreshSize.
     */
    public override fun getPullRefreshOffset(): Int {
        val offset = if (layoutManager.findFirstVisibleItemPosition() == 0) {
            5 * ViewUtils.getVisibleHeight(searchHeader) / 3
        } else {
            CustomSwipeRefreshLayout.refreshSize
        }
        return when {
            offset < CustomSwipeRefreshLayout.refreshSize -> {
                CustomSwipeRefreshLayout.refreshSize
            }
            else -> {
                offset
            }
        }
    }

    /**
     * State updates can arrive before onCreateView has looked up toolbarLayout; until then the
     * title is ignored.
     */
    override fun setToolbarTitle(title: String) {
        if (::toolbarLayout.isInitialized) {
            toolbarLayout.title = title
        }
    }

    /**
     * When the new intent has extras, they replace the arguments, and the view model gets
     * WorkspaceChanged with the new GUID. Both the GUID and name extras are required: a missing
     * one throws through the !! operators. The method returns false in every case.
     */
    override fun setOverrideIntentAndCheck(intent: Intent?): Boolean {
        intent?.extras?.let {
            arguments = it
            actionRelay.accept(WorkspaceDetailAction.WorkspaceChanged(arguments!!.getString("EXTRA_WORKSPACE_GUID")!!))
            setTitleText(arguments!!.getString("EXTRA_WORKSPACE_NAME")!!)
            refreshToolbarMenu()
        }
        super.setOverrideIntentAndCheck(intent)
        return false
    }

    override fun handleKeyEvent(i: Int, keyEvent: KeyEvent?): Boolean = false

    override fun onViewersClicked() = actionRelay.accept(WorkspaceDetailAction.MemberClick())

    /**
     * Consumes only sync broadcasts: their "message" extra ends the refresh indicator. Any other
     * or null intent is left unhandled.
     */
    override fun handleExternalIntent(
                context: Context?,
                intent: Intent?): Boolean =
                        if (intent != null && isSyncBroadcast(intent)) {
                            finishRefreshWithMessage(intent.getStringExtra("message"))
                            true
                        } else false

    override fun buildDialog(id: Int): Dialog =
                when (id) {
                    // 5626 is the same id shown when the view model emits a CreateNotebook
                    // command. The saver callback passes on only the notebook name and default
                    // flag, as a CreateNotebook action.
                    5626 ->
                        mNotebookRenameUtil
                                    .buildNotebookDialog(
                                                workspaceGuid,
                                                true,
                                                null,
                                                null,
                                                NotebookSubmitter.NotebookSaver { _, _, notebookName, _, _, _, default, _ ->
                                                    actionRelay
                                                                .accept(WorkspaceDetailAction.CreateNotebook(
                                                                            notebookName,
                                                                            default))
                                                })
                    else -> super.buildDialog(id)
                }

    /**
     * The new_notebook item stays hidden until the view model reports restrictions that allow
     * creation, because onCreate starts with creation blocked. The two link items are only ever
     * made visible here, and only when the test pref is on.
     */
    override fun onPrepareToolbarMenu(menu: Menu?) {
        val restrictions = effectiveRestrictions
        menu?.findItem(R.id.new_notebook)?.isVisible = !restrictions.isNoCreateNotebooks
        if (Pref.Test.SHOW_WORKSPACE_LINKS.value) {
            menu?.findItem(R.id.copy_space_web_link)?.isVisible = true
            menu?.findItem(R.id.copy_space_native_link)?.isVisible = true
        }
    }

    override fun onActivityResult(requestId: Int, resultCode: Int, data: Intent?) {
        when (requestId) {
            // 352 is the request code used to open the manage-space screen. If that screen returns
            // EXTRA_LEAVE_DETAIL_SCREEN as true, this activity finishes as well. The result code
            // is not checked.
            352 -> {
                data?.let {
                    if (it.getBooleanExtra("EXTRA_LEAVE_DETAIL_SCREEN", false)) {
                        finishActivity()
                    }
                }
            }
            else -> super.onActivityResult(requestId, resultCode, data)
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(bundle: Bundle?) {
        // Injection must come first so that viewModelFactory is set before anything reads the view
        // model.
        component.inject(this)
        arguments?.let {
            // A missing arguments bundle and a missing name both throw the same "Missing workspace
            // name" error. A present name with no GUID throws "Missing workspace GUID".
            it.getString("EXTRA_WORKSPACE_NAME")?.let { workspaceName ->
                setTitleText(workspaceName)
                mNotebookRenameUtil = NotebookSubmitter(this, account)
                effectiveRestrictions = NotebookRestrictions().apply {
                    isNoCreateNotebooks = true
                }
                workspaceGuid = arguments?.getString("EXTRA_WORKSPACE_GUID")
                        ?: throw IllegalArgumentException("Missing workspace GUID")
            } ?: throw IllegalArgumentException("Missing workspace name")
        } ?: throw IllegalArgumentException("Missing workspace name")

        super.onCreate(bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        super.onCreateView(inflater, group, bundle)
        // The toolbar, collapsing toolbar, only-me text and coordinator are found in the hosting
        // activity's layout, not in the inflated root. The host must therefore be an
        // EvernoteFragmentActivity whose layout contains these ids, or the cast or lookup fails.
        val rootView =
                    (inflater.inflate(R.layout.workspaces_detail_fragment, group, false) as ViewGroup)
                                .apply {
                                    setToolbar((mActivity as EvernoteFragmentActivity).findViewById<Toolbar>(R.id.toolbar))
                                    toolbarLayout = (mActivity as EvernoteFragmentActivity).findViewById(R.id.collapsing_toolbar)
                                    onlyMeText = (mActivity as EvernoteFragmentActivity).findViewById(R.id.only_me)
                                    coordinatorLayout = (mActivity as EvernoteFragmentActivity).findViewById(R.id.coordinator_layout)
                                    toolbar?.title = toolbarTitle

                                }

        // The search field is created without a parent here. Its text changes become the query
        // part of every Search action sent in onStart.
        editTextContainerView = EditTextContainerView.create(inflater, null, false).apply {
            val extraPadding = (mActivity as EvernoteFragmentActivity).resources.getDimension(R.dimen.shared_with_workchat_left_right_padding).toInt()
            setPadding(extraPadding, paddingTop, extraPadding, paddingBottom)
            editText?.setHint(R.string.workspace_search)
        }
        layoutManager = LinearLayoutManager(mActivity)
        // The adapter starts empty and is attached to the RecyclerView only when the first
        // finished search result arrives. Until then the list shows nothing.
        listAdapter = WorkspaceDetailAdapter(
                    emptyList(),
                    emptyList(), order
                                            )

        recyclerView =  rootView.findViewById(R.id.list)
        recyclerView.layoutManager = layoutManager

        val swipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
        // Returning true blocks pull-to-refresh. Direction -1 asks whether a view can still scroll
        // up, so a pull only starts when both the child and the list are at their top. && binds
        // tighter than ||.
        swipeRefreshLayout.setOnChildScrollUpCallback { _, child ->
            child != null && child.canScrollVertically(-1) || recyclerView.canScrollVertically(-1)
        }
        setupSwipeRefresh(swipeRefreshLayout, this)

        inflater.inflate(R.layout.list_search_layout, null, false).let {
            val extraPadding = (mActivity as EvernoteFragmentActivity).resources.getDimension(R.dimen.shared_with_workchat_left_right_padding).toInt()
            it.setPadding(extraPadding, it.paddingTop, extraPadding, it.paddingBottom)
            // getPullRefreshOffset reads this header's visible height, so that method needs
            // onCreateView to have run first.
            searchHeader = it as ViewGroup
            it.findViewById<TextView>(R.id.search_hint)?.let {
                it.ellipsize = TextUtils.TruncateAt.END
                it.setSingleLine(true)
                it.setText(R.string.workspace_search)
            }
        }
        // Registering this fragment as owner makes taps on the avatars call onViewersClicked,
        // which sends MemberClick to the view model.
        membersLayout = (mActivity as EvernoteFragmentActivity).findViewById(R.id.users_on_space)
        membersLayout
                .setAvatarTemplates(
                            R.layout.space_member_avatar,
                            R.layout.space_member_avatar_collapsed,
                            "")
        membersLayout.setOwner(this)


        return rootView
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    @MenuRes
    override fun getToolbarMenuRes(): Int = R.menu.workspace_detail_menu

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean =
                when (menuItem.itemId) {
                    R.id.new_notebook -> {
                        actionRelay.accept(WorkspaceDetailAction.ClearSearch)
                        true
                    }
                    R.id.manage_space -> {
                        // Picks the tablet or phone manage screen, passes the current
                        // workspaceGuid, and uses request code 352 so onActivityResult can react
                        // to the result.
                        startActivityForResult(
                                    Intent(
                                                mActivity,
                                                (if (TabletDetector.isTablet()) {
                                                    ManageWorkspaceTabletActivity::class.java
                                                } else {
                                                    ManageWorkspaceActivity::class.java
                                                }))
                                                .putExtra("EXTRA_WORKSPACE_GUID", workspaceGuid),
                                    352)

                        true
                    }
                    R.id.copy_space_web_link -> {
                        actionRelay.accept(WorkspaceDetailAction.Refresh)
                        true
                    }
                    R.id.copy_space_native_link -> {
                        actionRelay.accept(WorkspaceDetailAction.Back)
                        true
                    }
                    R.id.settings -> {
                        startActivity(Intent(mActivity,
                                EvernotePreferenceActivity::class.java))
                        true
                    }
                    else -> super.onOptionsItemSelected(menuItem)
                }

    public override fun onStart() {
        super.onStart()

        // Every subscription below reads from this one states stream, after logging each state at
        // level 3.
        val states = viewModel.observeStates()
                    .doOnNext {
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(3, null, null, "XDXDXDXDXD state $it")
                        }
                    }
                    .replayLatest()

        // Results still in progress are only logged, and a result equal to the previous one is
        // ignored. An error closes the activity and shows a toast. Otherwise the parent
        // WorkspacePagerFragment is told whether both lists are empty; the cast fails under any
        // other parent. The first result attaches the adapter, and later results refresh it.
        disposables += states.map { it.searchResult }
                    .doOnNext { result ->
                        val (isLoading, notebookList, noteList, error) = result
                        when {
                            error != null -> if (Logger2.isLoggable(3, null)) {
                                Logger2.log(3, null, null, "XDXDXDXDXD Error $error")
                            }
                            isLoading -> if (Logger2.isLoggable(3, null)) {
                                Logger2.log(3, null, null, "XDXDXDXDXD Progress")
                            }
                            else -> if (Logger2.isLoggable(3, null)) {
                                Logger2.log(3, null, null,
                                        "XDXDXDXDXD Arrays ${notebookList.joinToString()} ${noteList.joinToString()}")
                            }
                        }
                    }
                    .filter { !it.isInProgress }
                    .distinctUntilChanged()
                    .subscribe { result ->
                        if (null != result.error) {
                            closeWorkspace()
                            ToastUtils.showShortResource(R.string.unknown_error)

                        } else run {
                            (result.notebookList.isEmpty() && result.noteList.isEmpty()).let { empty ->
                                (parentFragment as WorkspacePagerFragment).updateEmptyState(
                                            empty,
                                            (effectiveRestrictions).isNoCreateNotebooks)
                            }

                            if (recyclerView.adapter == null) {
                                listAdapter.setItems(result.notebookList, result.noteList)
                                recyclerView.adapter = listAdapter
                            } else {
                                listAdapter.notifyDataSetChanged(result.notebookList, result.noteList)
                            }
                        }
                    }

        // While the workspace data is still empty, the app bar no longer collapses when the
        // content scrolls.
        disposables += states
                    .map { it.workspaceDataObject }
                    .filter { it.isEmpty() }
                    .subscribe {
                        disableAppBarScroll()
                    }

        // The inner subscriptions run only for real workspace data. A name change updates the
        // title, with a null name shown as "". A restrictions change replaces
        // effectiveRestrictions and invalidates the options menu so that onPrepareToolbarMenu runs
        // again. The outer subscription keeps workspaceGuid in step with the state.
        disposables += states
                    .filter {
                        it.workspaceDataObject.isReal()
                    }
                    .apply {
                        disposables += map { it.workspaceDataObject.workspace.name ?: "" }
                                    .distinctUntilChanged()
                                    .subscribe { name -> setToolbarTitle(name) }
                        disposables += map { it.workspaceDataObject.restrictions }
                                    .distinctUntilChanged()
                                    .subscribe { restrictions ->
                                        effectiveRestrictions = restrictions
                                        (mActivity as EvernoteFragmentActivity).invalidateOptionsMenu()
                                    }
                    }
                    .subscribe {
                        workspaceGuid = it.workspaceDataObject.workspace.guid }

        // With zero or one member, for example only the current user, the only-me label shows and
        // the strip wraps its content. With two or more, the label hides and the strip fills the
        // width.
        disposables += states
                    .map { it.members }
                    .distinctUntilChanged()
                    .doOnNext { members ->
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(3, null, null, "members received by fragment $members")
                        }
                    }
                    .subscribe { members ->
                        membersLayout.setViewers(members, true)
                        if (members.size <= 1) {
                            onlyMeText.visibility = View.VISIBLE
                            membersLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT
                            membersLayout.requestLayout()
                        } else {
                            onlyMeText.visibility = View.GONE
                            membersLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT
                            membersLayout.requestLayout()
                        }
                           }

        disposables += states
                    .filter { it.skittleState.skittleIsReady }
                    .subscribe {
                        skittle
                    }


        // Each command type below gets its own subscription, filtered by class, so one state's
        // command triggers at most the handler for its class.
        val commands = states
                    .map { it.command }

        disposables += commands
                    .ofType(WorkspaceDetailState.Command.CloseWorkspace::class.java)
                    .subscribe { finishActivity() }

        disposables += commands
                    .ofType(WorkspaceDetailState.Command.CreateNotebook::class.java)
                    .subscribe {
                        (mActivity as EvernoteFragmentActivity)
                                    .betterShowDialog(5626)
                    }

        disposables += commands
                    .ofType(WorkspaceDetailState.Command.CreateSpaceWebLink::class.java)
                    .subscribe { command -> ClipboardUtils.copyToClipboard(command.url, true) }

        disposables += commands
                    .ofType(WorkspaceDetailState.Command.CreateSpaceNativeLink::class.java)
                    .subscribe { command -> ClipboardUtils.copyToClipboard(command.url, true) }

        // An error in the command is logged at level 6 and shown as a toast. Otherwise its intent,
        // if present, is launched with request code -1.
        disposables += commands
                    .ofType(WorkspaceDetailState.Command.OpenItem::class.java)
                    .subscribe { command ->
                        command.error
                                    ?.let { error ->
                                        if (Logger2.isLoggable(6, null)) {
                                            Logger2.log(6, null, error,
                                                        "Couldn't create new notebook inside of space")
                                        }
                                        ToastUtils.showShortResource(R.string.unknown_error)
                                    }
                                    ?: run {
                                        command.intent?.let {
                                            launchIntentForResult(it, -1)
                                        }

                                    }
                    }

        disposables += commands
                    .ofType(WorkspaceDetailState.Command.NewNoteItem::class.java)
                    .subscribe { command -> workspaceTitle = command.notebookGuid ?: "" }

        disposables += commands
                    .ofType(WorkspaceDetailState.Command.OpenMemberList::class.java)
                    .subscribe { command ->
                        launchIntentForResult(command.intent, -1)
                    }

        // textChanges emits the current text as soon as it is subscribed, so the query side of the
        // combineLatest below is ready at once.
        val searchQueryObservable = RxTextView
                    .textChanges(editTextContainerView.editText)
                    .map { it.toString() }
        val itemClickObservable = listAdapter.itemClicks.map { WorkspaceDetailAction.OpenWorkspaceItem(it) }
        // combineLatest sends nothing until the adapter's orderRelay has emitted a sort order.
        // After that, each change to the query or the sort sends Search(query, sort, true), and
        // repeated equal actions are dropped. doOnNext saves each new sort into order so the state
        // saver keeps it.
        val orderChangeObservable = listAdapter.orderRelay
                    .distinctUntilChanged()
                    .doOnNext { order = it }
                    .let {
                        Observable.combineLatest(
                                    searchQueryObservable,
                                    it,
                                    BiFunction<String, WorkspaceSort, WorkspaceDetailAction> { query, sort ->
                                        WorkspaceDetailAction.Search(query, sort, true)
                                    })
                                    .distinctUntilChanged { previous, current -> previous == current }
                    }

        // The view model subscribes to a single merged input. stateRelay gives it its current
        // value at once, while actionRelay only passes on actions sent after this point.
        disposables += Observable
                    .merge<WorkspaceDetailAction>(
                                orderChangeObservable,
                                actionRelay,
                                itemClickObservable,
                                stateRelay)
                    .subscribe(viewModel)

        // Start is pushed into actionRelay after the merge above subscribes, so the view model
        // receives it.
        actionRelay.accept(WorkspaceDetailAction.Start)
    }

    public override fun onStop() {
        // Clearing before super.onStop removes the view model's input subscription. Menu actions
        // and clicks made while stopped are lost, not queued.
        disposables.clear()
        super.onStop()
    }

    override fun configureSyncFilter(syncIntent: IntentFilter) {
        super.configureSyncFilter(syncIntent)
        // Adds local notebook updates to the sync filter. The filter is handed to the activity
        // only while the fragment is attached.
        syncIntent.addAction("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED")
        if (isAttachedToActivity) {
            (mActivity as EvernoteFragmentActivity).setSyncIntentFilter(syncIntent)
        }
    }

    override fun getDialogId(): Int = 5625

    override fun getComponent(): Any = component

    override fun isTagsList(): Boolean = true

    override fun getFragmentName(): String = "WorkspaceDetailFragment"

    override fun startNewNote() {

    }

    private fun closeWorkspace() {
        finishActivity()
    }

    /**
     * Only coordinatorLayout is checked, but onCreateView assigns toolbarLayout in the same block
     * just before it, so both are set together. Scroll flags of 0 stop the collapsing toolbar from
     * moving with the content, and requestLayout applies the change.
     */
    private fun disableAppBarScroll() {
        if (::coordinatorLayout.isInitialized) {
            (toolbarLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
            coordinatorLayout.requestLayout()
        }
    }

    companion object {
        /**
         * Sets the same GUID and name extras that onCreate requires, plus the account. A null
         * workspaceTitle leaves the name missing, so onCreate throws "Missing workspace name".
         */
        fun createIntent(account: Account, guid: String, workspaceTitle: String?): Intent {
            return Intent()
                .apply {
                    putExtra("EXTRA_WORKSPACE_GUID", guid)
                    putExtra("EXTRA_WORKSPACE_NAME", workspaceTitle)
                    Global.accountManager().putAccountInIntent(this, account)

                    // Phones and tablets both open WorkspaceDetailActivity.
                    setClass(Evernote.getAppContext(),
                            if (TabletDetector.isTablet()) {
                                WorkspaceDetailActivity::class.java
                            } else {
                                WorkspaceDetailActivity::class.java
                            })
                }
        }
    }
}
