/*
 * Error codes that a WorkspaceException carries; NO_ERROR means none.
 */
package com.evernote.database.dao

enum class WorkspaceError {
    NO_ERROR,
    BAD_DATA_FORMAT_NAME,
    BAD_DATA_FORMAT_DESC
}
