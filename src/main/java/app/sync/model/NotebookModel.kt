/*
 * Holds one notebook's record as twenty-two nullable fields set only through the constructor,
 * since nothing in the class reassigns them. Seven getters expose the guid, name, sync mode,
 * remote flag, permissions, remote guid and note count. The other fields are reachable only
 * through equals, hashCode and toString. equals and hashCode read the same fields, so two models
 * that compare equal always hash alike and can serve as set members or map keys.
 */
package app.sync.model

/**
 * Every parameter defaults to null, so a model may be built with any subset of fields. An unset
 * field stays null rather than taking a neutral value such as 0 or false.
 */
class NotebookModel(
    private var guid: String? = null,
    private var isRemote: Boolean? = null,
    private var remoteGuid: String? = null,
    private var name: String? = null,
    private var usn: Int? = null,
    private var dirty: Boolean? = null,
    private var stack: String? = null,
    private var offline: Boolean? = null,
    private var published: Boolean? = null,
    private var publishedUri: String? = null,
    private var publishedDescription: String? = null,
    private var noteCount: Int? = null,
    private var nbOrder: Long? = null,
    private var deleted: Boolean? = null,
    private var size: Int? = null,
    private var downloaded: Boolean? = null,
    private var syncMode: Int? = null,
    private var permissions: Int? = null,
    private var nameStringGroup: String? = null,
    private var nameNumVal: Int? = null,
    private var stackStringGroup: String? = null,
    private var stackNumVal: Int? = null,
) {

    /**
     * Each getter returns the field as is, null included, so callers must handle a missing value.
     */
    fun getGuid() = guid

    fun getName() = name

    fun getSyncMode() = syncMode

    fun getIsRemote() = isRemote

    fun getPermissions() = permissions

    fun getRemoteGuid() = remoteGuid

    fun getNoteCount() = noteCount

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is check would admit subclasses, but this class is final by Kotlin's default and
        // cannot be extended.
        if (other !is NotebookModel) return false

        // Compares every field, not just guid, so two records with the same guid but a different
        // usn or dirty flag are not equal; Kotlin's == treats two nulls as equal.
        return guid == other.guid &&
            isRemote == other.isRemote &&
            remoteGuid == other.remoteGuid &&
            name == other.name &&
            usn == other.usn &&
            dirty == other.dirty &&
            stack == other.stack &&
            offline == other.offline &&
            published == other.published &&
            publishedUri == other.publishedUri &&
            publishedDescription == other.publishedDescription &&
            noteCount == other.noteCount &&
            nbOrder == other.nbOrder &&
            deleted == other.deleted &&
            size == other.size &&
            downloaded == other.downloaded &&
            syncMode == other.syncMode &&
            permissions == other.permissions &&
            nameStringGroup == other.nameStringGroup &&
            nameNumVal == other.nameNumVal &&
            stackStringGroup == other.stackStringGroup &&
            stackNumVal == other.stackNumVal
    }

    override fun hashCode(): Int {
        // A null field contributes 0. With only stackNumVal = 5 set, every earlier step yields 0
        // and the result is 0 * 31 + 5 = 5; large values wrap around Int without error.
        var result = guid?.hashCode() ?: 0
        result = result * 31 + (isRemote?.hashCode() ?: 0)
        result = result * 31 + (remoteGuid?.hashCode() ?: 0)
        result = result * 31 + (name?.hashCode() ?: 0)
        result = result * 31 + (usn?.hashCode() ?: 0)
        result = result * 31 + (dirty?.hashCode() ?: 0)
        result = result * 31 + (stack?.hashCode() ?: 0)
        result = result * 31 + (offline?.hashCode() ?: 0)
        result = result * 31 + (published?.hashCode() ?: 0)
        result = result * 31 + (publishedUri?.hashCode() ?: 0)
        result = result * 31 + (publishedDescription?.hashCode() ?: 0)
        result = result * 31 + (noteCount?.hashCode() ?: 0)
        result = result * 31 + (nbOrder?.hashCode() ?: 0)
        result = result * 31 + (deleted?.hashCode() ?: 0)
        result = result * 31 + (size?.hashCode() ?: 0)
        result = result * 31 + (downloaded?.hashCode() ?: 0)
        result = result * 31 + (syncMode?.hashCode() ?: 0)
        result = result * 31 + (permissions?.hashCode() ?: 0)
        result = result * 31 + (nameStringGroup?.hashCode() ?: 0)
        result = result * 31 + (nameNumVal?.hashCode() ?: 0)
        result = result * 31 + (stackStringGroup?.hashCode() ?: 0)
        result = result * 31 + (stackNumVal?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field, null ones included, in declaration order, for example
     * NotebookModel(guid=null, isRemote=null, ...).
     */
    override fun toString(): String {
        return "NotebookModel(" +
            "guid=$guid, " +
            "isRemote=$isRemote, " +
            "remoteGuid=$remoteGuid, " +
            "name=$name, " +
            "usn=$usn, " +
            "dirty=$dirty, " +
            "stack=$stack, " +
            "offline=$offline, " +
            "published=$published, " +
            "publishedUri=$publishedUri, " +
            "publishedDescription=$publishedDescription, " +
            "noteCount=$noteCount, " +
            "nbOrder=$nbOrder, " +
            "deleted=$deleted, " +
            "size=$size, " +
            "downloaded=$downloaded, " +
            "syncMode=$syncMode, " +
            "permissions=$permissions, " +
            "nameStringGroup=$nameStringGroup, " +
            "nameNumVal=$nameNumVal, " +
            "stackStringGroup=$stackStringGroup, " +
            "stackNumVal=$stackNumVal" +
            ")"
    }
}
