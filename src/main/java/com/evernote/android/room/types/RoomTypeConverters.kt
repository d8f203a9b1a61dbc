/*
 * Room calls these @TypeConverter pairs to store entity fields of types SQLite lacks and to
 * rebuild them on read. Each pair must be the inverse of the other for values to survive a round
 * trip. In the storing direction, every converter but restrictionsToInt turns null into null.
 * Enums are written by their value field rather than their ordinal, so reordering constants leaves
 * stored rows readable.
 */
package com.evernote.android.room.types

import android.net.Uri
import androidx.room.TypeConverter
import app.account.ContactType
import app.account.RotateOperation
import app.account.SharePrivilege as NoteSharePrivilege
import app.codes.FailType
import app.codes.SendFailType
import app.codes.ThreadFailState
import app.message.AttachmentType
import app.message.ChangeType
import app.model.MembershipPrivilege
import app.model.NotebookRestrictions
import app.model.WorkspaceJoinPolicy
import app.sharing.model.LinkedNotebookType
import app.sharing.model.NotificationLevel
import app.sharing.model.ResourceKind
import app.sharing.model.SharePrivilege
import app.sharing2.RecipientType
import app.workspace.flags.WorkspaceFlag
import com.evernote.client.PrivilegeConverter
import errors.ErrorCode
import notes.model.SearchDataType
import search.SearchType
import java.io.File

/**
 * Converts the entities' column types to what the tables store: enums by their integer value
 * (ItemType by its text value), restrictions as their bit mask, Uri and File as text.
 */
class RoomTypeConverters {
    @TypeConverter
    fun uriToString(uri: Uri?): String? = uri?.toString()

    @TypeConverter
    fun stringToUri(value: String?): Uri? = value?.let { Uri.parse(it) }

    /**
     * The path is stored as given, so a relative File stays relative when read back: File("a/b")
     * is stored as a/b.
     */
    @TypeConverter
    fun fileToString(file: File?): String? = file?.path

    @TypeConverter
    fun stringToFile(value: String?): File? = value?.let { File(it) }

    /**
     * Null restrictions are stored as 0, and intToRestrictions reads a null or 0 column through
     * fromFlags(0). So a null written here comes back as a non-null object.
     */
    @TypeConverter
    fun restrictionsToInt(restrictions: NotebookRestrictions?): Int =
        if (restrictions == null) 0 else PrivilegeConverter.toFlags(restrictions)

    @TypeConverter
    fun intToRestrictions(flags: Int?): NotebookRestrictions = PrivilegeConverter.fromFlags(flags ?: 0)

    @TypeConverter
    fun itemTypeToString(type: ItemType?): String? = type?.value

    /**
     * findByValue receives null itself here, so what a null column yields depends on that method.
     */
    @TypeConverter
    fun stringToItemType(value: String?): ItemType? = ItemType.findByValue(value)

    @TypeConverter
    fun errorCodeToInt(code: ErrorCode?): Int? = code?.value

    /**
     * let skips the lookup for a null column, so findByValue only ever sees real integers; the
     * other value?.let readers work the same way.
     */
    @TypeConverter
    fun intToErrorCode(value: Int?): ErrorCode? = value?.let { ErrorCode.findByValue(it) }

    @TypeConverter
    fun linkedNotebookTypeToInt(type: LinkedNotebookType?): Int? = type?.value

    /**
     * Scans the constants and returns null both for a null column and for a number no constant
     * carries, such as 99, instead of throwing.
     */
    @TypeConverter
    fun intToLinkedNotebookType(value: Int?): LinkedNotebookType? = LinkedNotebookType.values().firstOrNull { it.value == value }

    @TypeConverter
    fun searchDataTypeToInt(type: SearchDataType?): Int? = type?.value

    /**
     * fromValue takes the nullable Int as it is, so its handling of null is up to that method.
     */
    @TypeConverter
    fun intToSearchDataType(value: Int?): SearchDataType? = SearchDataType.fromValue(value)

    @TypeConverter
    fun changeTypeToInt(type: ChangeType?): Int? = type?.value

    @TypeConverter
    fun intToChangeType(value: Int?): ChangeType? = value?.let { ChangeType.findByValue(it) }

    @TypeConverter
    fun sendFailTypeToInt(type: SendFailType?): Int? = type?.value

    @TypeConverter
    fun intToSendFailType(value: Int?): SendFailType? = SendFailType.findByValue(value)

    @TypeConverter
    fun failTypeToInt(type: FailType?): Int? = type?.value

    @TypeConverter
    fun intToFailType(value: Int?): FailType? = FailType.values().firstOrNull { it.value == value }

    @TypeConverter
    fun sharePrivilegeToInt(privilege: SharePrivilege?): Int? = privilege?.value

    @TypeConverter
    fun intToSharePrivilege(value: Int?): SharePrivilege? = SharePrivilege.fromValue(value)

    @TypeConverter
    fun notificationLevelToInt(level: NotificationLevel?): Int? = level?.value

    @TypeConverter
    fun intToNotificationLevel(value: Int?): NotificationLevel? = NotificationLevel.fromValue(value)

    /**
     * Room matches converters by parameter and return type, so this pair serves every
     * RotateOperation column whatever its method names say.
     */
    @TypeConverter
    fun queryFormatToInt(format: RotateOperation?): Int? = format?.value

    @TypeConverter
    fun intToQueryFormat(value: Int?): RotateOperation? = value?.let { RotateOperation.findByValue(it) }

    @TypeConverter
    fun workspaceFlagToInt(flag: WorkspaceFlag?): Int? = flag?.value

    @TypeConverter
    fun intToWorkspaceFlag(value: Int?): WorkspaceFlag? = WorkspaceFlag.values().firstOrNull { it.value == value }

    @TypeConverter
    fun resourceKindToInt(kind: ResourceKind?): Int? = kind?.value

    @TypeConverter
    fun intToResourceKind(value: Int?): ResourceKind? = ResourceKind.fromValue(value)

    @TypeConverter
    fun joinPolicyToInt(policy: WorkspaceJoinPolicy?): Int? = policy?.value

    @TypeConverter
    fun intToJoinPolicy(value: Int?): WorkspaceJoinPolicy? = value?.let { WorkspaceJoinPolicy.findByValue(it) }

    @TypeConverter
    fun recipientTypeToInt(type: RecipientType?): Int? = type?.value

    @TypeConverter
    fun intToRecipientType(value: Int?): RecipientType? = value?.let { RecipientType.findByValue(it) }

    @TypeConverter
    fun membershipPrivilegeToInt(privilege: MembershipPrivilege?): Int? = privilege?.value

    @TypeConverter
    fun intToMembershipPrivilege(value: Int?): MembershipPrivilege? = value?.let { MembershipPrivilege.findByValue(it) }

    /**
     * The alias NoteSharePrivilege is app.account.SharePrivilege. As a different type from the
     * sharing-model SharePrivilege above, it gets its own pair without clashing.
     */
    @TypeConverter
    fun noteSharePrivilegeToInt(privilege: NoteSharePrivilege?): Int? = privilege?.value

    @TypeConverter
    fun intToNoteSharePrivilege(value: Int?): NoteSharePrivilege? = value?.let { NoteSharePrivilege.findByValue(it) }

    @TypeConverter
    fun attachmentTypeToInt(type: AttachmentType?): Int? = type?.value

    @TypeConverter
    fun intToAttachmentType(value: Int?): AttachmentType? = value?.let { AttachmentType.findByValue(it) }

    @TypeConverter
    fun searchTypeToInt(type: SearchType?): Int? = type?.value

    /**
     * Like the other values().firstOrNull readers, this allocates the constant array on each call
     * and maps unknown numbers to null.
     */
    @TypeConverter
    fun intToSearchType(value: Int?): SearchType? = SearchType.values().firstOrNull { it.value == value }

    @TypeConverter
    fun threadFailStateToInt(state: ThreadFailState?): Int? = state?.value

    @TypeConverter
    fun intToThreadFailState(value: Int?): ThreadFailState? = ThreadFailState.values().firstOrNull { it.value == value }

    @TypeConverter
    fun contactTypeToInt(type: ContactType?): Int? = type?.value

    /**
     * Any new column type needs both directions added here, since Room will not compile an entity
     * field it cannot convert.
     */
    @TypeConverter
    fun intToContactType(value: Int?): ContactType? = value?.let { ContactType.findByValue(it) }
}
