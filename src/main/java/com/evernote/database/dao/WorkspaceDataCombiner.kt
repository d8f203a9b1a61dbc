package com.evernote.database.dao

import io.reactivex.functions.BiFunction

/** Combines the member count with a workspace data object */
object WorkspaceDataCombiner : BiFunction<WorkspaceDataObject, Int, WorkspaceDataObject> {
    /**
     * Returns a copy, so the input object stays unchanged.
     */
    override fun apply(workspaceDataObject: WorkspaceDataObject, memberCount: Int): WorkspaceDataObject {
        return workspaceDataObject.copy(memberCount = memberCount)
    }
}
