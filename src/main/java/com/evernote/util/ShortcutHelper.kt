/*
 * Pins launcher shortcuts that reopen notes, and supplies dense linear-algebra kernels for EJML
 * block matrices. addNoteShortcutByGuid opens a note cursor, addNoteShortcut turns one row into a
 * view-note intent and thumbnail, and addShortcut tags the intent with the account and asks
 * ShortcutManager to pin it. The matrix routines take sub-matrices in block row-major layout,
 * where each block is stored row by row and starts at row × numCols + col × blockHeight.
 * multiplyBlockMatrices subtracts A·B from C, blockMultiplySubtract subtracts Aᵀ·B from C,
 * blockMultiplyAssign overwrites C with Aᵀ·B, and createMatrixKernel picks a QR solver by size.
 */
package com.evernote.util

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.ThumbnailLoader
import com.obnevio.oldEverTask.R
import app.sync3.TaskTracker
import java.util.UUID
import org.ejml.data.FMatrixRMaj
import org.ejml.data.FSubmatrixD1
import org.ejml.dense.block.InnerMultiplication_FDRB
import org.ejml.dense.block.MatrixOps_FDRB
import org.ejml.dense.row.linsol.qr.LinearSolverQrBlock64_FDRM
import org.ejml.dense.row.linsol.qr.LinearSolverQrHouseCol_FDRM
import org.ejml.interfaces.linsol.LinearSolverDense

/**
 * Creates a shortcuts on homescreen
 */
object ShortcutHelper {

    @JvmStatic
    @JvmOverloads
    fun addShortcut(
        account: Account,
        title: String,
        shortcutIntent: Intent,
        iconRes: Int = R.drawable.ic_launcher_shortcut,
        bitmap: Bitmap? = null,
        showToast: Boolean = false
    ) {
        // Uses the application context, so the caller's context plays no part here.
        val context: Context = Evernote.getAppContext()

        Global.accountManager().putAccountInIntent(shortcutIntent, account)

        val shortcutManager = context.getSystemService(ShortcutManager::class.java)

        // Each call gets a fresh random id, so repeated calls for the same note each request a
        // separate shortcut rather than updating an existing one.
        val uuid = UUID.randomUUID().toString()
        val shortcutBuilder = ShortcutInfo.Builder(context, uuid)
            .setIntent(shortcutIntent)
            .setShortLabel(title)
            .setLongLabel(title)

        // A supplied bitmap takes precedence. Without one, the resource icon is used.
        if (bitmap != null) {
            shortcutBuilder.setIcon(Icon.createWithBitmap(bitmap))
        } else {
            shortcutBuilder.setIcon(Icon.createWithResource(context, iconRes))
        }

        // requestPinShortcut returns false when the launcher does not support pinning, and the
        // toast appears only if the caller asked for it. A true result only means the request was
        // made; the user may still decline it.
        val pinAccepted = shortcutManager.requestPinShortcut(shortcutBuilder.build(), null)
        if (!pinAccepted && showToast) {
            ToastUtils.showShortResource(R.string.add_to_homescreen_not_supported)
        }
    }

    @JvmStatic
    fun addNoteShortcut(
        notesHelper: NoteCursorList,
        position: Int,
        context: Context,
        account: Account,
        linked: Boolean,
        showToast: Boolean
    ) {
        val shortcutIntent = Intent()
        shortcutIntent.action = "com.obnevio.action.VIEW_NOTE"
        // Column 0 of the row supplies the note GUID and column 1 its title, which is also reused
        // below as the shortcut label.
        shortcutIntent.putExtra("GUID", notesHelper.getString(position, 0))
        shortcutIntent.putExtra("NAME", notesHelper.getString(position, 1))
        if (linked) {
            // Linked notes also carry their notebook GUID.
            shortcutIntent.putExtra("LINKED_NB", notesHelper.getNotebookGuid(position))
        }
        Global.accountManager().putAccountInIntent(shortcutIntent, account)

        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Loads a 48×48 thumbnail. If the loader returns null, addShortcut falls back to the
        // launcher icon resource.
        val loader = ThumbnailLoader.loadNoteThumbnail(
            context, notesHelper, position, linked,
            48, 48, account
        )

        val shortcutName = notesHelper.getString(position, 1)
        addShortcut(
            account = account,
            title = shortcutName,
            shortcutIntent = shortcutIntent,
            iconRes = R.drawable.ic_launcher_shortcut,
            bitmap = loader,
            showToast = showToast
        )
    }

    @JvmStatic
    fun addNoteShortcutByGuid(
        noteGuid: String,
        context: Context,
        account: Account,
        linked: Boolean,
        showToast: Boolean
    ) {
        // The cursor list is built for the given GUID and only its first row is used. use closes
        // it afterwards, even if pinning throws.
        NoteCursorList.createForNotebook(account, noteGuid, linked).use {
            addNoteShortcut(it, 0, context, account, linked, showToast)
        }
    }

    @JvmStatic
    fun createMatrixKernel(size: Int): LinearSolverDense<FMatrixRMaj> {
        // Sizes below TaskTracker.strategyThreshold always get the Householder column QR solver.
        // At or above it, the block QR solver is chosen only when multiplyVariant is 2.
        return if (size < TaskTracker.strategyThreshold) {
            LinearSolverQrHouseCol_FDRM()
        } else {
            if (TaskTracker.multiplyVariant == 2) {
                LinearSolverQrBlock64_FDRM()
            } else {
                LinearSolverQrHouseCol_FDRM()
            }
        }
    }

    @JvmStatic
    fun multiplyBlockMatrices(
        blockLength: Int,
        a: FSubmatrixD1,
        b: FSubmatrixD1,
        c: FSubmatrixD1
    ) {
        val rowsA: Int = a.rows
        val colsA: Int = a.cols
        val rowsB: Int = b.rows
        val colsB: Int = b.cols
        val rowsC: Int = c.rows
        val colsC: Int = c.cols
        // The shapes must fit C − A·B: A rows equal C rows, B columns equal C columns, and A
        // columns equal B rows. All three sub-matrices must also start on block boundaries, so
        // block offsets can be computed directly.
        if (rowsA != rowsC) {
            throw RuntimeException("Mismatch A and C rows")
        }
        if (colsB != colsC) {
            throw RuntimeException("Mismatch B and C columns")
        }
        if (colsA != rowsB) {
            throw RuntimeException("Mismatch A columns and B rows")
        }
        if (!MatrixOps_FDRB.blockAligned(blockLength, a)) {
            throw RuntimeException("Sub-Matrix A is not block aligned")
        }
        if (!MatrixOps_FDRB.blockAligned(blockLength, b)) {
            throw RuntimeException("Sub-Matrix B is not block aligned")
        }
        if (!MatrixOps_FDRB.blockAligned(blockLength, c)) {
            throw RuntimeException("Sub-Matrix C is not block aligned")
        }

        var rowA = a.row0
        while (rowA < a.row1) {
            // Edge blocks are smaller. E.g. with blockLength 4 and a 10-row range starting at 0,
            // the heights are 4, 4 and 2.
            val heightA: Int = Math.min(blockLength, a.row1 - rowA)
            var colB = b.col0

            while (colB < b.col1) {
                val widthB: Int = Math.min(blockLength, b.col1 - colB)
                // C's block starts at its first row times numCols, plus its column times the block
                // height, which for C equals A's block height. E.g. with blockLength 2, C 4×4,
                // rowA 2, colB 2 and all offsets 0: 2·4 + 2·2 = 12.
                val rowOffsetC = (rowA - a.row0 + c.row0) * c.original.numCols
                val indexC = (colB - b.col0 + c.col0) * heightA + rowOffsetC
                var colA = a.col0

                while (colA < a.col1) {
                    val widthA: Int = Math.min(blockLength, a.col1 - colA)
                    val matrixA = a.original
                    // A's block at (rowA, colA) starts at rowA·numCols + colA·heightA in the
                    // backing data array.
                    val indexA: Int = colA * heightA + matrixA.numCols * rowA
                    val rowB: Int = colA - a.col0 + b.row0
                    val matrixB = b.original
                    // B's block height equals A's block width, because A's columns line up with
                    // B's rows.
                    val indexB: Int = colB * widthA + rowB * matrixB.numCols
                    // Subtracts this block product from C's block. C is not cleared first, so it
                    // ends as its previous contents minus A·B.
                    InnerMultiplication_FDRB.blockMultMinus(matrixA.data, matrixB.data, c.original.data, indexA, indexB, indexC, heightA, widthA, widthB)
                    colA += blockLength
                }

                colB += blockLength
            }

            rowA += blockLength
        }
    }

    /**
     * C's block rows follow A's columns, so C is shaped like Aᵀ·B. No shape or alignment check is
     * made here, so callers must meet the same rules as multiplyBlockMatrices.
     */
    @JvmStatic
    fun blockMultiplySubtract(
        blockLength: Int,
        a: FSubmatrixD1,
        b: FSubmatrixD1,
        c: FSubmatrixD1
    ) {
        var colA = a.col0

        while (colA < a.col1) {
            val widthA: Int = Math.min(blockLength, a.col1 - colA)
            var colB = b.col0

            while (colB < b.col1) {
                val widthB: Int = Math.min(blockLength, b.col1 - colB)
                val rowOffsetC = (colA - a.col0 + c.row0) * c.original.numCols
                // C's block height here is widthA, because rows of C come from columns of A.
                val indexC = (colB - b.col0 + c.col0) * widthA + rowOffsetC
                var rowA = a.row0

                while (rowA < a.row1) {
                    val heightA: Int = Math.min(blockLength, a.row1 - rowA)
                    val matrixA = a.original
                    val indexA: Int = colA * heightA + matrixA.numCols * rowA
                    val rowB: Int = rowA - a.row0 + b.row0
                    val matrixB = b.original
                    // B's block covers the same row range as A's block, so its height is heightA.
                    val indexB: Int = colB * heightA + rowB * matrixB.numCols
                    val dataA: FloatArray = matrixA.data
                    val dataB: FloatArray = matrixB.data
                    val dataC: FloatArray = c.original.data
                    var column = 0
                    var rowStartC: Int = indexC

                    // For each column of A's block, posA walks down that column in steps of widthA
                    // while posB walks B's block row by row. Row column of C's block collects
                    // −A[i][column]·B[i][j]. E.g. with widthA 2 and heightA 3, endA is posA + 6,
                    // so three A values are visited.
                    while (column < widthA) {
                        var posA = column + indexA
                        val endA = widthA * heightA + posA
                        var posB = indexB

                        while (posA != endA) {
                            val valueA = dataA[posA]
                            val endB = posB + widthB
                            var posC = rowStartC
                            while (posB != endB) {
                                dataC[posC] -= dataB[posB] * valueA
                                posC++
                                posB++
                            }
                            posA += widthA
                        }

                        // rowStartC advances by widthB, the row length of C's block.
                        column++
                        rowStartC += widthB
                    }

                    rowA += blockLength
                }

                colB += blockLength
            }

            colA += blockLength
        }
    }

    /**
     * Computes C = Aᵀ·B and overwrites C's previous contents. The first block row of A writes
     * directly, and later block rows add through blockMultPlusTransA. The same layout rules apply
     * as in blockMultiplySubtract, and no checks are made.
     */
    @JvmStatic
    fun blockMultiplyAssign(
        blockLength: Int,
        a: FSubmatrixD1,
        b: FSubmatrixD1,
        c: FSubmatrixD1
    ) {
        var colA = a.col0

        while (colA < a.col1) {
            val widthA: Int = Math.min(blockLength, a.col1 - colA)
            var colB = b.col0

            while (colB < b.col1) {
                val widthB: Int = Math.min(blockLength, b.col1 - colB)
                val rowOffsetC = (colA - a.col0 + c.row0) * c.original.numCols
                val indexC = (colB - b.col0 + c.col0) * widthA + rowOffsetC
                var rowA = a.row0

                while (rowA < a.row1) {
                    val heightA: Int = Math.min(blockLength, a.row1 - rowA)
                    val matrixA = a.original
                    val indexA: Int = colA * heightA + matrixA.numCols * rowA
                    val firstRowA = a.row0
                    val rowB: Int = rowA - firstRowA + b.row0
                    val matrixB = b.original
                    val indexB: Int = colB * heightA + rowB * matrixB.numCols
                    // Only the block row at a.row0 may overwrite. A later one must add, or it
                    // would erase the contributions already written.
                    if (rowA == firstRowA) {
                        val dataA: FloatArray = matrixA.data
                        val dataB: FloatArray = matrixB.data
                        val dataC: FloatArray = c.original.data
                        var column = 0
                        var rowStartC: Int = indexC

                        while (column < widthA) {
                            var posA = column + indexA
                            val endA = widthA * heightA + posA
                            var posB = indexB

                            // posB still equals indexB only for the first A value of each column,
                            // and that pass writes C; the remaining values add to it.
                            while (posA != endA) {
                                val valueA = dataA[posA]
                                val endB = posB + widthB
                                var posC = rowStartC
                                // The first block row overwrites C, later ones accumulate
                                if (posB == indexB) {
                                    while (posB != endB) {
                                        dataC[posC] = dataB[posB] * valueA
                                        posC++
                                        posB++
                                    }
                                } else {
                                    while (posB != endB) {
                                        val previous = dataC[posC]
                                        dataC[posC] = dataB[posB] * valueA + previous
                                        posC++
                                        posB++
                                    }
                                }
                                posA += widthA
                            }

                            column++
                            rowStartC += widthB
                        }
                    } else {
                        // Adds this block's Aᵀ·B to what the first block row left in C.
                        InnerMultiplication_FDRB.blockMultPlusTransA(
                            matrixA.data,
                            matrixB.data,
                            c.original.data,
                            indexA,
                            indexB,
                            indexC,
                            heightA,
                            widthA,
                            widthB
                        )
                    }

                    rowA += blockLength
                }

                colB += blockLength
            }

            colA += blockLength
        }
    }
}
