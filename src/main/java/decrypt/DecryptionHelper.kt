package decrypt

import com.evernote.android.encryption.EvernoteEncryption
import org.json.JSONObject

/**
 * Decrypts the encrypted block that the editor asked about. The payload is what the editor sent
 * with its "decrypt" request (cipher, hint, length); the password is the one the user typed.
 */
class DecryptionHelper {
    private var payload: JSONObject? = null
    private var password: String? = null

    fun setPayload(payload: JSONObject) {
        this.payload = payload
    }

    fun setPassword(password: String) {
        this.password = password
    }

    /** The plain text of [encrypted]: RC2 where the payload names that cipher, AES otherwise. */
    fun decryptContent(encrypted: String): String {
        val key = password ?: return ""
        val cipher = payload?.optString("cipher")
        val plain = if ("RC2".equals(cipher, ignoreCase = true)) {
            EvernoteEncryption.decryptRc2(encrypted, key)
        } else {
            EvernoteEncryption.decryptAes(encrypted, key)
        }
        return plain ?: ""
    }

    /** For the web editor: the payload it sent, with the plain text under "text". */
    fun decryptWebContent(encrypted: String): String {
        val result = JSONObject(payload?.toString() ?: "{}")
        result.put("text", decryptContent(encrypted))
        return result.toString()
    }
}
