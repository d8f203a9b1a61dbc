/*
 * Builds a small PIN pad in code and routes both ways of unlocking to one exit. launch raises
 * PinLockHelper's running flag and starts the screen in unlock mode. initUI reads the mode and, on
 * first creation in unlock mode, adds FingerprintFragment, which feeds gate results into
 * onFingerprintResult while typed PINs go to onPinEntered. Both paths end in unlocked, which
 * clears the flag, unlocks the waiting activities and answers RESULT_OK; back clears the flag and
 * answers RESULT_CANCELED. The LandingActivity sign-in members are overridden to do nothing or
 * return null, false, or simply finish.
 */
package com.evernote.ui.pinlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.ApplicationComponent;
import com.evernote.android.ui.pinlock.biometrics.FingerprintAuthenticator;
import com.evernote.client.Account;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.landing.BaseAuthFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evernote.ui.landing.LandingActivity;

import app.biometrics.BiometricGate;
import component.ComponentLocator;
import io.reactivex.disposables.Disposable;
import logging.Logger2;

/**
 * The PIN screen. In unlock mode (the default) it asks for the PIN before the guarded activity
 * shows, and answers RESULT_OK once the PIN matches; backing out answers RESULT_CANCELED, which
 * finishes the guarded activity (see PinLockHandler.onActivityResult). In MODE 2 it sets a new
 * PIN, entered twice.
 */
public class PinLockActivity extends LandingActivity {

    protected static final Logger2 LOGGER = Logger2.forClass(PinLockActivity.class);

    /** The request code PinLockHandler waits for. */
    public static final int REQUEST_CODE = 33200;
    /**
     * Read in initUI as a serializable extra; the settings page puts MODE_SET_PIN here and launch
     * puts MODE_UNLOCK.
     */
    public static final String EXTRA_MODE = "MODE";
    public static final String EXTRA_ACTIVITY_NAME = "EXTRA_ACTIVITY_NAME";
    public static final String EXTRA_CAMERA_PROCESS = "EXTRA_CAMERA_PROCESS";
    public static final int MODE_UNLOCK = 0;
    /**
     * Any mode other than 2 takes the unlock path in onPinEntered, but only 0 also gets the
     * fingerprint prompt.
     */
    public static final int MODE_SET_PIN = 2;

    /**
     * initUI checks this for null before adding the fingerprint prompt; onPinEntered uses it
     * without a check, but only when a fingerprint error has set newKeyNeeded.
     */
    FingerprintAuthenticator mBiometricsAuthenticator;

    private int mode;
    /**
     * Counts wrong PINs for this instance only and is not saved, so a recreated screen starts
     * again at 0; the pad lock itself is kept by PinLockHelper.
     */
    private int incorrectAttempts;
    /**
     * In set-PIN mode the first entry waiting to be confirmed; null means the next entry is taken
     * as the first.
     */
    private String firstEntry;
    private TextView message;
    private EditText pinField;
    /**
     * Raised with |= so a later, different error can't clear it; once set it stays set until the
     * screen finishes.
     */
    private boolean newKeyNeeded;

    /**
     * Shows the fingerprint prompt beside the PIN pad: it asks the reader through the app's gate, which outlives the
     * screen, so a recreated screen waits on the same attempt; each result goes to the PIN screen.
     */
    public static class FingerprintFragment extends Fragment {
        /**
         * Injected in onCreate and needed there at once by startSession.
         */
        BiometricGate mFingerprintSubjectHolder;
        /**
         * A System.nanoTime stamp taken on first creation and saved under "session", so after a
         * rotation the recreated fragment asks the gate about the same id.
         */
        private long sessionId;
        /**
         * Held only between onResume and onPause, so results never reach a paused screen.
         */
        private Disposable results;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Injection must come first: startSession below uses the injected gate.
            ComponentLocator.INSTANCE.find(this, ApplicationComponent.class).inject(this);
            sessionId = savedInstanceState != null ? savedInstanceState.getLong("session") : System.nanoTime();
            mFingerprintSubjectHolder.startSession(sessionId);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putLong("session", sessionId);
        }

        @Override
        public void onResume() {
            super.onResume();
            PinLockActivity pinLock = (PinLockActivity) requireActivity();
            // Stream errors become an UNKNOWN AuthError, so the screen still shows a message
            // instead of the subscription failing.
            results = mFingerprintSubjectHolder.observeResult(sessionId).subscribe(pinLock::onFingerprintResult,
                    error -> pinLock.onFingerprintResult(FingerprintAuthenticator.AuthError.UNKNOWN));
        }

        @Override
        public void onPause() {
            // onResume always runs before this, so results is set; the next onResume subscribes
            // again to the same session.
            results.dispose();
            super.onPause();
        }

        @Override
        public void onDestroy() {
            // leaving the PIN screen stops the reader
            if (requireActivity().isFinishing()) {
                // On a rotation the activity is not finishing, so the attempt stays open for the
                // recreated fragment with the same sessionId.
                mFingerprintSubjectHolder.finishAttempt(sessionId);
            }
            super.onDestroy();
        }
    }

    /** A finger the reader knew unlocks as the PIN does (not a locked PIN pad); an error says why beside the pad. */
    void onFingerprintResult(FingerprintAuthenticator.AuthResult result) {
        // Success is a single instance compared by identity; a result that is neither it nor an
        // AuthError falls through both branches and changes nothing.
        if (result == FingerprintAuthenticator.Success.INSTANCE && !PinLockHelper.isPinPadLocked(this)) {
            unlocked();
        } else if (result instanceof FingerprintAuthenticator.AuthError) {
            // The error's message replaces the prompt; the next PIN attempt overwrites it again.
            message.setText(((FingerprintAuthenticator.AuthError) result).messageId());
            // the key went with the fingers enrolled before: a new one is made once the PIN is entered
            newKeyNeeded |= ((FingerprintAuthenticator.AuthError) result).keyPermanentlyInvalidated();
        }
    }

    /** Puts the PIN screen in front of the activity named; the result comes back to it. */
    public static void launch(Context context, String activityName, boolean cameraProcess) {
        // Always unlock mode; a context that is not an Activity gets no result back, so the screen
        // is started in a new task, which Android requires for such a context.
        Intent intent = new Intent(context, PinLockActivity.class)
                .putExtra(EXTRA_MODE, MODE_UNLOCK)
                .putExtra(EXTRA_ACTIVITY_NAME, activityName)
                .putExtra(EXTRA_CAMERA_PROCESS, cameraProcess);
        // The flag is raised before starting; in this class only unlocked and onBackPressed clear
        // it.
        PinLockHelper.setPinLockActivityRunning(true);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void handleLoginSuccess(Account account, boolean mNewUser) {
        // The PIN screen signs nobody in.
    }

    @Override
    protected void initUI(Bundle savedInstance) {
        // The int put by launch or the settings page arrives boxed; a missing or non-Integer extra
        // falls back to unlock mode.
        Object extra = getIntent().getSerializableExtra(EXTRA_MODE);
        mode = extra instanceof Integer ? (Integer) extra : MODE_UNLOCK;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        message = new TextView(this);
        message.setText(mode == MODE_SET_PIN ? "Choose a PIN" : "Enter your PIN");
        pinField = new EditText(this);
        // Digits only, masked as a password.
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> onPinEntered(pinField.getText().toString()));
        root.addView(message);
        root.addView(pinField);
        root.addView(ok);
        setContentView(root);
        // Added only on first creation: after recreation the fragment manager restores the
        // existing fragment, and adding another would open a second session with a new id.
        if (mode == MODE_UNLOCK && savedInstance == null && mBiometricsAuthenticator != null
                && mBiometricsAuthenticator.isEnabled()) {
            getSupportFragmentManager().beginTransaction().add(new FingerprintFragment(), "fingerprint").commit();
        }
    }

    /** Checks or stores what was typed, by mode. */
    void onPinEntered(String pin) {
        // Cleared first, so every outcome leaves an empty field for the next entry.
        pinField.setText("");
        // Example: typing 1234 stores it as firstEntry; typing 1234 again saves it and answers
        // RESULT_OK to the settings page; typing 1243 instead drops the first entry and starts
        // over.
        if (mode == MODE_SET_PIN) {
            if (firstEntry == null) {
                firstEntry = pin;
                message.setText("Enter the PIN again");
            } else if (firstEntry.equals(pin)) {
                PinLockHelper.setPin(this, pin);
                setResult(RESULT_OK);
                finish();
            } else {
                firstEntry = null;
                message.setText("The PINs differ, choose a PIN");
            }
            // Set-PIN mode neither checks the pad lock nor counts wrong entries.
            return;
        }
        // A locked pad refuses every PIN before verifying, so no attempt is counted while it is
        // locked.
        if (PinLockHelper.isPinPadLocked(this)) {
            message.setText("Too many incorrect attempts");
            return;
        }
        if (PinLockHelper.verifyPin(this, pin)) {
            if (newKeyNeeded) {
                // Fire-and-forget: onErrorComplete swallows a failure, and the screen unlocks
                // without waiting for the key.
                mBiometricsAuthenticator.createNewSecretKey().onErrorComplete().subscribe();
            }
            unlocked();
        } else if (++incorrectAttempts >= PinLockHelper.MAX_INCORRECT_ATTEMPTS_ALLOWED) {
            LOGGER.warn("PIN pad locked after " + incorrectAttempts + " incorrect attempts", null);
            PinLockHelper.setLockPinPad(this, true);
            message.setText("Too many incorrect attempts");
        } else {
            message.setText("Incorrect PIN, try again");
        }
    }

    /**
     * The shared end of the PIN and fingerprint paths; the guarded activities are unlocked before
     * this screen answers and finishes.
     */
    private void unlocked() {
        PinLockHelper.setPinLockActivityRunning(false);
        PinLockHelper.refreshTimeLastActive(true, true);
        PinLockHandler.unlockCurrentActivityList();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In unlock mode the cancel closes the guarded activity; in set-PIN mode the settings page
        // sees no RESULT_OK, so its switch stays off.
        PinLockHelper.setPinLockActivityRunning(false);
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    // The PIN screen takes no part in the sign-in flow that LandingActivity hosts.

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getLoginTag() {
        return null;
    }

    @Override
    public String getRegistrationTag() {
        return null;
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return null;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment mCurrentFragment) {
    }

    /**
     * Only finishes: no result is set here, so a caller waiting on the request code gets Android's
     * default RESULT_CANCELED.
     */
    @Override
    public void exitActivity(boolean reset) {
        finish();
    }

    @Override
    public void showLoginPage(boolean showPasswordOnly, boolean clearFields, boolean signup, boolean preload,
            boolean showSmsLoginFirst) {
    }

    @Override
    public void showRegistrationPage(boolean skipWelcome) {
    }

    @Override
    public void showWechatCreateWithMobilePage() {
    }

    @Override
    public void showGenericProgressDialog() {
    }

    @Override
    public void hideGenericProgressDialog() {
    }

    @Override
    public boolean showErrorIfNoNetwork(int errorMessage) {
        return false;
    }

    @Override
    public void logoutAction() {
    }

    @Override
    public void loginAction(EvernoteSession.LoginParams loginParams) {
    }

    @Override
    public boolean launchResetPasswordWebActivity(String email, String countryCode, int requestCode) {
        return false;
    }

    @Override
    public void showRegisterError(String errorMsg) {
    }

    @Override
    public void exitActivityOnSuccessfulLogin() {
    }

    @Override
    public void showMobilePage() {
    }

    @Override
    public boolean showFragment(String fragmentTag, Bundle arguments) {
        return false;
    }

    @Override
    public boolean showFragment(String fragmentTag) {
        return false;
    }
}
