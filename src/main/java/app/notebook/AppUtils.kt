/*
 * Static helpers for the app, grouped by concern: bitmap rounding, RxJava disposable assignment,
 * locale normalisation, big-endian byte packing, encrypted preference storage, array filtering,
 * bit-flag arithmetic, lenient string formatting and a matrix-vector product. Most helpers keep no
 * state of their own. The two encrypted-preference methods lock on the AppUtils class object, so
 * their reads and writes never overlap within the process. Some helpers call each other:
 * setOnceOrReport reports through reportDoubleSubscribe, removeAll tests membership with
 * containsElement, and lenientFormat converts arguments through lenientToString. The class
 * instance also acts as an animator TypeEvaluator that interpolates integers.
 */
package app.notebook

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.text.style.URLSpan
import android.view.WindowManager
import android.animation.TypeEvaluator
import app.crypto.Base64Codec
import com.evernote.note.composer.richtext.GreenURLSpan
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.tags.TagsListFragment
import com.evernote.util.PreferenceStore
import com.evernote.util.StringUtils
import app.crypto.CryptoUtil
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.ProtocolViolationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import com.google.common.base.Objects
import org.ejml.MatrixDimensionException
import org.ejml.data.FMatrix1Row
import org.ejml.data.FMatrixD1
import io.reactivex.plugins.RxJavaPlugins
import app.model.ContainerPrivilege
import app.model.NotebookRestrictions
import app.ui.EnumConverter
import java.io.UnsupportedEncodingException
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import java.util.logging.Level
import java.util.logging.Logger
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

open class AppUtils : TypeEvaluator<Any> {

    companion object {

        @JvmStatic
        fun roundCorners(bitmap: Bitmap, radiusDp: Int): Bitmap {
            require(radiusDp >= 0) { "Radius should not be negative" }

            // ARGB_8888 keeps an alpha channel, which the transparent corners need.
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            val paint = Paint().apply {
                color = 0xFF424242.toInt()
            }

            val rect = RectF(
                0f,
                0f,
                bitmap.width.toFloat(),
                bitmap.height.toFloat()
            )

            val radius = radiusDp.toFloat()

            canvas.drawRoundRect(rect, radius, radius, paint)

            // This must come after drawRoundRect: SRC_IN keeps the source only where the
            // destination already has coverage, so drawing the bitmap first would leave nothing to
            // mask against.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            // A null source rect draws the whole bitmap into rect; the output has the same size,
            // so no scaling happens.
            canvas.drawBitmap(bitmap, null, rect, paint)

            return output
        }

        /**
         * Stores next into an empty field atomically and returns true on success. If the field
         * already holds a value, next is disposed and false is returned. A double subscription is
         * reported only when the existing value is not the DISPOSED marker, because a disposed
         * field means the subscription was cancelled rather than made twice.
         */
        @JvmStatic
        fun <T : AtomicReference<Disposable?>> setOnceOrReport(
            field: T,
            next: Disposable?,
            requireNonNullName: Class<*>
        ): Boolean {
            // A null next fails here before the field is touched, so the field keeps its current
            // value.
            if (next == null) {
                throw NullPointerException("next is null")
            }
            if (!field.compareAndSet(null, next)) {
                // The field was already set: drop the new disposable
                next.dispose()
                // Only report when the field was not disposed in the meantime
                if (field.get() != DisposableHelper.DISPOSED) {
                    reportDoubleSubscribe(requireNonNullName)
                }
                return false
            }
            return true
        }

        /**
         *  Returns a simplified locale string for the given locale.
         */
        @JvmStatic
        fun simplifyLocale(locale: Locale): String {
            val localeString: String
            if (locale.language == "pt") {
                localeString = if (locale.country == "BR") {
                    "${locale.language}_${locale.country}"
                } else {
                    "${locale.language}_PT"
                }
            } else if (locale.language == "nb") {
                localeString = "no"
            } else if (locale.country == "XA") {
                localeString = locale.toString()
            } else if (locale.language == Locale.CHINESE.language) {
                // Simplified and Traditional
                localeString = when {
                    // Script is specified
                    locale.script.isNotEmpty() -> {
                        // The script comparison ignores case, so "Hant" and "hant" both pick
                        // traditional; any other script, such as Hans, picks simplified.
                        if (locale.script.equals("hant", ignoreCase = true)) {
                            Locale.TRADITIONAL_CHINESE.toString()
                        } else {
                            Locale.SIMPLIFIED_CHINESE.toString()
                        }
                    }
                    // No script specified: only zh_CN maps to simplified Chinese.
                    locale == Locale.SIMPLIFIED_CHINESE -> Locale.SIMPLIFIED_CHINESE.toString()
                    else -> Locale.TRADITIONAL_CHINESE.toString()
                }
            } else {
                localeString = locale.language
            }
            return localeString
        }

        /**
         * Returns null only when encoding throws UnsupportedEncodingException; the error is
         * printed rather than rethrown.
         */
        @JvmStatic
        fun getUtf8Bytes(s: String): ByteArray? {
            try {
                return s.toByteArray(charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Writes the most significant byte first: 0x01020304 becomes 01 02 03 04 at
         * offset..offset+3. The target must have room for four bytes from offset, or indexing
         * throws.
         */
        @JvmStatic
        fun writeIntBigEndian(value: Int, target: ByteArray, offset: Int) {
            target[offset] = (value shr 24 and 0xFF).toByte()
            target[offset + 1] = (value shr 16 and 0xFF).toByte()
            target[offset + 2] = (value shr 8 and 0xFF).toByte()
            target[offset + 3] = (value and 0xFF).toByte()
        }

        /**
         * Eight-byte version of writeIntBigEndian; readLongBigEndian reverses it. For example, 1L
         * becomes seven zero bytes followed by 01.
         */
        @JvmStatic
        fun writeLongBigEndian(value: Long, target: ByteArray, offset: Int) {
            target[offset] = (value shr 56 and 0xFF).toInt().toByte()
            target[offset + 1] = (value shr 48 and 0xFF).toInt().toByte()
            target[offset + 2] = (value shr 40 and 0xFF).toInt().toByte()
            target[offset + 3] = (value shr 32 and 0xFF).toInt().toByte()
            target[offset + 4] = (value shr 24 and 0xFF).toInt().toByte()
            target[offset + 5] = (value shr 16 and 0xFF).toInt().toByte()
            target[offset + 6] = (value shr 8 and 0xFF).toInt().toByte()
            target[offset + 7] = (value and 0xFF).toInt().toByte()
        }

        /**
         * Adds a fresh Job only when the context lacks one, so the returned scope always has a Job
         * to cancel. A caller-supplied Job is kept as is.
         */
        @JvmStatic
        fun newCoroutineScope(context: CoroutineContext): CoroutineScope {
            val combinedContext = if (context[Job] != null) context else context + Job()
            return CoroutineScope(combinedContext)
        }

        /**
         * Encryption turns UTF-8 text into Base64 output; decryption takes Base64 input back to a
         * String. The key string is converted to bytes for the DES key spec.
         */
        @JvmStatic
        fun desCrypt(mode: Int, sInfo: String, encryptionKey: String): String? {
            try {
                val key = SecretKeySpec(encryptionKey.toByteArray(), "DES")
                val cipher = Cipher.getInstance("DES")
                cipher.init(mode, key)
                val bytes = cipher.doFinal(
                    if (mode == Cipher.DECRYPT_MODE)
                        Base64Codec.decode(sInfo)
                    else sInfo.toByteArray(charset("UTF-8"))
                )

                return if (mode == Cipher.DECRYPT_MODE)
                    String(bytes)
                else
                    Base64Codec.encode(bytes)

            } catch (e: Exception) {
                // Any failure, such as an unusable key length, bad padding or malformed Base64,
                // yields null, so callers cannot tell the causes apart.
                return null
            }
        }

        /**
         * Gets value of an encrypted shared preference for a given key.
         *
         * @return Value of the key. If preference name or key is invalid, returns null.
         */
        @JvmStatic
        fun getDecryptedPreference(context: Context?, preferenceName: String, key: String): String? {
            // Holds the class lock shared with putEncryptedPreference while reading. Returns null
            // for a null context, an empty name or key, an absent or empty stored value, or a
            // decryption that throws before value is assigned.
            var value: String? = null

            synchronized(AppUtils::class.java) {
                if (context == null || TextUtils.isEmpty(preferenceName) || TextUtils.isEmpty(key)) {
                    return null
                }

                try {
                    val sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                    // The "" default treats a missing key the same as an empty stored string.
                    var encValue = sp.getString(key, "")
                    if (TextUtils.isEmpty(encValue)) {
                        return null
                    }

                    // Uses the same CryptoUtil.defaultKey() as putEncryptedPreference, so values
                    // written there can be read back here.
                    encValue = CryptoUtil.decrypt(CryptoUtil.defaultKey(), encValue)
                    value = encValue
                } catch (ignored: Throwable) {
                    // swallow exception
                }

            }

            return value
        }

        /**
         * Puts the encrypted shared preference for given name and key.
         */
        @JvmStatic
        fun putEncryptedPreference(context: Context?, preferenceName: String, key: String, value: String) {
            synchronized(AppUtils::class.java) {
                if (TextUtils.isEmpty(preferenceName) || TextUtils.isEmpty(key) || context == null) {
                    return
                }

                try {
                    val encValue = CryptoUtil.encrypt(CryptoUtil.defaultKey(), value)
                    val values = HashMap<String, String>()
                    values.put(key, encValue)
                    PreferenceStore.setSharedPreferenceKeyValues(context, preferenceName, values)
                } catch (ignored: Throwable) {
                    // swallow exception
                }

            }
        }

        @JvmStatic
        fun <T> removeAll(vals: Array<T>?, vararg valsToRemove: T?): Array<T?>? {
            var result: Array<T?>? = null

            if (vals == null) {
                return null
            }
            if (valsToRemove.size == 0) {
                return Arrays.copyOf(vals, vals.size)
            }

            val valsCount = vals.size
            // The result array takes its component type from the runtime class of valsToRemove,
            // not of vals, and starts at full length before trimming.
            val resultList: Array<T?> = java.lang.reflect.Array.newInstance(valsToRemove.javaClass.componentType, valsCount) as Array<T?>

            var newArraySize = 0
            // With a single removal value, a direct comparison avoids scanning valsToRemove for
            // each element.
            if (valsToRemove.size == 1) {
                for (sourceVal in vals) {
                    if (!Objects.equal(valsToRemove[0], sourceVal)) {
                        resultList[newArraySize] = sourceVal
                        ++newArraySize
                    }
                }
            } else {
                for (sourceVal in vals) {
                    if (!containsElement(valsToRemove, sourceVal)) {
                        resultList[newArraySize] = sourceVal
                        ++newArraySize
                    }
                }
            }

            result = resultList
            if (result != null) {
                // Trims to the kept count only when something was removed; otherwise the
                // full-length array is returned.
                if (newArraySize != result.size) {
                    result = Arrays.copyOf(result, newArraySize)
                }
            }
            return result
        }

        @JvmStatic
        fun <T> containsElement(vals: Array<out T>, testVal: T?): Boolean {
            return vals.indexOfFirst { Objects.equal(it, testVal) } >= 0
        }

        @JvmStatic
        fun getWindowManager(context: Context): WindowManager {
            // The cast is unchecked; a service that is not a WindowManager, or is null, throws
            // here.
            return context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }

        @JvmStatic
        fun newNotebookFragment(args: Bundle?): EvernoteFragment = NotebookFragment().apply {
            if (args != null) {
                arguments = args
            }
        }

        @JvmStatic
        fun getNotebookFragmentName() = NotebookFragment::class.java.name

        @JvmStatic
        fun newTagsListFragment(args: Bundle?): EvernoteFragment = TagsListFragment().apply {
            if (args != null) {
                arguments = args
            }
        }

        @JvmStatic
        fun getTagsListFragmentName() = TagsListFragment::class.java.name

        /**
         * Appends the entries of a map to the builder as a JSON-like object
         */
        @JvmStatic
        fun appendMap(builder: StringBuilder, map: HashMap<String, String>) {
            // Entries come out in the HashMap's iteration order. Keys and values are placed
            // between quotes as they are, and a null value is written as a bare null. For example,
            // a=1 and b=null give {"a":"1","b":null}.
            builder.append("{")
            // The flag puts a comma only between entries, never before the first one.
            var first = true
            val keys = map.keys
            for (key in keys) {
                if (first) {
                    first = false
                } else {
                    builder.append(",")
                }
                val value = map[key]
                builder.append("\"").append(key).append("\":")
                if (value == null) {
                    builder.append("null")
                } else {
                    builder.append("\"").append(value).append("\"")
                }
            }
            builder.append("}")
        }

        /**
         * Appends all the entries in an array to the builder using a comma as a separator
         */
        @JvmStatic
        fun appendArray(builder: StringBuilder, array: Array<Any>) {
            // No brackets are added; ["x", 2] appends x,2, and an empty array appends nothing.
            val length = array.size
            for (i in 0 until length) {
                if (i != 0) {
                    builder.append(",")
                }
                builder.append(array[i].toString())
            }
        }

        @JvmStatic
        fun isExternalStorageAvailable(): Boolean {
            // Mounted and read-only-mounted states both count, and the storage directory must also
            // be non-null.
            val state = Environment.getExternalStorageState()
            return if (!TextUtils.isEmpty(state) && (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))) {
                // we can read the External Storage...
                // Get the Directory.
                val f = Environment.getExternalStorageDirectory()
                f != null
            } else {
                false
            }
        }

        @JvmStatic
        fun canMoveToContainer(restrictions: NotebookRestrictions): Boolean {
            val moveRestrictions = restrictions.canMoveToContainerRestrictions
            // Missing move restrictions default to insufficient privilege, so the result is true
            // only for an explicit CAN_BE_MOVED.
            val state = moveRestrictions?.canMoveToContainer ?: ContainerPrivilege.INSUFFICIENT_CONTAINER_PRIVILEGE
            return state == ContainerPrivilege.CAN_BE_MOVED
        }

        // Returns true if the request's method is POST, PATCH, PUT, DELETE or MOVE.
        @JvmStatic
        fun hasRequestBody(method: String): Boolean {
            // Matching is case-sensitive, so "post" returns false.
            return method == "POST" || method == "PATCH"
                    || method == "PUT" || method == "DELETE"
                    || method == "MOVE"
        }

        /**
         * Returns a [GreenURLSpan] for evernote:/// links and a plain [URLSpan] otherwise.
         */
        @JvmStatic
        fun createUrlSpan(url: String?): URLSpan {
            val zero = StringUtils.ZERO
            // A null url is checked as an empty string but is still passed to the span.
            // Lowercasing both sides makes the prefix match ignore case.
            val isInternalLink = url.orEmpty().toLowerCase().startsWith("evernote:///".toLowerCase())
            return if (isInternalLink) GreenURLSpan(url) else URLSpan(url)
        }

        @JvmStatic
        fun regionMatches(buffer: ByteArray, offset: Int, peek: ByteArray, peekOffset: Int, peekLength: Int): Boolean {
            for (i in 0 until peekLength) {
                if (buffer[offset + i] != peek[peekOffset + i]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun isUnsafeMethod(requestMethod: String): Boolean {
            return (requestMethod != "GET" && requestMethod != "HEAD")
        }

        @JvmStatic
        fun lenientFormat(template: String?, vararg args: Any?): String {
            var updatedTemplate = template.toString()
            // convert each argument to its string form in place
            for (i in args.indices) {
                (args as Array<Any?>)[i] = lenientToString(args[i])
            }

            // substitute the arguments into the '%s' placeholders
            var templateStart = 0
            var i = 0
            // Reserves room for the template plus roughly 16 characters per argument.
            val builder = StringBuilder(updatedTemplate.length + 16 * args.size)
            while (i < args.size) {
                // Searching from templateStart keeps text already copied from being searched
                // again.
                val placeholderStart = updatedTemplate.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(updatedTemplate, templateStart, placeholderStart)
                builder.append(args[i++])
                // Adding 2 skips over the two-character %s marker.
                templateStart = placeholderStart + 2
            }
            // Copies the template text after the last used placeholder.
            builder.append(updatedTemplate, templateStart, updatedTemplate.length)

            // if we run out of placeholders, append the extra args in square braces
            if (i < args.size) {
                builder.append(" [")
                builder.append(args[i++])
                while (i < args.size) {
                    builder.append(", ")
                    builder.append(args[i++])
                }
                builder.append(']')
            }

            return builder.toString()
        }

        /**
         * Falls back to the ClassName@hexIdentityHash form when toString throws. It logs a warning
         * and returns a marker such as "<Foo@1a2b threw IllegalStateException>". A null o prints
         * as "null" without reaching the catch.
         */
        private fun lenientToString(o: Any?): String {
            try {
                return o.toString()
            } catch (e: Exception) {
                // Default toString() behavior - see Object.toString()
                val objectToString = (o!!.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(o)))
                Logger.getLogger("com.google.common.base.Strings").log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                return "<$objectToString threw ${e.javaClass.name}>"
            }

        }

        /**
         * Return `true` if the specified bit is set to `1`
         */
        @JvmStatic
        fun isBitSet(bitmap: IntArray, bit: Int): Boolean {
            // Each Int holds 32 bits, so bit shr 5 selects the word and bit and 31 selects the
            // position. For example, bit 37 reads word 1 with mask 1 shl 5 = 32. A negative bit or
            // a word past the array's end throws.
            val bmslot = bit shr 5
            val mask = 1 shl (bit and 31)
            return bitmap[bmslot] and mask != 0
        }

        @JvmStatic
        fun reportDoubleSubscribe(cls: Class<*>) {
            val className = cls.name
            RxJavaPlugins.onError(
                    ProtocolViolationException("It is not allowed to subscribe with a(n) "
                            + className
                            + " multiple times. Please create a fresh instance of "
                            + className
                            + " and subscribe that to the target source instead."))
        }

        @JvmStatic
        fun orFlags(orval: Int, vararg flags: Int): Int {
            var value = orval
            for (flag in flags) {
                value = value or flag
            }
            return value
        }

        @JvmStatic
        fun hasAnyFlag(testval: Int, vararg flags: Int): Boolean {
            for (flag in flags) {
                if (testval and flag == flag) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun hasAllFlags(testval: Int, vararg flags: Int): Boolean {
            for (val1 in flags) {
                if (testval and val1 != val1) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun clearFlags(testval: Int, vararg flags: Int): Int {
            var value = testval
            for (val1 in flags) {
                value = value and val1.inv()
            }
            return value
        }

        @JvmStatic
        fun multiplyVector(A: FMatrix1Row, B: FMatrixD1, C: FMatrixD1) {
            if (C.numCols != 1) {
                throw MatrixDimensionException("C is not a column vector")
            }
            if (C.numRows != A.numRows) {
                throw MatrixDimensionException("C is not the expected length")
            }
            if (B.numRows == 1) {
                if (A.numCols != B.numCols) {
                    throw MatrixDimensionException("A and B are not compatible")
                }
            } else {
                if (B.numCols != 1) {
                    throw MatrixDimensionException("B is not a vector")
                }
                if (A.numCols != B.numRows) {
                    throw MatrixDimensionException("A and B are not compatible")
                }
            }

            // When A has zero columns every dot product is empty, so C is zero-filled rather than
            // left with stale values.
            if (A.numCols == 0) {
                // the result must still be set to zero since it is an output
                Arrays.fill(C.data, 0, C.numElements, 0f)
                return
            }
            var setIdx = 0
            // B[0] is read once; each row starts its sum with it, and the inner loop covers
            // columns from 1.
            val b0 = B[0]
            var idx = 0
            for (i in 0 until A.numRows) {
                // A is walked row-major, so idx moves continuously across rows without recomputing
                // offsets.
                var dot = A[idx++] * b0
                for (j in 1 until A.numCols) {
                    dot += A[idx++] * B[j]
                }
                C[setIdx++] = dot
            }
        }

        /**
         * Read a long from an 8-byte buffer in big-endian byte order.
         */
        @JvmStatic
        fun readLongBigEndian(buffer: ByteArray, offset: Int): Long {
            var offset = offset
            var result = 0L
            for (i in 0..7) {
                result = result shl 8
                // Masking with 0xff stops sign extension; without it, a byte of -1 would set all
                // the upper bits.
                result = result or (buffer[offset++].toInt() and 0xff).toLong()
            }
            return result
        }
    }

    /**
     * Interpolates linearly between two integer values.
     */
    override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any {
        val startInt = startValue as Int
        val endInt = endValue as Int
        return (startInt.plus((fraction * (endInt - startInt)))).toInt()
    }
}
