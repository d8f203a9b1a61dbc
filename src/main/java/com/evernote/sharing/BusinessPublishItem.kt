/*
 * Immutable share-list entry for the notebook's business publish state; it reports type code 1 and
 * carries no value.
 */
package com.evernote.sharing

import app.account.NotebookPrivilegeLevel

data class BusinessPublishItem(
    val businessName: String,
    val isPublished: Boolean,
    val sharedPrivilegeLevel: NotebookPrivilegeLevel?,
    val notebookDesc: String?,
    val canPublishToBusiness: Boolean
) : NewSharingPresenter.ShareItem<Unit> {
    override fun getType() = 1
    override fun getValue() = Unit
}
