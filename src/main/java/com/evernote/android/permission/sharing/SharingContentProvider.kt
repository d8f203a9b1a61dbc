/*
 * Serves files registered in a process-wide map from URI to a file and its allowed access mode.
 * Other code adds and removes entries through `getSharedFiles`. The provider answers type, open
 * and query requests only for URIs in that map, and fails the rest with FileNotFoundException.
 * `onCreate` injects the two lazy helpers that `getType` and `query` need.
 */
package com.evernote.android.permission.sharing

import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.evernote.android.arch.common.BaseContentProvider
import component.ComponentLocator
import dagger.Lazy
import app.util2.FileTypeResolver
import service.factory.ProviderInjector
import service.factory.ResourceLookup
import service.factory.SharingUriHelper
import java.io.File
import java.util.Collections

/**
 * A content provider that serves the files registered for sharing.
 */
open class SharingContentProvider : BaseContentProvider() {

    /**
     * Filled by the injector in `onCreate`; `Lazy` delays building each helper until a request
     * first calls `get()`.
     */
    lateinit var mimeTypeFinder: Lazy<FileTypeResolver>
    lateinit var fileSharingAppAdapter: Lazy<ResourceLookup>

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)

        // The authority is stored in the companion, so the value from the latest attach is the one
        // every caller sees.
        authority = info.authority
    }

    /**
     * Unregistered URIs get the generic binary type without touching the resolver.
     */
    override fun getType(uri: Uri): String =
        sharedFiles[uri]
            ?.let { (file) ->
                mimeTypeFinder.get()
                    .resolve(file)
            }
            ?: "application/octet-stream"

    /**
     * The context is set by attach before `onCreate`, so the `!!` holds here; returning true
     * reports a successful start.
     */
    override fun onCreate(): Boolean {
        ComponentLocator.find(context!!, ProviderInjector::class.java)
            .inject(this)

        return true
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (file, accessMode) = sharedFiles[uri] ?: throw unknownUri(uri)

        // A mode outside the registered access mode fails with the same error as an unknown URI,
        // so callers cannot tell the two cases apart.
        if (mode !in accessMode.modes) {
            throw unknownUri(uri)
        }

        // `parseMode` turns a mode string such as "r" or "rw" into the open flags.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (file) = sharedFiles[uri] ?: throw unknownUri(uri)

        // Null gives the default three columns, a projection that already has DATA is kept, and
        // any other has DATA appended: [DISPLAY_NAME] becomes [DISPLAY_NAME, DATA].
        val returnProjection = if (projection == null) {
            DEFAULT_PROJECTION
        } else if (MediaStore.MediaColumns.DATA in projection) {
            projection
        } else {
            arrayOf(*projection, MediaStore.MediaColumns.DATA)
        }

        val values =
            returnProjection.map {
                // DISPLAY_NAME prefers the looked-up name and falls back to the file's own name;
                // SIZE is `file.length()`, which is 0 for a missing file; every other column, DATA
                // included, is null.
                when (it) {
                    OpenableColumns.DISPLAY_NAME ->
                        fileSharingAppAdapter.get()
                            .findFileName(file)
                            ?: file.name

                    OpenableColumns.SIZE ->
                        file.length()

                    else ->
                        null
                }
            }
                .toTypedArray()

        // Always a single row, with values in the same order as the returned columns.
        return MatrixCursor(returnProjection, 1).apply { addRow(values) }
    }

    companion object {

        lateinit var authority: String

        /**
         * Insertion order is kept, and callers iterating the map must hold its lock themselves, as
         * `Collections.synchronizedMap` requires.
         */
        private val sharedFiles: MutableMap<Uri, Pair<File, SharingUriHelper.AccessMode>> = Collections.synchronizedMap(LinkedHashMap())

        private val DEFAULT_PROJECTION = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.DATA)

        /**
         * Returns the live map, not a copy, so registrations made through it are seen by the
         * provider immediately.
         */
        fun getSharedFiles(): MutableMap<Uri, Pair<File, SharingUriHelper.AccessMode>> =
            sharedFiles

        /** The failure for a URI that is not registered, or not for the asked mode. */
        private fun unknownUri(uri: Uri) = java.io.FileNotFoundException("No shared file for $uri")
    }
}
