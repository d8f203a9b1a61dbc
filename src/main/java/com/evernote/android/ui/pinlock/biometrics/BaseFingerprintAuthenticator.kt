/*
 * Shared fingerprint-unlock logic that answers capability questions from the keyguard and
 * fingerprint manager, and builds the AES cipher that the fingerprint prompt is bound to. isSetup
 * needs a secure lock screen plus enrolled fingerprints, and isEnabled adds the user preference on
 * top of that. Key handling is delegated to a CryptoProvider, whose base class keeps one key under
 * a fixed alias in the Android keystore. createNewSecretKey forces a fresh key, while
 * authentication reuses the stored one.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.app.KeyguardManager
import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import io.reactivex.functions.Action
import io.reactivex.internal.operators.completable.CompletableFromAction
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

abstract class BaseFingerprintAuthenticator<CryptoObject, CancellationSignal>(
        protected val context: Context,
        protected val cryptoFactory: CryptoProvider<CryptoObject, CancellationSignal>,
        private val preferences: FingerprintPreferences
) : FingerprintAuthenticator {

    private val keyguardManager by lazy { context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager }
    protected val fingerprintManager by lazy { FingerprintManagerCompat.from(context) }

    /**
     * A SecurityException from the manager is reported as no enrolled fingerprints, which also
     * makes isSetup and isEnabled return false.
     */
    override fun hasEnrolledFingerprints(): Boolean = try {
        fingerprintManager.hasEnrolledFingerprints()
    } catch (e: SecurityException) {
        false
    }

    /**
     * The crypto object returned by create is discarded; only its side effect of generating a new
     * key under the alias matters. Nothing runs until subscription, and the work then runs on the
     * io scheduler.
     */
    override fun createNewSecretKey(): Completable =
            RxJavaPlugins.onAssembly(CompletableFromAction(Action { cryptoFactory.create(true) }))
                    .subscribeOn(Schedulers.io())

    override fun hasSecureLockScreen(): Boolean = keyguardManager.isKeyguardSecure

    override fun isEnabled(): Boolean = preferences.isPreferenceEnabled && isSetup()

    override fun isSetup(): Boolean = keyguardManager.isKeyguardSecure && hasEnrolledFingerprints()

    override fun supported(): Boolean = fingerprintManager.isHardwareDetected

    interface CryptoProvider<CryptoObject, CancellationSignal> {
        fun create(createNewKey: Boolean): CryptoObject
        fun createCancellationSignal(): CancellationSignal
    }

    abstract class CryptoProviderBase<CryptoObject, CancellationSignal> : CryptoProvider<CryptoObject, CancellationSignal> {
        /**
         * Read from the key store on each access, so a key made anew under the alias is the one
         * used next; if the alias holds no key the cast fails.
         */
        private val secretKeyHolder: SecretKey
            get() = KeyStore.getInstance(FingerprintAuthenticator.KEYSTORE).apply {
                load(null)
            }.getKey(FingerprintAuthenticator.KEYSTORE_KEY_ALIAS, null) as SecretKey

        /**
         * Returns an AES/CBC/PKCS7 cipher already initialised for encryption. Example: with
         * createNewKey false and a key stored, that key is reused. With createNewKey true, no key
         * under the alias (the cast fails) or any keystore error, a new key is generated and
         * replaces the alias entry.
         */
        protected fun createCipher(createNewKey: Boolean): Cipher {
            // Reuse the stored key unless a new one is requested or it can't be loaded
            val key = try {
                if (createNewKey) null else {
                    secretKeyHolder
                }
            } catch (ex: Exception) {
                null
            } ?: KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, FingerprintAuthenticator.KEYSTORE).apply {
                // The key requires user authentication, so the cipher is only usable through a
                // successful fingerprint prompt. It is also invalidated when new biometrics are
                // enrolled, which later shows up as KeyPermanentlyInvalidatedException.
                init(KeyGenParameterSpec.Builder(FingerprintAuthenticator.KEYSTORE_KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .apply {
                            setInvalidatedByBiometricEnrollment(true)
                        }
                        .build())
            }.generateKey()

            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7).apply {
                // Initialising here means an invalidated key fails while the crypto object is
                // being built, before any prompt starts.
                init(Cipher.ENCRYPT_MODE, key)
            }
        }
    }
}
