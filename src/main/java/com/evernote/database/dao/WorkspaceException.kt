/*
 * Exception carrying a WorkspaceError code, with no message or cause.
 */
package com.evernote.database.dao

class WorkspaceException(error: WorkspaceError) : Exception() {
    val error: WorkspaceError = error
}
