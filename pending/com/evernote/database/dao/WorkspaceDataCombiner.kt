package com.evernote.database.dao

import functions.Combiner

/** Combines the member count with a workspace data object */
internal object WorkspaceDataCombiner : Combiner<WorkspaceDataObject, Int, WorkspaceDataObject> {
    /**
     * Returns a copy, so the input object stays unchanged.
     */
    override fun combine(workspaceDataObject: WorkspaceDataObject, memberCount: Int): WorkspaceDataObject {
        return workspaceDataObject.copy(memberCount = memberCount)
    }
}
