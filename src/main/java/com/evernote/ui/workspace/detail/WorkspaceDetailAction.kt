/*
 * Defines the actions the workspace detail screen can emit as a sealed hierarchy, so a when over
 * them can be exhaustive. Data classes carry parameters. The objects and the two click classes
 * carry none, and their hand-written equals and hashCode make every instance of a class compare
 * equal.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceItem
import com.evernote.database.dao.WorkspaceSort

sealed class WorkspaceDetailAction {
    data class Search(val enteredText: CharSequence, val order: WorkspaceSort, val delaySearch: Boolean) : WorkspaceDetailAction()
    data class OpenWorkspaceItem(val item: WorkspaceItem): WorkspaceDetailAction()
    object ClearSearch: WorkspaceDetailAction()
    object Start : WorkspaceDetailAction()
    object Refresh: WorkspaceDetailAction()
    object Back: WorkspaceDetailAction()
    object Dismiss : WorkspaceDetailAction()
    /**
     * The name is nullable, so handlers must cope with a missing name.
     */
    data class CreateNotebook(val name: String?, val makeOffline: Boolean) : WorkspaceDetailAction()

    // Carries no data, so all instances are equal
    class MemberClick() : WorkspaceDetailAction() {
        /**
         * A constant hash keeps hashCode consistent with equals, which accepts any MemberClick, so
         * instances collapse to one key in sets or maps.
         */
        override fun hashCode(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            return other is MemberClick
        }

        override fun toString(): String {
            return "MemberClick(viewer=null)"
        }
    }

    // Carries no data, so all instances are equal
    class NewNoteClick() : WorkspaceDetailAction() {
        override fun hashCode(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            return other is NewNoteClick
        }

        override fun toString(): String {
            return "NewNoteClick(noteType=null)"
        }
    }

    data class SkittleIsReady(val skittleIsReady: Boolean) : WorkspaceDetailAction()
    /**
     * The GUID may be null, so consumers must handle its absence.
     */
    data class WorkspaceChanged(val workspaceGuid: String?): WorkspaceDetailAction()
}
