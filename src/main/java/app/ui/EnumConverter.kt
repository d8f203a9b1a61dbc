/*
 * Gathers stateless static helpers in one companion object. They cover exception rethrowing, byte
 * and bounds checks, string hashing, hex and gzip encoding, note sharing flags, account and locale
 * lookups, Parcel encoding of optional values, status-code text, Glide image loading, and dense
 * and block matrix kernels on EJML arrays. No helper keeps state between calls; the account
 * helpers query Global2.accountManager() afresh on every call. The block solvers form one chain:
 * solveBlockTriangular runs its own transposed walk or delegates to solveBlockTriangularLoop, and
 * both solve each diagonal block with solveTriangularBlock before updating the next rows of B
 * through TaskTracker. The Parcel readers and writers only work in matching pairs, written and
 * read in the same order.
 */
package app.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ImageView
import app.account.NoteRestrictions
import app.log2.LogRouter
import app.sync3.TaskTracker
import com.evernote.billing.InternalSKUs
import com.evernote.client.Account
import com.evernote.util.Global2
import com.obnevio.oldEverTask.R
import enml.ResourceProvider
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Date
import java.util.Locale
import java.util.zip.GZIPOutputStream
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.reflect.KClass
import org.ejml.data.DMatrixD1
import org.ejml.data.DMatrixRBlock
import org.ejml.data.DMatrixRMaj
import org.ejml.data.DSubmatrixD1
import org.ejml.data.FMatrixRMaj
import org.ejml.data.FSubmatrixD1
import org.ejml.dense.block.InnerTriangularSolver_DDRB
import org.ejml.dense.row.CommonOps_DDRM
import org.ejml.dense.row.CommonOps_FDRM

open class EnumConverter : ResourceProvider {
    companion object {

        /**
         * Never returns normally. An Error is rethrown untouched, a RuntimeException is rethrown
         * as itself, and any other Throwable is wrapped in a new RuntimeException. The Error test
         * must come first, since an Error is not a RuntimeException and would otherwise be
         * wrapped. The RuntimeException return type lets a caller write throw propagate(e) where
         * the compiler needs a throw.
         */
        @JvmStatic
        fun propagate(e: Throwable): RuntimeException {
            if (e is Error) {
                throw e
            }
            if (e !is RuntimeException) {
                throw RuntimeException(e)
            }
            throw e
        }

        /**
         * Compares byteCount bytes pairwise, starting at each offset, and stops at the first
         * difference. A byteCount of 0 or less returns true without touching either array. Offsets
         * are not checked, so a range past either array ends in ArrayIndexOutOfBoundsException
         * from the array access.
         */
        @JvmStatic
        fun regionMatches(a: ByteArray, offsetA: Int, b: ByteArray, offsetB: Int, byteCount: Int): Boolean {
            for (i in 0 until byteCount) {
                if (a[offsetA + i] != b[offsetB + i]) {
                    return false
                }
            }

            return true
        }

        /**
         * Computes c -= a * b on row-major blocks: a is heightC x widthA, b is widthA x widthC and
         * c is heightC x widthC, each starting at its own start index. For every element a[i][k],
         * the whole row k of b, scaled by it, is subtracted from row i of c, so b is read in one
         * sequential pass per row of c.
         */
        @JvmStatic
        fun multiplySubtractBlock(a: DoubleArray, b: DoubleArray, c: DoubleArray, startA: Int, startB: Int, startC: Int, heightC: Int, widthA: Int, widthC: Int) {
            var indexC: Int = startC
            // the index into a keeps advancing from one row of c to the next
            var indexA = startA

            for (i in 0 until heightC) {
                val indexCEnd = indexC + widthC

                val indexAEnd = indexA + widthA
                // b is read from its start again for each row of c, because each row of c needs
                // all widthA rows of b; indexB then runs straight through them, since the rows of
                // b are contiguous.
                var indexB = startB
                while (indexA != indexAEnd) {
                    val valA = a[indexA]
                    // Every element of the a row writes into the same row of c, so the c index
                    // restarts at the row start here. Example with widthA 2 and widthC 3:
                    // c[i][0..2] gets a[i][0]*b[0][0..2] and then a[i][1]*b[1][0..2].
                    var indexCTmp = indexC
                    while (indexCTmp != indexCEnd) {
                        c[indexCTmp] -= valA * b[indexB++]
                        ++indexCTmp
                    }
                    ++indexA
                }
                indexC = indexCEnd
            }
        }

        /**
         * Same walk as multiplySubtractBlock but accumulates c += a * b; the index rules and block
         * shapes are identical, and only the sign of the update differs.
         */
        @JvmStatic
        fun multiplyAddBlock(a: DoubleArray, b: DoubleArray, c: DoubleArray, startA: Int, startB: Int, startC: Int, heightC: Int, widthA: Int, widthC: Int) {
            var indexC: Int = startC
            // the index into a keeps advancing from one row of c to the next
            var indexA = startA

            for (i in 0 until heightC) {
                val indexCEnd = indexC + widthC
                val indexAEnd = indexA + widthA
                var indexB = startB
                while (indexA != indexAEnd) {
                    val valA = a[indexA]
                    var indexCTmp = indexC
                    while (indexCTmp != indexCEnd) {
                        c[indexCTmp] += valA * b[indexB++]
                        ++indexCTmp
                    }
                    ++indexA
                }
                indexC = indexCEnd
            }
        }

        /**
         * Computes c += transpose(a) * b: a is heightA x widthA row-major, b is heightA x widthC
         * and c is widthA x widthC. The outer loop takes column k of a, walks down it with stride
         * widthA, and adds a[r][k] times row r of b into row k of c.
         */
        @JvmStatic
        fun multiplyAddColumns(a: DoubleArray, b: DoubleArray, c: DoubleArray, startA: Int, startB: Int, startC: Int, heightA: Int, widthA: Int, widthC: Int) {
            var indexC: Int = startC
            for (indexBStart in 0 until widthA) {
                var indexA = indexBStart + startA
                // End index of column k: heightA steps of widthA from its top. Example with
                // heightA 3, widthA 2, startA 0 and k 1: indexA visits 1, 3 and 5, then stops at
                // 7.
                val indexAEnd = indexA + heightA * widthA
                // b restarts for each column of a, since every row k of c uses all heightA rows of
                // b.
                var indexB: Int = startB
                while (indexA != indexAEnd) {
                    val valA = a[indexA]
                    val indexBEnd = indexB + widthC
                    // indexCTmp restarts at row k of c for each element of a, while indexB keeps
                    // advancing into the next row of b.
                    var indexCTmp = indexC
                    while (indexB != indexBEnd) {
                        c[indexCTmp] += valA * b[indexB++]
                        ++indexCTmp
                    }
                    indexA += widthA
                }
                // Moves to the next row of c once column k of a is consumed.
                indexC += widthC
            }
        }


        /**
         * Converts density-independent pixels using the display density of context's resources,
         * adding 0.5 before toInt so that non-negative results round to the nearest pixel.
         * Example: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, truncated to 26.
         */
        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Int {
            val metrics: DisplayMetrics = context.resources.displayMetrics
            val density: Float = metrics.density
            val fPixel = dp * density + 0.5f
            return fPixel.toInt()
        }

        /**
         * Throws an IllegalArgumentException without a message when expression is false, and does
         * nothing otherwise.
         */
        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Throws unless the range offset until offset + byteCount lies within 0..size.
         */
        @JvmStatic
        fun checkBounds(size: Long, offset: Long, byteCount: Long) {
            // OR-ing offset and byteCount yields a negative number exactly when either one is
            // negative, so one comparison checks both signs. Writing size - offset < byteCount
            // instead of offset + byteCount > size keeps the sum from overflowing. Example: size
            // 10, offset 4 and byteCount 7 give 6 < 7, so it throws.
            if ((offset or byteCount) < 0 || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        /**
         * Saturates instead of truncating: 3_000_000_000 gives Int.MAX_VALUE, while a plain toInt
         * would keep only the low 32 bits and give a negative number.
         */
        @JvmStatic
        fun clampToInt(a: Long): Int {
            if (a > Int.MAX_VALUE) {
                return Int.MAX_VALUE
            } else if (a < Int.MIN_VALUE) {
                return Int.MIN_VALUE
            }

            return a.toInt()
        }

        /**
         * Returns the smallest power of two not below input, for inputs from 1 to 2^30.
         */
        @JvmStatic
        fun nextPowerOfTwo(input: Int): Int {
            // Counting the leading zeros of input - 1 finds the bit length of the value just below
            // input. For 5, the value 4 has 29 leading zeros, 32 - 29 = 3, and the result is 8;
            // for 8, the value 7 also has 29, so the result is 8. Input 1 gives 1 shl 0 = 1. Input
            // 0 gives 1 shl 32, and the JVM masks that shift to 0, so it also gives 1. Inputs
            // above 2^30 give 1 shl 31, which is negative as an Int.
            return 1 shl (32 - Integer.numberOfLeadingZeros(input - 1))
        }

        /**
         * Produces URL-safe Base64 of a 4-byte little-endian length header followed by the GZIP of
         * the string's UTF-8 bytes. The header holds jsonString.length, the count of UTF-16 chars,
         * which equals the uncompressed byte count only for ASCII text. Any exception, including a
         * null argument hitting !!, returns an empty string.
         */
        @JvmStatic
        fun gzipBase64(jsonString: String?): String {
            return try {
                val i: Int = jsonString!!.length
                // Example: length 300 is stored as the bytes 2C 01 00 00, low byte first.
                val lenBytes: ByteArray =
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(i).array()

                // 压缩原始字符串
                val obj = ByteArrayOutputStream(jsonString.length)
                val gzip = GZIPOutputStream(
                    obj
                )
                gzip.write(jsonString.toByteArray(charset("UTF-8")))
                // Closing the GZIP stream writes the rest of the deflate data and the GZIP trailer
                // into obj; reading obj before this would give an incomplete stream.
                gzip.close()
                obj.close()

                // 为压缩数据添加长度头
                val gzipWithLenBody =
                    ByteArray(4 + obj.toByteArray().size)
                // The header fills bytes 0..3, and the compressed bytes follow from index 4.
                System.arraycopy(lenBytes, 0, gzipWithLenBody, 0, 4)
                // Copies the compressed bytes after the header. The encoding then uses URL_SAFE
                // alone, which swaps + and / for - and _ but still pads with = and breaks long
                // output into lines, so a reader must accept newlines.
                System.arraycopy(
                    obj.toByteArray(),
                    0,
                    gzipWithLenBody,
                    4,
                    obj.toByteArray().size
                )

                // 把包括头的数据进行base64编码，并返回
                return Base64.encodeToString(
                    gzipWithLenBody,
                    Base64.URL_SAFE
                )
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * True for null, for the empty string, and for text made only of characters that
         * Character.isWhitespace accepts. Non-breaking spaces are not whitespace to that test, so
         * a string of them counts as not blank.
         */
        @JvmStatic
        fun isBlank(str: String?): Boolean {
            return str == null || str.length == 0 || str.all { Character.isWhitespace(it) }
        }

        /**
         * Encodes with the platform default charset and accepts only bytes 32..126. Bytes are
         * signed in Kotlin, so every byte from 0x80 up is negative and fails the b < 32 test. Any
         * character that encodes to such bytes, such as é under UTF-8, therefore makes the result
         * false. An empty string returns true.
         */
        @JvmStatic
        fun isPrintableAscii(s: String): Boolean {
            s.toByteArray(Charset.defaultCharset()).forEach { b ->
                if (b < 32 || b >= 127) {
                    return false
                }
            }
            return true
        }

        /**
         * Exact negation of isBlank, so null and whitespace-only strings give false.
         */
        @JvmStatic
        fun isNotBlank(str: String?): Boolean {
            return !isBlank(str)
        }

        /**
         * Two nulls count as equal, a null against a string does not, and two strings compare by
         * content.
         */
        @JvmStatic
        fun equalsNullSafe(s1: String?, s2: String?): Boolean {
            return if (s1 == null) s2 == null else s1 == s2
        }

        /**
         * Returns the SHA-1 of the UTF-8 bytes as 40 lowercase hex characters. It returns null for
         * a null, empty or whitespace-only argument, and whenever hashing throws.
         */
        @JvmStatic
        fun sha1Hex(str: String?): String? {
            return try {
                if (isBlank(str)) return null
                val md = MessageDigest.getInstance("SHA-1")
                md.update(str!!.toByteArray(charset("UTF-8")))
                val byteData: ByteArray = md.digest()

                // convert the bytes to hex format
                val sb = StringBuilder()
                for (i in byteData.indices) {
                    // %02x on a Byte formats negative values as unsigned within 8 bits, so -1
                    // becomes "ff" and every byte gives exactly two characters.
                    sb.append(String.format("%02x", byteData[i]))
                }
                sb.toString()
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Tests only the lowest bit. Example: flags 25 (binary 11001) gives true, and 24 gives
         * false.
         */
        @JvmStatic
        fun isSharingEnabled(flags: Int): Boolean {
            return (flags and 1) == 1
        }

        /**
         * Returns null when the value-1 bit is clear; otherwise each of the bits 2, 4, 8, 16 and
         * 32 sets one restriction. Example: 25 has bits 1, 8 and 16 set, so isNoEmail and
         * isNoShare are true and the other three are false. toSharingFlags reverses this mapping.
         */
        @JvmStatic
        fun toNoteRestrictions(sharingState: Int): NoteRestrictions? {
            return if (!isSharingEnabled(sharingState)) {
                null
            } else NoteRestrictions().apply {
                isNoUpdateTitle = (sharingState and 2) == 2
                isNoUpdateContent = (sharingState and 4) == 4
                isNoEmail = (sharingState and 8) == 8
                isNoShare = (sharingState and 16) == 16
                isNoSharePublicly = (sharingState and 32) == 32
            }
        }

        /**
         * A null argument gives 0, and any restrictions object sets bit 1. A round trip through
         * toNoteRestrictions therefore keeps null as null and non-null as non-null. isNoEmail with
         * isNoShare gives 1 or 8 or 16 = 25.
         */
        @JvmStatic
        fun toSharingFlags(noteRestrictions: NoteRestrictions?): Int {
            if (noteRestrictions == null) {
                return 0
            }
            var i = 1 or if (noteRestrictions.isNoUpdateTitle) 2 else 0
            if (noteRestrictions.isNoUpdateContent) {
                i = i or 4
            }
            if (noteRestrictions.isNoEmail) {
                i = i or 8
            }
            if (noteRestrictions.isNoShare) {
                i = i or 16
            }
            return if (noteRestrictions.isNoSharePublicly) i or 32 else i
        }

        /**
         * True only when the account's session has sync enabled and the account is logged in;
         * either one being false gives false.
         */
        @JvmStatic
        fun canSync(account: Account): Boolean {
            return account.session.isSyncEnabled && account.isLoggedIn
        }

        /**
         * True only when getAccountState returns 2 or 3: the active account is not limited, and
         * either another account is limited or sync is enabled. It calls getAccountState up to
         * twice, and each call queries the account manager again.
         */
        @JvmStatic
        fun isSignedInForSync(): Boolean {
            if (getAccountState() == 4) {
                return false
            }
            return getAccountState() != 1
        }

        /**
         * Compares sku against each entry of InternalSKUs.ALL_SKUS with == and returns at the
         * first match; null returns false without scanning. The match is exact, so any difference
         * in case, or a dash in place of an underscore, gives false.
         */
        @JvmStatic
        fun isKnownSku(sku: String?): Boolean {
            if (sku == null) return false

            InternalSKUs.ALL_SKUS.forEach {
                if (it == sku) {
                    return true
                }
            }

            return false
        }

        /**
         * True when the SKU with its dashes turned to underscores ("plus-1year") is an InternalSKUs name.
         */
        @JvmStatic
        fun isEnumName(sku: String?): Boolean = sku != null && isKnownSku(sku.replace("-", "_"))

        /**
         * Returns 1 when the active account is limited, 2 when another account is limited,
         * 3 when sync is enabled for the active account and 4 otherwise.
         */
        @JvmStatic
        fun getAccountState(): Int {
            return if (Global2
                    .accountManager().account.isLimited
            ) {
                1
            } else {
                // Reached only when the active account is not limited; a single limited entry
                // among primaryAccounts gives 2, whatever the sync setting.
                val hasOtherAccountExpired = Global2
                    .accountManager().primaryAccounts.any {
                        it.isLimited
                    }
                if (hasOtherAccountExpired) {
                    2
                } else {
                    val isSyncEnabled = Global2
                        .accountManager().account.session.isSyncEnabled
                    if (isSyncEnabled) {
                        3
                    } else {
                        4
                    }
                }
            }
        }

        /**
         * Returns the first locale of [config], or the default locale when the list is empty
         * or cannot be read. Bit 1 of [fallbackFlag] selects [Locale.getDefault] as the default;
         * otherwise [locale] is used, or [Locale.getDefault] when it is null.
         */
        @JvmStatic
        fun resolveLocale(config: Configuration, locale: Locale?, fallbackFlag: Int): Locale {
            val loc = if ((fallbackFlag and 1) != 0) {
                Locale.getDefault()
            } else locale ?: Locale.getDefault()
            // loc cannot be null here, as both branches fall back to Locale.getDefault().
            var result: Locale = loc!!

            try {
                // An empty locale list keeps the fallback; otherwise the first configured locale
                // wins.
                val current = if (config.locales.isEmpty) result else config.locales.get(0)
                // "in" is the old language code for Indonesian
                result = if (current.language == "in") Locale("id") else current
            } catch (throwable: Throwable) {
                // Any Throwable from reading the configuration is logged at ERROR level and leaves
                // result at the fallback, so the method still returns a locale.
                LogRouter.log(Log.ERROR, null, throwable, null)
            }
            return result
        }

        /**
         * Maps a Kotlin class to the Java class used for boxed values. A primitive such as int
         * becomes java.lang.Integer, void becomes java.lang.Void, and any non-primitive class is
         * returned unchanged. Being an extension declared in the companion, it is only callable
         * where the companion is in scope.
         */
        @JvmStatic
        fun KClass<*>.toJavaObjectType(): Class<*> {
            var javaType: Class<*> = this.java
            if (!javaType.isPrimitive) {
                return javaType
            }

            // The primitive's Java name picks the wrapper; all nine Java primitive names, void
            // included, are covered.
            when (javaType.name) {
                "double" -> javaType = Double::class.javaObjectType
                "int" -> javaType = Int::class.javaObjectType
                "byte" -> javaType = Byte::class.javaObjectType
                "char" -> javaType = Char::class.javaObjectType
                "long" -> javaType = Long::class.javaObjectType
                "void" -> javaType = Void::class.javaObjectType
                "boolean" -> javaType = Boolean::class.javaObjectType
                "float" -> javaType = Float::class.javaObjectType
                "short" -> javaType = Short::class.javaObjectType
            }
            return javaType
        }

        /**
         * Returns a rows x cols matrix whose entries below the main diagonal are zero. A null
         * argument gets a new matrix, which EJML fills with zeros. An existing matrix must have
         * exactly that shape, and it keeps its diagonal and upper entries.
         */
        @JvmStatic
        fun prepareZeroedMatrix(A: FMatrixRMaj?, rows: Int, cols: Int): FMatrixRMaj {
            var A = A
            if (A == null) {
                A = FMatrixRMaj(rows, cols)
            } else {
                if (rows != A.numRows || cols != A.numCols) {
                    throw IllegalArgumentException("Input is not ${rows} x ${cols} matrix")
                }

                // set the elements below the diagonal to zero
                for (y in 0 until A.numRows) {
                    // Row y is zeroed from its first element up to column min(y, numCols) - 1.
                    // Example for 3 x 2: row 0 is untouched, row 1 loses column 0, and row 2 loses
                    // columns 0 and 1.
                    val end: Int = y * A.numCols + min(y, A.numCols)
                    for (x in y * A.numCols until end) {
                        A.data[x] = 0.0f
                    }
                }
            }
            return A
        }

        /**
         * Returns A set to the identity, or a new rows x cols identity when A is null; for a
         * non-square shape, EJML places ones on the main diagonal only.
         */
        @JvmStatic
        fun ensureMatrixShape(A: FMatrixRMaj?, rows: Int, cols: Int): FMatrixRMaj {
            var A = A
            if (A == null) {
                A = CommonOps_FDRM.identity(rows, cols)!!
            } else {
                // The shape check runs before setIdentity, so a wrongly sized A is
                // left unchanged.
                if (rows != A.numRows || cols != A.numCols) {
                    throw IllegalArgumentException("Input is not ${rows} x ${cols} matrix")
                }
                CommonOps_FDRM.setIdentity(A)
            }
            return A
        }

        /**
         * Copies a block-format DMatrixRBlock into a row-major DMatrixRMaj, reusing B when given
         * (it must match A's shape) or allocating one. Each block of at most blockLength x
         * blockLength is stored contiguously and row-major. Blocks follow each other across a
         * block row, then down to the next block row.
         */
        @JvmStatic
        fun blockToDense(A: DMatrixRBlock, B: DMatrixRMaj?): DMatrixRMaj? {
            var B = B
            if (B != null) {
                if (B.numRows != A.numRows || B.numCols != A.numCols) {
                    throw IllegalArgumentException("Must be the same size.")
                }
            } else {
                B = DMatrixRMaj(A.numRows, A.numCols)
            }
            var blockRow = 0
            while (blockRow < A.numRows) {
                val matH = Math.min(A.blockLength, A.numRows - blockRow)
                var blockCol = 0
                while (blockCol < A.numCols) {
                    val matW = Math.min(A.blockLength, A.numCols - blockCol)
                    // A block row starts after blockRow full rows, and the blocks to its left in
                    // that row take matH elements per column. Example for 5 x 5 with blockLength
                    // 3: the block at (3, 3) starts at 3*5 + 2*3 = 21 and is 2 x 2.
                    var indexSrc = blockRow * A.numCols + matH * blockCol
                    var indexDst = blockRow * B.numCols + blockCol
                    for (i in 0 until matH) {
                        // One source row of the block is matW long, while the destination jumps a
                        // full row of B per copied row.
                        System.arraycopy(A.data, indexSrc, B.data, indexDst, matW)
                        indexSrc += matW
                        indexDst += B.numCols
                    }
                    blockCol += A.blockLength
                }
                blockRow += A.blockLength
            }
            return B
        }

        /**
         * Solves a single triangular block of [A] against the block [B] in place.
         */
        @JvmStatic
        fun solveTriangularBlock(blockLength: Int, transT: Boolean,
                            A: DSubmatrixD1, B: DSubmatrixD1, lower: Boolean, unit: Boolean) {
            // Number of rows in the T block; it must fit within one block.
            val lengthT = A.row1 - A.row0
            if (lengthT > blockLength) {
                throw IllegalArgumentException("T can be at most the size of a block")
            }

            // Stored height and width of the T block, which are smaller than blockLength for
            // blocks at the bottom or right edge.
            val matH = Math.min(blockLength, A.original.numRows - A.row0)
            val matW = Math.min(blockLength, A.original.numCols - A.col0)
            // Start of the T block in block format, by the same rule as blockToDense: the rows
            // above it, then matH entries per column to its left.
            val startT = A.row0 * A.original.numCols + A.col0 * matH
            val T = A.original.data
            val x = B.original.data

            // With unit set, every transposed or lower combination throws. The remaining case
            // returns after its own loop, without the row-count check below.
            if (unit) {
                if (transT) {
                    if (lower) {
                        throw IllegalArgumentException("Operation not yet supported")
                    }
                    throw IllegalArgumentException("Operation not yet supported")
                }
                if (lower) {
                    throw IllegalArgumentException("Operation not yet supported")
                }
                var rowB = B.row0
                while (rowB < B.row1) {
                    val nextRowB = rowB + blockLength
                    val heightB = Math.min(B.row1, nextRowB) - rowB
                    val startB = rowB * B.original.numCols + B.col0 * heightB
                    for (row in 0 until heightB) {
                        for (i in 0 until matH) {
                            var indexX = startB + row * matH
                            val indexB = indexX + i
                            var sum = x[indexB]
                            var indexT = startT + i * matH
                            val indexDiag = indexT + i
                            while (indexT != indexDiag) {
                                sum -= T[indexT] * x[indexX]
                                indexT++
                                indexX++
                            }
                            x[indexB] = sum / T[indexDiag]
                        }
                    }
                    rowB = nextRowB
                }
                return
            }

            // Only the non-unit paths reach this check; B must have as many rows as T.
            if (lengthT != B.row1 - B.row0) {
                throw IllegalArgumentException("T and B must have the same number of rows.")
            }

            // Solve for each column in B
            if (transT) {
                // Each pass takes one band of B's columns, at most blockLength wide. startB is
                // that band's block within B's block row, and element (i, w) sits at i *
                // blockWidth + w.
                if (lower) {
                    var loopB = B.col0
                    while (loopB < B.col1) {
                        val startB = lengthT * loopB + B.row0 * B.original.numCols
                        val blockWidth = Math.min(loopB + blockLength, B.col1) - loopB
                        for (w in 0 until blockWidth) {
                            // Forward substitution from row 0, reading T at j * lengthT + i, which
                            // is column i of T above its diagonal.
                            for (i in 0 until lengthT) {
                                val indexB = i * blockWidth + startB + w
                                var sum = x[indexB]
                                for (j in 0 until i) {
                                    val indexT = j * lengthT + startT + i
                                    sum -= T[indexT] * x[j * blockWidth + startB + w]
                                }
                                x[indexB] = sum / T[i * lengthT + startT + i]
                            }
                        }
                        loopB += blockLength
                    }
                } else {
                    var loopB = B.col0
                    while (loopB < B.col1) {
                        val startB = lengthT * loopB + B.row0 * B.original.numCols
                        val blockWidth = Math.min(loopB + blockLength, B.col1) - loopB
                        for (w in 0 until blockWidth) {
                            // Backward substitution from the last row, reading row i of T to the
                            // right of its diagonal.
                            for (i in lengthT - 1 downTo 0) {
                                val indexB = i * blockWidth + startB + w
                                var sum = x[indexB]
                                for (j in i + 1 until lengthT) {
                                    val indexT = i * lengthT + startT + j
                                    sum -= T[indexT] * x[j * blockWidth + startB + w]
                                }
                                x[indexB] = sum / T[i * lengthT + startT + i]
                            }
                        }
                        loopB += blockLength
                    }
                }
            } else {
                if (lower) {
                    var loopB = B.col0
                    while (loopB < B.col1) {
                        val startB = lengthT * loopB + B.row0 * B.original.numCols
                        val blockWidth = Math.min(loopB + blockLength, B.col1) - loopB

                        for (w in 0 until blockWidth) {
                            // Backward substitution again, but reading T at j * matW + i, which is
                            // column i below the diagonal, with matW, the stored width of T's
                            // block, as the row stride.
                            for (i in lengthT - 1 downTo 0) {
                                val indexB = i * blockWidth + startB + w
                                var sum = x[indexB]
                                for (j in i + 1 until lengthT) {
                                    val indexT = j * matW + startT + i
                                    sum -= T[indexT] * x[j * blockWidth + startB + w]
                                }
                                x[indexB] = sum / T[i * matW + startT + i]
                            }
                        }
                        loopB += blockLength
                    }
                } else {
                    var loopB = B.col0
                    while (loopB < B.col1) {
                        val startB = lengthT * loopB + B.row0 * B.original.numCols
                        // The remaining case hands each band of B to EJML's
                        // InnerTriangularSolver_DDRB.solveL, with the same T start, stride matW
                        // and band width.
                        InnerTriangularSolver_DDRB.solveL(T, x, lengthT, Math.min(loopB + blockLength, B.col1) - loopB,
                                matW, startT, startB)
                        loopB += blockLength
                    }
                }
            }
        }

        /**
         * Solves a block triangular system in place, using the transpose of [R] when [aTranspose] is set.
         */
        @JvmStatic
        fun solveBlockTriangular(blockLength: Int, aTranspose: Boolean, R: DSubmatrixD1, B: DSubmatrixD1, upper: Boolean) {
            if (aTranspose) {
                // widthB holds the number of rows in B; R must be square with that size.
                val widthB = B.row1 - B.row0

                if (R.cols != widthB) {
                    throw IllegalArgumentException("Number of columns in R must be equal to the number of rows in B")
                }
                if (R.rows != widthB) {
                    throw IllegalArgumentException("Number of rows in R must be equal to the number of rows in B")
                }

                val subBlockB = DSubmatrixD1(B.original)
                val subBlockR = DSubmatrixD1(R.original)
                val subBlockRight = DSubmatrixD1(B.original)

                var x: Int
                val add: Int
                // The upper walk goes forward through the diagonal blocks from 0; the other walk
                // starts at the last block and steps back.
                if (upper) {
                    x = 0
                    add = blockLength
                } else {
                    // Start of the last, possibly short, block. Example with blockLength 3: widthB
                    // 7 gives extra 1 and starts at 6 (then 3 and 0); widthB 6 gives 6, which is
                    // moved back to 3; widthB 2 gives 0 directly.
                    val extra = widthB % blockLength
                    x = widthB - extra
                    // NOTE: if extra == 0 then the last block is full length
                    if (x == widthB && widthB >= blockLength) {
                        x -= blockLength
                    }
                    add = -blockLength
                }
                while (if (upper) x < widthB else x >= 0) {
                    // The last block in the forward walk may be narrower than blockLength.
                    val w = min(blockLength, widthB - x)
                    // extract a block from R
                    subBlockR.col0 = R.col0 + x
                    subBlockR.col1 = subBlockR.col0 + w
                    subBlockR.row0 = R.row0 + x
                    subBlockR.row1 = subBlockR.row0 + w

                    // extract the corresponding blocks from B
                    subBlockRight.col0 = B.col0
                    subBlockRight.col1 = B.col1
                    subBlockRight.row0 = B.row0 + x
                    subBlockRight.row1 = subBlockRight.row0 + w

                    // Solves the transposed diagonal block of R against the matching rows of B in
                    // place; these rows are final after this call.
                    solveTriangularBlock(blockLength, true, subBlockR, subBlockRight, upper, false)

                    // When the block just solved is the last in the walk direction, nothing
                    // remains to update.
                    if (if (upper) subBlockR.row1 >= R.row1 else subBlockR.row0 <= 0) {
                        x += add
                        continue
                    }
                    if (upper) {
                        // extract the part of block R which needs to be subtracted
                        subBlockR.col0 = subBlockR.col1
                        // Upper path: takes the next block column of R, from its top row down to
                        // the current block's end. It also takes all rows of B solved so far, and
                        // the next band of B rows as the target.
                        subBlockR.col1 = min(subBlockR.col0 + blockLength, R.col1)
                        subBlockR.row0 = R.row0

                        subBlockRight.row0 = B.row0
                        subBlockB.row0 = subBlockRight.row1
                        subBlockB.row1 = min(subBlockB.row0 + blockLength, B.row1)
                    } else {
                        // extract the part of block R which needs to be subtracted
                        subBlockR.row1 = subBlockR.row0
                        // Other path: takes the band of R rows just above the current block, from
                        // its column to R's end. It also takes the B rows from the current block
                        // to the end, and the band of B just above as the target.
                        subBlockR.row0 = subBlockR.row1 - blockLength
                        subBlockR.col1 = R.col1

                        subBlockRight.row1 = B.row1
                        subBlockB.row0 = subBlockRight.row0 - blockLength
                        subBlockB.row1 = subBlockRight.row0
                    }
                    // apply the update in blocks
                    var z = B.col0
                    // Applies the update in column bands of B at most blockLength wide, selecting
                    // the same columns in the solved rows and in the target.
                    while (z < B.col1) {
                        subBlockRight.col0 = z
                        subBlockRight.col1 = min(z + blockLength, B.col1)
                        subBlockB.col0 = subBlockRight.col0
                        subBlockB.col1 = subBlockRight.col1
                        if (upper) {
                            // TaskTracker.multiplySubtractBlocked on the upper path and
                            // multiplyBlocked on the other receive the same three submatrices.
                            TaskTracker.multiplySubtractBlocked(blockLength, subBlockR, subBlockRight, subBlockB)
                        } else {
                            TaskTracker.multiplyBlocked(blockLength, subBlockR, subBlockRight, subBlockB)
                        }
                        z += blockLength
                    }
                    x += add
                }
            } else {
                solveBlockTriangularLoop(blockLength, R, B, upper)
            }
        }

        /**
         * Non-transposed counterpart of the walk in solveBlockTriangular. Here the upper case runs
         * backward from the last diagonal block, and the other case runs forward from 0. Each step
         * solves one diagonal block of R against the matching rows of B, then pushes its effect
         * into the next band of B rows still to be solved.
         */
        @JvmStatic
        fun solveBlockTriangularLoop(blockLength: Int, R: DSubmatrixD1, B: DSubmatrixD1, upper: Boolean) {
            val subBlockB = DSubmatrixD1(B.original)
            val subBlockR = DSubmatrixD1(R.original)
            val subBlockRight = DSubmatrixD1(B.original)

            val widthB = B.row1 - B.row0

            var x: Int
            val add: Int
            if (upper) {
                // Same start rule as the transposed walk: widthB 7 with blockLength 3 visits 6, 3
                // and 0, while widthB 6 visits 3 and 0.
                val extra = widthB % blockLength
                x = widthB - extra
                // NOTE: if extra == 0 then the last block is full length
                if (x == widthB && widthB >= blockLength)
                    x -= blockLength
                add = -blockLength
            } else {
                x = 0
                add = blockLength
            }


            while (if (upper) x >= 0 else x < widthB) {
                val w = min(blockLength, widthB - x)

                // extract a block from R
                subBlockR.col0 = R.col0 + x
                subBlockR.col1 = subBlockR.col0 + w
                subBlockR.row0 = R.row0 + x
                subBlockR.row1 = subBlockR.row0 + w

                // extract the corresponding blocks from B
                subBlockRight.col0 = B.col0
                subBlockRight.col1 = B.col1
                subBlockRight.row0 = B.row0 + x
                subBlockRight.row1 = subBlockRight.row0 + w

                // solve for the current block
                solveTriangularBlock(blockLength, false, subBlockR, subBlockRight, upper, false)

                // Skips the update once the solved block is the last in the walk direction.
                if (if (upper) subBlockR.row0 <= 0 else subBlockR.row1 >= R.row1) {
                    x += add
                    continue
                }

                if (upper) {
                    // extract the part of block R which needs to be subtracted
                    subBlockR.col1 = subBlockR.col0
                    // Upper path: takes R's block column just left of the current block, from the
                    // current row down to R's end, and the band of B rows just above as the
                    // target.
                    subBlockR.col0 = subBlockR.col1 - blockLength
                    subBlockR.row1 = R.row1

                    subBlockRight.row1 = B.row1
                    subBlockB.row0 = subBlockRight.row0 - blockLength
                    subBlockB.row1 = subBlockRight.row0
                } else {
                    // extract the part of block R which needs to be subtracted
                    subBlockR.row0 = subBlockR.row1
                    // Other path: takes R's next band of rows, from its left edge up to the
                    // current block's end, together with all B rows solved so far, and the next
                    // band below as the target.
                    subBlockR.row1 = min(subBlockR.row0 + blockLength, R.row1)
                    subBlockR.col0 = R.col0

                    subBlockRight.row0 = B.row0
                    subBlockB.row0 = subBlockRight.row1
                    subBlockB.row1 = min(subBlockB.row0 + blockLength, B.row1)
                }

                // apply the update in blocks
                var z = B.col0
                // Updates column bands of B one at a time; the last band can be narrower than
                // blockLength.
                while (z < B.col1) {
                    subBlockRight.col0 = z
                    subBlockRight.col1 = min(z + blockLength, B.col1)

                    subBlockB.col0 = subBlockRight.col0
                    subBlockB.col1 = subBlockRight.col1

                    if (upper) {
                        TaskTracker.multiplySubtractBlocked(blockLength, subBlockR, subBlockRight, subBlockB)
                    } else {
                        TaskTracker.multiplyBlocked(blockLength, subBlockR, subBlockRight, subBlockB)
                    }
                    z += blockLength
                }

                x += add
            }
        }

        /**
         * Returns the dot product of a row slice of A and a row slice of B.
         */
        @JvmStatic
        fun dotProductBlock(blockLength: Int, A: FSubmatrixD1, rowA: Int, B: FSubmatrixD1, rowB: Int,
                             colStart: Int, colEnd: Int): Float {
            var colStart = colStart
            var sum = 0f
            // colStart is rounded down to its block boundary, and offsetCol entries of the first
            // block are skipped. Example with blockLength 4 and colStart 6: offsetCol is 2, the
            // loop starts at block column 4, and the first block is read from its third entry.
            val offsetCol = colStart % blockLength
            colStart -= offsetCol

            val dataA = A.original.data
            val dataB = B.original.data

            val baseAByRow = A.row0 + rowA
            val offsetA = rowA % blockLength
            // subStartA is the first row of rowA's block only when A.row0 is a multiple of
            // blockLength.
            val subStartA = baseAByRow - offsetA

            val baseBByRow = B.row0 + rowB
            val offsetB = rowB % blockLength
            val subStartB = baseBByRow - offsetB

            val subHeightA = Math.min(blockLength, A.row1 - subStartA)
            val subHeightB = Math.min(blockLength, B.row1 - subStartB)

            // Both slices must come from submatrices with the same column count; otherwise a bare
            // RuntimeException is thrown.
            if (A.col1 - A.col0 != B.col1 - B.col0) throw RuntimeException()

            // iterate over blocks in a and b
            for (blockCol in colStart until colEnd step blockLength) {
                val widthA = Math.min(blockLength, colEnd - blockCol)

                // Width of this block of the submatrix, which is also the row stride inside it;
                // blocks at the right edge can be narrower than blockLength.
                val strideA = min(blockLength, A.col1 - A.col0 - blockCol)
                val strideB = min(blockLength, B.col1 - B.col0 - blockCol)

                // Block start (the rows above, then the blocks to the left scaled by the block
                // height), plus offsetA rows of strideA inside the block.
                var indexA = strideA * offsetA +
                        (A.col0 + blockCol) * subHeightA + A.original.numCols * subStartA
                var indexB = strideB * offsetB +
                        (B.col0 + blockCol) * subHeightB + B.original.numCols * subStartB

                if (blockCol == colStart) {
                    indexA += offsetCol
                    indexB += offsetCol
                    var i = offsetCol
                    while (i < widthA) {
                        sum += dataB[indexB] * dataA[indexA]

                        i++
                        indexA++
                        indexB++
                    }
                } else {
                    for (i in 0 until widthA) {
                        sum += dataB[indexB] * dataA[indexA]

                        indexA++
                        indexB++
                    }
                }
            }

            return sum
        }

        /**
         * Writes alphaA times a row slice of A plus alphaB times a row slice of B
         * into the matching row slice of dst.
         */
        @JvmStatic
        fun combineScaledBlocks(blockLength: Int, A: FSubmatrixD1, rowA: Int, alphaA: Float,
                                B: FSubmatrixD1, rowB: Int, alphaB: Float,
                                dst: FSubmatrixD1, rowDst: Int, fromCol: Int, toCol: Int) {

            // Block heights are taken from each submatrix's whole row range, capped at
            // blockLength. The row arguments are then used directly as rows inside the block row
            // starting at row0, without the modulo that copyScaledBlock applies.
            val subHeightA = min(blockLength, A.row1 - A.row0)
            val subHeightB = min(blockLength, B.row1 - B.row0)
            val subHeightDst = min(blockLength, dst.row1 - dst.row0)

            // Same column rounding as dotProductBlock: fromCol 6 with blockLength 4 starts at
            // block column 4 and skips two entries.
            val offsetCol = fromCol % blockLength
            val subStartCol = fromCol - offsetCol

            val dataA = A.original.data
            val dataB = B.original.data
            val dataDst = dst.original.data

            for (blockCol in subStartCol until toCol step blockLength) {
                val subWidth = min(blockLength, toCol - blockCol)

                val strideA = min(blockLength, A.col1 - A.col0 - blockCol)
                val strideB = min(blockLength, B.col1 - B.col0 - blockCol)
                val strideDst = min(blockLength, dst.col1 - dst.col0 - blockCol)

                var indexA = strideA * rowA +
                        (A.col0 + blockCol) * subHeightA + A.row0 * A.original.numCols
                var indexB = strideB * rowB +
                        (B.col0 + blockCol) * subHeightB + B.row0 * B.original.numCols
                var indexDst = strideDst * rowDst +
                        (dst.col0 + blockCol) * subHeightDst + dst.row0 * dst.original.numCols

                if (blockCol == subStartCol) {
                    indexA += offsetCol
                    indexB += offsetCol
                    indexDst += offsetCol
                    for (i in offsetCol until subWidth) {
                        // Each destination entry gets alphaA times the A entry plus alphaB times
                        // the B entry at the same position within the block.
                        dataDst[indexDst] = alphaA * dataA[indexA] + alphaB * dataB[indexB]
                        indexA++
                        indexB++
                        indexDst++
                    }
                } else {
                    for (i in 0 until subWidth) {
                        dataDst[indexDst] = alphaA * dataA[indexA] + alphaB * dataB[indexB]
                        indexA++
                        indexB++
                        indexDst++
                    }
                }
            }
        }

        /**
         * Writes alpha times a row slice of A into the matching row slice of B.
         */
        @JvmStatic
        fun copyScaledBlock(blockLength: Int, A: FSubmatrixD1, rowA: Int, alpha: Float,
                            B: FSubmatrixD1, rowB: Int, fromCol: Int, toCol: Int) {
            val offsetA = A.row0 + rowA
            // Splits the row into its block row and the row inside it. Example with A.row0 0,
            // blockLength 4 and rowA 6: rowOffsetA is 2 and subStartA is 4.
            val rowOffsetA = rowA % blockLength

            val subStartA = offsetA - rowOffsetA
            // Height of that block row, shorter at the bottom edge; it scales the block-column
            // offset so the index steps past the blocks to the left.
            val subHeightA = min(blockLength, A.row1 - subStartA)

            val offsetB = B.row0 + rowB
            val rowOffsetB = rowB % blockLength
            val subStartB = offsetB - rowOffsetB
            val subHeightB = min(blockLength, B.row1 - subStartB)

            val offsetCol = fromCol % blockLength
            val subStartCol = fromCol - offsetCol

            val dataA = A.original.data
            val dataB = B.original.data

            // Covers the columns from fromCol up to toCol, block by block; the entries before
            // fromCol in the first block are skipped.
            for (blockCol in subStartCol until toCol step blockLength) {
                val subWidth = min(blockLength, toCol - blockCol)

                val strideA = min(blockLength, A.col1 - A.col0 - blockCol)
                val strideB = min(blockLength, B.col1 - B.col0 - blockCol)

                var indexA = strideA * rowOffsetA +
                        (A.col0 + blockCol) * subHeightA + A.original.numCols * subStartA
                var indexB = strideB * rowOffsetB +
                        (B.col0 + blockCol) * subHeightB + B.original.numCols * subStartB

                if (blockCol == subStartCol) {
                    indexA += offsetCol
                    indexB += offsetCol
                    for (i in offsetCol until subWidth) {
                        dataB[indexB] = alpha * dataA[indexA]
                        indexA++
                        indexB++
                    }
                } else {
                    for (i in 0 until subWidth) {
                        dataB[indexB] = alpha * dataA[indexA]
                        indexA++
                        indexB++
                    }
                }
            }
        }

        /**
         * Euclidean norm computed on values divided by the largest magnitude, so squaring neither
         * overflows nor underflows, then scaled back. Example [3e200, 4e200]: the squares would
         * overflow to infinity, but the scaled values [0.75, 1] give sqrt(1.5625) = 1.25, and 1.25
         * times 4e200 is 5e200.
         */
        @JvmStatic
        fun computeNorm(vector: DMatrixD1): Double {
            val max: Double = CommonOps_DDRM.elementMaxAbs(vector)
            // An all-zero vector returns 0 here, so the loop never divides by zero.
            if (max == 0.0) return 0.0
            var norm2 = 0.0
            for (i in 0 until vector.numElements) {
                val n_i = vector[i] / max
                norm2 += n_i * n_i
            }
            return sqrt(norm2) * max
        }

        /**
         * A presence byte of 1 precedes the string. Any other byte reads as null and nothing
         * further is read, so this must mirror writeString exactly.
         */
        @JvmStatic
        fun readString(parcel: Parcel): String? {
            val b = parcel.readByte()
            return if (b.toInt() == 1) {
                parcel.readString()
            } else null
        }

        /**
         * Writes a lone 0 byte for null, or a 1 byte followed by the string; readString must read
         * it back at the same position.
         */
        @JvmStatic
        fun writeString(parcel: Parcel, text: String?) {
            if (text == null) {
                parcel.writeByte(0.toByte())
            } else {
                parcel.writeByte(1.toByte())
                parcel.writeString(text)
            }
        }

        /**
         * The date travels as epoch milliseconds after a presence byte and pairs with
         * writeDate.
         */
        @JvmStatic
        fun readLong(parcel: Parcel): Date? {
            val b = parcel.readByte()
            return if (b.toInt() == 1) {
                Date(parcel.readLong())
            } else null
        }

        /**
         * Writes a presence byte and, only for a non-null date, its epoch milliseconds; readLong
         * consumes exactly this shape.
         */
        @JvmStatic
        fun writeDate(parcel: Parcel, date: Date?) {
            val hasDate: Int = if (date == null) 0 else 1
            parcel.writeByte(hasDate.toByte())
            if (hasDate != 0) {
                parcel.writeLong(date!!.time)
            }
        }

        /**
         * Maps the twelve codes 0x0402 through 0x040D to fixed messages; every other value,
         * negative ones included, gives "Reserved for future use".
         */
        @JvmStatic
        fun describeCommandError(i: Int): String {
            return when (i) {
                0x0402 -> "Wrong command format"
                0x0403 -> "Unknown command"
                0x0404 -> "Init command invalid"
                0x0405 -> "FW version failure"
                0x0406 -> "HW version failure"
                0x0407 -> "SD version failure"
                0x0408 -> "Signature mismatch"
                0x0409 -> "Wrong hash type"
                0x040A -> "Hash failed"
                0x040B -> "Wrong signature type"
                0x040C -> "Verification failed"
                0x040D -> "Insufficient space"
                else -> "Reserved for future use"
            }
        }

        /**
         * Only two codes have text; anything else is echoed in decimal, so 0x0801 becomes "UNKNOWN
         * (2049)".
         */
        @JvmStatic
        fun describeStatusCode(i: Int): String {
            return when (i) {
                0x0802 -> "OP CODE NOT SUPPORTED"
                0x0804 -> "OPERATION FAILED"
                else -> "UNKNOWN ($i)"
            }
        }

        /**
         * Takes decimal codes; 518 and 521 are absent from the table and come back as "UNKNOWN
         * (518)" and "UNKNOWN (521)".
         */
        @JvmStatic
        fun getErrorDescription(errorCode: Int): String {
            return when (errorCode) {
                514 -> "OP CODE NOT SUPPORTED"
                515 -> "INVALID PARAM"
                516 -> "INSUFFICIENT RESOURCES"
                517 -> "INVALID OBJECT"
                519 -> "UNSUPPORTED TYPE"
                520 -> "OPERATION NOT PERMITTED"
                522 -> "OPERATION FAILED"
                523 -> "EXTENDED ERROR"
                else -> "UNKNOWN ($errorCode)"
            }
        }

        /**
         * Loads url into view through Glide, center-cropped, showing vd_album_default while
         * loading and on failure. Memory and disk caching are both off, so each call fetches the
         * image again. Glide.with(view) ties the request to the lifecycle of the view's host.
         */
        @JvmStatic
        fun loadImage(view: ImageView, url: String) {
            val options = com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.vd_album_default)
                .error(R.drawable.vd_album_default)
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
            val request: com.bumptech.glide.RequestBuilder<Drawable> = com.bumptech.glide.Glide.with(view).asDrawable()
            request.load(url)
            request.apply(options).into(view)

        }

        /**
         * Lowercase hex with exactly two characters per byte; an empty array gives an empty
         * string.
         */
        @JvmStatic
        fun bytesToHex(bytes: ByteArray): String {
            val sb = StringBuilder()
            // Example: byte -1 masks to 255 and gives "ff", while byte 10 gives "a", so a leading
            // '0' is added to make "0a".
            for (b in bytes) {
                val x = b.toInt() and 0xFF
                if (x < 0x10) sb.append('0')
                sb.append(Integer.toHexString(x))
            }
            return sb.toString()
        }

        /**
         * Returns defVal when args is null or has no value for paramKey; a stored value always
         * wins over defVal.
         */
        @JvmStatic
        fun getStringOrDefault(args: Map<String, String>?, paramKey: String?, defVal: String?): String? {
            return args?.get(paramKey) ?: defVal
        }
    }
}
