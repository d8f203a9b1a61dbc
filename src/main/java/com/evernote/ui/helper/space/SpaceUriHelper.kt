/*
 * Opens the detail screen of the workspace whose guid is the last path segment of an intent's URI.
 * When the app is not active and pin lock is off, it shows a progress dialog that cannot be
 * dismissed by the user and, on a background thread, checks for accounts, picks a visible account
 * that has the workspaces feature and loads the workspace. On success, it posts a runnable to the
 * main thread that starts TaskHomeActivity carrying the detail intent as an extra. Otherwise it
 * loads the workspace with the activity's own account and starts the detail screen directly. Load
 * failures show a space-not-found toast.
 */
package com.evernote.ui.helper.space

import android.app.ProgressDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.evernote.client.AccountUtils
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.FeatureAvailabilityChecker
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import kotlin.concurrent.thread
import app.log2.LogRouter
import io.reactivex.schedulers.Schedulers

fun startSpaceActivity(activity: URIBrokerActivity, intent: Intent) {
    val uri = intent.data
    // With no URI the method returns without finishing the broker activity; only the background
    // branch finishes it.
    if (uri == null) {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "Intent doesn't have URI: $intent")
        }
        return
    }
    // For a URI whose path ends in "/abc", the guid is "abc"; a URI without path segments returns
    // here.
    val workspaceGuid = uri.lastPathSegment ?: return
    if (LogRouter.isLoggable(3, null)) {
        LogRouter.log(3, null, null, "startSpaceActivity entered: ")
    }

    val activityProvider = Global.visibility()
    // check if the application is in foreground. If yes, then just start the activity
    // If isActive is false, the app is invisible now; if the pin lock feature is enabled, the app will become visible when the pin lock view shows
    if (!activityProvider!!.isActive && !PinLockHelper.isFeatureEnabled()) {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "application is not visible, checking if sync and/or account change is needed ...")
        }

        // The dialog is shown before the thread starts and cannot be cancelled by touch or back,
        // so it stays up until the finally block dismisses it.
        val dialog = ProgressDialog(activity)
        dialog.setMessage(activity.getString(R.string.syncing))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.isIndeterminate = true
        dialog.show()


        thread {
            try {
                if (!Global.accountManager().hasAccounts()) {
                    if (LogRouter.isLoggable(3, null)) {
                        LogRouter.log(3, null, null, "startSpaceActivity()::no logged in accounts")
                    }
                    // With no accounts the login screen opens instead, and no workspace lookup
                    // happens.
                    NetworkUtils.openLogin(activity, 0, false)
                } else {
                    val account = AccountUtils.findVisibleAccount()
                    // Both a visible account and the WORKSPACES feature are required; either one
                    // missing leads to the not-found toast.
                    if (account != null && Global.features().checkFeature(FeatureAvailabilityChecker.FeatureType.WORKSPACES, account)) {
                        // subscribe returns without waiting for the result, so this callback runs
                        // later on an io thread.
                        account.workspaceDao().getWorkspaceData(workspaceGuid)
                                .subscribeOn(Schedulers.io())
                                .subscribe { workspaceDataObject: WorkspaceDataObject, throwable: Throwable? ->
                            if (throwable == null) {
                                val intent = WorkspaceDetailFragment.createIntent(account,
                                        workspaceGuid,
                                        workspaceDataObject.workspace.name)

                                val gdam = Global.accountManager()
                                // The chosen account becomes current before the intents that carry
                                // it are built.
                                gdam.setCurrentAccount(account)
                                gdam.putAccountExtra(intent, account)

                                // The detail intent rides inside a TaskHomeActivity intent as
                                // EXTRA_PRESERVED_INTENT, with the same account attached.
                                val mainIntent = Global.accountManager()
                                        .putAccountExtra(
                                                Intent("com.obnevio.action.DUMMY_ACTION")
                                                        .setClass(activity, TaskHomeActivity::class.java)
                                                        .putExtra("EXTRA_PRESERVED_INTENT", intent), account)
                                // The start is posted to the main looper because this callback
                                // runs on an io thread.
                                val mainHandler = Handler(Looper.getMainLooper())
                                mainHandler.post(StartMainThenNoteRunnable(activity, mainIntent))
                            } else {
                                if (LogRouter.isLoggable(3, null)) {
                                    LogRouter.log(3, null, null, "startSpaceActivity()::$throwable")
                                }
                                ToastUtils.showShortResource(R.string.space_not_found)
                            }
                        }
                    } else {
                        if (LogRouter.isLoggable(3, null)) {
                            LogRouter.log(3, null, null, "startSpaceActivity():: no business account with spaces is logged in")
                        }
                        ToastUtils.showShortResource(R.string.space_not_found)
                    }
                }
            } finally {
                // Dismissal is skipped once the activity reports it has exited.
                if (!activity.isExited) {
                    dialog.dismiss()
                }
                // The broker activity is finished whatever the outcome, including when an
                // exception is thrown.
                activity.finish()
            }
        }
    } else { // user is active, just start space activity
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "application is visible or pinlock is enabled. Just start space activity")
        }
        // In this branch no account lookup is done, and the activity's current account is used
        // directly.
        activity.account.workspaceDao().getWorkspaceData(workspaceGuid).subscribeOn(Schedulers.io()).subscribe { workspaceDataObject: WorkspaceDataObject, throwable: Throwable? ->
            if (throwable == null) {
                val newIntent = WorkspaceDetailFragment.createIntent(activity.account, workspaceGuid, workspaceDataObject.workspace.name)
                activity.startActivity(newIntent)
            } else {
                if (LogRouter.isLoggable(3, null)) {
                    LogRouter.log(3, null, null, "startSpaceActivity()::$throwable")
                }
                ToastUtils.showShortResource(R.string.space_not_found)
            }
        }
    }
}
