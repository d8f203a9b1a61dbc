package app.crypto

import app.notebook.AppUtils
import com.evernote.AppPreferences
import com.evernote.Evernote
import java.security.SecureRandom
import javax.crypto.Cipher

/**
 * Encrypts the values the app keeps in its own preferences and logs. The key is made on this install from
 * SecureRandom and kept in the app's preferences, as the PIN secret is; the cipher is AppUtils.desCrypt.
 */
object CryptoUtil {

    private const val SECRET_KEY = "CRYPTO_SECRET"

    /** This install's key, made and stored on first use. */
    @JvmStatic
    @Synchronized
    fun defaultKey(): String {
        val prefs = AppPreferences.getAppPreferences(Evernote.getEvernoteApplicationContext())
        var secret = prefs.getString(SECRET_KEY, null)
        if (secret == null) {
            secret = String.format("%016x", SecureRandom().nextLong())
            prefs.edit().putString(SECRET_KEY, secret).apply()
        }
        return secret!!
    }

    /** Base64 of [value] encrypted with [key]; throws when it cannot be encrypted. */
    @JvmStatic
    fun encrypt(key: String, value: String?): String =
        AppUtils.desCrypt(Cipher.ENCRYPT_MODE, value ?: "", key) ?: throw IllegalStateException("encrypt failed")

    /** The plain text of [value], which [encrypt] made with [key]; null when it cannot be decrypted. */
    @JvmStatic
    fun decrypt(key: String, value: String?): String? =
        if (value == null) null else AppUtils.desCrypt(Cipher.DECRYPT_MODE, value, key)
}
