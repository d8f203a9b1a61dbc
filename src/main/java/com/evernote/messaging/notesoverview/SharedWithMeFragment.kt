/*
 * Shows the items shared with the current user as a list whose content comes entirely from
 * SharedWithMeViewModel's state stream. onViewCreated builds the toolbar, pull-to-refresh, search
 * header, filter bar and adapter. onStart then subscribes to view-model states to refresh the
 * list, filter bar, empty views, floating header and sort label, and feeds header, item and
 * clear-filter clicks back to the model. Menu choices, the filter picker, the sort dialog result
 * and sync broadcasts are all turned into SharedWithMeAction values passed to viewModel.accept.
 * onStop clears every subscription, so onViewCreated must have run before onStart reads adapter
 * and searchHeader.
 */
package com.evernote.messaging.notesoverview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import account3.putToExtras
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.Tracker2
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.notesoverview.shortcut.CreateShortcutDialog
import com.evernote.messaging.notesoverview.sort.SortOptionsDialogFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.SharedWithMeAction as ListSearchManager
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.TabletDetector
import com.evernote.util.ToolbarUtils
import com.evernote.util.ViewUtils
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.scrollEvents
import com.obnevio.base.BaseFragment
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import extras.setForwardedExtras
import extras.setScreenTitle
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.withLatestFrom
import app.rx.replayLatest
import attachment.getMessageAttachmentGroupOrder
import attachment.setMessageAttachmentGroupOrder
import javax.inject.Inject
import kotlin.math.max
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Also receives the choice made in the filter picker shown in the child fragment container,
 * through OnShareFilterSelectedListener.
 */
class SharedWithMeFragment : BaseFragment(),
    SharedWithMeFilterFragment.OnShareFilterSelectedListener {

    /**
     * Used by viewModelDelegate and assigned by injection in onCreate, so viewModel cannot be read
     * before that injection has run.
     */
    @Inject
    lateinit var factory: ViewModelProvider.Factory

    @Inject
    lateinit var mainThreadScheduler: Scheduler

    /**
     * Assigned in onViewCreated; closeSearch checks isInitialized because it can be called before
     * that point.
     */
    internal lateinit var searchManager: ListSearchManager

    /**
     * Inflated in onViewCreated and added as the list's first header view, which shifts list
     * positions by headerViewsCount.
     */
    private lateinit var searchHeader: ViewGroup

    private lateinit var adapter: SharedWithMeAdapter

    /**
     * Both empty views start as ViewStubs and are inflated on first show; the reference is kept
     * because a stub can be inflated only once.
     */
    private var emptyView: ViewGroup? = null
    private var emptyFilterView: ViewGroup? = null

    /**
     * Read by shouldToolbarCastShadow, so the toolbar drops its shadow while the floating header
     * is visible.
     */
    private var floatingHeaderVisible = false

    /**
     * True only when the fragment is created without saved state; the first list update clears it
     * after the one-time tablet auto-open check.
     */
    private var initialLoad = false

    /**
     * Creates the view model through factory on first read, registers
     * ObservableViewModelInstructor on the fragment lifecycle and caches the instance, so the
     * observer is added only once per fragment.
     */
    private val viewModelDelegate = object : ReadOnlyProperty<Fragment, SharedWithMeViewModel> {
        private var model: SharedWithMeViewModel? = null
        override fun getValue(thisRef: Fragment, property: KProperty<*>): SharedWithMeViewModel {
            if (model == null) {
                val vm = ViewModelProviders.of(thisRef, factory)
                    .get(SharedWithMeViewModel::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(vm))
                model = vm
            }
            return model!!
        }
    }
    internal val viewModel: SharedWithMeViewModel by viewModelDelegate

    private val disposables = CompositeDisposable()

    override fun isMessageThreadList(): Boolean = true

    /**
     * Any of the three sync broadcasts clears the active filter and reports the intent as handled;
     * a null intent or any other action returns false.
     */
    override fun handleExternalIntent(context: Context?, intent: Intent?): Boolean {
        when (intent?.action) {
            "com.obnevio.action.MESSAGE_SYNC_DONE",
            "com.obnevio.action.THREAD_STATE_UPDATED",
            "com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED" -> {
                viewModel.accept(SharedWithMeAction.ClearFilter)
                return true
            }
        }
        return false
    }

    /**
     * Registers the same three actions that handleExternalIntent reacts to, so the two lists have
     * to be kept in step.
     */
    override fun addSyncActions(syncIntent: IntentFilter) {
        syncIntent.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        syncIntent.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        syncIntent.addAction("com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED")
    }

    /**
     * Closes the filter picker before the new filter is sent to the view model.
     */
    override fun onFilterSelected(selectedItem: SharedWithMeFilterFragment.ShareFilterItem) {
        removeChildFragment()

        viewModel.accept(SharedWithMeAction.ChangeFilterItem(selectedItem))
    }

    /**
     * Only the header's first child is toggled, and it is hidden whenever a search is active,
     * whatever isAutoScroll says.
     */
    internal fun setSearchHeaderVisible(isAutoScroll: Boolean) {
        val content = searchHeader.getChildAt(0)
        content.visibility =
                if (isAutoScroll && !searchManager.isSearchActive) View.VISIBLE else View.GONE
    }

    /**
     * The title and description are set once at inflation; the image is set again each time the
     * view is shown.
     */
    private fun updateEmptyView(canShow: Boolean) {
        if (canShow) {
            if (emptyView == null) {
                emptyView = requireView().findViewById<ViewStub>(R.id.empty_view)
                    .inflate() as ViewGroup

                emptyView!!.findViewById<TextView>(R.id.empty_view_title)
                    .setText(R.string.shared_is_empty_title)
                emptyView!!.findViewById<TextView>(R.id.empty_view_text)
                    .setText(R.string.shared_is_empty_desc)
            }

            emptyView?.apply {
                visibility = View.VISIBLE
                findViewById<ImageView>(R.id.empty_view_image)
                    .setImageResource(R.drawable.redesign_shortcut_empty)
            }
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    private fun updateFilterEmptyView(canShow: Boolean) {
        if (canShow) {
            if (emptyFilterView == null) {
                emptyFilterView =
                    requireView().findViewById<ViewStub>(R.id.filter_empty_view)
                        .inflate() as ViewGroup
            }

            emptyFilterView?.apply {
                visibility = View.VISIBLE
            }
        } else {
            emptyFilterView?.visibility = View.GONE
        }
    }

    /**
     * Empties the filter chip area on every call, so repeated states never stack chips; a null
     * item hides the whole bar.
     */
    private fun updateFilterBar(filterItem: SharedWithMeFilterFragment.ShareFilterItem?) {
        val filterBarContainer =
            requireView().findViewById<FrameLayout>(R.id.filter_bar_container)
        val content = filterBarContainer.findViewById<FrameLayout>(R.id.filter_item_view)
        content.removeAllViews()

        if (filterItem != null) {
            requireView().findViewById<FrameLayout>(R.id.filter_bar_container).visibility =
                View.VISIBLE

            when (filterItem.filterType) {
                SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> {
                    addFilterTypeItem(content, R.string.notebooks, filterItem.filterType)
                }
                SharedWithMeFilterFragment.FilterType.NOTES -> {
                    addFilterTypeItem(content, R.string.notes, filterItem.filterType)
                }
                SharedWithMeFilterFragment.FilterType.SHARED_BY_USER -> {
                    val imageItem =
                        LayoutInflater.from(requireContext())
                            .inflate(R.layout.shared_by_filter_item, null, false)
                    content.addView(imageItem)

                    // A SHARED_BY_USER filter must carry a sender; the non-null assertion throws
                    // if it does not.
                    val contact = filterItem.sender!!
                    imageItem.findViewById<TextView>(R.id.shared_by_name).apply {
                        setTextAppearance(R.style.shared_filter_bar_text)
                        text = contact.contactName
                    }
                    imageItem.findViewById<AvatarImageView>(R.id.shared_by_avatar)
                        .loadUrl(contact.photoUrl)
                }
                SharedWithMeFilterFragment.FilterType.KEYWORD -> TODO()
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.filter_bar_container).visibility =
                View.GONE
        }

        // Called after the bar's visibility changes, because the toolbar shadow depends on it.
        ToolbarUtils.refreshToolbarShadow(requireActivity(), this)
    }

    /**
     * Uses INVISIBLE rather than GONE, so the header keeps its layout space, and changes nothing
     * when the layout has no floating_header view.
     */
    private fun updateFloatingHeader(isVisible: Boolean, content: String?) {
        floatingHeaderVisible = isVisible

        if (requireView().findViewById<View>(R.id.floating_header) != null) {
            requireView().findViewById<View>(R.id.floating_header).visibility =
                if (isVisible) View.VISIBLE else View.INVISIBLE
            ToolbarUtils.refreshToolbarShadow(requireActivity(), this)

            requireView().findViewById<View>(R.id.floating_header)
                .findViewById<TextView>(R.id.title).text = content
        }
    }

    /**
     * Removes whichever fragment is in the child container, if any, and hides the container even
     * when it was empty.
     */
    internal fun removeChildFragment() {
        childFragmentManager.findFragmentById(R.id.child_fragment_container)?.let { fragment ->
            childFragmentManager
                .beginTransaction()
                .remove(fragment)
                .commit()
        }

        requireView().findViewById<FrameLayout>(R.id.child_fragment_container).visibility =
            View.GONE
    }

    /**
     * Inflated with a null parent and then added by hand, which is why the InflateParams lint
     * warning is suppressed.
     */
    @SuppressLint("InflateParams")
    private fun addFilterTypeItem(
        parent: ViewGroup,
        @StringRes filterTypeRes: Int,
        filterType: SharedWithMeFilterFragment.FilterType
    ) {
        val typeItem = LayoutInflater.from(requireContext())
            .inflate(R.layout.shared_filter_type_item, null, false)
        parent.addView(typeItem)

        typeItem.findViewById<TextView>(R.id.filter_text).setText(filterTypeRes)
        // NOTES uses the all-notes icon; NOTEBOOKS and every other type fall back to the notebook
        // icon.
        typeItem.findViewById<ImageView>(R.id.filter_icon).setImageResource(
            when (filterType) {
                SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> R.drawable.redesign_vd_notebook
                SharedWithMeFilterFragment.FilterType.NOTES -> R.mipmap.ic_notebook_allnote
                else -> R.drawable.redesign_vd_notebook
            }
        )
    }

    /**
     * With the list scrolled to the top, the offset is the visible search header height times 5/3,
     * e.g. 60 px gives 100 px; with the floating header visible it is twice its height, e.g. 48 px
     * gives 96 px. The result is never below refreshSize.
     */
    override fun getPullRefreshOffset(): Int {
        val headerVisibleHeight =
            if (requireView().findViewById<ListView>(R.id.list).firstVisiblePosition == 0) {
                // Multiplies before dividing in integer math, so 61 px gives 305 / 3 = 101 px.
                ViewUtils.getVisibleHeight(searchHeader) * 5 / 3
            } else if (requireView().findViewById<View>(R.id.floating_header) != null &&
                requireView().findViewById<View>(R.id.floating_header).visibility == View.VISIBLE
            ) {
                requireView().findViewById<View>(R.id.floating_header).height * 2
            } else {
                CustomSwipeRefreshLayout.refreshSize
            }

        return max(CustomSwipeRefreshLayout.refreshSize, headerVisibleHeight)
    }

    /**
     * Returns without doing anything if the view, and therefore searchManager, has not been set up
     * yet.
     */
    fun closeSearch() {
        if (!::searchManager.isInitialized) return
        if (searchManager.isSearchActive) {
            searchManager.closeSearch()
        }
    }

    /**
     * Each handled item returns true; any other item goes to the base implementation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.create_android_shortcut -> {
                Tracker2.trackEvent(
                    "internal_android_option",
                    "MessageNotesOverview",
                    "createShortcut",
                    0L
                )
                val account = account
                val screenTitle = title
                // The shortcut dialog gets the account, screen title and the effective intent's
                // extras, so the shortcut can reopen this same screen.
                var intentExtras =
                    getEffectiveIntent()?.extras

                val frag = CreateShortcutDialog()
                // Substitutes an empty bundle so setForwardedExtras always receives a non-null
                // value.
                intentExtras = if (intentExtras == null) Bundle.EMPTY else intentExtras
                frag.arguments = Bundle().apply {
                    putToExtras(this, account)
                    setScreenTitle(this, screenTitle)
                    setForwardedExtras(this, intentExtras)
                }
                frag.show(
                    childFragmentManager,
                    "CreateShortcutDialog"
                )
                return true
            }
            R.id.settings -> {
                startActivity(Intent(requireContext(), EvernotePreferenceActivity::class.java))

                return true
            }
            R.id.sync -> {
                // Shows the refresh spinner before the message sync starts.
                startPullRefresh()
                MessageSyncService.startSync(account)
                return true
            }
            R.id.sort_options -> {
                Tracker2.trackEvent(
                    "internal_android_option",
                    "MessageNotesOverview",
                    "sort",
                    0L
                )
                Tracker2.trackAction(
                    "sharing",
                    "show_sort_by",
                    "blank"
                )
                // The dialog is seeded with the current order and targets this fragment with
                // REQUEST_SORT_ORDER, so its answer arrives in onActivityResult.
                val order = viewModel.getSortOrder()
                val sortDialog = SortOptionsDialogFragment()
                val args = Bundle()
                args.setMessageAttachmentGroupOrder(order)
                sortDialog.arguments = args
                sortDialog.setTargetFragment(this, REQUEST_SORT_ORDER)
                sortDialog.show(requireFragmentManager(), "SortOptionsDialogFragment")
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun startManualSyncWithAccount() {
        MessageSyncService.startSync(account)
    }

    override fun getToolbarMenuRes(): Int {
        return R.menu.messages_notes_overview_fragment
    }

    /**
     * The when is exhaustive over SortOrder, so adding a new order requires a new label here.
     */
    fun getSortOrderLabel(orderType: MessageAttachmentGroup.SortOrder): String {
        return when (orderType) {
            MessageAttachmentGroup.SortOrder.TITLE -> {
                getString(R.string.title)
            }
            MessageAttachmentGroup.SortOrder.DATE_SHARED -> {
                getString(R.string.sort_date_shared)
            }
            MessageAttachmentGroup.SortOrder.USER -> {
                getString(R.string.shared_by)
            }
        }
    }

    /**
     * resultCode is ignored; only the presence of extras decides whether a new order type is sent,
     * so a result without data changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_SORT_ORDER -> {
                val extras = data?.extras
                if (extras != null) {
                    val sortOrder = extras.getMessageAttachmentGroupOrder().orderType
                    viewModel.accept(SharedWithMeAction.ChangeOrderType(sortOrder))
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must finish before viewModel is first read, since the delegate needs factory.
        ComponentLocator.find(this, BuilderProvider::class.java)
            .getComponentBuilder()
            .setFragment(this)
            .build()
            .inject3(this)

        setTitleText(getString(R.string.sharing_title))

        initialLoad = savedInstanceState == null

        // The screen view is tracked only on first creation, not when the fragment is recreated
        // from saved state.
        if (savedInstanceState == null) {
            Tracker2.trackScreen("/workChat_shared_content")
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.message_notes_overview_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every subscription made here is added to disposables and released in onStop, so they are
     * rebuilt on each start.
     */
    override fun onStart() {
        super.onStart()

        // Only real order changes pass; the shared stream feeds the list combiner, the sort label
        // and the header-click toggle.
        val orderObservable = viewModel.observeStates().map(SharedWithMeState::order)
            .distinctUntilChanged()
            .replayLatest()

        val groupObservable = viewModel.observeStates()
            .map(SharedWithMeState::attachmentGroups)
            .distinctUntilChanged()
            .replayLatest()

        // combineLatest waits until both groups and order have emitted, then fires again whenever
        // either one changes, handing both to the adapter together.
        disposables.add(
            Observable.combineLatest(groupObservable, orderObservable, ListOrderCombiner())
            .observeOn(mainThreadScheduler)
            .subscribe { (attachmentGroups, order) ->
                adapter.updateGroups(attachmentGroups, order)

                if (initialLoad) {
                    initialLoad = false

                    // On a tablet in landscape the first shared item is opened right away
                    val activity = requireActivity()
                    // Only the adapter item at position 1 is considered, and it is opened only if
                    // it is a SharedWithMeItem on a tablet showing this fragment in landscape.
                    val firstListItem = adapter.getItem(1)
                    if (firstListItem is SharedWithMeItem && TabletDetector.isTablet() &&
                        activity is TabletMainActivity && activity.isFragmentShownInLandscape(this@SharedWithMeFragment)) {
                        adapter.handleItemClick(firstListItem)
                    }
                }
            }
        )

        // The filter bar is rebuilt only when the rendered filter item actually changes.
        disposables.add(
            viewModel.observeStates().map(SharedWithMeState::renderedFilterItem).distinctUntilChanged()
                .observeOn(mainThreadScheduler)
                .subscribe { updateFilterBar(it?.filterItem) }
        )

        // Runs for every state emitted, so the snackbar appears on each emission in which showFle
        // is true.
        disposables.add(
            viewModel.observeStates()
                .observeOn(mainThreadScheduler)
                .subscribe {
                    updateEmptyView(it.showEmptyState)
                    updateFilterEmptyView(it.showFilterEmptyState)
                    if (it.showFle) {
                        Snackbar.make(
                            requireView().findViewById<LinearLayout>(R.id.search_list_root_container),
                            R.string.shared_with_me_fle,
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
        )

        // Updates the sort label and rotates the arrow to 180 degrees for reverse order, back to 0
        // otherwise.
        disposables.add(
            orderObservable
                .observeOn(mainThreadScheduler)
                .subscribe {
                    requireView().findViewById<View>(R.id.floating_header)
                        .findViewById<TextView>(R.id.sort_order)
                        .text = getSortOrderLabel(it.orderType)
                    requireView().findViewById<View>(R.id.floating_header)
                        .findViewById<ImageView>(R.id.down_arrow).animate()
                        .rotation(if (it.reverse) 180f else 0f)
                }
        )

        // Maps each scroll event to a pair of show-header flag and title of the top visible group.
        // With firstVisibleItem 3 and one header view, the title comes from groups[2]; at item 0
        // the flag is false and index -1 gives an empty title.
        val attachmentObservable =
            requireView().findViewById<ListView>(R.id.list).scrollEvents()
                .withLatestFrom(groupObservable) { scrollState, groups ->

                    val isDisplayFloatHeader =
                        scrollState.totalItemCount() != 0 && scrollState.firstVisibleItem() > 0

                    isDisplayFloatHeader to (groups.getOrNull(
                        scrollState.firstVisibleItem()
                                - requireView().findViewById<ListView>(R.id.list).headerViewsCount
                    )?.title ?: "")
                }

        // startWith hides the header before any scroll; distinctUntilChanged skips repeats, and
        // the pull-to-refresh end target is recomputed because its offset depends on the header.
        disposables.add(
            attachmentObservable.distinctUntilChanged().startWith(false to "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateFloatingHeader(it.first, it.second)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
                        .setProgressViewEndTarget(true, getPullRefreshOffset())
                }
        )

        // Clicks on the floating header and on the adapter's section headers both mean toggle the
        // sort direction.
        val headerClicks = Observable.merge(
            requireView().findViewById<View>(R.id.floating_header).clicks(),
            adapter.observeHeaderClicks()
        )

        // Each click flips reverse on the latest order; clicks arriving before any order has been
        // emitted are dropped by withLatestFrom.
        disposables.add(
            headerClicks.withLatestFrom(orderObservable, SortToggleCombiner()).subscribe(viewModel)
        )

        // Tapping the clear icon resets the filter to the default item.
        requireView().findViewById<FrameLayout>(R.id.filter_bar_container)
            .findViewById<ImageView>(R.id.clear_filter_text_image_view).let {
                disposables += it
                    .clicks()
                    .map(ClearFilterMapper)
                    .subscribe(viewModel)
            }

        adapter.observeItemClicks()
            .map(ItemClickMapper)
            .subscribe(viewModel)
            .also(disposables::add)
    }

    /**
     * clear rather than dispose keeps the container usable for the next onStart.
     */
    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Tracker2.trackPageEvent("SHARING_NOTE", "Share_with_me_page", "ShowPage", null)
        val toolbar = requireView().findViewById<View>(R.id.toolbar_include) as Toolbar
        this.toolbar = toolbar
        toolbar.overflowIcon = resources.getDrawable(R.drawable.ic_more_green)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)

        val pullToRefresh =
            requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container)
        swipeRefreshLayout = pullToRefresh
        // The refresh gesture starts only when neither the touched child nor the list can scroll
        // further up.
        pullToRefresh.setOnChildScrollUpCallback(object : SwipeRefreshLayout.OnChildScrollUpCallback {
            override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
                return (child != null && child.canScrollVertically(-1))
                    || (requireView().findViewById<ListView>(R.id.list) != null && requireView().findViewById<ListView>(R.id.list).canScrollVertically(-1))
            }
        })

        setupSwipeRefresh(pullToRefresh, this)

        val inflater = LayoutInflater.from(requireContext())
        // Inflated with the list as parent so its layout params fit, but attached later through
        // addHeaderView.
        searchHeader = inflater.inflate(
            R.layout.list_search_layout,
                requireView().findViewById<ListView>(R.id.list), false
        ) as ViewGroup

        val searchButton = searchHeader.findViewById<View>(R.id.search_button)
        val hint = searchHeader.findViewById<TextView>(R.id.search_hint)
        hint.ellipsize = TextUtils.TruncateAt.END
        hint.isSingleLine = true
        hint.setText(R.string.find_shared_note_notebooks)
        requireView().findViewById<ListView>(R.id.list).addHeaderView(searchHeader)

        searchManager =
            ListSearchManager(
                    requireActivity(),
                    this@SharedWithMeFragment,
                    requireActivity().getString(R.string.find_shared_note_notebooks),
                    FilterTextWatcher(this),
                    searchHeader,
                    searchButton,
                    requireView().findViewById<ListView>(R.id.list)
            )
        // A swipe offset provider is installed only for business users.
        if (account.info().isBusinessUser) {
            searchManager.setOffsetProvider(SwipeOffsets())
        }
        // Hooks the search manager's open, opened and hide events to this fragment's refresh and
        // filter handling.
        searchManager.setOnOpenedListener(PostRefreshRunnable(this))
        searchManager.setOnHideListener(ShowFilterRunnable(this))
        searchManager.setOnOpenListener(AttachFilterRunnable(this))
        searchButton.setOnClickListener(searchManager)

        inflater.inflate(
            R.layout.filter_bar_layout,
                requireView().findViewById<FrameLayout>(R.id.filter_bar_container),
            true
        )

        ViewUtils.setShadow(
                requireActivity(), requireView().findViewById<FrameLayout>(R.id.filter_bar_container),
            true
        )

        // Created last, after searchManager, which it receives; onStart relies on this adapter
        // existing.
        adapter = SharedWithMeAdapter(requireActivity(), account, this@SharedWithMeFragment, searchManager)
        requireView().findViewById<ListView>(R.id.list).adapter = adapter
    }

    /** Redraws the rows for the new width after the tablet's panes were laid out again. */
    fun onOrientationChanged() {
        if (::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun shouldToolbarCastShadow(): Boolean {
        return !floatingHeaderVisible
    }

    /**
     * Always passes true for force, whatever the caller asked.
     */
    override fun setRefreshing(refreshing: Boolean, force: Boolean) {
        super.setRefreshing(refreshing, true)
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return "SharedWithMeFragment"
    }


    /**
     * Holds the request code and the Rx mappers and combiners that turn view events into
     * SharedWithMeAction values.
     */
    companion object Func {
        /**
         * Matched in onActivityResult to recognise the sort dialog's answer.
         */
        const val REQUEST_SORT_ORDER = 6129

        /**
         * Clearing the filter is sent as a switch to the default filter item, not as the
         * ClearFilter action used for sync broadcasts.
         */
        object ClearFilterMapper : Function<Unit, SharedWithMeAction> {
            override fun apply(value: Unit): SharedWithMeAction {
                return SharedWithMeAction.ChangeFilterItem(SharedWithMeFilterFragment.ShareFilterItem.defaultItem)
            }
        }

        object ItemClickMapper : Function<SharedWithMeItem, SharedWithMeAction> {
            override fun apply(value: SharedWithMeItem): SharedWithMeAction = SharedWithMeAction.ItemClick(
                value
            )
        }

        /**
         * Ignores the click value and returns the opposite of the current order's reverse flag.
         */
        class SortToggleCombiner :
            BiFunction<Unit, MessageAttachmentGroupOrder, SharedWithMeAction> {
            override fun apply(
                t1: Unit,
                t2: MessageAttachmentGroupOrder
            ): SharedWithMeAction =
                SharedWithMeAction.ChangeSortOrder(!t2.reverse)
        }

        /**
         * Pairs groups and order so the subscriber can destructure both from one emission.
         */
        class ListOrderCombiner<T> : BiFunction<List<T>, MessageAttachmentGroupOrder, Pair<List<T>, MessageAttachmentGroupOrder>> {
            override fun apply(
                t1: List<T>,
                t2: MessageAttachmentGroupOrder
            ): Pair<List<T>, MessageAttachmentGroupOrder> {
                return t1 to t2
            }

        }
    }
}
