/*
 * Turns the controller's decisions into calls on the host screen: it builds its own
 * ApplyJoinController with itself, forwards join links to it, and maps each outcome to a host
 * method or a DialogHelper dialog. Every method casts host to ApplyJoinActivity, so the host must
 * be one. detach unregisters the controller from BadgeNotifier and clears both references, after
 * which methods that use host or controller throw. requestJoin sends the apply notification
 * through SharingManager.
 */
package com.obnevio.profile.join

import com.evernote.util.AppServices
import com.obnevio.oldEverTask.R
import com.obnevio.profile.presenter.ProfilePresenter
import app.dialogs.CancelCallback
import app.dialogs.DialogHelper
import eventbus.BadgeNotifier
import logging.Logger2
import app.sharing.SharingManager
import java.util.Objects

open class ApplyJoinView(private var host: CancelCallback?) {
    /**
     * Created with this view, so controller and view hold each other until detach.
     */
    private var controller: ApplyJoinController? = ApplyJoinController(this)



    fun attach() {
        // Throws once detach has cleared the controller.
        Objects.requireNonNull(controller)

        if (SharingManager.getInstance() == null) {
            synchronized(SharingManager::class.java) {
                SharingManager.setInstance(SharingManager())
            }
        }

        // Throws if no SharingManager is set even after the creation step.
        SharingManager.getInstance() ?: throw NullPointerException()

        Logger2.forClass(ProfilePresenter::class.java)
    }

    fun detach() {
        // The !! makes a second detach throw.
        controller!!.let{ BadgeNotifier.getDefault().unregister(it) }
        controller = null
        host = null
    }

    /**
     * hideLoading hides the host's fetching dialog, and showLoading below calls the host's
     * hideLoadingDialog.
     */
    fun hideLoading() {
        (host as ApplyJoinActivity).hideFetchingDialog()
    }

    fun showLoading() {
        (host as ApplyJoinActivity).hideLoadingDialog()
    }

    fun close(){
        (host as ApplyJoinActivity).finish()
    }

    fun openNote(noteGuid:String?,shardId: String?){
        (host as ApplyJoinActivity).openNoteFromScheme(noteGuid,shardId)
    }

    fun openSharedNote(noteGuid:String?,shardId: String?){
        (host as ApplyJoinActivity).openNoteFromShare(noteGuid,shardId)
    }

    fun resetView(){
        (host as ApplyJoinActivity).showPublicLinkDialog()
    }

    /**
     * Shows the host's apply dialog, then sends the notification with the current user id as both
     * the creator id and the last argument, 6 as passed, and the note guid or an empty string.
     */
    fun requestJoin(noteGuid: String?){
        (host as ApplyJoinActivity).showApplyDialog()
        Objects.requireNonNull(controller)
        val account =   AppServices.accountManager().getAccount()

        val creatorUid: String = account.info().userId.toString()

        if (SharingManager.getInstance() == null) {
            synchronized(SharingManager::class.java) {
                SharingManager.setInstance(SharingManager())
            }
        }

        SharingManager.getInstance()!!.sendNotification(null,creatorUid,6,noteGuid.orEmpty(),account.info().userId.toString())

    }

    /**
     * The OK button runs ApplyJoinTrackingRunnable with the note guid and the link's channel, the
     * other button runs ApplyJoinDismissRunnable, and the host is also passed as the cancel
     * callback.
     */
    fun showApplyPermissionDialog(guid:String?,channel:String?){
        DialogHelper.createApplyJoinDialog(
            host as ApplyJoinActivity?,
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_apply_permission_title),
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_apply_permission_message),
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_apply_permission_btn_ok),
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_apply_permission_btn_cancel),
            host,
            ApplyJoinTrackingRunnable((host as ApplyJoinActivity),guid,channel),
            ApplyJoinDismissRunnable(host as ApplyJoinActivity)
            ).show()
    }

    fun showApplySuccess(){
        (host as ApplyJoinActivity).showApplyTipsDialog()
    }

    fun showAccountDialog(){
        // Single-button dialogs like this one pass an empty title and cancel text and a null
        // second action; each uses its own runnable class for the button.
        DialogHelper.createApplyJoinDialog(
            host as ApplyJoinActivity?,
            "",
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_en_account_message),
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_apply_tips_btn_ok),
            "",
            host,
            ApplyJoinExitRunnable(host as ApplyJoinActivity),
            null
        ).show()
    }

    fun showNoPermissionDialog(noteGuid: String?){
        DialogHelper.createApplyJoinDialog(
            host as ApplyJoinActivity?,
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_no_permission_title),
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_no_permission_message),
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_apply_tips_btn_ok),
            "",
            host,
            ApplyJoinFinishRunnable(host as ApplyJoinActivity),
            null
        ).show()
    }

    fun showRequestFailDialog(){
        DialogHelper.createApplyJoinDialog(
            host as ApplyJoinActivity?,
            "",
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_request_fail_message),
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_request_fail_btn_ok),
            "",
            host,
            ApplyJoinEndRunnable(host as ApplyJoinActivity),
            null
        ).show()
    }

    fun showLoginDialog(){
        DialogHelper.createApplyJoinDialog(
            host as ApplyJoinActivity?,
            "",
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_please_login_to_join),
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_apply_tips_btn_ok),
            "",
            host,
            ApplyJoinCloseRunnable(host as ApplyJoinActivity),
            null
        ).show()
    }

    fun showUnableJoinDialog(){
        DialogHelper.createApplyJoinDialog(
            host as ApplyJoinActivity?,
            "",
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_unable_join_message),
            (host as ApplyJoinActivity).resources.getString(R.string.dialog_apply_tips_btn_ok),
            "",
            host,
            ApplyJoinQuitRunnable(host as ApplyJoinActivity),
            null
        ).show()
    }

    /**
     * Handle the join link URL scheme
     * @param sourceUrl
     */

    fun handleJoinLink(sourceUrl: String?) {
        // Throws after detach, since the controller is then null.
        controller!!.handleJoinLink(sourceUrl)
    }

}
