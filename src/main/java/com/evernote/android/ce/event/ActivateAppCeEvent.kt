/*
 * Holds an app, a version and an optional array of Payload, with a Moshi adapter generated for
 * JSON and hand-written Parcelable support. equals and hashCode compare the array by its elements,
 * since arrays otherwise compare by identity. The parcel holds the app's name, the version, then
 * either a flag of 1 with the size and each payload, or a single 0; Creator reads back in that
 * same order.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonClass
import java.util.Arrays
import kotlinx.parcelize.parcelableCreator

@JsonClass(generateAdapter = true)
class ActivateAppCeEvent(
    val app: CeApp,
    val version: String,
    val payload: Array<Payload>?
) : CeEvent(), Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) {
            return false
        }

        other as ActivateAppCeEvent

        if (app != other.app) return false
        if (version != other.version) return false
        // Arrays.equals compares element by element and counts two null arrays as equal.
        if (!Arrays.equals(this.payload, other.payload)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = app.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + Arrays.hashCode(this.payload)
        return result
    }

    override fun describeContents(): Int = 0

    override fun toString(): String =
        "ActivateAppCeEvent(app=$app, version=$version, payload=" + Arrays.toString(this.payload) + ")"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The app is stored by its constant name and restored with valueOf, so renaming a constant
        // breaks reading older parcels.
        dest.writeString(app.name)
        dest.writeString(version)
        payload?.let {
            // The flag keeps a null array apart from an empty one, which writes 1 followed by size
            // 0.
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { pl ->
                pl.writeToParcel(dest, 0)
            }
        } ?: dest.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivateAppCeEvent> = Creator()
    }

    class Creator : Parcelable.Creator<ActivateAppCeEvent> {
        override fun createFromParcel(`in`: Parcel): ActivateAppCeEvent =
            ActivateAppCeEvent(
                CeApp.valueOf(`in`.readString()!!),
                `in`.readString()!!,
                if (`in`.readInt() != 0) Array(`in`.readInt()) { parcelableCreator<Payload>().createFromParcel(`in`) } else null
            )

        override fun newArray(size: Int): Array<ActivateAppCeEvent?> = arrayOfNulls(size)
    }

}
