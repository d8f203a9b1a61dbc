/*
 * Edits a workspace's title and join policy as the view half of a presenter setup. getEvents turns
 * clicks, text edits and switch toggles into ManageWorkspaceEvent values for
 * ManageWorkspacePresenter. onStart subscribes to the presenter's state and onStop disposes those
 * subscriptions. State errors close the screen, and a new workspace finishes it with a result.
 * Loaded workspace data fills the inputs and applies edit restrictions, and a leave command opens
 * a dialog whose answer returns through onActivityResult.
 */
package com.evernote.ui.workspace.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import app.extensions.DisplayUtils
import app.model.WorkspaceJoinPolicy
import app.rx.mapNotNull
import app.rx.replayLatest
import android.utils.isPortrait
import com.evernote.Evernote
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewlineReplacingWatcher
import com.evernote.ui.ObservableFragment
import com.evernote.ui.workspace.leave.LeaveWorkspaceDialogFragment
import com.evernote.util.Global2
import com.evernote.util.KeyboardUtils
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.jakewharton.rxbinding3.widget.textChanges
import com.obnevio.oldEverTask.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class ManageWorkspaceFragment :
    ObservableFragment<ManageWorkspaceState, ManageWorkspaceEvent, ManageWorkspacePresenter, ManageWorkspaceView>(),
    ManageWorkspaceView {
    /**
     * Found in the activity's layout, not in this fragment's view, because the save action sits in
     * the activity toolbar.
     */
    private lateinit var saveButton: TextView
    private lateinit var titleView: EditText
    private lateinit var titleContainer: TextInputLayout
    private lateinit var descriptionView: EditText
    private lateinit var descriptionContainer: ViewGroup
    private lateinit var addToSpaceDirectoryView: CompoundButton
    private lateinit var leaveSpaceButton: View

    /**
     * True only when created without saved state; it decides whether the inputs start disabled and
     * whether the first loaded state is skipped.
     */
    private var isFirstCreate = false
    /**
     * Replaced on each onStart, because a disposed CompositeDisposable immediately disposes
     * anything added to it later.
     */
    private lateinit var startDisposable: CompositeDisposable

    override fun createPresenter(): ManageWorkspacePresenter {
        // Both !! throw if the fragment is opened without arguments or without the workspace guid.
        val workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID")!!
        return ManageWorkspacePresenter(
            workspaceGuid,
            account.workspaceDao(),
            Global2.syncEventSender(),
            Global2.tracker()
        )
    }

    /**
     * Reads the lateinit views, so it throws if called before onViewCreated binds them. The
     * rxbinding textChanges and checkedChanges streams also emit the current value on subscribe,
     * so the presenter gets the initial title, description and switch state.
     */
    override fun getEvents(): Observable<ManageWorkspaceEvent> {
            val saveClicks = saveButton.clicks().map { ManageWorkspaceEvent.SaveClicked }
            val leaveClicks = leaveSpaceButton.clicks().map { ManageWorkspaceEvent.LeaveClicked }
            val titleChanges = titleView.textChanges().map { ManageWorkspaceEvent.TitleChanged(it.toString()) }
            val descriptionChanges =
                descriptionView.textChanges().map { ManageWorkspaceEvent.DescriptionChanged(it.toString()) }
            val addToSpaceChanges = addToSpaceDirectoryView.checkedChanges().map {
                ManageWorkspaceEvent.AddToSpaceDirectory(it)
            }

            return Observable.mergeArray(
                saveClicks,
                leaveClicks,
                titleChanges,
                descriptionChanges,
                addToSpaceChanges
            )
        }

    override val toolbarTitle: String?
        get() = Evernote.getAppContext().getString(R.string.manage_space)

    override fun getDialogId(): Int {
        return 5625
    }

    override fun getFragmentName(): String {
        return "ManageWorkspaceFragment"
    }

    /**
     * The dialog's answer is read from the EXTRA_RESULT int. A missing intent or extra counts as
     * -1 and shows a toast, 1 finishes the screen, and any other value, such as 0, does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4747 is the request code of the leave-workspace dialog
        if (requestCode != 4747) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            val resultData = data?.getIntExtra("EXTRA_RESULT", -1) ?: -1

            when (resultData) {
                -1 -> ToastUtils.showShortResource(R.string.could_not_leave_space)
                1 -> finishWithLeaveResult(true)
            }
        }
    }

    /**
     * Sets RESULT_OK with a boolean extra, then closes. It is true after leaving through the
     * dialog and false when the presenter reports a new workspace.
     */
    private fun finishWithLeaveResult(shouldOpenSearch: Boolean) {
        val data = Intent().putExtra("EXTRA_LEAVE_DETAIL_SCREEN", shouldOpenSearch)
        setResultData(Activity.RESULT_OK, data)

        closeScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstCreate = savedInstanceState == null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The base view is discarded; only this fragment's own layout is returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_manage_workspace, container, false)
    }

    override fun onStart() {
        super.onStart()

        startDisposable = CompositeDisposable()

        // All five subscriptions below read this one stream on the main thread, since each touches
        // views.
        val state = presenter.state.observeOn(AndroidSchedulers.mainThread()).replayLatest()

        // Any non-null error shows a generic toast and closes the screen, whatever the error is.
        startDisposable.add(state.mapNotNull { it.error }
                .subscribe {
                    ToastUtils.showShortResource(R.string.unknown_error)
                    closeScreen()
                }
        )

        startDisposable.add(state.mapNotNull { it.newWorkspace }
                .subscribe {
                    finishWithLeaveResult(false)
                }
        )

        // States carrying an error or a new workspace are ignored here, because the subscriptions
        // above already end the screen for them.
        startDisposable.add(state.filter { it.newWorkspace == null && it.error == null }
                .subscribe { state ->
                    val isAnyInputChanged = state.savedEnabled

                    saveButton.isEnabled = isAnyInputChanged
                }
        )

        startDisposable.add(state.mapNotNull { it.command }
                .ofType(ManageWorkspaceState.WorkspaceCommand.ShowLeaveWorkspaceScreen::class.java)
                .subscribe {
                    // A null guid drops the command silently.
                    showLeaveWorkspaceDialog(it.workspaceGuid ?: return@subscribe)
                }
        )

        // Fills the inputs only once a real workspace has loaded. After a restore, the first
        // matching state is skipped, so text the views restored on their own is not overwritten.
        // On a fresh create, every matching state refills them.
        startDisposable.add(state.filter {
                it.newWorkspace == null && it.error == null && it.workspace != WorkspaceDataObject.EMPTY
            }
                .skip(if (isFirstCreate) 0L else 1L)
                .subscribe { state ->
                    titleContainer.isHintAnimationEnabled = false

                    val workspace = state.workspace.workspace

                    titleView.setText(workspace.name ?: "")
                    descriptionView.setText(workspace.descriptionText ?: "")
                    // Checked only for DISCOVERABLE; any other join policy leaves it off.
                    addToSpaceDirectoryView.isChecked =
                        workspace.workspaceType == WorkspaceJoinPolicy.DISCOVERABLE

                    val restrictions = state.workspace.restrictions
                    DisplayUtils.setViewEnabled(titleContainer, restrictions.isNoUpdateName.not())
                    DisplayUtils.setViewEnabled(descriptionContainer, restrictions.isNoUpdateDescription.not())
                    addToSpaceDirectoryView.isEnabled = restrictions.isNoUpdateType.not()

                    // If nothing is editable, the keyboard stays hidden. If the name is editable,
                    // the caret moves to the end, and the keyboard opens after 100 ms only in
                    // portrait or on tablets. If only the description or type is editable, the
                    // keyboard is left as it is.
                    if (restrictions.isNoUpdateName
                        && restrictions.isNoUpdateDescription
                        && restrictions.isNoUpdateType
                                ) {
                        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                    } else if (restrictions.isNoUpdateName.not()) {
                        titleView.setSelection(titleView.text.length)
                        if (mActivity.isPortrait() || TabletDetector.isTablet()) {
                            KeyboardUtils.showKeyboardDelayed(titleView, 100L)
                        } else {
                            mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                        }
                    }

                    titleContainer.isHintAnimationEnabled = true
                }
        )
    }

    override fun onStop() {
        // Ends every state subscription, so no view is touched while the fragment is stopped.
        startDisposable.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the activity's action_create is not a TextView.
        saveButton =
            (mActivity as EvernoteFragmentActivity).findViewById<View>(R.id.action_create) as TextView
        saveButton.setText(R.string.save)
        // Stays disabled until a state with savedEnabled true arrives.
        saveButton.isEnabled = false

        titleView = view.findViewById(R.id.title)
        titleContainer = view.findViewById(R.id.title_container)
        descriptionView = view.findViewById(R.id.description)
        descriptionContainer = view.findViewById(R.id.description_container)
        addToSpaceDirectoryView = view.findViewById(R.id.add_to_space_directory_switch)
        leaveSpaceButton = view.findViewById(R.id.leave_space)

        // Hides the add-to-space group, the description and the leave button, so only the title
        // shows, though their listeners stay wired.
        view.findViewById<View>(R.id.add_to_space_group).visibility = View.GONE
        descriptionContainer.visibility = View.GONE
        leaveSpaceButton.visibility = View.GONE

        titleView.imeOptions = EditorInfo.IME_ACTION_DONE

        // Caps the title at 100 characters and the description at 300.
        titleView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        descriptionView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(300))
        titleView.addTextChangedListener(NewlineReplacingWatcher())

        // On a fresh create the inputs stay disabled until the loaded workspace enables each one
        // according to its restrictions.
        if (isFirstCreate) {
            DisplayUtils.setViewEnabled(titleContainer, false)
            DisplayUtils.setViewEnabled(descriptionContainer, false)
            addToSpaceDirectoryView.isEnabled = false
        }
    }

    private fun closeScreen(
    ) {
        finishActivity()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun releaseViews() {}

    /**
     * Passes the guid and the account to the dialog. Target request code 4747 is the value
     * onActivityResult checks for.
     */
    private fun showLeaveWorkspaceDialog(
        workspaceGuid: String
    ) {
        // Kept in a local so the nested apply blocks, where this is the dialog and then the
        // Bundle, use this fragment's account.
        val account = this.account

        LeaveWorkspaceDialogFragment().apply {
            arguments = Bundle().apply {
                putString("EXTRA_GUID", workspaceGuid)

                Global2.accountManager()
                    .putAccountInBundle(this, account)
            }

            setTargetFragment(this@ManageWorkspaceFragment, 4747)
        }.show(requireFragmentManager(), "LeaveWorkspaceDialogFragment")
    }
}
