/*
 * Carries a shared-note join link to an outcome: handleJoinLink checks the link, the login state
 * and the account flag, stores the link's parameters in fields and asks SharingManager for the
 * note's public-link privilege. It also registers itself with BadgeNotifier's default instance,
 * and the @RxBusSubscribe handlers react to privilege, join and notification responses. The
 * privilege handler picks a dialog, opening the note, or a join request, and the join handler
 * writes a local record before opening the note. The handlers read the stored fields, so their
 * results depend on handleJoinLink having parsed a link first.
 */
package com.obnevio.profile.join

import android.net.Uri
import androidx.annotation.Keep
import com.evernote.client.Account
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.Tracker2
import com.evernote.util.AppServices
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.db.ProfileDatabaseTasks
import com.obnevio.rxbus.RxBusSubscribe
import eventbus.BadgeNotifier
import app.draft.AccountFeatures
import logging.Logger2
import app.sharing.SharingManager

open class ApplyJoinController(private var view: ApplyJoinView?) {

    fun handleJoinLink(sourceUrl: String?) {
        // Registration happens on every call, before the URL is checked; ApplyJoinView.detach is
        // what unregisters it.
        BadgeNotifier.getDefault().register(this)

        // 处理URL的scheme，获取note数据和策略，通过view层调用相应API传入数据
        if (sourceUrl != null && sourceUrl.contains("profile/joinGroup")) {
            // Reached only for a URL containing profile/joinGroup; a null or other URL does
            // nothing further.
            val account: Account = AppServices.accountManager().getAccount()
            if (account.isLoggedIn) {
                // Not logged in shows the login dialog; logged in without the account flag shows
                // the account dialog.
                if (AccountFeatures.hasAccountFlag()) {
                    // 解析参数
                    val uri = Uri.parse(sourceUrl)
                    LOG.debug("Scheme" + sourceUrl, null)

                    if (uri != null) {
                        // Parameters are kept for the later handlers: for
                        // guid=g1&shardId=s2&ownerId=42&channel=qr these become g1, s2, "42" and
                        // qr, and a missing parameter leaves null. The share id comes from the
                        // shardId parameter.
                        guid = uri.getQueryParameter("guid")
                        shareId = uri.getQueryParameter("shardId")
                        ownerId = uri.getQueryParameter("ownerId")
                        channel = uri.getQueryParameter("channel")


                        LOG.debug(StringBuilder("mShareId").append(shareId).toString(), null)


                        // 重置view
                        (view as ApplyJoinView).resetView()
                        // 调用api获取权限
                        if (SharingManager.getInstance() == null) {
                            // Creates the shared SharingManager if none is set yet; the same check
                            // appears before each SharingManager use.
                            synchronized(SharingManager::class.java) {
                                SharingManager.setInstance(SharingManager())
                            }
                        }
                        // A missing guid is sent as an empty string, along with two empty strings.
                        SharingManager.getInstance()!!.fetchSharedPublicLinkPrivilege(guid.orEmpty(), "", "")
                    }
                } else {
                    //账号不支持加入，弹出提示框
                    if (view != null) {
                        (view as ApplyJoinView).showAccountDialog()
                    }
                }
            } else {
                //弹出登录提示框
                if (view != null) {
                    (view as ApplyJoinView).showLoginDialog()
                }
            }
        }
    }



        /**
         * Set only by handleJoinLink and read by the response handlers; ownerId is kept as text
         * and parsed to an Int when the local record is written.
         */
        private var guid: String? = null
        private var shareId: String? = null
        private var ownerId: String? = null
        private var channel: String? = null


        /**
         * Calls the view's showLoading before any branch, then closes the screen for a null
         * response and shows the failure dialog for any transport code other than 200.
         */
        @RxBusSubscribe
        @Keep
        fun onResponseSharedPublicLinkPrivilege(fetchSharedPublicLinkPrivilege: FetchSharedPublicLinkPrivilege?) {
            (view as ApplyJoinView).showLoading()
            fetchSharedPublicLinkPrivilege ?: run {
                // Close the parent page
                if (view != null) {
                    (view as ApplyJoinView).close()
                }
                return
            }

            if (fetchSharedPublicLinkPrivilege.httpCode != 200) {
                if (view != null) {
                    (view as ApplyJoinView).showRequestFailDialog()
                }
                return
            }

            // The body code is checked separately: 500 shows the failure dialog, 200 goes on to
            // the role checks, and any other code closes the screen.
            when (fetchSharedPublicLinkPrivilege.code) {
                500 -> {
                    if (view != null) {
                        (view as ApplyJoinView).showRequestFailDialog()
                    }
                }

                200 -> {
                    // Null data, or a userRole other than 0, 1 or 2, falls through to closing the
                    // screen.
                    fetchSharedPublicLinkPrivilege.data?.let {
                        val userRole = it.userRole
                        val privilege = it.privilege
                        val noteGuid = it.guid
                        // Role 0 is decided by privilege: 0 shows the no-permission dialog, 1
                        // offers to apply, 2 joins at once, and any other value returns with no
                        // view call.
                        if (userRole == 0) {
                            if (privilege == 0) {
                                (view as ApplyJoinView).showNoPermissionDialog(noteGuid)
                            } else if (privilege == 1) {
                                (view as ApplyJoinView).showApplyPermissionDialog(noteGuid, channel)
                            }else if(privilege == 2){
                                val account = AppServices.accountManager().getAccount()

                                val userId: String = account.info().userId.toString()

                                // request join shared notePrivilege
                                if (SharingManager.getInstance() == null) {
                                    synchronized(SharingManager::class.java) {
                                        SharingManager.setInstance(SharingManager())
                                    }
                                }
                                // Joins using the note guid from the response, not the one parsed
                                // from the link, with the current account's user id as text.
                                SharingManager.getInstance()!!.joinSharedNote(noteGuid, userId)
                            }
                            return
                        } else if (userRole == 1) {
                            // Tell view layer to open note
                            if (view != null) {
                                (view as ApplyJoinView).openNote(noteGuid,shareId)
                            }
                            return
                        }else if (userRole == 2) {
                            // Tell view layer to open sharedNote
                            if (view != null) {
                                (view as ApplyJoinView).openSharedNote(noteGuid,shareId)
                            }
                            return
                        }
                    }
                    // Close the parent page
                    if (view != null) {
                        (view as ApplyJoinView).close()
                    }
                }

                else -> {
                    // Close the parent page
                    if (view != null) {
                        (view as ApplyJoinView).close()
                    }
                }
            }
        }

        /**
         * Calls hideLoading first, then shows success only when the transport code is 200 and the
         * body code equals the text "200"; every other case, including null, shows the failure
         * dialog.
         */
        @RxBusSubscribe
        @Keep
        fun onResponseFromSendNotification(sendNotification: SendNotification?) {
            (view as ApplyJoinView).hideLoading()

            if (sendNotification != null && sendNotification.httpCode == 200) {
                if (java.lang.String.valueOf(200).equals(sendNotification.code)) {
                    if (view != null) {
                        (view as ApplyJoinView).showApplySuccess()
                    }
                } else {
                    if (view != null) {
                        (view as ApplyJoinView).showRequestFailDialog()
                    }
                }
            } else {
                if (view != null) {
                    (view as ApplyJoinView).showRequestFailDialog()
                }
            }
        }


    @RxBusSubscribe
    @Keep
    fun onResponseFromJoinSharedNote(joinSharedNote: JoinSharedNote?) {
        // Null or a transport code other than 200 shows the failure dialog.
        if (joinSharedNote == null || joinSharedNote.httpCode != 200) {
            if (view != null) {
                (view as ApplyJoinView).showRequestFailDialog()
            }
            return
        }
        if (joinSharedNote.code == 200) {
            // The channel parsed from the link is the value tracked for the event, and a message
            // sync starts before the local record is written.
            Tracker2.trackEvent("SHARING_NOTE", "Member_from", channel, null)
            MessageSyncService.startSync(AppServices.accountManager().getAccount())
            // The note is opened only after the local record is written, so the note screen can
            // find it. A link without a numeric ownerId cannot be recorded locally, so the joined
            // note is then opened directly.
            ProfileDatabaseTasks.addAttachment(guid.orEmpty(), shareId.orEmpty(), ownerId?.toIntOrNull(), object : ProfileDatabaseTasks.FinishCallback {
                override fun finish() {
                    // Opens with the guid and share id parsed from the link.
                    if (view != null) {
                        (view as ApplyJoinView).openNote(guid, shareId)
                    }
                }
            })
        } else if (joinSharedNote.code == 4011) {
            // Body code 4011 shows the unable-to-join dialog; any other code shows the failure
            // dialog.
            if (view != null) {
                (view as ApplyJoinView).showUnableJoinDialog()
            }
        } else {
            if (view != null) {
                (view as ApplyJoinView).showRequestFailDialog()
            }
        }
    }

        companion object {
            protected val LOG = Logger2.forClass(ApplyJoinController::class.java)
        }

}
