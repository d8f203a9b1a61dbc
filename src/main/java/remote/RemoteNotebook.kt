/*
 * Maps one stored row of notebook sharing and sync data to a Kotlin object whose 38 fields are all
 * nullable except subscriptionSettings. A row becomes an object through the Cursor constructor,
 * which callers reach through CREATOR, a Converter whose convert builds one instance from the
 * cursor's current row. equals, hashCode and toString are written by hand over the same 38 fields
 * in declaration order, so a field added to the constructor must be added to all three to keep
 * them consistent.
 */
package remote

import android.database.Cursor
import query.Converter
import app.sharing.model.NotificationLevel
import database.getNullableInt

/**
 * Every parameter has a default, so RemoteNotebook() with no arguments is valid and leaves every
 * field null except subscriptionSettings, which is NotificationLevel.NONE. NONE is also the
 * fallback the Cursor constructor uses when the stored value has no matching level, so this field
 * is never null. Because equals and hashCode read the var fields too, changing guid, stack,
 * permissions or any other var after the object is stored in a hash set or used as a map key
 * changes its hash.
 */
class RemoteNotebook(

        var guid: String? = null,
        val usn: Int? = null,
        var shareName: String? = null,
        val userName: String? = null,
        val shardId: String? = null,
        val sharedNotebookGlobalId: String? = null,
        val uri: String? = null,
        val uploaded: Long? = null,
        val syncMode: Int? = null,
        var notebookGuid: String? = null,
        val noteStoreUrl: String? = null,
        val webPrefixUrl: String? = null,
        var stack: String? = null,
        val dirty: Boolean? = null,
        var permissions: Int? = null,
        val businessId: Int? = null,
        var subscriptionSettings: NotificationLevel = NotificationLevel.NONE,
        val areSubscriptionSettingsDirty: Boolean? = null,
        val shareId: Int? = null,
        val userId: Int? = null,
        var needsCatchUp: Boolean? = null,
        val noteCount: Int? = null,
        val nbOrder: Long? = null,
        var linkedUpdateCount: Int? = null,
        var contact: String? = null,
        val userLastUpdated: Int? = null,
        var publishedToBusiness: Boolean? = null,
        val shareNameDirty: Boolean? = null,
        val stackDirty: Boolean? = null,
        val downloaded: Boolean? = null,
        val nameStringGroup: String? = null,
        val nameNumVal: Int? = null,
        val stackStringGroup: String? = null,
        val stackNumVal: Int? = null,
        val remoteSource: Int? = null,
        var notebookUsn: Int? = null,
        var serviceUpdated: Long? = null,
        var serviceCreated: Long? = null

) {

    // Reads a single cursor row by column name. Android's getInt and getLong return 0 for a SQL
    // NULL, so uploaded, nbOrder, serviceUpdated and serviceCreated come back as 0, never null.
    // The flags are set with == 1, so NULL, 0 or any value other than 1 gives false, never null.
    // Only the getNullableInt fields keep NULL as null. getColumnIndex returns -1 for a column the
    // query did not select.
    constructor(cursor: Cursor) : this(
            guid = cursor.getString(cursor.getColumnIndex("guid")),
            usn = cursor.getNullableInt("usn"),
            shareName = cursor.getString(cursor.getColumnIndex("share_name")),
            userName = cursor.getString(cursor.getColumnIndex("user_name")),
            shardId = cursor.getString(cursor.getColumnIndex("shard_id")),
            sharedNotebookGlobalId = cursor.getString(cursor.getColumnIndex("share_key")),
            uri = cursor.getString(cursor.getColumnIndex("uri")),
            uploaded = cursor.getLong(cursor.getColumnIndex("uploaded")),
            syncMode = cursor.getNullableInt("sync_mode"),
            notebookGuid = cursor.getString(cursor.getColumnIndex("notebook_guid")),
            noteStoreUrl = cursor.getString(cursor.getColumnIndex("notestore_url")),
            webPrefixUrl = cursor.getString(cursor.getColumnIndex("web_prefix_url")),
            stack = cursor.getString(cursor.getColumnIndex("stack")),
            dirty = cursor.getInt(cursor.getColumnIndex("dirty")) == 1,
            permissions = cursor.getNullableInt("permissions"),
            businessId = cursor.getNullableInt("business_id"),
            subscriptionSettings = NotificationLevel.fromValue(cursor.getInt(cursor.getColumnIndex("subscription_settings"))) ?: NotificationLevel.NONE,
            areSubscriptionSettingsDirty = cursor.getInt(cursor.getColumnIndex("are_subscription_settings_dirty")) == 1,
            shareId = cursor.getNullableInt("share_id"),
            userId = cursor.getNullableInt("user_id"),
            needsCatchUp = cursor.getInt(cursor.getColumnIndex("needs_catch_up")) == 1,
            noteCount = cursor.getNullableInt("note_count"),
            nbOrder = cursor.getLong(cursor.getColumnIndex("nb_order")),
            linkedUpdateCount = cursor.getNullableInt("linked_update_count"),
            contact = cursor.getString(cursor.getColumnIndex("contact")),
            userLastUpdated = cursor.getNullableInt("user_last_updated"),
            publishedToBusiness = cursor.getInt(cursor.getColumnIndex("published_to_business")) == 1,
            shareNameDirty = cursor.getInt(cursor.getColumnIndex("share_name_dirty")) == 1,
            stackDirty = cursor.getInt(cursor.getColumnIndex("stack_dirty")) == 1,
            downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1,
            nameStringGroup = cursor.getString(cursor.getColumnIndex("name_string_group")),
            nameNumVal = cursor.getNullableInt("name_num_val"),
            stackStringGroup = cursor.getString(cursor.getColumnIndex("stack_string_group")),
            stackNumVal = cursor.getNullableInt("stack_num_val"),
            remoteSource = cursor.getNullableInt("remote_source"),
            notebookUsn = cursor.getNullableInt("notebook_usn"),
            serviceUpdated = cursor.getLong(cursor.getColumnIndex("service_updated")),
            serviceCreated = cursor.getLong(cursor.getColumnIndex("service_created")))

    // Holds the converter that callers use to turn cursor rows into RemoteNotebook instances.
    companion object {
        // JvmField makes CREATOR a plain static field, RemoteNotebook.CREATOR, for Java callers
        // instead of a getter reached through Companion.
        @JvmField
        val CREATOR: Converter<RemoteNotebook> = CursorConverter
    }

    // Compares all 38 fields with Kotlin ==, which is null-safe, so two nulls match but null never
    // matches a value. A Boolean flag left null by the default constructor differs from false. For
    // example, RemoteNotebook() has dirty == null, while a row read with dirty 0 gets false, so
    // the two objects are not equal.
    override fun equals(other: Any?): Boolean {
        // Same-reference calls skip every field comparison and fall through to the final return
        // true.
        if (this !== other) {
            // null and any object that is not a RemoteNotebook take the else branch and give
            // false.
            return when (other) {
                is RemoteNotebook -> {
                    // The && chain stops at the first field that differs. The fields are compared
                    // in constructor order, the same order hashCode uses.
                    guid == other.guid &&
                    usn == other.usn &&
                    shareName == other.shareName &&
                    userName == other.userName &&
                    shardId == other.shardId &&
                    sharedNotebookGlobalId == other.sharedNotebookGlobalId &&
                    uri == other.uri &&
                    uploaded == other.uploaded &&
                    syncMode == other.syncMode &&
                    notebookGuid == other.notebookGuid &&
                    noteStoreUrl == other.noteStoreUrl &&
                    webPrefixUrl == other.webPrefixUrl &&
                    stack == other.stack &&
                    dirty == other.dirty &&
                    permissions == other.permissions &&
                    businessId == other.businessId &&
                    subscriptionSettings == other.subscriptionSettings &&
                    areSubscriptionSettingsDirty == other.areSubscriptionSettingsDirty &&
                    shareId == other.shareId &&
                    userId == other.userId &&
                    needsCatchUp == other.needsCatchUp &&
                    noteCount == other.noteCount &&
                    nbOrder == other.nbOrder &&
                    linkedUpdateCount == other.linkedUpdateCount &&
                    contact == other.contact &&
                    userLastUpdated == other.userLastUpdated &&
                    publishedToBusiness == other.publishedToBusiness &&
                    shareNameDirty == other.shareNameDirty &&
                    stackDirty == other.stackDirty &&
                    downloaded == other.downloaded &&
                    nameStringGroup == other.nameStringGroup &&
                    nameNumVal == other.nameNumVal &&
                    stackStringGroup == other.stackStringGroup &&
                    stackNumVal == other.stackNumVal &&
                    remoteSource == other.remoteSource &&
                    notebookUsn == other.notebookUsn &&
                    serviceUpdated == other.serviceUpdated &&
                    serviceCreated == other.serviceCreated
                }
                else -> false
            }
        }
        // Reached only when other is this exact instance.
        return true
    }

    // Combines the same 38 fields in the same order as equals, so objects that equals calls equal
    // always get the same hash. Each step multiplies the running value by 31 and adds the field's
    // hash, with 0 for null. Int overflow wraps silently, which is harmless for a hash.
    override fun hashCode(): Int {
        var result = 0
        // Starting from 0, this step leaves the result equal to guid's hash alone, or 0 when guid
        // is null.
        result = 31 * result + (guid?.hashCode() ?: 0)
        // Here the result becomes 31 times guid's hash plus usn's hash. Each later line repeats
        // this pattern, so a field's position changes its weight in the result.
        result = 31 * result + (usn?.hashCode() ?: 0)
        result = 31 * result + (shareName?.hashCode() ?: 0)
        result = 31 * result + (userName?.hashCode() ?: 0)
        result = 31 * result + (shardId?.hashCode() ?: 0)
        result = 31 * result + (sharedNotebookGlobalId?.hashCode() ?: 0)
        result = 31 * result + (uri?.hashCode() ?: 0)
        // The Long hash folds the high and low 32 bits together, so large timestamps still spread
        // across Int values.
        result = 31 * result + (uploaded?.hashCode() ?: 0)
        result = 31 * result + (syncMode?.hashCode() ?: 0)
        result = 31 * result + (notebookGuid?.hashCode() ?: 0)
        result = 31 * result + (noteStoreUrl?.hashCode() ?: 0)
        result = 31 * result + (webPrefixUrl?.hashCode() ?: 0)
        result = 31 * result + (stack?.hashCode() ?: 0)
        // A Boolean hashes to 1231 for true and 1237 for false, while null adds 0, so null, false
        // and true all give different contributions, in line with equals.
        result = 31 * result + (dirty?.hashCode() ?: 0)
        result = 31 * result + (permissions?.hashCode() ?: 0)
        result = 31 * result + (businessId?.hashCode() ?: 0)
        // No null check is needed here, because subscriptionSettings is the only non-nullable
        // field.
        result = 31 * result + subscriptionSettings.hashCode()
        result = 31 * result + (areSubscriptionSettingsDirty?.hashCode() ?: 0)
        result = 31 * result + (shareId?.hashCode() ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (needsCatchUp?.hashCode() ?: 0)
        result = 31 * result + (noteCount?.hashCode() ?: 0)
        result = 31 * result + (nbOrder?.hashCode() ?: 0)
        result = 31 * result + (linkedUpdateCount?.hashCode() ?: 0)
        result = 31 * result + (contact?.hashCode() ?: 0)
        result = 31 * result + (userLastUpdated?.hashCode() ?: 0)
        result = 31 * result + (publishedToBusiness?.hashCode() ?: 0)
        result = 31 * result + (shareNameDirty?.hashCode() ?: 0)
        result = 31 * result + (stackDirty?.hashCode() ?: 0)
        result = 31 * result + (downloaded?.hashCode() ?: 0)
        result = 31 * result + (nameStringGroup?.hashCode() ?: 0)
        result = 31 * result + (nameNumVal?.hashCode() ?: 0)
        result = 31 * result + (stackStringGroup?.hashCode() ?: 0)
        result = 31 * result + (stackNumVal?.hashCode() ?: 0)
        result = 31 * result + (remoteSource?.hashCode() ?: 0)
        result = 31 * result + (notebookUsn?.hashCode() ?: 0)
        result = 31 * result + (serviceUpdated?.hashCode() ?: 0)
        // serviceCreated is the last field in constructor order, so a field appended to the
        // constructor goes after this line and after the matching comparison in equals.
        result = 31 * result + (serviceCreated?.hashCode() ?: 0)
        return result
    }

    // Prints every field as name=value in declaration order, and null prints as the word null.
    override fun toString(): String {
        return "RemoteNotebook(guid=$guid, usn=$usn, shareName=$shareName, userName=$userName, shardId=$shardId, sharedNotebookGlobalId=$sharedNotebookGlobalId, uri=$uri, uploaded=$uploaded, syncMode=$syncMode, notebookGuid=$notebookGuid, noteStoreUrl=$noteStoreUrl, webPrefixUrl=$webPrefixUrl, stack=$stack, dirty=$dirty, permissions=$permissions, businessId=$businessId, subscriptionSettings=$subscriptionSettings, areSubscriptionSettingsDirty=$areSubscriptionSettingsDirty, shareId=$shareId, userId=$userId, needsCatchUp=$needsCatchUp, noteCount=$noteCount, nbOrder=$nbOrder, linkedUpdateCount=$linkedUpdateCount, contact=$contact, userLastUpdated=$userLastUpdated, publishedToBusiness=$publishedToBusiness, shareNameDirty=$shareNameDirty, stackDirty=$stackDirty, downloaded=$downloaded, nameStringGroup=$nameStringGroup, nameNumVal=$nameNumVal, stackStringGroup=$stackStringGroup, stackNumVal=$stackNumVal, remoteSource=$remoteSource, notebookUsn=$notebookUsn, serviceUpdated=$serviceUpdated, serviceCreated=$serviceCreated)"
    }


    // Private, so other code reaches it only through CREATOR, typed as the Converter interface.
    private object CursorConverter: Converter<RemoteNotebook> {
        /**
         * Does not move the cursor. It reads whatever row the cursor is on now, so the caller must
         * position the cursor first.
         */
        override fun convert(it: Cursor): RemoteNotebook {
            // Builds a new instance on each call through the Cursor constructor, so null and
            // missing-column handling follow that constructor's rules.
            return RemoteNotebook(it)
        }
    }
}
