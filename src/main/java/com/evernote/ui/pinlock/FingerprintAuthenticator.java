/*
 * Defines the contract for fingerprint unlock and the events an authentication stream emits.
 * Success carries the unlocked crypto object; each failure is an AuthenticationErrorEvent constant
 * whose flags tell the caller whether the user may retry, which string resource to show, and
 * whether the key must be replaced.
 */
package com.evernote.ui.pinlock;

import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.obnevio.oldEverTask.R;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface FingerprintAuthenticator {

    Observable<AuthenticationEvent> authenticate();

    Completable createNewSecretKey();

    boolean hasEnrolledFingerprints();

    boolean hasSecureLockScreen();

    boolean isEnabled();

    boolean isSetup();

    boolean supported();

    interface AuthenticationEvent {}

    final class AuthenticationSuccessEvent implements AuthenticationEvent {

        private final FingerprintManagerCompat.CryptoObject mCryptoObject;

        /**
         * Public only for tests; elsewhere it is meant to be package-private.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public AuthenticationSuccessEvent(final FingerprintManagerCompat.CryptoObject cryptoObject) {
            mCryptoObject = cryptoObject;
        }

        public FingerprintManagerCompat.CryptoObject getCryptoObject() {
            return mCryptoObject;
        }
    }

    /**
     * Arguments are (recoverable, messageId, keyPermanentlyInvalidated): only TRY_AGAIN is
     * recoverable, and only FINGERPRINT_RESET marks the key as invalidated.
     */
    enum AuthenticationErrorEvent implements AuthenticationEvent {
        UNKNOWN(false, R.string.fingerprint_error_unknown, false),
        FAILED_TOO_OFTEN(false, R.string.fingerprint_error_failed_too_often, false),
        NOT_RECOGNIZED(false, R.string.fingerprint_error_permanently, false),
        TRY_AGAIN(true, R.string.fingerprint_error_try_again, false),
        FINGERPRINT_RESET(false, R.string.fingerprint_error_invalidated, true);

        private final boolean mRecoverable;

        private final int mMessageId;

        private final boolean mKeyPermanentlyInvalidated;

        AuthenticationErrorEvent(final boolean recoverable, @StringRes final int messageId, boolean keyPermanentlyInvalidated) {
            mRecoverable = recoverable;
            mMessageId = messageId;
            mKeyPermanentlyInvalidated = keyPermanentlyInvalidated;
        }

        public boolean keyPermanentlyInvalidated() {
            return mKeyPermanentlyInvalidated;
        }

        @StringRes
        public int messageId() {
            return mMessageId;
        }

        public boolean recoverable() {
            return mRecoverable;
        }
    }
}
