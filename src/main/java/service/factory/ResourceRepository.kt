/*
 * Answers ResourceLookup queries with SQL against the account's database. findResource searches
 * resources and then linked_resources by guid, and findFileName takes a note guid and hash from a
 * stored file's path and selects the matching filename. Each query runs as an
 * ObservableOnSubscribe on the io scheduler, with errors turned into an empty stream and only the
 * first row kept, while the calling thread blocks until it arrives. A missing account, no row, or
 * any failure comes back as null.
 */
package service.factory

import android.net.Uri
import com.evernote.client.Account
import com.evernote.client.AccountManager
import com.evernote.client.EvernoteService
import io.reactivex.internal.operators.observable.ObservableCreate
import java.io.File
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function

class ResourceRepository(
        private val appAccountManager: AccountManager
) : ResourceLookup {

    /**
     * blockingGet holds the calling thread until the first row or completion. onErrorResumeNext
     * makes a query error look the same as no row, so the result is null and findResource falls
     * through to its second query.
     */
    private fun queryResource(account: Account, sql: String, args: Array<String>): ResourceLookup.SharingResource? = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(ResourceHashQuery(account, sql, args)))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .onErrorResumeNext(io.reactivex.Observable.empty())
            .firstElement()
            .map(ResourceMapper)
            .blockingGet()

    /**
     * Both queries return the hash as lower-case hex, so a blob of bytes 0xAB 0x01 comes back as
     * "ab01", the form that .dat file names are built from.
     */
    override fun findResource(accountId: Int, resourceGuid: String): ResourceLookup.SharingResource? {
        // An unknown account id returns null before any query runs.
        val account = appAccountManager.getAccountById(accountId)
                ?: return null
        // The guid the resource took on the service, when it changed on upload
        val r = EvernoteService.getUpdatedGuid(account, resourceGuid, 0)
        // Personal resources are checked first, then the linked ones
        return queryResource(
                account,
                """
                    SELECT note_guid, lower(hex(hash))
                    FROM resources
                    WHERE guid = ?
                """.trimIndent(),
                arrayOf(r)
        ) ?: queryResource(
                account,
                """
                    SELECT note_guid, lower(hex(hash))
                    FROM linked_resources
                    WHERE guid = ?
                """.trimIndent(),
                arrayOf(r)
        )
    }

    override fun findFileName(file: File): String? {
        return try {
            val uri = Uri.fromFile(file)
            val pathSegments = uri.pathSegments
            // The first segment starting with "user-" names the account folder; for
            // .../user-5/notes/abc/abcdef/1a2b.dat that is "user-5", giving account 5.
            val accountIdString = pathSegments.find { it.startsWith("user-") }
            if (accountIdString != null) {
                // A non-numeric suffix such as "user-x" throws NumberFormatException, which the
                // outer catch turns into null.
                val accountId = accountIdString.substringAfter("user-").toInt()
                val account = appAccountManager.getAccountById(accountId)
                if (account != null) {
                    // Any segment equal to "linked" selects the linked_resources table, matching
                    // the linked/notes folder layout.
                    val isLinked = pathSegments.contains("linked")
                    // The folder just above the file is taken as the note guid, "abcdef" in the
                    // example. A path with a single segment makes this index -1, which throws and
                    // ends in null.
                    val noteGuid = pathSegments[pathSegments.size - 2]
                    val lastSegment = pathSegments.last()
                    // Strips a trailing .dat, so "1a2b.dat" becomes "1a2b". The SQL applies
                    // lower() to both sides, so upper-case hex in the name still matches.
                    val resourceHash =
                            if (lastSegment.endsWith(".dat")) lastSegment.substringBeforeLast(".dat") else lastSegment
                    val sql =
                            if (isLinked) {
                                """
                                    SELECT filename
                                    FROM linked_resources
                                    WHERE note_guid = ?
                                        AND lower(hex(hash)) = lower(?)
                                        AND filename IS NOT NULL
                                        AND filename != ""
                                """
                            } else {
                                """
                                    SELECT filename
                                    FROM resources
                                    WHERE note_guid = ?
                                        AND lower(hex(hash)) = lower(?)
                                        AND filename IS NOT NULL
                                        AND filename != ""
                                """
                            }.trimIndent()
                    // Uses the same blocking pattern as queryResource but without mapping: the
                    // first non-empty filename wins, and no row gives null.
                    return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(FilenameQuery(account, sql, arrayOf(noteGuid, resourceHash))))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .onErrorResumeNext(io.reactivex.Observable.empty())
                            .firstElement()
                            .blockingGet()
                } else {
                    null
                }
            } else {
                null
            }
        } catch (ex: Exception) {
            null
        }
    }

    private object ResourceMapper : Function<Pair<String, String>, ResourceLookup.SharingResource> {
        override fun apply(t: Pair<String, String>): ResourceLookup.SharingResource {
            val (noteGuid, resourceHash) = t
            return ResourceLookup.SharingResource(
                    noteGuid = noteGuid,
                    hash = resourceHash,
                    linked = false
            )
        }
    }

    /**
     * Emits the first column of each row, skipping nulls, then completes.
     */
    private class FilenameQuery(
            private val account: Account,
            private val sql: String,
            private val args: Array<String>
    ) : ObservableOnSubscribe<String> {

        override fun subscribe(emitter: ObservableEmitter<String>) {
            try {
                // use closes the cursor when the loop ends or throws. A null cursor from rawQuery
                // completes the stream empty.
                val database = account.databaseHelper
                database.writableDatabase
                        .rawQuery(sql, args)
                        ?.use { cursor ->
                            if (cursor.count != 0) {
                                while (cursor.moveToNext()) {
                                    // firstElement disposes the emitter after the first item, so
                                    // this check stops reading the remaining rows.
                                    if (emitter.isDisposed) {
                                        break
                                    }
                                    cursor.getString(0)?.also {
                                        emitter.onNext(it)
                                    }
                                }
                            }
                        }
            } catch (throwable: Throwable) {
                try {
                    // The error goes downstream, where onErrorResumeNext replaces it with an empty
                    // stream. tryOnError does not throw if the emitter is already disposed.
                    emitter.tryOnError(throwable)
                } catch (ignore: Throwable) {
                    throw ignore
                } finally {
                    // Completes only if the emitter is still live after the error was offered, so
                    // a terminated stream is not signalled twice.
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                }
                return
            }
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
    }

    /**
     * Emits each row as a (note_guid, hex hash) pair, with the same loop, disposal check and error
     * handling as FilenameQuery.
     */
    private class ResourceHashQuery(
            private val account: Account,
            private val sql: String,
            private val args: Array<String>
    ) : ObservableOnSubscribe<Pair<String, String>> {

        override fun subscribe(emitter: ObservableEmitter<Pair<String, String>>) {
            try {
                val database = account.databaseHelper
                database.writableDatabase
                        .rawQuery(sql, args)
                        ?.use { cursor ->
                            if (cursor.count != 0) {
                                while (cursor.moveToNext()) {
                                    if (emitter.isDisposed) {
                                        break
                                    }
                                    emitter.onNext(
                                            Pair(
                                                    cursor.getString(0),
                                                    cursor.getString(1)
                                            )
                                    )
                                }
                            }
                        }
            } catch (throwable: Throwable) {
                try {
                    emitter.tryOnError(throwable)
                } catch (ignore: Throwable) {
                    throw ignore
                } finally {
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                }
                return
            }
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
    }

}
