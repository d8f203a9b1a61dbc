/*
 * Joins a note shared through a public link and then opens it. requestSharedNoteAccess reads the
 * note guid, store, owner and space-owner values from the link's query parameters, shows progress
 * and asks SharingManager for the link's privilege. Replies arrive through the two
 * RxBus-subscribed methods, which receive events because init registers the dialog with
 * BadgeNotifier; dismiss unregisters it. The privilege reply either opens the note, shows an
 * error, starts a join, or turns this dialog into a permission request. The join reply starts a
 * sync, records an attachment and then opens the note. Both handlers read the fields that
 * requestSharedNoteAccess fills, so it must run first.
 */
package com.obnevio.profile.dialog

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.client.MessageSyncService
import com.evernote.util.Global
import com.google.gson.JsonArray
import com.obnevio.oldEverTask.R
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.db.ProfileDatabaseTasks
import com.obnevio.rxbus.RxBusSubscribe
import app.dialog.JoinErrorDialog
import app.util.format.ServerUrls
import eventbus.BadgeNotifier
import app.sharing.SharingManager
import app.prilator.TaskNavigation
import app.util.ViewAndStringUtils

class ProfileJoinDialog(private val url: String) : JoinErrorDialog() {
    /**
     * These fields are null until requestSharedNoteAccess parses the link. After that, all but the
     * guid are non-null.
     */
    private var mNoteGuid: String? = null
    private var mNoteStoreUrl: String? = null
    private var mUserId: String? = null
    private var mSpaceOwnerId: String? = null

    init {
        BadgeNotifier.getInstance().register(this)
    }

    fun getNoteGuid(): String? {
        return mNoteGuid
    }

    fun getStoreUrl(): String? {
        return mNoteStoreUrl
    }

    fun requestSharedNoteAccess() {
        val account = if (ViewAndStringUtils.isAccountAvailable("Global.accountManager()")) {
            Global.accountManager().account
        } else {
            showError(1)
            return
        }

        if (!account.info().canShareNotebooks()) {
            showError(2)
            return
        }
        val shareUri = Uri.parse(url)

        if (shareUri != null) {
            mNoteGuid = shareUri.getQueryParameter(guidKey)
            mNoteStoreUrl = shareUri.getQueryParameter(shardIdKey)
            mUserId = shareUri.getQueryParameter(ownerIdKey)
            mSpaceOwnerId = shareUri.getQueryParameter(spaceOwnerIdKey)
            // Without a guid the method returns silently, with no progress and no error shown.
            if (mNoteGuid == null) {
                return
            }
            // Missing optional parameters become empty strings so the later non-null assertions
            // hold. An empty mUserId skips the attachment record in
            // onResponseFromJoinSharedNote.
            if (mNoteStoreUrl == null) {
                mNoteStoreUrl = ""
            }
            if (mUserId == null) {
                mUserId = ""
            }
            if (mSpaceOwnerId == null) {
                mSpaceOwnerId = ""
            }
            showProgress()
            // SharingManager is created on first use. The null check is made before entering the
            // synchronized block.
            if (SharingManager.getInstance() == null) {
                synchronized(SharingManager::class.java) { SharingManager.setInstance(SharingManager()) }
            }
            // The result is not returned here. It comes back as a FetchSharedPublicLinkPrivilege
            // event handled by onResponseSharedPublicLinkPrivilege.
            SharingManager.getInstance()!!.fetchSharedPublicLinkPrivilege(mNoteGuid!!, mNoteStoreUrl!!, defaultMessage)
        } else {
            showError(3)
        }
    }

    private fun startNoteActivity(guid: String, storeUrl: String) {
        var intent = Global.accountManager().account.notes().getViewNoteIntent(guid, true)
        if (intent == null) {
            intent = Intent()
            intent.action = "com.obnevio.action.VIEW_NOTE"
            intent.putExtra("note_guid", guid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // The store value from the link, which may be an empty string, is converted by ServerUrls
        // before being attached.
        intent.putExtra("NOTE_STOREURL", ServerUrls.getNoteStoreUrl(storeUrl))
        val rgActivity = Global.visibility()?.getActivity()
        // With a visible activity, the note starts from it and that activity is finished.
        // Otherwise the app context is used, and that needs FLAG_ACTIVITY_NEW_TASK because there
        // is no activity to start from.
        if (rgActivity != null) {
            intent.setClass(rgActivity, TaskNavigation.NoteRouter.aloneNoteActivityClass())
            rgActivity.startActivity(intent)
            rgActivity.finish()
        } else {
            val context = Evernote.getAppContext()
            intent.setClass(context, TaskNavigation.NoteRouter.aloneNoteActivityClass())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Unregistering after dismissal stops later bus replies from reaching a dialog that is no
        // longer shown.
        BadgeNotifier.getInstance().unregister(this)
    }

    @RxBusSubscribe
    @Keep
    fun onResponseFromJoinSharedNote(bean: JoinSharedNote) {
        dismissProgress()
        // The reply fails only when both codes differ from 200. For example, code 200 with
        // httpCode 500 still passes.
        if (bean.code != 200 && bean.httpCode != 200) {
            showError(3)
            return
        }
        if (bean.code == sharedCode) {
            showError(5)
            return
        }
        MessageSyncService.startSync(Global.accountManager().account)
        // The note is opened only after the attachment record is written, through the finish
        // callback. Without a numeric owner id the note is opened directly.
        ProfileDatabaseTasks.addAttachment(mNoteGuid!!, mNoteStoreUrl!!, mUserId!!.toIntOrNull(), object : ProfileDatabaseTasks.FinishCallback {
            override fun finish() {
                startNoteActivity(getNoteGuid()!!, getStoreUrl()!!)
            }
        })
    }


    @RxBusSubscribe
    @Keep
    fun onResponseSharedPublicLinkPrivilege(bean: FetchSharedPublicLinkPrivilege) {
        dismissProgress()
        // Unlike the join reply, only httpCode decides failure here.
        if (bean.httpCode != 200) {
            showError(3)
            return
        }
        if (bean.code == unsharedCode) {
            showError(6)
            return
        }
        // A reply without data throws here.
        val userRole = bean.data!!.userRole
        val privilege = bean.data!!.privilege
        val guid = bean.data!!.guid
        // Roles 1 and 2 open the note using the reply's guid and the link's store. For role 0,
        // privilege 0 shows an error, 1 asks for permission and 2 joins. A null or other
        // privilege, or any other role, does nothing after progress is dismissed.
        when (userRole) {
            0 -> if (privilege == null || privilege != 0) {
                if (privilege == null || privilege != 1) {
                    if (privilege != null && privilege == 2) {
                        showProgress()
                        if (SharingManager.getInstance() == null) {
                            synchronized(SharingManager::class.java) { SharingManager.setInstance(SharingManager()) }
                        }
                        SharingManager.getInstance()!!.joinSharedNote(guid!!, defaultMessage)
                    }
                } else {
                    // The values are copied into locals, so the click listener sends what the
                    // fields held when the prompt was built.
                    val noteGuid = mNoteGuid
                    val applyReason = mSpaceOwnerId
                    setTitle(context.resources.getString(R.string.dialog_apply_permission_title))
                    setMessage(context.resources.getString(R.string.dialog_apply_permission_message))
                    setButton(DialogInterface.BUTTON_POSITIVE, context.resources.getString(R.string.dialog_apply_permission_btn_ok), DialogInterface.OnClickListener { dialog, which ->
                        val userEmail: String = Global.accountManager().account.info().email
                        val contentJson = JsonArray()
                        // applyReason comes from the space-owner parameter and may be an empty
                        // string, which is still added.
                        applyReason?.let { contentJson.add(it) }
                        noteGuid?.let {
                            if (SharingManager.getInstance() == null) {
                                synchronized(SharingManager::class.java) { SharingManager.setInstance(SharingManager()) }
                            }
                            // The request is sent only when the link carried a note guid, together
                            // with the account's email and type.
                            SharingManager.getInstance()!!.sendNotification(contentJson, userEmail, 6, it, Global.accountManager().account.info().type.toString())
                        }
                    })
                    setButton(DialogInterface.BUTTON_NEGATIVE, context.resources.getString(R.string.dialog_apply_permission_btn_cancel), DialogInterface.OnClickListener { dialog, which ->
                        dismiss()
                    })
                    // show() displays this same dialog again, now with the permission title,
                    // message and buttons.
                    show()
                }
            } else {
                showError(4)
            }
            1 -> startNoteActivity(guid!!, mNoteStoreUrl!!)
            2 -> startNoteActivity(guid!!, mNoteStoreUrl!!)
        }
    }
}
