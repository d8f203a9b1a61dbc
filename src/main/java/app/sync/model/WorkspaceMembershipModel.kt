/*
 * Turns one workspace membership into ContentValues keyed by database column names. The guid is
 * always written, and each other field only when it is set.
 */
package app.sync.model

import android.content.ContentValues
import app.model.MembershipPrivilege
import app.sharing2.RecipientType

/**
 * As a data class, its equality and copy cover all eight constructor fields, even the private
 * ones.
 */
data class WorkspaceMembershipModel(
    private val guid: String,
    private var recipientType: RecipientType?,
    private var recipientId: Long?,
    private var sharerUserId: Int?,
    private var entityOwnerId: Int?,
    private var serviceCreated: Long?,
    private var serviceUpdated: Long?,
    private var privilege: MembershipPrivilege?,
) {

    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put("workspace_guid", guid)

            // Enum fields are stored by their value; a null field leaves its key out entirely
            // instead of putting a null.
            recipientType?.let {
                put("recipient_type", it.value)
            }

            recipientId?.let {
                put("recipient_id", it)
            }

            sharerUserId?.let {
                put("sharer_user_id", it)
            }

            entityOwnerId?.let {
                put("entity_owner_id", it)
            }

            serviceCreated?.let {
                put("service_created", it)
            }

            serviceUpdated?.let {
                put("service_updated", it)
            }

            privilege?.let {
                put("privilege", it.value)
            }
        }
    }
}
