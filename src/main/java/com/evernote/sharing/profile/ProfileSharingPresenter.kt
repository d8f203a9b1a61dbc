/*
 * Wraps one note as a MessageSyncService.AttachmentInfo and sends that note's sharing requests
 * through the SharingManager singleton, creating it on first use. None of these calls returns the
 * reply. Replies arrive on the BadgeNotifier bus, which setListener registers this object on and
 * fetchValidSharedPrivilegeList unregisters it from after passing a result to the listener.
 * shareToChannel remembers the chosen ShareTarget so that shareWithPublicLink, called later with
 * the fetched link, can add the channel to the url and pass it to ShareLauncher.
 */
package com.evernote.sharing.profile

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import androidx.annotation.Keep
import callback.SharingListener
import app.content.ContentClass
import share2.ShareLauncher
import app.message.AttachmentType
import com.evernote.AppPreferences
import app.sharing.SharingManager
import eventbus.BadgeNotifier
import com.evernote.client.Account
import com.evernote.client.MessageSyncService
import com.evernote.share.model.ShareInfo
import com.evernote.util.Global2
import com.obnevio.oldEverTask.R
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.rxbus.RxBusSubscribe
import java.io.ByteArrayOutputStream
import share2.ShareTarget

class ProfileSharingPresenter
(private val fragment: SharingProgressHost,
 account: Account,
 guid: String,
 title: String) {
    // Built once at construction and filled by attachNote from the account. Its guid, shardId,
    // title and userId feed every request and check in this class.
    val shareNote: MessageSyncService.AttachmentInfo= MessageSyncService.AttachmentInfo().apply {
        setGuid(guid)
        setTitle(title)
        setType(AttachmentType.NOTE)
        account.messageUtil.attachNote(this, guid)
    }


    // Stays null until shareToChannel is called with a non-null channel. A later null channel
    // leaves the previous value in place.
    private var shareChannel: ShareTarget? = null
    private var listener: SharingListener? = null

    // Any target not listed here, such as a new ShareTarget value, gets "wechat1".
    private fun getChannelName(target: ShareTarget): String {
        if (target == ShareTarget.WECHAT) {
            return "wechat"
        } else if (target == ShareTarget.QQ) {
            return "qq"
        } else if (target == ShareTarget.QZONE) {
            return "qzone"
        } else if (target == ShareTarget.WEIBO) {
            return "weibo"
        } else if (target == ShareTarget.CopyLink) {
            return "copylink"
        } else if (target == ShareTarget.Email) {
            return "email"
        } else if (target == ShareTarget.SMS) {
            return "sms"
        }
        return "wechat1"
    }

    // Must be called before the member-list reply arrives, because that reply is only delivered
    // while this object is registered on the bus.
    fun setListener(listener: SharingListener) {
        val uuid = shareNote.guid
        this.listener = listener
        BadgeNotifier.getInstance().register(this@ProfileSharingPresenter)
        TextUtils.isEmpty(uuid)
    }

    // A null channel sends an empty channel name and does not set shareChannel.
    fun shareToChannel(channel: ShareTarget?,subject:String,identifier:String) {
        if (channel != null) {
            val channelName = getChannelName(channel)
            shareChannel = channel
            if (SharingManager.getInstance() == null) {
                synchronized(SharingManager::class.java) {
                    SharingManager.setInstance(SharingManager())//单例
                }
            }
            SharingManager.getInstance()!!.getPublicLink(shareNote.guid,
                    shareNote.shardId,
                    shareNote.title,
                    "0",
                    channelName,
                    subject,
                    identifier)
        } else {
            if (SharingManager.getInstance() == null) {
                synchronized(SharingManager::class.java) {
                    SharingManager.setInstance(SharingManager())//单例
                }
            }
            SharingManager.getInstance()!!.getPublicLink(shareNote.guid,
                    shareNote.shardId,
                    shareNote.title,
                    "0",
                    "",
                    subject,
                    identifier)
        }
    }

    // Requests the public link's privilege for this note. The reply arrives on the bus.
    fun publishLink() {
        if (SharingManager.getInstance() == null) {
            synchronized(SharingManager::class.java) {
                SharingManager.setInstance(SharingManager())//单例
            }
        }
        SharingManager.getInstance()!!.fetchSharedPublicLinkPrivilege(shareNote.guid,
                shareNote.shardId,
                shareNote.title)
    }

    /** Sends the public link's old and new privilege and its edit permission; the reply comes on the bus. */
    fun updatePermission(prePrivilege: String, privilege: String, editPermission: String) {
        sharingManager().updatePublicLinkPrivilege(shareNote.guid, prePrivilege, privilege, editPermission)
    }

    /** Leaves a note that others shared with this user; the reply comes on the bus. */
    fun quitSharing() {
        sharingManager().quitSharing(shareNote.guid, shareNote.shardId)
    }

    // Creates the SharingManager singleton when none exists yet, then returns it.
    private fun sharingManager(): SharingManager {
        if (SharingManager.getInstance() == null) {
            synchronized(SharingManager::class.java) {
                SharingManager.setInstance(SharingManager())
            }
        }
        return SharingManager.getInstance()!!
    }

    // True when userId equals the note's userId, which attachNote filled in.
    fun isCurrentUser(userId: Int): Boolean {
        return userId == shareNote.userId
    }


    // The parameters are appended with & exactly as given. For a link L with channel QQ, shard s7
    // and account 42, the result is L&channel=qq&shardId=s7&ownerId=42. Nothing is shared before a
    // channel has been chosen.
    fun shareWithPublicLink(publicLinkBean: GetPublicLink, identifier: String) {
        if (shareChannel == null) {
            return
        }
        var sharingUrl = publicLinkBean.publicLink
        sharingUrl += "&channel=" + getChannelName(shareChannel!!)
        sharingUrl += "&shardId=" + shareNote.shardId + "&ownerId=" + Global2.accountManager().account.userId
        val shareInfo = ShareInfo(publicLinkBean.title,
                publicLinkBean.content, sharingUrl, null,
                publicLinkBean.owner)
        // The mini-program form is used only for the WECHAT target, with the preference on (it
        // defaults to true) and a contentClass containing PESO_RTE. That form uses identifier as
        // the title and the bare public link as targetUrl.
        val enableMiniProgram = AppPreferences.getInstance().getBoolean("rte_wxprogram_share_enabled", true)
        var isPesoChannel = false
        if (publicLinkBean.contentClass != null) {
            isPesoChannel = publicLinkBean.contentClass.contains(ContentClass.PESO_RTE.value)
        }
        if (shareChannel == ShareTarget.WECHAT && enableMiniProgram && isPesoChannel) {
            shareInfo.wxMiniAppId = publicLinkBean.ma
            shareInfo.wxMiniAppType = 0
            shareInfo.wxMiniAppPath = publicLinkBean.wechatMiniLink
            shareInfo.title = identifier
            shareInfo.summary = publicLinkBean.content
            shareInfo.targetUrl = publicLinkBean.publicLink
            shareInfo.enableDisplayMiniAppOnWxMsg()
            var bitmap: Bitmap? = null

            bitmap = (fragment.activity.getResources().getDrawable(R.drawable.weixin_mini_app) as BitmapDrawable).getBitmap()
            val baos = ByteArrayOutputStream()
            // The drawable is encoded as a PNG for the thumbnail. Quality 100 has no effect on
            // PNG, which is lossless.
            bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, baos)
            shareInfo.thumbData = baos.toByteArray()
            ShareLauncher.getInstance().sendToApp(fragment.activity, shareChannel, shareInfo)
        } else {
            // hideProgress is called only on this branch, after the share is sent.
            ShareLauncher.getInstance().sendToApp(fragment.activity, shareChannel, shareInfo)
            fragment.hideProgress()
        }
    }

    // Code 200 reports whether there is more than one membership. For example, 2 memberships give
    // (false, true) and 1 gives (false, false). Any other code gives (false, false). The first
    // reply unregisters this object, so later replies are only heard after setListener is called
    // again.
    @RxBusSubscribe
    @Keep
    fun fetchValidSharedPrivilegeList(bean: FetchValidSharedPrivilegeList) {
        if (bean.code == 200) {
            val memberships = bean.data.memberships
            if (listener != null)
                listener!!.onResult(Pair(false, memberships.size > 1))
        } else {
            if (listener != null) {
                listener!!.onResult(Pair(false, false))
            }
        }
        BadgeNotifier.getInstance().unregister(this@ProfileSharingPresenter)
    }
}
