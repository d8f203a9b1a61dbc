/*
 * Contract for fingerprint-backed PIN unlock: capability checks, a key-rotation call, and
 * authenticate, whose results are either Success or an AuthError. The two constants name the
 * keystore provider and the alias under which the fingerprint key is stored. Each AuthError
 * records whether another attempt can follow, a string resource for its message, and whether the
 * key was invalidated. Only TRY_AGAIN is recoverable, and only FINGERPRINT_RESET marks the key as
 * invalidated.
 */
package com.evernote.android.ui.pinlock.biometrics

import androidx.annotation.StringRes
import com.obnevio.oldEverTask.R
import io.reactivex.Completable
import io.reactivex.Observable

interface FingerprintAuthenticator {

    companion object {
        const val KEYSTORE = "AndroidKeyStore"
        const val KEYSTORE_KEY_ALIAS = "Evernote_Pin_Lock_Fingerprint"
    }

    fun authenticate(): Observable<AuthResult>
    fun isDisabled(): Boolean
    fun supported(): Boolean
    fun hasEnrolledFingerprints(): Boolean
    fun hasSecureLockScreen(): Boolean
    fun isSetup(): Boolean
    fun isEnabled(): Boolean
    fun createNewSecretKey(): Completable

    interface AuthResult

    object Success : AuthResult

    enum class AuthError(private val mRecoverable: Boolean, @StringRes private val mMessageId: Int, private val mKeyPermanentlyInvalidated: Boolean) : AuthResult {
        UNKNOWN(false, R.string.pinlock_fingerprint_error_unknown, false),
        FAILED_TOO_OFTEN(false, R.string.pinlock_fingerprint_error_failed_too_often, false),
        NOT_RECOGNIZED(false, R.string.pinlock_fingerprint_error_permanently, false),
        TRY_AGAIN(true, R.string.pinlock_fingerprint_error_try_again, false),
        FINGERPRINT_RESET(false, R.string.pinlock_fingerprint_error_invalidated, true);

        fun recoverable(): Boolean = mRecoverable

        @StringRes
        fun messageId(): Int = mMessageId

        fun keyPermanentlyInvalidated(): Boolean = mKeyPermanentlyInvalidated
    }
}
