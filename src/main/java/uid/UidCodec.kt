package uid

import android.util.Base64

/**
 * Turns the local user id into the form a sub app carries back in its "uid" query parameter (URL-safe
 * Base64 of the id's text), so SubAppRouter can tell whether both are signed in as the same user.
 */
class UidCodec private constructor() {

    /** The encoded form of [userId]; null for a null id. */
    fun encode(userId: String?): String? =
        userId?.let { Base64.encodeToString(it.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }

    companion object {
        private val INSTANCE = UidCodec()

        @JvmStatic
        fun getInstance(): UidCodec = INSTANCE
    }
}
