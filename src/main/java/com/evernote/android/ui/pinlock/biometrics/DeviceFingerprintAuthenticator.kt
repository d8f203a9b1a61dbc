/*
 * Runs a fingerprint prompt through FingerprintManagerCompat and reports its outcome as a stream
 * of AuthResult values. On subscription, authenticate builds the cipher-backed crypto object and a
 * cancellation signal on the io scheduler, then turns each platform callback into an emission.
 * Help messages and failed attempts emit TRY_AGAIN and keep listening, while success or an error
 * emits one result and completes. Exceptions thrown during setup become a final AuthError through
 * ErrorMapper instead of an error signal.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import io.reactivex.functions.Function
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers

class DeviceFingerprintAuthenticator(
        context: Context,
        cryptoFactory: BaseFingerprintAuthenticator.CryptoProvider<FingerprintManagerCompat.CryptoObject, CancellationSignal>,
        preferences: FingerprintPreferences
) : BaseFingerprintAuthenticator<FingerprintManagerCompat.CryptoObject, CancellationSignal>(context, cryptoFactory, preferences) {

    override fun isDisabled(): Boolean {
        return false
    }

    override fun authenticate(): Observable<FingerprintAuthenticator.AuthResult> =
            RxJavaPlugins.onAssembly(ObservableCreate(ObservableOnSubscribe<FingerprintAuthenticator.AuthResult> { emitter ->
                val crypto = cryptoFactory.create(false)
                val cancellationSignal = cryptoFactory.createCancellationSignal()
                // Disposing the subscription cancels the pending sensor request, and the
                // isCanceled check avoids cancelling a second time.
                emitter.setCancellable { if (!cancellationSignal.isCanceled) cancellationSignal.cancel() }
                val timeAuthenticationStarted = System.currentTimeMillis()

                fingerprintManager.authenticate(crypto, 0, cancellationSignal, object : FingerprintManagerCompat.AuthenticationCallback() {
                    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                        // Error code 7 arriving within 200 ms of the start is reported as
                        // FAILED_TOO_OFTEN. Example: code 7 after 150 ms gives FAILED_TOO_OFTEN,
                        // while the same code after 500 ms, or any other code, gives
                        // NOT_RECOGNIZED.
                        val authenticatedQuicklyDuringONotificationShade = errMsgId == 7 && System.currentTimeMillis() - timeAuthenticationStarted < 200
                        emitter.onNext(
                                when {
                                    authenticatedQuicklyDuringONotificationShade -> FingerprintAuthenticator.AuthError.FAILED_TOO_OFTEN
                                    else -> FingerprintAuthenticator.AuthError.NOT_RECOGNIZED
                                }
                        )
                        emitter.onComplete()
                    }

                    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                        emitter.onNext(FingerprintAuthenticator.Success)
                        emitter.onComplete()
                    }

                    // Not terminal: the sensor keeps listening, so later attempts can still emit
                    // Success or an error.
                    override fun onAuthenticationFailed() {
                        emitter.onNext(FingerprintAuthenticator.AuthError.TRY_AGAIN)
                    }

                    override fun onAuthenticationHelp(helpErrorId: Int, helpString: CharSequence?) {
                        emitter.onNext(FingerprintAuthenticator.AuthError.TRY_AGAIN)
                    }
                }, null)

            }))
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(ErrorMapper)

    /**
     * KeyPermanentlyInvalidatedException, raised when the stored key can no longer be used,
     * becomes FINGERPRINT_RESET so callers can prompt for a new key. Every other throwable becomes
     * UNKNOWN.
     */
    private object ErrorMapper : Function<Throwable, FingerprintAuthenticator.AuthResult> {
        override fun apply(throwable: Throwable): FingerprintAuthenticator.AuthResult = when (throwable) {
            is KeyPermanentlyInvalidatedException -> FingerprintAuthenticator.AuthError.FINGERPRINT_RESET
            else -> FingerprintAuthenticator.AuthError.UNKNOWN
        }
    }

    class CryptoProviderImpl : CryptoProviderBase<FingerprintManagerCompat.CryptoObject, CancellationSignal>() {
        /**
         * Each call builds a new cipher; createNewKey false reuses the key already in the
         * keystore.
         */
        override fun create(createNewKey: Boolean) = FingerprintManagerCompat.CryptoObject(createCipher(createNewKey))

        override fun createCancellationSignal() = CancellationSignal()
    }
}
