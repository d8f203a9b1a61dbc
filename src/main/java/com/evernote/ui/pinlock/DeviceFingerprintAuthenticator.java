/*
 * Runs a fingerprint check as an RxJava stream and answers whether the device can use fingerprint
 * unlock. authenticate() asks the CryptoObjectFactory for a cipher built on an AES key in the
 * Android keystore that requires user authentication. It then starts the platform fingerprint scan
 * and turns each callback into an AuthenticationEvent. Errors raised while building the cipher or
 * starting the scan are turned by onErrorReturn into a FINGERPRINT_RESET or UNKNOWN event, so
 * subscribers receive an event rather than an error. createNewSecretKey() forces a fresh key
 * through the same factory, and the boolean queries read the fingerprint and keyguard services and
 * a stored preference.
 */
package com.evernote.ui.pinlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build.VERSION_CODES;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.evernote.PreferenceRegistry;
import com.evernote.util.ErrorReporter;

import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.internal.operators.observable.ObservableCreate;

import logging.Logger2;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Cancellable;

public final class DeviceFingerprintAuthenticator implements FingerprintAuthenticator {

    private static final Logger2 LOGGER = Logger2.getLogger(DeviceFingerprintAuthenticator.class);

    @SuppressWarnings("SpellCheckingInspection")
    private static final String KEY_NAME = "Evernote_Pin_Lock_Fingerprint";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private final FingerprintManagerCompat mFingerprintManager;
    private final KeyguardManager mKeyguardManager;
    private final Context mContext;
    private final CryptoObjectFactory mCryptoObjectFactory;

    /**
     * Set on the first call to supported() so the reason is logged once per instance, while the
     * hardware check itself still runs every time.
     */
    private boolean supportedLogged;

    /**
     * Default factory used outside tests; the key and cipher methods use keystore APIs that need
     * API 23 (M).
     */
    private static final CryptoObjectFactory DEFAULT_CRYPTO_OBJECT_FACTORY = new CryptoObjectFactory() {

        @Override
        @NonNull
        @TargetApi(VERSION_CODES.M)
        public FingerprintManagerCompat.CryptoObject create(boolean createNewKey) throws CertificateException,
                NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException,
                IOException, NoSuchPaddingException, InvalidKeyException {
            SecretKey key = null;

            // With createNewKey false the stored key is reused; any exception while loading it is
            // logged and swallowed, so generation below takes over instead of failing.
            if (!createNewKey) {
                try {
                    key = getExistingSecretKey();
                } catch (Exception e) {
                    LOGGER.debug("Couldn't get existing secret key", null);
                }
            }

            // key is null when createNewKey is true, when no key exists under the alias, or when
            // loading threw.
            if (key == null) {
                key = createSecretKey();
            }

            //noinspection SpellCheckingInspection
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // The transformation above must match the CBC mode and PKCS7 padding the key was
            // created with. If the key has been invalidated, init throws
            // KeyPermanentlyInvalidatedException, which authenticate() maps to FINGERPRINT_RESET.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The cipher inside this object is unlocked by a successful scan and is the one
            // returned in AuthenticationSuccessEvent.
            return new FingerprintManagerCompat.CryptoObject(cipher);
        }

        @Override
        @NonNull
        public CancellationSignal createCancellationSignal() {
            // A fresh signal per scan, because a CancellationSignal stays cancelled once cancel()
            // has been called.
            return new CancellationSignal();
        }

        @TargetApi(VERSION_CODES.M)
        private SecretKey createSecretKey() throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
                IOException, NoSuchProviderException, InvalidAlgorithmParameterException {
            // setUserAuthenticationRequired(true) makes the key usable only after the user
            // authenticates, which ties the cipher to the fingerprint scan.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            // setInvalidatedByBiometricEnrollment exists only from API 24 (N); on M the call is
            // skipped and the platform default applies.
            if (sdkVersion >= VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            keyGenerator.init(builder.build());

            // generateKey also stores the key in the keystore under KEY_NAME, which is the only
            // effect createNewSecretKey() needs.
            return keyGenerator.generateKey();
        }

        @TargetApi(VERSION_CODES.M)
        private SecretKey getExistingSecretKey() throws CertificateException, NoSuchAlgorithmException, IOException,
                KeyStoreException, UnrecoverableKeyException {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // The keystore must be loaded before any read. getKey returns null when no entry
            // exists under the alias, and create() treats that as a reason to generate a key.
            keyStore.load(null);
            return (SecretKey) keyStore.getKey(KEY_NAME, null);
        }
    };

    public DeviceFingerprintAuthenticator(Context context) {
        this(context, DEFAULT_CRYPTO_OBJECT_FACTORY);
    }

    /**
     * Package-visible so tests can supply their own factory instead of touching the real keystore.
     */
    @VisibleForTesting
    DeviceFingerprintAuthenticator(Context context, CryptoObjectFactory cryptoObjectFactory) {
        mContext = context;
        mCryptoObjectFactory = cryptoObjectFactory;
        mFingerprintManager = FingerprintManagerCompat.from(context);
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public Observable<AuthenticationEvent> authenticate() {
        LOGGER.debug("Fingerprint authenticate - start", null);

        ObservableOnSubscribe<AuthenticationEvent> subscribeHandler = new ObservableOnSubscribe<AuthenticationEvent>() {
            @Override
            public void subscribe(ObservableEmitter<AuthenticationEvent> emitter) throws Exception {
                // Runs on an io thread because of subscribeOn below; an exception thrown here
                // reaches onErrorReturn instead of the subscriber.
                final FingerprintManagerCompat.CryptoObject cryptoObject = mCryptoObjectFactory.create(false);
                final CancellationSignal cancellationSignal = mCryptoObjectFactory.createCancellationSignal();

                // Disposing the subscription cancels the signal, which stops the scan; the
                // isCanceled check keeps a second dispose from cancelling again.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        if (!cancellationSignal.isCanceled()) {
                            LOGGER.debug("Fingerprint authenticate - cancel", null);
                            cancellationSignal.cancel();
                        }
                    }
                });

                // Taken just before the scan starts so onAuthenticationError can tell how quickly
                // the error arrived.
                final long startTime = System.currentTimeMillis();

                LOGGER.debug("Fingerprint authenticate - initiate", null);
                mFingerprintManager.authenticate(cryptoObject, 0, cancellationSignal,
                        new FingerprintManagerCompat.AuthenticationCallback() {
                            @Override
                            @TargetApi(VERSION_CODES.M)
                            public void onAuthenticationError(final int errorCode, final CharSequence errString) {
                                LOGGER.debug("Fingerprint authenticate - onAuthenticationError " + errorCode + " " + errString, null);

                                // Only a lockout reported less than 200 ms after the start counts
                                // as FAILED_TOO_OFTEN; every other error becomes NOT_RECOGNIZED.
                                // For example, a lockout at 50 ms gives FAILED_TOO_OFTEN, and the
                                // same lockout at 3000 ms gives NOT_RECOGNIZED.
                                boolean tooOften = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT &&
                                        System.currentTimeMillis() - startTime < 200;

                                emitter.onNext(tooOften ?
                                        AuthenticationErrorEvent.FAILED_TOO_OFTEN :
                                        AuthenticationErrorEvent.NOT_RECOGNIZED);
                                // An error ends the stream, so scanning again needs a new
                                // subscription.
                                emitter.onComplete();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                LOGGER.debug("Fingerprint authenticate - onAuthenticationFailed", null);
                                // Failed and help callbacks emit TRY_AGAIN without completing, so
                                // the same scan keeps listening for another touch.
                                emitter.onNext(AuthenticationErrorEvent.TRY_AGAIN);
                            }

                            @Override
                            public void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString) {
                                LOGGER.debug("Fingerprint authenticate - onAuthenticationHelp " + helpMsgId + " " + helpString, null);
                                emitter.onNext(AuthenticationErrorEvent.TRY_AGAIN);
                            }

                            @Override
                            public void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
                                // Success emits the unlocked crypto object and then completes the
                                // stream.
                                LOGGER.debug("Fingerprint authenticate - onAuthenticationSucceeded", null);
                                //noinspection ConstantConditions
                                emitter.onNext(new AuthenticationSuccessEvent(result.getCryptoObject()));
                                emitter.onComplete();
                            }
                        }, null);
            }
        };

        // subscribeOn moves keystore access off the calling thread, and onErrorReturn replaces any
        // error with one final event followed by completion.
        return RxJavaPlugins.onAssembly(new ObservableCreate<>(subscribeHandler))
                .subscribeOn(Schedulers.io())
                .onErrorReturn(new Function<Throwable, AuthenticationEvent>() {
                    @Override
                    @SuppressLint("NewApi")
                    public AuthenticationEvent apply(Throwable throwable) throws Exception {
                        // FINGERPRINT_RESET is the only event whose keyPermanentlyInvalidated() is
                        // true; every other failure maps to UNKNOWN and is logged as an error.
                        if (throwable instanceof KeyPermanentlyInvalidatedException) {
                            LOGGER.debug("Fingerprint authenticate - key permanently invalidated", null);
                            return AuthenticationErrorEvent.FINGERPRINT_RESET;
                        } else {
                            LOGGER.error("Fingerprint authenticate - could not create crypto object", throwable);
                            return AuthenticationErrorEvent.UNKNOWN;
                        }
                    }
                });
    }

    @Override
    public Completable createNewSecretKey() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        Action action = new Action() {
            @Override
            public void run() throws Exception {
                // create(true) skips loading and always generates a key; the returned crypto
                // object is discarded. Errors are not mapped here as they are in authenticate(),
                // so they fail the Completable.
                mCryptoObjectFactory.create(true);
            }
        };

        return RxJavaPlugins.onAssembly(new CompletableFromAction(action))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        try {
            // A SecurityException counts as having no enrolled fingerprints, which also makes
            // isSetup() and isEnabled() return false.
            return mFingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            LOGGER.error("Checking enrolled fingerprints crashed", e);
            return false;
        }
    }

    @Override
    public boolean hasSecureLockScreen() {
        // True when the device lock screen has a PIN, pattern or password.
        return mKeyguardManager.isKeyguardSecure();
    }

    @Override
    public boolean isEnabled() {
        // Needs both the stored preference and a usable setup; hardware support through
        // supported() is not checked here.
        return PreferenceRegistry.pinLockFingerprintEnabled.value() && isSetup();
    }

    @Override
    public boolean isSetup() {
        // The keyguard is checked first, so the fingerprint query is skipped when the lock screen
        // is not secure.
        return hasSecureLockScreen() && hasEnrolledFingerprints();
    }

    @Override
    public boolean supported() {
        final boolean supported = mFingerprintManager.isHardwareDetected();
        if (!supportedLogged) { // We don't need to log this multiple times
            supportedLogged = true;
            if (supported) {
                LOGGER.debug("Fingerprint supported true", null);
            } else {
                int sdkVersion = android.os.Build.VERSION.SDK_INT;
                // Fingerprint feature not supported
                if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                    LOGGER.debug("Fingerprint supported false, feature not supported by package manager", null);
                } else {
                    LOGGER.debug("Fingerprint supported false, no hardware detected", null);
                }
            }
        }

        return supported;
    }

    /**
     * Seam between the authenticator and the keystore; create must return a non-null object or
     * throw one of the declared exceptions.
     */
    interface CryptoObjectFactory {
        @NonNull
        FingerprintManagerCompat.CryptoObject create(boolean createNewKey) throws CertificateException, NoSuchAlgorithmException,
                KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException,
                NoSuchPaddingException, InvalidKeyException;

        @NonNull
        CancellationSignal createCancellationSignal();
    }
}
