package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import android.content.DialogInterface
import android.hardware.biometrics.BiometricPrompt
import android.hardware.biometrics.BiometricPrompt.CryptoObject
import android.os.Build
import android.os.CancellationSignal
import androidx.annotation.RequiresApi
import com.obnevio.oldEverTask.R
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins

/** Authenticator using the new BiometricPrompt API */
@RequiresApi(Build.VERSION_CODES.P)
class BiometricPromptAuthenticator(
        context: Context,
        cryptoProviderFactory: CryptoProvider<CryptoObject, CancellationSignal>,
        preferences: FingerprintPreferences
) :
        BaseFingerprintAuthenticator<CryptoObject, CancellationSignal>(
                context, cryptoProviderFactory, preferences) {

    private val promptFactory: BiometricPromptFactory = DefaultBiometricPromptFactory()

    /**
     * Never disabled, as the compat authenticator; whether the user turned it on is isEnabled.
     */
    override fun isDisabled(): Boolean {
        return false
    }

    override fun authenticate(): Observable<FingerprintAuthenticator.AuthResult> {

        // Each subscription builds a fresh crypto object, prompt and cancellation signal, so a
        // disposed prompt is never reused.
        return RxJavaPlugins.onAssembly(ObservableCreate<FingerprintAuthenticator.AuthResult> { emitter ->
            val cryptoObject = cryptoFactory.create(false)

            // Create the prompt
            val biometricPrompt =
                    promptFactory.createPrompt(context) { onNegativeClick: DialogInterface? ->
                        emitter.setCancellable { onNegativeClick?.cancel() }
                    }

            // Time at which the prompt was started
            val startedAt = System.currentTimeMillis()

            // Cancellation signal for the prompt
            val watchdog = cryptoFactory.createCancellationSignal()
            // A later setCancellable replaces this one, so once the negative button is tapped,
            // disposing cancels that dialog instead of this signal.
            emitter.setCancellable { if (!watchdog.isCanceled) watchdog.cancel() }

            // Callback that forwards the result to the emitter
            val callback = object : BiometricPrompt.AuthenticationCallback() {
                // Every error ends the stream; only the value emitted differs.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    // Map this to the legacy FP API Error codes
                    val isFailedTooOften = errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT
                            && (System.currentTimeMillis() - startedAt < 200)
                    // Lockout counts as failed too often only when it arrives within 200 ms of
                    // starting, e.g. an error at 150 ms maps to FAILED_TOO_OFTEN, one at 5 s to
                    // NOT_RECOGNIZED.
                    val error = if (isFailedTooOften)
                        FingerprintAuthenticator.AuthError.FAILED_TOO_OFTEN
                    else
                        FingerprintAuthenticator.AuthError.NOT_RECOGNIZED

                    // the users tapped the negative button ("Cancel")
                    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                        // After this completion the onNext and onComplete below are dropped by the
                        // emitter, so user cancel yields no error value.
                        emitter.onComplete()
                    }
                    emitter.onNext(error)
                    emitter.onComplete()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    emitter.onNext(FingerprintAuthenticator.Success)
                    emitter.onComplete()
                }

                // A single unrecognized attempt keeps the prompt open, so nothing is emitted here.
                override fun onAuthenticationFailed() {
                    // Ignored
                }

                override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                    // Ignore help
                }
            }

            // Start the prompt; cancellation will kill the prompt but restarting the
            // prompt will create a new crypto object & watchdog token.
            biometricPrompt.authenticate(cryptoObject, watchdog, context.mainExecutor, callback)
        })
    }

    /**  Crypto Object factory for API >= 28 */
    class BiometricPromptCryptoObjectFactory : CryptoProviderBase<CryptoObject, CancellationSignal>() {
        /**
         * newKey is passed straight to createCipher; authenticate always asks for false.
         */
        override fun create(newKey: Boolean): CryptoObject {
            return CryptoObject(createCipher(newKey))
        }

        override fun createCancellationSignal(): CancellationSignal {
            return CancellationSignal()
        }
    }

    /**
     * Creates the BiometricPrompt shown to the user.
     */
    interface BiometricPromptFactory {
        /* Returns a new BiometricPrompt */
        fun createPrompt(
                context: Context,
                onNegativeClick: (dialog: DialogInterface) -> Unit
        ): BiometricPrompt
    }

    /**
     * Each call builds a new prompt, and its negative button listener runs on the main executor.
     */
    private class DefaultBiometricPromptFactory : BiometricPromptFactory {

        @RequiresApi(Build.VERSION_CODES.P)
        override fun createPrompt(
                context: Context,
                onNegativeClick: (dialog: DialogInterface) -> Unit
        ) = BiometricPrompt.Builder(context)
                // Required: set the title
                .setTitle(context.resources.getString(R.string.pinlock_biometric_prompt_title))
                // Required: set the negative text.
                .setNegativeButton(
                        context.resources.getString(R.string.pinlock_biometric_prompt_negative_button),
                        context.mainExecutor,
                        DialogInterface.OnClickListener { dialog, _ -> onNegativeClick(dialog) }
                )
                .build()
    }
}
