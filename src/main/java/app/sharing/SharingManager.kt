/*
 * Forwards sharing operations to a ProfileRequester by calling its request method with an
 * operation name string followed by the caller's arguments in their original order. The
 * constructor builds a ProfilePresenter while holding a lock on the ProfilePresenter class, and
 * each public method then dereferences that field with !!. A single shared instance is kept in a
 * volatile companion field that callers fill and read through setInstance and getInstance; nothing
 * in this class fills it. sendNotification also logs its parameters at INFO level before
 * forwarding.
 */
package app.sharing

import android.util.Log
import com.google.gson.JsonArray
import com.obnevio.profile.presenter.ProfilePresenter
import com.obnevio.profile.presenter.ProfileRequester
import org.jetbrains.anko.AnkoLogger

class SharingManager : AnkoLogger {
    /**
     * Only the constructor assigns this in this class, so every method relies on construction
     * having completed.
     */
    private var presenter: ProfileRequester? = null

    constructor() {
        if (this.presenter == null) {
            // Any other code that synchronizes on the ProfilePresenter class object is serialized
            // with this construction.
            synchronized(ProfilePresenter::class.java) {
                this.presenter = ProfilePresenter()
            }
        }
    }

    fun fetchContactedUsers(offset: String, pageSize: String) {
        // offset and pageSize stay strings and are passed through unconverted, after the operation
        // name.
        this.presenter!!.request("fetchContactedUserList", offset, pageSize)
    }

    fun fetchSharedPublicLinkPrivilege(guid: String, shardId: String, title: String) {
        this.presenter!!.request("fetchSharedPublicLinkPrivilege", guid, shardId, title)
    }

    fun fetchValidSharedPrivilegeList(guid: String, shareId: String) {
        this.presenter!!.request("fetchValidSharedPrivilegeList", guid, shareId)
    }

    fun getPublicLink(
        guid: String,
        shardId: String,
        title: String,
        ownerName: String?,
        email: String?,
        linkPrivilege: String,
        permission: String
    ) {
        // ownerName and email may be null and are forwarded as they are, keeping their argument
        // positions.
        this.presenter!!.request("getPublicLink", guid, shardId, title, ownerName, email, linkPrivilege, permission)
    }

    fun joinSharedNote(guid: String, email: String) {
        this.presenter!!.request("joinSharedNote", guid, email)
    }

    fun quitSharing(guid: String, shardId: String) {
        this.presenter!!.request("quitSharing", guid, shardId)
    }

    fun saveSharedPrivilege(guid: String, ownerId: String, shardId: String, title: String, saveData: String) {
        this.presenter!!.request("saveSharedPrivilege", guid, ownerId, shardId, title, saveData)
    }

    fun sendNotification(userList: JsonArray?, yxbjAccount: String, subType: Int, guid: String, customData: String) {
        val tag = loggerTag
        // The check skips building the message entirely when INFO logging is disabled for this
        // tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            val stringBuilder = StringBuilder()
            stringBuilder.append("sendNotification params:\n")
            stringBuilder.append("receiverList:")
            stringBuilder.append(userList)
            stringBuilder.append(" \n")
            stringBuilder.append("yxbjAccount:")
            stringBuilder.append(yxbjAccount)
            stringBuilder.append(" \n")
            stringBuilder.append("subType:")
            stringBuilder.append(subType)
            stringBuilder.append(" \n")
            stringBuilder.append("guid:")
            stringBuilder.append(guid)
            stringBuilder.append(" \n")
            stringBuilder.append("customData:")
            stringBuilder.append(customData)
            stringBuilder.append(" \n")
            Log.i(tag, stringBuilder.toString())
        }
        // The request is sent whether or not logging happened, and a null userList is forwarded
        // unchanged.
        this.presenter!!.request("sendNotification", userList, yxbjAccount, subType, guid, customData)
    }

    fun updatePublicLinkPrivilege(guid: String, prePrivilege: String, privilege: String, editPermission: String) {
        this.presenter!!.request("updatePublicLinkPrivilege", guid, prePrivilege, privilege, editPermission)
    }

    companion object {
        /**
         * Volatile, so a value stored by setInstance on one thread is seen by getInstance on
         * others; getInstance returns null until it is set.
         */
        @Volatile
        private var instance: SharingManager? = null

        @JvmStatic
        fun getInstance(): SharingManager? = instance

        @JvmStatic
        fun setInstance(value: SharingManager?) {
            instance = value
        }
    }
}
