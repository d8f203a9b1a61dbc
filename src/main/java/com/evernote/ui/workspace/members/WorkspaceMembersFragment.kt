/*
 * Shows the member list and member count for one workspace, driven by a presenter built from the
 * account's workspace DAO and the workspace GUID passed in the arguments. onStart subscribes to
 * the presenter's state stream, logs every state, drops loading states and applies the rest on the
 * main thread; onStop disposes that subscription. A state with an exception finishes the activity
 * and shows an error toast, and any other state fills or diffs the adapter and updates the count.
 */
package com.evernote.ui.workspace.members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.ObservableFragment
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import io.reactivex.internal.functions.Functions
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.observable.ObservableJust
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import workspace.WorkspaceMembersPresenter
import workspace.WorkspaceMembersUiState
import workspace.WorkspaceMembersView

class WorkspaceMembersFragment :
    ObservableFragment<WorkspaceMembersState, WorkspaceMembersUiState, WorkspaceMembersPresenter, WorkspaceMembersView>(),
    WorkspaceMembersView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var memberCountText: TextView
    private lateinit var listAdapter: WorkspaceMembersAdapter
    private lateinit var disposables: CompositeDisposable

    lateinit var plurr: PluralFormatter


    private lateinit var workspaceGuid: String

    override fun releaseViews() {
    }

    override fun getFragmentName(): String = "WorkspaceMembersFragment"

    override fun createPresenter(): WorkspaceMembersPresenter {
        return WorkspaceMembersPresenter(
            account.workspaceDao(), Global.syncEventSender(),
            workspaceGuid
        )
    }

    /**
     * Emits exactly one WorkspaceMembersUiState(true) and then completes, wrapped through
     * onAssembly the same way Observable.just would be.
     */
    override fun getEvents(): Observable<WorkspaceMembersUiState> {
        val uiState = WorkspaceMembersUiState(true)
        return RxJavaPlugins.onAssembly(ObservableJust<WorkspaceMembersUiState>(uiState))
    }

    override fun getDialogId(): Int = 5625

    override fun onCreate(savedInstanceState: Bundle?) {
        plurr = ComponentLocator.find(this, PluralFormatterProvider::class.java).getFormatter()
        // Both fields are set before super.onCreate because createPresenter reads workspaceGuid,
        // and the !! operators throw if the arguments or the GUID extra are missing.
        workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID")!!
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setTitleText((mActivity as EvernoteFragmentActivity).getString(R.string.workspaces))
        val viewGroup = inflater.inflate(R.layout.workspace_members_fragment, container, false) as ViewGroup

        recyclerView = viewGroup.findViewById(R.id.list)

        val layoutManager = LinearLayoutManager(mActivity)
        recyclerView.layoutManager = layoutManager
        // The adapter starts empty and is not attached here; the first non-loading state attaches
        // it.
        listAdapter = WorkspaceMembersAdapter(account, emptyList())

        memberCountText = viewGroup.findViewById(R.id.member_count)

        return viewGroup
    }

    override fun onStart() {
        super.onStart()
        val state = presenter
        val stateObservable = state
            .stateObservable()
            .doOnNext(StateLogger.instance)
            .share()

        // A new CompositeDisposable is needed on each start because onStop disposes the previous
        // one, and a disposed composite immediately disposes anything added to it.
        disposables = CompositeDisposable()
        val statesStream = stateObservable
            .doOnNext(ResultLogger.instance)
            .filter(NotLoadingFilter.instance)
            .observeOn(AndroidSchedulers.mainThread())

        val mainStream = statesStream
            .subscribe({ s ->
                s.exception?.let {
                    finishActivity()
                    ToastUtils.showShortResource(R.string.unknown_error)
                } ?: run {
                    // A null adapter marks the first delivery: the list is set without
                    // notifications and attaching the adapter renders it, while later states go
                    // through the diff.
                    if (recyclerView.adapter == null) {
                        listAdapter.setViewers(s.viewers)
                        recyclerView.adapter = listAdapter
                    } else {
                        listAdapter.notifyDataSetChanged(s.viewers)
                    }

                    // This guard skips the count text if the formatter was never assigned.
                    if (::plurr.isInitialized) {
                        // The viewer count is passed as the N argument, so three viewers format
                        // the plural string with "3".
                        memberCountText.text = plurr.format(R.string.plural_x_members, "N", s.viewers.size.toString())
                    }
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())

        disposables.add(mainStream)
    }

    override fun onStop() {
        disposables.dispose()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
