/*
 * An entry of an options popup with an id, a label, an optional icon and a type that defaults to
 * NORMAL. Its generated Moshi adapter reads it from JSON, and it passes between Android components
 * as a Parcelable.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionsPopupOption(
    val id: String,
    val label: String,
    val icon: String? = null,
    val type: OptionsPopupOptionType = OptionsPopupOptionType.NORMAL
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(label)
        parcel.writeString(icon)
        // The type goes into the parcel by its enum name and is read back with valueOf, which
        // throws for a name not in OptionsPopupOptionType.
        parcel.writeString(type.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<OptionsPopupOption> {
        override fun createFromParcel(parcel: Parcel): OptionsPopupOption {
            return OptionsPopupOption(
                id = parcel.readString(),
                label = parcel.readString(),
                icon = parcel.readString(),
                type = OptionsPopupOptionType.valueOf(parcel.readString())
            )
        }

        override fun newArray(size: Int): Array<OptionsPopupOption?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<OptionsPopupOption> = Creator()
    }
}
