/*
 * Collects unrelated static helpers: EXIF orientation reading and conversion, null-tolerant
 * emptiness, membership and index checks, argument checks, dense kernels over EJML block matrices,
 * a variable-length integer size, and three RxJava helpers that serialize emission to one
 * Observer. The block kernels share EJML's block layout, where the block whose first element is at
 * row r and column c starts at numCols * r + c * height and is stored row by row with the block's
 * own width as stride; updateTriangularBlock calls dotBlock for its scratch values. The drain
 * helpers must be given the same wip counter and AtomicThrowable on every call for one observer.
 * An instance of the class is itself an RxJava BiFunction that pairs a sort order with a flag.
 */
package com.evernote.util

import android.media.ExifInterface
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import com.evernote.messaging.notesoverview.MessageAttachmentGroup
import io.reactivex.functions.BiFunction
import io.reactivex.internal.util.AtomicThrowable
import presenter.Bootstrap
import io.reactivex.Observable
import io.reactivex.Observer
import lifecycle.LifecycleTransformers
import io.reactivex.plugins.RxJavaPlugins
import org.ejml.data.DSubmatrixD1
import org.ejml.dense.block.InnerMultiplication_DDRB
import org.ejml.dense.block.VectorOps_DDRB
import java.io.IOException
import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicInteger

open class CollectionUtil : BiFunction<MessageAttachmentGroup.SortOrder, Boolean, MessageAttachmentGroupOrder> {
    constructor(field: Field)

    constructor()

    /**
     * Creates a new order object on every call and keeps no state, so one instance can be shared.
     */
    override fun apply(group: MessageAttachmentGroup.SortOrder, flag: Boolean): MessageAttachmentGroupOrder {
        return MessageAttachmentGroupOrder(group, flag)
    }

    companion object {
        @JvmStatic
        fun orientationToDegrees(exifOrientation: Int): Int {
            when (exifOrientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> return 90
                ExifInterface.ORIENTATION_ROTATE_180 -> return 180
                ExifInterface.ORIENTATION_ROTATE_270 -> return 270
            }
            return 0
        }

        @JvmStatic
        fun <T> containsObject(t: T?, ts: Array<T?>?): Boolean {
            if (ts != null && t != null) {
                for (t_i in ts) {
                    if (t_i != null && t_i == t) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * These emptiness checks treat null the same as an empty collection or array.
         */
        @JvmStatic
        fun <T> isEmptyCollection(list: MutableCollection<T?>?): Boolean {
            return list == null || list.size == 0
        }

        @JvmStatic
        fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

        @JvmStatic
        fun <T> isEmptyArray(list: Array<T?>?): Boolean {
            return list == null || list.size == 0
        }

        /**
         * Handles null inputs.
         *
         * @param original source list
         * @return a copy of the list as an [ArrayList] or a new, empty [ArrayList] if the
         * source is null.
         */
        @JvmStatic
        fun <T> copyList(original: List<T>?): MutableList<T> {
            // ArrayList(original) copies element references, so the list is new but its elements
            // are shared with the source.
            return if (original == null) {
                ArrayList()
            } else ArrayList(original)
        }

        /**
         * Checks whether the value i is within the indices of the list.
         *
         * @param i    index, position in the list
         * @param list the list to be tested
         * @return whether or not the index is valid
         */
        @JvmStatic
        fun isValidIndex(i: Int, list: List<*>?): Boolean {
            var isValid = false
            // A null list has no valid index, so even 0 gives false.
            if (list == null) {
                return false
            }
            if (i >= 0 && i < list.size) {
                isValid = true
            }
            return isValid
        }

        @JvmStatic
        fun readExifOrientation(path: String?): Int {
            try {
                // path!! throws NullPointerException for a null path, and only IOException is
                // caught, so that exception reaches the caller.
                val exif = ExifInterface(path!!)
                // -1 comes back both when the tag is absent and when reading fails, so callers
                // cannot tell the two apart.
                return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)
            } catch (e: IOException) {
                return -1
            }
        }

        @JvmStatic
        fun checkArgument(objectivelyTrue: Boolean) {
            if (!objectivelyTrue) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkArgumentWithMessage(objectivelyTrue: Boolean, message: Any?) {
            // message is Any?, so a null message produces the text "null" instead of a crash.
            if (!objectivelyTrue) {
                throw IllegalArgumentException(message.toString())
            }
        }

        /**
         * Adds left × right to output block by block; in the first block row, left is
         * taken as unit lower triangular.
         */
        @JvmStatic
        fun multiplyAccumulate(blockLength: Int,
                               left: DSubmatrixD1,
                               right: DSubmatrixD1,
                               output: DSubmatrixD1) {
            // widthLeft serves both as the row stride inside left's block and as the row count of
            // right's block, so the indexing matches the layout only when left spans at most one
            // block column and right's block row has that many rows.
            val widthLeft = left.col1 - left.col0
            var block_row = left.row0
            while (block_row < left.row1) {
                val height = Math.min(blockLength, left.row1 - block_row)
                var block_col = right.col0
                while (block_col < right.col1) {
                    val width = Math.min(blockLength, right.col1 - block_col)
                    // outRow and Idx_out locate the output block matching this left block row and
                    // right block column, shifted by output's own row0 and col0.
                    val outRow = (block_row - left.row0 + output.row0) * output.original.numCols
                    val Idx_out = (block_col - right.col0 + output.col0) * height + outRow
                    var block_mid = left.col0
                    while (block_mid < left.col1) {
                        val Idx_left = block_mid * height + left.original.numCols * block_row
                        val rightRow = block_mid - left.col0 + right.row0
                        val Idx_right = block_col * widthLeft + rightRow * right.original.numCols

                        // Only the first block row of left holds the triangle; below it left is a
                        // full block and the library kernel adds left × right directly.
                        if (block_row == left.row0) {
                            val leftM = left.original.data
                            val rightM = right.original.data
                            val outM = output.original.data
                            for (i in 0 until height) {
                                for (j in 0 until width) {
                                    // The unit diagonal contributes R[i][j] itself, but only for
                                    // rows i < widthLeft where a diagonal exists; the loop then
                                    // adds the strict lower part. Example with widthLeft 4 and i =
                                    // 2: value = R[2][j] + L[2][0]·R[0][j] + L[2][1]·R[1][j].
                                    var value = if (i < widthLeft)
                                        rightM[i * width + j + Idx_right]
                                    else
                                        0.0
                                    for (count in 0 until Math.min(i, widthLeft)) {
                                        value = leftM[i * widthLeft + count + Idx_left] *
                                                rightM[count * width + j + Idx_right] + value
                                    }
                                    // += accumulates into output, so callers must zero it first to
                                    // get a plain product.
                                    outM[i * width + j + Idx_out] += value
                                }
                            }
                        } else {
                            val leftMc = left.original.data
                            val rightMc = right.original.data
                            val outMc = output.original.data
                            InnerMultiplication_DDRB.blockMultPlus(
                                    leftMc, rightMc, outMc,
                                    Idx_left, Idx_right, Idx_out, height, widthLeft, width
                            )
                        }
                        block_mid += blockLength
                    }
                    block_col += blockLength
                }
                block_row += blockLength
            }
        }

        /**
         * Fills [right] from the vectors in [left], scaled by the coefficients in [coeffs]
         * starting at [coeff_offset]; [scratch] holds intermediate dot products.
         */
        @JvmStatic
        fun updateTriangularBlock(
                blockLength: Int,
                left: DSubmatrixD1,
                right: DSubmatrixD1,
                scratch: DoubleArray,
                coeffs: DoubleArray,
                coeff_offset: Int
        ) {
            // width is right's width but also steps left's index in the first loop, so left and
            // right are expected to have the same width.
            val width = right.col1 - right.col0
            // coeffs[coeff_offset] scales column 0 and each later column reads the next entry;
            // with coeff_offset 3, column 0 uses coeffs[3], column 1 coeffs[4] and column 2
            // coeffs[5].
            var coeffId = coeff_offset + 1
            val beta = coeffs[coeff_offset]
            val right_data = right.original.data
            val left_data = left.original.data
            var block_row = right.row0
            while (block_row < right.row1) {
                val height = Math.min(blockLength, right.row1 - block_row)
                var idx_right = right.col0 * height + right.original.numCols * block_row
                var idx_left = left.col0 * height + left.original.numCols * block_row
                if (block_row == right.row0) {
                    // first block: the leading element is -beta
                    val scale = -beta
                    right_data[idx_right] = scale
                    idx_right += width
                    idx_left += width
                    // Rows after the first take left's column 0 scaled by -beta; left's stored
                    // value at the leading position is never read, as it is treated as one.
                    var pos = 1
                    while (pos < height) {
                        right_data[idx_right] = left_data[idx_left] * scale
                        pos++
                        idx_right += width
                        idx_left += width
                    }
                } else {
                    var pos = 0
                    while (pos < height) {
                        right_data[idx_right] = -beta * left_data[idx_left]
                        pos++
                        idx_right += width
                        idx_left += width
                    }
                }
                block_row += blockLength
            }
            // Each later column pos becomes -tau · (v + W · scratch), where v is left's column pos
            // with zeros above row pos and a one at row pos, W is the columns of right already
            // written, and scratch[k] is the dot of left's columns pos and k; the loop stops at
            // the smaller of right's width and height.
            var pos = 1
            while (pos < Math.min(width, right.row1 - right.row0)) {
                val leftWidth = left.col1 - left.col0
                for (index in 0 until pos) {
                    // scratch needs at least min(width, rows) − 1 entries, because pos reaches
                    // min(width, rows) − 1 and fills indices 0 to pos − 1.
                    scratch[index] = dotBlock(blockLength, left, pos, leftWidth, index, leftWidth)
                }
                val tau = coeffs[coeffId++]
                val stride = left.col1 - left.col0
                val numCols = right.original.numCols
                val negTau = -tau
                block_row = left.row0
                while (block_row < left.row1) {
                    val height = Math.min(blockLength, left.row1 - block_row)
                    var idx_right = right.col0 * height + block_row * numCols
                    var idx = idx_right + pos
                    var idx_left = left.col0 * height + left.original.numCols * block_row + pos
                    if (block_row == left.row0) {
                        for (row in 0 until height) {
                            var sum = 0.0
                            for (count in 0 until pos) {
                                sum = right_data[idx_right + count] * scratch[count] + sum
                            }
                            // Above row pos, v is zero, so only the accumulated sum remains.
                            if (row < pos) {
                                right_data[idx] = sum * negTau
                            } else if (row == pos) {
                                // implicit one on the diagonal
                                right_data[idx] = (sum + 1.0) * negTau
                            } else {
                                right_data[idx] = (left_data[idx_left] + sum) * negTau
                            }
                            idx += stride
                            idx_right += stride
                            idx_left += stride
                        }
                    } else {
                        // Blocks below the first hold no triangle, so every row uses left's stored
                        // entry.
                        val end = height * stride + idx
                        while (idx != end) {
                            var sum = 0.0
                            for (count in 0 until pos) {
                                sum = right_data[idx_right + count] * scratch[count] + sum
                            }
                            right_data[idx] = (left_data[idx_left] + sum) * negTau
                            idx += stride
                            idx_right += stride
                            idx_left += stride
                        }
                    }
                    block_row += blockLength
                }
                pos++
            }
        }

        /**
         * Solves the upper triangular system stored row by row in [upperMatrix], in place of [xVector].
         */
        @JvmStatic
        fun backSubstitute(upperMatrix: DoubleArray, xVector: DoubleArray, width: Int) {
            // Works from the last row up so every x[i] with i > col is already solved;
            // upperForward + i − xForward reduces to col*width + i, the element U[col][i], and the
            // lower triangle is never read. Example with width 2: x[1] = b[1]/U[1][1], then x[0] =
            // (b[0] − U[0][1]·x[1]) / U[0][0]. A zero diagonal gives an infinite or NaN entry, not
            // an exception.
            var col = width - 1
            while (col >= 0) {
                var coef = xVector[col]
                val pos = col * width + col
                val upperForward = pos + 1
                val xForward = col + 1
                for (i in xForward until width) {
                    coef -= upperMatrix[upperForward + i - xForward] * xVector[i]
                }
                xVector[col] = coef / upperMatrix[pos]
                col--
            }
        }

        /**
         * 将observable绑定到presenter的lifecycle
         */
        @JvmStatic
        fun <T> bindPresenter(observable: Observable<T>, presenter: Bootstrap<*>): Observable<T> {
            return observable.compose(LifecycleTransformers.bindToLifecycle<T>(presenter))
        }

        /**
         * Number of 7-bit groups needed to hold [value].
         */
        @JvmStatic
        fun varIntSize(value: Int): Int {
            // ushr shifts in zeros, so negative values count all 32 bits and need 5 groups; 0 and
            // 127 give 1, 128 and 300 give 2, -1 gives 5.
            var size = 1
            var v = value
            while (v ushr 7 != 0) {
                size++
                v = v ushr 7
            }
            return size
        }

        /**
         * Element of [right] at ([idx_right], [idx_left] + [height]) plus the dot product of the
         * elements after it; 0 when that column lies outside [right].
         */
        @JvmStatic
        fun dotAt(blockLength: Int, left: DSubmatrixD1,
                  idx_left: Int,
                  right: DSubmatrixD1,
                  idx_right: Int,
                  height: Int): Double {
            // pos is relative to right's first column, which is why the bound adds right.col0;
            // with col0 0, col1 8, height 3 and idx_left 5, pos is 8 and the result is 0.0.
            val pos = height + idx_left
            if (right.col0 + pos >= right.col1)
                return 0.0
            var value = right.get(idx_right, pos)
            value += VectorOps_DDRB.dot_row(
                    blockLength,
                    left, idx_left, right, idx_right,
                    pos + 1, left.col1 - left.col0
            )
            return value
        }

        /**
         * Dot product of columns [x] and [y] of [block], from the row of [x] downwards.
         */
        @JvmStatic
        fun dotBlock(blockLength: Int, block: DSubmatrixD1,
                     x: Int, xinc: Int,
                     y: Int, yinc: Int): Double {
            val data = block.original.data
            val b = block.col0
            // xs and ys are the first columns of the block columns holding x and y, and x %
            // blockLength and y % blockLength are the offsets inside them; with blockLength 4 and
            // col0 0, x = 6 gives xs 4 and offset 2.
            val xs = b + x - x % blockLength
            val ys = b + y - y % blockLength
            var value = 0.0
            var block_row = block.row0
            while (block_row < block.row1) {
                val size = Math.min(blockLength, block.row1 - block_row)
                val idx = block.original.numCols * block_row
                var idxX = size * xs + idx + x % blockLength
                var idxY = size * ys + idx + y % blockLength
                if (block_row == block.row0) {
                    // first block: the sum starts with the element of y on the row of x
                    val pos = 1 + x % blockLength
                    var idx_X = pos * xinc + idxX
                    var idx_Y = yinc * (x % blockLength) + idxY
                    value = data[idx_Y]
                    idx_Y += yinc
                    val end = (size - pos) * xinc + idx_X
                    while (idx_X != end) {
                        value += data[idx_X] * data[idx_Y]
                        idx_X += xinc
                        idx_Y += yinc
                    }
                } else {
                    // Lower blocks are full, so all size rows contribute products.
                    val end = size * xinc + idxX
                    while (idxX != end) {
                        value += data[idxX] * data[idxY]
                        idxX += xinc
                        idxY += yinc
                    }
                }
                block_row += blockLength
            }
            return value
        }

        /**
         * Only the call that moves wip from 0 emits a terminal event, and terminate() turns a
         * recorded error into onError instead of onComplete. If onNextDrain is inside onNext, this
         * increment makes its decrementAndGet nonzero and that thread delivers the terminal event
         * after the item.
         */
        @JvmStatic
        fun <T> drainComplete(actual: Observer<T>,
                              wip: AtomicInteger,
                              errors: AtomicThrowable) {
            if (wip.getAndIncrement() == 0) {
                val ex = errors.terminate()
                if (ex != null) {
                    actual.onError(ex)
                } else {
                    actual.onComplete()
                }
            }
        }

        /**
         * Once errors is terminated, addThrowable fails and the error goes to RxJavaPlugins.onError instead.
         * The observer therefore gets at most one terminal event.
         */
        @JvmStatic
        fun <T> errorDrain(actual: Observer<T>,
                           t: Throwable,
                           wip: AtomicInteger,
                           errors: AtomicThrowable) {
            // If another thread is inside onNextDrain, the increment leaves wip nonzero after its
            // decrement, and that thread reports the stored error.
            if (errors.addThrowable(t)) {
                if (wip.getAndIncrement() == 0) {
                    actual.onError(errors.terminate())
                }
            } else {
                RxJavaPlugins.onError(t)
            }
        }

        @JvmStatic
        fun <T : Any> onNextDrain(actual: Observer<T>,
                            t: T,
                            wip: AtomicInteger,
                            errors: AtomicThrowable) {
            // The plain get() skips the CAS once wip is nonzero; onNext calls are expected to be
            // serialized by the caller, and a value that finds wip nonzero is not emitted.
            if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
                actual.onNext(t)
                // A nonzero result means a terminal call arrived during onNext, so this thread
                // delivers it; wip then stays above zero and later calls emit nothing.
                if (wip.decrementAndGet() != 0) {
                    val ex = errors.terminate()
                    if (ex != null) {
                        actual.onError(ex)
                    } else {
                        actual.onComplete()
                    }
                }
            }
        }
    }
}
