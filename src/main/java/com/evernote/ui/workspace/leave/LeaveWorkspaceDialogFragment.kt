/*
 * Runs a non-cancelable progress dialog while a presenter leaves the workspace whose guid arrives
 * in the fragment arguments, then reports how it ended to the target fragment. The Cancel button
 * pushes an action into a relay that the presenter reads through getEvents. Between onStart and
 * onStop the fragment watches presenter state on the main thread. A non-final state only toggles
 * the Cancel button. A final outcome is mapped to an int, sent as EXTRA_RESULT, and the dialog is
 * dismissed.
 */
package com.evernote.ui.workspace.leave

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.Toast
import com.evernote.client.Account
import com.evernote.ui.ObservableDialogFragment
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.oldEverTask.R
import io.reactivex.internal.functions.Functions
import io.reactivex.disposables.CompositeDisposable
import leaveworkspace.LeaveWorkspaceAction
import leaveworkspace.LeaveWorkspacePresenter
import leaveworkspace.LeaveWorkspaceState
import com.evernote.ui.PresenterView
import policy.RequestPolicy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Dialog fragment for leaving a workspace
 */
class LeaveWorkspaceDialogFragment :
    ObservableDialogFragment<LeaveWorkspaceState, LeaveWorkspaceAction, LeaveWorkspacePresenter, PresenterView<LeaveWorkspaceAction>>(),
    PresenterView<LeaveWorkspaceAction> {
    /**
     * A PublishRelay never completes or errors and does not buffer, so a Cancel tap reaches only
     * subscribers present at that moment.
     */
    private val actionRelay: PublishRelay<LeaveWorkspaceAction> = PublishRelay.create()
    /**
     * Read by createPresenter, so it must be assigned before the presenter is built.
     */
    private lateinit var guid: String

    /**
     * Falls back to the manager's current account when the arguments name none.
     */
    private lateinit var account: Account

    private lateinit var startDisposable: CompositeDisposable

    override fun createPresenter(): LeaveWorkspacePresenter {
        return LeaveWorkspacePresenter(guid, account,
            Global.syncEventSender(), RequestPolicy.INSTANCE)
    }

    override fun getEvents(): Observable<LeaveWorkspaceAction> {
        return actionRelay
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The arguments must hold an EXTRA_GUID string, or the !! calls throw; both fields are set
        // before super.onCreate so createPresenter can use them.
        guid = arguments!!.getString("EXTRA_GUID")!!
        account = Global.accountManager()
            .account(arguments) ?: Global.accountManager().account
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside taps cannot close the dialog, so it ends only through the
        // Cancel action or an outcome.
        isCancelable = false
        val progressBar = ProgressBar(context, null as AttributeSet?, android.R.attr.progressBarStyle)
        progressBar.isIndeterminate = true
        return AlertDialog.Builder(context)
            .setTitle(R.string.leaving_space)
            .setView(progressBar)
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                actionRelay.accept(LeaveWorkspaceAction.Cancel)
            }
            .setCancelable(isCancelable)
            .create()
    }

    override fun onStart() {
        super.onStart()

        // A disposed CompositeDisposable disposes anything added later, so each start needs a
        // fresh one.
        startDisposable = CompositeDisposable()
        // super.onStart has shown the dialog, so getButton can find the negative button.
        val alertDialog = dialog as AlertDialog
        startDisposable.add(
            presenter
                .observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ state ->
                    if (state.outcome != null) {
                        // We're in a terminal condition, handle it
                        val resultCode = when (state.outcome!!) {
                            // The result code travels in the extra, while the Activity result is
                            // always RESULT_OK; for example SUCCESS sends 1 and ERROR sends -1.
                            LeaveWorkspaceState.Outcome.SUCCESS -> 1
                            LeaveWorkspaceState.Outcome.ERROR -> -1
                            LeaveWorkspaceState.Outcome.CANCELED -> 2
                            // NO_NETWORK shows a long toast and then reports 2, the same code as
                            // CANCELED.
                            LeaveWorkspaceState.Outcome.NO_NETWORK -> {
                                ToastUtils.showResourceAtGravity(
                                    R.string.network_is_unreachable,
                                    Toast.LENGTH_LONG, 0)
                                2
                            }
                        }
                        // The caller must have set a target fragment, or the !! throws when an
                        // outcome arrives.
                        targetFragment!!.onActivityResult(
                            targetRequestCode,
                            Activity.RESULT_OK,
                            Intent().putExtra("EXTRA_RESULT", resultCode)
                        )
                        // State loss is allowed because the outcome may arrive after the host
                        // saved its state.
                        dismissAllowingStateLoss()
                    } else {
                        // Configure the dialog for this state
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            .isEnabled = state.enabled
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        )
    }

    override fun onStop() {
        // Ends the subscription, so no state changes are applied while the fragment is stopped.
        startDisposable.dispose()
        super.onStop()
    }

    override fun onPresenterReady() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Exposed as a plain static field for Java callers.
         */
        @JvmField
        val defaultResultCode = Activity.RESULT_CANCELED
    }
}
