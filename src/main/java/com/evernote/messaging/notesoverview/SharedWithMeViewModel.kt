/*
 * Turns the screen's UI actions into a stream of SharedWithMeState for the shared-with-me list,
 * and records the chosen order and analytics as side effects. In onCreate, the search term, sort
 * order, filter item and clear-filter actions are combined into SearchRequest values. Each request
 * is first shown as a searching state. Requests are then sampled at most every 200 ms on
 * ioScheduler and loaded through attachmentGroupFactory.group. A scan merges these events, so
 * stale results stay marked as searching. Each merged event is mapped to a state and passed to
 * bindState, after which bindUiEffects subscribes its preference writes and tracker events to
 * those states and to uiEvents.
 */
package com.evernote.messaging.notesoverview

import android.annotation.SuppressLint
import app.message.AttachmentType
import com.evernote.PreferenceRegistry
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.Tracker
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment.FilterType
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment.ShareFilterItem
import com.evernote.util.CollectionUtil
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.Observables
import logging.Logger2
import app.rx.mapNotNull
import app.rx.replayLatest
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Builds the list state from groups returned by attachmentGroupFactory, starts from the order kept
 * in prefs, and runs both group loading and request sampling on ioScheduler.
 */
@SuppressLint("StaticFieldLeak")
class SharedWithMeViewModel(
    private val attachmentGroupFactory: CardHandler,
    private val tracker: Tracker,
    private val prefs: GroupOrderSettings,
    private val ioScheduler: Scheduler
) : ObservableViewModel<SharedWithMeState, SharedWithMeAction>() {

    /**
     * As a data class, equality covers only the four constructor properties, so requestId is
     * ignored and two requests with the same parameters compare equal under distinctUntilChanged.
     */
    private data class SearchRequest(
        val searchTerm: String,
        val sortOrder: MessageAttachmentGroupOrder,
        val filterItem: ShareFilterItem,
        val forceRefresh: Boolean
    ) {
        companion object {
            /**
             * The counter lives in the companion, so it is shared by all requests of every view
             * model instance; the first id is 1.
             */
            private val requestCounter = AtomicInteger(0)
        }

        // Grows with every request, so results of older requests can be recognized
        val requestId = requestCounter.incrementAndGet()
    }

    /**
     * isFirstSearch defaults to true and, through the scan in onCreate, stays true only while
     * every event so far has been a searching one.
     */
    private data class SearchStateChangedEvent(
        val request: SearchRequest,
        val groups: List<MessageAttachmentGroup>,
        val isSearching: Boolean,
        val isFirstSearch: Boolean = true
    )

    /**
     * @return last selected sort order saved in preferences
     */
    fun getSortOrder(): MessageAttachmentGroupOrder {
        /**
         * onCreate reads this through fromCallable on ioScheduler, not on the caller's thread.
         */
        return prefs.groupOrder
    }

    /**
     * Starting with defaultItem gives combineLatest a filter value before the user picks one, so
     * the first request can be built at once.
     */
    private fun observeFilterItems(): Observable<ShareFilterItem> =
        uiEvents().ofType(SharedWithMeAction.ChangeFilterItem::class.java)
            .map { it.filterItem }
            .startWith(ShareFilterItem.defaultItem)


    // Emits true and then false for each event, so the same request is loaded again
    private fun observeSearching(): Observable<Boolean> = uiEvents().ofType(SharedWithMeAction.ClearFilter::class.java)
        .flatMap { Observable.just(true, false) }
        .startWith(false)

    /**
     * The empty start value lets the first request run with a blank term, which the state mapping
     * treats as the no-search case.
     */
    private fun observeSearchTerm(): Observable<String> = uiEvents()
        .ofType(SharedWithMeAction.RunSearch::class.java)
        .map { it.searchTerm }
        .startWith("")

    private fun bindUiEffects() {
        // Persists the order type by its ordinal and the reverse flag, once per distinct order,
        // including the first state.
        observeStates()
            .map { it.order }
            .distinctUntilChanged()
            .takeUntilDestroyed()
            .subscribe { order ->
                PreferenceRegistry.messageNotesOverviewSortByNew.setValue(order.orderType.ordinal)
                PreferenceRegistry.messageNotesOverviewSortReverse.setValue(order.reverse)
            }

        // A null item or any type other than note or notebook sends no event.
        uiEvents()
            .ofType(SharedWithMeAction.ItemClick::class.java)
            .takeUntilDestroyed()
            .subscribe { action ->
                when (action.item?.getType()) {
                    AttachmentType.NOTE -> {
                        tracker.trackEvent(
                            "sharing",
                            "select_shared_item",
                            "note"
                        )
                    }
                    AttachmentType.NOTEBOOK -> {
                        tracker.trackEvent(
                            "sharing",
                            "select_shared_item",
                            "notebook"
                        )
                    }
                    else -> Unit
                }
            }

        observeStates()
            .map { it.order.orderType }
            .distinctUntilChanged()
            .skip(1) // do not track initial value
            .takeUntilDestroyed()
            .subscribe { sortOption ->
                tracker.trackEvent(
                    "sharing",
                    "select_sort_option",
                    sortOption.gaLabel
                )
            }

        // take(1) means only the first non-blank search term is tracked during the view model's
        // lifetime.
        observeSearchTerm()
            .filter { it.isNotBlank() }
            .take(1)
            .subscribe { tracker.trackEvent("sharing", "set_filter", "manual_input") }

        // Fires once per distinct highlighted filter other than the default; a sender filter
        // without a sender is rendered as null and never reaches this point.
        observeStates()
            .mapNotNull { it.renderedFilterItem?.filterItem }
            .distinctUntilChanged()
            .filter { it != ShareFilterItem.defaultItem }
            .subscribe { filterItem ->
                when (filterItem.filterType) {
                    FilterType.NOTES -> {
                        tracker.trackEvent(
                            "sharing",
                            "set_filter",
                            "notes"
                        )
                    }
                    FilterType.NOTEBOOKS -> {
                        tracker.trackEvent(
                            "sharing",
                            "set_filter",
                            "notebooks"
                        )
                    }
                    FilterType.SHARED_BY_USER -> {
                        tracker.trackEvent(
                            "sharing",
                            "set_filter",
                            "sender"
                        )
                    }
                    else -> {
                        // Filter types not listed above are only logged, and the message is built
                        // only when that log level is enabled.
                        if (Logger2.isLoggable(2, null)) {
                            Logger2.log(2, null, null, "Not tracking $filterItem")
                        }
                    }
                }
            }
    }

    override fun onCreate() {
        val searchTerm = observeSearchTerm()

        // One deferred preference read seeds both orderType and reverseOrder.
        val savedOrder = (
            Observable.fromCallable { getSortOrder() }
                .subscribeOn(ioScheduler)
        ).replayLatest()

        // startWith of an observable concatenates, so the saved type comes first and
        // ChangeOrderType actions are observed only after savedOrder completes.
        val orderType = uiEvents()
            .ofType(SharedWithMeAction.ChangeOrderType::class.java)
            .map { it.orderType }
            .startWith(savedOrder.map { it.orderType })

        val reverseOrder = uiEvents()
            .ofType(SharedWithMeAction.ChangeSortOrder::class.java)
            .map { it.reverse }
            .startWith(savedOrder.map { it.reverse })

        // Emits once both orderType and reverseOrder have a value, then again whenever either one
        // changes; the combined value becomes the sortOrder of each request.
        val orders = Observable.combineLatest(orderType, reverseOrder, CollectionUtil())
            .scan { _, order -> order }

        // Example for ClearFilter: searching emits true, then false. The request with forceRefresh
        // true differs from the previous one, passes distinctUntilChanged, and is then filtered
        // out. The following false request differs from it, so the unchanged parameters go through
        // again with a new requestId and are reloaded.
        val requests = (
            Observables.combineLatest(
                searchTerm,
                orders,
                observeFilterItems(),
                observeSearching()
            ) { term, order, filterItem, forceRefresh ->
                SearchRequest(term, order, filterItem, forceRefresh)
            }
                .distinctUntilChanged()
                .filter { !it.forceRefresh }
        ).replayLatest()

        // Every request first shows a searching state; groups are loaded at most every 200 ms
        val searchResults: Observable<SearchStateChangedEvent> = Observable.merge(
            requests.map { loadContent ->
                SearchStateChangedEvent(loadContent, emptyList(), true)
            },
            requests.sample(
                200L,
                TimeUnit.MILLISECONDS,
                ioScheduler
            ).map { loadContent ->
                SearchStateChangedEvent(
                    loadContent,
                    attachmentGroupFactory.group(
                        loadContent.searchTerm,
                        loadContent.sortOrder,
                        loadContent.filterItem
                    ),
                    false
                )
            })
            // While searching the previous groups stay; results of an older request still count as searching
            .scan { old, new ->
                SearchStateChangedEvent(
                    new.request,
                    if (new.isSearching) old.groups else new.groups,
                    new.isSearching || (old.request.requestId > new.request.requestId),
                    old.isFirstSearch && new.isSearching
                )
            }

        // Example: if request 5's searching event is followed by a late sampled result for request
        // 4, the scan keeps isSearching true because 5 > 4, so both empty-state flags below stay
        // false.
        val searchResultsState = searchResults.map { prevState ->
            val groups = prevState.groups
            // The first state with groups while the preference is unset shows the FLE and sets the
            // preference, so later states get false.
            val showFle = groups.isNotEmpty() && !PreferenceRegistry.sharedWithMeFleShown.getValue()
            if (showFle) {
                PreferenceRegistry.sharedWithMeFleShown.setValue(true)
            }
            // Only a notes or notebooks filter, or a sender filter with an actual sender, is
            // highlighted; any other case yields null inside RenderedFilterItem.
            val highlightedFilter = when (prevState.request.filterItem.filterType) {
                FilterType.NOTES, FilterType.NOTEBOOKS -> prevState.request.filterItem
                FilterType.SHARED_BY_USER -> {
                    if (prevState.request.filterItem.sender != null) {
                        prevState.request.filterItem
                    } else null
                }
                else -> null
            }
            // With no groups and not searching, a blank term gives showEmptyState and a non-blank
            // term gives showFilterEmptyState. isContentLoading stays true until the first
            // non-searching event.
            SharedWithMeState(
                attachmentGroups = groups,
                order = prevState.request.sortOrder,
                renderedFilterItem = SharedWithMeState.RenderedFilterItem(highlightedFilter),
                showEmptyState = groups.isEmpty() && prevState.request.searchTerm.isBlank() && !prevState.isSearching,
                showFilterEmptyState = groups.isEmpty() && prevState.request.searchTerm.isNotBlank() && !prevState.isSearching,
                showFle = showFle,
                isContentLoading = prevState.isFirstSearch
            )
        }

        bindState(searchResultsState)
        // The effects read observeStates, which carries the states produced by the pipeline bound
        // just above.
        bindUiEffects()
    }
}
