/*
 * Shows a note's version history as a paged list with pull-to-refresh and loading on scroll.
 * onCreateView reads the note guid from the arguments, gets a HistoryListViewModel built for that
 * guid, wires the RecyclerView and adapter, subscribes to the ViewModel's results and then starts
 * the first load. Each request goes through viewModel.loadVersions with a refresh flag and a time
 * cursor. Results come back through resultLiveData, update the adapter's versions and footer text,
 * and store the last response, whose more flag the scroll listener checks at the bottom of the
 * list.
 */
package com.evernote.ui.note.noteversion

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.note.bean.NoteVersionResponse
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import logging.ELog
import app.prilator.TaskNavigation

class HistoryListFragment: EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout

    /**
     * Latest response stored by the result observer; it stays null until the first stored result,
     * so until then the scroll listener does nothing.
     */
    private var response: NoteVersionResponse? = null
    private lateinit var adapter: HistoryListAdapter
    /**
     * Keys both the ViewModel's requests and the extras sent to the detail screen.
     */
    private lateinit var guid: String

    private lateinit var viewModel: HistoryListViewModel

    override val toolbarTitle: String get() = getString(R.string.note_history_title)

    override fun getFragmentName(): String = HistoryListFragment::class.java.name

    override fun getDialogId(): Int = -0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_note_version_history, container, false)

        setToolbar(rootView.findViewById<View>(R.id.toolbar) as Toolbar)

        // requireArguments throws IllegalStateException when the fragment has no arguments; a
        // missing "GUID" key gives an empty string instead.
        guid = requireArguments().getString("GUID", "")

        // The factory is used only when no ViewModel exists yet for this fragment, so a retained
        // ViewModel keeps the guid it was first built with.
        viewModel = ViewModelProviders.of(this, HistoryListModelFactory(guid)).get(HistoryListViewModel::class.java)


        refreshLayout = rootView.findViewById(R.id.refreshNoteHistory)
        setupSwipeRefresh(refreshLayout, this)

        recyclerView = rootView.findViewById(R.id.rvNoteHistory)
        val linearLayoutManager = LinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
        recyclerView.layoutManager = linearLayoutManager
        adapter = HistoryListAdapter(requireContext())
        recyclerView.adapter = adapter
        adapter.listener = HistoryVersionClickListener(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // A null response means no page has been stored yet, so reaching the
                        // bottom triggers nothing.
                        val response = response ?: return
                        val lastCompletelyVisibleItemPosition =
                            linearLayoutManager.findLastCompletelyVisibleItemPosition()
                        // Fires only when the last adapter item is fully shown; with an empty
                        // adapter both sides are -1, so the check also passes.
                        if (lastCompletelyVisibleItemPosition == requireAdapter().itemCount - 1) {
                            if (response.more) {
                                //load more versions if more exist
                                ELog.d { "NoteVersionFragment onScrollStateChanged" }
                                loadMoreVersions()
                            } else {
                                //no more history versions
                                ELog.d { "NoteVersionFragment onScrollStateChanged noMore" }
                                requireAdapter().showLoadOverText()
                            }
                        }
                    }
                }
            }

        })

        // Bound to viewLifecycleOwner, so results are delivered only while this view exists and
        // the observer is dropped when the view is destroyed.
        viewModel.resultLiveData.observe(viewLifecycleOwner, object : Observer<HistoryListViewModel.HistoryResult> {
            override fun onChanged(t: HistoryListViewModel.HistoryResult) {
                ELog.d { "NoteVersionFragment response observe ---- ${t.isSuccess}" }
                //弱网的情况下，也能走到回调中
                if (NetworkUtils.isOffline(context)) {
                    ToastUtils.makeResourceToast(R.string.offline_check_your_connection, 1).show()
                }
                if (t.isSuccess) {
                    requireRefreshLayout().isRefreshing = false
                    if (t.isLoadMore) {
                        t.response?.apply {
                            requireAdapter().versions = data
                        }
                    } else {
                        //refresh
                        //check history versions
                        requireAdapter().versions = ArrayList()
                        requireAdapter().notifyDataSetChanged()
                        return
                    }

                } else {
                    if (t.isLoadMore) {
                        //load more
                        t.response?.apply {
                            requireAdapter().versions = requireAdapter().versions + data
                        }
                    } else {
                        requireAdapter().showLoadMoreText()
                        return
                    }
                }
                // The footer follows the more flag: true offers to load more, false shows the
                // end-of-list text.
                t.response?.apply {
                    //更多版本标识
                    if (more) {
                        requireAdapter().showLoadMoreText()
                    } else {
                        requireAdapter().showLoadOverText()
                    }
                }
                // Only load-more results reach this point, because both non-load-more branches
                // return above; the stored response drives the next bottom-of-list check.
                setResponse(t.response)
                requireAdapter().notifyDataSetChanged()
            }

        })

        // Must run after viewModel and refreshLayout are assigned, since onRefresh reads both
        // lateinit fields.
        onRefresh()


        // Logs a page view tagged with the note guid and the signed-in user id.
        Tracker2.trackEvent(
            "RTE", "show_noteversion_page", "",
            "note_id=${guid},user_id=${Global.accountManager().account.userId()}"
        )
        return rootView
    }

    override fun onRefresh() {
        // Skipping here keeps the spinner from turning on while another request is still running.
        if (viewModel.isLoading) {
            ELog.d { "NoteVersionFragment onRefresh isLoading " }
            return
        }
        refreshLayout.isRefreshing = true
        // The cursor is set one day past now: 24 * 3600 * 1000 = 86,400,000 ms, computed as an
        // Int, which fits, then added to the Long time.
        val currentTimeMillis = System.currentTimeMillis() + 24 * 3600 * 1000
        viewModel.loadVersions(true, currentTimeMillis)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun HistoryListFragment.requireAdapter(): HistoryListAdapter {
        return this.adapter
    }

    internal fun HistoryListFragment.requireGuid(): String {
        return this.guid
    }

    private fun HistoryListFragment.setResponse(response: NoteVersionResponse?) {
        this.response = response
    }

    /**
     * position indexes adapter.versions directly, so it must be in 0 until versions.size; the
     * chosen version goes to the note screen as a serializable extra along with the note guid.
     */
    internal fun HistoryListFragment.gotoVersionDetail(position: Int) {
        ELog.d { "##### NoteVersionFragment gotoVersionDetail" }
        val content = adapter.versions[position]
        val intent = Intent()
        intent.putExtra("note_guid", requireGuid())
        intent.putExtra("NOTE_TYPE", 4)
        intent.putExtra("NAME", content.ts)
        intent.putExtra("IS_FROM_RTE_HISTORY", true)
        intent.putExtra("RTE_HISTORY_CONTENT", content)
        intent.setClass(mActivity.applicationContext, TaskNavigation.NoteRouter.noteActivityClass())
        // Started on the activity with request code 2, so the result goes to the activity's
        // onActivityResult, not to this fragment.
        requireActivity().startActivityForResult(intent, 2)
    }

    private fun HistoryListFragment.loadMoreVersions() {
        if (viewModel.isLoading) {
            ELog.d { "NoteVersionFragment loadMore isLoading" }
            return
        }
        // The cursor is the timestamp of the last loaded version; with zero or one version loaded,
        // it falls back to the current time.
        val lastVersion = if (adapter.versions.size > 1) {
            adapter.versions[adapter.versions.size - 1].ts
        } else {
            System.currentTimeMillis()
        }
        viewModel.loadVersions(false, lastVersion)
        // The footer shows loading text only after the request has been handed to the ViewModel.
        adapter.showLoadingText()
    }

    private fun HistoryListFragment.requireRefreshLayout(): SwipeRefreshLayout {
        return this.refreshLayout
    }
}
