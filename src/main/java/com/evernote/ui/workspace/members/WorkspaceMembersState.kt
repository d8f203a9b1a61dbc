package com.evernote.ui.workspace.members

import com.evernote.ui.avatar.RecipientEntry

/** The members presenter's state: loading, the space's viewers, or the error of the last load. */
data class WorkspaceMembersState(
    val isLoading: Boolean,
    val viewers: List<RecipientEntry> = emptyList(),
    val exception: Throwable? = null
)
