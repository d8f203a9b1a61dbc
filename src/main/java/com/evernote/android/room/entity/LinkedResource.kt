/*
 * Describes one row of the linked_resources Room table and lets the same row travel between
 * Android components as a Parcel. writeToParcel flattens every field in declaration order, and
 * LinkedResourceCreator.createFromParcel reads them back in exactly that order, so the two methods
 * must be changed together. Nullable numbers and the embedded location are preceded by an int
 * flag, while strings, the File and the Uri carry their own null markers. equals and hashCode use
 * the same 22 fields, so two instances are equal only when every column matches, not just the
 * primary key.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters

import com.evernote.android.room.embedded.Geolocation

import java.io.File

import notes.model.SearchDataType

/**
 * Rows are keyed by the pair of linked notebook guid and guid, so the same resource guid can exist
 * once per linked notebook. Because the key starts with linked_notebook_guid, the extra note_guid
 * index serves lookups by note, which the key cannot.
 */
@Entity(
        tableName = "linked_resources",
        indices = [Index("note_guid")],
        primaryKeys = ["linked_notebook_guid", "guid"]
)
@TypeConverters(RoomTypeConverters::class)
internal class LinkedResource(
        val guid: String,

        @ColumnInfo(name = "note_guid")
        val noteGuid: String,

        @ColumnInfo(name = "resource_file")
        val resourceFile: File?,

        val mime: String,
        val width: Int?,
        val height: Int?,
        val usn: Int?,
        val hash: String,

        @ColumnInfo(name = "cached")
        val isCached: Boolean,
        val length: Int,

        @ColumnInfo(name = "dirty")
        val isDirty: Boolean,

        @ColumnInfo(name = "has_recognition")
        val recognitionType: SearchDataType,

        @ColumnInfo(name = "source_url")
        val sourceUrl: Uri?,

        val timestamp: Long?,

        @Embedded
        val location: Geolocation?,

        @ColumnInfo(name = "camera_make")
        val cameraMake: String?,

        @ColumnInfo(name = "camera_model")
        val cameraModel: String?,

        val filename: String?,

        @ColumnInfo(name = "attachment")
        val isAttachment: Boolean,

        @ColumnInfo(name = "linked_notebook_guid")
        val linkedNotebookGuid: String,

        @ColumnInfo(name = "reco_cached")
        val isRecognitionCached: Boolean,

        @ColumnInfo(name = "ink_signature")
        val inkSignature: String?
) : Parcelable {

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor order. createFromParcel reads by position, with no names or
     * sizes, so adding, removing or reordering a write without the matching read shifts every
     * later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(noteGuid)
        dest.writeSerializable(resourceFile)
        dest.writeString(mime)
        // Nullable Int, Long and Geolocation fields use a presence flag: 1 followed by the value,
        // or 0 alone. For width null and height 480 the parcel holds 0, then 1, 480, and the
        // reader takes the flag first to learn whether a value follows.
        if (width != null) {
            dest.writeInt(1)
            dest.writeInt(width)
        } else {
            dest.writeInt(0)
        }
        if (height != null) {
            dest.writeInt(1)
            dest.writeInt(height)
        } else {
            dest.writeInt(0)
        }
        if (usn != null) {
            dest.writeInt(1)
            dest.writeInt(usn)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(hash)
        dest.writeInt(if (isCached) 1 else 0)
        dest.writeInt(length)
        dest.writeInt(if (isDirty) 1 else 0)
        // The enum travels as its name and is rebuilt with SearchDataType.valueOf, which throws
        // IllegalArgumentException if the name matches no constant.
        dest.writeString(recognitionType.name)
        // writeParcelable records the Uri's class name, which is why the reader passes a class
        // loader to readParcelable. A null Uri is written as a null marker without a separate
        // flag.
        dest.writeParcelable(sourceUrl, flags)
        if (timestamp != null) {
            dest.writeInt(1)
            dest.writeLong(timestamp)
        } else {
            dest.writeInt(0)
        }
        if (location != null) {
            dest.writeInt(1)
            // location is written inline without its class name, so the reader must call
            // Geolocation.CREATOR directly instead of readParcelable.
            location.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(cameraMake)
        dest.writeString(cameraModel)
        dest.writeString(filename)
        dest.writeInt(if (isAttachment) 1 else 0)
        dest.writeString(linkedNotebookGuid)
        dest.writeInt(if (isRecognitionCached) 1 else 0)
        dest.writeString(inkSignature)
    }

    /**
     * Compares all 22 fields in declaration order and returns false at the first mismatch.
     * Nullable fields compare with ==, so two nulls count as equal. The same key with a different
     * isDirty value gives unequal objects.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is com.evernote.android.room.entity.LinkedResource) {
            if (guid != other.guid) {
                return false
            } else if (noteGuid != other.noteGuid) {
                return false
            } else if (resourceFile != other.resourceFile) {
                return false
            } else if (mime != other.mime) {
                return false
            } else if (width != other.width) {
                return false
            } else if (height != other.height) {
                return false
            } else if (usn != other.usn) {
                return false
            } else if (hash != other.hash) {
                return false
            } else if (isCached != other.isCached) {
                return false
            } else if (length != other.length) {
                return false
            } else if (isDirty != other.isDirty) {
                return false
            } else if (recognitionType != other.recognitionType) {
                return false
            } else if (sourceUrl != other.sourceUrl) {
                return false
            } else if (timestamp != other.timestamp) {
                return false
            } else if (location != other.location) {
                return false
            } else if (cameraMake != other.cameraMake) {
                return false
            } else if (cameraModel != other.cameraModel) {
                return false
            } else if (filename != other.filename) {
                return false
            } else if (isAttachment != other.isAttachment) {
                return false
            } else if (linkedNotebookGuid != other.linkedNotebookGuid) {
                return false
            } else if (isRecognitionCached != other.isRecognitionCached) {
                return false
            } else {
                return inkSignature == other.inkSignature
            }
        } else {
            return false
        }
    }

    /**
     * Folds the same 22 fields as equals with the factor 31, so equal objects always hash alike.
     * Null fields add 0 and Booleans add 1 or 0, and Int overflow simply wraps around.
     */
    override fun hashCode(): Int {
        var result: Int = guid.hashCode()
        result = result * 31 + noteGuid.hashCode()
        result = result * 31 + (resourceFile?.hashCode() ?: 0)
        result = result * 31 + mime.hashCode()
        result = result * 31 + (width?.hashCode() ?: 0)
        result = result * 31 + (height?.hashCode() ?: 0)
        result = result * 31 + (usn?.hashCode() ?: 0)
        result = result * 31 + hash.hashCode()
        result = result * 31 + (if (isCached) 1 else 0)
        result = result * 31 + length
        result = result * 31 + (if (isDirty) 1 else 0)
        result = result * 31 + recognitionType.hashCode()
        result = result * 31 + (sourceUrl?.hashCode() ?: 0)
        result = result * 31 + (timestamp?.hashCode() ?: 0)
        result = result * 31 + (location?.hashCode() ?: 0)
        result = result * 31 + (cameraMake?.hashCode() ?: 0)
        result = result * 31 + (cameraModel?.hashCode() ?: 0)
        result = result * 31 + (filename?.hashCode() ?: 0)
        result = result * 31 + (if (isAttachment) 1 else 0)
        result = result * 31 + linkedNotebookGuid.hashCode()
        result = result * 31 + (if (isRecognitionCached) 1 else 0)
        result = result * 31 + (inkSignature?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LinkedResource(" +
                "guid=" + guid + ", " +
                "noteGuid=" + noteGuid + ", " +
                "resourceFile=" + resourceFile + ", " +
                "mime=" + mime + ", " +
                "width=" + width + ", " +
                "height=" + height + ", " +
                "usn=" + usn + ", " +
                "hash=" + hash + ", " +
                "isCached=" + isCached + ", " +
                "length=" + length + ", " +
                "isDirty=" + isDirty + ", " +
                "recognitionType=" + recognitionType + ", " +
                "sourceUrl=" + sourceUrl + ", " +
                "timestamp=" + timestamp + ", " +
                "location=" + location + ", " +
                "cameraMake=" + cameraMake + ", " +
                "cameraModel=" + cameraModel + ", " +
                "filename=" + filename + ", " +
                "isAttachment=" + isAttachment + ", " +
                "linkedNotebookGuid=" + linkedNotebookGuid + ", " +
                "isRecognitionCached=" + isRecognitionCached + ", " +
                "inkSignature=" + inkSignature +
                ")"
    }

    /**
     * Rebuilds an instance by reading the parcel in the exact order writeToParcel wrote it.
     * Arguments are evaluated left to right, which is what lets each inline flag check read the
     * flag before its value.
     */
    class LinkedResourceCreator : Parcelable.Creator<com.evernote.android.room.entity.LinkedResource> {
        override fun createFromParcel(source: Parcel): com.evernote.android.room.entity.LinkedResource {
            return com.evernote.android.room.entity.LinkedResource(
                    source.readString(),
                    source.readString(),
                    source.readSerializable() as File?,
                    source.readString(),
                    if (source.readInt() != 0) source.readInt() else null,
                    if (source.readInt() != 0) source.readInt() else null,
                    if (source.readInt() != 0) source.readInt() else null,
                    source.readString(),
                    source.readInt() != 0,
                    source.readInt(),
                    source.readInt() != 0,
                    SearchDataType.valueOf(source.readString()),
                    source.readParcelable<Uri?>(com.evernote.android.room.entity.LinkedResource::class.java.classLoader),
                    if (source.readInt() != 0) source.readLong() else null,
                    if (source.readInt() != 0) Geolocation.CREATOR.createFromParcel(source) else null,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    source.readString(),
                    source.readInt() != 0,
                    source.readString()
            )
        }
        /**
         * Allocates a typed array of the requested size for Parcel code, and every slot starts as
         * null.
         */
        override fun newArray(size: Int): Array<com.evernote.android.room.entity.LinkedResource?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<com.evernote.android.room.entity.LinkedResource> = LinkedResourceCreator()
    }
}
