/*
 * Shows a list of people who shared attachments, with fixed filter buttons below it, and reports
 * the user's pick to the parent fragment. onCreate injects the factory and scheduler.
 * onViewCreated adds the filter-type footer to the list and wires the click and scroll handlers.
 * onStart subscribes to the view model's states and forwards "view all" clicks back to it, and
 * onStop drops both subscriptions. onViewCreated must run before onStart, because onStart uses
 * viewAllButton. Views are found once through a cache that is emptied when the view is destroyed.
 */
package com.evernote.messaging.notesoverview.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.messaging.notesoverview.AttachmentSender
import com.evernote.messaging.notesoverview.SharedByAdapter
import com.evernote.ui.EvernoteFragment
import com.evernote.util.KeyboardUtils
import com.jakewharton.rxbinding2.view.clicks
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import javax.inject.Inject
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import io.reactivex.rxkotlin.plusAssign
import app.quavavio.FilterOption
import app.quavavio.SharedWithMeFilterComponentProvider

class SharedWithMeFilterFragment : EvernoteFragment() {

    @Inject lateinit var factory: ViewModelProvider.Factory

    @Inject
    lateinit var  mainScheduler: Scheduler

    private var cachedViews: HashMap<Int, View?>? = null
    private var listAdapter: SharedByAdapter? = null

    private lateinit var viewAllButton: View
    private lateinit var listener: OnShareFilterSelectedListener

    /**
     * Builds the view model on first read and reuses it after that, so the
     * ObservableViewModelInstructor is added to the lifecycle only once. The factory must already
     * be injected before viewModel is first read, which onCreate ensures before onStart reads it.
     */
    private val viewModelDelegate = object : ReadOnlyProperty<Fragment, SharedWithMeFilterViewModel> {

        // Cache result of the ViewModelProviders.of function to avoid unnecessary calls to it.
        private var cachedModel: SharedWithMeFilterViewModel? = null

        override fun getValue(
            thisRef: Fragment,
            property: KProperty<*>
        ): SharedWithMeFilterViewModel {

            if (cachedModel == null) {

                val viewModelProvider =
                    ViewModelProviders.of(thisRef, factory)

                val viewModel =
                    viewModelProvider.get(SharedWithMeFilterViewModel::class.java)

                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(viewModel))

                cachedModel = viewModel
            }

            return cachedModel!!
        }
    }

    private val viewModel by viewModelDelegate
    private val disposables = CompositeDisposable()

    override fun getDialogId(): Int {
        return 5325
    }

    override fun getFragmentName(): String {
        return "SharedWithMeFilterFragment"
    }

    /**
     * The sender is set only for SHARED_BY_USER picks from the list; the button filters and
     * defaultItem (KEYWORD) carry null.
     */
    data class ShareFilterItem(val filterType: FilterType, val sender: AttachmentSender?) {
        companion object {
            val defaultItem = ShareFilterItem(
                    FilterType.KEYWORD, null
            )
        }
    }
    interface OnShareFilterSelectedListener {
        fun onFilterSelected(item: ShareFilterItem)
    }

    /**
     * Each filter button gets its own instance bound to one FilterType, and a click always sends
     * an item with no sender.
     */
    private inner class FilterClickListener(private val mFilterType: FilterType): View.OnClickListener {
        override fun onClick(v: View) {
            listener.onFilterSelected(ShareFilterItem(mFilterType, null))
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Injection has to happen here, because the viewModel delegate reads factory and onStart
        // reads mainScheduler.
        val builder = ComponentLocator.find(
            this,
            SharedWithMeFilterComponentProvider::class.java
        ).sharedWithMeFilterComponentBuilder()
        builder.setFragment(this)
        builder.build().inject(this)

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = inflater.inflate(R.layout.shared_with_me_filter_screen, container, false)
        return view
    }

    /**
     * Emptying the cache and dropping the adapter makes the next view lookup search the new view,
     * and the next state builds a new adapter for the new ListView, instead of touching views that
     * are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cachedViews?.clear()
        listAdapter = null
    }

    override fun onStart() {
        super.onStart()

        // States are observed on mainScheduler because the subscriber changes the list and the
        // button visibility.
        disposables +=
            viewModel.observeStates()
                .observeOn(mainScheduler)
                .subscribe {

                    updateSharedByList(it.attachmentSenders)
                    viewAllButton.visibility = if (it.showShowAllButton) View.VISIBLE else View.GONE
                }

        // Each click on "view all" becomes FilterOption.NoFilter and is handed to the view model,
        // which subscribes to it and then loads the full sender list.
        disposables +=
                viewAllButton.clicks()
                        .map(ViewAllClickMapper)
                        .subscribe(viewModel)
    }

    /**
     * clear() disposes both subscriptions but keeps the CompositeDisposable usable, so the next
     * onStart can add new ones to it.
     */
    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = this.context!!
        val inflater = LayoutInflater.from(context)

        // The list is passed only for layout parameters and the footer is not attached yet;
        // addFooterView then puts the filter buttons after the sender rows, so they scroll with
        // the list.
        val filterTypeContainer = inflater.inflate(R.layout.shared_with_me_filter_types, getCachedView(R.id.shared_by_list) as ListView, false)
        (getCachedView(R.id.shared_by_list) as ListView).addFooterView(filterTypeContainer)

        // This must be set before onStart, which reads it to change visibility and to subscribe to
        // clicks.
        viewAllButton = filterTypeContainer.findViewById<TextView>(R.id.btn_view_all)

        // The parent fragment must implement the listener; a failed cast is thrown again with a
        // clearer message.
        try {
            val parent = parentFragment
            listener = parent as OnShareFilterSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Parent Fragment must implement OnShareFilterSelectedListener.")
        }

        (getCachedView(R.id.shared_by_list) as ListView).setOnScrollListener(object : AbsListView.OnScrollListener {
            // Any change in scroll state hides the keyboard, but only while mActivity is not null.
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                mActivity?.let {
                    KeyboardUtils.hideKeyboardForView(
                        it,
                        getCachedView(R.id.shared_by_list) as ListView
                    )
                }
            }

            override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
        })

        (getCachedView(R.id.shared_by_list) as ListView).setOnItemClickListener { parent, view, position, id ->
            val senderObj = (getCachedView(R.id.shared_by_list) as ListView).getItemAtPosition(position) as AttachmentSender?
            listener.onFilterSelected(ShareFilterItem(FilterType.SHARED_BY_USER, senderObj))
        }

        // Only the notes and notebooks buttons are wired here; the "view all" button is handled
        // through its clicks stream in onStart.
        filterTypeContainer.findViewById<LinearLayout>(R.id.btn_notes_filter).setOnClickListener(FilterClickListener(FilterType.NOTES))
        filterTypeContainer.findViewById<LinearLayout>(R.id.btn_notebooks_filter).setOnClickListener(FilterClickListener(FilterType.NOTEBOOKS))
    }

    // Finds a view by id in the fragment's view, caching lookups until the view is destroyed
    fun getCachedView(resId: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        // A null result from findViewById is stored as null, so the next call for that id searches
        // again.
        var v = cachedViews?.get(resId)
        if (v == null) {
            // With no fragment view, null is returned and nothing is cached.
            v = view ?: return null
            v = v.findViewById(resId)
            cachedViews?.put(resId, v)
        }
        return v
    }

    /**
     * The first state creates the adapter and attaches it to the list. Later states replace its
     * items and notify it. Nothing happens while the list view cannot be found.
     */
    private fun updateSharedByList(items: List<AttachmentSender>) {
        if (getCachedView(R.id.shared_by_list) != null) {
            if (listAdapter == null) {
                listAdapter = SharedByAdapter(context, items)
                listAdapter?.let {
                    (getCachedView(R.id.shared_by_list) as ListView).adapter = it
                }
            } else {
                listAdapter?.setItems(items)
                listAdapter!!.notifyDataSetChanged()
            }
        }
    }

    enum class FilterType {
        NOTES,
        NOTEBOOKS,
        SHARED_BY_USER,
        KEYWORD
    }

    /**
     * The click value carries no data, so every click maps to NoFilter.
     */
    private object ViewAllClickMapper : Function<Unit, FilterOption> {
        override fun apply(t: Unit): FilterOption {
            return FilterOption.NoFilter
        }
    }
}
