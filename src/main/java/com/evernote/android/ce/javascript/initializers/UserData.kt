/*
 * Holds a user's account, auth and business details and copies them to and from an Android Parcel,
 * so writeToParcel and createFromParcel must keep the same field order and types.
 */
package com.evernote.android.ce.javascript.initializers

import account3.ServicePlan
import android.os.Parcel
import android.os.Parcelable

data class UserData(
    val shardId: String,
    val displayUsername: String,
    val userId: Int,
    val authToken: String,
    val serviceHost: String,
    val accountType: ServicePlan,
    val businessID: Int,
    val businessAuthToken: String,
    val isBusinessAdmin: Boolean
) : Parcelable {

    val accountTypeName: String
        get() = when (accountType) {
            ServicePlan.PRO -> "PROFESSIONAL"
            else -> accountType.name
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shardId)
        parcel.writeString(displayUsername)
        parcel.writeInt(userId)
        parcel.writeString(authToken)
        parcel.writeString(serviceHost)
        // Stored by constant name, so valueOf in createFromParcel throws if that name no longer
        // exists in ServicePlan.
        parcel.writeString(accountType.name)
        parcel.writeInt(businessID)
        parcel.writeString(businessAuthToken)
        // Encoded as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (isBusinessAdmin) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework finds it as the static Parcelable factory.
     */
    companion object CREATOR : Parcelable.Creator<UserData> {
        override fun createFromParcel(parcel: Parcel): UserData {
            // Reads mirror the write order exactly, and each !! throws if a string slot held null.
            return UserData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                ServicePlan.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }
}
