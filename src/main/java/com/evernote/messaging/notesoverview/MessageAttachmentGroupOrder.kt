/*
 * Pairs a group sort order with a reverse flag as a value type that can be written to a Parcel and
 * read back through CREATOR. The enum travels by name and the flag as an int.
 */
package com.evernote.messaging.notesoverview

import android.os.Parcel
import android.os.Parcelable

data class MessageAttachmentGroupOrder(val orderType: MessageAttachmentGroup.SortOrder, val reverse: Boolean) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match createFromParcel: the enum name first, then 1 for reversed
     * or 0 otherwise.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderType.name)
        parcel.writeInt(if (reverse) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageAttachmentGroupOrder> = ParcelCreator()
        /**
         * Date shared, not reversed.
         */
        val DEFAULT = MessageAttachmentGroupOrder(MessageAttachmentGroup.SortOrder.DATE_SHARED, false)
    }

    class ParcelCreator : Parcelable.Creator<MessageAttachmentGroupOrder> {
        /**
         * valueOf throws if the stored name no longer matches a SortOrder constant; any nonzero
         * int reads back as reversed.
         */
        override fun createFromParcel(`in`: Parcel): MessageAttachmentGroupOrder {
            return MessageAttachmentGroupOrder(
                    MessageAttachmentGroup.SortOrder.valueOf(`in`.readString()),
                    `in`.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<MessageAttachmentGroupOrder?> {
            return arrayOfNulls(size)
        }
    }
}
