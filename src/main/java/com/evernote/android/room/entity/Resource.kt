/*
 * Maps one row of the "resources" table to an immutable value that can also travel through an
 * Android Parcel. writeToParcel writes the fields in declaration order, and ResourceCreator reads
 * them back in exactly that order, so any change to one side must be mirrored on the other.
 * Nullable Int, Long and Geolocation values are preceded by an int presence flag (1 present, 0
 * null). Booleans travel as 0/1 ints and the SearchDataType enum travels by its constant name.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import com.evernote.android.room.embedded.Geolocation
import java.io.File
import notes.model.SearchDataType

/**
 * The note_guid index lets queries that fetch all resources of one note look rows up by that
 * column instead of scanning the table.
 */
@Entity(tableName = "resources",
        indices = [Index(value = ["note_guid"], name = "index_resources_note_guid")])
/**
 * Room applies RoomTypeConverters to File, Uri and the SearchDataType
 * column of this entity.
 */
@TypeConverters(RoomTypeConverters::class)
data class Resource(
        @PrimaryKey
        val guid: String,

        @ColumnInfo(name = "note_guid")
        val noteGuid: String,

        @ColumnInfo(name = "resource_file")
        val resourceFile: File?,

        val mime: String?,

        val width: Int?,

        val height: Int?,

        val usn: Int,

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

        @ColumnInfo(name = "reco_cached")
        val isRecognitionCached: Boolean,

        @ColumnInfo(name = "ink_signature")
        val inkSignature: String?
) : Parcelable {
    /**
     * Returns 0 because no field is a file descriptor or other special object that would need a
     * content flag.
     */
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(guid)
            writeString(noteGuid)
            // File is Serializable, so it is written through Java serialization; the creator casts
            // the result back to File?.
            writeSerializable(resourceFile)
            writeString(mime)
            // The flag tells the reader whether a value follows. For example, width 640 writes 1
            // and then 640, while a null width writes only 0.
            if (width != null) {
                writeInt(1)
                writeInt(width)
            } else {
                writeInt(0)
            }

            if (height != null) {
                writeInt(1)
                writeInt(height)
            } else {
                writeInt(0)
            }
            writeInt(usn)
            writeString(hash)
            // Parcel has no plain boolean write here, so true becomes 1 and false becomes 0; the
            // reader treats any non-zero int as true.
            writeInt(if (isCached) 1 else 0)
            writeInt(length)
            writeInt(if (isDirty) 1 else 0)
            // The enum goes by name and is restored with SearchDataType.valueOf, which throws
            // IllegalArgumentException for a name that is not a constant of the enum.
            writeString(recognitionType.name)
            // writeParcelable records the Uri's class name with its data, or a null marker; the
            // reader resolves that class with Resource's class loader.
            writeParcelable(sourceUrl, flags)
            if (timestamp != null) {
                writeInt(1)
                writeLong(timestamp)
            } else {
                writeInt(0)
            }
            if (location != null) {
                writeInt(1)
                // The Geolocation body is written inline with no class name, because the reader
                // calls Geolocation.CREATOR directly after seeing flag 1.
                location.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            writeString(cameraMake)
            writeString(cameraModel)
            writeString(filename)
            writeInt(if (isAttachment) 1 else 0)
            writeInt(if (isRecognitionCached) 1 else 0)
            writeString(inkSignature)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ResourceCreator()
    }

    /**
     * Kotlin evaluates constructor arguments left to right, so the order of the reads below is the
     * order of the constructor parameters, and that must match the write order above.
     */
    class ResourceCreator : Parcelable.Creator<Resource> {
        override fun createFromParcel(parcel: Parcel): Resource {
            return Resource(parcel.readString(), parcel.readString(), parcel.readSerializable() as File?,
                    parcel.readString(), if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }, if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }, parcel.readInt(), parcel.readString(), parcel.readInt() != 0, parcel.readInt(), parcel.readInt() != 0,
                    SearchDataType.valueOf(parcel.readString()), parcel.readParcelable(Resource::class.java.classLoader),
                    if (parcel.readInt() != 0) {
                        parcel.readLong()
                    } else {
                        null
                    }, if (parcel.readInt() != 0) {
                Geolocation.CREATOR.createFromParcel(parcel)
            } else {
                null
            }, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0,
                    parcel.readInt() != 0, parcel.readString())
        }

        /**
         * Lets Parcel build typed arrays of Resource, with every slot starting as null.
         */
        override fun newArray(size: Int): Array<Resource?> {
            return arrayOfNulls(size)
        }
    }
}
