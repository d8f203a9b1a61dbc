/*
 * Base content provider that reports successful creation and rejects insert, query, update,
 * getType and delete with UnsupportedOperationException, so subclasses override only what they
 * serve.
 */
package com.evernote.android.arch.common

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

abstract class BaseContentProvider : ContentProvider() {
    override fun onCreate(): Boolean = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun query(
            uri: Uri,
            projection: Array<out String>?,
            selection: String?,
            selectionArgs: Array<out String>?,
            sortOrder: String?
    ): Cursor? =
            throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
            throw UnsupportedOperationException()

    override fun getType(uri: Uri): String? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
            throw UnsupportedOperationException()
    /**
     * Throws SecurityException naming the uri. The Nothing return type lets callers use it as an
     * expression, for example after an elvis operator.
     */
    protected fun denyAccess(uri: Uri?): Nothing = throw SecurityException("Not allowed to access $uri")
}
