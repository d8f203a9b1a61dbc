package com.evernote.android.ce.crypto

/**
 * One encrypted section (crypt tag) of a note as the editor reports it: the plain text before
 * encryption, or the cipher text with its key length and cipher after (see NoteEncryptor).
 */
data class CryptInfo(
        val plainText: String? = null,
        val cipherText: String? = null,
        val length: String? = null,
        val cipher: String? = null
)
