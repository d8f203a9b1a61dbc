package uid

import com.obnevio.task.PaywallLauncher

/**
 * Turns the local user id into the form a sub app carries in its "uid" query parameter (the MD5 hex of
 * the id's text, as PaywallLauncher sends it), so SubAppRouter can tell whether both are signed in as
 * the same user.
 */
class UidCodec private constructor() {

    /** The encoded form of [userId]; null for a null id. */
    fun encode(userId: String?): String? =
        userId?.let { PaywallLauncher.md5Hex(it) }

    companion object {
        private val INSTANCE = UidCodec()

        @JvmStatic
        fun getInstance(): UidCodec = INSTANCE
    }
}
