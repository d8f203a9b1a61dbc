/*
 * Gathers static helpers for a sync layer: logging a task-finished event, picking an EJML QR
 * solver by size, converting bytes to and from hex, copying a SyncedNotebook into a
 * RemoteNotebook, turning a RemoteNotebook into ContentValues, reading a WorkspaceModel from a
 * Cursor, three block-wise matrix products over DSubmatrixD1 views, and resuming a coroutine with
 * a dispatched task's outcome. The file-level suppressions and opt-in let dispatchResume reach
 * kotlinx.coroutines internals such as takeState and getSuccessfulResult. The only shared state is
 * the set of mutable companion fields, which createMultiplyStrategy reads on every call. No helper
 * needs another to run first.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.sync3

import android.content.ContentValues
import android.database.Cursor
import app.account.SyncedNotebook
import app.draft.AccountFeatures
import app.model.WorkspaceJoinPolicy
import app.sharing.model.NotificationLevel
import app.sync.model.WorkspaceModel
import app.ui.EnumConverter
import com.evernote.client.PrivilegeConverter
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker2
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import remote.RemoteNotebook
import org.ejml.data.DMatrixRMaj
import org.ejml.data.DSubmatrixD1
import org.ejml.dense.block.MatrixOps_DDRB
import org.ejml.dense.row.linsol.qr.LinearSolverQrBlock64_DDRM
import org.ejml.dense.row.linsol.qr.LinearSolverQrHouseCol_DDRM
import org.ejml.interfaces.linsol.LinearSolverDense

class TaskTracker {

    /**
     * Sends one event through Tracker2 with the fixed strings shown and null as the last argument;
     * it reads no instance state, so any TaskTracker instance gives the same event.
     */
    fun logTaskFinished() {
        Tracker2.trackEvent("task", " ", "task_finishes", null)
    }

    companion object {

        /**
         * These defaults only seed the mutable fields below, so changing a field at run time
         * leaves the constants as they are.
         */
        private const val TIMEOUT_SECONDS = 60
        private const val POLL_INTERVAL_MS = 375
        private const val MAX_RETRIES = 15

        /**
         * Read by createMultiplyStrategy for sizes at or above strategyThreshold: the value 2
         * selects the 64-block QR solver, and any other value falls back to the Householder column
         * solver.
         */
        @JvmField
        var multiplyVariant = 2

        /**
         * JvmField exposes each of these as a plain static field to Java callers, with no getter
         * or setter in between.
         */
        @JvmField
        var retryCount = MAX_RETRIES
        @JvmField
        var pollIntervalMillis = POLL_INTERVAL_MS
        @JvmField
        var timeoutSeconds = TIMEOUT_SECONDS
        /**
         * With the default 1500, a size of 1499 takes the Householder branch, and 1500 or more
         * checks multiplyVariant.
         */
        @JvmField
        var strategyThreshold = 1500

        @JvmStatic
        fun createMultiplyStrategy(size: Int): LinearSolverDense<DMatrixRMaj> {
            // Sizes below strategyThreshold always get the Householder QR solver. The threshold and
            // multiplyVariant are mutable, so changing them affects every later call.
            if (size < strategyThreshold) {
                return LinearSolverQrHouseCol_DDRM()
            }
            // Example with the defaults: size 2000 is not below 1500, and multiplyVariant is 2, so
            // the blocked QR solver is returned; with multiplyVariant 1 the same size gets the
            // Householder solver at the last return.
            if (multiplyVariant == 2) {
                return LinearSolverQrBlock64_DDRM()
            }
            return LinearSolverQrHouseCol_DDRM()
        }

        @JvmStatic
        fun bytesToHex(bytes: ByteArray): String {
            val sb = StringBuilder()
            for (b in bytes) {
                // Integer.toHexString drops leading zeros, so a byte whose high nibble is zero
                // gets a 0 prepended: 0x0A yields "0" then "a". Masking with 255 on the next line
                // stops negative bytes from sign-extending: -1 becomes 255 and prints "ff", not
                // "ffffffff".
                if ((b.toInt() and 240) == 0) {
                    sb.append("0")
                }
                sb.append(Integer.toHexString(b.toInt() and 255))
            }
            // Only the letters a to f change case, so bytes {0x0A, 0xFF} come out as "0AFF". An
            // empty array gives an empty string.
            return sb.toString().uppercase(
                Locale.getDefault()
            )
        }

        @JvmStatic
        fun hexToBytes(hex: String): ByteArray {
            // Rejecting odd lengths first ensures the hex[i + 1] read below never runs past the
            // end. An empty string passes and returns an empty array.
            if (hex.length % 2 != 0) {
                throw IllegalArgumentException("purported base16 string has odd number of characters")
            }
            val bytes = ByteArray(hex.length / 2)
            var i = 0
            while (i < hex.length) {
                // Character.digit with radix 16 accepts both upper and lower case letters and
                // returns -1 for anything else, which the next check turns into an exception.
                val d1 = Character.digit(hex[i], 16)
                val d2 = Character.digit(hex[i + 1], 16)
                if (d1 == -1 || d2 == -1) {
                    throw IllegalArgumentException("purported base16 string has illegal char")
                }
                // The first digit is the high nibble: "7f" gives (7 shl 4) + 15 = 127, while "ff"
                // gives 255, which toByte wraps to -1.
                bytes[i / 2] = ((d1 shl 4) + d2).toByte()
                i += 2
            }
            return bytes
        }

        @JvmStatic
        fun applyNotebook(
            model: RemoteNotebook, notebook: SyncedNotebook
        ) {
            // Overwrites the model's fields in place from the synced notebook; the model is
            // mutated, not copied, and nothing is returned.
            model.shareName = notebook.name
            model.stack = notebook.recipientSettings.stack
            model.contact = SyncService.getNotebookContact(notebook, null)
            model.notebookUsn = notebook.updateSequenceNum
            // True only when the notebook is published and also has a business notebook; a
            // published notebook without one gives false.
            model.publishedToBusiness = (
                notebook.isPublished
                        && notebook.businessNotebook != null
            )
            model.permissions = PrivilegeConverter.toFlags(notebook.restrictions)
            model.serviceCreated = notebook.serviceCreated
            model.serviceUpdated = notebook.serviceUpdated
            val settings = notebook.recipientSettings
            // Neither reminder flag set gives NONE. An email flag that is true wins whether or not
            // in-app is on, giving EMAIL_AND_NOTIFICATION. In-app alone gives NOTIFICATION. Flags
            // that are set but both false end in the final NONE.
            model.subscriptionSettings = (
                if (!settings.isSetReminderNotifyEmail
                    && !settings.isSetReminderNotifyInApp
                ) {
                    NotificationLevel.NONE
                } else if (settings.isReminderNotifyEmail) {
                    NotificationLevel.EMAIL_AND_NOTIFICATION
                } else if (settings.isReminderNotifyInApp) {
                    NotificationLevel.NOTIFICATION
                } else {
                    NotificationLevel.NONE
                }
            )
            model.notebookGuid = notebook.guid
        }

        // Block-wise product of a and b into c; all three must be block aligned.
        @JvmStatic
        fun multiplyBlocked(
            blockSize: Int,
            a: DSubmatrixD1,
            b: DSubmatrixD1,
            c: DSubmatrixD1
        ) {
            val rowsA = a.rows
            val colsA = a.cols
            val rowsB = b.rows
            val colsB = b.cols
            val rowsC = c.rows
            val colsC = c.cols

            // The checks need C to match the product shape and every view to sit on block
            // boundaries, e.g. A 128x64, B 64x32 and C 128x32, all aligned to blockSize 64. The
            // first failing check throws, and C is left unchanged.
            if (rowsA != rowsC) {
                throw RuntimeException("Mismatch A and C rows")
            } else if (colsB != colsC) {
                throw RuntimeException("Mismatch B and C columns")
            } else if (colsA != rowsB) {
                throw RuntimeException("Mismatch A columns and B rows")
            } else if (!MatrixOps_DDRB.blockAligned(blockSize, a)) {
                throw RuntimeException("Sub-Matrix A is not block aligned")
            } else if (!MatrixOps_DDRB.blockAligned(blockSize, b)) {
                throw RuntimeException("Sub-Matrix B is not block aligned")
            } else if (!MatrixOps_DDRB.blockAligned(blockSize, c)) {
                throw RuntimeException("Sub-Matrix C is not block aligned")
            } else {
                // The loops walk row blocks of A, then column blocks of B, then inner blocks along
                // A's columns. Each offset follows the block layout in which the block at
                // block-row r and column c starts at r times numCols plus c times that block's
                // height.
                var i = a.row0
                while (i < a.row1) {
                    // Edge blocks shrink: with blockSize 64 and 40 rows left, rows is 40, and that
                    // height is also used as the row stride of the C and A block offsets.
                    val rows = Math.min(blockSize, a.row1 - i)
                    var j = b.col0
                    while (j < b.col1) {
                        val cols = Math.min(blockSize, b.col1 - j)
                        val cIndex = (j - b.col0 + c.col0) * rows + (i - a.row0 + c.row0) * c.original.numCols
                        var k = a.col0
                        while (k < a.col1) {
                            val innerDim = Math.min(blockSize, a.col1 - k)
                            // Called once per (row block, column block, inner block) triple, so
                            // each C block receives one contribution per inner block of A.
                            EnumConverter.multiplySubtractBlock(
                                a.original.data, b.original.data, c.original.data,
                                i * a.original.numCols + k * rows,
                                j * innerDim + (k - a.col0 + b.row0) * b.original.numCols,
                                cIndex, rows, innerDim, cols
                            )
                            k += blockSize
                        }
                        j += blockSize
                    }
                    i += blockSize
                }
            }
        }

        // Block-wise product of a (walked by columns) and b; the first row block sets c, later ones add to it.
        @JvmStatic
        fun multiplyBlockedSet(
            blockSize: Int,
            a: DSubmatrixD1,
            b: DSubmatrixD1,
            c: DSubmatrixD1
        ) {
            // A is traversed as its transpose: jBlock steps over A's column blocks, which become
            // C's row blocks, and iBlock steps over A's row blocks, which form the inner dimension
            // shared with B's rows.
            var jBlock = a.col0
            while (jBlock < a.col1) {
                val colBCount = Math.min(blockSize, a.col1 - jBlock)
                var kBlock = b.col0
                while (kBlock < b.col1) {
                    val rowBCount = Math.min(blockSize, b.col1 - kBlock)
                    // C's block start uses colBCount as the block height, since that many A
                    // columns map to that many C rows.
                    val cIndex = (kBlock - b.col0 + c.col0) * colBCount + (jBlock - a.col0 + c.row0) * c.original.numCols
                    var iBlock = a.row0
                    while (iBlock < a.row1) {
                        val innerCount = Math.min(blockSize, a.row1 - iBlock)
                        val aIndex = jBlock * innerCount + a.original.numCols * iBlock
                        val bIndex =
                            (iBlock - a.row0 + b.row0) * b.original.numCols + kBlock * innerCount
                        // Only the first inner block writes C directly, so C needs no clearing
                        // beforehand; every later inner block accumulates through
                        // multiplyAddColumns.
                        if (iBlock == a.row0) {
                            val dataA = a.original.data
                            val dataB = b.original.data
                            val dataC = c.original.data
                            var k = 0
                            var i = cIndex
                            // For each C row k, aRow walks down column k of the A block by
                            // stepping the block width colBCount, and bRow walks B's block rows
                            // contiguously, rowBCount values at a time.
                            while (k < colBCount) {
                                var aRow = k + aIndex
                                val aEnd = colBCount * innerCount + aRow
                                var bRow = bIndex
                                while (aRow != aEnd) {
                                    val aVal = dataA[aRow]
                                    val bEnd = bRow + rowBCount
                                    var idx = i
                                    // Within the first inner block, B's first row assigns C, and
                                    // later rows add to it. With innerCount 2, c = b0*a0 and then
                                    // c = b1*a1 + c, so stale values in C are overwritten before
                                    // any sum.
                                    if (bRow == bIndex) {
                                        while (bRow != bEnd) {
                                            dataC[idx] = dataB[bRow] * aVal
                                            bRow++
                                            idx++
                                        }
                                    } else {
                                        while (bRow != bEnd) {
                                            val cVal = dataC[idx]
                                            dataC[idx] = dataB[bRow] * aVal + cVal
                                            bRow++
                                            idx++
                                        }
                                    }
                                    // Stepping by the block width moves to the next row of A's
                                    // block in the same column. aEnd stops after innerCount rows.
                                    aRow += colBCount
                                }
                                // After each C row, i moves ahead one C block row of width
                                // rowBCount, and bRow restarts at bIndex on the next pass.
                                k++
                                i += rowBCount
                            }
                        } else {
                            EnumConverter.multiplyAddColumns(
                                a.original.data, b.original.data, c.original.data,
                                aIndex, bIndex, cIndex, innerCount, colBCount, rowBCount
                            )
                        }
                        iBlock += blockSize
                    }
                    kBlock += blockSize
                }
                jBlock += blockSize
            }
        }

        // Subtracts the block-wise product of a (walked by columns) and b from c.
        @JvmStatic
        fun multiplySubtractBlocked(
            blockSize: Int,
            a: DSubmatrixD1,
            b: DSubmatrixD1,
            c: DSubmatrixD1
        ) {
            // Uses the same traversal and offsets as multiplyBlockedSet, but no inner block
            // assigns, so C must already hold the values to subtract from.
            var jBlock = a.col0
            while (jBlock < a.col1) {
                val colBCount = Math.min(blockSize, a.col1 - jBlock)
                var kBlock = b.col0
                while (kBlock < b.col1) {
                    val rowBCount = Math.min(blockSize, b.col1 - kBlock)
                    val cIndex = (kBlock - b.col0 + c.col0) * colBCount + (jBlock - a.col0 + c.row0) * c.original.numCols
                    var iBlock = a.row0
                    while (iBlock < a.row1) {
                        val innerCount = Math.min(blockSize, a.row1 - iBlock)
                        val aIndex = jBlock * innerCount + a.original.numCols * iBlock
                        val bIndex =
                            (iBlock - a.row0 + b.row0) * b.original.numCols + kBlock * innerCount
                        val dataA = a.original.data
                        val dataB = b.original.data
                        val dataC = c.original.data
                        var k = 0
                        var i = cIndex
                        while (k < colBCount) {
                            var aRow = k + aIndex
                            val aEnd = colBCount * innerCount + aRow
                            var bRow = bIndex
                            while (aRow != aEnd) {
                                val aVal = dataA[aRow]
                                val bEnd = bRow + rowBCount
                                var idx = i
                                while (bRow != bEnd) {
                                    // Every inner block subtracts its share, so after all iBlock
                                    // passes, C holds its original value minus the full product
                                    // for that block.
                                    dataC[idx] -= dataB[bRow] * aVal
                                    bRow++
                                    idx++
                                }
                                aRow += colBCount
                            }
                            k++
                            i += rowBCount
                        }
                        iBlock += blockSize
                    }
                    kBlock += blockSize
                }
                jBlock += blockSize
            }
        }

        @JvmStatic
        fun readWorkspace(cursor: Cursor): WorkspaceModel {
            // Reads the cursor's current row, so the caller must position it first; the cursor is
            // neither moved nor closed here. Columns are looked up by name on each call.
            return WorkspaceModel(
                cursor.getString(
                    cursor.getColumnIndex("guid")
                ),
                AccountFeatures.getIntColumn(
                    cursor, "contact_id"
                ), cursor.getString(
                    cursor.getColumnIndex("name")
                ), cursor.getString(
                    cursor.getColumnIndex("backing_notebook_guid")
                ), cursor.getLong(
                    cursor.getColumnIndex("service_created")
                ), cursor.getLong(
                    cursor.getColumnIndex("service_updated")
                ), AccountFeatures.getIntColumn(
                    cursor, "user_id"
                ), cursor.getInt(
                    cursor.getColumnIndex("usn")
                ), AccountFeatures.getIntColumn(
                    cursor, "sharing_update_counter"
                ), PrivilegeConverter.fromFlags(
                    cursor.getInt(
                        cursor.getColumnIndex("workspace_restrictions")
                    )
                ), PrivilegeConverter.fromFlags(
                    cursor.getInt(
                        cursor.getColumnIndex("notebook_restrictions")
                    )
                ), isDirty = cursor.getInt(
                    cursor.getColumnIndex("is_dirty")
                ) == 1, descriptionText = cursor.getString(
                    cursor.getColumnIndex("description_text")
                ), workspaceType = WorkspaceJoinPolicy.findByValue(
                    cursor.getInt(
                        cursor.getColumnIndex("workspace_type")
                    )
                )
            )
        }

        // Resumes the continuation with the task's outcome in the given mode.
        @JvmStatic
        fun <T> dispatchResume(
            continuation: DispatchedTask<T>,
            resumeWith: Continuation<T>?,
            modeCode: Int
        ) {
            // The task's state is read once here and then split into a failure or a success.
            val state = continuation.takeState()
            // A CompletedExceptionally state becomes a failure carrying its cause. Any other state
            // goes through getSuccessfulResult before it is passed on as a success.
            val result: Result<T> = if (state is CompletedExceptionally) {
                Result.failure(state.cause)
            } else {
                val processed: T = continuation.getSuccessfulResult(state)
                Result.success(processed)
            }

            // Mode 0 resumes directly, mode 1 resumes through the cancellable path, and mode 2
            // runs the inner continuation directly in its thread context. For modes 0 to 2,
            // resumeWith must be non-null or the call throws.
            when (modeCode) {
                0 -> {
                    resumeWith!!.resumeWith(result)
                }
                1 -> {
                    resumeWith!!.resumeCancellableWith(result)
                }
                2 -> {
                    // Mode 2 requires a DispatchedContinuation; any other continuation fails this
                    // cast.
                    val dispatched = resumeWith as DispatchedContinuation<T>
                    val context = dispatched.context
                    // Thread context elements of the continuation's context are installed before
                    // resuming. The finally block restores the previous values even if the resume
                    // throws, so the calling thread is not left with another coroutine's context.
                    val contextPrev = updateThreadContext(context, dispatched.countOrElement)
                    try {
                        dispatched.continuation.resumeWith(result)
                    } finally {
                        restoreThreadContext(context, contextPrev)
                    }
                }
                else -> {
                    // Any other code, e.g. 3 or -1, throws, with a message built from this text
                    // and the code.
                    val s = "Invalid mode "
                    throw IllegalStateException(AccountFeatures.appendNumber(s, modeCode).toString())
                }
            }
        }

        @JvmStatic
        fun isSingleMode(i: Int): Boolean {
            // True only for exactly 1; 0, 2 and negative values give false.
            return i == 1
        }

        @JvmStatic
        fun toContentValues(
            notebook: RemoteNotebook
        ): ContentValues {
            // Only non-null properties become keys. An update therefore leaves the other columns
            // as they are, and an insert leaves them to the database defaults.
            val values = ContentValues()
            if (notebook.guid != null) {
                values.put("guid", notebook.guid)
            }
            if (notebook.usn != null) {
                values.put("usn", notebook.usn)
            }
            if (notebook.shareName != null) {
                values.put("share_name", notebook.shareName)
            }
            if (notebook.userName != null) {
                values.put("user_name", notebook.userName)
            }
            if (notebook.shardId != null) {
                values.put("shard_id", notebook.shardId)
            }
            if (notebook.sharedNotebookGlobalId != null) {
                // The property and column names differ here: sharedNotebookGlobalId is stored
                // under "share_key", and noteStoreUrl under "notestore_url" below.
                values.put("share_key", notebook.sharedNotebookGlobalId)
            }
            if (notebook.uri != null) {
                values.put("uri", notebook.uri)
            }
            if (notebook.uploaded != null) {
                values.put("uploaded", notebook.uploaded)
            }
            if (notebook.syncMode != null) {
                values.put("sync_mode", notebook.syncMode)
            }
            if (notebook.notebookGuid != null) {
                values.put("notebook_guid", notebook.notebookGuid)
            }
            if (notebook.noteStoreUrl != null) {
                values.put("notestore_url", notebook.noteStoreUrl)
            }
            if (notebook.webPrefixUrl != null) {
                values.put("web_prefix_url", notebook.webPrefixUrl)
            }
            if (notebook.stack != null) {
                values.put("stack", notebook.stack)
            }
            if (notebook.dirty != null) {
                values.put("dirty", notebook.dirty)
            }
            if (notebook.permissions != null) {
                values.put("permissions", notebook.permissions)
            }
            // A businessId of 0 is treated like null and left out, so a zero never reaches
            // "business_id".
            if (notebook.businessId != null && (notebook.businessId == null || notebook.businessId != 0)) {
                values.put("business_id", notebook.businessId)
            }
            // Written on every call, unlike the other keys, using the enum's value. An update
            // through these values therefore always resets the subscription settings column.
            values.put("subscription_settings", notebook.subscriptionSettings.value)
            if (notebook.areSubscriptionSettingsDirty != null) {
                values.put("are_subscription_settings_dirty", notebook.areSubscriptionSettingsDirty)
            }
            if (notebook.shareId != null) {
                values.put("share_id", notebook.shareId)
            }
            if (notebook.userId != null) {
                values.put("user_id", notebook.userId)
            }
            if (notebook.needsCatchUp != null) {
                values.put("needs_catch_up", notebook.needsCatchUp)
            }
            if (notebook.noteCount != null) {
                values.put("note_count", notebook.noteCount)
            }
            if (notebook.nbOrder != null) {
                values.put("nb_order", notebook.nbOrder)
            }
            if (notebook.linkedUpdateCount != null) {
                values.put("linked_update_count", notebook.linkedUpdateCount)
            }
            if (notebook.contact != null) {
                values.put("contact", notebook.contact)
            }
            if (notebook.userLastUpdated != null) {
                values.put("user_last_updated", notebook.userLastUpdated)
            }
            // The flag that applyNotebook derives from the published and business-notebook state
            // is stored here whenever it is set.
            if (notebook.publishedToBusiness != null) {
                values.put("published_to_business", notebook.publishedToBusiness)
            }
            if (notebook.shareNameDirty != null) {
                values.put("share_name_dirty", notebook.shareNameDirty)
            }
            if (notebook.stackDirty != null) {
                values.put("stack_dirty", notebook.stackDirty)
            }
            if (notebook.downloaded != null) {
                values.put("downloaded", notebook.downloaded)
            }
            if (notebook.nameStringGroup != null) {
                values.put("name_string_group", notebook.nameStringGroup)
            }
            if (notebook.nameNumVal != null) {
                values.put("name_num_val", notebook.nameNumVal)
            }
            if (notebook.stackStringGroup != null) {
                values.put("stack_string_group", notebook.stackStringGroup)
            }
            if (notebook.stackNumVal != null) {
                values.put("stack_num_val", notebook.stackNumVal)
            }
            if (notebook.remoteSource != null) {
                values.put("remote_source", notebook.remoteSource)
            }
            if (notebook.notebookUsn != null) {
                values.put("notebook_usn", notebook.notebookUsn)
            }
            if (notebook.serviceCreated != null) {
                values.put("service_created", notebook.serviceCreated)
            }
            if (notebook.serviceUpdated != null) {
                values.put("service_updated", notebook.serviceUpdated)
            }
            return values
        }
    }
}
