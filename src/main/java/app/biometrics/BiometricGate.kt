/*
 * Runs one fingerprint authentication attempt per session id and replays its latest result to
 * observers through a BehaviorSubject seeded with a placeholder result. startSession or
 * observeResult start an attempt only when none is running. finishAttempt fires the trigger to cut
 * the attempt off and clears both subjects so the next call starts a new one. All public methods
 * synchronize on the instance.
 */
package app.biometrics

import com.evernote.android.ui.pinlock.biometrics.FingerprintAuthenticator
import io.reactivex.functions.Action
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.android.schedulers.AndroidSchedulers

class BiometricGate(private val biometrics: FingerprintAuthenticator) {
    private var sessionId: Long = 0
    /**
     * Null whenever no attempt is running; it is set and cleared together with trigger.
     */
    private var resultSubject: BehaviorSubject<FingerprintAuthenticator.AuthResult>? = null
    private var trigger: PublishSubject<Unit>? = null

    @Synchronized
    private fun startAuthentication() {
        if (this.resultSubject == null || this.trigger == null) {
            this.resultSubject = BehaviorSubject.createDefault(DEFAULT_RESULT)
            this.trigger = PublishSubject.create()
            // takeUntil(trigger) stops forwarding results once finishAttempt fires. doFinally
            // reads sessionId when the stream ends, so state is cleared only if the session still
            // matches at that moment.
            this.biometrics.authenticate().observeOn(AndroidSchedulers.mainThread()).doFinally(Action { finishAttempt(this.sessionId) }).takeUntil(this.trigger!!).subscribe(this.resultSubject!!)
        }
    }

    @Synchronized
    fun finishAttempt(sessionId: Long) {
        // A stale id is ignored, e.g. 3 after startSession(4).
        if (sessionId == this.sessionId && this.resultSubject != null) {
            val emitter = this.trigger
            if (emitter != null) {
                emitter.onNext(Unit)
                this.trigger = null
                this.resultSubject = null
            }
        }
    }

    @Synchronized
    fun observeResult(sessionId: Long): BehaviorSubject<FingerprintAuthenticator.AuthResult> {
        // An outdated id gets a shared subject that never emits, and no attempt is started.
        return if (sessionId == this.sessionId) {
            startAuthentication()
            resultSubject!!
        } else {
            EMPTY_SUBJECT
        }
    }

    @Synchronized
    fun startSession(sessionId: Long) {
        this.sessionId = sessionId
        startAuthentication()
    }

    companion object {
        private val DEFAULT_RESULT = object : FingerprintAuthenticator.AuthResult {}
        private val EMPTY_SUBJECT = BehaviorSubject.create<FingerprintAuthenticator.AuthResult>()
    }
}
