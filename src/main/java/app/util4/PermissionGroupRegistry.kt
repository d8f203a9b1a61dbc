/*
 * Screen-size helpers, a permission-group lookup table and a Status-to-exception mapper.
 * shouldUseTabletLayout combines the TabletDetector check in isPlayBuild with the Context's
 * landscape check. getPermissionsInGroup maps a group name to a fresh list of permission strings.
 * PermissionGroupRegistry turns a Status into a Firebase exception chosen by its status code.
 */
package app.util4

import android.Manifest
import android.Manifest.permission.ACCEPT_HANDOVER
import android.Manifest.permission.ADD_VOICEMAIL
import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.READ_PHONE_NUMBERS
import android.Manifest.permission.WRITE_CALENDAR
import android.content.Context
import android.utils.isLandscape
import com.evernote.util.TabletDetector
import com.google.android.gms.common.api.internal.StatusExceptionMapper
import com.google.android.gms.common.api.Status
import com.google.firebase.FirebaseApiNotAvailableException
import com.google.firebase.FirebaseException

/**
 * Returns the smaller pixel dimension of the current display metrics, so the value does not change
 * with rotation; for example, 1080x2340 and 2340x1080 both give 1080.
 */
fun Context.getShortestScreenSide(): Int {
    val displayMetrics = resources.displayMetrics
    val width = displayMetrics.widthPixels
    val height = displayMetrics.heightPixels

    return if (width < height) width else height
}

/**
 * True only when TabletDetector reports a tablet or large screen and the context is landscape; a
 * large screen held in portrait gives false.
 */
fun Context.shouldUseTabletLayout(): Boolean {
    return isPlayBuild() && isLandscape()
}

/**
 * Result comes only from the two TabletDetector screen tests; either one is enough.
 */
fun isPlayBuild(): Boolean {
    return TabletDetector.isTablet() || TabletDetector.isLargeScreen()
}

/**
 * Builds a new list on every call, so callers may change it freely. An unknown group name matches
 * no branch and returns an empty list, never null.
 */
fun getPermissionsInGroup(permissionGroup: String): MutableList<String> {
    val list = mutableListOf<String>()
    when (permissionGroup) {
        // This key is a single permission name, not a group name, and maps to a one-element list
        // holding itself.
        Manifest.permission.ACCESS_FINE_LOCATION -> {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        Manifest.permission_group.CONTACTS -> {
            list.add(Manifest.permission.READ_CONTACTS)
            list.add(Manifest.permission.WRITE_CONTACTS)
            list.add(Manifest.permission.GET_ACCOUNTS)
        }
        Manifest.permission_group.PHONE -> {
            list.add(READ_PHONE_NUMBERS)
            list.add(Manifest.permission.CALL_PHONE)
            list.add(ADD_VOICEMAIL)
            list.add(Manifest.permission.USE_SIP) //sip 协议的意思（用于网络的）
            list.add(Manifest.permission.ANSWER_PHONE_CALLS)
            list.add(ACCEPT_HANDOVER)
        }
        Manifest.permission_group.CALENDAR -> {
            list.add(READ_CALENDAR)
            list.add(WRITE_CALENDAR)
        }

        Manifest.permission_group.CAMERA -> {
            list.add(Manifest.permission.CAMERA)
        }

        Manifest.permission_group.SENSORS -> {
            list.add(Manifest.permission.BODY_SENSORS)
            list.add(Manifest.permission.USE_FINGERPRINT)
            list.add(Manifest.permission.USE_BIOMETRIC)
        }
        Manifest.permission_group.LOCATION -> {
            list.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            list.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        Manifest.permission_group.STORAGE -> {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // Besides RECORD_AUDIO, this group returns the same six permissions as the PHONE branch,
        // so a caller merging groups can get duplicates.
        Manifest.permission_group.MICROPHONE -> {
            list.add(Manifest.permission.RECORD_AUDIO)
            list.add(READ_PHONE_NUMBERS)
            list.add(Manifest.permission.CALL_PHONE)
            list.add(ADD_VOICEMAIL)
            list.add(Manifest.permission.USE_SIP)
            list.add(Manifest.permission.ANSWER_PHONE_CALLS)
            list.add(ACCEPT_HANDOVER)
        }
        Manifest.permission_group.SMS -> {
            list.add(Manifest.permission.SEND_SMS)
            list.add(Manifest.permission.RECEIVE_SMS)
            list.add(Manifest.permission.READ_SMS)
            list.add(Manifest.permission.RECEIVE_WAP_PUSH)
            list.add(Manifest.permission.RECEIVE_MMS)
        }
    }
    return list
}

/**
 * Open, so subclasses can override the code-to-exception mapping.
 */
open class PermissionGroupRegistry : StatusExceptionMapper {

    /**
     * Only code 8 takes the first branch; every other code takes the else branch. Both are built
     * from status.statusMessage.
     */
    override fun getException(status: Status): Exception {

        // Only the numeric code picks the exception type; the message is passed through unchanged
        // to either constructor.
        val errorCode = status.statusCode

        // status code 8 is the internal error code
        return when (errorCode) {
            8 -> FirebaseException(status.statusMessage)
            else -> FirebaseApiNotAvailableException(status.statusMessage)
        }

    }
}
