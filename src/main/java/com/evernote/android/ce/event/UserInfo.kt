/*
 * Describes a user, serializable through both Java Serializable and Moshi. Equality ignores name,
 * avatar, status and type, and when either userID is missing it falls back to color, client and
 * device.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass
import java.io.Serializable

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
        if (other !is UserInfo) return false
        // When either side has no userID, userIDs are not checked.
        if (userID == null || other.userID == null) {
            return color == other.color && clientID == other.clientID && userDeviceID == other.userDeviceID
        }
        return userID == other.userID && color == other.color && clientID == other.clientID &&
                userDeviceID == other.userDeviceID
    }

    /**
     * Hashes only color, clientID and userDeviceID, the three fields that both branches of equals
     * compare. Any two users that are equal under either branch therefore get the same hash.
     */
    override fun hashCode(): Int {
        var result = color.hashCode()
        result = 31 * result + clientID.hashCode()
        result = 31 * result + userDeviceID.hashCode()
        return result
    }
}
