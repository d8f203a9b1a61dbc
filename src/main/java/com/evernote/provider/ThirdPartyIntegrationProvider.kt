/*
 * Exposes the active account's notes, note attribute data, resources and login status to other
 * apps through content URIs, and serves resource files read-only. attachInfo registers the one
 * file URI pattern, and every entry point runs EvernoteProvider.checkAccess first. Each request
 * then looks up the active account and injects that account's component, which sets fileHelper and
 * database. Those two fields must not be read before that injection.
 */
package com.evernote.provider

import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.ParcelFileDescriptor
import account3.Account
import account3.AccountRegistry
import com.evernote.client.AccountComponent
import component.ComponentLocator
import com.evernote.ApplicationComponent
import com.evernote.android.arch.common.BaseContentProvider
import dagger.Lazy
import java.io.File

class ThirdPartyIntegrationProvider : BaseContentProvider() {

    /**
     * Set only by injectComponent, and Lazy defers creating the helper until get() is called.
     */
    lateinit var fileHelper: Lazy<FileHelper>

    /**
     * Replaced on every injection, so each request uses the database of whichever account is
     * active at that moment.
     */
    lateinit var database: SQLiteDatabase

    /**
     * Starts empty, and attachInfo adds its only pattern under code 1.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * Resolved again on each access, and getContext()!! throws if the provider has no context yet.
     */
    private val accountComponent: AccountRegistry
        get() {
            val context = getContext()!!
            return ComponentLocator.find(context, ApplicationComponent::class.java).accountRegistry()
        }

    /**
     * The cast fails if the registry holds no component for this account.
     */
    private fun injectComponent(account: Account) {
        val component = accountComponent.getComponents()[account] as AccountComponent
        component.inject(this)
    }

    // A requested name that is not a plain column name is quoted as one, so it cannot carry SQL.
    private fun qualified(table: String, column: String): String =
            if (column.matches(Regex("\\w+"))) "$table.$column" else "$table.\"${column.replace("\"", "\"\"")}\""

    /**
     * Replaces the authority text anywhere in the full URI string, then parses the result again.
     * FileHelper and queryLoginInfo receive this rewritten form.
     */
    private fun rewriteUri(uri: Uri): Uri {
        return Uri.parse(
                uri.toString()
                        .replace(
                                "com.evernote.evernoteprovider",
                                "com.obnevio.oldEverTask.yinxiangprovider"
                        )
        )
    }

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        // Code 1 matches, for example, notes/abc/resources/def, where each "*" stands for one path
        // segment.
        uriMatcher.addURI(info.authority, "notes/*/resources/*", 1)
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
        // Offset 0 with length -1 exposes the whole file returned by openFile.
        return AssetFileDescriptor(openFile(uri, mode), 0, -1)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Any mode other than exactly "r", such as "rw", is denied before the access check.
        if (mode != "r") {
            denyAccess(uri)
        }
        EvernoteProvider.checkAccess(getContext(), uri, mode)
        return when {
            uriMatcher.match(uri) == 1 -> {
                val account = accountComponent.getActiveAccount() ?: denyAccess(uri)
                // Must run before fileHelper.get(), because injection is what sets fileHelper.
                injectComponent(account)
                // A null path means the resource cannot be served, and the file is opened
                // read-only either way.
                val filePath = fileHelper.get().getResourceFilePath(rewriteUri(uri), mode)
                        ?: denyAccess(uri)
                ParcelFileDescriptor.open(File(filePath), ParcelFileDescriptor.MODE_READ_ONLY)
            }
            else -> {
                denyAccess(uri)
            }
        }
    }

    override fun query(
            uri: Uri,
            projection: Array<out String>?,
            selection: String?,
            selectionArgs: Array<out String>?,
            sortOrder: String?
    ): Cursor? {
        // Queries are reads, so access is checked with mode "r".
        EvernoteProvider.checkAccess(getContext(), uri, "r")
        // The when branches compare whole Uri values for equality, so extra query parameters or a
        // trailing slash fall through to null.
        return uri.let { u ->
            when (u) {
                Uri.parse("content://com.evernote.evernoteprovider/allaccountnotes") // 笔记
                ,
                Uri.parse("content://com.evernote.evernoteprovider/allaccountnotes/contentclass/lg.qmemo")
                -> {
                    // Without an active account the query returns null instead of throwing, unlike
                    // openFile.
                    val account = accountComponent.getActiveAccount()
                    if (account != null) {
                        injectComponent(account)
                        // A null projection gives an empty map, and linked_notebook_guid is
                        // answered with a null constant instead of a column.
                        val projectionMap = projection?.associate {
                            if (it == "linked_notebook_guid") {
                                it to "null as $it"
                            } else {
                                // For example, "title" becomes notes.title, and "a b" becomes
                                // notes."a b".
                                it to qualified("notes", it)
                            }
                        } ?: emptyMap()
                        // The fixed filter keeps only active, unrestricted lg.qmemo notes. The
                        // caller's selection is wrapped in parentheses, so "a OR b" becomes "AND
                        // (a OR b)" and cannot widen past the fixed conditions.
                        val newSelection = buildString {
                            append("notes.content_class='lg.qmemo' AND notes.is_active=1 AND notes.note_restrictions=0 ")
                            selection?.let { append("AND ($it)") }
                        }
                        SQLiteQueryBuilder().run {
                            // Strict mode makes the builder validate the caller's selection on its
                            // own before the query runs.
                            setStrict(true)
                            tables = "notes"
                            setProjectionMap(projectionMap)
                            query(database, projection, newSelection, selectionArgs, null, null,
                                    sortOrder)
                        }
                    } else null
                }
                // This table has no fixed filter, so the caller's selection is used as given.
                Uri.parse("content://com.evernote.evernoteprovider/noteattrdata") -> {
                    val account = accountComponent.getActiveAccount()
                    if (account != null) {
                        injectComponent(account)
                        val projectionMap = projection?.associate {
                            it to qualified("note_attribs_map_data", it)
                        } ?: emptyMap()
                        SQLiteQueryBuilder().run {
                            setStrict(true)
                            tables = "note_attribs_map_data"
                            setProjectionMap(projectionMap)
                            query(database, projection, selection, selectionArgs, null, null,
                                    sortOrder)
                        }
                    } else null
                }

                Uri.parse("content://com.evernote.evernoteprovider/resources") -> {
                    val account = accountComponent.getActiveAccount()
                    if (account != null) {
                        injectComponent(account)
                        val projectionMap = projection?.associate {
                            it to qualified("resources", it)
                        } ?: emptyMap()
                        SQLiteQueryBuilder().run {
                            setStrict(true)
                            tables = "resources"
                            setProjectionMap(projectionMap)
                            query(database, projection, selection, selectionArgs, null, null,
                                    sortOrder)
                        }
                    } else null
                }
                // Login information is delegated without any account lookup or injection.
                Uri.parse("content://com.evernote.evernoteprovider/preference/is_loggedin")
                ,
                Uri.parse("content://com.evernote.evernoteprovider/preference/username") -> {
                    EvernoteProvider.queryLoginInfo(rewriteUri(u))
                }
                else -> {
                    null
                }
            }
        }
    }
}
