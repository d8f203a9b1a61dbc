/*
 * Defines the Room row for a remote notebook in the "remote_notebooks" table and lets it travel
 * between Android components as a Parcelable. Every field is one table column, named by its
 * ColumnInfo or, where none is given, by the property name. writeToParcel and the Parcel
 * constructor must list the fields in the same order with the same encoding. Nullable numbers are
 * written as a presence flag and then the value, and the constructor reads the flag before
 * deciding whether to read the value. equals, hashCode and toString each cover every constructor
 * field.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.types.RoomTypeConverters
import app.model.NotebookRestrictions
import app.sharing.model.LinkedNotebookType
import app.sharing.model.NotificationLevel
import app.sharing.model.SharePrivilege

/**
 * Declares the table and two indexes: one on notebook_guid for lookups by notebook, and one whose
 * column list begins with the name grouping columns followed by share_name.
 */
@Entity(
    tableName = "remote_notebooks",
    indices = [
        Index(name = "index_remote_notebooks_notebook_guid", value = ["notebook_guid"]),
        Index(name = "index_remote_notebooks_share_name", value = ["name_string_group", "name_num_val",
            "share_name", "share_name"])
    ]
)
/**
 * The converters in RoomTypeConverters apply to every field of this entity when Room reads and
 * writes columns.
 */
@TypeConverters(RoomTypeConverters::class)
data class RemoteNotebook(
    @PrimaryKey
    val guid: String,
    @ColumnInfo(name = "usn")
    val usn: Int,
    @ColumnInfo(name = "share_name")
    val name: String?,
    @ColumnInfo(name = "user_name")
    val username: String?,
    @ColumnInfo(name = "shard_id")
    val shardId: String?,
    @ColumnInfo(name = "share_key")
    val sharedNotebookGlobalId: String?,
    val uri: Uri?,
    @ColumnInfo(name = "uploaded")
    val uploadedSize: Long,
    @ColumnInfo(name = "sync_mode")
    val syncMode: SharePrivilege,
    @ColumnInfo(name = "notebook_guid")
    val notebookGuid: String?,
    @ColumnInfo(name = "notestore_url")
    val noteStoreUrl: Uri?,
    @ColumnInfo(name = "web_prefix_url")
    val webPrefixUrl: Uri?,
    @ColumnInfo(name = "stack")
    val stackName: String?,
    @ColumnInfo(name = "dirty")
    val isDirty: Boolean,
    @ColumnInfo(name = "permissions")
    val notebookRestrictions: NotebookRestrictions,
    @ColumnInfo(name = "business_id")
    val businessId: Int?,
    @ColumnInfo(name = "subscription_settings")
    val subscriptionSettings: NotificationLevel,
    @ColumnInfo(name = "are_subscription_settings_dirty")
    val areSubscriptionSettingsDirty: Boolean,
    @ColumnInfo(name = "share_id")
    val shareId: Int?,
    @ColumnInfo(name = "user_id")
    val userId: Int?,
    @ColumnInfo(name = "needs_catch_up")
    val needsCatchUp: Boolean,
    @ColumnInfo(name = "note_count")
    val noteCount: Int,
    @ColumnInfo(name = "nb_order")
    val notebookOrder: Long,
    @ColumnInfo(name = "linked_update_count")
    val linkedUpdateCount: Int,
    val contact: String?,
    @ColumnInfo(name = "user_last_updated")
    val userLastUpdatedTimestamp: Long?,
    @ColumnInfo(name = "published_to_business")
    val isPublishedToBusiness: Boolean,
    @ColumnInfo(name = "share_name_dirty")
    val isShareNameDirty: Boolean,
    @ColumnInfo(name = "stack_dirty")
    val isStackNameDirty: Boolean,
    @ColumnInfo(name = "downloaded")
    val isDownloaded: Boolean,
    @ColumnInfo(name = "name_string_group")
    val nameStringGroup: String?,
    @ColumnInfo(name = "name_num_val")
    val nameNumVal: Int?,
    @ColumnInfo(name = "stack_string_group")
    val stackStringGroup: String?,
    @ColumnInfo(name = "stack_num_val")
    val stackNumVal: Int?,
    @ColumnInfo(name = "remote_source")
    val remoteSource: LinkedNotebookType,
    @ColumnInfo(name = "notebook_usn")
    val notebookUsn: Int,
    @ColumnInfo(name = "service_updated")
    val serviceUpdatedTimestamp: Long?,
    @ColumnInfo(name = "service_created")
    val serviceCreatedTimestamp: Long?,
    @ColumnInfo(name = "workspace_association_dirty")
    val isWorkspaceAssociationDirty: Boolean
) : Parcelable {
    // Rebuilds a notebook from a Parcel in exactly the order writeToParcel wrote it, and any
    // mismatch shifts every later field. The !! on guid and on the three enum names throws if the
    // parcel holds null there, and valueOf throws for a name the enum lacks. For each nullable
    // number, zeroToNull()?.let reads the presence flag first and reads the value only when the
    // flag is nonzero. For example, flag 1 followed by 42 yields 42, while flag 0 yields null and
    // consumes nothing more.
    constructor(
        parcel: Parcel
    ) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(RemoteNotebook::class.java.classLoader),
        parcel.readLong(),
        SharePrivilege.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readParcelable(RemoteNotebook::class.java.classLoader),
        parcel.readParcelable(RemoteNotebook::class.java.classLoader),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readSerializable() as NotebookRestrictions,
        parcel.readInt().zeroToNull()?.let { parcel.readInt() },
        NotificationLevel.valueOf(parcel.readString()!!),
        parcel.readInt() != 0,
        parcel.readInt().zeroToNull()?.let { parcel.readInt() },
        parcel.readInt().zeroToNull()?.let { parcel.readInt() },
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt().zeroToNull()?.let { parcel.readLong() },
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt().zeroToNull()?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readInt().zeroToNull()?.let { parcel.readInt() },
        LinkedNotebookType.valueOf(parcel.readString()!!),
        parcel.readInt(),
        parcel.readInt().zeroToNull()?.let { parcel.readLong() },
        parcel.readInt().zeroToNull()?.let { parcel.readLong() },
        parcel.readInt() != 0,
    )
    // Returns 0 because no field is a file descriptor.
    override fun describeContents() = 0

    // Two notebooks are equal only when every constructor field matches, with nullable fields
    // compared by Kotlin's null-safe ==.
    override fun equals(other: Any?): Boolean = if (other is RemoteNotebook) {
        guid == other.guid && usn == other.usn && name == other.name && username == other.username &&
                shardId == other.shardId && sharedNotebookGlobalId == other.sharedNotebookGlobalId &&
                uri == other.uri &&
                uploadedSize == other.uploadedSize && syncMode == other.syncMode &&
                notebookGuid == other.notebookGuid && noteStoreUrl == other.noteStoreUrl &&
                webPrefixUrl == other.webPrefixUrl && stackName == other.stackName && isDirty == other.isDirty &&
                notebookRestrictions == other.notebookRestrictions && businessId == other.businessId &&
                subscriptionSettings == other.subscriptionSettings &&
                areSubscriptionSettingsDirty == other.areSubscriptionSettingsDirty && shareId == other.shareId &&
                userId == other.userId && needsCatchUp == other.needsCatchUp && noteCount == other.noteCount &&
                notebookOrder == other.notebookOrder && linkedUpdateCount == other.linkedUpdateCount &&
                contact == other.contact && userLastUpdatedTimestamp == other.userLastUpdatedTimestamp &&
                isPublishedToBusiness == other.isPublishedToBusiness &&
                isShareNameDirty == other.isShareNameDirty && isStackNameDirty == other.isStackNameDirty &&
                isDownloaded == other.isDownloaded && nameStringGroup == other.nameStringGroup &&
                nameNumVal == other.nameNumVal && stackStringGroup == other.stackStringGroup &&
                stackNumVal == other.stackNumVal && remoteSource == other.remoteSource &&
                notebookUsn == other.notebookUsn &&
                serviceUpdatedTimestamp == other.serviceUpdatedTimestamp &&
                serviceCreatedTimestamp == other.serviceCreatedTimestamp &&
                isWorkspaceAssociationDirty == other.isWorkspaceAssociationDirty
    } else {
        false
    }

    // Combines every field in equals order by multiplying the running hash by 31 and adding the
    // next field's hash, with Int overflow wrapping silently. Null fields add 0, and booleans add
    // 1 or 0 rather than Boolean.hashCode. Because equal notebooks have equal fields, they always
    // get equal hashes.
    override fun hashCode(): Int {
        // For example, with guid hash h and usn 5, the first steps give (h*31 + 5)*31, and then
        // the name hash is added. Only the last field is added without a further multiplication by
        // 31.
        return guid.hashCode().times(31)
            .plus(usn).times(31)
            .plus(name.hashCodeZeroForNull()).times(31)
            .plus(username.hashCodeZeroForNull()).times(31)
            .plus(shardId.hashCodeZeroForNull()).times(31)
            .plus(sharedNotebookGlobalId.hashCodeZeroForNull()).times(31)
            .plus(uri.hashCodeZeroForNull()).times(31)
            .plus(uploadedSize.hashCode()).times(31)
            .plus(syncMode.hashCode()).times(31)
            .plus(notebookGuid.hashCodeZeroForNull()).times(31)
            .plus(noteStoreUrl.hashCodeZeroForNull()).times(31)
            .plus(webPrefixUrl.hashCodeZeroForNull()).times(31)
            .plus(stackName.hashCodeZeroForNull()).times(31)
            .plus(isDirty.binaryInt).times(31)
            .plus(notebookRestrictions.hashCode()).times(31)
            .plus(businessId.hashCodeZeroForNull()).times(31)
            .plus(subscriptionSettings.hashCode()).times(31)
            .plus(areSubscriptionSettingsDirty.binaryInt).times(31)
            .plus(shareId.hashCodeZeroForNull()).times(31)
            .plus(userId.hashCodeZeroForNull()).times(31)
            .plus(needsCatchUp.binaryInt).times(31)
            .plus(noteCount).times(31)
            .plus(notebookOrder.hashCode()).times(31)
            .plus(linkedUpdateCount).times(31)
            .plus(contact.hashCodeZeroForNull()).times(31)
            .plus(userLastUpdatedTimestamp.hashCodeZeroForNull()).times(31)
            .plus(isPublishedToBusiness.binaryInt).times(31)
            .plus(isShareNameDirty.binaryInt).times(31)
            .plus(isStackNameDirty.binaryInt).times(31)
            .plus(isDownloaded.binaryInt).times(31)
            .plus(nameStringGroup.hashCodeZeroForNull()).times(31)
            .plus(nameNumVal.hashCodeZeroForNull()).times(31)
            .plus(stackStringGroup.hashCodeZeroForNull()).times(31)
            .plus(stackNumVal.hashCodeZeroForNull()).times(31)
            .plus(remoteSource.hashCode()).times(31)
            .plus(notebookUsn).times(31)
            .plus(serviceUpdatedTimestamp.hashCodeZeroForNull()).times(31)
            .plus(serviceCreatedTimestamp.hashCodeZeroForNull()).times(31)
            .plus(isWorkspaceAssociationDirty.binaryInt)
    }

    // Lists every field in declaration order as name=value, and null fields print as "null".
    override fun toString() = buildString {
        append("RemoteNotebook(")
        append("guid=$guid, ")
        append("usn=$usn, ")
        append("name=$name, ")
        append("username=$username, ")
        append("shardId=$shardId, ")
        append("sharedNotebookGlobalId=$sharedNotebookGlobalId, ")
        append("uri=$uri, ")
        append("uploadedSize=$uploadedSize, ")
        append("syncMode=$syncMode, ")
        append("notebookGuid=$notebookGuid, ")
        append("noteStoreUrl=$noteStoreUrl, ")
        append("webPrefixUrl=$webPrefixUrl, ")
        append("stackName=$stackName, ")
        append("isDirty=$isDirty, ")
        append("notebookRestrictions=$notebookRestrictions, ")
        append("businessId=$businessId, ")
        append("subscriptionSettings=$subscriptionSettings, ")
        append("areSubscriptionSettingsDirty=$areSubscriptionSettingsDirty, ")
        append("shareId=$shareId, ")
        append("userId=$userId, ")
        append("needsCatchUp=$needsCatchUp, ")
        append("noteCount=$noteCount, ")
        append("notebookOrder=$notebookOrder, ")
        append("linkedUpdateCount=$linkedUpdateCount, ")
        append("contact=$contact, ")
        append("userLastUpdatedTimestamp=$userLastUpdatedTimestamp, ")
        append("isPublishedToBusiness=$isPublishedToBusiness, ")
        append("isShareNameDirty=$isShareNameDirty, ")
        append("isStackNameDirty=$isStackNameDirty, ")
        append("isDownloaded=$isDownloaded, ")
        append("nameStringGroup=$nameStringGroup, ")
        append("nameNumVal=$nameNumVal, ")
        append("stackStringGroup=$stackStringGroup, ")
        append("stackNumVal=$stackNumVal, ")
        append("remoteSource=$remoteSource, ")
        append("notebookUsn=$notebookUsn, ")
        append("serviceUpdatedTimestamp=$serviceUpdatedTimestamp, ")
        append("serviceCreatedTimestamp=$serviceCreatedTimestamp, ")
        // The last field has no trailing separator, so the closing parenthesis follows it
        // directly.
        append("isWorkspaceAssociationDirty=$isWorkspaceAssociationDirty")
        append(")")
    }

    // Writes the fields in constructor order, and the Parcel constructor reads them back in that
    // order. Adding, removing or reordering a field means changing both methods together.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // guid is non-null, and the Parcel constructor depends on that through its !!.
        dest.writeString(guid)
        dest.writeInt(usn)
        dest.writeString(name)
        dest.writeString(username)
        dest.writeString(shardId)
        dest.writeString(sharedNotebookGlobalId)
        // Uri fields go through writeParcelable, which also accepts null. They are read back with
        // RemoteNotebook's class loader.
        dest.writeParcelable(uri, flags)
        dest.writeLong(uploadedSize)
        // Enums are stored by constant name, so renaming a constant makes parcels written with the
        // old name fail in valueOf.
        dest.writeString(syncMode.name)
        dest.writeString(notebookGuid)
        dest.writeParcelable(noteStoreUrl, flags)
        dest.writeParcelable(webPrefixUrl, flags)
        dest.writeString(stackName)
        // Booleans are written as 1 or 0 and read back as true for any nonzero int.
        dest.writeInt(isDirty.binaryInt)
        // The restrictions object is written with Java serialization and cast back to
        // NotebookRestrictions on read.
        dest.writeSerializable(notebookRestrictions)
        // nullToZero writes 1 for any non-null value, including 0 itself. So businessId = 0 writes
        // 1 then 0 and comes back as 0, while null writes only 0.
        dest.writeInt(businessId.nullToZero())
        if (businessId != null) {
            dest.writeInt(businessId)
        }
        dest.writeString(subscriptionSettings.name)
        dest.writeInt(areSubscriptionSettingsDirty.binaryInt)
        dest.writeInt(shareId.nullToZero())
        if (shareId != null) {
            dest.writeInt(shareId)
        }
        dest.writeInt(userId.nullToZero())
        if (userId != null) {
            dest.writeInt(userId)
        }
        dest.writeInt(needsCatchUp.binaryInt)
        dest.writeInt(noteCount)
        dest.writeLong(notebookOrder)
        dest.writeInt(linkedUpdateCount)
        dest.writeString(contact)
        // The presence flag is always an Int, even when the value that follows is a Long written
        // by writeLong.
        dest.writeInt(userLastUpdatedTimestamp.nullToZero())
        if (userLastUpdatedTimestamp != null) {
            dest.writeLong(userLastUpdatedTimestamp)
        }
        dest.writeInt(isPublishedToBusiness.binaryInt)
        dest.writeInt(isShareNameDirty.binaryInt)
        dest.writeInt(isStackNameDirty.binaryInt)
        dest.writeInt(isDownloaded.binaryInt)
        dest.writeString(nameStringGroup)
        dest.writeInt(nameNumVal.nullToZero())
        if (nameNumVal != null) {
            dest.writeInt(nameNumVal)
        }
        dest.writeString(stackStringGroup)
        dest.writeInt(stackNumVal.nullToZero())
        if (stackNumVal != null) {
            dest.writeInt(stackNumVal)
        }
        // remoteSource is stored by constant name, like syncMode and subscriptionSettings.
        dest.writeString(remoteSource.name)
        dest.writeInt(notebookUsn)
        dest.writeInt(serviceUpdatedTimestamp.nullToZero())
        if (serviceUpdatedTimestamp != null) {
            dest.writeLong(serviceUpdatedTimestamp)
        }
        dest.writeInt(serviceCreatedTimestamp.nullToZero())
        if (serviceCreatedTimestamp != null) {
            dest.writeLong(serviceCreatedTimestamp)
        }
        // This must remain the final write, matching the last argument read in the Parcel
        // constructor.
        dest.writeInt(isWorkspaceAssociationDirty.binaryInt)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RemoteNotebook> {
            // Delegates to the secondary constructor, which consumes the parcel from its current
            // position.
            override fun createFromParcel(parcel: Parcel) = RemoteNotebook(parcel)
            // Creates an array of nulls, which the framework fills as it reads elements.
            override fun newArray(size: Int): Array<RemoteNotebook?> = arrayOfNulls(size)
        }
    }
}

/**
 * Returns 0 for null, so a null field still takes part in the hash chain without throwing.
 */
private fun Any?.hashCodeZeroForNull(): Int = this?.hashCode() ?: 0

/**
 * Maps true to 1 and false to 0, and this mapping is shared by both hashCode and the parcel
 * encoding.
 */
private val Boolean.binaryInt: Int
    get() = if (this) 1 else 0

// Presence flag written before a nullable value: 0 when absent, 1 when present.
private fun Any?.nullToZero(): Int = if (this == null) 0 else 1

// A zero presence flag means the nullable value was not written.
private fun Int.zeroToNull(): Int? = if (this == 0) null else this
