package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Only userID, name and avatarUrl may be null, and status and userType default to enum ordinals.
 */
@JsonClass(generateAdapter = true)
data class UserInfo(
        val userID: String?,
        var name: String?,
        var color: String,
        var avatarUrl: String?,
        var status: Int = AwarenessStatus.ON_LINE.ordinal,
        var userType: Int = AwarenessUserType.YX_USER.ordinal,
        var userDeviceID: String = "",
        var clientID: Long = 0L
) : Serializable {

    // Users without an ID are matched by color, client and device only.
    override fun equals(other: Any?): Boolean {
        // This comparison ignores name, avatarUrl, status and userType, so users differing only in
        // those count as equal.
        if (other !is UserInfo) return false
        // With no userID the other side's userID is not checked, so this is not symmetric when the
        // other user has an ID.
        if (userID == null) {
            return color == other.color && clientID == other.clientID && userDeviceID == other.userDeviceID
        }
        return userID == other.userID && color == other.color && clientID == other.clientID &&
                userDeviceID == other.userDeviceID
    }
}
